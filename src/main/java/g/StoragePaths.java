package g;

import android.content.Context;

import java.io.File;

/** Where ad downloads are kept: the app's external files folder "ad_download", else its files folder. */
public final class StoragePaths {

    private StoragePaths() {
    }

    public static String getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir("ad_download");
        // getExternalFilesDir returns null when external storage is not available.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "ad_download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
