package com.android.app.content.avds.jrttnew;

import android.content.Context;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.util.AvdLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Ad factory of the Pangle platform (jrttnew; InitFactory builds it for 31, 85 and 37..49): it sets
 * up the SDK through JrttNewAdManagerHolder and builds the ad objects for each ad type code.
 */
public class JrttNewFactory extends AvdsFactory {

    private static final String TAG = "JrttNewFactory";

    /** One factory per platform id, so that each keeps its own id; the SDK behind them is one. */
    private static final Map<Integer, JrttNewFactory> FACTORIES = new HashMap<>();

    private JrttNewFactory(Context context) {
        super(context);
    }

    public static JrttNewFactory getInstance(Context context) {
        // Without a platform id, the factory of platform 31 is used.
        return getInstance(context, 31);
    }

    /**
     * The context of a platform's first call is kept.
     */
    public static synchronized JrttNewFactory getInstance(Context context, int adPlatId) {
        AvdLogUtil.logd(TAG, "JrttNewFactory getInstance " + adPlatId);
        // Guarded by the synchronized method, since FACTORIES is a plain HashMap.
        JrttNewFactory factory = FACTORIES.get(adPlatId);
        if (factory == null) {
            factory = new JrttNewFactory(context);
            FACTORIES.put(adPlatId, factory);
        }
        return factory;
    }

    @Override
    public void initSdk(Context context) {
        JrttNewAdManagerHolder.initSdk(context);
    }

    @Override
    public <T> T getAD(int adType) {
        return getAD(adType, null);
    }

    /**
     * 1 native template, 2 interstitial, 4 splash, 7 reward, 8 reward of the parallel pull;
     * any other code returns null.
     */
    @Override
    public <T> T getAD(int adType, Map<String, Object> params) {
        AvdLogUtil.logd(TAG, "getAD  type>>>" + adType + ", " + params);
        // Only type 1 receives params. The unchecked cast means a caller expecting the wrong type
        // gets ClassCastException at its own assignment.
        switch (adType) {
            case 1:
                return (T) new JrttNewNativeTempletAd(this, params);
            case 2:
                return (T) new JrttNewInterstitialAvd(this);
            case 4:
                return (T) new JrttNewSplashAd(this);
            case 7:
                return (T) new JrttNewRewardAvd(this);
            case 8:
                return (T) new JrttNewRewardParallelAvd(this);
            // Codes 10 and 11 also build ads, JrttNewNativeIconAd and JrttNewCenterNativeAd.
            case 10:
                return (T) new JrttNewNativeIconAd(this);
            case 11:
                return (T) new JrttNewCenterNativeAd(this);
            default:
                break;
        }
        return null;
    }
}
