/*
 * Loads the top-level listing of a user's cloud folder and publishes it through fileList.
 * refreshFolder builds a folder request from the session token, rid and directory id held by
 * CloudUserInfoManager. It encrypts the request's JSON with AES and posts it asynchronously to the
 * region's showDir.php. The callback decrypts the Base64 reply and, when the code is -1, refreshes
 * the token and may reload. Otherwise it maps the data array to CloudFile objects with Gson.
 */
package com.android.app.cloud.folder;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;


import com.android.app.cloud.data.CloudFile;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.repository.AccountRepository;
import com.android.app.cloud.repository.RegionRepository;
import com.android.app.cloud.data.request.FolderRequest;
import com.android.app.cloud.viewmodel.AbsViewModel;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.util.log.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class FileFolderViewModel extends AbsViewModel {

    /**
     * Holds the latest non-empty listing; a reply whose data array is missing or empty leaves the
     * previous value in place.
     */
    public MutableLiveData<List<CloudFile>> fileList = new MutableLiveData<>();


    public FileFolderViewModel(@NonNull Application application) {
        super(application);
    }


    /**
     * The retry flag allows one reload after a token refresh. The first call passes true and the
     * reload passes false, so a second -1 reply refreshes the token but stops there.
     */
    public void refreshFolder(Context context, boolean retry, int userType) {
        Log.d("FileFolderViewModel", "refreshFolderData: " + retry);
        String sessionKey = CloudUserInfoManager.getInstance().getToken(userType);
        int rid = CloudUserInfoManager.getInstance().getCloudRid();
        int uid = CloudUserInfoManager.getInstance().getDirId(userType);
        LogUtil.debug("FileFolderViewModel", "refreshFolderData: rid = " + rid + ", id = " + uid);
        // The last argument is the directory; an empty string is sent here, whereas
        // SubFolderViewModel passes the folder it is showing.
        FolderRequest requestBean = new FolderRequest(sessionKey, rid, uid, DualaidApkInfoUser.getDeviceUuid(context), "");
        Log.d("FileFolderViewModel", "refreshFolderData: requestBean = " + requestBean.toJson());
        String url = RegionRepository.getInstance().getRegionUrl() + "/showDir.php";
        NetworkRequester.getInstance().postAsync(url, AES.encryptString(requestBean.toJson()
                .toString()), new NetworkRequester.Callback() {

            // sessionKey is the value handed back by refreshToken; an empty one ends the chain
            // without a reload.
            private void retry(boolean retry, Context context, int userType, String sessionKey) {
                if (!TextUtils.isEmpty(sessionKey)) {
                    if (retry) {
                        refreshFolder(context, false, userType);
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                Log.e("FileFolderViewModel", "onFailed: " + error);
            }

            @Override
            public void onSuccess(String message) {
                Log.d("FileFolderViewModel", "onSuccess: " + message);
                // An empty reply is ignored, leaving fileList unchanged.
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                String content = AES.decryptFromBase64(message);
                Log.d("FileFolderViewModel", "onSuccess: decryptFromBase64 = " + content);
                try {
                    JSONObject json = new JSONObject(content);
                    // optInt yields 0 when code is absent, so a reply without a code is treated as
                    // a normal listing.
                    int code = json.optInt("code");
                    if (code == -1) {
                        // session expired: refresh the token, then retry once
                        AccountRepository sessionHelper = AccountRepository.getInstance();
                        sessionHelper.refreshToken(userType, data -> retry(retry, context, userType, data));
                        return;
                    }
                    JSONArray jsonArray = json.optJSONArray("data");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        List<CloudFile> folderList = gson.fromJson(jsonArray.toString(), new TypeToken<List<CloudFile>>(){}.getType());
                        fileList.setValue(folderList);
                    }
                } catch (Exception e) {
                    // Malformed JSON or a Gson mapping error is only logged, and fileList keeps
                    // its old value.
                    e.printStackTrace();
                    Log.e("FileFolderViewModel", "onSuccess: json parse exception = " + e.getMessage());
                }
            }
        });
    }

}
