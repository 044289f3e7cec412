package com.mibelor.dualaid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.mibelor.dualaid.process.BP;
import com.galtenor.kxqp.nat.NativeHelper;

import java.io.File;

import logging.ConfigDefaults;
import logging.LogManager;

/**
 * The application class. Native initialization is hooked into attachBaseContext before anything
 * else runs.
 */
public class KXApplication extends MultiDexApplication {

    public BP bootstrap;
    public boolean initialized = false;
    public String processName;

    @Override
    public void attachBaseContext(Context base) {
        // Runs before super.attachBaseContext, so native setup happens before the base context and
        // multidex are installed.
        NativeHelper.onAttachBaseContext(base);
        super.attachBaseContext(base);
        // Logging is configured before a(base), so native startup code can already log. Level 4 is
        // passed as an unexplained value.
        LogManager.init(new ConfigDefaults.ConfigBuilder()
                .setLevel(4)
                .build()
        );
        // Must stay last: it relies on both the native hook and the logger being ready.
        a(base);
    }

    public static native void c(String processName);

    public static native void f(File dir);

    public final native void a(Context base);

    public final native void b();

    public final native BP d(String processName, Application application);

    @SuppressLint("NewApi")
    public final native boolean e();

    public final native void g(Context context);

    @Override
    public native void onConfigurationChanged(Configuration newConfig);

    @Override
    public native void onCreate();

    @Override
    public native void onTerminate();

}
