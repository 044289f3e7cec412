/*
 * Routes link taps through LinkTouchMethod. A DOWN over a ClickableSpan selects that span, an UP
 * calls its onClick, and either one flags the view. With consumeLinkTouch set, the view claims a
 * touch only when that flag is raised, so taps on plain text fall through to the parent.
 */
package com.mibelor.dualaid.ad.banner;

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

/**
 * 只在点中链接时才消费触摸事件的TextView，配合LinkTouchMethod使用
 */
public class LinkTextView extends TextView {

    /**
     * When false, onTouchEvent returns the normal TextView result.
     */
    public boolean consumeLinkTouch = true;
    public boolean linkClicked;

    public LinkTextView(Context context) {
        super(context);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Cleared before dispatch so only this event's hit counts; LinkTouchMethod sets it during
        // super.onTouchEvent.
        linkClicked = false;
        boolean result = super.onTouchEvent(event);
        return consumeLinkTouch ? linkClicked : result;
    }

    @Override
    public boolean hasFocusable() {
        // Never reports focusable content, so a containing list does not treat the row as holding
        // focusable children.
        return false;
    }

    public static class LinkTouchMethod extends LinkMovementMethod {
        public static LinkTouchMethod instance;

        public LinkTouchMethod() {
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP
                    || action == MotionEvent.ACTION_DOWN) {
                // Maps the touch point into text coordinates by removing padding and adding
                // scroll, then to a line and a character offset.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    if (widget instanceof LinkTextView) {
                        ((LinkTextView) widget).linkClicked = true;
                    }
                    return true;
                } else {
                    // Off-link touches clear the selection and still reach Touch for scrolling,
                    // but return false.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    return false;
                }
            }
            return Touch.onTouchEvent(widget, buffer, event);
        }

        public static LinkTouchMethod obtain() {
            // Lazily creates one shared instance and reuses it.
            if (instance == null) {
                instance = new LinkTouchMethod();
            }
            return instance;
        }
    }
}
