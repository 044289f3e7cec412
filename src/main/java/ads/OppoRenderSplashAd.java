/*
 * Loads one native ad through NativeAdvanceAd, renders it into a splash view, then drives a
 * per-second countdown, reporting each stage to an AvdSplashCallBackImp through numbered
 * onAdHandle codes. applySplashAd reads options from the map and calls loadAd3, whose listener
 * keeps the first loaded ad in nativeData. showAd calls renderAd when no render has finished, and
 * onRenderSuccess calls showAd back, which attaches the view and starts countDown. The main-thread
 * handler repeats the countdown until dismissal, while onAdClose and destory stop it and release
 * the ad. renderAd and notifyLoss both set sendBiddingNotification, so once either has run,
 * notifyLoss sends nothing more.
 */
package ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.avds.view.splalsh.BaseBitmapSplashRenderView;
import com.android.app.content.util.AvdLogUtil;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeComplianceListener;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import adview.AdContainerHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OppoRenderSplashAd extends SplashAvd {
    /**
     * Stored by setPlaceId; in this class it only appears in a log line.
     */
    public int placeId;
    public ViewGroup showGroup;
    /**
     * Parent given to applySplashAd; showAd replaces it with a non-null adParent, and it is the
     * view reported with codes 1006 and 1008.
     */
    public ViewGroup containerGroup;
    public NativeAdvanceAd nativeAd;
    public INativeAdvanceData nativeData;
    /**
     * Set by renderAd only when the created view is an AdContainerHolder; showAd and countDown
     * read it after that.
     */
    public BaseRenderView renderView;
    public String adId = null;
    /**
     * Price read from the first loaded ad; sent as "price" only when positive, and passed to the
     * win and loss notices.
     */
    public int ecpm;
    public boolean isApp;
    /**
     * Next value handed to renderView.setCountDown; loadAd3 resets it to 5 and each countDown call
     * lowers it by one.
     */
    public int countDown;
    /**
     * Set once the view has been attached, so any later showAd call returns before adding it
     * again.
     */
    public boolean hasShowAd;
    /**
     * Created only inside provideVideoView, so it stays null unless the render view asked for a
     * video view.
     */
    public MediaView mediaView;
    public View privacyView;
    public View permissionView;
    public View functionView;
    public OppoRenderSplashAd(AvdsFactory rootFactory) {
        super(rootFactory);
        // Both flags are inherited and switched on for every instance; the platform id is logged
        // only when the factory exists and its id is positive.
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (rootFactory != null && rootFactory.getAdPlatId() > 0) {
            AvdLogUtil.logd("OppoRenderSplash", "OppoRenderSplash: rootFactory.getAdPlatId() = " + rootFactory.getAdPlatId());
        }
    }
    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callback, ViewGroup container) {
        // Delegates with a null map, so adId, winRatio and mShowHot keep their current values.
        applySplashAd(context, callback, container, null);
    }
    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callback, ViewGroup container, Map<String, Object> map) {
        super.applySplashAd(context, callback, container, map);
        AvdLogUtil.logd("OppoRenderSplash", "apply mRenderSplashId " + placeId + ", " + map);
        setContext(context);
        setCallBack(callback);
        // Every key is optional: "adId" is stored as its string form, "win_ratio" is cast to int,
        // and "hot" sets mShowHot only when it equals 1, so 0 or 2 leave it false.
        if (map != null) {
            Object o = map.get("adId");
            if (o != null) {
                adId = String.valueOf(o);
            }
            Object wr = map.get("win_ratio");
            if (wr != null) {
                winRatio = (int) wr;
            }
            Object hot = map.get("hot");
            if (hot != null) {
                mShowHot = (int) hot == 1;
            }
        }
        AvdLogUtil.logd("OppoRenderSplash", "applySplashAd: mRenderSplashId = " + adId + ", " + winRatio);
        this.containerGroup = container;
        // Code 1000 goes out before loading starts, carrying the ad id and platform id; a callback
        // of another type receives nothing here.
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> mapCallback = new HashMap<>();
            mapCallback.put("adId", adId);
            mapCallback.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) callBack).onAdHandle(1000, mapCallback);
        }
        loadAd3();
    }
    @Override
    public boolean cacheCanUse() {
        // The elapsed time is only logged; the answer depends solely on whether a loaded ad exists
        // and still reports itself valid.
        long interval = cacheDiffTime();
        boolean valid = nativeData != null && nativeData.isAdValid();
        AvdLogUtil.logd("OppoRenderSplash", "cacheCanUse: " + interval + ", " + nativeAd + ", " + adId + ", " + valid);
        return valid;
    }
    @Override
    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }
    @Override
    public void setSplashViewGone() {
        // Only logs; the view is left as it is.
        AvdLogUtil.logd("OppoRenderSplash", "setSplashViewGone");
    }
    /**
     * The use type is ignored.
     */
    @Override
    public void setUseType(int useType) {
    }
    @Override
    public void destory() {
        super.destory();
        AvdLogUtil.logd("OppoRenderSplash", " destory called " + callBack);
        // Clearing pending ticks stops a queued message from calling onAdDismissed(2) after
        // teardown.
        handler.removeCallbacksAndMessages(null);
        if (nativeData != null) {
            // The loss notice has to come before release, because notifyLoss does nothing once
            // nativeData is null; the reason is 1 when a price was known, otherwise 2. Clearing
            // nativeData also makes a repeated destory skip this block.
            notifyLoss(ecpm, ecpm > 0 ? 1 : 2);
            nativeData.release();
            nativeData = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }
    @Override
    public void showAd(ViewGroup adParent) {
        AvdLogUtil.logd("OppoRenderSplash", "showAd: " + mRenderSuccess + ", " + mNeedShowAd + ", " + hasShowAd + ", " + adParent);
        // With no finished render, mNeedShowAd asks onRenderSuccess to call showAd again; the rest
        // of this call still runs but attaches nothing while mRenderSuccess is false.
        if (!mRenderSuccess) {
            mNeedShowAd = true;
            renderAd();
        }
        // The chosen parent is stored in both fields before the checks below, so the later
        // showAd(showGroup) from onRenderSuccess gets the same group.
        ViewGroup sg = adParent != null ? adParent : containerGroup;
        containerGroup = sg;
        showGroup = sg;
        super.showAd(adParent);
        // Guards against the second pass: once attached, repeated calls from the caller or from
        // onRenderSuccess do nothing.
        if (hasShowAd) {
            AvdLogUtil.loge("OppoRenderSplash", "showAd: hasShowAd");
            return;
        }
        ViewGroup showGroup = adParent != null ? adParent : containerGroup;
        AvdLogUtil.logd("OppoRenderSplash", "showAd " + mRenderSuccess + ", " + adParent + ", " + showGroup + ", " + renderView);
        if (showGroup == null) {
            return;
        }
        // A view whose render has not finished is not attached here; onRenderSuccess calls back in
        // once it has.
        if (renderView != null && mRenderSuccess) {
            hasShowAd = true;
            if (renderView instanceof BaseBitmapSplashRenderView) {
                AvdLogUtil.logd("OppoRenderSplash", "showAd: mShowHot=" + mShowHot);
                ((BaseBitmapSplashRenderView) renderView).showHotShake(mShowHot, false);
            }
            // The post queues the report, so it runs after this method has put renderView into
            // showGroup.
            renderView.post(() -> reportAdViewEvent());
            //绑定Group 重新显示设置背景色
            showGroup.removeAllViews();
            // A pre-rendered view may still sit in an earlier parent, and Android refuses to add a
            // view that already has one, so it is detached first.
            ViewGroup parent = (ViewGroup) renderView.getParent();
            if (parent != null && parent.getChildCount() > 0) {
                parent.removeView(renderView);
            }
            showGroup.addView(renderView);
            // A fixed label is added above the ad in a yellow rounded box, placed 50 dp from the
            // top of the group.
            TextView textView = new TextView(context);
            textView.setText("OPPO广告");
            textView.setTextSize(16);
            textView.setPadding(10, 10, 10, 10);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#ffd000"));
            drawable.setCornerRadius(10);
            textView.setBackground(drawable);
            textView.setTextColor(Color.parseColor("#000000"));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = ObtainData.dip2px(context, 50);
            showGroup.addView(textView, lp);

            // Starts the countdown at the current value, which is 5 after a fresh load.
            countDown();
            AvdLogUtil.logd("OppoRenderSplash", "biddingSuccess: mECPM=" + ecpm);
            // Code 1004 reports the group that now holds the ad.
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> mapCallback = new HashMap<>();
                mapCallback.put("adId", adId);
                mapCallback.put("adPlat", rootFactory.getAdPlatId());
                mapCallback.put("adView", showGroup);
                ((AvdSplashCallBackImp) callBack).onAdHandle(1004, mapCallback);
            }
        }
    }
    /**
     * Sends code 1008 with containerGroup; run from the post queued in showAd.
     */
    private void reportAdViewEvent() {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> mapCallback = new HashMap<>();
            mapCallback.put("adId", adId);
            mapCallback.put("adPlat", rootFactory.getAdPlatId());
            mapCallback.put("adView", containerGroup);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1008, mapCallback);
        }
    }
    /**
     * Each call resets the countdown and both render flags and builds a new NativeAdvanceAd for
     * adId, so a reload begins from a clean display state; results arrive only through the
     * listener below.
     */
    public void loadAd3() {
        countDown = 5;
        mNeedShowAd = false;
        mRenderSuccess = false;
        nativeAd = new NativeAdvanceAd(context, adId, new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> adList) {
                AvdLogUtil.logd("OppoRenderSplash", "onAdSuccess: " + adList + ", " + rootFactory.getAdPlatId());
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    // An empty or null list reports the "ads is null" error, as does a missing
                    // callback or one of another type.
                    if (adList != null && adList.size() > 0) {
                        // Only the first ad of the list is used; any others are ignored.
                        nativeData = adList.get(0);
                        String extra = nativeData.getExtra();
                        ecpm = nativeData.getECPM();
                        AvdLogUtil.logd("OppoRenderSplash", "onAdSuccess: extra = " + extra + ", ecpm = " + ecpm + ", " + adId + ", " + rootFactory.getAdPlatId()
                                + ", " + nativeData.isAdValid() + ", " + nativeData.getCreativeType());
                        if (nativeData.isAdValid()) {
                            // The load time is recorded only for a valid ad, followed by code
                            // 1001; an invalid ad reports error -2 instead.
                            setLoadSuccessTime();
                            Map<String, Object> map = new HashMap<>();
                            map.put("adId", adId);
                            map.put("adPlat", rootFactory.getAdPlatId());
                            if (ecpm > 0) {
                                map.put("price", ecpm);
                            }
                            ((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
                        } else {
                            onAdError2(-2, "ads is not valid");
                        }
                    } else {
                        onAdError2(-1, "ads is null");
                    }
                } else {
                    onAdError2(-1, "ads is null");
                }
            }
            @Override
            public void onAdFailed(int errorCode, String message) {
                AvdLogUtil.logd("OppoRenderSplash", "onAdFailed: " + errorCode + ", " + message + ", " + rootFactory.getAdPlatId() + ", " + this);
                // Platform failures pass their own code and message straight through to the error
                // report.
                onAdError2(errorCode, message);
            }
        });
        nativeAd.loadAd();
    }
    @Override
    public void sendLossNotification(int winECPMPrice, int lurRank, String adn) {
        AvdLogUtil.logd("OppoRenderSplash", "sendLossNotification: price = " + winECPMPrice + ", reason = " + lurRank + ", mECPM = " + ecpm);
        // Forwards to notifyLoss, which sends at most one bidding notice.
        notifyLoss(winECPMPrice, lurRank);
    }
    /**
     * Bound to the main looper, so ticks and the dismissal callback run on the UI thread. Only
     * message 1 is handled: once countDown has reached -1 the ad is dismissed with reason 2,
     * otherwise the countdown advances.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (countDown == -1) {
                    if (callBack != null) {
                        callBack.onAdDismissed(2);
                    }
                    handler.removeMessages(1);
                    return;
                }
                countDown();
            }
        }
    };
    public final void countDown() {
        // The value is passed before the decrement. From 5, ticks pass 5, 4, 3, 2, 1, 0 and leave
        // countDown at -1, so the tick after 0 dismisses, about six seconds after the first call.
        // A false return schedules nothing more, which stops the countdown; removeMessages keeps a
        // single tick pending.
        if (renderView.setCountDown(countDown--)) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    /**
     * 通知竞价失败
     */
    public final void notifyLoss(int price, int lurRank) {
        AvdLogUtil.logd("OppoRenderSplash", "lossNotification: " + sendBiddingNotification + ", " + price + ", " + lurRank + ", " + adId + ", " + nativeData + ", " + this);
        // A notice goes out only for a loaded ad and only when no win or loss has been sent yet.
        if (nativeData != null && !sendBiddingNotification) {
            sendBiddingNotification = true;
            OppoBiddingUtil.notifyRankLoss(nativeData, lurRank, price, ecpm);
        }
    }

    /**
     * Errors are reported as code 1002, with the message and code joined by an underscore: (-2,
     * "ads is not valid") gives "ads is not valid_-2". A callback of another type receives
     * nothing.
     */
    public void onAdError2(int errorCode, String errorMsg) {
        AvdLogUtil.loge("OppoRenderSplash", "onErrorWithFailed: " + errorMsg + ", " + errorCode);
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", adId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", errorMsg + '_' + errorCode);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
        }
    }

    /**
     * 渲染图片视频广告
     */
    public final void renderAd() {
        // Without a loaded ad nothing is rendered, so mRenderSuccess stays false and showAd
        // attaches nothing.
        if (nativeData == null) {
            AvdLogUtil.loge("OppoRenderSplash", "renderAd: iNativeAdData is null");
            return;
        }
        AvdLogUtil.logd("OppoRenderSplash", "renderAd: b_CLOSE_BUTTON= " + nativeData.canIUse("nativeCloseBtn")
                + ", \nb_PRIVACY_COMPONENT= " + nativeData.canIUse("nativePrivacyComponent")
                + ", \nb_NATIVE_AD_BUTTON= " + nativeData.canIUse("nativeAdButton"));
        // The render data and the view both come from OppoRenderUtils; only views implementing
        // AdContainerHolder are used, because binding needs their root container.
        RenderBean renderBean = OppoRenderUtils.createRenderBean(nativeData);
        AvdLogUtil.logd("OppoRenderSplash", "renderAd:" +renderBean);
        BaseRenderView renderView = OppoRenderUtils.createSplashRenderView(context, renderBean);
        if (!(renderView instanceof AdContainerHolder)) {
            // This 1001 is only part of the message, reported through code 1002 as "not support
            // rend type_1001".
            onAdError2(1001, "not support rend type");
            return;
        }
        AdContainerHolder adContainerHolder = (AdContainerHolder) renderView;
        this.renderView = renderView;
        // Only video views of render type 3 or 4 get a provider: type 4 reports 9 by 16
        // (portrait), type 3 reports 16 by 9.
        if (renderView instanceof IVideoView) {
            //视频广告
            if (renderBean.getType() == 3 || renderBean.getType() == 4) {
                ((IVideoView) renderView).setVideoProvider(new VideoViewProvider() {
                    @Override
                    public int getVideoWidth() {
                        return renderBean.getType() == 4 ? 9: 16;
                    }
                    @Override
                    public int getVideoHeight() {
                        return renderBean.getType() == 4 ? 16: 9;
                    }
                    @Override
                    public View provideVideoView() {
                        // Each call creates a new MediaView and keeps the latest one in the field
                        // for bindMediaView below.
                        mediaView = new MediaView(context);
                        AvdLogUtil.logd("OppoRenderSplash", "provideVideoView:" + mediaView);
                        return mediaView;
                    }
                });

            }
        }

        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onAdClick(boolean isHot) {
                //广告点击
                AvdLogUtil.logd("OppoRenderSplash", "onAdClick: isHotArea = " + isHot);
            }

            @Override
            public void onRenderSuccess() {
                AvdLogUtil.logd("OppoRenderSplash", "onRenderSuccess: " + mNeedShowAd);
                // The flag is set before showAd so the second call passes the render check and
                // attaches the view.
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    showAd(showGroup);
                }
            }

            @Override
            public void onAdClose() {
                //广告关闭
                AvdLogUtil.logd("OppoRenderSplash", "onAdClose:");
                // The pending tick is removed first so the close does not also produce a reason 2
                // dismissal; reason 1 is sent, then destory releases the ad.
                handler.removeMessages(1);
                if (callBack != null) {
                    callBack.onAdDismissed(1);
                }
                destory();
            }

            @Override
            public void onAdError(String errorMsg) {
                onAdError2(-1, errorMsg);
            }
        });

        // Rendering finishes through the callback above; the binding below goes on without waiting
        // for it.
        renderView.render(renderBean);

        String ad_title = nativeData.getTitle();
        String ad_desc = nativeData.getDesc();
        String ad_btn_title = nativeData.getClickBnText();
        // The title takes the button text only when the title is empty and the button text is not;
        // the result is only logged.
        if (TextUtils.isEmpty(ad_title) && !TextUtils.isEmpty(ad_btn_title)) {
            ad_title = ad_btn_title;
        }
        AvdLogUtil.logd("OppoRenderSplash", "renderAd: title = " + ad_title + ", desc = " + ad_desc + ", clickBnText = " + ad_btn_title);

        //合规部分
        handleAppCompliance(context, renderView);
        AvdLogUtil.logd("OppoRenderSplash", "renderAd: ad_title = " + ad_title + ", desc=" + ad_desc + ",isApp=" + isApp + ", " + nativeData.getCreativeType());

        // Platform events map to callback codes: a click sends 1005, a show sends 1006 with
        // containerGroup, and an error goes through onAdError2 as 1002.
        nativeData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onClick() {
                AvdLogUtil.logd("OppoRenderSplash", "setInteractListener onClick: 广告点击：" + adId + ", " + rootFactory.getAdPlatId());
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
                }
            }

            @Override
            public void onShow() {
                AvdLogUtil.logd("OppoRenderSplash", "setInteractListener onShow: 广告平台展示：" + adId + ", " + rootFactory.getAdPlatId());
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", adId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", containerGroup);
                    ((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                AvdLogUtil.logd("OppoRenderSplash", "setInteractListeneronError: " + errorCode + ", " + errorMsg + ", " + rootFactory.getAdPlatId());
                onAdError2(errorCode, errorMsg);
            }
        });

        // With mShowHot on and a bitmap splash view, the hot click view replaces the root as the
        // clickable creative; a null view leaves the list empty.
        View view = adContainerHolder.getOppoRootView();
        if (mShowHot && renderView instanceof BaseBitmapSplashRenderView) {
            view = ((BaseBitmapSplashRenderView) renderView).getHotClickView();
        }
        List<View> creativeView = new ArrayList<>();
        if (view != null) {
            creativeView.add(view);
        }
        // Setting the flag before the win notice means a later destory or sendLossNotification
        // sends no loss notice for this ad.
        sendBiddingNotification = true;
        OppoBiddingUtil.notifyRankWin(nativeData, ecpm);
        Map<String, Object> nativeClickParameters = new HashMap<>();
        nativeClickParameters.put("isShowInteractiveComponent", 1);
        NativeAdvanceContainer advanceContainer = adContainerHolder.getOppoRootView();
        AvdLogUtil.logd("OppoRenderSplash", "renderAd: bindToView = " + this.renderView + ", " + advanceContainer);
        // Binds with the application context, asks for the interactive component through the
        // parameter map, and passes null as the last argument.
        nativeData.bindToView(context.getApplicationContext(), advanceContainer, nativeClickParameters, creativeView,null);
        // mediaView is null here unless the render view requested one through provideVideoView.
        nativeData.bindMediaView(context.getApplicationContext(), mediaView, new INativeAdvanceMediaListener() {
            @Override
            public void onVideoPlayComplete() {
                AvdLogUtil.logd("OppoRenderSplash", "onVideoPlayComplete: ");
            }

            @Override
            public void onVideoPlayError(int errorCode, String errorMsg) {
                AvdLogUtil.logd("OppoRenderSplash", "onVideoPlayError: " + errorCode + ", " + errorMsg);
            }

            @Override
            public void onVideoPlayStart() {
                AvdLogUtil.logd("OppoRenderSplash", "onVideoPlayStart: ");
            }
        });
    }

    /**
     * app应用处理
     */
    public final void handleAppCompliance(Context context, BaseRenderView renderView) {
        // Runs only when compliance info exists; otherwise isApp keeps its previous value.
        INativeAdvanceComplianceInfo complianceInfo = nativeData.getComplianceInfo();
        if (complianceInfo != null) {
            isApp = true;
            AvdLogUtil.logd("OppoRenderSplash", "handleAppAd: " + complianceInfo.getAppName() + ", "
                    + complianceInfo.getAppVersion() + ", " + complianceInfo.getDeveloperName());
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(complianceInfo.getAppName());
            privacyInfo.setVersion(complianceInfo.getAppVersion());
            // The three link fields receive fixed strings, not values taken from complianceInfo.
            privacyInfo.setPrivacy("privacy_url");
            privacyInfo.setDeveloper(complianceInfo.getDeveloperName());
            privacyInfo.setPermission("permission_url");
            privacyInfo.setFunction("desc_url");
            renderView.renderPrivacyInfo(privacyInfo, false);
            // The compliance row and its three entries are found by resource name inside the
            // render view after renderPrivacyInfo has filled it in.
            LinearLayout appComplianceView = this.renderView.findViewById(ObtainData.idOfId("ll_app_info_layout", context));
            privacyView = appComplianceView.findViewById(ObtainData.idOfId("tv_privacy", context));
            permissionView = appComplianceView.findViewById(ObtainData.idOfId("tv_permission", context));
            functionView = appComplianceView.findViewById(ObtainData.idOfId("tv_function", context));
            AvdLogUtil.logd("OppoRenderSplash", "handleAppAd: ll_app_info_oppo_layout = " + appComplianceView + ", " + appComplianceView.getVisibility()
                    + ", " + privacyView + ", " + permissionView + ", " + functionView);
            // Each of the three views is bound in its own one-item list, in the order privacy,
            // permission, function, with a listener that only logs.
            nativeData.bindToComplianceView(context, new LinkedList<View>() {
                {
                    add(privacyView);
                }
            }, new INativeComplianceListener() {
                @Override
                public void onClick(View view) {
                    AvdLogUtil.logd("OppoRenderSplash", "onClick: privacy");
                }

                @Override
                public void onClose() {
                    AvdLogUtil.logd("OppoRenderSplash", "onClose: privacy");
                }
            }, new LinkedList<View>() {
                {
                    add(permissionView);
                }
            }, new INativeComplianceListener() {
                @Override
                public void onClick(View view) {
                    AvdLogUtil.logd("OppoRenderSplash", "onClick: permission");
                }

                @Override
                public void onClose() {
                    AvdLogUtil.logd("OppoRenderSplash", "onClose: permission");
                }
            }, new LinkedList<View>() {
                {
                    add(functionView);
                }
            }, new INativeComplianceListener() {
                @Override
                public void onClick(View view) {
                    AvdLogUtil.logd("OppoRenderSplash", "onClick: app_desc_name");
                }

                @Override
                public void onClose() {
                    AvdLogUtil.logd("OppoRenderSplash", "onClose: app_desc_name");
                }
            });
        }
    }

}
