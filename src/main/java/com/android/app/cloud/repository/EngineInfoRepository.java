/*
 * Calls the cloud API about the engine record of one launched app: querying it, resetting it,
 * deleting its cloud space, checking for updates, and a throttled usage probe. Most calls read the
 * cloud rid, directory id, stored token and region for a uid from CloudUserInfoManager and pack
 * them with device identifiers into a RequestEngineInfo. Each Retrofit call runs with execute(),
 * so the calling thread blocks until the reply. Package versions sent in the requests come from
 * the CLOUD_USER_INFO preferences through getPackageVersion, and setPackageVersion stores them.
 */
package com.android.app.cloud.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.config.CloudApiConstants;
import com.android.app.cloud.data.DirUsedResult;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.data.Region;
import com.android.app.cloud.data.RequestEngineInfo;
import com.android.app.cloud.manager.ApiClient;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.CommonData;

import java.io.IOException;

import retrofit2.Response;

public class EngineInfoRepository {

    private static volatile EngineInfoRepository instance = null;
    private Application application;
    private String tag = "EngineInfoRepository";

    public static EngineInfoRepository getInstance(){
        if (instance == null){
            synchronized (EngineInfoRepository.class){
                if (instance == null){
                    instance = new EngineInfoRepository();
                }
            }
        }
        return instance;
    }

    private EngineInfoRepository(){
        this.application = GlobalConfig.getApplication();
    }

