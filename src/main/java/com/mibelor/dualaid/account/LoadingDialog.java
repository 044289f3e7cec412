package com.mibelor.dualaid.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app-wide "please wait" dialog: a spinner and a line of text. One shared instance
 * ({@link #getInstance()}) serves most screens; {@link #create()} gives a screen its own.
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private Context context;
    private Dialog dialog;
    private Context dialogContext;
    private TextView messageView;
    private CharSequence message;
    private int progress = -1;

    public LoadingDialog() {
    }

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public static LoadingDialog create() {
        return new LoadingDialog();
    }

    /** Binds the dialog to the screen it shows over; null lets go of it. */
    public void attach(Context context) {
        if (context == null) {
            dismiss();
        }
        this.context = context;
    }

    public void bindContext(Context context) {
        attach(context);
    }

    public void init(Context context) {
        attach(context);
    }

    public void setContext(Context context) {
        attach(context);
    }

    public void show(Context context) {
        attach(context);
        show();
    }

    /** Shows the dialog with the text messageRes; 0 keeps the text it has. */
    public void show(int messageRes) {
        if (context != null && messageRes != 0) {
            message = context.getString(messageRes);
        }
        show();
    }

    public void showLoading(int messageRes) {
        show(messageRes);
    }

    public void show() {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null || dialogContext != context) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (RuntimeException ignored) {
                    // the window may already be gone with its activity
                }
            }
            dialog = build(context);
            dialogContext = context;
        }
        updateText();
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showMessage(int messageRes) {
        setMessage(messageRes);
        show();
    }

    public void setMessage(int messageRes) {
        if (context != null) {
            message = context.getString(messageRes);
        }
        updateText();
    }

    public void setMessage(CharSequence text) {
        message = text;
        updateText();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateText();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException ignored) {
                // the window may already be gone with its activity
            }
        }
        progress = -1;
    }

    public void hideLoading() {
        dismiss();
    }

    public void dismissLoading() {
        dismiss();
    }

    private void updateText() {
        if (messageView == null) {
            return;
        }
        String text = message == null ? "" : message.toString();
        if (progress >= 0) {
            text = text + " " + progress + "%";
        }
        messageView.setText(text);
    }

    private Dialog build(Context context) {
        Dialog d = new Dialog(context);
        d.setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setPadding(pad, 0, 0, 0);
        root.addView(messageView);
        d.setContentView(root);
        return d;
    }
}
