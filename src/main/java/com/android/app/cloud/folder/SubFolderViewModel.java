/*
 * Drives a sub-folder screen: it loads the folder's listing into fileList, tracks whether the user
 * is choosing files to download or delete, and sends batch delete requests. The first click on the
 * download or delete command moves status into a selection mode, and a second click in that mode
 * posts an event code. resetStatus returns to STATUS_NONE. doDelete runs the delete on a
 * background thread and reports the outcome through eventCode. refreshFolder posts an encrypted
 * request and publishes the decoded list on the UI thread.
 */
package com.android.app.cloud.folder;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;
import androidx.lifecycle.MutableLiveData;


import com.android.app.cloud.data.CloudFile;
import com.android.app.cloud.data.request.CloudFileUtil;
import com.android.app.cloud.manager.ApiClient;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.repository.AccountRepository;
import com.android.app.cloud.repository.RegionRepository;
import com.android.app.cloud.data.request.DeleteRequest;
import com.android.app.cloud.data.request.FolderRequest;
import com.android.app.cloud.viewmodel.AbsViewModel;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.util.log.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

import action.DeferredAction;


public class SubFolderViewModel extends AbsViewModel {

    /**
     * Set on the UI thread after each reply that carries a data array; an empty array publishes an
     * empty list, so the view is cleared.
     */
    public MutableLiveData<List<CloudFile>> fileList = new MutableLiveData<>();
    /**
     * Holds STATUS_NONE, STATUS_DOWNLOAD or STATUS_DELETE; the click handlers read it to decide
     * between entering a mode and acting in it.
     */
    public ObservableField<Integer> status = new ObservableField<>(STATUS_NONE);

    public static final int STATUS_NONE = -1;
    public static final int STATUS_DOWNLOAD = 1;
    public static final int STATUS_DELETE = 2;

    /**
     * TO_DEL and TO_DOWNLOAD come from a second click in the matching mode, while DEL_SUCCESS and
     * FAILED report the outcome of a delete request.
     */
    public static final int EVENT_TO_DEL = 101;
    public static final int EVENT_TO_DOWNLOAD = 102;
    public static final int EVENT_DEL_SUCCESS = 103;
    public static final int EVENT_FAILED = 105;

    public MutableLiveData<Boolean> selected = new MutableLiveData<>(false);
    public MutableLiveData<Integer> eventCode = new MutableLiveData<>();

    /**
     * These commands wrap the private click handlers below and are how those handlers are exposed.
     */
    public DeferredAction downloadCommand = new DeferredAction<>(this::onDownloadClick);
    public DeferredAction deleteCommand = new DeferredAction<>(this::onDeleteClick);

    public SubFolderViewModel(@NonNull Application application) {
        super(application);
    }


    private void onDeleteResponse(ResponseData responseWrapper) {
        // Code 0 means the delete succeeded. A null body from a successful HTTP response counts
        // as a failure.
        if (responseWrapper != null && responseWrapper.code == 0) {
            eventCode.postValue(EVENT_DEL_SUCCESS);
        } else {
            eventCode.postValue(EVENT_FAILED);
        }
    }


    private void onDeleteFailed() {
        eventCode.postValue(EVENT_FAILED);
    }


    /**
     * Runs on the background thread started by doDelete, because execute() blocks until the HTTP
     * call returns. Success, an HTTP error and an IOException are each handed back through
     * ThreadUtil.runOnUiThread.
     */
    private void requestDelete(Context context, List<CloudFile> fileList, String currentDir, int userType) {
        DeleteRequest request = CloudFileUtil.buildBatchRequest(context, fileList, currentDir, userType);
        try {
            // The service is built on each call for the current region URL, with 30000 passed for
            // both timeout arguments.
            Response<ResponseData> response = ApiClient.getInstance()
                    .getService(context, 30000L, 30000L, RegionRepository.getInstance().getRegionUrl())
                    .deleteFiles(request).execute();
            if (response.isSuccessful()) {
                ResponseData responseWrapper = response.body();
                ThreadUtil.runOnUiThread(() -> onDeleteResponse(responseWrapper));
            } else {
                ThreadUtil.runOnUiThread(this::onDeleteFailed);
            }
        } catch (IOException e) {
            // On an IO error a failure event is posted so the view is told of the failure.
            e.printStackTrace();
            ThreadUtil.runOnUiThread(this::onDeleteFailed);
        }
    }

