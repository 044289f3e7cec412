/*
 * Builds a one-element list and logs its size at debug level, which is always "S:1".
 */
package com.mibelor.dualaid;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ListSizeLogger {

    public void performListLog() {
        List<String> lst = new ArrayList<>();
        lst.add("data");
        Log.d("L", "S:" + lst.size());
    }
}
