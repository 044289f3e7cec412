package com.galtenor.kxqp.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes a stream or file, ignoring null and close errors.
 */
public class CloseUtil {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is swallowed; a RuntimeException from close still reaches the
            // caller.
            closeable.close();
        } catch (IOException e) {
            // Nothing more to do with a stream that will not close.
        }
    }
}
