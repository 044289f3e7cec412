package com.mibelor.dualaid.shortcut;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.util.AppConfigChecker;
import com.mibelor.dualaid.R;

/**
 * Runtime permissions of the app's screens: checks and requests them (storage, camera, the app
 * list), keeps the callback of the request until the screen hands back the result, and shows the
 * tip bar that says why a permission is asked.
 */
public class PermissionHelper {

    /**
     * Every request here uses this code; a new request replaces the callback kept by the one
     * before it.
     */
    public static final int REQUEST_CODE = 1001;

    /** The callback of the request in flight; the screen's result runs it once. */
    public static AppConfigChecker.PermissionCallback pendingCallback;
    /** Same, for the mirror producer's request. */
    public static AppConfigChecker.PermissionCallback permissionCallback;
    /** The launch that waits for the request (pkg, uid, apkPath, withPlugin, ignoreLimit). */
    public static Bundle pendingExtras;
    /**
     * Set by callers outside this class; nothing here reads or clears it.
     */
    public static boolean pendingFlag;
    public static String pendingPkg;

    /** The permissions of a request type: 2 the camera, 3 the app list, others storage. */
    static String[] permissionsOf(int type) {
        switch (type) {
            case 2:
                return new String[]{Manifest.permission.CAMERA};
            case 3:
                // Names starting with "com.android.permission." are skipped by granted(), so this
                // type always counts as granted and is never requested.
                return new String[]{"com.android.permission.GET_INSTALLED_APPS"};
            default:
                // API 33 and later ask for READ_MEDIA_IMAGES in place of WRITE_EXTERNAL_STORAGE.
                return Build.VERSION.SDK_INT >= 33
                        ? new String[]{Manifest.permission.READ_MEDIA_IMAGES}
                        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
    }

    /**
     * Every listed permission must be granted; an empty array counts as granted.
     */
    static boolean granted(Context context, String[] permissions) {
        for (String p : permissions) {
            if (p.startsWith("com.android.permission.")) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPending() {
        // permissionCallback is not counted here, only pendingCallback and pendingExtras.
        return pendingCallback != null || pendingExtras != null;
    }

    /**
     * True when granted already (the callback is not run); otherwise asks for the permission of the
     * type, the callback hearing the answer, and returns false.
     */
    public static boolean checkPermission(Context context, int type, AppConfigChecker.PermissionCallback callback) {
        String[] permissions = permissionsOf(type);
        if (granted(context, permissions)) {
            return true;
        }
        ask(context, permissions, callback);
        return false;
    }

    public static boolean checkPermission(Context context, AppConfigChecker.PermissionCallback callback) {
        return checkPermission(context, 1, callback);
    }

    /**
     * The storage permission for launching a clone of pkg. Granted: false (the caller goes on).
     * Otherwise it is asked and true is returned: onGranted or onDenied runs with the answer.
     */
    public static boolean checkPermission(Context context, String pkg, final DialogHelper.Action onGranted,
                                          final DialogHelper.Action onDenied) {
        String[] permissions = permissionsOf(1);
        // The return value is the reverse of the other overloads: false means the caller goes on,
        // both when the permission is granted and when no Activity can ask. In either case neither
        // action runs.
        if (granted(context, permissions) || !(context instanceof Activity)) {
            return false;
        }
        // Only this overload sets pendingPkg; handleResult leaves it as it is.
        pendingPkg = pkg;
        ask(context, permissions, new AppConfigChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                if (onGranted != null) {
                    onGranted.run();
                }
            }

            @Override
            public void onDenied() {
                if (onDenied != null) {
                    onDenied.run();
                }
            }
        });
        return true;
    }

    /** Asks for storage; granted already, the callback hears it at once. */
    public static void request(Context context, AppConfigChecker.PermissionCallback callback) {
        // true means the permission was granted already, so no request is made and onGranted is
        // run here; without an Activity, ask calls onDenied at once.
        if (checkPermission(context, 1, callback) && callback != null) {
            callback.onGranted();
        }
    }

    public static void requestAppListPermission(Context context, AppConfigChecker.PermissionCallback callback) {
        if (checkPermission(context, 3, callback) && callback != null) {
            callback.onGranted();
        }
    }

    public static void requestPermission(Activity activity, int type, AppConfigChecker.PermissionCallback callback) {
        String[] permissions = permissionsOf(type);
        if (granted(activity, permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        // Kept apart from pendingCallback; if both are set, handleResult runs only
        // pendingCallback.
        permissionCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }

    private static void ask(Context context, String[] permissions, AppConfigChecker.PermissionCallback callback) {
        // Only an Activity can request; from any other context the callback hears onDenied at once
        // and nothing is kept.
        if (!(context instanceof Activity)) {
            if (callback != null) {
                callback.onDenied();
            }
            return;
        }
        pendingCallback = callback;
        ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_CODE);
    }

    /** The screen's onRequestPermissionsResult: runs the callback in flight once. */
    public static void handleResult(Context context, String[] permissions, int[] grantResults, int requestCode) {
        // Granted only with at least one result and all of them granted; an empty array, as for an
        // interrupted request, counts as denied.
        boolean ok = grantResults != null && grantResults.length > 0;
        if (ok) {
            for (int r : grantResults) {
                ok &= r == PackageManager.PERMISSION_GRANTED;
            }
        }
        AppConfigChecker.PermissionCallback callback = pendingCallback != null ? pendingCallback : permissionCallback;
        // Both are cleared before the callback runs, so a callback that starts a new request keeps
        // its new callback.
        pendingCallback = null;
        permissionCallback = null;
        if (callback != null) {
            if (ok) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    /** The tip bar for a permission: the array holds its name and why it is needed. */
    public static View createTipView(Context context, int arrayRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_tip_view, null);
        // Missing entries become empty text: a one-item array gives a title and empty content.
        String[] texts = context.getResources().getStringArray(arrayRes);
        ((TextView) view.findViewById(R.id.tv_title)).setText(texts.length > 0 ? texts[0] : "");
        ((TextView) view.findViewById(R.id.tv_content)).setText(texts.length > 1 ? texts[1] : "");
        return view;
    }

    public static View createPermissionTipView(Activity activity, int arrayRes) {
        return createTipView(activity, arrayRes);
    }

    /** Shows the tip bar at the top of the screen. */
    public static void showTipView(Context context, View view) {
        // Works only for an Activity; a view that is already attached is not added a second time.
        if (!(context instanceof Activity) || view == null || view.getParent() != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The top margin keeps the bar below the status bar.
        lp.topMargin = DensityUtil.getStatusBarHeight(context);
        decor.addView(view, lp);
    }

    public static void dismissTipView(View view) {
        // Does nothing for a null or detached view, so calling it twice is harmless.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static void removeTipView(View view) {
        dismissTipView(view);
    }

    /** Why the permission is needed, with "refuse" (left) and "go on" (right). */
    public static Dialog showPermissionDialog(Context context, CharSequence text, DialogHelper.Action onLeft,
                                              DialogHelper.Action onRight) {
        return DialogHelper.showDialog(context, text, false, context.getString(R.string.dialog_cancel),
                context.getString(R.string.dialog_sure), new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                        if (onLeft != null) {
                            onLeft.run();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        if (onRight != null) {
                            onRight.run();
                        }
                    }
                });
    }
}
