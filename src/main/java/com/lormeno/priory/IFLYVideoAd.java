package com.lormeno.priory;

import videoad.AdTracker;

/** A video ad that plays through its AdTracker: start, pause, sound on or off, release. */
public class IFLYVideoAd {
    /**
     * Null after release; every method then does nothing.
     */
    private AdTracker tracker;

    public IFLYVideoAd(AdTracker tracker) {
        this.tracker = tracker;
    }

    public void startPlay() {
        if (tracker != null) {
            tracker.play();
        }
    }

    public void onPause() {
        if (tracker != null) {
            tracker.pause();
        }
    }

    public void setVolume(boolean mute) {
        if (tracker != null) {
            tracker.setMuted(mute);
        }
    }

    public void release() {
        if (tracker != null) {
            tracker.release();
            // Cleared so a second release, or any later call, is ignored.
            tracker = null;
        }
    }
}
