/*
 * Loads one splash ad through the openadsdk library and reports each stage to the caller through
 * callback codes. applySplashAd reads options from the map, stores the default container and calls
 * requestSplashAd. If the ad manager is not ready yet, the handler polls every 200 ms until it is.
 * Once the SDK loads, the render-success callback keeps the ad, records its request id and bidding
 * price, attaches show, click and close listeners and reports code 1001. Later, showAd puts the ad
 * view into a container and reports 1004. The fields splashAd, biddingPrice, price, fusionAdPlat
 * and fusionAdId are written by the SDK callbacks and read by showAd, cacheCanUse and
 * sendLossNotification.
 */
package com.android.app.content.avds.jrttnew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import java.util.HashMap;
import java.util.Map;

public class JrttNewSplashAd extends SplashAvd {

    public String logTag = "JrttNewSplashAd";
    /**
     * The constructor replaces this object when the factory reports a positive platform id, so the
     * second argument 31 only remains when there is no such id.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(4, 31);
    public ViewGroup splashContainer;
    // 调用方传入的默认容器
    public ViewGroup defaultContainer;

    public long delayMillis = 500L;
    // 开屏到达后，是否隐藏当前界面，默认不隐藏
    public boolean splashViewGone = false;
    // 该开屏是否显示跳过，默认显示
    public boolean showJump = true;

    public int placeId;
    /**
     * When true, request ids, prices and the fusion platform and slot come from the mediation
     * manager's eCPM info. When false, the price comes from the ad's media extra info.
     */
    public boolean fusionEnabled = false;
    public int useType = 1;
    /**
     * This is the slot code id sent to the SDK, and it is copied into every map passed to
     * onAdHandle.
     */
    public String adId = null;
    /**
     * Set only in onSplashRenderSuccess. showAd, cacheCanUse and sendLossNotification all do
     * nothing with the ad while this is null.
     */
    public CSJSplashAd splashAd;
    public TTAdNative adNative;

    /**
     * Filled when rendering succeeds. A positive value is added to the load report, and showAd
     * passes it to setPrice and win before attaching the view.
     */
    public int biddingPrice;

    /**
     * This is the eCPM read at the moment the ad is shown, and it is reused by the later click
     * report.
     */
    public int price;
    /**
     * Written first from the best eCPM at render time and written again from the shown eCPM in
     * onSplashAdShow.
     */
    public int fusionAdPlat;
    public String fusionAdId;

    /**
     * This delegates with a null map and then enables pre-rendering, which the two-argument
     * constructor does not do.
     */
    public JrttNewSplashAd(AvdsFactory factory) {
        this(factory, null);
        supportPreRender = true;
    }

