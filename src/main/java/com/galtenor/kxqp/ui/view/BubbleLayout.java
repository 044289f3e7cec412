/*
 * Draws a white rounded-rectangle background with a soft shadow behind a RelativeLayout's
 * children. setShadowLayer sets up the paint and the shadow radius, onSizeChanged insets the
 * bubble rectangle by that radius (plus the triangle height on the top or bottom edge), and onDraw
 * fills that rectangle with 4dp corners. The inset is computed only when the size changes, so the
 * radius should be set before layout for the shadow to fit inside the view's bounds.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RelativeLayout;

/**
 * A layout that draws a rounded bubble background
 * with a specified shadow layer
 */
public class BubbleLayout extends RelativeLayout {
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path = new Path();
	private RectF bubbleRect;
	private float triangleHeight;

	boolean triangleUp = true;

	private float shadowRadius = 0;

	public BubbleLayout(Context context) {
		this(context, null);
	}

	public BubbleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A ViewGroup skips onDraw by default; clearing this flag lets the bubble be painted.
		setWillNotDraw(false);
		//requires software layer type to make shadow layer work properly
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setShadowLayer(float shadowRadius) {
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.shadowRadius = shadowRadius;
		// Zero offsets spread the shadow evenly on all sides, in translucent black.
		paint.setShadowLayer(shadowRadius, 0, 0, Color.parseColor("#33000000"));
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = getWidth();
		int height = getHeight();

		Log.d("BubbleLayout", "onSizeChanged: triangleUp="+triangleUp);

		if (triangleUp) {
			// Example: a 200x100 view with radius 8 and triangle height 10 gives the rect (8, 18,
			// 192, 92), leaving the top strip free for the triangle.
			bubbleRect = new RectF(shadowRadius, shadowRadius + triangleHeight, width - shadowRadius, height - shadowRadius);
		} else {
			bubbleRect = new RectF(shadowRadius, shadowRadius, width - shadowRadius, height - shadowRadius - triangleHeight);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		path.reset();
		// The path is rebuilt on every draw so it always follows the current rect; corners are 4dp
		// in both axes.
		path.addRoundRect(bubbleRect, dpToPx(4), dpToPx(4), Path.Direction.CW);
		canvas.drawPath(path, paint);
	}

	public float dpToPx(final float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
	}

}
