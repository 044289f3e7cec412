package preload;

import android.content.Context;

/**
 * Preloads what the main screen shows after a launch configuration update.
 */
public final class PreloadManager {
    /**
     * The only instance; the constructor is private.
     */
    public static final PreloadManager INSTANCE = new PreloadManager();

    private PreloadManager() {
    }

    public void preload(Context context, boolean splash, boolean main) {
    }
}
