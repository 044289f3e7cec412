package com.galtenor.kxqp.util;

import java.util.concurrent.Future;

/**
 * Runs the app list's and the account screens' tasks off the main thread, and their results on it.
 */
public class AppTaskExecutor {

    /**
     * execute, executeIo, runInBackground and runOnWorker all hand the task to the same io pool.
     */
    public static void execute(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void executeIo(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runInBackground(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnWorker(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    /** Runs the task on the io pool and hands back its future, so that a newer request can cancel it. */
    public static Future<?> submit(Runnable task) {
        return ThreadPoolHelper.getIoPool().submit(task);
    }

    public static void postMain(Runnable task) {
        ThreadPoolHelper.postMain(task);
    }

    public static void runOnUiThread(Runnable task) {
        // Goes through ThreadUtil, while postMain goes through ThreadPoolHelper.
        ThreadUtil.runOnMainThread(task);
    }
}
