/*
 * Wraps a Glide RequestBuilder in a chainable loader. Each option method replaces the held builder
 * with the one Glide returns and hands back this same loader, so options accumulate in call order.
 * The builder may be null; then every option is a no-op, and the into overloads log and return
 * null. A load ends with into, submit or preload, whose Glide target is wrapped in FutureAdapter
 * so callers get one handle type. Only a FutureTarget delegate, such as submit() returns, supports
 * cancel, isDone and get.
 */
package com.mibelor.glide

import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.mibelor.glide.target.LoadTarget
import com.mibelor.glide.target.LoadViewTarget
import java.util.concurrent.TimeUnit

class GlideImageLoader<R> {
    /**
     * Reassigned from each Glide call's result. A null builder stays null because every call goes
     * through ?.
     */
    private var builder: RequestBuilder<R>?

    constructor(builder: RequestBuilder<R>?) {
        this.builder = builder
    }

    fun loadUrl(url: String?): GlideImageLoader<R> {
        builder = builder?.load(url)
        return this
    }

    fun loadResId(id: Int?): GlideImageLoader<R> {
        builder = builder?.load(id)
        return this
    }

    fun loadModel(model: Any?): GlideImageLoader<R> {
        builder = builder?.load(model)
        return this
    }

    /**
     * A radius of 0 or less is ignored rather than passed to Glide.
     */
    fun roundCorners(radius: Int): GlideImageLoader<R> {
        if (radius > 0) {
            builder = builder?.transform(Transformations.roundedCorners(radius))
        }
        return this
    }

    fun roundCornersCropped(radius: Int): GlideImageLoader<R> {
        if (radius > 0) {
            // Both transformations go into one transform call and apply in the listed order.
            builder = builder?.transform(Transformations.centerCrop(), Transformations.roundedCorners(radius))
        }
        return this
    }

    /**
     * The radius is capped at 25; values of 1 or less leave the request unchanged.
     */
    fun blur(radius: Int): GlideImageLoader<R> {
        // For example, blur(40) uses 25 and blur(10) uses 10, while blur(1) or blur(-3) adds no
        // transformation.
        val rad = Math.min(radius, 25)
        if (rad > 1) {
            builder = builder?.transform(Transformations.blur(rad))
        }
        return this
    }

    /**
     * type:
     * 1: DiskCacheStrategy.NONE,
     * 2: DiskCacheStrategy.DATA,
     * 3: DiskCacheStrategy.RESOURCE,
     * 4: DiskCacheStrategy.ALL
     */
    fun diskCacheStrategy(type: Int): GlideImageLoader<R> {
        // Any type outside 1 to 4, such as 0 or 5, leaves the builder's current disk cache setting
        // untouched.
        val strategy = when (type) {
            1 -> DiskCacheStrategy.NONE
            2 -> DiskCacheStrategy.DATA
            3 -> DiskCacheStrategy.RESOURCE
            4 -> DiskCacheStrategy.ALL
            else -> null
        }
        if (strategy != null) {
            builder = builder?.diskCacheStrategy(strategy)
        }
        return this
    }

    fun placeholder(id: Int): GlideImageLoader<R> {
        builder = builder?.placeholder(id)
        return this
    }

    fun signature(k: Any?): GlideImageLoader<R> {
        // Null keys are skipped. Otherwise ObjectKey makes the key object's equals and hashCode
        // part of Glide's cache key, so a changed key forces a fresh load.
        if (k != null) {
            builder = builder?.signature(ObjectKey(k))
        }
        return this
    }

    fun error(id: Int): GlideImageLoader<R> {
        builder = builder?.error(id)
        return this
    }

    fun setListener(lis: ImageLoadListener<R>?): GlideImageLoader<R> {
        // A null listener is ignored, which leaves any earlier listener in place.
        if (lis != null) {
            builder = builder?.listener(ListenerAdapter(lis))
        }
        return this
    }

    fun into(target: ImageView?): RequestHandle? {
        if (builder == null) {
            Log.e("ImageLoader", "builder is null.")
            return null
        }
        if (target == null) {
            Log.e("ImageLoader", "target is null.")
            return null
        }
        // An ImageView target yields a ViewTarget, not a FutureTarget, so the returned handle
        // reports false from cancel, isCancelled and isDone and null from get.
        return FutureAdapter(builder?.into(target))
    }

    fun into(target: LoadViewTarget<R>): RequestHandle? {
        if (builder == null) {
            Log.e("ImageLoader", "builder is null.")
            return null
        }
        val bTarget = builder?.into(TargetViewAdapter(target, target.getView()))
        return FutureAdapter(bTarget)
    }

    fun into(target: LoadTarget<R>): RequestHandle? {
        if (builder == null) {
            Log.e("ImageLoader", "builder is null.")
            return null
        }
        val delegate = builder?.into(SimpleTargetAdapter(target))
        return FutureAdapter(delegate)
    }

    fun submit(): RequestFuture<R> {
        // With a null builder the adapter holds null, so get returns null instead of throwing.
        return FutureAdapter(builder?.submit())
    }

    fun preload(): RequestHandle? {
        return FutureAdapter<R>(builder?.preload())
    }

    /**
     * Forwards to the Glide target only when it is a FutureTarget. Any other target, or null,
     * answers false to every status query and null from get.
     */
    private class FutureAdapter<T>
        (private val delegate: Target<T>?) : RequestFuture<T> {

        override fun cancel(mayInterruptIfRunning: Boolean): Boolean {
            return if (delegate is FutureTarget<*>) {
                delegate.cancel(mayInterruptIfRunning)
            } else false
        }

        override fun isCancelled(): Boolean {
            return if (delegate is FutureTarget<*>) {
                delegate.isCancelled
            } else false
        }

        override fun isDone(): Boolean {
            return if (delegate is FutureTarget<*>) {
                delegate.isDone
            } else false
        }

        /**
         * Blocks until the load finishes. Interruption, execution failure and Glide's refusal to
         * block on the main thread are all logged and returned as null, so null does not
         * distinguish a failed load from an unsupported target.
         */
        override fun get(): T? {
            return try {
                (delegate as? FutureTarget<T>)?.get()
            } catch (e: Exception) {
                Log.e("Glide", "RequestBuilder get: $e")
                null
            }
        }

        /**
         * Same handling as get(), with a timeout also reported as null.
         */
        override fun get(timeout: Long, unit: TimeUnit): T? {
            return try {
                (delegate as? FutureTarget<T>)?.get(timeout, unit)
            } catch (e: Exception) {
                Log.e("Glide", "RequestBuilder get $timeout $unit: $e")
                null
            }
        }
    }

    /**
     * The callback's Boolean is returned to Glide unchanged; in Glide, true means the event was
     * handled and the target is not updated.
     */
    private class ListenerAdapter<R>(private val callback: ImageLoadListener<R>) : RequestListener<R> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any,
            target: Target<R>,
            isFirstResource: Boolean,
        ): Boolean {
            return callback.onLoadFailed(e)
        }

        override fun onResourceReady(
            resource: R,
            model: Any,
            target: Target<R>,
            dataSource: DataSource,
            isFirstResource: Boolean,
        ): Boolean {
            // GIF results are wrapped before reaching the callback, so R must accept a
            // com.mibelor.glide.GifDrawable or the cast fails at the use site.
            val result: R = if (resource is GifDrawable) {
                com.mibelor.glide.GifDrawable(resource) as R
            } else {
                resource
            }
            return callback.onResourceReady(result)
        }
    }
}
