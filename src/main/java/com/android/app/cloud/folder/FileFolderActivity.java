package com.android.app.cloud.folder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.app.cloud.base.BaseMainActivity;
import com.android.app.cloud.data.CloudFile;
import com.android.app.cloud.data.VipInfo;
import com.android.app.cloud.data.VipStatusInfo;
import com.android.app.cloud.data.request.CloudFileUtil;
import com.android.app.cloud.folder.adapter.FolderItemAdapter;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.repository.VipManager;
import com.android.app.cloudPhone.base.BR;
import com.android.app.cloudPhone.base.R;
import com.android.app.cloudPhone.base.databinding.ActivityMainFolderBinding;
import com.android.photo_picker.album.VideoPlayerActivity;

import java.util.List;

/**
 * The cloud space's file folder, opened from the folder entry of the cloud app list with the
 * space's "uid" in its extras: lists the top folder of the space's cloud storage; a folder opens
 * in SubFolderActivity, a file plays (mp4) or shows.
 */
public class FileFolderActivity extends BaseMainActivity<FileFolderViewModel, ActivityMainFolderBinding> {

    private FolderItemAdapter adapter;
    private int uid;

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, FileFolderActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    public int getVariableId() {
        return BR.viewModel;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_folder;
    }

    @Override
    protected void handleIntent() {
        super.handleIntent();
        // A missing "uid" extra gives 0, and 0 is then used both for the space lookup and for the
        // folder listing.
        uid = getIntent().getIntExtra("uid", 0);
        // The open space's VIP info: uploads from its folders go to its spaceId.
        VipStatusInfo.ListDTO space = CloudUserInfoManager.getInstance().getSpaceInfo(uid);
        // When no space is found for this uid, the VIP info is left as it was, including the
        // spaceId of any space opened earlier.
        if (space != null) {
            // Only the four space fields are replaced; every other field of the VIP info is
            // written back unchanged.
            VipInfo info = VipManager.getInstance().getVipInfo();
            info.spaceId = space.spaceId;
            info.vipDirId = space.dirId;
            info.vipFlag = space.vipFlag;
            info.vipEndTime = space.endTime;
            VipManager.getInstance().setVipInfo(info);
        }
    }

    @Override
    public void initView(Bundle bundle) {
        mBinding.ivBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void initLiveData() {
        super.initLiveData();
        mViewModel.fileList.observe(this, this::showFileList);
        // The observer is registered before the refresh, so the list the refresh posts reaches
        // showFileList.
        mViewModel.refreshFolder(this, true, uid);
    }

    private void showFileList(List<CloudFile> list) {
        // A null list leaves the screen as it is.
        if (list == null) {
            return;
        }
        // The adapter, decoration and layout manager are set up once, on the first list. Adding
        // the decoration again would stack it, so later lists only swap the items.
        if (adapter == null) {
            adapter = new FolderItemAdapter(this, list);
            adapter.setOnItemClickListener(this::onItemClick);
            mBinding.mainRecycler.setAdapter(adapter);
            mBinding.mainRecycler.addItemDecoration(new FolderDecoration(this, R.drawable.bg_item_decoration));
            mBinding.mainRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        } else {
            adapter.setItems(list);
        }
    }

    private void onItemClick(CloudFile item) {
        Log.d("FileFolderActivity", "onItemClick: " + item);
        // Any type other than "file" is opened as a folder.
        if ("file".equals(item.type)) {
            String link = CloudFileUtil.getCloudResUrl("", this, item, uid);
            // Only names ending in lowercase "mp4" play as video; every other file opens in the
            // picture preview.
            if (item.name.endsWith("mp4")) {
                VideoPlayerActivity.start(this, link);
            } else {
                ImagePreviewActivity.start(this, link);
            }
        } else {
            Intent intent = new Intent(this, SubFolderActivity.class);
            // The path is the item's name under the root: "Photos" gives "/Photos". The uid is
            // passed on so the sub folder lists the same space.
            intent.putExtra("dir", "/" + item.name);
            intent.putExtra("uid", uid);
            startActivity(intent);
            // This comes after startActivity so the slide applies to the screen just started.
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }
}
