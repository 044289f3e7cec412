package com.mibelor.dualaid;

import android.text.TextUtils;

import com.mibelor.dualaid.shortcut.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads that the grid started (its recommended and activity icons) and the app whose
 * download the user started last.
 */
public class DownloadState {
    /**
     * Used from several threads; it is only touched inside the synchronized methods.
     */
    private static final List<DownloadTask> tasks = new ArrayList<>();
    private static AppInfo currentApp;

    /** The download of url, or null. */
    public static synchronized DownloadTask findTask(String url) {
        for (DownloadTask task : tasks) {
            // A null or empty url matches no task, not even a task whose own url is empty.
            if (!TextUtils.isEmpty(url) && TextUtils.equals(url, task.downloadUrl)) {
                return task;
            }
        }
        return null;
    }

    public static synchronized void removeTask(DownloadTask task) {
        tasks.remove(task);
    }

    public static AppInfo getCurrentApp() {
        return currentApp;
    }

    public static void setCurrentApp(AppInfo app) {
        currentApp = app;
    }
}
