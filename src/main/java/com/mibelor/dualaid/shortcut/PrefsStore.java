package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The version check's stored values (md5, version name and code of the newest version).
 */
public class PrefsStore {

    private static PrefsStore instance;
    private final SharedPreferences prefs;

    private PrefsStore(Context context) {
        // The application context is used, not the caller's, so the singleton does not keep an
        // activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("version_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        // apply writes in the background; a get right after this call already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public String get(String key, String def) {
        return prefs.getString(key, def);
    }
}
