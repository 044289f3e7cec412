package toponads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.util.AvdLogUtil;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;

import java.util.HashMap;
import java.util.Map;

/**
 * TopOn interstitial (ad type 2) for platform 112. The ad id comes from the request's "adId";
 * events go to the callback as codes: 1000 request, 1001 loaded, 1002 error, 1004 show, 1005
 * click, 1006 exposure, and onAdDismissed when it is closed.
 */
public class ToponSlot2AdapterA extends InterstitialAvd {
    private static final String TAG = "ToponInterstitial";

    public String interactionId;
    public ATInterstitial interstitialAd;
    public int ecpm;

    public ToponSlot2AdapterA(AvdsFactory factory) {
        super(factory);
        supportPreRender = true;
    }

    /** Whether the loaded event carries the SDK's eCPM as "price" (bidding platforms 113, 125). */
    protected boolean reportsPrice() {
        return false;
    }

    @Override
    public void setPlaceId(int con) {
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack listeners, ViewGroup container,
                                     Map<String, Object> pidParams) {
        super.applyInterstitialAvd(context, listeners, container, pidParams);
        setContext(context);
        setCallBack(listeners);
        if (pidParams != null && pidParams.get("adId") != null) {
            interactionId = String.valueOf(pidParams.get("adId"));
        }
        AvdLogUtil.logd(TAG, "applyInterstitialAvd: " + interactionId + ", " + rootFactory.getAdPlatId());
        if (TextUtils.isEmpty(interactionId)) {
            notifyError("interactionId is empty");
            return;
        }
        sendEvent(1000, null);
        interstitialAd = new ATInterstitial(context, interactionId);
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                setLoadSuccessTime();
                if (interstitialAd == null) {
                    return;
                }
                ATAdInfo info = interstitialAd.getReadyAdInfo();
                ecpm = info == null ? 0 : (int) Math.round(info.getEcpm() * 100);
                Map<String, Object> map = new HashMap<>();
                if (reportsPrice() && ecpm > 0) {
                    map.put("price", ecpm);
                }
                sendEvent(1001, map);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                notifyError("onInterstitialAdLoadFail: " + adError.getCode() + ", " + adError.getDesc());
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                sendEvent(1006, null);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                sendEvent(1005, null);
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }
        });
        interstitialAd.load();
    }

    @Override
    public boolean cacheCanUse() {
        // 缓存有效期 30 分钟
        return interstitialAd != null && interstitialAd.isAdReady() && cacheDiffTime() < 1800000L;
    }

    @Override
    public void showAd2(Activity activity) {
        AvdLogUtil.logd(TAG, "showAd2: " + interstitialAd + ", " + activity);
        if (interstitialAd == null || activity == null || !interstitialAd.isAdReady()) {
            return;
        }
        sendEvent(1004, null);
        interstitialAd.show(activity);
    }

    @Override
    public void destroy() {
        super.destroy();
        interstitialAd = null;
    }

    public final void notifyError(String error) {
        AvdLogUtil.logd(TAG, "onError: " + error);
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
        if (extra != null) {
            map.putAll(extra);
        }
        callBack.onAdHandle(type, map);
    }
}
