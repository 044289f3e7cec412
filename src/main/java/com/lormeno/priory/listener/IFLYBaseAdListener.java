package com.lormeno.priory.listener;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.download.DialogListener;

/** Told whether an ad request brought an ad (of type T) or failed, and about its download dialog. */
public interface IFLYBaseAdListener<T> extends DialogListener {
    /**
     * T is set by each subinterface, for example SplashDataRef for splash ads.
     */
    void onAdLoaded(T ad);

    void onAdFailed(AdError error);
}
