/*
 * Click listener for the cancel-rules dialog: confirm dismisses the given dialog unless it is
 * null, and cancel does nothing.
 */
package com.mibelor.dualaid.pay;

import android.app.Dialog;

import com.mibelor.dualaid.account.DialogUtil;

public class DialogDismissListener implements DialogUtil.DialogClickListener {
    @Override
    public void onCancel(Dialog dialog) {

    }

    @Override
    public void onConfirm(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
