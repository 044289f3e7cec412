package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.dualaid.common.SpM;

import java.io.File;

/**
 * The apk paths of an app that the cloning works with: the app's own apk on the device, the
 * 64-bit copy downloaded under "packages/downloadDir", and whether a path is the one an install
 * last used with success ("apk_path_use_success_&lt;pkg&gt;" in user_phone_info).
 */
public class ApkPathHelper {

    /** The apk the app is installed from on the device, or "" when it is not installed. */
    public static String getApkPath(Context context, String pkg) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(pkg, 0);
            return info.sourceDir == null ? "" : info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Where the 64-bit copy of the app is downloaded to. */
    public static String getArm64ApkPath(Context context, String pkg) {
        File dir = new File(context.getFilesDir(), "packages/downloadDir");
        return new File(dir, pkg + "_arm64.apk").getAbsolutePath();
    }

    /** Whether apkPath exists and is the path the last successful install of pkg used. */
    public static boolean isApkInstalled(Context context, String pkg, String apkPath) {
        return TaskCleaner.checkApkInstallSuccess(context, pkg, apkPath);
    }

    /** Whether apkPath names an existing, non-empty apk file. */
    public static boolean hasValidApk(Context context, String pkg, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File file = new File(apkPath);
        return file.isFile() && file.length() > 0;
    }

    /** Whether the app runs from its downloaded 64-bit copy. */
    public static boolean isArm64Apk(Context context, String pkg) {
        String arm64 = getArm64ApkPath(context, pkg);
        return new File(arm64).isFile()
                && TextUtils.equals(SpM.getString(context, "user_phone_info", "apk_path_use_success_" + pkg, ""), arm64);
    }
}
