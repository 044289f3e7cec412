/*
 * Handles a dialog's right button by closing the dialog and starting LoginActivity2, using the
 * context returned by access$9700 both to build the intent and to launch it.
 */
package com.mibelor.dualaid.ui;

import android.app.Dialog;
import android.content.Intent;

import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.LoginActivity2;

/**
 * 登录引导对话框的右按钮监听器，点击跳转到登录页。
 */
class MainFragment$9 implements DialogHelper.DialogClickListener {

    final MainFragment fragment;

    MainFragment$9(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClickRight(Dialog dialog) {
        // The isShowing check skips dismissing a dialog that is null or already closed.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        Intent intent = new Intent(MainFragment.access$9700(fragment), LoginActivity2.class);
        MainFragment.access$9700(fragment).startActivity(intent);
    }

    @Override
    public native void onClickLeft(Dialog dialog);
}
