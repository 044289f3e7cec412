/*
 * Checks and requests the "all files access" permission for this app, and decides whether a target
 * package needs it. Every check first goes through targetsAndroidR, so on older devices, or when
 * this app targets below R, the permission counts as held, is never needed and is never requested.
 * The request opens the system settings screen and returns its answer to the calling activity's
 * onActivityResult.
 */
package com.android.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.VMFU;
import constants.PackageConstants;
import pkg.PackageUtil;

public class AppPermissionCompat {
    /**
     * Request code shared with PermissionActivity, which puts it in its launch extra and matches
     * it again in onActivityResult.
     */
    static final int REQUEST_CODE_EXTERNAL_STORAGE_MANAGER = 1000;

    public interface PermissionResultCallback {
        void onResult(boolean aBoolean);
    }

    public static boolean hasExternalStorageManager(Context context) {
        // Below the R gate this returns true, so callers treat storage as usable without the
        // special permission.
        if (targetsAndroidR(context)) {
            boolean externalStorageManager = Environment.isExternalStorageManager();
            LogUtil.b("AppPermissionCompat", "hasExternalStorageManager: externalStorageManager = " + externalStorageManager);
            return externalStorageManager;
        }
        return true;
    }

    /**
     * Returns true only when the R gate passes, the package resolves to an ApplicationInfo, and it
     * targets below 30; then a listed or suffix-matched package always qualifies, and any other
     * package qualifies only if VMFU has an end time that isTimeValid accepts. Example: a package
     * targeting 29 that is not listed and has no end time yields false.
     */
    public static boolean needRequestExternalStorageManager(Context context, int userId, String targetPkg) {
        boolean result = false;
        if (targetsAndroidR(context)) {
            ApplicationInfo appInfo = PackageUtil.getApplicationInfo(context, targetPkg);
            if (appInfo != null) {
                // 30 is the R level, so packages that already target R or later are never flagged.
                if (appInfo.targetSdkVersion < 30) {
                    if (PackageConstants.EXTERNAL_STORAGE_PACKAGES.contains(targetPkg)
                            || targetPkg.endsWith(PackageConstants.EXTERNAL_STORAGE_PACKAGE_SUFFIX)) {
                        result = true;
                    } else {
                        Long end = VMFU.getInstance(context).getEndTime(userId, targetPkg);
                        if (end != null) {
                            result = VMFU.isTimeValid(end);
                        }
                    }
                }
            }
        }
        LogUtil.b("AppPermissionCompat", "needRequestExternalStorageManager: result = " + result + ", pkgName = " + targetPkg);
        return result;
    }

    public static boolean targetsAndroidR(Context context) {
        // Both the device level and this app's own target must be R or later; an app targeting 29
        // on a newer device gets false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R;
    }

    public static void requestExternalStorageManager(Activity activity, int requestCode) {
        // Does nothing when the gate fails, so no activity result arrives for requestCode.
        if (targetsAndroidR(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The "package:" URI points the settings screen at this app's own entry.
            Uri packageUri = Uri.parse("package:" + activity.getPackageName());
            intent.setData(packageUri);
            LogUtil.b("AppPermissionCompat", "requestExternalStorageManager: action manage app all files access permission");
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
