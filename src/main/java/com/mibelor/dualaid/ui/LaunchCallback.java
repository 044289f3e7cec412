/*
 * Install-permission callback. On grant it builds the add-game intent from the stored context and
 * starts it through the fragment's launcher, and denial is handled by a native method.
 */
package com.mibelor.dualaid.ui;

import android.content.Context;
import android.content.Intent;

import com.mibelor.dualaid.account.AddGameActivity;
import com.galtenor.kxqp.util.AppInstallPermissionUtil;

public class LaunchCallback implements AppInstallPermissionUtil.AppInstallPermissionCallback {

    public final MainFragment fragment;
    public final Context mContext;

    public LaunchCallback(MainFragment fragment, Context context) {
        mContext = context;
        this.fragment = fragment;
    }

    @Override
    public native void onPermissionDenied();

    @Override
    public void onPermissionGranted() {
        Intent intent = AddGameActivity.newIntent(mContext);
        MainFragment.getLauncher(fragment).launch(intent);
    }
}
