/*
 * Click handler for a dialog whose left button does nothing. Its right button dismisses the dialog
 * if it is showing and then calls AbiChecker.realClickRight with the context, app, package info
 * and runnable captured at construction.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.AbiConfig;

/**
 * @Dser AbiChecker - 点击右边按钮时的执行
 */
class RealClickRightListener implements DialogHelper.DialogClickListener {
    final Context mContext;
    final AppInfo appInfo;
    final AbiConfig.AbiData.AbiPkgInfo pkgBean;
    final Runnable mRunnable;

    RealClickRightListener(Context mContext, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgBean, Runnable mRunnable) {
        this.mContext = mContext;
        this.appInfo = appInfo;
        this.pkgBean = pkgBean;
        this.mRunnable = mRunnable;
    }

    @Override
    public void onClickLeft(Dialog dialog) {

    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Called after the dismiss, even when the dialog was null or already hidden.
        AbiChecker.realClickRight(mContext, appInfo, pkgBean, mRunnable);
    }
}
