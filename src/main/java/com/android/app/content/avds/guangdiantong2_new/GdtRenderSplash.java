/*
 * Loads one native ad from the qq.e ad SDK, renders it into this class's own splash layout and
 * reports each stage to an AvdSplashCallBackImp as a numeric code with a map. applySplashAd
 * resolves the ad id, reports 1000 and calls loadAd. The listener from createUnifiedListener keeps
 * the first ad and reports 1001 on success or 1002 on failure. showAd then renders the ad if
 * needed, sends the bidding win price, attaches the layout and starts a countdown on the
 * main-thread handler. The countdown ends in onAdDismissed(2), and the skip button ends it in
 * onAdDismissed(1).
 */
package com.android.app.content.avds.guangdiantong2_new;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.OwnRenderSplash;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBiddingLoss;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广点通开屏广告
 */
public class GdtRenderSplash extends OwnRenderSplash {

    /**
     * Filled from the "adId" entry of the apply params, or else looked up by placeId; if it is
     * still empty, loadAd reports an error instead of loading.
     */
    public String adId = null;

    /**
     * 加载广告数据
     */
    public NativeUnifiedAD unifiedAd;
    /**
     * 加载的广告数据
     */
    public NativeUnifiedADData adData;
    /**
     * 显示广告的容器
     */
    public ViewGroup adContainer;
    /**
     * 计数
     */
    public int countdown;
    /**
     * 渲染出来的ad对应的广告位id
     */
    public int placeId;


    public boolean splashViewGone = false;

    /**
     * 广告价格
     */
    public int ecpm;

    /**
     * 类型
     */
    public int useType = 1;

    /**
     * Sets two flags declared in the parent class before anything else runs.
     */
    public GdtRenderSplash(AvdsFactory rootFactory) {
        super(rootFactory);
        isSupportNewCallBack = true;
        supportPreRender = true;
    }

    /**
     * 广告是否可用
     *
     * @return true为可用
     */
    @Override
    public boolean cacheCanUse() {
        // The elapsed time only goes to the log; the answer depends only on whether a loaded ad
        // exists and the SDK still reports it valid.
        long time = cacheDiffTime();
        boolean ans = adData != null && adData.isValid();
        AvdLogUtil.logd("GdtnewRenderSplash", "cacheCanUse: " + time + ", " + ans);
        return ans;
    }


    /**
     * Runs on the main looper so the skip text can be updated from here; message 1 is one
     * countdown tick.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // countdown reaches -1 only after the tick that showed 0, so with the start value
                // of 5 the user sees 5 down to 0 and is dismissed about six seconds after showAd.
                if(countdown == -1){
                    if (callBack != null) {
                        callBack.onAdDismissed(2);
                    }
                    // Drops any tick still queued so the dismissal fires only once.
                    handler.removeMessages(1);
                    return;
                }
                startCountdown();
            }
        }
    };

    /**
     * 销毁广告
     */
    @Override
    public void destory() {
        super.destory();
        AvdLogUtil.logd("GdtnewRenderSplash", " destory called " + callBack + ", ecpm = " + ecpm);
        // Clears every pending tick, so a dismissal cannot fire after the ad is destroyed.
        handler.removeCallbacksAndMessages(null);
        if (adData != null) {
            adData.destroy();
        }
    }

    @Override
    public void initRootLayout() {
        // These three names are the only values getSplashLayoutType maps to a nonzero type.
        LAYOUT = "layout_gdt_render_splash";
        LAYOUT_2 = "layout_gdt_render_splash_2";
        LAYOUT_3 = "layout_gdt_render_splash_3";
    }

