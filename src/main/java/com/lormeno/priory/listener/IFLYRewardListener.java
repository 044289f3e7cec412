package com.lormeno.priory.listener;

import com.lormeno.priory.config.AdError;
import com.lormeno.priory.conn.RewardDataRef;

/** Told about a reward ad: loaded or failed, shown, clicked, video cached and played, rewarded, closed. */
public interface IFLYRewardListener {
    /**
     * The loaded ref also carries the bidding price and the win and loss notices.
     */
    void onAdLoaded(RewardDataRef rewardDataRef);

    void onAdFailed(AdError error);

    void onAdExposure();

    void onAdClick(boolean is);

    void onAdVideoCached();

    void onAdVideoComplete();

    void onAdReward();

    void onAdTimeOver();

    void onADClose();
}
