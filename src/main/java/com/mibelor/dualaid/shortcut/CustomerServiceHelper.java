package com.mibelor.dualaid.shortcut;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * Customer service contact: copies the QQ number, opens a QQ chat or group or the web chat page,
 * and keeps the service settings that the server pushes (multi-open and identify-package configs).
 */
public class CustomerServiceHelper {

    private static final String TAG = "CustomerServiceHelper";
    static final String PREFS = "customer_service_info";

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Does nothing without a clipboard service or text, so a null number is never copied.
        if (cm != null && text != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Opens QQ on the service number (the number was copied first, so the user can paste it when
     * QQ opens elsewhere); types and key tell a group from a person to QQ.
     */
    public static void openQq(Context context, int types, String qq, String key) {
        // Only types 1 opens a group chat; any other value opens a person chat. The key is
        // URI-encoded, while qq goes in as it is.
        String url = "mqqwpa://im/chat?chat_type=" + (types == 1 ? "group" : "wpa") + "&uin=" + qq
                + (TextUtils.isEmpty(key) ? "" : "&key=" + Uri.encode(key));
        startView(context, url);
    }

    public static void openChatUrl(Context context, String url) {
        startView(context, url);
    }

    /** Opens the customer consult screen. */
    public static void open(Context context) {
        Intent intent = new Intent().setClassName(context, "com.mibelor.dualaid.shortcut.CustomerConsultActivity");
        // Starting an activity from a non-activity context needs a new task, or startActivity
        // throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A timed member gets the member service line: the cached contact is dropped to be fetched again. */
    public static void refresh(Context context) {
        // Only the manual contact number and title are removed; the other service settings stay.
        prefs(context).edit().remove("to_manual_qq").remove("to_manual_title").apply();
    }

    public static void saveMultiConfig(Intent intent, Context context) {
        saveExtras(context, "multi_config", intent);
    }

    public static void saveMultiPayConfig(Intent intent, Context context) {
        saveExtras(context, "multi_pay_config", intent);
    }

    public static void saveIdentifyPkgConfig(Intent intent, Context context) {
        saveExtras(context, "identify_pkg_config", intent);
    }

    private static void saveExtras(Context context, String file, Intent intent) {
        // A null intent, or one without extras, leaves the stored file untouched.
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        // Keys are added or overwritten; keys missing from the extras keep their old values.
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value != null) {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void startView(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "no app for " + url, e);
            ToastHelper.show(context, url);
        }
    }
}
