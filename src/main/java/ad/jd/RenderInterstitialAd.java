/*
 * Loads one JD native ad for an interstitial slot, renders its material into a view, places that
 * view in a full-screen dialog and shows it on request, reporting each stage to the parallel
 * callback as a numeric code. The normal order is applyInterstitialAvd (reads extras, sends 1000,
 * starts loadNativeAd), then onLoadSuccess (stores materialData, sends 1001), then
 * renderAd/renderMaterial (builds the view, registers clicks with the SDK, builds the dialog),
 * then showAd2 (starts video and shake, shows the dialog, sends 1004). Failures at any stage go
 * out through reportError as 1002. Shared state such as nativeAd, renderView, dialog, videoView
 * and videoPosition connects these steps, and destroy tears it down.
 */
package ad.jd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.AdVideoView;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.avds.view.interstitial.bitmap.BaseBitmapInterstitialRenderView;
import com.android.app.content.avds.view.interstitial.video.BaseVideoInterstitialRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.util.resource.ResourceUtil;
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

public class RenderInterstitialAd extends InterstitialAvd {
    public JADNative nativeAd;
    public JADMaterialData materialData;
    public String adId;
    public Dialog dialog;
    public VideoView videoView;
    public String videoUrl;
    /**
     * Playback position in milliseconds, saved on pause, prepare, completion and error;
     * getVideoSeconds converts it for the SDK video reporter.
     */
    public int videoPosition;
    public BaseRenderView renderView;
    public String logTag = "JDRenderInterstitial";
    public Map<String, Object> extras;

    /**
     * Only used for shake registration when it holds at least three values; cleared in
     * renderMaterial when the SDK supplies its own shake interaction.
     */
    public int[] shakeRange;
    public boolean showShake;
    public ViewGroup adContainer;
    public AdShakeManager shakeManager;

    public RenderInterstitialAd(AvdsFactory rootFactory) {
        super(rootFactory);
        // Sets the inherited pre-render flag on every instance of this class.
        supportPreRender = true;
    }

    /**
     * Intentionally empty: the slot id comes from the "adId" extra in applyInterstitialAvd
     * instead.
     */
    @Override
    public void setPlaceId(int placeId) {
    }

    /**
     * Caps the dialog at 360dp converted to pixels, or the screen width if that is smaller. For
     * example, at 3x density 360dp is about 1080px, so a 1440px-wide screen gives 1080 and a
     * 720px-wide screen gives 720.
     */
    public static int getDialogWidth(Context mContext) {
        return Math.min(ResourceUtil.dip2px(mContext, 360f), ResourceUtil.getScreenWidth(mContext));
    }

    /**
     * Runs on every dismissal (close, click, video error, closeAd or destroy) and releases the
     * shake registration made for adContainer in renderMaterial.
     */
    private void onDialogDismiss(DialogInterface unused) {
        if (shakeManager != null) {
            shakeManager.unRegister(adContainer);
        }
    }

    /**
     * Sends code 1008 with layout 11. showAd2 posts it through renderView, so it runs on a later
     * pass of the message loop, after the dialog.show() call in the same method has returned.
     */
    private void sendLayoutCallback() {
        if (callBack != null) {
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("adId", adId);
            extra.put("adPlat", rootFactory.getAdPlatId());
            extra.put("layout", 11);
            callBack.onAdHandle(1008, extra);
        }
    }

    /**
     * Narrows the dialog only when height/width is below 1.3, meaning landscape or near-square
     * screens. For example, 1080x1920 gives 1.78 and keeps the width already set; 1920x1080 gives
     * 0.56 and caps the width through getDialogWidth.
     */
    public static void applyDialogWidth(Context mContext, WindowManager.LayoutParams layoutParams) {
        final int screenWidth = ResourceUtil.getScreenWidth(mContext);
        final int screenHeight = ResourceUtil.getScreenHeight(mContext);
        double whRatio = (double) screenHeight * 1.0 / screenWidth;
        if (whRatio < 1.3f) {
            layoutParams.width = getDialogWidth(mContext);
        }
    }

