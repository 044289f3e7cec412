/*
 * Shows one cloud folder's listing and lets the user open, upload, download and delete items in
 * it. handleIntent reads the folder path and uid from the launching intent; initLiveData then
 * observes the view model and asks for the listing, and showFileList builds the adapter when the
 * first list arrives. Tapping a folder starts another instance of this activity for the child
 * path, while tapping a file opens a player or preview using a link from CloudFileUtil. Delete and
 * download are driven by integer codes on eventCode. Uploads and downloads run on background
 * threads and post their results back to the UI thread.
 */
package com.android.app.cloud.folder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.app.cloud.base.BaseMainActivity;
import com.android.app.cloud.data.CloudFile;
import com.android.app.cloud.data.request.CloudFileUtil;
import com.android.app.cloud.dialog.StorageDialog;
import com.android.app.cloud.folder.adapter.FolderItemAdapter;
import com.android.app.cloud.repository.CloudStorageManager;
import com.android.app.cloud.repository.RegionRepository;
import com.android.app.cloud.repository.VipManager;
import com.android.app.cloud.manager.ApiClient;
import com.android.app.cloudPhone.base.BR;
import com.android.app.cloudPhone.base.R;
import com.android.app.cloudPhone.base.databinding.ActivitySubFolderBinding;
import com.android.photo_picker.PickerConfig;
import com.android.photo_picker.album.ImageLoader;
import com.android.photo_picker.album.MediaMeta;
import com.android.photo_picker.album.PhotoPicker;
import com.android.photo_picker.album.PickCallback;
import com.android.photo_picker.album.VideoPlayerActivity;
import com.mibelor.glide.GlideHelper;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Response;

public class SubFolderActivity extends BaseMainActivity<SubFolderViewModel, ActivitySubFolderBinding> {

    /**
     * The folder path from the "dir" extra. It is used as the title and as the prefix of every
     * item path, and gets a trailing "/" only for refreshFolder.
     */
    private String dirPath;

    @Override
    public int getVariableId() {
        return BR.viewModel;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sub_folder;
    }

    @Override
    public void initView(Bundle bundle) {
        mBinding.tvTitle.setText(dirPath);
        mBinding.uploadRl.setOnClickListener(this::onUploadClick);
        mBinding.ivBack.setOnClickListener(this::onBackClick);
    }

