package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.spush.PushConfig;
import com.android.spush.PushMessageHandler;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;
import com.mibelor.dualaid.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * PushClient over the app's push server: a push intent pulls the pending messages (at most once
 * per PushConfig.PULL_INTERVAL_MS) and each parsed message goes to the callback.
 */
public class PushClientImpl implements PushClient {
    private static final String TAG = "PushClientImpl";

    private Context context;
    private PushMessageHandler messageHandler;
    private Callback callback;
    private JSONObject params = new JSONObject();
    private boolean debug;
    private Encryptor encryptor;
    /**
     * Wall-clock time of the last pull; 0 means none yet, so the first push intent always pulls.
     */
    private long lastPullTime;

    @Override
    public void init(Context context, PushMessageHandler handler) {
        // Kept as the application context so a passed activity is not held beyond its life.
        this.context = context.getApplicationContext();
        this.messageHandler = handler;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setParams(JSONObject params) {
        // Null becomes an empty object, so reportIntent and handleIntent can always call
        // params.toString().
        this.params = params != null ? params : new JSONObject();
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void setEncryptor(Encryptor encryptor) {
        this.encryptor = encryptor;
    }

    @Override
    public void reportIntent(Intent intent, int type) {
        if (intent == null || context == null) {
            return;
        }
        int pushId = intent.getIntExtra("push_id", -1);
        // Intents without a push_id extra, or with a negative one, are not reported.
        if (pushId < 0) {
            return;
        }
        try {
            // Copied through its text so the report fields never land in the shared params object.
            JSONObject body = new JSONObject(params.toString());
            body.put("push_id", pushId);
            body.put("type", type);
            HttpUtil.post(CommonData.PUSH_REPORT_URL, encrypt(body.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleIntent(Intent intent, String action) {
        if (context == null || messageHandler == null) {
            return;
        }
        long now = System.currentTimeMillis();
        // Intents closer than PULL_INTERVAL_MS to the last pull are dropped without a request; a
        // clock set back makes the difference negative and drops them too.
        if (lastPullTime != 0 && now - lastPullTime < PushConfig.PULL_INTERVAL_MS) {
            return;
        }
        // Stamped before the request, so a failed request still counts toward the interval.
        lastPullTime = now;
        String result = HttpUtil.post(CommonData.PUSH_PULL_URL, encrypt(params.toString()));
        if (debug) {
            LogUtil.debug(TAG, "handleIntent: " + action + ", result = " + result);
        }
        List<JSONObject> messages = messageHandler.parse(result);
        // Read into a local so release() running meanwhile cannot null it between the check and
        // the loop.
        Callback cb = callback;
        if (cb != null) {
            for (JSONObject message : messages) {
                cb.onMessage(message);
            }
        }
    }

    private String encrypt(String value) {
        Encryptor e = encryptor;
        // A null or empty value, or no encryptor, goes out as plain text.
        return e != null && !TextUtils.isEmpty(value) ? e.encrypt(value) : value;
    }

    @Override
    public void release() {
        callback = null;
        messageHandler = null;
        // Reset so the first pull after the next init is not throttled.
        lastPullTime = 0;
    }
}
