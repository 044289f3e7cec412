/*
 * Button handler for a dialog about the assistant. Left opens AboutActivity; right logs and calls
 * AbiManager.Z with -1. Neither button closes the dialog.
 */
package com.mibelor.dualaid.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.mibelor.dualaid.shortcut.AboutActivity;
import com.mibelor.dualaid.util.LogUtil;

public class OpenAssistantListener implements DialogFactory.DialogListener2 {
    // 上下文
    private final Context context;

    public OpenAssistantListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        // No FLAG_ACTIVITY_NEW_TASK is set, so the stored context should be an Activity; on
        // Android, startActivity from a non-activity context without that flag can throw.
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClickRight(Dialog dialog) {
        LogUtil.log("AbiManager", "onClickRight: ");
        AbiManager.Z(context, -1);
    }
}
