/*
 * Glide transformation that blurs a bitmap by first drawing it shrunk by the sampling factor into
 * a pooled bitmap and then blurring that small copy, with RenderScript or, when that throws, a
 * software blur. transform validates the target size and wraps the result for the pool. equals,
 * hashCode and updateDiskCacheKey all derive from radius and sampling, so results for different
 * settings are cached apart.
 */
package image.blur

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.renderscript.RSRuntimeException
import com.bumptech.glide.Glide
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.bumptech.glide.util.Util
import fi.RenderScriptBlur
import fi.SoftwareBlur
import java.security.MessageDigest

class BlurTransformation @JvmOverloads constructor(
    @JvmField val radius: Int = 25,
    @JvmField val sampling: Int = 8
) : Transformation<Bitmap> {

    fun blur(context: Context, pool: BitmapPool, toTransform: Bitmap): Bitmap {
        // The result has the downsampled size, not the source size: a 400×300 source with sampling
        // 8 gives a 50×37 bitmap.
        val width: Int = toTransform.width
        val height: Int = toTransform.height
        // Integer division can give a zero width or height when the source is smaller than
        // sampling, so each side is kept at one pixel or more.
        val bitmap: Bitmap =
            pool[maxOf(1, width / sampling), maxOf(1, height / sampling), Bitmap.Config.ARGB_8888]
        bitmap.density = toTransform.density
        val canvas = Canvas(bitmap)
        // Scaling the canvas by 1/sampling lets the whole source land in the small bitmap, and the
        // filter flag smooths the reduction.
        canvas.scale(1 / sampling.toFloat(), 1 / sampling.toFloat())
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        // Falls back to the software blur when RenderScript fails
        return try {
            RenderScriptBlur.blur(context, bitmap, radius)
        } catch (e: RSRuntimeException) {
            SoftwareBlur.blur(bitmap, radius, true)
        }
    }

    override fun equals(other: Any?): Boolean {
        return other is BlurTransformation && other.radius == radius && other.sampling == sampling
    }

    override fun hashCode(): Int {
        // Equal instances give equal hashes; radius 25 and sampling 8 give 990628649 + 25000 + 80
        // = 990653729.
        return 990628649 + radius * 1000 + sampling * 10
    }

    override fun toString(): String {
        return "BlurTransformation(radius=$radius, sampling=$sampling)"
    }

    override fun transform(
        context: Context, resource: Resource<Bitmap>, outWidth: Int, outHeight: Int
    ): Resource<Bitmap> {
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw IllegalArgumentException(
                "Cannot apply transformation on width: " + outWidth + " or height: "
                        + outHeight + " less than or equal to zero and not Target.SIZE_ORIGINAL"
            )
        }
        val bitmapPool = Glide.get(context).bitmapPool
        val source: Bitmap = resource.get()
        val transformed: Bitmap = blur(context, bitmapPool, source)
        // If blur hands back the source bitmap, the original resource is returned; a new bitmap is
        // wrapped so it can go back to Glide's pool on release.
        return if (source == transformed) {
            resource
        } else BitmapResource.obtain(transformed, bitmapPool)!!
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Radius and sampling are appended with no separator, e.g. radius 25 and sampling 8 end
        // the key in "Blur.1258".
        messageDigest.update(("com.mibelor.glide.transforms.Blur.1$radius$sampling").toByteArray(Key.CHARSET))
    }

    companion object
}
