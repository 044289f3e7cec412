package com.mibelor.dualaid.sxn27ddi;

import android.content.Context;

import com.mibelor.dualaid.shortcut.EntranceIdProvider;

/**
 * The pay funnel's records: the step the user reached (1 the ticket list, 2 a ticket picked) and
 * the entrance that leads to the order.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void setPayStep(Context context, int step) {
        // The step is kept in its own prefs file. Each call overwrites the previous step, and
        // apply() writes it to disk asynchronously.
        context.getApplicationContext().getSharedPreferences("pay_step", Context.MODE_PRIVATE)
                .edit().putInt("pay_step", step).apply();
    }

    public void setEntrance(Context context, int entrance) {
        EntranceIdProvider.getInstance().setEntrance(context, entrance);
    }
}
