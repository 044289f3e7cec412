package com.zero.support.common.component;

import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import requests.NavigationRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity of the CommonViewModel screens: makes and caches its view models (attached to it,
 * their messages shown as toasts) and opens the screens that they ask for.
 */
public class CommonActivity extends FragmentActivity {

    /**
     * One entry per view model class, so each is attached and observed only once per activity.
     */
    public final Map<Class<? extends CommonViewModel>, CommonViewModel> viewModels = new HashMap<>();

    public <T extends CommonViewModel> T getViewModel(Class<T> clazz) {
        T viewModel = (T) viewModels.get(clazz);
        if (viewModel == null) {
            // ViewModelProvider gives back the existing instance after a configuration change. It
            // is attached again because this activity is a new one.
            viewModel = new ViewModelProvider(this).get(clazz);
            viewModels.put(viewModel.getClass(), viewModel);
            viewModel.attachActivity(this);
            viewModel.getMessageEvent().observe(this, msg -> {
                // Null messages show no toast.
                if (msg != null) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return viewModel;
    }

    public void handleNavigation(NavigationRequest navigation) {
        // A request with no intent opens nothing.
        if (navigation.getIntent() != null) {
            startActivity(navigation.getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets every cached view model drop its references to this activity.
        for (CommonViewModel viewModel : viewModels.values()) {
            viewModel.destroy();
        }
    }
}
