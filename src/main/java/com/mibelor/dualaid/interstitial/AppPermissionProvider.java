package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

/**
 * Where the permission screens are on one phone model: each provider names its model (the ROM
 * tag, compared with the lowercase model name) and the guide target for each permission type
 * (1 notification, 3 app list, 4 and 5 background start).
 */
public abstract class AppPermissionProvider {

    private static final String TAG = "AppPermissionProvider";

    public abstract GuideTarget getTarget(int type);

    public abstract String getRomTag();

    /**
     * A new array on each call. Its order decides which provider getRomInfo picks when several
     * match the model.
     */
    private static AppPermissionProvider[] all() {
        return new AppPermissionProvider[]{
                HuaweiPermissionProvider.getInstance(),
                OppoPermissionProvider.getInstance(),
                VivoX50PermissionProvider.getInstance(),
                VivoX6aPermissionProvider.getInstance(),
                OnePlusA3000Config.getInstance(),
                PhoneModelProvider.getInstance(),
                com.mibelor.dualaid.ad.banner.NubiaProvider.getInstance()
        };
    }

    /**
     * The providers for this phone's model; empty when the model has none.
     */
    public static ArrayList<AppPermissionProvider> loadProviders(String channel) {
        // The model is compared as returned here, so each ROM tag must be written the same way
        // (lowercase).
        String model = PhoneModelUtil.getModel();
        ArrayList<AppPermissionProvider> providers = new ArrayList<>();
        for (AppPermissionProvider provider : all()) {
            // Exact, case-sensitive match. A null tag only matches a null model.
            if (TextUtils.equals(provider.getRomTag(), model)) {
                providers.add(provider);
            }
        }
        // The channel is only logged and plays no part in the choice.
        Log.d(TAG, "loadProviders: channel = " + channel + ", model = " + model + ", " + providers.size());
        return providers;
    }

    /**
     * {ROM tag} of the provider that covers this phone, or null when none does.
     */
    public static String[] getRomInfo(Context context) {
        ArrayList<AppPermissionProvider> providers = loadProviders(null);
        if (providers.isEmpty()) {
            // Null, not an empty array, when no provider covers the model.
            return null;
        }
        // The first match in all() order wins.
        return new String[]{providers.get(0).getRomTag()};
    }
}
