package com.android.app.cloud.zmcaplayer.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.zmcaplayer.model.config.LaunchConfigParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a cloud app's session ahead in the background (LaunchManager's pre-start request), so
 * that opening the app later takes over a running session. One session per space; a new pre-start
 * of a space replaces the old one.
 */
public class CloudPreStartService extends Service {

    public static final String ACTION_PRE_START = "com.android.app.cloud.sever.action.prestart";
    private static final String TAG = "CloudPreStartService";

    /**
     * Keyed by space uid. It is only touched in onStartCommand and onDestroy, which run on the
     * main thread.
     */
    private final Map<Integer, CloudConnectManager> sessions = new HashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && TextUtils.equals(intent.getAction(), ACTION_PRE_START)) {
            LaunchConfigParams params =
                    (LaunchConfigParams) intent.getSerializableExtra(CloudConnectManager.EXTRA_CONFIG_PARAMS);
            Log.d(TAG, "onStartCommand: " + params);
            if (params != null) {
                // The old session is destroyed before the new one is created, so a space never has
                // two sessions at once.
                CloudConnectManager old = sessions.remove(params.uid);
                if (old != null) {
                    old.destroy();
                }
                // The application context is used because a pre-started session runs without any
                // activity.
                CloudConnectManager manager = new CloudConnectManager(getApplicationContext());
                manager.initParams(getApplicationContext(), params);
                manager.onCreate(getApplicationContext());
                sessions.put(params.uid, manager);
            }
        }
        // If the process is killed, the service is not restarted, and pre-started sessions are
        // lost until a new request arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (CloudConnectManager manager : sessions.values()) {
            manager.destroy();
        }
        sessions.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
