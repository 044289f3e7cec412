/*
 * OrderRequestTask posts this to the activity handler when posting the success step throws. It
 * hides the task's loading dialog and shows the server-exception toast, resolving the context from
 * the task's listener activity.
 */
package com.mibelor.dualaid.account;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.util.ResourceHelper;

public class ExceptionRunnable implements Runnable {
    public final OrderRequestTask task;

    public ExceptionRunnable(OrderRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.loadingDialog.dismissLoading();
        ToastHelper.showToast(LazySignActivity.getActivityContext(task.listener.activity),
                ResourceHelper.getString(LazySignActivity.getActivityContext(task.listener.activity), R.string.server_exception));
    }
}
