/*
 * Loads one native ad through the NativeAdvanceAd SDK, draws it into a BaseRenderView and shows it
 * full screen in a Dialog as an interstitial, reporting each stage to an AvdParallelCallBack
 * through numbered onAdHandle events. applyInterstitialAvd reads adId, win_ratio and hot from the
 * params and calls requestAd, which keeps the first returned ad in adData along with its ecpm.
 * renderAd needs both nativeAd and adData: it builds the view, binds clicks, compliance links and
 * video, sends the bidding win and builds the dialog that showAd2 later shows. destroy dismisses
 * the dialog, reports a loss if no bidding notice was sent yet, and releases the SDK objects.
 */
package ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.data.PrivacyInfo;
import com.android.app.content.avds.data.RenderBean;
import com.android.app.content.avds.view.BaseRenderView;
import com.android.app.content.avds.view.IVideoView;
import com.android.app.content.avds.view.RenderViewCallback;
import com.android.app.content.avds.view.VideoViewProvider;
import com.android.app.content.util.AvdLogUtil;
import com.android.app.util.resource.ResourceUtil;
import com.heytap.msp.mobad.api.ad.NativeAdvanceAd;
import com.heytap.msp.mobad.api.listener.INativeAdvanceInteractListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceLoadListener;
import com.heytap.msp.mobad.api.listener.INativeAdvanceMediaListener;
import com.heytap.msp.mobad.api.params.INativeAdvanceComplianceInfo;
import com.heytap.msp.mobad.api.params.INativeAdvanceData;
import com.heytap.msp.mobad.api.params.INativeComplianceListener;
import com.heytap.msp.mobad.api.params.MediaView;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import adview.AdContainerHolder;

public class OppoRenderInterstitial extends InterstitialAvd {
    private static final String TAG = "OppoRenderInterstitial";
    /**
     * Placement id for the SDK, taken from the "adId" entry of the params map; it is also echoed
     * in every callback event map.
     */
    public String adId;
    /**
     * The first ad of the last successful load; renderAd, cacheCanUse and reportLoss all depend on
     * it being non-null.
     */
    public INativeAdvanceData adData;
    public Dialog dialog;
    /**
     * Price reported by adData.getECPM() at load time; it is used for the bid price, the win and
     * loss notices and the showAd2 log.
     */
    public int ecpm;
    public NativeAdvanceContainer nativeContainer;
    public NativeAdvanceAd nativeAd;
    public View privacyView;
    public View permissionView;
    public View functionView;

    public MediaView videoView;
    public BaseRenderView renderView;

    public OppoRenderInterstitial(AvdsFactory provider) {
        super(provider);
        // Sets the superclass flag supportPreRender, so this ad can be rendered before it is asked
        // to show; onRenderSuccess then shows it if mNeedShowAd is already set.
        this.supportPreRender = true;
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> paramsMap) {
        super.applyInterstitialAvd(context, callBack, container, paramsMap);
        AvdLogUtil.logd(TAG, "applyInterstitialAvd " +  paramsMap);
        setContext(context);
        setCallBack(callBack);
        // A null map skips the parsing, and the adId check below then uses whatever the adId field
        // already held.
        if (paramsMap != null) {
            Object adId = paramsMap.get("adId");
            if (adId != null) {
                // The adId field, not the local Object of the same name, is set here; the checks
                // below read the field.
                this.adId = String.valueOf(adId);
            }
            Object object = paramsMap.get("win_ratio");
            if (object != null) {
                // The value must be an Integer, or the cast throws a ClassCastException.
                this.winRatio = (Integer) object;
            }
            Object object2 = paramsMap.get("hot");
            if (object2 != null) {
                // Only the value 1 turns on the hot-area mode; any other integer turns it off.
                this.mShowHot = ((Integer) object2) == 1;
            }


        }
            // An empty or never-set adId reports error -1 and stops before any event or request.
            if (TextUtils.isEmpty(adId)) {
                notifyError(-1, "mInterstitialId is empty");
                return;
            }
            AvdLogUtil.logd(TAG, "applyInterstitialAvd: mInterstitialId = " + adId + ", " + winRatio);
            if (this.callBack != null) {
                Map<String, Object> resultParams = new HashMap<>();
                resultParams.put("adId", adId);
                resultParams.put("adPlat", rootFactory.getAdPlatId());
                // Event 1000 is sent before requestAd, so the callback sees the request start
                // before any load result.
                this.callBack.onAdHandle(1000, resultParams);
            }
            requestAd();
    }


