package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A download's progress dialog: a hint text and a progress bar.
 */
public class DownloadProgressDialog {

    private final Dialog dialog;
    private final ProgressBar bar;

    /**
     * Reached only through DownloadDialogConfig.create. The config is read once here, so setter
     * calls made after create don't change a dialog already built.
     */
    private DownloadProgressDialog(Context context, DownloadDialogConfig config) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = DensityUtil.dp2px(context, 20);
        root.setPadding(pad, pad, pad, pad);
        TextView hint = new TextView(context);
        hint.setText(config.hint);
        // The horizontal style gives a determinate bar. The plain ProgressBar constructor would
        // show a spinner instead.
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // A max of zero or below falls back to 100, so a config with no max (0) gives a percentage
        // bar.
        bar.setMax(config.maxProgress > 0 ? config.maxProgress : 100);
        // A start value above the max is reset to 0 rather than held at the max.
        bar.setProgress(config.progress <= bar.getMax() ? config.progress : 0);
        root.addView(hint);
        root.addView(bar);
        dialog.setContentView(root);
        dialog.setCancelable(config.cancelable);
    }

    public void show() {
        dialog.show();
    }

    /**
     * The value is on the scale of the configured max. It is a percent only when the max is 100.
     */
    public void updateProgress(int percent) {
        bar.setProgress(percent);
    }

    /**
     * Does nothing when the dialog isn't showing, so repeated calls are harmless.
     */
    public void dismissDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static class DownloadDialogConfig {
        private CharSequence hint;
        private int progress;
        private int maxProgress;
        /**
         * Cancelable unless set otherwise.
         */
        private boolean cancelable = true;

        public DownloadDialogConfig setHint(CharSequence hint) {
            this.hint = hint;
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

        public DownloadDialogConfig setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DownloadProgressDialog create(Context context) {
            return new DownloadProgressDialog(context, this);
        }
    }
}
