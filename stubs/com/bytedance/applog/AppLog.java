// Stand-in for the Volcengine/ByteDance AppLog analytics SDK (com.bytedance.applog), which can't be
// had here: it accepts events, header and profile changes and drops them; A/B config reads answer
// with the caller's default value. Once registered it hands its device ids to the data observers.
package com.bytedance.applog;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLog {
    private static final List<IDataObserver> OBSERVERS = new CopyOnWriteArrayList<>();
    private static final String DID = UUID.randomUUID().toString();
    private static final String IID = UUID.randomUUID().toString();
    private static final String SSID = UUID.randomUUID().toString();
    private static volatile boolean registered;

    private AppLog() {
    }

    public static void register() {
        registered = true;
        for (IDataObserver observer : OBSERVERS) {
            observer.onIdLoaded(DID, IID, SSID);
        }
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
        OBSERVERS.add(observer);
        if (registered) {
            observer.onIdLoaded(DID, IID, SSID);
        }
    }
}
