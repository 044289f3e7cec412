package com.galtenor.kxqp.callback;

import android.graphics.Bitmap;

/**
 * Told when an image that the app loads into a view has arrived or could not be had.
 */
public interface ImageLoadingListener {
    /**
     * bitmap is the loaded image; onLoadingFailed is called instead when none arrived.
     */
    void onLoadingComplete(Bitmap bitmap);

    void onLoadingFailed();
}
