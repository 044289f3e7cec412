package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

/**
 * Time spent on the app's screens: a screen coming to the front starts the clock, leaving it adds
 * the elapsed time to the total of that screen.
 */
public class SessionReporter {

    private static final String PREFS = "session_time";
    private static Context appContext;
    private static String current;
    private static long startedAt;

    public static synchronized void resume(Activity activity) {
        // Application context, so the stored reference does not hold the activity.
        appContext = activity.getApplicationContext();
        current = activity.getClass().getName();
        startedAt = SystemClock.elapsedRealtime();
    }

    public static synchronized void pause() {
        // A pause without a resume, or a second pause, adds nothing.
        if (appContext == null || current == null) {
            return;
        }
        long spent = SystemClock.elapsedRealtime() - startedAt;
        SharedPreferences sp = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Totals are in milliseconds, keyed by the activity's class name.
        sp.edit().putLong(current, sp.getLong(current, 0L) + spent).apply();
        // Cleared so a second pause cannot add the same span twice.
        current = null;
    }
}
