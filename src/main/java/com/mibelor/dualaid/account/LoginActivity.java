package com.mibelor.dualaid.account;

import android.content.Intent;
import android.os.Bundle;

/**
 * The login screen under the name the rest of the app starts it by: it opens {@link LoginHost}
 * (the login and register host) with the same extras and closes.
 */
public class LoginActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy of the incoming intent, so action and extras go along.
        Intent intent = new Intent(getIntent());
        intent.setClassName(getPackageName(), "com.mibelor.dualaid.account.LoginHost");
        // NEW_TASK is cleared so LoginHost opens in the current task; the other flags are kept.
        intent.setFlags(getIntent().getFlags() & ~Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
