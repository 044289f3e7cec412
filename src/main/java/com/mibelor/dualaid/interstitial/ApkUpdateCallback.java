/*
 * Handles an available app update by comparing the server version code with the installed one,
 * picking a download directory and reusing an earlier APK whose MD5 matches. Otherwise, on Wi-Fi
 * it downloads the APK through Downloader and then posts an install notification. On any other
 * connected network it only posts a notification that opens AliWebViewActivity with the
 * check-version URL. openInstaller serves both the cached and the downloaded path: it builds the
 * install intent, posts the notification and reports a "show" statistic. The Context and Handler
 * come from BaseUpdateCallback.
 */
package com.mibelor.dualaid.interstitial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.NotificationChannels;
import com.android.spush.NotificationSender;
import com.android.spush.StatReporter;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.shortcut.AliWebViewActivity;
import com.mibelor.dualaid.shortcut.Downloader;
import com.mibelor.dualaid.shortcut.UpdateBean;
import com.mibelor.dualaid.update.callback.BaseUpdateCallback;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.CommonData;

import java.io.File;
import java.io.IOException;

public class ApkUpdateCallback extends BaseUpdateCallback {

    public ApkUpdateCallback(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    public void onUpdateAvailable(UpdateBean updateBean, final UpdateBean.DataBean data) {
        final int index_ = updateBean.getPosition();
        // parseInt throws NumberFormatException on a non-numeric version code, and this happens
        // before the try block below, so the exception reaches the caller. Example: with installed
        // version 120, a server value of "121" continues, while "120" or lower returns at the next
        // check.
        final int versionCode = Integer.parseInt(data.getVerCode());
        if (DualaidApkInfoUser.getApkVersion(context) >= versionCode) {
            //当前已是最新版本
            Log.d("UpdateCallBack", "now is the lastest verison");
            return;
        }
        final String pkgDir;
        // Uses the shared Download directory when external storage is mounted, else the app's
        // private data directory. Both paths end with "/" so a file name can be appended directly.
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            pkgDir = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            pkgDir = context.getApplicationInfo().dataDir + "/";
        }
        Log.d("UpdateCallBack", "pkgDir = " + pkgDir);
        // The file is named by the lowercased MD5, so an earlier download of the same package is
        // found again under the same name.
        final File apkFile = new File(pkgDir + data.getMd5().toLowerCase() + ".apk");
        // Canonical paths resolve "..", so an MD5 value containing separators or parent references
        // that lands outside pkgDir stops here, before any file is read or written.
        if (!isInsideDir(apkFile, pkgDir)) {
            Log.d("UpdateCallBack", "invalid apk file name");
            return;
        }
        if (apkFile.exists()) {
            String fileMd5 = GameUtil.getInstance().getFileMd5(apkFile.getAbsolutePath());
            Log.d("UpdateCallBack", "fileMd5 = " + fileMd5);
            // Both hashes are lowercased before comparing. A partial or different file gives
            // another hash and falls through to a fresh download.
            if (TextUtils.equals(fileMd5.toLowerCase(), data.getMd5().toLowerCase())) {
                openInstaller(data, index_, apkFile);
                return;
            }
        }
        try {
            // Nothing happens unless the active network is connected; with no network the method
            // ends without notifying.
            ConnectivityManager systemService = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    //wifi情况下直接下载并显示到通知栏
                    Log.d("UpdateCallBack", "去下载");
                    // The download is started from the handler's thread rather than the caller's.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Downloader gets the target path and the expected lowercased MD5.
                            // Success leads to the same install notification as the cached case,
                            // and failure is only logged.
                            new Downloader(data.getUrl(), apkFile.getAbsolutePath(), data.getMd5().toLowerCase(), new Downloader.DownloadListener() {
                                @Override
                                public void onSuccess() {
                                    openInstaller(data, index_, apkFile);
                                }

                                @Override
                                public void onFailure(String info) {
                                    Log.d("UpdateCallBack", "下载失败" + info);
                                }
                            }).start();
                        }
                    });
                } else {
                    //非wifi则只是通知栏提醒
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(context.getPackageName(), AliWebViewActivity.class.getName()));
                    // With an empty CHECK_VERSION_URL no notification is shown and nothing is
                    // reported.
                    if (!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
                        intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
                        intent.putExtra("check_version", true);
                        intent.putExtra("from", "new_version");
                        NotificationSender.send(context, NotificationChannels.UPDATE_CHANNEL, data.getMsg().getTitle(),
                                data.getMsg().getContent(),
                                intent,
                                data.getId(), false);
                        // Reported on the current thread, unlike openInstaller, which reports on a
                        // new thread.
                        StatReporter.getInstance(context).report(NotificationChannels.UPDATE_CHANNEL, index_, "show", 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A separator is appended to the base so that a sibling such as "Downloads2" does not pass as
     * having the prefix "Downloads". Any IOException while resolving counts as outside.
     */
    private static boolean isInsideDir(File file, String dir) {
        try {
            String base = new File(dir).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onUpdateFailed(String info) {
        Log.d("UpdateCallBack", "failedInfo = " + info);
    }

    /**
     * Wraps an ACTION_VIEW intent with the APK MIME type in an update-channel notification, so
     * installation starts only when the user taps it.
     */
    private void openInstaller(final UpdateBean.DataBean data, final int index_, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        //版本在7.0以上是不能直接通过uri访问的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 and later the installer gets a content URI from
            // GameUtil.getUriForFile, with read permission granted. setFlags followed by addFlags
            // keeps both flags.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(GameUtil.getUriForFile(context, apkFile), "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // The update channel and the bean's position travel with the tap intent.
        intent.putExtra("notification", NotificationChannels.UPDATE_CHANNEL);
        Log.d("UpdateCallBack", "index_ = " + index_);
        intent.putExtra("index", index_);
        NotificationSender.send(context, NotificationChannels.UPDATE_CHANNEL, data.getMsg().getTitle(),
                data.getMsg().getContent(),
                intent,
                data.getId(), false);
        // The statistic report runs on its own thread, so the caller does not wait for it after
        // the notification is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StatReporter.getInstance(context).report(NotificationChannels.UPDATE_CHANNEL, index_, "show", 1);
            }
        }).start();
    }
}
