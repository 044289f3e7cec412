package com.mibelor.dualaid.account;

import android.os.Bundle;

import com.mibelor.dualaid.BaseActivity;

/** A helper activity of the clone space (kind 3), like {@link LauncherActivity}. */
public class StubActivity2 extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra is set before super.onCreate so BaseActivity reads the kind there.
        getIntent().putExtra("type", 3);
        // putExtra replaces any "type" the launching intent already carried.
        super.onCreate(savedInstanceState);
    }
}
