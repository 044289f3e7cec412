package com.mibelor.dualaid.account;

import android.content.DialogInterface;

/**
 * Tells the OBB prompt's done callback (if any) that the prompt was closed.
 */
public class DismissCallbackAdapter implements DialogInterface.OnDismissListener {

    private final ObbConfigManager.DoneCallback callback;

    public DismissCallbackAdapter(ObbConfigManager.DoneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismiss, whatever closed the prompt. A null callback is passed on as it
        // is.
        ObbConfigManager.runCallback(callback);
    }
}
