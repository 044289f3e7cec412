/*
 * The local replacement of the servers behind the misc part's jobs: the APK upload service (the
 * upload grant of apiservice/ulib/userLibUpload and the cloud-storage form upload that the grant
 * points at), kept in memory. The app uploads over HTTPS only, so the form upload is also served
 * on a local HTTPS port with a certificate made at start, which this process is set to trust.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MiscEndpoints {

    /** The path of the form upload on the upload host. */
    public static final String UPLOAD_PATH = "/";

    /** Stored APKs: "pkg|versionCode|signatureMd5" to the stored object key. */
    static final Map<String, String> STORED = new ConcurrentHashMap<>();
    /** Open grants: upload token to the grant (key, pkg and APK id). */
    private static final Map<String, JSONObject> GRANTS = new ConcurrentHashMap<>();

    private static final Pattern FIELD = Pattern.compile(
            "name=\"([^\"]+)\"\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n([^\\r\\n]*)\\r\\n");

    private static final char[] STORE_PASSWORD = "localupload".toCharArray();
    private static HttpsServer uploadServer;

    private MiscEndpoints() {
    }

    public static void register() {
        LocalServer.route("/apiservice/ulib/userLibUpload", (path, params) -> grant(params.get("body")));
        LocalServer.route(UPLOAD_PATH, (path, params) -> upload(params.get("body")));
        startUploadHost();
    }

    /** The upload host that the grants name: the HTTPS port, or the plain server without it. */
    static String uploadHost() {
        HttpsServer server = uploadServer;
        return server == null ? LocalServer.baseUrl()
                : "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Makes a certificate for 127.0.0.1 with the JDK's keytool, serves the form upload with it
     * and lets this process trust it.
     */
    private static synchronized void startUploadHost() {
        if (uploadServer != null) {
            return;
        }
        try {
            File dir = Files.createTempDirectory("misc-upload").toFile();
            File store = new File(dir, "upload.p12");
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "upload", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                    "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0 || !store.isFile()) {
                throw new IOException("keytool failed");
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                ks.load(in, STORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", MiscEndpoints::serveUpload);
            server.start();
            System.setProperty("javax.net.ssl.trustStore", store.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            uploadServer = server;
        } catch (Exception e) {
            System.err.println("MiscEndpoints: HTTPS upload host not started: " + e);
        }
    }

    private static void serveUpload(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        int status = 200;
        String answer;
        try {
            answer = upload(body.toString(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            status = 400;
            answer = "{\"error\":\"" + e.getMessage() + "\"}";
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Whether an APK of this package, version and signature has been stored. */
    public static boolean isStored(String pkg, long versionCode, String signatureMd5) {
        return STORED.containsKey(apkId(pkg, versionCode, signatureMd5));
    }

    private static String apkId(String pkg, long versionCode, String signatureMd5) {
        return pkg + "|" + versionCode + "|" + (signatureMd5 == null ? "" : signatureMd5);
    }

    /**
     * Code 1 with a grant (object key, token, upload host) for an APK the store lacks, 2 for one
     * it has, 3 for a request without package or version.
     */
    private static String grant(String body) {
        JSONObject meta;
        try {
            meta = new JSONObject(body == null ? "" : body);
        } catch (JSONException e) {
            return "{\"code\":3,\"msg\":\"bad request\"}";
        }
        String pkg = meta.optString("pkg");
        long ver = meta.optLong("ver", 0);
        if (pkg.isEmpty() || ver <= 0) {
            return "{\"code\":3,\"msg\":\"missing package or version\"}";
        }
        String id = apkId(pkg, ver, meta.optString("signatureMd5"));
        if (STORED.containsKey(id)) {
            return "{\"code\":2,\"msg\":\"exists\"}";
        }
        String ext = "zip".equals(meta.optString("ext")) ? "zip" : "apk";
        String key = "user_apk/" + pkg + "/" + ver + "_" + UUID.randomUUID() + "." + ext;
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = new JSONObject(Map.of("scope", key, "deadline", deadline)).toString();
        String token = "local:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().withoutPadding().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        GRANTS.put(token, new JSONObject(Map.of("key", key, "pkg", pkg, "id", id)));
        JSONObject data = new JSONObject(Map.of(
                "pkg", pkg, "action", "upload", "filename", key, "token", token,
                "host", uploadHost()));
        return new JSONObject(Map.of("code", 1, "data", data)).toString();
    }

    /** The form upload: the token must be an open grant and the key its object key. */
    private static String upload(String body) {
        Map<String, String> fields = new ConcurrentHashMap<>();
        Matcher m = FIELD.matcher(body == null ? "" : body);
        while (m.find()) {
            if (!"file".equals(m.group(1))) {
                fields.put(m.group(1), m.group(2));
            }
        }
        JSONObject grant = GRANTS.get(fields.getOrDefault("token", ""));
        if (grant == null || !grant.optString("key").equals(fields.get("key"))) {
            throw new IllegalArgumentException("invalid upload token");
        }
        GRANTS.remove(fields.get("token"));
        STORED.put(grant.optString("id"), grant.optString("key"));
        return new JSONObject(Map.of("key", grant.optString("key"), "hash", grant.optString("id"))).toString();
    }
}
