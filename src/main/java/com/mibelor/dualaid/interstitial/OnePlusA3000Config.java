/*
 * Lazily created singleton, built through the holder class. It reports its ROM tag string and,
 * only for mode 4, a GuideTarget naming a fixed security package and activity. Every other mode
 * gets null.
 */
package com.mibelor.dualaid.interstitial;

public class OnePlusA3000Config extends AppPermissionProvider {
    private OnePlusA3000Config() {
    }

    private static class InstanceHolder {
        private static final OnePlusA3000Config instance = new OnePlusA3000Config();
    }

    public static OnePlusA3000Config getInstance() {
        return InstanceHolder.instance;
    }


    @Override
    public String getRomTag() {
        return "oneplus a3000";
    }

    @Override
    public GuideTarget getTarget(int mode) {
        if (mode != 4) {
            return null;
        }
        return new GuideTarget("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity", "qihu_assistance_prop", "");
    }
}
