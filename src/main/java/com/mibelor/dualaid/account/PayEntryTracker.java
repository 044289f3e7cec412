package com.mibelor.dualaid.account;

import android.content.Context;

import com.mibelor.dualaid.statistic.StatisticUtil;

/**
 * Counts which entry led the user to a purchase page (5: the add list's "add more" dialog).
 */
public class PayEntryTracker {

    /**
     * The entry number is sent as is, for example 5 for the add list's "add more" dialog.
     */
    public static void track(Context context, int entry) {
        StatisticUtil.a(context, "pay_entry", entry);
    }
}
