package com.android.photo_picker.album;

import android.content.Context;
import android.widget.ImageView;

import com.mibelor.glide.GlideHelper;

/**
 * Loads media pictures through the ImageLoader that the caller gave PhotoPicker; without one
 * Glide loads the item's uri (off the main thread, at the view's size).
 */
public final class MediaImageLoader {

    private MediaImageLoader() {
    }

    public static void load(Context context, MediaMeta meta, ImageView imageView) {
        ImageLoader loader = PhotoPicker.imageLoader;
        if (loader != null) {
            loader.loadThumbnail(context, meta, imageView);
        } else {
            GlideHelper.with(context).load(meta.uri).into(imageView);
        }
    }

    public static void loadFull(Context context, MediaMeta meta, ImageView imageView) {
        ImageLoader loader = PhotoPicker.imageLoader;
        if (loader != null) {
            loader.loadFullImage(context, meta, imageView);
        } else {
            GlideHelper.with(context).load(meta.uri).into(imageView);
        }
    }
}
