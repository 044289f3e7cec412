package com.lormeno.priory.listener;

import com.lormeno.priory.config.AdError;

/** Told about a shown banner: ready, exposed, clicked, closed, or failed to show. */
public interface IFLYBannerAdInteractionListener {
    /**
     * Unlike the load listener, this one follows a banner that is already loaded.
     */
    void onAdReady();

    void onAdExposure();

    void onAdClick();

    void onAdClose();

    void onAdFailed(AdError error);
}
