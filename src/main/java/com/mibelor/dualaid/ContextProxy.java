/*
 * Wraps an Android Context and forwards only four calls to it: package name lookup, starting a
 * service, starting an activity and sending a broadcast.
 */
package com.mibelor.dualaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 包装Context，只开放其中几个方法。
 */
public class ContextProxy {
    private Context context;

    /**
     * The context is stored unchecked, so a null one makes each forwarding method throw
     * NullPointerException.
     */
    public ContextProxy(Context context) {
        this.context = context;
    }

    public String getPackageName() { return context.getPackageName(); }
    public ComponentName startService(Intent service){
        return context.startService(service);
    }
    public void startActivity(Intent intent){
        context.startActivity(intent);
    }
    public void sendBroadcast(Intent intent){
        context.sendBroadcast(intent);
    }
}
