package com.mibelor.dualaid.account;

/** Time helpers for statistics and first-launch checks. */
public class TimeUtil {

    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    /** Seconds from start to end, at least 0, for the statistics reports. */
    public static long computeBiTime(long start, long end) {
        // Whole seconds, truncated: 1000 to 4500 ms gives 3; an end before the start gives 0.
        return Math.max(0L, (end - start) / 1000L);
    }

    /** Whether more than days whole days have passed since the time given. */
    public static boolean isOverDays(long since, int days) {
        // "More than", not "at least": exactly days whole days later is still false. The limit is
        // computed in long, so a large days value does not overflow.
        return System.currentTimeMillis() - since > days * DAY_MS;
    }

    public static boolean isDaysPassed(long since, int days) {
        return isOverDays(since, days);
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatSeconds(long seconds) {
        long h = seconds / 3600L;
        long m = (seconds % 3600L) / 60L;
        long s = seconds % 60L;
        // 65 gives "01:05" and 3725 gives "1:02:05".
        return h > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(java.util.Locale.US, "%02d:%02d", m, s);
    }
}
