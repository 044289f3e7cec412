package com.lormeno.priory.Interstitial;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.RewardDataRef;

/** Told about an interstitial ad: loaded or failed, shown, clicked, video cached and played, closed. */
public interface IFLYInterstitialListener {
    /**
     * The loaded ad comes as a RewardDataRef, the base type that native ad data also extends.
     */
    void onAdLoaded(RewardDataRef rewardDataRef);

    void onAdFailed(AdError adError);

    void onAdExposure();

    void onAdClick();

    void onAdVideoCached();

    void onAdVideoComplete();

    void onADClose();
}
