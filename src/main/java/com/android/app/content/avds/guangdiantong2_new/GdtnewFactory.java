/*
 * Singleton factory that creates this platform's ad objects and forwards SDK setup. getInstance
 * builds one shared instance, and getAD maps an integer type to a new splash, interstitial or
 * native feed object bound to this factory. initSdk and setPersonalStatus hand their work on to
 * GdtManager.
 */
package com.android.app.content.avds.guangdiantong2_new;

import android.content.Context;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.util.AvdLogUtil;

import java.util.Map;

public class GdtnewFactory extends AvdsFactory {

    private static final String TAG = "GdtnewFactory";
    private static GdtnewFactory factory;
    public static final int ver = 138;
    /**
     * Holds the text of ver, so getJarVersion returns "138".
     */
    protected String version = "" + ver;

    private GdtnewFactory(Context context) {
        super(context);
    }

    /**
     * Double-checked locking creates the instance once; the context of the first call is kept, and
     * contexts passed later are ignored.
     */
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
    public void destory() {
        super.destory();
    }

    @Override
    public <T> T getAD(int type) {
        AvdLogUtil.logd(TAG, "getAD  type>>>" + type);
        return getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> data) {
        AvdLogUtil.logd(TAG, "getAD  type>>>" + type + ", " + data);
        switch (type) {
            case 4:
                return (T) new GdtRenderSplash(this);
            case 2:
                return (T) new InterstitialRenderAvd(this);
            case 1:
                return (T) new GdtNativeFeedAd(this, data);
            default:
                //没有对应广告类型，返回null
                return null;
        }
    }

    @Override
    public String getJarVersion() {
        return version;
    }


    @Override
    public void initSdk(Context context) {
        String appId = AvdIdManager.getAppId(context, 17, "");
        AvdLogUtil.logd(TAG, "GdtnewFactory: appId = " + appId);
        GdtManager.initSdk(context, appId);
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        // Always reports success, after passing the flag to both the base factory and GdtManager.
        super.setPersonalStatus(status);
        GdtManager.setPersonalStatus(status);
        return true;
    }
}
