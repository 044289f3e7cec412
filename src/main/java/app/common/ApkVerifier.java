package app.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/** Whether a downloaded APK is whole: the file exists and the package manager can read it. */
public class ApkVerifier {

    public static boolean isComplete(Context context, String apkPath) {
        if (context == null || TextUtils.isEmpty(apkPath)) {
            return false;
        }
        File file = new File(apkPath);
        // An empty file counts as incomplete without asking the package manager.
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        // Null when the archive cannot be parsed, as with a download that was cut off.
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
    }
}
