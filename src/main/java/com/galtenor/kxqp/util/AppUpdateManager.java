/*
 * Keeps a single app-update download in one place: it saves the download state to
 * SharedPreferences, starts AppUpdateDownloadService, shows a ProgressDialogHelper over the
 * current activity, and passes the finished APK to ApkInstaller. init loads the saved state and
 * registers the activity lifecycle callbacks. If the installed version has already reached the
 * target, the saved state is dropped and its files are moved aside for deletion in the background.
 * Every state change takes this object's lock, mutates the live state, calls saveState, and then
 * calls notifyStateChanged, which posts a copy of the state to the listeners on the main thread.
 * The lifecycle callbacks count started activities. From that count the manager restarts a running
 * download when the app returns to the foreground, and promotes the service to the foreground 500
 * ms after the last activity stops.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.app.service.AppUpdateDownloadService;
import com.mibelor.dualaid.ConfigListener;
import com.mibelor.dualaid.shortcut.ApkInstaller;
import com.mibelor.dualaid.account.SplashActivity2;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 更新下载管理器：负责应用升级进度、前台通知与后台下载对话框控制。
 */
public final class AppUpdateManager implements Application.ActivityLifecycleCallbacks {

    private static final String PREFS_NAME = "app_update_download";
    static final String KEY_URL = "url";
    static final String KEY_MD5 = "md5";
    static final String KEY_VERSION_NAME = "version_name";
    static final String KEY_VERSION_CODE = "version_code";
    static final String KEY_EXPECTED_SIZE = "expected_size";
    static final String KEY_FORCE = "force";
    static final String KEY_BACKGROUND_MODE = "background_mode";
    static final String KEY_STATUS = "status";
    static final String KEY_PROGRESS = "progress";
    static final String KEY_FILE_PATH = "file_path";
    static final String KEY_COMPLETED_DIALOG_DISMISSED = "completed_dialog_dismissed";
    private static final String UPDATE_DIR = "app_update";
    /**
     * Quarantined directories are named with this prefix plus System.nanoTime(), e.g.
     * app_update_obsolete_81234567. cleanObsoleteDirs matches them by this prefix only.
     */
    private static final String OBSOLETE_UPDATE_DIR_PREFIX = UPDATE_DIR + "_obsolete_";
    /**
     * Request code passed to ActivityCompat.requestPermissions when asking for the notification
     * permission.
     */
    private static final int NOTIFICATION_REQUEST_CODE = 9041;
    private static final String TAG = "AppUpdateManager";

    /**
     * Mutable record of one download. The manager's state field is the live instance and is
     * guarded by the manager's lock; listeners and callers only ever receive copies made by the
     * copy constructor.
     */
    public static final class UpdateState {
        public String url;
        public String md5;
        public String versionName;
        public int versionCode;
        public long expectedSize;
        public boolean force;
        public boolean backgroundMode;
        public boolean completedDialogDismissed;
        // 0 空闲, 1 下载中, 2 已完成, 3 失败, 4 已暂停
        public int status;
        public int progress;
        public String filePath;
        /**
         * Not written by saveState or read by loadState, so after a process restart it is always
         * null.
         */
        public String failureReason;

        public UpdateState() {
            status = 0;
        }

        /**
         * Field-by-field copy used by getStateSnapshot, so a listener that changes its copy cannot
         * change the live state.
         */
        public UpdateState(UpdateState state) {
            url = state.url;
            md5 = state.md5;
            versionName = state.versionName;
            versionCode = state.versionCode;
            expectedSize = state.expectedSize;
            force = state.force;
            backgroundMode = state.backgroundMode;
            completedDialogDismissed = state.completedDialogDismissed;
            status = state.status;
            progress = state.progress;
            filePath = state.filePath;
            failureReason = state.failureReason;
        }
    }

    public interface UpdateListener {
        void onStateChanged(UpdateState state);
    }

    /**
     * Created eagerly when the class loads; getInstance returns this same object.
     */
    public static final AppUpdateManager INSTANCE = new AppUpdateManager();

