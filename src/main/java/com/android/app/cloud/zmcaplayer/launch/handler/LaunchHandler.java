package com.android.app.cloud.zmcaplayer.launch.handler;

import android.content.Context;

import com.android.app.cloud.zmcaplayer.launch.LaunchManager;

/**
 * One step of a cloud app launch. LaunchManager links the steps with append and starts the first
 * one with handle(); a step that is satisfied goes on with next(), one that fails stops the launch
 * by not calling it.
 */
public abstract class LaunchHandler {

    protected final Context activity;
    protected final Context context;
    protected final LaunchManager launchManager;

    private LaunchHandler nextHandler;

    public LaunchHandler(Context activity, LaunchManager launchManager) {
        this.activity = activity;
        // activity and context are always the same object.
        this.context = activity;
        this.launchManager = launchManager;
    }

    /**
     * Adds a step at the end of this chain and returns this step, so that appends can be chained and
     * handle() run on the first step.
     */
    public LaunchHandler append(LaunchHandler handler) {
        LaunchHandler last = this;
        while (last.nextHandler != null) {
            last = last.nextHandler;
        }
        last.nextHandler = handler;
        // Returns the head, so a.append(b).append(c) links a, b, c and handle() starts from a.
        return this;
    }

    public void handle() {
        start();
    }

    /** A step with nothing of its own to check goes straight on. */
    public void start() {
        next();
    }

    protected void next() {
        // On the last step, next() does nothing and the chain ends.
        if (nextHandler != null) {
            nextHandler.handle();
        }
    }
}
