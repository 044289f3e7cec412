package com.android.spush;

/**
 * Settings of the app's own push client.
 */
public final class PushConfig {
    /** Whether opened/delivered push intents are reported back to the push server. */
    public static boolean reportEnabled = true;

    /** Shortest time between two pulls of the pending messages. */
    public static final long PULL_INTERVAL_MS = 60 * 60 * 1000L;

    /**
     * PULL_INTERVAL_MS is 60 × 60 × 1000 = 3,600,000 ms, one hour. The class holds static settings
     * only and is never instantiated.
     */
    private PushConfig() {
    }
}
