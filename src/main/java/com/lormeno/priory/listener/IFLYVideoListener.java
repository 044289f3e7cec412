package com.lormeno.priory.listener;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.VideoDataRef;
import com.lormeno.priory.download.DialogListener;

/** Told about a video ad: loaded or failed, cached, started, clicked, completed, replayed. */
public interface IFLYVideoListener extends DialogListener {
    void onAdLoaded(VideoDataRef videoDataRef);

    /**
     * Implement this one; the ad-space overload falls back to it unless overridden.
     */
    void onAdFailed(AdError error);

    /** A failure of the ad of the given ad space; by default the same as onAdFailed(error). */
    default void onAdFailed(String adSpaceId, AdError error) {
        onAdFailed(error);
    }

    void onVideoCached();

    /** The video of the given ad is cached; by default the same as onVideoCached(). */
    default void onVideoCached(String adId) {
        onVideoCached();
    }

    void onVideoStart();

    void onVideoComplete();

    void onVideoReplay();

    void onAdPlayError();

    void onAdClick();
}
