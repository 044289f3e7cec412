/*
 * Stand-in for the app's pay and free-trial server (the entry part's endpoints): serves the VIP
 * offers, opens orders (every order stays unpaid: payment itself answers cancelled), and keeps
 * each device's free-trial state, in memory.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class EntryEndpoints {

    /** The offers: flag, price to pay, price before discount, what is bought, order type. */
    private static final String[][] OFFERS = {
            {"vip_month", "18", "30", "VIP 1 month", "101"},
            {"vip_quarter", "45", "90", "VIP 3 months", "102"},
            {"vip_year", "128", "360", "VIP 12 months", "103"},
    };

    /** Opened orders (out_trade_no, flag, ticketId), oldest first; none is ever paid. */
    private static final List<JSONObject> ORDERS = Collections.synchronizedList(new ArrayList<>());
    /** Device (aid) to the end time, in seconds, of its free trial. */
    private static final Map<String, Long> TRIALS = new ConcurrentHashMap<>();
    /** Device (aid) to the end time, in seconds, of the trial that its coupon opened. */
    private static final Map<String, Long> COUPON_TRIALS = new ConcurrentHashMap<>();
    /** Device (aid) to the end time, in seconds, of the hours its reward videos earned. */
    private static final Map<String, Long> AD_TRIALS = new ConcurrentHashMap<>();
    /** The hours one watched reward video adds. */
    private static final long AD_REWARD_HOURS = 2;
    private static final AtomicInteger ORDER_NO = new AtomicInteger();

    private EntryEndpoints() {
    }

    public static void register() {
        LocalServer.route("/pay/config", (path, params) -> offers());
        LocalServer.route("/pay/order", (path, params) -> order(AccountEndpoints.json(params)));
        LocalServer.route("/pay/freeTrial", (path, params) -> freeTrial(AccountEndpoints.json(params)));
    }

    private static String offers() {
        JSONArray list = new JSONArray();
        for (String[] offer : OFFERS) {
            JSONObject item = new JSONObject();
            put(item, "flag", offer[0]);
            put(item, "needPayMoney", offer[1]);
            put(item, "originMoney", offer[2]);
            put(item, "orderContent", offer[3]);
            put(item, "orderType", offer[4]);
            list.put(item);
        }
        JSONObject out = new JSONObject();
        put(out, "code", 1);
        put(out, "data", list);
        return out.toString();
    }

    private static String order(JSONObject req) {
        String flag = req.optString("flag");
        String[] offer = null;
        for (String[] o : OFFERS) {
            if (o[0].equals(flag)) {
                offer = o;
            }
        }
        JSONObject out = new JSONObject();
        if (offer == null) {
            put(out, "code", 0);
            put(out, "msg", "no such goods");
            return out.toString();
        }
        String tradeNo = "local" + ORDER_NO.incrementAndGet();
        JSONObject order = new JSONObject();
        put(order, "out_trade_no", tradeNo);
        put(order, "flag", flag);
        put(order, "ticketId", req.optString("ticketId"));
        ORDERS.add(order);
        JSONObject data = new JSONObject();
        put(data, "out_trade_no", tradeNo);
        put(data, "orderInfo", "out_trade_no=" + tradeNo + "&total_amount=" + offer[1] + "&subject=" + flag);
        put(out, "code", 1);
        put(out, "data", data);
        return out.toString();
    }

    /**
     * action 1 opens the "free" (or "coupon") trial once per device (flag 1), later asks answer
     * flag 2; action 3 adds a reward video's hours to the "ad" trial (flag 1); action 2 asks.
     */
    private static String freeTrial(JSONObject req) {
        int action = req.optInt("action", 2);
        String aid = req.optString("aid");
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        JSONObject trial = new JSONObject();
        Long end = TRIALS.get(aid);
        String type = req.optString("type", "free");
        if (action == 1 && ("free".equals(type) || "coupon".equals(type))) {
            Map<String, Long> opened = "free".equals(type) ? TRIALS : COUPON_TRIALS;
            Long openedEnd = opened.get(aid);
            JSONObject opening = new JSONObject();
            if (openedEnd == null) {
                openedEnd = now + TimeUnit.DAYS.toSeconds(3);
                opened.put(aid, openedEnd);
                put(opening, "flag", 1);
            } else {
                put(opening, "flag", 2);
            }
            put(opening, "endTime", openedEnd);
            put(trial, type, opening);
        } else if (action == 3) {
            long adEnd = Math.max(AD_TRIALS.getOrDefault(aid, now), now) + TimeUnit.HOURS.toSeconds(AD_REWARD_HOURS);
            AD_TRIALS.put(aid, adEnd);
            JSONObject ad = new JSONObject();
            put(ad, "flag", 1);
            put(ad, "endTime", adEnd);
            put(trial, "ad", ad);
        } else if (end != null) {
            JSONObject free = new JSONObject();
            put(free, "flag", end > now ? 1 : 2);
            put(free, "endTime", end);
            put(trial, "free", free);
        }
        JSONObject data = new JSONObject();
        put(data, "action", action);
        put(data, "time", now);
        put(data, "trial", trial);
        JSONObject out = new JSONObject();
        put(out, "code", 1);
        put(out, "msg", "success");
        put(out, "data", data);
        return out.toString();
    }

    /** The orders opened so far, oldest first. */
    public static List<JSONObject> orders() {
        synchronized (ORDERS) {
            return new ArrayList<>(ORDERS);
        }
    }

    public static void clear() {
        ORDERS.clear();
        TRIALS.clear();
        COUPON_TRIALS.clear();
        AD_TRIALS.clear();
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
