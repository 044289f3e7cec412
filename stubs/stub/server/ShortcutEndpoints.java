/*
 * The local replacement of the app servers behind the shortcut part's jobs: the version check of
 * the user centre, the about screen and the background update check (app/checkVersion). The
 * feedback form (feedback/submit) is AccountEndpoints' (one handler for the path).
 */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShortcutEndpoints {

    /** The newest version that the version check offers; versionCode 0 means none. */
    private static volatile JSONObject latest = version(0, "", "", "", "", "");

    private ShortcutEndpoints() {
    }

    public static void register() {
        LocalServer.route("/app/checkVersion", (path, params) -> latest.toString());
    }

    /** Publishes a newer version (what the app's update check then finds). */
    public static void setLatestVersion(int versionCode, String verName, String url, String md5, String size,
                                        String content) {
        latest = version(versionCode, verName, url, md5, size, content);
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
