package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Every accessor goes through the default shared preferences of the YApp instance. Reading a key
 * with a getter of another type throws ClassCastException.
 */
public class Prefs {

    public static boolean getBoolean2(String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        return prefs.getBoolean(key, defValue);
    }

    public static int getInt2(String key, int defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        return prefs.getInt(key, defValue);
    }

    public static String getString2(String key, String defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        return prefs.getString(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        return prefs.getLong(key, defValue);
    }

    public static void putBoolean2(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following get sees the new value.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putString2(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        prefs.edit().putString(key, value).apply();
    }

    public static void putInt2(String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong2(String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        prefs.edit().putLong(key, value).apply();
    }

    public static void remove2(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        // Removing a key makes the next get return the caller's default.
        prefs.edit().remove(key).apply();
    }
}
