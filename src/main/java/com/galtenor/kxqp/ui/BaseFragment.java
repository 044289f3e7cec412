/*
 * Base fragment that keeps its attach context, its container id and a global config value, and
 * restores its hidden or shown state after being recreated. The config value read in onCreateView
 * is read again on each onResume, and onConfigChanged runs only when the two differ. A visibility
 * hint calls onVisible only after the view has been created. onVisible then calls onResume
 * directly, so the config comparison runs again.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mibelor.dualaid.swipe.BaseGlobalConfig;

public class BaseFragment extends Fragment {

    public int configValue;

    public Context context;

    public BaseFragment fragment;

    public boolean created;

    public int containerId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;

        // 恢复保存时的显示/隐藏状态
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            FragmentTransaction mFragTransaction = getFragmentManager().beginTransaction();
            if (isHidden) {
                mFragTransaction.hide(this);
            } else {
                mFragTransaction.show(this);
            }
            mFragTransaction.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container != null) {
            containerId = container.getId();
        }
        // context was set in onAttach, which runs before onCreateView.
        configValue = BaseGlobalConfig.getConfigValue(context);
        created = true;
        checkVisible();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        int newConfigValue = BaseGlobalConfig.getConfigValue(context);
        // If the value is unchanged, for example 3 both times, onConfigChanged is not called.
        if (newConfigValue != configValue) {
            configValue = newConfigValue;
            onConfigChanged();
        }
    }

    public void onConfigChanged() {
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
        outState.putBoolean("STATE_SAVE_IS_ADD", isAdded());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A false hint, or a true one before the view exists, goes to onInvisible, which does
        // nothing.
        if (isVisibleToUser && created) {
            onVisible();
        } else {
            onInvisible();
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public final void onInvisible() {
    }

    public final void onVisible() {
        // The boolean from checkVisible is ignored; the work is done by calling onResume, which
        // repeats the config check.
        checkVisible();
        onResume();
    }

    public boolean checkVisible() {
        return created && getUserVisibleHint();
    }
}