    /**
     * A click in any other mode, including delete, switches to download selection; a click while
     * already in download mode posts EVENT_TO_DOWNLOAD instead.
     */
    private void onDownloadClick() {
        Log.d("SubFolderViewModel", "downloadClick: ");
        if (status.get() != null) {
            if (STATUS_DOWNLOAD == status.get()) {
                eventCode.postValue(EVENT_TO_DOWNLOAD);
            } else {
                status.set(STATUS_DOWNLOAD);
                selected.setValue(true);
            }
        }

    }

    /**
     * Mirrors onDownloadClick: a click in STATUS_DELETE posts EVENT_TO_DEL, and any other mode
     * switches to delete selection.
     */
    private void onDeleteClick() {
        Log.d("SubFolderViewModel", "deleteClick: ");
        if (status.get() != null) {
            if (STATUS_DELETE == status.get()) {
                // 执行删除
                eventCode.postValue(EVENT_TO_DEL);
            } else {
                status.set(STATUS_DELETE);
                selected.setValue(true);
            }
        }
    }

    /**
     * Returns at once; the result arrives later on eventCode as EVENT_DEL_SUCCESS or EVENT_FAILED.
     */
    public void doDelete(Context context, List<CloudFile> fileList, String currentDir, int userType) {
        Log.d("SubFolderViewModel", "doDelete: " + currentDir + ", " +
                "" + fileList + ", uid = " + userType);
        ThreadUtil.runInBackground(() -> requestDelete(context, fileList, currentDir, userType));
    }

    /**
     * Unlike the root listing there is no retry flag, so every -1 reply triggers another token
     * refresh and reload for as long as refreshToken hands back a non-empty key.
     */
    public void refreshFolder(Context context, String currentDir, int userType) {
        String sessionKey = CloudUserInfoManager.getInstance().getToken(userType);
        int rid = CloudUserInfoManager.getInstance().getCloudRid();
        int uid = CloudUserInfoManager.getInstance().getDirId(userType);
        LogUtil.debug("SubFolderViewModel", "refreshFolderData: rid = " + rid + ", id = " + uid + ", dir = " + currentDir);
        FolderRequest requestBean = new FolderRequest(sessionKey, rid, uid, DualaidApkInfoUser.getDeviceUuid(context), currentDir);
        Log.d("SubFolderViewModel", "refreshFolderData: requestBean = " + requestBean.toJson());
        String url = RegionRepository.getInstance().getRegionUrl() + "/showDir.php";
        NetworkRequester.getInstance().postAsync(url, AES.encryptString(requestBean.toJson()
                .toString()), new NetworkRequester.Callback() {

            private void retry(Context context, String currentDir, int userType, String sessionKey) {
                if (!TextUtils.isEmpty(sessionKey)) {
                    refreshFolder(context, currentDir, userType);
                }
            }

            // LiveData.setValue must run on the main thread, which is why every call here goes
            // through ThreadUtil.runOnUiThread.
            private void postList(List<CloudFile> folderList) {
                fileList.setValue(folderList);
            }

            @Override
            public void onFailed(String error) {
                Log.e("SubFolderViewModel", "onFailed: " + error);
            }

            @Override
            public void onSuccess(String message) {
                Log.d("SubFolderViewModel", "onSuccess: " + message);
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                String content = AES.decryptFromBase64(message);
                Log.d("SubFolderViewModel", "onSuccess: decryptFromBase64 = " + content);
                try {
                    JSONObject json = new JSONObject(content);
                    int code = json.optInt("code");
                    if (code == -1) {
                        Log.e("SubFolderViewModel", "onSuccess: error code -1");
                        // session expired: refresh the token, then reload
                        AccountRepository sessionHelper = AccountRepository.getInstance();
                        sessionHelper.refreshToken(userType, data -> retry(context, currentDir, userType, data));
                        return;
                    }
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        List<CloudFile> folderList = gson.fromJson(jsonArray.toString(), new TypeToken<List<CloudFile>>(){}.getType());
                        // Adds the small-picture URLs to the parsed files before publishing, using
                        // the same directory and user type as the request.
                        CloudFileUtil.putSmallPicUrlInResult(folderList, context, currentDir, userType);
                        ThreadUtil.runOnUiThread(() -> postList(folderList));
                    } else if (null != jsonArray) {
                        ThreadUtil.runOnUiThread(() -> postList(new ArrayList<>()));
                    }
                } catch (Exception e) {
                    // Parse failures are only logged, so fileList keeps its previous value.
                    e.printStackTrace();
                    Log.e("SubFolderViewModel", "onSuccess: json parse exception = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Back in STATUS_NONE, the next download or delete click enters selection mode again instead
     * of posting an event.
     */
    public void resetStatus() {
        Log.d("SubFolderViewModel", "resetStatus: ");
        status.set(STATUS_NONE);
        selected.setValue(false);
    }
}
