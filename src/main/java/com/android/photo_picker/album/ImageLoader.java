package com.android.photo_picker.album;

import android.content.Context;
import android.widget.ImageView;

/** Shows a media item's picture in the picker: a grid cell, a preview page, the full image. */
public interface ImageLoader {
    void loadThumbnail(Context context, MediaMeta mediaMeta, ImageView imageView);

    /**
     * MediaImageLoader never calls this method. It uses loadThumbnail for grid cells and
     * loadFullImage for loadFull.
     */
    void loadPreview(Context context, MediaMeta mediaMeta, ImageView imageView);

    void loadFullImage(Context context, MediaMeta mediaMeta, ImageView imageView);
}
