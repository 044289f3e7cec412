/*
 * Holds the context and the dispatch type that InitTaskManager reads through getType to choose the
 * thread for run.
 */
package com.mibelor.dualaid.process.init.task;

import android.content.Context;

import com.mibelor.dualaid.process.init.InitTask;

public abstract class BaseInitTask implements InitTask {

    protected Context context;
    private int type;

    public BaseInitTask(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }
}
