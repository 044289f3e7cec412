package com.mibelor.dualaid.process;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Base for per-process initialization; className caches the runtime subclass simple name.
 */
public abstract class BP {
    public final String className;

    public BP() {
        this.className = getClass().getSimpleName();
    }

    public abstract void a(Context context, String channel);

    /**
     * The configuration changed; nothing to do unless a process initializer needs it.
     */
    public void b(Configuration newConfig) {
    }

    public abstract void onCreate(Context context);

    /**
     * The application terminates; nothing to do unless a process initializer needs it.
     */
    public void d() {
    }

    public native void e(Application application);
}
