/*
 * Receives the outcome of an APK download for a package and uid. On success it posts the captured
 * runnable to the UI thread and, in the background, installs the APK through PlatformSdk, reports
 * the result to IHU and then either starts the app or hands off to the launch callback on the UI
 * thread. Both outcomes remove the package from IHU's pending-launch map. A failure caused by
 * dismissing the download dialog inside a ShortCutActivity also closes that activity.
 */
package com.mibelor.dualaid.launch.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.ShortCutActivity;
import com.mibelor.dualaid.shortcut.ApkPathHelper;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

class IHU$6 implements ApkPathHelper.ApkDownloadCallback {
    final /* synthetic */ Runnable val$runnable;
    final /* synthetic */ Context val$context;
    final /* synthetic */ String val$pkg;
    final /* synthetic */ int val$uid;
    final /* synthetic */ IHU.LaunchCallback val$callback;
    IHU$6(Runnable runnable, Context context, String pkg, int uid, IHU.LaunchCallback callback) {
        this.val$runnable = runnable;
        this.val$context = context;
        this.val$pkg = pkg;
        this.val$uid = uid;
        this.val$callback = callback;
    }
    @Override
    public void onSuccess() {
        LogUtil.debug("InnerHandleUtil", "forDownload onSuccess: ");
        ThreadUtil.runOnUiThread(val$runnable);
        // The runnable is posted before the install work starts, and the install runs off the UI
        // thread, so the runnable does not wait for the install to finish.
        ThreadUtil.runInBackground(() -> cacheAppAndLaunch(val$context, val$pkg, val$uid, val$callback));
    }
    private static void cacheAppAndLaunch(Context context, String pkg, int uid, IHU.LaunchCallback callback){
        String apkPath = ApkPathHelper.getApkPath(context, pkg);
        LogUtil.debug("InnerHandleUtil", "forDownload makeAppCacheNew: " + apkPath + ", " + uid);
        // The pending entry for the package is dropped before the install result is known, just as
        // onFailed drops it.
        if (IHU.pendingLaunches().containsKey(pkg)) {
            IHU.pendingLaunches().remove(pkg);
        }
        boolean result = new PlatformSdk.Builder()
                .setApkPath(apkPath)
                .setStandby(true)
                .setUid(uid)
                .setInstall(true)
                .setPreStart(true)
                .setVMFlag(true)
                .build(context);
        GameUtil.getInstance().w(context, pkg, uid, false);
        IHU.handleInstallResult(context, uid, pkg, apkPath, result, false);
        Log.d("InnerHandleUtil", "forDownload: forDownload = " + callback);
        // With no callback the app is started straight from this background thread. With a
        // callback, startApp is not called here, and the callback runs on the UI thread instead.
        if (callback == null) {
            PlatformSdk.getInstance().startApp(context, apkPath, pkg, uid);
        } else {
            ThreadUtil.runOnUiThread(() -> runLaunchCallback(callback));
        }
    }
    private static void runLaunchCallback(IHU.LaunchCallback callback){
        callback.handleLaunch();
    }

    @Override
    public void onFailed(String info) {
        LogUtil.debug("InnerHandleUtil", "forDownload onFailed: info = " + info + ", " + val$pkg + ", " + val$uid);
        if (IHU.pendingLaunches().containsKey(val$pkg)) {
            IHU.pendingLaunches().remove(val$pkg);
        }
        // Only a "dialog_dismiss" failure whose context is a ShortCutActivity clears its launch
        // flag and finishes it. Any other failure only drops the pending entry.
        if (TextUtils.equals(info, "dialog_dismiss")
                && val$context instanceof ShortCutActivity) {
            ShortCutActivity activity = ((ShortCutActivity) val$context);
            ShortCutActivity.setLaunchApp(false);
            activity.finish();
        }
    }
}
