/*
 * Defines the two startup callbacks a process handler implements: attachBaseContext gets the base
 * context and process name, then onCreate gets the context; simpleName records the runtime
 * subclass name.
 */
package com.mibelor.dualaid.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

public abstract class BaseProcess {
    // 获取子类的名称
    protected final String simpleName = getClass().getSimpleName();

    public abstract void attachBaseContext(Context base, String processName);

    public abstract void onCreate(Context base);

    public native void a(Configuration newConfig);

    public native void a();

    public native void a(Application application);
}
