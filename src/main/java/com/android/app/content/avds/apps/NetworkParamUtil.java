package com.android.app.content.avds.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.swipe.GlobalConfig;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The network and device values that the ad and header requests carry: MAC address, network type,
 * screen density, the OPPO store's version and the ad platforms' names.
 */
public class NetworkParamUtil {

    /**
     * Checked in this order; the first installed package's version is returned.
     */
    private static final String[] OPPO_STORE_PACKAGES = {"com.heytap.market", "com.oppo.market"};

    /** The Wi-Fi MAC address, or "" when it cannot be read. */
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // A missing Wi-Fi service, connection info or address all give "" rather than null.
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** "wifi", "mobile", another connection's type name in lower case, or "none". */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // String.valueOf turns a null type name into "null" instead of throwing.
            return String.valueOf(info.getTypeName()).toLowerCase();
        } catch (Exception e) {
            return "none";
        }
    }

    /** The screen's density in dots per inch. */
    public static int getScreenDensity(Context context) {
        // Unlike the other getters, this one catches nothing, so a null context throws here.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The version code of the installed OPPO app store, 0 when there is none. */
    public static int getOppoStoreVersion(Context context) {
        for (String pkg : OPPO_STORE_PACKAGES) {
            try {
                // An absent package throws NameNotFoundException, and the loop moves on to the
                // next name.
                PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
                return info.versionCode;
            } catch (Exception ignored) {
                // not installed
            }
        }
        return 0;
    }

    /**
     * The name of ad platform adPlat from the ad client config ({"plat_name":[{"p":id,"n":name}]}),
     * or its number when the config does not name it.
     */
    public static String getAdPlatName(int adPlat) {
        // Without a global context the number is returned as text, so 33 gives "33".
        Context context = GlobalConfig.getContext();
        if (context != null) {
            String config = SpM.getString(context, "ad_client_config", "ad_plat_name", "");
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONArray names = new JSONObject(config).optJSONArray("plat_name");
                    // A config without a plat_name array skips the loop and falls back on the
                    // number.
                    for (int i = 0; names != null && i < names.length(); i++) {
                        JSONObject item = names.optJSONObject(i);
                        // The first entry with a matching p and a non-empty n is used; an entry
                        // without p reads as -1.
                        if (item != null && item.optInt("p", -1) == adPlat && !TextUtils.isEmpty(item.optString("n"))) {
                            return item.optString("n");
                        }
                    }
                } catch (Exception ignored) {
                    // not JSON: fall back on the number
                }
            }
        }
        return String.valueOf(adPlat);
    }
}
