package com.galtenor.kxqp.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows images (files or web addresses) in image views through Universal Image Loader, set up on
 * first use, with memory and disk caching.
 */
public class ImageLoaderUtil {

    /** The loader, or null while no image has been shown yet (it is not set up). */
    public static ImageLoader getImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        // The loader cannot display before init, so callers get null instead of an unusable loader
        // and must check for it.
        return loader.isInited() ? loader : null;
    }

    /**
     * Shows uri in imageView; loadingRes shows while it loads, emptyRes for an empty uri, failRes
     * when it can't be loaded (0: none).
     */
    public static void displayImage(Context context, String uri, ImageView imageView, ImageLoadingListener listener,
                                    int loadingRes, int emptyRes, int failRes) {
        loader(context).displayImage(uri, imageView, options(loadingRes, emptyRes, failRes, false), listener);
    }

    /**
     * Shows uri in target (a view that may take it as its background); the resources as in
     * displayImage, resetView clears the target before it loads.
     */
    public static void displayImageBg(Context context, String uri, ImageAware target, ImageLoadingListener listener,
                                      int loadingRes, int emptyRes, int failRes, boolean resetView) {
        // With resetView, the target shows nothing while the new image loads, instead of keeping
        // its old image.
        loader(context).displayImage(uri, target, options(loadingRes, emptyRes, failRes, resetView), listener);
    }

    /** The loader, set up on first use. */
    private static ImageLoader loader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            // Uses the application context, so the configuration, which lives as long as the
            // process, holds no activity.
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        return loader;
    }

    /**
     * Built on each call, so each call gets its own placeholders; a resource of 0 shows nothing
     * for that case.
     */
    private static DisplayImageOptions options(int loadingRes, int emptyRes, int failRes, boolean resetView) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes)
                .resetViewBeforeLoading(resetView)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
