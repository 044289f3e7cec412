/*
 * Dialog handler for the main package download. The left button opens AboutActivity without
 * dismissing the dialog. The right button starts AbiChecker.downloadMainPkg with -1 as its second
 * argument.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.mibelor.dualaid.util.LogUtil;

/**
 * @Dser 主程序下载弹窗事件
 */
class MainPkgDialogListener implements DialogHelper.DialogClickListener {
    final Context mContext;

    MainPkgDialogListener(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        Intent intent = new Intent(mContext, AboutActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void onClickRight(Dialog dialog) {
        LogUtil.debug("AbiManager", "onClickRight: ");
        // The dialog argument is not dismissed here.
        AbiChecker.downloadMainPkg(mContext, -1);
    }
}
