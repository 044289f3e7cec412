package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.os.SystemClock;
import android.util.SparseArray;

import com.example.bytedancebi.BiReport;

/**
 * Reports how long a sign-in (lazy sign) page stayed in front: a page marks its resume, and its
 * pause reports the time since then under the page's number.
 */
public class LazySignReporter {
    /**
     * One pending start per page number; a second mark replaces the first.
     */
    private static final SparseArray<Long> resumeTimes = new SparseArray<>();

    public static void markResume(int page) {
        resumeTimes.put(page, SystemClock.elapsedRealtime());
    }

    public static void reportPause(Context context, int page) {
        Long start = resumeTimes.get(page);
        // A pause without a mark reports nothing.
        if (start == null) {
            return;
        }
        // Removed, so a second pause does not report twice. elapsedRealtime is not changed by
        // clock changes and keeps counting through sleep.
        resumeTimes.remove(page);
        long duration = SystemClock.elapsedRealtime() - start;
        BiReport.builder()
                .putKey("da_lazy_sign_page", page)
                .putKey("da_stay_time", duration)
                .apply("da_lazy_sign_stay");
    }
}
