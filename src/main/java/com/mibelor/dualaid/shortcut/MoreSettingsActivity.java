package com.mibelor.dualaid.shortcut;

import android.content.Intent;
import android.os.Bundle;

import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.ui.MessageSettingActivity;
import com.mibelor.dualaid.R;

/**
 * The user centre's "more advanced settings": the settings screens that its own list does not
 * show, the copy install type and the message settings.
 */
public class MoreSettingsActivity extends StatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserCenterPage.setUp(this, R.string.more_settings);
        // The page is built once in onCreate and keeps no state; each row opens its own screen.
        UserCenterPage.addRow(this, getString(R.string.install_type_setting),
                v -> startActivity(new Intent(this, InstallTypeSettingActivity.class)));
        UserCenterPage.addRow(this, getString(R.string.message_setting),
                v -> startActivity(new Intent(this, MessageSettingActivity.class)));
    }

    @Override
    public String getPageName() {
        return "更多高级设置";
    }
}
