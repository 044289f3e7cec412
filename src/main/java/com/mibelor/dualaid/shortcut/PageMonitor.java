package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reports which page of the app was reached (the "uploadPageMonitor" action, sent with the page
 * number). Each page is reported once a day.
 */
public class PageMonitor {
    private static final PageMonitor INSTANCE = new PageMonitor();

    public static PageMonitor getInstance() {
        return INSTANCE;
    }

    public void upload(Context context, int page) {
        if (page <= 0) {
            return;
        }
        String key = "page_" + page;
        // Whole days since the epoch in UTC: 90,000,000 ms gives day 1, so the limit resets at UTC
        // midnight.
        long day = System.currentTimeMillis() / (24 * 60 * 60 * 1000L);
        SharedPreferences prefs =
            context.getSharedPreferences("page_monitor", Context.MODE_PRIVATE);
        if (prefs.getLong(key, -1) == day) {
            return;
        }
        // The day is stored before sending, so a failed send is not tried again that day.
        prefs.edit().putLong(key, day).apply();
        EventTracker.getInstance().newEvent().setDescription("页面监控").setKey1(page)
            .sendNow(context);
    }
}
