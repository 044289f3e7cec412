package com.android.app.cloud.net;

import java.io.IOException;
import java.net.InetAddress;

/** Measures how long an address takes to answer. */
public final class PingUtil {

    /** The answer time in ms; -1 when the address did not answer within a second. */
    public static double ping(String ip) {
        try {
            // Timing starts before the name lookup, so lookup time counts: a 30 ms lookup and a 20
            // ms answer give about 50. An unknown host gives -1.
            long start = System.nanoTime();
            boolean reached = InetAddress.getByName(ip).isReachable(1000);
            return reached ? (System.nanoTime() - start) / 1_000_000.0 : -1;
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private PingUtil() {
    }
}
