package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.os.SystemClock;

/**
 * Debounce for taps: busy when the last accepted tap was less than half a second ago.
 */
public class BusyChecker {

    private static final long INTERVAL = 500L;
    /**
     * Shared by every caller and screen; it starts at 0, so the first call is accepted.
     */
    private static long lastTime;

    public static boolean isBusy(Context context) {
        return isBusy(context, true);
    }

    /** record: count this call as the new tap when it is accepted. */
    public static synchronized boolean isBusy(Context context, boolean record) {
        long now = SystemClock.elapsedRealtime();
        // A busy answer never moves lastTime, so repeated taps can't stretch the wait.
        if (now - lastTime < INTERVAL) {
            return true;
        }
        if (record) {
            lastTime = now;
        }
        return false;
    }
}
