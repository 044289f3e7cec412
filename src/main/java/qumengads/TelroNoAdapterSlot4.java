package qumengads;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.telrono.advlib.api.ADEventListener;
import com.telrono.advlib.api.ADLoadListener;
import com.telrono.advlib.api.AdRequestParam;
import com.telrono.advlib.api.AiClkAdManager;
import com.telrono.advlib.api.IMultiAdObject;

import java.util.HashMap;
import java.util.Map;

/**
 * TelroNo splash (ad type 4) for platform 143: the SDK's own splash, loaded ahead and shown in the
 * caller's container. Events go to the callback as codes with "adId" and "adPlat": 1000 request,
 * 1001 loaded, 1002 error, 1004 show, 1005 click, 1006 exposure.
 */
public class TelroNoAdapterSlot4 extends SplashAvd {
    private static final String TAG = "TelroNoSplash";

    public IMultiAdObject splashAd;
    public ViewGroup container;
    /**
     * Starts empty, so a first request without "adId" asks the id manager.
     */
    public String splashId = "";
    public int price;

    public TelroNoAdapterSlot4(AvdsFactory factory) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        // Falls back to the application context when the base class set none.
        if (null == context) {
            context = factory.getApplictionContext();
        }
    }

    @Override
    public void setPlaceId(int placeId) {
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container) {
        applySplashAd(context, callBack, container, null);
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup container,
                              Map<String, Object> adMap) {
        super.applySplashAd(context, callBack, container, adMap);
        setContext(context);
        setCallBack(callBack);
        // Kept as the target for a later showAd that gets no group.
        this.container = container;
        if (null != adMap && null != adMap.get("adId")) {
            splashId = String.valueOf(adMap.get("adId"));
        }
        // A splashId from an earlier request is kept; the id manager is asked for "main" only when
        // none is known.
        if (TextUtils.isEmpty(splashId)) {
            splashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "main", "");
        }
        AvdLogUtil.logd(TAG, "applySplashAd: splashId = " + splashId + ", " + rootFactory.getAdPlatId());
        // The request event goes out before the id check, so an empty id gives 1000 and then 1002.
        sendEvent(1000, null);
        if (TextUtils.isEmpty(splashId)) {
            sendError("applySplashAd: splashId is empty");
            return;
        }
        AiClkAdManager.getInstance().loadAd(new AdRequestParam(splashId, AdRequestParam.ADTYPE_SPLASH, new ADLoadListener() {
            @Override
            public void onADLoaded(IMultiAdObject adObject) {
                splashAd = adObject;
                setLoadSuccessTime();
                price = adObject.getECPM();
                AvdLogUtil.logd(TAG, "onAdLoaded: ecpm = " + price);
                Map<String, Object> map = new HashMap<>();
                // The container goes out as "adView" before the ad is in it; showAd puts the
                // splash there.
                map.put("adView", container);
                if (price > 0) {
                    map.put("price", price);
                }
                sendEvent(1001, map);
            }

            @Override
            public void onAdFailed(String msg) {
                sendError("onAdFailed: " + msg);
            }
        }));
    }

    /** The splash's show, click and close, once it is in the container. */
    public final ADEventListener splashEventListener() {
        return new ADEventListener() {
            @Override
            public void onADExposed() {
                Map<String, Object> map = new HashMap<>();
                map.put("adView", container);
                sendEvent(1006, map);
            }

            @Override
            public void onAdClick() {
                sendEvent(1005, null);
            }

            @Override
            public void onAdClose() {
                AvdLogUtil.logd(TAG, "onAdClose: " + splashId);
                if (null != callBack) {
                    // A close is reported as onAdDismissed, not as a coded event.
                    callBack.onAdDismissed();
                }
            }
        };
    }

    @Override
    public boolean cacheCanUse() {
        // A loaded splash stays usable for 30 minutes.
        return splashAd != null && cacheDiffTime() < 30 * 60 * 1000;
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        super.showAd(viewGroup);
        // A null group falls back to the container from the request.
        if (null == viewGroup) {
            viewGroup = container;
        }
        AvdLogUtil.logd(TAG, "showAd: " + viewGroup + ", " + splashAd);
        if (null == splashAd || null == viewGroup ) {
            return;
        }
        // The group used becomes the container, so the exposure event names it.
        container = viewGroup;
        // Old views are removed before the splash is drawn in.
        viewGroup.removeAllViews();
        Map<String, Object> map = new HashMap<>();
        map.put("adView", viewGroup);
        sendEvent(1004, map);
        IMultiAdObject ad = splashAd;
        // Shown once: the loaded ad is no longer a usable cache.
        splashAd = null;
        ad.showSplashView(viewGroup, splashEventListener());
    }

    @Override
    public void destory() {
        // Base clean-up first, then the loaded splash if it was never shown.
        super.destory();
        if (null != splashAd) {
            splashAd.destroy();
            splashAd = null;
        }
    }

    public final void sendError(String msg) {
        AvdLogUtil.logd(TAG, "sendError: " + msg + ", " + splashId);
        Map<String, Object> map = new HashMap<>();
        map.put("errorMsg", msg);
        sendEvent(1002, map);
    }

    public final void sendEvent(int type, Map<String, Object> extra) {
        // Only AvdSplashCallBackImp receives coded events; a plain AvdSplashCallBack gets none,
        // errors included.
        if (null == callBack || !(callBack instanceof AvdSplashCallBackImp)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("adId", splashId);
        map.put("adPlat", rootFactory.getAdPlatId());
        if (null != extra) {
            // extra goes in last and can replace "adId" and "adPlat".
            map.putAll(extra);
        }
        ((AvdSplashCallBackImp) callBack).onAdHandle(type, map);
    }
}
