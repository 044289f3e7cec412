/*
 * Runs the outcome of an AppConfigChecker permission check made for the add-game screen. When the
 * permission is granted it opens AddGameActivity from the stored context, and when it is denied
 * nothing happens.
 */
package com.mibelor.dualaid.ui;

import android.app.Activity;
import android.content.Context;

import com.mibelor.dualaid.account.AddGameActivity;
import com.galtenor.kxqp.util.AppConfigChecker;

class MainFragment$4 implements AppConfigChecker.PermissionCallback {
    final MainFragment val$this$0;
    final Context val$context;

    MainFragment$4(MainFragment mainFragment, Context context) {
        this.val$this$0 = mainFragment;
        this.val$context = context;
    }

    @Override
    public void onGranted() {
        // The cast requires the stored context to be an Activity. Any other Context throws
        // ClassCastException here.
        AddGameActivity.start((Activity) this.val$context);
    }

    /** Without the permission the add screen stays closed. */
    @Override
    public void onDenied() {
    }

    public native void b();
}
