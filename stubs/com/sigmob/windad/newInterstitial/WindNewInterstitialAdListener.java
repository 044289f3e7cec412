// Stand-in for the Sigmob ad SDK (com.sigmob.windad.newInterstitial.WindNewInterstitialAdListener): the vendor's SDK is not to be had; only the members this app calls.
package com.sigmob.windad.newInterstitial;

import com.sigmob.windad.WindAdError;

public interface WindNewInterstitialAdListener {
    void onInterstitialAdLoadSuccess(String placementId);

    void onInterstitialAdLoadError(WindAdError error, String placementId);

    void onInterstitialAdShow(String placementId);

    void onInterstitialAdClicked(String placementId);

    void onInterstitialAdClosed(String placementId);
}
