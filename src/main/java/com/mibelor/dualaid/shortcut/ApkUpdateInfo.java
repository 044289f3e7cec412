package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Updates of this app: asks the app server for the newest version, keeps the update found, and
 * shows the update dialog (whose right button opens the download). Also keeps the list of the
 * packages cloned into the app ("multi apps") that the update check and the web pages report.
 */
public class ApkUpdateInfo {

    private static final String TAG = "ApkUpdateInfo";
    private static final String PREFS = "apk_update_info";
    private static final String KEY_MULTI_APPS = "multi_app_list";
    private static final String KEY_PENDING = "pending";
    /**
     * One instance per process. It holds the application context, so it outlives every screen that
     * uses it.
     */
    private static ApkUpdateInfo instance;

    private final Context context;
    private UpdateInfo updateInfo;
    private List<String> packages;
    private boolean showing;
    private boolean checking;
    private Listener listener;
    private UpdateListener updateListener;
    private UpdateCallback updateCallback;

    /** The update package is ready to install, or still on its way. */
    public interface Listener {
        void onReady();

        void onWaiting();
    }

    /** The update dialog's buttons: left keeps the installed version, right takes the update. */
    public interface UpdateListener {
        void onLeftClick();

        void onRightClick();
    }

    /** The user skipped the update (to download it) or refused it. */
    public interface UpdateCallback {
        void onSkip();

        void onRefuse();
    }

    private ApkUpdateInfo(Context context) {
        // The application context is kept rather than the caller's, since the instance is static.
        this.context = context.getApplicationContext();
    }

