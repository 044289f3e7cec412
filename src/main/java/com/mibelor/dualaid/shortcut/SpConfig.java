package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * Config values that the server hands the app, kept in the app's preferences. The cloud phone
 * reads the "app list" value to decide how WeChat launches are counted; it is empty until the
 * server has sent one.
 */
public class SpConfig {

    private static final String PREFS = "sp_config";
    private static final SpConfig INSTANCE = new SpConfig();

    public static SpConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Gives "" until the server has sent a list, so callers must treat empty as "no list".
     */
    public String getAppList(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString("app_list", "");
    }
}
