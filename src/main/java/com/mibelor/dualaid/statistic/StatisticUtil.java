package com.mibelor.dualaid.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.plugin.IMObserver;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Most members are native, so their parameter lists must not change. Overloads differ only in
 * parameter types or order, for example a(Context, String, int) and a(String, Context, int).
 */
public class StatisticUtil {
    private static boolean initialized;
    private static Map<Integer, Map<String, String>> eventParams;
    private static Map<String, Boolean> reportedFlags;

    public static native JSONArray a(Context context, int index);

    /**
     * Both source fields start at -1 rather than at a real source value.
     */
    private static int pendingSource = -1;
    private static String defaultChannel = "default";
    private static int lastSource = -1;

    static {
        eventParams = new HashMap<>();
        reportedFlags = new HashMap<>();
    }

    /**
     * Only the package name "com.tencent.mm" is reported, and any other package returns at once.
     * TextUtils.equals also treats a null name as no match.
     */
    public static void reportWeChatLaunch(Context context, String packageName, int source) {
        if (!TextUtils.equals(packageName, "com.tencent.mm")) {
            return;
        }
        // The report runs off the calling thread, so the caller is never blocked by the native
        // work.
        ThreadUtil.runAsync(() -> _lambda$WHeGSVVUOXykoNsjJruzyVmNBGU(context, source, packageName));
    }

    /**
     * The listener captures context, packageName and source when it is registered, and passes them
     * along with each event and its params.
     */
    private static void registerObserver(Context context, String packageName, int source, IMObserver observer) {
        observer.setMLisenter((event, params) -> _lambda$CNU2TdkYyljqcVo51041mec636U(context, packageName, source, event, params));
    }

    public static native void a(Context context);

    public static native void b(Context context);

    public static native void c(Context context);

    public static native void d(Context context);

    private static native void _lambda$WHeGSVVUOXykoNsjJruzyVmNBGU(Context context, int source, String packageName);

    public static native void a(Context context, int eventId, String eventName, String packageName, int source, boolean fromQueue);

    public static native void a(Context context, int eventId, String eventName);

    public static native void a(Context context, String eventName, int source);

    public static native void b(Context context, String eventName, int source);

    public static native void e(Context context);

    public static native void f(Context context);

    public static native void c(Context context, String eventName, int source);

    public static native void d(Context context, String eventName, int source);

    public static native void e(Context context, String eventName, int source);

    public static native void g(Context context);

    public static native void g(Context context, String eventName, int source);

    public static native void h(Context context, String eventName, int source);

    private static native boolean l(Context context);

    public static native void a(Context context, String eventName, int source, String packageName, boolean hasSource);

    public static native void i(Context context, String eventName, int source);

    /**
     * This is the observer callback target, which receives the values captured at registration
     * plus the event name and param map.
     */
    private static native void _lambda$CNU2TdkYyljqcVo51041mec636U(Context context, String packageName, int source, String eventName, Map params);

    public static native void j(Context context, String eventName, int source);

    private static native Class<?> a(Context context, Class<?> clazz);

    public static native void a(String eventName, Context context, int count);

    public static native void a(Boolean success, Context context, String eventName, int details);

    public static native void k(Context context, String eventName, int source);

    public static native void a(Context context, String eventName);

    private static native Class<?> m(Context context);

    public static native void l(Context context, String eventName, int source);

    private static native void a(Context context, String eventName, int eventId, String packageName, Map<String, String> params);

    public static native void a(String eventName, int type, int code, int source, Boolean success, int count, Context context, boolean flag);

    private static native void b(Context context, int eventId, String eventName);

    public static native void a(Context context, String eventName, int reason, String event);

    public static native void a(Context context, String eventName, int type, boolean expecting, String expected, int actual);

    public static native void m(Context context, String eventName, int expectedCount);

    public static native void a(Context context, String eventName, int param1, String param2, int param3, boolean param4);

    public static native void a(Context context, String eventName, int params, boolean expected, String actual);

    public static native void a(String eventName, Context context, AppInfo appInfo, boolean flag);

    public static native void n(Context context, String eventName, int value);

    public static native void b(Context context, String eventName, int type, String detail, int count, boolean flag);

    private static native void b(Context context, String eventName, int type, String category, Map eventMap);

    public static native void b(Context context, String eventName, int id, String packageName, boolean isSystemApp);

    public static native void o(Context context, String eventName, int quality);

    public static native void c(Context context, String eventName, int param1, String param2, boolean param3);

    public static native void h(Context context);

    public static native void p(Context context, String eventName, int param);

    public static native void i(Context context);

    public static native void j(Context context);

    public static native void k(Context context);
}
