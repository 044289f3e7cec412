/*
 * Sets up the MobAdManager SDK and builds ad wrapper objects for ad platform 119. initSDK gets the
 * app id, starts the SDK, and reports two timings: how long the init call took and how long until
 * the success callback arrived. getAD turns an ad-type code into a wrapper built around this
 * factory. For interstitial and splash, it picks one of two classes based on getAdPlatId().
 * getInstance returns a new factory on every call instead of a shared one.
 */
package com.android.app.content.oppo;

import android.content.Context;
import android.os.SystemClock;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.util.AvdLogUtil;
import com.galtenor.kxqp.util.CommonData;
import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;

import java.util.Map;

import ads.OppoInterstitialAvd;
import ads.OppoNativeAd;
import ads.OppoRenderInterstitial;
import ads.OppoRenderSplashAd;
import ads.OppoSplashAd;

public class OppoFactory extends AvdsFactory {
    private static final String TAG = "OppoFactory";

    private OppoFactory(Context context) {
        super(context);
        version = "7";
    }

    /**
     * Each call builds a separate factory; nothing here caches or reuses instances.
     */
    public static OppoFactory getInstance(Context context) {
        return new OppoFactory(context);
    }

    public static void initSDK(final Context context) {
        final String appId = AvdIdManager.getAppId(context, 119, "");
        AvdLogUtil.logd(TAG, "initSDK: " + appId);
        // Only null stops initialization; any non-null id, whatever its content, is passed to
        // init.
        if (appId == null) {
            AvdLogUtil.logd(TAG, "initSDK: appId empty");
            return;
        }
        // One shared start point, so the callback's diffTime and the report below are both
        // measured from the same moment.
        final long startTime = SystemClock.elapsedRealtime();
        AvdLogUtil.logd(TAG, "initSDK: appId=" + appId
                + ", " + MobAdManager.getInstance().getSdkVerCode()
                + ", " + MobAdManager.getInstance().getSdkVerName()
                + ", debug = " + CommonData.DEBUG_AD_LOG);
        InitParams params = new InitParams.Builder()
                .setDebug(CommonData.DEBUG_AD_LOG)
                .build();
        MobAdManager.getInstance().init(context, appId, params, new IInitListener() {
            @Override
            public void onSuccess() {
                // Time from start to success, e.g. start at 1000 ms and callback at 1350 ms gives
                // 350.
                final long diffTime = SystemClock.elapsedRealtime() - startTime;
                AvdLogUtil.logd(TAG, "init success initSDK_diffTime = " + diffTime);
                AvdLogUtil.reportInitDiffTime(119, diffTime);
            }

            @Override
            public void onFailed(String s) {
                AvdLogUtil.logd(TAG, "onFailed: " + s);
            }
        });
        // Measured as soon as init returns, so this covers only the init call itself, unlike
        // diffTime in onSuccess.
        AvdLogUtil.reportInitTime(119, SystemClock.elapsedRealtime() - startTime);
    }

    /**
     * <h2>Description</h2>
     * 销毁广告资源
     **/
    @Override
    public void destory() {
        super.destory();
    }

    /**
     * 获取广告
     *
     * @param adInstance 广告类型
     */
    @Override
    public <T> T getAD(int adInstance) {
        // The two-argument overload never reads params, so passing null changes nothing.
        return getAD(adInstance, null);
    }

    /**
     * <h2>Description</h2>
     * 初始化sdk
     *
     * @param context 上下文参数
     **/
    @Override
    public void initSdk(Context context) {
        initSDK(context);
    }

    @Override
    public void resumAd() {
        super.resumAd();
    }

    /**
     * <h2>Description</h2>
     * 设置个性化推送是否可用
     *
     * @param isAllow 个性化数据 true 表示允许，false表示禁止
     **/
    @Override
    public boolean setPersonalStatus(boolean isAllow) {
        return true;
    }

    @Override
    public <T> T getAD(int adInstance, Map<String,Object> params) {
        // Any code other than 1, 2 or 4 returns null, so callers must check the result.
        switch (adInstance) {
            case 2:
                // Platform ids 119 and 121 get OppoInterstitialAvd; every other id, e.g. 120, gets
                // OppoRenderInterstitial.
                if (getAdPlatId() == 119 || getAdPlatId() == 121) {
                    return (T) new OppoInterstitialAvd(this);
                } else {
                    return (T) new OppoRenderInterstitial(this);
                }
            case 1:
                return (T) new OppoNativeAd(this);
            case 4:
                // Same platform split as case 2: 119 and 121 get OppoSplashAd, every other id gets
                // OppoRenderSplashAd.
                if (getAdPlatId() == 119 || getAdPlatId() == 121) {
                    return (T) new OppoSplashAd(this);
                } else {
                    return (T) new OppoRenderSplashAd(this);
                }
            default:
                return null;

        }
    }
}
