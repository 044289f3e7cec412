package com.mibelor.dualaid.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibelor.dualaid.PkgInstaller;
import com.mibelor.dualaid.util.LogUtil;

/**
 * A screen without views that PkgInstaller.launchInstallActivity opens: it installs the package
 * named in its extras (uid, pkgName, apkPath) into the clone space off the main thread, then
 * closes.
 */
public class InstallActivity extends Activity {
    private static final String TAG = "InstallActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing uid extra gives 0.
        final int uid = getIntent().getIntExtra("uid", 0);
        final String pkgName = getIntent().getStringExtra("pkgName");
        final String apkPath = getIntent().getStringExtra("apkPath");
        // Without an apk file the package's name stands for it, as PkgInstaller's look-ups do.
        final String source = TextUtils.isEmpty(apkPath) ? pkgName : apkPath;
        // With neither an apk path nor a package name there is nothing to install, so the screen
        // just closes.
        if (TextUtils.isEmpty(source)) {
            finish();
            return;
        }
        // The thread gets the application context, because this activity finishes below before the
        // install ends.
        final android.content.Context appContext = getApplicationContext();
        new Thread(() -> {
            try {
                boolean ok = new PkgInstaller.InstallBuilder().setApkPath(source).setUid(uid).setInstall(true).build(appContext);
                LogUtil.d(TAG, "install " + pkgName + " uid=" + uid + " -> " + ok);
            } catch (Throwable e) {
                LogUtil.e(TAG, "install " + pkgName + " failed: " + e);
            }
        }, TAG).start();
        // Closes at once without waiting for the thread.
        finish();
    }
}
