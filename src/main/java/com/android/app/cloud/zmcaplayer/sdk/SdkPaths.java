package com.android.app.cloud.zmcaplayer.sdk;

import android.content.Context;

import java.io.File;

/** Where the cloud player's cache (the package unpacked from the engine's link) is kept. */
public final class SdkPaths {

    private SdkPaths() {
    }

    public static String getCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "cloud_sdk_cache");
        // Creates the folder when it is missing; the path is returned even if creation failed.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
