/*
 * Loads one splash ad through the JADNative SDK, builds its view from the first returned material
 * and reports each stage to the host through numbered onAdHandle events and onAdDismissed codes.
 * The expected order is applySplashAd, which reads options and starts an asynchronous load, then
 * showAd once the host wants the ad on screen, then destory. Loading stores the material in
 * materialData, and showAd hands it to renderAd, which builds the render view, the optional muted
 * video, coupon, shake and click wiring. The render view, countdown, video position and shake
 * state are shared between these methods, the SDK listeners and the main-thread countdown handler.
 */
package ad.jd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.AdVideoView;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.avds.view.splalsh.BaseBitmapSplashRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.util.resource.ResourceUtil;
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

public class JdRenderSplashAd extends SplashAvd {
    /**
     * Suffixed in the constructor with the factory's platform id, so each platform instance logs
     * under its own tag.
     */
    public String logTag = "JDRenderSplash2";
    public String adId = "";
    public ViewGroup displayGroup;
    public int placeId;
    /**
     * Only used for shake registration when it holds at least three entries; renderAd nulls it for
     * SDK-driven shake ads.
     */
    public int[] shakeRange;
    public boolean onlyShake;
    public boolean hotShake;
    /**
     * Seconds left on the skip countdown; loadAd resets it to 5, and tickCountdown passes the
     * value and then decrements it.
     */
    public int countdown;
    public BaseRenderView renderView;
    public JADNative jadNative;
    public ViewGroup adViewGroup;
    public ImageView mediaImage;
    public AdShakeManager shakeManager;
    public AdVideoView videoView;
    /**
     * Playback position in milliseconds, reused as the seek target on prepare and reported to the
     * SDK in seconds.
     */
    public int videoPosition;
    /**
     * Set only when the video provider actually builds a video view, so addAdView starts playback
     * only in that case.
     */
    public boolean videoReady;
    public int price;
    public JADMaterialData materialData;

    /**
     * The two flags are read by the superclass; rootFactory may be null here, but the event
     * methods later call rootFactory.getAdPlatId() without a check.
     */
    public JdRenderSplashAd(AvdsFactory rootFactory) {
        super(rootFactory);
        this.isSupportNewCallBack = true;
        this.supportPreRender = true;
        if (rootFactory != null) {
            logTag += "-" + rootFactory.getAdPlatId();
        }
    }

    @Override
    public void applySplashAd(Context ctx, AvdSplashCallBack splashCallBack, ViewGroup splashContainer) {
        applySplashAd(ctx, splashCallBack, splashContainer, null);
    }

