package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mibelor.dualaid.R;

/**
 * The app's two-button message dialog (title, message or custom view, optional "don't remind"
 * check box, left and right button), and a plain dialog over a given layout.
 */
public class DialogHelper {

    /** Button clicks of the two-button dialog. */
    public interface DialogClickListener {
        default void onClickLeft(Dialog dialog) {
            dialog.dismiss();
        }

        void onClickRight(Dialog dialog);
    }

    public interface ClickListener extends DialogClickListener {
    }

    public interface OnButtonClickListener {
        void onLeftClick(Dialog dialog);

        void onRightClick(Dialog dialog);
    }

    public interface OnCheckedListener {
        void onChecked(boolean checked);
    }

    /** A step that a dialog's answer runs. */
    public interface Action {
        void run();
    }

    public static Dialog createDialog(Context context, CharSequence message, boolean hideLeft, CharSequence leftText,
                                      CharSequence rightText, DialogClickListener listener) {
        return new Builder().setMessage(message).setShowLeftButton(!hideLeft).setLeftText(leftText)
                .setRightText(rightText).setClickListener(listener).build(context);
    }

    public static Dialog create(Context context, CharSequence message, boolean hideLeft, CharSequence leftText,
                                CharSequence rightText, DialogClickListener listener) {
        return createDialog(context, message, hideLeft, leftText, rightText, listener);
    }

    public static Dialog createConfirmDialog(Context context, CharSequence message, boolean hideLeft, CharSequence leftText,
                                             CharSequence rightText, DialogClickListener listener) {
        return createDialog(context, message, hideLeft, leftText, rightText, listener);
    }

    /** Builds and shows the dialog; a null left text hides the left button. */
    public static Dialog showDialog(Context context, CharSequence message, boolean cancelable, CharSequence leftText,
                                    CharSequence rightText, DialogClickListener listener) {
        Dialog dialog = new Builder().setMessage(message).setCancelable(cancelable)
                .setShowLeftButton(leftText != null).setLeftText(leftText).setRightText(rightText)
                .setClickListener(listener).build(context);
        if (dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    /** A dialog without frame or title over the given layout. */
    public static Dialog createDialog(Context context, int layoutRes) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutRes);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            applyDialogWidth(context, lp);
            window.setAttributes(lp);
        }
        return dialog;
    }

    /** Dialogs take 85% of the screen width. */
    public static void applyDialogWidth(Context context, WindowManager.LayoutParams lp) {
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
    }

    public static class Builder {
        private CharSequence title;
        private CharSequence message;
        private View contentView;
        private CharSequence leftText;
        private CharSequence rightText;
        private CharSequence checkBoxText;
        private boolean showTitle;
        private boolean showLeft = true;
        private boolean showRight = true;
        private boolean showCheckBox;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside;
        private boolean force;
        private boolean tencentMm;
        private int rightBackground;
        private DialogClickListener clickListener;
        private OnButtonClickListener buttonListener;
        private OnCheckedListener checkedListener;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            this.showTitle = title != null;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setContent(CharSequence content) {
            return setMessage(content);
        }

        public Builder addText(CharSequence text) {
            return setMessage(text);
        }

        public Builder setView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setContentView(View view) {
            return setView(view);
        }

        public Builder setLeftText(CharSequence text) {
            this.leftText = text;
            return this;
        }

        public Builder setLeftButtonText(CharSequence text) {
            return setLeftText(text);
        }

        public Builder setNegativeText(CharSequence text) {
            return setLeftText(text);
        }

        public Builder setRightText(CharSequence text) {
            this.rightText = text;
            return this;
        }

        public Builder setRightButtonText(CharSequence text) {
            return setRightText(text);
        }

        public Builder setPositiveText(CharSequence text) {
            return setRightText(text);
        }

        /** One button only: the right one with this text. */
        public Builder setButtonText(CharSequence text) {
            this.showLeft = false;
            return setRightText(text);
        }

        public Builder setRightBackground(int resId) {
            this.rightBackground = resId;
            return this;
        }

        public Builder setShowLeftButton(boolean show) {
            this.showLeft = show;
            return this;
        }

        public Builder setLeftVisible(boolean show) {
            return setShowLeftButton(show);
        }

        public Builder setRightVisible(boolean show) {
            this.showRight = show;
            return this;
        }

        public Builder setShowCheckBox(boolean show) {
            this.showCheckBox = show;
            return this;
        }

        public Builder setCheckBoxText(CharSequence text) {
            this.checkBoxText = text;
            return this;
        }

        public Builder setOnCheckedListener(OnCheckedListener listener) {
            this.checkedListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /** A forced dialog can't be cancelled and has no left button. */
        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder setTencentMm(boolean tencentMm) {
            this.tencentMm = tencentMm;
            return this;
        }

        public Builder setClickListener(DialogClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setListener(DialogClickListener listener) {
            return setClickListener(listener);
        }

        public Builder setPositiveListener(OnButtonClickListener listener) {
            this.buttonListener = listener;
            return this;
        }

        public Dialog create(Context context) {
            return build(context);
        }

        public Dialog build(Context context) {
            if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
                return null;
            }
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = LayoutInflater.from(context).inflate(R.layout.dialog_helper, null);
            dialog.setContentView(root);
            TextView titleView = root.findViewById(R.id.tv_title);
            TextView messageView = root.findViewById(R.id.tv_message);
            FrameLayout content = root.findViewById(R.id.fl_content);
            CheckBox checkBox = root.findViewById(R.id.cb_noToast);
            TextView left = root.findViewById(R.id.tv_left);
            TextView right = root.findViewById(R.id.tv_right);

            titleView.setVisibility(showTitle && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
            titleView.setText(title);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            messageView.setText(message);
            if (contentView != null) {
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                content.addView(contentView);
            }
            checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
            if (checkBoxText != null) {
                checkBox.setText(checkBoxText);
            }
            checkBox.setOnCheckedChangeListener((b, checked) -> {
                if (checkedListener != null) {
                    checkedListener.onChecked(checked);
                }
            });
            left.setVisibility(showLeft && !force ? View.VISIBLE : View.GONE);
            if (leftText != null) {
                left.setText(leftText);
            }
            right.setVisibility(showRight ? View.VISIBLE : View.GONE);
            if (rightText != null) {
                right.setText(rightText);
            }
            if (rightBackground != 0) {
                right.setBackgroundResource(rightBackground);
            }
            left.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClickLeft(dialog);
                } else if (buttonListener != null) {
                    buttonListener.onLeftClick(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            right.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClickRight(dialog);
                } else if (buttonListener != null) {
                    buttonListener.onRightClick(dialog);
                } else {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(cancelable && !force);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside && !force);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                applyDialogWidth(context, lp);
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
