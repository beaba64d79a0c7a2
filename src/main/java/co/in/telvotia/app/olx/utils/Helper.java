package co.in.telvotia.app.olx.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import co.in.telvotia.app.olx.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens, fragments and adapters.
 */
public class Helper {

    public static String getBaseUrl(boolean releaseMode) {
        return releaseMode ? Constant.LIVE_BASE_URL : Constant.LOCAL_BASE_URL;
    }

    /**
     * The installed versionName, compared by the login calls with the server's version. "" if the
     * package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Tells the user to install the new version. The dialog cannot be cancelled; its only button
     * opens the app's store page.
     */
    public static void updateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage("A new version of the app is available. Please install the update to continue.");
        builder.setCancelable(false);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * The server sends image links with raw spaces in the file names.
     */
    public static String replaceStringURL(String url) {
        if (url == null) {
            return null;
        }
        return url.replace(" ", "%20");
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showNetworkError(Context context) {
        showToast(context, "No network connection, please check your internet connection and try again.");
    }

    /**
     * The SIM serial number, or "" when there is none or the phone-state permission is missing.
     */
    public String simNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return "";
        }
        try {
            String serial = telephonyManager.getSimSerialNumber();
            return serial != null ? serial : "";
        } catch (SecurityException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The first non-loopback address of the device: IPv4 when useIPv4 is true, otherwise IPv6
     * without its zone suffix. "" when there is none.
     */
    public String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    String hostAddress = address.getHostAddress();
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return hostAddress;
                    }
                    if (!useIPv4 && !isIPv4) {
                        int zone = hostAddress.indexOf('%');
                        return zone < 0 ? hostAddress : hostAddress.substring(0, zone);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The drawable resId drawn at sizeDp x sizeDp, for setCompoundDrawablesWithIntrinsicBounds.
     */
    public Drawable getDrawableIcon(Context context, int resId, int sizeDp) {
        int size = (int) (sizeDp * context.getResources().getDisplayMetrics().density + 0.5f);
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public void hideKeyPad(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showKeyBoard(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Groups the digits of amount, e.g. "51000" or "51,000" gives "51,000". Text that is not a
     * whole number comes back unchanged.
     */
    public String getCurrency(String amount) {
        try {
            return getCurrency(Integer.parseInt(amount.replace(",", "")));
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    public String getCurrency(int amount) {
        return String.format(Locale.US, "%,d", amount);
    }

    /**
     * Rewrites date from fromPattern to toPattern. The input is returned as it is if it does not
     * match fromPattern.
     */
    public String getConvertDate(String date, String fromPattern, String toPattern) {
        try {
            Date parsed = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * True only when both the network-provided time and the network-provided time zone are on.
     */
    public boolean isTimeAutomatic(Context context) {
        int autoTime = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        int autoTimeZone = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 0);
        return autoTime == 1 && autoTimeZone == 1;
    }
}
