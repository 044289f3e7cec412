package com.galtenor.kxqp.callback;

/**
 * Told that what was asked may go on (a tip before a clone starts was accepted or not needed).
 */
public interface ContinueCallback {
    /**
     * Called once the tip is accepted or was not needed.
     */
    void onContinue();
}
