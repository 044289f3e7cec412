package com.lormeno.priory;

import android.app.Activity;
import android.content.Context;

import app.common.AdLogger;
import app.interstitial.InterstitialAd2;

import com.lormeno.priory.Interstitial.IFLYInterstitialListener;

/** An interstitial ad of the own ad library (InterstitialAd2), as the app's ad platforms use it. */
public class IFLYInterstitialAd {

    /**
     * This field is public, so callers can reach the wrapped ad directly, past these methods.
     */
    public InterstitialAd2 interstitialAd;

    public IFLYInterstitialAd(Context context, String adUnitId, IFLYInterstitialListener listener) {
        // The listener goes straight to InterstitialAd2; this class adds no calls of its own.
        interstitialAd = new InterstitialAd2(context, adUnitId, listener);
    }

    public boolean isValid() {
        return interstitialAd.isAdValid();
    }

    public void setParameter(String key, Object val) {
        interstitialAd.setParameter(key, val);
    }

    public void loadAd() {
        interstitialAd.load();
    }

    /** Exceptions from show are only logged, so the caller sees no failure. */
    public void showAd(Activity activity) {
        // Catches Throwable, so errors as well as exceptions from show are swallowed.
        try {
            interstitialAd.showAd(activity);
        } catch (Throwable e) {
            AdLogger.info("IFLY_AD_SDK", "show ad error " + e);
        }
    }

    public void destroy() {
        interstitialAd.destroy();
    }
}
