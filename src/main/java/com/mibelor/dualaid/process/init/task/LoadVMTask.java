/*
 * Loads the VM through VL on the background executor and logs how long it took. The static latch
 * is counted down and cleared in finally, so it is released even when loading throws any Throwable
 * or is skipped because the context is not an Application.
 */
package com.mibelor.dualaid.process.init.task;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.process.VL;

import java.util.concurrent.CountDownLatch;

public class LoadVMTask extends BaseInitTask {

    private static volatile CountDownLatch latch = new CountDownLatch(1);

    public LoadVMTask(Context context, int type) {
        super(context, type);
    }

    @Override
    public void run() {
        assert getType() == 2;
        long startTime = System.currentTimeMillis();
        try {
            if (context instanceof Application) {
                Application application = (Application) context;
                VL.a(application).load((Context) application);
            }
        } catch (Throwable e) {
            // a failed load still releases the latch below
        } finally {
            if (latch != null) {
                latch.countDown();
                latch = null;
            }
            long duration = System.currentTimeMillis() - startTime;
            Log.d("InitTask", "LoadVMTask duration : " + duration);
        }
    }
}
