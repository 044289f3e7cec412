package com.mibelor.dualaid.shortcut;

import java.util.Locale;

/**
 * Count-down text: seconds as HH:MM:SS.
 */
public class TimeFormatter {

    public static String formatSeconds(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        // Hours do not wrap: 90061 gives "25:01:01". A negative input shows "00:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
