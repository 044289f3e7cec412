package com.mibelor.dualaid.account;

import android.content.Context;

/** Remembers the time the renewal (auto-pay) status was last fetched, so that it is fetched again. */
public class CycleStatusCache {

    private static final String PREFS = "cycle_status";

    public static void refresh(Context context) {
        // Stores the current time in milliseconds, overwriting the previous one.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("refresh_time", System.currentTimeMillis()).apply();
    }

    public static void clear(Context context) {
        // Removes every key in the file, the refresh time included.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
