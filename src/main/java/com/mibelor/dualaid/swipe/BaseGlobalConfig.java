package com.mibelor.dualaid.swipe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.util.LogUtil;

/**
 * 全局配置类
 */
public class BaseGlobalConfig {
    /**
     * This is a public mutable static, so any caller can change it at runtime.
     */
    public static int configVersion = 103;
    
    protected static Context context;
    protected static Application application;
    protected static boolean initialized;
    public static boolean debugEnabled;
    private static SharedPreferences preferences;

    /**
     * 判断是否开启外部存储权限
     * @param isLenient 是否宽松模式
     * @return true:已获取权限 false:未获取权限
     */
    @SuppressLint("NewApi")
    public static boolean hasExternalStorage(Context context, boolean isLenient) {
        if (context == null)
            context = BaseGlobalConfig.a();
        try {
            // Runtime permissions only apply when both the device and the target SDK are at least
            // M (API 23). Otherwise mounted storage alone is enough.
            if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                // All-files access counts only when both the device and the target SDK are at
                // least R (API 30). When granted, it short-circuits every other check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
                    boolean isSystem = Environment.isExternalStorageManager();
                    Log.d("GlobalConfig", "hasExternalStorage: externalStorageManager = " + isSystem);
                    if (isSystem) {
                        return true;
                    }
                }

                boolean notHasSd = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
                LogUtil.logInfo("GlobalConfig", "hasExternalStorage: notHasSdPermission = " + notHasSd);
                // Without WRITE_EXTERNAL_STORAGE, the code falls through to return false.
                if (!notHasSd) {
                    boolean accessMediaLocation = true;
                    // Strict mode on Q (API 29) and later also requires ACCESS_MEDIA_LOCATION.
                    // Lenient mode skips that check.
                    if (!isLenient && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        accessMediaLocation = context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    }
                    LogUtil.logInfo("GlobalConfig", "hasExternalStorage: accessMediaLocation=" + accessMediaLocation);
                    // Granted permissions are still not enough, because the storage must also be
                    // mounted.
                    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && accessMediaLocation;
                }
            } else {
                String state = Environment.getExternalStorageState();
                if (state != null) {
                    return state.equals(Environment.MEDIA_MOUNTED);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Whether external storage can be used, in lenient mode (ACCESS_MEDIA_LOCATION not needed).
     */
    public static boolean hasStoragePermission(Context context) {
        return hasExternalStorage(context, true);
    }

    public static Application a() {
        if (application == null) {
            // Until the application hands itself over, the process's current application stands in.
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Application) {
                    application = (Application) app;
                }
            } catch (Exception e) {
                LogUtil.i("GlobalConfig", "a: " + e);
            }
        }
        return application;
    }

    public static native String a(int index);

    public static void a(Application app) {
        application = app;
        if (context == null) {
            context = app;
        }
        initialized = true;
    }

    public static void a(Context context) {
        BaseGlobalConfig.context = context == null ? null : context.getApplicationContext();
    }

    public static native void a(Context context, int version);

    public static void a(boolean enabled) {
        debugEnabled = enabled;
    }

    public static Context b() {
        if (context == null) {
            context = a();
        }
        return context;
    }

    public static native void b(Context context);

    public static native int c(Context context);

    public static boolean c() {
        return debugEnabled;
    }

    public static native int d(Context context);

    public static native int e(Context context);

    public static native boolean f(Context context);

    public static native boolean g(Context context);

    public static native int h(Context context);

    public static native int i(Context context);

    public static native String j(Context context);

    public static native long k(Context context);

    public static native boolean l(Context context);

    public static native boolean m(Context context);

    public static native boolean n(Context context);

    // The named forms that the callers use.

    public static Context getContext() {
        return b();
    }

    public static Application getApplication() {
        return a();
    }

    public static Context getAppContext() {
        return b();
    }

    public static Context getGlobalApplicationContext() {
        return b();
    }

    public static boolean isDebug() {
        return c();
    }

    /** The version of the global config; a fragment that saw another one refreshes itself. */
    public static int getConfigValue(Context context) {
        return configVersion;
    }

    /**
     * Whether the add list asks the app list scanner for its state (the global config's switch,
     * kept in the preferences; on unless the config turned it off).
     */
    public static boolean isStatusCheckEnabled(Context context) {
        return SpM.getBoolean(context, "global_config", "status_check_enabled", true);
    }

    /** Scanning the external storage for other apps' folders needs read access to it. */
    public static boolean isExternalScanEnabled(Context context) {
        return hasStoragePermission(context);
    }

    /**
     * The time (ms) of the app's first launch, kept in the preferences; the first call records it,
     * so it is never 0 for a context.
     */
    public static long getFirstLaunchTime(Context context) {
        long time = SpM.getLong(context, "app_info", "first_launch_time", 0L);
        if (time <= 0L) {
            time = System.currentTimeMillis();
            SpM.putLong(context, "app_info", "first_launch_time", time);
        }
        return time;
    }

    /** Whether one of the app's screens is active / in front. */
    public static boolean active;
    public static boolean foreground;

    public static void setActive(boolean value) {
        active = value;
    }

    public static void setForeground(boolean value) {
        foreground = value;
    }
}
