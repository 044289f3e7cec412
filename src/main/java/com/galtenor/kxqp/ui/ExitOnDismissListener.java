/*
 * Dialog callback that closes a dialog still showing and then finishes the HelloActivity; an
 * already hidden dialog leaves the activity open.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;

import com.galtenor.kxqp.util.DialogHelper.DialogDismissListener;

final class ExitOnDismissListener implements DialogDismissListener {
    final HelloActivity activity;

    ExitOnDismissListener(HelloActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(Dialog dialog) {
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
            activity.finish();
        }
    }
}
