package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The update's saved values (the checked version, its MD5, the id of the running download).
 */
public class PreferenceStore {

    private static final String PREFS = "update_prefs";
    private static PreferenceStore instance;

    private final SharedPreferences prefs;

    /**
     * Uses the application context, so the single instance never holds on to the activity that
     * first asked for it.
     */
    private PreferenceStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * A null default reads as 0.
     */
    public long getLong(String key, Long defValue) {
        return prefs.getLong(key, defValue == null ? 0L : defValue);
    }
}
