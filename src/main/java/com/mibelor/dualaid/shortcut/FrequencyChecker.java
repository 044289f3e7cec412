package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 开屏广告频控：以首次检查时间为起点、按周期（分钟）划分时间格，上次展示所在格之后的下一格开始才允许再次展示，
 * 且距上次展示至少 minInterTime 分钟
 */
public class FrequencyChecker {
    private static final String TAG = "FrequencyChecker";
    private static final String PREF_NAME = "adSwitcher";

    /**
     * Position 1 keeps the bare key and other positions get a suffix, e.g. "splash_start_time_2".
     */
    private static String key(String base, int position) {
        return position == 1 ? base : base + "_" + position;
    }

    /** 首次检查该广告位时记下时间格起点，之后沿用已存的起点 */
    public static void prepareFrequency(Context context, int position) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String usedTag = key("is_splash_used", position);
        // Only the first call writes, so later calls never move the anchor.
        if (!preferences.getBoolean(usedTag, false)) {
            preferences.edit()
                    .putBoolean(usedTag, true)
                    .putLong(key("splash_start_time", position), System.currentTimeMillis())
                    .apply();
        }
    }

    /**
     * period 为 0 时每次都可展示，-1 时从不展示；其余按周期格与最小间隔判断。
     */
    public static boolean checkFrequency(Context context, int period, long lastTime, int miniTime, int position) {
        Log.d(TAG, "checkFrequency: period=" + period + ", lastTime=" + lastTime + ", miniTime=" + miniTime
                + ", position=" + position);
        if (period == 0) {
            return true;
        }
        if (period == -1) {
            return false;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String startTag = key("splash_start_time", position);
        String lastPeriodTag = key("splash_last_period", position);
        long startTime = preferences.getLong(startTag, 0);
        int lastPeriod = preferences.getInt(lastPeriodTag, 0);
        // The new period is stored, but this call still lays out its grid with the stored one. The
        // new period takes effect from the next call.
        if (lastPeriod != period) {
            preferences.edit().putInt(lastPeriodTag, period).apply();
        }
        // With no stored period yet, the period passed in is used.
        if (lastPeriod == 0) {
            lastPeriod = period;
        }
        // No anchor means prepareFrequency hasn't run for this position, and then nothing is
        // shown.
        if (startTime <= 0) {
            return false;
        }
        long curTime = System.currentTimeMillis();
        // Minutes to milliseconds in long arithmetic, so large minute values don't overflow int.
        long interval = lastPeriod * 60000L;
        long minGap = miniTime * 60000L;
        // The clock went back past the last show: move the anchor back by whole periods.
        if (curTime < lastTime && lastTime - curTime >= minGap) {
            if (curTime < startTime) {
                // Step back by whole periods to a grid line at or below now. With start 1000 min,
                // now 940 and period 30: 1000 − 30·(60/30 + 1) = 910.
                long earlyStart = startTime - interval * ((startTime - curTime) / interval + 1);
                preferences.edit().putLong(startTag, earlyStart).apply();
            }
            return true;
        }
        if (lastTime < startTime) {
            // The last show came before the anchor, so once now has reached the anchor only the
            // minimum gap counts.
            return curTime >= startTime && curTime - lastTime >= minGap;
        }
        // Start of the cell after the one that holds lastTime, and it becomes the new anchor. With
        // start 0, period 60 and the last show at 130: 0 + 60·(130/60 + 1) = 180.
        long nextStart = startTime + interval * ((lastTime - startTime) / interval + 1);
        preferences.edit().putLong(startTag, nextStart).apply();
        // Now must be strictly past that cell start, and at least miniTime minutes after the last
        // show.
        return curTime > nextStart && curTime - lastTime >= minGap;
    }
}
