/*
 * Stand-in for androidx.databinding.DataBinderMapper of the data-binding runtime (not served on
 * Maven Central): makes the binding class of a layout for its inflated view.
 */
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    /** The binding of layoutId for its inflated root view, or null when the layout has none. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
