/*
 * Loads one feed ad from the ad SDK and builds a center banner view from it for a host callback.
 * applyNativeAd stores the context, the callback and an optional "adId" override, then calls
 * requestAd; while AdEcpmUtil has no ad manager, the main-thread handler polls every 200 ms with
 * message 3. A loaded list must pass isValidFeedAdList before its first ad is kept in feedAd.
 * renderAd fills the layout and loads the first image, and the view reaches the callback through
 * showAd once mRenderSuccess is set. Events go to AvdCallBackImp.onHandle as numbered codes with a
 * map, or for errors, clicks and the loaded view to the plain AvdCallBack methods; handleError
 * reports and then calls destroy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.CenterThroughAvd;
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

/**
 * description：中间原生
 */

public class JrttNewCenterNativeAd extends CenterThroughAvd {
    public String logTag = "JrttNewCenterNativeAvd";
    public TTAdNative adNative;
    public AdSlot adSlot;
    /**
     * Passed unchanged as "tongji_data" in every callback map and to the plain callback methods.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 31);
    /**
     * Code id put into the AdSlot; applyNativeAd replaces it when extraInfo carries "adId".
     */
    public String bannerId = "915259195";
    public ViewGroup adContainer;
    /**
     * Ads whose show has already been reported, so onAdShow sends code 107 once per ad object.
     */
    public final List<TTNativeAd> shownAds = new ArrayList<>();

    /**
     * Set only when a loaded list passes validation; cacheCanUse, renderAd and destroy read it.
     */
    public TTFeedAd feedAd;
    /**
     * Counts reloads after an invalid list; requestAd is repeated while it is below 3.
     */
    public int retryCount;

