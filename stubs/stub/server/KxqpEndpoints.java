/*
 * The local replacement of the app servers that the com.galtenor.kxqp base calls: the update check
 * of the background update service (app/update, answering the newest version and where its APK
 * is) and the hot-app list of the add-app screens (app/hotPackages). The newest version is kept in
 * memory; a test may publish another one through setLatestVersion.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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

    private KxqpEndpoints() {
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
        LocalServer.route("/app/hotPackages", (path, params) -> {
            try {
                return new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONArray(HOT_PACKAGES)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
