package com.mibelor.glide;

/**
 * Told how an image load ended; returning true means the callee handled it (the target is then
 * left alone).
 */
public interface ImageLoadListener<T> {

    /**
     * e may be null. Returning false lets Glide apply its error handling.
     */
    boolean onLoadFailed(Exception e);

    /**
     * Returning false lets Glide hand the resource to the target.
     */
    boolean onResourceReady(T resource);
}
