package com.lormeno.priory.listener;

import com.lormeno.priory.IFLYBannerTemplateAd;
import com.lormeno.priory.config.AdError;

/** Told whether a banner request brought a banner ad or failed. */
public interface IFLYBannerAdListener {
    /**
     * Carries the banner template ad that the request brought.
     */
    void onAdLoaded(IFLYBannerTemplateAd ad);

    void onAdFailed(AdError error);
}
