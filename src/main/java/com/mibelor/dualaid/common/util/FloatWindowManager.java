package com.mibelor.dualaid.common.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.mibelor.dualaid.shortcut.AppInfo;

/**
 * The small floating window that names the app being started while its clone comes up. It shows
 * only while active and where the app may draw over other apps; hide takes it away.
 */
public class FloatWindowManager {

    private static final FloatWindowManager INSTANCE = new FloatWindowManager();

    private AppInfo appInfo;
    private boolean active;
    private TextView view;
    private WindowManager windowManager;

    public static FloatWindowManager getInstance() {
        return INSTANCE;
    }

    public FloatWindowManager setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        return this;
    }

    public FloatWindowManager setActive(boolean active) {
        this.active = active;
        return this;
    }

    public void show(Context context) {
        // A view already set means a window is showing, so a second show does nothing until hide.
        if (!active || view != null || appInfo == null) {
            return;
        }
        // Before Android M there is no runtime overlay check; from M on nothing is shown without
        // the permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        // The application context, so the window does not hold the activity that started the app.
        Context app = context.getApplicationContext();
        windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        view = new TextView(app);
        view.setText(appInfo.getAppName());
        // From Android O on, TYPE_PHONE cannot be used for overlays and TYPE_APPLICATION_OVERLAY
        // is required.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(view, lp);
    }

    public void hide() {
        if (view != null && windowManager != null) {
            windowManager.removeView(view);
        }
        // Cleared in any case, so the next show can add a fresh window; setActive(false) alone
        // does not hide it.
        view = null;
    }
}
