package app.common;

import android.content.Context;
import android.os.Build;

/** Whether the app may install packages (the "install unknown apps" right from Android 8 on). */
public class InstallPermissions {

    public static boolean canInstall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        // Before Android 8 there is no per-app right to check, so installing counts as allowed.
        return true;
    }
}
