/*
 * Checked exception whose four constructors pass the message and cause straight to Exception, so
 * it adds nothing beyond its type.
 */
package com.zero.support.work.exception;

public class DisableCellDataException extends Exception{
    public DisableCellDataException() {
    }

    public DisableCellDataException(String message) {
        super(message);
    }

    public DisableCellDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public DisableCellDataException(Throwable cause) {
        super(cause);
    }
}
