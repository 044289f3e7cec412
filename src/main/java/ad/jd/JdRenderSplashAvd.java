/*
 * Loads one native splash ad through the JAD SDK, builds its view from a layout, and reports each
 * stage to the caller's callback as numbered handle codes. applySplashAd reads options from the
 * params map, picks a slot id when none was given, and calls loadAd. loadAd creates a JADNative
 * through initJadNative and keeps the first returned material. showAd then inflates the layout,
 * and renderAd fills it with an image, an optional muted video, a coupon and shake widgets,
 * attaches it through addAdView and registers click and title views with the SDK. Fields such as
 * hotStart, onlyShake and shakeRange are set before loading and decide both what is shown and
 * which view takes clicks; destory releases the SDK object and the shake listener.
 */
package ad.jd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.view.AdVideoView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeLoadListener;
import com.jd.ad.sdk.nativead.JADNativeSplashInteractionListener;
import com.jd.ad.sdk.nativead.JADNativeWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 京东广告 render 开屏
 */

public class JdRenderSplashAvd extends SplashAvd {
    public String logTag = "JDRenderSplash";
    /**
     * Slot id sent to the SDK; if it is still empty after the params map is read, applySplashAd
     * fills it from AvdIdManager according to placeId.
     */
    public String adId = "";
    public AdShakeManager shakeManager;//摇一摇
    /**
     * The built-in shake detection and the shake widgets run only when this holds at least three
     * values; renderAd sets it to null for ads whose interaction type is 1.
     */
    public int[] shakeRange;
    public boolean onlyShake; //仅通过摇一摇触发点击
    public ViewGroup container;
    public ViewGroup rootContainer;
    public ViewGroup splashView;
    public boolean hotStart; //仅点击广告按钮可点击
    public ImageView splashImage;//开屏图片
    public TextView clickAdText;//点击广告
    /**
     * Clicked in code by performAdClick when onlyShake is set, because it is then the only
     * registered click view besides a coupon.
     */
    public View performClickView; //主动调用performClick
    public int placeId; //启动入口：5 app，6 快捷方式，其它 main
    public AdVideoView videoView;//视频广告
    public ImageView shakeImage;//摇一摇图片
    /**
     * Read from the SDK extras on load success, and added to the 1001 map only when it is
     * positive.
     */
    public int price;//广告价格
    public JADMaterialData materialData;//广告素材数据
    public JADNative jadNative;
    /**
     * Playback position in milliseconds, recorded by the video callbacks; getVideoPositionSeconds
     * converts it for the SDK video reports.
     */
    public int videoPosition;
    public boolean hasVideo;//是否为视频广告

    /**
     * Marks the ad as supporting the new callback style and pre-rendering, and falls back to the
     * factory's application context when the base class left context null.
     */
    public JdRenderSplashAvd(AvdsFactory avdsFactory) {
        super(avdsFactory);
        this.isSupportNewCallBack = true;
        this.supportPreRender = true;

        if (context == null) {
            context = avdsFactory.getApplictionContext();
        }
    }

    @Override
    public void setPlaceId(int position) {
        placeId = position;
    }

    @Override
    public boolean cacheCanUse() {
        boolean canUse;
        long diff = cacheDiffTime();
        // A loaded ad is reusable for less than one hour: a cacheDiffTime of 3,599,999 ms passes,
        // 3,600,000 fails, and once destory has cleared jadNative it never passes.
        if (jadNative != null && diff < 3600 * 1000) {
            canUse = true;
        } else {
            canUse = false;
        }
        AvdLogUtil.logd(logTag, "cacheCanUse: " + diff + ", " + adId + ", " + canUse);
        return canUse;
    }

