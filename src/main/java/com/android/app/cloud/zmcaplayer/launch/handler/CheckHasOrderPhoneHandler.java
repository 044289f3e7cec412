/*
 * Fetches the signed-in user's cloud-phone order list from the server and decides whether the
 * launch may continue. start() asks loadCloudPhoneInfo for the list and picks the entry whose
 * spaceId equals the app uid plus one. It stores that entry's vipFlag as the launch mode and calls
 * next(); an expired paid entry sends the user to a renewal payment screen instead.
 * loadCloudPhoneInfo also works on its own: it queries asynchronously, decrypts and parses the
 * reply, caches the raw JSON, and reports either the parsed status or a failure string through
 * VipStatusCallback.
 */
package com.android.app.cloud.zmcaplayer.launch.handler;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.VipStatusInfo;
import com.android.app.cloud.event.EventManager;
import com.android.app.cloud.manager.ApiClient;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.zmcaplayer.launch.LaunchManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.account.SpUserStore;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CheckHasOrderPhoneHandler extends LaunchHandler{
    public CheckHasOrderPhoneHandler(Context activity, LaunchManager launchManager) {
        super(activity, launchManager);
    }

    @Override
    public void start() {
        // These are captured before the asynchronous call, and the failure report uses these
        // values. onVipStatus rereads the uid from launchManager instead.
        final String packageName = launchManager.getPackageName();
        final int uid = launchManager.getAppUid();

        CheckHasOrderPhoneHandler.loadCloudPhoneInfo(launchManager.getAppContext(), new VipStatusCallback() {
            @Override
            public void onVipStatus(VipStatusInfo vipStatusInfo) {
                // 检查是否跳转支付
                boolean hasOrderInfo = vipStatusInfo.list != null && vipStatusInfo.list.size() > 0;
                // success becomes true only when an entry matches this app's space. If none
                // matches, or the list is null or empty, the check below reports "no space" and
                // next() is never called.
                boolean success = false;
                if (hasOrderInfo) {
                    int appUid = launchManager.getAppUid();
                    for (VipStatusInfo.ListDTO info : vipStatusInfo.list) {
                        // Matching rule: an app uid of 3 matches the entry whose spaceId is 4. The
                        // break keeps the first match.
                        if (info.spaceId == appUid + 1) {
                            success = true;
                            launchManager.setLaunchMode(info.vipFlag);

                            // An endTime of 0 or less counts as never expiring; any other value is
                            // compared with the server's clock. For example, endTime 100 with
                            // serverTime 200 is expired.
                            boolean hasExpired = info.endTime > 0 && info.endTime < vipStatusInfo.serverTime;
                            if (hasExpired) {
                                AppInfoBean createInfo = launchManager.getAppInfo();
                                //免费的不进入续费页
                                if (!createInfo.isFree()) {
                                    // The renewal request carries type 2 and the fixed package
                                    // name set below, tied to the launching app's uid. The Context
                                    // is cast to Activity, so this path needs an Activity.
                                    AppInfoBean appInfoBean = new AppInfoBean(2, false, launchManager.getAppInfo().getUid());
                                    appInfoBean.setPackageName("com.phone.renewal");
                                    EventManager.jumpToPayForBean((Activity) activity, appInfoBean);

                                    // This resolves to the callback's own onFailed, which only
                                    // logs and reports the reason. The launch chain is not
                                    // advanced.
                                    onFailed("已过期，跳转打开续费页面");
                                }
                                // Returning here stops the launch for every expired entry, free or
                                // paid. A free app just gets no renewal page and no failure
                                // report.
                                return;
                            }
                            break;
                        }
                    }
                    if (success) {
                        next();
                    }
                }

                // This is also reached when the list is non-empty but no entry matched the space.
                if (!success) {
                    onFailed("no space");
                }
            }

            @Override
            public void onFailed(String error) {
                // A failure never moves the chain forward. It is only logged and sent as a launch
                // analytics event, with the reason embedded in the status field.
                Log.d("LaunchHandlerCheckHasOrderPhone", "onFailed: " + error);
                BiReport.builder()
                        .putKey("da_pkg", packageName)
                        .putKey("da_uid", uid)
                        .putKey("da_launch_status", "user_info_error_(" + error + ")")
                        .putKey("da_launch_position", "主界面ICON")
                        //启动类型(虚拟机、云手机),
                        .putKey("da_app_type", "云分身")
                        .apply("da_launch_app");
            }
        });
    }

    public static void loadCloudPhoneInfo(Context context, VipStatusCallback callback) {
        loadCloudPhoneInfo(context, callback, false);
    }

    /**
     * The boolean is sent to the server as 1 or 0.
     */
    public static void loadCloudPhoneInfo(Context context, VipStatusCallback callback, boolean boughtCloudFlashPhone) {
        Log.d("LaunchHandlerCheckHasOrderPhone", "loadCloudPhoneInfo: " + boughtCloudFlashPhone);
        try {
            // The user name stays empty unless MJBManager reports a login. When it does, the
            // stored name is read from the private "USERINFO" preferences and passed through
            // AES.decryptString.
            String userName = "";
            boolean hasVisitor = MJBManager.isLogin();
            if (hasVisitor) {
                SharedPreferences sp = context.getSharedPreferences("USERINFO", Activity.MODE_PRIVATE);
                userName = AES.decryptString(SpUserStore.getInstance().getString(sp, "USER_NAME"));
            }

            // Both timeouts are 30000 ms. enqueue returns at once, so the result arrives only
            // through one of the two Retrofit callbacks below.
            ApiClient.getInstance().createService(context, 30000L, 30000L, CommonData.userIconServerHostUrlSsl).queryCloudPhoneInfo(boughtCloudFlashPhone ? 1 : 0, userName).enqueue(new Callback<ResponseData>() {
                @Override
                public void onResponse(Call<ResponseData> call, Response<ResponseData> response) {
                    if (response != null) {
                        if (response.isSuccessful() && response.body() != null) {
                            Log.v("LaunchHandlerCheckHasOrderPhone", "loadCloudPhoneInfo: " + response.body().msg + " " + response.body().data);
                            if (response.body().data != null) {
                                try {
                                    // The data field is turned into a string, decrypted as UTF-8,
                                    // parsed as JSON and then mapped with Gson. A malformed
                                    // payload therefore lands in the catch block and reaches
                                    // onFailed.
                                    String decrypt = PayHandleUtil.decrypt(String.valueOf(response.body().data), "utf-8");
                                    Log.d("LaunchHandlerCheckHasOrderPhone", "onSuccess: decrypt = " + decrypt);
                                    if (!TextUtils.isEmpty(decrypt)) {
                                        //保存用户信息
                                        JSONObject data = new JSONObject(decrypt);
                                        VipStatusInfo vipStatusInfo = new Gson().fromJson(data.toString(), VipStatusInfo.class);
                                        Log.d("LaunchHandlerCheckHasOrderPhone", "onSuccess: vipStatusInfo = " + vipStatusInfo);
                                        if (vipStatusInfo != null) {
                                            // The raw JSON is cached before the caller is
                                            // notified, so code run from onVipStatus can already
                                            // read the saved user info.
                                            CloudUserInfoManager.getInstance().saveUserInfo(data.toString());
                                            if (callback != null) {
                                                // An exception thrown from inside onVipStatus is
                                                // caught below and also delivered to onFailed.
                                                callback.onVipStatus(vipStatusInfo);
                                            }
                                        } else {
                                            notifyFailure("vipStatusInfo is null");
                                        }
                                    } else {
                                        notifyFailure("decrypt is empty");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("LaunchHandlerCheckHasOrderPhone", "onSuccess: has exception = " + e.getMessage());
                                    notifyFailure("onsuccess => " + e.getMessage());
                                }
                            } else {
                                notifyFailure("data is null");
                            }
                        } else {
                            notifyFailure("response is unsuccessful");
                        }
                    } else {
                        notifyFailure("response is null");
                    }

                }

                @Override
                public void onFailure(Call<ResponseData> call, Throwable t) {
                    // 接口出现异常
                    notifyFailure(t.getMessage());
                }

                // Every failure path ends here. With a null callback, the request simply runs
                // without reporting anything.
                private void notifyFailure(String msg) {
                    if (callback != null) {
                        callback.onFailed(msg);
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the request, including during name
            // decryption, are only printed. In that case neither callback method is called.
            e.printStackTrace();
        }
    }

    public interface VipStatusCallback {
        void onVipStatus(VipStatusInfo vipStatusInfo);

        void onFailed(String error);
    }
}
