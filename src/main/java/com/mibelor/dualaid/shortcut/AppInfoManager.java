package com.mibelor.dualaid.shortcut;

import android.content.Context;

/**
 * The settings of the app-info requests that the background service sets up at start
 * (UserInfoSync): the application context, the connect and read timeouts in ms, and whether
 * the requests may run.
 */
public class AppInfoManager {

    private static final AppInfoManager INSTANCE = new AppInfoManager();

    private Context context;
    /**
     * Both timeouts are 0 until setTimeout runs, and enabled is false until setEnabled(true).
     */
    private int connectTimeout;
    private int readTimeout;
    private boolean enabled;

    public static AppInfoManager getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        // Keeps the application context where there is one, so the singleton holds no activity. A
        // null context throws here.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public void setTimeout(int connectTimeout, int readTimeout) {
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
