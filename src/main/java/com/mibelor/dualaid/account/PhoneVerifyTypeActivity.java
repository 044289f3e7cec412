/*
 * Puts "type" = 2 into the launching intent before BaseActivity's onCreate runs, so base setup can
 * read it.
 */
package com.mibelor.dualaid.account;

import android.os.Bundle;

import com.mibelor.dualaid.BaseActivity;

public class PhoneVerifyTypeActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", 2);
        super.onCreate(savedInstanceState);
    }
}
