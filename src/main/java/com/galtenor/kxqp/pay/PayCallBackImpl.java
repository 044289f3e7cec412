package com.galtenor.kxqp.pay;

/**
 * A {@link PayCallBack} that also hears the payment channel's own result text and data (the
 * wallet's result status, "2" when the payment failed or was left). Subclasses override the form
 * they need.
 */
public abstract class PayCallBackImpl implements PayCallBack {

    /**
     * Both forms do nothing here, so a subclass overrides only the form its channel calls.
     */
    @Override
    public void onPayFinish(int type, int result, String payId) {
    }

    public void onPayFinish(int type, String result, Object data, String payId) {
    }
}
