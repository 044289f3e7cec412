/*
 * Draws a vertical column of index characters in equal-height rows and turns touches on the column
 * into character selections. onMeasure divides the measured height into rows, and onDraw paints
 * each character, highlighting the chosen range. dispatchTouchEvent maps the touch y to a row,
 * stores that character in startLetter, tells the listener and redraws. Lifting the finger clears
 * endLetter, so only the touched character stays highlighted, and then reports the release.
 */
package com.galtenor.kxqp.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.mibelor.dualaid.util.LogUtil

class IndexView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private var width = 0

    private var height = 0

    /**
     * Row height in pixels. onMeasure sets it to height divided by the number of indexes using
     * integer division, so any leftover pixels stay unused at the bottom.
     */
    private var itemHeight = 0

    @JvmField
    var startLetter = 0.toChar()

    @JvmField
    var endLetter = 0.toChar()


    private var indexes =
        charArrayOf('热', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#')

    @JvmField
    var textColor = Color.parseColor("#000000")

    private val textSize = 10

    @JvmField
    var listener: IndexListener? = null

    interface IndexListener {
        fun onIndexReleased()
        /**
         * Receives the touched character and its position in the index array. It is called on
         * every press and whenever a drag reaches a different character.
         */
        fun onIndexChanged(index: Char, location: Int)
    }

    private fun dpToPx(dp: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            resources.displayMetrics
        ).toInt()
    }

    // 绘制字母索引
    private fun drawLetters(canvas: Canvas) {
        val paint = Paint()
        paint.textAlign = Paint.Align.CENTER
        val start = indexes.indexOf(startLetter)
        val end = indexes.indexOf(endLetter)
        LogUtil.debug(
            TAG,
            "drawLetters: itemHeight:$start, $end, $startLetter, $endLetter"
        )
        // A character is highlighted when it lies between start and end inclusive. If end is
        // missing or comes before start, only start is highlighted. For start 'A' and end 'C',
        // positions 1 to 3 are highlighted.
        for (i in indexes.indices) {
            if (start != -1 && end != -1 && i >= start && i <= end) {
                paint.setColor(Color.parseColor("#6542dd"))
            } else if (start != -1 && i == start) {
                paint.color = Color.parseColor("#6542dd")
            } else {
                paint.setColor(textColor)
            }
            paint.textSize = dpToPx(textSize).toFloat()
            // 计算每个字母的绘制位置
            val x = (width / 2).toFloat()
            // The baseline sits at the bottom of the row, raised by half the space the text does
            // not fill. With itemHeight 40 and a text size of 30 px, the first baseline is at 40 -
            // 5 = 35.
            val y = (i + 1) * itemHeight - (itemHeight - paint.textSize) / 2f
            // 绘制字母
            canvas.drawText(indexes, i, 1, x, y, paint)
        }
    }

    fun setRange(startLetter: Char, endLetter: Char) {
        this.startLetter = startLetter
        this.endLetter = endLetter
        invalidate()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        var y = event.y
        if (y < 0) {
            y = 0f
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                val itemIndex = (y / itemHeight).toInt()
                // Rows past the end fall back to the last character. With height 560 and 28
                // characters each row is 20 px, so y = 565 gives 28, which is clamped to 27, the
                // '#'.
                val index = if (indexes.isEmpty() || itemIndex < indexes.size) itemIndex else indexes.size - 1
                startLetter = indexes[index]
                if (listener != null) {
                    listener!!.onIndexChanged(startLetter, index)
                }
                invalidate()
            }

            MotionEvent.ACTION_MOVE -> {
                val itemIndex = (y / itemHeight).toInt()
                val index = if (indexes.isEmpty() || itemIndex < indexes.size) itemIndex else indexes.size - 1
                val letter = indexes[index]
                if (letter != startLetter) {
                    startLetter = letter
                    if (listener != null) {
                        listener!!.onIndexChanged(startLetter, index)
                    }
                    invalidate()
                }
            }

            MotionEvent.ACTION_UP -> {
                // The zero character is not in the index set, so the next draw finds no end and
                // highlights only the last touched character.
                endLetter = 0.toChar()
                invalidate()
                listener?.onIndexReleased()
            }
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawLetters(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        width = MeasureSpec.getSize(widthMeasureSpec)
        height = MeasureSpec.getSize(heightMeasureSpec)
        itemHeight = height / indexes.size
    }

    /**
     * Replacing the array does not recompute itemHeight or request a redraw; both wait for the
     * next measure and draw pass.
     */
    fun setIndexs(indexs: CharArray) {
        indexes = indexs
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    fun setmListener(listener: IndexListener?) {
        this.listener = listener
    }

    companion object {
        private const val TAG = "IndexView"
    }
}
