/*
 * The local replacement of the servers that the com.android modules call: the push server (its
 * long connection on port 8888 of the push host, which CommonData points here, and its admin
 * endpoints), the user query (nuser/query: one user per install id), the cloud phone's region and engine servers (the cloud spaces are the ones
 * the user paid for; none unless a test adds one; CloudEndpoints answers the account's space list; the engine is this machine), and the joint-membership orders of the pay screens (goods/getBeeGoods, member/sendgoods),
 * kept in memory. The pay requests and the order list travel XOR-ed with the pay key and Base64
 * coded, as PayHandleUtil does.
 */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppmodsEndpoints {

    /** The push socket's port (SocketKeepAliveTask connects to it). */
    public static final int PUSH_PORT = Integer.getInteger("dualaid.push.port", 8888);

    /** Registered devices: uqid to the registration JSON that the app sent. */
    static final Map<String, JSONObject> PUSH_REGISTRATIONS = new ConcurrentHashMap<>();
    private static final List<Socket> PUSH_CLIENTS = new CopyOnWriteArrayList<>();
    private static ServerSocket pushServer;

    /** The pay key (PayHandleUtil.LYL_KEY). */
    private static final String PAY_KEY = "lylptpay";

    /** The user's joint-membership orders: order number to the order (name, orderNumber, status, statusText, account). */
    static final Map<String, JSONObject> UNION_ORDERS = new ConcurrentHashMap<>();

    /** The user's cloud spaces: space number (uid + 1) to the space (spaceId, dirId, vipFlag, endTime). */
    static final Map<Integer, JSONObject> CLOUD_SPACES = new ConcurrentHashMap<>();
    /** The cloud storage's uploaded files by name. */
    static final Map<String, Integer> CLOUD_FILES = new ConcurrentHashMap<>();
    /** The port that the cloud engine (the player stand-in) listens on. */
    public static final int CLOUD_ENGINE_PORT = Integer.getInteger("dualaid.cloud.engine.port", 18090);
    static final int CLOUD_RID = 1001;
    private static final int REGION_ID = 1;

    private AppmodsEndpoints() {
    }

    /** A cloud space that the user bought (only a test makes one). */
    public static void addCloudSpace(int spaceId, int dirId, int days) {
        try {
            JSONObject space = new JSONObject();
            space.put("spaceId", spaceId);
            space.put("dirId", dirId);
            space.put("vipFlag", 1);
            space.put("vipFlagDesc", "VIP");
            space.put("storageSize", "10G");
            space.put("endTime", now() + days * 86400);
            space.put("spaceAttr", 0);
            CLOUD_SPACES.put(spaceId, space);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data == null ? JSONObject.NULL : data).toString();
    }

    private static JSONObject jsonBody(Map<String, String> params) throws JSONException {
        String body = params.getOrDefault("body", "").trim();
        if (body.startsWith("\"")) {
            body = new org.json.JSONTokener(body).nextValue().toString();
        }
        return body.startsWith("{") ? new JSONObject(body) : new JSONObject(params);
    }

    private static JSONObject spaceByDir(int dirId) {
        for (JSONObject space : CLOUD_SPACES.values()) {
            if (space.optInt("dirId") == dirId) {
                return space;
            }
        }
        return null;
    }

    /** The users by install id (uqid): their user id and first query time. */
    static final Map<String, JSONObject> NUSERS = new ConcurrentHashMap<>();

    private static void registerNUser() {
        LocalServer.route("/nuser/query", (path, params) -> {
            try {
                String uqid = params.getOrDefault("uqid", "");
                boolean isNew = !NUSERS.containsKey(uqid);
                JSONObject user = NUSERS.computeIfAbsent(uqid, k -> {
                    try {
                        return new JSONObject().put("nuserId", "n" + (NUSERS.size() + 1))
                                .put("activationDate", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
                                        .format(new java.util.Date()));
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                });
                JSONObject data = new JSONObject(user.toString())
                        .put("isNew", isNew ? 1 : 0)
                        .put("channel", "1").put("subChannel", "0")
                        .put("lastChannel", "1").put("lastSubChannel", "0")
                        .put("firstChannel", "1").put("firstSubChannel", "0")
                        .put("lastActivationTime", user.optString("activationDate"));
                return ok(data);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static void registerCloud() {
        LocalServer.route("/apiservice/user/clouddelspace", (path, params) -> {
            int spaceId = Integer.parseInt(params.getOrDefault("spaceId", "0"));
            JSONObject space = CLOUD_SPACES.get(spaceId);
            if (space != null && space.optInt("endTime") > now()) {
                return "{\"code\":1,\"msg\":\"the space is still paid for\"}";
            }
            CLOUD_SPACES.remove(spaceId);
            return "{\"code\":0,\"msg\":\"ok\",\"data\":\"\"}";
        });
        LocalServer.route("/inner/getregion", (path, params) -> {
            try {
                JSONObject region = new JSONObject().put("regionId", REGION_ID)
                        .put("ipList", new org.json.JSONArray().put("127.0.0.1"));
                return ok(new org.json.JSONArray().put(region));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // Picks the region whose address answered fastest on average.
        LocalServer.route("/inner/firstsetregion", (path, params) -> {
            try {
                org.json.JSONArray pings = jsonBody(params).optJSONArray("pingList");
                JSONObject best = null;
                double bestAvg = Double.MAX_VALUE;
                for (int i = 0; pings != null && i < pings.length(); i++) {
                    JSONObject regionPing = pings.getJSONObject(i);
                    org.json.JSONArray ips = regionPing.optJSONArray("pingList");
                    for (int j = 0; ips != null && j < ips.length(); j++) {
                        JSONObject ip = ips.getJSONObject(j);
                        org.json.JSONArray delays = ip.optJSONArray("pingDelay");
                        double sum = 0;
                        int n = 0;
                        for (int k = 0; delays != null && k < delays.length(); k++) {
                            if (delays.getInt(k) >= 0) {
                                sum += delays.getInt(k);
                                n++;
                            }
                        }
                        double avg = n == 0 ? Double.MAX_VALUE - 1 : sum / n;
                        if (avg < bestAvg) {
                            bestAvg = avg;
                            best = new JSONObject().put("regionId", regionPing.optInt("regionId"))
                                    .put("pingIP", ip.optString("ip"))
                                    .put("ping_avg", n == 0 ? 0 : (int) Math.round(avg));
                        }
                    }
                }
                if (best == null) {
                    return "{\"code\":3,\"msg\":\"no region answered\"}";
                }
                return ok(best);
            } catch (JSONException e) {
                return "{\"code\":4,\"msg\":\"bad request\"}";
            }
        });
        // Hands out the engine for a paid, unexpired space; otherwise says why not.
        LocalServer.route("/inner/getport", (path, params) -> {
            try {
                JSONObject request = jsonBody(params);
                JSONObject space = spaceByDir(request.optInt("dirId"));
                if (space == null) {
                    return new JSONObject().put("code", 1).put("msg", "no cloud space")
                            .put("data", new JSONObject().put("errorMsg", "No cloud space bought")).toString();
                }
                if (space.optInt("endTime") <= now()) {
                    return new JSONObject().put("code", 1).put("msg", "expired")
                            .put("data", new JSONObject().put("errorMsg", "The cloud space has expired")).toString();
                }
                JSONObject engine = new JSONObject()
                        .put("ip", "127.0.0.1").put("port", CLOUD_ENGINE_PORT).put("wanIP", "127.0.0.1")
                        .put("is_video", 0).put("version", request.optString("version", "0"))
                        .put("tokenId", "t" + space.optInt("dirId"))
                        .put("tokenInfo", new JSONObject().put("token", java.util.UUID.randomUUID().toString()))
                        .put("startParams", new JSONObject().put("video_switch_account_unban", 0)
                                .put("video_switch_start_cloud_direct", 0));
                return ok(engine);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/inner/checkupdate", (path, params) -> {
            try {
                return ok(new JSONObject().put("version", jsonBody(params).optString("version", "0")));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/goapi/spaces/getDirUsedRealTime", (path, params) -> {
            try {
                return ok(new JSONObject().put("used", CLOUD_FILES.values().stream().mapToLong(Integer::longValue).sum())
                        .put("total", 10L * 1024 * 1024 * 1024));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/goapi/spaces/reset", (path, params) -> "{\"code\":0,\"msg\":\"ok\",\"data\":\"\"}");
        // The cloud phone offers of the pay sheet (TaldeLiaManager): a month, a quarter, a year.
        LocalServer.route("/pay/cloudPriceList", (path, params) -> {
            try {
                org.json.JSONArray offers = new org.json.JSONArray();
                offers.put(cloudOffer(1, "月卡", 1, "19.9", "29.9", "30 days of one cloud phone"));
                offers.put(cloudOffer(2, "季卡", 2, "49.9", "89.7", "90 days of one cloud phone"));
                offers.put(cloudOffer(3, "年卡", 3, "168", "358.8", "365 days of one cloud phone"));
                return new JSONObject().put("code", 1).put("data", offers).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/cloud/user/storage", (path, params) -> {
            try {
                return ok(new JSONObject().put("files", CLOUD_FILES.size()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static JSONObject cloudOffer(int id, String name, int type, String price, String oldPrice, String desc)
            throws JSONException {
        return new JSONObject().put("orderId", id).put("orderName", name).put("orderType", type)
                .put("orderCurrentPrice", price).put("orderOldPrice", oldPrice).put("orderDsc", desc);
    }

    /** A joint membership that the user bought (only a test makes one): it waits to be bound. */
    public static void addUnionOrder(String name, String orderNumber) {
        try {
            JSONObject order = new JSONObject();
            order.put("name", name);
            order.put("orderNumber", orderNumber);
            order.put("status", 0);
            order.put("statusText", "");
            UNION_ORDERS.put(orderNumber, order);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject unionOrder(String orderNumber) {
        return UNION_ORDERS.get(orderNumber);
    }

    static String payCode(String text, boolean encode) {
        byte[] data = encode ? text.getBytes(StandardCharsets.UTF_8) : Base64.getMimeDecoder().decode(text.trim());
        for (byte k : PAY_KEY.getBytes(StandardCharsets.UTF_8)) {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= k;
            }
        }
        return encode ? Base64.getEncoder().encodeToString(data) : new String(data, StandardCharsets.UTF_8);
    }

    /** The pay request's JSON: the body is the coded text, maybe as a JSON string. */
    static JSONObject payRequest(Map<String, String> params) throws JSONException {
        String body = params.getOrDefault("body", "").trim();
        if (body.startsWith("\"")) {
            body = new org.json.JSONTokener(body).nextValue().toString();
        }
        return body.isEmpty() ? new JSONObject() : new JSONObject(payCode(body, false));
    }

    public static void register() {
        LocalServer.route("/api/goods/getBeeGoods", (path, params) -> {
            try {
                payRequest(params);
                org.json.JSONArray orders = new org.json.JSONArray();
                for (JSONObject order : UNION_ORDERS.values()) {
                    orders.put(order);
                }
                JSONObject data = new JSONObject();
                data.put("content", "Bind your __SKU_TYPE__ membership#to a phone number");
                data.put("instruction", "The membership goes to the account of that phone number");
                data.put("orderListInfo", payCode(orders.toString(), true));
                return new JSONObject().put("code", 1).put("data", data).toString();
            } catch (JSONException | IllegalArgumentException e) {
                return "{\"code\":0,\"msg\":\"bad request\"}";
            }
        });
        LocalServer.route("/api/member/sendgoods", (path, params) -> {
            try {
                JSONObject request = payRequest(params);
                JSONObject order = UNION_ORDERS.get(request.optString("order_no"));
                if (order == null || order.optInt("status") != 0 || request.optString("account").isEmpty()) {
                    return "{\"code\":0,\"msg\":\"no such order to bind\"}";
                }
                order.put("status", 1);
                order.put("statusText", "Bound");
                order.put("account", request.optString("account"));
                return "{\"code\":1,\"data\":\"\"}";
            } catch (JSONException | IllegalArgumentException e) {
                return "{\"code\":0,\"msg\":\"bad request\"}";
            }
        });
        registerCloud();
        registerNUser();
        startPushSocket();
        // Sends a notification (the JSON body: id, title, desc, deeplink, clickType) to every
        // connected app; answers how many got it.
        LocalServer.route("/push/send", (path, params) -> {
            String body = params.containsKey("body") ? params.get("body") : new JSONObject(params).toString();
            int sent = broadcast("notification", body);
            return "{\"code\":0,\"data\":{\"sent\":" + sent + "}}";
        });
        LocalServer.route("/push/registrations", (path, params) ->
                "{\"code\":0,\"data\":" + new JSONObject(PUSH_REGISTRATIONS) + "}");
    }

    private static synchronized void startPushSocket() {
        if (pushServer != null) {
            return;
        }
        try {
            pushServer = new ServerSocket(PUSH_PORT, 50, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            System.err.println("AppmodsEndpoints: push socket not started: " + e);
            return;
        }
        Thread accept = new Thread(() -> {
            while (!pushServer.isClosed()) {
                try {
                    Socket client = pushServer.accept();
                    PUSH_CLIENTS.add(client);
                    Thread reader = new Thread(() -> serve(client), "push-client");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-socket");
        accept.setDaemon(true);
        accept.start();
    }

    /** Reads the app's messages; a registration is kept and answered with "register". */
    private static void serve(Socket client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                JSONObject message = new JSONObject(line);
                JSONObject data = new JSONObject(message.optString("data", "{}"));
                if (data.has("uqid") && data.has("push_id")) {
                    PUSH_REGISTRATIONS.put(data.optString("uqid"), data);
                    JSONObject ack = new JSONObject();
                    ack.put("manufacturer", data.optString("manufacturer"));
                    ack.put("push_id", data.optString("push_id"));
                    write(client, "register", ack.toString());
                }
            }
        } catch (IOException | JSONException e) {
            // the app went away or sent something else
        } finally {
            PUSH_CLIENTS.remove(client);
        }
    }

    static int broadcast(String type, String data) {
        int sent = 0;
        for (Socket client : PUSH_CLIENTS) {
            try {
                write(client, type, data);
                sent++;
            } catch (IOException | JSONException e) {
                PUSH_CLIENTS.remove(client);
            }
        }
        return sent;
    }

    private static void write(Socket client, String type, String data) throws IOException, JSONException {
        JSONObject line = new JSONObject();
        line.put("type", type);
        line.put("data", data);
        synchronized (client) {
            OutputStream out = client.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
