package sigmobads;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.sigmob.windad.Splash.WindSplashAD;
import com.sigmob.windad.Splash.WindSplashADListener;
import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAdRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Sigmob splash (ad type 4) for platform 129: the SDK's own splash, loaded ahead and shown in the
 * caller's container. Events go to the callback as codes with "adId" and "adPlat": 1000 request,
 * 1001 loaded, 1002 error, 1004 show, 1005 click, 1006 exposure.
 */
public class SigMobSlot4AdapterA extends SplashAvd {
    private static final String TAG = "SigMobSplash";

    public WindSplashAD splashAd;
    public ViewGroup container;
    /**
     * Starts empty, not null, so the empty check and the log work before any id is set.
     */
    public String splashId = "";
    public int price;

    public SigMobSlot4AdapterA(AvdsFactory factory) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        // Falls back to the application context when the base left none.
        if (null == context) {
            context = factory.getApplictionContext();
        }
    }

    /**
     * Whether the loaded event carries the SDK's eCPM as "price" (the bidding slot of platform
     * 140); the waterfall slot of 129 is ranked by its configured order instead.
     */
    protected boolean reportsPrice() {
        return false;
    }

    @Override
    public void setPlaceId(int placeId) {
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        // With no map, an id from an earlier call stays; otherwise the "main" splash id comes from
        // AvdIdManager.
        applySplashAd(context, callBack, container, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container,
                              Map<String, Object> adMap) {
        super.applySplashAd(context, callBack, container, adMap);
        setContext(context);
        setCallBack(callBack);
        this.container = container;
        // The map's "adId" wins. Only an empty id triggers the AvdIdManager lookup.
        if (null != adMap && null != adMap.get("adId")) {
            splashId = String.valueOf(adMap.get("adId"));
        }
        if (TextUtils.isEmpty(splashId)) {
            splashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "main", "");
        }
        AvdLogUtil.logd(TAG, "applySplashAd: splashId = " + splashId + ", " + rootFactory.getAdPlatId());
        // Sent before the empty-id check, so an empty id gives 1000 and then 1002.
        sendEvent(1000, null);
        if (TextUtils.isEmpty(splashId)) {
            sendError("applySplashAd: splashId is empty");
            return;
        }
        splashAd = new WindSplashAD(new WindAdRequest(splashId), new WindSplashADListener() {
            @Override
            public void onSplashAdLoadSuccess(String placementId) {
                setLoadSuccessTime();
                // splashAd is assigned before loadAd, so it is set when this runs. price is always
                // stored; it is reported only when reportsPrice allows.
                price = parsePrice(splashAd.getEcpm());
                AvdLogUtil.logd(TAG, "onAdLoaded: ecpm = " + price);
                Map<String, Object> map = new HashMap<>();
                // "adView" is the caller's container, not a view from the SDK.
                map.put("adView", SigMobSlot4AdapterA.this.container);
                if (reportsPrice() && price > 0) {
                    map.put("price", price);
                }
                sendEvent(1001, map);
            }

            @Override
            public void onSplashAdLoadFail(WindAdError error, String placementId) {
                sendError("onSplashAdLoadFail: " + error.getErrorCode() + ", " + error.getMessage());
            }

            @Override
            public void onSplashAdShow(String placementId) {
                Map<String, Object> map = new HashMap<>();
                map.put("adView", SigMobSlot4AdapterA.this.container);
                sendEvent(1006, map);
            }

            @Override
            public void onSplashAdClick(String placementId) {
                sendEvent(1005, null);
            }

            @Override
            public void onSplashAdClose(String placementId) {
                AvdLogUtil.logd(TAG, "onSplashAdClose: " + splashId);
                if (null != SigMobSlot4AdapterA.this.callBack) {
                    SigMobSlot4AdapterA.this.callBack.onAdDismissed();
                }
            }
        });
        splashAd.loadAd();
    }

    @Override
    public boolean cacheCanUse() {
        // A loaded splash stays usable for 30 minutes.
        return splashAd != null && splashAd.isReady() && cacheDiffTime() < 30 * 60 * 1000;
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        super.showAd(viewGroup);
        // A null group falls back to the load container. Whichever group is used becomes the
        // container from then on.
        if (null == viewGroup) {
            viewGroup = container;
        }
        AvdLogUtil.logd(TAG, "showAd: " + viewGroup + ", " + splashAd);
        if (null == splashAd || null == viewGroup || !splashAd.isReady()) {
            return;
        }
        container = viewGroup;
        // The group is cleared before the SDK draws into it.
        viewGroup.removeAllViews();
        Map<String, Object> map = new HashMap<>();
        map.put("adView", viewGroup);
        // 1004 goes out before show; 1006 follows when the SDK reports the show.
        sendEvent(1004, map);
        splashAd.show(viewGroup);
    }

    @Override
    public void destory() {
        // Base cleanup first; cacheCanUse is false afterwards.
        super.destory();
        if (null != splashAd) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    /** The SDK gives the eCPM (cents) as a string; anything unreadable counts as no price. */
    public static int parsePrice(String ecpm) {
        // Whole numbers only: "150" gives 150, while "150.5" or null gives 0. A negative string
        // stays negative, and callers skip it with price > 0.
        try {
            return Integer.parseInt(ecpm);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final void sendError(String msg) {
        AvdLogUtil.logd(TAG, "sendError: " + msg + ", " + splashId);
        Map<String, Object> map = new HashMap<>();
        map.put("errorMsg", msg);
        sendEvent(1002, map);
    }

    public final void sendEvent(int type, Map<String, Object> extra) {
        // Only AvdSplashCallBackImp receives codes; a plain AvdSplashCallBack gets only
        // onAdDismissed.
        if (null == callBack || !(callBack instanceof AvdSplashCallBackImp)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("adId", splashId);
        map.put("adPlat", rootFactory.getAdPlatId());
        // Extra keys override "adId" and "adPlat".
        if (null != extra) {
            map.putAll(extra);
        }
        ((AvdSplashCallBackImp) callBack).onAdHandle(type, map);
    }
}
