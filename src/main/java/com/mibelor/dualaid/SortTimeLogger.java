/*
 * Logs the length of a sorted three-number array ("S:3") and, separately, the current time in
 * milliseconds.
 */
package com.mibelor.dualaid;

import android.util.Log;

import java.util.Arrays;

public class SortTimeLogger {

    public void performSortLog() {
        int[] nums = {1,2,3};
        Arrays.sort(nums);
        Log.d("A", "S:" + nums.length);
    }

    public void performTimeLog() {
        long t = System.currentTimeMillis();
        Log.i("S", "" + t);
    }
}
