package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The package names that the guide and the add-app screens offer: the hot apps that the server
 * names (pulled by the background service and kept in the preferences) and the apps installed on
 * the device that have a launcher entry.
 */
public class AppListProvider {

    private static final String TAG = "AppListProvider";
    private static final String PREFS = "app_list_provider";
    private static final String KEY_HOT = "hot_packages";

    private static final AppListProvider INSTANCE = new AppListProvider();

    private final List<String> installed = new ArrayList<>();

    public static AppListProvider getInstance() {
        return INSTANCE;
    }

    /** Asks the server for the hot apps and keeps them; call it off the main thread. */
    public void pullHotPackages(Context context) {
        // The body is a one-field JSON object naming this app's package.
        String answer = HttpUtil.post(CommonData.HOT_PACKAGES_URL, "{\"pkg\":\"" + context.getPackageName() + "\"}");
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(answer);
            JSONArray data = json.optJSONArray("data");
            // Anything but code 0 with a data array leaves the last saved list in place.
            if (json.optInt("code", -1) != 0 || data == null) {
                Log.d(TAG, "pullHotPackages: no list in " + answer);
                return;
            }
            // The array is kept as JSON text, which getHotList parses back.
            prefs(context).edit().putString(KEY_HOT, data.toString()).apply();
        } catch (Exception e) {
            Log.e(TAG, "pullHotPackages: " + e);
        }
    }

    /** The hot apps that the server named last, none before it answered. */
    public String[] getHotList(Context context) {
        String saved = prefs(context).getString(KEY_HOT, "");
        if (TextUtils.isEmpty(saved)) {
            return new String[0];
        }
        try {
            JSONArray array = new JSONArray(saved);
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                String pkg = array.optString(i);
                // Empty entries are dropped, so the list never holds a blank name.
                if (!TextUtils.isEmpty(pkg)) {
                    list.add(pkg);
                }
            }
            return list.toArray(new String[0]);
        } catch (Exception e) {
            // Saved text that does not parse reads as no list.
            return new String[0];
        }
    }

    public List<String> getRecommendList(Context context) {
        return new ArrayList<>(Arrays.asList(getHotList(context)));
    }

    /** Reads the installed apps that have a launcher entry, this app left out. */
    public synchronized void loadAppList(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // LinkedHashSet keeps the launcher's order and lists a package with several launcher
        // activities once.
        Set<String> packages = new LinkedHashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (!context.getPackageName().equals(pkg)) {
                packages.add(pkg);
            }
        }
        // The list is replaced, not merged, so uninstalled apps drop out on the next load.
        installed.clear();
        installed.addAll(packages);
    }

    /** The installed apps, read now if they were not yet. */
    public synchronized List<String> getPackageList(Context context) {
        // An empty result is not remembered: where no other app has a launcher entry, every call
        // queries again.
        if (installed.isEmpty()) {
            loadAppList(context);
        }
        // A copy, so callers cannot change the kept list.
        return new ArrayList<>(installed);
    }

    /** The hot apps, then the installed ones, each once. */
    public String[] getPackageNames(Context context) {
        // Hot apps come first; an installed app that is also hot keeps its hot position.
        Set<String> names = new LinkedHashSet<>(Arrays.asList(getHotList(context)));
        names.addAll(getPackageList(context));
        return names.toArray(new String[0]);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
