package com.mibelor.dualaid.shortcut;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.mibelor.dualaid.R;

/**
 * The user centre's notification management: whether the app may post notifications, and the
 * way to the system's notification settings for the app (rechecked when the user comes back).
 */
public class NotifyManageActivity extends StatusBarActivity {
    private TextView stateRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserCenterPage.setUp(this, R.string.notify_manage);
        // The state row starts blank and has no click action; onResume fills in its text.
        stateRow = UserCenterPage.addRow(this, "", null);
        UserCenterPage.addRow(this, getString(R.string.notify_open_settings), v -> openNotificationSettings());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so the row shows what the user chose
        // in the system settings after coming back.
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        stateRow.setText(enabled ? R.string.notify_enabled : R.string.notify_disabled);
    }

    private void openNotificationSettings() {
        Intent intent;
        // Android 8.0 and later have a per-app notification settings page; older versions only get
        // the app's details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        }
        // If no activity handles the intent, the failure is logged and the tap does nothing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getPageName() {
        return "通知管理";
    }
}
