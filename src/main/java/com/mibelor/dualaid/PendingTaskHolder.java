package com.mibelor.dualaid;

/** The one download whose package is waited for: once that package is added it is done. */
public class PendingTaskHolder {

    /**
     * Holds one task. Setting another replaces it, and null clears it.
     */
    private static DownloadTask pendingTask;

    public static DownloadTask getPendingTask() {
        return pendingTask;
    }

    public static void setPendingTask(DownloadTask task) {
        pendingTask = task;
    }
}
