package com.lormeno.priory.listener;

import com.lormeno.priory.config.AdError;

/** Told about the video of a native ad: init, loading, ready, loaded, start, pause, resume, completed, stop, error, clicked. */
public interface IFLYNativeAdMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    /**
     * The length comes as an int here, while VideoDataRef keeps it as a long of milliseconds.
     */
    void onVideoLoaded(int videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoStop();

    void onVideoError(AdError error);

    void onVideoClicked();
}
