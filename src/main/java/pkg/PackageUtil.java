package pkg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package manager look-ups that answer null instead of throwing for a package that is not
 * installed.
 */
public final class PackageUtil {
    private PackageUtil() {
    }

    /**
     * withSignatures also asks for the signing certificates.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, boolean withSignatures) {
        try {
            int flags = withSignatures ? PackageManager.GET_SIGNATURES : 0;
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
