/*
 * The local replacement of the app server's message centre: the messages kept for the device
 * (message/list answers them newest first in the push server's form {"code":1,"data":[...]}) and
 * their deletion (message/delete takes {"ids":[...]}). The messages are kept in memory; a test
 * publishes one through addMessage.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageEndpoints {

    /** The device's messages, newest first (each a JSON object text with at least "id" and "title"). */
    private static final List<JSONObject> MESSAGES = new CopyOnWriteArrayList<>();

    private MessageEndpoints() {
    }

    /** Publishes a message ({"id":..,"type":..,"title":..,"content":..,...}) at the top of the list. */
    public static void addMessage(String messageJson) {
        try {
            MESSAGES.add(0, new JSONObject(messageJson));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The ids of the messages still kept, newest first. */
    public static List<Integer> messageIds() {
        List<Integer> ids = new CopyOnWriteArrayList<>();
        for (JSONObject message : MESSAGES) {
            ids.add(message.optInt("id"));
        }
        return ids;
    }

    public static void clear() {
        MESSAGES.clear();
    }

    public static void register() {
        LocalServer.route("/message/list", (path, params) -> {
            try {
                return new JSONObject().put("code", 1).put("msg", "ok").put("data", new JSONArray(MESSAGES)).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        LocalServer.route("/message/delete", (path, params) -> {
            JSONArray ids;
            try {
                ids = new JSONObject(params.getOrDefault("body", "{}")).optJSONArray("ids");
            } catch (JSONException e) {
                return "{\"code\":0,\"msg\":\"bad request\"}";
            }
            if (ids == null) {
                return "{\"code\":0,\"msg\":\"no ids\"}";
            }
            for (int i = 0; i < ids.length(); i++) {
                int id = ids.optInt(i);
                MESSAGES.removeIf(message -> message.optInt("id") == id);
            }
            return "{\"code\":1,\"msg\":\"ok\"}";
        });
    }
}
