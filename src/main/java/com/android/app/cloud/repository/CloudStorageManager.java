/*
 * Checks the signed-in user's cached used space against a quota chosen by VIP type, and asks the
 * cloud API for the storage details of one directory on a background thread. Both paths read state
 * kept elsewhere. The used-space figure comes from the CLOUD_USER_INFO preferences, keyed by user
 * id. The VIP info comes from VipManager, and the directory id from CloudUserInfoManager. The
 * class is a lazily built singleton that holds only the application.
 */
package com.android.app.cloud.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.app.cloud.config.CloudApiConstants;
import com.android.app.cloud.data.request.GetStorageRequest;
import com.android.app.cloud.manager.ApiClient;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.IOException;

public class CloudStorageManager {
    /**
     * Volatile, so the double-checked lock in getInstance never publishes a reference before the
     * constructor has finished.
     */
    private static volatile CloudStorageManager instance;
    private Application mApplication;

    private CloudStorageManager() {
        mApplication = BaseGlobalConfig.getApplication();
    }

    public static CloudStorageManager getInstance() {
        if (instance == null) {
            synchronized (CloudStorageManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from building two instances.
                if (instance == null) {
                    instance = new CloudStorageManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否超出存储空间限制
     *
     * @return VIP类型为4时上限512GB，否则1GB
     */
    public boolean isSpaceExceeded() {
        SharedPreferences sharedPreferences = mApplication.getSharedPreferences("CLOUD_USER_INFO", Context.MODE_PRIVATE);
        // The key ends in the current user's id, so each account keeps its own used-space counter
        // in the shared preferences file.
        long userUsedSpace = SpHelper.getInstance().getLong(sharedPreferences, "USER_USED_SPACE_" + AccountRepository.getInstance().getUserInfo().userId);
        // Only type 4 gets the larger quota. 549755813888 is 512 × 1024³ and 1073741824 is 1024³.
        // The comparisons are strict, so a user with exactly 1073741824 bytes under the small
        // quota is not yet over it.
        if (VipManager.getInstance().getVipInfo().vipType == 4) {
            // 512GB
            return userUsedSpace > 549755813888L;
        } else {
            // 1GB
            return userUsedSpace > 1073741824L;
        }
    }

    public void requestStorageAsync(Context context, int playPathType) {
        // The request runs off the calling thread, and the call is executed synchronously inside
        // that background task with two 30000 ms timeouts.
        ThreadUtil.runInBackground(() -> {
            int playDirId = CloudUserInfoManager.getInstance().getDirId(playPathType);
            try {
                ApiClient.getInstance().getService(context, 30000L, 30000L, CloudApiConstants.BASE_URL)
                        .getStorage(new GetStorageRequest(playDirId)).execute().code();
            } catch (IOException e) {
                // An IOException from the call is printed and dropped, so the caller gets no
                // signal of the failure.
                e.printStackTrace();
            }
        });
    }
}
