package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.mibelor.dualaid.R;

/**
 * The user's consent to the service agreement and privacy policy: the first-run consent dialog,
 * the stored answer, and the links to the agreement pages. Nothing that collects data may run
 * before the answer is yes.
 */
public class PermissionUtil {
    private static final String TAG = "PermissionUtil";
    private static final String PREFS = "permission_file";
    private static final String KEY_USER_AGREE = "user_agree";
    private static final String WEB_ACTIVITY = "com.mibelor.dualaid.shortcut.AliWebViewActivity";

    private static PermissionUtil instance;
    /**
     * Set by isUserAgree and setUserAgree; save does nothing until one of them has run.
     */
    private static Context appContext;

    private Dialog dialog;

    public interface PermissionCallback {
        /** The left button: the user declines. */
        void onLeftClick();

        /** The right button: the user agrees. */
        void onRightClick();
    }

    /**
     * Synchronized so that two threads asking at once get one instance, which tracks a single
     * dialog.
     */
    public static synchronized PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    private static SharedPreferences prefs(Context context) {
        // Always the application context, so every caller reads and writes the same file, whatever
        // context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isUserAgree(Context context) {
        // Records the context that save uses later.
        appContext = context.getApplicationContext();
        // Returns false until setUserAgree(true) has run, so a fresh install counts as not agreed.
        return prefs(context).getBoolean(KEY_USER_AGREE, false);
    }

    /**
     * Same answer as isUserAgree, as are the other is/has methods below.
     */
    public static boolean isUserAgreed(Context context) {
        return isUserAgree(context);
    }

    public static boolean hasUserAgreed(Context context) {
        return isUserAgree(context);
    }

    public static boolean isPrivacyAgreed(Context context) {
        return isUserAgree(context);
    }

    /**
     * The consent gates the work that the lifecycle tracking, the ads and the app timer do.
     */
    public static boolean hasPermission(Application application) {
        return isUserAgree(application);
    }

    public static boolean hasPermissions(Context context) {
        return isUserAgree(context);
    }

    public static boolean hasOpenAppPermission(Context context) {
        return isUserAgree(context);
    }

    public static void setUserAgree(Context context, boolean agree) {
        appContext = context.getApplicationContext();
        // apply() updates the in-memory value at once; the disk write comes later.
        prefs(context).edit().putBoolean(KEY_USER_AGREE, agree).apply();
    }

    public static void setUserAgreed(Context context, boolean agree) {
        setUserAgree(context, agree);
    }

    /**
     * A launcher brought back with a new intent starts over once the user has agreed.
     */
    public static boolean needsReinit(Activity activity) {
        return isUserAgree(activity);
    }

    /**
     * Writes the stored consent to disk at once (setUserAgree writes it in the background), for a
     * screen that may be the last to run before the process ends.
     */
    public void save() {
        if (appContext != null) {
            prefs(appContext).edit().commit();
        }
    }

    /**
     * Counts the clicks on a dialog button, per event id, in the preferences.
     */
    public static void reportClickCount(Context context, String name, int eventId, int count) {
        SharedPreferences sp = prefs(context);
        // For example, with eventId 7, a stored 2 and count 3, "click_count_7" becomes 5. The
        // counts go into the consent file.
        String key = "click_count_" + eventId;
        sp.edit().putInt(key, sp.getInt(key, 0) + count).apply();
        Log.d(TAG, "reportClickCount: " + name + ", " + eventId + ", " + count);
    }

    public static ClickableSpan createPrivacySpan(Context context, boolean summary, int color) {
        // summary picks PRIVACY_SUMMARY_MAJIA_URL; otherwise PRIVACY_16_URL.
        return createLinkSpan(context, summary ? CommonData.PRIVACY_SUMMARY_MAJIA_URL : CommonData.PRIVACY_16_URL,
                "privacy", color);
    }

    public static ClickableSpan createSummarySpan(Context context, int color) {
        return createLinkSpan(context, CommonData.PRIVACY_SUMMARY_MAJIA_URL, "privacy", color);
    }

    public static ClickableSpan createServiceSpan(Context context, boolean older, int color) {
        // older picks APP_SERVICE_PROTOCOL_URL; otherwise APP_SERVICE_PROTOCOL_16_URL.
        return createLinkSpan(context, older ? CommonData.APP_SERVICE_PROTOCOL_URL : CommonData.APP_SERVICE_PROTOCOL_16_URL,
                "protocol", color);
    }

    /**
     * A link in the agreement text: opens the page in the app's web screen, drawn in the given
     * colour without underline.
     */
    private static ClickableSpan createLinkSpan(Context context, String url, String from, int color) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                // The screen is named by its class-name text, so this class needs no compile-time
                // link to it; a failed start is caught below.
                intent.setComponent(new ComponentName(context.getPackageName(), WEB_ACTIVITY));
                intent.putExtra("click_url", url);
                intent.putExtra("from", from);
                // Needed because context may be an application context rather than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "open " + url + ": " + e.getMessage());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Replaces the default link look (theme colour, underlined) with the given colour
                // and no underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
    }

    public void showPermissionDialog(Context context, PermissionCallback callback) {
        showPermissionDialog(context, callback, null);
    }

    /**
     * Shows the consent dialog: the agreement text with its links, "disagree" on the left and
     * "agree" on the right. It can't be cancelled; only its buttons close it.
     */
    public void showPermissionDialog(Context context, PermissionCallback callback,
                                     DialogInterface.OnKeyListener keyListener) {
        // Any dialog shown earlier is closed first, so only one is open and tracked.
        dismiss();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
        TextView content = view.findViewById(R.id.tv_content);
        int color = context.getResources().getColor(R.color.privacy_link);
        String serviceName = context.getString(R.string.service_protocol);
        String privacyName = context.getString(R.string.privacy_police);
        String text = context.getString(R.string.privacy_dialog_content, serviceName, privacyName);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Each name gets a link at its first occurrence in the text; a name not found there gets
        // no link.
        setLink(builder, text, serviceName, createServiceSpan(context, false, color));
        setLink(builder, text, privacyName, createPrivacySpan(context, false, color));
        content.setText(builder);
        // Without this movement method, clicks never reach the spans.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        final Dialog shown = new Dialog(context);
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shown.setContentView(view);
        // With cancelling off, back and outside touches leave the dialog open; keyListener is the
        // only way to react to back.
        shown.setCancelable(false);
        shown.setCanceledOnTouchOutside(false);
        if (keyListener != null) {
            shown.setOnKeyListener(keyListener);
        }
        view.findViewById(R.id.btn_left).setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so the callback may show another
            // dialog or finish the activity.
            shown.dismiss();
            if (callback != null) {
                callback.onLeftClick();
            }
        });
        view.findViewById(R.id.btn_right).setOnClickListener(v -> {
            shown.dismiss();
            if (callback != null) {
                callback.onRightClick();
            }
        });
        // Kept so that dismiss, or the next show, can close it.
        dialog = shown;
        shown.show();
    }

    private static void setLink(SpannableStringBuilder builder, String text, String name, ClickableSpan span) {
        int start = text.indexOf(name);
        if (start >= 0) {
            builder.setSpan(span, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared either way, so the helper keeps no reference to an old dialog or its activity.
        dialog = null;
    }
}
