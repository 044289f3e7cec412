/*
 * A TextView whose touches count as consumed only when they land on a ClickableSpan, so taps on
 * plain text reach the parent. LinkTouchMovement, used as the movement method, checks for a span
 * under ACTION_DOWN and ACTION_UP, selects or clicks it, and sets linkClicked on the LinkTextView.
 * onTouchEvent clears that flag, lets the superclass run the movement method, then returns the
 * flag while linkConsumesTouch is true.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView {
    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    boolean linkClicked;

    boolean linkConsumesTouch = true;

    /**
     * Always reports no focusable content, whatever spans the text holds.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before super runs, so the flag reflects only the current event.
        linkClicked = false;
        boolean handledAccessibility = super.onTouchEvent(event);
        if (linkConsumesTouch) {
            // Example: a tap on plain text leaves linkClicked false, so the event is not consumed.
            return linkClicked;
        }
        return handledAccessibility;
    }

    /**
     * Implementation of a LinkMovementMethod that allows not to consume touches
     */


    public static class LinkTouchMovement extends LinkMovementMethod {
        /**
         * Created on the first getInstance call and shared after that.
         */
        static LinkTouchMovement instance;

        public static LinkTouchMovement getInstance() {
            if (instance == null)
                instance = new LinkTouchMovement();
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();

            // Only down and up are hit-tested; other actions go straight to Touch for scrolling.
            if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts view coordinates into text-layout coordinates, e.g. x 50 with 10 px
                // left padding and no scroll gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                // The first span at the offset is used: ACTION_UP clicks it, and ACTION_DOWN
                // selects its range as press feedback.
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else {
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof LinkTextView)
                        ((LinkTextView) widget).linkClicked = true;
                    return true;
                } else {
                    // With no link, the selection is cleared and Touch still scrolls, but false
                    // tells the caller the event was not consumed.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
