/*
 * Builds badged launcher icons and caches bitmaps. loadBitmap turns an Int resource id, a
 * Drawable, a Bitmap, a URL string or a File into a Bitmap. composeBadgedIcon draws that icon onto
 * a new bitmap, then stretches a badge resource over it, then writes the number appId + 1 on top.
 * saveBitmapToCache writes any bitmap as a PNG into the app cache directory and returns the file.
 * Load failures surface as IllegalArgumentException, and write failures surface as
 * IllegalStateException.
 */
package com.android.app.alone.producer.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import com.mibelor.dualaid.GameUtil
import com.mibelor.dualaid.ui.MJBManager
import com.mibelor.dualaid.util.LogUtil
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class IconMergeUtility {

    companion object {
        private val TAG = "IconMergeUtility"

        /**
         * 创建虚拟应用带有数字的icon
         *
         * @param context
         * @param mainIcon 应用图标
         * @param badgeResId 带数字的角标图片
         * @param appId 应用实例ID，角标中显示 appId + 1
         * @param badgeColor 角标中数字的颜色
         *
         * @return 图层合成后的bitmap
         *
         * 本方法调用后，请及时调用 recycle() 释放 Bitmap
         */
        fun composeBadgedIcon(
            context: Context,
            mainIcon: Any,
            badgeResId: Int,
            appId: Int,
            badgeColor: Int
        ): Bitmap {
            // loadBitmap throws for an unsupported or unreadable source, so composition stops with
            // IllegalArgumentException rather than drawing over an empty icon.
            val appIconBitmap = loadBitmap(context, mainIcon)
            // If the badge resource cannot be decoded, the unbadged icon is returned as is. When
            // mainIcon was a Bitmap, that is the caller's own object, so recycling the result
            // recycles it too.
            val badgeBitmap = BitmapFactory.decodeResource(context.resources, badgeResId) ?: return appIconBitmap

            // The result has the icon's size and config, so the source icon is only read and never
            // drawn into.
            val resultBitmap = Bitmap.createBitmap(
                appIconBitmap.width, appIconBitmap.height, appIconBitmap.config
            )
            val canvas = Canvas(resultBitmap)
            val paint = Paint()

            // 绘制应用图标
            canvas.drawBitmap(appIconBitmap, 0f, 0f, paint)

            // 缩放并绘制徽章
            val scaledBadge =
                Bitmap.createScaledBitmap(badgeBitmap, appIconBitmap.width, appIconBitmap.height, true)
            canvas.drawBitmap(scaledBadge, 0f, 0f, paint)
            // The scaled copy is needed only for this one draw, so it is freed right away.
            scaledBadge.recycle()

            // 绘制数字
            paint.textSize = appIconBitmap.width * 0.2f
            paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            paint.color = badgeColor
            val bounds = Rect()
            // Text size is a fifth of the icon width. For a 100 px icon that is 20 px, and appId 2
            // gives the text "3".
            val text = (appId + 1).toString()
            paint.getTextBounds(text, 0, text.length, bounds)
            // Variants E, B, D and F place the number at 85% of the icon's width and height. Every
            // other variant uses 80%.
            val textScale = if(!MJBManager.isVariantE() && !MJBManager.isVariantB() && !MJBManager.isVariantD() && !MJBManager.isVariantF()) 0.8f else 0.85f
            // bounds.height() / 2 is integer division. For a 100 px icon at scale 0.8 with a text
            // height of 15, the left edge is 80 - 7 = 73 and the baseline is 80 + 7 = 87.
            canvas.drawText(
                text,
                appIconBitmap.width * textScale - bounds.height() / 2,
                appIconBitmap.height * textScale + bounds.height() / 2,
                paint
            )

            return resultBitmap
        }

        fun loadBitmap(context: Context, source: Any): Bitmap {
            LogUtil.debug(TAG, "getBitmapFromSource: $source")
            return when (source) {
                is Int -> BitmapFactory.decodeResource(context.resources, source)
                    ?: throw IllegalArgumentException("Resource not found")

                is android.graphics.drawable.Drawable -> {
                    GameUtil.drawableToBitmap(source)
                }

                is Bitmap -> {
                    source
                }

                is String -> {
                    // The download runs on the calling thread. Android rejects network access on
                    // the main thread, and that exception is not an IOException, so it is not
                    // caught here.
                    try {
                        val url = URL(source)
                        val connection = url.openConnection() as HttpURLConnection
                        connection.doInput = true
                        connection.connect()
                        val input = connection.inputStream
                        val bitmap = BitmapFactory.decodeStream(input)
                        input.close()
                        connection.disconnect()
                        bitmap
                            ?: throw IllegalArgumentException("Failed to load image from URL")
                    } catch (e: IOException) {
                        throw IllegalArgumentException("Failed to load image from URL", e)
                    }
                }

                is File -> {
                    BitmapFactory.decodeFile(source.absolutePath)
                        ?: throw IllegalArgumentException("Failed to load image from File")
                }

                else -> throw IllegalArgumentException("Unsupported source type")
            }
        }

        fun saveBitmapToCache(context: Context, bitmap: Bitmap, filename: String): File {
            val file = File(context.cacheDir, filename)
            try {
                // use closes the stream even if compress throws. An existing file with the same
                // name is truncated and overwritten. PNG is lossless, so the quality value of 100
                // has no effect.
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                }
                return file
            } catch (e: IOException) {
                throw IllegalStateException("Could not write bitmap to file", e)
            }
        }
    }
}
