package com.mibelor.dualaid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.mibelor.dualaid.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app's background services and builds the common parameters of the server requests.
 */
public class ServiceStarter {
    private static final String TAG = "ServiceStarter";
    /** The app's main background service. */
    public static final String MAIN_SERVICE = "com.galtenor.kxqp.SmtServService";

    /** Starts the main background service. */
    public static void start(Context context) {
        Intent intent = new Intent();
        // setClassName with a context names a class in this app's own package.
        intent.setClassName(context, MAIN_SERVICE);
        start(context, intent);
    }

    /** Starts the service that intent names; false when the system refuses it. */
    public static boolean start(Context context, Intent intent) {
        try {
            // startService returns null when the service is not found, and can throw
            // SecurityException, or IllegalStateException for a background app on Android 8 and
            // later. All of these give false.
            return context.startService(intent) != null;
        } catch (RuntimeException e) {
            LogUtil.error(TAG, "start: " + intent + ", " + e.getMessage());
            return false;
        }
    }

    /** Asks the main service to pull a server config (key), now or when it gets to it. */
    public static void start(Context context, Builder builder) {
        // The action is prefixed with this app's package name.
        Intent intent = new Intent(context.getPackageName() + ".action.pull_config");
        intent.setClassName(context, MAIN_SERVICE);
        intent.putExtra("key", builder.key);
        intent.putExtra("force", builder.force);
        intent.putExtra("async", builder.async);
        start(context, intent);
    }

    public static boolean startService(Context context, Intent intent) {
        return start(context, intent);
    }

    public static boolean startServiceSupport(Context context, Intent intent) {
        return start(context, intent);
    }

    /** Tells the main service that pkg was added to the list. */
    public static void startForPackage(Context context, String pkg) {
        Intent intent = new Intent(context.getPackageName() + ".action.installed");
        intent.setClassName(context, MAIN_SERVICE);
        intent.putExtra("pkg", pkg);
        start(context, intent);
    }

    /** Tells the screens that pkg was removed from the list. */
    public static void notifyRemoved(Context context, String pkg) {
        Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_REFRESH_APP);
        intent.putExtra("pkg", pkg);
        // Uses the same action as InstallNotifier; the "removed" extra tells a removal from an
        // install.
        intent.putExtra("removed", true);
        context.sendBroadcast(intent);
    }

    /** The parameters that every request to the app's servers carries. */
    public static Map<String, Object> getCommonParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        addCommonParams(context, params);
        return params;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void addCommonParams(Context context, Map map) {
        map.put("pkg", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a null versionName into "null".
            map.put("vername", String.valueOf(info.versionName));
            map.put("vercode", String.valueOf(info.versionCode));
        } catch (Exception e) {
            // If the package lookup fails, "" and "0" are sent, so both keys are always present.
            map.put("vername", "");
            map.put("vercode", "0");
        }
        map.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        map.put("model", String.valueOf(Build.MODEL));
        map.put("uid", VersionManager.getInstance().getUserId());
    }

    public static JSONObject toJson(Map<String, ?> map) {
        JSONObject json = new JSONObject();
        // A null map gives an empty object.
        if (map == null) {
            return json;
        }
        for (Map.Entry<String, ?> e : map.entrySet()) {
            try {
                // put throws JSONException for a null key or a non-finite double. Only that entry
                // is skipped, not the whole object. A null value leaves the key out.
                json.put(e.getKey(), e.getValue());
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    /** Whether the abi (32/64-bit helper) config has been had from the server. */
    public static boolean requestAbiConfig(Application application) {
        // Only reads the stored "config_pulled" flag from "abi_config". It stays false until
        // something sets it; nothing is fetched here.
        return com.mibelor.dualaid.common.SpM.getBoolean(application, "abi_config", "config_pulled", false);
    }

    public static boolean pullAbiConfigFromServer(Context context) {
        return com.mibelor.dualaid.common.SpM.getBoolean(context, "abi_config", "config_pulled", false);
    }

    /** Which server config to pull, and how. */
    public static class Builder {
        String key;
        boolean force;
        boolean async;

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setForce(boolean force) {
            this.force = force;
            return this;
        }

        public Builder setAsync(boolean async) {
            this.async = async;
            return this;
        }
    }

    /** The common parameters as a JSON object. */
    public static JSONObject createJson(Context context) {
        return toJson(getCommonParams(context));
    }

    public static boolean fetchAbiConfig(Context context) {
        return pullAbiConfigFromServer(context);
    }

    /** The folder that downloaded images (such as the share image) are kept in. */
    public static String getSavePath(Context context) {
        // Kept in the cache folder, which the system may clear when storage runs low.
        File dir = new File(context.getCacheDir(), "share");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // Ends with the separator, so a file name can be appended directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /** Hands a request (such as an apk download) to the receivers of this app. */
    public static void sendIntent(Context context, Intent intent) {
        // setPackage limits the broadcast to this app's own receivers.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** Remembers the apps that were imported from the device (';'-separated). */
    public static void saveImportedApps(Context context, List<String> packages) {
        if (packages == null || packages.isEmpty()) {
            return;
        }
        String old = com.mibelor.dualaid.common.SpM.getString(context, "app_info", "imported_apps", "");
        StringBuilder all = new StringBuilder(old);
        for (String pkg : packages) {
            // Wrapping both in ';' matches whole entries only: "a.b" does not match a saved
            // "a.bc". The check runs against the saved text only, so a name given twice in
            // packages is added twice.
            if (!TextUtils.isEmpty(pkg) && !(";" + old + ";").contains(";" + pkg + ";")) {
                // With nothing saved yet, the list gets no leading ';'.
                if (all.length() > 0) {
                    all.append(';');
                }
                all.append(pkg);
            }
        }
        com.mibelor.dualaid.common.SpM.putString(context, "app_info", "imported_apps", all.toString());
    }
}
