// Stand-in for the Volcengine/ByteDance AppLog analytics SDK (com.bytedance.applog), which can't be
// had here: it accepts events, header and profile changes and drops them; A/B config reads answer
// with the caller's default value.
package com.bytedance.applog;

import org.json.JSONObject;

public final class AppLog {
    private AppLog() {
    }

    public static void register() {
    }

    public static void start() {
    }

    public static void onEventV3(String event) {
    }

    public static void onEventV3(String event, JSONObject params) {
    }

    public static void profileUnset(String key) {
    }

    public static void removeHeaderInfo(String key) {
    }

    public static <T> T getAbConfig(String key, T defaultValue) {
        return defaultValue;
    }

    public static void addDataObserver(IDataObserver observer) {
    }
}
