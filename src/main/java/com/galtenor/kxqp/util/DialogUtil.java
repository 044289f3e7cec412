/*
 * Builds and manages centred popup dialogs from one inflated layout, configured by a DialogParams
 * object. A caller fills DialogParams through its chained setters and passes it to createDialog.
 * The result is shown with show or adjustDialog and closed with dismiss. createDialog wires the
 * close view, two buttons and an optional cancel path, and sends button clicks with the dialog to
 * the params' DialogActionListener. Width is first set to fill the screen and then narrowed by
 * adjustLayoutParams on screens that are wide for their height.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.galtenor.kxqp.ui.ScreenChangeHelper;

/**
 * 全屏显示的一些常用对话框统一整理
 */
public class DialogUtil {
    /**
     * Returns null instead of throwing in five cases: context is null, context is not an Activity,
     * both message and customView are empty, inflation yields nothing, or the Activity is
     * finishing. Callers must therefore handle null; show already accepts it.
     */
    public static Dialog createDialog(final Context context, final DialogParams params) {
        if (context == null) {
            Log.d("FullScreenDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (!(context instanceof Activity)) {
            Log.e("FullScreenDialogUtil", "getNoticeDialog: context not instanceof Activity = " + context);
            return null;
        }
        // A non-empty message is enough even when customView is also set, and in that case the
        // message is the one displayed below.
        if (TextUtils.isEmpty(params.message) && params.customView == null) {
            Log.d("FullScreenDialogUtil", "content is empty");
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.ag, null);
        if (view == null) {
            return null;
        }
        // The dialog is built before the finishing check, so on that path it is dropped without
        // ever being shown.
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        if (((Activity) context).isFinishing()) {
            Log.d("FullScreenDialogUtil", "activity is finish");
            return null;
        }
        View ivClose = view.findViewById(R.id.tv_close);
        if (ivClose != null) {
            // The close view only dismisses; it calls neither cancelCallback nor the action
            // listener.
            ivClose.setOnClickListener(v -> DialogUtil.dismissDialog(dialog, v));
        }
        dialog.setContentView(view);
        ViewGroup dialogRoot = view.findViewById(R.id.ll_dialog);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogRoot.setClipToOutline(true);
        }
        // Cancel handling is wired only when a cancelCallback is given. Back presses and taps
        // outside the dialog then cancel it and call onCancel.
        if (params.cancelCallback != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(dialog1 -> notifyCancel(params, dialog1));
        }
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
            android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Width must be set to fill the screen before adjustLayoutParams runs, so the
            // adjustment can narrow it; swapping the two lines would undo the narrowing.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            adjustLayoutParams(context, lp);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }

        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(params.title)) {
            tvTitle.setText(params.title);
            tvTitle.setVisibility(View.VISIBLE);
        }
        // The flag is set to true just before it is tested, so centring is added on every call and
        // the caller's params object is changed.
        params.titleCentered = true;
        if (params.titleCentered) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            tvTitle.setLayoutParams(layoutParams);
        }

        FrameLayout flContent = view.findViewById(R.id.fl_content);
        if (flContent != null) {
            if (!TextUtils.isEmpty(params.message)) {
                TextView tvContent = null;
                // A viewBuilder may supply its own TextView. If there is none, or it returns null,
                // a default 16sp view with the content colour and 15px extra line spacing is made.
                if (params.viewBuilder != null) {
                    tvContent = params.viewBuilder.buildView();
                }
                if (tvContent == null) {
                    tvContent = new TextView(context);
                    tvContent.setTextColor(context.getResources().getColor(R.color.dialog_content_color));
                    tvContent.setTextSize(16);
                    tvContent.setLineSpacing(15, 1f);
                }
                // Zero means unset for both size and colour, so these overrides apply to either
                // the built or the default view; a colour of exactly 0 cannot be chosen this way.
                if (params.textSize > 0) {
                    tvContent.setTextSize(params.textSize);
                }
                if (params.textColor != 0) {
                    tvContent.setTextColor(params.textColor);
                }
                tvContent.setText(params.message);
                if (params.contentLeftAligned) {
                    tvContent.setGravity(Gravity.START);
                } else {
                    tvContent.setGravity(Gravity.CENTER);
                }
                LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                tvContent.setLayoutParams(paramsText);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setLayoutParams(params2);
                relativeLayout.addView(tvContent);

                // Existing children of the content frame are removed so only the message shows.
                // The customView branch below adds its view without clearing.
                if (flContent.getChildCount() > 0) {
                    flContent.removeAllViews();
                }
                flContent.addView(relativeLayout);
            } else if (params.customView != null) {
                flContent.addView(params.customView);
            }
        }

        View llButtonBar = view.findViewById(R.id.ll_button);
        // Values of 0 or less keep the layout's height. Otherwise the number is assigned directly
        // to LayoutParams.height, so it is in pixels.
        if (params.buttonHeight > 0) {
            ViewGroup.LayoutParams buttonLayout = llButtonBar.getLayoutParams();
            buttonLayout.height = params.buttonHeight;
        }

        TextView tvLeft = view.findViewById(R.id.tv_left);
        // -1 marks an unset value. Otherwise the background is a drawable resource id, and the
        // text colour is a colour resource id resolved through getResources().
        if (params.leftButtonBackground != -1) {
            tvLeft.setBackgroundResource(params.leftButtonBackground);
        }
        if (params.leftButtonTextColor != -1) {
            tvLeft.setTextColor(context.getResources().getColor(params.leftButtonTextColor));
        }
        tvLeft.setVisibility(params.leftButtonHidden ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(params.leftButtonText)) {
            tvLeft.setText(params.leftButtonText);
        }
        // Clicks do not dismiss the dialog; the listener receives it and must close it itself.
        // With no listener, the button does nothing.
        tvLeft.setOnClickListener(v -> DialogUtil.onLeftButtonClick(params, dialog, v));


        TextView tvRight = view.findViewById(R.id.tv_right);
        tvRight.setVisibility(params.rightButtonHidden ? View.GONE : View.VISIBLE);
        if (params.rightButtonBackground != -1) {
            tvRight.setBackgroundResource(params.rightButtonBackground);
        }
        if (params.rightButtonTextColor != -1) {
            tvRight.setTextColor(context.getResources().getColor(params.rightButtonTextColor));
        }
        if (!TextUtils.isEmpty(params.rightButtonText)) {
            tvRight.setText(params.rightButtonText);
        }
        if (tvRight != null) {
            tvRight.setOnClickListener(v -> onRightButtonClick(params, dialog, v));
        }

        return dialog;
    }

    private static void dismissDialog(final Dialog dialog, View view) {
        // The isShowing check skips dialogs already closed; the clicked view is not used.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static void notifyCancel(DialogParams params, DialogInterface dialogInterface) {
        params.cancelCallback.onCancel();
    }

    private static void onLeftButtonClick(DialogParams params, Dialog dialog, View view) {
        if (params.actionListener != null) {
            params.actionListener.onLeftClick(dialog);
        }
    }

    private static void onRightButtonClick(DialogParams params, Dialog dialog, View view) {
        if (params.actionListener != null) {
            params.actionListener.onRightClick(dialog);
        }
    }

    /** Shows the dialog unless it is missing, already showing or its page is closing. */
    public static void show(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Context context = dialog.getContext();
        if (context instanceof android.app.Activity && ((android.app.Activity) context).isFinishing()) {
            return;
        }
        dialog.show();
    }

    /** Fits dialog's window to the screen (see adjustLayoutParams) and shows it. */
    public static void adjustDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        android.view.Window window = dialog.getWindow();
        if (window != null) {
            android.view.WindowManager.LayoutParams lp = window.getAttributes();
            // This changes the width only when the screen ratio is under 1.3; otherwise the window
            // keeps its current width.
            adjustLayoutParams(dialog.getContext(), lp);
            window.setAttributes(lp);
        }
        show(dialog);
    }

    /** Closes the dialog if it shows. */
    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 屏幕高宽比小于 1.3 时，将对话框宽度限制为 360 宽度对应的尺寸
     *
     * @param lp
     */
    public static void adjustLayoutParams(Context context, android.view.WindowManager.LayoutParams lp) {
        // Height over width is computed in floating point, with the 1.0 factor avoiding integer
        // division. 2340/1080 ≈ 2.17 leaves lp unchanged, while 2000/1600 = 1.25 and 1600/2560 =
        // 0.625 both narrow it. A zero width gives Infinity or NaN, which fails the test.
        int realWidth = NotchUtil.getScreenWidth(context);
        int realHeight = NotchUtil.getScreenHeight(context);
        double r = realHeight * 1.0 / realWidth;
        if (r < 1.3f) {
            lp.width = ScreenChangeHelper.getScreenWidth360(context);
        }
    }

    /**
     * Lets a caller supply the message TextView; returning null falls back to the default view.
     */
    public static interface ViewBuilder {
        TextView buildView();
    }

    public static interface DialogActionListener {
        void onLeftClick(Dialog dialog);

        void onRightClick(Dialog dialog);
    }

    public static interface ExtraCallback {

    }

    /**
     * Called from the cancel listener, on a back press or an outside touch. It is not called when
     * the dialog is dismissed by code or by the close view.
     */
    public static interface CancelCallback {
        void onCancel();
    }

    /**
     * Fields are package-private, and only some have setters, so the rest keep their defaults
     * unless same-package code sets them. 0 marks unset for textSize, textColor and buttonHeight;
     * -1 marks unset for the button resource ids.
     */
    public static class DialogParams {

        CharSequence title = "";

        boolean titleCentered = true;

        boolean contentLeftAligned = false;

        CharSequence message = "";

        float textSize = 0;

        int textColor = 0;

        boolean leftButtonHidden = false;

        boolean rightButtonHidden = false;

        int buttonHeight = 0;

        String leftButtonText = "";

        int leftButtonBackground = -1;

        int leftButtonTextColor = -1;

        String rightButtonText = "";

        int rightButtonBackground = -1;

        int rightButtonTextColor = -1;

        boolean autoDismiss = false;

        DialogActionListener actionListener = null;

        boolean flagUnused = false;

        ExtraCallback extraCallback = null;

        CancelCallback cancelCallback = null;

        String tag = "";

        /**
         * Used only when message is empty, and added to the content frame as it is.
         */
        View customView;

        ViewBuilder viewBuilder;

        /**
         * Each setter returns this so calls chain, e.g. new
         * DialogParams().setTitle(t).setMessage(m).
         */
        public DialogParams setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogParams setContentLeftAligned(boolean contentLeftAligned) {
            this.contentLeftAligned = contentLeftAligned;
            return this;
        }

        public DialogParams setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogParams setLeftButtonText(String leftButtonText) {
            this.leftButtonText = leftButtonText;
            return this;
        }

        public DialogParams setRightButtonText(String rightButtonText) {
            this.rightButtonText = rightButtonText;
            return this;
        }

        public DialogParams setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public DialogParams setActionListener(DialogActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public DialogParams setViewBuilder(ViewBuilder viewBuilder) {
            this.viewBuilder = viewBuilder;
            return this;
        }
    }

}
