package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a JSON object of request parameters without the checked exception of JSONObject.put.
 */
public class JsonParams {

    private final JSONObject json;

    public JsonParams(JSONObject json) {
        // The given object is filled in place, and build returns that same object.
        this.json = json;
    }

    public JsonParams put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
