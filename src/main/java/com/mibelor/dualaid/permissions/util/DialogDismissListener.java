/*
 * When a dialog this listener is attached to is dismissed, it passes null to
 * PermissionDialogUtil.Q and T, then drops queued message-100 callbacks from the handler S
 * returns, so no tick stays pending.
 */
package com.mibelor.dualaid.permissions.util;

import android.content.DialogInterface;

import com.mibelor.dualaid.util.LogUtil;

public class DialogDismissListener implements DialogInterface.OnDismissListener {
    public DialogDismissListener() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PermissionDialogUtil.Q(null);
        PermissionDialogUtil.T(null);
        PermissionDialogUtil.S().removeMessages(100);
        LogUtil.debug("InnerHandleUtil", "onDismiss: set dialog null");
    }
}
