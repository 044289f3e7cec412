/*
 * Stand-in for androidx.databinding.DataBindingUtil of the data-binding runtime (not served on
 * Maven Central): inflates a layout and makes its binding through the app's DataBinderMapperImpl
 * (the mapper that the data-binding compiler makes for each app).
 */
package androidx.databinding;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

public class DataBindingUtil {

    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    private DataBindingUtil() {
    }

    /** Inflates the layout as the activity's content and binds it. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, @LayoutRes int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Only the last child is bound; DataBindingUtil binds every child that the layout added.
        return bind(content.getChildAt(content.getChildCount() - 1), layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(View root, int layoutId) {
        return (T) sMapper.getDataBinder(null, root, layoutId);
    }
}
