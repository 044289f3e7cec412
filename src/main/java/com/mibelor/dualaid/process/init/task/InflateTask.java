/*
 * Asks ViewRepository to inflate its views ahead of use. InitTaskManager queues it on the IO
 * executor only for VIP users.
 */
package com.mibelor.dualaid.process.init.task;

import android.content.Context;
import android.util.Log;

import com.mibelor.dualaid.shortcut.ViewRepository;

public class InflateTask extends BaseInitTask {

    public InflateTask(Context context, int type) {
        super(context, type);
    }

    @Override
    public void run() {
        ViewRepository.getInstance(context).inflate();
        Log.d("InitTask", "InflateTask finish");
    }
}
