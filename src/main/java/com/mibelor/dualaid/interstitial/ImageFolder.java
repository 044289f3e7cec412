package com.mibelor.dualaid.interstitial;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A folder of pictures: its name and path, its cover (the first picture found in it) and its
 * pictures. Two folders are the same folder when their paths and names are.
 */
public class ImageFolder {
    public String name;
    public String path;
    public ImageItem cover;
    public ArrayList<ImageItem> images;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageFolder)) {
            return false;
        }
        ImageFolder other = (ImageFolder) o;
        // Null-safe comparison. cover and images play no part.
        return TextUtils.equals(path, other.path) && TextUtils.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Matches equals: the same path and name give the same hash, and both null give 0.
        return (path == null ? 0 : path.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }
}
