package h;

import n.DownloadError;

/** Told, on the main thread, how one download goes (by its id). */
public interface DownloadListener {
    void onStart(int downloadId);

    void onPause(int downloadId);

    void onResume(int downloadId);

    void onCancel(int downloadId);

    /**
     * Only sent when the response gives a length above zero; size counts the bytes written so far.
     */
    void onProgress(long size, long total, int downloadId);

    void onError(DownloadError error, int downloadId);

    void onComplete(int downloadId);
}
