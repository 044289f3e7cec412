package com.galtenor.kxqp;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;

/**
 * The name of the current process, and whether it is the app's main process (the one named after
 * the package).
 */
public final class ProcessUtil {
    private static String processName;

    private ProcessUtil() {
    }

    public static String getProcessName() {
        // Read once and cached. A failed lookup is stored as "", is not tried again, and makes
        // isMainProcess false.
        if (processName == null) {
            String name = null;
            // Application.getProcessName exists from API 28. Below that, or when it returns empty,
            // /proc/self/cmdline is read.
            if (Build.VERSION.SDK_INT >= 28) {
                name = Application.getProcessName();
            }
            if (TextUtils.isEmpty(name)) {
                name = readCmdline();
            }
            processName = name == null ? "" : name;
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        return TextUtils.equals(getProcessName(), context.getPackageName());
    }

    private static String readCmdline() {
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            int len = in.read(buffer);
            int end = 0;
            // cmdline holds NUL-separated arguments, and the name ends at the first NUL. A read of
            // -1 skips the loop and gives null.
            while (end < len && buffer[end] != 0) {
                end++;
            }
            return end > 0 ? new String(buffer, 0, end) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
