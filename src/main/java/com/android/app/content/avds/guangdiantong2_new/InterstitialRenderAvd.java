/*
 * Loads one native unified ad from the qq.e SDK and shows it as a full-screen dialog interstitial,
 * reporting each stage to an AvdParallelCallBack as a numeric code with a parameter map.
 * applyInterstitialAvd reads the id and options, then loadAd requests an ad, and onADLoaded keeps
 * the first one in adData. renderAd inflates the layout, binds the ad and builds the dialog, and
 * showAd2 shows it. mRenderSuccess and mNeedShowAd let a show request made before the image
 * finishes loading run from the image callback.
 */
package com.android.app.content.avds.guangdiantong2_new;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.view.AppInfoView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.content.util.GlideReflectingUtil;
import com.android.app.util.resource.ResourceUtil;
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
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 广点通渲染插屏广告
 */
public class InterstitialRenderAvd extends InterstitialAvd {
    private static final String TAG = "GdtNewRenderInsert";

    /**
     * Created in renderNativeAd; closeAd and onCloseClick act only once it exists.
     */
    public Dialog dialog;

    public String adId;
    /**
     * First ad of the latest successful load, and null before that; cacheCanUse, showAd2 and
     * sendLossNotification all read it.
     */
    public NativeUnifiedADData adData;
    public NativeUnifiedAD nativeAd;
    /**
     * Price read from adData in checkUseAd; only a value above zero is reported as price and
     * triggers a win notification.
     */
    public int ecpm;
    public ViewGroup adContainer;
    public MediaView mediaView;
    public ImageView adImageView;
    /**
     * Extra map from applyInterstitialAvd, later passed to ObtainData.dealCloseClickArea for the
     * close button.
     */
    public Map<String, Object> extraParams;

    public InterstitialRenderAvd(AvdsFactory factory) {
        super(factory);
        supportPreRender = true;
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack parallelCallBack, ViewGroup cacheContainer, Map<String, Object> extra) {
        super.applyInterstitialAvd(context, parallelCallBack, cacheContainer, extra);
        AvdLogUtil.logd(TAG, "applyInterstitialAvd " + extra);
        setContext(context);
        setCallBack(parallelCallBack);

        // Values are read with casts: close_valid_after must be a Long and win_ratio an Integer,
        // otherwise a ClassCastException is thrown.
        this.extraParams = extra;
        if (extra != null) {
            Object objAdId = extra.get("adId");
            Object closeTime = extra.get("close_valid_after");

            if (objAdId != null) {
                adId = String.valueOf(objAdId);
            }
            // A non-zero delay is stored in mValidAfterTime and blocks the close button until
            // enableClose runs after that delay; a zero delay leaves isCloseValid as it was.
            if (closeTime != null && (mValidAfterTime = (long) closeTime) != 0) {
                isCloseValid = false;
            }
            Object winRatioObj = extra.get("win_ratio");
            if (winRatioObj != null) {
                winRatio = (int) winRatioObj;
            }
        }
        // With no id, either from this call or kept from an earlier one, the request fails with
        // code 1002 before code 1000 is ever sent.
        if (TextUtils.isEmpty(adId)) {
            reportError("mInterstitialId is empty");
            return;
        }

        AvdLogUtil.logd(TAG, "applyInterstitialAvd: mInterstitialId = " + adId + ", " + mValidAfterTime);
        if (callBack != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            // Code 1000 announces that a request for this ad id is starting.
            callBack.onAdHandle(1000, params);
        }

        loadAd();
    }

    @Override
    public boolean cacheCanUse() {
        // cacheDiffTime is only logged; usability depends only on adData existing and the SDK
        // reporting it valid.
        long diffTime = cacheDiffTime();
        boolean isValid = adData != null && adData.isValid();
        AvdLogUtil.logd(TAG, "cacheCanUse: " + diffTime + ", " + isValid);
        return isValid;
    }

