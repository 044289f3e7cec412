package com.mibelor.dualaid.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Crops a picture to a square through the system's crop screen: of(source, output).build()
 * .start(activity) asks for it with request code {@link #REQUEST_CROP}; the cropped picture is
 * written to the output uri, which {@link #getOutput} reads back from the result (crop screens that
 * answer without data wrote it to the output of the crop last started).
 */
public class CropHelper {
    public static final int REQUEST_CROP = 6709;
    private static final String ACTION_CROP = "com.android.camera.action.CROP";

    private static Uri lastOutput;

    private final Intent intent;
    private final Uri output;

    private CropHelper(Uri source, Uri output) {
        this.output = output;
        intent = new Intent(ACTION_CROP);
        intent.setDataAndType(source, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    public static CropHelper of(Uri source, Uri output) {
        return new CropHelper(source, output);
    }

    /** A square crop. */
    public CropHelper build() {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        return this;
    }

    public void start(Activity activity) {
        lastOutput = output;
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The uri the cropped picture was written to. */
    public static Uri getOutput(Intent result) {
        Uri output = result == null ? null : result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (output == null && result != null) {
            output = result.getData();
        }
        return output != null ? output : lastOutput;
    }
}
