/*
 * Stand-in for the app's server endpoints of the membership auto-renew page (the alone part's
 * endpoints): the signed monthly renewal (amount, next date) and its cancelling, kept in memory.
 * Payment never succeeds here, so no renewal exists unless a test signs one with startRenewal.
 */
package stub.server;

import org.json.JSONException;
import org.json.JSONObject;

public final class AloneEndpoints {

    /** The signed renewal: renew_amount and renew_date; null when none is signed. */
    private static volatile JSONObject renewal;

    private AloneEndpoints() {
    }

    public static void register() {
        LocalServer.route("/h5/cycleRenewManager", (path, params) -> renewInfo());
        LocalServer.route("/pay/cycleRenewCancel", (path, params) -> cancel());
    }

    /** Signs a monthly renewal (a test's own call: the stand-in payment never pays). */
    public static void startRenewal(String amount, String date) {
        JSONObject data = new JSONObject();
        try {
            data.put("renew_amount", amount);
            data.put("renew_date", date);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        renewal = data;
    }

    /** Whether a renewal is signed (for tests). */
    public static boolean hasRenewal() {
        return renewal != null;
    }

    private static String renewInfo() {
        JSONObject current = renewal;
        if (current == null) {
            return answer(0, "no auto-renew signed", null);
        }
        return answer(1, "ok", current);
    }

    private static synchronized String cancel() {
        if (renewal == null) {
            return answer(0, "no auto-renew signed", null);
        }
        renewal = null;
        return answer(1, "ok", null);
    }

    private static String answer(int code, String msg, JSONObject data) {
        JSONObject out = new JSONObject();
        try {
            out.put("code", code);
            out.put("msg", msg);
            if (data != null) {
                out.put("data", data);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }
}
