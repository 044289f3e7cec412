package com.mibelor.dualaid.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends a crash (of the app or of a cloned app) to the crash report server; call it off the main
 * thread.
 */
public class CrashUploader {

    private static final String TAG = "CrashUploader";

    /** Sends the crash; false when the server did not take it. */
    public static boolean upload(Context context, Throwable exception, String pkg) {
        // A null exception is sent with an empty message and stack. Otherwise the message is the
        // throwable's toString, its class and message.
        return upload(context, pkg, exception == null ? "" : String.valueOf(exception), stackOf(exception));
    }

    public static boolean upload(Context context, String pkg, String message, String stack) {
        try {
            // Null fields go out as "", so every key is present in each report.
            JSONObject report = new JSONObject()
                    .put("app", context.getPackageName())
                    .put("pkg", pkg == null ? "" : pkg)
                    .put("message", message == null ? "" : message)
                    .put("stack", stack == null ? "" : stack)
                    .put("model", Build.MODEL)
                    .put("sdk", Build.VERSION.SDK_INT);
            String answer = HttpUtil.post(CommonData.CRASH_REPORT_URL, report.toString());
            Log.d(TAG, "upload: " + pkg + " -> " + answer);
            // Taken only when the answer is JSON with "code" 0. A null answer or a missing code
            // (read as -1) gives false. Text that is not JSON throws and ends in the catch below,
            // also false.
            return answer != null && new JSONObject(answer).optInt("code", -1) == 0;
        } catch (JSONException e) {
            Log.e(TAG, "upload: " + e);
            return false;
        }
    }

    private static String stackOf(Throwable exception) {
        if (exception == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        exception.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
