/*
 * Stores a per-package APK path and signature MD5 in the "sp_use_app" file, and tracks which
 * package-and-user pairs have been recorded as newly added. Recording only applies when the first
 * installed APK version is below the value from getAdaptedApkVersion. Otherwise isAppRecorded
 * reports true for every pair, and the record and remove calls do nothing. Keys are built from the
 * package name, plus the user id for records.
 */
package com.mibelor.dualaid.common.prefs;

import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.ui.MJBManager;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

public class UseAppPrefs {

    public static void saveApkPath(Context context, String pkg, String path) {
        context.getSharedPreferences("sp_use_app", Context.MODE_PRIVATE).edit().putString("apk_path_" + pkg, path).apply();
    }

    public static String getApkPath(Context context, String pkg) {
        // Returns an empty string, not null, when nothing was saved for this package.
        return context.getSharedPreferences("sp_use_app", Context.MODE_PRIVATE).getString("apk_path_" + pkg, "");
    }

    public static void saveApkSignMd5(Context context, String pkg, String md5) {
        context.getSharedPreferences("sp_use_app", Context.MODE_PRIVATE).edit().putString("apk_sign_md5_" + pkg, md5).apply();
    }

    public static String getApkSignMd5(Context context, String pkg) {
        return context.getSharedPreferences("sp_use_app", Context.MODE_PRIVATE).getString("apk_sign_md5_" + pkg, "");
    }

    /**
     * 是否有记录新添加的应用、
     * 此方法需要和 {@link #recordNewApp(Context, String, int)}、{@link #removeRecordedApp(Context, String, int)} 一起使用
     */
    public static boolean isAppRecorded(Context context, String pkg, int userId) {
        // For example, with a first version of 13900 and an adapted version of 13820, this returns
        // true without looking up the app_<pkg>_<userId> key.
        if (DualaidApkInfoUser.getFirstApkVersion(context) >= getAdaptedApkVersion(context)) {
            return true;
        }
        // When the version gate is passed, only a prior recordNewApp call for the same package and
        // user makes this true; removeRecordedApp turns it back to false.
        return context.getSharedPreferences("sp_use_app", Context.MODE_PRIVATE).getBoolean("app_" + pkg + "_" + userId, false);
    }

    /**
     * 记录新增的应用
     */
    public static void recordNewApp(Context context, String pkg, int userId) {
        Log.d("SpDA", "recoredNewAddApp: " + pkg + ", " + userId);
        if (DualaidApkInfoUser.getFirstApkVersion(context) < getAdaptedApkVersion(context)) {
            context.getSharedPreferences("sp_use_app", Context.MODE_PRIVATE).edit().putBoolean("app_" + pkg + "_" + userId, true).apply();
        }
    }

    /**
     * 清除新增应用的记录
     */
    public static void removeRecordedApp(Context context, String pkg, int userId) {
        Log.d("SpDA", "removeRecordApp: " + pkg + ", " + userId);
        if (DualaidApkInfoUser.getFirstApkVersion(context) < getAdaptedApkVersion(context)) {
            context.getSharedPreferences("sp_use_app", Context.MODE_PRIVATE).edit().remove("app_" + pkg + "_" + userId).apply();
        }
    }

    /**
     * Starts from the current APK version and replaces it with a fixed number when one of the
     * variant checks holds. The checks run in the order written and the first true one wins, so
     * 11750 is chosen over 430 if both checks would hold.
     */
    public static int getAdaptedApkVersion(Context context) {
        int currentApkVersion = DualaidApkInfoUser.getCurrentApkVersion(context);

        if (MJBManager.isVariant11750()) {
            currentApkVersion = 11750;
        } else if (MJBManager.isVariant11310()) {
            currentApkVersion = 11310;
        } else if (MJBManager.isVariant13200()) {
            currentApkVersion = 13200;
        } else if (MJBManager.isVariant6510()) {
            currentApkVersion = 6510;
        } else if (MJBManager.isVariant13100()) {
            currentApkVersion = 13100;
        } else if (MJBManager.isVariant11130()) {
            currentApkVersion = 11130;
        } else if (MJBManager.isVariant13820()) {
            currentApkVersion = 13820;
        } else if (MJBManager.isVariant430()) {
            currentApkVersion = 430;
        }

        return currentApkVersion;
    }

}
