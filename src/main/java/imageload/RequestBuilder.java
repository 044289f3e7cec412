package imageload;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import imagetarget.ResourceTarget;
import imagetarget.ViewTarget;

/**
 * One image request. Each step changes this request and returns it, so a step whose result is not
 * kept still applies.
 */
public class RequestBuilder<T> {

    /**
     * Not final: each Glide step returns the builder to go on with, and it is kept here.
     */
    private com.bumptech.glide.RequestBuilder<T> builder;

    RequestBuilder(com.bumptech.glide.RequestBuilder<T> builder) {
        this.builder = builder;
    }

    public RequestBuilder<T> load(Object model) {
        builder = builder.load(model);
        return this;
    }

    /** A file path or URL. */
    public RequestBuilder<T> loadPath(String path) {
        return load(path);
    }

    public RequestBuilder<T> placeholder(int resId) {
        builder = builder.placeholder(resId);
        return this;
    }

    public RequestBuilder<T> error(int resId) {
        builder = builder.error(resId);
        return this;
    }

    public RequestBuilder<T> listener(final RequestListener<T> listener) {
        // A null listener leaves Glide's request with none.
        builder = builder.listener(listener == null ? null : new com.bumptech.glide.request.RequestListener<T>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target,
                                        boolean isFirstResource) {
                // Whatever the listener returns is passed on; true keeps Glide from giving the
                // target anything.
                return listener.onLoadFailed(e);
            }

            @Override
            public boolean onResourceReady(T resource, Object model, Target<T> target,
                                           DataSource dataSource, boolean isFirstResource) {
                return listener.onResourceReady(resource);
            }
        });
        return this;
    }

    /** 1 turns the fade-in off. */
    public RequestBuilder<T> transition(int type) {
        // Any other value leaves the request as it is.
        if (type == 1) {
            builder = builder.dontAnimate();
        }
        return this;
    }

    public RequestBuilder<T> roundedCorners(int radius) {
        // A radius of 0 or less adds no transform.
        if (radius > 0) {
            builder = builder.transform(new RoundedCorners(radius));
        }
        return this;
    }

    /** Crops to the view's shape first, then rounds the corners of what is left. */
    public RequestBuilder<T> centerCropCorners(int radius) {
        if (radius > 0) {
            // The order matters: the corners are rounded on the cropped edges, not on the original
            // image.
            builder = builder.transform(new CenterCrop(), new RoundedCorners(radius));
        }
        return this;
    }

    /** Loads again when the key (for example a file's modification time) changes. */
    public RequestBuilder<T> signature(long key) {
        // Keys compare by value, so the same number reuses the cached image.
        builder = builder.signature(new ObjectKey(key));
        return this;
    }

    /** Blurs the image; the radius is capped at 25 and 1 or less changes nothing. */
    public RequestBuilder<T> blur(int radius) {
        // For example, 40 becomes 25 and 1 adds nothing. Glide keeps only the last transform set,
        // so blur and rounded corners do not combine.
        int r = Math.min(radius, 25);
        if (r > 1) {
            builder = builder.transform(new Blur(r));
        }
        return this;
    }

    public void into(ImageView view) {
        // Glide clears an earlier request on the same view before starting this one.
        builder.into(view);
    }

    public void intoTarget(final ResourceTarget<T> target) {
        // A CustomTarget with no size loads the image at its own size.
        builder.into(new CustomTarget<T>() {
            @Override
            public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
                target.onResourceReady(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                target.onLoadFailed(errorDrawable);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public void intoViewTarget(final ViewTarget<T> target) {
        // The size is taken from the view once it has been laid out.
        builder.into(new CustomViewTarget<View, T>(target.getView()) {
            @Override
            public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
                target.onResourceReady(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                target.onLoadFailed(errorDrawable);
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /** A blur made by shrinking the image by the radius and drawing it back at its size. */
    private static final class Blur extends BitmapTransformation {
        private final int radius;

        Blur(int radius) {
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            // For example, 1000x600 at radius 10 shrinks to 100x60. max keeps images smaller than
            // the radius at least 1 px.
            int w = Math.max(1, toTransform.getWidth() / radius);
            int h = Math.max(1, toTransform.getHeight() / radius);
            Bitmap small = Bitmap.createScaledBitmap(toTransform, w, h, true);
            // Filtering on the way back up gives the blur. outWidth and outHeight are not used, so
            // the size is the input's.
            return Bitmap.createScaledBitmap(small, toTransform.getWidth(), toTransform.getHeight(), true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The radius is part of the key so each radius is cached apart. The key has to agree
            // with equals and hashCode.
            messageDigest.update(("imageload.Blur" + radius).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Blur && ((Blur) o).radius == radius;
        }

        @Override
        public int hashCode() {
            return ("imageload.Blur" + radius).hashCode();
        }
    }
}
