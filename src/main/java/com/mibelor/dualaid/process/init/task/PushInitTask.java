/*
 * Wraps PushSdk's two setup steps, preInit and init (the run body), and times and logs each one.
 * Both cast the context to Application, so constructing this task with a plain Context makes
 * either call throw ClassCastException.
 */
package com.mibelor.dualaid.process.init.task;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.android.zmpush.PushSdk;

public class PushInitTask extends BaseInitTask {

    public PushInitTask(Context context, int type) {
        super(context, type);
    }

    public void preInit() {
        long startTime = System.currentTimeMillis();
        Log.d("InitTask", "preInit: push preInit start");
        PushSdk.preInit((Application) context);
        Log.d("InitTask", "preInit: push preInit end, time = " + (System.currentTimeMillis() - startTime) + "ms");
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        Log.d("InitTask", "run: push init start");
        PushSdk.init((Application) context);
        Log.d("InitTask", "run: push init end, time = " + (System.currentTimeMillis() - startTime) + "ms");
    }
}
