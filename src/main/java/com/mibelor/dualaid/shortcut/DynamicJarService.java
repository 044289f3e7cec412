/*
 * Runs a version check in a service and hands the result to the main process. The check-version
 * action resets state and runs the check on a background thread. When the check ends, it
 * broadcasts the cached result if the main process already asked, and starts polling if a new
 * version exists. The main-process action either answers at once from NewVersionChecker.cacheMes
 * or sets mSendBroadcast so the background run answers later. Polling ticks once a second until
 * the main process is gone or a per-version flag is set, then opens LauncherSubActivity if a
 * result is cached; the stop action ends the service 30 seconds later.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.ProcessChecker;
import com.galtenor.kxqp.util.ThreadUtil;

public class DynamicJarService extends Service {
    private Context mContext;
    /**
     * Set when the main process asks before the check has finished; the background thread reads it
     * once the check is done.
     */
    public volatile boolean mSendBroadcast = false;
    private boolean mHasNewVersion;
    /**
     * Counts polling reschedules; a poll does not reschedule once this reaches mMaxCheckCount.
     */
    private int mCheckCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DynamicJarProcess", String.format("DynamicJarProcessService/onCreate:thread(%s)", Thread.currentThread().getName()) + ", " + mCheckCount);
        mContext = this;
        mSendBroadcast = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            Log.d("DynamicJarProcess", "onStartCommand: " + action);
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(action, mContext.getPackageName() + ".action_main_process_check_version")) {
                    Log.d("DynamicJarProcess", "onStartCommand: mCheckVersionDone=" + mCheckVersionDone + ", " + NewVersionChecker.cacheMes);
                    // A finished check with a cached result is answered right away and its flag
                    // cleared. An unfinished check is remembered instead, so the background run
                    // broadcasts when it is done.
                    if (mCheckVersionDone && NewVersionChecker.cacheMes != null) {
                        sendNewVersionBroadcast();
                        NewVersionChecker.removeNewVersionFlag(mContext);
                    }
                    if (!mCheckVersionDone) {
                        mSendBroadcast = true;
                    }
                } else if (action.equals(mContext.getPackageName() + ".action_check_new_version")) {
                    // Clear every result of an earlier run before starting a new check, so stale
                    // answers are not sent.
                    mCheckVersionDone = false;
                    mSendBroadcast = false;
                    mHasNewVersion = false;
                    mCheckCount = 0;
                    NewVersionChecker.mainProcessId = 0;
                    ThreadUtil.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            mHasNewVersion = ApkUpdateInfo.getInstance(mContext).hasNewVersion(mContext, false);
                            NewVersionChecker.checkNewVersion(mContext);
                            mCheckVersionDone = true;
                            Log.d("DynamicJarProcess", "run: mHasNewVersion=" + mHasNewVersion + ", " + mSendBroadcast);
                            if (mSendBroadcast) {
                                sendNewVersionBroadcast();
                            }
                            if (mHasNewVersion) {
                                pollingMainProcess();
                            }
                        }
                    });
                } else if (action.equals(mContext.getPackageName() + ".action_stop_check")) {
                    Log.d("DynamicJarProcess", "onStartCommand: ACTION_STOP_CHECK");
                    mHandler.postDelayed(()->{
                        stopCheck();
                    }, 30000);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * After the pending tick is removed and the service is asked to stop, setting mCheckCount to
     * the maximum makes any poll still running skip rescheduling.
     */
    private void stopCheck() {
        Log.d("DynamicJarProcess", "onStartCommand: ACTION_STOP_CHECK delay time now");
        mHandler.removeMessages(1);
        stopSelf();
        mCheckCount = mMaxCheckCount;
    }

    private void sendNewVersionBroadcast() {
        Log.d("DynamicJarProcess", "sendNewVersionBroadcast: " + ProcessChecker.getProcessName());
        Intent intent = new Intent();
        intent.setAction(mContext.getPackageName() + ".action_main_process_check_version");
        intent.putExtra("new_version_bundle", NewVersionChecker.cacheMes);
        sendBroadcast(intent);
    }

    private boolean mCheckVersionDone;
    /**
     * Message 1 is the polling tick and runs on the main thread, while the first poll is called
     * from the background thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("DynamicJarProcess", "handleMessage: mCheckMainProcessCount = " + mCheckCount);
            if (msg.what == 1) {
                pollingMainProcess();
            }
        }
    };
    private int mMaxCheckCount = 180; // 每秒1次

    /**
     * Each poll cancels a pending tick first, so only one tick is ever queued. With a maximum of
     * 180, the count goes from 0 to 180 on reschedules. So after the first call, at most 180 ticks
     * follow, about three minutes, before polling gives up while the main process keeps running.
     */
    private void pollingMainProcess() {
        mHandler.removeMessages(1);
        boolean isMainProcRunning = NewVersionChecker.isMainProcessRunning(mContext);
        int currentVersion = ApkUpdateInfo.getInstance(mContext).getVersionCode();
        SharedPreferences sp = mContext.getSharedPreferences("process_check_version", Context.MODE_MULTI_PROCESS);
        boolean willShowUpdateDialog = sp.getBoolean("hasNewVersion_" + currentVersion, false);
        Log.d("DynamicJarProcess", "pollingMainProcess: " + isMainProcRunning + ", hasNewVersion=" + willShowUpdateDialog + ", " + mCheckCount);
        if (!isMainProcRunning || willShowUpdateDialog) { // 主进程不存在，或者有版本检测结果
            Log.d("DynamicJarProcess", "pollingMainProcess: sNewVersionBundle = " + NewVersionChecker.cacheMes);
            if (NewVersionChecker.cacheMes != null) {
                // The flag is keyed by the current version code, so it applies to that version
                // only. MODE_MULTI_PROCESS makes the file reload when another process changes it.
                sp.edit().putBoolean("hasNewVersion_" + currentVersion, true).commit();
                sp.edit().putInt("apkNewVersion", currentVersion).commit();
                Intent intent = new Intent(mContext, LauncherSubActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("from", "update");
                // ignoreNotRemind is true only while the activity is started and is reset
                // afterwards, so later uses of cacheMes carry false.
                NewVersionChecker.cacheMes.putBoolean("ignoreNotRemind", true);
                intent.putExtra("fromCkService", NewVersionChecker.cacheMes);
                mContext.startActivity(intent);
                NewVersionChecker.cacheMes.putBoolean("ignoreNotRemind", false);
            }

        } else {
            NewVersionChecker.removeNewVersionFlag(mContext);
            if (mCheckCount++ < mMaxCheckCount) {
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DynamicJarProcess", "onDestroy: ");
        // Drops pending polling ticks and a pending delayed stop, so neither runs after the
        // service is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