    /**
     * Returns the server's engine record stamped with the local time, or null when the HTTP call
     * fails, has no body, or anything throws. tokenLatest guards a single retry: with false,
     * server code 2 starts a token refresh and re-runs the query with true, so a second code 2
     * takes the last branch and the recursion stops after one retry.
     */
    public EngineInfo queryEngineInfo(boolean tokenLatest, String pkg, int launchAppUid, boolean supportCmd, int activateCode, boolean isD) {
        LogUtil.log(tag, "queryEngineInfoFromServer: "
                + "tokenLatest = " + tokenLatest + ", "
                + "pkg = " + pkg + ", "
                + "launchAppUid = " + launchAppUid + ", "
                + "supportCmd = " + supportCmd + ", "
                + "vipFlag = " + activateCode + ", "
                + "isD = " + isD );
        EngineInfo engineInfo = null;
        try {
            int cloudRid = CloudUserInfoManager.getInstance().getCloudRid();
            int dirId = CloudUserInfoManager.getInstance().getDirId(launchAppUid);
            String deviceUuid = CloudUserInfoManager.getInstance().getToken(launchAppUid);
            Region region = CloudUserInfoManager.getInstance().getRegionInfo(launchAppUid);
            // supportCmd goes out as 1 or 0, and the region supplies both the ping IP and the
            // region id as a string.
            RequestEngineInfo requestEngineInfo = new RequestEngineInfo(dirId, cloudRid, DualaidApkInfoUser.getDeviceUuid(application), deviceUuid, region.pingIP, launchAppUid, pkg,
                    getPackageVersion(application, pkg),
                    String.valueOf(region.regionId),
                    DualaidApkInfoUser.getOAID(application),
                    PhoneInfoUser.getPhoneAid(application),
                    application.getPackageName(),
                    supportCmd ? 1 : 0);
            requestEngineInfo.setVipFlag(activateCode);
            requestEngineInfo.setIsD(isD ? 1 : 0);
            ApiClient apiClient = ApiClient.getInstance();
            String baseUrl = CloudApiConstants.getBaseUrl();
            Response<ResponseData<EngineInfo>> responseData = apiClient.createCloudService(application, 30000, 30000, baseUrl).queryEngineInfo(requestEngineInfo)
                    .execute();

            LogUtil.log(tag, "queryEngineInfoFromServer: responseData = " + responseData);
            // HTTP success alone is not enough; the body's own code picks the branch below.
            if (responseData != null && responseData.isSuccessful() && responseData.body() != null) {
                if (responseData.body().code == 0) {
                    // Code 0 copies the server message onto the record; if data is null, this
                    // assignment throws and the catch leaves the result null.
                    engineInfo = responseData.body().data;
                    engineInfo.message = responseData.body().msg;
                } else if (responseData.body().code == 2 && !tokenLatest) {
                    // No callback is passed, so the retry sends whatever token
                    // CloudUserInfoManager holds at the moment the second query starts.
                    AccountRepository.getInstance().refreshToken(launchAppUid, null);
                    return queryEngineInfo(true, pkg, launchAppUid, supportCmd, activateCode, isD);
                } else  {
                    // Any other code, including a repeated code 2 after the retry, still returns
                    // the data with the server message so the caller can inspect it.
                    engineInfo = responseData.body().data;
                    engineInfo.message = responseData.body().msg;
                }
                // updateTime is set on every path that produced a record from a successful body,
                // recording when it was fetched.
                engineInfo.updateTime = System.currentTimeMillis();
            } else {
                engineInfo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.log(tag, "queryEngineInfoFromServer: engineInfo = " + engineInfo);
        return engineInfo;
    }

    public void getDirUsedRealTime(int launchAppUid, String pkg, boolean check) {
        try {
            // Throttled per uid: the time of the last answered check is kept in the cloud_phone
            // store under a key ending in the uid.
            long time = SpM.getLong(application, "cloud_phone", "last_dir_used_check_time_" + launchAppUid, 0L);
            // Six hours is 1000*60*60*6 = 21,600,000 ms. For example, a call two hours after the
            // last check returns here unless check is true, which forces the request.
            if (!check && System.currentTimeMillis() - time < 1000 * 60 * 60 * 6) {
                Log.d(tag, "getDirUsedRealTime: time limit");
                return;
            }


            int cloudRid = CloudUserInfoManager.getInstance().getCloudRid();
            int dirId = CloudUserInfoManager.getInstance().getDirId(launchAppUid);
            String deviceUuid = CloudUserInfoManager.getInstance().getToken(launchAppUid);
            // This request carries no ping IP, region or uid (empty strings and 0), only
            // directory, token, package and device fields.
            RequestEngineInfo requestEngineInfo = new RequestEngineInfo(dirId, cloudRid, DualaidApkInfoUser.getDeviceUuid(application), deviceUuid, "", 0, pkg,
                    getPackageVersion(application, pkg),
                    "",
                    DualaidApkInfoUser.getOAID(application),
                    PhoneInfoUser.getPhoneAid(application),
                    application.getPackageName(),
                    0);
            Log.d(tag, "getDirUsedRealTime: requestEngineInfo = " + requestEngineInfo);
            ApiClient apiClient = ApiClient.getInstance();
            String baseUrl = CloudApiConstants.getBaseUrl();
            Response<ResponseData<DirUsedResult>> responseData = apiClient.createCloudService(application, 30000, 30000, baseUrl).getDirUsed(requestEngineInfo)
                    .execute();

            Log.d(tag, "getDirUsedRealTime: responseData = " + responseData);

            if (responseData != null && responseData.isSuccessful() && responseData.body() != null) {
                Log.d(tag, "getDirUsedRealTime: " + responseData.body().code + ", " + responseData.body().data);
                if (responseData.body().code == 0) {
                    // The usage result is only logged; nothing is returned or stored.
                    DirUsedResult dirUsedResult = responseData.body().data;
                    LogUtil.log(tag, "getDirUsedRealTime: dirUsedResult = " + dirUsedResult);
                }
                // The timestamp is written whenever a body arrives, whatever its code, so a
                // non-zero server code still starts a new six-hour wait; a failed HTTP status or
                // an IOException does not.
                SpM.putLong(application, "cloud_phone", "last_dir_used_check_time_" + launchAppUid, System.currentTimeMillis());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the server's own code for the reset, or -1 when the HTTP call fails, has no body, or
     * throws IOException.
     */
    public int resetEngine(int launchAppUid) {
        try {
            int cloudRid = CloudUserInfoManager.getInstance().getCloudRid();
            int dirId = CloudUserInfoManager.getInstance().getDirId(launchAppUid);
            String deviceUuid = CloudUserInfoManager.getInstance().getToken(launchAppUid);
            // The package is fixed instead of taken from a parameter, so the version sent is the
            // one stored for that package.
            String pkg = "com.tencent.mm";
            RequestEngineInfo requestEngineInfo = new RequestEngineInfo(dirId, cloudRid, DualaidApkInfoUser.getDeviceUuid(application), deviceUuid, "", 0, pkg,
                    getPackageVersion(application, pkg),
                    "",
                    DualaidApkInfoUser.getOAID(application),
                    PhoneInfoUser.getPhoneAid(application),
                    application.getPackageName(),
                    0);
            Log.d(tag, "reset: requestEngineInfo = " + requestEngineInfo);
            ApiClient apiClient = ApiClient.getInstance();
            String baseUrl = CloudApiConstants.getBaseUrl();
            Response<ResponseData<String>> responseData = apiClient.createCloudService(application, 30000, 30000, baseUrl).resetEngine(requestEngineInfo)
                    .execute();

            Log.d(tag, "reset: responseData = " + responseData);

            if (responseData != null && responseData.isSuccessful() && responseData.body() != null) {
                Log.d(tag, "reset: " + responseData.body().code + ", " + responseData.body().data);
                return responseData.body().code;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Deletes the cloud space on a different host, CommonData.userIconServerHostUrlSsl, through
     * createService instead of createCloudService, and returns the server code or -1 in the same
     * way as resetEngine.
     */
    public int delCloudSpace(int launchAppUid) {
        try {
            String phone = "";
            // The phone field is filled only for a logged-in user, read from the USERINFO file and
            // AES-decrypted; otherwise an empty string is sent.
            if (MJBManager.isLoggedIn()) {
                SharedPreferences sharedPreferences = application.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                phone = SpHelper.getInstance().getString(sharedPreferences, "USER_NAME");
                phone = AES.decryptString(phone);
            }

            int dirId = CloudUserInfoManager.getInstance().getDirId(launchAppUid);
            Log.d(tag, "delCloudSpace: launchAppUid=" + dirId);
            ApiClient apiClient = ApiClient.getInstance();
            // The uid is sent incremented by one, e.g. launchAppUid 0 goes out as 1, while the
            // directory id is looked up for the uid as given.
            Response<ResponseData<String>> responseData = apiClient.createService(CommonData.userIconServerHostUrlSsl)
                    .delCloudSpace(launchAppUid + 1, phone, dirId)
                    .execute();

            Log.d(tag, "reset: responseData = " + responseData);

            if (responseData != null && responseData.isSuccessful() && responseData.body() != null) {
                Log.d(tag, "reset: " + responseData.body().code + ", " + responseData.body().data);
                return responseData.body().code;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Checks for an engine update without any account context: directory id and cloud rid are -1,
     * and token, ping IP and region are empty. Only code 0 returns data; every other outcome
     * returns null.
     */
    public EngineInfo checkUpdate(String pkg) {
        EngineInfo engineInfo = null;
        try {

            RequestEngineInfo requestEngineInfo = new RequestEngineInfo(-1, -1, DualaidApkInfoUser.getDeviceUuid(application), "", "", 0, pkg,
                    getPackageVersion(application, pkg),
                    "",
                    DualaidApkInfoUser.getOAID(application),
                    PhoneInfoUser.getPhoneAid(application),
                    application.getPackageName(),
                    0);
            ApiClient apiClient = ApiClient.getInstance();
            String baseUrl = CloudApiConstants.getBaseUrl();
            Response<ResponseData<EngineInfo>> responseData = apiClient.createCloudService(application, 30000, 30000, baseUrl).checkUpdate(requestEngineInfo)
                    .execute();

            Log.d(tag, "checUpdate: responseData = " + responseData);

            if (responseData != null && responseData.isSuccessful() && responseData.body() != null) {
                if (responseData.body().code == 0) {
                    engineInfo = responseData.body().data;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return engineInfo;
    }

    /**
     * 获取包版本号
     * @return 默认返回 0
     */
    public static String getPackageVersion(Context context, String pkg) {
        // Static so that callers holding only a Context can use it; the key is
        // KEY_PACKAGE_VERSION_ followed by the package name, e.g.
        // KEY_PACKAGE_VERSION_com.example.app.
        SharedPreferences sharedPreferences = context.getSharedPreferences("CLOUD_USER_INFO", Context.MODE_PRIVATE);
        SpHelper spIdentifier = SpHelper.getInstance();
        String packageVersion = spIdentifier.getString(sharedPreferences, "KEY_PACKAGE_VERSION_" + pkg);
        if (TextUtils.isEmpty(packageVersion)) {
            packageVersion = "0";
        }
        return packageVersion;
    }

    /**
     * 保存版本信息
     */
    public void setPackageVersion(String pkg, String version) {
        SharedPreferences sharedPreferences = application.getSharedPreferences("CLOUD_USER_INFO", Context.MODE_PRIVATE);
        SpHelper spIdentifier = SpHelper.getInstance();
        // Empty or "0" versions are skipped, so an earlier real version is never replaced by the
        // "0" that getPackageVersion reports for unknown packages.
        if (!TextUtils.isEmpty(version) && !"0".equals(version)) {
            spIdentifier.putString(sharedPreferences, "KEY_PACKAGE_VERSION_" + pkg, version);
        }
    }
}
