package com.mibelor.dualaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.util.Log;

import com.galtenor.kxqp.util.PermissionUtil;

import java.util.UUID;

/**
 * Global user state of the main app: the privacy consent, the install's own ids, the new-user
 * time, and the start-up steps that go with them.
 */
public class GUB {
    private static final String TAG = "GUB";
    private static final String PREFS = "gub";
    private static final String UPDATE_SERVICE = "com.galtenor.kxqp.utils.CKService";
    private static final GUB INSTANCE = new GUB();

    /** The main app's platform type; the launcher resets the guide when it changes. */
    private static final int PLATFORM_TYPE = 1;

    public static GUB getIntance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        // Every method shares one private "gub" file, whichever context is passed in.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isUserAgree(Context context) {
        return PermissionUtil.isUserAgree(context);
    }

    public static void agreePrivacy(Context context) {
        PermissionUtil.setUserAgree(context, true);
    }

    /**
     * The install's unique id, made the first time it is asked for, with its creation time.
     */
    public static synchronized String getUqID(Context context) {
        SharedPreferences sp = prefs(context);
        String uqid = sp.getString("uqid", null);
        if (uqid == null) {
            // A UUID without its dashes: 32 hex characters.
            uqid = UUID.randomUUID().toString().replace("-", "");
            // commit writes at once; the id and its creation time are stored together.
            sp.edit().putString("uqid", uqid).putLong("uqid_created", System.currentTimeMillis()).commit();
        }
        return uqid;
    }

    public static long getUqIDCreateTime(Context context) {
        // Calling getUqID first makes sure the id and its creation time have been stored.
        getUqID(context);
        return prefs(context).getLong("uqid_created", 0L);
    }

    /**
     * The client id sent with requests, made once per install.
     */
    public synchronized String getCliendID(Context context) {
        SharedPreferences sp = prefs(context);
        String cqid = sp.getString("cqid", null);
        if (cqid == null) {
            // Unlike uqid, this keeps the dashes (36 characters) and has its own key, so the two
            // ids differ.
            cqid = UUID.randomUUID().toString();
            sp.edit().putString("cqid", cqid).commit();
        }
        return cqid;
    }

    /**
     * Keeps the time of the first start, which tells new users from old ones.
     */
    public static void initNewUserTime(Context context) {
        SharedPreferences sp = prefs(context);
        // Only the first call writes, so later starts keep the first time.
        if (!sp.contains("new_user_time")) {
            sp.edit().putLong("new_user_time", System.currentTimeMillis()).apply();
        }
    }

    public static int getMainChId(Context context) {
        return com.galtenor.kxqp.info.DualaidApkInfoUser.getMainChId(context);
    }

    public static int getSubChId(Context context) {
        return com.galtenor.kxqp.info.DualaidApkInfoUser.getSubChId(context);
    }

    /** The version of the main (engine) package in use. */
    public int getMainVersion() {
        return com.mibelor.dualaid.uuu.info.DAI.getCurrentMainVersion(com.mibelor.dualaid.swipe.BaseGlobalConfig.getContext());
    }

    /** The version of the compatibility package in use. */
    public int getCompVersion() {
        return com.galtenor.kxqp.info.DualaidApkInfoUser.getCurrentUseCompVersion(com.mibelor.dualaid.swipe.BaseGlobalConfig.getContext());
    }

    public String getAndroidId(Context context) {
        return com.mibelor.dualaid.uuu.info.DeviceIdProvider.getAndroidId(context);
    }

    /** The device id the requests carry in the "imei" field (the phone's IMEI is not read). */
    public String getIMEI(Context context) {
        return com.mibelor.dualaid.uuu.info.DeviceIdProvider.getDeviceId(context);
    }

    public static int getPlatformType() {
        return PLATFORM_TYPE;
    }

    /**
     * Whether the app runs in a secondary user of the phone (another account on it, not its
     * owner), where the guide only tells the user so and closes.
     */
    public static boolean isMulitAccount(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // When there is no UserManager, the app is taken to run in the owner.
        return um != null && !um.isSystemUser();
    }

    public static String getAppRootDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Asks the update service to check for a new version.
     */
    public static void startServiceForCheckNewVersion(Context context) {
        // The action is prefixed with this app's package name, and the component names a service
        // in this same package.
        Intent intent = new Intent(context.getPackageName() + ".action_check_new_version");
        intent.setComponent(new ComponentName(context.getPackageName(), UPDATE_SERVICE));
        // startService can throw, for instance for an app in the background on Android 8 and
        // later. The check is then skipped and only logged.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + e.getMessage());
        }
    }

    /**
     * Counts the statistics uploads and keeps the time of the last one.
     */
    public static void initStatitics(Context context) {
        SharedPreferences sp = prefs(context);
        // The count starts at 0, so the first call stores 1.
        sp.edit().putInt("init_stat_count", sp.getInt("init_stat_count", 0) + 1)
                .putLong("init_stat_time", System.currentTimeMillis()).apply();
    }

    /**
     * The ads may use personal data only once the user has agreed.
     */
    public static void initPrivacyForAd(Context context) {
        // Written again on every call, so it follows consent given later.
        prefs(context).edit().putBoolean("ad_personal", isUserAgree(context)).apply();
    }

    /**
     * Records when the installed-package list may first be read (after consent).
     */
    public static void initPkgList(Context context) {
        SharedPreferences sp = prefs(context);
        // Written only once; later calls keep the first time.
        if (!sp.contains("pkg_list_time")) {
            sp.edit().putLong("pkg_list_time", System.currentTimeMillis()).apply();
        }
    }

    public static void checkNeddPreLoadImg(Context context) {
        // Only logs; no image is loaded here.
        Log.d(TAG, "checkNeddPreLoadImg");
    }

    /**
     * The debug server is chosen by the system property dualaid.server, read by CommonData.
     */
    public static void checkDebugSever() {
        // Logs null when the property is not set.
        Log.d(TAG, "checkDebugSever: " + System.getProperty("dualaid.server"));
    }
}