    public static AppUpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Bound to the main looper, so dialog work and listener callbacks run on the UI thread
     * whatever thread triggered them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final CopyOnWriteArrayList<UpdateListener> listeners = new CopyOnWriteArrayList<>();
    public UpdateState state = new UpdateState();
    public Context context;
    /**
     * Held weakly so that a finished activity is not kept alive by this singleton.
     */
    public WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    /**
     * Count of activities between onStart and onStop. Zero means no activity of the app is
     * visible.
     */
    public int startedActivityCount;
    /**
     * Copied from isChangingConfigurations at stop. This lets the next onActivityStarted tell a
     * rotation restart apart from a real return to the foreground.
     */
    public boolean changingConfigurations;
    public boolean initialized;
    /**
     * Set to true only when showCompletedDialog launches the installer. Cleared on dismissal and
     * on any activity destroy. While true, onActivityResumed may show the dialog again for a
     * finished download.
     */
    public volatile boolean allowCompletedDialogOnResume;
    public ProgressDialogHelper progressDialog;

    /**
     * Runs once because of the initialized flag and the synchronized lock; ensureInitialized calls
     * land here too. context must be set before loadState and cleanObsoleteAsync, which both read
     * it.
     */
    public synchronized void init(Application application) {
        if (initialized) {
            return;
        }
        initialized = true;
        context = application.getApplicationContext();
        loadState();
        cleanObsoleteAsync();
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addListener(UpdateListener listener) {
        if (listener == null) {
            return;
        }
        // addIfAbsent keeps a listener from being registered twice. The first callback runs at
        // once on the caller's thread; later ones arrive through the main handler.
        listeners.addIfAbsent(listener);
        listener.onStateChanged(getStateSnapshot());
    }

    public void removeListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    public synchronized UpdateState getStateSnapshot() {
        return new UpdateState(state);
    }

    /**
     * Handles three cases, all against the saved url and versionCode. Same url and version while
     * downloading or paused (status 1 or 4) reuses the download and keeps its progress and
     * filePath. Same url and version already finished with the file on disk goes straight to the
     * install path. Anything else restarts from 0 with no file. Example: saved status 4 with
     * progress 40 becomes status 1 with progress still 40, and the service is started again.
     */
    public void startDownload(Activity activity, String url, String md5, String versionName,
                              int versionCode, long expectedSize, boolean force) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        ensureInitialized(activity);
        boolean reusingActiveDownload;
        boolean showCompletedDialog;
        synchronized (this) {
            reusingActiveDownload = TextUtils.equals(state.url, url)
                    && state.versionCode == versionCode
                    && (state.status == 1
                    || state.status == 4);
            // The file check means a finished download whose APK was deleted is treated as new and
            // downloaded again.
            showCompletedDialog = TextUtils.equals(state.url, url)
                    && state.versionCode == versionCode
                    && state.status == 2
                    && !TextUtils.isEmpty(state.filePath)
                    && new File(state.filePath).exists();
            state.url = url;
            state.md5 = md5;
            state.versionName = versionName;
            state.versionCode = versionCode;
            state.expectedSize = expectedSize;
            state.force = force;
            // An explicit start always brings the progress dialog back and clears any earlier
            // "completed dismissed" choice.
            state.backgroundMode = false;
            state.completedDialogDismissed = false;
            state.failureReason = null;
            // In the completed case the status stays 2; only progress is pinned to 100.
            if (showCompletedDialog) {
                state.progress = 100;
            } else {
                state.status = 1;
                if (!reusingActiveDownload) {
                    state.progress = 0;
                    state.filePath = null;
                }
            }
            saveState();
        }
        resumedActivity = new WeakReference<>(activity);
        postShowProgressDialog(activity);
        if (showCompletedDialog) {
            showCompletedDialog(activity);
        } else {
            // The intent is built from the live state just written above.
            activity.startService(AppUpdateDownloadService.buildDownloadIntent(activity, state));
        }
        notifyStateChanged();
    }

    public void resumeDownload(Activity activity) {
        // Does nothing when no url is known, for example after clearObsoleteState has reset the
        // state.
        if (activity == null || TextUtils.isEmpty(state.url)) {
            return;
        }
        synchronized (this) {
            // Only the status and the flags are reset. progress and filePath are kept as saved, so
            // the service receives the previous values.
            state.status = 1;
            state.failureReason = null;
            state.backgroundMode = false;
            state.completedDialogDismissed = false;
            saveState();
        }
        postShowProgressDialog(activity);
        activity.startService(AppUpdateDownloadService.buildDownloadIntent(activity, state));
        notifyStateChanged();
    }

