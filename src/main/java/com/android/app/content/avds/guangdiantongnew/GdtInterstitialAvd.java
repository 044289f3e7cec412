/*
 * Loads and shows an interstitial ad through the SDK's UnifiedInterstitialAD and reports each
 * stage to the AvdParallelCallBack as a numbered event carrying adId and adPlat.
 * applyInterstitialAvd reads adId and win_ratio from params and starts loadInterstitial, which
 * needs the stored context to be an Activity. The SDK listener sets ecpm when the ad is received
 * and adLoaded when rendering succeeds. showAd2 either shows the ad at once or sets pendingShow,
 * so that onRenderSuccess shows it later. Closing the ad triggers destroy, which releases the SDK
 * object and clears context and activity.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.util.AvdLogUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.listeners.ADRewardListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GdtInterstitialAvd extends InterstitialAvd {


    public GdtInterstitialAvd(AvdsFactory factory) {
        super(factory);
        // Enables the inherited pre-render flag for this ad type.
        supportPreRender = true;
    }

    /**
     * A new object is created by every loadInterstitial call; the field stays null until a load
     * gets past the Activity check.
     */
    public UnifiedInterstitialAD interstitialAD;

    /**
     * Becomes true once the SDK reports render success and is reset to false at each load; showAd2
     * only displays the ad when it is set.
     */
    public boolean adLoaded;

    /**
     * Records a showAd2 call that arrived before rendering finished, so that onRenderSuccess can
     * complete the show.
     */
    public boolean pendingShow;

    /**
     * Price reported by the SDK in onADReceive; only values above zero are forwarded as price and
     * trigger a win notification.
     */
    public int ecpm;

    public String adId;

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack setCallBack, ViewGroup container, Map<String, Object> params) {
        super.applyInterstitialAvd(context, setCallBack, container, params);

        AvdLogUtil.logd("GdtNewInterstitialAvd", "apply adMap " + params);

        setContext(context);
        setCallBack(setCallBack);

        // A null params map leaves adId as it was, so an adId that is still empty ends the flow in
        // reportFail.
        if (params != null) {
            Object thirdId = params.get("adId");
            if (thirdId != null) {
                adId = String.valueOf(thirdId);
            }
            Object winRatio = params.get("win_ratio");
            if (winRatio != null) {
                // The cast unboxes an Integer; a win_ratio of any other type throws
                // ClassCastException here.
                this.winRatio = (int) winRatio;
            }
        }

        if (TextUtils.isEmpty(adId)) {
            reportFail("gdtNewInteractionId is empty");
            return;
        }
        AvdLogUtil.logd("GdtNewInterstitialAvd", "apply: gdtNewInteractionId = " + adId);
        loadInterstitial();

        // Code 1000 goes out right after the load request starts, before any SDK result arrives.
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            callBack.onAdHandle(1000, map);
        }

    }

    @Override
    public boolean cacheCanUse() {
        // The elapsed time is only logged; usability depends solely on the SDK object reporting
        // itself valid.
        long diff = cacheDiffTime();
        boolean isValid = interstitialAD != null && interstitialAD.isValid();
        AvdLogUtil.logd("GdtNewInterstitialAvd", "cacheCanUse: " + diff + ", " + interstitialAD + ", " + adId + ", " + isValid);
        return isValid;
    }

    @Override
    public boolean closeAd() {
        // Returns false when no ad was ever created, so the caller knows nothing was closed.
        if (interstitialAD != null) {
            interstitialAD.close();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        // Parent cleanup runs first, then the SDK ad is released and the context and activity are
        // cleared, so a later show needs a fresh apply.
        super.destroy();
        AvdLogUtil.logd("GdtNewInterstitialAvd", "destory: ecpm = " + ecpm + ", " + adId);
        if (interstitialAD != null) {
            interstitialAD.destroy();
        }
        setContext(null);
        setActivity(null);
    }

    @Override
    public void setPlaceId(int advertId) {

    }

    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);

        AvdLogUtil.logd("GdtNewInterstitialAvd", "renderAd: " + activity + ", " + interstitialAD + ", " + adId + ", " + this);

        // The activity passed here becomes both the context and the activity; onRenderSuccess
        // later reads the inherited activity field for a deferred show.
        setContext(activity);
        setActivity(activity);
    }

    @Override
    public void sendLossNotification(int win_ecpm, int loss_reason, String loss_channel) {
        AvdLogUtil.logd("GdtNewInterstitialAvd", "sendLossNotification:" + win_ecpm + ", " + loss_reason + ", " + loss_channel + ", " + adId + ", " + ecpm);
        // Delegates to GdtManager with this ad's SDK object, slot id and platform id.
        GdtManager.sendLossNotification(interstitialAD, win_ecpm, loss_reason, loss_channel, adId, rootFactory.getAdPlatId(), "插屏");
    }

    public final void loadInterstitial() {
        // Both flags are reset so that state left from a previous load cannot cause an early or
        // deferred show.
        this.adLoaded = false;
        this.pendingShow = false;
        // UnifiedInterstitialAD is built from an Activity, so a plain Context stops the load with
        // a failure report.
        if (!(context instanceof Activity)) {
            reportFail("context is not Activity");
            return;
        }
        interstitialAD = new UnifiedInterstitialAD((Activity) context, adId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onADReceive: ");
                // The ecpm level is only logged; ecpm is kept for the price entry and for the win
                // notification in showAd2.
                String ecpmLevel = interstitialAD.getECPMLevel();
                ecpm = interstitialAD.getECPM();
                Map<String, Object> extraInfo = interstitialAD.getExtraInfo();
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onADReceive: ecpmLevel = " + ecpmLevel + ", " + "ecpm = " + ecpm + ", " + "size = " + (extraInfo != null ? extraInfo.size() : null));
                setLoadSuccessTime();
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    GdtManager.checkAdInfoExtra("GdtNewInterstitialAvd", map, interstitialAD);
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // A zero or negative ecpm is left out of the map rather than sent as price.
                    if (ecpm > 0) {
                        map.put("price", ecpm);
                    }
                    callBack.onAdHandle(1001, map);
                }
            }

            @Override
            public void onVideoCached() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoCached: ");
            }

            @Override
            public void onNoAD(AdError adError) {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onNoAD: " + adError.getErrorMsg() + ", " + adError.getErrorCode());
                // The failure message joins code and text with an underscore, so code 10 with
                // message "none" becomes "10_none".
                reportFail(adError.getErrorCode() + "_" + adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onADOpened: ");
            }

            @Override
            public void onADExposure() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onADExposure: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    GdtManager.checkAdInfoExtra("GdtNewInterstitialAvd", map, interstitialAD);
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, map);
                }
            }

            @Override
            public void onADClicked() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onADClicked: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    GdtManager.checkAdInfoExtra("GdtNewInterstitialAvd", map, interstitialAD);
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1005, map);
                }
            }

            @Override
            public void onADLeftApplication() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onADLeftApplication: ");
            }

            @Override
            public void onADClosed() {
                // The callback hears of the dismissal before destroy releases the ad and clears
                // context and activity.
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onADClosed: ");
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
                destroy();
            }

            @Override
            public void onRenderSuccess() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onRenderSuccess: ");
                // Render success, not receipt, is what allows showAd2 to display the ad.
                adLoaded = true;
                if (pendingShow) {
                    // Completes a show that showAd2 deferred because rendering had not finished.
                    showAd2(activity);
                }
            }

            @Override
            public void onRenderFail() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onRenderFail: ");
                // A render failure goes out as code 1002, like a load failure, and leaves adLoaded
                // false.
                reportFail("onRenderFail");
            }
        });

        interstitialAD.setMediaListener(new UnifiedInterstitialMediaListener() {
            @Override
            public void onVideoInit() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoInit: ");
            }

            @Override
            public void onVideoLoading() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoLoading: ");
            }

            @Override
            public void onVideoReady(long l) {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoReady: ");
            }

            @Override
            public void onVideoStart() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoStart: ");
            }

            @Override
            public void onVideoPause() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoPause: ");
            }

            @Override
            public void onVideoComplete() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoComplete: ");
            }

            @Override
            public void onVideoError(AdError adError) {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoError: ");
            }

            @Override
            public void onVideoPageOpen() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoPageOpen: ");
            }

            @Override
            public void onVideoPageClose() {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onVideoPageClose: ");
            }
        });

        interstitialAD.setRewardListener(new ADRewardListener() {
            @Override
            public void onReward(Map<String, Object> map) {
                AvdLogUtil.logd("GdtNewInterstitialAvd", "onReward: " + map);
                // Only a devExt value that is a JSON string holding both count and type leads to
                // code 1011. If either key is missing, getString throws JSONException, which is
                // caught and printed, so no callback fires.
                if (map != null) {
                    for (String key : map.keySet()) {
                        AvdLogUtil.logd("GdtNewInterstitialAvd", "onReward: " + key + ", " + map.get(key));
                    }
                    if (map.containsKey("devExt")) {
                        Object devExt = map.get("devExt");
                        if (devExt instanceof String) {
                            String str = (String) devExt;
                            AvdLogUtil.logd("GdtNewInterstitialAvd", "onReward: devExtStr = " + str);
                            try {
                                JSONObject json = new JSONObject(str);
                                String count = json.getString("count");
                                String type = json.getString("type");
                                // count and type are only logged; the callback just flags adReward
                                // as true.
                                AvdLogUtil.logd("GdtNewInterstitialAvd", "onReward: count = " + count + ", type = " + type);
                                if (callBack != null) {
                                    Map<String, Object> callbackMap = new HashMap<>();
                                    GdtManager.checkAdInfoExtra("GdtNewInterstitialAvd", callbackMap, interstitialAD);
                                    callbackMap.put("adId", adId);
                                    callbackMap.put("adPlat", rootFactory.getAdPlatId());
                                    callbackMap.put("adReward", true);
                                    callBack.onAdHandle(1011, callbackMap);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });

        // Videos start muted, and the options are applied before loadAD issues the request.
        VideoOption videoOption = new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1).build();
        interstitialAD.setVideoOption(videoOption);
        interstitialAD.loadAD();

    }

    public final void reportFail(String error) {
        // With no callback, nothing is reported or logged.
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", error);
            callBack.onAdHandle(1002, map);
            AvdLogUtil.logd("GdtNewInterstitialAvd", "onErrorWithFailed: setCallback null " + callBack);
        }
    }

    @Override
    public void showAd2(Activity activity) {
        boolean isValid = interstitialAD != null && interstitialAD.isValid();
        AvdLogUtil.logd("GdtNewInterstitialAvd", "showAd: mInterstitialAD=" + interstitialAD + ", " + isValid + ", " + adLoaded + ", " + activity + ", " + (activity != null ? activity.isFinishing() : null));
        // An invalid ad is reported as a failure. A valid ad that has not rendered only sets
        // pendingShow. A rendered ad gets an optional win notification, is shown, and code 1004 is
        // sent.
        if (isValid) {
            if (adLoaded) {
                if (ecpm > 0) {
                    Map<String, Object> map = new HashMap<>();
                    int winEcpm = ecpm;
                    if(winRatio > 0){
                        // winRatio is a percentage of ecpm: ecpm 1000 with winRatio 80 gives
                        // Math.round(1000 * 80 / 100f) = 800 as expectCostPrice, while a ratio of
                        // zero or below sends the real ecpm.
                        winEcpm = Math.round(winEcpm * winRatio / 100f);
                    }
                    AvdLogUtil.logd("GdtNewInterstitialAvd", "biddingSuccess: sendWinNotification: real " + ecpm + ", " + winEcpm + ", " + adId);
                    map.put("expectCostPrice", winEcpm);
                    // The win notification is sent only when a positive ecpm was received, just
                    // before show.
                    interstitialAD.sendWinNotification(map);
                }
                interstitialAD.show(activity);
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    GdtManager.checkAdInfoExtra("GdtNewInterstitialAvd", map, interstitialAD);
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1004, map);
                }
            }
            // Cleared after a show, and set while rendering is still pending so that
            // onRenderSuccess retries the show.
            pendingShow = !adLoaded;
        } else {
            reportFail("ad invalid");
        }
    }
}
