/*
 * Clears AbiChecker.sInstallAssistantDialog when the dialog stored there is dismissed.
 */
package com.mibelor.dualaid.shortcut;

import android.content.DialogInterface;

/**
 * @Dser AbiChecker - 安装助手弹框消失监听器
 */
class InstallDialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        // The identity check keeps a newer dialog in the field from being cleared by an older
        // dialog's dismissal.
        if (AbiChecker.sInstallAssistantDialog == dialog) {
            AbiChecker.sInstallAssistantDialog = null;
        }
    }
}
