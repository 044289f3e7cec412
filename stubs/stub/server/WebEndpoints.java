/*
 * Stand-in for the app server's endpoints that the web page (AliWebViewActivity) calls: the VIP
 * price list of the page's pay button (/pay/vipPrice, answered as AES text like the other pay
 * answers) and the sign-in page's token (/user/lazySign/token, one token per request, kept in
 * memory), and the web pages that the app opens: the common questions (/h5/commonQuestion), as
 * plain HTML.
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
        LocalServer.route("/h5/commonQuestion", (path, params) -> COMMON_QUESTIONS);
    }

    static final String COMMON_QUESTIONS = "<html><body><h1>Common questions</h1>"
            + "<h3>How do I add an app?</h3><p>Tap + on the main screen and pick the app.</p>"
            + "<h3>How do I lock an app?</h3><p>Members set a code under Mine, App lock.</p>"
            + "<h3>I forgot my password.</h3><p>Use Forgot password on the login page.</p>"
            + "</body></html>";

    static String vipPrice() {
        try {
            JSONObject out = new JSONObject();
            out.put("activityOrder", new JSONArray().put(product("1", "VIP 1 month", "15", "30", "1"))
                    .put(product("2", "VIP 12 months", "128", "360", "12")));
            return AccountEndpoints.encrypt(out.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject product(String id, String content, String price, String oldPrice, String months)
            throws JSONException {
        JSONObject order = new JSONObject();
        order.put("orderId", id);
        order.put("orderName", "VIP");
        order.put("orderTitle", "VIP");
        order.put("orderContent", content);
        order.put("orderType", "1");
        order.put("currentPrice", price);
        order.put("oldPrice", oldPrice);
        order.put("orderTime", months);
        order.put("orderUnit", "month");
        return order;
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
