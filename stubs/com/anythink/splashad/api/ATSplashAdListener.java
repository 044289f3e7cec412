// Stand-in for the TopOn ad SDK (com.anythink.splashad.api.ATSplashAdListener): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.splashad.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATSplashAdListener {
    void onAdLoaded(boolean isTimeout);

    void onNoAdError(AdError adError);

    void onAdShow(ATAdInfo adInfo);

    void onAdClick(ATAdInfo adInfo);

    void onAdDismiss(ATAdInfo adInfo);
}
