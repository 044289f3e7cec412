package com.lormeno.priory.listener;

import com.lormeno.priory.conn.SplashDataRef;

/** Told about a splash ad: loaded or failed, shown, clicked, skipped, timed out, and its download dialog. */
public interface IFLYSplashListener extends IFLYBaseAdListener<SplashDataRef> {
    /**
     * Load, failure and download dialog events come from IFLYBaseAdListener.
     */
    void onAdExposure();

    void onAdClick(boolean fromButton);

    void onAdSkip();

    void onAdTimeOver();
}
