/*
 * Wraps one shared preferences file named "preferences" behind static typed getters and putters,
 * each reaching the cached instance through getPrefs. Writes use apply, which updates the
 * in-memory values at once and saves to disk in the background. Missing keys read as null, 0, 0L
 * or false.
 */
package ru.gallarex.discount.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * Set on the first getPrefs call and reused afterwards, so only the Context passed to that
     * first call is used.
     */
    private static SharedPreferences prefs;
    /**
     * These public flags live only in memory, and nothing in this class writes them to
     * preferences.
     */
    public static int rateCounter = 0;
    public static boolean isFirstLaunch = false;
    public static String companyNameKey = "COMPANY_NAME";
    public static boolean notificationsEnabled = true;
    public static boolean debugMode = false;

    public static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getString2(Context context, String key) {
        return getPrefs(context).getString(key, null);
    }

    public static void putInt2(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static void putLong2(Context context, String key, long time) {
        getPrefs(context).edit().putLong(key, time).apply();
    }

    public static void putString2(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean2(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong2(Context context, String key) {
        return getPrefs(context).getLong(key, 0L);
    }

    public static int getInt2(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static void remove2(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    public static boolean getBoolean2(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    /**
     * getInt, putInt and putString just forward to the numbered variants, so they share the same
     * file and defaults.
     */
    public static int getInt(Context context, String key) {
        return getInt2(context, key);
    }

    public static void putInt(Context context, String key, int value) {
        putInt2(context, key, value);
    }

    public static void putString(Context context, String key, String value) {
        putString2(context, key, value);
    }
}
