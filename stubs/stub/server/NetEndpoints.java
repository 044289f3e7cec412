/*
 * The local replacement of the app server endpoints that the kxqp network layer
 * (com.galtenor.kxqp.network.NetRequestUtil, GsonHolder, com.android.ip.iptool.IpTool) calls: the ad
 * frequency settings (adService/ad/adPubCnt/v1), the ad client and app settings (autoPubCnt), the ad
 * ids, the app-defend and WeChat-tips settings, the pay types of the goods, the city IP, the VIP
 * discount of the marketing strategy (com.galtenor.kxqp.pay.DiscountManager), and the
 * reports (ad probes, statistics, retention), which are kept in memory. A test may change the
 * settings that are served through the setters below.
 */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetEndpoints {

    /** Every report received, as "path body" (ad probes, statistics, retention), oldest first. */
    public static final List<String> REPORTS = new CopyOnWriteArrayList<>();

    private static volatile int cloudPhoneOpen = 0;
    private static volatile int mirror = 0;
    private static volatile String appDefendTag = "default";
    private static volatile int interstitialMainTime = 3;
    private static final String CITY_IP = "127.0.0.1";

    private NetEndpoints() {
    }

    /** The value of intConf.cloud_phone_open that apiservice/app/autoPubCnt serves (1 turns the cloud phone on). */
    public static void setCloudPhoneOpen(int open) {
        cloudPhoneOpen = open;
    }

    /** The value of intConf.mirror that apiservice/app/autoPubCnt serves (1 turns the independent apps on). */
    public static void setMirror(int on) {
        mirror = on;
    }

    /** The user tag of the app-defend settings. */
    public static void setAppDefendTag(String tag) {
        appDefendTag = tag;
    }

    /** How many interstitials a day the main screen may show. */
    public static void setInterstitialMainTime(int times) {
        interstitialMainTime = times;
    }

    private static String ok(Object data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 1).put("msg", "ok");
        if (data != null) {
            answer.put("data", data);
        }
        return answer.toString();
    }

    private static LocalServer.Handler report() {
        return (path, params) -> {
            REPORTS.add(path + " " + params.getOrDefault("body", ""));
            return "{\"code\":1,\"msg\":\"ok\"}";
        };
    }

    /** The frequency settings of one ad kind: times a day and the least minutes between two. */
    private static JSONObject frequency(boolean interstitial) throws JSONException {
        JSONObject json = new JSONObject();
        for (String place : new String[]{"main", "app", "short", "home", "switch"}) {
            json.put(place + "_time", place.equals("main") && interstitial ? interstitialMainTime : 3);
            json.put(place + "_min", 5);
            if (interstitial) {
                json.put(place + "_jump", 0);
            }
        }
        if (interstitial) {
            json.put("cache_time", 3).put("cache_min", 5).put("cache_jump", 0);
        }
        return json;
    }

    public static void register() {
        LocalServer.route("/adService/ad/adPubCnt/v1", (path, params) -> {
            try {
                JSONObject time = new JSONObject()
                        .put("insert", frequency(true))
                        .put("splash", frequency(false))
                        .put("banner", new JSONObject().put("pauseInterval", 20));
                return ok(new JSONObject().put("time", time)
                        .put("shake", new JSONObject().put("open", 0))
                        .put("btnSize", new JSONObject().put("size", 0))
                        .put("show", new JSONObject().put("newUser", 0))
                        .put("blacklist", new org.json.JSONArray()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/adService/ad/autoPubCnt", (path, params) -> {
            try {
                return ok(new JSONObject());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/apiservice/app/autoPubCnt", (path, params) -> {
            try {
                return ok(new JSONObject().put("intConf", new JSONObject().put("cloud_phone_open", cloudPhoneOpen).put("mirror", mirror)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/adService/ad/appIdList", (path, params) -> {
            try {
                return ok(new JSONObject());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/apiservice/app/popUpBeforeAdd", (path, params) -> {
            try {
                return ok(new JSONObject().put("tag", appDefendTag)
                        .put("cnt_4", new JSONObject().put("_switch", 0).put("unseal_msg", 0).put("gear_time", 0)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/apiservice/wxLayer/info", (path, params) -> {
            try {
                return ok(new JSONObject().put("title", "").put("desc", "").put("switch", 0).put("showTime", 0));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/api/pay/config/forgoods", (path, params) -> {
            try {
                JSONObject alipay = new JSONObject().put("typeId", 1).put("payTypeId", 1).put("defaultFlag", 1)
                        .put("payShowName", "Alipay");
                return ok(new JSONObject().put("list", new org.json.JSONArray().put(alipay)));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // No free week without ads is handed out here: the answer carries no data.
        LocalServer.route("/api/user/advipone", (path, params) -> "{\"code\":1,\"msg\":\"ok\"}");
        LocalServer.route("/ip/city", (path, params) -> {
            try {
                return ok(new JSONObject().put("ip", CITY_IP));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // The marketing strategy (its request comes encrypted and is not read): one discount offer
        // of the group "default", 5 off VIP order type 1, running for an hour.
        LocalServer.route("/pay/marketingStrategy", (path, params) -> {
            try {
                return ok(new JSONObject().put("status", 0).put("group", "default")
                        .put("title", "VIP discount").put("user_msg", "5 off your first VIP order")
                        .put("dialog_btn", "Get it").put("coupon_left", "5").put("coupon_right", "off")
                        .put("ticket_type", 1).put("ticket_val", 5).put("ticket_id", 1)
                        .put("discount_info", new JSONObject().put("1", 5))
                        .put("order_type", new org.json.JSONArray().put(1))
                        .put("expire_time", 3600));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/adService/ad/adPullProbeResult", report());
        LocalServer.route("/adService/ad/adPullProbeDetail", report());
        LocalServer.route("/adService/ad/adPullProbeBastRes", report());
        LocalServer.route("/apiservice/statis/art", report());
        LocalServer.route("/rd/acqservice/report/retention", report());
    }
}
