package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The user's membership as the server last reported it (vip and svip levels, end times, ad-free
 * end time), kept in SharedPreferences, and the checks the screens make on it. Nothing here grants
 * a membership: with no level from the server every check answers "not a member".
 */
public class VipChecker {

    static final String PREFS = "vip_state";
    static final String KEY_VIP = "vip";
    static final String KEY_SVIP = "svip";
    static final String KEY_VIP_END = "vip_end_time";
    static final String KEY_SVIP_END = "svip_end_time";
    static final String KEY_AD_END = "ad_end_time";
    static final String KEY_FIRST_ENTER = "first_enter";

    /**
     * The application context is used, so any Context reaches the same file.
     */
    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** An end time from the server: epoch seconds or milliseconds; empty, "0" or unreadable means none. */
    static boolean notExpired(String endTime) {
        // No end time counts as not run out, so a level above 0 with no end time is a member.
        if (TextUtils.isEmpty(endTime) || "0".equals(endTime) || "null".equalsIgnoreCase(endTime)) {
            return true;
        }
        try {
            long t = Long.parseLong(endTime.trim());
            // Values below 100000000000 are taken as seconds. For example, 2000000000 becomes
            // 2000000000000 ms before it is compared with the clock.
            if (t < 100000000000L) {
                t *= 1000L;
            }
            return t > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public static void setVip(Context context, int vip) {
        prefs(context).edit().putInt(KEY_VIP, vip).apply();
    }

    public static void setSvip(Context context, int svip) {
        prefs(context).edit().putInt(KEY_SVIP, svip).apply();
    }

    public static void saveVipLevel(Context context, int vip) {
        setVip(context, vip);
    }

    public static void saveSvipLevel(Context context, int svip) {
        setSvip(context, svip);
    }

    public static void setVipEndTime(Context context, String endTime) {
        prefs(context).edit().putString(KEY_VIP_END, endTime).apply();
    }

    public static void setSvipEndTime(Context context, String endTime) {
        prefs(context).edit().putString(KEY_SVIP_END, endTime).apply();
    }

    public static int getVipLevel(Context context) {
        return prefs(context).getInt(KEY_VIP, 0);
    }

    /**
     * Needs both a level above 0 and an end time that notExpired accepts.
     */
    public static boolean isVip(Context context) {
        SharedPreferences sp = prefs(context);
        return sp.getInt(KEY_VIP, 0) > 0 && notExpired(sp.getString(KEY_VIP_END, null));
    }

    public static boolean isVip(Context context, boolean log) {
        return isVip(context);
    }

    public static boolean isSvip(Context context) {
        SharedPreferences sp = prefs(context);
        return sp.getInt(KEY_SVIP, 0) > 0 && notExpired(sp.getString(KEY_SVIP_END, null));
    }

    public static boolean isSuperVip(Context context) {
        return isSvip(context);
    }

    public static boolean isSuperVip(Context context, boolean log) {
        return isSvip(context);
    }

    public static boolean isVipUser(Context context) {
        return isVip(context) || isSvip(context);
    }

    public static boolean checkIsVip(Context context, boolean log) {
        return isVipUser(context);
    }

    public static boolean getVipStatus(Context context, boolean log) {
        return isVipUser(context);
    }

    /**
     * Reads only the stored levels and ignores the end times, so it stays true after a membership
     * has run out.
     */
    public static boolean hasLocalVip(Context context, boolean log) {
        return prefs(context).getInt(KEY_VIP, 0) > 0 || prefs(context).getInt(KEY_SVIP, 0) > 0;
    }

    public static boolean isVipActive(Context context) {
        return isVipUser(context);
    }

    public static boolean isVipActive(Context context, boolean log) {
        return isVipUser(context);
    }

    public static boolean isVipAvailable(Context context, boolean log) {
        return isVipUser(context);
    }

    /** The membership has not run out. */
    public static boolean isWithinLimit(Context context, boolean log) {
        return notExpired(prefs(context).getString(KEY_VIP_END, null));
    }

    public static boolean isSubscribed(Context context) {
        return isVipUser(context);
    }

    public static boolean canAttachProxy(Context context) {
        return isVipUser(context);
    }

    /** Ad-free membership: an ad-free end time in the future. */
    public static boolean isAdFree(Context context) {
        String end = prefs(context).getString(KEY_AD_END, null);
        // Empty and "0" are refused here before notExpired, which would accept them. Only a stored
        // end time can make the user ad-free.
        return !TextUtils.isEmpty(end) && !"0".equals(end) && notExpired(end);
    }

    public static boolean isAdFreeUser(Context context) {
        return isAdFree(context);
    }

    static void setAdEndTime(Context context, String endTime) {
        prefs(context).edit().putString(KEY_AD_END, endTime).apply();
    }

    /** A return from the pay page: the user is now a member. */
    public static boolean isJL2(Context context) {
        return isVipUser(context);
    }

    /** A return from the pay page: the user is now ad-free. */
    public static boolean isDM2(Context context) {
        return isAdFree(context);
    }

    /** The free pay period is only due once the server has granted it; nothing grants it here. */
    public static boolean isFreePayDue(Context context) {
        return false;
    }

    /**
     * Changes state: true only on the first call after install or after the data is cleared, and
     * false from then on.
     */
    public static boolean isFirstEnter(Context context) {
        SharedPreferences sp = prefs(context);
        boolean first = sp.getBoolean(KEY_FIRST_ENTER, true);
        if (first) {
            sp.edit().putBoolean(KEY_FIRST_ENTER, false).apply();
        }
        return first;
    }

    public static boolean isInsertAdDisabled(int position) {
        return false;
    }

    public static boolean isInsertAdHidden(int position) {
        return false;
    }
}
