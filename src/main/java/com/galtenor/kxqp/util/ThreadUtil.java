package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs the app's tasks on the main thread or on the pools of {@link ThreadPoolHelper}. Callers
 * name the same three kinds of run in several ways: a background (io) task, a task of the serial
 * or single pool, and a task of the main thread, now or later.
 */
public class ThreadUtil {

    private ThreadUtil() {
    }

    // ---- background (io pool) ----

    public static void execute(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void executeIo(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runInBackground(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runBackground(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runAsync(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    /**
     * Runs the task on the worker thread, which has a Looper of its own, so that the task may make
     * Handlers and timers there (InsertAdStatistic starts its show-failed CountDownTimer this way).
     */
    public static void runOnWorker(Runnable task) {
        // Tasks run one at a time in post order on the one worker thread; a long task delays those
        // behind it.
        workerHandler().post(task);
    }

    /**
     * Made on first use and never quit, so the worker thread lives for the rest of the process.
     */
    private static Handler workerHandler;

    /**
     * synchronized so that two first callers cannot start two HandlerThreads.
     */
    private static synchronized Handler workerHandler() {
        if (workerHandler == null) {
            HandlerThread worker = new HandlerThread("worker");
            // start() must come before getLooper(), which waits until the thread has prepared its
            // Looper.
            worker.start();
            workerHandler = new Handler(worker.getLooper());
        }
        return workerHandler;
    }

    public static void runOnWorkerThread(Runnable task) {
        // This goes to the io pool, not to the Looper worker of runOnWorker.
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnWorkThread(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnThread(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnSubThread(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnBackground(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnBackgroundThread(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnIo(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runOnIoThread(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runIoTask(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runTask(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    public static void runInThreadPool(Runnable task) {
        ThreadPoolHelper.executeIo(task);
    }

    /** Runs the task on the io pool after the delay (milliseconds). */
    public static void runOnWorkerDelayed(Runnable task, long delay) {
        // Runs on the io pool, not on the worker thread of runOnWorker.
        ThreadPoolHelper.postIoDelayed(task, delay);
    }

    // ---- one task after the other ----

    public static void executeSerial(Runnable task) {
        // Serial tasks run one after the other, in the order given.
        ThreadPoolHelper.executeSerial(task);
    }

    public static void runSerial(Runnable task) {
        ThreadPoolHelper.executeSerial(task);
    }

    public static void runOnSerialThread(Runnable task) {
        ThreadPoolHelper.executeSerial(task);
    }

    public static void executeSingle(Runnable task) {
        ThreadPoolHelper.executeSingle(task);
    }

    public static void runOnSingleThread(Runnable task) {
        ThreadPoolHelper.executeSingle(task);
    }

    // ---- main thread ----

    /** Runs the task at once when called on the main thread, else posts it there. */
    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs before this returns, so the next line sees its effects;
        // from any other thread this returns before the task runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            ThreadPoolHelper.postMain(task);
        }
    }

    public static void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    public static void runOnUi(Runnable task) {
        runOnMainThread(task);
    }

    public static void runOnMain(Runnable task) {
        runOnMainThread(task);
    }

    /** Posts the task to the main thread, to run after what is queued there now. */
    public static void post(Runnable task) {
        // Always posts, even on the main thread, so the task never runs inside the caller.
        ThreadPoolHelper.postMain(task);
    }

    public static void runLater(Runnable task) {
        ThreadPoolHelper.postMain(task);
    }

    /** Runs the task on the main thread after the delay (milliseconds). */
    public static void postDelayed(Runnable task, long delay) {
        ThreadPoolHelper.postMainDelayed(task, delay);
    }

    public static void runDelayed(Runnable task, long delay) {
        ThreadPoolHelper.postMainDelayed(task, delay);
    }

    /** Drops the main-thread tasks posted with this tag as their token that have not run yet. */
    public static void cancelTag(Object tag) {
        // A null tag removes every pending callback and message of this handler, whoever posted
        // them.
        ThreadPoolHelper.mainHandler.removeCallbacksAndMessages(tag);
    }

    /**
     * Called when a screen that used these pools goes away. The pools are shared by the whole
     * process and stay; there is nothing of the screen's own to release here.
     */
    public static void destroy() {
    }
}
