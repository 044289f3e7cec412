package channel;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * Remembers the install channel the first time the app starts with consent, so that a later
 * start under another channel can be told apart.
 */
public final class ChannelReporter {
    private static final String TAG = "ChannelReporter";

    private ChannelReporter() {
    }

    public static void report(Application application, String channel) {
        SharedPreferences prefs = application.getSharedPreferences("channel", Application.MODE_PRIVATE);
        String first = prefs.getString("first_channel", null);
        // Stored only once. An empty or null channel is never stored, so the first non-empty
        // channel is the one kept.
        if (first == null && !TextUtils.isEmpty(channel)) {
            prefs.edit().putString("first_channel", channel).apply();
        }
        // first holds the value from before this call, so on the start that stores the channel the
        // log shows null.
        Log.d(TAG, "report: channel = " + channel + ", first = " + first);
    }
}
