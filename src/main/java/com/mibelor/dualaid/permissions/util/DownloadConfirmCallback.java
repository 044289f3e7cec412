/*
 * Handles the two buttons of a dialog that confirms ServerApkUtil.startServerApkInstall for pkg
 * and uid. The right button records the confirmation, closes the dialog and starts the install
 * with two follow-ups. The first removes pkg from the map PermissionDialogUtil.L returns and hands
 * GameUtil.w plus a main-thread finish to executeChainedComputation. The second removes pkg and
 * dismisses the LaunchWindowManager dialog. The finish calls the done callback or, when that is
 * null, passes the path from MarketApkManager.resolveInstalledPath to PkgInstaller.E().v0.
 */
package com.mibelor.dualaid.permissions.util;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PkgInstaller;
import com.mibelor.dualaid.account.ApkVersionInfo;
import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.galtenor.kxqp.util.MarketApkManager;
import com.galtenor.kxqp.util.ServerApkUtil;
import com.galtenor.kxqp.util.ThreadPoolHelper;

public class DownloadConfirmCallback implements DialogUtil.DialogClickListener {
    /**
     * Needs at least one element. The reference is stored as given, so the write to [0] in
     * onClickRight is seen by any other holder of the same array.
     */
    public final boolean[] confirmed;
    public final Context context;
    public final int uid;
    public final ApkVersionInfo apkInfo;
    public final String pkg;
    public final PermissionDialogUtil.DoneCallback callback;

    public DownloadConfirmCallback(boolean[] confirmed, Context context, int uid, ApkVersionInfo apkInfo, String pkg, PermissionDialogUtil.DoneCallback doneCallback) {

        this.confirmed = confirmed;
        this.context = context;
        this.uid = uid;
        this.apkInfo = apkInfo;
        this.pkg = pkg;
        this.callback = doneCallback;
    }

    public static void finishDownload(PermissionDialogUtil.DoneCallback callback, Context context, String pkg, int uid) {
        if (callback != null) {
            callback.onDone();
        } else {
            PkgInstaller.E()
                    .v0(context,
                            MarketApkManager.resolveInstalledPath(context,
                                    pkg, uid), pkg, uid);
        }
    }

    public static void downloadAfterDelay(Context context, String pkg, int uid, PermissionDialogUtil.DoneCallback callback) {
        GameUtil gameUtil = GameUtil.getInstance();
        gameUtil.w(context, pkg, uid, false);
        ThreadPoolHelper.postMain(() -> finishDownload(callback, context, pkg, uid));
    }

    public static void removeAndRetry(String pkg, Context context, int uid, PermissionDialogUtil.DoneCallback callback) {
        PermissionDialogUtil.L().remove(pkg);
        ThreadPoolHelper.executeChainedComputation(() -> downloadAfterDelay(context, pkg, uid, callback));
    }

    public static void cancelDownload(String pkg) {
        PermissionDialogUtil.L().remove(pkg);
        LaunchWindowManager.getInstance().dismissDialog();
    }

    /**
     * Leaves confirmed[0] unchanged, and neither dismisses the dialog nor starts any install.
     */
    @Override
    public void onClickLeft(Dialog dialog) {
    }

    @Override
    public void onClickRight(Dialog dialog) {
        this.confirmed[0] = true;
        dialog.dismiss();
        ServerApkUtil.startServerApkInstall(this.context, this.uid,
                this.apkInfo,
                () -> removeAndRetry(pkg, context, uid, this.callback),
                () -> cancelDownload(pkg)
        );
    }

}
