package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibelor.dualaid.swipe.GlobalConfig;

/**
 * The tap target of an update push: it starts the download of the new version from the pushed
 * "url" (ApkUpdateUtils) and closes at once, without a screen of its own.
 */
public class UpdateHelper extends Activity {

    /** Whether an update push is wanted: -1 while app updates are switched off, else 0. */
    public static int checkUpdateStatus(Context context) {
        return GlobalConfig.isUpdateEnabled(context) ? 0 : -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            // The application context is used because this activity closes right away, before the
            // download ends.
            ApkUpdateUtils.download(getApplicationContext(), url);
        }
        // Finishes even without a url, so this screen never stays open.
        finish();
    }
}
