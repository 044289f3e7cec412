/*
 * Unchecked exception for codec failures: throwIfError returns zero or positive codes unchanged
 * and throws on negatives, naming the code.
 */
package com.calnevel.rahasak.utils;

/**
 * Opus error
 *
 */

public class OpusError extends RuntimeException {

    public static int throwIfError(int code) {
        if (code < 0) {
            throw new OpusError("Error from codec: " + code);
        }

        return code;
    }

    public OpusError(String message) {
        super(message);
    }

    public OpusError() {
    }
}
