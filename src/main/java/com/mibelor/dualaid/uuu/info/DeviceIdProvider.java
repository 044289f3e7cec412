package com.mibelor.dualaid.uuu.info;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.mibelor.dualaid.common.SpM;

import java.util.UUID;

/**
 * The device's identity and network state as the requests and reports carry them.
 */
public class DeviceIdProvider {
    /**
     * Returned by getDefaultChannel whenever no other channel is known.
     */
    private static final String DEFAULT_CHANNEL = "default";

    /** The channel the app was published in, when no other is known. */
    public static String getDefaultChannel() {
        return DEFAULT_CHANNEL;
    }

    public static String getModel() {
        // String.valueOf turns a missing model into "null" rather than passing null on.
        return String.valueOf(Build.MODEL);
    }

    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString can give null, so callers only ever see an empty string.
        return id == null ? "" : id;
    }

    /** The android id, or an id made once and kept when there is none. */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // Only reached without an android id. The generated id is stored so later calls return the
        // same one until the app's data is cleared.
        id = SpM.getString(context, "user_phone_info", "device_id", "");
        if (TextUtils.isEmpty(id)) {
            // 32 hex characters: a random UUID with its four dashes removed.
            id = UUID.randomUUID().toString().replace("-", "");
            SpM.putString(context, "user_phone_info", "device_id", id);
        }
        return id;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Being on wifi is not enough: the network must also be connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiNetwork(Context context) {
        return isWifiConnected(context);
    }
}
