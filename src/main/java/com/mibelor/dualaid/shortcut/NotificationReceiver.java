/*
 * Reacts to connectivity changes and to a resource-download broadcast for this package, and does
 * its work off the main thread. onReceive stores the context in a field and hands the action to
 * handleAction on a background thread. On a usable network it refreshes the server address list,
 * restarts a 10-second delayed message whose handler decides whether to start a periodic component
 * download, and starts SmtServService. It then checks whether a fixed package is installed inside
 * the VM. When the feature is enabled and the resource broadcast names this package, it queries
 * update info and starts a download service for each qualifying item.
 */
package com.mibelor.dualaid.shortcut;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.InstallNotifier;
import com.mibelor.dualaid.NetworkState;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.UpdateInfo;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.app.manager.WPM;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.network.NetRequestUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.List;

/**
 * 监听网络变化与资源下载广播
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Set on every onReceive and read by the handler and by the download methods, so they use the
     * context of the latest broadcast.
     */
    private Context context;

    /**
     * Static, so it spans receiver instances; cleared after the first handleAction in this
     * process.
     */
    private static boolean firstLaunch = true;

    /**
     * Created without an explicit Looper, so messages run on the looper of the thread that
     * constructs the receiver; the handler only forwards the work to a background task.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d("Notification2Receiver", "Notification2Receiver handleMessage enter");
            ThreadUtil.runOnBackground(this::sendCheckPeriod);
        }

        private void sendCheckPeriod() {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null) {
                LogUtil.logInfo("Notification2Receiver", "Notification2Receiver handleMessage networkInfo != null");
                boolean networkable = networkInfo.isAvailable() && networkInfo.isConnected();
                if (networkable) {
                    long checkTime = context.getSharedPreferences("platform", Context.MODE_MULTI_PROCESS)
                            .getLong("check_time", 0L);
                    long currentTime = System.currentTimeMillis();
                    LogUtil.logInfo("Notification2Receiver", "Notification2Receiver handleMessage: checkTime= " + checkTime);
                    // A check is due on Wi-Fi, when no time is stored, when the clock reads
                    // earlier than the stored time, or once 86400000 ms (24 h) have passed. For
                    // example, stored 1000000 and now 87400000 triggers it, while now 87399999 on
                    // mobile data does not.
                    boolean networkChange = networkInfo.getType() == ConnectivityManager.TYPE_WIFI ||
                            checkTime == 0 ||
                            currentTime < checkTime ||
                            currentTime >= checkTime + 86400000L;
                    if (networkChange) {
                        try {
                            // The action is the package name plus ".action.downloadcomp", bound to
                            // this package; any failure to start the service is ignored.
                            Intent i = new Intent(context.getPackageName() + ".action.downloadcomp");
                            i.setPackage(context.getPackageName());
                            i.putExtra("checkPeriod", true);
                            ServiceStarter.startService(context, i);
                        } catch (Exception e) {

                        }
                    }
                }
            }

        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Notification2Receiver", "SERVICE_TEST Notification2Receiver onReceive enter");
        this.context = context;
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        Log.d("Notification2Receiver", "onReceive: action = " + action);
        if (action == null) {
            return;
        }
        final String act = action;
        ThreadUtil.runOnBackground(() -> handleActionAsync(context, intent, act));
    }

    private void handleActionAsync(Context context, Intent intent, String action) {
        handleAction(context, intent, action);
    }

    private void handleAction(Context context, Intent intent, String action) {
        try {

            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // Only availability is checked here; the handler later also requires isConnected.
                boolean networkable = networkInfo != null && networkInfo.isAvailable();
                Log.d("Notification2Receiver", "handleAction: networkable = " + networkable);
                if (networkable) {
                    ThreadUtil.runOnBackground(() -> refreshWhenConnected(context));
                    // Removing pending messages first means a burst of connectivity broadcasts
                    // yields one check, 10 s after the last one.
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 10000);
                    //激活smt服务
                    Intent it = new Intent("com.galtenor.kxqp.action.SmtServService");
                    it.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                    ServiceStarter.startService(context, it);
                }
                // Runs for every connectivity change, whether or not the network is usable.
                ThreadUtil.post(this::checkWechatInstalled);
            } else if ((context.getPackageName() + ".action.phone_res_download").equals(action)) {
                if (GlobalConfig.isEnabled(context)) {
                    String pkg = intent.getStringExtra("pkg");
                    // Reacts only when the "pkg" extra equals this app's own package name.
                    if (context.getPackageName().equals(pkg)) {
                        ThreadUtil.runOnBackground(() -> checkUpdates(context));
                    }
                }
            }
        } catch (Throwable e) {
            // Errors are printed and dropped, so firstLaunch is still cleared below.
            e.printStackTrace();
        }
        firstLaunch = false;
    }

    /**
     * 刷新下载服务器ip
     *
     * @param context 上下文
     */
    private static void refreshWhenConnected(Context context) {
        // firstLaunch is read when this task runs, so the whitelist request is skipped only if the
        // task runs before handleAction has cleared the flag.
        NetRequestUtil.INSTANCE.pullServerCityIp(context);
        //更新白名单
        if (!firstLaunch) {
            WPM.requestWhitePkgList(context, null, null);
        }
    }

    /**
     * 检查微信是否安装成功，成功则通知安装完成
     */
    private void checkWechatInstalled() {
        // Returns quietly when loading the VM throws or leaves it unloaded, because the lookup
        // below needs the VM.
        boolean vmException = false;
        try {
            if (!GameUtil.isVmLoaded()) {
                GameUtil.getInstance().ensureVm(context);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            vmException = true;
        }
        if (vmException) {
            return;
        }
        if (!GameUtil.isVmLoaded()) {
            return;
        }
        ApplicationInfo applicationInfo = PMW.getInstance().getApplicationInfo("com.tencent.mm", 0);
        String apkPath = GameUtil.getPathFrom(applicationInfo);
        // Needs a resolvable APK path that exists on disk; the install notice is posted for user 0
        // only if ApkPathHelper also reports the package installed.
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return;
        }
        if (ApkPathHelper.isApkInstalled(context, "com.tencent.mm", apkPath)) {
            InstallNotifier.postInstall(context, "com.tencent.mm", 0);
        }
    }

    private void checkUpdates(Context context) {
        VersionManager vm = VersionManager.getInstance();
        vm.setContext(context);
        List<UpdateInfo> apks = vm.queryResourcesUpdateInfo(3000, 3000);
        downloadUpdates(context, apks);
    }

    /**
     * @param context
     * @param apks    更新包
     */
    private void downloadUpdates(Context context, List<UpdateInfo> apks) {
        if (apks == null || apks.size() == 0) {
            return;
        }
        for (UpdateInfo updateInfo : apks) {
            // Null items and items whose size is "0" are skipped.
            if (updateInfo == null || "0".equals(updateInfo.size)) {
                continue;
            }
            // A download starts for zip, main or _jar types, for items under 1048576 bytes (1
            // MiB), on Wi-Fi, or when forced. For example, a 2000000-byte "apk" item on mobile
            // data that isn't forced is skipped. For any other type, size must parse as an int.
            Log.d("Notification2Receiver", "check update updateInfo.type:" + updateInfo.type);

			/*有更新更新包直接下载*/
            if ("zip".equals(updateInfo.type) || "main".equals(updateInfo.type)
                    || "_jar".equals(updateInfo.type)
                    || Integer.parseInt(updateInfo.size) < 1048576 || NetworkState.isWifi()
                    || updateInfo.force) {
                Intent i = new Intent(this.context.getPackageName() + ".action.download");
                String urlpath = updateInfo.url;
                // The filename is the text after the last slash: "res/v2/pack.zip" gives
                // "pack.zip", and a URL without a slash is used whole.
                String filename = urlpath.substring(urlpath.lastIndexOf("/")
                        + 1);
                i.putExtra("filename", filename);
                i.putExtra("filepath", getApkDir(context));
                i.putExtra("urlpath", updateInfo.url);
                i.putExtra("md5", updateInfo.md5);
                i.putExtra("type", updateInfo.type);
                i.putExtra("version", updateInfo.version);
                i.putExtra("force", updateInfo.force);
                i.putExtra("size", updateInfo.size);
                // The action and target package use the stored context field, while the file
                // directory uses the context argument.
                i.setPackage(this.context.getPackageName());
                ServiceStarter.startService(this.context, i);
            }
        }
    }

    private String getApkDir(Context context) {
        // Files go to the app's data directory plus "/apk", so dataDir "/data/data/pkg" yields
        // "/data/data/pkg/apk".
        return new StringBuffer(context.getApplicationInfo().dataDir).append(File.separator).append("apk").toString();
    }
}
