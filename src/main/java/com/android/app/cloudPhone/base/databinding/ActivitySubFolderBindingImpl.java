/*
 * Binds a sub-folder layout to a SubFolderViewModel. The delete and download containers get the
 * view model's deleteCommand and downloadCommand as click actions. Their icons and label colors
 * switch between pressed and normal looks based on the integer in the status field: 2 lights
 * delete and 1 lights download. Changes are tracked in mDirtyFlags, where 0x1 means status
 * changed, 0x2 means the view model was replaced and 0x4 means a full invalidate. executeBindings
 * reads and clears these flags and redoes only the parts they cover.
 */
package com.android.app.cloudPhone.base.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.android.app.cloud.folder.SubFolderViewModel;
import com.android.app.cloudPhone.base.BR;
import com.android.app.cloudPhone.base.R;

import action.DeferredAction;

import bindingadapter.TextBindingAdapter;

public class ActivitySubFolderBindingImpl extends ActivitySubFolderBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Views reached by id take slots 7 to 15. Slots 0 to 6 are not listed here, and the
        // constructor casts all 16 slots into the superclass fields.
        sViewsWithIds.put(R.id.top_fl, 7);
        sViewsWithIds.put(R.id.iv_back, 8);
        sViewsWithIds.put(R.id.tv_title, 9);
        sViewsWithIds.put(R.id.main_recycler, 10);
        sViewsWithIds.put(R.id.one_third_parent_width, 11);
        sViewsWithIds.put(R.id.two_third_parent_width, 12);
        sViewsWithIds.put(R.id.upload_rl, 13);
        sViewsWithIds.put(R.id.iv_upload, 14);
        sViewsWithIds.put(R.id.tv_upload, 15);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public ActivitySubFolderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 slots: the root plus fifteen views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    public ActivitySubFolderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, id 0, which executeBindings registers on the view model's
        // status.
        super(bindingComponent, root, 1
                , (android.widget.RelativeLayout) bindings[4]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.ImageView) bindings[5]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[14]
                , (androidx.recyclerview.widget.RecyclerView) bindings[10]
                , (androidx.constraintlayout.widget.Guideline) bindings[11]
                , (android.widget.FrameLayout) bindings[7]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[9]
                , (android.widget.TextView) bindings[15]
                , (androidx.constraintlayout.widget.Guideline) bindings[12]
                , (android.widget.RelativeLayout) bindings[13]
        );
        this.deleteRl.setTag(null);
        this.downloadRl.setTag(null);
        this.ivDelete.setTag("iv");
        this.ivDownload.setTag("iv");
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvDelete.setTag(null);
        this.tvDownload.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 passes both the 0x7 and 0x6 masks in executeBindings, so the next pass redoes
            // the click handlers, icons and colors.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id returns false and stores nothing.
        if (BR.viewModel == variableId) {
            setViewModel((SubFolderViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable SubFolderViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x2 reruns both the command binding and the status-driven look on the next pass.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local id 0 is always the status field registered in executeBindings, hence the
                // cast.
                return onCountChanged((androidx.databinding.ObservableField<java.lang.Integer>) object, fieldId);
        }
        return false;
    }

    public final boolean onCountChanged(androidx.databinding.ObservableField<java.lang.Integer> Count
            , int fieldId) {
        // ObservableField.set reports its change as BR._all, so that id sets bit 0x1 and asks for
        // a rebind; other ids are ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Flags are copied and cleared under the lock, so a change arriving mid-pass sets
            // fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableField<java.lang.Integer> viewModelCount = null;
        DeferredAction viewModelMainImgCl = null;
        boolean viewModelCountInt2 = false;
        boolean viewModelCountInt21 = false;
        java.lang.Integer viewModelCountGet = null;
        int ivBackColor = 0;
        android.graphics.drawable.Drawable ivBackImageViewAndroidGraphicsDrawableDrawable = null;
        DeferredAction viewModelSubImgCl = null;
        android.graphics.drawable.Drawable ivUploadImageViewAndroidGraphicsDrawableDrawable = null;
        int tvBackColor = 0;
        com.android.app.cloud.folder.SubFolderViewModel viewModel = mViewModel;
        if ((0x7L & dirtyFlags) != 0) {

            // Commands are read only when the view model was replaced or everything was
            // invalidated. On a status-only pass they stay null but are not applied either, since
            // the click binding below needs the same 0x6 bits.
            if ((0x6L & dirtyFlags) != 0 && viewModel != null) {
                viewModelSubImgCl = viewModel.downloadCommand;
                viewModelMainImgCl = viewModel.deleteCommand;
            }

            // read viewModel.status
            viewModelCount = viewModel != null ? viewModel.status : null;
            // Moves observation of local field 0 onto the current status object, so the status
            // field of a replaced view model is no longer followed.
            updateRegistration(0, viewModelCount);

            // A null view model or value becomes null here and 0 after safeUnbox, so neither
            // button is highlighted.
            viewModelCountGet = viewModelCount != null ? viewModelCount.get() : null;

            // read boolean of ViewModel.Count.get()==2
            viewModelCountInt2 = ViewDataBinding.safeUnbox(viewModelCountGet) == 2;
            if ((0x7L & dirtyFlags) != 0) {
                if (viewModelCountInt2) {
                    dirtyFlags |= 0x40L;
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x20L;
                    dirtyFlags |= 0x80L;
                }
            }

            // read boolean of ViewModel.Count.get()==1
            viewModelCountInt21 = ViewDataBinding.safeUnbox(viewModelCountGet) == 1;
            if ((0x7L & dirtyFlags) != 0) {
                if (viewModelCountInt21) {
                    dirtyFlags |= 0x10L;
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x8L;
                    dirtyFlags |= 0x200L;
                }
            }

            // Example: status 2 gives the pressed delete icon and checked delete color, with
            // download left normal; status 1 gives the reverse; 0, 3 or null leaves both normal.
            ivBackImageViewAndroidGraphicsDrawableDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.ivDelete.getContext(), viewModelCountInt2 ? R.drawable.ic_folder_delete_pressed : R.drawable.ic_folder_delete_normal);

            ivUploadImageViewAndroidGraphicsDrawableDrawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.ivDownload.getContext(), viewModelCountInt21 ? R.drawable.ic_folder_download_pressed : R.drawable.ic_folder_download_normal);

            tvBackColor = ViewDataBinding.getColorFromResource(this.tvDelete, viewModelCountInt2 ? R.color.tab_color_checked : R.color.tab_color_unchecked);
            // Despite its name, ivBackColor holds the download label's color, while tvBackColor
            // holds the delete label's.
            ivBackColor = ViewDataBinding.getColorFromResource(this.tvDownload, viewModelCountInt21 ? R.color.tab_color_checked : R.color.tab_color_unchecked);
        }
        // Rebound only on 0x2 or 0x4, with null commands when no view model is set.
        if ((0x6L & dirtyFlags) != 0) {
            TextBindingAdapter.bindClick(this.deleteRl, viewModelMainImgCl, false);
            TextBindingAdapter.bindClick(this.downloadRl, viewModelSubImgCl, false);
        }
        if ((0x7L & dirtyFlags) != 0) {
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivDelete, ivBackImageViewAndroidGraphicsDrawableDrawable);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivDownload, ivUploadImageViewAndroidGraphicsDrawableDrawable);
            this.tvDelete.setTextColor(tvBackColor);
            this.tvDownload.setTextColor(ivBackColor);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
