package com.galtenor.kxqp.utils;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the update server's answer, {"code":0,"data":{"versionCode":..., "versionName":...,
 * "url":..., "md5":..., "size":..., "showDialog":..., "content":...}}.
 */
public class ResponseParser {

    private static final String TAG = "ResponseParser";
    private static final ResponseParser INSTANCE = new ResponseParser();

    public static ResponseParser getInstance() {
        return INSTANCE;
    }

    /** The version that the answer names; null when it names none or is not such an answer. */
    public UpdateInfo parse(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // Reads to the end of the stream in 4096-byte chunks. The stream is not closed here.
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return parse(new String(buffer.toByteArray(), StandardCharsets.UTF_8));
    }

    /**
     * Any JSON error is logged and gives null, never an exception.
     */
    public UpdateInfo parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            JSONObject data = json.optJSONObject("data");
            // These all mean no update: a code other than 0, a missing "code" (read as -1), no
            // "data" object, or an empty versionCode.
            if (json.optInt("code", -1) != 0 || data == null || data.optString("versionCode").isEmpty()) {
                return null;
            }
            // Missing fields come back as empty strings, not null.
            return new UpdateInfo(data.optString("versionCode"), data.optString("versionName"),
                    data.optString("url"), data.optString("md5"), data.optString("size"),
                    data.optString("showDialog"), data.optString("content"));
        } catch (Exception e) {
            Log.e(TAG, "parse: " + e);
            return null;
        }
    }
}
