package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** A download progress dialog: a message and a bar; built with {@link ProgressDialogBuilder}. */
public class ProgressDialog2 {

    private Dialog dialog;
    private ProgressBar bar;
    private TextView messageView;

    public static class ProgressDialogBuilder {
        private String message;
        /**
         * With the default max of 100, progress values read as percentages unless setMax is
         * called.
         */
        private int max = 100;
        private int progress;
        private boolean cancelable = true;

        public ProgressDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ProgressDialogBuilder setMax(int max) {
            this.max = max;
            return this;
        }

        public ProgressDialogBuilder setInitialProgress(int progress) {
            this.progress = progress;
            return this;
        }

        /**
         * Same as setInitialProgress: it only sets the starting value. Use
         * ProgressDialog2.setProgress to move a shown bar.
         */
        public ProgressDialogBuilder setProgress(int progress) {
            return setInitialProgress(progress);
        }

        public ProgressDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialog2 build(Context context) {
            ProgressDialog2 d = new ProgressDialog2();
            d.create(context, this);
            return d;
        }

        /**
         * Same as build; each call makes a new dialog.
         */
        public ProgressDialog2 create(Context context) {
            return build(context);
        }
    }

    private void create(Context context, ProgressDialogBuilder b) {
        dialog = new Dialog(context);
        dialog.setCancelable(b.cancelable);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels, for example 32 px at density 2.0.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        messageView.setText(b.message);
        root.addView(messageView);
        // The horizontal style is needed for a bar that shows max and progress; the default style
        // is a spinner.
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(b.max);
        bar.setProgress(b.progress);
        root.addView(bar);
        dialog.setContentView(root);
    }

    public void show() {
        // Repeated calls to show or dismiss do nothing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setProgress(int progress) {
        if (bar != null) {
            bar.setProgress(progress);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
