/*
 * Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app), which hands an order to the
 * Alipay app and waits for its result. No payment is made here: every order answers "6001"
 * (the user left the payment), unless a test's own call to setNextResult names another result.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The result status that the next payV2 answers; "6001" means cancelled. */
    private static volatile String nextResultStatus = "6001";
    /** The order strings handed to payV2, newest last (for tests). */
    public static final java.util.List<String> ORDERS = new java.util.concurrent.CopyOnWriteArrayList<>();

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Only a test calls this, to have the next payment answer another status (such as "9000"). */
    public static void setNextResult(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public String getVersion() {
        return "stand-in";
    }

    /**
     * Returns at once; the SDK's payV2 blocks the calling thread while Alipay takes the payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        ORDERS.add(orderInfo);
        String status = nextResultStatus;
        nextResultStatus = "6001";
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "cancelled");
        return result;
    }
}
