package com.galtenor.kxqp.pay;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;

/**
 * One payment channel (see {@link PayType}): starts a payment of an order and reports its end
 * through the callback.
 */
public abstract class BasePay {

    /** The first and last order type of the auto-renewing (cycle) memberships. */
    public static final int ELVE_TIX_FIRST = 200;
    public static final int ELVE_TIX_LAST = 299;

    /**
     * Set once, at construction, to the PayType value this channel was made for.
     */
    protected final int payType;

    protected BasePay(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * Starts the payment of the order that the map describes; 0 when a payment was started, -1
     * when there was nothing to pay. The end arrives through the callback.
     */
    public abstract int pay(Activity activity, Map<String, Object> map, PayCallBack callback);

    /** The result of a screen that the payment opened; a payment that opens none ignores it. */
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
    }

    /** Lets go of what a payment in progress holds. */
    public void destroy() {
    }

    /** Whether the order type is that of an auto-renewing (cycle) membership. */
    public static boolean isElveTix(String orderType) {
        if (TextUtils.isEmpty(orderType)) {
            return false;
        }
        try {
            // Surrounding spaces are trimmed, so " 250 " is a cycle type; text that isn't a whole
            // number, or is out of int range, is not.
            int type = Integer.parseInt(orderType.trim());
            // Both ends count: 200 and 299 are cycle types, 199 and 300 are not.
            return type >= ELVE_TIX_FIRST && type <= ELVE_TIX_LAST;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
