/*
 * Loads one native ad through the JADNative SDK, renders its first material into an inflated
 * template view, and reports each stage to the host callback. applyNativeAd stores the context,
 * callback, slot id and shake range, then calls requestAd, which sizes the slot and loads it; a
 * successful load keeps the first material for renderAd. renderAd builds the views, picks video or
 * image, and registers shake and click views. showAd hands the container to the callback once
 * rendering has succeeded, or defers until the image finishes loading. Video position is kept in
 * playPosition for the SDK's video reporter, and every failure goes through onRenderError, which
 * reports the error and destroys the instance.
 */
package ad.jd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvdChild;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 京东原生广告渲染
 */
public class JdRenderNativeAvd extends NativeAvdChild {

    public String logTag = "JDRenderNativeAvd";

    /**
     * Created anew by each requestAd and set to null by destroy; video callbacks and
     * onResume/onPause check it, so they do nothing once the ad is destroyed.
     */
    public JADNative jadNative;
    public String adId;
    /**
     * First entry of the SDK's data list after a successful load; renderAd refuses to run while it
     * is null.
     */
    public JADMaterialData materialData;
    public AdVideoView videoView;
    public ViewGroup containerView;
    public ViewGroup adContainer;
    public RelativeLayout bottomContent;
    public TextView titleView;
    public TextView descView;
    public Button bottomButton;
    public String videoUrl;

    public AdShakeManager shakeManager;
    /**
     * Used only when it has at least three entries; it is passed as-is to the shake manager.
     */
    public int[] shakeRange;
    public Avds_TongjiData tongjiData;
    /**
     * Playback position in milliseconds, saved on pause, error and completion and restored when
     * the video is prepared.
     */
    public int playPosition;

    /**
     * The flags tell the base class that this ad uses the map-based onHandle callbacks and may be
     * rendered before it is shown.
     */
    public JdRenderNativeAvd(AvdsFactory rootFactory, Map<String, Object> params) {
        super(rootFactory);
        this.tongjiData = new Avds_TongjiData(1, rootFactory.getAdPlatId());
        this.isSupportNewCallBack = true;
        this.supportPreRender = true;
        AvdLogUtil.logd(logTag, "JDRenderNativeAvd: ");
    }

