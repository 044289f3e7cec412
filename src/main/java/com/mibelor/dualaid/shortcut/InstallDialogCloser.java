/*
 * ActivityTask whose closeDialog dismisses the shared install-assistant dialog held in AbiChecker
 * and clears the reference.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * @Dser AbiChecker - 安装助手弹框关闭Task
 */
class InstallDialogCloser extends ActivityTask {

    InstallDialogCloser(Context context) {
        super(context);
    }

    @Override
    public void closeDialog() {
        try {
            if (AbiChecker.sInstallAssistantDialog != null && AbiChecker.sInstallAssistantDialog.isShowing()) {
                AbiChecker.sInstallAssistantDialog.dismiss();
            }
            // Cleared even when the dialog was not showing. Any exception from dismiss is printed
            // and swallowed.
            AbiChecker.sInstallAssistantDialog = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
