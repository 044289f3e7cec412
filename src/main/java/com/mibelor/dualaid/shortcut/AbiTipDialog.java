package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;

/**
 * The tip shown before a clone is installed again for the other ABI; the callback runs when the
 * tip goes away.
 */
public class AbiTipDialog {

    public interface OnDismissCallback {
        void onDismiss();
    }

    public static Dialog show(Context context, CharSequence message, final OnDismissCallback callback) {
        Dialog dialog = DialogHelper.createDialog(context, message, true, null,
                context.getString(com.mibelor.dualaid.R.string.dialog_sure), new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickRight(Dialog d) {
                        d.dismiss();
                    }
                });
        // Without a dialog the callback runs at once, so the flow waiting on it is not left stuck.
        if (dialog == null) {
            if (callback != null) {
                callback.onDismiss();
            }
            return null;
        }
        // Runs on every dismiss, including the one from the right button.
        dialog.setOnDismissListener(d -> {
            if (callback != null) {
                callback.onDismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
