/*
 * Requests template native ads through the com.qq.e NativeExpressAD SDK, picks one returned view,
 * wraps it in a locally inflated layout, renders it and reports each stage to the AvdCallBack.
 * applyNativeAd reports its start and calls loadAd, which arms a timeout (serial mode only) and
 * sends the request. adListener.onADLoaded stores the views and, in serial mode, calls renderAd
 * and showAd itself. handleLoadSuccess orders video views first, takes the first view, and skips
 * views with empty or filtered text by re-requesting or by recursing on the remaining views.
 * onRenderSuccess sets mRenderSuccess, and showAd hands templateView to the callback only when the
 * rendered view's data matches boundData. reportError and destroy both null callback, so nothing
 * is reported after either one.
 */
package com.android.app.content.avds.gdttempletnativead_new;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.util.AvdLogUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtNativeTempletAd extends NativeAvd {
    /**
     * Defaults that the constructor replaces with ids from AvdIdManager; applyNativeAd can
     * overwrite posId again.
     */
    public String appId = "YOUR_GDT_APP_ID";
    public String posId = "YOUR_GDT_POS_ID";
    /**
     * Statistics object sent in every callback map; the constructor replaces it when the factory
     * reports a positive platform id, and sets its bannerId to posId.
     */
    public Avds_TongjiData tongjiData = new Avds_TongjiData(1, 33);
    /**
     * Read only in onNoAD, where an error is reported only while this list is empty.
     */
    public List<NativeExpressADView> adCache = new ArrayList<>();
    public AdData boundData;
    /**
     * Views from the latest onADLoaded; handleLoadSuccess removes each view it takes, so a retry
     * moves on to the next view.
     */
    public List<NativeExpressADView> adList;
    public ViewGroup templateView;
    public FrameLayout adContainer;
    /**
     * Number of ads asked for per request; 0 or less makes loadAd request 3.
     */
    public int adLoadCount = 0;
    public View contentView;
    public NativeExpressAD nativeExpressAD;
    /**
     * nativeAdView is the view placed in the container, and renderedAdView is the last view passed
     * to onRenderSuccess; they can differ, so showAd compares their bound data.
     */
    public NativeExpressADView nativeAdView, renderedAdView;
    /**
     * Counts re-requests made because both title and desc were empty; it is never reset here, so
     * the object makes at most 3 such retries in its lifetime.
     */
    public int descRetryCount;

    public GdtNativeTempletAd(AvdsFactory factory, Map<String, Object> params) {
        super(factory);
        isSupportNewCallBack = true;
        // Falls back to the application context when the superclass left context null, so the id
        // lookups below have a context.
        Context context = this.context;
        if (context == null) {
            context = factory.getApplictionContext();
            this.context = context;
        }
        AvdLogUtil.logd(TAG, "context: " + context + ", rootFactory = " + factory + ", " + (factory != null ? factory.getAdPlatId() : 0) + ", isAward = " + isAward);
        appId = AvdIdManager.getAppId(this.context, 33, "");
        // isAward is read only here, so an award posId is fixed at construction time.
        if (isAward) {
            posId = "YOUR_GDT_AWARD_POS_ID";
        } else {
            // A missing "adId" key is treated like no params, so the configured ids are used.
            String adId = params != null && params.get("adId") != null ? String.valueOf(params.get("adId")) : null;
            // With no adId, the ids come from the factory's platform id when it is positive, else
            // from id 33, the default used for appId above.
            if (TextUtils.isEmpty(adId)) {
                if (factory != null && factory.getAdPlatId() > 0) {
                    tongjiData = new Avds_TongjiData(1, factory.getAdPlatId());
                    appId = AvdIdManager.getAppId(this.context, factory.getAdPlatId(), "");
                    posId = AvdIdManager.getBannerId(this.context, factory.getAdPlatId(), "");
                } else {
                    posId = AvdIdManager.getBannerId(this.context, 33, "");
                }
            } else {
                // An explicit adId replaces only posId; appId keeps the value looked up for id 33.
                posId = adId;
            }
        }
        // posId is copied here only; a later override in applyNativeAd changes posId but not
        // bannerId or tongjiData.bannerId.
        bannerId = tongjiData.bannerId = posId;
        AvdLogUtil.logd(TAG, "bannerId: " + posId + ", size = " + adCache.size() + ", tongjiData = " + tongjiData + ", gdtAppId = " + appId);
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }

    // message 2 marks a request timeout
    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main looper. loadAd sends message 2 after mRequestTimeout, and
            // onADLoaded or onNoAD remove it. Because reportError nulls callback, ads that arrive
            // after a timeout are still placed, but handleLoadSuccess then skips render.
            if (msg.what == 2) {
                reportError("Gdt request ad out of time!!!");
            }
        }
    };

    /**
     * Builds a log line of title, desc and pattern type, and adds player state for pattern 2, the
     * pattern the class handles as video; returns null when the view has no bound data.
     */
    public final String describeAd(NativeExpressADView adView) {
        AdData data = adView.getBoundData();
        if (data != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("title:").append(data.getTitle()).append(",");
            stringBuilder.append("desc:").append(data.getDesc()).append(",");
            stringBuilder.append("patternType:").append(data.getAdPatternType());
            if (data.getAdPatternType() == 2) {
                stringBuilder.append(", video info: ").append(describeVideoPlayer(data.getProperty(AdData.VideoPlayer.class)));
            }
            return stringBuilder.toString();
        }
        return null;
    }

    public final String describeVideoPlayer(AdData.VideoPlayer player) {
        if (player != null) {
            return "{state:" + player.getVideoState() + ",duration:" + player.getDuration() + ",position:" + player.getCurrentPosition() + "}";
        }
        return null;
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack avdCallBack) {
        supportParallel = false;
        applyNativeAd(context, avdCallBack, null);
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack avdCallBack, Map<String, Object> params) {
        // An adId in params overrides posId and turns on parallel mode: loadAd arms no timeout,
        // and onADLoaded only stores the views, leaving renderAd and showAd to the caller.
        if (params != null) {
            Object adId = params.get("adId");
            if (adId != null) {
                posId = String.valueOf(adId);
                supportParallel = true;
            }
        }

        AvdLogUtil.logd(TAG, "apply GdtnewNativeAd , " + this);
        setContext(context);
        setCallback(avdCallBack);

        // Only AvdCallBackImp callbacks get these two stage events, code 100 and then 106, before
        // the request goes out.
        if (avdCallBack != null && avdCallBack instanceof AvdCallBackImp) {
            Map<String, Object> map1 = new HashMap<>();
            map1.put("tongji_data", tongjiData);
            map1.put("ad_id", posId);
            ((AvdCallBackImp)callback).onHandle(100, map1);
        }
        if (avdCallBack != null && avdCallBack instanceof AvdCallBackImp) {
            Map<String, Object> map1 = new HashMap<>();
            map1.put("tongji_data", tongjiData);
            map1.put("ad_id", posId);
            ((AvdCallBackImp)callback).onHandle(106, map1);
        }

        // loadAd does nothing unless the callback and context set just above are non-null.
        loadAd();
    }

    /**
     * Sends event 104 with the ad type; handleLoadSuccess passes 2 for the video pattern and 1 for
     * all others.
     */
    public final void reportAdType(int type) {
        if (callback != null && callback instanceof AvdCallBackImp) {
            Map<String, Object> map1 = new HashMap<>();
            map1.put("tongji_data", tongjiData);
            map1.put("ad_id", posId);
            map1.put("ad_type", type);
            ((AvdCallBackImp)callback).onHandle(104, map1);
        }
    }

    /**
     * Chooses the ad to show from the given list and builds the template around it. Each rejected
     * candidate goes to the next remaining view by recursion, or to a fresh request through
     * loadAd. Errors end the attempt through reportError.
     */
    public final void handleLoadSuccess(List<NativeExpressADView> adList) {
        if (context == null) {
            reportError("context == null");
            return;
        }
        // The earlier chosen view is destroyed before a new one is taken, including on retry and
        // recursion.
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        AvdLogUtil.logd(TAG, "loadSuccess: " + adList);
        // Sorting runs before the empty check because it can drop video views when storage is
        // missing and leave the list empty.
        sortListForVideo(adList);
        if (adList == null || adList.isEmpty()) {
            reportError("list size is 0");
            return;
        }
        // Taking and removing index 0 lets each recursive call below move on to the next view.
        nativeAdView = adList.get(0);
        adList.remove(0);
        AvdLogUtil.logd(TAG, "loadSuccess: adInfo = " + describeAd(nativeAdView));
        boundData = nativeAdView.getBoundData();
        AvdLogUtil.logd(TAG, "loadSuccess: mBoundData = " + boundData + ", " + nativeAdView);
        if (boundData == null) {
            reportError("mBoundData is null");
            return;
        }
        String title = boundData.getTitle();
        String desc = boundData.getDesc();
        AvdLogUtil.logd(TAG, "title>>>" + title + ",desc>>>" + desc);
        // ad_title and ad_body change only when the new text is non-empty, so an empty field keeps
        // the value from an earlier ad.
        if (!TextUtils.isEmpty(title)) {
            ad_title = title;
        }
        if (!TextUtils.isEmpty(desc)) {
            ad_body = desc;
        }
        // When both texts are empty, up to 3 fresh requests are made, and their results come back
        // through onADLoaded. After that, the next remaining view is tried. Example: with
        // descRetryCount at 3 and two views left, the call recurses with the first of them.
        if (TextUtils.isEmpty(desc) && TextUtils.isEmpty(title)) {
            AvdLogUtil.logd(TAG, "desc is empty "+ descRetryCount);
            if(descRetryCount < 3){
                descRetryCount++;
                loadAd();
            }else {
                if (adList.size() == 0) {
                    reportError("imgUrl is empty");
                } else {
                    handleLoadSuccess(adList);
                }
            }
        }
        else if ((!TextUtils.isEmpty(ad_title) || !TextUtils.isEmpty(ad_body))
                && AvdImageFilterManager.getInstance().containForBanner(ad_title + ad_body)) {
            AvdLogUtil.logd(TAG, "loadSuccess: contains desc");
            if (adList.size() > 0) {
                handleLoadSuccess(adList);
            } else {
                reportError("has repeat desc");
            }
        } else {
            // Layout and view ids are found by resource name through ObtainData at run time; a
            // view that is not found is skipped by the null checks.
            int tempLayoutId = ObtainData.idOfLayout("bd_nativead_templet", context);
            int adableId = ObtainData.idOfId("fl_native", context);
            templateView = (ViewGroup) LayoutInflater.from(context).inflate(tempLayoutId, null);
            RelativeLayout rl_bottom_content = (RelativeLayout)templateView.findViewById(ObtainData.idOfId("rl_bottom_content", context));
            TextView adv_title_bottom = (TextView)templateView.findViewById(ObtainData.idOfId("adv_title_bottom", context));
            TextView adv_dec_bottom = (TextView)templateView.findViewById(ObtainData.idOfId("adv_dec_bottom", context));
            Button adv_but_bottom = (Button)templateView.findViewById(ObtainData.idOfId("adv_but_bottom", context));
            if(rl_bottom_content != null){
                rl_bottom_content.setVisibility(View.VISIBLE);
            }
            if(adv_title_bottom != null){
                adv_title_bottom.setText(ad_title);
            }
            if(adv_dec_bottom != null){
                adv_dec_bottom.setText(ad_body);
            }
            if(adv_but_bottom != null){
                String butStr = context.getString(ObtainData.idOfString("ad_click_see", context));
                // isApp switches the button label from the "see" string to the "download" string.
                if (isApp) {
                    butStr = context.getString(ObtainData.idOfString("ad_click_download", context));
                }
                adv_but_bottom.setText(butStr);
            }
            if (templateView == null) {
                reportError("viewGroup == null");
                return;
            }
            // The SDK view goes into the fl_native frame. Old children are removed first so the
            // frame holds only the current ad. Event 109 then carries the extra ad info.
            adContainer = (FrameLayout) templateView.findViewById(adableId);
            if (adContainer != null) {
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                adContainer.addView(nativeAdView);
                if (callback != null && callback instanceof AvdCallBackImp) {
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("tongji_data", tongjiData);
                    map1.put("ad_id", posId);
                    GdtManager.checkAdInfoExtra(TAG, map1, nativeAdView);
                    ((AvdCallBackImp)callback).onHandle(109, map1);
                }
            } else {
                reportError("fl_native is null");
                return;
            }
            // Rendering runs only while a callback is still set; the result comes back through
            // adListener.onRenderSuccess or onRenderFail. videoListener on video views only writes
            // logs.
            if (callback != null) {
                if (nativeAdView.getBoundData().getAdPatternType() == 2) {
                    AvdLogUtil.logd(TAG, "loadSuccess: 视频类型");
                    nativeAdView.setMediaListener(videoListener);
                    reportAdType(2);
                } else {
                    AvdLogUtil.logd(TAG, "loadSuccess: 图文类型");
                    reportAdType(1);
                }
                nativeAdView.render();
                AvdLogUtil.logd(TAG, "loadSuccess: render " + nativeAdView);
            }
        }
    }

    @Override
    public void setAdLoadCount(int count) {
        super.setAdLoadCount(count);
        // A count of 0 is ignored, so an earlier value stays; a negative count is stored, and
        // loadAd then requests 3.
        if(count != 0){
            adLoadCount = count;
        }
    }

    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void registerForViewInteraction(View view, List<View> list) {

    }

    @Override
    public void unRegisterForViewInteraction(View view, List<View> list) {

    }

    @Override
    public void setAwardType(boolean isAward) {
        // Changing this after construction does not change posId, because the constructor is the
        // only place that reads isAward.
        this.isAward = isAward;
    }

    @Override
    public void renderAd() {
        AvdLogUtil.logd(TAG, "renderAd: " + adList);
        handleLoadSuccess(adList);
    }

    @Override
    public void showAd() {
        super.showAd();
        AvdLogUtil.logd(TAG, "showAd: " + mRenderSuccess);
        // Render is asynchronous, so a call made before onRenderSuccess returns here;
        // onRenderSuccess calls showAd again when mNeedShowAd is set.
        if (!mRenderSuccess) {
            return;
        }
        // The ad is delivered only when the last rendered view carries the same data as the chosen
        // one, so a render of a replaced view does not publish it.
        if (renderedAdView != null && renderedAdView.getBoundData().equalsAdData(boundData) && callback != null && templateView != null) {
            // AvdCallBackImp gets event 102 with the template view in its map; other callbacks get
            // onAdLoaded instead.
            if (callback instanceof AvdCallBackImp) {
                Map<String, Object> map = new HashMap<>();
                map.put("ad_view", templateView);
                map.put("tongji_data", tongjiData);
                map.put("ad_id", posId);
                map.put("ad_title", ad_title);
                GdtManager.checkAdInfoExtra(TAG, map, nativeAdView);
                ((AvdCallBackImp)callback).onHandle(102, map);
            } else {
                callback.onAdLoaded(templateView, tongjiData);
            }
        }
    }

    @Override
    public void whenShow() {
        AvdLogUtil.logd(TAG, "whenShow: ");
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd(TAG, "destroy: start");
        // The null token removes both the pending timeout and any posted showAd runnable.
        timeoutHandler.removeCallbacksAndMessages(null);
        context = null;
        // Without a callback, later SDK events for this object report nothing.
        callback = null;
        contentView = null;
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
        boundData = null;
        AvdLogUtil.logd(TAG, "destroy: end");
    }

    /**
     * Reports one error and then nulls callback, so later errors, renders and events stay silent.
     * An empty message is replaced so the report always carries text.
     */
    public final void reportError(String errorMsg) {
        AvdLogUtil.logd(TAG, "onError: " + errorMsg);
        if (TextUtils.isEmpty(errorMsg)) {
            AvdLogUtil.logd(TAG, "error info is empty");
            errorMsg = "empty error info";
        }
        if (callback != null) {
            if (callback instanceof AvdCallBackImp) {
                Map<String, Object> map = new HashMap<>();
                map.put("tongji_data", tongjiData);
                map.put("ad_id", posId);
                map.put("ERROR_MSG", errorMsg);
                map.put("ERROR_CODE", -1);
                ((AvdCallBackImp)callback).onHandle(105, map);
            } else {
                callback.onError(errorMsg, -1);
            }
        }
        callback = null;
    }

    /**
     * Reorders the list in place so video views come first. The list is left unchanged when it
     * holds no video view. Otherwise views with null bound data are dropped, and video views are
     * dropped when StorageUtil.hasStorage is false. Example: [img1, vid1, img2] becomes [vid1,
     * img1, img2] with storage and [img1, img2] without.
     */
    public final void sortListForVideo(List<NativeExpressADView> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        List<NativeExpressADView> videoList = new ArrayList<>();
        List<NativeExpressADView> imgTextList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AdData data = list.get(i).getBoundData();
            if (data != null) {
                if (data.getAdPatternType() == 2) {
                    videoList.add(list.get(i));
                } else {
                    imgTextList.add(list.get(i));
                }
            }
        }
        AvdLogUtil.logd(TAG, "sortListForVideo: " + videoList.size() + ", " + imgTextList.size());
        if (videoList.size() == 0) {
            return;
        }
        list.clear();
        if (StorageUtil.hasStorage(context)) {
            list.addAll(videoList);
        } else {
            AvdLogUtil.logd(TAG, "sortListForVideo: do not have storage " + videoList.size());
        }
        list.addAll(imgTextList);
        AvdLogUtil.logd(TAG, "sortListForVideo: list = " + list);
    }

    /**
     * Attached only to views of the video pattern; every callback only writes logs.
     */
    public NativeExpressMediaListener videoListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onVideoInit: " + describeVideoPlayer(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onVideoLoading");
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long duration) {
            AvdLogUtil.logd(TAG, "onVideoReady");
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onVideoStart: " + describeVideoPlayer(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onVideoPause: " + describeVideoPlayer(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onVideoComplete: " + describeVideoPlayer(adView.getBoundData().getProperty(AdData.VideoPlayer.class)));
        }

        @Override
        public void onVideoError(NativeExpressADView adView, AdError adError) {
            AvdLogUtil.logd(TAG, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onVideoPageClose");
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onVideoCached: ");
        }
    };
    public NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> adList) {
            AvdLogUtil.logd(TAG, "onADLoaded: " + adList + ", " + supportParallel);
            // A response, even an empty one, cancels the pending timeout so no second error is
            // reported.
            timeoutHandler.removeMessages(2);
            if (adList == null || adList.isEmpty()) {
                reportError("NativeADDataRef list is null or size is 0");
                return;
            }
            // Event 101 carries the extra info of the first returned view.
            if (callback != null && callback instanceof AvdCallBackImp) {
                Map<String, Object> map1 = new HashMap<>();
                map1.put("tongji_data", tongjiData);
                map1.put("ad_id", posId);
                GdtManager.checkAdInfoExtra(TAG, map1, adList.get(0));
                ((AvdCallBackImp)callback).onHandle(101, map1);
            }
            GdtNativeTempletAd.this.adList = adList;
            // In serial mode the ad is chosen and shown at once; in parallel mode the stored list
            // waits for renderAd.
            if (!supportParallel) {
                renderAd();
                showAd();
            }
        }

        @Override
        public void onRenderFail(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onRenderFail: " + adView);
            // Failures of views other than the current one are ignored, so a stale render does not
            // end the request.
            if (adView != null && adView.getBoundData().equalsAdData(boundData)) {
                reportError("onRenderFail");
            }
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onRenderSuccess: " + adView);
            // Any rendered view is recorded here; showAd does the match check against boundData.
            renderedAdView = adView;
            mRenderSuccess = true;
            if (mNeedShowAd) {
                // Posting puts showAd on the main looper, after this callback has returned.
                timeoutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAd();
                    }
                });
            }
        }

        @Override
        public void onADExposure(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, callback + ", onADExposure: " + adView);
            if (callback != null && callback instanceof AvdCallBackImp) {
                AvdLogUtil.logd(TAG, "onADExposure: ");
                Map<String, Object> map1 = new HashMap<>();
                map1.put("tongji_data", tongjiData);
                map1.put("ad_id", posId);
                // The extras come from nativeAdView, the chosen view, and not from the adView
                // parameter.
                GdtManager.checkAdInfoExtra(TAG, map1, nativeAdView);
                ((AvdCallBackImp)callback).onHandle(107, map1);
            }
        }

        @Override
        public void onADClicked(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onADClicked: " + adView);
            // Clicks count only for the view whose data matches boundData. AvdCallBackImp gets
            // event 103 and other callbacks get onAdclick.
            if (adView != null && adView.getBoundData().equalsAdData(boundData) && callback != null) {
                if(callback instanceof AvdCallBackImp){
                    Map<String, Object> map1 = new HashMap<>();
                    map1.put("tongji_data", tongjiData);
                    map1.put("ad_id", posId);
                    GdtManager.checkAdInfoExtra(TAG, map1, nativeAdView);
                    ((AvdCallBackImp)callback).onHandle(103, map1);
                }else {
                    callback.onAdclick(tongjiData);
                }
            }
        }

        @Override
        public void onADClosed(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onADClosed: " + adView);
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
            AvdLogUtil.logd(TAG, "onADLeftApplication: " + adView);
        }

        @Override
        public void onNoAD(AdError adError) {
            AvdLogUtil.logd(TAG, "onNoAD: " + adError.getErrorCode() + ",msg:" + adError.getErrorMsg() + ", mList = " + adCache + (adCache != null ? ", size = " + adCache.size() : ""));
            // The timeout is cancelled here too; the error is reported only when adCache holds
            // nothing.
            timeoutHandler.removeMessages(2);
            if (adCache == null || adCache.isEmpty()) {
                reportError("onNoAD errorCode:" + adError.getErrorCode() + ", msg:" + adError.getErrorMsg());
            }
        }
    };

    /**
     * Without a callback or context, this method does nothing and reports nothing.
     */
    public final void loadAd() {
        try {
            if (callback != null && context != null) {
                if (!supportParallel) {
                    // Removing the message first keeps retries from stacking timeouts; each serial
                    // call restarts the full mRequestTimeout.
                    timeoutHandler.removeMessages(2);
                    timeoutHandler.sendEmptyMessageDelayed(2, mRequestTimeout);
                }
                AvdLogUtil.logd(TAG, "gdtBannerId = " + posId);
                // A new NativeExpressAD is created on every call, and its results go to the shared
                // adListener.
                nativeExpressAD = new NativeExpressAD(context, new ADSize(-1, -2), posId, adListener);
                VideoOption option = new VideoOption.Builder()
                        .setAutoPlayPolicy(1)
                        .setAutoPlayMuted(true).build();
                nativeExpressAD.setVideoOption(option);
                if (adLoadCount > 0) {
                    nativeExpressAD.loadAD(adLoadCount);
                } else {
                    nativeExpressAD.loadAD(3);
                }
            }
        } catch (Throwable e) {
            // Exceptions are only logged and never reported; in serial mode the timeout armed
            // above is then the only way the failure reaches the callback.
            e.printStackTrace();
            AvdLogUtil.loge(TAG, "toServer: has exception = " + e.getMessage());
        }
    }

    private static final String TAG = "GdtnewNativeTempletAd";
}