    @Override
    public boolean closeAd() {
        // Unlike onCloseClick, this dismisses regardless of isCloseValid; returns false when no
        // dialog was built.
        if (dialog != null) {
            dialog.dismiss();

            if (callBack != null){
                callBack.onAdDismissed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd(TAG, "destroy: ");
        super.destroy();
        // Releases the SDK ad object after the base cleanup.
        if (adData != null) {
            adData.destroy();
        }
    }

    /**
     * Fails with code 1002 when there is no context or no ads; otherwise it keeps only the first
     * ad, caches its ECPM in ecpm and returns true.
     */
    public final boolean checkUseAd(List<NativeUnifiedADData> list) {
        if (context == null || list == null || list.size() == 0) {
            reportError("context == null || list == null || list.size == 0");
            return false;
        }
        AvdLogUtil.logd(TAG, "checkUseAd: list size = " + list.size());
        if (list.isEmpty()) {
            reportError("list isEmpty");
            return false;
        }
        adData = list.get(0);
        String ecpmLevel = adData.getECPMLevel();
        ecpm = adData.getECPM();
        Map extraInfo = adData.getExtraInfo();
        AvdLogUtil.logd(TAG, "checkUseAd: ecpmLevel = " + ecpmLevel + ", ecpm = "
                + ecpm + ", size = " + (extraInfo != null ? extraInfo.size() : null));
        return true;
    }

    /**
     * Errors without an SDK code are sent with code -1.
     */
    public final void reportError(String errorMsg) {
        reportErrorWithCode(errorMsg, -1);
    }

    /**
     * Failure paths send code 1002 through here with the message and code; nothing is sent when
     * callBack is null.
     */
    public final void reportErrorWithCode(String errorMsg, int errorCode) {
        AvdLogUtil.logd(TAG, "error: " + errorMsg);
        if (callBack != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            params.put("errorMsg", errorMsg);
            params.put("errorCode", errorCode);

            callBack.onAdHandle(1002, params);
        }
    }

    /**
     * Binds the video to mediaView with muted autoplay and hides the static image view; rendering
     * counts as done at once because no image load is awaited.
     */
    public final void handleVideoAd(NativeUnifiedADData adData) {
        String auto = "1";

        AvdLogUtil.logd(TAG, "handleVideoAd: auto = " + auto);

        // auto is fixed to "1", so the autoplay policy passed is always 1.
        VideoOption.Builder builder = new VideoOption.Builder();
        //判断当前自动播放策略
        builder.setAutoPlayMuted(true).setAutoPlayPolicy(TextUtils.equals(auto, "1") ? 1 : 0);

        // Wrapped so that a failure in setEnableDetailPage is only printed and the video still
        // binds.
        try{
            builder.setEnableDetailPage(false);
        }catch (Throwable e) {
            e.printStackTrace();
        }
        VideoOption videoOption = builder.build();

        //视频广告
        adData.bindMediaView(mediaView, videoOption, new NativeADMediaListener() {
            @Override public void onVideoInit() {
                AvdLogUtil.logd(TAG, "onVideoInit: ");
            }

            @Override public void onVideoLoading() {
                AvdLogUtil.logd(TAG, "onVideoLoading: ");
            }

            @Override public void onVideoReady() {
                AvdLogUtil.logd(TAG, "onVideoReady: ");
            }

            @Override public void onVideoStart() {
                AvdLogUtil.logd(TAG, "onVideoStart: ");
            }

            @Override public void onVideoPause() {
                AvdLogUtil.logd(TAG, "onVideoPause: ");
            }

            @Override public void onVideoResume() {
                AvdLogUtil.logd(TAG, "onVideoResume: ");
            }

            @Override public void onVideoCompleted() {
                AvdLogUtil.logd(TAG, "onVideoCompleted: ");
            }

            @Override public void onVideoError(AdError adError) {
                AvdLogUtil.logd(TAG, "onVideoError: " + adError.getErrorMsg());
            }

            @Override public void onVideoStop() {
                AvdLogUtil.logd(TAG, "onVideoStop: ");
            }

            @Override public void onVideoClicked() {
                AvdLogUtil.logd(TAG, "onVideoClicked: ");
            }

            @Override public void onVideoLoaded(int videoDuration) {
                AvdLogUtil.logd(TAG, "onVideoLoaded: " + videoDuration);
            }
        });
        // Set without waiting for onVideoReady, so showAd2 can show the dialog straight away.
        mRenderSuccess = true;
        if (adImageView != null) {
            adImageView.setVisibility(View.GONE);
        }
    }

    //请求广点通广告
    public final void loadAd() {
        // Resets the render and pending-show flags so that a reload cannot show earlier output. It
        // then creates a fresh NativeUnifiedAD, whose listener delivers results asynchronously.
        mRenderSuccess = false;
        mNeedShowAd = false;
        // A true result from GdtManager.checkContext is treated as an unusable context and aborts
        // with code 1002.
        if (GdtManager.checkContext(context) || TextUtils.isEmpty(adId)) {
            reportError("context is null or mInterstitialId is empty " + (context == null));
            return;
        }

        nativeAd = new NativeUnifiedAD(context, adId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                //这里请求到广告了
                if (list == null || list.size() == 0) {
                    reportError("list is null or empty");
                    return;
                }
                // The load time is recorded only after checkUseAd has accepted the list.
                if (checkUseAd(list)) {
                    setLoadSuccessTime();
                    if (callBack != null) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("adId", adId);
                        params.put("adPlat", rootFactory.getAdPlatId());
                        // An ad with ecpm 0 still loads, but without a price entry.
                        if (ecpm > 0) {
                            params.put("price", ecpm);
                        }
                        GdtManager.checkAdInfoExtra(TAG, params, adData);
                        // Code 1001 announces a successful load.
                        callBack.onAdHandle(1001, params);
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                //返回广告失败了
                reportErrorWithCode(adError.getErrorMsg(), adError.getErrorCode());
            }
        });
        // Requests a single ad; checkUseAd would use only the first element anyway.
        nativeAd.loadData(1);
    }

    //准备广告视图
    @Override
    public void renderAd(Activity activity) {
        // Precondition: onADLoaded must already have set adData, which is passed straight to
        // renderNativeAd.
        super.renderAd(activity);
        AvdLogUtil.logd(TAG, "renderAd: " + activity + ", " + adData);
        // The activity replaces the stored context, so views and the dialog are built from it.
        setContext(activity);
        setActivity(activity);

        renderNativeAd(adData);
    }

    //渲染广告
    public final void renderNativeAd(NativeUnifiedADData nativeADData) {
        // Empty titles and descriptions are turned into null before they are set on the text
        // views.
        String adTitle = nativeADData.getTitle();
        String adDesc = nativeADData.getDesc();
        adTitle = TextUtils.isEmpty(adTitle) ? null : adTitle;
        String shownDesc = TextUtils.isEmpty(adDesc) ? null : adDesc;
        boolean app = nativeADData.isAppAd();

        // Layout and view ids are resolved by name through ObtainData at run time; a missing view
        // yields null, and several of the lookups below are null-checked.
        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(ObtainData.idOfLayout("layout_gdt_render_interstitial", context), null);
        NativeAdContainer nativeAdContainer = adContainer.findViewById(ObtainData.idOfId("container_root", context));
        LinearLayout dialogOwnRenderLayout = adContainer.findViewById(ObtainData.idOfId("dialog_own_render_layout", context));
        adImageView = adContainer.findViewById(ObtainData.idOfId("own_render_img", context));
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView adTitleTextView = adContainer.findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView adDescTextView = adContainer.findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        ImageView adIcon = adContainer.findViewById(ObtainData.idOfId("own_render_ad_icon", context));
        ImageView logo = adContainer.findViewById(ObtainData.idOfId("ad_logo", context));
        View mClose = adContainer.findViewById(ObtainData.idOfId("close_render_ad", context));
        mediaView = adContainer.findViewById(ObtainData.idOfId("gdt_media_view", context));
        if (mClose != null) {
            // Close clicks go through onCloseClick, which honours the close delay.
            mClose.setOnClickListener((view) -> onCloseClick(view));
            ObtainData.dealCloseClickArea(extraParams, mClose);
        }
        if (adTitleTextView != null) {
            adTitleTextView.setText(adTitle);
        }
        if (adDescTextView != null) {
            adDescTextView.setText(shownDesc);
        }

        // The app info panel is filled and shown only when the SDK supplies app compliance info.
        NativeUnifiedADAppMiitInfo appMiitInfo =nativeADData.getAppMiitInfo();
        if (appMiitInfo != null) {
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(appMiitInfo.getAppName());
            privacyInfo.setVersion(appMiitInfo.getVersionName());
            privacyInfo.setPrivacy(appMiitInfo.getPrivacyAgreement());
            privacyInfo.setDeveloper(appMiitInfo.getAuthorName());
            privacyInfo.setPermission(appMiitInfo.getPermissionsUrl());
            privacyInfo.setFunction(appMiitInfo.getDescriptionUrl());
            renderPrivacyInfo(privacyInfo);
        }

        if (adIcon != null) {
            adIcon.setVisibility(View.VISIBLE);
            GlideReflectingUtil.setImageDrawable(context, nativeADData.getIconUrl(), adIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    AvdLogUtil.logd(TAG, "onLoadingComplete: adIcon=" + bitmap.getWidth() + ", " + bitmap.getHeight());
                }

                @Override
                public void onLoadingFailed() {
                    AvdLogUtil.logd(TAG, "onLoadingFailed: adIcon");
                }
            });
        }
        AvdLogUtil.logd(TAG, "onFeedAdLoad: ad_title = " + adTitle + ", desc=" + adDesc + ",isApp=" + app
                + ", " + nativeADData.getIconUrl() + ", " + nativeADData.getImgUrl()
                + ", " + nativeADData.getImgList());

