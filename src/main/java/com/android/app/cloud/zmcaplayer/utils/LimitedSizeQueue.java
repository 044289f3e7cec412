/*
 * Keeps an ArrayList capped at maxSize by trimming from the front after each add(K). getOldest
 * reads index 0 and getYoungest reads the last index, and both throw when the list is empty.
 */
package com.android.app.cloud.zmcaplayer.utils;

import java.util.ArrayList;

/*
 * 带有大小限制的队列，超过最大值就会把最老的节点移出
 */
public class LimitedSizeQueue<K> extends ArrayList<K> {

    private int maxSize;

    public LimitedSizeQueue(int size) {
        this.maxSize = size;
    }

    @Override
    public boolean add(K k) {
        boolean r = super.add(k);
        if (size() > maxSize) {
            removeRange(0, size() - maxSize);
        }
        return r;
    }

    public K getOldest() {
        return get(0);
    }

    public K getYoungest() {
        return get(size() - 1);
    }

}
