/*
 * Loads images into views through the ImageLoader library. Small helpers cover bitmap, gif,
 * background and blurred-background loads, and every path or AppInfo overload funnels into
 * setImageDrawable(Context, ImageLoadOptions, ImageView, ImageLoadingListener). Those overloads
 * wrap their arguments in an anonymous ImageLoadOptions. The central method reads it to set the
 * transition, rounded corners and a file-modified signature, then picks how to deliver the result:
 * a view-bound target when the view sits under the Activity's decor view, otherwise an unbound
 * target that sets placeholder and error images by hand. When isCopyBitmap is true, the loaded
 * bitmap is redrawn into a new bitmap and passed to setResultBitmap.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import imageload.ImageLoader;
import imageload.RequestBuilder;
import imageload.RequestListener;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.DensityUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ProcessNameUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;

import imagetarget.ResourceTarget;
import imagetarget.ViewTarget;

import java.io.File;

public class GlideUtil {
    private static final String TAG = "GlideUtil";

    /**
     * Only an Activity context has a window. Any other context, or an Activity whose getWindow
     * returns null, yields null. hasAddToDecorView then answers false, and setImageDrawable takes
     * the unbound-target branch.
     */
    @Nullable
    private static View getDecorView(Context ctx) {
        if (ctx instanceof Activity) {
            Window window = ((Activity) ctx).getWindow();
            if (window != null) {
                return window.getDecorView();
            }
        }
        return null;
    }

    /**
     * Reports whether the top-most ancestor of anchorView is decorView. Example: an ImageView
     * inside the Activity layout has getRootView() equal to the decor view, so the recursive call
     * sees anchor == decor and returns true. A detached view's root is itself or a detached
     * ancestor whose own root is itself, so the recursion ends with false.
     */
    private static boolean hasAddToDecorView(View anchorView, View decorView) {
        if (decorView == null) return false;
        if (anchorView == decorView) return true;
        View rootView = anchorView.getRootView();
        if (rootView == null) return false;
        if (rootView != anchorView) {
            /*向上迭代*/
            return hasAddToDecorView(rootView, decorView);
        }
        return false;
    }

    /**
     * Draws the drawable onto a new ARGB_8888 bitmap of its intrinsic size. It returns null when
     * either intrinsic dimension is zero or negative; a drawable with no intrinsic size reports
     * -1.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        Bitmap bitmap;
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }

        bitmap = Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A drawable's bounds start empty, so without this call it would draw nothing. The bounds
        // cover the whole w by h canvas, which scales the drawable to its intrinsic size.
        drawable.setBounds(0,0,canvas.getWidth(),canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Produces an independent bitmap by wrapping the source in a BitmapDrawable and redrawing it,
     * so the result has its own pixel memory. A null source gives null, and so does a source whose
     * drawable reports no positive size.
     */
    public static Bitmap getDeepCopyBitmap(Context context, Bitmap source) {
        if (source != null) {
            return drawableToBitmap(new BitmapDrawable(context.getResources(), source));
        }
        return null;
    }

    /**
     * 异步加载bitmap
     *
     * @param ctx   {@link Context}
     * @param path  目标数据
     * @param defId 占位图
     * @param view  视图
     */
    public static void loadAsBitMap(Context ctx, Object path, int defId, ImageView view) {
        // The simple loaders (loadAsBitMap, loadAsGif, both loadAsBackground forms and
        // loadAsBlurBackground) return early when ProcessNameUtil.shouldSkipLoad is true. The
        // central setImageDrawable does not make this check.
        if (ProcessNameUtil.shouldSkipLoad(ctx)) {
            return;
        }
        ImageLoader.with(ctx)
                .asBitmap()
                .load(path)
                .placeholder(defId)
                .into(view);
    }

    /**
     * 加载gif动图
     *
     * @param ctx   {@link Context}
     * @param path  目标数据
     * @param defId 占位图
     * @param view  视图
     */
    public static void loadAsGif(Context ctx, Object path, int defId, ImageView view) {
        if (ProcessNameUtil.shouldSkipLoad(ctx)) {
            return;
        }
        ImageLoader.with(ctx)
                .loadGif(path)
                .placeholder(defId)
                .into(view);
    }

    /**
     * 加载 gif图片或者图片，根据 url判定是否为 gif动图
     *
     * @param ctx   {@link Context}
     * @param path  目标数据
     * @param defId 占位图
     * @param view  视图
     */
    public static void loadAsMix(Context ctx, String path, int defId, ImageView view) {
        // A null or empty path loads nothing and leaves the view untouched, placeholder included.
        if (TextUtils.isEmpty(path)) {
            return ;
        }
        // Only an exact lower-case ".gif" suffix selects the gif loader. For example, "a.GIF" or
        // "x.gif?v=2" goes to the bitmap loader.
        if (path.endsWith(".gif")) {
            loadAsGif(ctx, path, defId, view);
        } else {
            loadAsBitMap(ctx, path, defId, view);
        }
    }

    /**
     * 加载图片作为 view 的背景
     */
    public static void loadAsBackground(Context ctx, Object path, int defId, View view) {
        // The anonymous listener overrides nothing, so it relies on the default methods of
        // RequestListener.
        loadAsBackground(ctx, path, defId, view, new RequestListener<Drawable>() {});
    }

    /**
     * 加载图片作为 view 的背景，并设置加载监听
     */
    public static void loadAsBackground(Context ctx, Object path, int defId, View view, @NonNull RequestListener<Drawable> listener) {
        if (ProcessNameUtil.shouldSkipLoad(ctx)) {
            return;
        }
        // Nothing is requested for a null view. The drawable is applied as the view's background,
        // not as an image, so any View works here, not only an ImageView.
        if (view != null)
            ImageLoader.with(ctx)
                    .asDrawable()
                    .load(path)
                    .listener(listener)
                    .placeholder(defId)
                    .intoTarget(new ResourceTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource) {
                            if (view != null) {
                                view.setBackground(resource);
                            }
                        }
                    });
    }

    public static void loadAsBlurBackground(Context ctx, Object path, View view) {
        // Behaves like loadAsBackground, but applies blur(25) and sets no placeholder or listener.
        if (!ProcessNameUtil.shouldSkipLoad(ctx) && view != null)
            ImageLoader.with(ctx)
                    .asDrawable()
                    .load(path)
                    .blur(25)
                    .intoTarget(new ResourceTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource) {
                            if (view != null) {
                                view.setBackground(resource);
                            }
                        }
                    });
    }

    /**
     * 按加载配置加载图片到 imageView
     *
     * @param context {@link Context}
     */
    public static void setImageDrawable(Context context, final @NonNull ImageLoadOptions options,
                                        final @NonNull ImageView imageView,
                                        final @Nullable ImageLoadingListener listener) {

        if (context == null) {
            return;
        }
        // Any exception thrown while building or starting the request is caught below. The catch
        // reports failure to the listener and then shows the error resource.
        try {
            // The cache path serves both as the load model and as the file checked for a
            // signature.
            String model = options.getCachePath();
            RequestBuilder builder = ImageLoader.with(context.getApplicationContext())
                    .asBitmap()
                    .loadPath(model);

            if (!options.isTransitionEnabled()) {//不显示过渡动画
                builder = builder.transition(1);//关闭过渡动画
            }

            // Rounding uses a fixed 20 dp radius. With CENTER_CROP, crop and corners are applied
            // together through centerCropCorners; any other scale type gets roundedCorners only.
            if (options.isRounded() && imageView != null) {
                ImageView.ScaleType type = imageView.getScaleType();
                boolean isCenterCrop = type == ImageView.ScaleType.CENTER_CROP;
                LogUtil.log(TAG, "setImageDrawable: isCenterCrop = " + isCenterCrop);
                if (isCenterCrop) {
                    builder.centerCropCorners(DensityUtil.dpToPx(context, 20.0F));
                } else {
                    builder.roundedCorners(DensityUtil.dpToPx(context, 20.0F));
                }
            }

            // The file's last-modified time becomes the request signature, so the signature
            // changes whenever the file is rewritten at the same path. A path that is not an
            // existing file gets no signature.
            File file = new File(model);
            if (file.exists()) {
                builder = builder.signature(file.lastModified());

            }
            View decorView = getDecorView(context);
            boolean hasAddToDecorView = hasAddToDecorView(imageView, decorView);//判定当前 imageView是否已被添加到 decorView
            // An attached view is loaded through a view target or into(imageView). A detached
            // view, or one whose context is not an Activity, takes the else branch and uses an
            // unbound resource target.
            if (hasAddToDecorView) {
                if (options.isBackground()) {//背景加载
                    // The builder is given no placeholder on this branch, so the placeholder
                    // background is set by hand. onLoadFailed below replaces it with the error
                    // resource.
                    imageView.setBackgroundResource(options.getPlaceholderRes());
                    builder.intoViewTarget(new ViewTarget<Bitmap>(imageView) {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            try {
                                imageView.setBackgroundResource(options.getErrorRes());
                                if (listener != null) {
                                    listener.onLoadingFailed();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResourceReady(Bitmap resource) {
                            try {
                                // When copying is on, the copy rather than the loader's bitmap is
                                // stored through setResultBitmap, shown as the background and
                                // passed to the listener.
                                if (options.isCopyBitmap()) {//执行bitmap复制
                                    resource = getDeepCopyBitmap(context, resource);
                                    options.setResultBitmap(resource);
                                }
                                imageView.setBackground(new BitmapDrawable(context.getResources(), resource));
                                if (listener != null) {
                                    listener.onLoadingComplete(resource);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Foreground case: placeholder, error image and the bitmap itself are handed
                    // to the loader, which applies them to imageView.
                    builder
                            .placeholder(options.getPlaceholderRes())
                            .error(options.getErrorRes())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(@Nullable Bitmap resource) {
                                    try {
                                        // Here the view shows the loader's own bitmap. Only the
                                        // copy goes to setResultBitmap, and the listener receives
                                        // the original, not the copy.
                                        if (options.isCopyBitmap()) {//执行bitmap复制
                                            options.setResultBitmap(getDeepCopyBitmap(context, resource));
                                        }
                                        if (listener != null) {
                                            listener.onLoadingComplete(resource);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Both callbacks return false whatever happens inside them.
                                    // Exceptions thrown by the listener are printed and swallowed,
                                    // so they never reach the loader.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable Exception e) {
                                    try {
                                        if (listener != null) {
                                            listener.onLoadingFailed();
                                        }
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                    return false;
                                }
                            })
                            .into(imageView);
                }
            } else {
                // On this branch imageView may be null, so every use of it is guarded. The
                // placeholder goes to the background or to the image depending on isBackground.
                if (imageView != null) {
                    if (options.isBackground()) {
                        imageView.setBackgroundResource(options.getPlaceholderRes());
                    } else {
                        imageView.setImageResource(options.getPlaceholderRes());//加载占位图
                    }
                }
                // This target is not bound to a view, so both callbacks below apply the error
                // image or the bitmap to imageView themselves.
                builder.intoTarget(new ResourceTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        try {
                            if (imageView != null) {
                                if (options.isBackground()) {
                                    imageView.setBackgroundResource(options.getErrorRes());
                                } else {
                                    imageView.setImageResource(options.getErrorRes());
                                }
                            }
                            if (listener != null) {
                                listener.onLoadingFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource) {
                        try {
                            if (imageView != null) {
                                // The copy is made only when imageView is non-null. With a null
                                // view, setResultBitmap is not called and the listener receives
                                // the uncopied bitmap.
                                if (options.isCopyBitmap()) {//执行bitmap复制
                                    resource = getDeepCopyBitmap(context, resource);
                                    options.setResultBitmap(resource);
                                }
                                if (options.isBackground()) {
                                    imageView.setBackground(new BitmapDrawable(context.getResources(), resource));
                                } else {
                                    imageView.setImageDrawable(new BitmapDrawable(context.getResources(), resource));
                                }
                            }
                            if (listener != null) {
                                listener.onLoadingComplete(resource);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Fallback for a failure while setting up: the listener is told first, then the error
            // resource is shown according to isBackground.
            e.printStackTrace();
            if (listener != null) {
                listener.onLoadingFailed();
            }
            if (imageView != null) {
                if (options.isBackground()) {
                    imageView.setBackgroundResource(options.getErrorRes());
                } else {
                    imageView.setImageResource(options.getErrorRes());
                }
            }
        }
    }

    /**
     * 图片加载钩子
     */
    public interface ImageLoadHook {

    }

    /**
     * 加载图片配置
     */
    public interface ImageLoadOptions {
        /**
         * The central setImageDrawable reads each member of this interface while building and
         * completing one request.
         */
        boolean isTransitionEnabled();//是否动画

        @NonNull
        String getCachePath();//获取缓存路径

        boolean isRounded();//圆角

        /**
         * Called only when isCopyBitmap returns true, from the loader callbacks, and given the
         * redrawn copy.
         */
        void setResultBitmap(Bitmap bitmap);

        boolean isBackground();

        int getPlaceholderRes();

        /**
         * When true, setImageDrawable redraws the loaded bitmap through getDeepCopyBitmap before
         * handing it on.
         */
        boolean isCopyBitmap();//是否需要返回bitmap

        @Nullable
        String getResource();

        int getErrorRes();//获取错误展示的图
    }

    /**
     * Applies the defaults: transitions on, placeholder resource 0, foreground image, square
     * corners and no listener.
     */
    public static void setImageDrawable(Context context, final @NonNull String appIconPath,
                                        final @NonNull ImageView view) {
        setImageDrawable(context, appIconPath, view, true);
    }

    /**
     * 提供 isTransitionEnabled 配置图片加载的动画是否需要
     *
     * @param context
     * @param appIconPath
     * @param view
     * @param isTransitionEnabled
     */
    public static void setImageDrawable(Context context, final @NonNull String appIconPath,
                                        final @NonNull ImageView view, boolean isTransitionEnabled) {
        // Placeholder 0, not a background, not rounded and no listener; only the transition flag
        // is passed through.
        setImageDrawable(context, appIconPath, 0, false, false, view, null, isTransitionEnabled);
    }

    /**
     * 加载appIconPath到view上
     *
     * @param context     {@link Context}
     * @param appIconPath icon的本地路径
     * @param view        目标view
     */
    public static void setImageDrawable(Context context, final @NonNull String appIconPath,
                                        final @NonNull ImageView view, final @Nullable ImageLoadingListener listener) {
        // Like the two-argument form but passes the listener through; transitions stay on through
        // the seven-argument overload.
        setImageDrawable(context, appIconPath, 0, false, false, view, listener);
    }

    /**
     * 加载appIconPath作为view的背景
     */
    public static void setImageDrawableAsBackground(Context context, final @NonNull String appIconPath,
                                                    final @NonNull ImageView view) {
        // Loads the path as the view's background with square corners, placeholder 0 and no
        // listener.
        setImageDrawable(context, appIconPath, 0, true, false, view, null);
    }

    /**
     * 加载appIconPath作为view的圆角背景
     */
    public static void setImageDrawableAsRoundBackground(Context context, final @NonNull String appIconPath,
                                                         final @NonNull ImageView view) {
        // Loads the path as the view's background with 20 dp rounded corners.
        setImageDrawable(context, appIconPath, 0, true, true, view, null);
    }

    /**
     * 加载appIconPath到view上，hook 不参与加载
     *
     * @param context         {@link Context}
     * @param appIconPath     icon的本地路径
     * @param defaultDrawable 占位图
     * @param view            目标view
     */
    public static void setImageDrawable(Context context, final @NonNull String appIconPath,
                                        final @DrawableRes int defaultDrawable, final @NonNull ImageView view,
                                        final @Nullable ImageLoadHook hook) {
        // Supplies a listener whose callbacks have empty bodies, so the load outcome is ignored.
        setImageDrawable(context, appIconPath, defaultDrawable, false, false, view, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(Bitmap bitmap) {

            }

            @Override
            public void onLoadingFailed() {

            }
        });
    }

    /**
     * 加载appIconPath到view上
     *
     * @param context         {@link Context}
     * @param appIconPath     icon的本地路径
     * @param defaultDrawable 占位图
     * @param background      是否背景
     * @param rounded         是否圆角
     * @param view            目标view
     * @param listener        成功或者失败加载回调
     */
    public static void setImageDrawable(Context context, final @NonNull String appIconPath, final @DrawableRes int defaultDrawable,
                                        final boolean background, final boolean rounded, final @NonNull ImageView view, final @Nullable ImageLoadingListener listener) {
        // Every call through this overload has transitions enabled.
        setImageDrawable(context, appIconPath, defaultDrawable, background, rounded, view, listener, true);
    }

    /**
     * 提供 isTransitionEnabled 配置图片加载的动画是否需要
     *
     * @param context
     * @param appIconPath
     * @param defaultDrawable
     * @param background
     * @param rounded
     * @param view
     * @param listener
     * @param isTransitionEnabled
     */
    public static void setImageDrawable(Context context, final @NonNull String appIconPath, final @DrawableRes int defaultDrawable,
                                        final boolean background, final boolean rounded, final @NonNull ImageView view, final @Nullable ImageLoadingListener listener,
                                        boolean isTransitionEnabled) {
        // Builds options from the arguments. The cache path, the copy flag and the error resource
        // are each computed by a GlideRequestHelper method given this options object.
        setImageDrawable(context, new ImageLoadOptions() {
            @Override
            public String getCachePath() {
                return GlideRequestHelper.getResourceOrEmpty(this);
            }

            // This variant discards the result bitmap.
            @Override
            public void setResultBitmap(Bitmap bitmap) {

            }

            @Override
            public int getPlaceholderRes() {
                return defaultDrawable;
            }

            @Override
            public boolean isBackground() {
                return background;
            }

            @Override
            public boolean isRounded() {
                return rounded;
            }

            @Override
            public boolean isTransitionEnabled() {
                return isTransitionEnabled;
            }

            @Override
            public boolean isCopyBitmap() {
                return GlideRequestHelper.isPlaceholderOnly(this);
            }

            @Override
            public @Nullable
            String getResource() {
                return appIconPath;
            }

            @Override
            public int getErrorRes() {
                return GlideRequestHelper.getRequestType(this);
            }
        }, view, listener);
    }

    /**
     * 加载应用图标作为背景
     *
     * @param context 上下文
     * @param info    应用信息
     * @param view    目标view
     */
    public static void setUseAppIconAsBackground(Context context, @NonNull AppInfo info,
                                                 @NonNull ImageView view) {
        setUseAppIconAsBackground(context, info, view, null);
    }

    /**
     * 加载应用图标作为背景
     *
     * @param context  上下文
     * @param info     应用信息
     * @param view     目标view
     * @param listener 成功或者失败加载回调
     */
    public static void setUseAppIconAsBackground(Context context, @NonNull AppInfo info,
                                                 @NonNull ImageView view, @Nullable ImageLoadingListener listener) {
        // The placeholder is the drawable named "default_icon", looked up by ResourceUtil. The
        // icon is loaded as a background with square corners.
        setImageDrawable(context, info, view,
                ResourceUtil.getIdOfDrawable(context, "default_icon"), true, false, listener);
    }

    /**
     * 加载应用图标作为圆角背景
     *
     * @param context 上下文
     * @param info    应用信息
     * @param view    目标view
     */
    public static void setUseAppIconAsRoundBackground(Context context, @NonNull AppInfo info,
                                                      @NonNull ImageView view) {
        setUseAppIconAsRoundBackground(context, info, view, null);
    }

    /**
     * 加载应用图标作为圆角背景
     *
     * @param context  上下文
     * @param info     应用信息
     * @param view     目标view
     * @param listener 成功或者失败加载回调
     */
    public static void setUseAppIconAsRoundBackground(Context context, @NonNull AppInfo info,
                                                      @NonNull ImageView view, @Nullable ImageLoadingListener listener) {
        setImageDrawable(context, info, view,
                ResourceUtil.getIdOfDrawable(context, "default_icon"), true, true, listener);
    }

    /**
     * Foreground, square-cornered app icon with the "default_icon" placeholder and no listener.
     */
    public static void setUseAppIcon(Context context, @NonNull AppInfo info, @NonNull ImageView view) {
        setImageDrawable(context, info, view,
                ResourceUtil.getIdOfDrawable(context, "default_icon"), false, false, null);
    }

    /**
     * Foreground app icon with 20 dp rounded corners and the "default_icon" placeholder.
     */
    public static void setRoundUseAppIcon(Context context, @NonNull AppInfo info, @NonNull ImageView view) {
        setImageDrawable(context, info, view,
                ResourceUtil.getIdOfDrawable(context, "default_icon"), false, true, null);
    }

    /**
     * Path form of setUseAppIcon: the transition depends on GlideRequestHelper.isCacheable instead
     * of being always on. The placeholder id is looked up again on each getPlaceholderRes call.
     */
    public static void setUseAppIcon(Context context, String path, ImageView view) {
        setImageDrawable(context, new GlideUtil.ImageLoadOptions() {
            @Override
            public int getPlaceholderRes() {
                return ResourceUtil.getIdOfDrawable(context, "default_icon");
            }

            @Override
            public boolean isBackground() {
                return false;
            }

            @Override
            public boolean isRounded() {
                return false;
            }

            @Override
            public void setResultBitmap(Bitmap bitmap) {

            }

            @Override
            public boolean isTransitionEnabled() {
                return GlideRequestHelper.isCacheable(this);
            }

            @Override
            public boolean isCopyBitmap() {
                return GlideRequestHelper.isPlaceholderOnly(this);
            }

            @Override
            public @Nullable
            String getResource() {
                return path;
            }

            @Override
            public String getCachePath() {
                return GlideRequestHelper.getResourceOrEmpty(this);
            }

            @Override
            public int getErrorRes() {
                return GlideRequestHelper.getRequestType(this);
            }
        }, view, null);
    }

    /**
     * Identical to setUseAppIcon(Context, String, ImageView) except that isRounded returns true.
     */
    public static void setRoundUseAppIcon(Context context, String path, ImageView view) {
        setImageDrawable(context, new GlideUtil.ImageLoadOptions() {
            @Override
            public int getPlaceholderRes() {
                return ResourceUtil.getIdOfDrawable(context, "default_icon");
            }

            @Override
            public boolean isBackground() {
                return false;
            }

            @Override
            public boolean isRounded() {
                return true;
            }

            @Override
            public void setResultBitmap(Bitmap bitmap) {

            }

            @Override
            public boolean isTransitionEnabled() {
                return GlideRequestHelper.isCacheable(this);
            }

            @Override
            public boolean isCopyBitmap() {
                return GlideRequestHelper.isPlaceholderOnly(this);
            }

            @Override
            public String getCachePath() {
                return GlideRequestHelper.getResourceOrEmpty(this);
            }

            @Override
            public @Nullable
            String getResource() {
                return path;
            }

            @Override
            public int getErrorRes() {
                return GlideRequestHelper.getRequestType(this);
            }
        }, view, null);
    }

    /**
     * 加载应用图标作为圆角背景
     *
     * @param context          上下文
     * @param info             应用信息
     * @param view             目标view
     * @param defaultDrawable1 占位图的资源名
     * @param listener         成功或者失败加载回调
     */
    public static void setUseAppIconAsRoundBackground(Context context, @NonNull AppInfo info,
                                                      @NonNull ImageView view, @Nullable String defaultDrawable1,
                                                      @Nullable ImageLoadingListener listener) {
        // defaultDrawable1 is a drawable resource name, resolved to an id here before loading.
        setImageDrawable(context, info, view,
                ResourceUtil.getIdOfDrawable(context, defaultDrawable1), true, true, listener);
    }

    /**
     * 加载应用图标
     *
     * @param context         上下文
     * @param info            应用信息
     * @param view            目标view
     * @param defaultDrawable 占位图
     * @param background      是否背景
     * @param rounded         是否圆角
     * @param listener        成功或者失败加载回调
     */
    public static void setImageDrawable(Context context, @NonNull AppInfo info,
                                        @NonNull ImageView view, @DrawableRes int defaultDrawable,
                                        boolean background, boolean rounded, @Nullable ImageLoadingListener listener) {
        // The icon path comes from info.getIconPath(), and setIconBitmap receives the copied
        // bitmap.
        setAppIconDrawable(context, info.getIconPath(), info::setIconBitmap, view, defaultDrawable,
                background, rounded, listener);
    }

    /** The same for a cloned app of the grid (shortcut.AppInfo): its icon path, and its icon kept. */
    public static void setImageDrawable(Context context, @NonNull com.mibelor.dualaid.shortcut.AppInfo info,
                                        @NonNull ImageView view, @DrawableRes int defaultDrawable,
                                        boolean background, boolean rounded, @Nullable ImageLoadingListener listener) {
        // This overload reads getAppIconPath and stores the copy through setIcon.
        setAppIconDrawable(context, info.getAppIconPath(), info::setIcon, view, defaultDrawable,
                background, rounded, listener);
    }

    /**
     * Loads an app's icon from iconPath into view; onBitmap keeps the copied bitmap of every
     * successful load (the app info's icon).
     */
    private static void setAppIconDrawable(Context context, @Nullable String iconPath, Consumer<Bitmap> onBitmap,
                                           @NonNull ImageView view, @DrawableRes int defaultDrawable,
                                           boolean background, boolean rounded, @Nullable ImageLoadingListener listener) {
        // Unlike the path-based options, this one always copies and passes the result to onBitmap.
        setImageDrawable(context, new ImageLoadOptions() {
            @Override
            public String getCachePath() {
                return GlideRequestHelper.getResourceOrEmpty(this);
            }

            @Override
            public void setResultBitmap(Bitmap bitmap) {
                // Unlike the path-based variants, this stores the copied bitmap on the app info.
                // isCopyBitmap is always true, so every successful load updates it.
                onBitmap.accept(bitmap);
            }

            @Override
            public int getPlaceholderRes() {
                return defaultDrawable;
            }

            @Override
            public boolean isBackground() {
                return background;
            }

            @Override
            public boolean isRounded() {
                return rounded;
            }

            @Override
            public boolean isTransitionEnabled() {
                // As in the path variants, transitions follow GlideRequestHelper.isCacheable.
                return GlideRequestHelper.isCacheable(this);
            }

            @Override
            public boolean isCopyBitmap() {
                return true;
            }

            @Override
            public @Nullable
            String getResource() {
                return iconPath;
            }

            @Override
            public int getErrorRes() {
                return GlideRequestHelper.getRequestType(this);
            }
        }, view, listener);
    }

    /** The grid's form: the round icon of a cloned app (shortcut.AppInfo) as view's background. */
    public static void setUseAppIconAsRoundBackground(Context context, @NonNull com.mibelor.dualaid.shortcut.AppInfo info,
                                                      @NonNull ImageView view, @Nullable String defaultDrawable1,
                                                      @Nullable ImageLoadingListener listener) {
        // This reads info.getIconPath(), while the shortcut setImageDrawable overload above reads
        // getAppIconPath. Both paths store the copy through setIcon.
        setAppIconDrawable(context, info.getIconPath(), info::setIcon, view,
                ResourceUtil.getIdOfDrawable(context, defaultDrawable1), true, true, listener);
    }
}
