package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.app.nosourcedir.DownloadModel;
import com.android.app.nosourcedir.bean.DownloadBean;
import com.galtenor.kxqp.util.ServerApkUtil;
import com.mibelor.dualaid.account.ApkVersionInfo;
import com.mibelor.dualaid.common.SpM;

import java.io.File;
import java.util.List;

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
            // Never returns null: a missing app or a missing sourceDir both give "".
            return info.sourceDir == null ? "" : info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Where the 64-bit copy of the app is downloaded to. */
    public static String getArm64ApkPath(Context context, String pkg) {
        // Lies under the app's private files dir, e.g. files/packages/downloadDir/<pkg>_arm64.apk.
        // The file may not exist yet.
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
        // A zero-length file counts as no apk.
        return file.isFile() && file.length() > 0;
    }

    /** Whether the app runs from its downloaded 64-bit copy. */
    public static boolean isArm64Apk(Context context, String pkg) {
        String arm64 = getArm64ApkPath(context, pkg);
        // Both conditions must hold: the file exists, and it is exactly the path the last
        // successful install saved. A copy that was only downloaded does not count.
        return new File(arm64).isFile()
                && TextUtils.equals(SpM.getString(context, "user_phone_info", "apk_path_use_success_" + pkg, ""), arm64);
    }

    /** Hears how downloading and installing a newer apk of a cloned app ended. */
    public interface ApkDownloadCallback {
        void onSuccess();

        void onFailed(String msg);
    }

    /**
     * The server's record of the apk of pkg for this device's ABI (its version, MD5 and where to
     * download it), the first of the app download list; null when the server has none. It asks
     * the server, so it runs off the main thread.
     */
    public static ApkVersionInfo getRemoteApkInfo(Context context, String pkg) {
        List<DownloadBean> list = new DownloadModel(context.getApplicationContext()).requestDownloadList(pkg);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // Only the first entry of the list is used.
        DownloadBean bean = list.get(0);
        ApkVersionInfo info = new ApkVersionInfo();
        info.setPackageName(pkg);
        info.setVersionCode((int) bean.versionCode);
        info.setMd5(bean.md5);
        info.setDownloadUrl(bean.url);
        return info;
    }

    /**
     * Downloads the apk that info names and installs it into the space of app (the server apk
     * installer, which shows its progress and replaces the clone's apk, as the update asks with
     * silent false and replace true); the callback hears the end.
     */
    public static void downloadApk(Context context, ApkVersionInfo info, boolean silent, AppInfo app,
                                   boolean replace, ApkDownloadCallback callback) {
        // silent and replace are not passed on. The install runs in the user of app.getUid(), and
        // any failure reaches the callback as "install failed".
        ServerApkUtil.startServerApkInstall(context, app.getUid(), info, callback::onSuccess,
                () -> callback.onFailed("install failed"));
    }
}
