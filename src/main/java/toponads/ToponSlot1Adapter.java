package toponads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.util.AvdLogUtil;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;

import java.util.HashMap;
import java.util.Map;

/**
 * TopOn native (feed) ad (ad type 1) for platforms 112, 113 and 125. The SDK renders the ad; it is
 * handed to the caller in a container of its own. With an {@link AvdCallBackImp} the events are
 * codes with "tongji_data" and "ad_id": 100 request, 101 loaded, 102 shown ("ad_view"), 103 click,
 * 105 error ("ERROR_CODE"), 107 exposure; a plain {@link AvdCallBack} gets onAdLoaded, onAdclick
 * and onError.
 */
public class ToponSlot1Adapter extends NativeAvd {
    private static final String TAG = "ToponNative";

    public String adId;
    public ATNative atNative;
    public NativeAd nativeAd;
    public ViewGroup adRootView;
    public Avds_TongjiData tongjiData;

    public ToponSlot1Adapter(AvdsFactory factory) {
        super(factory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        // The base class may leave context null; the application context serves until setContext
        // gives a real one.
        if (context == null) {
            context = factory.getApplictionContext();
        }
        // This is a statistics record of type 1 for this platform, sent with every event.
        tongjiData = new Avds_TongjiData(1, factory.getAdPlatId());
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack) {
        // Only a request whose params carry "adId" sets supportParallel back to true.
        supportParallel = false;
        applyNativeAd(context, callBack, null);
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBack callBack, Map<String, Object> params) {
        // Without a callback nothing is requested and no event is sent.
        if (callBack == null) {
            return;
        }
        setContext(context);
        setCallback(callBack);
        // An "adId" in params wins. Otherwise the id from an earlier request is kept, and only an
        // empty id is looked up.
        if (params != null && params.get("adId") != null) {
            adId = String.valueOf(params.get("adId"));
            supportParallel = true;
        }
        if (TextUtils.isEmpty(adId)) {
            adId = AvdIdManager.getBannerId(context, rootFactory.getAdPlatId(), "");
        }
        tongjiData.bannerId = adId;
        AvdLogUtil.logd(TAG, "applyNativeAd: adId = " + adId + ", " + rootFactory.getAdPlatId());
        // The request event goes out before the empty-id check, so every 100 is followed by a 101
        // or a 105.
        sendHandle(100, null);
        if (TextUtils.isEmpty(adId)) {
            handleError("adId is empty");
            return;
        }
        atNative = new ATNative(context, adId, new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                nativeAd = atNative.getNativeAd();
                if (nativeAd == null) {
                    handleError("onNativeAdLoaded: no ad");
                    return;
                }
                setLoadSuccessTime();
                // The eCPM is sent in hundredths, rounded; for example 1.234 becomes 123. "price"
                // is left out when this is zero or less.
                int price = (int) Math.round(nativeAd.getAdInfo().getEcpm() * 100);
                Map<String, Object> bundle = new HashMap<>();
                if (price > 0) {
                    bundle.put("price", price);
                }
                sendHandle(101, bundle);
                // showAd was called before the ad had arrived.
                if (mNeedShowAd) {
                    showAd();
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                handleError(adError.getCode() + ":" + adError.getDesc());
            }
        });
        atNative.makeAdRequest();
    }

    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        // The activity replaces the earlier context, so the view built in showAd uses the
        // activity.
        setContext(activity);
    }

    @Override
    public boolean cacheCanUse() {
        // A loaded ad stays usable for one hour, that is 3,600,000 ms.
        return nativeAd != null && cacheDiffTime() < 60 * 60 * 1000;
    }

    @Override
    public void showAd() {
        super.showAd();
        if (nativeAd == null) {
            // Shown as soon as the ad arrives.
            mNeedShowAd = true;
            return;
        }
        // This is cleared so that a later load does not show the ad a second time.
        mNeedShowAd = false;
        nativeAd.setNativeEventListener(new ATNativeEventListener() {
            @Override
            public void onAdImpressed(ATAdInfo adInfo) {
                sendHandle(107, null);
            }

            @Override
            public void onAdClicked(ATAdInfo adInfo) {
                // An AvdCallBackImp gets code 103; a plain callback gets onAdclick.
                if (callback instanceof AvdCallBackImp) {
                    sendHandle(103, null);
                } else if (callback != null) {
                    callback.onAdclick(tongjiData);
                }
            }
        });
        View adView = nativeAd.renderAdView(context);
        // A new container is made on every show; the SDK's view is placed in it at full width.
        adRootView = new FrameLayout(context);
        adRootView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (callback instanceof AvdCallBackImp) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("ad_view", adRootView);
            sendHandle(102, bundle);
        } else if (callback != null) {
            callback.onAdLoaded(adRootView, tongjiData);
        }
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destory();
            nativeAd = null;
        }
    }

    /**
     * The error code is always -1; the text goes under "errorMsg".
     */
    public final void handleError(String error) {
        AvdLogUtil.logd(TAG, "handleError: " + error);
        if (callback instanceof AvdCallBackImp) {
            Map<String, Object> bundle = new HashMap<>();
            bundle.put("ERROR_CODE", -1);
            bundle.put("errorMsg", error);
            sendHandle(105, bundle);
        } else if (callback != null) {
            callback.onError(error, -1);
        }
    }

    /**
     * Only an AvdCallBackImp hears coded events; plain callbacks get nothing from here.
     */
    public final void sendHandle(int type, Map<String, Object> extra) {
        if (!(callback instanceof AvdCallBackImp)) {
            return;
        }
        Map<String, Object> bundle = new HashMap<>();
        bundle.put("tongji_data", tongjiData);
        bundle.put("ad_id", adId);
        if (extra != null) {
            bundle.putAll(extra);
        }
        ((AvdCallBackImp) callback).onHandle(type, bundle);
    }
}
