/*
 * Creates iFlytek ad objects for two platform ids and starts the iFlytek SDK once per factory
 * instance. getAD picks an ad class from the platform id (154 or 155) and the ad type (1, 2 or 4)
 * and returns null for any other pair. initSDK and initSdk share the same one-time guard, and the
 * time spent is reported to AvdLogUtil.
 */
package com.android.app.content.avds.ifly;

import android.content.Context;
import android.os.SystemClock;

import ad.iflyinterstitial.IflyInterstitialAvd;
import ad.iflyinterstitial.IflyNativeAvd;
import ad.iflyinterstitial.IflyInterstitialAd;
import ad.iflyinterstitial.IflyRenderSplashAd;
import ad.iflyinterstitial.IflySplashAvd;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.util.AvdLogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.lormeno.priory.IFLYAdSDK;
import com.lormeno.priory.config.Version;

import java.util.Map;

public class IFlyFactory extends AvdsFactory {
    private static final String TAG = "IflyFactory";
    private boolean mHasInit;
    private IFlyFactory(Context context) {
        super(context);
        version = "7";
    }

    public static IFlyFactory getInstance(Context context) {
        // Each call builds a new factory, so the mHasInit guard in initSDK applies only to that
        // instance.
        return new IFlyFactory(context);
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public <T> T getAD(int adType) {
        return getAD(adType, null);
    }

    public void initSDK(final Context context) {
        AvdLogUtil.logd(TAG, " initSDK: appId=" + AvdIdManager.getAppId(context, 154, "") + ", " + Version.getVersion() + ", " + mHasInit + ", " + CommonData.getOaid());
        if (mHasInit) {
            return;
        }
        final long startTime = SystemClock.elapsedRealtime();
        // The flag is set before start is called, so a later call returns early even if start
        // fails.
        mHasInit = true;
        IFLYAdSDK.initWithoutStart(context);
        IFLYAdSDK.start(new IFLYAdSDK.OnStartListener() {
            @Override
            public void onStartFailed(int i, String s) {
                AvdLogUtil.loge(TAG, "start fail:code=" + i + "msg =" + s);
            }

            @Override
            public void onStartSuccess() {
                long diffTime = SystemClock.elapsedRealtime() - startTime;
                AvdLogUtil.logd(TAG, "onStartSuccess: initSDK_diffTime = " + diffTime);
                AvdLogUtil.reportInitDiffTime(154, diffTime);
            }
        });

        // This measures only the time until start returns; the time until startup completes is
        // reported separately in onStartSuccess.
        long diffTime = SystemClock.elapsedRealtime() - startTime;
        AvdLogUtil.reportInitTime(154, diffTime);
    }

    @Override
    public void initSdk(Context context) {
        initSDK(context);
    }

    @Override
    public void resumAd() {
        super.resumAd();
    }

    @Override
    public boolean setPersonalStatus(boolean showPersonal) {
        // The flag is inverted: showPersonal true passes 0 and false passes 1. The method returns
        // true in every case.
        int personalised = !showPersonal ? 1 : 0;
        IFLYAdSDK.setPersonalizedState(personalised);
        return true;
    }

    @Override
    public <T> T getAD(int adType, Map<String, Object> map) {
        int adPlatId = getAdPlatId();
        // Platform 154 returns IflyInterstitialAvd and IflySplashAvd for types 2 and 4, while 155
        // returns IflyInterstitialAd and IflyRenderSplashAd; both use IflyNativeAvd for type 1.
        if (adPlatId == 154) {
            if (adType == 1) {
                return (T) new IflyNativeAvd(this);
            } else if (adType == 2) {
                return (T) new IflyInterstitialAvd(this);
            } else if (adType == 4) {
                return (T) new IflySplashAvd(this);
            }
        } else if (adPlatId == 155) {
            if (adType == 1) {
                return (T) new IflyNativeAvd(this);
            } else if (adType == 2) {
                return (T) new IflyInterstitialAd(this);
            } else if (adType == 4) {
                return (T) new IflyRenderSplashAd(this);
            }
        }
        // Any other platform id or ad type returns null, and the unchecked cast means a caller
        // assigning to the wrong type fails only at use.
        return null;
    }
}