    @Override
    public boolean cacheCanUse() {
        long diffTime = cacheDiffTime();
        // Usable exactly when a load has stored an ad and the SDK still reports it valid; the
        // elapsed time only appears in the log.
        boolean canUse = adData != null && adData.isAdValid();
        AvdLogUtil.logd(TAG, "cacheCanUse: " + diffTime + ", " + nativeAd + ", " + adId + ", " + canUse);
        return canUse;
    }



    @Override
    public boolean closeAd() {
        AvdLogUtil.logd(TAG, "closeAd: ");
        // Returns true whenever a showing dialog was dismissed, whether or not a callback exists
        // to hear onAdDismissed; returns false if nothing was showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (this.callBack != null) {
                this.callBack.onAdDismissed();
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd(TAG, "destroy: " + adId);
        super.destroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        if (adData != null) {
            // Runs before release because reportLoss needs adData. Example: ecpm 300 passes 300
            // and 1, ecpm 0 passes 0 and 2. Nulling adData afterward makes a second destroy skip
            // this block.
            reportLoss(ecpm, ecpm > 0 ? 1 : 2);
            adData.release();
            adData = null;
        }
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }

  @Override
    public void renderAd(Activity activity) {
        AvdLogUtil.logd(TAG, "renderAd: " + activity);
        super.renderAd(activity);
        // Stores the activity before delegating, because renderAd() builds the dialog and binds
        // views with the activity field.
        setContext(activity);
        setActivity(activity);
        renderAd();
    }

