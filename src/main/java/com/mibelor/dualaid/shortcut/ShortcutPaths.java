package com.mibelor.dualaid.shortcut;

import android.content.Context;

import com.mibelor.dualaid.VersionManager;

import java.io.File;

/**
 * The folders that apps imported from the device storage are saved in (InitialData counts an
 * entry whose save path lies there as imported).
 */
public class ShortcutPaths {

    /** The folder of the apk of pkg imported for this app. */
    public static String getSavePath(Context context, String pkg) {
        // The context is set on the shared VersionManager before its root path is read.
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        // The result always ends in a separator, so a file name can be added straight after it.
        // Example: pkg "a.b" gives root + "game_res/3rd/import/a.b/".
        return versionManager.getDefaultCfgRootPath() + "game_res/3rd/import/" + pkg + File.separator;
    }

    /** The folder of the apk of pkg imported for the app ffhPkg (the app that it belongs to). */
    public static String getFfhSavePath(Context context, String pkg, String ffhPkg) {
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        // The folder sits inside ffhPkg's folder. Example: pkg "b" under ffhPkg "a" gives root +
        // "game_res/3rd/import/a/b/".
        return versionManager.getDefaultCfgRootPath() + "game_res/3rd/import/" + ffhPkg + File.separator
                + pkg + File.separator;
    }
}
