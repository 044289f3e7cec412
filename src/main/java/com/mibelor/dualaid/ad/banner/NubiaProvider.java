package com.mibelor.dualaid.ad.banner;

import com.galtenor.kxqp.util.DeviceUtil;

public class NubiaProvider extends BaseProvider {


    public static NubiaProvider getInstance() {
        return NubiaProvider.SingletonHolder.getInstance();
    }

    @Override
    public String getTag() {
        return "nx531j";
    }

    @Override
    public AppInfo getProp(int type) {
        AppInfo appInfo = null;
        switch (type) {
            case 4:
                // Only type 4 yields an entry; every other type falls through and returns null, so
                // callers must handle null.
                appInfo = new AppInfo("cn.nubia.security2", DeviceUtil.getInstance().getDeviceInfo(), "vivo_assistance_prop", "");
                break;
        }
        return appInfo;
    }

    private NubiaProvider() {
    }

    /**
     * The nested holder creates the instance when the class is initialised, and the JVM guarantees
     * that happens once.
     */
    public static class SingletonHolder {
        public static final NubiaProvider instance = new NubiaProvider();

        public static NubiaProvider getInstance() {
            return instance;
        }
    }
}