    // what == 2: 请求超时; what == 3: 等待SDK初始化完成
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            int what = message.what;
            if (what != 2) {
                // Message 3 re-posts itself every 200 ms while the manager is null; removing
                // pending copies first keeps at most one poll queued.
                if (what == 3) {
                    if (AdEcpmUtil.getAdManager() == null) {
                        removeMessages(3);
                        sendEmptyMessageDelayed(3, 200L);
                    } else {
                        // Once a manager exists, the SDK init flag decides between a real request
                        // and an error that destroys this instance.
                        boolean initSuccess = TTAdSdk.isInitSuccess();
                        AvdLogUtil.logd(logTag, "MSG_SDK_INITIALIZING: initSuccess=" + initSuccess);
                        if (initSuccess) {
                            requestAd();
                        } else {
                            handleError("init failed");
                        }
                    }
                }
            } else {
                handleError("JrttNew request ad out of time!!!");
            }
        }
    };

    public JrttNewCenterNativeAd(AvdsFactory factory) {
        super(factory);
        AvdLogUtil.logd(logTag, "JrttNewNativeAd: this = " + this);
        isSupportNewCallBack = true;
        supportPreRender = true;
        // Falls back to the factory's application context when the base class has none yet.
        if (context == null) {
            context = factory.getApplictionContext();
        }
        AvdLogUtil.logd(logTag, "context: " + context);
        if (isAward) {
            bannerId = "915259195";
        }
        AvdLogUtil.logd(logTag, "JrttNewNativeAd: bannerId = " + bannerId + ", " +
                factory.getAdPlatId());
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack) {
        // Parallel mode is turned off and extraInfo is null, so bannerId keeps its current value.
        supportParallel = false;
        applyNativeAd(context, callBack, null);
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }

    @Override
    public void registerForViewInteraction(View container, List<View> clickViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View container, List<View> clickViews) {

    }

    @Override
    public boolean cacheCanUse() {
        // Usable only with a loaded ad younger than one hour (3,600,000 ms): an age of 3,540,000
        // gives true, exactly 3,600,000 gives false.
        long cacheDiffTime = cacheDiffTime();
        boolean canUse = feedAd != null && cacheDiffTime < 60 * 60 * 1000L;
        AvdLogUtil.logd(logTag, "cacheCanUse: cacheDiffTime = " + cacheDiffTime + ", " + feedAd + ", " +
                bannerId + ", canUse = " + canUse);
        return canUse;
    }

    @Override
    public void whenShow() {

    }

    @Override
    public void setAwardType(boolean isAward) {
        this.isAward = isAward;
    }

    @Override
    public void setPlaceId(int placeId) {
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> extraInfo) {
        AvdLogUtil.logd(logTag, "apply JrttNewNativeAd " + callBack);
        // Both guards return silently, with no callback and no error report, so a non-Activity
        // context or a null callback ends the call without a request.
        if (!(context instanceof Activity)) {
            return;
        }
        if (null == callBack) {
            return;
        }
        setContext(context);
        setCallback(callBack);
        if (extraInfo != null) {
            // String.valueOf accepts any value type, for example an Integer 123 becomes "123".
            Object jrttNewNativeId = extraInfo.get("adId");
            if (jrttNewNativeId != null) {
                bannerId = String.valueOf(jrttNewNativeId);
            }
        }

        // Code 100 is sent before the request and after any override, so it carries the id that is
        // actually requested.
        if (callBack instanceof AvdCallBackImp) {
            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
            Map<String, Object> data = new HashMap<>();
            data.put("tongji_data", tongjiData);
            data.put("ad_id", bannerId);
            avdCallBackImp.onHandle(100, data);
        }

        AvdLogUtil.logd(logTag, "applyNativeAd: jrttNewNativeId = " + bannerId);
        requestAd();
    }

    /**
     * Requires a prior successful load; with no feedAd it reports "renderAd null", which also
     * destroys this instance.
     */
    @Override
    public void renderAd(Activity activity) {
        AvdLogUtil.logd(logTag, "renderAd: " + feedAd + ", " + activity);
        if (feedAd == null) {
            handleError("renderAd null");
            return;
        }
        setContext(activity);

        final List<TTImage> imageList = feedAd.getImageList();
        String title = feedAd.getTitle();
        String desc = feedAd.getDescription();
        mAdLogo = feedAd.getAdLogo();
        int interactionType = feedAd.getInteractionType();

        // Title and description only overwrite ad_title and ad_body when non-empty, so earlier
        // values stay otherwise.
        if (!TextUtils.isEmpty(title)) {
            ad_title = title;
        }

        if (!TextUtils.isEmpty(desc)) {
            ad_body = desc;
        }
        // Interaction type 4 marks the ad as an app ad.
        isApp = interactionType == 4;

        // Inflated with no parent; layout and view ids are looked up by name through ObtainData,
        // so each found view is null-checked except the picture view.
        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("layout_nativead_center_banner", context), null);
        RelativeLayout mAdBottomRel = adContainer.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        TextView mAdTitleTv = adContainer.findViewById(ObtainData.idOfId("adv_title_bottom", context));
        TextView mAdDesTv = adContainer.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
        ImageView logoImageView = adContainer.findViewById(ObtainData.idOfId("iv_ad_logo", context));
        ImageView adPicImageView = adContainer.findViewById(ObtainData.idOfId("image_ad_view", context));

        if (mAdBottomRel != null) {
            mAdBottomRel.setVisibility(View.VISIBLE);
        }
        if (mAdTitleTv != null) {
            mAdTitleTv.setText(ad_title);
        }
        if (mAdDesTv != null) {
            mAdDesTv.setText(ad_body);
        }
        if (logoImageView != null) {
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setImageBitmap(mAdLogo);
        }

        AvdLogUtil.logd(logTag, "onFeedAdLoad: ad_title = " + ad_title + ", desc=" + desc
                + ",isApp=" + isApp + ", " + feedAd.getImageMode());

        // Index 0 is safe because isValidFeedAdList checked at load time that the list is
        // non-empty.
        final TTImage image = imageList.get(0);

        // Code 104 with ad_type 1 is reported before the image finishes loading.
        reportAdType(1);
        if (image != null) {
            adPicImageView.setClipToOutline(true);
            AvdLogUtil.logd(logTag, "renderAd: " + image.getImageUrl());
            // On completion the render is marked successful and shown at once when mNeedShowAd is
            // set; otherwise a later showAd call finds mRenderSuccess true. A failed load goes
            // through handleError and destroys this instance.
            GlideReflectingUtil.setImageDrawable(context, image.getImageUrl(), adPicImageView,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap bitmap) {
                            AvdLogUtil.logd(logTag, "onLoadingComplete: ");
                            mRenderSuccess = true;
                            if (mNeedShowAd) {
                                showAd();
                            }
                        }

                        @Override
                        public void onLoadingFailed() {
                            handleError("image loading failed");
                        }
                    });
        }

        // The same list serves as both click views and creative views: the bottom row when present
        // plus the whole container.
        List<View> clickViewList = new ArrayList<>();
        if (mAdBottomRel != null) {
            clickViewList.add(mAdBottomRel);
        }
        clickViewList.add(adContainer);
        // Only creative clicks are reported (code 103 or onAdclick); plain clicks are just logged.
        feedAd.registerViewForInteraction(adContainer, clickViewList, clickViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                AvdLogUtil.logd(logTag, "onAdClicked: ");
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AvdLogUtil.logd(logTag, "onAdCreativeClick: ");
                //广告被点击时
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                        Map<String, Object> data = new HashMap<>();
                        data.put("tongji_data", tongjiData);
                        data.put("ad_id", bannerId);
                        data.put("ad_request_id", getAd_request_id());
                        avdCallBackImp.onHandle(103, data);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                AvdLogUtil.logd(logTag, "onAdShow: ");
                //广告展示时
                if (callback instanceof AvdCallBackImp) {
                    AvdLogUtil.logd(logTag, "onADExposure: " + ad);
                    if (shownAds.contains(ad)) {
                        AvdLogUtil.logd(logTag, "onAdShow: has onAdShow " + ad);
                        return;
                    }

                    shownAds.add(ad);

                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", bannerId);
                    data.put("ad_request_id", getAd_request_id());
                    avdCallBackImp.onHandle(107, data);
                }
            }
        });
    }

    /**
     * Checks only the first ad: it must be non-null, use image mode 3 or 5, and have a non-empty
     * image list whose first image is non-null and valid. An ad in mode 2, for example, fails here
     * and triggers a retry.
     */
    public boolean isValidFeedAdList(List<TTFeedAd> ads) {
        AvdLogUtil.logd(logTag, "checkAd: ");
        if (ads == null || ads.isEmpty()) {
            AvdLogUtil.logd(logTag, "ad list is empty");
            return false;
        }

        final TTNativeAd ttFeedAd = ads.get(0);
        if (ttFeedAd == null) {
            AvdLogUtil.logd(logTag, "ttFeedAd null");
            return false;
        }

        int mode = ttFeedAd.getImageMode();
        AvdLogUtil.logd(logTag, "checkAd: imageMode = " + mode);
        if (mode != 3 &&
                mode != 5) {
            AvdLogUtil.logd(logTag, "mode error");
            return false;
        }

        List<TTImage> imageList = ttFeedAd.getImageList();
        if (imageList == null || imageList.isEmpty()) {
            AvdLogUtil.logd(logTag, "image list is empty");
            return false;
        }
        TTImage image = imageList.get(0);
        if (image == null || !image.isValid()) {
            AvdLogUtil.logd(logTag, "image is null or invalid");
            return false;
        }
        return true;
    }

    /**
     * Only AvdCallBackImp receives code 104; other callbacks ignore the ad type.
     */
    public void reportAdType(int adType) {
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                Map<String, Object> data = new HashMap<>();
                data.put("tongji_data", tongjiData);
                data.put("ad_id", bannerId);
                data.put("ad_request_id", getAd_request_id());
                data.put("ad_type", adType);
                avdCallBackImp.onHandle(104, data);
            }
        }

    }

    /**
     * An empty message is replaced so the report always carries text. The error goes out as code
     * 105 with ERROR_CODE -1, or as onError(msg, -1), before destroy, because destroy clears the
     * callback and any later event is dropped.
     */
    public void handleError(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = "empty error info";
            AvdLogUtil.logd(logTag, "error info is empty");
        }
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                Map<String, Object> data = new HashMap<>();
                data.put("tongji_data", tongjiData);
                data.put("ad_id", bannerId);
                data.put("ERROR_MSG", msg);
                data.put("ERROR_CODE", -1);
                data.put("ad_request_id", getAd_request_id());
                avdCallBackImp.onHandle(105, data);
            } else {
                callback.onError(msg, -1);
            }
        }
        destroy();
    }

    @Override
    public void showAd() {
        // The base class runs first; the view is delivered only after the image rendered and the
        // container exists.
        super.showAd();
        AvdLogUtil.logd(logTag, "showAd: " + mRenderSuccess);
        if (mRenderSuccess) {
            if (callback != null && adContainer != null) {
                // Code 102 carries the inflated view under "ad_view" along with the title; a plain
                // callback gets onAdLoaded instead.
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("ad_view", adContainer);
                    data.put("tongji_data", tongjiData);
                    data.put("ad_id", bannerId);
                    data.put("ad_request_id", getAd_request_id());
                    data.put("ad_title", ad_title);
                    avdCallBackImp.onHandle(102, data);
                } else {
                    callback.onAdLoaded(adContainer, tongjiData);
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Releases the SDK ad and clears every pending handler message, which stops the init poll.
        // Clearing context also makes a late onFeedAdLoad return early.
        if (feedAd != null) {
            feedAd.destroy();
        }
        handler.removeCallbacksAndMessages(null);
        context = null;
        callback = null;
    }

    /**
     * Without a manager it only schedules the message 3 poll, which calls requestAd again once the
     * manager exists and init succeeded. Each call creates a new TTAdNative and AdSlot from the
     * current context and bannerId, asking for deep-link support and 600x300 images.
     */
    public void requestAd() {
        TTAdManager adManager = AdEcpmUtil.getAdManager();
        if (adManager == null) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 200L);
            return;
        }
        //step1:创建TTAdNative对象,用于调用广告请求接口
        adNative = adManager.createAdNative(context);

        //step3:创建广告请求参数AdSlot
        adSlot = new AdSlot.Builder()
                .setCodeId(bannerId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 300)
                .build();

        //step4:请求广告，调用feed广告异步请求接口，加载到广告后，拿到广告素材自定义渲染
        AvdLogUtil.logd(logTag, "toServer: " + adNative + ", " + bannerId);
        // The load is asynchronous; both results cancel the message 2 entry before acting.
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                AvdLogUtil.logd(logTag, "onError: code = " + code + " message = " + message);
                handler.removeMessages(2);
                handleError(message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // A null context means destroy already ran, so the result is ignored.
                if (context == null) {
                    return;
                }
                handler.removeMessages(2);
                AvdLogUtil.logd(logTag, "onFeedAdLoad: ");

                if (isValidFeedAdList(list)) {
                    //广告请求成功
                    setLoadSuccessTime();
                    // Only the first ad is kept; later ads in the list are not used.
                    feedAd = list.get(0);

                    // A non-empty "request_id" from the media extras replaces ad_request_id, so
                    // the load reports and all later events carry it.
                    Map<String, Object> mediaExtraInfo = feedAd.getMediaExtraInfo();
                    if (mediaExtraInfo != null && !mediaExtraInfo.isEmpty()) {
                        if(mediaExtraInfo.containsKey("request_id")) {
                            String requestId = String.valueOf(mediaExtraInfo.get("request_id"));
                            if(!TextUtils.isEmpty(requestId)){
                                setAd_request_id(requestId);
                            }
                        }
                    }

                        //主动上报
                    if (callback != null) {
                        // Codes 101 and then 109 are both sent to AvdCallBackImp, with the same
                        // map contents.
                        if (callback instanceof AvdCallBackImp) {
                            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                            Map<String, Object> data = new HashMap<>();
                            data.put("tongji_data", tongjiData);
                            data.put("ad_id", bannerId);
                            data.put("ad_request_id", getAd_request_id());
                            avdCallBackImp.onHandle(101, data);
                        }
                    }
                    // 主动上报
                    if(callback != null) {
                        if(callback instanceof AvdCallBackImp) {
                            AvdCallBackImp avdCallBackImp = (AvdCallBackImp) callback;
                            Map<String, Object> data = new HashMap<>();
                            data.put("tongji_data", tongjiData);
                            data.put("ad_id", bannerId);
                            data.put("ad_request_id", getAd_request_id());
                            avdCallBackImp.onHandle(109, data);
                        }
                    }
                } else {
                    // With retryCount at 0, 1 and 2 a new request is made, so up to four loads
                    // happen in total; a fourth invalid list ends with "image is empty".
                    if (retryCount < 3) {
                        retryCount++;
                        requestAd();
                    } else {
                        handleError("image is empty");
                    }
                }
            }
        });
    }
}
