/*
 * Turns an IFLY native unified ad into a full-screen interstitial shown in a Dialog, driven by the
 * InterstitialAvd base class and an AvdParallelCallBack. Calls are expected in order.
 * applyInterstitialAvd parses adParams and calls loadAd. The SDK's onAdLoaded stores nativeAdData
 * and reports the price. renderAd builds a render view, binds click, shake and privacy data and
 * wraps it in the dialog. showAd2 then displays it, and closeAd or destroy tear it down. Each
 * onAdHandle call here passes a map carrying adId and adPlat plus a numeric code, and the close
 * button obeys the inherited isCloseValid flag.
 */
package ad.iflyinterstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import ca.RenderViewFactory;

import com.android.app.content.avds.AdShakeManager;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.avds.view.interstitial.bitmap.BaseBitmapInterstitialRenderView;
import com.android.app.content.avds.view.interstitial.video.BaseVideoInterstitialRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.util.CommonData;
import com.lormeno.priory.IFLYNativeAdUnified;
import com.lormeno.priory.IFLYNativeAdUnifiedData;
import com.lormeno.priory.bean.DownloadDialogInfo;
import com.lormeno.priory.config.AdError;
import com.lormeno.priory.download.DownLoadDialogCallback;
import com.lormeno.priory.listener.IFLYNativeAdEventListener;
import com.lormeno.priory.listener.IFLYNativeAdMediaListener;
import com.lormeno.priory.listener.IFLYNativeAdUnifiedListener;
import com.lormeno.priory.view.IFLYMediaView;
import com.lormeno.priory.view.IFLYNativeAdContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 讯飞插屏广告
 */
public class IflyInterstitialAd extends InterstitialAvd {

    /**
     * Set only in onAdLoaded. renderAd, the video provider and destroy read it, so renderAd must
     * not run before a load has succeeded.
     */
    public IFLYNativeAdUnifiedData nativeAdData;
    /**
     * Placement id read from the "adId" entry of adParams. When it is null or empty,
     * applyInterstitialAvd reports an error and never loads.
     */
    public String adId;
    /**
     * Built by renderAd around renderView. showAd2, onAdClose, closeAd and destroy act only when
     * it is non-null, and destroy sets it back to null.
     */
    public Dialog dialog;
    /**
     * Last bid price from the SDK times 100, truncated. It stays 0 until a load succeeds while a
     * callback is set.
     */
    public int price;
    public BaseRenderView renderView;
    /**
     * Obtained only when adParams is non-null. Otherwise shake registration and unregistration are
     * both skipped.
     */
    public AdShakeManager shakeManager;
    /**
     * True only when "show_shake" equals 1. In showAd2 a shake range of three or more entries has
     * the same effect.
     */
    public boolean shakeEnabled;
    /**
     * Kept so renderAd can pass it to ObtainData.dealCloseClickArea along with the close view.
     */
    public Map<String, Object> adParams;
    /**
     * Looked up in the render view by the "container_root" id, bound to the ad data, and released
     * in destroy.
     */
    public IFLYNativeAdContainer adContainer;

