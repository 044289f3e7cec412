/*
 * LRU cache of Bitmaps keyed by String whose capacity counts kilobytes; each entry is charged its
 * pixel bytes over 1024, and removals go straight to the base hook.
 */
package com.mibelor.dualaid;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

class GameUtil$2 extends LruCache {
    GameUtil$2(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean pEvicted, Object pKey, Object pOldValue, Object pNewValue) {
        notifyEntryRemoved(pEvicted, (String)pKey, (Bitmap)pOldValue, (Bitmap)pNewValue);
    }

    @Override
    protected int sizeOf(Object pKey, Object pValue) {
        return entrySize((String)pKey, (Bitmap)pValue);
    }

    protected int entrySize(String key, Bitmap value) {
        // Row bytes times height, integer-divided: a 100x100 ARGB_8888 bitmap is 400 times 100, or
        // 40000 bytes, giving 39; bitmaps under 1 KB count as 0.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    protected void notifyEntryRemoved(boolean pEvicted, String pKey, Bitmap pOldValue, Bitmap pNewValue) {
        super.entryRemoved(pEvicted, pKey, pOldValue, pNewValue);
    }
}
