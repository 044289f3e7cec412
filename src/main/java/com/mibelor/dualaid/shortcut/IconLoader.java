package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.collection.LruCache;

/**
 * The icons of the main grid's apps kept in memory: keyed by the app's icon path or by package
 * plus space (as the grid and the long-press menu name them), so that a changed or deleted app's
 * icon is read anew.
 */
public class IconLoader {
    private static volatile IconLoader instance;
    private final LruCache<String, Bitmap> cache;

    private IconLoader() {
        // The limit is a sixteenth of the heap limit, counted in KB. With a 256 MB heap: 262144 KB
        // / 16 = 16384 KB.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted in KB like the limit; a bitmap under 1 KB counts as 0.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * Double-checked locking: the volatile field makes the built object visible to other threads.
     * The context is not used.
     */
    public static IconLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (IconLoader.class) {
                if (instance == null) {
                    instance = new IconLoader();
                }
            }
        }
        return instance;
    }

    public Bitmap getIcon(String key) {
        return key == null ? null : cache.get(key);
    }

    public void putIcon(String key, Bitmap icon) {
        if (key != null && icon != null) {
            cache.put(key, icon);
        }
    }

    public void removeIcon(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    /** Drops the icon of path; a given view goes back to showing nothing. */
    public void clearIcon(String path, ImageView view) {
        // The entry under path is removed even when no view is given.
        removeIcon(path);
        if (view != null) {
            view.setImageDrawable(null);
        }
    }
}
