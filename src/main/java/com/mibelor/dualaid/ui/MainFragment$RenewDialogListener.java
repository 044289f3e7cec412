/*
 * Handles the renew button of the dialog for a membership that has already expired. The right
 * click closes the dialog, records the click in BiReport, opens PayMoreCountsActivity and sends
 * EventReporter event 121000.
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
 * 会员过期续费弹窗的点击监听器
 */
public class MainFragment$RenewDialogListener implements DialogUtil.DialogClickListener {

    public final MainFragment fragment;
    public final String tag;
    public final String suffix;

    public MainFragment$RenewDialogListener(MainFragment fragment, String tag, String suffix) {
        this.fragment = fragment;
        this.tag = tag;
        this.suffix = suffix;
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Unlike the days-before variant, the BiReport click is recorded before the activity
        // starts. The label also puts a dash before suffix: page name + "-会员过期续费弹窗-" + suffix.
        BiReport.builder().clickView(fragment.getPageName(), fragment.getPageName() + "-会员过期续费弹窗-" + suffix);
        LogUtil.b("MainFragment", "点击了续费");

        Intent intent = new Intent(MainFragment.contextOf(fragment), PayMoreCountsActivity.class);
        fragment.startActivity(intent);
        // Action type 12 marks this dialog; the days-before renew dialog sends 15.
        EventReporter.getInstance().builder().setEventId(121000).setActionType(12).build()
                .report(MainFragment.contextOf(fragment));
    }

    @Override
    public native void a(Dialog dialog);
}
