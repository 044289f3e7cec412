/*
 * Supplies this vendor's notification and permission screens as GuideTarget descriptions, keyed by
 * an integer permission type, plus a fixed ROM tag. The private constructor leaves getInstance as
 * the only way to obtain the object, which is held lazily by a nested holder class.
 */
package com.mibelor.dualaid.interstitial;

/**
 * Oppo打开对应权限的方法
 */
public class OppoPermissionProvider extends AppPermissionProvider {

    private static class PermissionHolder {
        private static final OppoPermissionProvider INSTANCE = new OppoPermissionProvider();
    }

    private OppoPermissionProvider() {

    }

    public static OppoPermissionProvider getInstance() {
        return PermissionHolder.INSTANCE;
    }

    @Override
    public GuideTarget getTarget(int type) {
        // Type 1 opens the notification-center activity with a notification hint resource. Types 4
        // and 5 both build the same privacy-permission activity target. Every other type,
        // including 2 and 3, returns null, so callers must check before using the result.
        switch (type) {
            case 1:
                GuideTarget guideTarget1 = new GuideTarget("com.coloros.notificationmanager", "com.coloros.notificationmanager.NotificationCenterActivity"
                        , "oppo_r9_notification_permiss_prompt", "");
                return guideTarget1;
            case 4:
                GuideTarget guideTarget2 = new GuideTarget("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity"
                        , "vivo_assistance_prop", "");
                return guideTarget2;
            case 5:
                GuideTarget guideTarget3 = new GuideTarget("com.coloros.safecenter", "com.coloros.privacypermissionsentry.PermissionTopActivity"
                        , "vivo_assistance_prop", "");
                return guideTarget3;
            default:
                return null;
        }
    }

    @Override
    public String getRomTag() {
        return "oppo r9";
    }
}
