package com.mibelor.dualaid.shortcut.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Takes a photo with the system camera for a web page's file chooser: the picture goes into a file
 * of the app's cache, and the page reads it back in onActivityResult.
 */
public class CameraCaptureHelper {
    private static final String TAG = "CameraCaptureHelper";
    /**
     * One shared helper keeps one file, so a new capture replaces the file of the one before.
     */
    private static CameraCaptureHelper instance;

    private File capturedFile;

    public static synchronized CameraCaptureHelper getInstance() {
        if (instance == null) {
            instance = new CameraCaptureHelper();
        }
        return instance;
    }

    /** Opens the camera; the photo is written to a new file, answered under requestCode. */
    public void startCapture(Activity activity, int requestCode) {
        File dir = new File(activity.getCacheDir(), "camera");
        dir.mkdirs();
        // A time-stamped name gives each capture its own file in cache/camera.
        capturedFile = new File(dir, "capture_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws and no camera opens.
            Uri uri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".ZmFileProvider", capturedFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // These flags let the camera app write into the file behind the content uri.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            Log.d(TAG, "startCapture: " + e);
            // When the camera cannot start, no result arrives and getCapturedFile answers null.
            capturedFile = null;
        }
    }

    /** The photo of the last capture, or null when none was written. */
    public File getCapturedFile() {
        // A missing or empty file, as left by a cancelled capture, counts as no photo.
        if (capturedFile == null || !capturedFile.exists() || capturedFile.length() == 0) {
            return null;
        }
        return capturedFile;
    }
}
