package com.mibelor.dualaid.interstitial;

import android.net.Uri;

/**
 * One picture of the media store: its file, its content uri (API 28 and later) and what the
 * picture screens show of it.
 */
public class ImageItem {
    public String name;
    public String path;
    public Uri uri;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long dateAdded;

    @Override
    public String toString() {
        // Only for logs. Name, size, type and date are left out.
        return "ImageItem{path=" + path + ", uri=" + uri + ", " + width + "x" + height + "}";
    }
}
