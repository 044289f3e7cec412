/*
 * Keeps a bound link to SmtServService and runs as a low-priority foreground service, but only
 * after the user has agreed; without consent it stops itself at once. onCreate binds to
 * SmtServService, builds a notification (falling back to a bare one), goes foreground only when
 * notifications are enabled, starts SmtServService with src=1, and schedules its own stop 30
 * seconds later. onStartCommand copies the "stop" extra into stopRequested. A stop request
 * unbinds, stops this service and kills the process 3 seconds later; otherwise onDestroy starts
 * SmtServService again. Two lost connections within 5 seconds kill the app's processes, this
 * ":smtcnt" one last; a lone loss restarts SmtServService.
 */
package com.galtenor.kxqp;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.GUB;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.CntServiceInterface;
import com.mibelor.dualaid.SmtServiceInterface;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.shortcut.NotificationHelper;
import com.mibelor.dualaid.util.LogUtil;

import java.util.List;

public class SmtCntService extends Service {

    private static final String TAG = "SmtCntService";
    private Context appContext;
    /**
     * Read once in onCreate; while false, onStartCommand returns the default result and onDestroy
     * does not start SmtServService again.
     */
    private boolean userAgree;
    private ServiceConnection serviceConnection = null;
    /**
     * Set in onServiceConnected and cleared on disconnect or unbind; unbindFromSmtServ unbinds
     * only while this is non-null.
     */
    private SmtServiceInterface remoteService = null;
    /**
     * Time of the last counted disconnect, 0 before the first one; it is compared with the next
     * disconnect to detect two within 5000 ms.
     */
    private long lastDisconnectTime;

