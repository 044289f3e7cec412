/*
 * Shares one default Gson instance. fromJson prints the stack trace of malformed JSON and returns
 * null instead of throwing; toJson passes straight through.
 */
package com.galtenor.kxqp.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class GsonUtil {
    public static final Gson GSON = new GsonBuilder().create();

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String toJson(Object src) {
        return GSON.toJson(src);
    }
}
