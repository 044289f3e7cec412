/*
 * Reports true only when ResourceUtil2's variant suffix equals "_blue".
 */
package com.galtenor.kxqp.util;

import android.text.TextUtils;


/**
 * 蓝色版本工具
 */
public class BlueVariantUtil extends ResourceUtil2 {
    /**
     * 是否为蓝色版本
     */
    public static boolean isBlueVariant() {
        return TextUtils.equals(ResourceUtil2.getVariantSuffix(), "_blue");
    }
}
