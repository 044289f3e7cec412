package com.mibelor.dualaid.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one value of a named preferences file.
 */
public class SpUtil {

    private static SharedPreferences prefs(Context context, String name) {
        // Android caches each preferences file by name, so opening it on every call costs only a
        // lookup.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        // A key stored under another type throws ClassCastException rather than returning the
        // default.
        return prefs(context, name).getInt(key, defValue);
    }

    public static long getLong(Context context, String name, String key, long defValue) {
        return prefs(context, name).getLong(key, defValue);
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    /** Saves a text value. */
    public static void put(Context context, String name, String key, String value) {
        // apply updates memory at once and writes to disk later, so a read right after sees the
        // new value.
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String name, String key, long value) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }
}
