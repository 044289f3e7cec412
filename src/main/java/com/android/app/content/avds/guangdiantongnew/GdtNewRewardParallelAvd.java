/*
 * Loads a QQ rewarded video for a parallel bidding flow without showing it. applyReward takes the
 * slot id from the params map, builds a RewardVideoAD and calls loadAD, and the caller later
 * checks isValid and calls showAd. Progress goes to the AvdParallelCallBack as numbered onAdHandle
 * events, each map carrying adId and the factory's platform id: 1000 on request, 1001 on load,
 * 1002 on any error, 1004 before showing, 1005 click, 1006 expose, 1011 reward and 1010 video
 * completion. Closing the ad is reported through onAdDismissed(0) instead.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.util.AvdLogUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GdtNewRewardParallelAvd extends RewardAvd {

    public RewardVideoAD rewardVideoAd;

    /**
     * Set only when params carry a non-null "adId", so a later call without one keeps the previous
     * id.
     */
    public String adId;

    /**
     * Last eCPM read on load; zero or negative values leave the price key out of event maps.
     */
    public int ecpm;

    public GdtNewRewardParallelAvd(AvdsFactory parallelFactory) {
        super(parallelFactory);
        AvdLogUtil.logd("GdtNewRewardParallelAvd", "GdtNewRewardParallelAvd: ");
    }

    @Override
    public void applyReward(Context context, AvdParallelCallBack avdParallelCallBack, Map<String, Object> params) {
        AvdLogUtil.logd("GdtNewRewardParallelAvd", "applyReward: ");
        setContext(context);
        setCallback(avdParallelCallBack);
        if (params != null) {
            Object rewardAdId = params.get("adId");
            if (rewardAdId != null) {
                adId = String.valueOf(rewardAdId);
            }
        }
        // With no id from this call or an earlier one, a 1002 event carries "rewardAdId is empty"
        // and no ad object is created.
        if (TextUtils.isEmpty(adId)) {
            notifyError("rewardAdId is empty");
            return;
        }
        // The 1000 event uses the argument callback directly, before the SDK object exists.
        if (avdParallelCallBack != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("adId", adId);
            data.put("adPlat", rootFactory.getAdPlatId());
            avdParallelCallBack.onAdHandle(1000, data);
        }

        rewardVideoAd = new RewardVideoAD(context, adId, new RewardVideoADListener() {
            @Override
            public void onADClick() {
                AvdLogUtil.logd("GdtNewRewardParallelAvd", "onADClick: ");
                if (parallelCallBack != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    parallelCallBack.onAdHandle(1005, data);
                }
            }

            @Override
            public void onADClose() {
                AvdLogUtil.logd("GdtNewRewardParallelAvd", "onADClose: ");
                if (parallelCallBack != null) {
                    parallelCallBack.onAdDismissed(0);
                }
                destroy();
            }

            @Override
            public void onADExpose() {
                AvdLogUtil.logd("GdtNewRewardParallelAvd", "onADExpose: ");
                if (parallelCallBack != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    parallelCallBack.onAdHandle(1006, data);
                }
            }

            @Override
            public void onADLoad() {
                AvdLogUtil.logd("GdtNewRewardParallelAvd", "onADLoad: ");
                if (parallelCallBack != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    // The eCPM is read only when a parallel callback exists. For example, getECPM
                    // returning 350 adds price 350 to the 1001 map, while 0 or -1 sends the event
                    // without a price.
                    ecpm = rewardVideoAd.getECPM();
                    AvdLogUtil.logd("GdtNewRewardParallelAvd", "onADLoad: ecpm = " + ecpm);
                    if (ecpm > 0) {
                        data.put("price", ecpm);
                    }
                    parallelCallBack.onAdHandle(1001, data);
                }
            }

            @Override
            public void onADShow() {
                AvdLogUtil.logd("GdtNewRewardParallelAvd", "onADShow: ");
            }

            @Override
            public void onError(AdError adError) {
                if (adError != null) {
                    AvdLogUtil.logd("GdtNewRewardParallelAvd", "onError: code  = " + adError.getErrorCode() +
                            " msg = " + adError.getErrorMsg());
                }
                // A null error yields an empty message, still sent as a 1002 event.
                notifyError(adError != null ? adError.getErrorMsg() : "");

            }

            @Override
            public void onReward(Map<String, Object> map) {
                AvdLogUtil.logd("GdtNewRewardParallelAvd", "onReward: " + map);
                // The flag is set even without a callback, and onVideoComplete reads it, so a
                // reward that arrived first makes the 1010 event report adReward true.
                isAdRewardValid = true;
                if (parallelCallBack != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    data.put("adReward", true);
                    // Reuses the eCPM captured on load, so the reward event carries the same price
                    // as the 1001 event.
                    if (ecpm > 0) {
                        data.put("price", ecpm);
                    }
                    parallelCallBack.onAdHandle(1011, data);
                }
                if (map != null) {
                    Set<String> keySet = map.keySet();
                    if (keySet != null && keySet.size() > 0) {
                        for (String key : keySet) {
                            AvdLogUtil.logd("GdtNewRewardParallelAvd", "onReward: key = " + key + ", value = " +
                                    map.get(key));
                        }
                    }
                }

            }

            @Override
            public void onVideoCached() {
                AvdLogUtil.logd("GdtNewRewardParallelAvd", "onVideoCached: ");

            }

            @Override
            public void onVideoComplete() {
                AvdLogUtil.logd("GdtNewRewardParallelAvd", "onVideoComplete: ");
                if (parallelCallBack != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    data.put("adReward", isAdRewardValid);
                    parallelCallBack.onAdHandle(1010, data);
                }
            }
        });
        AvdLogUtil.logd("GdtNewRewardParallelAvd", "applyReward: mRewardVideoAD = " +
                rewardVideoAd + ", avdParallelCallBack = " + avdParallelCallBack);
        // With a null callback the 1000 event was already skipped, and here the ad is never loaded
        // either.
        if (rewardVideoAd != null && avdParallelCallBack != null) {
            rewardVideoAd.loadAD();
        }
    }

    public final void destroy() {
        AvdLogUtil.logd("GdtNewRewardParallelAvd", "destroy: ");
    }

    /**
     * Logs at error level and sends a 1002 event with errorMsg; adId may still be null here, which
     * the HashMap stores as a null value.
     */
    public final void notifyError(String msg) {
        AvdLogUtil.loge("GdtNewRewardParallelAvd", "error: " + msg);
        if (parallelCallBack != null) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("adId", adId);
            data.put("adPlat", rootFactory.getAdPlatId());
            data.put("errorMsg", msg);
            parallelCallBack.onAdHandle(1002, data);
        }

    }

    @Override
    public boolean isValid() {
        // With an ad object, validity comes straight from the SDK and no event is sent.
        if (rewardVideoAd != null) {
            boolean valid = rewardVideoAd.isValid();
            AvdLogUtil.logd("GdtNewRewardParallelAvd", "isValid: " + valid);
            return valid;
        }
        // Without an ad object, calling isValid also sends a 1002 "ad is expired" event before
        // falling back to the base result.
        notifyError("ad is expired");
        return super.isValid();
    }

    @Override
    public boolean showAd(Activity activity) {
        AvdLogUtil.logd("GdtNewRewardParallelAvd", "showAd: " + activity);
        if (rewardVideoAd != null) {
            AvdLogUtil.logd("GdtNewRewardParallelAvd", "showAd: isValid = " + rewardVideoAd.isValid());
            // The 1004 event goes out before showAD is called, and true is returned without
            // waiting for the SDK to report the show.
            if (rewardVideoAd.isValid()) {
                if (parallelCallBack != null) {
                    Map<String, Object> data = new HashMap<String, Object>();
                    data.put("adId", adId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    parallelCallBack.onAdHandle(1004, data);
                }
                rewardVideoAd.showAD(activity);
                return true;
            }
        }
        // A missing or invalid ad falls back to the base class result.
        return super.showAd(activity);
    }
}