        // dialogOwnRenderLayout is the view registered as clickable for the ad.
        List<View> clickOverLays = new ArrayList<>();
        clickOverLays.add(dialogOwnRenderLayout);

        // Checked again before binding, because the context now comes from the activity.
        if (GdtManager.checkContext(context)) {
            reportError("renderAd context is null " + (context == null));
            return;
        }
        nativeADData.bindAdToView(context, nativeAdContainer, null, clickOverLays);
        // Exposure sends code 1006, a click sends 1005 with layout 11, and SDK errors send 1002.
        nativeADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                AvdLogUtil.logd(TAG, "onADExposed: ");
                if (callBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    GdtManager.checkAdInfoExtra(TAG, params, adData);
                    callBack.onAdHandle(1006, params);
                }
            }

            @Override
            public void onADClicked() {
                AvdLogUtil.logd(TAG, "onADClicked: ");
                if (callBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    params.put("layout", 11);
                    GdtManager.checkAdInfoExtra(TAG, params, adData);
                    callBack.onAdHandle(1005, params);
                }
            }

            @Override public void onADError(AdError adError) {
                AvdLogUtil.logd(TAG, "onADError: " + adError.getErrorMsg());
                reportErrorWithCode("render error:" + adError.getErrorMsg(), adError.getErrorCode());
            }

            @Override public void onADStatusChanged() {
            }

        });

        // Pattern type 2 is handled as video; any other type is shown as a picture, so rendering
        // completes only when the image load returns.
        int type = nativeADData.getAdPatternType();//广告类型
        if (type == 2) {//视频样式
            AvdLogUtil.logd(TAG, "loadSuccess: 视频类型");
            handleVideoAd(nativeADData);
        } else {//图文样式
            AvdLogUtil.logd(TAG, "loadSuccess: 图文类型");
            if (mediaView != null) {
                mediaView.setVisibility(View.GONE);
            }

            GlideReflectingUtil.setImageDrawable(context, nativeADData.getImgUrl(), adImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    // Scales the image to the screen width minus 50dp and keeps its aspect ratio:
                    // on a 1080px screen at density 3, maxWidth is 1080 - 150 = 930, and a 600x400
                    // bitmap gets height 930 * 400 / 600 = 620.
                    int maxWidth = ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context, 50f);
                    ViewGroup.LayoutParams layoutParams = adImageView.getLayoutParams();
                    AvdLogUtil.logd(TAG, "onLoadingComplete: " + bitmap.getWidth() + ", " + bitmap.getHeight());
                    layoutParams.width = maxWidth;
                    layoutParams.height = maxWidth * bitmap.getHeight() / bitmap.getWidth();
                    adImageView.setLayoutParams(layoutParams);
                    adImageView.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
                    mRenderSuccess = true;
                    // A show requested while the image was still loading is carried out now.
                    if (mNeedShowAd) {
                        showAd2(activity);
                    }
                }

                @Override
                public void onLoadingFailed() {
                    AvdLogUtil.logd(TAG, "onLoadingFailed: ");
                    // mRenderSuccess stays false after this, so showAd2 will not show the ad.
                    reportError("Glide load failed");
                }
            });
        }

        // The dialog is rebuilt on every render and covers the whole window with the named theme
        // and background; it is shown only later, by showAd2.
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"));
        dialog.setContentView(adContainer);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Needs adContainer to be inflated first and is skipped if the layout has no panel; privacy
     * and permission clicks open their URLs through AppInfoView.showContentInWeb.
     */
    public void renderPrivacyInfo(PrivacyInfo info) {
        AvdLogUtil.logd(TAG, "renderPrivacyInfo: " + info);
        AppInfoView appInfoView = adContainer.findViewById(ObtainData.idOfId("ll_app_info_layout", context));
        AvdLogUtil.logd(TAG, "renderPrivacyInfo: " + appInfoView);
        if (appInfoView != null) {
            appInfoView.updateData(info);
            appInfoView.setVisibility(View.VISIBLE);
            appInfoView.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPrivacyClick(String privacyUrl) {
                    AppInfoView.showContentInWeb(context, privacyUrl);
                }

                @Override
                public void onPermissionClick(String permissionUrl) {
                    AppInfoView.showContentInWeb(context, permissionUrl);
                }
            });
        }
    }

    @Override
    public void setPlaceId(int placeId) {}

    @Override
    public void sendLossNotification(int winerPrice, int loseReason, String ad_source_platform_id) {
        AvdLogUtil.logd(TAG, "sendLossNotification: " + winerPrice + ",  " + loseReason + ", " + ad_source_platform_id + ", " + adId);
        // Passes the loaded ad if there is one, otherwise the request object, so a loss can be
        // reported even when no ad arrived.
        GdtManager.sendLossNotification(
                adData == null ? nativeAd : adData,
                winerPrice, loseReason,
                ad_source_platform_id,
                adId,
                rootFactory.getAdPlatId(),
                "插屏"
        );
    }

    @Override
    public void showAd2(Activity act) {
        AvdLogUtil.logd(TAG, "showAd: mFullVideoAd=" + dialog + ", " + act + ", " + (act != null ? act.isFinishing() : null));
        // Shows only after rendering has finished and while the dialog is not already visible.
        if (mRenderSuccess) {
            if (dialog != null && !dialog.isShowing()) {
                if (adData != null && ecpm > 0) {
                    Map<String, Object> extraMap = new HashMap<>();
                    int realPrice = ecpm;
                    // winRatio is a percentage applied to ecpm: ecpm 500 with winRatio 90 gives
                    // 45000 / 100 = 450, and ecpm 333 gives 299.7, rounded to 300. A winRatio of 0
                    // or less sends ecpm unchanged.
                    if (winRatio > 0) {
                        realPrice = Math.round(ecpm * winRatio / 100f);
                    }
                    AvdLogUtil.logd(TAG, "biddingSuccess: sendWinNotification: real " + ecpm + ", " + realPrice);
                    extraMap.put("expectCostPrice", realPrice);
                    adData.sendWinNotification(extraMap);
                }

                // Both run later from the container's queue: code 1008 is sent after the dialog is
                // shown, and closing becomes valid after mValidAfterTime milliseconds.
                adContainer.post(() -> notifyAdDisplayed());
                adContainer.postDelayed(() -> enableClose(), mValidAfterTime);
                // The back key cannot dismiss the dialog; only the close button or closeAd can.
                dialog.setCancelable(false);
                dialog.show();
                if (callBack != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("adId", adId);
                    params.put("adPlat", rootFactory.getAdPlatId());
                    params.put("layout", 11);
                    params.put("adView", adContainer);
                    GdtManager.checkAdInfoExtra(TAG, params, adData);
                    // Code 1004 hands the container view itself to the callback.
                    callBack.onAdHandle(1004, params);
                }
            }
        }
        // True only when this call could not show because rendering is still pending; the image
        // callback then calls showAd2 again.
        mNeedShowAd = !mRenderSuccess;
    }

    /**
     * Ignored until enableClose has run; afterwards it dismisses the dialog and reports
     * onAdDismissed.
     */
    private void onCloseClick(View view) {
        AvdLogUtil.logd(TAG, "onAdClose: " + isCloseValid);
        if (!isCloseValid) {
            return;
        }
        if (dialog != null) {
            dialog.dismiss();
            if (callBack != null) {
                callBack.onAdDismissed();
            }
        }
    }

    private void notifyAdDisplayed() {
        if (callBack != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            params.put("layout", 11);
            GdtManager.checkAdInfoExtra(TAG, params, adData);
            callBack.onAdHandle(1008, params);
        }
    }

    /**
     * Runs from the delayed post in showAd2.
     */
    private void enableClose() {
        isCloseValid = true;
    }
}
