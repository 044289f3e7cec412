package com.android.socket;

import org.json.JSONException;
import org.json.JSONObject;

/** One message on the push socket: its type ("notification", "command", ...) and JSON data. */
public class SocketMessage {
    public final String type;
    public final String data;

    public SocketMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }

    /** The message as one line of the socket's text protocol. */
    public String toLine() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            // null data goes out as "", so data never reads back as null.
            json.put("data", data == null ? "" : data);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads one protocol line; null when it is not a message. */
    public static SocketMessage fromLine(String line) {
        try {
            JSONObject json = new JSONObject(line);
            // optString gives "" for a missing key, so type and data are never null. Any JSON
            // object counts, even one without "type".
            return new SocketMessage(json.optString("type"), json.optString("data"));
        } catch (JSONException e) {
            // A line that is not a JSON object, such as text or an array, gives null, and the read
            // loop skips it.
            return null;
        }
    }

    @Override
    public String toString() {
        return "SocketMessage{" + type + ", " + data + "}";
    }
}
