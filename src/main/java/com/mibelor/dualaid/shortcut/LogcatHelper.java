/*
 * Copies logcat output into a daily file under the app's files/log directory. initLogDir must run
 * first, because it sets the static logDir that startDebug and getLogFilePath read. startDebug
 * sets debugMode before building a LogDumper thread, which runs logcat as a child process and
 * copies its output in 1 KB chunks to an append-mode file. stopDebug asks that thread to end. File
 * names combine channel ids, package, app version, date and phone id, so a new name is used each
 * day.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Log 日志工具类
 */
public class LogcatHelper {

    private static final String TAG = "LogcatHelper";

    /**
     * Static, so every helper instance and the static getLogFilePath share the directory set by
     * the last initLogDir call.
     */
    private static String logDir;
    private String packageName = null;
    private int pid;
    private Context appContext;

    private JSONObject extraInfo;

    private boolean started = false;
    private long lastActiveTime = 0;

    public boolean debugMode = false;
    private LogDumper dumper = null;

    /**
     * Ten minutes in milliseconds (600000), compared in the read loop against lastInputCurrentTime
     * minus lastActiveTime.
     */
    private long idleTimeout = 10 * 60 * 1000;


    public LogcatHelper(Context context) {
        appContext = context.getApplicationContext();
        pid = android.os.Process.myPid();
        packageName = context.getPackageName();
    }

    public void initLogDir(Context context) {
        logDir = context.getFilesDir().getAbsolutePath() + File.separator + "log";
        Log.d(TAG, "initDebug: " + logDir);
        File dir = new File(logDir);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * Returns at once while debugMode is already true, so repeated calls start no second dumper.
     * debugMode must be set before the LogDumper constructor runs, since the constructor picks the
     * logcat command from it.
     */
    public void startDebug() {
        Log.d(TAG, "startDebug: " + debugMode + ", start = " + started);
        if (debugMode) {
            return;
        }
        debugMode = true;
        if (dumper == null) {
            dumper = new LogDumper(String.valueOf(pid), logDir);
        }
        // Only the debug file is opened here; the null first argument leaves the plain log stream
        // unopened.
        dumper.initFiles(null, logDir);
        if (!started) {
            dumper.start();
            Log.d(TAG, "startDebug: ");
        }
    }

    /**
     * Only flags the thread to stop and drops the reference; the thread ends once its current
     * blocking read returns, and a later startDebug builds a fresh dumper and file.
     */
    public void stopDebug() {
        Log.d(TAG, "stopDebug: " + debugMode + ", start = " + started);
        if (dumper != null) {
            if (!started) {
                dumper.stopLogs();
                dumper = null;
            }
            debugMode = false;
        }
    }

    /**
     * Relies on logDir from initLogDir; while it is still null, File treats the name as a path
     * relative to the working directory.
     */
    public static String getLogFilePath(Context context) {
        String fileName = buildLogFileName(context);
        File file = new File(logDir, fileName);
        return file.getAbsolutePath();
    }

    /**
     * Joins Log_, main channel, sub channel, package and app version, each followed by an
     * underscore, then the date as yyyy-MM-dd, a hyphen, the phone aid and .log. If a prefix
     * lookup throws, the whole prefix is dropped and the name starts with the date. The phone aid
     * lookup is outside the try, so its exceptions reach the caller.
     */
    public static String buildLogFileName(Context context) {
        String currentDate = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Log_");
            sb.append(DualaidApkInfoUser.getMainChId(context)).append("_");
            sb.append(DualaidApkInfoUser.getSubChId(context)).append("_");
            sb.append(context.getPackageName()).append("_");
            sb.append(DualaidApkInfoUser.getApkVersion(context)).append("_");
            currentDate = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            currentDate = "";
        }
        String dateStr = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(System.currentTimeMillis()));

