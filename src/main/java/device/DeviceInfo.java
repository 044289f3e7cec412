package device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/** Facts about the device that the app sends along with its requests and reports. */
public class DeviceInfo {

    public static String getModel() {
        // Build.MODEL is passed on as it is, including null.
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPlatform() {
        return "android";
    }

    /** The Android ID. */
    public static String getAid(Context context) {
        // May be null when the system gives no id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Screen width and height in pixels, as "width*height". */
    public static String getScreen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // In pixels for the current orientation, e.g. "1080*2340" upright, so it swaps when the
        // screen rotates.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static String getScreenSize(Context context) {
        return getScreen(context);
    }
}
