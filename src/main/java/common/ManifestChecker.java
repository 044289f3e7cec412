package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Whether the app's manifest asks for what the own ad library needs to request ads: the internet permission. */
public final class ManifestChecker {

    private ManifestChecker() {
    }

    public static boolean hasRequiredPermissions(Context context) {
        // With no context, the permissions cannot be read, so the answer is no.
        if (context == null) {
            return false;
        }
        try {
            // Without GET_PERMISSIONS, requestedPermissions is never filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // Null when the manifest requests no permissions at all.
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.INTERNET.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
