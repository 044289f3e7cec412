/*
 * Runs dynamic-jar checks as an unbound Service. Each non-null start intent queues a task on
 * ThreadPool that reads the "dynamic_jar_request_entrance" extra, requests the jar list from
 * DynamicJarUtil and passes it to handleJarList. When the action equals
 * "<package>.action_check_new_version", a second task also runs DynamicJarUtil.checkNewVersion.
 * The only shared state is the context set in onCreate.
 */
package com.galtenor.kxqp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.mibelor.dualaid.util.ThreadPool;
import com.galtenor.kxqp.utils.DynamicJarUtil;
import com.galtenor.kxqp.utils.DynamicJarInfo;

import java.util.List;

public class DynamicJarProcessService extends Service {

    private Context context;

    /**
     * Called from a ThreadPool task, so it runs off the thread that calls onStartCommand; the list
     * from requestJarList goes unchanged to handleJarList.
     */
    public void checkDynamicJar(int entrance) {
        Log.d("DynamicJarProcessService", String.format("DynamicJarProcessService/checkDynamicJar:thread(%s)", Thread.currentThread().getName()));
        List<DynamicJarInfo> infoList = DynamicJarUtil.requestJarList(context, 3000, 3000, entrance);
        DynamicJarUtil.handleJarList(context, infoList);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("DynamicJarProcessService", String.format("DynamicJarProcessService/onCreate:thread(%s)", Thread.currentThread().getName()));
        // Uses the service itself as the context, where the crash service uses the application
        // context.
        this.context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent != null) {
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // When the extra is absent the entrance is 2.
                    int entrance = intent.getIntExtra("dynamic_jar_request_entrance", 2);
                    checkDynamicJar(entrance);
                }
            });

            final String action = intent.getAction();
            // isEmpty screens out a null action before equals. The jar-list task above is queued
            // for every intent, so a version-check intent starts both tasks, and nothing here
            // orders them.
            if (!TextUtils.isEmpty(action) && action.equals(context.getPackageName() + ".action_check_new_version")) {
                ThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        DynamicJarUtil.checkNewVersion(context);
                    }
                });
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
