/*
 * Wraps one interstitial ad from the ad SDK behind the app's InterstitialAvd base class.
 * applyInterstitialAvd stores the context and callback, takes the placement id from the "adId"
 * parameter and starts loadInterstitialAd. The listener set there forwards load, show, click,
 * close and failure events to the callback as onAdHandle codes, together with the id and platform.
 * The eCPM read on load is later reported through OppoBiddingUtil: showAd2 sends a win, while
 * sendLossNotification or destroy send a loss. The inherited sendBiddingNotification flag, set by
 * either report, stops any loss report after the first win or loss.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.util.AvdLogUtil;
import com.heytap.msp.mobad.api.ad.InterstitialAd;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

public class OppoInterstitialAvd extends InterstitialAvd {
    /**
     * Placement id taken from the "adId" entry. It is kept across calls, so a later call without
     * that entry reuses the previous id.
     */
    public String interactionId;
    /**
     * SDK ad created on each load and released in destroy. Null means no SDK ad object exists.
     */
    public InterstitialAd interstitialAd;
    /**
     * eCPM read from the SDK when the ad is ready, and zero before that. It serves as both the win
     * price and the fallback loss price.
     */
    public int ecpm;

    @Override
    public void setPlaceId(int placeId) {
    }

    public OppoInterstitialAvd(AvdsFactory avdsFactory) {
        super(avdsFactory);
        supportPreRender = true;
        AvdLogUtil.logd("OppoInterstitial", "OppoInterstitial: " + this);
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack listeners, ViewGroup container, Map<String, Object> pidParams) {
        super.applyInterstitialAvd(context, listeners, container, pidParams);
        AvdLogUtil.logd("OppoInterstitial", "applyInterstitialAvd " + pidParams + ", " + this);
        setContext(context);
        setCallBack(listeners);
        if (pidParams != null) {
            Object ksInteractionId = pidParams.get("adId");
            if (ksInteractionId != null) {
                interactionId = String.valueOf(ksInteractionId);
            }
        }
        // Reports code 1002 through notifyError and skips loading when no id has ever been
        // supplied.
        if (TextUtils.isEmpty(interactionId)) {
            notifyError("ksInteractionId is empty");
            return;
        }
        AvdLogUtil.logd("OppoInterstitial", "applyInterstitialAvd: interactionId = " + interactionId
                + ", " + context + ", " + this);
        // Sends code 1000 with the id and platform before the load starts.
        if (callBack != null) {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("adId", interactionId);
            retMap.put("adPlat", rootFactory.getAdPlatId());
            callBack.onAdHandle(1000, retMap);
        }
        loadInterstitialAd();
    }

    @Override
    public boolean cacheCanUse() {
        // The cache is usable only while an SDK ad object exists and its age, in milliseconds, is
        // under the limit.
        long cacheDiffTime = cacheDiffTime();
        AvdLogUtil.logd("OppoInterstitial", "cacheCanUse: " + cacheDiffTime + ", "
                + interstitialAd + ", " + interactionId + ", " + this);
        // 缓存有效期 30 分钟
        return interstitialAd != null
                && cacheDiffTime < 1800000L;
    }

    @Override
    public void destroy() {
        AvdLogUtil.logd("OppoInterstitial", "destroy: " + interstitialAd + ", "
                + interactionId + ", " + this);
        super.destroy();
        // An ad destroyed before any bidding report sends a loss that uses its own eCPM as the
        // price. The reason is 1 if that eCPM is positive and 2 otherwise, which OppoBiddingUtil
        // maps to 1 and 3. The loss goes out before destroyAd, while the SDK object is still live.
        if (interstitialAd != null) {
            notifyLoss(ecpm, ecpm > 0 ? 1 : 2);
            interstitialAd.destroyAd();
            interstitialAd = null;
        }
    }

    @Override
    public void showAd2(Activity activity) {
        AvdLogUtil.logd("OppoInterstitial", "showAd: mAdController=" + interstitialAd
                + ", " + interactionId
                + ", " + activity
                + ", " + (activity != null ? activity.isFinishing() : null)
                + ", " + this);
        // Setting the flag before notifyRankWin blocks any later loss from notifyLoss. With an
        // eCPM of zero no win is sent, but the ad still shows and code 1004 is still reported.
        if (interstitialAd != null) {
            sendBiddingNotification = true;
            OppoBiddingUtil.notifyRankWin(interstitialAd, ecpm);
            interstitialAd.showAd();
            if (callBack != null) {
                Map<String, Object> retMap = new HashMap<>();
                retMap.put("adId", interactionId);
                retMap.put("adPlat", rootFactory.getAdPlatId());
                callBack.onAdHandle(1004, retMap);
            }
        }
    }

    public final void notifyError(String error) {
        AvdLogUtil.logd("OppoInterstitial", "onError: " + error + ", " + this);
        if (callBack != null) {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("adId", interactionId);
            retMap.put("adPlat", rootFactory.getAdPlatId());
            retMap.put("errorMsg", error);
            callBack.onAdHandle(1002, retMap);
        }
    }

    /**
     * win is the competing price passed on as the loss price, loss is the reason, and ecpm is the
     * fallback when win is not positive. The flag is set before sending, so at most one loss goes
     * out, and nothing is sent if no SDK ad object exists.
     */
    public final void notifyLoss(int win, int loss) {
        AvdLogUtil.logd("OppoInterstitial", "lossNotification: " + sendBiddingNotification
                + ", " + win
                + ", " + loss
                + ", " + interactionId
                + ", " + interstitialAd
                + ", " + this);
        if (interstitialAd != null && !sendBiddingNotification) {
            sendBiddingNotification = true;
            OppoBiddingUtil.notifyRankLoss(interstitialAd, loss, win, ecpm);
        }
    }

    public final void loadInterstitialAd() {
        // The SDK ad is built from an Activity, so any other kind of context reports code 1002
        // instead of loading.
        if (context == null || !(context instanceof Activity)) {
            notifyError("context is null or not an Activity");
            return;
        }
        // Each call builds a fresh SDK ad for the current id. The listener is attached before
        // loadAd so that events from this load reach it.
        interstitialAd = new InterstitialAd((Activity) context, interactionId);
        interstitialAd.setAdListener(new IInterstitialAdListener() {
            @Override
            public void onAdReady() {
                AvdLogUtil.logd("OppoInterstitial", "onAdReady, " + getInteractionId(OppoInterstitialAvd.this));
                // 设置成功加载时间
                setLoadSuccessTime();
                if (callBack != null) {
                    Map<String, Object> retMap = new HashMap<>();
                    retMap.put("adId", getInteractionId(OppoInterstitialAvd.this));
                    retMap.put("adPlat", rootFactory.getAdPlatId());
                    // The eCPM is read only when a callback is set. A positive value is added to
                    // the 1001 event as "price", so a zero eCPM is reported without a price.
                    ecpm = getInterstitialAd(OppoInterstitialAvd.this).getECPM();
                    AvdLogUtil.logd("OppoInterstitial", "onNativeAdLoad: ecpm = " + ecpm);
                    if (ecpm > 0) {
                        retMap.put("price", ecpm);
                    }
                    callBack.onAdHandle(1001, retMap);
                }
            }

            @Override
            public void onAdFailed(String s) {
                AvdLogUtil.logd("OppoInterstitial", "onAdFailed: " + s + ", " +
                        getInteractionId(OppoInterstitialAvd.this));
            }

            @Override
            public void onAdClick() {
                AvdLogUtil.logd("OppoInterstitial", "onAdClick: , " + getInteractionId(OppoInterstitialAvd.this));
                if (callBack != null) {
                    Map<String, Object> retMap = new HashMap<>();
                    retMap.put("adId", getInteractionId(OppoInterstitialAvd.this));
                    retMap.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1005, retMap);
                }
            }

            @Override
            public void onAdShow() {
                AvdLogUtil.logd("OppoInterstitial", "onAdShow: , " + getInteractionId(OppoInterstitialAvd.this));
                if (callBack != null) {
                    Map<String, Object> retMap = new HashMap<>();
                    retMap.put("adId", getInteractionId(OppoInterstitialAvd.this));
                    retMap.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(1006, retMap);
                }
            }

            @Override
            public void onAdClose() {
                AvdLogUtil.logd("OppoInterstitial", "onAdClose: , " + getInteractionId(OppoInterstitialAvd.this));
                // Local copy of the callback field, checked for null before onAdDismissed is
                // called.
                AvdSplashCallBackImp callBack = OppoInterstitialAvd.this.callBack;
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onAdFailed(int code, String message) {
                AvdLogUtil.logd("OppoInterstitial", "onAdFailed: " + code + " " + message +
                        ", " + getInteractionId(OppoInterstitialAvd.this));
                // Goes through the static helper to notifyError, which reports code 1002 with the
                // SDK's code and message.
                reportListenerError(OppoInterstitialAvd.this, "onAdFailed: " + code + " " + message);
            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void sendLossNotification(int payPrice, int lossReason, String adnId) {
        AvdLogUtil.logd("OppoInterstitial", "sendLossNotification: price = " + payPrice
                + ", reason = " + lossReason
                + ", adnId = " + adnId
                + ", mInterstitialAd = " + interstitialAd
                + ", " + this);
        // Forwards to notifyLoss, so the loss is ignored once showAd2 or an earlier loss has set
        // the flag; adnId is only logged.
        notifyLoss(payPrice, lossReason);
    }

    /**
     * These static accessors let the anonymous listener read this instance's fields.
     */
    public static String getInteractionId(OppoInterstitialAvd avd) {
        return avd.interactionId;
    }

    public static InterstitialAd getInterstitialAd(OppoInterstitialAvd avd) {
        return avd.interstitialAd;
    }

    public static int getEcpm(OppoInterstitialAvd avd) {
        return avd.ecpm;
    }

    public static int setEcpm(OppoInterstitialAvd avd, int ecpm) {
        avd.ecpm = ecpm;
        return ecpm;
    }

    public static void reportListenerError(OppoInterstitialAvd avd, String error) {
        avd.notifyError(error);
    }
}
