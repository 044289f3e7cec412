/*
 * Checked exception with the usual four constructors, each passing its message and cause to
 * Exception unchanged.
 */
package com.zero.support.work.exception;

public class FileVerifyException extends Exception{
    public FileVerifyException() {
    }

    public FileVerifyException(String message) {
        super(message);
    }

    public FileVerifyException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileVerifyException(Throwable cause) {
        super(cause);
    }
}
