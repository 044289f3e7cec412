package com.galtenor.kxqp.util;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

/**
 * 给 ImageView 设置图片，并记下来源便于排查
 */
public class ImageViewUtil {
    private static final String TAG = "ImageViewUtil";

    public static void setImageSrc(ImageView imageView, Drawable drawable, String from) {
        // A null view is ignored, so callers need no check of their own.
        if (imageView == null) {
            return;
        }
        // from names the caller, so the log shows who set each image.
        Log.d(TAG, "setImageSrc: " + from + ", " + drawable);
        imageView.setImageDrawable(drawable);
    }
}
