package com.android.app.content.avds.gdttempletnativead_new;

import android.content.Context;

import com.android.app.content.avds.AvdIdManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.GdtManager;
import com.android.app.content.util.AvdLogUtil;

import java.util.Map;

/**
 * Factory of the GDT template native ads (platform 33): one shared instance, reached through
 * getInstance; its only ad type is the native template (1).
 */
public class GdtnewFactory extends AvdsFactory {

    private static final String TAG = "GdtTempletFactory";
    private static GdtnewFactory factory;
    /**
     * Reported as the factory's version string, "138".
     */
    public static final int ver = 138;

    private GdtnewFactory(Context context) {
        super(context);
        version = String.valueOf(ver);
    }

    public static GdtnewFactory getInstance(Context context) {
        if (factory == null) {
            synchronized (GdtnewFactory.class) {
                if (factory == null) {
                    // The first caller's context is kept for the life of the process; contexts
                    // passed later are ignored.
                    factory = new GdtnewFactory(context);
                }
            }
        }
        return factory;
    }

    @Override
    public <T> T getAD(int type) {
        // Without data the ad is created with a null map.
        return getAD(type, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getAD(int type, Map<String, Object> data) {
        AvdLogUtil.logd(TAG, "getAD  type>>>" + type + ", " + data);
        if (type == 1) {
            return (T) new GdtNativeTempletAd(this, data);
        }
        // Any type but 1 gives null, which BaseAdManager treats as no fill.
        return null;
    }

    @Override
    public void initSdk(Context context) {
        // The GDT app id is kept under platform 17 for every GDT platform.
        String appId = AvdIdManager.getAppId(context, 17, "");
        GdtManager.initSdk(context, appId);
    }

    @Override
    public boolean setPersonalStatus(boolean status) {
        // Always returns true, whatever the parent call returns.
        super.setPersonalStatus(status);
        GdtManager.setPersonalStatus(status);
        return true;
    }
}
