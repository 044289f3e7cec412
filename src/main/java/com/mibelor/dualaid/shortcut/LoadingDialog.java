package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mibelor.dualaid.R;

/**
 * The app's "please wait" dialog: a spinner and a message. One shared instance (getInstance) bound
 * to the screen that shows it, or a fresh one (create).
 */
public class LoadingDialog {

    private static LoadingDialog instance;

    private Context context;
    private Dialog dialog;
    private TextView messageView;
    private CharSequence message;

    public static synchronized LoadingDialog getInstance() {
        if (instance == null) {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public static LoadingDialog create() {
        return new LoadingDialog();
    }

    /** Binds the dialog to a screen; null detaches it (and dismisses what is showing). */
    public void attach(Context context) {
        if (context == null) {
            dismiss();
        }
        if (this.context != context) {
            dismiss();
            dialog = null;
        }
        this.context = context;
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

    public void show(int resId) {
        if (context != null) {
            message = context.getString(resId);
        }
        show();
    }

    public void showLoading(int resId) {
        show(resId);
    }

    public void show() {
        if (context == null || context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
            messageView = root.findViewById(R.id.tv_message);
            dialog.setContentView(root);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (messageView != null) {
            messageView.setText(message != null ? message : context.getString(R.string.dialog_loading));
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setMessage(int resId) {
        if (context != null) {
            setMessage(context.getString(resId));
        }
    }

    public void setMessage(CharSequence text) {
        message = text;
        if (messageView != null) {
            messageView.setText(text);
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hideLoading() {
        dismiss();
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
            // the window of a closed screen is gone
        }
        message = null;
    }
}
