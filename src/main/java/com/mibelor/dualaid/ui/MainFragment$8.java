/*
 * Handles a dialog's two buttons for MainFragment, keeping the package name and uid passed to the
 * constructor so both button callbacks have them when the dialog was shown.
 */
package com.mibelor.dualaid.ui;

import android.app.Dialog;

import com.mibelor.dualaid.shortcut.DialogHelper;

class MainFragment$8 implements DialogHelper.DialogClickListener {
    final MainFragment fragment;
    final String val$pkg;
    final int val$uid;

    MainFragment$8(MainFragment mainFragment, String pkg, int uid) {
        this.fragment = mainFragment;
        this.val$pkg = pkg;
        this.val$uid = uid;
    }

    @Override
    public native void onClickLeft(Dialog dialog);

    @Override
    public native void onClickRight(Dialog dialog);
}
