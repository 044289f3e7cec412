/*
 * Hands out rendered ad objects by slot type and passes SDK setup and the personal-status flag to
 * the shared JingdongFactory singleton. getInstance builds one lazy singleton but sets it back to
 * null whenever the native library fails to load, so callers get null in that case. initSdk runs
 * the base init, then gives JingdongFactory the application and context for its one-time SDK init.
 */
package com.android.app.content.jingdong;

import android.content.Context;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.util.AvdLogUtil;

import java.util.Map;

import ad.jd.JdRenderNativeAvd;
import ad.jd.JdRenderSplashAvd;
import ad.jd.RenderInterstitialAd;

public class JDRenderFactory extends AvdsFactory {

    private static JDRenderFactory factory;
    private static final String TAG = "JDRenderFactory";

    private static boolean isInit = false;
    private static boolean persionalStatus = true;

    private JDRenderFactory(Context context) {
        super(context);
        version = "60";
    }

    public static JDRenderFactory getInstance(Context context) {

        if (factory == null) {
            synchronized (JDRenderFactory.class) {
                if (factory == null) {
                    factory = new JDRenderFactory(context);
                }
            }
        }
        if (JingdongFactory.checkLibraryLoad()) {
            return factory;
        }
        // A failed library load clears the singleton, so the next call builds a fresh instance and
        // tries the load again.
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

        // Uses the base class's applictionContext, not the argument; a null result means the
        // native library did not load, and SDK init is skipped.
        JingdongFactory factory = JingdongFactory.getInstance(applictionContext);
        if (factory != null) {
            factory.setApplication(super.getApplication());
            factory.initJingdong(context);
        }

    }

    @Override
    public <T> T getAD(int type) {
        return this.getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> params) {
        AvdLogUtil.logd(TAG, "getAD  type>>>" + type + ", " + params);
        // Type 1 builds JdRenderNativeAvd with params, 2 builds RenderInterstitialAd, 4 builds
        // JdRenderSplashAvd; any other type yields null.
        switch (type) {
            case 1:
                return (T) new JdRenderNativeAvd(this, params);
            case 2:
                return (T) new RenderInterstitialAd(this);
            case 4:
                return (T) new JdRenderSplashAvd(this);
            default:
                return null;
        }
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        // The flag is stored statically in JingdongFactory, where its location callback reads it.
        return JingdongFactory.getInstance(applictionContext).setPersonalStatus(status);
    }

}
