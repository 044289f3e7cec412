/*
 * Activity built on HelloActivity that calls showUpdate(this) once its base onCreate has run, and
 * logs each lifecycle callback under the tag it sets. Every override calls super first and only
 * then logs, so the base behavior is unchanged.
 */
package com.mibelor.dualaid.account;

import android.content.Intent;
import android.os.Bundle;

import com.mibelor.dualaid.util.LogUtil;

public class UpdateActivity extends HelloActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tag is set only after super.onCreate returns, so the base onCreate runs before tag holds
        // this name.
        tag = "UpdateActivity";
        LogUtil.log("UpdateActivity", "onCreate: ");
        showUpdate(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.log(tag, "onNewIntent: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log(tag, "onDestroy: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(tag, "onResume: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.log(tag, "onPause: ");
    }

    @Override
    public void finish() {
        super.finish();
        LogUtil.log(tag, "finish: ");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LogUtil.log(tag, "onBackPressed: ");
    }
}
