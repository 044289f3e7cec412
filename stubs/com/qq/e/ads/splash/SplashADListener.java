// Stand-in for the Tencent GDT ad SDK (com.qq.e.ads.splash.SplashADListener): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(AdError adError);

    void onADPresent();

    void onADClicked();

    void onADTick(long tickMillis);

    void onADExposure();

    void onADLoaded(long expireTimestamp);
}
