package com.mibelor.dualaid.util;

import com.galtenor.kxqp.util.ThreadPoolHelper;

/**
 * Runs background tasks on the app's pools (see {@link ThreadPoolHelper}).
 */
public class ThreadPool {

    /**
     * These three are the same. All go to the io pool, so tasks may run in any order.
     */
    public static void execute(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runInBackground(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnWorker(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    /** Runs the tasks one after the other. */
    public static void runSerial(Runnable task) {
        ThreadPoolHelper.executeSerial(task);
    }
}
