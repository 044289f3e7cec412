/*
 * Handles the buttons of a renewal dialog shown when the membership has expired. A right click
 * closes the dialog if it is still open, records a BiReport click labelled with the page name and
 * sourceTag, opens PayVipActivity with no extras, and sends event 121000 at position 12.
 */
package com.mibelor.dualaid.ui;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.account.pay.PayVipActivity;

class MainFragment$19 implements DialogHelper.DialogClickListener {
    final MainFragment fragment;
    final String pageTag;
    final String sourceTag;

    MainFragment$19(MainFragment mainFragment, String str, String str2) {
        this.fragment = mainFragment;
        this.pageTag = str;
        this.sourceTag = str2;
    }

    @Override
    public native void onClickLeft(Dialog dialog);

    @Override
    public void onClickRight(Dialog dialog) {
        // The isShowing check keeps a dialog that is already closed from being dismissed a second
        // time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BiReport.builder().clickView(this.fragment.getPageName(), this.fragment.getPageName() + "-会员过期续费弹窗-" + this.sourceTag);
        Log.d("MainFragment", "点击了续费");
        this.fragment.startActivity(new Intent(MainFragment.access$9700(this.fragment), PayVipActivity.class));
        // Position 12 marks the expired-membership dialog, while the pre-expiry dialog reports
        // position 15 for the same event id.
        EventTracker.getInstance().newEvent().setEventId(121000).setPosition(12).build().send(MainFragment.access$9700(this.fragment));
    }
}
