package com.android.app.content.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galtenor.kxqp.callback.ImageLoadingListener;

/**
 * 广告图片的加载（Glide）：放入 ImageView，或缩小模糊后作容器背景。
 */
public class GlideReflectingUtil {

    /** 模糊背景缩小的倍数 */
    private static final int BLUR_SCALE = 16;

    public static void setImageDrawable(Context context, String url, ImageView imageView, ImageLoadingListener listener) {
        // Bad input fails at once through the listener, without starting a load.
        if (context == null || TextUtils.isEmpty(url) || imageView == null) {
            if (listener != null) {
                listener.onLoadingFailed();
            }
            return;
        }
        // A CustomTarget built without sizes loads the bitmap at its original size.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);
                if (listener != null) {
                    listener.onLoadingComplete(resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) {
                    listener.onLoadingFailed();
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public static void loadAsBlurBackground(Context context, String url, ViewGroup container) {
        // Bad input and failed loads leave the background unchanged, and nothing is reported.
        if (context == null || TextUtils.isEmpty(url) || container == null) {
            return;
        }
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Example: a 1080x1920 image becomes 67x120. max(1, ...) keeps sides under 16
                // pixels at 1, since createScaledBitmap rejects a zero size.
                int w = Math.max(1, resource.getWidth() / BLUR_SCALE);
                int h = Math.max(1, resource.getHeight() / BLUR_SCALE);
                // Scaling down and back up with filtering blurs the picture.
                Bitmap small = Bitmap.createScaledBitmap(resource, w, h, true);
                container.setBackground(new BitmapDrawable(container.getResources(), small));
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
