package com.android.push.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/** The messages that the app sends its push server. */
public final class PushMessage {

    private PushMessage() {
    }

    /**
     * Tells the push server which device (uqId) and app got which maker token, with the maker's own
     * extra values.
     */
    public static String buildRegisterJson(String uqId, String packageName, PushInitResult result, JSONObject extras) {
        try {
            JSONObject json = new JSONObject();
            json.put("uqid", uqId);
            json.put("pkg", packageName);
            json.put("manufacturer", result.manufacturer);
            // A null token is sent as "".
            json.put("push_id", result.token == null ? "" : result.token);
            if (extras != null) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Extras are added after the base keys, so an extra named uqid, pkg,
                    // manufacturer or push_id replaces that value.
                    json.put(key, extras.get(key));
                }
            }
            return json.toString();
        } catch (JSONException e) {
            // Turned into an unchecked exception so callers need no try.
            throw new IllegalStateException(e);
        }
    }
}