    @Override
    public void onCreate() {
        appContext = this;
        // If the base onCreate throws, the service stops before consent is read or anything is
        // bound.
        try {
            super.onCreate();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
            return;
        }
        userAgree = GUB.isUserAgree(this);
        Log.d(TAG, "onCreate userAgree : " + userAgree);
        if (!userAgree) {
            stopSelf();
            return;
        }
        // Called outside the try below, so the bind is attempted whatever the notification code
        // throws.
        bindToSmtServ();
        try {
            Notification notification = null;
            final int sdkVersion = Build.VERSION.SDK_INT;
            boolean newVersion = (sdkVersion >= 24);
            try {
                String name = appContext.getString(R.string.app_running);
                // The app_running string is a format pattern whose placeholder is filled with the
                // app name.
                name = String.format(name, appContext.getString(com.qq.e.R.string.app_name));
                Intent it = appContext.getPackageManager().getLaunchIntentForPackage(
                            appContext.getPackageName());
                String text = appContext.getString(R.string.note_background_running);
                // Tapping the notification opens the package's launch activity;
                // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take
                // this intent's extras.
                PendingIntent push = PendingIntent.getActivity(appContext, 0, it,
                           PendingIntent.FLAG_UPDATE_CURRENT);
                notification = new NotificationHelper.Builder()
                        .setIcon("icon")
                        .setTitle(name)
                        .setText(text)
                        .setAutoCancel(false)
                        .setContentIntent(push)
                        .setPriority(Notification.PRIORITY_LOW)
                        .setShowWhen(false)
                        .build(appContext);
            }catch (NoSuchMethodError e) {
                LogUtil.debug(TAG, "Notification.Builder NoSuchMethodError");
            } catch (Exception e) {
                LogUtil.debug(TAG, "Notification.Builder Exception");
            }
            // When building failed, a bare Notification is used so startForeground still receives
            // a non-null object.
            if (notification == null) notification = new Notification();
            // Set after building, so PRIORITY_MIN overrides the PRIORITY_LOW given to the builder.
            notification.priority = Notification.PRIORITY_MIN;
            boolean notificationStatus = PlatformSdk.isNotificationEnabled(appContext);
            Log.d(TAG, "onCreate: notificationStatus = " + notificationStatus);
            // With notifications disabled the service stays an ordinary started service and never
            // goes foreground.
            if (notificationStatus) {
                // The notification id is 1 << 28 (268435456) on API 24 and above, and 20732 below.
                startForeground(newVersion ? (1 << 28) : 20732, notification);
            }
            // Tells SmtServService this service is ready, passing src=1.
            Intent intent = new Intent("com.galtenor.kxqp.action.srvready");
            intent.setComponent(new ComponentName(appContext.getPackageName(),
                    SmtServService.class.getName()));
            intent.putExtra("src", 1);
            appContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startForeground has exception " + e.getMessage());
        }
        // Clearing any queued stop first leaves exactly one MSG_STOP_SELF pending.
        handler.removeMessages(MSG_STOP_SELF);
        boolean shouldDelay = true;
        // One device brand whose product name contains "A3860" skips the timed self-stop and keeps
        // the service running.
        if ("Lenovo".equals(Build.BRAND) &&
                Build.PRODUCT != null && Build.PRODUCT.contains("A3860")) {
            shouldDelay = false;
        }
        // After 30000 ms, MSG_STOP_SELF calls stopSelf; the platform keeps the service alive while
        // clients are still bound.
        if (shouldDelay) handler.sendEmptyMessageDelayed(MSG_STOP_SELF, 30 * 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy mCntSvcHelper : " + cntSvcHelper);
        // Unless a stop was requested, destruction starts SmtServService again; a failure to start
        // is ignored.
        if (userAgree) {
            if (!stopRequested) {
                Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
                intent.setComponent(new ComponentName(getPackageName(),
                        SmtServService.class.getName()));
                try {
                    startService(intent);
                } catch (Exception e) {
                }
            }
        }
        // Drops a pending stop so stopSelf is not called on the destroyed instance.
        handler.removeMessages(MSG_STOP_SELF);
        if (serviceConnection != null) {
            try {
                // Unbinds through the application context, the same one bindService used, as
                // unbindService requires.
                getApplicationContext().unbindService(serviceConnection);
            } catch (Exception e) {
                Log.e(TAG, "failed in unbindServ : " + e.getMessage());
            }
            serviceConnection = null;
            remoteService = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.debug(TAG, "onBind mCntSvcHelper : " + cntSvcHelper);
        // Every client receives the same CntServiceHelper instance.
        return cntSvcHelper;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.debug(TAG, "onStartCommand mCntSvcHelper : " + cntSvcHelper);
        String action = null;
        if (intent != null) {
            // Each start intent overwrites stopRequested; a null intent keeps the previous value.
            stopRequested = intent.getBooleanExtra("stop", false);
            action = intent.getAction();
        }
        LogUtil.debug(TAG, "onStartCommand action : " + action + " userAgree : " + userAgree  + " stop : " + stopRequested);
        if (!userAgree) {
            return super.onStartCommand(intent, flags, startId);
        }
        // This action returns before the foreground and stop handling, so a "stop" extra sent with
        // it is recorded but not acted on.
        if ("com.galtenor.kxqp.action.smtcnt".equals(action)) {
            return START_NOT_STICKY;
        }

        // The action must match this exact spelling; a matching action also guarantees intent is
        // non-null here. With open=false the notification is removed and foreground state ends.
        if (TextUtils.equals(action, getPackageName() + ".aciont.stop.foreground.notification")) {
            boolean open = intent.getBooleanExtra("open", false);
            Log.d(TAG, "onStartCommand open : " + open);
            if (!open) {
                stopForeground(true);
            }
        }

        // The process is killed 3000 ms after this service is stopped; START_STICKY is returned
        // even though the process is about to exit.
        if (stopRequested) {
            unbindFromSmtServ();
            stopService(new Intent(this, SmtCntService.class));
            handler.removeMessages(MSG_EXIT_PROCESS);
            handler.sendEmptyMessageDelayed(MSG_EXIT_PROCESS, 3 * 1000);
            return START_STICKY;
        } else {
            LogUtil.debug(TAG, "onStartCommand startId : " + startId);
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Binder returned from onBind; getService returns the outer service instance to a caller that
     * holds this object directly.
     */
    public class CntServiceHelper extends CntServiceInterface.Stub {

        @Override
        public void empty() {
        }

        public SmtCntService getService() {
            LogUtil.debug(TAG, "getService this :  " + SmtCntService.this);
            return SmtCntService.this;
        }
    }

    private void bindToSmtServ() {
        Log.d(TAG, "bindServ: " + serviceConnection);
        // The connection is created once and reused, so a repeat call only binds again.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    LogUtil.debug(TAG, "onServiceDisconnected mIssc : " + remoteService);
                    long disconnectTime = System.currentTimeMillis();
                    // Example: the first disconnect at t=10000 is only recorded. Another at 12000
                    // gives delta 2000, which triggers the kills. One at 16000 gives delta 6000,
                    // which is recorded and leads to a restart.
                    if (lastDisconnectTime == 0) {
                        lastDisconnectTime = disconnectTime;
                    } else {
                        long  delta = Math.abs(disconnectTime - lastDisconnectTime);
                        if (delta >= 5000) {
                            lastDisconnectTime = disconnectTime;
                        } else {
                            //结束自己
                            Log.d(TAG, "onServiceDisconnected: in 5s");
                            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                            List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
                            if (list != null && !list.isEmpty()) {
                                int currentPid = -1;
                                for (ActivityManager.RunningAppProcessInfo appProcessInfo : list) {
                                    // The ":smtcnt" process is the one running this code, so its
                                    // pid is only noted here and killed after the loop has killed
                                    // the package's other processes.
                                    if (appProcessInfo.processName.equals(getPackageName() + ":smtcnt")) {
                                        currentPid = appProcessInfo.pid;
                                    } else if (appProcessInfo.processName.startsWith(getPackageName())) {
                                        Log.d(TAG, "onServiceDisconnected: " + appProcessInfo.processName + ", " + appProcessInfo.pid);
                                        //执行常规的子进程杀死操作
                                        Process.killProcess(appProcessInfo.pid);
                                    }
                                }
                                Log.d(TAG, "onServiceDisconnected: currentPid = " + currentPid);
                                if (currentPid != -1) {
                                    // 最后结束当前进程
                                    Process.killProcess(currentPid);
                                }
                            }
                            // Returns without clearing remoteService or restarting SmtServService,
                            // since the processes are being killed.
                            return;
                        }
                    }
                    // Outside the 5-second window the stale interface is dropped and
                    // SmtServService is started again.
                    remoteService = null;
                    LogUtil.debug(TAG, "onServiceDisconnected 2 mIssc : " + remoteService);
                    Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
                    intent.setComponent(new ComponentName(getPackageName(),
                            SmtServService.class.getName()));
                    ServiceStarter.startServiceSupport(appContext, intent);
                    Log.d(TAG, "bindServ onServiceDisconnected: startServiceSupport");
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // asInterface wraps the raw binder so SmtServiceInterface methods can be
                    // called on it.
                    remoteService = SmtServiceInterface.Stub.asInterface(service);
                    LogUtil.debug(TAG, "onServiceConnected mIssc : " + remoteService);
                }
            };
        }
        try {
            Intent intent = new Intent("com.galtenor.kxqp.action.SmtServService");
            intent.setComponent(new ComponentName(getPackageName(),
                    SmtServService.class.getName()));
            // BIND_AUTO_CREATE creates SmtServService if it is not running; a failure is only
            // logged and leaves remoteService null.
            getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
             Log.d(TAG, "bindServ: bindService");
        } catch (Exception e) {
            Log.e(TAG, "failed in bindServ : " + e.getMessage());
        }
    }

    private void unbindFromSmtServ() {
        // Unbinds only once connected; a connection still pending stays registered until onDestroy
        // releases it.
        if (serviceConnection != null && remoteService != null) {
            getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
            remoteService = null;
        }
    }

    private static final int MSG_STOP_SELF = 2;
    private static final int MSG_EXIT_PROCESS = 1;
    /**
     * A Handler built without a Looper uses the constructing thread's looper, the service's main
     * thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.debug(TAG, "handleMessage msg : " + msg.what);
            switch (msg.what) {
            case MSG_EXIT_PROCESS:
                // Ends the whole process, including any other components running in it.
                Process.killProcess(Process.myPid());
                break;
            case MSG_STOP_SELF:
                stopSelf();
                break;

            default:
                break;
            }
        }
    };
    /**
     * Decides whether onDestroy starts SmtServService again and whether onStartCommand shuts the
     * process down.
     */
    private boolean stopRequested = false;
    private IBinder cntSvcHelper = new CntServiceHelper();
}
