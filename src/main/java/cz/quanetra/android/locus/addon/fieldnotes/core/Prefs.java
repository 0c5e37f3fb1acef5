/*
 * Static wrappers over the app's default SharedPreferences, reached through the application
 * instance from YApp.getInstance. Each getter returns the given default when the key is missing.
 * Each write uses apply, which updates the in-memory values at once and writes to disk in the
 * background, with no result for the caller to check.
 */
package cz.quanetra.android.locus.addon.fieldnotes.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {

    public static boolean getBoolean(String key, boolean defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        return prefs.getBoolean(key, defValue);
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException, so each key
     * must keep one type across all callers.
     */
    public static int getInt(String key, int defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        return prefs.getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        return prefs.getString(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        return prefs.getLong(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        // Because apply does not wait, a getter called right after sees the new value, but a
        // process killed at once may lose the write.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        prefs.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Removing a key that is not present changes nothing. Later getters then return their
     * defaults.
     */
    public static void remove(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(YApp.getInstance());
        prefs.edit().remove(key).apply();
    }
}
