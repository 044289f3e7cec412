/*
 * Wraps one native feed ad from the com.qq.e NativeUnifiedAD SDK as a NativeAvdChild, from request
 * through rendering, display and bidding notices. applyNativeAd stores the context and callback,
 * sends codes 100 and 106, then requestNativeAd starts a load. The listener sorts the returned
 * batch with video ads first, moves the head into adData and reports code 101 with its eCPM.
 * renderAd later inflates the layout, fills text, binds click views and either binds the video or
 * loads the image; either path sets mRenderSuccess, which showAd needs before it sends the win
 * notice and hands over the view. Any error goes through dispatchError, which clears the shared
 * callback so later events are dropped.
 */
package com.android.app.content.avds.guangdiantong2_new;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.NativeAvdChild;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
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
 * 广点通信息流广告，一个NativceAvdChild代表一个广告
 */
public class GdtNativeFeedAd extends NativeAvdChild {

    private static final String TAG = "GdtNewNativeAd2";
    /**
     * SDK loader from the latest request; sendLossNotification falls back to it while no adData
     * has been picked.
     */
    public NativeUnifiedAD unifiedAd;
    /**
     * Batch size for loadData; zero means requestNativeAd asks for a single ad.
     */
    public int adLoadCount = 0;
    /**
     * 广告点击事件数统计包装类
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 36);
    /**
     * 广点通信息流广告位id
     */
    public String adId = "9040484380163516";
    public List<NativeUnifiedADData> adCache = new ArrayList<>();
    /**
     * Rest of the last loaded batch after checkUseAd has removed the chosen head; renderAd passes
     * it along as the fallback pool.
     */
    public List<NativeUnifiedADData> adList;
    /**
     * The ad now in use; picked by checkUseAd and read by rendering, bidding, resume and destroy.
     */
    public NativeUnifiedADData adData;

    /**
     * 父容器布局
     */
    public ViewGroup adView;
    public NativeAdContainer adContainer;
    public View frameRoot;
    public MediaView mediaView;
    /**
     * Counts re-requests made because an ad had neither title nor description; capped at three in
     * renderAdContent.
     */
    public int retryCount;
    /**
     * Bid price read from the chosen ad; values of zero or less suppress the price in code 101 and
     * the win notice in showAd.
     */
    public int ecpm;
    /**
     * Only stored; nothing in this class reads it back.
     */
    public View registeredView;
    public RelativeLayout bottomContent;
    public ImageView adImageView;
    public TextView titleView;
    public TextView descView;
    public Button actionButton;

    /**
     * Marks the ad as using the new callback codes and as renderable before display, and falls
     * back to the factory's application context when the inherited context is still null.
     */
    public GdtNativeFeedAd(AvdsFactory rootFactory, Map<String, Object> map) {
        super(rootFactory);

        isSupportNewCallBack = true;
        supportPreRender = true;

        if (context == null) {
            context = rootFactory.getApplictionContext();
        }
        AvdLogUtil.logd(TAG, "context: " + context);
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack) {
        // Without a parameter map there is no per-request slot id, so parallel loading stays off;
        // the three-argument form turns it on only when the map carries adId.
        supportParallel = false;
        applyNativeAd(context, callBack, null);
    }

    /**
     * 该条广告是否还可以使用
     *
     * @return 缓存是否可以使用
     */
    @Override
    public boolean cacheCanUse() {
        // The elapsed time is only logged; usability depends solely on the SDK's isValid for the
        // chosen ad.
        long diffTime = cacheDiffTime();

        boolean valid = adData != null && adData.isValid();
        AvdLogUtil.logd(TAG, "cacheCanUse: " + diffTime + ", " + adData + ", " + adId + ", " + valid);
        return valid;
    }

    @Override
    public void sendLossNotification(int winnPrice, int lossReason, String adnId) {
        // Prefers the chosen ad for the loss report; before any ad is chosen the loader itself is
        // reported on, and both are assignable to IBiddingLoss.
        IBiddingLoss iBiddingLoss = adData == null ? unifiedAd : adData;
        AvdLogUtil.logd(TAG, "sendLossNotification:  " + winnPrice + ",  " + lossReason
                + ", " + adnId + ", " + adId + ", " + ecpm);
        GdtManager.sendLossNotification(iBiddingLoss, winnPrice, lossReason, adnId,
                adId, rootFactory.getAdPlatId(), "banner");
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd(TAG, "destroy: ecpm = " + ecpm);
        // Releases only the chosen ad; the leftover batch in adList is not destroyed here.
        if (adData != null) {
            adData.destroy();
        }
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }

