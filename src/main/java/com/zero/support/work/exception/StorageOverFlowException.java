/*
 * An IOException subtype, so handlers that catch IOException also catch it; its four constructors
 * forward message and cause unchanged.
 */
package com.zero.support.work.exception;

import java.io.IOException;

public class StorageOverFlowException extends IOException {
    public StorageOverFlowException() {
    }

    public StorageOverFlowException(String message) {
        super(message);
    }

    public StorageOverFlowException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageOverFlowException(Throwable cause) {
        super(cause);
    }
}
