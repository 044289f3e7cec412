package com.android.app.cloud.json;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts of the cloud screens, shown on the main thread from any thread. */
public final class ToastUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        if (context == null) {
            return;
        }
        // The application context keeps the toast from holding an activity; the given context is
        // used when it has none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
