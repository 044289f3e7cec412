/*
 * Logs the current time only when its millisecond value is even, and logs a random square root
 * from 0 up to 10.
 */
package com.mibelor.dualaid;

import android.util.Log;

public class TimeRandomLogger {

    public void performTimeCheck() {
        long now = System.currentTimeMillis();
        if (now % 2 == 0) {
            Log.d("T", "V1:" + now);
        }
    }

    public void performRandomLog() {
        Log.v("D", "R:" + Math.sqrt(Math.random() * 100));
    }
}
