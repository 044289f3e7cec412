/*
 * Keeps a context and an InstallTask for the install dialog. The right button closes the dialog if
 * it is showing, then passes both to ATFU.access$3500; the left button does nothing here.
 */
package com.mibelor.dualaid.uuu;

import android.app.Dialog;
import android.content.Context;

import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.InstallTask;

/**
 * Handles the right button of the install confirmation dialog and starts the install task.
 */
class InstallConfirmListener implements DialogHelper.DialogClickListener {
    final Context context;
    final InstallTask task;

    InstallConfirmListener(Context context, InstallTask installTask) {
        this.context = context;
        this.task = installTask;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        // 左按钮为取消，不需处理
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // This call runs even when the dialog is null or already hidden, so the task is handed
        // over on every right click.
        ATFU.access$3500(context, task);
    }
}
