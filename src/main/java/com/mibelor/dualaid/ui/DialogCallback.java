/*
 * Dialog listener fixed at construction to a fragment, a package name and a user id. Its native
 * onPositive and onCancel receive only the Dialog, so these fields are the other state this class
 * provides.
 */
package com.mibelor.dualaid.ui;

import android.app.Dialog;

import com.mibelor.dualaid.account.DialogFactory;

public class DialogCallback implements DialogFactory.DialogListener2 {

    public final MainFragment fragment;
    public final String pkg;
    public final int user;

    public DialogCallback(MainFragment fragment, String pkg, int user) {
        super();
        this.fragment = fragment;
        this.pkg = pkg;
        this.user = user;
    }

    @Override
    public native void onPositive(Dialog dialog);

    @Override
    public native void onCancel(Dialog dialog);
}
