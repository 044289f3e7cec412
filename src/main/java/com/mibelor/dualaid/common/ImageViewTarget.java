package com.mibelor.dualaid.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * An image view that takes a loaded image as its background instead of its content.
 */
public class ImageViewTarget extends ImageViewAware {

    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    protected void setImageDrawableInto(Drawable drawable, View view) {
        // As a background the image is stretched to the view's bounds, so the scale type has no
        // effect on it.
        view.setBackground(drawable);
    }

    @Override
    protected void setImageBitmapInto(Bitmap bitmap, View view) {
        // The view's resources give the bitmap the screen's density, so it is not scaled as if at
        // the default density.
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
    }
}
