package com.galtenor.kxqp.channel;

/**
 * Indicates that the specified signature was not found
 */
public class SignatureNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Checked exception, so callers must handle a signature lookup that found nothing.
     */
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
