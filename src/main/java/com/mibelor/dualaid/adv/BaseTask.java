package com.mibelor.dualaid.adv;

import android.content.Context;

/**
 * A named task of the statistics scheduler: it runs at its delay time (a wall-clock time in
 * milliseconds) and then again every interval.
 */
public abstract class BaseTask {
    protected Context context;
    private String name;
    private long interval;
    private long delay;

    /**
     * Until setup runs, name is null and describe() prints "name = null".
     */
    protected void setup(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * Interval and delay stay 0 until set.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String describe() {
        return "name = " + name + ", delay = " + delay + ", interval = " + interval;
    }

    public abstract void execute();
}
