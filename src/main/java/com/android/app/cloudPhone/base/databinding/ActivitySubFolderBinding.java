package com.android.app.cloudPhone.base.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.folder.SubFolderViewModel;

/**
 * Binding for the sub folder screen: its views by id and its variable, the SubFolderViewModel.
 */
public abstract class ActivitySubFolderBinding extends ViewDataBinding {
    /**
     * Each view comes from the layout's view with the matching id.
     */
    @NonNull
    public final RelativeLayout deleteRl;
    @NonNull
    public final RelativeLayout downloadRl;
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final ImageView ivDelete;
    @NonNull
    public final ImageView ivDownload;
    @NonNull
    public final ImageView ivUpload;
    @NonNull
    public final RecyclerView mainRecycler;
    @NonNull
    public final View oneThirdParentWidth;
    @NonNull
    public final FrameLayout topFl;
    @NonNull
    public final TextView tvDelete;
    @NonNull
    public final TextView tvDownload;
    @NonNull
    public final TextView tvTitle;
    @NonNull
    public final TextView tvUpload;
    @NonNull
    public final View twoThirdParentWidth;
    @NonNull
    public final RelativeLayout uploadRl;

    /**
     * Null until a view model is set.
     */
    @Nullable
    protected SubFolderViewModel mViewModel;

    /**
     * Argument order must match the call in the concrete binding; each view is stored under the
     * same name.
     */
    public ActivitySubFolderBinding(Object _bindingComponent, View _root, int _localFieldCount
            , RelativeLayout deleteRl, RelativeLayout downloadRl, ImageView ivBack, ImageView ivDelete
            , ImageView ivDownload, ImageView ivUpload, RecyclerView mainRecycler, View oneThirdParentWidth
            , FrameLayout topFl, TextView tvDelete, TextView tvDownload, TextView tvTitle, TextView tvUpload
            , View twoThirdParentWidth, RelativeLayout uploadRl
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.deleteRl = deleteRl;
        this.downloadRl = downloadRl;
        this.ivBack = ivBack;
        this.ivDelete = ivDelete;
        this.ivDownload = ivDownload;
        this.ivUpload = ivUpload;
        this.mainRecycler = mainRecycler;
        this.oneThirdParentWidth = oneThirdParentWidth;
        this.topFl = topFl;
        this.tvDelete = tvDelete;
        this.tvDownload = tvDownload;
        this.tvTitle = tvTitle;
        this.tvUpload = tvUpload;
        this.twoThirdParentWidth = twoThirdParentWidth;
        this.uploadRl = uploadRl;
    }

    /**
     * The concrete binding implements this.
     */
    public abstract void setViewModel(@Nullable SubFolderViewModel viewModel);

    @Nullable
    public SubFolderViewModel getViewModel() {
        return mViewModel;
    }
}