    /**
     * 申请广点通信息流广告
     *
     * @param activity 上下文
     * @param callBack 结果回调
     */
    @Override
    public void applyNativeAd(Context activity, AvdCallBack callBack, Map<String, Object> map) {
        // Per-request overrides: adId replaces the default slot and enables parallel loading;
        // win_ratio must be an Integer, because the cast throws ClassCastException for any other
        // boxed type.
        if (map != null) {
            Object objPid = map.get("adId");
            if (objPid != null) {
                adId = String.valueOf(objPid);
                supportParallel = true;
            }

            Object objRatio = map.get("win_ratio");
            if (objRatio != null) {
                winRatio = (Integer) objRatio;
            }
        }

        AvdLogUtil.logd(TAG, "apply GdtnewNativeAd " + adId);
        setContext(activity);
        setCallback(callBack);

        // Codes 100 and 106 are both sent, in this order, before the network request starts; only
        // AvdCallBackImp callbacks receive them.
        if (callBack != null && callBack instanceof AvdCallBackImp) {
            AvdCallBackImp callBackImp = (AvdCallBackImp) callBack;
            Map<String, Object> result = new HashMap<>();
            result.put("tongji_data", tongjiData);
            result.put("ad_id", adId);
            callBackImp.onHandle(100, result);
        }

        if (callBack != null && callBack instanceof AvdCallBackImp) {
            AvdCallBackImp callBackImp = (AvdCallBackImp) callBack;
            Map<String, Object> result = new HashMap<>();
            result.put("tongji_data", tongjiData);
            result.put("ad_id", adId);
            callBackImp.onHandle(106, result);
        }

        // Runs only after setContext and setCallback, because requestNativeAd skips loading when
        // callback or context is null.
        requestNativeAd();
    }

