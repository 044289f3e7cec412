package g;

import android.content.Context;

import h.DownloadManager;

/** The app's one DownloadManager for ad downloads; a released one is replaced on the next get. */
public final class DownloadManagers {
    private static DownloadManager instance;

    private DownloadManagers() {
    }

    public static synchronized DownloadManager get(Context context) {
        // A released manager has its executor shut down and can't run new downloads, so a fresh
        // one replaces it.
        if (instance == null || instance.isReleased()) {
            instance = new DownloadManager();
        }
        return instance;
    }
}
