/*
 * Thin facade over RewardAdImpl: each method forwards to the same instance, and only showAd
 * catches and logs exceptions.
 */
package com.lormeno.priory;

import android.app.Activity;
import android.content.Context;

import app.common.AdLogger;

import com.lormeno.priory.listener.IFLYRewardListener;

import reward.RewardAdImpl;

public class IFLYRewardAd {

    /**
     * destroy sets this to null, so any later call other than showAd, including a second destroy,
     * fails with a NullPointerException.
     */
    public RewardAdImpl rewardAd;

    public IFLYRewardAd(Context context, String adUnitId, IFLYRewardListener listener) {
        rewardAd = new RewardAdImpl(context, adUnitId, listener);
    }

    public IFLYRewardAd(Context context, String adUnitId, IFLYRewardListener listener, boolean isLandscape) {
        rewardAd = new RewardAdImpl(context, adUnitId, listener, isLandscape);
    }

    public boolean isValid() {
        return rewardAd.isValid();
    }

    public void loadAd() {
        rewardAd.load();
    }

    public void loadAd(String token) {
        rewardAd.load(token);
    }

    public void setParameter(String key, Object val) {
        rewardAd.setParameter(key, val);
    }

    public void showAd(Activity activity) {
        try {
            // Any exception from show is logged at info level and not rethrown, so the caller gets
            // no signal that display failed.
            rewardAd.show(activity);
        } catch (Throwable e) {
            AdLogger.info("IFLY_AD_SDK","show ad error " + e);
        }
    }

    public void destroy(){
        AdLogger.info("IFLY_AD_SDK","temp ad destroy");
        rewardAd.destroy();
        rewardAd = null;
    }
}
