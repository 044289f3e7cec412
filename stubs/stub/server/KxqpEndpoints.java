/*
 * The local replacement of the app servers that the com.galtenor.kxqp base calls: the update check
 * of the background update service (app/update, answering the newest version and where its APK
 * is), the dynamic-jar list (app/dynamicJars, empty), the hot-app list of the add-app screens (app/hotPackages) and the crash reports of the app
 * and its cloned apps (app/crash), and the app's own push (push/pull hands out the queued messages
 * once, push/report keeps the opened/delivered reports). The newest version, the queued push
 * messages and the reports are kept in memory; the statistics agent's basic data and behaviour
 * records (static/newuserdata.php and the rest) are kept in STATS_REPORTS; a test may publish another version through
 * setLatestVersion and queue a push message through addPushMessage.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KxqpEndpoints {

    /** The newest version: code, name, what is new. */
    private static volatile int latestVersionCode = 1;
    private static volatile String latestVersionName = "1.0";
    private static volatile String latestContent = "";

    /** Package names of the apps most often cloned, newest first. */
    private static final String[] HOT_PACKAGES = {
            "com.tencent.mm", "com.tencent.mobileqq", "com.ss.android.ugc.aweme", "com.taobao.taobao",
            "com.eg.android.AlipayGphone", "com.sina.weibo", "com.smile.gifmaker", "com.xunmeng.pinduoduo"
    };

    /** The crash reports received, oldest first (each the JSON text that the app sent). */
    public static final List<String> CRASH_REPORTS = new CopyOnWriteArrayList<>();

    /** The statistics reports received: the path, a space and the JSON body the app sent. */
    public static final List<String> STATS_REPORTS = new CopyOnWriteArrayList<>();

    /** Push messages waiting for the next pull, oldest first (each a JSON object text). */
    private static final List<String> PUSH_MESSAGES = new CopyOnWriteArrayList<>();

    /** The push reports received (the request bodies, as the app encrypted them). */
    public static final List<String> PUSH_REPORTS = new CopyOnWriteArrayList<>();

    private KxqpEndpoints() {
    }

    /** Queues a push message ({"id":..,"title":..,"content":..,"type":..}) for the next pull. */
    public static void addPushMessage(String messageJson) {
        PUSH_MESSAGES.add(messageJson);
    }

    /** Publishes a version as the newest one. */
    public static void setLatestVersion(int versionCode, String versionName, String content) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        latestContent = content;
    }

    public static void register() {
        LocalServer.route("/app/update", (path, params) -> {
            try {
                JSONObject data = new JSONObject()
                        .put("versionCode", String.valueOf(latestVersionCode))
                        .put("versionName", latestVersionName)
                        .put("url", LocalServer.baseUrl() + "download/" + params.getOrDefault("pkg", "app") + "-"
                                + latestVersionCode + ".apk")
                        .put("md5", "")
                        .put("size", "0")
                        .put("showDialog", "1")
                        .put("content", latestContent);
                return new JSONObject().put("code", 0).put("msg", "ok").put("data", data).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // No dynamic jars are published: the app's plugins ship inside the APK here.
        LocalServer.route("/app/dynamicJars", (path, params) -> "{\"code\":0,\"msg\":\"ok\",\"data\":[]}");
        LocalServer.route("/app/crash", (path, params) -> {
            String report = params.get("body");
            if (report == null || report.isEmpty()) {
                return "{\"code\":1,\"msg\":\"empty report\"}";
            }
            CRASH_REPORTS.add(report);
            return "{\"code\":0,\"msg\":\"ok\"}";
        });
        LocalServer.route("/push/pull", (path, params) -> {
            JSONArray data = new JSONArray();
            List<String> pulled = new ArrayList<>(PUSH_MESSAGES);
            PUSH_MESSAGES.removeAll(pulled);
            for (String message : pulled) {
                try {
                    data.put(new JSONObject(message));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            try {
                return new JSONObject().put("code", 1).put("msg", "ok").put("data", data).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/push/report", (path, params) -> {
            PUSH_REPORTS.add(String.valueOf(params.get("body")));
            return "{\"code\":1,\"msg\":\"ok\"}";
        });
        LocalServer.Handler stats = (path, params) -> {
            STATS_REPORTS.add(path + " " + params.get("body"));
            return "{\"code\":0,\"msg\":\"ok\"}";
        };
        LocalServer.route("/static/", stats);
        LocalServer.route("/static/newuserdata.php", stats);
        LocalServer.route("/static/daBehaveCount.php", stats);
        LocalServer.route("/static/multistatis/multiaddata.php", stats);
        LocalServer.route("/app/hotPackages", (path, params) -> {
            try {
                return new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONArray(HOT_PACKAGES)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
