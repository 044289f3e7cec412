/*
 * Wraps a HotSplashAd as a SplashAvd that loads, shows and reports on a bidding splash ad.
 * applySplashAd stores the context, callback, container and the ad id from adMap, reports code
 * 1000, then calls loadAd. loadAd builds the SDK ad with a bottom logo view and a listener that
 * turns SDK events into onAdHandle codes (1001 from onAdReady, 1002 on error, 1005 on click, 1006
 * on show). showAd later displays the ad and reports a bidding win, while destory or
 * sendLossNotification report a loss. The inherited sendBiddingNotification flag is shared by both
 * paths, and once it is set no loss is sent.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.heytap.msp.mobad.api.ad.HotSplashAd;
import com.heytap.msp.mobad.api.listener.IHotSplashListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

import java.util.HashMap;
import java.util.Map;

public class OppoSplashAd extends SplashAvd {
    /**
     * Set by loadAd and cleared by destory; the methods below treat null as no loaded ad.
     */
    public HotSplashAd splashAd;
    public ViewGroup container;
    /**
     * The eCPM read in onAdReady. It stays 0 until then and is passed as this ad's own price in
     * the win and loss notifications.
     */
    public int price;
    /**
     * Stays empty until applySplashAd finds an adId in its map; an empty id stops loading with an
     * error callback.
     */
    public String splashId = "";

    /**
     * Declares support for the new callback style and for pre-rendering. Falls back to the
     * factory's application context when the base constructor left context null.
     */
    public OppoSplashAd(AvdsFactory factory) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (null == context) {
            context = factory.getApplictionContext();
        }
        AvdLogUtil.logd("OppoSplash", "OppoSplash: , " + this);
    }

    /**
     * The place id is ignored; the ad id comes only from adMap in applySplashAd.
     */
    @Override
    public void setPlaceId(int placeId) {

    }

    /**
     * Before releasing the SDK ad, reports a loss at this ad's own price, with reason 1 when a
     * price was received and 2 otherwise. sendLossNotification2 skips this when a bidding result
     * was already sent.
     */
    @Override
    public void destory() {
        AvdLogUtil.logd("OppoSplash", "destory: , " + this);
        super.destory();
        if (null != splashAd) {
            sendLossNotification2(price, price > 0 ? 1 : 2);
            splashAd.destroyAd();
            splashAd = null;
        }
    }

    @Override
    public void sendLossNotification(int winnerPrice, int reason, String adnId) {
        AvdLogUtil.logd("OppoSplash", "sendLossNotification: price = " + winnerPrice + ", reason = "
                + reason + ", adnId = " + adnId + ", splashAd = " + splashAd);
        // adnId is only logged; just the price and reason are passed on.
        sendLossNotification2(winnerPrice, reason);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        // Passing no map leaves splashId at whatever value it already holds.
        applySplashAd(context, callBack, container, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container,
                              Map<String, Object> adMap) {
        AvdLogUtil.logd("OppoSplash", "applySplashAd: adMap=" + adMap + ", " + this + ", " + context);
        setContext(context);
        setCallBack(callBack);
        if (null != adMap) {
            // A value of any type is stored via String.valueOf, so the Integer 123 becomes "123".
            Object tmp = adMap.get("adId");
            if (null != tmp) {
                this.splashId = String.valueOf(tmp);
            }
        }
        this.container = container;
        AvdLogUtil.logd("OppoSplash", "applySplashAd: splashId = " + splashId + ", "
                + rootFactory.getAdPlatId() + ", " + this);
        // Code 1000 is sent before the id check, so callers receive it even when the load then
        // stops with an error.
        if (null != this.callBack && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> newMap = new HashMap<>();
            newMap.put("adId", splashId);
            newMap.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(1000, newMap);
        }
        // With an empty id, loadAd is skipped, the callback receives code 1002, and splashAd keeps
        // its previous value.
        if (TextUtils.isEmpty(splashId)) {
            sendErrorCallback("applySplashAd: splashId is empty");
            return;
        }
        loadAd();
    }

    /**
     * 发送错误回调
     */
    public final void sendErrorCallback(String msg) {
        // Only AvdSplashCallBackImp callbacks receive code 1002, with the id, platform and message
        // in the map.
        if (null != callBack && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", splashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", msg);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1002, map);
            AvdLogUtil.logd("OppoSplash", "onErrorWithFailed: set callback null , " + this);
        }
    }

    /**
     * Creates the SDK ad with a 3000 ms fetch timeout and the inflated logo layout as its bottom
     * area. Any exception, such as a missing layout resource, is only logged.
     */
    public final void loadAd() {
        try {
            int logoId = ObtainData.idOfLayout("view_splash_bottom_logo_oppo", context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View logoView = inflater.inflate(logoId, null);
            logoView.setVisibility(View.VISIBLE);
            SplashAdParams splashAdParams = new SplashAdParams.Builder().setFetchTimeout(3000).setBottomArea(logoView)
                    .build();
            // The SDK receives the application context; the Activity used for display is taken
            // later from the view group in showAd.
            splashAd = new HotSplashAd(context.getApplicationContext(), splashId, new IHotSplashListener() {
                @Override
                public void onAdClick() {
                    AvdLogUtil.logd("OppoSplash", "onAdClick: "
                            + rootFactory.getAdPlatId() + ", " + splashId);
                    if (null != callBack && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adId", splashId);
                        map.put("adPlat", rootFactory.getAdPlatId());
                        ((AvdSplashCallBackImp) callBack).onAdHandle(1005, map);
                    }
                }

                @Override
                public void onAdDismissed() {
                    AvdLogUtil.logd("OppoSplash", "onAdDismissed: ");
                    // The dismiss event reaches any callback type, while the other events require
                    // AvdSplashCallBackImp.
                    if (null != callBack) {
                        callBack.onAdDismissed();
                    }
                }

                @Override
                public void onAdFailed(int code, String msg) {
                    AvdLogUtil.logd("OppoSplash", "onAdFailed: " + code + ", " + msg + ", "
                            + rootFactory.getAdPlatId() + ", " + splashId);
                    sendErrorCallback("onAdFailed: " + code + ", " + msg);
                }

                @Override
                public void onAdReady() {
                    // Stored here so that showAd, destory and the loss notifications can use it.
                    price = splashAd.getECPM();
                    AvdLogUtil.logd("OppoSplash", "onAdReady: ecpm = " + price);
                    setLoadSuccessTime();
                    if (null != callBack && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adId", splashId);
                        map.put("adPlat", rootFactory.getAdPlatId());
                        map.put("adView", container);
                        // The price goes into the map only when it is positive, so an eCPM of 0 is
                        // left out.
                        if (price > 0) {
                            map.put("price", price);
                        }
                        ((AvdSplashCallBackImp) callBack).onAdHandle(1001, map);
                    }
                }

                @Override
                public void onAdShow(String s) {
                    AvdLogUtil.logd("OppoSplash", "onAdShow: " + s + ", " + rootFactory.getAdPlatId()
                            + ", " + splashId);
                    if (null != callBack && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adId", splashId);
                        map.put("adPlat", rootFactory.getAdPlatId());
                        map.put("adView", container);
                        ((AvdSplashCallBackImp) callBack).onAdHandle(1006, map);
                    }
                }
            }, splashAdParams);
        } catch (Exception e) {
            e.printStackTrace();
            AvdLogUtil.loge("OppoSplash", "toServer: has exception = " + e.getMessage());
        }
    }

    @Override
    public boolean cacheCanUse() {
        long diff = cacheDiffTime();
        AvdLogUtil.logd("OppoSplash", "cacheCanUse: " + diff + ", " + splashAd + ", " + splashId + ", "
                + this);
        // Usable only while splashAd exists and the difference is under 30 * 60 * 1000 = 1,800,000
        // ms (30 minutes); at exactly 1,800,000 the ad is already unusable.
        return splashAd != null && diff < 30 * 60 * 1000;
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        super.showAd(viewGroup);
        AvdLogUtil.logd("OppoSplash", "showAd: " + viewGroup + ", " + context +
                ", " + (viewGroup != null ? viewGroup.getContext() : null) + ", " + this);
        // A null argument falls back to the container stored by applySplashAd.
        if (null == viewGroup) {
            viewGroup = container;
        }
        if (null != splashAd) {
            viewGroup.removeAllViews();
            // The view group's context must be an Activity, because both the cast and the
            // full-screen window flag need one.
            Activity activity = (Activity) viewGroup.getContext();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Setting the flag before notifyRankWin means a later destory or sendLossNotification
            // sends no loss for this ad.
            sendBiddingNotification = true;
            OppoBiddingUtil.notifyRankWin(splashAd, price);
            splashAd.showAd(activity);
        }
        // Code 1004 is reported even when splashAd is null and nothing was shown.
        if (null != callBack && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", splashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("adView", container);
            ((AvdSplashCallBackImp) callBack).onAdHandle(1004, map);
        }

    }

    /**
     * Sends a loss only when an ad exists and no bidding result has been sent yet, then sets the
     * flag. Both winnerPrice and this ad's own price go to notifyRankLoss.
     */
    public final void sendLossNotification2(int winnerPrice, int reason) {
        AvdLogUtil.logd("OppoSplash", "lossNotification: " + sendBiddingNotification
                + ", " + winnerPrice + ", " + reason + ", " + splashId
                + ", " + splashAd + ", " + this);
        if (null != splashAd && !sendBiddingNotification) {
            sendBiddingNotification = true;
            OppoBiddingUtil.notifyRankLoss(splashAd, reason, winnerPrice, price);
        }
    }
}
