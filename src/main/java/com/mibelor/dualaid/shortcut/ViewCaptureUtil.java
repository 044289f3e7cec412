package com.mibelor.dualaid.shortcut;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 把已布局的 View 画成图片
 */
public class ViewCaptureUtil {

    /**
     * @return 图片；View 为空或还没有大小（未布局）时为 null
     */
    public static Bitmap capture(View view) {
        // A view that has not been laid out has width or height 0, and a bitmap cannot be made
        // with a zero side.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes a pixel, so a 1080 x 200 view costs 864,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
