package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the user centre's update check stored: whether a newer version exists, whether the user
 * ignored it, and the newest version's name, code and md5.
 */
public class VersionPrefs {

    /**
     * Built from the first Context passed in; later calls return the same object whatever context
     * they give.
     */
    private static VersionPrefs instance;
    private final SharedPreferences prefs;

    private VersionPrefs(Context context) {
        // The application context is kept, so the singleton holds no activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("version_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized VersionPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new VersionPrefs(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        // apply writes in the background; a read just after it already sees the new value through
        // this same object.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