    /**
     * The two checks are independent, and a render view of any other type shows no shake view.
     */
    public void showShakeViews() {
        if (renderView instanceof BaseBitmapInterstitialRenderView) {
            ((BaseBitmapInterstitialRenderView) renderView).showShakeView();
        }
        if (renderView instanceof BaseVideoInterstitialRenderView) {
            ((BaseVideoInterstitialRenderView) renderView).showShakeView();
        }
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> extra) {
        super.applyInterstitialAvd(context, callBack, container, extra);
        AvdLogUtil.logd(logTag, "applyInterstitialAvd " + extra);
        this.setContext(context);
        this.setCallBack(callBack);
        // These casts require shake_range to be an int[] and show_shake and hot to be Integer
        // values. Any other type throws here, outside the try block below.
        if (extra != null) {
            this.extras = extra;
            Object adIdObj = extra.get("adId");
            Object shakeRangeObj = extra.get("shake_range");
            Object showShakeObj = extra.get("show_shake");
            if (adIdObj != null) {
                adId = String.valueOf(adIdObj);
            }
            if (shakeRangeObj != null) {
                shakeRange = (int[]) shakeRangeObj;
            }
            if (showShakeObj != null) {
                showShake = ((int) showShakeObj) == 1;
            }
            Object hot = extra.get("hot");
            if (hot != null) {
                mShowHot = (int) hot == 1;
            }
            // shakeManager is only created when extras are present. renderMaterial registers with
            // it only when shakeRange came from those same extras, so it is non-null whenever it
            // is used there.
            shakeManager = AdShakeManager.getInstance(context);
        }
        // adId can carry over from an earlier call when extras lack it; the load is refused only
        // when no id is known at all.
        if (TextUtils.isEmpty(adId)) {
            reportError("mRenderInterstitialId is empty");
            return;
        }
        AvdLogUtil.logd(logTag, "applyInterstitialAvd: mRenderInterstitialId = " + adId + ", " + Arrays.toString(shakeRange));
        if (this.callBack != null) {
            HashMap<String, Object> code = new HashMap<>();
            code.put("adId", adId);
            code.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, code);
        }
        // Error is caught as well so that SDK failures such as missing classes reach the callback
        // as 1002 and do not crash the caller.
        try {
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
        // cacheDiffTime is measured from setLoadSuccessTime in onLoadSuccess. An age of 3,599,999
        // ms is still usable; 3,600,000 ms is not, and neither is an instance whose load never
        // succeeded.
        long durationMills = cacheDiffTime();
        // cached material stays usable for one hour
        boolean canUse = materialData != null && durationMills < 3600000L;
        AvdLogUtil.logd(logTag, "cacheCanUse: " + durationMills + ", " + adId + ", " + canUse);
        return canUse;
    }

