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

    /**
     * The package of the apk file at path, with its signatures and its paths set to the file; null
     * when there is no readable apk there.
     */
    public static PackageInfo getArchiveInfo(Context context, String path) {
        // No try here: only a null answer becomes null.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        // An archive's applicationInfo has no source paths of its own; pointing them at the file
        // lets its icon and label be loaded.
        info.applicationInfo.sourceDir = path;
        info.applicationInfo.publicSourceDir = path;
        return info;
    }

    public static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
}
