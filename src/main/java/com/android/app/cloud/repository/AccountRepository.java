/*
 * Reads the saved cloud user fields and renews the per-app cloud token. refreshToken takes the
 * cloud rid and the token stored for a uid from CloudUserInfoManager. It AES-encrypts them into a
 * request to the token endpoint, and on a usable reply writes the new token back through
 * CloudUserInfoManager before passing it to the optional callback. One lazily created instance
 * holds the Application taken from GlobalConfig.
 */
package com.android.app.cloud.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.config.CloudApiConstants;
import com.android.app.cloud.data.TokenInfo;
import com.android.app.cloud.data.UserInfo;
import com.android.app.cloud.data.request.RequestRefreshToken;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.NetworkRequester;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.google.gson.Gson;

import java.io.IOException;

import org.json.JSONObject;

public class AccountRepository {
    /**
     * Volatile is what makes the double-checked locking in getInstance sound: without it another
     * thread could see a reference to a partly built instance.
     */
    private static volatile AccountRepository instance = null;
    private Application application;

    private AccountRepository() {
        application = GlobalConfig.getApplication();
    }

    public static AccountRepository getInstance(){
        if (instance == null){
            synchronized (AccountRepository.class){
                if (instance == null){
                    instance = new AccountRepository();
                }
            }
        }
        return instance;
    }

    //读取保存的用户属性
    public UserInfo getUserInfo(){
        // Reads from the private CLOUD_USER_INFO preferences file, the same file the region and
        // package-version keys of the other repositories live in.
        SpHelper spIdentifier = SpHelper.getInstance();
        SharedPreferences sp = application.getSharedPreferences("CLOUD_USER_INFO", Context.MODE_PRIVATE);
        UserInfo result = new UserInfo();
        result.userId = spIdentifier.getInt(sp, "USER_ID");
        result.userName = spIdentifier.getString(sp,"USER_NAME");
        result.userToken = spIdentifier.getString(sp,"USER_TOKEN");
        return result;
    }

    public String refreshToken(int launchAppUid, TokenCallback callback) {
        Log.d("AccountRepository", "refreshToken: " + launchAppUid);
        int cloudRid = CloudUserInfoManager.getInstance().getCloudRid();
        // The local named deviceUuid holds the token currently stored for this uid; it is sent
        // beside the real device UUID from DualaidApkInfoUser.
        String deviceUuid = CloudUserInfoManager.getInstance().getToken(launchAppUid);
        try {

            RequestRefreshToken requestRefreshToken = new RequestRefreshToken(cloudRid, DualaidApkInfoUser.getDeviceUuid(application), deviceUuid);
            String json = requestRefreshToken.toJson();
            // The whole JSON body is encrypted as one string; the reply is decrypted with
            // AES.decryptResponse in onSuccess.
            String jsonRefreshAes = AES.encryptString(json);

            String url = CloudApiConstants.getBaseUrl() + "/token/gettoken";

            NetworkRequester.getInstance().postAsync(url, jsonRefreshAes, new NetworkRequester.Callback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("AccountRepository", "onSuccess: " + s);
                    // An empty reply, a reply without a "data" object, or a token that is null or
                    // empty saves nothing and never calls the callback.
                    if (!TextUtils.isEmpty(s)) {
                        String decryptedJson = AES.decryptResponse(s);
                        Log.d("AccountRepository", "onSuccess: " + decryptedJson);

                        try {
                            JSONObject jsonObject = new JSONObject(decryptedJson);
                            JSONObject dataObj = jsonObject.optJSONObject("data");
                            if (dataObj != null) {
                                String dataStr = dataObj.toString();
                                TokenInfo tokenInfo = new Gson().fromJson(dataStr, TokenInfo.class);

                                if (tokenInfo != null && !TextUtils.isEmpty(tokenInfo.token)) {
                                    // Saving comes before the callback, so code run from the
                                    // callback already finds the new token in
                                    // CloudUserInfoManager.
                                    CloudUserInfoManager.getInstance().saveToken(tokenInfo.token, launchAppUid);
                                    if (callback != null) {
                                        callback.onTokenSuccess(tokenInfo.token);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure is logged inside the network callback rather than
                            // reaching the caller of refreshToken.
                            Log.e("AccountRepository", "onSuccess: parse failed", e);
                        }
                    }
                }

                @Override
                public void onFailed(String s) {
                    // A network failure is only logged; TokenCallback has no failure method, so
                    // the caller gets no signal of it.
                    Log.d("AccountRepository", "onFailed: " + s);
                }
            });
        } catch (Exception e) {
            // A failure while building or encrypting the request is caught here; the callback is
            // then never called.
            e.printStackTrace();
        }
        // Always returns an empty string; the new token reaches callers only through the callback
        // or by reading it back from CloudUserInfoManager, as EngineInfoRepository does after
        // passing a null callback.
        return "";
    }

    /**
     * Single-method listener for a successful renewal; it receives the token string that was just
     * saved.
     */
    public interface TokenCallback {
        void onTokenSuccess(String token);
    }
}
