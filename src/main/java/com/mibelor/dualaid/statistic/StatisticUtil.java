/*
 * Reports usage events to the statistics server. The named report methods and the Java a overloads
 * all lead into the private five-argument a. It merges the caller's parameters over common ones
 * from ServiceStarter, adds the event name, a numeric id and an optional app package, then hands
 * the form to send on a background thread. send posts it URL-encoded and only logs the outcome, so
 * callers never learn of a failure. Many other overloads are declared native.
 */
package com.mibelor.dualaid.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.plugin.IMObserver;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.util.LogUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class StatisticUtil {
    private static boolean initialized;
    private static Map<Integer, Map<String, String>> eventParams;
    private static Map<String, Boolean> reportedFlags;

    public static native JSONArray a(Context context, int index);

    private static int pendingSource = -1;
    private static String defaultChannel = "default";
    private static int lastSource = -1;

    static {
        eventParams = new HashMap<>();
        reportedFlags = new HashMap<>();
    }

    /**
     * Only the package "com.tencent.mm" is reported; any other name, null included, returns at
     * once. The report is sent as "wechat_launch" with the given source and package.
     */
    public static void reportWeChatLaunch(Context context, String packageName, int source) {
        if (!TextUtils.equals(packageName, "com.tencent.mm")) {
            return;
        }
        ThreadUtil.runAsync(() -> _lambda$WHeGSVVUOXykoNsjJruzyVmNBGU(context, source, packageName));
    }

    private static void registerObserver(Context context, String packageName, int source, IMObserver observer) {
        // Every event the observer raises is reported with the package and source bound here,
        // together with the observer's own parameters.
        observer.setMLisenter((event, params) -> _lambda$CNU2TdkYyljqcVo51041mec636U(context, packageName, source, event, params));
    }

    // The app has started.
    public static void a(Context context) {
        // Sends "app_start" with id 0, source "0" and no package.
        a(context, "app_start", 0);
    }

    public static native void b(Context context);

    public static native void c(Context context);

    public static native void d(Context context);

    /**
     * Runs on the worker thread started by reportWeChatLaunch; send then moves to another thread
     * of its own.
     */
    private static void _lambda$WHeGSVVUOXykoNsjJruzyVmNBGU(Context context, int source, String packageName) {
        a(context, "wechat_launch", source, packageName, true);
    }

    public static native void a(Context context, int eventId, String eventName, String packageName, int source, boolean fromQueue);

    public static native void a(Context context, int eventId, String eventName);

    /**
     * Shortcut with no package: the source is sent both as the id and as the "source" parameter.
     */
    public static void a(Context context, String eventName, int source) {
        a(context, eventName, source, null, true);
    }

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

    /**
     * hasSource decides whether "source" is added as a parameter, while the id is always the
     * source value. For example, (ctx, "app_click", 3, "com.x", true) yields source=3, id=3 and
     * appPkg=com.x.
     */
    public static void a(Context context, String eventName, int source, String packageName, boolean hasSource) {
        Map<String, String> params = new HashMap<>();
        if (hasSource) {
            params.put("source", String.valueOf(source));
        }
        a(context, eventName, source, packageName, params);
    }

    public static native void i(Context context, String eventName, int source);

    @SuppressWarnings("unchecked")
    private static void _lambda$CNU2TdkYyljqcVo51041mec636U(Context context, String packageName, int source, String eventName, Map params) {
        // The observer's map is copied into a new HashMap, with null becoming empty, so later
        // changes to the observer's map do not reach the queued report.
        a(context, eventName, source, packageName, params == null ? new HashMap<>() : new HashMap<String, String>(params));
    }

    public static native void j(Context context, String eventName, int source);

    private static native Class<?> a(Context context, Class<?> clazz);

    public static native void a(String eventName, Context context, int count);

    public static native void a(Boolean success, Context context, String eventName, int details);

    public static native void k(Context context, String eventName, int source);

    public static native void a(Context context, String eventName);

    private static native Class<?> m(Context context);

    public static native void l(Context context, String eventName, int source);

    // Sends one event, with its parameters and the common ones, to the statistics server, off the
    // calling thread; a failed send is only logged.
    private static void a(Context context, String eventName, int eventId, String packageName, Map<String, String> params) {
        // A missing context or an empty event name drops the report without any log.
        if (context == null || TextUtils.isEmpty(eventName)) {
            return;
        }
        Map<String, Object> form = ServiceStarter.getCommonParams(context.getApplicationContext());
        if (params != null) {
            // Order matters: caller parameters override common ones with the same key, and event,
            // id and appPkg are written last, so they win over both.
            form.putAll(params);
        }
        form.put("event", eventName);
        form.put("id", String.valueOf(eventId));
        // A null package leaves appPkg out instead of sending the text "null".
        if (packageName != null) {
            form.put("appPkg", packageName);
        }
        // Keeps the blocking HTTP call off the caller's thread; nothing waits for it or receives
        // its result.
        ThreadUtil.runAsync(() -> send(form));
    }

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

    /**
     * Writes the form as key=value pairs joined by '&', with both sides UTF-8 URL-encoded. For
     * example, event add_app and source 2 give "event=add_app&source=2", in the map's iteration
     * order.
     */
    private static void send(Map<String, Object> form) {
        HttpURLConnection connection = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> e : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // String.valueOf turns a null value into the text "null" instead of failing.
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            // POSTs to the server base plus "stat/event", with 5-second connect and read timeouts.
            connection = (HttpURLConnection) new URL(CommonData.SERVER + "stat/event").openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode waits for the server's answer. The code is only logged, and no
            // status, error codes included, leads to a retry.
            LogUtil.debug("StatisticUtil", "send: " + form.get("event") + " -> " + connection.getResponseCode());
        } catch (Exception e) {
            // Any failure, such as a bad URL, a timeout or an I/O error, is logged and the event
            // is lost.
            LogUtil.debug("StatisticUtil", "send: " + form.get("event") + " failed: " + e);
        } finally {
            if (connection != null) {
                // Disconnect runs after success and failure alike, releasing the connection.
                connection.disconnect();
            }
        }
    }

    // The named forms that the callers use.

    public static void reportAppStart(Context context) {
        a(context);
    }

    /**
     * reportAdd and reportAddGame send the same "add_app" event, so the server receives identical
     * reports from both.
     */
    public static void reportAdd(String packageName, Context context, int source) {
        a(context, "add_app", source, packageName, true);
    }

    public static void reportAddGame(String packageName, Context context, int source) {
        a(context, "add_app", source, packageName, true);
    }

    /**
     * These no-argument reports each send a fixed event name with id and source 0 and no package.
     */
    public static void reportAddApp(Context context) {
        a(context, "add_page", 0);
    }

    public static void reportAddClick(Context context) {
        a(context, "add_click", 0);
    }

    public static void reportAddStart(Context context) {
        a(context, "add_start", 0);
    }

    public static void reportClick(Context context, String packageName, int source) {
        a(context, "app_click", source, packageName, true);
    }

    public static void reportRecommendClick(Context context, String packageName, int source) {
        a(context, "recommend_click", source, packageName, true);
    }

    /**
     * Unlike the other reports, the caller picks the event name and id; "available" is sent as
     * "true" or "false".
     */
    public static void reportRecommendRemove(Context context, String packageName, int source, String eventName, int eventId, boolean available) {
        Map<String, String> params = new HashMap<>();
        params.put("source", String.valueOf(source));
        params.put("available", String.valueOf(available));
        a(context, eventName, eventId, packageName, params);
    }

    /**
     * Sends "app_launch" with id 0 and a uid parameter instead of a source parameter.
     */
    public static void reportPkgLaunch(Context context, String packageName, int uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        a(context, "app_launch", 0, packageName, params);
    }

    /**
     * A null version is sent as the text "null".
     */
    public static void reportStart(Context context, String packageName, String versionName) {
        Map<String, String> params = new HashMap<>();
        params.put("appVersion", String.valueOf(versionName));
        a(context, "app_start_version", 0, packageName, params);
    }

    public static void reportAssistantLogin(Context context, String packageName, int uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        a(context, "assistant_login", 0, packageName, params);
    }

    public static void reportAssistantInstalled(Context context) {
        a(context, "assistant_installed", 0);
    }

    public static void reportAssistantDownloaded(Context context) {
        a(context, "assistant_downloaded", 0);
    }

    public static void reportDownloadSuccess(Context context) {
        a(context, "download_success", 0);
    }

    public static void reportGuideShow(Context context) {
        a(context, "guide_show", 0);
    }

    public static void reportGuideSkip(Context context) {
        a(context, "guide_skip", 0);
    }

    public static void reportGuideBack(Context context) {
        a(context, "guide_back", 0);
    }

    public static void reportGuideImportEmpty(Context context) {
        a(context, "guide_import_empty", 0);
    }
}
