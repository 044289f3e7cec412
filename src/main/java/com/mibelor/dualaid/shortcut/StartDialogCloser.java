/*
 * ActivityTask whose closeDialog dismisses the shared start-assistant dialog held in AbiChecker
 * and then sets the field to null.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * @Dser AbiChecker - 启动助手弹框关闭Task
 */
class StartDialogCloser extends ActivityTask {

    StartDialogCloser(Context context) {
        super(context);
    }

    @Override
    public void closeDialog() {
        try {
            if (AbiChecker.sStartAssistantDialog != null && AbiChecker.sStartAssistantDialog.isShowing()) {
                AbiChecker.sStartAssistantDialog.dismiss();
            }
            // Nulled even if it was not showing. Exceptions from dismiss are printed and not
            // rethrown.
            AbiChecker.sStartAssistantDialog = null;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
