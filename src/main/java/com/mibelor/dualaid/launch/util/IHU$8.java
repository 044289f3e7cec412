/*
 * Dismiss listener that clears IHU's stored dialog and dialog view and removes any queued handler
 * message with code 100.
 */
package com.mibelor.dualaid.launch.util;

import android.content.DialogInterface;

import com.mibelor.dualaid.util.LogUtil;

class IHU$8 implements DialogInterface.OnDismissListener {
    IHU$8() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        IHU.setDialog(null);
        IHU.setDialogView(null);
        IHU.getHandler().removeMessages(100);
        LogUtil.debug("InnerHandleUtil", "onDismiss: set dialog null");
    }
}
