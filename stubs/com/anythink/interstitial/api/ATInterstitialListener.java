// Stand-in for the TopOn ad SDK (com.anythink.interstitial.api.ATInterstitialListener): the vendor's SDK is not to be had; only the members this app calls.
package com.anythink.interstitial.api;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public interface ATInterstitialListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);

    void onInterstitialAdShow(ATAdInfo adInfo);

    void onInterstitialAdClicked(ATAdInfo adInfo);

    void onInterstitialAdClose(ATAdInfo adInfo);
}
