/*
 * Handles the buttons of a renewal dialog shown daysBefore days before the membership expires. A
 * right click closes the dialog if it is open, opens PayVipActivity, logs a BiReport click whose
 * label joins the page name, daysBefore and sourceTag, and sends event 121000 at position 15.
 */
package com.mibelor.dualaid.ui;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.account.pay.PayVipActivity;

class MainFragment$20 implements DialogHelper.DialogClickListener {
    final MainFragment fragment;
    final int daysBefore;
    final String pageTag;
    final String sourceTag;

    MainFragment$20(MainFragment mainFragment, int i, String str, String str2) {
        this.fragment = mainFragment;
        this.daysBefore = i;
        this.pageTag = str;
        this.sourceTag = str2;
    }

    @Override
    public native void onClickLeft(Dialog dialog);

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.d("MainFragment", "点击了续费");
        this.fragment.startActivity(new Intent(MainFragment.access$9700(this.fragment), PayVipActivity.class));
        // For daysBefore 3 the label is the page name, the fixed text, "3", the text after it, and
        // then sourceTag with no separator in between.
        BiReport.builder().clickView(this.fragment.getPageName(), this.fragment.getPageName() + "-会员过期前" + this.daysBefore + "天续费弹窗" + this.sourceTag);
        EventTracker.getInstance().newEvent().setEventId(121000).setPosition(15).build().send(MainFragment.access$9700(this.fragment));
    }
}
