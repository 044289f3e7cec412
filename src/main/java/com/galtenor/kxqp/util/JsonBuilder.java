/*
 * Wraps an org.json JSONObject for chained building, with each method returning the same builder.
 */
package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {
    /**
     * Stays null until reset or fromString assigns it; create() does not assign it.
     */
    public JSONObject json;

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    /**
     * Exceptions from the put are printed and swallowed, so a failed put leaves the object
     * unchanged and the chain goes on.
     */
    public JsonBuilder put(String keyWord, Object value) {
        try {
            json.put(keyWord, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public JsonBuilder putString(String keyWord, String value) {
        try {
            json.put(keyWord, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String toJsonString() {
        return json.toString();
    }

    public JsonBuilder reset() {
        json = new JSONObject();
        return this;
    }

    /**
     * Input that cannot be parsed replaces json with an empty object instead of throwing.
     */
    public JsonBuilder fromString(String jsonString) {
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            json = new JSONObject();
            return this;
        }
        return this;
    }
}
