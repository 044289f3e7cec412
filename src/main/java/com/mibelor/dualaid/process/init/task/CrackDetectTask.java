/*
 * Gates awaitOnCreated on an emulator check that runs on the IO executor. A negative result opens
 * and clears the static one-count latch. A positive result keeps this thread sleeping in a loop on
 * API 21 and above, so the latch never opens and awaitLatch, which has no timeout, blocks its
 * caller indefinitely.
 */
package com.mibelor.dualaid.process.init.task;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.info.PhoneInfoUser;

import java.util.concurrent.CountDownLatch;

public class CrackDetectTask extends BaseInitTask {

    private static volatile CountDownLatch latch = new CountDownLatch(1);

    public CrackDetectTask(Context context, int type) {
        super(context, type);
    }

    @Override
    public void run() {
        boolean attacked = PhoneInfoUser.isEmulator(context);
        Log.d("InitTask", "CrackDetectTask attacked : " + attacked);
        if (attacked) {
            // stall this thread for good and never release the latch
            while (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Nulling after countDown lets later awaitLatch calls skip waiting. The latch is
            // single-use, so a second run finds null.
            if (latch != null) {
                latch.countDown();
                latch = null;
            }
        }
    }

    public static void awaitLatch() {
        if (latch != null) {
            try {
                // Any exception, including InterruptedException, is swallowed, so an interrupt
                // returns as though the latch had opened.
                latch.await();
            } catch (Exception e) {

            }
        }
    }
}
