/*
 * Runs crash reporting as an unbound Service. An intent with the action
 * "<package>.action.appcrash" carries a serialized Throwable under "exception" and a package name
 * under "pkg", which are uploaded through CrashUploader on a ThreadPool thread. The platform
 * CRASH_REPORT action is handed to a CrashReportHandler built in onCreate, with this service as
 * its ItemListener. The add and remove callbacks only log the item.
 */
package com.galtenor.kxqp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.mibelor.dualaid.CrashReportHandler;
import com.mibelor.dualaid.ItemListener;
import com.mibelor.dualaid.util.CrashUploader;
import com.mibelor.dualaid.util.ThreadPool;

public class CrashReportProcessService extends Service implements ItemListener {

    private Context context;
    /**
     * Created in onCreate with the application context, which Android calls before any
     * onStartCommand.
     */
    private CrashReportHandler crashReporter;

    @Override
    public void add(Object item) {
        Log.d("CrashReportProcessService", "add: " + item);
    }

    @Override
    public void remove(Object item) {
        Log.d("CrashReportProcessService", "remove: " + item);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("CrashReportProcessService", String.format("CrashReportProcessService/onCreate:thread(%s)", Thread.currentThread().getName()));
        this.context = getApplicationContext();
        crashReporter = new CrashReportHandler(this, context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            Log.d("CrashReportProcessService", "onStartCommand: action = " + action);
            // The crash action is built from the running package name, so it matches only intents
            // using this app's own prefix.
            if (action.equals(context.getPackageName() + ".action.appcrash")) {
                // The upload runs on a pool thread rather than the thread that calls
                // onStartCommand; the intent and context are captured by the Runnable.
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        //上传异常信息
                        Throwable exception = (Throwable) intent.getSerializableExtra("exception");
                        String pkg = intent.getStringExtra("pkg");
                        CrashUploader.upload(context, exception, pkg);
                    }
                });
            } else if (action.equals("com.galtenor.kxqp.platform.action.CRASH_REPORT")) {
                if (crashReporter != null) {
                    // The handler reads the intent itself; this service only routes it by action.
                    crashReporter.handleIntent(intent);
                }
            }
        }
        // Returns the default Service start mode from the superclass.
        return super.onStartCommand(intent, flags, startId);
    }
}
