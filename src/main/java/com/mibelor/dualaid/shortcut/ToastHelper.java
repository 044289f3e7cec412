package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread.
 */
public class ToastHelper {

    public static void show(Context context, int resId) {
        // A null context shows nothing.
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void show(Context context, CharSequence text) {
        if (context == null || text == null) {
            return;
        }
        // The application context keeps the toast from holding the caller's screen. The given
        // context is used when it has none.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On the main thread the toast is shown at once. From any other thread it is posted to the
        // main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastByType(Context context, int resId) {
        show(context, resId);
    }
}
