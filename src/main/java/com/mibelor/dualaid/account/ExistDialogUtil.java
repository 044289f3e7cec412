package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.SearchModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The notice shown before adding an app that the server has a tip for, or that is cloned
 * already: a message with a "still add" button. Tips and clone records come from the search
 * answers ({@link #putTip}, {@link #putExistInfo}); with none for a package no notice is shown.
 */
public class ExistDialogUtil {

    /** Told when the user chooses to add the app anyway. */
    public interface ExistDialogListener {
        void onClick();
    }

    /**
     * Keyed by package and kept for the life of the process; a later put replaces the earlier
     * entry.
     */
    private static final Map<String, SearchModel.Data.TipBean> TIPS = new HashMap<>();
    private static final Map<String, SearchModel.Data.ExistInfo> EXISTING = new HashMap<>();

    public static void putTip(String pkg, SearchModel.Data.TipBean tip) {
        TIPS.put(pkg, tip);
    }

    public static void putExistInfo(String pkg, SearchModel.Data.ExistInfo info) {
        EXISTING.put(pkg, info);
    }

    /**
     * Null when no tip was put for pkg.
     */
    public static SearchModel.Data.TipBean getTip(Context context, String pkg) {
        return TIPS.get(pkg);
    }

    public static SearchModel.Data.ExistInfo findExistInfo(Context context, String pkg) {
        return EXISTING.get(pkg);
    }

    /**
     * The notice keeps only the add action, the cancel action and the add text.
     */
    public static Builder build(SearchModel.Data.TipBean tip, Context context, Runnable onAdd, Runnable onCancel,
                                String addText, String pkg) {
        return new Builder(onAdd, onCancel, addText);
    }

    public static Builder buildExistDialog(SearchModel.Data.ExistInfo info, Context context,
                                           ExistDialogListener listener, Runnable onCancel, String addText,
                                           String pkg) {
        // A null listener gives a null add action, so the right button then only dismisses.
        return new Builder(listener == null ? null : listener::onClick, onCancel, addText);
    }

    /** Makes the notice once the caller has a context to show it in. */
    public static class Builder {
        private final Runnable onAdd;
        private final Runnable onCancel;
        private final String addText;

        Builder(Runnable onAdd, Runnable onCancel, String addText) {
            this.onAdd = onAdd;
            this.onCancel = onCancel;
            this.addText = addText;
        }

        public Dialog create(Context context) {
            // The message is always the still-add string. The left button cancels and the right
            // button adds.
            return DialogUtil.createConfirmDialog(context, context.getString(com.mibelor.dualaid.R.string.still_add),
                    true, context.getString(com.mibelor.dualaid.R.string.dialog_cancel), addText,
                    new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            // Dismissed before the action runs, so a dialog that the action opens
                            // appears after this one closes.
                            dialog.dismiss();
                            if (onCancel != null) {
                                onCancel.run();
                            }
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            dialog.dismiss();
                            if (onAdd != null) {
                                onAdd.run();
                            }
                        }
                    });
        }
    }
}
