/*
 * Button handler for a dialog that carries one app's package info. The left button does nothing,
 * not even closing the dialog. The right button closes it and passes the stored context, app,
 * package info and completion runnable to AbiManager.e0.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.AbiConfig;

public class CancelDialogListener implements DialogFactory.DialogListener2 {
    // 上下文
    private final Context context;
    // 应用信息
    private final AppInfo appInfo;
    // 安装包信息
    private final AbiConfig.AbiData.AbiPkgInfo pkgInfo;
    private final Runnable installComplete;

    public CancelDialogListener(Context context, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgInfo, Runnable installComplete) {
        this.context = context;
        this.appInfo = appInfo;
        this.pkgInfo = pkgInfo;
        this.installComplete = installComplete;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AbiManager.e0(context, appInfo, pkgInfo, installComplete);
    }
}
