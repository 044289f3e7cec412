package com.mibelor.dualaid.shortcut;

import android.content.Intent;
import android.os.Bundle;

import com.mibelor.dualaid.R;
import com.galtenor.kxqp.util.CommonData;

/**
 * The user centre's privacy settings: the service agreement, the privacy policy and its summary,
 * each opened in the app's web view as the About page opens them.
 */
public class PrivacySettingActivity extends StatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserCenterPage.setUp(this, R.string.privacy_setting);
        // The web view receives the url as "click_url"; "from" is "protocol" for the agreement and
        // "privacy" for both privacy pages.
        UserCenterPage.addRow(this, getString(R.string.service_protocol), v -> openWebPage(CommonData.APP_SERVICE_PROTOCOL_16_URL, "protocol"));
        UserCenterPage.addRow(this, getString(R.string.privacy_police), v -> openWebPage(CommonData.PRIVACY_16_URL, "privacy"));
        UserCenterPage.addRow(this, getString(R.string.privacy_police_summary), v -> openWebPage(CommonData.PRIVACY_SUMMARY_MAJIA_URL, "privacy"));
    }

    private void openWebPage(String url, String from) {
        Intent intent = new Intent(this, AliWebViewActivity.class);
        intent.putExtra("click_url", url);
        intent.putExtra("from", from);
        startActivity(intent);
        // Called right after startActivity, so the slide-left animation replaces the default
        // transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public String getPageName() {
        return "隐私设置";
    }
}
