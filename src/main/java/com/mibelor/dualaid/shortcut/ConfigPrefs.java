package com.mibelor.dualaid.shortcut;

import android.content.Context;

/** The app's own settings that the free-trial steps write ("config_prefs"). */
public class ConfigPrefs {

    private static final String PREFS = "config_prefs";
    private static final ConfigPrefs INSTANCE = new ConfigPrefs();

    public static ConfigPrefs getInstance() {
        return INSTANCE;
    }

    /** Whether the no-ad free time that the trial server granted is on. */
    public void setNoAdFree(Context context, boolean on) {
        // Goes through the application context with apply(), so the write finishes in the
        // background after this returns.
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("no_ad_free", on).apply();
    }
}
