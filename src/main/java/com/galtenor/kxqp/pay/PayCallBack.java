package com.galtenor.kxqp.pay;

/**
 * Told how a payment ended: the pay type, the result code and the order id.
 */
public interface PayCallBack {
    /**
     * What result means is set by each pay channel.
     */
    void onPayFinish(int type, int result, String payId);
}
