/*
 * Process-wide registry that starts logcat capture sessions, each with its own LogcatHelper and
 * file, and stops them by session id. startLogging picks the output directory, then registers and
 * starts a helper under a new id; stopLogging removes that helper and stops it. LogUtil.capturing
 * is set while sessions are open. It is cleared when the last session stops or when an unknown id
 * is given.
 */
package com.android.app.logcat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.dualaid.util.LogUtil;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class LogcatManager {
    private static final String TAG = "LogcatManager";
    private static LogcatManager instance;
    private final Context appContext;
    // 关联每个次监听的sessionId 和 对应的日志抓取器
    private final ConcurrentHashMap<String, LogcatHelper> loggers = new ConcurrentHashMap<>();
    //增加原子计数，确保key唯一
    private final AtomicInteger sequence = new AtomicInteger(0);

    private LogcatManager(Context context) {
        this.appContext = context.getApplicationContext();
    }


    /**
     * Synchronized so that concurrent first calls create a single instance. Later calls ignore the
     * context they pass.
     */
    public static synchronized LogcatManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatManager(context);
        }
        return instance;
    }

    /**
     * 启动日志捕获
     *
     * @param outputFile 输出目录路径
     * @param listener   日志监听
     * @return 返回一个sessionId
     */
    public String startLogging(String outputFile, LogCompleteListener listener) {

        // A null or empty path falls back to a "log" folder under the app's internal files
        // directory.
        if (TextUtils.isEmpty(outputFile)) {
            outputFile = appContext.getFilesDir().getAbsolutePath() + File.separator + "log";
        }

        // 检查日志目录
        File logFile = new File(outputFile);
        if (!logFile.exists() || !logFile.isDirectory()) {
            //创建目录
            logFile.mkdirs();
            Log.d(TAG, "startLogging: create log directory: " + outputFile);
        }

        // A random UUID followed by the counter; the first session ends in "-0" and the next in
        // "-1".
        String sessionId = generateSessionId();
        LogUtil.capturing = true;
        LogcatHelper helper = new LogcatHelper(appContext, outputFile, appContext.getPackageName(), sessionId, listener);
        // Registered before start, so the session can be stopped by id even before its dumper
        // thread begins.
        loggers.put(sessionId, helper);
        helper.start();

        Log.d(TAG, "startLogging: " + sessionId + ", outputPath=" + outputFile);

        return sessionId;
    }

    private String generateSessionId() {
        return UUID.randomUUID().toString() + "-" + sequence.getAndIncrement();
    }

    public synchronized void stopLogging(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) return;

        LogcatHelper helper = loggers.remove(sessionId);
        Log.d(TAG, "stopLogging: " + sessionId + ", " + helper);
        if (helper != null) {
            helper.stop();
            // capturing stays true while other sessions remain; only the stop that empties the map
            // clears it.
            if(loggers.isEmpty()) {
                LogUtil.capturing = false;
            }
        } else {
            LogUtil.capturing = false;
            Log.w(TAG, "No logging helper found for key: " + sessionId);
        }
    }
}
