// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.nativ.NativeADMediaListener): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADMediaListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int videoDuration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError adError);

    void onVideoStop();

    void onVideoClicked();
}
