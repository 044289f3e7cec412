package com.mibelor.dualaid.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builds the app's dialogs: one from a layout, or a plain one with a message and two buttons
 * whose taps go to a {@link DialogClickListener}.
 */
public class DialogUtil {

    /**
     * The two buttons of a dialog. Screens name the handlers differently (onClickLeft, a,
     * onLeftClick, onCancel ... and onClickRight, onRightClick, onConfirm ...); each name passes
     * on to the next, so whichever one a screen overrides is called.
     */
    public interface DialogClickListener {
        /**
         * Each default hands on to the next name: onClickLeft, a, onLeftClick, onCancel,
         * onNegativeClick. Overriding one link ends the chain there, so the later names are not
         * called.
         */
        default void onClickLeft(Dialog dialog) {
            a(dialog);
        }

        default void a(Dialog dialog) {
            onLeftClick(dialog);
        }

        default void onLeftClick(Dialog dialog) {
            onCancel(dialog);
        }

        default void onCancel(Dialog dialog) {
            onNegativeClick(dialog);
        }

        /**
         * Last link of the left chain. With no left handler overridden, a left tap does nothing
         * here and the dialog is not dismissed by this code.
         */
        default void onNegativeClick(Dialog dialog) {
        }

        /**
         * The right chain runs onClickRight, onRightClick, onConfirm, onPositiveClick, and the
         * same override rule applies.
         */
        default void onClickRight(Dialog dialog) {
            onRightClick(dialog);
        }

        default void onRightClick(Dialog dialog) {
            onConfirm(dialog);
        }

        default void onConfirm(Dialog dialog) {
            onPositiveClick(dialog);
        }

        default void onPositiveClick(Dialog dialog) {
        }
    }

    /**
     * A null listener gives null buttons.
     */
    static ChoiceDialogs.Buttons buttons(DialogClickListener listener) {
        if (listener == null) {
            return null;
        }
        return new ChoiceDialogs.Buttons() {
            @Override
            public void onLeft(Dialog dialog) {
                // Enters at the first link of the chain, so an override of any later name is still
                // reached.
                listener.onClickLeft(dialog);
            }

            @Override
            public void onRight(Dialog dialog) {
                listener.onClickRight(dialog);
            }
        };
    }

    /**
     * A dialog with a layout of the caller's, whose views the caller finds (the lookup is marked
     * non-null for the Kotlin callers).
     */
    public static class LayoutDialog extends Dialog {
        public LayoutDialog(Context context) {
            super(context);
        }

        /**
         * Only the annotation changes: a missing id still yields null at runtime.
         */
        @Override
        @androidx.annotation.NonNull
        public <T extends android.view.View> T findViewById(int id) {
            return super.findViewById(id);
        }
    }

    /** A dialog showing the given layout; the caller finds and wires its views. */
    public static LayoutDialog createDialog(Context context, int layoutRes) {
        LayoutDialog dialog = new LayoutDialog(context);
        dialog.setContentView(layoutRes);
        return dialog;
    }

    /** Message with a left (cancel, may be null) and a right (ok) button. */
    public static Dialog createDialog(Context context, String message, boolean noCancel, String cancelText,
                                      String okText, DialogClickListener listener) {
        // noCancel drops the left button by passing null as its text. The dialog has no title, can
        // be cancelled and has no check box.
        return ChoiceDialogs.build(context, null, message, noCancel ? null : cancelText, okText,
                true, false, null, buttons(listener));
    }

    public static Dialog createDialog(Context context, boolean cancelable, String message, boolean showLeft,
                                      String leftText, String rightText, DialogClickListener listener,
                                      boolean touchOutside, DialogInterface.OnDismissListener onDismiss) {
        // showLeft false passes null as the left text.
        Dialog dialog = ChoiceDialogs.build(context, null, message, showLeft ? leftText : null, rightText,
                cancelable, false, null, buttons(listener));
        // Set after build, so this value is the last one applied.
        dialog.setCanceledOnTouchOutside(touchOutside);
        // Without one, the dialog's dismiss listener stays as build left it.
        if (onDismiss != null) {
            dialog.setOnDismissListener(onDismiss);
        }
        return dialog;
    }

    public static Dialog createConfirmDialog(Context context, String message, boolean cancelable, String leftText,
                                             String rightText, DialogClickListener listener) {
        return ChoiceDialogs.build(context, null, message, leftText, rightText, cancelable, false, null,
                buttons(listener));
    }

    /**
     * Does nothing for null or an already showing dialog. Only a context that is itself an
     * Activity is checked for finishing.
     */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context c = dialog.getContext();
        if (c instanceof Activity && ((Activity) c).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Does nothing on null or on a dialog that is not showing.
     */
    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** A plain dialog set up step by step. */
    public static class DialogBuilder {
        private CharSequence title;
        private CharSequence content;
        private String cancelText;
        private String confirmText;
        /**
         * Both default to true until a setter changes them.
         */
        private boolean cancelable = true;
        private boolean touchOutside = true;
        private boolean showCheckBox;
        private DialogClickListener listener;
        private DialogInterface.OnDismissListener onDismiss;
        private DialogFactory.OnCheckedListener onChecked;

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            return setContent(message);
        }

        public DialogBuilder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public DialogBuilder setConfirmText(String text) {
            this.confirmText = text;
            return this;
        }

        public DialogBuilder setPositiveText(String text) {
            return setConfirmText(text);
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean value) {
            this.touchOutside = value;
            return this;
        }

        public DialogBuilder setListener(DialogClickListener listener) {
            this.listener = listener;
            return this;
        }

        /** Shows the "don't remind again" box. */
        public DialogBuilder setShowCheckBox(boolean show) {
            this.showCheckBox = show;
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismiss = listener;
            return this;
        }

        public DialogBuilder setOnCheckedListener(DialogFactory.OnCheckedListener listener) {
            this.onChecked = listener;
            return this;
        }

        public Dialog create(Context context) {
            // The check callback is always passed. It reads onChecked when the box changes, so a
            // listener set on this builder later still takes effect.
            Dialog dialog = ChoiceDialogs.build(context, title, content, cancelText, confirmText, cancelable,
                    showCheckBox, checked -> {
                        if (onChecked != null) {
                            onChecked.onChecked(checked);
                        }
                    }, buttons(listener));
            // Applied after build, so it is the last value set.
            dialog.setCanceledOnTouchOutside(touchOutside);
            if (onDismiss != null) {
                dialog.setOnDismissListener(onDismiss);
            }
            return dialog;
        }

        /**
         * Same as create.
         */
        public Dialog build(Context context) {
            return create(context);
        }
    }
}
