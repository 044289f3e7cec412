/*
 * Launcher entry screen that reuses BaseActivity, placing type 0 on its intent before the base
 * setup runs.
 */
package com.mibelor.dualaid.account;

import android.os.Bundle;

import com.mibelor.dualaid.BaseActivity;

public class LauncherActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", 0);
        super.onCreate(savedInstanceState);
    }
}
