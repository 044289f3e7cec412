package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * State of the cloned apps as the background service sees it.
 */
public class AppStateUtil {
    /**
     * "pkg_user" keys of the cloned apps that reported a start since the service came up.
     */
    public static final List<String> startedApps = new CopyOnWriteArrayList<>();

    /**
     * An app is ignored when its install has no apk left at the recorded source dir, so starting
     * it would fail.
     */
    public static boolean isIgnoredPackage(Context context, String pkg, String sourceDir) {
        // A missing package or source dir counts as ignored, since there is no file to check.
        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(sourceDir)) {
            return true;
        }
        // Only existence is checked. context is not read.
        return !new File(sourceDir).exists();
    }
}
