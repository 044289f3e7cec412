/*
 * Measures like an ordinary LinearLayout, but first rewrites the height spec so the content is
 * never taller than the screen height minus 48dp.
 */
package com.android.app.module.branolio

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import kotlin.math.min
import kotlin.ranges.coerceAtLeast

class BranoLioDialogContent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    LinearLayout(context, attrs) {
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {
        // Cap the height at the screen height minus 48dp, and at the parent's limit when one is given
        val availableHeightPx = (
            (resources.configuration.screenHeightDp - 48).coerceAtLeast(1) *
                resources.displayMetrics.density
        ).toInt()
        // An UNSPECIFIED spec carries no usable size, so only the screen bound applies; e.g. 800dp
        // screen at density 2 gives (800-48)*2 = 1504px.
        val constrainedHeightSpec = if (View.MeasureSpec.getMode(heightMeasureSpec) ==
            View.MeasureSpec.UNSPECIFIED
        ) {
            View.MeasureSpec.makeMeasureSpec(availableHeightPx, View.MeasureSpec.AT_MOST)
        } else {
            // Even an EXACTLY spec becomes AT_MOST here, so children may measure shorter than the
            // parent asked.
            View.MeasureSpec.makeMeasureSpec(
                min(
                    availableHeightPx,
                    View.MeasureSpec.getSize(heightMeasureSpec)
                ),
                View.MeasureSpec.AT_MOST
            )
        }
        super.onMeasure(widthMeasureSpec, constrainedHeightSpec)
    }
}
