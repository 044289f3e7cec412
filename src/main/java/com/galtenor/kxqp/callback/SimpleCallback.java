package com.galtenor.kxqp.callback;

/**
 * Told when the user cancelled what was asked.
 */
public interface SimpleCallback {
    /**
     * Called when the user cancels; nothing else is reported here.
     */
    void onCanceled();
}
