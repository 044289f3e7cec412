/*
 * Stand-in for the app's ad bidding server (the TCP server that
 * com.android.app.content.avds.apps.AdSocketClient talks to): on 127.0.0.1, started by the host or a
 * test, which points the app at it through the setting dualaid.adserver. For each session it answers
 * "ok", reads the client's new_session request (its "ad_ty": splash, insert, video, banner), and
 * sends the session, the SDK ads set for that ad type (each names a platform, an ad id and a price)
 * and the two "done" messages, in the framing the client reads: 8-byte total length, 8-byte header
 * length, a JSON header with "op", and a gzipped, encrypted JSON body.
 */
package stub.server;

import com.android.app.content.avds.apps.ByteLengthUtil;
import com.galtenor.kxqp.util.GzipUtil;
import com.mibelor.dualaid.util.enc.AES;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdBiddingServer {

    public static final String PROP = "dualaid.adserver";

    /** ad type ("splash", "insert", "video", ...) to the SDK ads answered for it */
    private static final Map<String, JSONArray> ADS = new ConcurrentHashMap<>();
    /** The new_session requests received (their bodies), oldest first. */
    public static final List<JSONObject> REQUESTS = new CopyOnWriteArrayList<>();

    private static ServerSocket server;

    private AdBiddingServer() {
    }

    /** One SDK ad: platform, ad id, price (cents); group 0, loaded at once. */
    public static JSONObject sdkAd(int adPlat, String adId, int price) {
        try {
            return new JSONObject().put("ty", "sdk").put("id", adPlat * 1000 + Math.abs(adId.hashCode() % 1000))
                    .put("logic_plat", "plat" + adPlat).put("ad_plat", adPlat).put("ad_id", adId)
                    .put("price", price).put("price_type", 1).put("out_time", 5000).put("sid", 0)
                    .put("ok_per", 100).put("is_now", 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ads answered for an ad type; none answers an empty list (no ad). */
    public static void setAds(String adType, JSONObject... ads) {
        JSONArray array = new JSONArray();
        for (JSONObject ad : ads) {
            array.put(ad);
        }
        ADS.put(adType, array);
    }

    /** Starts on a free port and points the app's setting at it; returns "host:port". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            ServerSocket listening = server;
            Thread thread = new Thread(() -> accept(listening), "ad-bidding-server");
            thread.setDaemon(true);
            thread.start();
        }
        String address = "127.0.0.1:" + server.getLocalPort();
        System.setProperty(PROP, address);
        return address;
    }

    public static synchronized void stop() {
        System.clearProperty(PROP);
        ADS.clear();
        REQUESTS.clear();
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing
            }
            server = null;
        }
    }

    private static void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                Socket socket = listening.accept();
                Thread session = new Thread(() -> serve(socket), "ad-bidding-session");
                session.setDaemon(true);
                session.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            OutputStream out = s.getOutputStream();
            out.write("ok".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            JSONObject request = readFrame(s.getInputStream());
            REQUESTS.add(request);
            String adType = request.optString("ad_ty");
            send(out, "new_session", new JSONObject().put("session_id", "local-" + System.nanoTime())
                    .put("tag", "local").put("pull_type", "parallel").put("ty", "v0")
                    .put("win_ratio", 100).put("fail_ratio", 0));
            JSONArray ads = ADS.getOrDefault(adType, new JSONArray());
            for (int i = 0; i < ads.length(); i++) {
                send(out, "ad", ads.getJSONObject(i));
            }
            send(out, "ad_sdk_done", new JSONObject());
            send(out, "ad_api_done", new JSONObject());
            // The client closes the connection once both lists are done.
            InputStream in = s.getInputStream();
            while (in.read() != -1) {
                // drain until closed
            }
        } catch (IOException | JSONException e) {
            // the client went away
        }
    }

    private static JSONObject readFrame(InputStream in) throws IOException, JSONException {
        DataInputStream data = new DataInputStream(in);
        byte[] lengthBytes = new byte[8];
        data.readFully(lengthBytes);
        byte[] headerLengthBytes = new byte[8];
        data.readFully(headerLengthBytes);
        int length = (int) ByteLengthUtil.bytesToLong(lengthBytes);
        int headerLength = (int) ByteLengthUtil.bytesToLong(headerLengthBytes);
        byte[] header = new byte[headerLength];
        data.readFully(header);
        byte[] body = new byte[length - headerLength];
        data.readFully(body);
        try {
            return new JSONObject(AES.decryptString(GzipUtil.uncompressToString(body)));
        } catch (Exception e) {
            throw new IOException("unreadable request", e);
        }
    }

    private static void send(OutputStream out, String op, JSONObject body) throws IOException, JSONException {
        byte[] header = new JSONObject().put("version", 3).put("op", op).toString().getBytes(StandardCharsets.UTF_8);
        byte[] data = GzipUtil.compressString(AES.encryptString(body.toString()));
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(ByteLengthUtil.intToBytes(header.length + data.length));
        frame.write(ByteLengthUtil.intToBytes(header.length));
        frame.write(header);
        frame.write(data);
        synchronized (out) {
            out.write(frame.toByteArray());
            out.flush();
        }
    }
}
