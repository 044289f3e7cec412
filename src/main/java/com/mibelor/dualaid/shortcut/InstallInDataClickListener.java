/*
 * Click handler for a dialog whose left button does nothing, so the dialog stays up. Its right
 * button dismisses the dialog if it is showing and then passes every captured value unchanged to
 * AbiChecker.clickRightForInstallInData. All five values are fixed at construction and the
 * listener only forwards them.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.AbiConfig;

/**
 * @Dser AbiChecker - 点击右边按钮时执行 clickRightForInstallInData
 */
class InstallInDataClickListener implements DialogHelper.DialogClickListener {
    final Context mContext;
    final AppInfo appInfo;
    final AbiConfig.AbiData.AbiPkgInfo pkgBean;
    final Runnable mRunnable;
    /**
     * Handed to clickRightForInstallInData as is; this class does not read it.
     */
    final boolean flag;

    InstallInDataClickListener(Context mContext, AppInfo appInfo, AbiConfig.AbiData.AbiPkgInfo pkgBean, Runnable mRunnable, boolean flag) {
        this.mContext = mContext;
        this.appInfo = appInfo;
        this.pkgBean = pkgBean;
        this.mRunnable = mRunnable;
        this.flag = flag;
    }

    @Override
    public void onClickLeft(Dialog dialog) {

    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AbiChecker.clickRightForInstallInData(mContext, appInfo, pkgBean, mRunnable, flag);
    }
}
