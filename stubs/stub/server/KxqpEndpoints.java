/*
 * The local replacement of the app servers that the com.galtenor.kxqp base calls: the update check
 * of the background update service (app/update, answering the newest version and where its APK
 * is), the dynamic-jar list (app/dynamicJars, empty), the hot-app list of the add-app screens (app/hotPackages) and the crash reports of the app
 * and its cloned apps (app/crash), and the app's own push (push/pull hands out the queued messages
 * once, push/report keeps the opened/delivered reports). The newest version, the queued push
 * messages and the reports are kept in memory; the statistics agent's basic data and behaviour
 * records (static/newuserdata.php and the rest) are kept in STATS_REPORTS; the ad award
 * (pay/adAward: type 3 the state, 1 an ad click counted up to the daily limit, 2 the rewards taken
 * as VIP days, which lengthen the account's VIP) keeps each user's counts in AWARDS; the e-mail
 * binding sends a code for an address (user/emailIdentify, kept in EMAIL_CODES) and binds or
 * unbinds the address of the account (user/bindEmailPhone); a test may publish another version through
 * setLatestVersion and queue a push message through addPushMessage.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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

    /** Ad clicks counted per day and rewards in all; each reward is one VIP day. */
    public static final int AWARD_DAILY_LIMIT = 5;
    public static final int AWARD_TOTAL_LIMIT = 5;

    /** Each user's award counts: rewards pending, ad clicks counted today, VIP days received. */
    public static final Map<String, int[]> AWARDS = new ConcurrentHashMap<>();

    /** The last code sent to each e-mail address. */
    public static final Map<String, String> EMAIL_CODES = new ConcurrentHashMap<>();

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
        LocalServer.route("/user/emailIdentify", (path, params) -> emailCode(params.get("body")));
        LocalServer.route("/user/bindEmailPhone", (path, params) -> bindEmail(params.get("body")));
        LocalServer.route("/pay/adAward", (path, params) -> adAward(params.get("body")));
        LocalServer.route("/app/hotPackages", (path, params) -> {
            try {
                return new JSONObject().put("code", 0).put("msg", "ok").put("data", new JSONArray(HOT_PACKAGES)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The award request (AES text) answered with the user's award state, URL-encoded JSON. */
    private static synchronized String adAward(String body) {
        String plain = body == null ? null : AccountEndpoints.decrypt(body);
        if (plain == null) {
            return "";
        }
        try {
            JSONObject req = new JSONObject(plain);
            String uid = req.optString("uid", "");
            int[] counts = AWARDS.computeIfAbsent(uid, k -> new int[3]);
            String type = req.optString("type");
            if ("1".equals(type) && counts[1] < AWARD_DAILY_LIMIT) {
                counts[1]++;
                counts[0]++;
            } else if ("2".equals(type) && counts[0] > 0) {
                AccountEndpoints.Account account = AccountEndpoints.ACCOUNTS.get(uid);
                if (account != null) {
                    long now = System.currentTimeMillis() / 1000L;
                    account.vipEndSeconds = Math.max(account.vipEndSeconds, now) + counts[0] * 86400L;
                    counts[2] += counts[0];
                    counts[0] = 0;
                }
            }
            JSONObject state = new JSONObject()
                    .put("pending_count", counts[0])
                    .put("today_count", counts[1])
                    .put("daily_limit", AWARD_DAILY_LIMIT)
                    .put("total_limit", AWARD_TOTAL_LIMIT)
                    .put("received_days", counts[2])
                    .put("banner_url", "")
                    .put("bg_url", "")
                    .put("rules", "Each ad you open counts once, up to " + AWARD_DAILY_LIMIT
                            + " a day; each count gives one day of VIP when you collect it.");
            return URLEncoder.encode(state.toString(), StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return "";
        }
    }

    /** Sends a six-digit code for the address; the answer (AES) carries it, success 1. */
    private static String emailCode(String body) {
        try {
            JSONObject req = new JSONObject(body == null ? "{}" : body);
            String email = req.optString("email", "");
            JSONObject out = new JSONObject();
            if (email.isEmpty()) {
                out.put("success", 0);
            } else {
                String code = String.format("%06d", new java.util.Random().nextInt(1000000));
                EMAIL_CODES.put(email, code);
                out.put("success", 1).put("code", code);
            }
            return AccountEndpoints.encrypt(out.toString());
        } catch (JSONException e) {
            return AccountEndpoints.encrypt("{\"success\":0}");
        }
    }

    /** Binds the address in "data" to the account of "userName" (empty unbinds): code 1, 0 no account. */
    private static String bindEmail(String body) {
        try {
            JSONObject req = new JSONObject(body == null ? "{}" : body);
            synchronized (AccountEndpoints.class) {
                AccountEndpoints.Account account = AccountEndpoints.ACCOUNTS.get(req.optString("userName", ""));
                if (account == null || !"email".equals(req.optString("bz"))) {
                    return "{\"code\":0}";
                }
                account.email = req.optString("data", "");
            }
            return "{\"code\":1}";
        } catch (JSONException e) {
            return "{\"code\":0}";
        }
    }
}
