/*
 * Listener for a dialog shown before an app starts. Confirming installs info through AbiManager,
 * which receives onComplete, while the loading callback shows a loading toast and cancelling does
 * nothing.
 */
package com.mibelor.dualaid.app.platforms;

import android.content.Context;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.AbiManager;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.DialogManager;
import com.mibelor.dualaid.core.ToastHelper;

public class DialogCallback implements DialogManager.DialogListener2 {

    public final AppStartupManager manager;
    public final Context context;
    public final AppInfo info;
    public final Runnable onComplete;

    public DialogCallback(AppStartupManager manager, Context context, AppInfo info, Runnable onComplete) {
        this.manager = manager;
        this.context = context;
        this.info = info;
        this.onComplete = onComplete;
    }


    @Override
    public void onConfirm() {
        // onComplete is not run here; AbiManager.install receives it and decides when it runs.
        AbiManager.install(context, info, onComplete);

    }

    @Override
    public void onLoading() {
        ToastHelper.showToastById(context, R.string.dialog_loading);
    }

    /**
     * Cancelling neither installs nor runs onComplete.
     */
    @Override
    public void onCancel() {

    }
}
