/*
 * Derives values from GlideUtil.ImageLoadOptions. The request type is the placeholder resource id
 * and a missing resource becomes an empty string; the placeholder-only and cacheable checks return
 * fixed values.
 */
package com.galtenor.kxqp.util;

import androidx.annotation.NonNull;

/**
 * GlideUtil 的参数选择逻辑。
 */
public final class GlideRequestHelper {

    public static int getRequestType(GlideUtil.ImageLoadOptions options) {
        return options.getPlaceholderRes();
    }

    public static boolean isPlaceholderOnly(GlideUtil.ImageLoadOptions options) {
        return false;
    }

    @NonNull
    public static String getResourceOrEmpty(GlideUtil.ImageLoadOptions options) {
        String resource = options.getResource();
        return resource != null ? resource : "";
    }

    public static boolean isCacheable(GlideUtil.ImageLoadOptions options) {
        return true;
    }
}
