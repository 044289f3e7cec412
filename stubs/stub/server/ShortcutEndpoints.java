/*
 * The local replacement of the app servers behind the shortcut part's jobs: the version check of
 * the user centre, the about screen and the background update check (app/checkVersion), and the
 * feedback form (feedback/submit), kept in memory.
 */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShortcutEndpoints {

    /** The newest version that the version check offers; versionCode 0 means none. */
    private static volatile JSONObject latest = version(0, "", "", "", "", "");
    /** The feedback received, newest last. */
    private static final List<Map<String, String>> FEEDBACK = new CopyOnWriteArrayList<>();

    private ShortcutEndpoints() {
    }

    public static void register() {
        LocalServer.route("/app/checkVersion", (path, params) -> latest.toString());
        LocalServer.route("/feedback/submit", (path, params) -> {
            String content = params.containsKey("content") ? params.get("content") : params.get("body");
            if (content == null || content.isEmpty()) {
                return "{\"code\":0,\"msg\":\"empty feedback\"}";
            }
            FEEDBACK.add(Map.copyOf(params));
            return "{\"code\":1,\"msg\":\"ok\",\"id\":" + FEEDBACK.size() + "}";
        });
    }

    /** Publishes a newer version (what the app's update check then finds). */
    public static void setLatestVersion(int versionCode, String verName, String url, String md5, String size,
                                        String content) {
        latest = version(versionCode, verName, url, md5, size, content);
    }

    public static List<Map<String, String>> feedback() {
        return FEEDBACK;
    }

    private static JSONObject version(int versionCode, String verName, String url, String md5, String size,
                                      String content) {
        JSONObject json = new JSONObject();
        try {
            json.put("versionCode", String.valueOf(versionCode));
            json.put("verName", verName);
            json.put("url", url);
            json.put("md5", md5);
            json.put("size", size);
            json.put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
