package com.mibelor.dualaid.interstitial;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays the frames of an animation once and calls onTick when the last frame has had its time.
 */
public abstract class TickAnimation extends AnimationDrawable {

    /**
     * Bound to the main looper, so onTick always runs on the main thread, whatever thread started
     * the animation.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::onTick;
    /**
     * The sum of all frame durations: frames of 100, 100 and 200 ms give a tick 400 ms after
     * start.
     */
    private int totalDuration;

    public TickAnimation(AnimationDrawable source) {
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            addFrame(source.getFrame(i), source.getDuration(i));
            totalDuration += source.getDuration(i);
        }
        setOneShot(true);
    }

    @Override
    public void start() {
        super.start();
        // A second start drops the earlier pending tick, so a restart ticks once, timed from the
        // new start.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, totalDuration);
    }

    @Override
    public void stop() {
        super.stop();
        // A stopped animation never ticks.
        handler.removeCallbacks(tick);
    }

    public abstract void onTick();
}
