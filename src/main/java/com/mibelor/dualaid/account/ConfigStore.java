package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;

/** Small key-value settings of the app ("config" preferences). */
public class ConfigStore {

    private static final String PREFS = "config";
    private static ConfigStore instance;

    private final SharedPreferences prefs;

    private ConfigStore(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The first caller's context sets up the instance; later contexts are ignored.
     */
    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context);
        }
        return instance;
    }

    /** Re-reads the settings, e.g. after the language changed. */
    public static synchronized void refresh(Context context) {
        // Callers that stored the former instance keep using it; only getInstance returns the new
        // one.
        instance = new ConfigStore(context);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        // apply writes to disk later, but reads through this object see the value at once.
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
