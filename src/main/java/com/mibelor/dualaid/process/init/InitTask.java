package com.mibelor.dualaid.process.init;

/**
 * A task that picks its own thread through the type code returned by getType().
 */
public interface InitTask extends Runnable {

    /**
     * 0 runs the task directly on the main thread; other values pick a ThreadUtil executor.
     */
    int getType();

}
