/*
 * A singleton permission provider, created on first getInstance call through a holder class. Its
 * only guide target is for type 2: an activity in a power-saving package, with a prompt key and an
 * empty last field. Every other type gets null, and its ROM tag is "v2001a".
 */
package com.mibelor.dualaid.interstitial;

import android.util.Log;

public class VivoX50PermissionProvider extends AppPermissionProvider {
    private VivoX50PermissionProvider() {
    }

    public static VivoX50PermissionProvider getInstance() {
        return VivoX50PermissionProvider.InstanceHolder.instance;
    }

    @Override
    public GuideTarget getTarget(int type) {
        Log.d("VIVO_X50","getTarget: "+type);
        switch (type) {
            case 2:
                return new GuideTarget("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity", "vivo_x50_charge_permiss_prompt", "");
        }
        return null;
    }

    @Override
    public String getRomTag() {
        return "v2001a";
    }

    private static class InstanceHolder {
        private static final VivoX50PermissionProvider instance = new VivoX50PermissionProvider();
    }
}
