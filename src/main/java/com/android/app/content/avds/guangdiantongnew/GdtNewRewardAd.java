/*
 * Requests a QQ rewarded video for an activity and plays it as soon as it loads. applyReward
 * resolves the reward slot id through AvdIdManager from the position id, builds a RewardVideoAD
 * with an anonymous listener, and posts loadAD to a main-thread Handler. When the SDK reports the
 * ad loaded, the listener tells the AvdRewardCallBack and shows the video on the same activity.
 * Click, close, show, error and completion are forwarded to that callback, while expose, reward
 * and cache events are only logged.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdRewardCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.RewardAvd;
import com.android.app.content.util.AvdLogUtil;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;
import java.util.Set;

public class GdtNewRewardAd extends RewardAvd {
    // 广点通的激励视频广告对象
    public RewardVideoAD rewardVideoAd;

    /**
     * Fixed statistics record sent with the click, load and error events.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(8, 17);

    public GdtNewRewardAd(AvdsFactory rootFactory) {
        super(rootFactory);
        AvdLogUtil.logd("GdtNewRewardAd", "GdtNewRewardAd: ");
    }

    @Override
    public void applyReward(final Activity activity, Prams prams, final AvdRewardCallBack
            callback) {
        AvdLogUtil.logd("GdtNewRewardAd", "applyReward: ");
        // The application context feeds the id lookups and the SDK object, while the activity
        // itself is kept only for showAD once the ad has loaded.
        Context tempContext = activity.getApplicationContext();
        context = tempContext;
        String appId = AvdIdManager.getAppId(tempContext, 17, "");
        AvdLogUtil.logd("GdtNewRewardAd", "applyReward: appId = " + appId);
        String adId = AvdIdManager.getRewardId(tempContext, 17, prams
                .getPositionId());
        AvdLogUtil.logd("GdtNewRewardAd", "applyReward: adId = " + adId);
        rewardVideoAd = new RewardVideoAD(tempContext, adId, new RewardVideoADListener() {
            @Override
            public void onADClick() {
                AvdLogUtil.logd("GdtNewRewardAd", "onADClick: ");
                if (callback != null) {
                    callback.onAdclick(tongjiData);
                }
            }

            @Override
            public void onADClose() {
                AvdLogUtil.logd("GdtNewRewardAd", "onADClose: ");
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onADExpose() {
                AvdLogUtil.logd("GdtNewRewardAd", "onADExpose: ");
            }

            @Override
            public void onADLoad() {
                AvdLogUtil.logd("GdtNewRewardAd", "onADLoad: ");
                if (callback != null) {
                    // The callback gets null where an ad object could go, then playback starts
                    // right away, so load and show are a single step for the caller.
                    callback.onAdLoaded(null, tongjiData);
                }
                if (rewardVideoAd != null) {
                    rewardVideoAd.showAD(activity);
                }
            }

            @Override
            public void onADShow() {
                AvdLogUtil.logd("GdtNewRewardAd", "onADShow: ");
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onError(AdError adError) {
                if (adError != null) {
                    AvdLogUtil.logd("GdtNewRewardAd", "onError: code  = " + adError.getErrorCode() + " msg = " +
                            adError
                                    .getErrorMsg());
                }
                if (callback != null) {
                    // Argument order here is message before code, the reverse of the hybrid ad's
                    // onError forward.
                    callback.onError(tongjiData, adError.getErrorMsg(), adError.getErrorCode());
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                AvdLogUtil.logd("GdtNewRewardAd", "onReward: " + map);
                // The reward map is walked key by key only for logging; a null or empty map logs
                // nothing beyond the line above.
                if (map != null) {
                    Set<String> keySet = map.keySet();
                    if (keySet != null && keySet.size() > 0) {
                        for (String key : keySet) {
                            AvdLogUtil.logd("GdtNewRewardAd", "onReward: key = " + key + ", value = " + map.get(key));
                        }
                    }
                }
            }

            @Override
            public void onVideoCached() {
                AvdLogUtil.logd("GdtNewRewardAd", "onVideoCached: ");
            }

            @Override
            public void onVideoComplete() {
                AvdLogUtil.logd("GdtNewRewardAd", "onVideoComplete: ");
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
        // Loading is posted to the main looper, so it starts after applyReward returns; with a
        // null callback the post still runs but nothing is loaded and no event follows.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (rewardVideoAd != null && callback != null) {
                    rewardVideoAd.loadAD();
                }
            }
        });
    }

    /**
     * Initialized during construction, before the constructor body runs, so it is ready when
     * applyReward posts to it even though it is declared later; messages fall through to the
     * default handling.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
