/*
 * Reports RAM from ActivityManager.MemoryInfo and space on the data partition from StatFs. Each
 * figure comes either as raw bytes or as text from ByteSizeFormatter.
 */
package device.info;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * 内存与数据分区存储空间信息
 */
public class MemoryStorageUtil {

    public static String getTotalStorageText(Context context) {
        // Each storage call builds a new StatFs through getDataStatFs, so figures are read fresh
        // rather than cached.
        return ByteSizeFormatter.formatBytes(getDataStatFs().getTotalBytes());
    }

    public static String getAvailMemText(Context context) {
        // A new MemoryInfo is filled on every call, so availMem reflects the system's report at
        // that moment.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return ByteSizeFormatter.formatBytes(memoryInfo.availMem);
    }

    public static String getTotalMemText(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return ByteSizeFormatter.formatBytes(memoryInfo.totalMem);
    }

    public static long getTotalMemBytes(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    public static String getAvailStorageText(Context context) {
        return ByteSizeFormatter.formatBytes(getDataStatFs().getAvailableBytes());
    }

    public static String getUsedStorageText(Context context) {
        // Used space is total minus available, for example 64 GB total and 20 GB available gives
        // 44.00 GB. The two values come from separate StatFs reads, and Math.max keeps the result
        // at zero or above.
        return ByteSizeFormatter.formatBytes(Math.max(0L, getDataStatFs().getTotalBytes() - getDataStatFs().getAvailableBytes()));
    }

    public static long getAvailStorageBytes() {
        return getDataStatFs().getAvailableBytes();
    }

    public static long getUsedStorageBytes() {
        // Same computation as getUsedStorageText but in raw bytes, again from two separate StatFs
        // reads.
        return Math.max(0L, getTotalStorageBytes() - getAvailStorageBytes());
    }

    public static long getTotalStorageBytes() {
        return getDataStatFs().getTotalBytes();
    }

    public static StatFs getDataStatFs() {
        // Environment.getDataDirectory points at the data partition, so these figures describe it
        // and not external storage.
        return new StatFs(Environment.getDataDirectory().getPath());
    }
}
