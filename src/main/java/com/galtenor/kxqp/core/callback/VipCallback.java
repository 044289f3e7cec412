package com.galtenor.kxqp.core.callback;

/**
 * Told when the member state has been asked for again: onResult with whether the request ran out
 * of time and whether the user is a member now.
 */
public interface VipCallback {
    void onSuccess();

    /**
     * showTimeout: the request ran out of time; vip: the user is a member now.
     */
    void onResult(boolean showTimeout, boolean vip);
}
