/*
 * Provides one shared factory that starts the ad SDK and turns numeric ad type codes into ad
 * objects bound to itself. getInstance creates the instance lazily under a class lock, keeping the
 * context from the first call and ignoring later ones. initSdk looks up the app id under key 17
 * and passes it to GdtManager, and getJarVersion reports ver as a string.
 */
package com.android.app.content.avds.guangdiantongnew;

import android.content.Context;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.util.AvdLogUtil;

import java.util.Map;

public class GdtnewFactory extends AvdsFactory {

    private static final String TAG = "GdtnewFactory";

    public static final int ver = 138;

    private static GdtnewFactory factory;

    protected String version = String.valueOf(ver);

    private GdtnewFactory(Context context) {
        super(context);
    }

    public static GdtnewFactory getInstance(Context context) {
        AvdLogUtil.logd(TAG, "GdtnewFactory  getInstance");
        if (factory == null) {
            synchronized (GdtnewFactory.class) {
                if (factory == null) {
                    factory = new GdtnewFactory(context);
                }
            }
        }
        return factory;
    }

    @Override
    public void initSdk(Context context) {

        String appId = AvdIdManager.getAppId(context, 17, "");
        AvdLogUtil.logd(TAG, "GdtnewFactory: appId = " + appId);
        GdtManager.initSdk(context, appId);
    }

    @Override
    public void destory() {

        super.destory();

    }

    @Override
    public <T> T getAD(int adType) {
        // Same as passing null params, which only reach the log.
        return getAD(adType, null);
    }

    @Override
    public <T> T getAD(int adType, Map<String, Object> params) {
        AvdLogUtil.logd(TAG, "getAD  type>>>" + adType + ", " + params);
        // Codes 4, 2, 7, 8 and 9 each get a new ad object on every call, and any other code yields
        // null. The unchecked cast means a wrong T surfaces as a ClassCastException where the
        // caller uses the result.
        switch (adType) {
            case 4:
                return (T) new GdtNewSplashAvd(this);
            case 2:
                return (T) new GdtInterstitialAvd(this);
            case 7:
                return (T) new GdtNewRewardAd(this);
            case 8:
                return (T) new GdtNewRewardParallelAvd(this);
            case 9:
                return (T) new GdtNewHybridAd(this);
            default:
                break;
        }
        return null;
    }

    @Override
    public boolean setPersonalStatus(boolean onlyPersonalized) {
        super.setPersonalStatus(onlyPersonalized);
        // Stores the flag in the parent and passes it to GdtManager; the result is always true.
        GdtManager.setPersonalStatus(onlyPersonalized);
        return true;
    }


    @Override
    public String getJarVersion() {
        return version;
    }
}
