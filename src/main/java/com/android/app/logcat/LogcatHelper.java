/*
 * Captures this process's own logcat output into a new file on a background thread and reports the
 * file path when capture ends. start launches a LogDumper only when the running flag was false,
 * and stop clears the flag and stops that dumper. The dumper creates the directory and a uniquely
 * named file, runs logcat filtered to the current pid, and appends each line as it is read. When
 * it stops, fails or reaches the end of the stream, it closes everything and passes the session
 * key and file path to the listener, provided the file was created.
 */
package com.android.app.logcat;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 日志提取
 */
public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    private static final int BUFFER_SIZE = 1024 * 1024; // 1MB 缓冲区
    private static final long MAX_FILE_SIZE = 10 * 1024 * 1024; // 10MB
    private final Context appContext;
    private final String outputPath;
    private final String packageName;

    private LogDumper logDumper;
    /**
     * Guards start and stop so a helper runs at most one dumper at a time. After stop it can be
     * started again, which creates a new thread and a new file.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final String key;
    private final LogCompleteListener listener;


    public LogcatHelper(Context context, String outputPath, String packageName, String key, LogCompleteListener listener) {
        this.appContext = context.getApplicationContext();
        this.outputPath = outputPath;
        this.packageName = packageName;
        this.key = key;
        this.listener = listener;

        Log.d(TAG, "LogcatHelper: outputPath=" + outputPath + ", packageName=" + packageName + ", key=" + key);
    }

    public void start() {
        Log.d(TAG, "start: ");
        if (running.compareAndSet(false, true)) {
            // Filters by this process's pid, so only this app process's log lines are captured.
            logDumper = new LogDumper(android.os.Process.myPid(), outputPath);
            Log.d(TAG, "start: " + outputPath);
            logDumper.start();
        }
    }

    public void stop() {
        Log.d(TAG, "stop: ");
        // stopDumping sets a flag and destroys the logcat process, so a blocked readLine returns
        // and the thread ends.
        if (running.compareAndSet(true, false) && logDumper != null) {
            Log.d(TAG, "stop: stopLogs");
            logDumper.stopDumping();
            logDumper = null;
        }
    }

    private class LogDumper extends Thread {
        /**
         * Volatile because stopDumping writes it from the caller's thread while run reads it on
         * the dumper thread.
         */
        private volatile boolean running = true;
        //输出路径
        private final String outputPath;
        private File currentFile;
        private FileOutputStream outputStream = null;
        private long bytesWritten = 0;
        //logcat 命令行
        private final String command;
        /**
         * Set in run and read by stopDumping on another thread; volatile lets stop see the process
         * once it has been started.
         */
        private volatile Process process;

        LogDumper(int pid, String outputPath) {
            this.outputPath = outputPath;
            // For example, pid 1234 gives "logcat -v threadtime --pid=1234". The threadtime format
            // adds date, time, pid and tid to each line.
            command = String.format("logcat -v threadtime --pid=%d", pid);
        }

        void stopDumping() {
            this.running = false;
            Process p = process;
            // If stop comes before exec, process is still null. The loop condition then sees
            // running as false before the first read, and the thread ends without reading a line.
            if (p != null) {
                p.destroy();
            }
        }

        @Override
        public void run() {
            BufferedReader reader = null;
            try {
                initFile();
                Log.d(TAG, "run: cmds = " + command);
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()),
                        BUFFER_SIZE);

                String line;
                // running is tested before each read, so a stop that lands between lines ends the
                // loop at the next check.
                while (running && (line = reader.readLine()) != null) {
                    writeLine(line);
                }
            } catch (Exception e) {
                Log.e(TAG, "LogDumper run failed", e);
                e.printStackTrace();
            } finally {
                if (process != null) {
                    process.destroy();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Close reader failed", e);
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e(TAG, "Close output stream failed", e);
                    }
                }
                // Runs on the dumper thread, not the caller's. It is skipped when initFile failed
                // before creating the file.
                if (listener != null && currentFile != null) {
                    listener.onLogComplete(key, currentFile.getAbsolutePath());
                }
            }
        }

        private void initFile() throws IOException {
            // 创建日志目录
            File logDir = new File(outputPath);
            Log.d(TAG, "initFile: " + logDir.getAbsolutePath());
            if (!logDir.exists()) {
                Log.d(TAG, "initFile: create directory");
                // The mkdirs result is not checked. If the directory is still missing,
                // createNewFile below throws an IOException, which run catches.
                logDir.mkdirs();
            }

            currentFile = createLogFile(logDir, buildFileName());
            Log.d(TAG, "initFile: currentFile = " + currentFile.getAbsolutePath());
            outputStream = new FileOutputStream(currentFile, true);
        }

        /**
         * Tries the base name, then base_1.log, base_2.log and so on, until createNewFile
         * succeeds. For example, with Log_x.log taken, the next try is Log_x_1.log. Each numbered
         * name is built from the base name, not from the previous try.
         */
        private File createLogFile(File directory, String baseName) throws IOException {
            File file = new File(directory, baseName);
            int counter = 0;

            while (!file.createNewFile()) {
                counter++;
                String numberedName = baseName.replaceFirst("\\.log$", "_" + counter + ".log");
                file = new File(directory, numberedName);
            }
            return file;
        }

        private String buildFileName() {
            // The name holds the package, the main and sub channel ids, the phone aid and the
            // current time in milliseconds, each separated by an underscore.
            return String.format("Log_%s_%s_%s_%s_%s.log",
                    packageName,
                    DualaidApkInfoUser.getMainChId(appContext),
                    DualaidApkInfoUser.getSubChId(appContext),
                    PhoneInfoUser.getPhoneAid(appContext),
                    System.currentTimeMillis()
            );
        }

        private void writeLine(String line) throws IOException {
            if (outputStream == null) return;

            String formattedLine = line + "\n"; //添加换行符
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] bytes = formattedLine.getBytes();
            bytesWritten += bytes.length;
            outputStream.write(bytes);
            // Flushing after every line keeps the file up to date if the process dies mid-capture.
            outputStream.flush();
        }
    }
}
