/*
 * Handles the two buttons of a dialog about the write-settings permission. Each button closes the
 * dialog if it is shown. The left one then runs action, and the right one opens the system
 * write-settings screen for this app without running action.
 */
package com.mibelor.dualaid.permissions.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mibelor.dualaid.account.DialogUtil;

public class WriteSettingsCallback implements DialogUtil.DialogClickListener {
    public final Runnable action;
    public final Context context;

    public WriteSettingsCallback(Runnable runnable, Context context) {
        this.action = runnable;
        this.context = context;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        action.run();
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
        // The package: scheme URI points the settings screen at this app's own entry.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
