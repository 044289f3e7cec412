package com.mibelor.dualaid;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mibelor.dualaid.util.CrashUploader;
import com.mibelor.dualaid.util.ThreadPool;

/**
 * Takes the crash reports that the cloning platform sends for a cloned app (extras "pkg",
 * "message", "stack"), hands each to the listener and sends it to the crash report server.
 */
public class CrashReportHandler {

    private static final String TAG = "CrashReportHandler";

    private final ItemListener listener;
    private final Context context;

    public CrashReportHandler(ItemListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    public void handleIntent(Intent intent) {
        final String pkg = intent.getStringExtra("pkg");
        final String message = intent.getStringExtra("message");
        final String stack = intent.getStringExtra("stack");
        // A missing extra shows up as "null" in the item text.
        final String item = pkg + ": " + message;
        Log.d(TAG, "handleIntent: " + item);
        // Added before the upload starts, so the listener holds each report while its upload runs.
        listener.add(item);
        // Uploaded off the calling thread; the item is removed once the upload returns.
        ThreadPool.execute(() -> {
            CrashUploader.upload(context, pkg, message, stack);
            listener.remove(item);
        });
    }
}
