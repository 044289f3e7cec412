package com.android.photo_picker.album;

import android.net.Uri;

/** One image or video of the device's media store, as the picker lists and hands it back. */
public class MediaMeta {
    public final long id;
    public final Uri uri;
    /**
     * path, mimeType and uri come straight from the media store and may be null for some rows.
     */
    public final String path;
    public final String mimeType;
    public final long size;

    public MediaMeta(long id, Uri uri, String path, String mimeType, long size) {
        this.id = id;
        this.uri = uri;
        this.path = path;
        this.mimeType = mimeType;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        // A missing MIME type counts as not a video.
        return mimeType != null && mimeType.startsWith("video/");
    }
}
