/*
 * Builds a launch-callback binder for a host/mirror package pair and runs queued work after a
 * successful launch or an OK activity result. The remaining members are native entry points whose
 * behaviour is not in the Java code. getMirrorBinder wraps an anonymous ActivityLaunchCallback and
 * hands it, with its interface class, to b.a, returning that IBinder. The static field a holds at
 * most one pending Runnable: a(Runnable) stores it, and any callback runs it once on success and
 * then clears it. The per-call runnable, by contrast, runs on every success of its own binder.
 */
package com.android.app.alone.producer.util;

import android.app.Application;
import android.content.Context;
import android.os.IBinder;

import com.mibelor.dualaid.util.LogUtil;
import com.yyong.virutal.api.virtual.ActivityLaunchCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MirrorHelper {

    // Pending callback, set by a(Runnable); read and cleared through access$3500 / access$6000
    private static Runnable a;

    /**
     * Each call creates a fresh callback that captures the two ids and the runnable, so several
     * binders can exist at once and all of them share the one static pending runnable.
     */
    public static IBinder getMirrorBinder(final int hostPkgId, final int mirrorPkgId, final Runnable runnable) {
        LogUtil.log("MirrorHelper", "getMirrorBinder: " + mirrorPkgId + ", " + hostPkgId);
        return com.yyong.virutal.api.binder.b.a(new ActivityLaunchCallback() {
            @Override
            public void onLaunch(String target, int code, int result) {
                // The native report receives mirrorPkgId before hostPkgId, the reverse of this
                // method's parameter order. It runs for every launch, including failed ones.
                MirrorHelper.access$5800(target, mirrorPkgId, hostPkgId, code, result);
                // A result of 0 or more counts as success. For example, -1 skips both runnables
                // and leaves the pending one queued for a later launch.
                if (result >= 0) {
                    if (runnable != null) {
                        runnable.run();
                    }
                    if (MirrorHelper.access$3500() != null) {
                        MirrorHelper.access$3500().run();
                        // Cleared right after running, so the queued runnable fires once, even if
                        // several binders report success later.
                        MirrorHelper.access$6000(null);
                    }
                }
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, String target, int code) {
                // The native call takes resultCode before requestCode, the reverse of the
                // callback's own argument order.
                MirrorHelper.access$5700(resultCode, requestCode, target, code);
                // -1 is Activity.RESULT_OK, so only an OK result triggers the runnables. A cancel
                // (0) leaves the pending one in place.
                if (resultCode == -1) {
                    if (runnable != null) {
                        runnable.run();
                    }
                    if (MirrorHelper.access$3500() != null) {
                        MirrorHelper.access$3500().run();
                        MirrorHelper.access$6000(null);
                    }
                }
            }

            @Override
            public void onInfoCallBack(String info) {
                LogUtil.log("MirrorHelper", "onInfoCallBack: " + info);
            }
        }, ActivityLaunchCallback.class);
    }

    /**
     * Read accessor the inner callback uses to reach the private static field.
     */
    static Runnable access$3500() {
        return a;
    }

    private static native Map<String, String> a(Application application, String text, String other, boolean flag, int value, List<String> list, String extra);

    /**
     * The BI (analytics) info that a standalone app gets in its launch intent ("biInfo"), so that
     * its reports count for this device and host: the device id (aid) given, and the host's
     * package. Null without a context.
     */
    public static JSONObject a(Context context, String text) {
        if (context == null) {
            return null;
        }
        JSONObject info = new JSONObject();
        try {
            info.put("aid", text);
            info.put("host_pkg", context.getPackageName());
        } catch (org.json.JSONException e) {
            // The checked JSONException is turned into a null result, the same as a missing
            // context.
            return null;
        }
        return info;
    }

    static native void access$5700(int resultCode, int requestCode, String target, int code);

    private static native void a(Application application, String text, boolean flag, int value, List<String> list, String other, Map<String, String> map, String extra);

    private static native void a(Context context, String text, JSONObject json);

    /** Keeps the runnable that the next successful launch through the mirror binder runs once. */
    public static void a(Runnable runnable) {
        // Replaces any earlier pending runnable without running it.
        a = runnable;
    }

    static native void access$5800(String target, int first, int second, int code, int result);

    public static native boolean a(File source, File target, File extra) throws Exception;

    public static native byte[] a(Application application, InputStream inputStream, String text, String other, String third, String fourth) throws IOException;

    public static native byte[] a(InputStream inputStream, String text, String other, String third, String fourth) throws IOException;

    public static native byte[] a(InputStream inputStream, String text, String other, boolean flag, int value) throws IOException;

    /**
     * Writes the pending field and returns the value written. The callbacks pass null to clear it
     * after running.
     */
    static Runnable access$6000(Runnable runnable) {
        a = runnable;
        return runnable;
    }

    private static native void b(int first, int second, String text, int value);

    public static native void b(Context context, String text);

    private static native void b(String text, int first, int second, int third, int fourth);
}