    public JrttNewSplashAd(AvdsFactory factory, Map<String, Object> map) {
        super(factory);
        isSupportNewCallBack = true;
        // With a positive platform id, for example 7, the statistics data uses 7 and the log tag
        // becomes "JrttNewSplashAd-7".
        if (factory != null && factory.getAdPlatId() > 0) {
            AvdLogUtil.logd(logTag, "JrttNewSplashAd: rootFactory.getAdPlatId() = " + factory.getAdPlatId());
            tongjiData = new Avds_TongjiData(4, factory.getAdPlatId());
            logTag = logTag + "-" + factory.getAdPlatId();
        }
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup splashContainer) {
        applySplashAd(context, callBack, splashContainer, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack,
                              ViewGroup splashContainer, Map<String, Object> map) {
        super.applySplashAd(context, callBack, splashContainer, map);
        AvdLogUtil.logd(logTag, "apply JrttNewSplashAd " + placeId + ", " + map);
        // Context and callback must be set before requestSplashAd, because the request and every
        // listener read them.
        setContext(context);
        setCallBack(callBack);
        // String.valueOf turns an Integer id such as 123 into "123". "show_jump" must hold a
        // Boolean and "win_ratio" an Integer, or the casts throw before the try below is reached.
        if (null != map) {
            Object iTadId = map.get("adId");
            Object isShowJump = map.get("show_jump");
            if (iTadId != null) {
                adId = String.valueOf(iTadId);
            }
            if (isShowJump != null) {
                showJump = (boolean) isShowJump;
            }
            Object objWiRatio = map.get("win_ratio");
            if (null != objWiRatio) {
                winRatio = (int) objWiRatio;
            }
        }
        AvdLogUtil.logd(logTag, "applySplashAd: jrttNewSplashId = " + adId + ", " + winRatio);
        tongjiData.splashId = adId;
        // Stored so that showAd with a null group, and the "adView" entries in the load and show
        // reports, have a container to use.
        this.defaultContainer = splashContainer;
        // Exceptions from the request are only printed, so the caller gets no 1002 report for
        // them.
        try {
            requestSplashAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestSplashAd() {
        TTAdManager ttAdManager = AdEcpmUtil.getAdManager();
        // If the manager is not available yet, retry through message 3 after 200 ms. Removing any
        // pending message first keeps a single retry queued.
        if (null == ttAdManager) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200);
            return;
        }
        // Code 1000 tells the caller that a request is starting for this slot and platform.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> request = new HashMap<String, Object>();
            request.put("adId", adId);
            request.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, request);
        }
        adNative = ttAdManager.createAdNative(context.getApplicationContext());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // getRealMetrics covers the whole display, so this height can exceed dm.heightPixels.
        int screenHeight = getScreenHeight(context);
        AvdLogUtil.logd(logTag, "toServer: "
                + dm.widthPixels + ", " + dm.heightPixels + ", " + screenHeight);
        // Sizes leave 80 dp at the bottom. For example, at density 3 on a 1080x2400 screen, the
        // image size is 1080x2160 px (80 dp = 240 px) and the express size is 360x720 dp.
        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(dm.widthPixels, screenHeight - dpToPx(context, 80));
        builder.setExpressViewAcceptedSize(pxToDp(context, dm.widthPixels)
                , pxToDp(context, screenHeight) - 80);
        // The mediation slot asks for muted playback and for detailed per-network load errors.
        MediationAdSlot mediationAdSlot = new MediationAdSlot
                .Builder()
                .setExtraObject("show_adn_load_error_detail", true)
                .setMuted(true)
                .build();
        AdSlot adSlot = builder.setMediationAdSlot(mediationAdSlot).build();

