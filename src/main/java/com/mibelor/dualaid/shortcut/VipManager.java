package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Membership state written from the login and user-info answers (levels, end times, user id) and
 * the checks read from it; the state itself is the one VipChecker keeps. A free trial is asked of
 * the trial server.
 */
public class VipManager {

    /**
     * USER_ID goes to the "USERINFO" file. The other keys are read from VipChecker's "vip_state"
     * file.
     */
    private static final String KEY_USER_ID = "USER_ID";
    private static final String KEY_OFFLINE = "offline_status";
    private static final String KEY_TRIAL_USED = "no_ad_trial_used";
    private static final VipManager INSTANCE = new VipManager();

    private int vipStatus;

    public interface TrialCallback {
        void onResult(int lastCode);
    }

    public static VipManager getInstance() {
        return INSTANCE;
    }

    /** Asks the trial server for the three-day trial (VipStatusManager): 1 granted, 2 used, 3 network error. */
    public void openTryThreeDayVip(Context context, TrialCallback callback) {
        // callback::onResult adapts TrialCallback to VipStatusManager's StatusCallback. The code
        // is passed through unchanged.
        VipStatusManager.getInstance().openTryThreeDayVip(context, callback::onResult);
    }

    /** Keeps the trial state that the trial server answered (VipStatusManager). */
    public void setVipStatus(int status) {
        // Also hands the status to VipStatusManager, which stores it only after a trial request
        // has set its context.
        this.vipStatus = status;
        VipStatusManager.getInstance().setVipStatus(status);
    }

    public static void setVip(Context context, int vip) {
        VipChecker.setVip(context, vip);
    }

    public static void setSvip(Context context, int svip) {
        VipChecker.setSvip(context, svip);
    }

    /** The VIP kind the server answered (setVip under the name the upgrade page calls). */
    public static void setVipType(Context context, int vipType) {
        // Writes the same KEY_VIP level as setVip.
        setVip(context, vipType);
    }

    public static void setVipEndTime(Context context, String endTime) {
        VipChecker.setVipEndTime(context, endTime);
    }

    public static void setAdEndTime(Context context, String endTime) {
        VipChecker.setAdEndTime(context, endTime);
    }

    public static void saveAdEndTime(Context context, String endTime) {
        VipChecker.setAdEndTime(context, endTime);
    }

    public static void setUserId(Context context, int userId) {
        context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE).edit().putInt(KEY_USER_ID, userId).apply();
    }

    /** 0 while an offline (cached) super membership is in force, 1 otherwise. */
    public static int getOfflineStatus(Context context) {
        // Defaults to 1 when nothing was stored, so no stored value means no offline membership.
        return VipChecker.prefs(context).getInt(KEY_OFFLINE, 1);
    }

    /** Drops the cached membership; the next user-info answer writes it again. */
    public static void refreshVipState() {
        INSTANCE.vipStatus = 0;
    }

    public static boolean isVip(Context context) {
        return VipChecker.isVipUser(context);
    }

    public static boolean isVip(Context context, boolean log) {
        return VipChecker.isVipUser(context);
    }

    public static boolean isVipActive(Context context) {
        return VipChecker.isVipUser(context);
    }

    public static boolean checkVip(Context context, boolean log) {
        return VipChecker.isVipUser(context);
    }

    public static boolean checkVipState(Context context) {
        return VipChecker.isVipUser(context);
    }

    public static boolean checkVipTrial(Context context) {
        return false;
    }

    public static boolean isTimedVip(Context context, boolean log) {
        return VipChecker.isVip(context);
    }

    public static boolean isPremiumVip(Context context) {
        return VipChecker.isSvip(context);
    }

    public static boolean isAcceleratorVip(Context context) {
        return VipChecker.isSvip(context);
    }

    public static boolean isVipForBanner(Context context) {
        // A banner is also hidden for an ad-free user who is not a member.
        return VipChecker.isVipUser(context) || VipChecker.isAdFree(context);
    }

    public static boolean isAdFreeActive(Context context) {
        return VipChecker.isAdFree(context);
    }

    public static boolean isNoAdVip(Context context, boolean log) {
        return VipChecker.isAdFree(context);
    }

    public static boolean isRealNoAdVip(Context context, boolean log) {
        // Ad-free through the ad-free end time alone, with no vip or svip membership on top.
        return VipChecker.isAdFree(context) && !VipChecker.isVipUser(context);
    }

    public static boolean isNoAdFreeTrialUsed(Context context) {
        SharedPreferences sp = VipChecker.prefs(context);
        // Defaults to false, so a trial counts as unused until the flag is written.
        return sp.getBoolean(KEY_TRIAL_USED, false);
    }
}
