/*
 * An EditText that draws each character centred in its own column out of six, with a thin
 * separator line at each filled column's left edge, instead of the normal text layout. When the
 * field is empty it falls back to the default drawing, so only the hint shows. A
 * SpacedTextWatcher, attached while the view is constructed, rewrites any input to its letters and
 * digits and shows a toast when something was removed. onMeasure substitutes five sixths of the
 * screen width and two line heights where the parent gives only an upper bound.
 */
package com.mibelor.dualaid.ad.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.ToastHelper;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * EditText with space between its text.
 */
public class SpacedEditText extends EditText {
    public Paint textPaint;
    public Paint linePaint;
    // height of single character
    public int lineHeight;
    // Cache of the text's size
    public float textSize;
    // Offset of text baseline to bottom
    public int baselineOffset;
    // Width of single character
    public int charWidth;
    // Horizontal offset between the ends of a separator line
    public int lineWidth;
    public int screenWidth;
    public Context context;

    public SpacedEditText(Context context) {
        this(context, null);
    }

    public SpacedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpacedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints();
    }

    public final void initPaints() {
        // getPaint returns the view's own paint, so the size and colour changes in onDraw apply to
        // the default hint drawing too; onDraw resets them before each use.
        textPaint = getPaint();
        linePaint = new Paint(textPaint);
        linePaint.setColor(this.context.getResources().getColor(R.color.share_edit_hint_bg));

        // no cursor.
        setCursorVisible(false);

        Rect singleCharRect = new Rect();

        // When a hint is set, its first character is measured as the reference glyph.
        CharSequence hint = this.getHint();
        // The hint is read once, in the constructor, so only a hint from the layout attributes is
        // measured. Without one the rect stays empty and charWidth is 0.
        if (!TextUtils.isEmpty(hint)) {
            textPaint.getTextBounds(hint.toString(), 0, 1, singleCharRect);
        }

        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        lineHeight = metrics.bottom - metrics.top;

        //Save the emphasized text's size
        textSize = textPaint.getTextSize();

        // Baseline's offset from bottom
        baselineOffset = (int)(lineHeight * 1.5f);

        // Scaled by 1.5 to match the enlarged text size used when characters are drawn.
        charWidth = (int)(singleCharRect.width() * 1.5);

        screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        lineWidth = 3;
        addTextChangedListener(new SpacedTextWatcher(this));
    }

    public final String stripNonAlphanumeric(String original) throws PatternSyntaxException {
        // Removes everything except ASCII letters and digits; "ab-12 c" becomes "ab12c".
        return Pattern.compile("[^a-zA-Z0-9]").matcher(original).replaceAll("").trim();
    }

    @Override
    public void onDraw(Canvas canvas) {
        CharSequence text = this.getText();
        int length = text.length();
        if (length == 0) {

            //set hint style
            textPaint.setTextSize(textSize);
            textPaint.setColor(this.context.getResources().getColor(R.color.share_edit_hint_bg));
            // Only the empty state uses the default drawing; with text present super.onDraw is
            // skipped, so the standard text and cursor are not drawn.
            super.onDraw(canvas);
            return;
        }

        String textString = text.toString();

        if (!TextUtils.isEmpty(textString)) {
            //set inputted text style
            textPaint.setTextSize(textSize * 1.5f);
            textPaint.setColor(this.context.getResources().getColor(R.color.app_title_black));
            for (int i = 0; i < length; i++) {
                /*
                    6 columns, one text and one line within each column.

                    Ax & Ay:  the location of text
                    Ax : centre of column - (charWidth / 2)
                    Ay : getMeasuredHeight() - baseLineOffset / 2

                    Bx & By: start point of line
                    Bx : measuredWidth * i / 6
                    By : 0

                    Cx & Cy: end point of line
                    Cx :  measuredWidth * i / 6 + lineWidth
                    Cy : getMeasuredWidth()
                   */
                canvas.drawText(
                        String.valueOf(textString.charAt(i)),
                        //6 columns
                        (getMeasuredWidth() / 12) * (i * 2 + 1) - (charWidth / 2),
                        getMeasuredHeight() - (baselineOffset / 2),
                        textPaint);

                // The line runs from x = w·i/6 at the top to 3px further right, so it leans
                // slightly.
                canvas.drawLine(
                        getMeasuredWidth() * i / 6, 0,
                        (getMeasuredWidth() * i / 6 + lineWidth), getMeasuredWidth(),
                        linePaint
                );
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super runs first, so when both modes are EXACTLY its measured size is kept unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            // With a screen width of 1080 an AT_MOST width becomes 900px.
            setMeasuredDimension(screenWidth * 5 / 6, lineHeight * 2);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(screenWidth * 5 / 6, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, lineHeight * 2);
        }
    }

    public class SpacedTextWatcher implements TextWatcher {

        public EditText editText;

        public SpacedTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String token = editText.getText().toString();
            String cleanString = stripNonAlphanumeric(token.toString());


            String tokenString = token;
            if(!tokenString.equals(cleanString)){
                // setText fires this method again, but the cleaned text already equals its own
                // cleaned form, so the second pass changes nothing and the recursion stops.
                editText.setText(cleanString);
                // Setting the text moves the cursor, so it is put back at the end.
                editText.setSelection(cleanString.length());
                ToastHelper.showToastResource(context, R.string.shared_toast_edit_fail, ToastHelper.duration);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }



    /**
     * All three switches move together; false stops touch focus, so the field no longer opens for
     * typing by tap.
     */
    public void setTouchMode(boolean touchMode){
        this.setClickable(touchMode);
        this.setFocusable(touchMode);
        this.setFocusableInTouchMode(touchMode);
    }
}