        // The trailing 5000 is the load timeout in milliseconds. Only render success makes the ad
        // usable; load success just logs.
        adNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                    @Override
                    public void onSplashRenderSuccess(final CSJSplashAd splashAd) {
                        AvdLogUtil.logd(logTag, "onSplashRenderSuccess: " + splashAd);
                        // A null ad returns without any report, so the caller hears neither 1001
                        // nor 1002 in that case.
                        if (null == splashAd) {
                            return;
                        }
                        JrttNewSplashAd.this.splashAd = splashAd;
                        if (!showJump) {
                            splashAd.hideSkipButton();
                        }
                        // The request id comes first from media extra info. With fusion enabled, a
                        // non-empty request id from the best eCPM replaces it.
                        Map<String, Object> mediaExtraInfo = splashAd.getMediaExtraInfo();
                        AvdLogUtil.logd(logTag, "onSplashRenderSuccess: mediaExtraInfo = " + mediaExtraInfo);
                        if (null != mediaExtraInfo && !mediaExtraInfo.isEmpty()
                                && mediaExtraInfo.containsKey("request_id")) {
                            String requestId = String.valueOf(mediaExtraInfo.get("request_id"));
                            if (!TextUtils.isEmpty(requestId)) {
                                setAd_request_id(requestId);
                            }
                        }

                        if (fusionEnabled) {
                            MediationBaseManager manager = splashAd.getMediationManager();
                            if (manager != null) {
                                MediationAdEcpmInfo mediationAdEcpmInfo = manager.getBestEcpm();
                                if (null != mediationAdEcpmInfo) {
                                    String requestId = mediationAdEcpmInfo.getRequestId();
                                    AvdLogUtil.logd(logTag, "onSplashRenderSuccess: requestId = " + requestId);
                                    if (!TextUtils.isEmpty(requestId)) {
                                        setAd_request_id(requestId);
                                    }
                                }
                            }
                        }

                        // These listeners fire after showAd has placed the view, and each one
                        // returns early when no callback is set.
                        splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                            @Override
                            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                                //开屏广告展示后的回调
                                AvdLogUtil.logd(logTag, "onSplashAdShow: ");
                                if (null == callBack) {
                                    return;
                                }
                                // Code 1006 reports the actual impression. With fusion enabled,
                                // the shown eCPM replaces the price, platform and slot values. If
                                // the info is null, the earlier values are sent instead.
                                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                                    Map<String, Object> showMap = new HashMap<String, Object>();
                                    showMap.put("adId", adId);
                                    showMap.put("adPlat", rootFactory.getAdPlatId());
                                    showMap.put("adView", defaultContainer);
                                    if (fusionEnabled) {
                                        MediationBaseManager manager = csjSplashAd.getMediationManager();
                                        if (manager != null) {
                                            AdEcpmUtil.logShowInfo(logTag, manager);
                                            MediationAdEcpmInfo info = manager.getShowEcpm();
                                            if (info != null) {
                                                price = AdEcpmUtil.parseEcpm(info.getEcpm());
                                                String requestId = info.getRequestId();
                                                AvdLogUtil.logd(logTag, "onSplashAdShow: requestId = " + requestId);
                                                fusionAdPlat = AdEcpmUtil.getFusionAdPlat(info);
                                                fusionAdId = info.getSlotId();
                                            }
                                            showMap.put("price", price);
                                            showMap.put("fusionAdPlat", fusionAdPlat);
                                            showMap.put("fusionAdId", fusionAdId);
                                        }
                                    }
                                    showMap.put("ad_request_id", getAd_request_id());
                                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, showMap);
                                }
                            }

                            // The click report (1005) reuses the price and fusion values captured
                            // when the ad was shown.
                            @Override
                            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                                //开屏广告点击后的回调
                                AvdLogUtil.logd(logTag, "onSplashAdClick：" + csjSplashAd);
                                if (null == callBack) {
                                    return;
                                }
                                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                                    Map<String, Object> clickMap = new HashMap<String, Object>();
                                    clickMap.put("adId", adId);
                                    clickMap.put("adPlat", rootFactory.getAdPlatId());
                                    if (fusionEnabled) {
                                        clickMap.put("fusionAdPlat", fusionAdPlat);
                                        clickMap.put("fusionAdId", fusionAdId);
                                        clickMap.put("price", price);
                                    }
                                    clickMap.put("ad_request_id", getAd_request_id());
                                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, clickMap);
                                }
                            }

                            @Override
                            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeCode) {
                                //开屏广告点击关闭的回调
                                AvdLogUtil.logd(logTag, "onSplashAdClose: "
                                        + csjSplashAd + ", " + closeCode);
                                if (null == callBack) {
                                    return;
                                }
                                // A close code of 1 is passed on as dismissal 1, and any other
                                // code is passed on as dismissal 2.
                                if (closeCode == 1) {
                                    callBack.onAdDismissed(1);
                                } else {
                                    callBack.onAdDismissed(2);
                                }
                            }
                        });
                        // The fusion platform and slot go into the load map only when the best
                        // eCPM info exists. Without fusion, biddingPrice changes only if media
                        // extra info has a "price" key; otherwise it keeps its earlier value,
                        // which starts at 0.
                        Map<String, Object> loadMap = new HashMap<String, Object>();
                        if (fusionEnabled) {
                            MediationBaseManager manager = splashAd.getMediationManager();
                            if (manager != null) {
                                MediationAdEcpmInfo info = manager.getBestEcpm();
                                if (info != null) {
                                    biddingPrice = AdEcpmUtil.parseEcpm(info.getEcpm());
                                    fusionAdPlat = AdEcpmUtil.getFusionAdPlat(info);
                                    fusionAdId = info.getSlotId();
                                    loadMap.put("fusionAdId", fusionAdId);
                                    loadMap.put("fusionAdPlat", fusionAdPlat);
                                }
                            }
                            AdEcpmUtil.logLoadInfo(logTag, manager);
                        } else {
                            AvdLogUtil.logd(logTag, "setSplashInteractionListener: mediaExtraInfo = " + mediaExtraInfo);
                            if (null != mediaExtraInfo
                                    && mediaExtraInfo.containsKey("price")) {
                                biddingPrice = AdEcpmUtil.getPrice(mediaExtraInfo);
                            }
                        }
                        AvdLogUtil.logd(logTag, "setSplashInteractionListener: biddingPrice = " + biddingPrice);
                        setLoadSuccessTime();
                        // Code 1001 reports a ready ad. The price is included only when it is
                        // positive, so a zero price is left out.
                        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                            loadMap.put("adId", adId);
                            loadMap.put("adPlat", rootFactory.getAdPlatId());
                            if (biddingPrice > 0) {
                                loadMap.put("price", biddingPrice);
                            }
                            loadMap.put("adView", defaultContainer);
                            loadMap.put("ad_request_id", getAd_request_id());
                            ((AvdSplashCallBackImp) callBack).onAdHandle(1001, loadMap);
                        }
                    }

                    @Override
                    public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError error) {
                        AvdLogUtil.logd(logTag, "onSplashRenderFail: " + error);
                        onErrorWithFailed(error.getMsg(), error.getCode());
                    }

                    @Override
                    public void onSplashLoadSuccess(final CSJSplashAd splashAd) {
                        AvdLogUtil.logd(logTag, "onSplashLoadSuccess: " + splashAd);
                    }

                    @Override
                    public void onSplashLoadFail(final CSJAdError error) {
                        AvdLogUtil.logd(logTag, "onSplashLoadFail: " + error + ", " + adId);
                        onErrorWithFailed(error.getMsg(), error.getCode());
                    }
                }, 5000
        );
    }

    /**
     * Reports code 1002 with the message and code joined by an underscore, so the handler's
     * SDK-init failure arrives as "init failed_1001".
     */
    public final void onErrorWithFailed(String msg, int code) {
        AvdLogUtil.logd(logTag, "onErrorWithFailed:  " + msg + "_" + code + ", " + adId);
        if (callBack == null) {
            return;
        }
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> errorMap = new HashMap<String, Object>();
            errorMap.put("adId", adId);
            errorMap.put("adPlat", rootFactory.getAdPlatId());
            errorMap.put("errorMsg", msg + "_" + code);
            errorMap.put("ad_request_id", getAd_request_id());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, errorMap);
        }
    }

    /**
     * Returns the full physical height from the default display, through the WindowManager
     * service.
     */
    public static int getScreenHeight(Context context) {
        int heightPixels;
        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getRealMetrics(outMetrics);
        heightPixels = outMetrics.heightPixels;
        return heightPixels;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 80 dp at density
     * 2.625 gives 210.5, which becomes 210.
     */
    public int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void destory() {
        super.destory();
        AvdLogUtil.logd(logTag, tongjiData.supplier + " destory called " + callBack + ", " + splashContainer);
        // Clearing every handler message stops a pending SDK-ready retry from starting a request
        // after destroy.
        handler.removeCallbacksAndMessages(null);
        if (null != splashContainer) {
            splashContainer.removeAllViews();
        }
        // The mediation manager is released only when a rendered ad exists and reports a manager.
        if (null != splashAd && null != splashAd.getMediationManager()) {
            splashAd.getMediationManager().destroy();
        }
    }

    @Override
    public void sendLossNotification(int winnerPrice, int lossCode, String ext) {
        super.sendLossNotification(winnerPrice, lossCode, ext);
        AvdLogUtil.logd(logTag, "sendLossNotification: " + splashAd + ", " + winnerPrice + ", " + lossCode + ", " + ext);
        if (null != splashAd) {
            Double price = null;
            if (winnerPrice > 0) {
                price = (double) winnerPrice;
            }
            splashAd.loss(price, String.valueOf(lossCode), ext);
        }
    }

    @Override
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        super.showAd(viewGroup);
        // A null argument falls back to the container given to applySplashAd. Nothing is attached
        // unless both an ad and a container exist.
        this.splashContainer = null != viewGroup ? viewGroup : defaultContainer;
        AvdLogUtil.logd(logTag, "showAd " + viewGroup + ", " + splashContainer + ", " + splashAd);
        if (splashAd != null && splashContainer != null) {
            // The win is reported with the bidding price before the view is attached, and only
            // when the price is positive.
            if (biddingPrice > 0) {
                AvdLogUtil.logd(logTag, "showAd: biddingPrice = " + biddingPrice);
                splashAd.setPrice((double) biddingPrice);
                splashAd.win(null);
            }
            // The container is emptied, and the SDK view is detached from any previous parent,
            // because Android's addView throws if the child already has a parent.
            splashContainer.removeAllViews();
            View view = splashAd.getSplashView();
            ViewGroup viewGroup1 = (ViewGroup) view.getParent();
            if (viewGroup1 != null) {
                if (viewGroup1.getChildCount() > 0) {
                    viewGroup1.removeView(view);
                }
            }
            splashContainer.addView(view);
            // Both values stay null unless the media extra info has both "creative_id" and
            // "image_url".
            String adCreativeId = null;
            String adImageUrl = null;
            if (null != splashAd) {
                Map<String, Object> mediaExtraInfo = splashAd.getMediaExtraInfo();
                AvdLogUtil.logd(logTag, "showAd: mediaExtraInfo = " + mediaExtraInfo);
                if (null != mediaExtraInfo && !mediaExtraInfo.isEmpty()) {
                    if (mediaExtraInfo.containsKey("creative_id") && mediaExtraInfo.containsKey("image_url")) {
                        adImageUrl = String.valueOf(mediaExtraInfo.get("image_url"));
                        adCreativeId = String.valueOf(mediaExtraInfo.get("creative_id"));
                    }
                }
            }
            // The chosen container becomes the default, so the later 1006 show report names the
            // same view. Code 1004 reports that the ad was placed.
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                defaultContainer = splashContainer;
                Map<String, Object> showMap = new HashMap<String, Object>();
                showMap.put("adId", adId);
                showMap.put("adPlat", rootFactory.getAdPlatId());
                showMap.put("adView", splashContainer);
                showMap.put("show_jump", showJump);
                showMap.put("ad_image_url", adImageUrl);
                showMap.put("ad_creative_id", adCreativeId);
                showMap.put("ad_request_id", getAd_request_id());
                if (fusionEnabled) {
                    showMap.put("fusionAdPlat", fusionAdPlat);
                    showMap.put("fusionAdId", fusionAdId);
                }
                ((AvdSplashCallBackImp) callBack).onAdHandle(1004, showMap);
            }
        }
    }

    @Override
    public boolean cacheCanUse() {
        // A cached ad is usable only while it exists and is less than 3,600,000 ms, one hour, old.
        // For example, 3,599,999 ms passes and 3,600,000 ms fails.
        long cacheDiffTime = cacheDiffTime();
        boolean canUse = splashAd != null && cacheDiffTime < 3600000L;
        AvdLogUtil.logd(logTag, "cacheCanUse: cacheDiffTime = " + cacheDiffTime + ", " + splashAd + ", " + adId + ", canUse = " + canUse);
        return canUse;
    }

    @Override
    public void setSplashViewGone() {
        AvdLogUtil.logd(logTag, "setSplashViewGone");
        // This only records the flag.
        splashViewGone = true;
    }

    @Override
    public void setUseType(int useType) {
        this.useType = useType;
    }

    /**
     * A density of zero or less is treated as 1 to avoid dividing by it. For example, 1080 px at
     * density 3 gives 360.5, which becomes 360 dp.
     */
    public int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        if (scale <= 0) {
            scale = 1;
        }
        return (int) (pxValue / scale + 0.5f);
    }

    // 等待 SDK 初始化完成后再请求广告
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 3 polls on the main thread. A missing manager queues another check in 200
            // ms. A present manager with a successful SDK init runs requestSplashAd again. A
            // present manager whose init did not succeed stops polling and reports failure 1002.
            switch (msg.what) {
                case 3:
                    TTAdManager ttAdManager = AdEcpmUtil.getAdManager();
                    AvdLogUtil.logd(logTag, "handleMessage: ttAdManager=" + ttAdManager);
                    if (null == ttAdManager) {
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 200L);
                    } else {
                        boolean initSuccess = TTAdSdk.isInitSuccess();
                        AvdLogUtil.logd(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                        if (initSuccess) {
                            requestSplashAd();
                        } else {
                            onErrorWithFailed("init failed", 1001);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
