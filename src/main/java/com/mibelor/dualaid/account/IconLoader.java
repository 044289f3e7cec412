package com.mibelor.dualaid.account;

import android.content.Context;
import android.os.SystemClock;

/**
 * Guards taps while icons load: a second tap within a short time is blocked.
 */
public class IconLoader {

    private static final long BLOCK_MS = 600L;
    private static long lastClick;

    /**
     * The first tap is never blocked, since lastClick is 0 until then; elapsedRealtime ignores
     * changes to the wall clock.
     */
    public static boolean shouldBlock(Context context, boolean record) {
        long now = SystemClock.elapsedRealtime();
        boolean blocked = lastClick != 0L && now - lastClick < BLOCK_MS;
        if (!blocked) {
            // Only a tap that gets through restarts the 600 ms window.
            lastClick = now;
        }
        return blocked;
    }

    public static boolean isClickBlocked(Context context) {
        return shouldBlock(context, false);
    }
}
