/*
 * Runs a VIP price request and hands the outcome back through the activity's handler. run queries
 * the price and treats an empty reply, or one fixed reply, as failure. Otherwise it decrypts the
 * reply with the shared AES key, parses the activityOrder items and posts them in an
 * OrderSuccessRunnable. FailureRunnable and ExceptionRunnable cover the error paths. The loading
 * dialog and order handler are held only so those runnables can reach them.
 */
package com.mibelor.dualaid.account;

import android.text.TextUtils;

import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.CommonData;

import java.util.List;

public class OrderRequestTask implements Runnable {
    public final LazySignActivity.OrderRequestListener listener;
    public final VersionManager versionManager;
    public final LoadingDialog loadingDialog;
    public final OrderHandler orderHandler;

    public OrderRequestTask(LazySignActivity.OrderRequestListener listener, VersionManager versionManager, LoadingDialog loadingDialog, OrderHandler orderHandler) {
        this.listener = listener;
        this.versionManager = versionManager;
        this.loadingDialog = loadingDialog;
        this.orderHandler = orderHandler;
    }

    @Override
    public void run() {
        String result = versionManager.queryVipPrice(1);
        LogUtil.info("AliWebViewActivity", "result = " + result);
        // The comparison ignores case, so the fixed reply matches in any letter case.
        if (TextUtils.isEmpty(result) || result.equalsIgnoreCase("YWc=")) {
            listener.activity.handler.post(new FailureRunnable(this));
        } else {
            String decrypt = PU.decrypt(result, CommonData.AESKey, "utf-8");
            LogUtil.info("AliWebViewActivity", "run: decrypt = " + decrypt);
            // This method does not check the parsed list; OrderSuccessRunnable guards against a
            // null or empty list.
            final List<OrderItem> orders = PU.parseOrderItems(decrypt, "activityOrder");

            try {
                listener.activity.handler.post(new OrderSuccessRunnable(this, orders));
            } catch (Exception e) {
                e.printStackTrace();
                listener.activity.handler.post(new ExceptionRunnable(this));
            }
        }
    }
}
