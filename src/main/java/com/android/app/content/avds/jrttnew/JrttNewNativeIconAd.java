/*
 * Loads one native feed ad from the ad SDK, checks it, builds an icon-style ad view from it and
 * reports each stage to the caller's callback. applyNativeAd stores the context and callback and
 * calls requestAd, which polls every 200 ms through the main-thread handler until AdEcpmUtil
 * returns an ad manager. A valid load leads to renderAd and then showAd unless parallel loading is
 * enabled. Any error goes through reportError, which notifies the callback and then calls destroy,
 * clearing the shared context, callback and pending messages. Callbacks that are AvdCallBackImp
 * get numbered onHandle events with maps; plain AvdCallBack gets onAdLoaded, onAdclick or onError.
 */
package com.android.app.content.avds.jrttnew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.GourdAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JrttNewNativeIconAd extends GourdAvd {
    private static final int MSG_REQUEST_TIME_OUT = 2;//请求广告超时
    private static final int MSG_SDK_INITIALIZING = 3;//SDK正在初始化
    public String logTag = "JrttNewNativeIconAvd";
    /**
     * Statistics object sent as "tongji_data" in every map passed to the callback, so the caller
     * can match events to this ad source.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 31);
    /**
     * Default slot code; applyNativeAd replaces it when the caller's map has an "adId" entry.
     */
    public String adId = "915259195";

    public TTAdNative adNative;
    public TTFeedAd feedAd;
    public ViewGroup adView;

    public AdSlot adSlot;
    /**
     * Compared against 3 in onFeedAdLoad: starting from zero, invalid results trigger up to three
     * more requests, and a fourth invalid result is reported as an error.
     */
    public int retryCount;//广告校验失败时重新请求的次数
    /**
     * Ads that have already triggered event 107, so repeated onAdShow calls for the same ad are
     * reported once.
     */
    public List<TTNativeAd> shownAds = new ArrayList<>();//已经上报的广告

    public JrttNewNativeIconAd(AvdsFactory factory) {
        super(factory);
        AvdLogUtil.logd(logTag, "JrttNewNativeAd: this = " + this);
        isSupportNewCallBack = true;//新版回调
        // Falls back to the factory's application context so the field is set before applyNativeAd
        // supplies an Activity.
        if (context == null) {
            context = factory.getApplictionContext();
        }
        AvdLogUtil.logd(logTag, "context: " + context);
        if (isAward) {
            adId = "915259195";
        }
    }

    /**
     * Has no effect; the slot to load is chosen only by adId.
     */
    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callback) {
        // With parallel support off, onFeedAdLoad renders and shows the ad as soon as it passes
        // the checks.
        supportParallel = false;
        applyNativeAd(context, callback, null);
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callback, Map<String, Object> objectMap) {
        AvdLogUtil.logd(logTag, "apply JrttNewNativeAd " + callback);
        // Non-Activity contexts or a null callback end the call silently: nothing is requested and
        // no error is reported.
        if (!(context instanceof Activity) || callback == null) {
            return;
        }
        setContext(context);
        setCallback(callback);
        if (objectMap != null) {
            Object adIdObject = objectMap.get("adId");
            if (adIdObject != null) {
                adId = String.valueOf(adIdObject);
            }
        }
        // Event 100 is sent before the request starts, carrying the statistics object and the ad
        // id in use.
        if (callback instanceof AvdCallBackImp) {
            AvdCallBackImp callbackImp = (AvdCallBackImp) this.callback;
            Map<String, Object> objectMap2 = new HashMap<>();
            objectMap2.put("tongji_data", tongjiData);
            objectMap2.put("ad_id", adId);
            callbackImp.onHandle(100, objectMap2);
        }

        AvdLogUtil.logd(logTag, "applyNativeAd: jrttNewNativeId = " + adId);
        requestAd();
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }

    @Override
    public void setAwardType(boolean isAward) {
        this.isAward = isAward;
    }

    @Override
    public void whenShow() {

    }

    @Override
    public void showAd() {
        super.showAd();
        AvdLogUtil.logd(logTag, "showAd: " + mRenderSuccess);
        // mRenderSuccess is set by renderAd, so showAd does nothing until the view has been built.
        if (!mRenderSuccess) {
            //需要展示广告 但是广告没有加载
            return;
        }

        // AvdCallBackImp receives event 102 with the view, title and request id; other callbacks
        // receive just the view and statistics.
        if (callback != null) {
            if (adView != null) {
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                    Map<String, Object> objectMap2 = new HashMap<>();
                    objectMap2.put("ad_view", adView);
                    objectMap2.put("tongji_data", tongjiData);
                    objectMap2.put("ad_id", adId);
                    objectMap2.put("ad_title", ad_title);
                    //获取 requestId
                    objectMap2.put("ad_request_id", getAd_request_id());
                    callbackImp.onHandle(102, objectMap2);
                } else {
                    callback.onAdLoaded(adView, tongjiData);
                }
            }
        }
    }

    @Override
    public void destroy() {
        if (feedAd != null) {
            feedAd.destroy();
        }
        // Dropping queued messages stops the 200 ms SDK polling from calling requestAd again after
        // the ad has been torn down.
        handler.removeCallbacksAndMessages(null);
        // With the context cleared, a load result that arrives later returns early in onFeedAdLoad
        // instead of rendering.
        context = null;
        callback = null;
    }

    @Override
    public void registerForViewInteraction(View view, List<View> viewList) {

    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> viewList) {

    }

    /**
     * Bound to the main looper, so the delayed retries and any requestAd they start run on the UI
     * thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            switch (msgWhat) {
                case MSG_REQUEST_TIME_OUT://超时
                    reportError("JrttNew request ad out of time!!!");
                    break;
                case MSG_SDK_INITIALIZING://正在初始化
                    TTAdManager adManager = AdEcpmUtil.getAdManager();
                    // The manager is still missing, so the message is rescheduled; the shown code
                    // sets no limit on how many times this repeats.
                    if (adManager == null) {
                        removeMessages(MSG_SDK_INITIALIZING);
                        sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200);//200毫秒重新尝试一遍
                    } else {
                        boolean sdkInit = TTAdSdk.isInitSuccess();//true初始化已完成
                        AvdLogUtil.logd(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + sdkInit);
                        // Once a manager exists, the request is repeated only if SDK
                        // initialisation succeeded; otherwise the failure goes through the normal
                        // error path.
                        if (sdkInit) {
                            requestAd();
                        } else {
                            reportError("init failed");//报告失败
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //上报错误
    public void reportError(String errorMsg) {
        // An empty or null message is replaced so the callback always gets readable text.
        if (TextUtils.isEmpty(errorMsg)) {
            AvdLogUtil.logd(logTag, "error info is empty");
            errorMsg = "empty error info";
        }
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                Map<String, Object> objectMap = new HashMap<>();
                objectMap.put("tongji_data", tongjiData);
                objectMap.put("ad_id", adId);
                objectMap.put("ERROR_MSG", errorMsg);
                // The SDK error code is not passed on; -1 is sent for every error from this class.
                objectMap.put("ERROR_CODE", -1);//无具体错误码
                objectMap.put("ad_request_id", getAd_request_id());
                callbackImp.onHandle(105, objectMap);
            } else {
                callback.onError(errorMsg, -1);
            }
        }
        // Tearing down after reporting means the callback gets no further events from this
        // instance.
        destroy();
    }

    //请求(请求在线广告)
    public void requestAd() {
        TTAdManager adManager = AdEcpmUtil.getAdManager();
        // Without a manager the request is deferred: any queued poll is removed first so only one
        // 200 ms retry is pending.
        if (adManager == null) {
            handler.removeMessages(MSG_SDK_INITIALIZING);
            handler.sendEmptyMessageDelayed(MSG_SDK_INITIALIZING, 200);
            return;
        }
        adNative = adManager.createAdNative(context);//创建对象

        // Requests deep-link support and an accepted image size of 600 by 300.
        adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)//是否支持DeepLink
                .setImageAcceptedSize(600, 300)
                .build();
        AvdLogUtil.logd(logTag, "toServer: " + adNative + ", " + adId);
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int errorCode, String message) {
                AvdLogUtil.logd(logTag, "onError: code = " + errorCode + " message = " + message);
                // Cancels the timeout message so a late timeout cannot report a second error.
                handler.removeMessages(MSG_REQUEST_TIME_OUT);
                reportError(message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ttFeedAdList) {
                // Destroy has already run, so the result is dropped without notifying anyone.
                if (context == null) {
                    return;
                }
                handler.removeMessages(MSG_REQUEST_TIME_OUT);
                AvdLogUtil.logd(logTag, "onFeedAdLoad: ");
                //广告list为空 或者 广告类型错误 或者 图片列表为空 或者 图片为null或者无效
                if (!isValidFeedAd(ttFeedAdList)) {
                    if (retryCount < 3) {
                        retryCount++;
                        requestAd();
                    } else {
                        reportError("image is empty");
                    }
                    return;
                }
                // Only the first ad is used, the same one isValidFeedAd checked.
                feedAd = ttFeedAdList.get(0);
                Map map = feedAd.getMediaExtraInfo();
                AvdLogUtil.logd(logTag, "onFeedAdLoad: mediaExtraInfo = " + map);
                // The request id is copied only when the extra info has a non-empty "request_id";
                // otherwise the value already stored is kept and sent in later events.
                if (map != null && !map.isEmpty() && map.containsKey("request_id")) {
                    String requestId = String.valueOf(map.get("request_id"));
                    if (!TextUtils.isEmpty(requestId)) {
                        setAd_request_id(requestId);
                    }
                }

                // Event 101 and then event 109 are sent with the same content, both only to
                // AvdCallBackImp callbacks.
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                    Map<String, Object> objectMap = new HashMap<>();
                    objectMap.put("tongji_data", tongjiData);
                    objectMap.put("ad_id", adId);
                    objectMap.put("ad_request_id", getAd_request_id());
                    callbackImp.onHandle(101, objectMap);
                }

                //广告加载上报
                if (callback != null && callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                    Map<String, Object> objectMap = new HashMap<>();
                    objectMap.put("tongji_data", tongjiData);
                    objectMap.put("ad_id", adId);
                    //获取 requestId
                    objectMap.put("ad_request_id", getAd_request_id());
                    callbackImp.onHandle(109, objectMap);
                }

                // When parallel loading is on, the caller must call renderAd and showAd itself.
                if (!supportParallel) {//不支持并行请求
                    renderAd();//渲染广告
                    showAd();//显示广告
                }
            }
        });
    }

    //渲染部分
    @Override
    public void renderAd() {
        AvdLogUtil.logd(logTag, "renderAd: " + feedAd);
        // Reached when renderAd is called before a valid load or after destroy; reported as an
        // error.
        if (feedAd == null) {
            reportError("renderAd null");
            return;
        }
        String adTitle = feedAd.getTitle();
        int interactionType = feedAd.getInteractionType();
        if (!TextUtils.isEmpty(adTitle)) {
            ad_title = adTitle;
        }
        // Compares the SDK interaction type with 4; the result is stored in the inherited isApp
        // field.
        isApp = interactionType == 4;
        // The layout and view ids are looked up by name at runtime through ObtainData, so they
        // must exist in the host's resources.
        adView = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("layout_nativead_icon", context), null);
        TextView titleTv = adView.findViewById(ObtainData.idOfId("adv_title", context));
        ImageView adLogoIv = adView.findViewById(ObtainData.idOfId("ad_icon", context));
        TextView adSignTv = adView.findViewById(ObtainData.idOfId("ad_sign", context));
        adSignTv.setVisibility(View.VISIBLE);

        if (titleTv != null) {
            titleTv.setText(adTitle);
        }
        AvdLogUtil.logd(logTag, "onFeedAdLoad: ad_title = " + ad_title + ", mAdLogo=" + mAdLogo + ",isApp=" + isApp);
        // The icon is loaded only when the ad has one; the image list checked in isValidFeedAd is
        // not used here.
        if (feedAd.getIcon() != null) {
            //加载图
            String url = feedAd.getIcon().getImageUrl();
            AvdLogUtil.logd(logTag, "renderAd: imageUrl=" + url);
            GlideReflectingUtil.setImageDrawable(context, feedAd.getIcon().getImageUrl(), adLogoIv, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    AvdLogUtil.logd(logTag, "onLoadingComplete: ");
                    // On load completion showAd is called again if mNeedShowAd is set, which can
                    // repeat event 102 after the one sent right after rendering.
                    mRenderSuccess = true;
                    if (mNeedShowAd) {//需要展示时展示广告
                        showAd();//展示广告
                    }
                }

                @Override
                public void onLoadingFailed() {
                    // A failed icon load reports an error and destroys the ad even if the view was
                    // already shown.
                    reportError("image loading failed");
                }
            });
        }
        // Set before the icon finishes loading, so the showAd call that follows renderAd in
        // onFeedAdLoad shows the view at once.
        mRenderSuccess = true;

        // The same three views are passed as both click views and creative views when registering
        // with the SDK.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(titleTv);
        clickViewList.add(adLogoIv);
        clickViewList.add(adSignTv);

        feedAd.registerViewForInteraction(adView, clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                AvdLogUtil.logd(logTag, "onAdClicked: ");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AvdLogUtil.logd(logTag, "onAdCreativeClick: ");
                // A creative click is reported as event 103, or through onAdclick for plain
                // callbacks; a plain click is only logged.
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                        Map<String, Object> objectMap = new HashMap<>();
                        objectMap.put("tongji_data", tongjiData);
                        objectMap.put("ad_id", adId);
                        objectMap.put("ad_request_id", getAd_request_id());
                        callbackImp.onHandle(103, objectMap);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                AvdLogUtil.logd(logTag, "onAdShow: ");
                // Exposure is reported only to AvdCallBackImp callbacks, and shownAds keeps each
                // ad from being reported twice.
                if (callback instanceof AvdCallBackImp) {
                    AvdLogUtil.logd(logTag, "onADExposure: " + ad);
                    if (shownAds.contains(ad)) {
                        AvdLogUtil.logd(logTag, "onAdShow: has onAdShow " + ad);
                        return;
                    }
                    shownAds.add(ad);
                    AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                    Map<String, Object> objectMap = new HashMap<>();
                    objectMap.put("tongji_data", tongjiData);
                    objectMap.put("ad_id", adId);
                    //获取 requestId
                    objectMap.put("ad_request_id", getAd_request_id());
                    callbackImp.onHandle(107, objectMap);
                }
            }
        });
    }

    //判断广告有效性
    public boolean isValidFeedAd(List<TTFeedAd> ttFeedAds) {
        AvdLogUtil.logd(logTag, "checkAd: ");
        // Each check logs its reason and returns false, which leads onFeedAdLoad to retry; only
        // the first ad is inspected.
        if (ttFeedAds == null || ttFeedAds.isEmpty()) {
            AvdLogUtil.logd(logTag, "ad list is empty");
            return false;
        }
        TTFeedAd ttFeedAd = ttFeedAds.get(0);
        if (ttFeedAd == null) {
            AvdLogUtil.logd(logTag, "ttFeedAd null");
            return false;
        }
        int imageMode = ttFeedAd.getImageMode();//获取图片素材类型
        AvdLogUtil.logd(logTag, "checkAd: imageMode = " + imageMode);
        // Any image mode other than 3 or 5 is treated as invalid.
        if (imageMode != 3
                && imageMode != 5) {
            AvdLogUtil.logd(logTag, "mode error");
            return false;
        }
        List<TTImage> imageList = ttFeedAd.getImageList();
        if (imageList == null || imageList.isEmpty()) {
            AvdLogUtil.logd(logTag, "image list is empty");
            return false;
        }
        TTImage ttImage = imageList.get(0);
        // The first image must be present and report itself valid; later images are not checked.
        if (ttImage == null || !ttImage.isValid()) {
            AvdLogUtil.logd(logTag, "image is null or invalid");
            return false;
        }
        return true;
    }

}
