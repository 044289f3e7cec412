/*
 * Supplies guide-target data for one device tag through the shared AppPermissionProvider
 * interface, as a single lazily held instance. Only guide type 4 yields a target, built from a
 * fixed package name, the current device info and a fixed property key. Every other type gives
 * null, so callers must handle a null target.
 */
package com.mibelor.dualaid.ad.banner;

import com.galtenor.kxqp.util.DeviceUtil;
import com.mibelor.dualaid.interstitial.AppPermissionProvider;
import com.mibelor.dualaid.interstitial.GuideTarget;

public class NubiaProvider extends AppPermissionProvider {


    public static NubiaProvider getInstance() {
        return NubiaProvider.SingletonHolder.getInstance();
    }

    @Override
    public String getRomTag() {
        return "nx531j";
    }

    @Override
    public GuideTarget getTarget(int type) {
        GuideTarget guideTarget = null;
        switch (type) {
            case 4:
                guideTarget = new GuideTarget("cn.nubia.security2", DeviceUtil.getInstance().getDeviceInfo(), "vivo_assistance_prop", "");
                break;
        }
        return guideTarget;
    }

    private NubiaProvider() {
    }

    public static class SingletonHolder {
        /**
         * Initialized when SingletonHolder is first loaded, so the JVM's class-loading guarantees
         * give one instance without explicit locking.
         */
        public static final NubiaProvider instance = new NubiaProvider();

        public static NubiaProvider getInstance() {
            return instance;
        }
    }
}
