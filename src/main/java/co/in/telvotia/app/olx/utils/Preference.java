package co.in.telvotia.app.olx.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes single values in the app's private preference file. Writes use commit(), so
 * a read right after a write sees the new value.
 */
public class Preference {

    private static final String PREF_NAME = "olx_preference";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setPrefInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static int getPrefInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getPrefBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void setPrefString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static String getPrefString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }
}
