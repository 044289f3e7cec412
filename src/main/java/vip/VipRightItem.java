package vip;

import android.content.Context;

/**
 * The VIP-rights feature of the main process. It stays off: nothing in this build grants it.
 */
public final class VipRightItem {
    private VipRightItem() {
    }

    public static boolean isEnabled(Context context) {
        return false;
    }
}