    /**
     * Listener for one load; a new instance is created per request, so a retry replaces the
     * earlier listener along with the loader.
     */
    public final NativeADUnifiedListener createUnifiedListener() {
        return new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // An empty batch is treated as a failure, which clears the callback through
                // dispatchError.
                if (list == null || list.size() == 0) {
                    reportError("list is null or empty");
                    return;
                }

                //广告请求成功，对于单页拉取多条广告或多个广告位，返回值为 List
                adList = list;
                // The boolean result is ignored; on failure checkUseAd has already reported the
                // error and cleared the callback, so the 101 block below is skipped.
                checkUseAd(adList);
                // Records the load time that the parent presumably uses for cache ageing.
                setLoadSuccessTime();

                if (callback != null) {
                    // 回调到sdk层
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callback = (AvdCallBackImp) GdtNativeFeedAd.this.callback;
                        Map<String, Object> keyValus = new HashMap<>();
                        keyValus.put("tongji_data", tongjiData);
                        keyValus.put("ad_id", adId);
                        // The raw eCPM goes out here; winRatio scaling is applied only when the
                        // win notice is sent in showAd.
                        if (ecpm > 0) {
                            keyValus.put("price", ecpm);
                            //不在此处扩大倍率
                        }
                        GdtManager.checkAdInfoExtra(TAG, keyValus, adData);
                        callback.onHandle(101, keyValus);
                    }
                }
            }

            // Load failure keeps the SDK's own error code for AvdCallBackImp listeners.
            @Override
            public void onNoAD(AdError adError) {
                //广告请求失败
                dispatchError(adError.getErrorMsg(), adError.getErrorCode());
            }
        };
    }

    /**
     * Sends code 104 with 1 for image-and-text or 2 for video, as called from the end of
     * renderAdContent.
     */
    public final void reportAdType(int type) {
        if (callback != null) {
            // 回调到sdk层
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callback = (AvdCallBackImp) GdtNativeFeedAd.this.callback;
                Map<String, Object> keyValus = new HashMap<>();
                keyValus.put("tongji_data", tongjiData);
                keyValus.put("ad_id", adId);
                keyValus.put("ad_type", type);
                callback.onHandle(104, keyValus);
            }
        }
    }

    /**
     * Takes the head of the batch as the ad in use and removes it, so a later call on the same
     * list yields the next one; returns false only when context or list is missing.
     */
    public final boolean checkUseAd(List<NativeUnifiedADData> list) {
        if (context == null || list == null || list.size() == 0) {
            reportError("context == null || list == null || list.size == 0");
            return false;
        }
        AvdLogUtil.logd(TAG, "checkUseAd: list size = " + list.size());
        // Reorders in place so video ads come first; the order only changes when at least one
        // video ad is present.
        sortListForVideo(list);

        if (list.size() == 0) {
            reportError("list size is 0");
            return true;
        }
        // Example: a batch of [image A, video B] becomes [B, A] after sorting, so B is chosen and
        // the list left holding [A].
        adData = list.get(0);

        String ecpmLevel = adData.getECPMLevel();
        ecpm = adData.getECPM();
        Map<String, Object> extraInfo = adData.getExtraInfo();
        AvdLogUtil.logd(TAG, "checkUseAd: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm
                + ", size = " + (extraInfo == null ? null : extraInfo.size()));

        // Removing the chosen item keeps it from being picked again during the fallback in
        // renderAdContent.
        list.remove(0);
        return true;
    }

    /**
     * Picks the image URL for image-and-text ads and hands the actual load to Glide through
     * reflection, finishing in ImageLoadHandler.
     */
    public final void loadAdImage(String adImgUrl, List<String> imgUrlList) {
        String imgUrl = adImgUrl;
        // Example: an empty main URL with imgUrlList [u1, u2] loads u1; an empty main URL with no
        // list reports "imgUrl is empty".
        if (TextUtils.isEmpty(adImgUrl) && imgUrlList != null && imgUrlList.size() > 0) {
            imgUrl = imgUrlList.get(0);
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            GlideReflectingUtil.setImageDrawable(context, imgUrl, adImageView,
                    new ImageLoadHandler(adView));
        } else {
            reportError("imgUrl is empty");
        }
    }

    /**
     * Inflates the layout resolved by name and looks up each child view by resource name; returns
     * true when inflation gives null, otherwise false. Missing ids leave the matching field null,
     * which most later steps check before use.
     */
    public final boolean inflateAdView() {
        int layoutId = ObtainData.idOfLayout("bd_nativead2", context);
        int touguTitleId = ObtainData.idOfId("native_ad_media", context);

        adView = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
        if (adView == null) {
            reportError("viewGroup == null");
            return true;
        }

        // The container id is resolved with getIdentifier against the context's package rather
        // than through ObtainData.
        adContainer = (NativeAdContainer) adView.findViewById(context.getResources()
                .getIdentifier("container_root", "id", context.getPackageName()));
        frameRoot = adView.findViewById(ObtainData.idOfId("fl_root", context));
        adImageView = (ImageView) adView.findViewById(touguTitleId);
        mediaView = (MediaView) adView.findViewById(ObtainData.idOfId("gdt_media_view", context));
        bottomContent = (RelativeLayout) adView.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        titleView = (TextView) adView.findViewById(ObtainData.idOfId("adv_title_bottom", context));
        descView = (TextView) adView.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
        actionButton = (Button) adView.findViewById(ObtainData.idOfId("adv_but_bottom", context));
        return false;
    }

    /**
     * Shortcut for local failures, which carry code -1.
     */
    public final void reportError(String msg) {
        dispatchError(msg, -1);
    }

    /**
     * Sends a failure to the owner once and then clears the callback, so later exposure, click,
     * load and show events from this instance are dropped and requestNativeAd no longer loads.
     */
    public final void dispatchError(String msg, int errorCode) {
        // Blank messages are replaced so the receiver always gets a non-empty text.
        if (TextUtils.isEmpty(msg)) {
            AvdLogUtil.logd(TAG, "error info is empty");
            msg = "empty error info";
        }

        AvdLogUtil.logd(TAG, "onError: " + msg + ", " + errorCode);
        if (callback != null) {
            // AvdCallBackImp receives code 105 with the real code; any other callback gets onError
            // and always sees -1, whatever code was passed in.
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callback = (AvdCallBackImp) GdtNativeFeedAd.this.callback;
                Map<String, Object> keyValus = new HashMap<>();
                keyValus.put("tongji_data", tongjiData);
                keyValus.put("ad_id", adId);
                keyValus.put("ERROR_MSG", msg);
                keyValus.put("ERROR_CODE", errorCode);
                callback.onHandle(105, keyValus);
            } else {
                callback.onError(msg, -1);
            }
        }
        // Cleared even when the callback was already null or was not an AvdCallBackImp.
        this.callback = null;
    }

    /**
     * The parameter shadows the field of the same name; renderAd passes adList, the rest of the
     * loaded batch, and it serves as the pool for replacing a rejected ad. Recursion walks this
     * pool until an ad passes or the pool runs out.
     */
    public final void renderAdContent(final List<NativeUnifiedADData> adCache) {
        if (adData == null) {
            return;
        }
        // Inflates fresh views on every call, including each recursive fallback, so only the last
        // rendered ad's views remain in the fields.
        inflateAdView();

        String imgUrl = adData.getImgUrl();
        int infoType = adData.getAdPatternType();
        String title = adData.getTitle();
        String desc = adData.getDesc();
        String iconUrl = adData.getIconUrl();
        List<String> imgUrlList = adData.getImgList();
        isApp = adData.isAppAd();
        int appStatus = adData.getAppStatus();
        int progress = adData.getProgress();
        long downloadCount = adData.getDownloadCount();
        int appScore = adData.getAppScore();
        double appPrice = adData.getAppPrice();
        AvdLogUtil.logd(TAG, "onADLoaded: imgUrl = " + imgUrl + ",\n iconUrl = " + iconUrl
                + ",\n title = " + title + ",\n desc = " + desc + ",\n imgList = " + imgUrlList
                + ",\n type = " + infoType + ",\n isApp = " + isApp + ",\n appStatus = " + appStatus
                + ",\n progress = " + progress + ",\n downCount = " + downloadCount
                + ",\n appScore = " + appScore + ",\n appPrice = " + appPrice);

        ad_title = title;
        if (!TextUtils.isEmpty(title)) {
            ad_title = title;
        }

        // When the description is empty, ad_body keeps whatever value it already had.
        if (!TextUtils.isEmpty(desc)) {
            ad_body = desc;
        }

        // An ad with neither text first triggers up to three fresh requests; after that the next
        // ad from the pool is tried, or an error is reported when the pool is empty.
        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(title)) {
            AvdLogUtil.logd(TAG, "desc is empty " + retryCount);
            // Example: retryCount 0, 1 and 2 each start a new request; at 3 the code falls through
            // to the pool.
            if (retryCount < 3) {
                retryCount++;
                requestNativeAd();
            } else if (adCache == null || adCache.size() == 0) {
                reportError("imgUrl is empty");
            } else if (checkUseAd(adCache)) {
                // 取下一条缓存广告再渲染
                renderAdContent(adCache);
            }
            // Stops this render; a retried request delivers through onADLoaded and needs another
            // renderAd call to be shown.
            return;
        }

        // The bottom text area is made visible only once the ad has some text.
        if (bottomContent != null) {
            bottomContent.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(ad_title);
        }

        if (descView != null) {
            descView.setText(ad_body);
        }

        // The button label is looked up by string resource name, with the download text used for
        // app ads.
        if (actionButton != null) {
            String actionText = context.getString(ObtainData.idOfString("ad_click_see", context));
            if (isApp) {
                actionText = context.getString(ObtainData.idOfString("ad_click_download", context));
            }
            actionButton.setText(actionText);
        }

        // App ads with registration info get a privacy panel built from the SDK's app details and
        // drawn by the parent's renderPrivacyInfo.
        if (isApp) {
            NativeUnifiedADAppMiitInfo appMiitInfo = adData.getAppMiitInfo();
            if (appMiitInfo != null) {
                PrivacyInfo privacyInfo = new PrivacyInfo();
                privacyInfo.setAppName(appMiitInfo.getAppName());
                privacyInfo.setVersion(appMiitInfo.getVersionName());
                privacyInfo.setPrivacy(appMiitInfo.getPrivacyAgreement());
                privacyInfo.setDeveloper(appMiitInfo.getAuthorName());
                privacyInfo.setPermission(appMiitInfo.getPermissionsUrl());
                privacyInfo.setFunction(appMiitInfo.getDescriptionUrl());
                renderPrivacyInfo(adView, privacyInfo);
            }
        }

        // Ads whose combined title and body the filter manager matches are discarded; the next
        // pooled ad is rendered instead, or "has repeat desc" is reported when none is left.
        if (!(TextUtils.isEmpty(ad_title) && TextUtils.isEmpty(ad_body))
                && AvdImageFilterManager.getInstance().containForBanner(ad_title + ad_body)) {
            AvdLogUtil.logd(TAG, "loadSuccess: contains desc");
            if (adCache == null || adCache.size() <= 0) {
                reportError("has repeat desc");
            } else if (checkUseAd(adCache)) {
                // 取下一条缓存广告再渲染
                renderAdContent(adCache);
            }
            return;
        }

        // Root frame, bottom text area and button are registered with the SDK as clickable areas;
        // null areas are skipped except the root frame.
        List<View> clickableViewList = new ArrayList<>();
        clickableViewList.add(frameRoot);
        if (bottomContent != null) {
            clickableViewList.add(bottomContent);
        }

        if (actionButton != null) {
            clickableViewList.add(actionButton);
        }

        // A true result from GdtManager.checkContext stops rendering with an error before anything
        // is bound.
        if (GdtManager.checkContext(context)) {
            reportError("renderAd context is null " + (context == null));
            return;
        }

        // Binding must come before the event listener and media binding below, since the SDK
        // attaches exposure and click tracking to this container.
        adData.bindAdToView(context, adContainer, null, clickableViewList);

        // Exposure and click callbacks only reach the owner while the callback is still set; an
        // earlier dispatchError silences them.
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                AvdLogUtil.logd(TAG, "onADExposed: 曝光 ");
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdLogUtil.logd(TAG, "onADExposure: ");
                        AvdCallBackImp callback = (AvdCallBackImp) GdtNativeFeedAd.this.callback;
                        Map<String, Object> keyValues = new HashMap<>();
                        keyValues.put("tongji_data", tongjiData);
                        keyValues.put("ad_id", adId);
                        GdtManager.checkAdInfoExtra(TAG, keyValues, adData);
                        callback.onHandle(107, keyValues);
                    }
                }
            }

            @Override
            public void onADClicked() {
                AvdLogUtil.logd(TAG, "onADClicked: 点击 ");
                if (GdtNativeFeedAd.this.callback != null) {
                    if (GdtNativeFeedAd.this.callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callback = (AvdCallBackImp) GdtNativeFeedAd.this.callback;
                        Map<String, Object> keyValues = new HashMap<>();
                        keyValues.put("tongji_data", tongjiData);
                        keyValues.put("ad_id", adId);
                        GdtManager.checkAdInfoExtra(TAG, keyValues, adData);
                        callback.onHandle(103, keyValues);
                    } else {
                        GdtNativeFeedAd.this.callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onADError(AdError adError) {
                AvdLogUtil.logd(TAG, "onADError: adError " + adError.getErrorMsg()
                        + ": " + adError.getErrorCode());
                dispatchError("render error:" + adError.getErrorMsg(),
                        adError.getErrorCode());
            }

            @Override
            public void onADStatusChanged() {
                AvdLogUtil.logd(TAG, "onADStatusChanged: 广告状态变化");
            }
        });

        // Code 109 follows a successful bind, before the media type is reported and before the
        // image or video is ready.
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callback = (AvdCallBackImp) GdtNativeFeedAd.this.callback;
                Map<String, Object> keyValus = new HashMap<>();
                keyValus.put("tongji_data", tongjiData);
                keyValus.put("ad_id", adId);
                callback.onHandle(109, keyValus);
            }
        }

        // Pattern type 2 takes the video path; every other type is handled as image and text.
        if (infoType == 2) {
            AvdLogUtil.logd(TAG, "loadSuccess: 视频类型");
            reportAdType(2);
            handleVideoAd(adData);
        } else {
            AvdLogUtil.logd(TAG, "loadSuccess: 图文类型");
            reportAdType(1);
            loadAdImage(imgUrl, imgUrlList);
        }
    }

    /**
     * Binds the video to the MediaView with muted autoplay and marks the render done at once,
     * without waiting for playback callbacks; it does not call showAd itself.
     */
    public final void handleVideoAd(NativeUnifiedADData adData) {
        // With auto fixed at "1" the policy resolves to ALWAYS; WIFI is reached only if this value
        // changes.
        String auto = "1";
        AvdLogUtil.logd(TAG, "handleVideoAd: auto = " + auto);
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayMuted(true)
                .setAutoPlayPolicy(TextUtils.equals(auto, "1")
                        ? VideoOption.AutoPlayPolicy.ALWAYS : VideoOption.AutoPlayPolicy.WIFI);
        // Guarded so a Throwable from setEnableDetailPage is logged and the build still goes
        // ahead.
        try {
            builder.setEnableDetailPage(false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        VideoOption option = builder.build();
        // Every playback callback below only logs; a video error does not go through
        // dispatchError.
        adData.bindMediaView(mediaView, option, new NativeADMediaListener() {

            @Override
            public void onVideoInit() {
                AvdLogUtil.logd(TAG, "onVideoInit: ");
            }

            @Override
            public void onVideoLoading() {
                AvdLogUtil.logd(TAG, "onVideoLoading: ");
            }

            @Override
            public void onVideoReady() {
                AvdLogUtil.logd(TAG, "onVideoReady: ");
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
                AvdLogUtil.logd(TAG, "onVideoLoaded: " + videoDuration);
            }

            @Override
            public void onVideoStart() {
                AvdLogUtil.logd(TAG, "onVideoStart: ");
            }

            @Override
            public void onVideoPause() {
                AvdLogUtil.logd(TAG, "onVideoPause: ");
            }

            @Override
            public void onVideoResume() {
                AvdLogUtil.logd(TAG, "onVideoResume: ");
            }

            @Override
            public void onVideoClicked() {
                AvdLogUtil.logd(TAG, "onVideoClicked: ");
            }

            @Override
            public void onVideoCompleted() {
                AvdLogUtil.logd(TAG, "onVideoCompleted: ");
            }

            @Override
            public void onVideoError(AdError adError) {
                AvdLogUtil.logd(TAG, "onVideoError: " + adError.getErrorMsg());
            }

            @Override
            public void onVideoStop() {
                AvdLogUtil.logd(TAG, "onVideoStop: ");
            }
        });
        // Hides the still image so the video view is the only media shown.
        if (adImageView != null) {
            adImageView.setVisibility(View.GONE);
        }
        // Set right after binding, so showAd can proceed before any frame has loaded.
        mRenderSuccess = true;
    }

    /**
     * Finishes the image-and-text path: success marks the render done and shows the ad immediately
     * if a show was already requested; failure reports an error.
     */
    public class ImageLoadHandler implements ImageLoadingListener {

        public final ViewGroup adView;

        public ImageLoadHandler(ViewGroup view) {
            adView = view;
        }

        @Override
        public void onLoadingComplete(Bitmap loadedImage) {
            // Set before the mNeedShowAd check, so a later showAd call also succeeds when display
            // was not yet requested.
            mRenderSuccess = true;
            if (mNeedShowAd) {
                showAd();
            }
        }

        @Override
        public void onLoadingFailed() {
            // A failed image clears the callback through reportError, so a later showAd cannot
            // deliver the view.
            reportError("image loading failed");
        }
    }

    /**
     * Must come after a successful load; with no chosen ad renderAdContent returns without doing
     * anything.
     */
    @Override
    public void renderAd(Activity activity) {
        AvdLogUtil.logd(TAG, "renderAd: " + adList + ", " + activity);
        setContext(activity);
        // The leftover batch becomes the fallback pool used when the chosen ad is rejected.
        renderAdContent(adList);
    }

    /**
     * Only records the view; interaction binding is done in renderAdContent with the SDK's
     * container.
     */
    @Override
    public void registerForViewInteraction(View view, List<View> list) {
        registeredView = view;
    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> list) {

    }

    /**
     * 尝试获取并在缓存中催出一条广点通新版信息流广告2
     */
    public final void requestNativeAd() {
        // Any Throwable from building or loading is only logged, so a failed start leaves the
        // callback set and sends no error.
        try {
            AvdLogUtil.logd(TAG, callback + ", " + context);
            // An empty slot id or a true checkContext result ends the request with an error.
            if (GdtManager.checkContext(context) || TextUtils.isEmpty(adId)) {
                reportError("context is null or gdtNativeId is empty "
                        + (context == null));
                return;
            }

            // With no callback or context the request is dropped without any report.
            if (callback != null && context != null) {
                unifiedAd = new NativeUnifiedAD(context, adId,
                        createUnifiedListener());
                AvdLogUtil.logd(TAG, "toServer: adLoadCount = " + adLoadCount);
                // Example: setAdLoadCount(3) makes each request ask for three ads; at the default
                // 0, or after a negative value, one ad is requested.
                if (adLoadCount > 0) {
                    unifiedAd.loadData(adLoadCount);
                } else {
                    unifiedAd.loadData(1);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            AvdLogUtil.loge(TAG, "toServer: has exception = " + throwable.getMessage());
        }
    }

    @Override
    public void whenShow() {
        AvdLogUtil.logd(TAG, "whenShow: ");
    }

    @Override
    public void setAwardType(boolean reward) {
        isAward = reward;
    }

    @Override
    public void setPlaceId(int id) {

    }

    /**
     * Zero is forwarded to the parent but never overwrites the stored batch size, so the last
     * non-zero value is kept.
     */
    @Override
    public void setAdLoadCount(int adLoadCount) {
        super.setAdLoadCount(adLoadCount);
        if (adLoadCount != 0) {
            this.adLoadCount = adLoadCount;
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * Forwards activity resume to the chosen ad; nothing happens before an ad is picked.
     */
    @Override
    public void onResume() {
        if (adData != null) {
            adData.resume();
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Delivers the rendered view and, for bidding ads, the win notice; nothing happens until
     * mRenderSuccess is set by the video or image path.
     */
    @Override
    public void showAd() {
        // Runs the parent's show logic first, whatever the render state.
        super.showAd();
        AvdLogUtil.logd(TAG, "showAd: " + mRenderSuccess + ", " + ecpm);
        // When the image is still loading this call does nothing; ImageLoadHandler calls showAd
        // again once loading completes and mNeedShowAd is set.
        if (mRenderSuccess) {
            if (callback != null && adView != null) {
                // The win notice requires a positive eCPM, so ads without a bid price skip it.
                if (adData != null && ecpm > 0) {
                    Map<String, Object> winMap = new HashMap<>();
                    int eCpm = ecpm;

                    if (winRatio > 0) {
                        // Example: ecpm 1000 with winRatio 90 gives round(90000 / 100.0) = 900;
                        // with winRatio 0 or below the full 1000 is sent.
                        eCpm = Math.round(ecpm * winRatio / 100.0f);
                    }
                    AvdLogUtil.logd(TAG, "biddingSuccess: sendWinNotification: real " +
                            ecpm + ", " + eCpm + ", " + adId);
                    winMap.put("expectCostPrice", eCpm);

                    adData.sendWinNotification(winMap);
                }

                // AvdCallBackImp receives code 102 with the view and ad info; other callbacks get
                // onAdLoaded with the view.
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callback = (AvdCallBackImp) GdtNativeFeedAd.this.callback;
                    Map<String, Object> keyValues = new HashMap<>();
                    GdtManager.checkAdInfoExtra(TAG, keyValues, adData);
                    keyValues.put("ad_view", adView);
                    keyValues.put("tongji_data", tongjiData);
                    keyValues.put("ad_id", adId);
                    callback.onHandle(102, keyValues);
                } else {
                    callback.onAdLoaded(adView, tongjiData);
                }
            }
        }
    }

    /**
     * 如果有视频大图的，则优先排序并显示出来
     *
     * @param list adList
     */
    public final void sortListForVideo(List<NativeUnifiedADData> list) {
        // Stable split: video ads keep their relative order at the front, and all others keep
        // theirs behind them.
        if (list == null || list.size() == 0) {
            return;
        }

        List<NativeUnifiedADData> tempList1 = new ArrayList<>();
        List<NativeUnifiedADData> tempList2 = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getAdPatternType() == 2) {
                tempList1.add(list.get(i));
            } else {
                tempList2.add(list.get(i));
            }
        }
        AvdLogUtil.logd(TAG, "sortListForVideo: " + tempList1.size() + ", " + tempList2.size());

        // Without any video ad the list is left as loaded.
        if (tempList1.size() == 0) {
            return;
        }

        // Example: types [1, 2, 1, 2] as A, B, C, D become [B, D, A, C].
        list.clear();
        list.addAll(tempList1);
        list.addAll(tempList2);
        AvdLogUtil.logd(TAG, "sortListForVideo: list = " + list);
    }
}