    public static synchronized ApkUpdateInfo getInstance(Context context) {
        if (instance == null) {
            instance = new ApkUpdateInfo(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getLocalVersionCode() {
        return AppRepository.getInstance(context).getVersionCode();
    }

    public int getVersionCode() {
        return getLocalVersionCode();
    }

    /**
     * Equal versions are not newer.
     */
    public Boolean isNewerVersion(int local, int server) {
        return server > local;
    }

    /** Asks the app server for the newest version; null when it can't be reached or says nothing. */
    public UpdateResult fetch() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(AppRepository.getInstance(context).getVersionCheckUrl()).openConnection();
            // These timeouts bound how long the checking thread waits: 10 s to connect and 15 s
            // per read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // Any status other than 200, including a redirect, counts as no answer.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            String text = out.toString("UTF-8");
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            return UpdateResult.fromJson(new JSONObject(text));
        } catch (Exception e) {
            Log.w(TAG, "fetch: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Fetches the newest version and keeps it when it is newer than the installed one. */
    public boolean hasNewVersion(Context context, boolean log) {
        // Blocks on the network, so it must run off the main thread; checkUpdate runs it on its
        // own thread.
        UpdateResult result = fetch();
        if (result == null || TextUtils.isEmpty(result.getVersionCode())) {
            return false;
        }
        try {
            // The version code arrives as text and is trimmed, so " 215 " parses as 215.
            // Non-numeric text is logged and treated as no update.
            int server = Integer.parseInt(result.getVersionCode().trim());
            if (server > getLocalVersionCode()) {
                // Only a newer version replaces updateInfo. An older or equal result leaves an
                // earlier find in place.
                updateInfo = new UpdateInfo(server, result.getVerName(), result.getUrl(), result.getContent());
                return true;
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad version code " + result.getVersionCode());
        }
        return false;
    }

    /** Checks for a newer version in the background. */
    public void checkUpdate(Context context, boolean force) {
        // While a check runs, a second request is dropped unless force is set.
        if (checking && !force) {
            return;
        }
        checking = true;
        new Thread(() -> {
            try {
                hasNewVersion(context, false);
            } finally {
                // Cleared in finally, so a failed check does not block later ones.
                checking = false;
            }
        }, "apk-update-check").start();
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo info) {
        this.updateInfo = info;
    }

    public void setChecking(boolean checking) {
        this.checking = checking;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean canShowUpdate(Context context) {
        // No update dialog while one is already showing or a check is still running.
        return !showing && !checking;
    }

    public boolean isUrlValid(String url) {
        // Only http and https links are opened; an empty link or any other scheme is refused.
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public boolean isVersionInstalled(Context context, int versionCode) {
        // A version equal to the installed one counts as installed.
        return versionCode <= getLocalVersionCode();
    }

    public boolean isFileReady(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /** An update was downloaded and waits to be installed. */
    public boolean isReady(Context context) {
        // Ready only once an update was found and its file exists on disk.
        return updateInfo != null && isFileReady(updateInfo.getFilePath());
    }

    public void setPending(Context context, boolean pending) {
        prefs().edit().putBoolean(KEY_PENDING, pending).apply();
        // The listener hears onReady first. It hears onWaiting only when pending is set and the
        // file is missing. Clearing pending with no file tells it nothing.
        if (listener != null) {
            if (isReady(context)) {
                listener.onReady();
            } else if (pending) {
                listener.onWaiting();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    public void setUpdateCallback(UpdateCallback callback) {
        this.updateCallback = callback;
    }

    /** The update dialog for the update found; force leaves out the "later" answer's dismiss on outside touch. */
    public void showUpdateDialog(Context context, boolean force) {
        // With nothing found, showing is cleared so a later dialog is not held back.
        if (updateInfo == null) {
            showing = false;
            return;
        }
        showDialog(context, updateInfo.getVerName(), updateInfo.getContent(), updateInfo.getUrl());
    }

    /** The update dialog for the version check's bundle (serverVersionCode, url, verName, content). */
    public void startUpdate(Context context, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String code = bundle.getString("serverVersionCode");
        try {
            // A missing version code becomes 0. Unparseable text also falls back to 0 and keeps
            // the other fields.
            updateInfo = new UpdateInfo(code == null ? 0 : Integer.parseInt(code.trim()), bundle.getString("verName"),
                    bundle.getString("url"), bundle.getString("content"));
        } catch (NumberFormatException e) {
            updateInfo = new UpdateInfo(0, bundle.getString("verName"), bundle.getString("url"), bundle.getString("content"));
        }
        showDialog(context, bundle.getString("verName"), bundle.getString("content"), bundle.getString("url"));
    }

    private void showDialog(final Context context, String verName, String content, final String url) {
        // Missing parts are dropped. Example: verName "2.1" with content "Fixes" gives
        // "2.1\nFixes".
        String message = (verName == null ? "" : verName + "\n") + (content == null ? "" : content);
        Dialog dialog = DialogHelper.createDialog(context, message, false,
                context.getString(com.mibelor.dualaid.R.string.dialog_cancel),
                context.getString(com.mibelor.dualaid.R.string.dialog_sure),
                new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog d) {
                        // Dismisses and clears showing before the listeners run, so they may show
                        // another dialog.
                        d.dismiss();
                        showing = false;
                        if (updateListener != null) {
                            updateListener.onLeftClick();
                        }
                        if (updateCallback != null) {
                            updateCallback.onRefuse();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog d) {
                        // Opens the download before telling listeners. The right button counts as
                        // a skip, not a refusal.
                        d.dismiss();
                        showing = false;
                        openDownload(context, url);
                        if (updateListener != null) {
                            updateListener.onRightClick();
                        }
                        if (updateCallback != null) {
                            updateCallback.onSkip();
                        }
                    }
                });
        // showing is set only when a dialog was made; a null dialog leaves the flag as it was.
        if (dialog != null) {
            showing = true;
            dialog.show();
        }
    }

    private void openDownload(Context context, String url) {
        if (!isUrlValid(url)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed because context may be the application context. Without a
            // browser, the failure is only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "no browser for " + url);
        }
    }

    /** Forgets the screens' listeners (the screen that set them is closing). */
    public void release() {
        // Call from the screen's teardown. The singleton outlives the screen and would otherwise
        // keep its listeners.
        listener = null;
        updateListener = null;
        updateCallback = null;
        showing = false;
    }

    /** Limits the next reload to these packages; null lifts the limit. */
    public void setPackages(List<String> packages) {
        this.packages = packages;
    }

    /** Checks the update again (after a package was added). */
    public void reload(Context context, boolean force) {
        checkUpdate(context, force);
    }

    private Set<String> multiApps() {
        // LinkedHashSet keeps insertion order and drops duplicates.
        Set<String> set = new LinkedHashSet<>();
        try {
            // Stored as JSON array text. A missing entry reads as an empty list.
            JSONArray array = new JSONArray(prefs().getString(KEY_MULTI_APPS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                set.add(array.getString(i));
            }
        } catch (Exception ignored) {
            // a damaged list starts again empty
        }
        return set;
    }

    private void saveMultiApps(Set<String> set) {
        prefs().edit().putString(KEY_MULTI_APPS, new JSONArray(set).toString()).apply();
    }

    /**
     * Read, change and write happen under the instance lock, so two concurrent changes don't drop
     * each other's packages.
     */
    public synchronized void addPackages(List<String> list) {
        if (list == null) {
            return;
        }
        Set<String> set = multiApps();
        set.addAll(list);
        saveMultiApps(set);
    }

    public synchronized void removeApps(List<String> list) {
        if (list == null) {
            return;
        }
        Set<String> set = multiApps();
        set.removeAll(list);
        saveMultiApps(set);
    }

    /** The cloned packages (and extra ones) as a JSON array text. */
    public synchronized String getAllMultiAppList(List<String> extra, boolean all) {
        // With all false the saved list is left out. extra and the reload limit are added either
        // way.
        Set<String> set = all ? multiApps() : new LinkedHashSet<>();
        if (extra != null) {
            set.addAll(extra);
        }
        if (packages != null) {
            set.addAll(packages);
        }
        return new JSONArray(set).toString();
    }

    /** What the web update page needs: this app's package and version and the cloned packages. */
    public String getCheckUpdateInfo() {
        // The result looks like {"pkg":…, "versionCode":…, "multiApps":[…]}.
        JSONObject json = new JSONObject();
        try {
            json.put("pkg", context.getPackageName());
            json.put("versionCode", getLocalVersionCode());
            // The text is parsed back into an array so it nests as a JSON array rather than a
            // string.
            json.put("multiApps", new JSONArray(getAllMultiAppList(null, true)));
        } catch (Exception ignored) {
            // values are plain
        }
        return json.toString();
    }
}
