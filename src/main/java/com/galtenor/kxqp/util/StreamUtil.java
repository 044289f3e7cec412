package com.galtenor.kxqp.util;

import java.io.Closeable;

/** Closing streams without caring whether they are open or already failed (CloseUtil under the name LogcatHelper uses). */
public class StreamUtil {

    /** Closes c; a null c or a failing close is ignored. */
    public static void close(Closeable c) {
        // Callers may put this in finally blocks; a close failure does not leave here.
        CloseUtil.closeQuietly(c);
    }
}
