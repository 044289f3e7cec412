/*
 * Shows a JD native ad as a full-screen interstitial dialog: applyInterstitialAvd reads the ad id,
 * shake range and hot flag from extras, then loadNativeAd fetches material through JADNative,
 * keeping the first item in materialData. renderAd then calls renderMaterial, which inflates the
 * layout, loads the image or starts the video, registers click, close and shake handling with the
 * SDK, and builds the dialog. showAd2 shows that dialog only once rendering has succeeded. If it
 * is called earlier, it sets mNeedShowAd, and the image callback or the end of renderMaterial
 * shows the dialog later. Each lifecycle step reports to callBack through onAdHandle with a
 * numeric code and a map holding adId and adPlat.
 */
package ad.jd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.view.AdVideoView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.ui.ScreenChangeHelper;
import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.JADSlot;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeInteractionListener;
import com.jd.ad.sdk.nativead.JADNativeLoadListener;
import com.jd.ad.sdk.nativead.JADNativeWidget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JdInterstitialAd extends InterstitialAvd {
    public static String TAG = "JingDongInterstitial";
    /**
     * Created in createJadNative on every loadNativeAd call, and used later by renderMaterial for
     * view registration and by the video handlers for reporting, so a load must come before
     * rendering.
     */
    public JADNative jadNative;
    public String adId;
    public JADMaterialData materialData;
    public ViewGroup adContainer;
    /**
     * Set by closeAd and destroy. Once true, showAd2 no longer shows the dialog.
     */
    public boolean hasClosed = false;
    public Map<String,Object> extras;
    public AdShakeManager shakeManager;
    /**
     * Playback position in milliseconds. It is saved on error or completion and read back by
     * onVideoPrepared as the seek target, so a reprepared video resumes there.
     */
    public int videoPosition;
    /**
     * Needs at least three entries to count as usable. Otherwise renderMaterial hides the shake
     * views and skips shake registration.
     */
    public int[] shakeRange;
    public Dialog dialog;

    public JdInterstitialAd(AvdsFactory rootFactory) {
        super(rootFactory);
        this.supportPreRender = true;
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack,
            ViewGroup view, Map<String, Object> extras) {
        super.applyInterstitialAvd(context, callBack, view, extras);
        AvdLogUtil.logd(TAG, "applyInterstitialAvd " + extras);
        setContext(context);
        setCallBack(callBack);
        this.extras = extras;
        // With null extras, adId stays as it was, and a fresh instance then fails the empty check
        // below and reports an error.
        if (extras != null) {
            Object adIdTag = extras.get("adId");
            Object shakeRangeTag = extras.get("shake_range");
            if (adIdTag != null) {
                this.adId = String.valueOf(adIdTag);
            }
            if (shakeRangeTag != null) {
                this.shakeRange = (int[]) shakeRangeTag;
            }
            Object hotTag = extras.get("hot");
            if (hotTag != null) {
                // Expects an Integer. Only the value 1 turns on the hot click label.
                this.mShowHot = (((int) hotTag) == 1);
            }
            this.shakeManager = AdShakeManager.getInstance(context);
        }
        // Reports through reportError and returns before handle code 1000 is sent or any load is
        // started.
        if (TextUtils.isEmpty(this.adId)) {
            reportError("mRenderInterstitialId is empty");
            return;
        }
        AvdLogUtil.logd(TAG, "applyInterstitialAvd: mRenderInterstitialId = " + this.adId + ", " + Arrays.toString(shakeRange));

        if (this.callBack != null) {
            Map<String,Object> mapTag = new HashMap<>();
            mapTag.put("adId", this.adId);
            mapTag.put("adPlat", this.rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, mapTag);
        }

        // Load failures thrown here, including Errors, go to reportError with their message
        // instead of propagating to the caller.
        try {
            FeedRenderUtils.updateScreenState(context);
            loadNativeAd();
        } catch (Error error) {
            error.printStackTrace();
            reportError(error.getMessage());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            reportError(throwable.getMessage());
        }
    }

    @Override
    public boolean cacheCanUse() {
        // Cached material stays usable only while it exists and cacheDiffTime() is below 3600000.
        // A missing materialData makes the cache unusable whatever the elapsed time.
        long duration = cacheDiffTime();
        boolean result = materialData != null && duration < 3600000L;
        AvdLogUtil.logd(TAG, "cacheCanUse: " + duration + ", " + result);
        return result;
    }

    @Override public boolean closeAd() {
        // Setting the flag first stops a later showAd2 from showing the dialog, even when closeAd
        // runs before rendering finishes.
        hasClosed = true;
        AvdLogUtil.logd(TAG, "closeAd: " + dialog + ", " + (dialog != null ? dialog.isShowing() : null));
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Fires onAdDismissed even if the dialog was never shown.
        if (callBack != null) {
            callBack.onAdDismissed();
        }
        return true;
    }

    @Override public void destroy() {
        AvdLogUtil.logd(TAG, "destroy: " + this.adId);
        super.destroy();
        hasClosed = true;
        if (jadNative != null) {
            jadNative.destroy();
        }
        if (shakeManager != null) {
            // Unregistering by adContainer matches the register call in renderMaterial.
            shakeManager.unRegister(adContainer);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Sends handle code 1002 with the message under errorMsg, and only logs when there is no
     * callback.
     */
    public final void reportError(String errorMsg) {
        AvdLogUtil.logd(TAG, "error: " + errorMsg);
        if (callBack != null) {
            Map<String,Object> mapTag = new HashMap<>();
            mapTag.put("adId", this.adId);
            mapTag.put("adPlat", this.rootFactory.getAdPlatId());
            mapTag.put("errorMsg", errorMsg);
            callBack.onAdHandle(1002, mapTag);
        }
    }

    public void createJadNative() {
        // Width is the real screen width in dp minus 50, and the height keeps a 3:4 ratio. For a
        // 410 dp screen, the width is 360 and the height is 360 / 0.75 = 480.
        int width = ResourceUtil.px2dip(context, ScreenChangeHelper.getRealScreenWidth(context)) - 50;
        JADSlot slot = new JADSlot.Builder()
                .setSlotID(adId)
                .setImageSize(width, width / 0.75f)
                .setAdType(4)
                .build();
        jadNative = new JADNative(slot);
    }

    @Override public void renderAd(Activity activity) {
        super.renderAd(activity);
        AvdLogUtil.logd(TAG, "renderAd: " + activity + ", " + materialData);
        // The activity becomes both the context and the owner of the dialog that renderMaterial
        // builds.
        setContext(activity);
        setActivity(activity);
        renderMaterial(materialData);
    }

    /**
     * Ignores the place id. The slot is keyed by adId alone.
     */
    @Override public void setPlaceId(int placeId) {

    }

    @Override public void showAd2(Activity activity) {
        AvdLogUtil.logd(TAG, "showAd: mFullVideoAd=" + dialog + ", hasClosed = " + hasClosed + ", " + activity + ", " + (activity != null ? activity.isFinishing() : null));

        // All four conditions must hold. A dialog that is already showing is not shown again, and
        // hasClosed blocks any show after closeAd or destroy.
        if (!hasClosed && mRenderSuccess && dialog != null && !dialog.isShowing()) {
            dialog.setCancelable(false);
            dialog.show();

            if (callBack != null) {
                Map<String,Object> mapTag = new HashMap<>();
                mapTag.put("adId", this.adId);
                mapTag.put("adPlat", this.rootFactory.getAdPlatId());
                mapTag.put("adView", adContainer);
                mapTag.put("ad_has_ticket", this.hasAdTicket ? 1 : 0);
                callBack.onAdHandle(1004, mapTag);
            }
        }
        // Remembers a request made before rendering succeeded, so the image callback or the end of
        // renderMaterial can call this again. After a successful render the flag is cleared.
        mNeedShowAd = !mRenderSuccess;
    }

    public final void renderMaterial(JADMaterialData materialData) {
        if (materialData == null) {
            reportError("materialData is null");
            return;
        }

        ViewGroup baseRelativeLayout;

        // Inflated with a null parent. The container is attached later as the dialog's content
        // view.
        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("jad_render_interstitial", context), null);
        baseRelativeLayout = adContainer.findViewById(ObtainData.idOfId("dialog_own_render_layout", context));

        ImageView mOwnRenderImg = adContainer.findViewById(ObtainData.idOfId("own_render_img", context));
        mOwnRenderImg.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageView mRenderAdLogo = adContainer.findViewById(ObtainData.idOfId("ad_logo", context));
        View mCloseRenderBtn = adContainer.findViewById(ObtainData.idOfId("close_render_ad", context));
        ImageView mImgShake = adContainer.findViewById(ObtainData.idOfId("img_shake", context));
        TextView mTvClickAd = adContainer.findViewById(ObtainData.idOfId("tv_click_ad", context));

        View mRlShakeLayout = adContainer.findViewById(ObtainData.idOfId("shake_layout", context));
        View mRllHotShake = adContainer.findViewById(ObtainData.idOfId("hot_and_shake", context));
        TextView mTvShakeTip = adContainer.findViewById(ObtainData.idOfId("shake_tip", context));
        View shakeGuide = adContainer.findViewById(ObtainData.idOfId("tv_shake_guide", context));
        AdVideoView adVideoView = adContainer.findViewById(ObtainData.idOfId("ad_video", context));

        // The hot-and-shake block is forced visible. Its inner shake views are toggled by isShake
        // below.
        if (mRllHotShake != null) {
            mRllHotShake.setVisibility(View.VISIBLE);
        }
        //点击区域屏蔽
        ObtainData.dealCloseClickArea(extras, mCloseRenderBtn);

        mTvClickAd.setVisibility(mShowHot ? View.VISIBLE : View.GONE);
        List<View> clickViews = new ArrayList<>();
        // For event interaction type 1 the SDK's own shake animation view is added and made
        // clickable. Clearing shakeRange and mShowHot then hides this class's shake UI and routes
        // clicks to the base layout.
        if (materialData.getEventInteractionType() == 1) {
            //事件类广告：重力和摇一摇动画。
            RelativeLayout.LayoutParams animationParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            animationParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            View shakeAnimationView = JADNativeWidget.getShakeAnimationView(context);
            AvdLogUtil.logd(TAG, "renderAd: " + shakeAnimationView);
            baseRelativeLayout.addView(shakeAnimationView, animationParam);
            clickViews.add(shakeAnimationView);
            shakeRange = null;
            mShowHot = false;
        }
        // True means there is no usable shake range, which hides the shake views. For example, a
        // range of length 2 gives true, and length 3 gives false, which shows them.
        boolean isShake = shakeRange == null || shakeRange.length < 3;
        if (mRlShakeLayout != null) {
            mRlShakeLayout.setVisibility(isShake ? View.GONE : View.VISIBLE);
        }
        if (mTvShakeTip != null) {
            mTvShakeTip.setVisibility(isShake ? View.GONE : View.VISIBLE);
        }
        if (shakeGuide != null) {
            shakeGuide.setVisibility(isShake ? View.GONE : View.VISIBLE);
        }
        mRenderAdLogo.setImageResource(ResourceUtil.getIdOfDrawable(context, "zm_jad_logo_default"));
        AvdLogUtil.logd(TAG, "onFeedAdLoad: getMediaSpecSetType = " + materialData.getMediaSpecSetType() + ", getAdVideo=" + materialData.getVideoUrl()
                + ",getAdImages=" + materialData.getImageUrls() + ", " + materialData.getResource() + ", " + materialData.getEventInteractionType());

        // A coupon view sits at the end edge, aligned to the image bottom and lifted 120 dp. Its
        // presence sets hasAdTicket, which is reported as 1 in the show and exposure events.
        View couponView = FeedRenderUtils.createCouponView(context, materialData.getAdCoupon(), false, TAG);
        if (couponView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ObtainData.idOfId("own_render_img", context));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.bottomMargin = ResourceUtil.dip2px(context, 120f);
            baseRelativeLayout.addView(couponView,layoutParams);
            hasAdTicket = true;
        }

        boolean hasImage = false;
        List<String> imagesUrl = materialData.getImageUrls();
        if (imagesUrl != null && !imagesUrl.isEmpty()) {
            // Copied to a final local so the asynchronous image callback can read it.
            final boolean finalIsShake = isShake;
            hasImage = true;
            GlideReflectingUtil.setImageDrawable(context, imagesUrl.get(0), mOwnRenderImg, new ImageLoadingListener() {
                @Override public void onLoadingComplete(Bitmap resource) {
                    // The image is sized to the screen width minus 68 dp while keeping its aspect
                    // ratio. On a 1080 px screen at density 3 the width is 1080 - 204 = 876, so a
                    // 600x800 bitmap gets a height of 876 * 800 / 600 = 1168.
                    int margin = ScreenChangeHelper.getRealScreenWidth(context) - ResourceUtil.dip2px(context, 68f);
                    final ViewGroup.LayoutParams like = mOwnRenderImg.getLayoutParams();
                    AvdLogUtil.logd(TAG, "onLoadingComplete: " + resource.getWidth() + ", " + resource.getHeight());
                    like.width = margin;
                    like.height = margin * resource.getHeight() / resource.getWidth();
                    mOwnRenderImg.setLayoutParams(like);
                    mOwnRenderImg.setImageDrawable(new BitmapDrawable(context.getResources(), resource));
                    // Render success for image ads is only marked here, after the bitmap arrives.
                    // A pending show request is completed right away.
                    mRenderSuccess = true;
                    if (shakeManager != null && !finalIsShake) {
                        shakeManager.shakeAnim(mImgShake);
                    }
                    if (mNeedShowAd) {
                        showAd2(activity);
                    }
                }

                @Override public void onLoadingFailed() {
                    AvdLogUtil.logd(TAG, "onLoadingFailed: ");
                    reportError("Glide load failed");
                }
            });
        }
        // Video is used only for media spec type 10009 with a non-empty URL. It can coexist with
        // the image, which stays as a cover until the first video frame renders.
        if (materialData.getMediaSpecSetType() == 10009
                && !TextUtils.isEmpty(materialData.getVideoUrl())) {
            // With no image to wait for, rendering counts as successful as soon as the video is
            // set up.
            if (!hasImage) {
                mRenderSuccess = true;
            }
            ViewGroup.LayoutParams params = adVideoView.getLayoutParams();
            int margin = ScreenChangeHelper.getRealScreenWidth(context) - ResourceUtil.dip2px(context, 68f);
            params.width = margin;
            // Uses the same width as the image with a 16:9 portrait height. A width of 876 gives
            // 876 * 16 / 9 = 1557 after integer division.
            params.height = margin * 16 / 9;
            adVideoView.setVideoPath(materialData.getVideoUrl());
            adVideoView.start();
            adVideoView.setVisibility(View.VISIBLE);

            adVideoView.setOnPreparedListener(mediaPlayer -> onVideoPrepared(adVideoView, mOwnRenderImg, mediaPlayer));
            adVideoView.setOnCompletionListener(mp -> onVideoCompletion(adVideoView, mp));
            adVideoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(adVideoView, mediaPlayer, what, extra));
        }

        List<View> closeViews = new ArrayList<>();
        // With the hot label shown, only the label is the click target. Otherwise the whole base
        // layout is. The shake trigger performs a click on that same view.
        View finalInteractionView = mShowHot ? mTvClickAd : baseRelativeLayout;
        clickViews.add(finalInteractionView);

        if (shakeManager != null && !isShake) {
            shakeManager.register(shakeRange, adContainer, finalInteractionView::performClick);
        }
        closeViews.add(mCloseRenderBtn);

        // The SDK owns exposure, click and close detection for these views. jadNative must already
        // exist from loadNativeAd, or this call fails.
        jadNative.registerNativeView(activity, baseRelativeLayout, clickViews,
                closeViews, new JADNativeInteractionListener() {
                    @Override public void onExposure() {
                        AvdLogUtil.logd(TAG, "onExposure: ");
                        if (callBack != null) {
                            Map<String,Object> mapTag = new HashMap<>();
                            mapTag.put("adId", adId);
                            mapTag.put("adPlat", rootFactory.getAdPlatId());
                            mapTag.put("ad_has_ticket", hasAdTicket ? 1 : 0);
                            callBack.onAdHandle(1006, mapTag);
                        }
                    }

                    @Override public void onClick(View view) {
                        AvdLogUtil.logd(TAG, "onClick: ");
                        if (callBack != null) {
                            Map<String,Object> mapTag = new HashMap<>();
                            mapTag.put("adId", adId);
                            mapTag.put("adPlat", rootFactory.getAdPlatId());
                            callBack.onAdHandle(1005, mapTag);
                        }
                      // Posting defers the dismissal to the view's message queue, after this click
                      // callback has returned.
                      adContainer.post(this::dismissDialog);
                    }

                    @Override public void onClose(View view) {
                        AvdLogUtil.logd(TAG, "onClose: ");
                        // onAdDismissed is sent only when a showing dialog was actually dismissed,
                        // so closing a dialog that is not showing reports nothing.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            if (callBack != null) {
                                callBack.onAdDismissed();
                            }
                        }
                    }

                    private void dismissDialog() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        // 监听广告弹出层的状态
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"));
        dialog.setContentView(adContainer);
        // Every dismissal path, whether click, close, error or closeAd, reaches this listener,
        // which drops the shake registration.
        dialog.setOnDismissListener(this::onDialogDismiss);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Applied after MATCH_PARENT, so only near-square screens get a narrower dialog.
            adjustDialogWidth(context, params);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
        // Completes a show request that arrived before rendering finished, now that the dialog exists.
        if (mRenderSuccess && mNeedShowAd) {
            showAd2(activity);
        }
    }

    public final float getVideoSeconds() {
        // Converts milliseconds to the seconds the video reporter takes. For example, 2500 becomes
        // 2.5.
        return videoPosition / 1000f;
    }

    public final void loadNativeAd() {
        // Reset on each load. renderMaterial sets it again only if the new material brings a
        // coupon.
        hasAdTicket = false;
        createJadNative();
        jadNative.loadAd(new JADNativeLoadListener() {
            @Override
            public void onLoadFailure(int code, String message) {
                reportError(code + "_" + message);
            }

            @Override
            public void onLoadSuccess() {
                // Only the first material item is used. An empty or null list is reported as an
                // error, and materialData then keeps any earlier value.
                if (jadNative == null || jadNative.getDataList() == null
                        || jadNative.getDataList().isEmpty() || jadNative.getDataList().get(0) == null) {
                    reportError("ad is null");
                    return;
                }
                materialData = jadNative.getDataList().get(0);
                // Stamps the load time that cacheDiffTime measures against in cacheCanUse.
                setLoadSuccessTime();
                if (callBack != null) {
                    Map<String,Object> mapTag = new HashMap<>();
                    mapTag.put("adId", adId);
                    mapTag.put("adPlat", rootFactory.getAdPlatId());
                    if (jadNative != null) {
                        int price = jadNative.getJADExtra().getPrice();
                        AvdLogUtil.logd(TAG, "onAdLoadSuccess: price = " + price);
                        // Price is added to the success event only when positive, so a zero or
                        // negative bid leaves the key out.
                        if (price > 0) {
                            mapTag.put("price", price);
                        }
                    }

                    callBack.onAdHandle(1001, mapTag);
                }
            }
        });
    }

    public static int getDialogWidth(Context context) {
        // Capped at 360 dp or the screen width, whichever is smaller. At density 2 on a 1600 px
        // wide screen this gives 720 px.
        return Math.min(ResourceUtil.dip2px(context,360),ResourceUtil.getScreenWidth(context));
    }
    public static void adjustDialogWidth(Context context,WindowManager.LayoutParams params ) {
        int width = ResourceUtil.getScreenWidth(context);
        int height = ResourceUtil.getScreenHeight(context);
        // Height over width. A 1080x1920 screen gives about 1.78 and keeps full width, while
        // 1600x1800 gives 1.125, below 1.3, so the width is capped.
        double ratio = height*1.0/width;
        if(ratio<1.3f){
            params.width = getDialogWidth(context);
        }
    }

    /**
     * 视频异常
     */
    private boolean onVideoError(AdVideoView adVideoView, MediaPlayer mediaPlayer, int what, int extra) {
        AvdLogUtil.logd(TAG, "VideoViewLog ======== onError ========, what: " + what + ", extra: " + extra);
        if (jadNative != null) {
            // 上报视频error事件
            videoPosition = adVideoView.getCurrentPosition();
            AvdLogUtil.logd(TAG, "video_log onError " + videoPosition);
            jadNative.getJADVideoReporter().reportVideoError(getVideoSeconds(), what, extra);
            adVideoView.setVisibility(View.GONE);
        }
        Toast.makeText(context, "视频加载失败", Toast.LENGTH_SHORT).show();
        // Closes the ad on video failure and reports dismissal with argument 3, but only if the
        // dialog was showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (callBack != null) {
                callBack.onAdDismissed(3);
            }
        }
        return true;
    }

    /**
     * 视频播放完成
     */
    private void onVideoCompletion(AdVideoView adVideoView, MediaPlayer mediaPlayer) {
        // 上报视频play complete事件
        if (jadNative != null) {
            // On completion the full duration is recorded as the position, so the reported time is
            // the video length rather than the current position.
            videoPosition = adVideoView.getDuration();
            AvdLogUtil.logd(TAG, "video_log onCompletion " + videoPosition + ", curPos:" + adVideoView.getCurrentPosition());
            jadNative.getJADVideoReporter().reportVideoCompleted(getVideoSeconds());
        }
    }

    /**
     * 视频播放相关
     */
    private void onVideoPrepared(AdVideoView adVideoView, ImageView imgPicture, MediaPlayer mediaPlayer) {
        // Playback always starts muted.
        mediaPlayer.setVolume(0, 0);
        if (jadNative != null) {
            // Seeks to the saved position, which is 0 before any error or completion, then reads
            // back where the player actually landed for the start report.
            adVideoView.seekTo(videoPosition);
            videoPosition = adVideoView.getCurrentPosition();
            AvdLogUtil.logd(TAG, "onPrepared: video_log onPrepared: " + videoPosition);
            // 上报视频start事件
            jadNative.getJADVideoReporter().reportVideoStart(getVideoSeconds());
        }
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            // The static image is hidden only when the first video frame renders, which avoids a
            // blank gap. Returning true marks only that info event as handled.
            boolean isStart = (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
            AvdLogUtil.logd(TAG, "renderAd: what=" + what);
            if (isStart && imgPicture != null) {
                imgPicture.setVisibility(View.INVISIBLE);
            }
            return isStart;
        });
    }

    /**
     * dialog关闭监听
     */
    private void onDialogDismiss(DialogInterface dialogInterface) {
        // Stops shake detection from clicking the ad view after the dialog has gone.
        if (shakeManager != null) {
            shakeManager.unRegister(adContainer);
        }
    }
}
