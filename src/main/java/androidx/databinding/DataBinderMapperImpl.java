package androidx.databinding;

import android.view.View;

import com.android.app.cloudPhone.base.R;
import com.android.app.cloudPhone.base.databinding.ActivityDataBindingBindingImpl;
import com.android.app.cloudPhone.base.databinding.ActivityMainFolderBindingImpl;
import com.android.app.cloudPhone.base.databinding.ActivitySubFolderBindingImpl;

/**
 * The app's binder mapper (the data-binding compiler makes it for each app): the binding class of
 * each layout that has one (com.android.app.cloudPhone.base.databinding).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Each layout id maps to exactly one binding class, so a new layout with data binding needs
     * its own branch here.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_main_folder) {
            return new ActivityMainFolderBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_sub_folder) {
            return new ActivitySubFolderBindingImpl(component, view);
        }
        if (layoutId == R.layout.activity_data_binding) {
            return new ActivityDataBindingBindingImpl(component, view);
        }
        // Any other layout has no binding class in this mapper.
        return null;
    }
}
