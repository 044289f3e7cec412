/*
 * Shows download progress in a centred dialog. DownloadDialogConfig.create builds a
 * ProgressDialog2 and its Dialog, and keeps the config by reference. show applies the config's
 * title, hint, progress and cancel flags each time it opens the dialog, and updateProgress pushes
 * new values into the progress bar. dismissDialog closes the dialog and drops it, after which show
 * does nothing.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;

public class ProgressDialog2 {
    private TextView titleView;
    private TextView downTextView;
    private Dialog dialog;
    private DownProgress progressBar;
    private TextView hintView;
    private DownloadDialogConfig config;


    /**
     * The constructor is private, so instances only come from DownloadDialogConfig.create, which
     * always sets up the dialog and config.
     */
    private ProgressDialog2() {
    }

    public void show() {
        try {
            // show does nothing when the dialog was dropped or is already showing. An empty title
            // or hint leaves the text set in createDialog or the layout.
            if (dialog != null && !dialog.isShowing()) {
                if (config != null) {
                    if (!TextUtils.isEmpty(config.getTitle())) {
                        titleView.setText(config.getTitle());
                    }
                    if (!TextUtils.isEmpty(config.getHint())) {
                        hintView.setText(config.getHint());
                    }
                    progressBar.setProgress(config.progress, config.maxProgress);
                    dialog.setCanceledOnTouchOutside(config.isCancelOutside());
                    dialog.setCancelable(config.isCancelable());
                }
                dialog.show();
            }
        } catch (Exception e) {
            // Any failure while showing is printed and swallowed, so callers are not told that the
            // dialog did not appear.
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // The dialog is dropped only if it was showing. After that this instance cannot be
                // shown again, and a new one must be created.
                dialog = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateProgress(int progress) {
        // updateProgress reads maxProgress from the config stored in createDialog, which create
        // always supplies.
        if(progressBar!=null){
            // DownProgress takes the maximum first and the progress second.
            progressBar.setProgress(config.maxProgress, progress);
        }
    }

    /**
     * Fills the view fields that show and updateProgress use, and stores both the dialog and the
     * config on this instance.
     */
    private Dialog createDialog(Context context, DownloadDialogConfig config) {
        Dialog downloadDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        View view = LayoutInflater.from(context).inflate(R.layout.le3, null);
        downloadDialog.setContentView(view);
        progressBar = view.findViewById(R.id.downPrg);
        progressBar.setBgBlueDrawable(context);
        downTextView = (TextView) view.findViewById(R.id.down_text);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(R.string.download_app_ing);
        hintView = (TextView) view.findViewById(R.id.bottom_hint);
        Window win = downloadDialog.getWindow();
        win.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // applyDialogWidth runs after the width is set to MATCH_PARENT and before setAttributes,
        // so any width it sets is the one applied.
        DialogHelper.applyDialogWidth(context, lp);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);
        this.dialog = downloadDialog;
        this.config = config;
        return downloadDialog;
    }


    /**
     * The setters return this so calls can be chained. title and cancelOutside have no setters
     * here and stay null and false, so show keeps the default title.
     */
    public static class DownloadDialogConfig {
        private int maxProgress;
        private int progress;
        private String title;

        public String getTitle() {
            return title;
        }

        private String hint;

        public String getHint() {
            return hint;
        }

        public boolean isCancelOutside() {
            return cancelOutside;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        private boolean cancelOutside;
        private boolean cancelable;


        public int getProgress() {
            return progress;
        }


        public DownloadDialogConfig setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public DownloadDialogConfig setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }


        public DownloadDialogConfig setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        public DownloadDialogConfig setMaxProgress(int maxProgress) {
            this.maxProgress = maxProgress;
            return this;
        }

        /**
         * The dialog is built right away. Setter calls made later on this config are still seen by
         * show, because the same object is kept.
         */
        public ProgressDialog2 create(Context context) {
            ProgressDialog2 dialog2 = new ProgressDialog2();
            dialog2.createDialog(context, this);
            return dialog2;
        }
    }


}
