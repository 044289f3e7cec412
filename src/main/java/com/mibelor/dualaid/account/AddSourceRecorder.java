package com.mibelor.dualaid.account;

/**
 * Where the add that is going on was started from (the add list: 3, an add made while another
 * source was pending: 6), with the package that it adds.
 */
public class AddSourceRecorder {
    private static int source;
    private static String packageName;

    /** Whether an earlier add left its source behind. */
    public static boolean hasPendingSource() {
        // 0 means no source is recorded. Only setSource(0) brings it back to 0.
        return source != 0;
    }

    public static void setSource(int value) {
        source = value;
    }

    public static void setPackage(String pkg) {
        packageName = pkg;
    }
}
