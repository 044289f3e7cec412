/*
 * Shows a title-less screen that hosts FaqFragment as its whole content and reports an onCreate
 * event carrying this page's name.
 */
package com.mibelor.dualaid.account;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;

public class FaqActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and the fragment transaction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate").apply("da_ui_activity_event");
        FaqFragment faqFragment = new FaqFragment();
        faqFragment.setFromActivity(true);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                faqFragment).commitAllowingStateLoss();
    }

    @NonNull
    @Override
    public String getPageName() {
        return "常见问题";
    }
}
