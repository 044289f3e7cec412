package com.mibelor.dualaid.shortcut;

import android.os.Bundle;
import android.widget.TextView;

import com.mibelor.dualaid.R;

/**
 * Shows the account that a login found: its phone number and the email bound to it, as the login
 * page hands them over ("phone", "email").
 */
public class AccountInfoActivity extends StatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_info);
        // The back arrow only finishes this screen. A missing "phone" or "email" extra shows as an
        // empty field, since a TextView takes null text as empty.
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_account_phone)).setText(getIntent().getStringExtra("phone"));
        ((TextView) findViewById(R.id.tv_account_email)).setText(getIntent().getStringExtra("email"));
    }

    @Override
    public String getPageName() {
        return "账号信息";
    }
}
