package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * Builds the JSON text of a statistics or request's parameters, one put at a time:
 * {@code ParamBuilder.create().put("adId", id).put("action", 1).build()}.
 */
public class ParamBuilder {

    private final JSONObject json = new JSONObject();

    /** A new, empty builder (each call its own, so that callers on other threads don't mix). */
    public static ParamBuilder getInstance() {
        return new ParamBuilder();
    }

    /**
     * Same as getInstance, as are obtain and newBuilder: every call gets a fresh builder.
     */
    public static ParamBuilder create() {
        return new ParamBuilder();
    }

    public static ParamBuilder obtain() {
        return new ParamBuilder();
    }

    public static ParamBuilder newBuilder() {
        return new ParamBuilder();
    }

    /** Empties the builder and hands it back, so that a chain starts from nothing. */
    public ParamBuilder reset() {
        // Emptying the object leaves text built earlier unchanged, since build returns a string.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            keys.next();
            keys.remove();
        }
        return this;
    }

    public ParamBuilder clear() {
        return reset();
    }

    public ParamBuilder init() {
        return reset();
    }

    public ParamBuilder begin() {
        return reset();
    }

    public ParamBuilder newMap() {
        return reset();
    }

    /** The builder itself: its output is JSON text already. */
    public ParamBuilder asJson() {
        return this;
    }

    /** The builder itself: no parameter is common to every caller. */
    public ParamBuilder withCommon() {
        return this;
    }

    public ParamBuilder withDefaults() {
        return this;
    }

    public ParamBuilder put(String key, Object value) {
        try {
            // JSONObject.put with null removes the key, so null is stored as JSONObject.NULL. The
            // output then holds {"a":null} instead of having no "a".
            json.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            // A NaN or infinite number throws; that key is left out and the chain goes on.
            e.printStackTrace();
        }
        return this;
    }

    public ParamBuilder add(String key, Object value) {
        return put(key, value);
    }

    /** Adds every value of a JSON object text (or JSONObject, or map); anything else is ignored. */
    public ParamBuilder append(Object values) {
        if (values instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
                // Map keys are turned into text; as with every put, a key already present is
                // overwritten.
                put(String.valueOf(e.getKey()), e.getValue());
            }
            return this;
        }
        JSONObject other = null;
        if (values instanceof JSONObject) {
            other = (JSONObject) values;
        } else if (values instanceof String && !((String) values).isEmpty()) {
            try {
                other = new JSONObject((String) values);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The values of other replace any keys the builder already holds.
        if (other != null) {
            Iterator<String> keys = other.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                put(key, other.opt(key));
            }
        }
        return this;
    }

    public String build() {
        // The builder stays usable after build; later puts show in the next build.
        return json.toString();
    }

    public String toJson() {
        return json.toString();
    }

    public String toJsonString() {
        return json.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
