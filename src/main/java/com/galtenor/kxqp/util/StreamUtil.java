package com.galtenor.kxqp.util;

import java.io.Closeable;
import java.io.IOException;

/** Closing streams without caring whether they are open or already failed. */
public class StreamUtil {

    /** Closes c; a null c or a failing close is ignored. */
    public static void close(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
            // nothing left to do with it
        }
    }
}
