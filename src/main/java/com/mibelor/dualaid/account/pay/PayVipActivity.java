package com.mibelor.dualaid.account.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.galtenor.kxqp.util.CommonData;
import com.mibelor.dualaid.account.WebViewActivity;

/**
 * The member page: the server's membership page in the web view (the purchase itself goes
 * through the pay module from there).
 */
public class PayVipActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_URL))) {
            getIntent().putExtra(EXTRA_URL, CommonData.URL_MEMBERSHIP);
        }
        super.onCreate(savedInstanceState);
    }
}
