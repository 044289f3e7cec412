/*
 * Activity with no content that reads the uid, pkgName, apkPath and ignoreLimit extras from its
 * intent, hands them to AppLauncher to launch the app, and finishes at once.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mibelor.dualaid.AppLauncher;

public class DummyActivity2 extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DummyActivity2", "onCreate: ");
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing uid becomes 0 and missing strings become null; they are passed on as they
            // are.
            int uid = intent.getIntExtra("uid", 0);
            String packageName = intent.getStringExtra("pkgName");
            String apkPath = intent.getStringExtra("apkPath");
            boolean ignoreLimit = getIntent().getBooleanExtra("ignoreLimit", false);
            Log.d("DummyActivity2", "onCreate: " + uid + ", " + packageName + ", "
                    + apkPath + ", " + ignoreLimit);
            AppLauncher.getInstance().launch(
                    this, apkPath, packageName, uid, false, ignoreLimit, false);
        }
        // Runs even when there is no intent, so the activity never stays open.
        finish();
    }
}
