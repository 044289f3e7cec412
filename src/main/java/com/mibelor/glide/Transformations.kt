package com.mibelor.glide

import android.graphics.Bitmap
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import image.blur.BlurTransformation

/**
 * The bitmap transformations GlideImageLoader applies.
 */
object Transformations {
    @JvmStatic
    fun roundedCorners(radius: Int): Transformation<Bitmap> = RoundedCorners(radius)

    @JvmStatic
    fun centerCrop(): Transformation<Bitmap> = CenterCrop()

    @JvmStatic
    fun blur(radius: Int): Transformation<Bitmap> = BlurTransformation(radius, 1)
}
