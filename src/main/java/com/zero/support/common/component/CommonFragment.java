/*
 * Fragment base that caches its CommonViewModel instances and connects one RequestViewModel to the
 * Android framework. onCreate creates the RequestViewModel first and observes its permission,
 * activity-start and navigation queues. It turns them into permission requests,
 * startActivityForResult calls with request code 100, or a hand-off to a CommonActivity host.
 * Results with code 100 come back through onActivityResult and onRequestPermissionsResult and go
 * to that same RequestViewModel. Every model obtained through getViewModel is attached to the
 * request model and to this fragment, and its messages are shown as toasts. onDestroy destroys
 * every cached model.
 */
package com.zero.support.common.component;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import requests.ActivityRequest;
import requests.NavigationRequest;
import requests.PermissionHelper;
import requests.PermissionRequest;
import requests.ResultEvent;

import java.util.HashMap;
import java.util.Map;

public class CommonFragment extends Fragment {
    /**
     * Keyed by each model's runtime class; getViewModel adds entries and findViewModel only reads
     * them.
     */
    public final Map<Class<? extends CommonViewModel>, CommonViewModel> viewModels = new HashMap<>();

    public <T extends CommonViewModel> T getViewModel(Class<T> clazz) {
        // The cache is checked first so that each class is wired and observed only once. Calling
        // observeViewModel a second time would add duplicate observers.
        T viewModel = (T) viewModels.get(clazz);
        if (viewModel == null) {
            ViewModelProvider provider = new ViewModelProvider(this);
            viewModel = provider.get(clazz);
            viewModels.put(viewModel.getClass(), viewModel);
            // The put comes first, so a RequestViewModel receives itself here. Other models find
            // it only because onCreate has already cached it; otherwise they get null.
            viewModel.attachRequest(findViewModel(RequestViewModel.class));
            viewModel.attachFragment(this);
            observeViewModel(viewModel);
        }
        return viewModel;
    }

    public final void observeViewModel(CommonViewModel viewModel) {
        viewModel.getMessageEvent().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String data) {
                if (data != null) {
                    showToast(data);
                }
            }
        });
        viewModel.getResultEvent().observe(this, new Observer<ResultEvent>() {
            @Override
            public void onChanged(@Nullable ResultEvent data) {

            }
        });
    }

    public void handleNavigation(NavigationRequest navigation) {
        FragmentActivity activity = requireActivity();
        // If the host is not a CommonActivity, the navigation request is dropped. requireActivity
        // throws when the fragment is detached.
        if (activity instanceof CommonActivity) {
            ((CommonActivity) activity).handleNavigation(navigation);
        }
    }

    public void showToast(String msg) {
        if (getContext() != null) {
            // Concatenating with an empty string turns a null message into the text "null".
            Toast.makeText(getContext(), "" + msg, Toast.LENGTH_SHORT).show();
        }
    }

    public <T extends CommonViewModel> T findViewModel(Class<T> clazz) {
        return (T) viewModels.get(clazz);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the code this fragment uses for startActivityForResult and permission requests;
        // other codes are ignored here.
        if (requestCode == 100) {
            RequestViewModel requestvm = findViewModel(RequestViewModel.class);
            if (requestvm != null) {
                requestvm.dispatchActivityResult(resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must be the first getViewModel call, so that later models can find this instance
        // and attach it.
        RequestViewModel requestViewModel = getViewModel(RequestViewModel.class);
        requestViewModel.getPermissionRequests().observe(this, new Observer<PermissionRequest>() {
            @Override
            public void onChanged(PermissionRequest data) {
                if (data == null) {
                    return;
                }
                PermissionHelper.requestPermissions(requestViewModel, 100, data.getPermissions());
            }
        });
        requestViewModel.getStartActivityRequests().observe(this, new Observer<ActivityRequest>() {
            @Override
            public void onChanged(ActivityRequest data) {
                if (data == null) {
                    return;
                }
                // The result returns to onActivityResult under code 100 and is routed to
                // requestViewModel.
                startActivityForResult(data.getIntent(), 100);
            }
        });
        requestViewModel.getNavigationEvents().observe(this, new Observer<NavigationRequest>() {
            @Override
            public void onChanged(NavigationRequest data) {
                if (data == null) {
                    return;
                }
                handleNavigation(data);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every cached model, the RequestViewModel included, gets destroy here, in addition to the
        // ViewModelStore clearing that triggers onCleared.
        for (CommonViewModel viewModel : viewModels.values()) {
            viewModel.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        return super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results follow the same code-100 route into the request model.
        if (requestCode == 100) {
            RequestViewModel requestvm = findViewModel(RequestViewModel.class);
            if (requestvm != null) {
                requestvm.dispatchPermissionResult(permissions, grantResults);
            }
        }
    }


}
