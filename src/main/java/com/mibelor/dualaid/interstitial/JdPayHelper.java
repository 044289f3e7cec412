package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.mibelor.dualaid.shortcut.pay.JdPriceDialog;
import com.mibelor.dualaid.shortcut.pay.PayParams;

import java.util.Map;

/**
 * JD pay (type 3) and JD Baitiao (type 4). The JD pay SDK can't be had here, so no price choices
 * come back (the plain price, position 0, is taken) and every payment ends as cancelled by the
 * user ("JDP_PAY_CANCEL"), never paid.
 */
public class JdPayHelper {
    private static final String TAG = "JdPayHelper";
    /**
     * The status text handed to onPayFinish for every JD payment.
     */
    private static final String CANCELLED = "{\"payStatus\":\"JDP_PAY_CANCEL\"}";

    public static void showPriceDialog(FragmentActivity activity, String needPayMoney,
                                       JdPriceDialog.PriceQueryCallback callback) {
        Log.d(TAG, "showPriceDialog: " + needPayMoney);
        if (callback != null) {
            // Position 0, the plain price, is chosen at once and nothing is shown. A null callback
            // is skipped.
            callback.onPriceSelected(new PriceResult(0));
        }
    }

    /** Starts the JD payment of the order; its end arrives through the callback. */
    public static BasePay createPay(Activity activity, PayParams payParams, int jdPayType, int positionId,
                                    PayCallBackImpl callback) {
        // The returned pay does nothing and returns 0.
        BasePay pay = new BasePay(jdPayType) {
            @Override
            public int pay(Activity activity, Map<String, Object> map, PayCallBack payCallBack) {
                return 0;
            }
        };
        Log.d(TAG, "createPay: " + payParams.getFlag() + ", type " + jdPayType + ", position " + positionId);
        // Posted to the main looper, so the cancel arrives on the main thread after createPay has
        // returned, never during it.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onPayFinish(jdPayType, CANCELLED, null, payParams.getFlag()));
        return pay;
    }
}
