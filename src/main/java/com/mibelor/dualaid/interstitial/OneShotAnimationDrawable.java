/*
 * Plays the frames of a given AnimationDrawable once and calls onAnimationEnd after 5/3 of their
 * summed durations; six 100 ms frames give a callback at 1000 ms. start posts through a new
 * Handler, so the calling thread needs a Looper. stop does not cancel a callback already posted.
 */
package com.mibelor.dualaid.interstitial;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;

public abstract class OneShotAnimationDrawable extends AnimationDrawable{
    Handler handler;

    public OneShotAnimationDrawable(AnimationDrawable drawable) {
        this.setOneShot(true);
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            this.addFrame(drawable.getFrame(i), drawable.getDuration(i));
        }
    }
    @Override
    public void start() {
        super.start();
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAnimationEnd();
            }
        }, getTotalDuration() * 5 / 3);//拿到帧动画的总时长
    }

    @Override
    public void stop() {
        super.stop();
    }

    @Override
    public long getTotalDuration() {
        long iDuration = 0;


        for (int i = 0; i < getNumberOfFrames(); i++) {
            iDuration += getDuration(i);
        }
        return iDuration;
    }
    public abstract void onAnimationEnd();
}
