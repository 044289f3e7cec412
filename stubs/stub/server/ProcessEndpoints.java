/*
 * The local replacement of the servers behind the process part's jobs: the resource-package update
 * list (app/resUpdate) that the background receiver asks for when the phone resources are to be
 * downloaded. It answers, as XML, the packages that were published to it (kept in memory). And the
 * uuid (user id) service under gw/user/: one uuid per device (its Android id), made on the first
 * ask and kept in memory; the request bodies come Base64-encoded JSON. And the one-key login
 * switch that the legacy first-start screen reads (onekeyswitch.php): off, as no one-key login
 * service stands behind this server.
 */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ProcessEndpoints {

    /** The published resource packages, one XML item tag each. */
    private static final List<String> RESOURCES = new CopyOnWriteArrayList<>();

    /** The uuid of each device, by its Android id. */
    private static final Map<String, String> UUIDS = new ConcurrentHashMap<>();

    private ProcessEndpoints() {
    }

    public static void register() {
        LocalServer.route("/app/resUpdate", (path, params) -> {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><resources>");
            for (String item : RESOURCES) {
                xml.append(item);
            }
            return xml.append("</resources>").toString();
        });
        LocalServer.route("/onekeyswitch.php", (path, params) -> "{\"code\":0,\"data\":{\"onekey\":0}}");
        LocalServer.route("/gw/user/get-userid-by-product", (path, params) -> {
            JSONObject request = decode(params.get("body"));
            String androidId = request.optString("andId");
            if (androidId.isEmpty()) {
                return "{\"code\":0,\"msg\":\"no device id\"}";
            }
            String uuid = UUIDS.computeIfAbsent(androidId, id -> UUID.randomUUID().toString().replace("-", ""));
            return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"uuid\":\"" + uuid
                    + "\",\"dialogIdStatus\":1,\"userInfoStatus\":1,\"aidStatus\":1}}";
        });
        LocalServer.route("/gw/user/update-info-by-userid", (path, params) -> {
            JSONObject request = decode(params.get("body"));
            boolean known = UUIDS.containsValue(request.optString("userId"));
            return known ? "{\"code\":1,\"msg\":\"ok\",\"data\":{\"dialogIdStatus\":1,\"userInfoStatus\":1,\"aidStatus\":1}}"
                    : "{\"code\":0,\"msg\":\"no such user\"}";
        });
    }

    /** The uuid given to the device with this Android id, or null. */
    public static String uuidOf(String androidId) {
        return UUIDS.get(androidId);
    }

    /** A request body: Base64 (possibly wrapped) of a JSON object; an empty object when it is not one. */
    private static JSONObject decode(String body) {
        if (body == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(new String(Base64.getMimeDecoder().decode(body.trim()), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return new JSONObject();
        }
    }

    /** Publishes a resource package: its type (zip, main, _jar, apk ...), whether it is forced, where it is. */
    public static void publishResource(String type, boolean force, String url, String version, long size, String md5) {
        RESOURCES.add("<item tp=\"" + escape(type) + "\" flag=\"" + (force ? "1" : "0") + "\" source=\"" + escape(url)
                + "\" vcode=\"" + escape(version) + "\" vsize=\"" + size + "\" vmd5=\"" + escape(md5) + "\"/>");
    }

    /** Forgets the published packages. */
    public static void clearResources() {
        RESOURCES.clear();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}
