package com.android.push;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.android.push.core.DeeplinkInfo;
import com.google.gson.Gson;

/**
 * Opened by a tapped push notification (zmpush://&lt;package&gt;/message?zmpush=&lt;json&gt;): hands the
 * message to the push callback, which leads to its page, and closes.
 */
public class DeeplinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent() == null ? null : getIntent().getData();
        // Only the "zmpush" query parameter is read. Without it the callback is skipped.
        String json = data == null ? null : data.getQueryParameter("zmpush");
        if (json != null) {
            try {
                PushManager.onDeeplink(this, new Gson().fromJson(json, DeeplinkInfo.class));
            } catch (RuntimeException e) {
                Log.e("DeeplinkActivity", "onCreate: " + e);
            }
        }
        // Finishes in every case, so the activity never stays on screen.
        finish();
    }
}