    public IflyInterstitialAd(AvdsFactory rootFactory) {
        super(rootFactory);
        supportPreRender = true;
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup wrapper, Map<String, Object> adParams) {
        // The base setup runs first, then the fields below are filled from adParams.
        super.applyInterstitialAvd(context, callBack, wrapper, adParams);
        AvdLogUtil.logd("IflyRenderInters", "applyInterstitialAvd " + adParams);
        setContext(context);
        setCallBack(callBack);
        // 解析传入的参数
        if (adParams != null) {
            this.adParams = adParams;
            Object id = adParams.get("adId");
            Object shake = adParams.get("show_shake");
            Object validTime = adParams.get("close_valid_after");
            if (id != null) {
                adId = String.valueOf(id);
            }
            if (shake != null) {
                // The cast unboxes, so the value must be an Integer. Any other boxed type here
                // throws ClassCastException.
                shakeEnabled = (int) shake == 1;
            }
            Object range = adParams.get("shake_range");
            if (range != null) {
                // Must be an int[]. Later code treats it as a shake configuration only when it has
                // at least three entries, so a two-entry array turns shake off.
                mShakeRange = (int[]) range;
            }
            Object hot = adParams.get("hot");
            if (hot != null) {
                // When this is 1, renderAd uses the render view's hot view as the click target
                // instead of the whole render view.
                mShowHot = (int) hot == 1;
            }
            if (validTime != null) {
                // Must be boxed as a Long, because an Integer throws ClassCastException here. A
                // delay such as 3000 turns closing off until markCloseValid runs 3000 ms after
                // showAd2. A value of 0 leaves isCloseValid as the base class set it.
                mValidAfterTime = (long) validTime;
                if (mValidAfterTime != 0) {
                    isCloseValid = false;
                }
            }
            // Reached only with a non-null adParams, so a null map leaves shakeManager null.
            shakeManager = AdShakeManager.getInstance(context);
        }
        // adId can carry over from an earlier call when adParams is null or lacks the key. Only a
        // null or empty id stops here.
        if (TextUtils.isEmpty(adId)) {
            reportError(-1, "mInterstitialId is empty");
            return;
        }
        AvdLogUtil.logd("IflyRenderInters", "applyInterstitialAvd: mInterstitialId = " + adId + ", " + mValidAfterTime + ", " + Arrays.toString(mShakeRange));
        // Code 1000 is sent before the request starts. The request then answers asynchronously,
        // with 1001 on success or 1002 through reportError.
        if (this.callBack != null) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(1000, map);
        }
        loadAd();
    }

    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        AvdLogUtil.logd("IflyRenderInters", "renderAd: " + activity + ", mVNativeAd = " + nativeAdData);
        // Context and activity are set first, because the no-argument renderAd builds its views
        // from context and the Dialog from the activity.
        setContext(activity);
        setActivity(activity);
        renderAd();
    }

    /**
     * 显示广告：只有一个弹框包裹renderView
     */
    @Override
    public void showAd2(Activity activity) {
        AvdLogUtil.logd("IflyRenderInters", "showAd: mFullVideoAd=" + dialog + ", " + activity + ", " + (activity != null ? activity.isFinishing() : null));
        // Does nothing unless renderAd built the dialog and it is not already showing, so a
        // repeated call neither shows it again nor reports again.
        if (dialog != null && !dialog.isShowing()) {
            // Posted rather than called, so code 1008 comes from the view's message queue after
            // the current work.
            renderView.post(this::notifyAdRendered);
            // The shake view appears if either condition holds. For example, shakeEnabled false
            // with a range of length 3 still shows it.
            boolean isShakeAdn = mShakeRange != null && mShakeRange.length >= 3;
            // 开启摇一摇或配置了摇一摇范围时，显示摇一摇视图
            if (shakeEnabled || isShakeAdn) {
                if (renderView instanceof BaseBitmapInterstitialRenderView) {
                    ((BaseBitmapInterstitialRenderView) renderView).showShakeView();
                }
                if (renderView instanceof BaseVideoInterstitialRenderView) {
                    ((BaseVideoInterstitialRenderView) renderView).showShakeView();
                }
            }
            // Once the dialog is non-cancelable, it can only go away through onAdClose, closeAd or
            // destroy.
            dialog.setCancelable(false);
            dialog.show();
            // 延时后关闭按钮才生效
            renderView.postDelayed(this::markCloseValid, mValidAfterTime);
            // Code 1004 also hands the render view to the caller under the adView key.
            if (this.callBack != null) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("adId", adId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("adView", renderView);
                this.callBack.onAdHandle(1004, map);
            }
        }
    }

    /**
     * 渲染相关逻辑
     */
    public final void renderAd() {
        // A bean of type 0 is rejected before any view or dialog exists, so a later showAd2 stays
        // a no-op.
        RenderBean renderBean = RenderViewFactory.createRenderBean(nativeAdData);
        if (renderBean.getType() == 0) {
            reportError(-1, "type is error");
            return;
        }
        renderView = RenderViewFactory.createRenderView(context, renderBean);
        AvdLogUtil.logd("IflyRenderInters", "renderAd view:" + renderView);
        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onAdClick(boolean fromCta) {

            }

            @Override
            public void onAdClose() {
                AvdLogUtil.logd("IflyRenderInters", "onAdClose: " + isCloseValid);
                // While the close delay is pending, close taps are dropped, not queued.
                if (!isCloseValid) {
                    return;
                }
                // Dismissal and onAdDismissed happen only while the dialog is showing, so a second
                // close reports nothing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    AvdSplashCallBackImp cb = callBack;
                    if (cb != null) {
                        cb.onAdDismissed();
                    }
                }
            }

            @Override
            public void onAdError(String msg) {
                reportError(-1, msg);
            }
        });
        // Only video render views get a provider. Bitmap views render without one.
        if (renderView instanceof BaseVideoInterstitialRenderView) {
            ((BaseVideoInterstitialRenderView) renderView).setVideoProvider(new VideoViewProvider() {
                @Override
                public int getVideoWidth() {
                    // Falls back to the container width when the SDK reports a width of 0.
                    int videoWidth = nativeAdData.getVideoWidth();
                    if (videoWidth == 0) {
                        videoWidth = ((BaseVideoInterstitialRenderView) renderView).getContainerWidth();
                    }
                    return videoWidth;
                }

                @Override
                public int getVideoHeight() {
                    // A missing height is derived from the width with integer math. For a width of
                    // 720, type 4 gives 720*16/9 = 1280 and any other type gives 720*9/16 = 405.
                    int videoHeight = nativeAdData.getVideoHeight();
                    if (videoHeight == 0) {
                        int videoWidth = getVideoWidth();
                        if (renderBean.getType() == 4) {
                            videoHeight = videoWidth * 16 / 9;
                        } else {
                            videoHeight = videoWidth * 9 / 16;
                        }
                    }
                    return videoHeight;
                }

                @Override
                public View provideVideoView() {
                    // A new media view is created and bound on each call.
                    IFLYMediaView videoView = new IFLYMediaView(context);
                    nativeAdData.bindMediaView(videoView, new IFLYNativeAdMediaListener() {
                        @Override
                        public void onVideoLoaded(int duration) {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoLoaded: " + duration);
                        }

                        @Override
                        public void onVideoReady() {

                        }

                        @Override
                        public void onVideoStart() {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoStart: ");
                            // Muting is applied on every start, including restarts after a stop.
                            nativeAdData.setVideoMute(true);// 开始播放时静音
                        }

                        @Override
                        public void onVideoLoading() {

                        }

                        @Override
                        public void onVideoInit() {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoInit: ");
                        }

                        @Override
                        public void onVideoStop() {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoStop: ");
                        }

                        @Override
                        public void onVideoError(AdError adError) {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoError: " + adError.getMessage());
                        }

                        @Override
                        public void onVideoClicked() {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoClicked: ");
                        }

                        @Override
                        public void onVideoPause() {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoPause: ");
                        }

                        @Override
                        public void onVideoResume() {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoResume: ");
                        }

                        @Override
                        public void onVideoCompleted() {
                            AvdLogUtil.logd("IflyRenderInters", "onVideoCompleted: ");
                        }
                    });
                    return videoView;
                }
            });
        }
        renderView.render(renderBean);
        // 调整关闭按钮的响应区域
        ObtainData.dealCloseClickArea(adParams, renderView.getCloseView());
        // 隐私信息
        if (!TextUtils.isEmpty(nativeAdData.getDevelopName())) {
            // The privacy block is filled only when a developer name is present. The other fields
            // are copied as the SDK gives them.
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(nativeAdData.getAppName());
            privacyInfo.setVersion(nativeAdData.getAppVer());
            privacyInfo.setPrivacy(nativeAdData.getPrivacyUrl());
            privacyInfo.setDeveloper(nativeAdData.getDevelopName());
            privacyInfo.setPermission(nativeAdData.getPermissionInfoUrl());
            privacyInfo.setFunction(nativeAdData.getFunctionDescUrl());
            renderView.renderPrivacyInfo(privacyInfo);
        }
        AvdLogUtil.logd("IflyRenderInters", "onFeedAdLoad: ad_title = " + renderBean.getTitle() + ", desc=" + renderBean.getDescription() + ",isApp=" + renderBean.isApp() + ", " + renderBean.getAdIconUrl());
        // 点击视图
        List<View> clickViews = new ArrayList<>();
        View renderClickView;
        // 开启热区时使用热区视图作为点击区域
        if (mShowHot) {
            // getHotView may differ from the full render view, which narrows the tappable area.
            renderClickView = renderView.getHotView();
        } else {
            renderClickView = renderView.getRenderView();
        }
        // The chosen view is added even if it is null. Only the shake registration below checks
        // it.
        clickViews.add(renderClickView);
        boolean isShakeAdn = mShakeRange != null && mShakeRange.length >= 3;
        if (shakeManager != null && renderClickView != null && isShakeAdn) {
            // A matching shake calls clickView on the same view a tap would use. destroy later
            // removes this registration by renderView.
            shakeManager.register(mShakeRange, renderView, () -> clickView(renderClickView));
        }
        List<View> creativeViews = new ArrayList<>();
        // The explore-more button, when the layout has one, goes in as a creative view, separate
        // from the plain click views.
        View exploreMoreView = renderView.findViewById(ObtainData.idOfId("btn_explore_more", context));
        if (exploreMoreView != null) {
            creativeViews.add(exploreMoreView);
        }
        // 绑定到广告容器
        adContainer = renderView.findViewById(ObtainData.idOfId("container_root", context));
        AvdLogUtil.logd("IflyRenderInters", "renderAd: " + clickViews + ", " + creativeViews + ", " + adContainer);
        // Views are bound before the event listener is attached, so the listener below receives
        // events for this binding.
        nativeAdData.bindAdToView(context, adContainer, null, clickViews, creativeViews);
        nativeAdData.setNativeAdEventListener(new IFLYNativeAdEventListener() {

            @Override
            public void onADExposed() {
                AvdLogUtil.logd("IflyRenderInters", "onAdShow: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // Exposure is reported as code 1006.
                    callBack.onAdHandle(1006, map);
                }
            }

            @Override
            public void onADClicked() {
                AvdLogUtil.logd("IflyRenderInters", "onAdClicked: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // Both onADClicked overloads send code 1005 with the same map contents.
                    callBack.onAdHandle(1005, map);
                }
            }

            @Override
            public void onADError(AdError adError) {
                // SDK errors after binding go through reportError with the SDK's own code and
                // message.
                reportError(adError.getErrorCode(), adError.getMessage());
            }

            @Override
            public void onADStatusChanged() {
                AvdLogUtil.logd("IflyRenderInters", "onADStatusChanged: ");
            }

            @Override
            public void onADClicked(View view) {
                AvdLogUtil.logd("IflyRenderInters", "onADClicked: " + view);
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1005, map);
                }
            }
        });
        // Set only after binding. The early return for type 0 leaves it untouched.
        mRenderSuccess = true;
        // The dialog is created from the activity field rather than context, and renderView is its
        // entire content.
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"));
        dialog.setContentView(renderView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            WindowManager.LayoutParams wlp = window.getAttributes();
            // The window is forced to full width and height with centered content over the themed
            // background color.
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
            wlp.gravity = Gravity.CENTER;
            window.setAttributes(wlp);
        }
    }

    public static void clickView(View view) {
        // Static helper that the shake callback uses to simulate a tap on the click view.
        ObtainData.performClick(view);
    }

    public final void loadAd() {
        // A new request object is created per call and no reference is kept. Results arrive only
        // through this listener.
        IFLYNativeAdUnified adNative = new IFLYNativeAdUnified(context, adId, new IFLYNativeAdUnifiedListener() {
            @Override
            public void onAdLoaded(IFLYNativeAdUnifiedData data) {
                AvdLogUtil.logd("IflyRenderInters", "onAdLoaded: " + data);
                // Stored before callBack is checked, so rendering can still proceed when no
                // callback is set.
                nativeAdData = data;
                setLoadSuccessTime();
                if (callBack != null) {
                    // The price is only computed when a callback exists. A getPrice() of 12.345
                    // gives (int) 1234.5 = 1234. It is added only when positive, while code 1001
                    // is sent either way.
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // 价格乘以100后取整
                    price = (int) (data.getPrice() * 100);
                    AvdLogUtil.logd("IflyRenderInters", "onNativeAdLoad: ecpm = " + price);
                    if (price > 0) {
                        map.put("price", price);
                    }
                    callBack.onAdHandle(1001, map);
                }
            }

            @Override
            public void onAdFailed(AdError adError) {
                // A failed load becomes code 1002, and nativeAdData keeps any earlier value.
                reportError(adError.getErrorCode(), adError.getMessage());
            }

            @Override
            public boolean onShowDownloadDialog(DownloadDialogInfo downloadDialogInfo, DownLoadDialogCallback downLoadDialogCallback) {
                // Returns false for every download dialog request, with no custom dialog shown.
                return false;
            }

            @Override
            public void onCancel() {
                AvdLogUtil.logd("IflyRenderInters", "onCancel: ");
            }

            @Override
            public void onConfirm() {
                AvdLogUtil.logd("IflyRenderInters", "onConfirm: ");
            }

            @Override
            public void onDownloading() {
                AvdLogUtil.logd("IflyRenderInters", "onDownloading: ");
            }
        });
        // Parameters are set on the request object before loadData starts the request.
        adNative.setParameter("oaid", CommonData.getOaid());
        adNative.setParameter("settle_type", 1);
        adNative.setParameter("bid_floor", 0.01);
        adNative.loadData();
    }

    private void notifyAdRendered() {
        // Sends code 1008. It is reached only through the post in showAd2.
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            callBack.onAdHandle(1008, map);
        }
    }

    private void markCloseValid() {
        // Runs from showAd2's postDelayed. After it runs, onAdClose may dismiss the dialog.
        isCloseValid = true;
    }

    public final void reportError(int errorCode, String errorMsg) {
        // The message is the code and text joined by an underscore: reportError(-1, "type is
        // error") sends "-1_type is error" under code 1002. With no callback it only logs.
        AvdLogUtil.logd("IflyRenderInters", "error: " + errorCode + "_" + errorMsg);
        if (callBack != null) {
            Map map = new HashMap();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", errorCode + "_" + errorMsg);
            callBack.onAdHandle(1002, map);
        }
    }

    @Override
    public void setPlaceId(int position) {

    }

    @Override
    public boolean closeAd() {
        // Unlike onAdClose, this ignores isCloseValid and dismisses even during the close delay.
        // It returns true only when a showing dialog was dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            AvdSplashCallBackImp cb = callBack;
            if (cb != null) {
                cb.onAdDismissed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void sendLossNotification(int price, int winPrice, String winAdn) {
        // Only logs the loss. Nothing is passed on to the SDK.
        AvdLogUtil.logd("IflyRenderInters", "sendLossNotification: price = " + price
                + ", reason = " + winPrice + ", adnId = " + winAdn + ", mVNativeAd = " + nativeAdData);
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd("IflyRenderInters", "destroy: ");
        // Base cleanup runs first. The dialog is then dismissed without onAdDismissed, the shake
        // registration keyed by renderView is removed, and the container and ad data are released.
        // renderView itself is not cleared.
        super.destroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (shakeManager != null) {
            shakeManager.unRegister(renderView);
        }
        if (adContainer != null) {
            adContainer.destroy();
        }
        if (nativeAdData != null) {
            nativeAdData.destroy();
        }
    }
}