    @Override
    public void applySplashAd(Context ctx, AvdSplashCallBack splashCallBack, ViewGroup splashContainer, Map<String, Object> adInfo) {
        AvdLogUtil.logd(logTag, "applySplashAd: splashPosition=" + placeId);
        setContext(ctx);
        setCallBack(splashCallBack);
        if (adInfo != null) {
            Object idObj = adInfo.get("adId");
            Object hotObj = adInfo.get("hot");
            Object shakeObj = adInfo.get("shake_range");
            if (idObj != null) adId = String.valueOf(idObj);
            if (hotObj != null) hotShake = ((int) hotObj) == 1;
            if (shakeObj != null) shakeRange = (int[]) shakeObj;
            Object onlyShakeObj = adInfo.get("only_shake");
            if (onlyShakeObj != null) onlyShake = ((int) onlyShakeObj) == 1;
            shakeManager = AdShakeManager.getInstance(ctx);
        }
        this.adViewGroup = splashContainer;
        AvdLogUtil.logd(logTag,"applySplashAd: jingdongSplashId = " + adId
                + ", " + Arrays.toString(shakeRange)
                + ", " + onlyShake
                + ", " + hotShake);
        // Any Error or other Throwable from building or starting the load is turned into an error
        // event instead of escaping to the caller.
        try {
            loadAd();
        } catch (Error error) {
            error.printStackTrace();
            notifyError(error.getMessage());
        } catch (Throwable e) {
            e.printStackTrace();
            notifyError(e.getMessage());
        }
        // Event 1000 is sent after loadAd returns, whether or not the asynchronous load later
        // succeeds.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> callbackParams = new HashMap<>();
            callbackParams.put("adId", adId);
            callbackParams.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, callbackParams);
        }
    }

    @Override
    public boolean cacheCanUse() {
        // An ad stays reusable while the native object exists and the time since
        // setLoadSuccessTime stays under 3,600,000, one hour when counted in milliseconds.
        long diff = cacheDiffTime();
        boolean canUse = jadNative != null && diff < 60 * 60 * 1000;
        AvdLogUtil.logd(logTag,"cacheCanUse: "
                + diff + ", " + adId + ", " + canUse);
        return canUse;
    }

    @Override
    public void destory() {
        AvdLogUtil.logd(logTag,"destory: mJadSplash=" + jadNative);
        if (jadNative != null) {
            jadNative.destroy();
            jadNative = null;
        }
        // Unregisters from displayGroup, the container chosen in showAd.
        if (shakeManager != null) {
            shakeManager.unRegister(displayGroup);
        }
        setCallBack(null);
    }

    @Override
    public void setPlaceId(int splashPosition) {
        placeId = splashPosition;
    }

    @Override
    public void showAd(ViewGroup adContainer) {
        super.showAd(adContainer);
        AvdLogUtil.logd(logTag,"showAd: " + adContainer);
        // displayGroup falls back to the container from applySplashAd, while renderAd receives
        // adContainer exactly as passed.
        displayGroup = adContainer != null ? adContainer : adViewGroup;
        renderAd(adContainer, materialData);
    }

    /**
     * Drives the countdown: the view shows the current value, the field drops by one, and the next
     * tick is scheduled one second later only if setCountDown returns true; removing pending
     * messages first keeps one tick in flight. With countdown at 5, ticks show 5, 4, 3, 2, 1, 0,
     * after which the field is -1 and the next handler pass dismisses the ad.
     */
    public final void tickCountdown() {
        if (renderView.setCountDown((countdown--))) {
            countdownHandler.removeMessages(1);
            countdownHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * Errors reach the host only through AvdSplashCallBackImp as event 1002 with the message;
     * other callback types get nothing.
     */
    public final void notifyError(String errorMsg) {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> callbackParams = new HashMap<>();
            callbackParams.put("adId", adId);
            callbackParams.put("adPlat", rootFactory.getAdPlatId());
            callbackParams.put("errorMsg", errorMsg);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, callbackParams);
            AvdLogUtil.logd(logTag,"onErrorWithFailed: set callback null ");
        }
    }

    /**
     * Event 1008 carries the container from applySplashAd, not the one the ad was added to.
     */
    private void notifyAdShown() {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> callbackParams = new HashMap<>();
            callbackParams.put("adId", adId);
            callbackParams.put("adPlat", rootFactory.getAdPlatId());
            callbackParams.put("adView", adViewGroup);
            callbackParams.put("layout", 4);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1008, callbackParams);
        }
    }

    public final void loadAd() {
        // Both counters are reset so a reload starts with no coupon flag and a fresh five-second
        // countdown.
        hasAdTicket = false;
        countdown = 5;
        createNativeAd();
        // The listener runs when the SDK finishes; a success with an empty list or null first item
        // is reported as an error rather than stored.
        jadNative.loadAd(new JADNativeLoadListener() {
            @Override
            public void onLoadSuccess() {
                AvdLogUtil.logd(logTag,"onLoadSuccess: ");
                if (jadNative == null || jadNative.getDataList() == null || jadNative.getDataList().isEmpty() || jadNative.getDataList().get(0) == null) {
                    notifyError("ad is null");
                } else {
                    // Records the load time that cacheCanUse measures against.
                    setLoadSuccessTime();
                    materialData = jadNative.getDataList().get(0);
                    if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> callbackParams = new HashMap<>();
                        callbackParams.put("adId", adId);
                        callbackParams.put("adPlat", rootFactory.getAdPlatId());
                        callbackParams.put("adView", adViewGroup);
                        // The price is read only when the callback can receive it, and added to
                        // event 1001 only when positive.
                        price = jadNative.getJADExtra().getPrice();
                        AvdLogUtil.logd(logTag, "onAdLoadSuccess: price = " + price);
                        if (price > 0) {
                            callbackParams.put("price", price);
                        }
                        ((AvdSplashCallBackImp) callBack).onAdHandle(1001, callbackParams);
                    }
                }
            }

            @Override
            public void onLoadFailure(int errorCode, String errorMsg) {
                AvdLogUtil.logd(logTag,"onLoadFailure: " + errorCode + ", " + errorMsg);
                notifyError(errorCode + ":" + errorMsg);
            }
        });
    }

    /**
     * Must run after renderAd has created renderView; the shown event is posted to the view so it
     * is sent on a later main-thread pass, after the view has been added.
     */
    public final void addAdView(ViewGroup splashContainer) {
        renderView.post(() -> notifyAdShown());
        // Clears the container so the ad view is its only child.
        splashContainer.removeAllViews();
        splashContainer.addView(renderView);
        tickCountdown();
        if (videoReady && videoView != null) {
            AvdLogUtil.logd(logTag, "addAdView: start AdVideo");
            videoView.setVisibility(View.VISIBLE);
            videoView.start();
        }
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> maps = new HashMap<>();
            maps.put("adId", adId);
            maps.put("adPlat", rootFactory.getAdPlatId());
            maps.put("adView", splashContainer);
            maps.put("layout", 4);
            // Event 1004 reports the container actually used and whether renderAd attached a
            // coupon.
            maps.put("ad_has_ticket", hasAdTicket ? 1 : 0);
            ((AvdSplashCallBackImp)callBack).onAdHandle(1004, maps);
        }
    }

    public void createNativeAd() {
        // The requested image size is the screen in dp, with 80 dp taken off the height: a real
        // height that converts to 800 dp asks for 720.
        FeedRenderUtils.updateScreenState(context);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int adWidth = ObtainData.px2dip(context, displayMetrics.widthPixels);
        int adHeight = ObtainData.px2dip(context, ObtainData.getRealHeight(context));
        AvdLogUtil.logd(logTag,"toServer: " + adWidth + ", " + adHeight);
        JADSlot jadSlot = new JADSlot.Builder()
                .setSlotID(adId)
                .setImageSize(adWidth, adHeight - 80)
                .setAdType(2)
                .setSkipTime(6)
                .setEventInteractionType(0)
                .build();
        jadNative = new JADNative(jadSlot);
    }

    /**
     * Stops with an error event if there is no material, the render bean has type 0, or no view
     * can be created for it.
     */
    public final void renderAd(ViewGroup splashContainer, JADMaterialData materialData) {
        if (materialData == null) {
            notifyError("materialData is null");
            return;
        }
        RenderBean renderBean = FeedRenderUtils.buildRenderBean(context, materialData);
        if (renderBean.getType() == 0) {
            notifyError("type is error");
            return;
        }
        renderBean.setLoadBlurBg(true);
        renderView = FeedRenderUtils.createSplashView(context, renderBean);
        AvdLogUtil.logd(logTag, "renderAd view:" + renderView);
        if (renderView == null) {
            notifyError("renderView is null");
            return;
        }
        // Cleared before each render so a flag from an earlier render cannot start a video this
        // render does not have.
        videoReady = false;
        // A video is wired only for views that accept a provider, material with a video URL and
        // render types FeedRenderUtils.isTypeThreeOrFour accepts.
        if (renderView instanceof IVideoView && !TextUtils.isEmpty(materialData.getVideoUrl())
                && FeedRenderUtils.isTypeThreeOrFour(renderBean.getType())) {
            ((IVideoView) renderView).setVideoProvider(new VideoViewProvider() {
                @Override
                public int getVideoHeight() {
                    return materialData.getVideoResolutionHeight();
                }

                @Override
                public int getVideoWidth() {
                    return materialData.getVideoResolutionWidth();
                }

                @Override
                public View provideVideoView() {
                    // Called by the render view when it needs the video; building the view here is
                    // what sets videoReady for addAdView.
                    videoView = new AdVideoView(context);
                    videoView.setCustomSize(!ScreenChangeHelper.isOpenScreen);
                    videoReady = true;
                    AvdLogUtil.logd(logTag,"2renderAd adVideo: "
                            + materialData.getVideoResolutionWidth() + ", " +
                            materialData.getVideoResolutionHeight());
                    videoView.setVideoPath(materialData.getVideoUrl());
                    videoView.setOnPreparedListener(mp -> {
                        // Playback is muted, resumes from the saved position, and reports the
                        // start to the SDK using the position actually reached after seeking.
                        mp.setVolume(0, 0);
                        if (jadNative != null) {
                            videoView.seekTo(videoPosition);
                            videoPosition = videoView.getCurrentPosition();
                            AvdLogUtil.logd(logTag,"onPrepared: video_log onPrepared: " + videoPosition);
                            jadNative.getJADVideoReporter().reportVideoStart(getVideoPositionSeconds());
                        }
                        AvdLogUtil.logd(logTag,"renderAd: setOnPreparedListener");
                        // The placeholder image stays visible until the first video frame renders;
                        // only that info event is reported as handled.
                        mp.setOnInfoListener((mediaPlayer, i, i1) -> {
                            boolean renderingStarted = i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
                            AvdLogUtil.logd(logTag,"renderAd: what=" + i);
                            if (renderingStarted) {
                                if (mediaImage != null) {
                                    mediaImage.setVisibility(View.GONE);
                                }
                            }
                            return renderingStarted;
                        });
                    });

                    videoView.setOnCompletionListener(player -> {
                        if (jadNative != null) {
                            // On completion the full duration becomes the reported position, so
                            // 15000 ms is reported as 15.0 seconds.
                            videoPosition = videoView.getDuration();
                            AvdLogUtil.logd(logTag,"video_log onCompletion " + videoPosition + ", curPos:" +
                                    videoView.getCurrentPosition());
                            jadNative.getJADVideoReporter().reportVideoCompleted(getVideoPositionSeconds());
                        }
                    });

                    // A playback error is reported with its codes, hides the video, dismisses the
                    // splash with code 3 and shows a short toast; returning true marks the error
                    // as handled.
                    videoView.setOnErrorListener((mediaPlayer, i, i1) -> {
                        AvdLogUtil.logd(logTag,"VideoViewLog ======== onError ========" + ", what: " + i +
                                ", extra: " + i1);
                        if (jadNative != null) {
                            videoPosition = videoView.getCurrentPosition();
                            AvdLogUtil.logd(logTag,"video_log onError " + videoPosition);
                            jadNative.getJADVideoReporter().reportVideoError(getVideoPositionSeconds(), i, i1);
                            videoView.setVisibility(View.GONE);
                        }
                        if (callBack != null) {
                            callBack.onAdDismissed(3);
                        }
                        Toast.makeText(context, "视频加载失败", Toast.LENGTH_SHORT).show();
                        return true;
                    });
                    return videoView;
                }
            });
        }
        // The callback is installed before render so a success during render is not lost.
        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {
                AvdLogUtil.logd(logTag,"onRenderSuccess: " + mNeedShowAd + ", " + adId);
                // mRenderSuccess and mNeedShowAd are shared with the check after render: whichever
                // of the two runs second adds the view, so it is added whether rendering finishes
                // during render or later.
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    addAdView(splashContainer);
                }
            }

            @Override
            public void onAdError(String msg) {
                notifyError(msg);
            }

            @Override
            public void onAdClick(boolean isClick) {
            }

            @Override
            public void onAdClose() {
                AvdLogUtil.logd(logTag,"onClick: mTvSkip");
            }
        });

        renderView.render(renderBean);
        // The media placeholder is made visible until the video's first frame hides it.
        mediaImage = renderView.findViewById(ObtainData.idOfId("umeng_media_img", context));
        if (mediaImage != null) {
            mediaImage.setVisibility(View.VISIBLE);
        }
        // A coupon, when the material has one, sits bottom-right with a 10 dp bottom margin,
        // becomes clickable, and sets the ticket flag sent in events 1004 and 1006.
        View couponView = FeedRenderUtils.createCouponView(context, materialData.getAdCoupon(), true, logTag);
        if (couponView != null) {
            RelativeLayout.LayoutParams couponParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            couponParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            couponParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            couponParams.bottomMargin = ResourceUtil.dip2px(context, 10);
            renderView.addView(couponView, couponParams);
            hasAdTicket = true;
        }
        View adLogo = renderView.findViewById(ObtainData.idOfId("ad_logo", context));
        // The layout must contain ad_logo, otherwise getLayoutParams is called on null; the logo
        // is resized to 30 by 15 dp.
        ViewGroup.LayoutParams adLogoLayoutParams = adLogo.getLayoutParams();
        adLogoLayoutParams.width = ObtainData.dip2px(context, 30);
        adLogoLayoutParams.height = ObtainData.dip2px(context, 15);
        /*广告点击范围*/
        View performClickView = renderView.findViewById(ObtainData.idOfId("view_perform_click", context));
        AvdLogUtil.logd(logTag, "renderAd: " + materialData.getMediaSpecSetType()
                + ", " + materialData.getVideoUrl()
                + ", " + materialData.getImageUrls()
                + ", " + materialData.getEventInteractionType());

        // 设置摇一摇动效，仅在摇一摇广告时展示
        if (materialData.getEventInteractionType() == 1) {
            // SDK-driven shake ads get the SDK's shake animation centred on the view, and clearing
            // shakeRange keeps the app's own shake trigger off for them.
            RelativeLayout.LayoutParams shakeParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shakeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            View shakeView = JADNativeWidget.getShakeAnimationView(context);
            renderView.addView(shakeView, shakeParams);
            shakeRange = null;
        }

        if (renderView instanceof BaseBitmapSplashRenderView) {
            // The hot-shake display is told whether a usable shake range remains after the step
            // above.
            boolean hasShakeInfo = shakeRange != null && shakeRange.length >= 3;
            AvdLogUtil.logd(logTag, "showAd: mShowHot=" + hotShake);
            ((BaseBitmapSplashRenderView)renderView).showHotShake(hotShake, hasShakeInfo, onlyShake);
        }
        if (mRenderSuccess) {
            addAdView(splashContainer);
        } else {
            mNeedShowAd = true;
        }
        List<View> clickViews = new ArrayList<>();
        List<View> creativeViews = new ArrayList<>();
        // With only_shake on, the SDK click area view is the click target; otherwise hot mode uses
        // the bitmap view's hot click view when available, and every other case uses the whole
        // render view.
        View hotClickView = !onlyShake ? (hotShake ? (renderView instanceof BaseBitmapSplashRenderView ?
                ((BaseBitmapSplashRenderView)renderView).getHotClickView() : renderView) :
                renderView ):
                performClickView;
        clickViews.add(hotClickView);
        if (couponView != null) {
            clickViews.add(couponView);
        }
        boolean hasShakeInfo = shakeRange != null && shakeRange.length >= 3;

        // A shake matching shakeRange simulates a click on the chosen target; this needs adInfo to
        // have been given, a non-null target and at least three range values.
        if (shakeManager != null && hotClickView != null && hasShakeInfo) {
            shakeManager.register(shakeRange, renderView, () -> hotClickView.performClick());
        }
        TextView skipView = renderView.findViewById(ObtainData.idOfId("render_ad_skip", context));
        // The skip view is registered as a creative view, not a click view, so tapping it is not
        // counted as an ad click.
        creativeViews.add(skipView);
        AvdLogUtil.logd(logTag, "renderAd: ");
        // The context must be an Activity here or the cast throws.
        jadNative.registerNativeView((Activity)context, renderView, clickViews, creativeViews, new JADNativeSplashInteractionListener() {
            @Override
            public void onClick(View view) {
                AvdLogUtil.logd(logTag,"onClick: ");
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("adId", adId);
                    maps.put("adPlat", rootFactory.getAdPlatId());
                    maps.put("layout", 4);
                    ((AvdSplashCallBackImp)callBack).onAdHandle(1005, maps);
                }
            }

            @Override
            public void onClose(final View view) {
                AvdLogUtil.logd(logTag,"onClose: " + countdown);
                if (callBack != null) {
                    // Closing with countdown at 1 or below, including -1 after the last tick,
                    // reports code 2; closing earlier, for example with 3 left, reports code 1.
                    callBack.onAdDismissed(countdown <= 1 ? 2 : 1);
                }
            }

            @Override
            public void onCountdown(int time) {
                AvdLogUtil.logd(logTag,"onCountdown: " + time);
            }

            @Override
            public void onExposure() {
                AvdLogUtil.logd(logTag,"onExposure: ");
                // Exposure is forwarded as event 1006 with the coupon flag.
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> maps = new HashMap<>();
                    maps.put("adId", adId);
                    maps.put("adPlat", rootFactory.getAdPlatId());
                    maps.put("adView", adViewGroup);
                    maps.put("ad_has_ticket", hasAdTicket ? 1 : 0);
                    ((AvdSplashCallBackImp)callBack).onAdHandle(1006, maps);
                }
            }
        });
    }

    /**
     * Converts the millisecond position for SDK reports: 2500 becomes 2.5.
     */
    public final float getVideoPositionSeconds() {
        return videoPosition / 1000f;
    }

    // Ticks the skip countdown once per second and dismisses the ad once it has run out
    @SuppressLint("HandlerLeak")
    public final Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so ticks and dismissal happen on the UI thread; message 1 is
        // the only one handled.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                AvdLogUtil.logd(logTag,"handleMessage: " + countdown);
                // A negative count means the 0 tick has already been shown, so the ad is dismissed
                // with code 2 and no further tick is scheduled.
                if (countdown < 0) {
                    if (callBack != null) {
                        callBack.onAdDismissed(2);
                    }
                    countdownHandler.removeMessages(1);
                    return;
                }
                tickCountdown();
            }
        }
    };
}
