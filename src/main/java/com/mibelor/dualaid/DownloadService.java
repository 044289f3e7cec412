package com.mibelor.dualaid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Handles "<package>.action.downloadcomp": fetches a file of a listed app (its "urlpath", such as
 * an icon) to "savePath". A start without a url (as ShortCutActivity sends it) has nothing to fetch.
 */
public class DownloadService extends Service {
    private static final String TAG = "DownloadService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent counts as one without extras: nothing to fetch, and the start is stopped.
        String url = intent != null ? intent.getStringExtra("urlpath") : null;
        String savePath = intent != null ? intent.getStringExtra("savePath") : null;
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
            // Stops only this start (by its startId), so a later start that is still downloading
            // keeps the service alive.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // onStartCommand runs on the main thread, where the network must not be used. The thread
        // stops this start when the download ends, whether or not it worked.
        new Thread(() -> {
            download(url, new File(savePath));
            stopSelf(startId);
        }, TAG).start();
        return START_NOT_STICKY;
    }

    /** Fetches url into target (through a .tmp file); false, and target as it was, on failure. */
    public static boolean download(String url, File target) {
        HttpURLConnection connection = null;
        // The data is written to "<target>.tmp" first, so a half-written download never takes
        // target's place.
        File tmp = new File(target.getPath() + ".tmp");
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15-second limits on connecting and on each read, so a stalled server fails the
            // download instead of holding the thread.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // When the rename fails, the copy is deleted and false is returned.
            if (tmp.renameTo(target)) {
                return true;
            }
            tmp.delete();
        } catch (Exception e) {
            Log.d(TAG, "download failed: " + url + ", " + e);
            tmp.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return false;
    }
}
