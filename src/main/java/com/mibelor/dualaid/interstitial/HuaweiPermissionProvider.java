/*
 * Supplies this vendor's system-manager permission screens as GuideTarget descriptions, keyed by
 * an integer permission type, plus a fixed ROM tag. The single shared instance comes from a holder
 * class, which the JVM initialises on the first getInstance call.
 */
package com.mibelor.dualaid.interstitial;

/**
 * 华为打开对应权限的方法
 */
public class HuaweiPermissionProvider extends AppPermissionProvider {

    private static class PermissionHolder {
        private static final HuaweiPermissionProvider INSTANCE = new HuaweiPermissionProvider();
    }

    public static HuaweiPermissionProvider getInstance() {
        return PermissionHolder.INSTANCE;
    }

    @Override
    public GuideTarget getTarget(int type) {
        // Types 3, 4 and 5 all open the same permission-manager activity. Type 3 passes an extra
        // fifth resource name, and 4 and 5 are identical. Any other type returns null, so callers
        // must handle a missing target.
        switch (type) {
            case 3:
                return new GuideTarget("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity", "applist_permission_hint", "", "applist_default");
            case 4:
                return new GuideTarget("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity", "vivo_assistance_prop", "");
            case 5:
                return new GuideTarget("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity", "vivo_assistance_prop", "");
            default:
                return null;
        }
    }

    @Override
    public String getRomTag() {
        return "bnd-al10";
    }
}
