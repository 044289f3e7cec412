package com.android.photo_picker.album;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads media pictures through the ImageLoader that the caller gave PhotoPicker; without one the
 * view is pointed at the item's uri.
 */
public final class MediaImageLoader {

    private MediaImageLoader() {
    }

    public static void load(Context context, MediaMeta meta, ImageView imageView) {
        ImageLoader loader = PhotoPicker.imageLoader;
        if (loader != null) {
            loader.loadThumbnail(context, meta, imageView);
        } else {
            // With no loader, the picture is decoded on the calling thread, in full size.
            imageView.setImageURI(meta.uri);
        }
    }

    public static void loadFull(Context context, MediaMeta meta, ImageView imageView) {
        ImageLoader loader = PhotoPicker.imageLoader;
        if (loader != null) {
            loader.loadFullImage(context, meta, imageView);
        } else {
            // Without a loader, the full view and the grid cell show the same uri.
            imageView.setImageURI(meta.uri);
        }
    }
}
