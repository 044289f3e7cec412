package skin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Applies the skin's colours and drawables to views. The name argument says which element of the
 * skin is being set; a null view is skipped.
 */
public class SkinUtil {

    public static void setBgDrawable(View view, Drawable drawable, String name) {
        if (view == null) {
            return;
        }
        view.setBackground(drawable);
    }

    public static void setBgColor(View view, int color, String name) {
        if (view == null) {
            return;
        }
        view.setBackgroundColor(color);
    }

    public static void setTextColor(TextView view, int color, String name) {
        if (view == null) {
            return;
        }
        view.setTextColor(color);
    }

    public static void setImageSrc(ImageView view, Drawable drawable, String name) {
        if (view == null) {
            return;
        }
        view.setImageDrawable(drawable);
    }

    public static void setVisiable(View view, int visibility) {
        if (view == null) {
            return;
        }
        view.setVisibility(visibility);
    }

    /** Adds the given amounts to the view's margins. */
    public static void setMarginDiff(View view, int left, int top, int right, int bottom) {
        // A parent whose layout params carry no margins leaves the view untouched.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(params.leftMargin + left, params.topMargin + top,
                params.rightMargin + right, params.bottomMargin + bottom);
        // The params are set again so the changed margins take effect in the next layout.
        view.setLayoutParams(params);
    }
}
