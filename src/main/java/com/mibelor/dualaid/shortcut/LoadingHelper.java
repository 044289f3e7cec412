package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.account.LoadingDialog;

/**
 * The "please wait" dialog of the grid popup (repair, update check): the shared LoadingDialog,
 * bound to a screen by attach (from any thread) and shown with its message by setMessage.
 */
public class LoadingHelper {

    private static final LoadingHelper INSTANCE = new LoadingHelper();

    public static LoadingHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Every helper call acts on the one shared LoadingDialog; this binds it to the given screen.
     */
    public void attach(Context context) {
        LoadingDialog.getInstance().attach(context);
    }

    public void setMessage(int resId) {
        // Each call shows the dialog with the given message.
        LoadingDialog.getInstance().show(resId);
    }

    public void dismiss() {
        LoadingDialog.getInstance().dismiss();
    }
}