    /**
     * 输出渲染开屏广告的结果
     */
    public final NativeADUnifiedListener createUnifiedListener() {
        return new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> adList) {
                // A null or empty result is reported as failure code -1 rather than treated as a
                // load.
                if (adList == null || adList.size() == 0) {
                    onErrorWithFailed("list is null or empty", -1);
                    return;
                }
                // Only the first ad is used; loadAd asks for exactly one.
                adData = adList.get(0);
                // Pattern type 2 is rejected here with code 1001; renderAd applies the same check
                // in case it is reached with such data.
                if (adData.getAdPatternType() == 2) {
                    onErrorWithFailed("not support rend type", 1001);
                    return;
                }
                // The splash view is built at load time so a later showAd can render into it.
                initRenderSplashView();
                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", adContainer);
                    // Kept for the win notification in showAd and for logging; the price entry is
                    // added only when it is positive.
                    ecpm = adData.getECPM();
                    if(ecpm > 0){
                        map.put("price", ecpm);
                    }
                    GdtManager.checkAdInfoExtra("GdtnewRenderSplash", map, adData);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // SDK load failures take the same 1002 path, keeping their own message and code.
                onErrorWithFailed(adError.getErrorMsg(), adError.getErrorCode());
            }
        };
    }

    public int getSplashLayoutType() {
        // Maps the chosen layout name to the number sent as "layout" in reports; any other name,
        // such as an unset one, gives 0.
        switch (splashLayout) {
            case "layout_gdt_render_splash_2":
                return 3;
            case "layout_gdt_render_splash_3":
                return 1;
            case "layout_gdt_render_splash":
                return 2;
        }
        return 0;
    }

    public final void renderImage(String imgUrl, List<String> imageList) {
        // When the main image URL is empty, the first entry of the image list is used instead, for
        // example an empty imgUrl with a list of ["a","b"] renders "a".
        if (TextUtils.isEmpty(imgUrl) && imageList != null && imageList.size() > 0) {
            imgUrl = imageList.get(0);
        }
        // With no usable URL, the failure is reported as code -1 and no image is set.
        if (TextUtils.isEmpty(imgUrl)) {
            onErrorWithFailed("imgUrl is empty", -1);
            return;
        }
        setSplashMediaImage(imgUrl);
    }


    @Override
    public void onErrorWithFailed(String errorMsg, int errorCode) {
        AvdLogUtil.logd("GdtnewRenderSplash", "onErrorWithFailed: " + errorMsg);
        // Every failure is reported as code 1002 with its message and code; without an
        // AvdSplashCallBackImp it is only logged.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", errorMsg);
            map.put("errorCode", errorCode);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
        }
    }

    /**
     * Fills the title, description, button text and icon from the ad data, then renders the image
     * and privacy info. It binds the ad to the native container and finally attaches the exposure,
     * click and error listeners. Any failure returns early through onErrorWithFailed.
     */
    public final void renderAd(NativeUnifiedADData data) {
        String imgUrl = data.getImgUrl();
        int type = data.getAdPatternType();
        String title = data.getTitle();
        String desc = data.getDesc();
        String iconUrl = data.getIconUrl();
        List<String> imageList = data.getImgList();
        boolean isApp = data.isAppAd();
        int status = data.getAppStatus();
        int progress = data.getProgress();
        long downCount = data.getDownloadCount();
        int appScore = data.getAppScore();
        double appPrice = data.getAppPrice();
        AvdLogUtil.logd("GdtnewRenderSplash", "onADLoaded: imgUrl = " + imgUrl + ",\n iconUrl = " + iconUrl + ",\n title = " + title + ",\n desc = "
                + desc + ",\n imgList = " + imageList + ",\n type = " + type + ",\n isApp = " + isApp
                + ",\n appStatus = " + status + ",\n progress = " + progress + ",\n downCount = " + downCount
                + ",\n appScore = " + appScore + ",\n appPrice = " + appPrice);
        if (advTitle != null) {
            advTitle.setText(title);
        }
        if (advDescription != null) {
            advDescription.setText(desc);
        }
        if (advText != null) {
            // Download-type ads get the download label; all others get the explore label.
            advText.setText(ObtainData.idOfString(isApp ? "ad_click_download" : "explore_more", context));
        }
        if (mTvSkip != null) {
            // Skip handling is wired here, so the button only responds once an ad has been
            // rendered.
            mTvSkip.setOnClickListener(this::onSkipClick);
        }
        if (adIcon != null) {
            adIcon.setVisibility(View.VISIBLE);
            GlideReflectingUtil.setImageDrawable(context, iconUrl, adIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    AvdLogUtil.logd("GdtnewRenderSplash", "onLoadingComplete: adLogo=" +bitmap.getWidth() + ", " + bitmap.getHeight());
                }

                @Override
                public void onLoadingFailed() {
                    AvdLogUtil.logd("GdtnewRenderSplash", "onLoadingFailed: adLogo" );
                }
            });
        }

        // The image is rendered only for pattern types other than 2; type 2 ends rendering with
        // code 1001.
        if (type != 2) {
            renderImage(imgUrl, imageList);
        } else {
            onErrorWithFailed("ImageMode is not support", 1001);
            return;
        }
        // 隐私信息可选展示
        NativeUnifiedADAppMiitInfo miitInfo = data.getAppMiitInfo();
        // Privacy details are shown only when the SDK supplies app info, which may be absent for
        // some ads.
        if (miitInfo != null) {
            PrivacyInfo info = new PrivacyInfo();
            info.setAppName(miitInfo.getAppName());
            info.setVersion(miitInfo.getVersionName());
            info.setPrivacy(miitInfo.getPrivacyAgreement());
            info.setDeveloper(miitInfo.getAuthorName());
            info.setPermission(miitInfo.getPermissionsUrl());
            info.setFunction(miitInfo.getDescriptionUrl());
            renderPrivacyInfo(info);
        }

        NativeAdContainer nativeAdContainer = mRenderSplashLayout.findViewById(ObtainData.idOfId("nativeAdContainer", context));
        List<View> clickViewList = new ArrayList<>();
        // The whole render layout is registered as the clickable area for the ad.
        clickViewList.add(renderLayout);
        // A true result from GdtManager.checkContext is treated as an unusable context, and
        // binding is skipped.
        if (GdtManager.checkContext(context)) {
            onErrorWithFailed("renderAd context is null " + (context == null), -1);
            return;
        }
        // Binding must happen before the event listener is set, and it needs the nativeAdContainer
        // view from the rendered layout.
        data.bindAdToView(context, nativeAdContainer, null, clickViewList);

        data.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                AvdLogUtil.logd("GdtnewRenderSplash", "onADExposed: 曝光 " );
                // Exposure is reported as code 1006 with the container view.
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", adContainer);
                    GdtManager.checkAdInfoExtra("GdtnewRenderSplash", map, data);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
                }
            }

            @Override
            public void onADClicked() {
                AvdLogUtil.logd("GdtnewRenderSplash", "onADClicked: 点击 " );
                // A click is reported as code 1005 together with the layout type, so clicks can be
                // matched to the layout shown.
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("layout", getSplashLayoutType());
                    GdtManager.checkAdInfoExtra("GdtnewRenderSplash", map, data);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
                }
            }

            @Override
            public void onADError(AdError adError) {
                AvdLogUtil.logd("GdtnewRenderSplash", "onADError: adError " + adError.getErrorMsg() + ": " + adError.getErrorCode());
                // Errors raised after binding reach the callback through the same 1002 path as
                // load errors.
                onErrorWithFailed("render error:" + adError.getErrorMsg(), adError.getErrorCode());
            }

            @Override
            public void onADStatusChanged() {
                AvdLogUtil.logd("GdtnewRenderSplash", "onADStatusChanged: 广告状态变化");
            }
        });
    }

    /**
     * A skip stops the countdown first, so the timed dismissal with reason 2 cannot follow this
     * one with reason 1.
     */
    private void onSkipClick(View view) {
        AvdLogUtil.logd("GdtnewRenderSplash", "onClick: mTvSkip");
        handler.removeMessages(1);
        if (callBack != null) {
            callBack.onAdDismissed(1);
        }
        // Releases the handler and the ad data after the callback has been told.
        destory();
    }

    /**
     * Does nothing without a skip view, and in that case no timed dismissal is ever scheduled.
     */
    public final void startCountdown() {
        if (mTvSkip != null) {
            // Post-decrement shows the current value before lowering it; for example, countdown 5
            // displays 5 and leaves 4 for the next tick.
            mTvSkip.setText(ResourceUtil.getString(context, "skip_text") + (countdown--));
            // Removing before sending keeps at most one tick queued, even when called again from
            // showAd.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1,1000);
        }
    }

    /**
     * Reports code 1008 with the layout type and the container used at apply time.
     */
    private void sendLayoutReport() {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", adContainer);
            map.put("layout", getSplashLayoutType());
            GdtManager.checkAdInfoExtra("GdtnewRenderSplash", map, adData);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1008, map);
        }
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        // Same as the four-argument form with no extra params.
        applySplashAd(context, callBack, container, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container, Map<String, Object> params) {
        super.applySplashAd(context, callBack, container, params);
        AvdLogUtil.logd("GdtnewRenderSplash", "apply GdtnewSplashAd " + placeId + ", " + (rootFactory != null ? rootFactory.getAdPlatId() : "") + ", map = " + params);
        setContext(context);
        setCallBack(callBack);
        if(params != null) {
            // An "adId" given by the caller wins over the id looked up by placeId.
            Object obj = params.get("adId");
            if(obj != null) {
                adId = String.valueOf(obj);
            }
            obj = params.get("win_ratio");
            // "win_ratio" must hold an Integer; it later scales the price sent in the win
            // notification.
            if(obj != null) {
                winRatio = (int)obj;
            }
        }
        // placeId 5 and 6 select the "app" and "shortcut" ids, and any other value falls back to
        // "main".
        if(TextUtils.isEmpty(adId)) {
            switch (placeId) {
                case 5:
                    adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "app", "");
                    break;
                case 6:
                    adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "shortcut", "");
                    break;
                default:
                    adId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "main", "");
                    break;
            }
        }
        AvdLogUtil.logd("GdtnewRenderSplash", "gdtSplashId = " + adId);
        // Kept as the fallback container when showAd is called with null.
        this.adContainer = container;
        // Code 1000 marks the start of a request, before any network call.
        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, map);
        }
        // Loading always starts here, so each apply issues a fresh request.
        loadAd();
    }

    public final void loadAd() {
        // Reset on every load so a reused instance counts down from 5 again and must be rendered
        // anew.
        countdown = 5;
        mRenderSuccess = false;
        mNeedShowAd = false;
        try {
            AvdLogUtil.logd("GdtnewRenderSplash", "toServer:" + context);
            // Both an unusable context and a missing id end the load with code -1.
            if (GdtManager.checkContext(context) || TextUtils.isEmpty(adId)) {
                onErrorWithFailed("context is null or gdtRenderSplashId is empty " + (context == null), -1);
                return;
            }
            // Without a callback nothing is requested and nothing is reported.
            if (callBack != null && context != null) {
                unifiedAd = new NativeUnifiedAD(context, adId, createUnifiedListener());
                unifiedAd.loadData(1);
            }
        } catch (Throwable ex) {
            // Exceptions during the request are only logged; the callback gets no 1002 for them.
            ex.printStackTrace();
            AvdLogUtil.loge("GdtnewRenderSplash", "toServer: has exception = " + ex.getMessage());
        }
    }

    @Override
    public void showAd(ViewGroup container) {
        // Rendering is deferred to display time unless it has already succeeded.
        if(!mRenderSuccess){
            renderAd(adData);
        }
        super.showAd(container);
        if (container == null) {
            container = adContainer;
        }
        AvdLogUtil.logd("GdtnewRenderSplash", "showAd " + mRenderSplashLayout + ", " + container + "," + context);
        // The layout is attached only when it exists, a container is known and rendering
        // succeeded; otherwise showAd reports nothing more.
        if (mRenderSplashLayout != null && container != null && mRenderSuccess) {
            if(adData != null && ecpm > 0){
                Map<String, Object> map = new HashMap<>();
                int expect = ecpm;
                // The price sent is scaled by winRatio percent; for example, ecpm 1000 with
                // winRatio 80 sends round(800.0) = 800, and winRatio 0 sends the full 1000.
                if(winRatio > 0){
                    expect = Math.round(expect * winRatio / 100f);
                }
                AvdLogUtil.logd("GdtnewRenderSplash", "biddingSuccess: sendWinNotification: real " + ecpm + ", " + expect + ", " + adId);
                map.put("expectCostPrice", expect);
                adData.sendWinNotification(map);
            }
            // The layout is detached from any earlier parent because a View can have only one
            // parent and addView would otherwise throw.
            container.removeAllViews();
            ViewGroup parent = (ViewGroup) mRenderSplashLayout.getParent();
            if (parent != null && parent.getChildCount() > 0) {
                parent.removeView(mRenderSplashLayout);
            }
            // Posting defers the 1008 report until the layout has been attached and can be
            // measured.
            mRenderSplashLayout.post(this::sendLayoutReport);
            container.addView(mRenderSplashLayout);
            // The first tick is shown immediately, and the rest follow through the handler.
            startCountdown();

            // Code 1004 reports the display with the container actually used and the layout type.
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> map = new HashMap<>();
                map.put("adId", adId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("adView", container);
                map.put("layout", getSplashLayoutType());
                GdtManager.checkAdInfoExtra("GdtnewRenderSplash", map, adData);
                ((AvdSplashCallBackImp) callBack).onAdHandle(1004, map);
            }
        }
    }


    @Override
    public void setPlaceId(int placeId) {
        // Read by applySplashAd to choose which id to look up when none is given.
        this.placeId = placeId;
    }

    /**
     * 设置渲染开屏view不见了
     * */
    @Override
    public void setSplashViewGone() {
        AvdLogUtil.logd("GdtnewRenderSplash", "setSplashViewGone");
        // Only records the flag; nothing in this class reads it.
        splashViewGone = true;
    }

    /**
     * 设置使用方式
     * */
    @Override
    public void setUseType(int type) {
        // Stored only; this class does not read it.
        useType = type;
    }

    /**
     * 发送竞价失败通知
     * */
    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adnId) {
        AvdLogUtil.logd("GdtnewRenderSplash", "sendLossNotification: " + winPrice + ",  " + lossReason + ", " + adnId + ", " + this.adId + ", " + ecpm);
        // Before an ad has loaded, the loss is reported through the request object instead of the
        // ad data.
        IBiddingLoss data = adData == null ? unifiedAd : adData;

        GdtManager.sendLossNotification(data, winPrice, lossReason, adnId, this.adId, rootFactory.getAdPlatId(), "开屏");
    }
}
