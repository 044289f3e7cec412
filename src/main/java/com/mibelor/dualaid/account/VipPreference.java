package com.mibelor.dualaid.account;

import android.content.Context;

import com.mibelor.dualaid.common.SpM;

/**
 * The switch that puts the member offer (UsageTracker.requestVipCheck) before the pay dialog when
 * a second space's app starts for someone who hasn't paid; kept in the "vip_config" preferences,
 * off unless stored.
 */
public class VipPreference {

    private static final VipPreference INSTANCE = new VipPreference();

    public static VipPreference getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(Context context) {
        return SpM.getBoolean(context, "vip_config", "vip_check_enabled", false);
    }
}
