package device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The device values that the account requests send, next to {@link DeviceInfo}. */
public class DeviceUtil {

    public static String getAndroidVersion() {
        return DeviceInfo.getAndroidVersion();
    }

    public static int getSdkVersion() {
        return DeviceInfo.getApiLevel();
    }

    public static String getModel() {
        return DeviceInfo.getModel();
    }

    public static String getScreenSize(Context context) {
        return DeviceInfo.getScreenSize(context);
    }

    /** "wifi", "mobile", or "none". */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than wifi, such as ethernet, reports "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
