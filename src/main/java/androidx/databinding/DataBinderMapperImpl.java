package androidx.databinding;

import android.view.View;

import com.android.app.cloudPhone.base.R;
import com.android.app.cloudPhone.base.databinding.ActivityMainFolderBindingImpl;

/**
 * The app's binder mapper (the data-binding compiler makes it for each app): the binding class of
 * each layout that has one (com.android.app.cloudPhone.base.databinding). The sub folder and
 * data-binding layouts join once their bindings build (they need androidx.constraintlayout).
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_main_folder) {
            return new ActivityMainFolderBindingImpl(component, view);
        }
        return null;
    }
}
