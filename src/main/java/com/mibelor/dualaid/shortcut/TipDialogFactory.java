package com.mibelor.dualaid.shortcut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.StartAppConfigBean;
import com.mibelor.dualaid.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The tips the server's start-app settings attach to some packages, shown before such a clone is
 * started or added. Packages without a tip go on at once.
 */
public class TipDialogFactory {

    public interface OnClickCallback {
        void onClick();
    }

    /**
     * One tip per package. A later putTip for the same package replaces the earlier one.
     */
    private static final Map<String, StartAppConfigBean.DataBean.TipBean> TIPS = new HashMap<>();

    public static void putTip(String pkg, StartAppConfigBean.DataBean.TipBean tip) {
        TIPS.put(pkg, tip);
    }

    /**
     * Gives null when no tip is stored for pkg, which means the clone goes on without a tip.
     */
    public static StartAppConfigBean.DataBean.TipBean getTipBean(Context context, String pkg) {
        return TIPS.get(pkg);
    }

    public static StartAppConfigBean.DataBean.TipBean getTip(Context context, String pkg) {
        return getTipBean(context, pkg);
    }

    /**
     * A null continueText makes the dialog show the default confirm text.
     */
    public static Builder create(StartAppConfigBean.DataBean.TipBean tip, Context context, Runnable onContinue,
                                 Runnable onCancel, String continueText, String pkg) {
        return new Builder(onContinue, onCancel, continueText);
    }

    public static Builder create(StartAppConfigBean.DataBean.TipBean tip, Context context, OnClickCallback callback,
                                 String pkg) {
        // A null callback gives a continue button that only closes the dialog. Cancel has no
        // callback here.
        return new Builder(callback == null ? null : callback::onClick, null, null);
    }

    /** Makes the tip once the caller has a context to show it in. */
    public static class Builder {
        private final Runnable onContinue;
        private final Runnable onCancel;
        private final String continueText;

        Builder(Runnable onContinue, Runnable onCancel, String continueText) {
            this.onContinue = onContinue;
            this.onCancel = onCancel;
            this.continueText = continueText;
        }

        public Dialog build(Context context) {
            // Falls back to the add dialog's confirm string when no text was given.
            String positive = continueText != null ? continueText : context.getString(R.string.add_dialog_sure);
            // Not cancelable, so back or an outside tap cannot close it without one of the two
            // buttons.
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.hint)
                    .setPositiveButton(positive, (dialog, which) -> {
                        // Either callback may be null. The button then only closes the dialog.
                        if (onContinue != null) {
                            onContinue.run();
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
                        if (onCancel != null) {
                            onCancel.run();
                        }
                    })
                    .setCancelable(false)
                    .create();
        }
    }
}
