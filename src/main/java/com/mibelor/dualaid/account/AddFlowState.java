package com.mibelor.dualaid.account;

/**
 * The state of one add: set when the user picked an app, cleared before the next one starts.
 */
public class AddFlowState {
    private static volatile boolean adding;

    /** Drops what an earlier add left behind. */
    public static void reset() {
        // Call this before a new add starts, so a flag left by an earlier add is not read as the
        // new one's.
        adding = false;
    }

    public static void setAdding(boolean value) {
        adding = value;
    }
}
