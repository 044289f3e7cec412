package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;

/**
 * Builds dialogs from a layout, the plain two-button dialog with an optional "don't remind"
 * box, and the "add app" prompt.
 */
public class DialogFactory {

    /**
     * The two buttons of a dialog; screens name them differently (onClickLeft, onNegativeClick,
     * onNegative ... and onClickRight, onPositiveClick, onPositive). Each name passes on to the
     * next, so whichever one a screen overrides is called. It is DialogUtil's listener with these
     * names, so DialogUtil's dialogs take it too; onCancel here is the dialog being cancelled.
     */
    public interface DialogListener2 extends DialogUtil.DialogClickListener {
        /**
         * onClickLeft passes to onNegativeClick, then to onNegative; overriding an earlier name
         * stops the later ones from being called.
         */
        @Override
        default void onClickLeft(Dialog dialog) {
            onNegativeClick(dialog);
        }

        @Override
        default void onNegativeClick(Dialog dialog) {
            onNegative(dialog);
        }

        default void onNegative(Dialog dialog) {
        }

        /**
         * The same chain on the right: onClickRight, then onPositiveClick, then onPositive.
         */
        @Override
        default void onClickRight(Dialog dialog) {
            onPositiveClick(dialog);
        }

        @Override
        default void onPositiveClick(Dialog dialog) {
            onPositive(dialog);
        }

        default void onPositive(Dialog dialog) {
        }

        /** The dialog was cancelled (back key or a tap outside). */
        @Override
        default void onCancel(Dialog dialog) {
        }
    }

    /** Lets a caller adjust a dialog before it shows. */
    public interface DialogCustomizer {
        void customize(Dialog dialog);
    }

    /** Told when the "don't remind again" box changes. */
    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    public static DialogUtil.LayoutDialog createDialog(Context context, int layoutRes) {
        return DialogUtil.createDialog(context, layoutRes);
    }

    public static DialogUtil.LayoutDialog create(Context context, int layoutRes) {
        return createDialog(context, layoutRes);
    }

    /**
     * The prompt before adding an app: the right button (loginText, shown when not signed in)
     * leads to login, the left one (sureText) to the member page.
     */
    public static Dialog createAddDialog(Context context, String title, boolean login, String loginText,
                                         String sureText, DialogListener2 listener) {
        // sureText is the left button and loginText the right one; when login is true the right
        // label is null and that button is left out.
        Dialog dialog = ChoiceDialogs.build(context, title, null, sureText, login ? null : loginText, true,
                false, null, DialogUtil.buttons(listener));
        // Cancelling is on here, so the back key or a tap outside reaches the listener's onCancel.
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel(dialog);
            }
        });
        return dialog;
    }
}
