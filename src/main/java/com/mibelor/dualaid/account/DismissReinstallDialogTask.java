/*
 * Task that closes the dialog returned by AbiManager.c0 if it is showing, then passes null to d0.
 * Any exception is printed and swallowed, so none escapes run.
 */
package com.mibelor.dualaid.account;

import android.content.Context;

import task.DismissTask;

public class DismissReinstallDialogTask extends DismissTask {

    public DismissReinstallDialogTask(Context context) {
        super(context);
    }

    @Override
    public void run() {
        try {
            if (AbiManager.c0() != null && AbiManager.c0().isShowing()) {
                AbiManager.c0().dismiss();
            }
            AbiManager.d0(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
