/*
 * Loads a native library, initializes the JD ad SDK once with an app id and a privacy controller,
 * and hands out ad objects chosen by platform id and slot type. getInstance(Context) keeps one
 * lazy singleton but clears it when the library fails to load. getInstance(Context, int) keeps a
 * separate instance per id and does no load check. The static personalStatus flag, set through
 * setPersonalStatus, is read by the controller's location callback, and the static isInit flag
 * guards SDK init across every instance.
 */
package com.android.app.content.jingdong;

import android.content.Context;
import android.os.SystemClock;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.util.AvdLogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;
import com.jd.ad.sdk.bl.initsdk.JADPrivateController;
import com.jd.ad.sdk.bl.initsdk.JADYunSdk;
import com.jd.ad.sdk.bl.initsdk.JADYunSdkConfig;

import java.util.HashMap;
import java.util.Map;

import ad.jd.JDInsertRender;
import ad.jd.JDInsertRenderSplash;
import ad.jd.JDSplashRenderInsert;
import ad.jd.JdInterstitialAd;
import ad.jd.JdNativeAvd;
import ad.jd.JdRenderSplashAd;
import ad.jd.JdSplashAvd;

import jd88.Jd88InterstitialAd;
import jd88.Jd88NativeAd;

/**
 * @Description : 京东平台接入
 */
public class JingdongFactory extends AvdsFactory {

    private static JingdongFactory factory;
    private static final String TAG = "JingdongFactory";

    private static boolean isInit = false;
    private static boolean personalStatus = true;

    private JingdongFactory(Context context) {
        super(context);
        version = "60";
    }

    /**
     * Calls System.loadLibrary on every call; any Throwable, such as UnsatisfiedLinkError, is
     * printed and reported as false rather than thrown.
     */
    public static boolean checkLibraryLoad() {
        try {
            System.loadLibrary("ane");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The anonymous controller reads personalStatus each time isCanUseLocation is called, not when
     * it is built, and returns the OAID looked up from the captured context.
     */
    private static JADPrivateController createCustomController(Context context) {
        JADPrivateController privateController = new JADPrivateController() {
            @Override
            public boolean isCanUseLocation() {
                // The base result is discarded; only personalStatus decides the answer.
                super.isCanUseLocation();
                AvdLogUtil.logd(TAG, "isCanUseLocation: " + personalStatus);
                return personalStatus;
            }

            @Override
            public String getOaid() {
                String oaid = DualaidApkInfoUser.getOAID(context);
                AvdLogUtil.logd(TAG, "getOaid: " + oaid);
                return oaid;
            }
        };
        return privateController;
    }

    public static JingdongFactory getInstance(Context context) {

        if (factory == null) {
            synchronized (JingdongFactory.class) {
                if (factory == null) {
                    factory = new JingdongFactory(context);
                }
            }
        }
        // Runs the load check on every call, even when the singleton already exists.
        if (checkLibraryLoad()) {
            return factory;
        }
        factory = null;
        return factory;
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public void initSdk(Context context) {
        super.initSdk(context);

        initJingdong(context);
    }

    public void initJingdong(Context applictionContext) {
        // isInit is set before the SDK call so repeat calls skip init, and it is reset on any
        // failure so a later call can retry. Being static, it is shared by the singleton and the
        // per-id instances.
        if (!isInit) {
            isInit = true;
            long start = SystemClock.elapsedRealtime();
            // The app id is looked up for platform 70, with an empty string as the default.
            String appId = AvdIdManager.getAppId(applictionContext, 70, "");
            AvdLogUtil.logd(TAG, "initJingdong: " + appId + ", " + JADYunSdk.getSDKVersion());
            JADYunSdkConfig config = new JADYunSdkConfig.Builder().setAppId(appId)
                    .setEnableLog(CommonData.DEBUG_AD_LOG)
                    .setPrivateController(createCustomController(applictionContext))
                    .build();
            try {
                // Uses the application from the base class rather than the passed context.
                JADYunSdk.init(super.getApplication(), config);
                // The measured time covers the app id lookup, config build and init; for example,
                // start 1000 ms and end 1250 ms reports 250 to both reporters.
                long initSDK_diffTime = SystemClock.elapsedRealtime() - start;
                AvdLogUtil.logd(TAG, "initSDK_diffTime = " + initSDK_diffTime);
                AvdLogUtil.reportInitTime(70, initSDK_diffTime);
                AvdLogUtil.reportInitDiffTime(70, initSDK_diffTime);
            } catch (Error ignored) {
                isInit = false;
                ignored.printStackTrace();
            } catch (Throwable e) {
                isInit = false;
                e.printStackTrace();
            }
        }
    }

    @Override
    public <T> T getAD(int type) {
        return this.getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> params) {
        AvdLogUtil.logd(TAG, "getAD  type>>>" + type + ", " + params);
        // The platform id picks the SDK variant, and within it slot type 1, 2 or 4 picks the
        // class. Any pair with no case, such as platform 89 with type 4 or an unknown platform id,
        // falls out of the switch to null.
        int adPlatId = getAdPlatId();
        if (adPlatId == 70) {
            switch (type) {
                case 1:
                    return (T) new JdNativeAvd(this, params);
                case 2:
                    return (T) new JdInterstitialAd(this);
                case 4:
                    return (T) new JdSplashAvd(this);
            }
        } else if (adPlatId == 79) {
            switch (type) {
                case 4:
                    return (T) new JDInsertRenderSplash(this);
                case 2:
                    return (T) new JDInsertRender(this);
            }
        } else if (adPlatId == 89) {
            switch (type) {
                case 2:
                    return (T) new JDSplashRenderInsert(this);
            }
        } else if (adPlatId == 88) {
            switch (type) {
                case 1:
                    return (T) new Jd88NativeAd(this, params);
                case 2:
                    return (T) new Jd88InterstitialAd(this);
            }
        } else if (adPlatId == 90) {
            switch (type) {
                case 1:
                    return (T) new jd90.Jd90NativeAd(this, params);
                case 2:
                    return (T) new jd90.Jd90InterstitialAd(this);
                case 4:
                    return (T) new JdRenderSplashAd(this);
            }
        }
        return null;
    }

    @Override
    public String getJarVersion() {
        return version;
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        // Always returns true; the static flag affects every instance, including the per-id ones.
        super.setPersonalStatus(status);
        JingdongFactory.personalStatus = status;
        return true;
    }

    /**
     * Keyed by ad id; this class has no code that removes entries.
     */
    private static Map<Integer, JingdongFactory> adsFactoryMap = new HashMap<>();

    /**
     * Unlike getInstance(Context), this never checks the native library, so once an entry exists
     * it is always returned.
     */
    public static JingdongFactory getInstance(Context context, int adId) {
        if (adsFactoryMap.get(adId) == null) {
            synchronized (JingdongFactory.class) {
                if (adsFactoryMap.get(adId) == null) {
                    adsFactoryMap.put(adId, new JingdongFactory(context));
                }
            }
        }
        AvdLogUtil.logd(TAG, "getInstance: " + adId + ", " + adsFactoryMap.get(adId));
        return adsFactoryMap.get(adId);
    }

}
