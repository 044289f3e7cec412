package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.dualaid.DownloadService;
import com.mibelor.dualaid.shortcut.interstitial.Md5Util;

import java.io.File;

/**
 * The folder that the web pages' apk downloads are saved in (the app's own download folder on the
 * external storage, or its files folder when there is none), and the download of one apk into it
 * (the app's update, ApkUpdateUtils).
 */
public class DownloadDirUtil {
    private static final String TAG = "DownloadDirUtil";

    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Hears that the file was downloaded (and matched its MD5 when one was given). */
    public interface DownloadListener {
        void onFinish();
    }

    public DownloadListener listener;
    private final Context context;
    private String url;
    private String md5;
    private boolean silent;
    private volatile boolean running;

    public DownloadDirUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /** A silent download runs in the background without telling the user (this one always does). */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** Where the file of the url is saved: its last path segment in the download folder. */
    public File getFile() {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName();
        }
        boolean bad = TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name);
        return new File(getDownloadDir(context), bad ? "update.apk" : name);
    }

    /**
     * Downloads the url on a worker thread, unless a download of it runs already. restart: a file
     * already there is fetched again rather than kept; keep: a kept file that doesn't match the
     * MD5 is fetched again; allowMobile: false keeps the download to a network that isn't metered.
     */
    public void startDownload(boolean restart, boolean keep, boolean allowMobile) {
        if (running || TextUtils.isEmpty(url)) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!allowMobile && cm != null && cm.isActiveNetworkMetered()) {
            Log.d(TAG, "startDownload: metered network, " + url);
            return;
        }
        running = true;
        ThreadUtil.runInBackground(() -> {
            try {
                File file = getFile();
                if ((restart || !(keep && file.isFile() && matches(file)))
                        && !DownloadService.download(url, file)) {
                    return;
                }
                if (matches(file) && listener != null) {
                    listener.onFinish();
                }
            } catch (Exception e) {
                Log.d(TAG, "startDownload: " + url + ", " + e);
            } finally {
                running = false;
            }
        });
    }

    /** Without an MD5 (or with the placeholder "MD5") any complete file matches. */
    private boolean matches(File file) {
        if (!file.isFile() || file.length() == 0) {
            return false;
        }
        return TextUtils.isEmpty(md5) || "MD5".equals(md5) || md5.equalsIgnoreCase(Md5Util.getFileMd5(file));
    }
}
