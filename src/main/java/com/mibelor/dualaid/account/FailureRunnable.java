/*
 * OrderRequestTask posts this when the price query returns nothing or the one fixed reply it
 * treats as failure. It hides the loading dialog and shows the server-exception toast, the same
 * steps as ExceptionRunnable.
 */
package com.mibelor.dualaid.account;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.util.ResourceHelper;

public class FailureRunnable implements Runnable {
    public final OrderRequestTask task;

    public FailureRunnable(OrderRequestTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.loadingDialog.dismissLoading();
        ToastHelper.showToast(LazySignActivity.getActivityContext(task.listener.activity),
                ResourceHelper.getString(LazySignActivity.getActivityContext(task.listener.activity), R.string.server_exception));
    }
}
