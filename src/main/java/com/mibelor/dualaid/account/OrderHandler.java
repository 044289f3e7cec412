package com.mibelor.dualaid.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galtenor.kxqp.pay.PayCallBackImpl;

import java.util.Map;
import java.util.UUID;

/**
 * Starts the payment of an order. No payment provider can be reached here, so every order ends
 * as not paid ("6001", cancelled by the user), which the callers treat as an unfinished payment.
 */
public class OrderHandler {

    private static final String TAG = "OrderHandler";
    /** The provider's code of a payment the user did not finish. */
    public static final String RESULT_CANCELLED = "6001";

    private static final OrderHandler INSTANCE = new OrderHandler();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static OrderHandler getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, Map<String, Object> params, PayCallBackImpl callback) {
        // A new random id per call, handed back in onPayFinish.
        String payId = UUID.randomUUID().toString();
        Log.i(TAG, "pay: " + params);
        // Posted, so onPayFinish always runs later on the main thread, never inside pay().
        main.post(() -> {
            if (callback != null) {
                // Status 1 with "6001" and no data, which callers read as not paid.
                callback.onPayFinish(1, RESULT_CANCELLED, null, payId);
            }
        });
    }

    /** Pays the order picked on a page; the page's handler gets what = 0 when it ends unpaid. */
    public void startPay(Activity activity, OrderItem order, Handler handler, boolean fromPage, String price) {
        Log.i(TAG, "startPay: " + (order == null ? null : order.getName()) + " " + price);
        // Only what = 0 is ever sent. Without a handler nobody is told.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }
}
