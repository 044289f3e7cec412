package com.android.app.cloud.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProvider;

import com.android.app.cloud.ui.BaseFragmentActivity;
import com.android.app.cloud.viewmodel.AbsViewModel;
import com.android.app.cloud.zmcaplayer.dialog.LoadingDialog;

import java.lang.reflect.ParameterizedType;

/**
 * Base of the cloud storage screens: reads the intent (handleIntent), sets the layout through its
 * data binding (mBinding), makes the screen's view model (mViewModel, the first type argument)
 * and hands it to the binding as its variable, then calls initView and initLiveData.
 */
public abstract class BaseMainActivity<VM extends AbsViewModel, B extends ViewDataBinding> extends BaseFragmentActivity {

    /**
     * Comes from the first type argument; it is set only after handleIntent has run.
     */
    protected VM mViewModel;
    /**
     * Set from getLayoutId in onCreate, before initView.
     */
    protected B mBinding;
    private LoadingDialog loadingDialog;

    public abstract int getVariableId();

    public abstract int getLayoutId();

    public abstract void initView(Bundle bundle);

    /**
     * The order matters. handleIntent runs before the layout and view model are made. The binding
     * gets its variable and is executed before initView, so initView and initLiveData see bound
     * views and a ready view model.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate so the window is transparent before any content is
        // laid out.
        if (isImmersive()) {
            setTransparentStatus(true);
        }
        super.onCreate(savedInstanceState);
        handleIntent();
        mBinding = DataBindingUtil.setContentView(this, getLayoutId());
        // With the activity as owner, the view model survives configuration changes and is not
        // made again.
        mViewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(viewModelClass());
        mBinding.setVariable(getVariableId(), mViewModel);
        // This applies the binding now instead of at the next frame, so initView reads bound
        // values.
        mBinding.executePendingBindings();
        if (isLightStatusBar()) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        initView(savedInstanceState);
        initLiveData();
    }

    /**
     * The subclass must extend BaseMainActivity directly with concrete type arguments. Otherwise
     * the superclass is not a ParameterizedType and the cast throws.
     */
    @SuppressWarnings("unchecked")
    private Class<VM> viewModelClass() {
        return (Class<VM>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected void handleIntent() {
    }

    protected void initLiveData() {
    }

    /** The screen draws under a transparent status bar. */
    public boolean isImmersive() {
        return false;
    }

    /** The status bar's icons are dark (for a light screen). */
    public boolean isLightStatusBar() {
        return false;
    }

    public Context getContext() {
        return this;
    }

    public void showLoading(String message) {
        // A dialog shown on a finishing activity would have no window to attach to.
        if (isFinishing()) {
            return;
        }
        // One dialog is reused; later calls change only its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is dismissed first so it does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
