package toponads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdSplashCallBack;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.SplashAvd;
import com.android.app.content.util.AvdLogUtil;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * TopOn splash (ad type 4) for platform 112: the SDK's own splash, loaded ahead and shown in the
 * caller's container. Events go to the callback as codes with "adId" and "adPlat": 1000 request,
 * 1001 loaded, 1002 error, 1004 show, 1005 click, 1006 exposure.
 */
public class ToponSlot4AdapterA extends SplashAvd {
    private static final String TAG = "ToponSplash";

    public ATSplashAd splashAd;
    public ViewGroup container;
    /**
     * The id starts empty, so the empty check asks AvdIdManager when no id was ever given.
     */
    public String splashId = "";
    public int price;

    public ToponSlot4AdapterA(AvdsFactory factory) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (null == context) {
            context = factory.getApplictionContext();
        }
    }

    /**
     * Whether the loaded event carries the SDK's eCPM as "price" (the bidding slots of platforms
     * 113 and 125); the waterfall slot of 112 is ranked by its configured order instead.
     */
    protected boolean reportsPrice() {
        return false;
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
        this.container = container;
        // An "adId" in adMap wins. Otherwise an earlier splashId is kept, and only an empty one is
        // looked up for the "main" slot.
        if (null != adMap && null != adMap.get("adId")) {
            splashId = String.valueOf(adMap.get("adId"));
        }
        if (TextUtils.isEmpty(splashId)) {
            splashId = AvdIdManager.getSplashId(context, rootFactory.getAdPlatId(), "main", "");
        }
        AvdLogUtil.logd(TAG, "applySplashAd: splashId = " + splashId + ", " + rootFactory.getAdPlatId());
        // The request event goes first, so an empty id gives 1000 followed by 1002.
        sendEvent(1000, null);
        if (TextUtils.isEmpty(splashId)) {
            sendError("applySplashAd: splashId is empty");
            return;
        }
        splashAd = new ATSplashAd(context, splashId, new ATSplashAdListener() {
            @Override
            public void onAdLoaded(boolean isTimeout) {
                // An ad that arrives only after the SDK's timeout is reported as an error, and no
                // 1001 is sent.
                if (isTimeout) {
                    sendError("onAdLoaded: timeout");
                    return;
                }
                setLoadSuccessTime();
                ATAdInfo info = splashAd.getReadyAdInfo();
                // The eCPM is sent in hundredths, rounded, and is 0 without ready info; for
                // example 0.88 becomes 88.
                price = info == null ? 0 : (int) Math.round(info.getEcpm() * 100);
                AvdLogUtil.logd(TAG, "onAdLoaded: ecpm = " + price);
                Map<String, Object> map = new HashMap<>();
                // This is the container from applySplashAd and may be null until showAd sets one.
                map.put("adView", ToponSlot4AdapterA.this.container);
                if (reportsPrice() && price > 0) {
                    map.put("price", price);
                }
                sendEvent(1001, map);
            }

            @Override
            public void onNoAdError(AdError adError) {
                sendError("onNoAdError: " + adError.getCode() + ", " + adError.getDesc());
            }

            @Override
            public void onAdShow(ATAdInfo adInfo) {
                Map<String, Object> map = new HashMap<>();
                map.put("adView", ToponSlot4AdapterA.this.container);
                sendEvent(1006, map);
            }

            @Override
            public void onAdClick(ATAdInfo adInfo) {
                sendEvent(1005, null);
            }

            @Override
            public void onAdDismiss(ATAdInfo adInfo) {
                AvdLogUtil.logd(TAG, "onAdDismiss: " + splashId);
                if (null != ToponSlot4AdapterA.this.callBack) {
                    ToponSlot4AdapterA.this.callBack.onAdDismissed();
                }
            }
        });
        splashAd.loadAd();
    }

    @Override
    public boolean cacheCanUse() {
        // A loaded splash stays usable for 30 minutes.
        return splashAd != null && splashAd.isAdReady() && cacheDiffTime() < 30 * 60 * 1000;
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        super.showAd(viewGroup);
        // Without a view group the container from applySplashAd is used. The one used becomes the
        // container for later events.
        if (null == viewGroup) {
            viewGroup = container;
        }
        AvdLogUtil.logd(TAG, "showAd: " + viewGroup + ", " + splashAd);
        if (null == splashAd || null == viewGroup || !splashAd.isAdReady()) {
            return;
        }
        container = viewGroup;
        // Anything already in the container is removed before the SDK draws the splash into it.
        viewGroup.removeAllViews();
        Map<String, Object> map = new HashMap<>();
        map.put("adView", viewGroup);
        sendEvent(1004, map);
        // The activity is null when the container's context is not an Activity, and it is passed
        // on as is.
        Activity activity = viewGroup.getContext() instanceof Activity ? (Activity) viewGroup.getContext() : null;
        splashAd.show(activity, viewGroup);
    }

    @Override
    public void destory() {
        super.destory();
        if (null != splashAd) {
            splashAd.onDestory();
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
        // Only an AvdSplashCallBackImp gets coded events; a plain AvdSplashCallBack hears only
        // onAdDismissed.
        if (null == callBack || !(callBack instanceof AvdSplashCallBackImp)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("adId", splashId);
        map.put("adPlat", rootFactory.getAdPlatId());
        if (null != extra) {
            map.putAll(extra);
        }
        ((AvdSplashCallBackImp) callBack).onAdHandle(type, map);
    }
}