    /**
     * An activity that implements ConfigListener is finished after the dialog is dismissed, and no
     * notification permission is asked for. Any other activity stays open and may get the
     * permission prompt. promoteService itself does nothing unless the status is 1.
     */
    public void moveToBackground(Activity activity) {
        ensureInitialized(activity);
        synchronized (this) {
            state.backgroundMode = true;
            saveState();
        }
        LogUtil.debug(TAG, "moveToBackground: status=" + state.status + ", progress=" + state.progress);
        boolean isBaseActivity = activity instanceof ConfigListener;
        if (!isBaseActivity){
            requestNotificationPermission(activity);
        }
        promoteService();
        dismissProgressDialog(activity);
        notifyStateChanged();
        if (isBaseActivity){
            activity.finish();
        }
    }

    public void dismissCompletedDialog(Activity activity) {
        LogUtil.debug(TAG, "dismissCompletedDialog: " + allowCompletedDialogOnResume);
        synchronized (this) {
            // Only a finished, non-forced update records the dismissal. For a forced update the
            // flag stays false, so onActivityResumed keeps offering the dialog. The progress
            // dialog is closed in every case.
            if (state.status == 2 && !state.force) {
                state.completedDialogDismissed = true;
                allowCompletedDialogOnResume = false;
                saveState();
            }
        }
        dismissProgressDialog(activity);
        notifyStateChanged();
    }

    /**
     * A null context falls back to the application context saved by init. Nothing happens unless
     * the snapshot is completed (status 2) and its file still exists.
     */
    public void showCompletedDialog(Context context) {
        if (context == null) {
            context = this.context;
        }
        if (context == null) {
            return;
        }
        UpdateState snapshot = getStateSnapshot();
        if (snapshot.status != 2
                || TextUtils.isEmpty(snapshot.filePath)) {
            return;
        }
        File file = new File(snapshot.filePath);
        if (!file.exists()) {
            return;
        }
        synchronized (this) {
            // Set before handing off to the installer, so that when the user returns to an
            // activity onActivityResumed can show the dialog again.
            allowCompletedDialogOnResume = true;
        }
        ApkInstaller.install(context, file);
    }

    public void updateProgress(int percent) {
        synchronized (this) {
            state.status = 1;
            // Clamped to 0..100, e.g. 150 becomes 100 and -5 becomes 0. The status is also forced
            // back to 1.
            state.progress = Math.max(0, Math.min(100, percent));
            saveState();
        }
        notifyStateChanged();
    }

    public void markCompleted(String filePath) {
        synchronized (this) {
            state.status = 2;
            state.progress = 100;
            state.filePath = filePath;
            state.failureReason = null;
            // A new completion clears any earlier dismissal, so the finished dialog can be shown
            // for this file.
            state.completedDialogDismissed = false;
            saveState();
        }
        notifyStateChanged();
    }

    public void markFailed(String reason) {
        synchronized (this) {
            // progress and filePath are left as they were.
            state.status = 3;
            state.failureReason = reason;
            saveState();
        }
        notifyStateChanged();
    }

