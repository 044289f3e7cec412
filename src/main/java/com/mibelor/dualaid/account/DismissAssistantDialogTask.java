/*
 * Task that closes the dialog returned by AbiManager.a0 if it is showing, then passes null to b0.
 * Any exception is printed and swallowed, so none escapes run.
 */
package com.mibelor.dualaid.account;

import android.content.Context;

import task.DismissTask;

public class DismissAssistantDialogTask extends DismissTask {
    public DismissAssistantDialogTask(Context context) {
        super(context);
    }

    @Override
    public void run() {
        try {
            if (AbiManager.a0() != null && AbiManager.a0().isShowing()) {
                AbiManager.a0().dismiss();
            }
            AbiManager.b0(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
