/*
 * Requests and shows one full-screen video ad as an interstitial through the TTAdSdk, and reports
 * each stage to an AvdParallelCallBack as a numeric event with a map of details.
 * applyInterstitialAvd reads adId and win_ratio from the per-request map, then loadAd builds an
 * AdSlot and loads the ad. If AdEcpmUtil has no manager yet, the main-thread handler retries every
 * 200 ms until the SDK is ready or its init has failed. On load, the request id and a bidding
 * price are recorded, then bindFullScreenVideoAd keeps the ad, attaches listeners and sets
 * mRenderSuccess. showAd2 shows only after that; an earlier call sets mNeedShowAd so the bind step
 * shows the ad itself.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.util.AvdLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.HashMap;
import java.util.Map;

//穿山甲插屏广告
public class JrttNewInterstitialAvd extends InterstitialAvd {
    /**
     * The constructor appends the factory's plat id, so logs from instances of different plats can
     * be told apart.
     */
    public String logTag = "JrttNewInterstitialAvd";

    /**
     * Slot code id, filled only from the "adId" entry of the per-request map; if it is null or
     * empty, loading stops with error c00002.
     */
    public String adId;
    /**
     * Price of the ad actually shown, set in onAdShow only in mediation mode and sent with the
     * show and click events; otherwise it stays 0.
     */
    public int price;

    /**
     * Assigned only by bindFullScreenVideoAd after a successful load and cleared by destroy;
     * cacheCanUse and showAd2 both require it to be non-null.
     */
    public TTFullScreenVideoAd fullScreenVideoAd;

    public JrttNewInterstitialAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        supportPreRender = true;
        if (rootFactory != null) {
            // For example, a factory whose plat id is 7 gives the tag "JrttNewInterstitialAvd-7".
            logTag = logTag + "-" + rootFactory.getAdPlatId();
        }
    }

    /**
     * Intentionally a no-op: the slot id comes from the per-request map instead.
     */
    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void applyInterstitialAvd(final Context context, AvdParallelCallBack callBack, ViewGroup viewGroup, Map<String, Object> perRequestObject) {
        super.applyInterstitialAvd(context, callBack, viewGroup, perRequestObject);
        AvdLogUtil.logd(logTag, "applyInterstitialAvd " + perRequestObject);
        setContext(context);
        setCallBack(callBack);
        // Keys missing from the map leave the previous values in place, so a reused instance keeps
        // its old adId; win_ratio must be a boxed Integer or the cast throws ClassCastException.
        if (perRequestObject != null) {
            Object adId = perRequestObject.get("adId");
            if (adId != null) {
                this.adId = String.valueOf(adId);
            }
            Object winRatio = perRequestObject.get("win_ratio");
            if (winRatio != null) {
                this.winRatio = (Integer) winRatio;
            }
        }
        // TextUtils.isEmpty covers both null and "", so an absent adId entry with no earlier value
        // ends here without loading.
        if (TextUtils.isEmpty(adId)) {
            reportError("c00002", "广告位ID为空");
            return;
        }

        AvdLogUtil.logd(logTag, "applyInterstitialAvd: jrttNewInteractionId = "
                .concat(String.valueOf(adId))
                .concat(", ")
                .concat(String.valueOf(winRatio)));
        // Event 1000 with adId and adPlat is sent before any load starts, so listeners always see
        // it ahead of 1001 or 1002.
        if (this.callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", this.rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, map);
        }
        loadAd();
    }

    @Override
    public boolean cacheCanUse() {
        long cacheTime = cacheDiffTime();
        // The cache is usable only while an ad is bound and cacheDiffTime is below 3600000; e.g.
        // 3599999 passes and 3600000 fails.
        boolean isCacheCanUse = fullScreenVideoAd != null && cacheTime < 3600000L;
        AvdLogUtil.logd(logTag
                , "cacheCanUse: cacheDiffTime = "
                        .concat(String.valueOf(cacheTime))
                        .concat(", ")
                        .concat(String.valueOf(fullScreenVideoAd))
                        .concat(", ")
                        .concat(String.valueOf(adId))
                        .concat(", canUse = ")
                        .concat(String.valueOf(isCacheCanUse))
        );
        return isCacheCanUse;
    }

    @Override
    public void showAd2(Activity activity) {
        setActivity(activity);
        AvdLogUtil.logd(logTag, "showAd: mFullVideoAd=" + fullScreenVideoAd + ", mRenderSuccess=" + mRenderSuccess + ", cacheCanUse=" + cacheCanUse() + ", " + activity + ", " + (activity != null ? activity.isFinishing() : null));
        if (mRenderSuccess && fullScreenVideoAd != null) {// 弹出插屏广告
            //设置竞价结果
            if (biddingPrice > 0) {
                fullScreenVideoAd.win(null);
                fullScreenVideoAd.setPrice((double) biddingPrice);
            }
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            String ad_creative_image_url = null;
            String ad_creative_id = null;
            if (fullScreenVideoAd != null) {
                Map<String, Object> mediaExtraInfo = fullScreenVideoAd.getMediaExtraInfo();
                AvdLogUtil.logd(logTag, "showAd: mediaExtraInfo = " + mediaExtraInfo);
                // Both creative_id and image_url must be present; if either is missing, both map
                // values stay null in event 1004.
                if (mediaExtraInfo != null && !mediaExtraInfo.isEmpty() && mediaExtraInfo.containsKey("creative_id") && mediaExtraInfo.containsKey("image_url")) {
                    ad_creative_image_url = String.valueOf(mediaExtraInfo.get("image_url"));
                    ad_creative_id = String.valueOf(mediaExtraInfo.get("creative_id"));
                }
            }
            if (callBack != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("adId", adId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("ad_image_url", ad_creative_image_url);
                map.put("ad_creative_id", ad_creative_id);
                map.put("ad_request_id", getAd_request_id());
                // Fusion fields are added only in mediation mode, using values set at load or
                // updated by onAdShow.
                if (isMediation) {
                    map.put("fusionAdPlat", fusionAdPlat);
                    map.put("fusionAdId", fusionAdId);
                }
                callBack.onAdHandle(1004, map);
            }
        }
        // Trace: called before load finishes, mRenderSuccess is false, so mNeedShowAd becomes true
        // and bindFullScreenVideoAd later calls showAd2; called after, it is reset to false so no
        // second show happens.
        mNeedShowAd = !mRenderSuccess;
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd(logTag, "destroy: ".concat(String.valueOf(adId)));
        super.destroy();
        // The listener is detached first so no show, click or close callback reaches this instance
        // while it is being torn down.
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(null);
        }
        if (fullScreenVideoAd != null && fullScreenVideoAd.getMediationManager() != null) {
            fullScreenVideoAd.getMediationManager().destroy();
        }
        // Dropping pending MSG_SDK_INITIALIZING messages stops a queued retry from calling loadAd
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        fullScreenVideoAd = null;
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adNetworkId) {
        super.sendLossNotification(winPrice, lossReason, adNetworkId);
        AvdLogUtil.logd(logTag, "sendLossNotification: "
                .concat(String.valueOf(fullScreenVideoAd))
                .concat(", ")
                .concat(String.valueOf(winPrice))
                .concat(", ")
                .concat(String.valueOf(lossReason))
                .concat(", ")
                .concat(String.valueOf(adNetworkId))
        );
        // A non-positive winning price is passed as null; e.g. 0 gives null and 150 gives 150.0,
        // and the loss reason is sent as its decimal string.
        Double winPriceD = winPrice > 0 ? (double) winPrice : null;
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.loss(winPriceD, String.valueOf(lossReason), adNetworkId);
        }
    }

    /**
     * Sends event 1002 with the code, message and request id; used for an empty slot id, SDK load
     * errors and failed SDK init.
     */
    public final void reportError(String errorCode, String errorMsg) {
        AvdLogUtil.loge(logTag, "error: errorCode = "
                .concat(String.valueOf(errorCode))
                .concat(", errorMsg = ")
                .concat(String.valueOf(errorMsg))
                .concat(", adId = ")
                .concat(String.valueOf(adId))
        );
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorCode", errorCode);
            map.put("errorMsg", errorMsg);
            map.put("ad_request_id", getAd_request_id());
            callBack.onAdHandle(1002, map);
        }
    }

    /**
     * 穿山甲广告类型解析
     */
    public final String getAdTypeName(int type) {
        switch (type) {
            case 0:
                return "普通全屏视频，type=" + type;
            case 1:
                return "Playable全屏视频，type=" + type;
            case 2:
                return "纯Playable，type=" + type;
            case 3:
                return "直播流，type=" + type;
            default:
                return "未知类型+type=" + type;
        }
    }

    /**
     * Set to true by onDownloadActive and back to false by onIdle from the download listener
     * attached in bindFullScreenVideoAd.
     */
    public boolean isDownloading = false;//穿山甲相关
    /**
     * Filled on each load from the best eCPM or the "price" extra; loadAd does not reset it, so a
     * load that supplies no price keeps the previous value.
     */
    public int biddingPrice;
    public int fusionAdPlat;//穿山甲mediation相关
    public String fusionAdId;
    /**
     * Defaults to false and nothing in this class assigns it, so the mediation branches run only
     * if a caller sets it.
     */
    public boolean isMediation = false;

    public final void loadAd() {
        // Both flags are cleared so a show request or render state from an earlier load cannot
        // trigger showing before the new ad is bound.
        mRenderSuccess = false;
        mNeedShowAd = false;

        TTAdManager ttAdManager = AdEcpmUtil.getAdManager();
        //如果SDK还没有初始化好，发一个延迟消息去加载
        if (ttAdManager == null) {
            handler.removeMessages(MSG_SDK_INITIALIZING);
            handler.sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200);
            return;
        }
        TTAdNative mTTAdNative = ttAdManager.createAdNative(context);
        // Asks for a single ad with deep links allowed, an express size of 100 by 100, and a
        // mediation slot that is muted and reports detailed load errors.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(100, 100).setMediationAdSlot(
                        new MediationAdSlot.Builder()
                                .setExtraObject("show_adn_load_error_detail", true)
                                .setMuted(true)
                                .build()
                )
                .build();

        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AvdLogUtil.logd(logTag, "onError: ".concat(String.valueOf(code)).concat(", message = ").concat(String.valueOf(message)));
                // SDK load errors reach the callback as event 1002, with the SDK's numeric code
                // turned into a string.
                reportError(String.valueOf(code), message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                AvdLogUtil.logd(logTag, "onFullScreenVideoAdLoad:  广告类型：" + getAdTypeName(ad.getFullVideoAdType()));
                Map<String, Object> map = new HashMap<>();
                Map<String, Object> mediaExtraInfo = ad.getMediaExtraInfo();
                // The request id from the extra info is used first; in mediation mode a non-empty
                // id from the best eCPM replaces it.
                if (mediaExtraInfo != null && !mediaExtraInfo.isEmpty() && mediaExtraInfo.containsKey("request_id")) {
                    String requestId = String.valueOf(mediaExtraInfo.get("request_id"));
                    if (!TextUtils.isEmpty(requestId)) {
                        setAd_request_id(requestId);
                    }
                }
                MediationBaseManager mediationManager;
                if (isMediation) {
                    mediationManager = ad.getMediationManager();
                    if (mediationManager != null) {
                        MediationAdEcpmInfo bestEcpm = mediationManager.getBestEcpm();
                        if (bestEcpm != null) {
                            String rid = bestEcpm.getRequestId();
                            AvdLogUtil.logd(logTag, "onFullScreenVideoAdLoad: gromore requestId = " + rid);
                            if (!TextUtils.isEmpty(rid)) {// 如果是gromore的请求，则以gromore的请求id作为ad_request_id
                                setAd_request_id(rid);
                            }
                            // Best eCPM gives the bidding price and the fusion plat and slot,
                            // which also go into the load event map.
                            biddingPrice = AdEcpmUtil.parseEcpm(bestEcpm.getEcpm());
                            fusionAdPlat = AdEcpmUtil.getFusionAdPlat(bestEcpm);
                            fusionAdId = bestEcpm.getSlotId();
                            map.put("fusionAdId", fusionAdId);
                            map.put("fusionAdPlat", fusionAdPlat);
                        }
                    }
                    AdEcpmUtil.logMediationLoadInfo(logTag, mediationManager);
                } else {
                    AvdLogUtil.logd(logTag, "onFullScreenVideoAdLoad: mediaExtraInfo = "
                            .concat(String.valueOf(mediaExtraInfo)));
                    // Outside mediation, the price is read only when the extra info has a "price"
                    // key; otherwise biddingPrice keeps its prior value.
                    if (mediaExtraInfo != null && mediaExtraInfo.containsKey("price")) {
                        biddingPrice = AdEcpmUtil.getBiddingPrice(mediaExtraInfo);
                    }
                }
                AvdLogUtil.logd(logTag, "onFullScreenVideoAdLoad: biddingPrice = " + biddingPrice);

                // Load time is recorded before the load event, so a caller reacting to 1001
                // already sees the new load time.
                setLoadSuccessTime();
                if (callBack != null) {
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // Price is included only when positive, so listeners see no "price" key for
                    // unpriced ads.
                    if (biddingPrice > 0) {
                        map.put("price", biddingPrice);
                    }
                    map.put("ad_request_id", getAd_request_id());
                    callBack.onAdHandle(1001, map);
                }
                // Binding happens after event 1001, so a showAd2 call made inside that callback
                // sees mRenderSuccess false and is deferred through mNeedShowAd.
                bindFullScreenVideoAd(ad);
            }

            @Override
            public void onFullScreenVideoCached() {
                AvdLogUtil.logd(logTag, "onFullScreenVideoCached: ");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                AvdLogUtil.logd(logTag, "onFullScreenVideoCached: ttFullScreenVideoAd=" + ad);
            }
        });
    }

    public final void bindFullScreenVideoAd(TTFullScreenVideoAd ad) {
        fullScreenVideoAd = ad;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
            @Override
            public void onAdShow() {
                AvdLogUtil.logd(logTag, "Callback --> FullVideoAd show");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    if (isMediation) {
                        // The shown ad's eCPM may differ from the best eCPM at load, so price and
                        // fusion fields are refreshed here; if getShowEcpm is null, the earlier
                        // values are sent.
                        MediationBaseManager mediationManager = fullScreenVideoAd.getMediationManager();
                        if (mediationManager != null) {
                            AdEcpmUtil.logMediationShowInfo(logTag, mediationManager);
                            MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                            if (showEcpm != null) {
                                price = AdEcpmUtil.parseEcpm(showEcpm.getEcpm());
                                fusionAdPlat = AdEcpmUtil.getFusionAdPlat(showEcpm);
                                fusionAdId = showEcpm.getSlotId();
                            }
                            map.put("fusionAdId", fusionAdId);
                            map.put("fusionAdPlat", fusionAdPlat);
                            map.put("price", price);
                        }
                    }
                    map.put("ad_request_id", getAd_request_id());
                    callBack.onAdHandle(1006, map);
                }
            }

            @Override
            public void onAdVideoBarClick() {
                // Click event 1005 reuses the price and fusion values captured in onAdShow.
                AvdLogUtil.logd(logTag, "Callback --> FullVideoAd bar click: " + price);
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    if (isMediation) {
                        map.put("fusionAdId", fusionAdId);
                        map.put("fusionAdPlat", fusionAdPlat);
                        map.put("price", price);
                    }
                    map.put("ad_request_id", getAd_request_id());
                    callBack.onAdHandle(1005, map);
                }
            }

            @Override
            public void onAdClose() {
                AvdLogUtil.logd(logTag, "Callback --> FullVideoAd close");
                if (callBack != null) {
                    // Closing is reported only through onAdDismissed, not as a numbered event.
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onVideoComplete() {
                AvdLogUtil.logd(logTag, "Callback --> FullVideoAd complete");
            }

            @Override
            public void onSkippedVideo() {
                AvdLogUtil.logd(logTag, "Callback --> FullVideoAd skipped");
            }
        });
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                isDownloading = false;
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AvdLogUtil.logd(logTag, "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                if (!isDownloading) {
                    isDownloading = true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                AvdLogUtil.logd(logTag, "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                AvdLogUtil.logd(logTag, "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AvdLogUtil.logd(logTag, "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AvdLogUtil.logd(logTag, "onInstalled fileName=" + fileName + ",appName=" + appName);
            }
        });
        // Render success is set only after both listeners are attached, so the ad is never shown
        // without its callbacks in place.
        mRenderSuccess = true;
        // Uses the activity stored by the deferred showAd2 call, so the ad appears on the screen
        // that asked for it.
        if (mNeedShowAd) { // 如果需要显示，则显示广告
            showAd2(activity);
        }
    }

    private final static int MSG_SDK_INITIALIZING = 3;//SDK还在初始化
    /**
     * Bound to the main looper, so retries and the loadAd calls they make run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SDK_INITIALIZING://SDK还在初始化，延迟200ms去load
                    TTAdManager ttAdManager = AdEcpmUtil.getAdManager();
                    AvdLogUtil.logd(logTag, "handleMessage: ttAdManager=" + ttAdManager);
                    if (ttAdManager == null) {//还在初始化
                        // The SDK is still initializing: the old message is dropped and another
                        // 200 ms retry is queued, so polling continues without stacking messages.
                        removeMessages(MSG_SDK_INITIALIZING);
                        sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200);
                        return;
                    }
                    // A non-null manager does not prove success; a failed init ends the retries
                    // with error c00001 instead of loading.
                    boolean initSuccess = TTAdSdk.isInitSuccess();//是否初始化成功
                    AvdLogUtil.logd(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                    if (initSuccess) {
                        loadAd();
                    } else {
                        reportError("c00001", "初始化异常");
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
