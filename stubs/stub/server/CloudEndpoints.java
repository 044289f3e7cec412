/*
 * The local replacement of the cloud phone's account server: the user's cloud spaces
 * (apiservice/user/clouduserinfo), read by CheckHasOrderPhoneHandler.loadCloudPhoneInfo for the
 * cloud screen and before every cloud launch. The answer's data is the space list coded with the
 * pay key, as the app decodes it (PayHandleUtil.decrypt). The spaces are the ones kept in
 * AppmodsEndpoints.CLOUD_SPACES (the engine server hands out engines for them); create_space=1
 * (the user took the free cloud phone) opens the free first space when the user has none.
 * It also stands for the cloud storage's folder server (the region address): each space folder
 * (dirId) keeps its folders and files in memory (CLOUD_STORAGE); showDir.php lists one folder
 * (request and answer AES coded as the app codes them), deleteFile.php deletes entries with what
 * they hold, uploadFile.php stores the file of a multipart upload in the folder that its coded
 * "p" part names. The rest of the cloud API (cloud.ellazo.CloudApi): the upload token of a space
 * folder (inner/getuploadtoken), the storage refresh (cloud/user/refresh-storage: the number of
 * entries the folder holds) and the event report (statis/android/event, taken and dropped).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public final class CloudEndpoints {

    /** The first space (uid 0) is the free one. */
    static final int FREE_SPACE_ID = 1;
    static final int FREE_SPACE_DIR_ID = 100;
    /** How long the free space lasts. */
    static final int FREE_SPACE_DAYS = 30;

    /** The cloud storage of each space folder (dirId): full path ("/a/b.jpg") to its entry (name, type, size, time). */
    static final Map<Integer, Map<String, JSONObject>> CLOUD_STORAGE = new ConcurrentHashMap<>();

    private CloudEndpoints() {
    }

    /** Adds a folder (full path, its parents too) to the storage of space folder dirId. */
    public static void addCloudFolder(int dirId, String path) {
        String full = normalize(path);
        if (full.equals("/")) {
            return;
        }
        addCloudFolder(dirId, parent(full));
        storage(dirId).putIfAbsent(full, entry(full, "dir", 0));
    }

    /** Adds a file (full path, its folders too) of size bytes to the storage of space folder dirId. */
    public static void addCloudFile(int dirId, String path, long size) {
        String full = normalize(path);
        addCloudFolder(dirId, parent(full));
        storage(dirId).put(full, entry(full, "file", size));
    }

    /** Whether the storage of space folder dirId holds path. */
    public static boolean hasCloudEntry(int dirId, String path) {
        return storage(dirId).containsKey(normalize(path));
    }

    private static Map<String, JSONObject> storage(int dirId) {
        return CLOUD_STORAGE.computeIfAbsent(dirId, id -> new ConcurrentSkipListMap<>());
    }

    /** "/" and single slashes, no trailing one: "a//b/" gives "/a/b". */
    static String normalize(String path) {
        String p = ("/" + (path == null ? "" : path)).replaceAll("/+", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static String parent(String full) {
        int slash = full.lastIndexOf('/');
        return slash <= 0 ? "/" : full.substring(0, slash);
    }

    private static JSONObject entry(String full, String type, long size) {
        try {
            return new JSONObject().put("name", full.substring(full.lastIndexOf('/') + 1)).put("type", type)
                    .put("size", size).put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request's text: the body, unquoted when it came as a JSON string. */
    private static String bodyText(Map<String, String> params) throws JSONException {
        String body = params.getOrDefault("body", "").trim();
        if (body.startsWith("\"")) {
            body = new org.json.JSONTokener(body).nextValue().toString();
        }
        return body;
    }

    private static String listDir(Map<String, String> params) throws JSONException {
        String plain = AccountEndpoints.decrypt(bodyText(params));
        if (plain == null) {
            return AccountEndpoints.encrypt(new JSONObject().put("code", 1).put("msg", "bad request").toString());
        }
        JSONObject request = new JSONObject(plain);
        Map<String, JSONObject> files = storage(request.optInt("dirId"));
        String dir = normalize(request.optString("path"));
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : files.entrySet()) {
            if (!e.getKey().equals("/") && parent(e.getKey()).equals(dir)) {
                JSONObject item = new JSONObject(e.getValue().toString());
                if ("dir".equals(item.optString("type"))) {
                    int count = 0;
                    for (String path : files.keySet()) {
                        if (parent(path).equals(e.getKey())) {
                            count++;
                        }
                    }
                    item.put("subFileCount", count);
                }
                list.put(item);
            }
        }
        return AccountEndpoints.encrypt(new JSONObject().put("code", 0).put("msg", "ok").put("data", list).toString());
    }

    private static String deleteFiles(Map<String, String> params) throws JSONException {
        JSONObject request = new JSONObject(bodyText(params));
        Map<String, JSONObject> files = storage(request.optInt("dirId"));
        JSONArray paths = request.optJSONArray("paths");
        for (int i = 0; paths != null && i < paths.length(); i++) {
            String full = normalize(paths.optString(i));
            files.keySet().removeIf(path -> path.equals(full) || path.startsWith(full + "/"));
        }
        return new JSONObject().put("code", 0).put("msg", "ok").toString();
    }

    /** The multipart upload: the coded "p" part names the folder (file_path) and the space (spaceId). */
    private static String uploadFile(Map<String, String> params) throws JSONException {
        String body = params.getOrDefault("body", "");
        String coded = part(body, "name=\"p\"");
        String plain = coded == null ? null : AccountEndpoints.decrypt(coded.trim());
        int nameAt = body.indexOf("filename=\"");
        if (plain == null || nameAt < 0) {
            return new JSONObject().put("code", 1).put("msg", "bad upload").toString();
        }
        JSONObject header = new JSONObject(plain);
        JSONObject space = AppmodsEndpoints.CLOUD_SPACES.get(header.optInt("spaceId"));
        int dirId = space != null ? space.optInt("dirId") : FREE_SPACE_DIR_ID;
        String fileName = body.substring(nameAt + 10, body.indexOf('"', nameAt + 10));
        String content = part(body, "filename=\"" + fileName + "\"");
        addCloudFile(dirId, header.optString("file_path") + "/" + fileName, content == null ? 0 : content.length());
        return new JSONObject().put("code", 0).put("msg", "ok").toString();
    }

    /** The content of the multipart part whose headers hold marker. */
    private static String part(String body, String marker) {
        int at = body.indexOf(marker);
        if (at < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", at);
        if (start < 0) {
            return null;
        }
        start += 4;
        int end = body.indexOf("\r\n--", start);
        return end < 0 ? body.substring(start) : body.substring(start, end);
    }

    public static void register() {
        LocalServer.route("/inner/getuploadtoken", (path, params) -> {
            try {
                String dirId = bodyText(params);
                JSONObject token = new JSONObject().put("upload", LocalServer.baseUrl() + "uploadFile.php")
                        .put("token", "upload-" + dirId).put("path", "/").put("domain", LocalServer.baseUrl())
                        .put("size", 50 * 1024);
                return new JSONObject().put("code", 0).put("msg", "ok").put("data", token).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/cloud/user/refresh-storage", (path, params) -> {
            try {
                String body = bodyText(params);
                JSONObject request = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
                return new JSONObject().put("code", 0).put("msg", "ok")
                        .put("data", new JSONObject().put("files", storage(request.optInt("dirId")).size())).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/statis/android/event", (path, params) -> "{\"code\":0,\"msg\":\"ok\"}");
        LocalServer.route("/showDir.php", (path, params) -> {
            try {
                return listDir(params);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/deleteFile.php", (path, params) -> {
            try {
                return deleteFiles(params);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/uploadFile.php", (path, params) -> {
            try {
                return uploadFile(params);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/apiservice/user/clouduserinfo", (path, params) -> {
            try {
                if ("1".equals(params.get("create_space"))) {
                    AppmodsEndpoints.CLOUD_SPACES.computeIfAbsent(FREE_SPACE_ID, id -> freeSpace());
                }
                JSONArray list = new JSONArray();
                for (JSONObject space : AppmodsEndpoints.CLOUD_SPACES.values()) {
                    list.put(space);
                }
                JSONObject info = new JSONObject().put("c_rid", AppmodsEndpoints.CLOUD_RID)
                        .put("serverTime", AppmodsEndpoints.now()).put("list", list);
                return new JSONObject().put("code", 0).put("msg", "ok")
                        .put("data", AppmodsEndpoints.payCode(info.toString(), true)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static JSONObject freeSpace() {
        try {
            return new JSONObject().put("spaceId", FREE_SPACE_ID).put("dirId", FREE_SPACE_DIR_ID)
                    .put("vipFlag", 0).put("vipFlagDesc", "免费").put("storageSize", "1G")
                    .put("endTime", AppmodsEndpoints.now() + FREE_SPACE_DAYS * 86400).put("spaceAttr", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