        return currentDate + dateStr + "-" + PhoneInfoUser.getPhoneAid(context) + ".log";
    }

    public void setExtraInfo(JSONObject jsonObject) {
        extraInfo = jsonObject;
    }

    /**
     * Background thread that owns the logcat child process and both output streams, and closes all
     * of them when run ends.
     */
    private class LogDumper extends Thread {

        String command = null;
        private Process process;

        private BufferedInputStream logInput = null;
        /**
         * volatile so a stopLogs call from another thread is seen by the copy loop.
         */
        private volatile boolean running = true;
        private FileOutputStream logOut = null;
        private FileOutputStream debugOut = null;
        private String dumpId;

        LogDumper(String pid, String dir) {
            this.dumpId = pid;
            // In debug mode the command prints every entry with thread and time columns.
            if (debugMode) {
                this.command = "logcat -v threadtime";
            } else {
                this.command = "logcat  | grep \"" + packageName + "\"";
            }
            Log.d(TAG, "LogDumper cmds: " + command);
        }

        void initFiles(String dir, String dirDebug) {
            Log.d(TAG, "initFile: dir: " + dir + ", dirDebug: " + dirDebug);
            // Each stream is opened at most once per dumper; a later call keeps any stream already
            // open.
            if (dir != null && logOut == null) {
                try {
                    File fileName = new File(dir, buildLogFileName(appContext));
                    logOut = new FileOutputStream(fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (dirDebug != null && debugOut == null) {
                try {
                    String debugName = buildLogFileName(appContext);
                    File file = new File(dirDebug, debugName);
                    Log.d(TAG, "initFile: path = " + file.getAbsolutePath());
                    // An existing file with today's name is deleted first, so the append-mode
                    // stream starts empty for each new dumper on the same day.
                    if (file.exists()) {
                        file.delete();
                        Log.d(TAG, "initFile: delete file");
                    }
                    debugOut = new FileOutputStream(file, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "initFile: has exception = " + e.getMessage());
                }
            }
        }

        void stopLogs() {
            Log.d(TAG, "stopLogs: ");
            running = false;
        }

        @Override
        public void run() {
            try {
                Log.d(TAG, "run: logcat -c");
                // Clears the logcat buffer first so that older entries are not copied.
                Runtime.getRuntime().exec("logcat -c");
                Log.d(TAG, "run: " + command);
                process = Runtime.getRuntime().exec(command);

                logInput = new BufferedInputStream(process.getInputStream(), 1024);

                int len = 0;
                byte[] input = new byte[1024];
                long lastInputCurrentTime = System.currentTimeMillis();
                Log.d(TAG, "LogDumper run = " + debugMode + ", start = " + started + ",out: " + logOut + ", outDebug = " + debugOut);
                // The start banner and extraInfo, wrapped in one extra pair of braces, go only to
                // the plain log file, not the debug file.
                if (logOut != null) {
                    logOut.write("\n\n=================================================================== start ==================================================================\n\n".getBytes());
                    if (extraInfo != null && !TextUtils.isEmpty(extraInfo.toString())) {
                        logOut.write(("{" + extraInfo + "}").getBytes());
                    }
                    logOut.write("\n\n".getBytes());
                }
                // The read runs first on every pass and blocks until logcat writes. Outside debug
                // mode, each pass needs a successful read and the idle check to pass. In debug
                // mode the loop goes on even at end of stream. running false ends it either way.
                while (running && ((((len = logInput.read(input)) != -1) && (lastInputCurrentTime - lastActiveTime < idleTimeout)) || debugMode)) {
                    if (!running) {
                        Log.d(TAG, "run: break logcat");
                        break;
                    }
                    if (len != -1 && len != 0) {
                        try {
                            if (logOut != null) {
                                logOut.write(input, 0, len);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "111run: has exception = " + e.getMessage());
                        }

                        try {
                            if (debugMode && debugOut != null) {
                                debugOut.write(input, 0, len);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TAG, "222run: has exception = " + e.getMessage());
                        }

                        try {
                            // A 40 ms pause after each chunk limits how often the files are
                            // written; lastInputCurrentTime is taken after the pause.
                            Thread.sleep(40);
                            lastInputCurrentTime = System.currentTimeMillis();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Log.d(TAG, "333run: has exception = " + e.getMessage());
                        }
                        continue;
                    } else if (len == (-1) && debugMode) {
                        // 调试模式下 logcat 输出结束时重新启动 logcat 进程
                        try {
                            // In debug mode an ended logcat stream is closed, and the process is
                            // replaced by a new one running the same command so capture continues;
                            // errors while closing are ignored.
                            StreamUtil.close(logInput);
                            if (process != null) {
                                process.destroy();
                            }
                        } catch (Exception e) {

                        }
                        process = Runtime.getRuntime().exec(command);
                        logInput = new BufferedInputStream(process.getInputStream(), 1024);
                    }
                    Log.e(TAG, "run: continue");
                }
                // The end banner is written only when the loop exits without an IOException.
                if (logOut != null) {
                    logOut.write("\n\n=================================================================== e n d ===========================================\n\n".getBytes());
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                Log.d(TAG, "run: finally");
                // Runs on every exit path, destroying the child process and closing the input and
                // both outputs.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                StreamUtil.close(logInput);
                StreamUtil.close(logOut);
                StreamUtil.close(debugOut);
            }
        }

    }
}
