package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The project's ViewPager under the names its guide calls: {@link d} hears the page that became
 * current, and setCurrentItem$2563266 moves to a page with the scroll animation.
 */
public class MyViewPager extends ViewPager {

    /** Told the index of the page that became current. */
    public interface d {
        void a(int index);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(final d listener) {
        // Replaces any listener set before; only the newly selected page is passed on.
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                listener.a(position);
            }
        });
    }

    public void setCurrentItem$2563266(int item) {
        // Always animates the move; setCurrentItem(item, false) would jump to the page instead.
        setCurrentItem(item, true);
    }
}
