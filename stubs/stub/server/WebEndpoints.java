/*
 * Stand-in for the app server's endpoints that the web page (AliWebViewActivity) calls: the VIP
 * price list of the page's pay button (/pay/vipPrice, answered as AES text like the other pay
 * answers) and the sign-in page's token (/user/lazySign/token, one token per request, kept in
 * memory).
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class WebEndpoints {

    /** The sign-in tokens handed out, oldest first. */
    public static final List<String> TOKENS = new ArrayList<>();

    private WebEndpoints() {
    }

    public static void register() {
        LocalServer.route("/pay/vipPrice", (path, params) -> vipPrice());
        LocalServer.route("/user/lazySign/token", (path, params) -> signToken());
    }

    static String vipPrice() {
        try {
            JSONObject order = new JSONObject();
            order.put("orderId", "1");
            order.put("orderName", "VIP");
            order.put("orderTitle", "VIP");
            order.put("orderContent", "VIP 1 month");
            order.put("orderType", "1");
            order.put("currentPrice", "15");
            order.put("oldPrice", "30");
            order.put("orderTime", "1");
            order.put("orderUnit", "month");
            JSONObject out = new JSONObject();
            out.put("activityOrder", new JSONArray().put(order));
            return AccountEndpoints.encrypt(out.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized String signToken() {
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        try {
            return new JSONObject().put("code", 1).put("data", new JSONObject().put("token", token)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
