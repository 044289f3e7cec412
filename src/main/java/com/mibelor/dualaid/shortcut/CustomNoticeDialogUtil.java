/*
 * Builds a two-button notice dialog from a shared layout. createNoticeDialogFull inflates it, can
 * show a checkbox row, sizes the window, puts the given text into the content frame and wires the
 * left and right buttons to a ButtonClickListener. createNoticeDialog is the short form with
 * centred text and no checkbox. No code here calls show or dismiss, so callers show the returned
 * dialog and close it from their listener.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.util.ResourceUtil2;

public class CustomNoticeDialogUtil {


    /**
     * Logs and returns null when context is null, content is empty, the layout cannot be inflated
     * or the Activity is finishing; otherwise it returns the built, unshown Dialog. context must
     * be an Activity because of the cast below. listener must be non-null, since each button click
     * calls it without a check.
     */
    public static Dialog createNoticeDialogFull(Context context, boolean leftMode,
            CharSequence content, boolean hideCancelBtn, String cancelText, String okText, final ButtonClickListener listener,
            boolean showNoHint, final CheckedCallback callback) {
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(content)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        View parent = ResourceUtil2.inflate(context, R.layout.mb6);
        if (parent == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(parent);
        // With showNoHint the checkbox row is made visible and each toggle of its box is passed to
        // callback, if there is one; without it the row is hidden.
        if (showNoHint) {
            LinearLayout llCheckbox = parent.findViewById(R.id.ll_checkbox);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.VISIBLE);
                CheckBox cbNoToast = parent.findViewById(R.id.cb_noToast);
                cbNoToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (callback != null) {
                            callback.onChecked(isChecked);
                        }
                    }
                });
            }
        } else {
            LinearLayout llCheckbox = parent.findViewById(R.id.ll_checkbox);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.GONE);
            }
        }

        // Stretch the window to full width, wrap its height to the content and centre it on
        // screen.
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // The text goes into a RelativeLayout centred in the fl_content frame. Any views already
        // in the frame are removed first, so only this text shows.
        FrameLayout fl = parent.findViewById(R.id.fl_content);
        if (fl != null) {
            if (!TextUtils.isEmpty(content)) {
                TextView tvContent = new TextView(context);
                tvContent.setText(content);
                tvContent.setTextColor(ResourceUtil2.getColor(context, R.color.dialog_content_color));
                tvContent.setTextSize(16);
                tvContent.setLineSpacing(15.0f, 1.0f);
                // leftMode left-aligns the lines; otherwise each line is centred.
                if (leftMode) {
                    tvContent.setGravity(Gravity.LEFT);
                } else {
                    tvContent.setGravity(Gravity.CENTER);
                }
                tvContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout rl = new RelativeLayout(context);
                rl.setLayoutParams(lp2);
                rl.addView(tvContent);

                if (fl.getChildCount() > 0) {
                    fl.removeAllViews();
                }
                fl.addView(rl);
            }
        }
        // tv_left is the cancel button and reports through onPositive; tv_right is the ok button
        // and reports through onNegative. A label is replaced only when the given text is
        // non-empty, so null or empty text keeps the layout's own label.
        TextView tvPositive = parent.findViewById(R.id.tv_left);
        if (hideCancelBtn) {
            tvPositive.setVisibility(View.GONE);
        } else {
            tvPositive.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            tvPositive.setText(cancelText);
        }
        if (tvPositive != null) {
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPositive(dialog);
                }
            });
        }
        TextView tvNegative = parent.findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(okText)) {
            tvNegative.setText(okText);
        }
        if (tvNegative != null) {
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNegative(dialog);
                }
            });
        }
        return dialog;

    }

    /**
     * Same dialog with centred text, no checkbox row and no checked callback.
     */
    public static Dialog createNoticeDialog(Context context,
            CharSequence content, boolean hideCancelBtn, String cancelText, String okText, ButtonClickListener listener) {
        return createNoticeDialogFull(context, false, content, hideCancelBtn, cancelText, okText, listener, false, null);
    }

    public interface ButtonClickListener {
        /**
         * Called when a button(cancel) has been clicked.
         *
         * @param dialog The dialog that received the click.
         */
        void onPositive(Dialog dialog);

        /**
         * Called when a button(ok) has been clicked.
         *
         * @param dialog The dialog that received the click.
         */
        void onNegative(Dialog dialog);
    }

    /** The two buttons of a notice dialog that a screen builds itself: left and right. */
    public interface DialogOnClickListener {
        void onLeftClick(Dialog dialog);

        void onRightClick(Dialog dialog);
    }

    /**
     * Receives the new checked state each time the box in the checkbox row is toggled.
     */
    public interface CheckedCallback {
        void onChecked(boolean isChecked);
    }
}
