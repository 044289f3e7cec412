package com.mibelor.dualaid.apk;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps the copy of an app's apk that the cloning engine installs from: one folder
 * a package under the app's files, "packages/&lt;pkg&gt;/".
 */
public class ApkLocator {

    /** The package's folder, ending in a separator (callers add "base.apk"). */
    public static String getDir(Context context, String pkg) {
        File dir = new File(new File(context.getFilesDir(), "packages"), pkg);
        // For pkg "a.b" this gives ".../files/packages/a.b/"; the folder itself is not created
        // here.
        return dir.getAbsolutePath() + File.separator;
    }
}
