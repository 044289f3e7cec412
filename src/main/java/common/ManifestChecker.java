package common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app holds what the own ad library needs to request ads: the internet permission. */
public final class ManifestChecker {

    private ManifestChecker() {
    }

    public static boolean hasRequiredPermissions(Context context) {
        return context != null && context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED;
    }
}
