/*
 * Runs on the activity handler after a successful price query. It hides the loading dialog and,
 * when orders were parsed, selects the first one and starts payment for it.
 */
package com.mibelor.dualaid.account;

import java.util.List;

public class OrderSuccessRunnable implements Runnable {
    public final OrderRequestTask task;
    public final List orders;

    public OrderSuccessRunnable(OrderRequestTask task, List orders) {
        this.task = task;
        this.orders = orders;
    }

    @Override
    public void run() {
        task.loadingDialog.dismissLoading();
        // A null or empty list only hides the dialog, and no payment starts.
        if (orders != null && orders.size() > 0) {
            LazySignActivity.setSelectedOrder(task.listener.activity, (OrderItem) orders.get(0));
            task.orderHandler.startPay(task.listener.activity, LazySignActivity.getSelectedOrder(task.listener.activity),
                    task.listener.activity.handler, true, LazySignActivity.getSelectedOrder(task.listener.activity).getPrice());
        }
    }
}