    @Override
    public boolean closeAd() {
        if (dialog != null) {
            dialog.dismiss();
            if (callBack != null) {
                callBack.onAdDismissed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd(logTag, "destroy: " + adId);
        super.destroy();
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // Clearing nativeAd makes the video listeners, onPause and onResume skip their SDK
        // reports, since each of them checks nativeAd for null first.
        nativeAd = null;
        videoView = null;
        if (shakeManager != null) {
            shakeManager.unRegister(adContainer);
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    @Override
    public void onPause() {
        AvdLogUtil.logd(logTag, "onPause: ");
        if (nativeAd != null) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                videoPosition = videoView.getCurrentPosition();
                AvdLogUtil.logd(logTag, "video_log onPause " + videoPosition);
            }
            nativeAd.getJADVideoReporter().reportVideoPause(getVideoSeconds());
        }
    }

    @Override
    public void onResume() {
        AvdLogUtil.logd(logTag, "onResume: ");
        if (nativeAd != null) {
            if (videoView != null) {
                videoView.start();
                AvdLogUtil.logd(logTag, "video_log onResume " + videoPosition);
            }
            nativeAd.getJADVideoReporter().reportVideoResume(getVideoSeconds());
        }
    }

    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        setContext(activity);
        setActivity(activity);
        AvdLogUtil.logd(logTag, "renderAd: " + activity + ", " + materialData);
        renderMaterial(materialData);
    }

    @Override
    public void showAd2(Activity activity) {
        AvdLogUtil.logd(logTag, "showAd: mFullVideoAd=" + adId + ", " + mRenderSuccess + ", " + activity + ", " + (activity != null ? activity.isFinishing() : null));
        if (mRenderSuccess) {
            if (dialog == null || dialog.isShowing()) {
                mNeedShowAd = !mRenderSuccess;
                return;
            }
            renderView.post(this::sendLayoutCallback);
            // videoUrl is set only by provideVideoView, so image ads skip this block.
            if (!TextUtils.isEmpty(videoUrl)) {
                videoView.start();
                videoView.setVisibility(View.VISIBLE);
                if (nativeAd != null) {
                    nativeAd.getJADVideoReporter().reportVideoWillStart();
                }
            }
            // && binds tighter than ||, so this reads as showShake, or a shake range of at least
            // three values.
            if (showShake || shakeRange != null && shakeRange.length >= 3) {
                showShakeViews();
            }
            // Not cancelable, so the dialog closes only through the SDK close or click listeners,
            // a video error, closeAd or destroy.
            dialog.setCancelable(false);
            dialog.show();
            if (callBack != null) {
                HashMap<String, Object> code = new HashMap<>();
                code.put("adId", adId);
                code.put("adPlat", rootFactory.getAdPlatId());
                code.put("layout", 11);
                code.put("adView", renderView);
                code.put("ad_has_ticket", hasAdTicket?1:0);
                callBack.onAdHandle(1004, code);
            }
        }
        mNeedShowAd = !mRenderSuccess;
    }

    /**
     * Expects the logo to sit in a RelativeLayout; any cast or null failure is logged and the logo
     * keeps its size. The params object is changed in place, and no setLayoutParams call follows.
     */
    public final void adjustLogoLayout() {
        try {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) renderView.getAdLogo().getLayoutParams();
            layoutParams.width = ResourceUtil.dip2px(context, 36f);
            layoutParams.height = ResourceUtil.dip2px(context, 16f);
            layoutParams.leftMargin = ResourceUtil.dip2px(context, 9f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void loadNativeAd() {
        // Reset for each load so a coupon flag from an earlier render is not reported for a new
        // ad.
        hasAdTicket = false;
        final int screenWidth = ResourceUtil.getScreenWidth(context);
        final int realWidth = ResourceUtil.px2dip(context, screenWidth);
        int ratio;
        float width, height;
        // The requested image size is in dp: the screen width in dp minus 50, at a 1.64
        // width-to-height ratio. For example, a 1080px screen at 3x density gives 360dp, so the
        // width is 310 and the height is about 189.0.
        ratio = 50;
        width = realWidth - ratio;
        height = width / 1.64f;
        FeedRenderUtils.updateScreenState(context);
        JADSlot adSlot =
                new JADSlot
                        .Builder()
                        .setSlotID(adId)
                        .setImageSize(width, height)
                        .setAdType(2)
                        .build();
        nativeAd = new JADNative(adSlot);
        nativeAd.loadAd(new JADNativeLoadListener() {
            @Override
            public void onLoadSuccess() {
                AvdLogUtil.logd(logTag, "onLoadSuccess: ");
                // Only the first entry of the data list is used; an empty or null list is reported
                // as "ad is null".
                if (nativeAd == null || nativeAd.getDataList() == null || nativeAd.getDataList().isEmpty() || nativeAd.getDataList().get(0) == null) {
                    reportError("ad is null");
                    return;
                }
                materialData = nativeAd.getDataList().get(0);
                // Starts the one-hour clock checked by cacheCanUse.
                setLoadSuccessTime();
                if (callBack != null) {
                    HashMap<String, Object> code = new HashMap<>();
                    code.put("adId", adId);
                    code.put("adPlat", rootFactory.getAdPlatId());
                    if (nativeAd != null) {
                        int price = nativeAd.getJADExtra().getPrice();
                        AvdLogUtil.logd(logTag, "onAdLoadSuccess: price = " + price);
                        // The price is sent only when positive; otherwise 1001 carries just adId
                        // and adPlat.
                        if (price > 0) {
                            code.put("price", price);
                        }
                    }
                    callBack.onAdHandle(1001, code);
                }
            }

            @Override
            public void onLoadFailure(int code, String error) {
                reportError(code + "_" + error);
            }
        });
    }

    /**
     * Reports code 1002 with the message. Callers return right after it, so nothing further is
     * built for that attempt.
     */
    public final void reportError(String error) {
        AvdLogUtil.logd(logTag, "error: " + error + ", " + adId);
        if (callBack != null) {
            HashMap<String, Object> code = new HashMap<>();
            code.put("adId", adId);
            code.put("adPlat", rootFactory.getAdPlatId());
            code.put("errorMsg", error);
            callBack.onAdHandle(1002, code);
        }
    }

    /**
     * Checks run in order: null material, render bean type 0, then a missing image URL for types
     * the helper classes as one or two, then an unsupported view type. Each failure reports 1002
     * and stops before any view or dialog is created.
     */
    public final void renderMaterial(JADMaterialData ad) {
        if (ad == null) {
            reportError("materialData is null");
            return;
        }
        RenderBean renderBean = FeedRenderUtils.buildRenderBean(context, ad);
        renderBean.setDealCloseView(false);
        AvdLogUtil.logd(logTag, "renderAd: " + renderBean + ", " + ad.getEventInteractionType());
        if (renderBean.getType() == 0) {
            reportError("自渲染广告对象异常");
            return;
        }
        AvdLogUtil.logd(logTag, "renderAd imageUrl:" + renderBean.getImageUrl());
        if (FeedRenderUtils.isTypeOneOrTwo(renderBean.getType())) {
            if (TextUtils.isEmpty(renderBean.getImageUrl())) {
                reportError("图片资源异常");
                return;
            }
        }
        renderView = FeedRenderUtils.createInterstitialView(context, renderBean);
        if (renderView == null) {
            reportError("不支持该类型");
            return;
        }
        // Click and close are left empty here because the SDK interaction listener registered
        // below handles them.
        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onAdClick(boolean isOk) {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public void onAdError(String msg) {
                reportError("未知异常-" + msg);
            }

            @Override
            public void onRenderSuccess() {
                AvdLogUtil.logd(logTag, "onRenderSuccess: ");
                // Marks the ad ready; if showAd2 was called before rendering finished, it is
                // replayed now with the stored activity.
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    showAd2(activity);
                }
            }
        });
        if (renderView instanceof BaseVideoInterstitialRenderView) {
            ((BaseVideoInterstitialRenderView) renderView).setVideoProvider(new VideoViewProvider() {
                @Override
                public View provideVideoView() {
                    videoView = new AdVideoView(context);
                    videoView.setOnPreparedListener(mp -> {
                        // Muted on prepare; the saved position (0 on first play) is restored
                        // before the start is reported.
                        mp.setVolume(0.0f, 0.0f);
                        if (nativeAd != null) {
                            videoView.seekTo(videoPosition);
                            videoPosition = videoView.getCurrentPosition();
                            AvdLogUtil.logd(logTag, "onPrepared: video_log onPrepared: " + videoPosition);
                            nativeAd.getJADVideoReporter().reportVideoStart(getVideoSeconds());
                        }
                    });
                    videoView.setOnCompletionListener(mp -> {
                        if (nativeAd != null) {
                            // Setting the position to the full duration makes the completion
                            // report carry the whole video length in seconds.
                            videoPosition = videoView.getDuration();
                            AvdLogUtil.logd(logTag, "video_log onCompletion " + videoPosition + ", curPos:" + videoView.getCurrentPosition());
                            nativeAd.getJADVideoReporter().reportVideoCompleted(getVideoSeconds());
                        }
                    });
                    // On a playback error: report it, hide the player, show a toast, and dismiss
                    // with onAdDismissed(3). Returning true tells the player the error was
                    // handled, so the completion listener is not called for it.
                    videoView.setOnErrorListener((mp, what, extra) -> {
                        AvdLogUtil.logd(logTag, "VideoViewLog ======== onError ========, what: " + what + ", extra: " + extra);
                        if (nativeAd != null) {
                            videoPosition = videoView.getCurrentPosition();
                            AvdLogUtil.logd(logTag, "video_log onError " + videoPosition);
                            nativeAd.getJADVideoReporter().reportVideoError(getVideoSeconds(), what, extra);
                            videoView.setVisibility(View.GONE);
                        }
                        Toast.makeText(context, "视频加载失败", Toast.LENGTH_SHORT).show();
                        if (dialog != null) {
                            dialog.dismiss();
                            if (callBack != null) {
                                callBack.onAdDismissed(3);
                            }
                        }
                        return true;
                    });
                    videoUrl = ad.getVideoUrl();
                    if (!TextUtils.isEmpty(videoUrl)) {
                        videoView.setVideoPath(videoUrl);
                        // Having a video path marks the ad ready on its own, without waiting for
                        // onRenderSuccess.
                        mRenderSuccess = true;
                    }
                    return videoView;
                }

                @Override
                public int getVideoWidth() {
                    return ((BaseVideoInterstitialRenderView) renderView).getContainerWidth();
                }

                @Override
                public int getVideoHeight() {
                    // Type 4 is laid out tall (16:9 height over width), others wide. For example,
                    // a 900px container gives 1600 or 506.
                    return renderBean.getType() == 4 ? getVideoWidth() * 16 / 9 : getVideoWidth() * 9 / 16;
                }
            });
        }
        renderView.render(renderBean);
        // The root of the rendered view is used both for SDK registration and as the shake target.
        adContainer = (ViewGroup) renderView.getRenderView();
        View closeView = renderView.getCloseView();
        ObtainData.dealCloseClickArea(extras, closeView);
        List<View> clickViews = new ArrayList<>();
        // When the material carries the SDK's own shake interaction, its animation view becomes
        // clickable and the host shake, shake views and hot area are all turned off, so only one
        // shake path exists.
        if (ad.getEventInteractionType() == 1) {
            RelativeLayout.LayoutParams shakeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            shakeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            View shakeView = JADNativeWidget.getShakeAnimationView(context);
            adContainer.addView(shakeView, shakeParams);
            clickViews.add(shakeView);
            shakeRange = null;
            showShake = false;
            mShowHot = false;
        }
        View couponView = FeedRenderUtils.createCouponView(context, ad.getAdCoupon(), false, logTag);
        if (couponView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, ObtainData.idOfId("dialog_own_render_layout", context));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            layoutParams.bottomMargin = ResourceUtil.dip2px(context, 140);
            layoutParams.rightMargin = ResourceUtil.dip2px(context, 20);
            renderView.addView(couponView, layoutParams);
            // This flag is reported as ad_has_ticket in both 1004 and 1006.
            hasAdTicket = true;
        }
        boolean shake = shakeRange != null && shakeRange.length >= 3;
        adjustLogoLayout();

        // Clicks go to the hot view when hot mode is on, otherwise to the whole container. A shake
        // performs a click on that same view, so it goes through the SDK click path.
        View clickView = mShowHot ? renderView.getHotView() : adContainer;
        clickViews.add(clickView);
        if (shake) {
            shakeManager.register(shakeRange, adContainer, clickView::performClick);
        }
        List<View> closeViews = new ArrayList<>();
        closeViews.add(closeView);
        // Assumes context is an Activity, which renderAd guarantees by setting the context to the
        // activity first.
        nativeAd.registerNativeView((Activity) context, adContainer, clickViews, closeViews, new JADNativeInteractionListener() {

            @Override
            public void onExposure() {
                AvdLogUtil.logd(logTag, "onExposure: ");
                if (callBack != null) {
                    HashMap<String, Object> code = new HashMap<>();
                    code.put("adId", adId);
                    code.put("adPlat", rootFactory.getAdPlatId());
                    code.put("ad_has_ticket", hasAdTicket?1:0);
                    callBack.onAdHandle(1006, code);
                }
            }

            @Override
            public void onClick(View v) {
                AvdLogUtil.logd(logTag, "onClick: ");
                if (callBack != null) {
                    HashMap<String, Object> code = new HashMap<>();
                    code.put("adId", adId);
                    code.put("adPlat", rootFactory.getAdPlatId());
                    code.put("layout", 11);
                    callBack.onAdHandle(1005, code);
                }
                // The dialog is dismissed on a later pass of the message loop. Unlike onClose,
                // this path does not call onAdDismissed; only the dismiss listener runs.
                renderView.post(this::dismissDialog);
            }

            private void dismissDialog() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClose(View close) {
                AvdLogUtil.logd(logTag, "onClose: ");
                if (dialog != null) {
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.onAdDismissed();
                    }
                }
            }
        });

        // A new dialog is built on each render, holding renderView as its content. The dismiss
        // listener ties shake cleanup to every way the dialog closes.
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"));
        dialog.setContentView(renderView);
        dialog.setOnDismissListener(this::onDialogDismiss);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            final WindowManager.LayoutParams params = window.getAttributes();
            // The width is set to full first so that applyDialogWidth can override it on low-ratio
            // screens; the height stays full either way.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            applyDialogWidth(context, params);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * Converts the stored milliseconds to seconds for the SDK reports; for example, 4500 gives
     * 4.5.
     */
    public final float getVideoSeconds() {
        return videoPosition / 1000f;
    }
}
