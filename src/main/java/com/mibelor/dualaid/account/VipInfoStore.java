package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The member (VIP) and no-ad end times that the account server reports at login, kept in the
 * preferences. A right is active while its end time lies ahead; nothing else turns it on.
 */
public class VipInfoStore {

    static final String PREFS = "vip_info";
    static final String KEY_VIP_END = "vip_end_time";
    static final String KEY_AD_END = "ad_end_time";
    static final String KEY_SVIP_END = "svip_end_time";
    static final String KEY_LEVEL = "vip_level";

    private VipInfoStore() {
    }

    static SharedPreferences prefs(Context context) {
        // The application context makes every caller use the same preferences file, whatever
        // context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Reads an end time saved either as milliseconds or as "yyyy-MM-dd HH:mm:ss". */
    static long parseTime(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        String v = value.trim();
        try {
            long n = Long.parseLong(v);
            // Values below 100000000000 are taken as seconds: 1700000000 becomes 1700000000000 ms,
            // while a value already in milliseconds is kept as it is.
            return n < 100000000000L ? n * 1000L : n;
        } catch (NumberFormatException ignored) {
            // a date text
        }
        // The longer pattern is tried first; date-only text fails it and then matches "yyyy-MM-dd"
        // as midnight. Both use the device's time zone.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String p : patterns) {
            try {
                java.util.Date d = new java.text.SimpleDateFormat(p, java.util.Locale.US).parse(v);
                if (d != null) {
                    return d.getTime();
                }
            } catch (java.text.ParseException ignored) {
                // next pattern
            }
        }
        return 0L;
    }

    public static void saveEndTime(Context context, String endTime) {
        prefs(context).edit().putLong(KEY_VIP_END, parseTime(endTime)).apply();
    }

    public static void saveAdEndTime(Context context, String adEndTime) {
        prefs(context).edit().putLong(KEY_AD_END, parseTime(adEndTime)).apply();
    }

    public static long getVipEndTime(Context context) {
        return prefs(context).getLong(KEY_VIP_END, 0L);
    }

    public static long getNoAdEndTime(Context context) {
        return prefs(context).getLong(KEY_AD_END, 0L);
    }

    public static long getVipExpireTime(Context context) {
        return getVipEndTime(context);
    }

    public static long getNoAdExpireTime(Context context) {
        return getNoAdEndTime(context);
    }

    public static boolean isVip(Context context) {
        // Compared with the device clock, so changing the clock changes the result.
        return getVipEndTime(context) > System.currentTimeMillis();
    }

    public static boolean isNoAdVip(Context context) {
        return isVip(context) || getNoAdEndTime(context) > System.currentTimeMillis();
    }

    /** No-ad right of its own, not the one that comes with a membership. */
    public static boolean isRealNoAdVip(Context context, boolean refresh) {
        return getNoAdEndTime(context) > System.currentTimeMillis();
    }

    public static boolean isVipActivated(Context context, boolean refresh) {
        return isVip(context);
    }

    /** 0 never a member, 1 member, 2 membership ended. */
    public static int getVipState(Context context, boolean refresh) {
        // With an end time of 0 the state is 0; one in the past gives 2, and one in the future
        // gives 1.
        long end = getVipEndTime(context);
        if (end <= 0L) {
            return 0;
        }
        return end > System.currentTimeMillis() ? 1 : 2;
    }

    /** A trial is given by the server only; none is recorded here. */
    public static boolean hasTrialRight(Context context, boolean refresh) {
        return false;
    }

    /** The member guide is shown to users whose membership has ended. */
    public static boolean needVipGuide(Context context, boolean refresh) {
        // refresh is only passed on; the stored end time decides.
        return getVipState(context, refresh) == 2;
    }

    public static boolean needServiceCheck(Context context, boolean refresh) {
        return false;
    }
}
