/*
 * Singleton permission provider for one ROM tag. getTarget maps a request kind to the package,
 * activity and two extra strings of a guide screen, and returns null for unsupported kinds.
 */
package com.mibelor.dualaid.interstitial;

public class VivoX6aPermissionProvider extends AppPermissionProvider {

    /**
     * The holder class is loaded only on the first getInstance call, so the instance is created
     * lazily with thread safety from class initialisation.
     */
    private static class InstanceHolder {
        private static final VivoX6aPermissionProvider INSTANCE = new VivoX6aPermissionProvider();
    }

    public static VivoX6aPermissionProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private VivoX6aPermissionProvider() {
        super();
    }

    @Override
    public String getRomTag() {
        return "vivo x6a";
    }

    @Override
    public GuideTarget getTarget(int howToGetIt) {
        // Kinds 4 and 5 share one target and kind 2 has its own. Any other value returns null,
        // which callers must handle.
        switch (howToGetIt) {
            case 4:
            case 5:
                return new GuideTarget(
                        "com.iqoo.secure",
                        "com.iqoo.secure.MainGuideActivity",
                        "vivo_assistance_prop",
                        "");
            case 2:
                return new GuideTarget(
                        "com.iqoo.powersaving",
                        "com.iqoo.powersaving.PowerSavingManagerActivity",
                        "vivo_x6_charge_permiss_prompt",
                        "");
            default:
                break;
        }
        return null;
    }
}
