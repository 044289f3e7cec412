package com.lormeno.priory.listener;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.download.DialogListener;

/** The older banner listener: the ad received, shown, clicked, closed or failed, and its download dialog. */
public interface IFLYAdListener extends DialogListener {
    /**
     * Dialog events come from DialogListener; these five cover the ad itself.
     */
    void onAdReceive();

    void onAdExposure();

    void onAdClick();

    void onAdClose();

    void onAdFailed(AdError error);
}
