package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;

import com.android.spush.PushMessageHandler;

import org.json.JSONObject;

/**
 * The app's own push client as the background service drives it: it is set up once, gets the
 * device/user parameters on every push intent, pulls the messages from the push server and hands
 * each one to the callback.
 */
public interface PushClient {

    /** Receives the messages that the client pulled, on the client's worker thread. */
    interface Callback {
        void onMessage(JSONObject message);
    }

    /** Encrypts the request body before it is sent. */
    interface Encryptor {
        String encrypt(String value);
    }

    /**
     * Called once, before any other method; without it the client ignores intents and reports.
     */
    void init(Context context, PushMessageHandler handler);

    void setCallback(Callback callback);

    /**
     * The device/user fields that every pull and report body is built from.
     */
    void setParams(JSONObject params);

    void setDebug(boolean debug);

    void setEncryptor(Encryptor encryptor);

    /** Reports that the intent (a push opened or delivered) reached the app. */
    void reportIntent(Intent intent, int type);

    void handleIntent(Intent intent, String action);

    /**
     * Drops the callback and handler; pulls stay off until init is called again.
     */
    void release();
}
