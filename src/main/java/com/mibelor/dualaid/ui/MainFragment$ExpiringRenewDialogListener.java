/*
 * Handles the renew button of the dialog shown some days before membership runs out. The right
 * click closes the dialog, opens PayMoreCountsActivity from the fragment's context, and then
 * records the click in both BiReport and EventReporter.
 */
package com.mibelor.dualaid.ui;

import android.app.Dialog;
import android.content.Intent;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.account.EventReporter;
import com.mibelor.dualaid.ad.banner.PayMoreCountsActivity;
import com.mibelor.dualaid.util.LogUtil;

/**
 * 会员过期前若干天续费弹窗的点击监听器
 */
public class MainFragment$ExpiringRenewDialogListener implements DialogUtil.DialogClickListener {

    public final MainFragment fragment;
    /**
     * daysBefore and suffix build the BiReport label: with daysBefore 3 it is the page name, then
     * "-会员过期前3天续费弹窗", then suffix.
     */
    public final int daysBefore;
    public final String tag;
    public final String suffix;

    public MainFragment$ExpiringRenewDialogListener(MainFragment fragment, int daysBefore, String tag, String suffix) {
        this.fragment = fragment;
        this.daysBefore = daysBefore;
        this.tag = tag;
        this.suffix = suffix;
    }

    @Override
    public void onClickRight(Dialog dialog) {
        // The null check lets callers pass a null dialog, and isShowing skips one that is already
        // closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LogUtil.b("MainFragment", "点击了续费");

        Intent intent = new Intent(MainFragment.contextOf(fragment), PayMoreCountsActivity.class);
        fragment.startActivity(intent);
        BiReport.builder().clickView(fragment.getPageName(),
                fragment.getPageName() + "-会员过期前" + daysBefore + "天续费弹窗" + suffix);

        // Action type 15 sets this dialog apart from the expired-membership renew dialog, which
        // sends 12 under the same event id 121000.
        EventReporter.getInstance().builder().setEventId(121000).setActionType(15).build()
                .report(MainFragment.contextOf(fragment));
    }

    @Override
    public native void a(Dialog dialog);
}
