/*
 * Reacts to the success or failure reported through ApkPathHelper.ApkDownloadCallback for pkg and
 * uid. On success it posts pendingTask to the main thread and hands startDownload to
 * ThreadPoolHelper.executeChainedComputation. startDownload resolves the APK path, removes pkg
 * from the map PermissionDialogUtil.L returns, and builds an install through
 * PkgInstaller.InstallBuilder with the standby, install, pre-start and VM flags set. It then calls
 * GameUtil.w and passes the install result to PermissionDialogUtil.Y0. Last, it either hands off
 * to PkgInstaller.E().v0 or posts the done callback. On failure it removes the same map entry and,
 * for the dialog_dismiss reason, closes a ConfigListener context.
 */
package com.mibelor.dualaid.permissions.util;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.ConfigListener;
import com.mibelor.dualaid.PkgInstaller;
import com.mibelor.dualaid.shortcut.ApkPathHelper;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ThreadPoolHelper;

public class DownloadCallback implements ApkPathHelper.ApkDownloadCallback {
    public final Runnable pendingTask;
    public final Context context;
    public final String pkg;
    public final int uid;
    public final PermissionDialogUtil.DoneCallback callback;

    public DownloadCallback(Runnable runnable, Context context, String pkg, int uid, PermissionDialogUtil.DoneCallback doneCallback) {

        this.pendingTask = runnable;
        this.context = context;
        this.pkg = pkg;
        this.uid = uid;
        this.callback = doneCallback;
    }

    /**
     * startDownload posts this to the main thread only when the callback is non-null, so onDone is
     * not reached through a null receiver on that path.
     */
    public static void runDone(PermissionDialogUtil.DoneCallback callback) {
        callback.onDone();
    }

    public static void startDownload(Context context, String pkg, int uid, PermissionDialogUtil.DoneCallback forDownload) {
        String path = ApkPathHelper.getApkPath(context, pkg);
        LogUtil.debug("InnerHandleUtil", "forDownload makeAppCacheNew: " + path + ", " + uid);
        if (PermissionDialogUtil.L().containsKey(pkg)) {
            PermissionDialogUtil.L().remove(pkg);
        }
        // The boolean from build is handed to Y0 as installed and is not checked here, so the
        // later steps run whether it is true or false.
        boolean installed = new PkgInstaller.InstallBuilder().setApkPath(path)
                .setStandby(true).setUid(uid).setInstall(true).setPreStart(true)
                .setVMflag(true).build(context);
        GameUtil.getInstance().w(context, pkg, uid, false);
        PermissionDialogUtil.Y0(context, uid, pkg, path, installed, false);
        LogUtil.debug("InnerHandleUtil", "forDownload: forDownload = " + forDownload);
        // With a null callback, the path goes to PkgInstaller.E().v0 on the current thread.
        // Otherwise only onDone runs, posted to the main thread, and v0 is not called here.
        if (forDownload == null) {
            PkgInstaller.E().v0(context, path, pkg, uid);
        } else {
            ThreadPoolHelper.postMain(() -> runDone(forDownload));
        }
    }

    @Override
    public void onFailed(String info) {
        LogUtil.debug("InnerHandleUtil", "forDownload onFailed: info = " + info + ", " + pkg + ", " + uid);
        if (PermissionDialogUtil.L().containsKey(pkg)) {
            PermissionDialogUtil.L().remove(pkg);
        }
        // TextUtils.equals is null-safe, so a null info fails the match. Only the exact
        // dialog_dismiss reason can finish the context, and only when that context is a
        // ConfigListener.
        if (TextUtils.equals(info, "dialog_dismiss")) {
            if (context instanceof ConfigListener) {
                ConfigListener cl = (ConfigListener) context;
                ConfigListener.setActive(false);
                cl.finish();
            }
        }
    }

    @Override
    public void onSuccess() {
        LogUtil.debug("InnerHandleUtil", "forDownload onSuccess: ");
        ThreadPoolHelper.postMain(pendingTask);
        ThreadPoolHelper.executeChainedComputation(() -> {
            startDownload(context, pkg, uid, callback);
        });
    }

}
