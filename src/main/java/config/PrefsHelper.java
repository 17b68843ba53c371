/*
 * Static access to one private SharedPreferences file of ad settings. init must run before any
 * getter or setter.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's ad settings, one SharedPreferences file opened by the application at start.
 */
public class PrefsHelper {
    /**
     * Null until init runs; every other method dereferences it.
     */
    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("ads_settings", Context.MODE_PRIVATE);
    }

    public static void setAdsEnabled(boolean enabled) {
        // apply writes asynchronously, but later reads in this process already see the new value.
        prefs.edit().putBoolean("ads_enabled", enabled).apply();
    }

    /**
     * A missing key reads as false; getInt reads it as 0, and getString(key) as an empty string.
     */
    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    public static boolean contains(String key) {
        return prefs.contains(key);
    }
}
