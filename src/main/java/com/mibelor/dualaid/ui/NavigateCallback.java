/*
 * Dialog listener whose confirm action closes the dialog and opens LoginActivity from the
 * fragment's activity. Cancel is native.
 */
package com.mibelor.dualaid.ui;

import android.app.Dialog;
import android.content.Intent;

import com.mibelor.dualaid.account.DialogFactory;
import com.mibelor.dualaid.account.LoginActivity;

public class NavigateCallback implements DialogFactory.DialogListener2 {

    public final MainFragment fragment;

    public NavigateCallback(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPositive(Dialog dialog) {
        // Only a non-null dialog that is still showing is dismissed, so a dialog already closed is
        // skipped before navigation.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Intent intent = new Intent(MainFragment.getActivity(fragment), LoginActivity.class);
        MainFragment.getActivity(fragment).startActivity(intent);
    }

    @Override
    public native void onCancel(Dialog dialog);
}
