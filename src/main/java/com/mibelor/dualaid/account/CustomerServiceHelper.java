package com.mibelor.dualaid.account;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Opens the customer-service consult page (questions and answers, then a person), generally or
 * on the member-pay topic, and copies contact texts.
 */
public class CustomerServiceHelper {

    private static final String TAG = "CustomerServiceHelper";
    /** The consult screen the user centre opens. */
    static final String CONSULT_ACTIVITY = "com.mibelor.dualaid.shortcut.CustomerConsultActivity";
    public static final String EXTRA_TOPIC = "topic";

    /**
     * Only records that a non-null context was passed; nothing else is loaded.
     */
    private static boolean ready;

    public static void init(Context context) {
        ready = context != null;
    }

    public static void preload(Context context) {
        init(context);
    }

    public static void refreshState(Context context) {
        init(context);
    }

    public static boolean isReady() {
        return ready;
    }

    public static void open(Context context) {
        openCustomerService(context);
    }

    public static void contactCustomerService(Context context) {
        openCustomerService(context);
    }

    public static void openCustomerService(Context context) {
        start(context, null);
    }

    /** The consult page on the member-pay topic. */
    public static void openVipPayProblem(Context context) {
        start(context, "vip_pay");
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("customer", text));
        }
    }

    private static void start(Context context, String topic) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        // An explicit class inside this app's own package, so no other app can answer the intent.
        intent.setClassName(context.getPackageName(), CONSULT_ACTIVITY);
        // Without a topic no extra is sent, and the page opens on the general questions.
        if (topic != null) {
            intent.putExtra(EXTRA_TOPIC, topic);
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "no consult page: " + e);
        }
    }
}
