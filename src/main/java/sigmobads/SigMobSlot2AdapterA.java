package sigmobads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.util.AvdLogUtil;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAd;
import com.sigmob.windad.newInterstitial.WindNewInterstitialAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sigmob interstitial (ad type 2) for platform 129. The ad id comes from the request's "adId";
 * events go to the callback as codes: 1000 request, 1001 loaded, 1002 error, 1004 show, 1005
 * click, 1006 exposure, and onAdDismissed when it is closed.
 */
public class SigMobSlot2AdapterA extends InterstitialAvd {
    private static final String TAG = "SigMobInterstitial";

    public String interactionId;
    public WindNewInterstitialAd interstitialAd;
    public int ecpm;

    public SigMobSlot2AdapterA(AvdsFactory factory) {
        super(factory);
        supportPreRender = true;
    }

    /** Whether the loaded event carries the SDK's eCPM as "price" (bidding platform 140). */
    protected boolean reportsPrice() {
        return false;
    }

    /**
     * Left empty: the id comes only from the request's "adId".
     */
    @Override
    public void setPlaceId(int con) {
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack listeners, ViewGroup container,
                                     Map<String, Object> pidParams) {
        super.applyInterstitialAvd(context, listeners, container, pidParams);
        setContext(context);
        setCallBack(listeners);
        // Without "adId" the id from an earlier call stays in use.
        if (pidParams != null && pidParams.get("adId") != null) {
            interactionId = String.valueOf(pidParams.get("adId"));
        }
        AvdLogUtil.logd(TAG, "applyInterstitialAvd: " + interactionId + ", " + rootFactory.getAdPlatId());
        // The error comes here without a preceding request event 1000.
        if (TextUtils.isEmpty(interactionId)) {
            notifyError("interactionId is empty");
            return;
        }
        sendEvent(1000, null);
        interstitialAd = new WindNewInterstitialAd(new WindAdRequest(interactionId));
        interstitialAd.setWindNewInterstitialAdListener(new WindNewInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoadSuccess(String placementId) {
                setLoadSuccessTime();
                // interstitialAd is assigned before loadAd, so it is set when this runs. ecpm is
                // always stored; it is reported only as below.
                ecpm = SigMobSlot4AdapterA.parsePrice(interstitialAd.getEcpm());
                Map<String, Object> map = new HashMap<>();
                if (reportsPrice() && ecpm > 0) {
                    map.put("price", ecpm);
                }
                sendEvent(1001, map);
            }

            @Override
            public void onInterstitialAdLoadError(WindAdError error, String placementId) {
                notifyError("onInterstitialAdLoadError: " + error.getErrorCode() + ", " + error.getMessage());
            }

            @Override
            public void onInterstitialAdShow(String placementId) {
                sendEvent(1006, null);
            }

            @Override
            public void onInterstitialAdClicked(String placementId) {
                sendEvent(1005, null);
            }

            @Override
            public void onInterstitialAdClosed(String placementId) {
                // A close goes to onAdDismissed, not as a code.
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Both the SDK's ready state and the age limit must hold.
     */
    @Override
    public boolean cacheCanUse() {
        // 缓存有效期 30 分钟
        return interstitialAd != null && interstitialAd.isReady() && cacheDiffTime() < 1800000L;
    }

    @Override
    public void showAd2(Activity activity) {
        AvdLogUtil.logd(TAG, "showAd2: " + interstitialAd + ", " + activity);
        // With no ad, no activity or no ready ad, nothing happens and no event is sent.
        if (interstitialAd == null || activity == null || !interstitialAd.isReady()) {
            return;
        }
        // 1004 marks the show request; exposure 1006 follows when the SDK reports the show.
        sendEvent(1004, null);
        interstitialAd.show(activity);
    }

    @Override
    public void destroy() {
        // The base cleanup runs first.
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public final void notifyError(String error) {
        AvdLogUtil.logd(TAG, "onError: " + error);
        // Errors carry only errorMsg, with no ERROR_CODE.
        Map<String, Object> map = new HashMap<>();
        map.put("errorMsg", error);
        sendEvent(1002, map);
    }

    public final void sendEvent(int type, Map<String, Object> extra) {
        if (callBack == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("adId", interactionId);
        map.put("adPlat", rootFactory.getAdPlatId());
        // Extra keys override "adId" and "adPlat".
        if (extra != null) {
            map.putAll(extra);
        }
        callBack.onAdHandle(type, map);
    }
}
