package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;

import com.mibelor.dualaid.GameUtil;

import java.lang.ref.WeakReference;

/**
 * The inner copies of the private space's apps' apks (the cached apk that the cloning engine
 * installs from, see GameUtil.getCachedApkPath), and the private space screen while it is in front.
 */
public class ApkFileHelper {

    /** The private space screen while it is resumed; null otherwise. */
    private static WeakReference<Activity> attached;

    /** Where the inner copy of the apk of pkg lies. */
    public static String getApkPath(Context context, String pkg) {
        // The path comes from the same cache the cloning engine installs from.
        return GameUtil.getCachedApkPath(context, pkg);
    }

    public static void attach(Activity activity) {
        // Only a weak reference is held, so the screen can still be collected even if detach is
        // not called.
        attached = new WeakReference<>(activity);
    }

    public static void detach() {
        attached = null;
    }
}
