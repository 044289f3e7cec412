package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds dialogs from a layout, the plain two-button dialog with an optional "don't remind"
 * box, and the "add app" prompt.
 */
public class DialogFactory {

    /**
     * The two buttons of a dialog; screens name them differently (onClickLeft, onNegativeClick,
     * onNegative ... and onClickRight, onPositiveClick, onPositive). Each name passes on to the
     * next, so whichever one a screen overrides is called.
     */
    public interface DialogListener2 {
        default void onClickLeft(Dialog dialog) {
            onNegativeClick(dialog);
        }

        default void onNegativeClick(Dialog dialog) {
            onNegative(dialog);
        }

        default void onNegative(Dialog dialog) {
        }

        default void onClickRight(Dialog dialog) {
            onPositiveClick(dialog);
        }

        default void onPositiveClick(Dialog dialog) {
            onPositive(dialog);
        }

        default void onPositive(Dialog dialog) {
        }

        /** The dialog was cancelled (back key or a tap outside). */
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

    static ChoiceDialogs.Buttons buttons(DialogListener2 listener) {
        if (listener == null) {
            return null;
        }
        return new ChoiceDialogs.Buttons() {
            @Override
            public void onLeft(Dialog dialog) {
                listener.onClickLeft(dialog);
            }

            @Override
            public void onRight(Dialog dialog) {
                listener.onClickRight(dialog);
            }
        };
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
        Dialog dialog = ChoiceDialogs.build(context, title, null, sureText, login ? null : loginText, true,
                false, null, buttons(listener));
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onCancel(dialog);
            }
        });
        return dialog;
    }

    /** A plain dialog set up step by step. */
    public static class DialogBuilder {
        private CharSequence title;
        private CharSequence content;
        private String cancelText;
        private String confirmText;
        private boolean showCheckBox;
        private DialogListener2 listener;
        private DialogInterface.OnDismissListener onDismiss;
        private OnCheckedListener onChecked;

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public DialogBuilder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public DialogBuilder setConfirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public DialogBuilder setShowCheckBox(boolean show) {
            this.showCheckBox = show;
            return this;
        }

        public DialogBuilder setListener(DialogListener2 listener) {
            this.listener = listener;
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismiss = listener;
            return this;
        }

        public DialogBuilder setOnCheckedListener(OnCheckedListener listener) {
            this.onChecked = listener;
            return this;
        }

        public Dialog build(Context context) {
            Dialog dialog = ChoiceDialogs.build(context, title, content, cancelText, confirmText, true,
                    showCheckBox, checked -> {
                        if (onChecked != null) {
                            onChecked.onChecked(checked);
                        }
                    }, buttons(listener));
            if (onDismiss != null) {
                dialog.setOnDismissListener(onDismiss);
            }
            return dialog;
        }

        public Dialog create(Context context) {
            return build(context);
        }
    }
}
