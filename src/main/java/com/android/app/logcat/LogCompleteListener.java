package com.android.app.logcat;

/** Told when a log capture has been written: the capture's key and the file's path. */
public interface LogCompleteListener {
    void onLogComplete(String key, String filePath);
}
