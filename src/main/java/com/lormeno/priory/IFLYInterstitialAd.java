package com.lormeno.priory;

import android.app.Activity;
import android.content.Context;

import app.common.AdLogger;

import com.lormeno.priory.Interstitial.IFLYInterstitialListener;
import com.lormeno.priory.Interstitial.ad.InterstitialLandscapeADActivity;
import com.lormeno.priory.Interstitial.ad.InterstitialPortraitADActivity;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.RewardDataRef;
import com.lormeno.priory.listener.IFLYRewardListener;

import reward.RewardAdImpl;

/**
 * An interstitial ad of the own ad library: loaded like a reward ad and shown on the interstitial
 * screen that fits the display (landscape when it is wider than tall); the reward ad's events are
 * passed on to the interstitial listener.
 */
public class IFLYInterstitialAd {

    public RewardAdImpl interstitialAd;

    public IFLYInterstitialAd(Context context, String adUnitId, final IFLYInterstitialListener listener) {
        interstitialAd = new RewardAdImpl(context, adUnitId, new IFLYRewardListener() {
            @Override
            public void onAdLoaded(RewardDataRef rewardDataRef) {
                listener.onAdLoaded(rewardDataRef);
            }

            @Override
            public void onAdFailed(AdError error) {
                listener.onAdFailed(error);
            }

            @Override
            public void onAdExposure() {
                listener.onAdExposure();
            }

            @Override
            public void onAdClick(boolean is) {
                listener.onAdClick();
            }

            @Override
            public void onAdVideoCached() {
                listener.onAdVideoCached();
            }

            @Override
            public void onAdVideoComplete() {
                listener.onAdVideoComplete();
            }

            @Override
            public void onAdReward() {
            }

            @Override
            public void onAdTimeOver() {
            }

            @Override
            public void onADClose() {
                listener.onADClose();
            }
        });
    }

    public boolean isValid() {
        return interstitialAd.isValid();
    }

    public void setParameter(String key, Object val) {
        interstitialAd.setParameter(key, val);
    }

    public void loadAd() {
        interstitialAd.load();
    }

    public void showAd(Activity activity) {
        try {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            interstitialAd.activityClass = h < w ? InterstitialLandscapeADActivity.class : InterstitialPortraitADActivity.class;
            interstitialAd.show(activity);
        } catch (Throwable e) {
            AdLogger.info("IFLY_AD_SDK", "show ad error " + e);
        }
    }

    public void destroy() {
        interstitialAd.destroy();
    }
}
