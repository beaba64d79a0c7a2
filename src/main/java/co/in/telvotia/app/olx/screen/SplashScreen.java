/*
 * Startup screen that stores the screen width, height and tablet flag in preferences, tries to
 * read a location fix, and then routes the user. If the stored is_login flag is set, it
 * re-authenticates the saved user id and password online before going on. Otherwise it waits three
 * seconds and moves on. The server reply can clear is_login, or stop at an update dialog when the
 * version differs. callIntent sleeps on a worker thread and only then reads is_login to choose
 * HomeScreen or LoginScreen, so any change to the flag must happen before it is called. latitude
 * and longitude are static, start at 0.0, and are sent as strings in the authentication body.
 */
package co.in.telvotia.app.olx.screen;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.connecivity.Connection;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.service.LocationService;
import co.in.telvotia.app.olx.utils.Helper;
import co.in.telvotia.app.olx.utils.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    private Context context;
    private Helper helper;
    /**
     * Stays 0.0 when the permission is missing or no provider gives a fix, and is then sent as
     * "0.0".
     */
    static double latitude = 0.0;
    static double longitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        context = this;

        //this location is used for authenticate the user it is optional
        getLocation();
        helper = new Helper();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Stored through the application context so later screens can read these values from
        // preferences.
        Preference.setPrefInt(getApplicationContext(), "screen_width", metrics.widthPixels);
        Preference.setPrefInt(getApplicationContext(), "screen_height", metrics.heightPixels);
        Preference.setPrefBoolean(getApplicationContext(), "is_tablet", isTablet(getApplicationContext()));

        // A logged-in user who is offline gets a toast and the app closes without opening any
        // screen.
        if (Preference.getPrefBoolean(getApplicationContext(), "is_login")) {
            if (Connection.isAvailable(context)) {
                authenticateUser();
            } else {
                helper.showToast(context, "Login authentication failed, please check your internet connection and try again.");
                finish();
            }
        } else {
            // New or logged-out users wait 3000 ms, while the authenticated path uses only 100 ms.
            int TIME_OUT = 3000;
            callIntent(TIME_OUT);
        }
    }

    private void getLocation() {
        // Only the coarse-location permission is checked. Without it no provider is queried and
        // the coordinates keep their previous values.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Try to get location if you GPS Service is enabled
            LocationService locationService = new LocationService(getApplicationContext());

            Location location = locationService.getLocation(LocationManager.GPS_PROVIDER, getApplicationContext());

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                //If GPS Service is disabled or no location available Try to get location from network Provider
                Location loc = locationService.getLocation(LocationManager.NETWORK_PROVIDER, getApplicationContext());
                if (loc != null) {
                    latitude = loc.getLatitude();
                    longitude = loc.getLongitude();
                }
            }
        }
    }

    private void authenticateUser() {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("userId", Preference.getPrefString(context, "user_id"));
            jsonObject.put("password", Preference.getPrefSecret(context, "password"));
            jsonObject.put("imei_no", helper.simNumber(context));
            jsonObject.put("mobile_device", Build.BRAND + " " + Build.MODEL);
            jsonObject.put("os_version", Build.VERSION.SDK_INT + " " + Build.VERSION.RELEASE);
            // Values here are sent as strings, including the fixed service type and the
            // coordinates formatted by String.valueOf.
            jsonObject.put("serviceType", "1");
            jsonObject.put("ip", helper.getIPAddress(true));
            jsonObject.put("latitude", String.valueOf(latitude));
            jsonObject.put("longitude", String.valueOf(longitude));
            jsonObject.put("deviceId", Preference.getPrefString(context, "device_token"));

            new NetworkRequest(context, false, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject result) {
                    try {

                        if (result.getString("status").equalsIgnoreCase("Success")) {
                            // optString yields "" when "permission" is absent, which is not "y",
                            // so the login flag is cleared. By contrast, a missing "versionCode"
                            // throws and finishes the screen.
                            String permission = result.optString("permission");
                            String currentVersion = result.getString("versionCode");
                            // Compared with the installed version name ignoring case. A mismatch
                            // only shows the update dialog and does not navigate.
                            if (currentVersion.equalsIgnoreCase(Helper.getVersionName(context))) {
                                if (permission.equalsIgnoreCase("y")) {
                                    callIntent(100);
                                } else {
                                    // Cleared before callIntent, so the worker thread reads false
                                    // and opens LoginScreen.
                                    Preference.setPrefBoolean(SplashScreen.this.context, "is_login", false);
                                    callIntent(100);
                                }
                            } else {
                                helper.updateDialog(context);
                            }
                        } else {
                            // If "message" is missing this throws before is_login is cleared, and
                            // the catch just finishes the screen.
                            helper.showToast(context, result.getString("message"));
                            Preference.setPrefBoolean(SplashScreen.this.context, "is_login", false);
                            callIntent(100);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                }

                @Override
                public void onRequestFailed(String Message) {
                    // Request failures close the screen and leave is_login unchanged, so the next
                    // launch tries again.
                    helper.showToast(context, Message);
                    finish();
                }
            }, jsonObject, "authenticateUser", "POST").execute();
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    private void callIntent(final int TIME_OUT) {
        // Sleeping on a separate thread keeps the splash layout responsive. The finally block
        // means an interrupted sleep still navigates.
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(TIME_OUT);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Intent intent;
                    // Read after the delay, so it reflects any clearing done by the authentication
                    // callback.
                    if (Preference.getPrefBoolean(getApplicationContext(), "is_login")) {
                        intent = new Intent(SplashScreen.this, HomeScreen.class);
                    } else {
                        intent = new Intent(SplashScreen.this, LoginScreen.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }
        };
        t.start();
    }

    public boolean isTablet(Context context) {
        // The size bits of screenLayout are masked out. Large or xlarge counts as a tablet, while
        // small and normal do not.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
}
