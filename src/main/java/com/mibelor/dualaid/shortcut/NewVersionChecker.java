/*
 * Fetches the server's update record through ApkUpdateInfo, saves its MD5, version name and
 * version code to PrefsStore, and packs the server fields into a Bundle kept in the static
 * cacheMes for other code to read. It then compares the server code with the installed one and
 * clears the multi-process "hasNewVersion_" flag unless a newer version is reported.
 * isMainProcessRunning scans the running processes separately and remembers in mainProcessId the
 * first pid it sees for the process named after the package.
 */
package com.mibelor.dualaid.shortcut;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;

public class NewVersionChecker {

    private static final String TAG = "DynamicJarUtils";

    /**
     * Null while a check runs, after a null fetch result, and when an exception hits before the
     * bundle is built; once set it keeps the bundle even if the version comparison later throws.
     */
    public static Bundle cacheMes;
    public static int mainProcessId;

    public static void checkNewVersion(Context context) {
        cacheMes = null;
        Log.d(TAG, String.format("DynamicJarUtils/checkNewApkVersion:thread(%s)", Thread.currentThread().getName()));
        try {
            ApkUpdateInfo apkInfo = ApkUpdateInfo.getInstance(context);
            UpdateResult upl = apkInfo.fetch();
            Log.d(TAG, "getNewVersionBundle: upl = " + upl);
            if (null != upl) {
                String vc = upl.getVersionCode();
                Log.d(TAG, "checkNewApkVersion: vc = " + vc);
                String md5 = upl.getMd5();
                PrefsStore ps = PrefsStore.getInstance(context);
                ps.put("MD5", md5);
                String verName = upl.getVerName();
                String showDialog = upl.getDialogText();
                String url = upl.getUrl();
                String content = upl.getContent();
                Bundle bundle = new Bundle();
                bundle.putString("serverVersionCode", vc);
                bundle.putString("md5", md5);
                if (!TextUtils.isEmpty(showDialog)) {
                    bundle.putString("showDialog", showDialog);
                }
                String sizeStr = upl.getSize();
                if (null != sizeStr && sizeStr.length() > 0) {
                    try {
                        // The size is parsed as a whole number and widened to float: "2048" stores
                        // 2048.0, while "12.5" throws, is logged, and leaves the size key out of
                        // the bundle.
                        float size = Integer.parseInt(sizeStr);
                        bundle.putFloat("size", size);
                    } catch (Exception e) {
                        Log.e(TAG, "check has exception = " + e.getMessage());
                    }
                }

                if (!TextUtils.isEmpty(url)) {
                    bundle.putString("url", url);
                }
                if (!TextUtils.isEmpty(verName)) {
                    bundle.putString("verName", verName);
                }
                if (!TextUtils.isEmpty(content)) {
                    bundle.putString("content", content);
                }
                ps.put("mVerName", verName);
                ps.put("mVerCose", vc);


                cacheMes = bundle;
                int localVersionCode = ApkUpdateInfo.getInstance(context).getLocalVersionCode();
                Log.d(TAG, "getNewVersionBundle: localVersionCode = " + localVersionCode);
                // An empty code skips the comparison and falls through to clearing the flag below;
                // a non-numeric code throws from parseInt into the outer catch, so the flag is
                // left in place.
                if (!TextUtils.isEmpty(vc)) {
                    Boolean isNewVersion = ApkUpdateInfo.getInstance(context).isNewerVersion(localVersionCode, Integer.parseInt(vc));
                    Log.d(TAG, "getNewVersionBundle: isNewVersion = " + isNewVersion);
                    if (!isNewVersion) {
                        removeNewVersionFlag(context);
                    }
                    return;
                }
            }
            // Reached when the fetch returned null or the server code was empty.
            removeNewVersionFlag(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "aa has exception = " + e.getMessage());
        }
    }

    public static void removeNewVersionFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS);
        int apkNewVersion = sp.getInt("apkNewVersion", -1);
        Log.d(TAG, "removeNewVersionSpFlag: apkNewVersion = " + apkNewVersion);
        // -1 is the default for a missing key, so nothing is removed until some version number has
        // been stored; with 57 stored, the key "hasNewVersion_57" is deleted, and commit writes it
        // before returning.
        if (apkNewVersion > -1) {
            String hasNewVersionKey = "hasNewVersion_" + apkNewVersion;
            sp.edit().remove(hasNewVersionKey).commit();
        }
    }

    /**
     * 遍历所有的运行中程序查看主进程是否运行
     */
    public static boolean isMainProcessRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Log.d(TAG, "remoteRunningPid: getRunningAppProcesses mainProcessId" + mainProcessId);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        if (list != null) {
            // 遍历所有的运行中程序查看主进程是否运行
            for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                Log.d(TAG, "checkRunningMainProcess: " + appProcess.processName + ", " + appProcess.pid);
                if (TextUtils.equals(context.getPackageName(), appProcess.processName)) {
                    // Zero means no pid is recorded yet; once one is recorded, a different pid for
                    // that name reports false and the stored pid is not replaced, so later calls
                    // keep returning false while that new process lives.
                    if (mainProcessId != 0 && mainProcessId != appProcess.pid) {
                        // 主进程的 pid 已变化
                        return false;
                    }
                    mainProcessId = appProcess.pid;
                    return true;
                }
            }
        }
        return false;
    }

}
