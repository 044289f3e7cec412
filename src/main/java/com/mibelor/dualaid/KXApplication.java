/*
 * Sets up each process of the app: attachBaseContext first hands the base context to NativeHelper,
 * sets logging to level 4 and records the process name through a. onCreate then uses d to choose
 * an initializer from that name, gives it the name, runs its onCreate and marks the application
 * initialized. Configuration changes and termination are passed on to that initializer once it
 * exists.
 */
package com.mibelor.dualaid;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.mibelor.dualaid.process.BP;
import com.mibelor.dualaid.process.CP;
import com.mibelor.dualaid.process.VP;
import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.nat.NativeHelper;

import java.io.File;

import logging.ConfigDefaults;
import logging.LogManager;

public class KXApplication extends MultiDexApplication {

    public BP bootstrap;
    public boolean initialized = false;
    public String processName;

    @Override
    public void attachBaseContext(Context base) {
        NativeHelper.onAttachBaseContext(base);
        super.attachBaseContext(base);
        LogManager.init(new ConfigDefaults.ConfigBuilder()
                .setLevel(4)
                .build()
        );
        // The process name is read this early so that onCreate already has it; onCreate reads it
        // again only if it is still null.
        a(base);
    }

    public static native void c(String processName);

    public static native void f(File dir);

    public final void a(Context base) {
        processName = ProcessUtil.getProcessName();
    }

    public final native void b();

    /**
     * The process initializer: CP for the main process (named after the package), VP for the
     * others (the cloned apps' and the service processes).
     */
    public final BP d(String processName, Application application) {
        // For package p, the process named p gets CP, while a process named "p:platform" gets VP.
        if (TextUtils.equals(processName, application.getPackageName())) {
            return new CP(application);
        }
        return new VP(application);
    }

    @SuppressLint("NewApi")
    public final native boolean e();

    public final native void g(Context context);

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // bootstrap stays null until onCreate assigns it, so calls that come before that are not
        // passed on.
        if (bootstrap != null) {
            bootstrap.b(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (processName == null) {
            a(this);
        }
        // The initializer gets the process name first (as MainProcess.attachBaseContext does),
        // then runs its onCreate with the Application as context.
        bootstrap = d(processName, this);
        bootstrap.a(this, processName);
        bootstrap.onCreate(this);
        // This is set only after the initializer's onCreate returns, so it stays false if that
        // call throws.
        initialized = true;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (bootstrap != null) {
            bootstrap.d();
        }
    }

}
