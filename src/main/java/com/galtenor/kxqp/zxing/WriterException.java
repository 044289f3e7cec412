/*
 * Final checked exception for encoding failures, carrying an optional message or a wrapped cause.
 */
package com.galtenor.kxqp.zxing;

/**
 * 检测异常。
 */
public final class WriterException extends Exception {

    public WriterException() {
    }

    public WriterException(String message) {
        super(message);
    }

    public WriterException(Throwable cause) {
        super(cause);
    }
}
