package com.android.spush;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the push server's answer ({"code":1,"data":[message, ...]}) into its messages. Each message
 * needs an "id" above 0 and a "title"; others are dropped.
 */
public class PushMessageHandler {

    public List<JSONObject> parse(String response) {
        List<JSONObject> messages = new ArrayList<>();
        // Never returns null: null or empty text gives an empty list.
        if (TextUtils.isEmpty(response)) {
            return messages;
        }
        try {
            JSONObject result = new JSONObject(response);
            // A missing code reads as 0 and counts as a failure.
            if (result.optInt("code") != 1) {
                return messages;
            }
            JSONArray data = result.optJSONArray("data");
            if (data == null) {
                return messages;
            }
            for (int i = 0; i < data.length(); i++) {
                // Entries that are not objects are skipped.
                JSONObject message = data.optJSONObject(i);
                // A missing or non-numeric id reads as 0, so that message is dropped.
                if (message != null && message.optInt("id") > 0
                    && !TextUtils.isEmpty(message.optString("title"))) {
                    messages.add(message);
                }
            }
        } catch (JSONException e) {
            // Text that is not valid JSON gives an empty list.
            e.printStackTrace();
        }
        return messages;
    }
}
