package com.mibelor.dualaid.account;

import android.content.Context;

/**
 * Member checks for the screens: reads what {@link VipInfoStore} keeps from the account server.
 */
public class VipChecker {

    private static final VipChecker INSTANCE = new VipChecker();

    public static VipChecker getInstance() {
        return INSTANCE;
    }

    /** Instance form of {@link #isVip(Context)} that some screens call. */
    public static boolean isVipUser(Context context) {
        return isVip(context);
    }

    public static boolean isVip(Context context) {
        return VipInfoStore.isVip(context);
    }

    /**
     * refresh is not read; the stored end time decides, with no server request.
     */
    public static boolean isVip(Context context, boolean refresh) {
        return VipInfoStore.isVip(context);
    }

    public static boolean isSvip(Context context) {
        // No saved end time (0) counts as not a member.
        return VipInfoStore.prefs(context).getLong(VipInfoStore.KEY_SVIP_END, 0L) > System.currentTimeMillis();
    }

    public static boolean isSvip(Context context, boolean refresh) {
        return isSvip(context);
    }

    public static boolean isSuperVip(Context context) {
        return isSvip(context);
    }

    public static boolean isPaidVip(Context context) {
        return isVip(context);
    }

    public static boolean isVipActive(Context context) {
        return isVip(context);
    }

    public static boolean isVipTrial(Context context) {
        // Always false, and so is isNoAdTrial.
        return false;
    }

    public static boolean isNoAdTrial(Context context) {
        return false;
    }

    public static boolean isAdFree(Context context) {
        // True for a member too, since VipInfoStore.isNoAdVip includes membership.
        return VipInfoStore.isNoAdVip(context);
    }

    public static boolean isAdFreeUser(Context context) {
        return VipInfoStore.isNoAdVip(context);
    }

    public static boolean hasVipAccess(Context context, boolean refresh) {
        return isVip(context);
    }

    public static boolean hasVipEndTime(Context context) {
        // Also true after the membership ends; use isVip for an active one.
        return VipInfoStore.getVipEndTime(context) > 0L;
    }

    public static int getVipState(Context context, boolean refresh) {
        return VipInfoStore.getVipState(context, refresh);
    }

    public static long getVipEndTime(Context context) {
        return VipInfoStore.getVipEndTime(context);
    }

    public static long getSvipEndTime(Context context) {
        return VipInfoStore.prefs(context).getLong(VipInfoStore.KEY_SVIP_END, 0L);
    }

    public static void saveNoAdEndTime(Context context, String adEndTime) {
        VipInfoStore.saveAdEndTime(context, adEndTime);
    }

    public static void saveVipLevel(Context context, int level) {
        // getMemberType reads this value back from the same preferences.
        VipInfoStore.prefs(context).edit().putInt(VipInfoStore.KEY_LEVEL, level).apply();
    }

    public static void setVip(Context context, String endTime) {
        // An empty or unreadable end time is stored as 0, which reads as never a member.
        VipInfoStore.saveEndTime(context, endTime);
    }
}
