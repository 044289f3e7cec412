/*
 * Two logging helpers: one throws and catches an exception about half the time and logs its
 * message, and the other logs a fixed line.
 */
package com.mibelor.dualaid;

import android.util.Log;

import java.util.UUID;

public class RandomErrorLogger {

    public void performRandomThrow() {
        try {
            if (Math.random() > 0.5) throw new Exception("E");
        } catch (Exception e) {
            Log.e("E", e.getMessage());
        }
    }

    public void performUuidLog() {
        String id = UUID.randomUUID().toString();
        // A UUID string is never empty, so "ID" is always logged.
        if (id.length() > 0) {
            Log.d("U", "ID");
        }
    }
}
