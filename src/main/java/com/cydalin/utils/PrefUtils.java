/*
 * Static getters and setters over the default SharedPreferences of WSApplication's context.
 * Getters return the default when a key is absent. Each setter opens its own editor and writes one
 * value with apply.
 */
package com.cydalin.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dortera.starvideo.base.WSApplication;

/**
 * The app's settings, kept in the application's default shared preferences. Writes are applied in
 * the background; WSApplication.saveConfig commits them to disk.
 */
public class PrefUtils {

    private static SharedPreferences getPreferences() {
        // Looked up on every call, so the application context must exist before the first use.
        return PreferenceManager.getDefaultSharedPreferences(WSApplication.getContext());
    }

    public static boolean getBoolean(String key, boolean defValue) {
        // A key stored with another type makes these getters throw ClassCastException instead of
        // returning the default.
        return getPreferences().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