    /**
     * Checks the space state held by CloudStorageManager; when space is exceeded the dialog is
     * shown instead of the picker. The view model status is reset in either case.
     */
    private void onUploadClick(View view) {
        if (CloudStorageManager.getInstance().isSpaceExceeded()) {
            showStorageLackedDialog();
        } else {
            openPicker();
        }
        mViewModel.resetStatus();
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * 存储空间不足时弹出对话框
     */
    private void showStorageLackedDialog() {
        Log.d("SubFolderActivity", "handleStorageLacked: ");
        Runnable cloudDisk = new Runnable() {
            @Override
            public void run() {
            }
        };
        Runnable resetFlow = new Runnable() {
            @Override
            public void run() {
            }
        };

        // Super VIP users get null as the second action, so the dialog receives only the first
        // runnable.
        StorageDialog.show(SubFolderActivity.this, cloudDisk, VipManager.getInstance().isSuperVip() ? null : resetFlow);
    }

    @Override
    protected void handleIntent() {
        super.handleIntent();
        dirPath = getIntent().getStringExtra("dir");
        // uid defaults to 0 when the extra is missing; every CloudFileUtil call uses it to pick
        // the token and directory id.
        uid = getIntent().getIntExtra("uid", 0);
        Log.d("SubFolderActivity", "handleIntent: mPath = " + dirPath + ", uid = " + uid);
    }

    private FolderItemAdapter adapter;
    private int uid;

    @Override
    protected void initLiveData() {
        super.initLiveData();
        mViewModel.fileList.observe(this, this::showFileList);
        mViewModel.selected.observe(this, this::setLoading);
        mViewModel.eventCode.observe(this, this::onFileOperation);
        // The trailing "/" is added only for this listing request; every other call joins dirPath
        // and a name with "/" itself.
        mViewModel.refreshFolder(SubFolderActivity.this, dirPath + "/", uid);
    }

    /**
     * A null list is ignored. The first non-null list creates the adapter, click listener, divider
     * and layout manager once; later lists only replace the items, so the decoration is never
     * added twice.
     */
    private void showFileList(List<CloudFile> list) {
        if (list != null) {
            if (adapter == null) {
                adapter = new FolderItemAdapter(SubFolderActivity.this, list);
                mBinding.mainRecycler.setAdapter(adapter);
                adapter.setOnItemClickListener(this::onItemClick);
                mBinding.mainRecycler.addItemDecoration(new FolderDecoration(getContext(), R.drawable.bg_item_decoration));
                mBinding.mainRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            } else {
                adapter.setItems(list);
            }
        }
    }

    /**
     * Items of type "file" are opened by name: a name ending in "mp4" goes to the video player and
     * any other file to the image preview, both using the same link from getCloudResUrl. Any other
     * type counts as a folder: for dirPath "/a" and name "b", the new activity gets dir "/a/b" and
     * the same uid.
     */
    private void onItemClick(CloudFile item) {
        Log.d("SubFolderActivity", "initLiveData: item = " + item);
        if ("file".equals(item.type)) {
            String videoCloudLink = CloudFileUtil.getCloudResUrl(dirPath, getContext(), item, uid);
            Log.v("SubFolderActivity", "videoLink = " + videoCloudLink);
            if (item.name.endsWith("mp4")) {
                VideoPlayerActivity.start(SubFolderActivity.this, videoCloudLink);
            } else {
                ImagePreviewActivity.start(SubFolderActivity.this, videoCloudLink);
            }
        } else {
            Intent intent = new Intent(SubFolderActivity.this, SubFolderActivity.class);
            Log.d("SubFolderActivity", "initLiveData: dir = " + dirPath + "/" + item.name);
            intent.putExtra("dir", dirPath + "/" + item.name);
            intent.putExtra("uid", uid);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * Passes the observed selected flag to the adapter's select mode; a value that arrives before
     * the adapter exists is dropped.
     */
    private void setLoading(Boolean refreshing) {
        if (adapter != null) {
            adapter.setSelectMode(refreshing);
        }
    }

    /**
     * Code 101 deletes the selection; 103 clears the selection, requests fresh storage figures and
     * hides the loader; 105 only hides the loader; 102 downloads the selection. Before the adapter
     * exists, 101 and 103 fall through to the later checks, which do nothing for them.
     */
    private void onFileOperation(Integer result) {
        if (result == 101) {
            if (adapter != null) {
                List<CloudFile> selectedItems = adapter.getSelectedItems();
                // If nothing is selected, no delete is sent and no loader is shown, but the status
                // is still reset.
                if (selectedItems != null && selectedItems.size() > 0) {
                    Log.v("SubFolderActivity", selectedItems.toString());
                    mViewModel.doDelete(SubFolderActivity.this, selectedItems, dirPath, uid);
                    showLoading("删除文件中");
                }
                mViewModel.resetStatus();
                return;
            }
        }
        if (result == 103) {
            if (adapter != null) {
                adapter.clearSelection();
                CloudStorageManager.getInstance().requestStorageAsync(SubFolderActivity.this, uid);
                hideLoading();
                return;
            }
        }
        if (result == 105) {
            hideLoading();
        } else if (result == 102) {
            if (adapter != null) {
                List<CloudFile> selectedItems = adapter.getSelectedItems();
                if (selectedItems != null && selectedItems.size() > 0) {
                    // The links are built and the download started off the UI thread, while the
                    // loader is shown right away.
                    ThreadUtil.runInBackground(() -> downloadFiles(selectedItems));
                    showLoading("下载文件中");
                }
                mViewModel.resetStatus();
            }
        }
    }

    /**
     * Runs on a background thread. Each selected file becomes a videoPlay.php link built exactly
     * like a play link, and folders are skipped. All the links go to FileDownloader in a single
     * call with Environment.DIRECTORY_PICTURES as the target.
     */
    private void downloadFiles(List<CloudFile> selectedItems) {
        Log.v("SubFolderActivity", selectedItems.toString());
        List<String> urls = new ArrayList<>();
        CloudFileUtil.fillVideoPlayUrls(selectedItems, SubFolderActivity.this, urls, dirPath, uid);
        // toArray fills the presized array, so result holds one entry per link, which may be none.
        String[] temp = new String[urls.size()];
        String[] result = urls.toArray(temp);
        FileDownloader.getInstance().download(SubFolderActivity.this, Environment.DIRECTORY_PICTURES, new DownloadListener() {
            @Override
            public void onDownloadEvent(int status, Object resource, int progress, long byteProgress, long pro) {
                Log.d("SubFolderActivity", "onFileDownStatus: status = " + status + "progress = " + progress + ", currentDownProgress = " + byteProgress + ", total = " + pro);
            }

            @Override
            public void onDownloadComplete() {
                Log.d("SubFolderActivity", "onDownloadComplete: ");
                // Hiding the loader and showing the toast are posted to the UI thread, because
                // views must be touched there.
                ThreadUtil.runOnUiThread(this::showDownloadComplete);
            }

            private void showDownloadComplete() {
                hideLoading();
                Toast.makeText(SubFolderActivity.this, "下载完成", Toast.LENGTH_LONG).show();
            }
        }, result);
    }

    private void openPicker() {
        // Colours come from the app resources; the select options show both images and videos in a
        // three-column grid.
        PickerConfig pickerConfig = PickerConfig.builder()
                .toolbarColor(ContextCompat.getColor(this, R.color.white_main_theme))
                .checkedColor(ContextCompat.getColor(this, R.color.tab_color_checked))
                .titleColor(ContextCompat.getColor(this, android.R.color.white))
                .buttonColors(ContextCompat.getColor(this, R.color.tab_color_checked), ContextCompat.getColor(this, android.R.color.white))
                .build();
        pickerConfig.selectOptions()
                .mediaType(1)
                .spanCount(3)
                .showVideo(true)
                .showImage(true)
                .apply();
        PhotoPicker.with(this).config(pickerConfig).imageLoader(imageLoader).start(new PickCallback() {
            @Override
            public void onPicked(ArrayList<MediaMeta> mediaMetas) {
                Log.d("SubFolderActivity", "onPicked: size = " + (mediaMetas != null ? mediaMetas.size() : null));
                if (mediaMetas != null && mediaMetas.size() > 0) {
                    for (MediaMeta meta : mediaMetas) {
                        // Each picked item gets its own background task, so uploads run
                        // independently and each one shows and hides the shared loader by itself.
                        ThreadUtil.runInBackground(() -> uploadMedia(meta));
                    }
                }
            }

            private void uploadMedia(MediaMeta meta) {
                //先判断文件的大小
                if (meta.size > 50 * 1024 * 1024) {
                    ThreadUtil.runOnUiThread(this::showFileTooLarge);
                } else {
                    // The parts are built on the background thread before the loader appears;
                    // dirPath travels inside the encrypted "p" field, not in the file part.
                    List<MultipartBody.Part> parts = CloudFileUtil.buildUploadParts(dirPath, getContext(), meta);
                    ThreadUtil.runOnUiThread(this::showUploading);
                    try {
                        String fileFolderPath = RegionRepository.getInstance().getRegionUrl();
                        Log.d("SubFolderActivity", "onPicked: fileFolderPath = " + fileFolderPath);
                        // execute() runs the call synchronously on this background thread, against
                        // a service built on the region URL.
                        Response<ResponseData> response = ApiClient.getInstance().createService(SubFolderActivity.this.getContext(), 30000L, 30000L, fileFolderPath).uploadFile(parts).execute();
                        Log.d("SubFolderActivity", "onPicked: response = " + response);
                        // A response that is null or not successful goes to onUploadFailed, and
                        // any thrown exception goes to onUploadError; both show the same toast and
                        // hide the loader.
                        if (response != null && response.isSuccessful()) {
                            ResponseData data = response.body();
                            ThreadUtil.runOnUiThread(() -> onUploadResult(data));
                        } else {
                            ThreadUtil.runOnUiThread(this::onUploadFailed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("SubFolderActivity", "onPicked: has exception = " + e.getMessage());
                        ThreadUtil.runOnUiThread(this::onUploadError);
                    }
                }
            }

            private void showFileTooLarge() {
                Toast.makeText(SubFolderActivity.this, R.string.upload_limit, Toast.LENGTH_SHORT).show();
            }

            private void showUploading() {
                showLoading(getString(R.string.uploading));
            }

            // A successful HTTP response counts as uploaded only when code is 0. Any other code
            // just hides the loader, with no message and no refresh.
            private void onUploadResult(ResponseData responseData) {
                hideLoading();
                if (responseData.code == 0) {
                    Toast.makeText(SubFolderActivity.this, R.string.upload_success, Toast.LENGTH_SHORT).show();
                    // Reloading the listing makes the new file appear in the adapter through the
                    // fileList observer.
                    mViewModel.refreshFolder(getContext(), dirPath + "/", uid);
                }
            }

            private void onUploadFailed() {
                Toast.makeText(SubFolderActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                hideLoading();
            }

            private void onUploadError() {
                Toast.makeText(SubFolderActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                hideLoading();
            }
        });
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    /**
     * All three loads use the same Glide request on the item's uri, so thumbnail, preview and full
     * image are loaded identically.
     */
    private ImageLoader imageLoader = new ImageLoader() {
        @Override
        public void loadThumbnail(Context context, MediaMeta mediaMeta, ImageView imageView) {
            GlideHelper.with(context).load(mediaMeta.uri).into(imageView);
        }

        @Override
        public void loadPreview(Context context, MediaMeta mediaMeta, ImageView imageView) {
            GlideHelper.with(context).load(mediaMeta.uri).into(imageView);
        }

        @Override
        public void loadFullImage(Context context, MediaMeta mediaMeta, ImageView imageView) {
            GlideHelper.with(context).load(mediaMeta.uri).into(imageView);
        }
    };
}