    @Override
    public void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the first start after all activities stopped counts, and a configuration-change
        // restart does not. A download still marked running (status 1) is restarted with a fresh
        // service intent. After a cold start loadState has already turned status 1 into 4, so this
        // path only applies within a live process.
        if (startedActivityCount == 0 && !changingConfigurations) {
            UpdateState snapshot = state;
            if (snapshot.status == 1) {
                activity.startService(AppUpdateDownloadService.buildDownloadIntent(activity, snapshot));
            }
        }
        startedActivityCount++;
        // The configuration-change flag applies to a single restart, so it is cleared once that
        // restart has been handled.
        changingConfigurations = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.debug(TAG, "onActivityResumed: " + activity + ", allowCompletedDialogOnResume = " + allowCompletedDialogOnResume);
        resumedActivity = new WeakReference<>(activity);
        UpdateState snapshot = getStateSnapshot();
        // While downloading, the dialog returns on resume unless the user moved it to the
        // background. A forced update always shows it.
        boolean shouldShowProgress = snapshot.status == 1
                && (snapshot.force || !snapshot.backgroundMode);
        // The finished dialog is shown again only after the installer was launched in this session
        // (the allow flag), only if it was not dismissed (unless forced), and only if the APK file
        // still exists.
        boolean shouldShowCompleted = snapshot.status == 2
                && allowCompletedDialogOnResume
                && (snapshot.force || !snapshot.completedDialogDismissed)
                && !TextUtils.isEmpty(snapshot.filePath)
                && new File(snapshot.filePath).exists();
        // ConfigListener and SplashActivity2 activities never get the dialog, but they are still
        // recorded as the resumed activity above.
        if (activity instanceof ConfigListener || activity instanceof SplashActivity2) {
            return;
        }
        if (shouldShowProgress || shouldShowCompleted) {
            postShowProgressDialog(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the count is decremented, so the next onActivityStarted sees whether this
        // stop was part of a configuration change.
        changingConfigurations = activity.isChangingConfigurations();
        startedActivityCount = Math.max(0, startedActivityCount - 1);
        if (startedActivityCount == 0 && !changingConfigurations
                && state.status == 1) {
            // The 500 ms delay lets a quick switch between activities (stop, then start) pass
            // without promoting the service. onBackgroundDelayed checks the count again before
            // acting.
            mainHandler.postDelayed(() -> onBackgroundDelayed(activity), 500);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // A dialog attached to an activity being destroyed is closed and dropped.
        if (progressDialog != null && progressDialog.isAttachedTo(activity)) {
            dismissProgressDialog(activity);
        }
        // Destroying any activity disables showing the finished dialog on resume until the
        // installer is launched again.
        allowCompletedDialogOnResume = false;
    }

    /**
     * Needs context, so it must run after init has set it. The listing and deletion happen on the
     * IO pool. Inside init this runs after loadState, so it also removes a directory that
     * loadState has just quarantined.
     */
    public final void cleanObsoleteAsync() {
        final File root = context.getFilesDir();
        ThreadPoolHelper.executeIo(() -> cleanObsoleteDirs(root));
    }

    private void cleanObsoleteDirs(File root) {
        // listFiles returns null when the directory cannot be read, which is logged and ends the
        // cleanup.
        File[] obsoleteDirs = root.listFiles(file -> isObsoleteUpdateDir(file));
        if (obsoleteDirs == null) {
            LogUtil.warn(TAG, "Unable to list files directory: " + root);
            return;
        }
        for (File obsoleteDir : obsoleteDirs) {
            deleteRecursively(obsoleteDir);
        }
    }

    public static boolean isObsoleteUpdateDir(File file) {
        return file.isDirectory() && file.getName().startsWith(OBSOLETE_UPDATE_DIR_PREFIX);
    }

    /**
     * Works depth-first: children are deleted before their parent, because File.delete fails on a
     * non-empty directory. A directory whose children cannot be listed is logged and left in
     * place.
     */
    public final void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            } else {
                LogUtil.warn(TAG, "Unable to list update directory: " + file);
                return;
            }
        }
        if (!file.delete()) {
            LogUtil.warn(TAG, "Unable to delete obsolete update path: " + file);
        }
    }

    /**
     * Posting to the main handler makes this callable from any thread and defers the dialog until
     * the current lifecycle callback has returned.
     */
    public final void postShowProgressDialog(Activity activity) {
        mainHandler.post(() -> showProgressDialog(activity));
    }

    private void onBackgroundDelayed(Activity activity) {
        if (startedActivityCount == 0
                && state.status == 1) {
            promoteService();
            dismissProgressDialog(activity);
        }
    }

    private void showProgressDialog(Activity activity) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // If a dialog already exists for this same activity it is reused. Otherwise the old dialog
        // (possibly on another activity) is closed first, so at most one dialog is held.
        if (progressDialog != null && progressDialog.isAttachedTo(activity)) {
            progressDialog.show();
            return;
        }
        dismissProgressDialog(activity);
        progressDialog = new ProgressDialogHelper(activity, AppUpdateManager.this);
        progressDialog.show();
    }

    public final void dismissProgressDialog(Activity activity) {
        LogUtil.debug(TAG, "dismissProgressDialog: " + allowCompletedDialogOnResume);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void requestNotificationPermission(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices, or
        // devices with notifications already enabled, skip the request.
        if (Build.VERSION.SDK_INT < 33 || NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.POST_NOTIFICATIONS"}, NOTIFICATION_REQUEST_CODE);
    }

    public final void promoteService() {
        // The service is promoted only while a download is running (status 1).
        if (context == null || state.status != 1) {
            LogUtil.debug(TAG, "promoteService skipped: context=" + (context != null)
                    + ", status=" + state.status);
            return;
        }
        Intent intent = AppUpdateDownloadService.buildPromoteIntent(context);
        int sdk = Build.VERSION.SDK_INT;
        LogUtil.debug(TAG, "promoteService: sdk=" + sdk);
        // From Android O, starting a service from the background must go through
        // startForegroundService; older versions use a plain startService.
        if (sdk >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    public final void notifyStateChanged() {
        // The snapshot is taken at call time, so listeners see the state as it was when the change
        // happened, even if it changes again before the posted runnable runs.
        final UpdateState snapshot = getStateSnapshot();
        mainHandler.post(() -> notifyListeners(snapshot));
    }

    private void notifyListeners(UpdateState snapshot) {
        for (UpdateListener listener : listeners) {
            listener.onStateChanged(snapshot);
        }
    }

    public final void ensureInitialized(Context context) {
        if (!initialized && context != null) {
            // Assumes the application context is an Application instance, as init requires one.
            init((Application) context.getApplicationContext());
        }
    }

    /**
     * Keys that are missing read as defaults: status 0, progress 0, versionCode 0, null strings.
     * Example: saved versionCode 120 with installed version 120 clears everything. A saved
     * versionCode of 0 skips the version check entirely.
     */
    public final void loadState() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        state.url = preferences.getString(KEY_URL, null);
        state.md5 = preferences.getString(KEY_MD5, null);
        state.versionName = preferences.getString(KEY_VERSION_NAME, null);
        state.versionCode = preferences.getInt(KEY_VERSION_CODE, 0);
        state.expectedSize = preferences.getLong(KEY_EXPECTED_SIZE, 0L);
        state.force = preferences.getBoolean(KEY_FORCE, false);
        state.backgroundMode = preferences.getBoolean(KEY_BACKGROUND_MODE, false);
        state.status = preferences.getInt(KEY_STATUS, 0);
        state.progress = preferences.getInt(KEY_PROGRESS, 0);
        state.filePath = preferences.getString(KEY_FILE_PATH, null);
        state.completedDialogDismissed = preferences.getBoolean(KEY_COMPLETED_DIALOG_DISMISSED, false);
        int installedVersionCode = DualaidApkInfoUser.getApkVersion(context);
        int updateVersionCode = state.versionCode;
        if (updateVersionCode > 0 && installedVersionCode >= updateVersionCode) {
            clearObsoleteState(preferences, installedVersionCode);
            return;
        }
        // A saved status of 1 means the process ended during a download. It is turned into paused
        // (4) with the dialog in the foreground, so it only resumes through resumeDownload or
        // startDownload.
        if (state.status == 1) {
            state.status = 4;
            state.backgroundMode = false;
            saveState();
            LogUtil.debug(TAG, "loadState: pause interrupted download, versionCode="
                    + state.versionCode + ", progress=" + state.progress);
        }
    }

    public final void clearObsoleteState(SharedPreferences preferences, int installedVersionCode) {
        int updateVersionCode = state.versionCode;
        // The directory is renamed here on the calling thread, which is fast; the actual deletion
        // is left to cleanObsoleteDirs on the IO pool.
        quarantineObsoleteUpdate();
        state = new UpdateState();
        allowCompletedDialogOnResume = false;
        // The whole preferences file is cleared rather than rewritten with the empty state.
        preferences.edit().clear().apply();
        AppUpdateDownloadService.clearObsolete(context);
        LogUtil.debug(TAG, "loadState: clear obsolete update, installedVersionCode="
                + installedVersionCode + ", updateVersionCode=" + updateVersionCode);
    }

    public final void quarantineObsoleteUpdate() {
        File root = context.getFilesDir();
        File source = new File(root, UPDATE_DIR);
        if (!source.exists()) {
            return;
        }
        // The nanoTime suffix keeps each quarantined directory name distinct from earlier ones.
        File target = new File(root, OBSOLETE_UPDATE_DIR_PREFIX + System.nanoTime());
        if (!source.renameTo(target)) {
            LogUtil.warn(TAG, "Unable to quarantine obsolete update directory: " + source);
        }
    }

    /**
     * Does nothing before init. apply() writes the values in the background. failureReason is not
     * stored.
     */
    public final void saveState() {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_URL, state.url)
                .putString(KEY_MD5, state.md5)
                .putString(KEY_VERSION_NAME, state.versionName)
                .putInt(KEY_VERSION_CODE, state.versionCode)
                .putLong(KEY_EXPECTED_SIZE, state.expectedSize)
                .putBoolean(KEY_FORCE, state.force)
                .putBoolean(KEY_BACKGROUND_MODE, state.backgroundMode)
                .putInt(KEY_STATUS, state.status)
                .putInt(KEY_PROGRESS, state.progress)
                .putString(KEY_FILE_PATH, state.filePath)
                .putBoolean(KEY_COMPLETED_DIALOG_DISMISSED, state.completedDialogDismissed)
                .apply();
    }
}
