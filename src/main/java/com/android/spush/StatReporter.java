package com.android.spush;

import android.content.Context;

import com.example.bytedancebi.BiReport;

/**
 * Reports what happened to a pushed notification (its channel, message index, the action such as
 * "show", and a count) to the app's statistics.
 */
public class StatReporter {

    private static final StatReporter INSTANCE = new StatReporter();

    /**
     * context is ignored, and every caller gets the same instance.
     */
    public static StatReporter getInstance(Context context) {
        return INSTANCE;
    }

    public void report(String channel, int index, String action, int count) {
        // Position and source are fixed, so every event is counted as a notification-bar event of
        // the app's own push.
        BiReport.builder().putKey("da_push_position", "notification_bar")
                .putKey("da_push_type", channel).putKey("da_push_id", index)
                .putKey("da_push_action", action).putKey("da_push_count", count)
                .putKey("da_push_source", "source_self").apply("da_notification_event");
    }
}
