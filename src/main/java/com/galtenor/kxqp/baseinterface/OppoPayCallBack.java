package com.galtenor.kxqp.baseinterface;

/**
 * Told the outcome of an OPPO payment.
 */
public interface OppoPayCallBack {
}
