package qumengads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.util.AvdLogUtil;
import com.telrono.advlib.api.ADEventListener;
import com.telrono.advlib.api.ADLoadListener;
import com.telrono.advlib.api.AdRequestParam;
import com.telrono.advlib.api.AiClkAdManager;
import com.telrono.advlib.api.IMultiAdObject;

import java.util.HashMap;
import java.util.Map;

/**
 * TelroNo interstitial (ad type 2) for platform 143. The ad id comes from the request's "adId";
 * events go to the callback as codes: 1000 request, 1001 loaded, 1002 error, 1004 show, 1005
 * click, 1006 exposure, and onAdDismissed when it is closed.
 */
public class TelroNoAdapterSlot2 extends InterstitialAvd {
    private static final String TAG = "TelroNoInterstitial";

    public String interactionId;
    public IMultiAdObject interstitialAd;
    public int ecpm;

    public TelroNoAdapterSlot2(AvdsFactory factory) {
        super(factory);
        supportPreRender = true;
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
        // When pidParams carry no "adId", the id from an earlier request is kept.
        if (pidParams != null && pidParams.get("adId") != null) {
            interactionId = String.valueOf(pidParams.get("adId"));
        }
        AvdLogUtil.logd(TAG, "applyInterstitialAvd: " + interactionId + ", " + rootFactory.getAdPlatId());
        // An empty id fails with 1002 before the request event, so no 1000 is sent.
        if (TextUtils.isEmpty(interactionId)) {
            notifyError("interactionId is empty");
            return;
        }
        sendEvent(1000, null);
        AiClkAdManager.getInstance().loadAd(new AdRequestParam(interactionId, AdRequestParam.ADTYPE_INTERACTION, new ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject adObject) {
                interstitialAd = adObject;
                setLoadSuccessTime();
                // Only a positive ECPM is sent as "price"; loading does not show the ad, only
                // showAd2 does.
                ecpm = adObject.getECPM();
                Map<String, Object> map = new HashMap<>();
                if (ecpm > 0) {
                    map.put("price", ecpm);
                }
                sendEvent(1001, map);
            }

            @Override
            public void onAdFailed(String msg) {
                notifyError("onAdFailed: " + msg);
            }
        }));
    }

    /** The interstitial's show, click and close, once it is on screen. */
    public final ADEventListener interactionEventListener() {
        return new ADEventListener() {
            @Override
            public void onADExposed() {
                sendEvent(1006, null);
            }

            @Override
            public void onAdClick() {
                sendEvent(1005, null);
            }

            @Override
            public void onAdClose() {
                if (callBack != null) {
                    // A close is reported as onAdDismissed, not as a coded event.
                    callBack.onAdDismissed();
                }
            }
        };
    }

    @Override
    public boolean cacheCanUse() {
        // 缓存有效期 30 分钟
        return interstitialAd != null && cacheDiffTime() < 1800000L;
    }

    @Override
    public void showAd2(Activity activity) {
        AvdLogUtil.logd(TAG, "showAd2: " + interstitialAd + ", " + activity);
        // Without a loaded ad or an activity nothing is shown and no event is sent.
        if (interstitialAd == null || activity == null ) {
            return;
        }
        // 1004 is sent before the SDK shows the ad, so it marks the attempt; the exposure is 1006.
        sendEvent(1004, null);
        IMultiAdObject ad = interstitialAd;
        // Shown once: the loaded ad is no longer a usable cache.
        interstitialAd = null;
        ad.showInteractionAd(activity, interactionEventListener());
    }

    @Override
    public void destroy() {
        // Base clean-up first, then the loaded ad if it was never shown.
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }

    public final void notifyError(String error) {
        AvdLogUtil.logd(TAG, "onError: " + error);
        Map<String, Object> map = new HashMap<>();
        map.put("errorMsg", error);
        // Errors carry only errorMsg, with no error code.
        sendEvent(1002, map);
    }

    public final void sendEvent(int type, Map<String, Object> extra) {
        // Any callback type receives events here, unlike the splash, which needs
        // AvdSplashCallBackImp.
        if (callBack == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("adId", interactionId);
        map.put("adPlat", rootFactory.getAdPlatId());
        if (extra != null) {
            // extra goes in last and can replace "adId" and "adPlat".
            map.putAll(extra);
        }
        callBack.onAdHandle(type, map);
    }
}