    @Override
    public void showAd(ViewGroup container) {
        // A fresh layout is inflated on each call with no parent. The container argument wins over
        // the one stored by applySplashAd, and materialData stays null until load success, in
        // which case renderAd reports an error.
        super.showAd(container);
        splashView = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("ly_render_splash", context), null);
        AvdLogUtil.logd(logTag, "showAd: " + container + ", " + splashView);
        rootContainer = container != null ? container : this.container;
        renderAd(rootContainer, materialData);
    }

    public final void renderAd(ViewGroup view, JADMaterialData ad) {
        //素材为空时直接返回
        if (ad == null) {
            notifyError("materialData is null");
            return;
        }
        splashImage = splashView.findViewById(ObtainData.idOfId("iv_splash", context));
        TextView jumpText = splashView.findViewById(ObtainData.idOfId("tv_jump", context));
        shakeImage = splashView.findViewById(ObtainData.idOfId("img_shake", context));
        clickAdText = splashView.findViewById(ObtainData.idOfId("tv_click_ad", context));
        TextView tvShake = splashView.findViewById(ObtainData.idOfId("shake_tip", context));
        View hotAndShake = splashView.findViewById(ObtainData.idOfId("hot_and_shake", context));
        View shakeLy = splashView.findViewById(ObtainData.idOfId("shake_layout", context));
        performClickView = splashView.findViewById(ObtainData.idOfId("view_perform_click", context));
        View tvShakeTip = splashView.findViewById(ObtainData.idOfId("tv_shake_guide", context));//摇一摇
        //视频广告
        videoView = splashView.findViewById(ObtainData.idOfId("ad_video", context));
        // Passes the inverse of ScreenChangeHelper.isOpenScreen, the same flag that chooses
        // FIT_CENTER or CENTER_CROP for the image below.
        videoView.setCustomSize(!ScreenChangeHelper.isOpenScreen);
        // Reset so that a render without a video URL does not start playback in addAdView.
        hasVideo = false;

        if (hotAndShake != null) {
            hotAndShake.setVisibility(View.VISIBLE);
        }
        //商家红包券
        View couponView = FeedRenderUtils.createCouponView(context, ad.getAdCoupon(), true, logTag);
        if (couponView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.bottomMargin = ResourceUtil.dip2px(context, 10.0F);
            splashView.addView(couponView, layoutParams);
            hasAdTicket = true;
        }

        // For interaction type 1 the SDK's shake animation is centred on the ad, and shakeRange is
        // cleared so the own shake widgets are hidden and AdShakeManager is not registered in
        // addAdView.
        if (ad.getEventInteractionType() == 1) {
            //摇一摇样式
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            splashView.addView(JADNativeWidget.getShakeAnimationView(context), layoutParams);
            shakeRange = null;//接入京东平台的摇一摇SDK，不使用自己的。
        }

        // True when shakeRange is null or has fewer than three entries, e.g. a two-value array
        // hides the shake layout, tip and guide; addAdView repeats the same test.
        boolean onlyView = shakeRange == null || shakeRange.length < 3;
        shakeLy.setVisibility(onlyView ? View.GONE : View.VISIBLE);
        tvShake.setVisibility(onlyView ? View.GONE : View.VISIBLE);
        tvShakeTip.setVisibility(onlyView ? View.GONE : View.VISIBLE);
        // The click-ad label is visible only with hotStart and without onlyShake, which matches
        // the click-view choice further down.
        clickAdText.setVisibility(!onlyShake && hotStart ? View.VISIBLE : View.GONE);

        //通用属性数据解析
        AvdLogUtil.logd(logTag, "renderAd: " + ad.getMediaSpecSetType() + ", " + ad.getVideoUrl() + ", " + ad.getImageUrls() + ", " + ad.getEventInteractionType());
        List<String> adImages = ad.getImageUrls();
        if (adImages != null && !adImages.isEmpty()) {
            //图片加载监听
            AvdLogUtil.logd(logTag, "renderAd: adImages=" + adImages.get(0));
            // In open-screen mode the first image is also loaded blurred as the splash background,
            // while the same URL fills splashImage in front.
            if (ScreenChangeHelper.isOpenScreen)
                GlideReflectingUtil.loadAsBlurBackground(context, adImages.get(0), splashView);
            GlideReflectingUtil.setImageDrawable(context, adImages.get(0), splashImage, new ImageLoadingListener() {
                @Override
                public void onLoadingFailed() {
                    AvdLogUtil.logd(logTag, "onLoadingFailed: ");
                    // A failed image load is reported as an ad error even when a video is
                    // configured as well.
                    notifyError("img onLoadingFailed");
                }

                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    AvdLogUtil.logd(logTag, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                    // Open-screen mode shows the whole image with FIT_CENTER; otherwise
                    // CENTER_CROP fills the view and crops the edges.
                    if (ScreenChangeHelper.isOpenScreen) {
                        splashImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    } else {
                        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    splashImage.setVisibility(View.VISIBLE);
                }
            });
        }

        //视频广告样式
        if (ad.getMediaSpecSetType() == 10009 && !TextUtils.isEmpty(ad.getVideoUrl())) {
            hasVideo = true;
            AvdLogUtil.logd(logTag, "2renderAd adVideo: " + ad.getVideoResolutionWidth() + ", " + ad.getVideoResolutionHeight());
            videoView.setVideoPath(ad.getVideoUrl());
            videoView.setOnPreparedListener(mediaPlayer -> onVideoPrepared(mediaPlayer));
            videoView.setOnCompletionListener(mediaPlayer -> onVideoCompletion(mediaPlayer));
            videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(mediaPlayer, what, extra));
        }

        // The view is attached to the container before registerNativeView, so the SDK receives
        // views that are already in the hierarchy.
        addAdView(view);

        List<View> clickViews = new ArrayList<>();
        List<View> titleViews = new ArrayList<>();
        //控制点击
        if (onlyShake) {
            clickViews.add(performClickView);
        } else if (hotStart) {
            clickViews.add(clickAdText);
        } else {
            clickViews.add(splashView);
        }
        //商家红包券点击
        if (couponView != null) {
            clickViews.add(couponView);
        }
        // jumpText is the only title view; onCountdown below rewrites its text.
        titleViews.add(jumpText);
        // The context is cast to Activity here, so applySplashAd must have been given an Activity
        // context or this line throws ClassCastException.
        jadNative.registerNativeView((Activity) context, splashView, clickViews, titleViews, new JADNativeSplashInteractionListener() {
            // Last countdown value from the SDK, read by onClose to choose the dismissal code; it
            // stays 0 if no countdown arrived.
            public int lastCountdown;
            @Override
            public void onExposure() {
                AvdLogUtil.logd(logTag, "onExposure: ");
                // Exposure sends handle 1006 with the container stored by applySplashAd and the
                // coupon flag as 1 or 0.
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", container);
                    map.put("ad_has_ticket", hasAdTicket ? 1 : 0);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
                }
            }

            @Override
            public void onClick(View view) {
                AvdLogUtil.logd(logTag, "onClick: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("layout", 4);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
                }
            }

            @Override
            public void onCountdown(int value) {
                AvdLogUtil.logd(logTag, "onCountdown: " + value);
                // Shows the skip_text string followed by the value minus one, e.g. a countdown of
                // 6 displays that text followed by 5.
                String countTime = ResourceUtil.getString(JdRenderSplashAvd.this.context, "skip_text") + (value - 1);
                jumpText.setText(countTime);
                lastCountdown = value;
            }

            @Override
            public void onClose(View view) {
                AvdLogUtil.logd(logTag, "onClose: " + lastCountdown);
                if (callBack != null) {
                    // Dismissal code 2 when the last countdown was 1 or less, including 0 when
                    // none was received; otherwise code 1.
                    callBack.onAdDismissed(lastCountdown <= 1 ? 2 : 1);
                }
            }
        });
    }

    public final float getVideoPositionSeconds() {
        // Milliseconds to seconds, e.g. 2500 becomes 2.5f.
        return videoPosition / 1000.f;
    }

    public final void addAdView(ViewGroup container) {
        // Posted rather than called, so handle 1008 is delivered after the synchronous 1004 below
        // and after splashView is attached.
        splashView.post(() -> notifyAdReady());
        // Any earlier content in the container is removed, so the splash is its only child.
        container.removeAllViews();
        container.addView(splashView);

        // Playback starts only after the view is attached, and only for material that passed the
        // video check in renderAd.
        if (hasVideo && videoView != null) {
            AvdLogUtil.logd(logTag, "addAdView: start AdVideo");
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }

        boolean noNeedShake = shakeRange == null || shakeRange.length < 3;
        // Shake handling needs both a manager, which applySplashAd obtains only when a params map
        // is given, and a valid range; a detected shake goes to performAdClick, and destory
        // unregisters it using rootContainer.
        if (shakeManager != null && !noNeedShake) {
            shakeManager.shakeAnim(shakeImage);
            shakeManager.register(shakeRange, container, () -> performAdClick());
        }

        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", container);
            map.put("ad_has_ticket", hasAdTicket ? 1 : 0);
            map.put("layout", 4);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1004, map);
        }
    }

    private void notifyAdReady() {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", container);
            map.put("layout", 4);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1008, map);
        }
    }

    /**
     * Mutes playback, seeks to the saved position (0 on the first play), reads back the real
     * position and reports the start in seconds, then installs the info listener that hides the
     * cover image.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setVolume(0.0F, 0.0F);

        if (jadNative != null) {
            videoView.seekTo(videoPosition);
            videoPosition = videoView.getCurrentPosition();
            AvdLogUtil.logd(logTag, "onPrepared: video_log onPrepared: " + videoPosition);
            jadNative.getJADVideoReporter().reportVideoStart(getVideoPositionSeconds());
        }

        AvdLogUtil.logd(logTag, "renderAd: setOnPreparedListener");
        mediaPlayer.setOnInfoListener((mp, what, extra) -> onVideoInfo(mp, what, extra));
    }

    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        if (jadNative != null) {
            // Completion is reported at the full duration, not at the last read position.
            videoPosition = videoView.getDuration();
            AvdLogUtil.logd(logTag, "video_log onCompletion " + videoPosition + ", curPos:" + videoView.getCurrentPosition());
            jadNative.getJADVideoReporter().reportVideoCompleted(getVideoPositionSeconds());
        }
    }

    /**
     * On error the position is recorded and reported, the video is hidden, the ad is dismissed
     * with code 3 and a toast is shown; returning true marks the error as handled.
     */
    private boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        AvdLogUtil.logd(logTag, "VideoViewLog ======== onError ========, what: " + what + ", extra: " + extra);
        if (jadNative != null) {
            videoPosition = videoView.getCurrentPosition();
            AvdLogUtil.logd(logTag, "video_log onError " + videoPosition);
            jadNative.getJADVideoReporter().reportVideoError(getVideoPositionSeconds(), what, extra);
            videoView.setVisibility(View.GONE);
        }
        if (callBack != null) {
            callBack.onAdDismissed(3);
        }
        Toast.makeText(context, "视频加载失败", Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        // Delegates with a null map, so earlier field values are kept and no shake manager is
        // fetched.
        this.applySplashAd(context, callBack, container, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container, Map<String, Object> paramsMap) {
        AvdLogUtil.logd(logTag, "applySplashAd: splashPosition=" + placeId);
        this.setContext(context);
        this.setCallBack(callBack);
        // Each key overrides its field only when present, so values from an earlier call persist;
        // "hot" and "only_shake" must be Integer and "shake_range" an int array, or the casts
        // throw.
        if (paramsMap != null) {
            Object adIdObject = paramsMap.get("adId");
            Object hotObject = paramsMap.get("hot");
            Object shakeRangeObject = paramsMap.get("shake_range");
            if (adIdObject != null) adId = String.valueOf(adIdObject);
            if (hotObject != null) hotStart = (int) hotObject == 1;
            if (shakeRangeObject != null) shakeRange = (int[]) shakeRangeObject;
            Object onlyShakeObj = paramsMap.get("only_shake");
            if (onlyShakeObj != null)
                onlyShake = (int) onlyShakeObj == 1;
            shakeManager = AdShakeManager.getInstance(context);
        }
        // Fallback slot by entry point: 5 uses "app", 6 uses "shortcut", and any other value uses
        // "main".
        if (TextUtils.isEmpty(adId)) {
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
        this.container = container;
        AvdLogUtil.logd(logTag, "applySplashAd: jingdongSplashId = " + adId + ", " + Arrays.toString(shakeRange) + ", " + onlyShake + ", " + hotStart);
        // Anything thrown while creating or loading the SDK object is turned into notifyError, and
        // handle 1000 below is sent either way.
        try {
            loadAd();
        } catch (Error error) {
            error.printStackTrace();
            notifyError(error.getMessage());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            notifyError(throwable.getMessage());
        }

        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, map);
        }
    }

    public final void loadAd() {
        // Cleared before each new request so that a coupon from an earlier ad is not reported for
        // this one.
        hasAdTicket = false;
        initJadNative();
        jadNative.loadAd(new JADNativeLoadListener() {
            @Override
            public void onLoadSuccess() {
                AvdLogUtil.logd(logTag, "onLoadSuccess: ");
                // Only the first entry of the data list is used; an empty list or a null first
                // entry counts as a failure.
                if (jadNative == null || jadNative.getDataList() == null || jadNative.getDataList().isEmpty() || jadNative.getDataList().get(0) == null) {
                    notifyError("ad is null");
                    return;
                }
                //请求广告成功后回调的代码片段
                setLoadSuccessTime();
                materialData = jadNative.getDataList().get(0);
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", container);
                    // The price is read only when the callback is an AvdSplashCallBackImp;
                    // otherwise the field keeps its earlier value.
                    price = jadNative.getJADExtra().getPrice();
                    AvdLogUtil.logd(logTag, "onAdLoadSuccess: price = " + price);
                    if (price > 0) {
                        map.put("price", price);
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
                }
            }

            @Override
            public void onLoadFailure(int code, String msg) {
                AvdLogUtil.logd(logTag, "onLoadFailure: " + code + ", " + msg);
                // The message joins code and text, e.g. code 404 with text "no fill" becomes
                // "404:no fill".
                notifyError(code + ":" + msg);
            }
        });
    }

    /**
     * Returns true only for the rendering-start event, and then hides splashImage so the first
     * video frame replaces the cover image.
     */
    private boolean onVideoInfo(MediaPlayer mediaPlayer, int what, int extra) {
        boolean success = false;
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            success = true;
        }
        AvdLogUtil.logd(logTag, "renderAd: what=" + what);
        if (success && splashImage != null) {
            splashImage.setVisibility(View.GONE);
        }
        return success;
    }

    /**
     * Refreshes the screen state, then builds a new SDK object for the current slot id with the
     * screen size in dp; the requested image height is 80 less than the screen height, e.g. 800
     * becomes 720, and skip time 6 and interaction type 0 are fixed.
     */
    public void initJadNative() {
        FeedRenderUtils.updateScreenState(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width_dpi = ObtainData.px2dip(context, displayMetrics.widthPixels);
        int height_dpi = ObtainData.px2dip(context, ObtainData.getRealHeight(context));
        AvdLogUtil.logd(logTag, "toServer: " + width_dpi + ", " + height_dpi);

        JADSlot adSlot = new JADSlot.Builder()
                .setSlotID(adId)
                .setImageSize(width_dpi, height_dpi - 80)
                .setAdType(1)
                .setSkipTime(6)
                .setEventInteractionType(0)
                .build();
        jadNative = new JADNative(adSlot);
    }

    @Override
    public void destory() {
        AvdLogUtil.logd(logTag, "destory: mJadSplash=" + jadNative);
        if (jadNative != null) {
            jadNative.destroy();
            jadNative = null;
        }
        if (shakeManager != null) {
            shakeManager.unRegister(rootContainer);
        }
        this.setCallBack(null);
    }

    /**
     * Mirrors the click-view choice in renderAd: onlyShake first, then hotStart, then the whole
     * splash view.
     */
    private void performAdClick() {
        if (onlyShake) {
            performClickView.performClick();
        } else if (hotStart) {
            clickAdText.performClick();
        } else {
            splashView.performClick();
        }
    }

    /**
     * 通知广告失败
     */
    public final void notifyError(String msg) {
        // Sends handle 1002 with the message only when the callback is an AvdSplashCallBackImp;
        // other callbacks get no error notice, and the callback itself is kept.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", msg);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
            AvdLogUtil.logd(logTag, "onErrorWithFailed: set callback null ");
        }
    }
}
