/*
 * Lets a user sign in. On creation it saves the screen size and tablet status in preferences,
 * binds the form, asks for call, storage and coarse location permissions, and reads a one-off
 * device position into static fields. The login button and the keyboard Done action both go
 * through validate. It checks connectivity and that both fields are filled before login posts the
 * credentials, device details and position to the userLogin endpoint. A successful reply with
 * permission stores the user and either opens HomeScreen or shows an update dialog, depending on
 * whether the server version matches the app's.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.in.telvotia.app.olx.R;
import co.in.telvotia.app.olx.connecivity.Connection;
import co.in.telvotia.app.olx.connecivity.NetworkRequest;
import co.in.telvotia.app.olx.service.LocationService;
import co.in.telvotia.app.olx.utils.Helper;
import co.in.telvotia.app.olx.utils.Preference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the login button and both text links, so onClick
 * dispatches by view id.
 */
public class LoginScreen extends AppCompatActivity implements View.OnClickListener {
    private Button btnLogin;
    private EditText edtxtUserName;
    private EditText edtxtPassword;
    private TextView txtRegister;
    private TextView txtPassword;
    private Helper helper;
    private Context context;
    private String mobileNo;
    private String password;
    private Intent intent;
    /**
     * These are static, so a position read by one instance lasts while the process lives. If
     * neither provider returns a location they keep their previous value, starting at 0.0, and
     * that value is still sent with the login.
     */
    static double latitude;
    static double longitude;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_screen);
        // helper and context must be set before init, because init uses both to build the field
        // icons.
        helper = new Helper();
        context = this;
        // init binds the views, so the listeners below can only be attached after it returns.
        init();
        btnLogin.setOnClickListener(this);
        txtRegister.setOnClickListener(this);
        txtPassword.setOnClickListener(this);
        edtxtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done key on the password field submits, and returning true consumes it.
                // Other actions return false and keep their default handling. Unlike the button
                // path, the keypad is not hidden first.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    validate();
                    return true;
                }
                return false;
            }
        });
    }

    /*
        Store the screen metrics, bind the views, request permissions and read the location
     */
    private void init() {
        DisplayMetrics metrics = new DisplayMetrics();
        // Width and height are in pixels of the default display and are saved before any view is
        // bound.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Preference.setPrefInt(getApplicationContext(), "screen_width", metrics.widthPixels);
        Preference.setPrefInt(getApplicationContext(), "screen_height", metrics.heightPixels);
        // isTablet reads the configuration's screen size class, so this flag is true only for
        // large and extra-large layouts.
        Preference.setPrefBoolean(getApplicationContext(), "is_tablet", isTablet(getApplicationContext()));
        edtxtUserName = (EditText) findViewById(R.id.edtxt_user_name);
        edtxtPassword = (EditText) findViewById(R.id.edtxt_password);
        // Each icon is set as the right-hand compound drawable, with the other three sides left
        // empty.
        edtxtUserName.setCompoundDrawablesWithIntrinsicBounds(null, null, helper.getDrawableIcon(context, R.drawable.ic_user, 28), null);
        edtxtPassword.setCompoundDrawablesWithIntrinsicBounds(null, null, helper.getDrawableIcon(context, R.drawable.ic_password, 28), null);
        btnLogin = (Button) findViewById(R.id.btn_login);
        txtRegister = (TextView) findViewById(R.id.txt_register);
        txtPassword = (TextView) findViewById(R.id.txt_password);
        // requestPermissions is asynchronous, so on a first launch getLocation runs before the
        // user has answered the permission prompt.
        checkPermissions();
      getLocation();
    }


    // Get device LOCATION ( lat,lon)
     private void getLocation() {
         LocationService locationService = new LocationService(getApplicationContext());
         // The GPS provider is tried first, and the network provider is asked only when GPS yields
         // null.
         Location location = locationService.getLocation(LocationManager.GPS_PROVIDER, getApplicationContext());
         if (location != null) {
             latitude = location.getLatitude();
             longitude = location.getLongitude();
         } else {
             location = locationService.getLocation(LocationManager.NETWORK_PROVIDER, getApplicationContext());
             if (location != null) {
                 latitude = location.getLatitude();
                 longitude = location.getLongitude();
             }
         }
     }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The keypad is hidden using the clicked button's view before the fields are read.
                helper.hideKeyPad(context, v);
                validate();
                break;
            case R.id.txt_register:
                intent = new Intent(this, RegisterScreen.class);
                startActivity(intent);
                // finish removes the login screen, so Back from registration does not return here.
                // The forgot-password link below does the same.
                finish();
                break;
            case R.id.txt_password:
                intent = new Intent(this, ForgetPasswordScreen.class);
                startActivity(intent);
                finish();

                break;
            default:
        }
    }

    /*
        Validate The  USER NAME AND PASSWORD
     */
    private void validate() {
        // Connectivity is checked first, so no field error is shown while offline.
        if (Connection.isAvailable(context)) {
            // The user name is trimmed but the password is not. Spaces in the password are sent as
            // typed, and a password of only spaces passes the empty check.
            mobileNo = edtxtUserName.getText().toString().trim();
            password = edtxtPassword.getText().toString();
            if (TextUtils.isEmpty(mobileNo)) {
                helper.showToast(context, "Username is required.");
            } else if (TextUtils.isEmpty(password)) {
                helper.showToast(context, "Password is required.");
            } else {
                login();
            }

        } else {
            helper.showNetworkError(context);
        }
    }

    /*
      Call NetWork onRequestSuccess and onRequestFailed
     */
    private void login() {
        // The button stays disabled until a reply arrives, so repeated taps cannot send the login
        // twice. Every reply and error path below enables it again.
        btnLogin.setEnabled(false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("buyerMobileNumber", mobileNo);
            jsonObject.put("password", password);
            jsonObject.put("imei_no", helper.simNumber(context));
            jsonObject.put("mobile_device", Build.BRAND + " " + Build.MODEL);
            // Build.VERSION.SDK is the API level as a string, followed here by the release name.
            jsonObject.put("os_version", Build.VERSION.SDK + " " + Build.VERSION.RELEASE);
            jsonObject.put("serviceType","1");
            jsonObject.put("ip", helper.getIPAddress(true));
            // The coordinates go as strings, e.g. "0.0" when no location was ever read.
            jsonObject.put("latitude", String.valueOf(latitude));
            jsonObject.put("longitude", String.valueOf(longitude));
            jsonObject.put("deviceId", Preference.getPrefString(context,"device_token"));
            NetworkRequest networkRequest = new NetworkRequest(context, new NetworkRequest.CallBackInterface() {
                @Override
                public void onRequestSuccess(JSONObject response) {
                    try {
                        btnLogin.setEnabled(true);
                        String status = response.getString("status");
                        String loginPermission = response.optString("permission");
                        // optString gives an empty string for a missing permission key, so such a
                        // reply falls into the error branch even when status is Success.
                        if (status.equalsIgnoreCase("Success") && loginPermission.equalsIgnoreCase("y")) {
                            Preference.setPrefString(getApplicationContext(), "username", edtxtUserName.getText().toString());
                            Preference.setPrefSecret(getApplicationContext(), "password", edtxtPassword.getText().toString());
                            // getString throws for a missing userId or versionCode. That lands in
                            // the catch below with the credentials toast, while preferences
                            // already written stay saved.
                            Preference.setPrefString(getApplicationContext(),"user_id",response.getString("userId"));
                            String android_version=response.getString("versionCode");
                            // The login flag is saved before the version check, so it is set even
                            // when the update dialog is shown instead of HomeScreen.
                            Preference.setPrefBoolean(context,"is_login",true);
                            // For example, server "2.1" against app version name "2.1" opens
                            // HomeScreen, while "2.2" against "2.1" stays here and shows the
                            // update dialog.
                            if(android_version.equalsIgnoreCase(Helper.getVersionName(context)))
                            {
                                intent = new Intent(LoginScreen.this, HomeScreen.class);
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                Helper.updateDialog(context);
                            }

                        } else {
                            btnLogin.setEnabled(true);
                            // A reply without a message key gets a generic text.
                            String message =response.has("message") ? response.getString("message") : "error occurred try again";
                            helper.showToast(context, message);
                        }
                    } catch (JSONException e) {
                        btnLogin.setEnabled(true);
                        helper.showToast(context, "Make sure the user name and password");
                        e.printStackTrace();

                    }

                }

                @Override
                public void onRequestFailed(String failureMessage) {
                    btnLogin.setEnabled(true);
                    // The failure text from NetworkRequest is shown as it is.
                    helper.showToast(context, failureMessage);


                }
            }, jsonObject, "userLogin", "POST");
            networkRequest.execute();
        } catch (JSONException e) {
            // A JSONException while building the body means no request was sent, so the button
            // must be enabled again here.
            btnLogin.setEnabled(true);
            e.printStackTrace();
        }
    }

    /*
        Check The Running App Permission
     */
    private void checkPermissions() {
        int callPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermissionCheck =ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION);

        // If any one of the three permissions is missing, all three are requested together with
        // request code 1.
        if (callPermissionCheck!= PackageManager.PERMISSION_GRANTED|| writePermissionCheck!=PackageManager.PERMISSION_GRANTED||locationPermissionCheck !=PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CALL_PHONE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION},1);

        }
    }

    /*
        Check the device is tab or mobile ?  return  boolean value
        @param context
     */
    public boolean isTablet(Context context) {
        // screenLayout is masked down to its size bits. Only LARGE or XLARGE count as a tablet, so
        // SMALL, NORMAL and undefined give false.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }



}
