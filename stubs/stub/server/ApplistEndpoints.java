/*
 * The local replacement of the app server's download of an app's package (apiservice/app/download:
 * where the apk of a package can be had, which the clone's re-download reads when its source is
 * gone), the files it names (apiservice/app/file/<package>) and the third-party report of such a
 * download (apiservice/app/third/info/report). The packages it offers are kept in memory; none
 * unless a test adds one.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApplistEndpoints {

    /** The packages on offer: package name to {appName, content}. */
    static final Map<String, String[]> PACKAGES = new ConcurrentHashMap<>();
    /** The third-party reports that came in: "thirdInfo action". */
    public static final List<String> THIRD_REPORTS = new CopyOnWriteArrayList<>();

    private ApplistEndpoints() {
    }

    /** Offers content as the apk of packageName. */
    public static void addPackage(String packageName, String appName, String content) {
        PACKAGES.put(packageName, new String[]{appName, content});
    }

    public static void clear() {
        PACKAGES.clear();
        THIRD_REPORTS.clear();
    }

    public static void register() {
        LocalServer.route("/apiservice/app/download", (path, params) -> download(params.get("body")));
        LocalServer.route("/apiservice/app/file/*", (path, params) -> {
            String[] entry = PACKAGES.get(path.substring("/apiservice/app/file/".length()));
            return entry == null ? "" : entry[1];
        });
        LocalServer.route("/apiservice/app/third/info/report", (path, params) -> {
            try {
                JSONObject body = new JSONObject(params.getOrDefault("body", "{}"));
                THIRD_REPORTS.add(body.optString("thirdInfo") + " " + body.optString("action"));
            } catch (JSONException ignored) {
            }
            return "{\"code\":0,\"msg\":\"ok\"}";
        });
    }

    private static String download(String body) {
        try {
            String packageName = new JSONObject(body == null ? "{}" : body).optString("packageName");
            JSONArray list = new JSONArray();
            String[] entry = PACKAGES.get(packageName);
            if (entry != null) {
                byte[] bytes = entry[1].getBytes(StandardCharsets.UTF_8);
                JSONObject item = new JSONObject();
                item.put("packageName", packageName);
                item.put("appName", entry[0]);
                item.put("url", LocalServer.baseUrl() + "apiservice/app/file/" + packageName);
                item.put("versionName", "1.0");
                item.put("versionCode", 1);
                item.put("md5", md5(bytes));
                item.put("size", bytes.length);
                item.put("isThird", 0);
                list.put(item);
            }
            JSONObject data = new JSONObject();
            data.put("list", list);
            return new JSONObject().put("code", 0).put("data", data).toString();
        } catch (JSONException e) {
            return "{\"code\":1,\"msg\":\"bad request\"}";
        }
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
