/*
 * Clears AbiChecker.sStartAssistantDialog when the dialog stored there is dismissed.
 */
package com.mibelor.dualaid.shortcut;

import android.content.DialogInterface;

/**
 * @Dser AbiChecker - 启动助手弹框消失监听器
 */
class StartDialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Compared by identity, so dismissing an older dialog leaves a newer stored one in place.
        if (AbiChecker.sStartAssistantDialog == dialog) {
            AbiChecker.sStartAssistantDialog = null;
        }
    }
}