    public final void renderAd() {
        AvdLogUtil.logd(TAG, "renderAd: " + nativeAd + ", " + adData);
        // Rendering needs a finished load; without nativeAd and adData the call returns silently
        // and no dialog is built.
        if (nativeAd == null) {
            return;
        }
        if (adData == null) {
            return;
        }
        AvdLogUtil.logd(TAG, "renderAd: b_CLOSE_BUTTON= " + adData.canIUse("nativeCloseBtn") +
                ", \nb_PRIVACY_COMPONENT= " + adData.canIUse("nativePrivacyComponent") +
                ", \nb_NATIVE_AD_BUTTON= " + adData.canIUse("nativeAdButton"));
        // Builds the RenderBean from adData and picks a matching view type; both come from
        // OppoRenderUtils.
        RenderBean renderBean = OppoRenderUtils.createRenderBean(adData);
        AvdLogUtil.logd(TAG, "renderAd: " +  renderBean);
        renderView = OppoRenderUtils.createRenderView(context, renderBean);
        AvdLogUtil.logd(TAG, "renderAd view: " + renderView);
        // A video provider is installed only for bean types 3 and 4 when the view supports
        // IVideoView; the other types get no MediaView.
        if (renderView instanceof IVideoView && (renderBean.getType() == 3 || renderBean.getType() == 4)) {
            ((IVideoView) renderView).setVideoProvider(new VideoViewProvider() {
                @Override
                public View provideVideoView() {
                    // Stores the new MediaView in the videoView field, which bindMediaView below
                    // later reads.
                    videoView = new MediaView(context);
                    AvdLogUtil.logd(TAG, "provideVideoView:" + videoView);
                    return videoView;
                }

                @Override
                public int getVideoWidth() {
                    // Type 4 asks for a 9 by 16 video frame, and type 3 asks for 16 by 9.
                    return renderBean.getType() == 4 ? 9 : 16;
                }

                @Override
                public int getVideoHeight() {
                    return renderBean.getType() == 4 ? 16 : 9;
                }
            });
        }
        renderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onAdError(String errorMessage) {
                notifyError(-1, errorMessage);
            }

            @Override
            public void onAdClose() {
                AvdLogUtil.logd(TAG, "onAdClose:");
                // Ignores a close while no dialog is showing, so onAdDismissed is sent once per
                // visible dialog.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (callBack != null) {
                        callBack.onAdDismissed();
                    }
                }
            }

            @Override
            public void onRenderSuccess() {
                AvdLogUtil.logd(TAG, "onRenderSuccess: " + mNeedShowAd);
                // Records the render result so later code can tell rendering finished; the ad is
                // shown at once only if a show was already requested.
                mRenderSuccess = true;
                // Show
                if (mNeedShowAd) {
                    showAd2(activity);
                }
            }

            @Override
            public void onAdClick(boolean isHotArea) {
                AvdLogUtil.logd(TAG, "onAdClick: isHotArea = " + isHotArea);
            }
        });
        renderView.render(renderBean);
        adData.getLogoFile();
        // Uses the activity field set by renderAd(Activity).
        bindComplianceInfo(activity, renderView);
        adData.setInteractListener(new INativeAdvanceInteractListener() {
            @Override
            public void onError(int code, String msg) {
                AvdLogUtil.logd(TAG, "setInteractListeneronError: " + code + ", " + msg + ", " + rootFactory.getAdPlatId());
                notifyError(code, msg);
            }

            @Override
            public void onClick() {
                AvdLogUtil.logd(TAG, "setInteractListener onClick: 广告点击：" + adId + ", " + rootFactory.getAdPlatId());
                if (callBack != null) {
                    Map<String, Object> resultParams = new HashMap<>();
                    resultParams.put("adId", adId);
                    resultParams.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1005, resultParams);
                }

            }

            @Override
            public void onShow() {
                AvdLogUtil.logd(TAG, "setInteractListener onShow: 广告平台展示：" + adId + ", " + rootFactory.getAdPlatId());
                if (callBack != null) {
                    Map<String, Object> resultParams = new HashMap<>();
                    resultParams.put("adId", adId);
                    resultParams.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, resultParams);
                }
            }
        });
        List<View> clickViews = new ArrayList<>();
        // The render view must also implement AdContainerHolder, or these casts throw
        // ClassCastException; the holder supplies the SDK root container and its video view.
        NativeAdvanceContainer container = ((AdContainerHolder)renderView).getOppoRootView();
        MediaView videoView = ((AdContainerHolder) renderView).getOppoVideoView();
        // Example: with mShowHot on, the clickable views are the hot view plus the explore button
        // if present; with it off, they are the video view if any, the whole container and the
        // button.
        View hotView = container;
        if (mShowHot) {
           hotView =  renderView.getHotView();
        } else if(videoView!= null){
            clickViews.add(videoView);
        }
        clickViews.add(hotView);

        // The explore button is looked up by resource name and is added only when the layout
        // contains it.
        View otherView = renderView.findViewById(ObtainData.idOfId("btn_explore_more",context));
        if (otherView != null) {
            clickViews.add(otherView);

        }
        AvdLogUtil.logd(TAG, "renderAd: bindToView = " + nativeContainer + ", mRenderView = " + renderView);
        Map<String, Object> map = new HashMap<>();
        // These two entries are passed to bindToView as options for the SDK's interactive
        // component.
        map.put("interactiveComponentTopMargin", 36);
        map.put("isShowInteractiveComponent",1);
        // Setting the flag before the win notice makes any later reportLoss, including the one in
        // destroy, skip the loss notice for this ad.
        sendBiddingNotification = true;
        OppoBiddingUtil.notifyRankWin(adData, ecpm);
        adData.bindToView(activity.getApplicationContext(), container, map, clickViews, null);
        // Passes the videoView field filled by provideVideoView, not the local variable of the
        // same name that came from the holder.
        adData.bindMediaView(activity.getApplicationContext(), this.videoView, new INativeAdvanceMediaListener() {
            @Override
            public void onVideoPlayStart() {
                AvdLogUtil.logd(TAG, "MobListener=> onVideoPlayStart " + mNeedShowAd);
                if (mNeedShowAd) {
                    // Video start also counts as a successful render, but only when a show was
                    // requested.
                    mRenderSuccess = true;
                }
            }

            @Override
            public void onVideoPlayError(int code, String errorInfo) {
                AvdLogUtil.logd(TAG, "MobListener=> onVideoPlayError :code = " + code +",msg = " + errorInfo);
            }

            @Override
            public void onVideoPlayComplete() {
                AvdLogUtil.logd(TAG, "MobListener=> onVideoPlayComplete");
            }
        });
        // The theme and background are looked up by resource name at run time.
        dialog = new Dialog(activity, ResourceUtil.getIdOfStyle(context,  "pop_custom_dialog_theme"));
        dialog.setContentView(renderView);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width starts at full screen; adjustDialogWidth may narrow it on screens that are
            // close to square.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            adjustDialogWidth(context, lp);
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    public final void notifyError(int code, String msg) {
        AvdLogUtil.logd(TAG, "error: " + code + "_" + msg);
        if (callBack != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("adId", adId);
            params.put("adPlat", rootFactory.getAdPlatId());
            // The code and message are joined with an underscore, so code -2 with "ad is not
            // valid" becomes "-2_ad is not valid".
            params.put("errorMsg", code + "_" + msg);
            callBack.onAdHandle(1002, params);
        }
    }

    public final void bindComplianceInfo(Activity activity, BaseRenderView renderView) {
        // Compliance links are bound only when the SDK returns compliance info; otherwise the
        // privacy, permission and function views stay unset.
        INativeAdvanceComplianceInfo complianceInfo = adData.getComplianceInfo();
        if (complianceInfo != null) {
            AvdLogUtil.logd(TAG, "handleAppAd: " + complianceInfo.getAppName() + ", " + complianceInfo.getAppVersion() + ", " + complianceInfo.getDeveloperName());
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(complianceInfo.getAppName());
            privacyInfo.setVersion(complianceInfo.getAppVersion());
            // The privacy, permission and function entries are filled with fixed strings; only the
            // app name, version and developer come from the SDK.
            privacyInfo.setPrivacy("privacy_url");
            privacyInfo.setDeveloper(complianceInfo.getDeveloperName());
            privacyInfo.setPermission("permission_url");
            privacyInfo.setFunction("desc_url");
            renderView.renderPrivacyInfo(privacyInfo, false);
            // Views are found through the renderView field, and the layout must contain
            // ll_app_info_layout, or the next lookups throw a NullPointerException.
            View view = (LinearLayout) this.renderView.findViewById(ObtainData.idOfId("ll_app_info_layout", context));
            privacyView = view.findViewById(ObtainData.idOfId("tv_privacy", context));
            permissionView = view.findViewById(ObtainData.idOfId("tv_permission", context));
            functionView = view.findViewById(ObtainData.idOfId("tv_function", context));
            AvdLogUtil.logd(TAG, "handleAppAd: ll_app_info_oppo_layout = " + view + ", " + view.getVisibility() + ", " + privacyView + ", " + permissionView + ", " + functionView);
                // Each of the three compliance links is bound as a one-view list with its own
                // listener; the listeners only log clicks and closes.
                adData.bindToComplianceView(activity, new LinkedList<View>() {
                    {
                        add(privacyView);
                    }
                }, new INativeComplianceListener() {
                    @Override
                    public void onClose() {
                        AvdLogUtil.logd(TAG , "onClose: privacy");
                    }

                    @Override
                    public void onClick(View view) {
                        AvdLogUtil.logd(TAG , "onClick: privacy");

                    }

                }, new LinkedList<View>() {
                    {
                        add(permissionView);
                    }
                }, new INativeComplianceListener() {
                    @Override
                    public void onClose() {
                        AvdLogUtil.logd(TAG , "onClose: permission");

                    }

                    @Override
                    public void onClick(View view) {
                        AvdLogUtil.logd(TAG , "onClick: permission");
                    }
                }, new LinkedList<View>() {
                    {
                        add(functionView);
                    }
                }, new INativeComplianceListener() {
                    @Override
                    public void onClose() {
                        AvdLogUtil.logd(TAG, "onClose: app_desc_name");

                    }

                    @Override
                    public void onClick(View view) {
                        AvdLogUtil.logd(TAG, "onClick: app_desc_name");
                    }

                });
        }
    }

    public final void requestAd() {
        // A new NativeAdvanceAd replaces any earlier one each time this runs; the listener results
        // reach the callback as events 1001 or 1002.
        nativeAd = new NativeAdvanceAd(context, adId, new INativeAdvanceLoadListener() {
            @Override
            public void onAdSuccess(List<INativeAdvanceData> list) {
                AvdLogUtil.logd(TAG, "onAdSuccess: " + list + ", " + rootFactory.getAdPlatId());
                // With no callback the result is dropped and adData stays unchanged.
                if (callBack == null) {
                    return;
                }
                if (list != null && list.size() > 0) {
                    setLoadSuccessTime();
                    // Only the first ad in the list is kept; any others are ignored.
                    adData = list.get(0);
                    String extra = adData.getExtra();
                    ecpm = adData.getECPM();
                    AvdLogUtil.logd(TAG, "onAdSuccess: extra = " + extra + ", ecpm = " + ecpm + ", " + adId + ", " + rootFactory.getAdPlatId() + ", " + adData.isAdValid());
                        if (adData.isAdValid()){
                            setLoadSuccessTime();
                            final Map<String, Object> resultParams = new HashMap<>();
                        resultParams.put("adId", adId);
                        resultParams.put("adPlat", rootFactory.getAdPlatId());
                            // 出价相关        1、填充价格，如未平台不返回ecpm，此参数可不填
                            if (ecpm > 0) {
                                resultParams.put("price", ecpm);
                            }
                        callBack.onAdHandle(1001, resultParams);
                    } else {
                        // A returned but invalid ad remains in adData; only an error event is
                        // sent.
                        notifyError(-2, "ad is not valid");
                    }
                } else {
                    notifyError(-1, "ads is null");
                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                AvdLogUtil.logd(TAG, "onAdFailed: " +code + ", " + msg + ", " + rootFactory.getAdPlatId() + ", " + this);
                notifyError(code, msg);
            }
        });
        nativeAd.loadAd();
    }

    @Override
    public void sendLossNotification(int lossPrice, int secondPirce, String adSource) {
        AvdLogUtil.logd(TAG, "sendLossNotification: price = "+ lossPrice +", reason = " + secondPirce + ", mECPM = " + ecpm );
        // The second argument is passed to reportLoss as its secondPirce parameter; reportLoss
        // then sends at most one notice per ad.
        reportLoss(lossPrice, secondPirce);
    }

    public final void reportLoss(int lossPrice, int secondPirce) {
        AvdLogUtil.logd(TAG, "lossNotification: "+ sendBiddingNotification +", "+ lossPrice +", " + secondPirce + ", " + adId+ ", " + adData + ", " + this);
        // A loss is sent only while no win or loss has been sent for this ad, and only when an ad
        // is loaded.
        if (adData != null && !sendBiddingNotification) {
            sendBiddingNotification = true;
            OppoBiddingUtil.notifyRankLoss(adData, secondPirce,lossPrice, ecpm);
        }
    }

    @Override
    public void setPlaceId(int placedId) {

    }


    @Override
    public void showAd2(Activity activity) {
        AvdLogUtil.logd(TAG, "showAd2: mFullVideoAd=" + dialog +", "+ activity +", " + (activity != null ? activity.isFinishing() : null));
        // Acts only when renderAd built the dialog and it is not yet visible, so repeated calls
        // neither show it twice nor send event 1004 twice.
        if (dialog != null && !dialog.isShowing()) {
           // Posting defers event 1008 to the view's message queue, so it runs after this method
           // has called dialog.show().
           renderView.post(() -> notifyAdLayoutShown());
            // The back key cannot cancel the dialog; it closes through onAdClose or closeAd, which
            // also send onAdDismissed.
            dialog.setCancelable(false);
            dialog.show();
            // Example: ecpm 500 with winRatio 90 gives round(450.0) = 450; a winRatio of zero or
            // less keeps 500. The result is only written to the log.
            int  lossBidEcpm = winRatio > 0 ? Math.round(ecpm * winRatio / 100f) : ecpm;
            AvdLogUtil.logd(TAG, "biddingSuccess: mECPM=" + ecpm +", lossBidEcpm=" + lossBidEcpm);
            if (callBack != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("adId", adId);
                params.put("adPlat", rootFactory.getAdPlatId());
                params.put("layout", 11);
                // The render view itself goes to the callback in the event map with event 1004.
                params.put("adView", renderView);
                callBack.onAdHandle(1004, params);
            }
        }
    }

    private void notifyAdLayoutShown() {
        if (callBack != null) {
            final Map<String, Object> resultParams = new HashMap<>();
            resultParams.put("adId", adId);
            resultParams.put("adPlat", rootFactory.getAdPlatId());
            resultParams.put("layout",  11);
            callBack.onAdHandle(1008, resultParams);
        }
    }

    public static void adjustDialogWidth(Context context, WindowManager.LayoutParams lp) {
        int screenWidth = ResourceUtil.getScreenWidth(context);
        int dialogWidth;
        // Narrows only when height divided by width is below 1.3. Example: a 1600 by 1920 screen
        // gives 1.2 and is narrowed, while a 1080 by 2400 phone gives 2.22 and keeps the full
        // width.
        if (ResourceUtil.getScreenHeight(context) * 1.0d / screenWidth < 1.3f) {
            dialogWidth = getDialogWidth(context);
            lp.width = dialogWidth;
        }
    }

    public static int getDialogWidth(Context context) {
        int displayWidth = ResourceUtil.getScreenWidth(context);
        // Caps the dialog at 360 dp converted to pixels, but never wider than the screen; at 3
        // pixels per dp that is min(1080, screen width).
        int dialogWidth = ResourceUtil.dip2px(context, 360.0f);
        return Math.min(dialogWidth, displayWidth);
    }

}
