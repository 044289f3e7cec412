/*
 * Resume listener that reruns AbiChecker.checkNeedReInstall with the context, app and runnable
 * captured at construction each time onResumeAction fires.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * @Dser 回调时检查是否需要重新安装
 */
class ReInstallCheckCallback implements ShowDialogFragment.ResumeListener {
    final Context mContext;
    final AppInfo appInfo;
    final Runnable mRunnable;

    ReInstallCheckCallback(Context mContext, AppInfo appInfo, Runnable mRunnable) {
        this.mContext = mContext;
        this.appInfo = appInfo;
        this.mRunnable = mRunnable;
    }

    @Override
    public void onResumeAction() {
        AbiChecker.checkNeedReInstall(mContext, appInfo, mRunnable);
    }
}
