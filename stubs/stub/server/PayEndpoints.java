/*
 * Stand-in for the pay server's ticket endpoints (the pay part): each user's tickets (coupons),
 * kept in memory, listed by /pay/myTicket (answered as AES text like the other pay answers), and
 * /pay/useTicket, which uses up a free-experience ticket of its owner once; /pay/noAdVipUpgrade,
 * the offer to upgrade a no-ad membership to VIP for the difference, which this server makes to no
 * one (answered as URL-encoded Base64 text, as the app reads it); /api/pay/order/create, which
 * creates an unpaid order of a product of the price list (/pay/vipPrice) and answers the wallet's
 * order text, coded with the pay key as the app decodes it (PayHandleUtil). No order is ever paid
 * here: the wallet stand-in answers cancelled.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PayEndpoints {

    /** User id (rid) to that user's tickets, each as the server sends it. */
    private static final Map<String, List<JSONObject>> TICKETS = new ConcurrentHashMap<>();
    /** The ticket ids used, oldest first. */
    public static final List<String> USED = new ArrayList<>();
    /** Orders by order number: goodsId, price, rid and status ("unpaid"). */
    public static final Map<String, JSONObject> ORDERS = new ConcurrentHashMap<>();

    private PayEndpoints() {
    }

    public static void register() {
        LocalServer.route("/pay/myTicket", (path, params) -> myTickets(AccountEndpoints.json(params)));
        LocalServer.route("/pay/useTicket", (path, params) -> useTicket(AccountEndpoints.json(params)));
        LocalServer.route("/pay/noAdVipUpgrade", (path, params) -> noUpgradeOffer());
        LocalServer.route("/api/pay/order/create", (path, params) -> createOrder(params));
    }

    /** Gives the user a ticket (the server's own field names); returns it. */
    public static JSONObject addTicket(int rid, String ticketId, int ticketType, String ticketText, long endTime) {
        JSONObject ticket = new JSONObject();
        put(ticket, "ticketId", ticketId);
        put(ticket, "ticketType", ticketType);
        put(ticket, "ticketText", ticketText);
        put(ticket, "ticketStartTime", System.currentTimeMillis());
        put(ticket, "ticketEndTime", endTime);
        put(ticket, "ticketDiscount", 8);
        put(ticket, "experienceDays", 3);
        put(ticket, "rid", rid);
        TICKETS.computeIfAbsent(String.valueOf(rid), k -> new ArrayList<>()).add(ticket);
        return ticket;
    }

    public static synchronized void clear() {
        TICKETS.clear();
        USED.clear();
        ORDERS.clear();
    }

    private static String myTickets(JSONObject req) {
        JSONArray list = new JSONArray();
        List<JSONObject> tickets = TICKETS.get(req.optString("rid"));
        if (tickets != null) {
            synchronized (tickets) {
                for (JSONObject t : tickets) {
                    list.put(t);
                }
            }
        }
        JSONObject out = new JSONObject();
        put(out, "serverCurrentTime", System.currentTimeMillis());
        put(out, "activityDueTime", 0);
        put(out, "activityUrl", "");
        put(out, "tickets", list);
        return AccountEndpoints.encrypt(out.toString());
    }

    private static synchronized String useTicket(JSONObject req) {
        List<JSONObject> tickets = TICKETS.get(req.optString("rid"));
        String id = req.optString("ticketId");
        JSONObject out = new JSONObject();
        put(out, "code", 0);
        if (tickets != null) {
            for (JSONObject t : tickets) {
                if (id.equals(t.optString("ticketId")) && t.optInt("ticketType") == 4 && !USED.contains(id)) {
                    USED.add(id);
                    tickets.remove(t);
                    put(out, "code", 1);
                    break;
                }
            }
        }
        return out.toString();
    }

    /** An unpaid order of the price list's product goodsId (code 1), or code 0 for no such product. */
    private static String createOrder(Map<String, String> params) {
        try {
            return createOrder(AppmodsEndpoints.payRequest(params));
        } catch (JSONException | IllegalArgumentException e) {
            return "{\"code\":0,\"msg\":\"bad request\"}";
        }
    }

    private static synchronized String createOrder(JSONObject req) throws JSONException {
        JSONArray products = new JSONObject(AccountEndpoints.decrypt(WebEndpoints.vipPrice())).getJSONArray("activityOrder");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (product.getString("orderId").equals(req.optString("goodsId"))) {
                String number = "local" + (ORDERS.size() + 1);
                String price = product.getString("currentPrice");
                ORDERS.put(number, new JSONObject().put("goodsId", product.getString("orderId")).put("price", price)
                        .put("rid", req.optInt("rid")).put("status", "unpaid"));
                JSONObject applet = new JSONObject().put("outOrderNo", number).put("actualPrice", price)
                        .put("alipayParam", "out_trade_no=" + number + "&total_amount=" + price);
                return new JSONObject().put("code", 1).put("data", AppmodsEndpoints.payCode(applet.toString(), true)).toString();
            }
        }
        return "{\"code\":0,\"msg\":\"no such product\"}";
    }

    private static String noUpgradeOffer() {
        JSONObject data = new JSONObject();
        put(data, "flag", false);
        JSONObject out = new JSONObject();
        put(out, "code", 1);
        put(out, "data", data);
        String base64 = Base64.getEncoder().encodeToString(out.toString().getBytes(StandardCharsets.UTF_8));
        return URLEncoder.encode(base64, StandardCharsets.UTF_8);
    }

    private static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
