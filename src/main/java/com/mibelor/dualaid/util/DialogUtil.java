package com.mibelor.dualaid.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * A message dialog with up to two buttons.
 */
public class DialogUtil {

    /** The two buttons of the dialog. */
    public interface OnDialogClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    /**
     * A dialog with the message, the left button when leftText is given and the right one when
     * rightText is; the buttons tell the listener and leave closing to it.
     */
    public static Dialog createDialog(Context context, String message, boolean cancelable, String leftText,
                                      String rightText, OnDialogClickListener listener) {
        // A null click listener only adds the button. Its real handler is set once the dialog is
        // shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        if (!TextUtils.isEmpty(leftText)) {
            builder.setNegativeButton(leftText, null);
        }
        if (!TextUtils.isEmpty(rightText)) {
            builder.setPositiveButton(rightText, null);
        }
        // Returned unshown. The button handlers are attached only when the caller calls show().
        final AlertDialog dialog = builder.create();
        // Set on show, so that a click does not close the dialog by itself.
        dialog.setOnShowListener(d -> {
            // Guarded so that a missing button view is skipped.
            if (dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(v -> {
                    // With a null listener the buttons do nothing. If cancelable is also false,
                    // only code can close the dialog.
                    if (listener != null) {
                        listener.onClickLeft(dialog);
                    }
                });
            }
            if (dialog.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onClickRight(dialog);
                    }
                });
            }
        });
        return dialog;
    }
}