    /**
     * Runs on the main looper; message 100 turns into a timeout error, and onRenderError removes
     * any pending 100 so a second error cannot follow the first.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                onRenderError("Jingdong render request ad out of time!!!");
            }
        }
    };

    /**
     * Sets supportParallel to false and passes null params, so no slot id, shake range or shake
     * manager is read in this path.
     */
    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack) {
        supportParallel = false;
        applyNativeAd(context, callBack, null);
    }

    /**
     * Does nothing unless the context is an Activity and the callback is non-null, because
     * renderAd later casts the context to Activity.
     */
    @Override
    public void applyNativeAd(Context activity, AvdCallBack callBack, Map<String, Object> params) {
        AvdLogUtil.logd(logTag, "apply MeiShuNativeAvd " + callBack+",context="+activity);
        if (activity instanceof Activity && callBack != null) {
            if (params != null) {
                Object obj = params.get("adId");
                Object shakeObj = params.get("shake_range");
                if (obj != null) {
                    this.adId = String.valueOf(obj);
                    // Parallel loading is only allowed when a slot id was supplied.
                    supportParallel = true;
                }
                if (shakeObj != null) {
                    shakeRange = (int[]) shakeObj;
                }

                // Obtained whenever params are present, even without a shake range, so renderAd
                // can register a shake whenever shakeRange was set.
                shakeManager = AdShakeManager.getInstance(activity);
            }
            setContext(activity);
            setCallback(callBack);
            tongjiData.bannerId = adId;

            if (callBack instanceof AvdCallBackImp) {
                // Casts this.callback, not the parameter, so setCallback must run before this
                // block.
                AvdCallBackImp callBack1 = (AvdCallBackImp) this.callback;
                Map<String, Object> map = new HashMap<>();
                map.put("tongji_data", this.tongjiData);
                map.put("ad_id", adId);
                // Code 100 is sent before the request starts, carrying the stats object and slot
                // id.
                callBack1.onHandle(100, map);
            }

            AvdLogUtil.logd(logTag,"applyNativeAd: meiShuNativeId = " + adId+", "+ Arrays.toString(shakeRange));
            requestAd();
        }
    }

    @Override
    public boolean isValidOfNative() {
        return false;
    }

    @Override
    public void setPlaceId(int id) {
    }

    @Override
    public void registerForViewInteraction(View containerView, List<View> clickableViews) {

    }

    @Override
    public void unRegisterForViewInteraction(View containerView, List<View> clickableViews) {

    }

    /**
     * Clearing jadNative and videoView here also turns later video listener calls into no-ops; the
     * shake registration is removed from the same container that renderAd registered.
     */
    @Override
    public void destroy() {
        AvdLogUtil.logd(logTag, "destroy:");
        if (jadNative != null) {
            jadNative.destroy();
        }
        videoView = null;
        jadNative = null;
        if (shakeManager != null) {
            shakeManager.unRegister(containerView);
        }
    }

    /**
     * cacheDiffTime is measured from setLoadSuccessTime; for example, a load 1,800,000 ms ago
     * gives true, while 3,600,000 ms or more gives false.
     */
    @Override
    public boolean cacheCanUse() {
        long diffTime = cacheDiffTime();
        // 缓存一小时内有效
        boolean result = jadNative != null && diffTime < 3600000L;
        AvdLogUtil.logd(logTag, "cacheCanUse: " + diffTime + ", " + adId + ", " + result);
        return result;
    }

    /**
     * Reports through code 105 with ERROR_CODE -1 for map-based callbacks and through onError
     * otherwise; the destroy at the end means any error leaves this instance unusable until a new
     * request.
     */
    public void onRenderError(String msg) {
        timeoutHandler.removeMessages(100);
        if (TextUtils.isEmpty(msg)) {
            msg = "empty error info";
            AvdLogUtil.logd(logTag, "error info is empty");
        }
        if (this.callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callBack = (AvdCallBackImp) callback;
                Map<String, Object> map = new HashMap<>();
                map.put("tongji_data", tongjiData);
                map.put("ad_id", adId);
                map.put("ERROR_MSG", msg);
                map.put("ERROR_CODE", -1);
                callBack.onHandle(105, map);
            } else {
                callback.onError(msg, -1);
            }
        }
        destroy();
    }

    /**
     * Must follow a successful load. The video branch marks rendering done at once, but the image
     * branch waits for the image to finish loading.
     */
    @Override
    public void renderAd(Activity activity) {
        if (materialData == null) {
            onRenderError("renderAd ad is null");
            return;
        }
        // The context is set before initContainerView because inflation and resource lookups use
        // it.
        setContext(activity);
        initContainerView();
        ad_title = materialData.getTitle();
        ad_body = materialData.getDescription();
        if (bottomContent != null) {
            bottomContent.setVisibility(View.VISIBLE);
        }
        if (titleView != null) {
            titleView.setText(ad_title);
        }
        if (descView != null) {
            descView.setText(ad_body);
        }
        if (bottomButton != null) {
            // isApp chooses between the download label and the view label for the button.
            bottomButton.setText(isApp ? ObtainData.idOfString("ad_click_download", context) : ObtainData.idOfString("ad_click_see", context));
        }
        videoUrl = materialData.getVideoUrl();
        AvdLogUtil.logd(logTag, "onFeedAdLoad: ad_title = " + ad_title + ", desc=" + ad_body
                + ", getAdVideo=" + videoUrl + ",getAdImages=" + materialData.getImageUrls() + ", " + materialData.getMediaSpecSetType());

        if (!TextUtils.isEmpty(videoUrl)) {
            videoView.setVideoPath(videoUrl);
            // Only for media spec type 10008, the view ratio is width over height (a 720x1280
            // video gives 0.5625), and the first image is blurred behind it.
            if (materialData.getMediaSpecSetType() == 10008) {
                AvdLogUtil.logd(logTag, "renderAd: " + materialData.getVideoResolutionWidth() + ", " +
                        materialData.getVideoResolutionHeight());
                videoView.setLayoutRatio(materialData.getVideoResolutionWidth() * 1.0f / materialData.getVideoResolutionHeight());

                List<String> imageUrlList = materialData.getImageUrls();
                if (imageUrlList != null && !imageUrlList.isEmpty()) {
                    GlideReflectingUtil.loadAsBlurBackground(context, imageUrlList.get(0), adContainer);
                }
            }
            // Set before the video plays, so showAd can deliver the container right away.
            mRenderSuccess = true;
        } else {
            showImageAd();
        }

        // A shake over the given range triggers a click on the container, which goes through the
        // same click handling as a tap.
        if (!(shakeRange == null || shakeRange.length < 3)) {
            shakeManager.register(shakeRange, containerView, containerView::performClick);
        }

        // The coupon view sits at the bottom-end corner, 36 dp above the bottom; hasAdTicket is
        // then sent as 1 in the exposure and show events.
        View couponView = FeedRenderUtils.createCouponView(context, materialData.getAdCoupon(), true, logTag);
        if (couponView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.END | Gravity.BOTTOM;
            layoutParams.bottomMargin = ResourceUtil.dip2px(context, 36f);
            adContainer.addView(couponView, layoutParams);
            hasAdTicket = true;
        }

        // Order of views: bottom area, whole container, button; the SDK receives this list as the
        // clickable views.
        List<View> list = new ArrayList<>();
        if (bottomContent != null) {
            list.add(bottomContent);
        }
        list.add(containerView);
        if (bottomButton != null) {
            list.add(bottomButton);
        }
        // The cast depends on setContext having received an Activity in renderAd.
        jadNative.registerNativeView((Activity) context, containerView, list, null, new JADNativeInteractionListener() {
            @Override
            public void onExposure() {
                AvdLogUtil.logd(logTag, "onExposure: ");
                // Exposure is only reported to map-based callbacks, as code 107.
                if (callback instanceof AvdCallBackImp) {
                    AvdCallBackImp callBack = (AvdCallBackImp) callback;
                    Map<String, Object> map = new HashMap<>();
                    map.put("tongji_data", tongjiData);
                    map.put("ad_id", adId);
                    map.put("ad_has_ticket", hasAdTicket ? 1 : 0);
                    callBack.onHandle(107, map);
                }
            }

            @Override
            public void onClick(View view) {
                AvdLogUtil.logd(logTag, "onClick: ");
                if (callback != null) {
                    // Map-based callbacks get code 103; others get onAdclick with the stats
                    // object.
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBack = (AvdCallBackImp) callback;
                        Map<String, Object> map = new HashMap<>();
                        map.put("tongji_data", tongjiData);
                        map.put("ad_id", adId);
                        callBack.onHandle(103, map);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onClose(View view) {

            }
        });
    }

    @Override
    public void onStart() {

    }

    /**
     * Restarts the video and reports a resume at the saved position; without a video view, it only
     * reports the resume.
     */
    @Override
    public void onResume() {
        AvdLogUtil.logd(logTag, "onResume: ");
        if (jadNative != null) {
            if (videoView != null) {
                videoView.start();
                AvdLogUtil.logd(logTag, "video_log onResume " + playPosition);
            }
            jadNative.getJADVideoReporter().reportVideoResume(getVideoPositionSeconds());
        }
    }

    /**
     * The position is saved before reporting, so the SDK receives the moment playback stopped, in
     * seconds.
     */
    @Override
    public void onPause() {
        AvdLogUtil.logd(logTag, "onPause: ");
        if (jadNative != null) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                }
                playPosition = videoView.getCurrentPosition();
                AvdLogUtil.logd(logTag, "video_log onPause " + playPosition);
            }
            jadNative.getJADVideoReporter().reportVideoPause(getVideoPositionSeconds());
        }
    }

    @Override
    public void onStop() {

    }

    /**
     * When rendering is not finished, mNeedShowAd makes the image-load callback call showAd again
     * later. On success, a video is started and reported as about to start, and the container goes
     * out as code 102 or through onAdLoaded.
     */
    @Override
    public void showAd() {
        super.showAd();
        AvdLogUtil.logd(logTag, "showAd: " + mRenderSuccess + ", " + containerView);
        mNeedShowAd = !mRenderSuccess;
        if (mRenderSuccess && containerView != null) {
            if (!TextUtils.isEmpty(videoUrl)) {
                videoView.start();
                videoView.setVisibility(View.VISIBLE);
                if (jadNative != null) {
                    jadNative.getJADVideoReporter().reportVideoWillStart();
                }
            }

            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callBack = (AvdCallBackImp) callback;
                Map<String, Object> map = new HashMap<>();
                map.put("ad_view", containerView);
                map.put("tongji_data", tongjiData);
                map.put("ad_id", adId);
                map.put("ad_title", ad_title);
                map.put("ad_has_ticket", hasAdTicket ? 1 : 0);
                callBack.onHandle(102, map);
            } else {
                callback.onAdLoaded(containerView, tongjiData);
            }
        }
    }

    /**
     * Clears hasAdTicket so a coupon from an earlier ad is not reported. The slot size is computed
     * in dp: the height is a base of 185, or 225 or 112 for two specific host packages.
     */
    public void requestAd() {
        hasAdTicket = false;
        FeedRenderUtils.updateScreenState(context);
        // 计算宽高
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int widthDp = pxToDp(context, dm.widthPixels);

        float adWidth, adHeight;
        String pkg = context.getPackageName();
        int baseHeight = 185;
        if (TextUtils.equals(pkg, "com.mibelor.dualaid")) {
            baseHeight = 225;
        }
        if (TextUtils.equals(pkg, "com.mibelor.maid")) {
            baseHeight = 112;
        }
        int marginDp = 6 * 4;
        boolean needMargin = !TextUtils.equals(pkg, "com.mibelor.dualaid") && !TextUtils.equals(pkg, "com.galtenor.dualaid");
        adHeight = baseHeight;
        // Width is the screen width in dp minus an optional 24 dp margin, clamped between 1.36 and
        // 1.92 times the height. For example, 1080 px at density 2.75 gives 393 dp, minus 24 gives
        // 369, and the clamp to 251.6..355.2 gives 355.2 against a height of 185.
        adWidth = (float) Math.min(baseHeight * 1.92, Math.max(baseHeight * 1.36, widthDp - (needMargin ? marginDp : 0)));
        AvdLogUtil.logd(logTag, "toServer: " + adWidth + ", " + widthDp + ", " + (adWidth / adHeight) + ", " + baseHeight);

        JADSlot slot = new JADSlot.Builder()
                .setSlotID(adId)
                .setImageSize(adWidth, adHeight)
                .setAdType(2)
                .build();
        jadNative = new JADNative(slot);
        jadNative.loadAd(new JADNativeLoadListener() {
            @Override
            public void onLoadSuccess() {
                // A success callback with no usable first item is still treated as a failure.
                if (jadNative == null || jadNative.getDataList() == null
                        || jadNative.getDataList().isEmpty() || jadNative.getDataList().get(0) == null) {
                    //加载出错
                    onRenderError("ad is null");
                } else {
                    // The price is added to the map only when it is positive, so listeners must
                    // treat a missing price as none.
                    int price = jadNative.getJADExtra().getPrice();
                    materialData = jadNative.getDataList().get(0);
                    AvdLogUtil.logd(logTag, "onAdLoadSuccess: " + price);
                    // Records the time that cacheCanUse measures from.
                    setLoadSuccessTime();
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBack1 = (AvdCallBackImp) callback;
                        Map<String, Object> map = new HashMap<>();
                        map.put("tongji_data", tongjiData);
                        map.put("ad_id", adId);
                        if (price > 0) {
                            map.put("price", price);
                        }
                        // Code 101 carries the load result, with the price when present; code 109
                        // follows right after with the same stats and slot id.
                        callBack1.onHandle(101, map);
                    }
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callBack1 = (AvdCallBackImp) callback;
                        Map<String, Object> map = new HashMap<>();
                        map.put("tongji_data", tongjiData);
                        map.put("ad_id", adId);
                        callBack1.onHandle(109, map);
                    }
                }
            }

            @Override
            public void onLoadFailure(int errorCode, String msg) {
                AvdLogUtil.logd(logTag, "onLoadFailure: " + errorCode + "_" + msg);
                // The SDK code and message are joined with an underscore into one error string.
                onRenderError(errorCode + "_" + msg);
            }
        });
    }

    /**
     * Sends code 104 with the given ad type; showImageAd passes 1 and onVideoPrepared passes 2.
     * Nothing is sent to callbacks that are not map-based.
     */
    public final void notifyTongji(int typeAd) {
        if (this.callback != null) {
            if (callback instanceof AvdCallBackImp) {
                AvdCallBackImp callBack = (AvdCallBackImp) callback;
                Map<String, Object> map = new HashMap<>();
                map.put("tongji_data", tongjiData);
                map.put("ad_id", adId);
                map.put("ad_type", typeAd);
                callBack.onHandle(104, map);
            }
        }
    }

    /**
     * Sends the type-1 event first, even when no image exists. With no image URLs it returns
     * without setting mRenderSuccess, so showAd will not deliver the container.
     */
    public final void showImageAd() {
        notifyTongji(1);
        List<String> imageUrlList = materialData.getImageUrls();
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            return;
        }
        ImageView imageView = new ImageView(context);
        // For media spec type 10010, the image keeps its aspect ratio over a blurred copy of
        // itself; otherwise it is stretched to fill the container.
        if (materialData.getMediaSpecSetType() == 10010) {
            GlideReflectingUtil.loadAsBlurBackground(context, imageUrlList.get(0), adContainer);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adContainer.addView(imageView, lp);

        GlideReflectingUtil.setImageDrawable(context, imageUrlList.get(0), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {
                AvdLogUtil.logd(logTag, "onLoadingComplete: mRenderSuccess, " + mNeedShowAd);
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    showAd();
                }
            }

            @Override
            public void onLoadingFailed() {
                AvdLogUtil.logd(logTag, "onLoadingFailed: ");
                // A failed image load destroys the ad through the common error path.
                onRenderError("Glide load failed");
            }
        });
    }

    /**
     * Inflates the template with no parent and looks up its parts by resource name; each later
     * render step assumes the container, ad frame and video view were found.
     */
    public final void initContainerView() {
        AvdLogUtil.logd(logTag, "initContainerView: " + context);
        containerView = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("bd_nativead_templet", context), null);
        adContainer = containerView.findViewById(ObtainData.idOfId("fl_native", context));
        bottomButton = containerView.findViewById(ObtainData.idOfId("adv_but_bottom", context));
        bottomContent = containerView.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        titleView = containerView.findViewById(ObtainData.idOfId("adv_title_bottom", context));
        descView = containerView.findViewById(ObtainData.idOfId("adv_dec_bottom", context));

        adContainer.setBackgroundColor(Color.parseColor("#000000"));
        videoView = containerView.findViewById(ObtainData.idOfId("vv_video", context));
        // Custom sizing is turned off when ScreenChangeHelper.isOpenScreen is true.
        videoView.setCustomSize(!ScreenChangeHelper.isOpenScreen);
        videoView.setOnPreparedListener(this::onVideoPrepared);
        videoView.setOnCompletionListener(this::onVideoCompletion);
        videoView.setOnErrorListener(this::onVideoError);
    }

    /**
     * Mutes the video, then seeks to the saved position so playback continues after a pause, and
     * reads the position back before reporting the start.
     */
    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setVolume(0, 0);
        if (jadNative != null) {
            videoView.seekTo(playPosition);
            playPosition = videoView.getCurrentPosition();
            AvdLogUtil.logd(logTag, "onPrepared: video_log onPrepared: " + playPosition);
            jadNative.getJADVideoReporter().reportVideoStart(getVideoPositionSeconds());
            notifyTongji(2);
        }
    }

    /**
     * Sets the position to the full duration, so completion is reported at the video's length
     * rather than the last polled position.
     */
    private void onVideoCompletion(MediaPlayer mediaPlayer) {
        if (jadNative != null) {
            playPosition = videoView.getDuration();
            AvdLogUtil.logd(logTag, "video_log onCompletion " + playPosition + ", curPos:" + videoView.getCurrentPosition());
            jadNative.getJADVideoReporter().reportVideoCompleted(getVideoPositionSeconds());
        }
    }

    /**
     * Falls back to the image ad only while the SDK object exists; the toast is shown in every
     * case. Returning true marks the error as handled for the media player.
     */
    private boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        AvdLogUtil.logd(logTag, "VideoViewLog ======== onError ========, what: " + what + ", extra: " + extra);
        if (jadNative != null) {
            playPosition = videoView.getCurrentPosition();
            AvdLogUtil.logd(logTag, "video_log onError " + playPosition);
            jadNative.getJADVideoReporter().reportVideoError(getVideoPositionSeconds(), what, extra);
            videoView.setVisibility(View.GONE);
            showImageAd();
        }
        Toast.makeText(context, "视频加载失败", Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Converts milliseconds to seconds for the reporter; for example, 12,500 becomes 12.5.
     */
    public final float getVideoPositionSeconds() {
        return playPosition / 1000.0f;
    }

    /**
     * Rounds to the nearest dp by adding 0.5 before truncating; for example, 1080 px at density
     * 3.0 gives 360.
     */
    public static int pxToDp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
