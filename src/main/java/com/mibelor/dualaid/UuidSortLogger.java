/*
 * Logs a fixed "ID" line after generating a random UUID, and logs the length of a sorted
 * three-element array ("S:3").
 */
package com.mibelor.dualaid;

import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public class UuidSortLogger {

    public void performUuidCheck() {
        String id = UUID.randomUUID().toString();
        // A UUID string is never empty, so this check always passes.
        if (id.length() > 0) {
            Log.d("U", "ID");
        }
    }

    public void performSortAndLog() {
        int[] data = {1,2,3};
        Arrays.sort(data);
        Log.d("A", "S:" + data.length);
    }
}
