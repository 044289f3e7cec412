package com.mibelor.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * The app's entry to Glide: with(context) gives the requests of that context, load(...) what to
 * load, and a request ends in into(view), preload() or submit().
 */
public final class GlideHelper {
    private final RequestManager manager;

    private GlideHelper(RequestManager manager) {
        this.manager = manager;
    }

    public static GlideHelper with(Context context) {
        // Glide.with ties the requests to the lifecycle of the given context.
        return new GlideHelper(Glide.with(context));
    }

    public Request<Bitmap> asBitmap() {
        return new Request<>(manager.asBitmap());
    }

    public Request<File> asFile() {
        return new Request<>(manager.asFile());
    }

    public Request<Drawable> newRequest() {
        return new Request<>(manager.asDrawable());
    }

    public Request<Drawable> load(Object model) {
        return newRequest().load(model);
    }

    /** One load being built. */
    public static final class Request<T> {
        /**
         * Not final: each call keeps the builder that Glide hands back, so the chain continues
         * from it.
         */
        private RequestBuilder<T> builder;

        Request(RequestBuilder<T> builder) {
            this.builder = builder;
        }

        public Request<T> load(Object model) {
            builder = builder.load(model);
            return this;
        }

        public Request<T> listener(final ImageLoadListener<T> listener) {
            // Glide's listener() replaces any earlier listener, so only the last one given is
            // told.
            builder = builder.listener(new RequestListener<T>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                    // The model and target are dropped; the listener only sees the outcome.
                    // Returning true stops Glide from updating the target.
                    return listener.onLoadFailed(e);
                }

                @Override
                public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
                    return listener.onResourceReady(resource);
                }
            });
            return this;
        }

        public void into(ImageView view) {
            builder.into(view);
        }

        public void preload() {
            // Loads into Glide's caches without showing the result anywhere.
            builder.preload();
        }

        public FutureTarget<T> submit() {
            // Waiting on the returned future must not happen on the main thread.
            return builder.submit();
        }
    }
}
