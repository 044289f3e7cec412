/*
 * Draws a vertical index strip that splits its height into equal rows, one per index character,
 * draws each character centered in its row, and reports which row a finger is on. onMeasure
 * derives the row height from the measured height, drawing uses it for baselines, and
 * dispatchTouchEvent divides the touch y by it to pick an index. The listener hears each newly
 * chosen character with its position and is told when the finger lifts, at which point the
 * selection is cleared.
 */
package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引view
 */
public class IndexView extends View {

	// 默认索引：热门、A-Z 和 #
	private char[] indexes = new char[]{'热','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','#'};
	// 每个item的高度
	private int itemHeight;

	private int viewWidth;
	private int viewHeight;
	/**
	 * Last character reported to the listener; 0 means nothing is chosen.
	 */
	private char chosenLetter;

	private int textColor = Color.parseColor("#000000");
	/**
	 * In dp; Chinese characters are drawn 2dp smaller.
	 */
	private int textSize = 10;

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public IndexView(Context context) {
		this(context, null);
	}

	public IndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IndexView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The row height follows the new array only after the next measure pass.
	 */
	public void setIndexs(char[] indexs){
		this.indexes = indexs;
	}

	/**
	 * 监听字母的变化
	 */
	private LetterListener listener;

	public void setmListener(LetterListener listener) {
		this.listener = listener;
	}

	public void setChosenLetter(char chosenLetter) {
		this.chosenLetter = chosenLetter;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Integer division: a 570px height with 28 entries gives 20px rows, leaving 10px unused
		// below the last row.
		itemHeight = viewHeight / indexes.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawIndexes(canvas);
	}

	private void drawIndexes(Canvas canvas) {
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < indexes.length; i++) {
			paint.setColor(textColor);
			// Ideographs such as the default 热 entry get the smaller size to fit the row.
			if (isChineseChar(indexes[i])){
				paint.setTextSize(dpToPx(textSize - 2));
			}else {
				paint.setTextSize(dpToPx(textSize));
			}
			// 每个字符绘制在所在item中垂直居中的基线上
			canvas.drawText(indexes, i, 1,
					viewWidth / 2,
					(i+1)*itemHeight-(itemHeight-paint.getTextSize())/2,
					paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float y = event.getY();
		// Touches above the top map to the first row; the bottom is clamped per index below.
		if (y < 0)
			y = 0;
		char letter;
		int index;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Example: y = 45 with 20px rows gives index 2, which is 'B' in the default array.
				index = (int) (y / itemHeight);
				if (indexes.length > 0 && index >= indexes.length)
					index = indexes.length - 1;
				chosenLetter = indexes[index];
				if (listener != null) {
					listener.onLetterChanged(chosenLetter, index);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				index = (int) (y / itemHeight);
				if (indexes.length > 0 && index >= indexes.length)
					index = indexes.length - 1;
				letter = indexes[index];
				// Moving within the same row neither re-notifies nor redraws.
				if (letter != chosenLetter) {
					chosenLetter = letter;
					if (listener != null) {
						listener.onLetterChanged(chosenLetter, index);
					}
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				// After the finger lifts, no character is chosen.
				chosenLetter = 0;
				invalidate();
				if (listener != null) {
					listener.onTouchReleased();
				}
				break;
		}
		// Consuming every event keeps the later moves and the up event coming to this view.
		return true;
	}

	protected int dpToPx(int sp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				sp,
				getResources().getDisplayMetrics()
		);
	}

	public static boolean isChineseChar(char ch){
		// Matches one character in the CJK Unified Ideographs range U+4E00 to U+9FA5.
		return String.valueOf(ch).matches("[\u4E00-\u9FA5]");
	}


	/**
	 * onLetterChanged gets the character and its position in the index array.
	 */
	public interface LetterListener {
		void onLetterChanged(char letter,int i);
		void onTouchReleased();
	}

}
