package com.mibelor.dualaid.shortcut;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Builds the picture that a shared article goes out with: the background picture, the app's icon
 * drawn at (left, top) in a width x height box, and the article's link written under the box,
 * saved as JPEG at path.
 */
public class ShareImageComposer {
    private static final String TAG = "ShareImageComposer";

    /** False when there is no background or the file could not be written. */
    public static boolean compose(String content, int width, int height, Bitmap background, int left, int top,
                                  Bitmap icon, String path) {
        if (background == null || TextUtils.isEmpty(path)) {
            return false;
        }
        // A mutable copy: the caller's background stays unchanged, and a Canvas needs a mutable
        // bitmap.
        Bitmap out = background.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (icon != null) {
            // The icon is scaled to fill the width x height box whatever its own size.
            canvas.drawBitmap(icon, null, new Rect(left, top, left + width, top + height), paint);
        }
        if (!TextUtils.isEmpty(content)) {
            paint.setColor(Color.BLACK);
            // A twelfth of the box width, at least 12 px: a 240 px box gives 20 px.
            paint.setTextSize(Math.max(12, width / 12f));
            // Baseline one and a half text sizes below the box: top 100, height 240, size 20 puts
            // it at y = 370.
            canvas.drawText(content, left, top + height + paint.getTextSize() * 1.5f, paint);
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // False also when compress itself fails.
            return out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        } catch (Exception e) {
            Log.d(TAG, "compose: " + e);
            return false;
        }
    }
}
