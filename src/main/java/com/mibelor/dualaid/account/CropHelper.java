package com.mibelor.dualaid.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.soundcloud.android.crop.Crop;

/**
 * Crops a picture to a square with the android-crop library's crop screen: of(source, output).build()
 * .start(activity) asks for it with request code {@link #REQUEST_CROP}; the cropped picture is
 * written to the output uri, which {@link #getOutput} reads back from the result.
 */
public class CropHelper {
    /**
     * The library's own code, so onActivityResult can compare the result's request code with it.
     */
    public static final int REQUEST_CROP = Crop.REQUEST_CROP;

    private final Crop crop;

    private CropHelper(Uri source, Uri output) {
        crop = Crop.of(source, output);
    }

    public static CropHelper of(Uri source, Uri output) {
        return new CropHelper(source, output);
    }

    /** A square crop. */
    public CropHelper build() {
        // build has to run before start for the crop to be square.
        crop.asSquare();
        return this;
    }

    public void start(Activity activity) {
        // The result comes back to the activity's onActivityResult with REQUEST_CROP.
        crop.start(activity);
    }

    /** The uri the cropped picture was written to. */
    public static Uri getOutput(Intent result) {
        return Crop.getOutput(result);
    }
}
