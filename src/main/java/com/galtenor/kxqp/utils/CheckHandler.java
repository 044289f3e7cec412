package com.galtenor.kxqp.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Handles the update service's "check component" request (action .action.checkcomp): components
 * ship inside the APK here, so there is nothing to fetch; the request is noted.
 */
public class CheckHandler {

    private static final String TAG = "CheckHandler";

    private final CKService service;
    private final Context context;

    public CheckHandler(CKService service, Context context) {
        this.service = service;
        this.context = context;
    }

    public void handle(Intent intent) {
        // Only logs the action, null for a null intent; nothing is fetched or returned to the
        // service.
        Log.d(TAG, "handle: " + (intent == null ? null : intent.getAction()));
    }
}
