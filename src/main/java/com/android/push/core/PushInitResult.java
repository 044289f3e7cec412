package com.android.push.core;

/**
 * The outcome of registering with the phone maker's push service: the maker, the token it handed
 * out (empty when it failed) and the error.
 */
public class PushInitResult {
    public final String manufacturer;
    public final String token;
    /**
     * Set by PushManager: null only when a non-empty token was got.
     */
    public final String errorMessage;

    public PushInitResult(String manufacturer, String token, String errorMessage) {
        this.manufacturer = manufacturer;
        this.token = token;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "PushInitResult{" + manufacturer + ", token=" + token + ", error=" + errorMessage + "}";
    }
}
