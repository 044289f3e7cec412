package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.galtenor.kxqp.utils.PreferenceStore;
import com.mibelor.dualaid.R;

/**
 * Offers the newer version that the update service found (extra "fromCkService": verName,
 * content, url, md5 ...). "Update" downloads the APK with the system's download manager; the
 * download's end reaches ApkDownloadCompleteReceiver, which installs it.
 */
public class UpdateActivity extends Activity {

    private static final String TAG = "UpdateActivity";

    private Bundle info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        info = getIntent().getBundleExtra("fromCkService");
        // Without the extra the page still opens, with empty texts, and Update then finds no URL.
        if (info == null) {
            info = new Bundle();
        }
        String verName = info.getString("verName", "");
        ((TextView) findViewById(R.id.update_title)).setText(
                getString(R.string.new_version_publish) + (TextUtils.isEmpty(verName) ? "" : " " + verName));
        ((TextView) findViewById(R.id.update_content)).setText(info.getString("content", ""));
        findViewById(R.id.update_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.update_confirm).setOnClickListener(v -> {
            // The page closes whether or not the download started. A missing URL is only logged.
            download(info.getString("url"), verName);
            finish();
        });
    }

    /** Starts the download of the APK and keeps its id for the receiver; false without a URL. */
    boolean download(String url, String verName) {
        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "download: no url");
            return false;
        }
        DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(getString(R.string.new_version_update) + " " + verName);
        // Set explicitly so the file is typed as an APK whatever the server sends.
        request.setMimeType("application/vnd.android.package-archive");
        // Uses a fixed name, <package>.apk, in the app's own external files under Downloads.
        request.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, getPackageName() + ".apk");
        long id = dm.enqueue(request);
        // The receiver matches a finished download against this id. Each new download replaces the
        // stored id, so only the latest counts.
        PreferenceStore.getInstance(this).putLong("downloadId", id);
        Log.d(TAG, "download: " + url + " as " + id);
        return true;
    }
}
