/*
 * Launches one app on a cloud phone through a chain of steps and assembles the connection
 * parameters at the end. launchApp builds the chain on a no-network step and adds login, order,
 * optional pre-start, region, engine and optional MJB steps. It closes the chain with the final
 * launch step and starts it from its head. Steps share state through this manager: the app info,
 * the engine info and launch mode held by the setters, the pre-start step's results and one
 * loading dialog. The final step hands the parameters to a pre-start service, resets the cloud
 * phone or opens the video activity.
 */
package com.android.app.cloud.zmcaplayer.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.EngineInfo;
import com.android.app.cloud.data.RequestEngineInfo;
import com.android.app.cloud.event.EventManager;
import com.android.app.cloud.repository.EngineInfoRepository;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.json.ToastUtil;
import com.android.app.cloud.zmcaplayer.client.CloudConnectManager;
import com.android.app.cloud.zmcaplayer.client.CloudPreStartService;
import com.android.app.cloud.zmcaplayer.client.VideoActivity;
import com.android.app.cloud.zmcaplayer.dialog.LoadingDialog;
import com.android.app.cloud.zmcaplayer.launch.handler.CheckHasOrderPhoneHandler;
import com.android.app.cloud.zmcaplayer.launch.handler.LaunchHandler;
import com.android.app.cloud.zmcaplayer.launch.handler.LoginCheckStep;
import com.android.app.cloud.zmcaplayer.launch.handler.MjbStep;
import com.android.app.cloud.zmcaplayer.launch.handler.NoNetworkHandler;
import com.android.app.cloud.zmcaplayer.launch.handler.PreStartStep;
import com.android.app.cloud.zmcaplayer.launch.handler.QueryEngineHandler;
import com.android.app.cloud.zmcaplayer.launch.handler.QueryRegionHandler;
import com.android.app.cloud.zmcaplayer.model.config.LaunchConfigParams;
import com.android.app.cloudPhone.server.R;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.ThreadUtil;

import org.json.JSONObject;

public class LaunchManager {

    private Activity activity;

    private AppInfoBean appInfo;
    private int launchMode;
    private EngineInfo engineInfo;

    /**
     * Kept from the latest launchApp so isVideoStream and the final step can read its pre-start
     * results.
     */
    private PreStartStep preStartStep;
    /**
     * Created on the first showLoading and reused by all later calls.
     */
    private LoadingDialog loadingDialog;
    private final Context appContext;

    public LaunchManager(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    /**
     * Static so it can run before any manager exists; it only forwards to the engine query step's
     * SDK preload.
     */
    public static void preLoadSdk(Context context) {
        Log.d("LaunchHandleManager", "preLoadSdk: "+context);
        QueryEngineHandler.preLoadUpdateSdk(context);
    }

    /**
     * appInfo must not be null, since its uid is read right after it is stored.
     */
    public void launchApp(AppInfoBean appInfo) {
        LogUtil.debug("LaunchHandleManager", "launchApp: "+appInfo);
        setAppInfo(appInfo);

        LaunchHandler noNetworkStep = new NoNetworkHandler(activity, this);
        // Paid apps with uid 1 or more always get the login check. Uid 0 gets it after more than
        // 10 successful launches, or at any count when the device UUID is empty. In those two
        // cases a pre-start request from a logged-out user ends the launch here without running
        // any step. Example: uid 0, count 10 and a non-empty UUID add no login step, while count
        // 11 adds it. Free apps with uid 1 or more and negative uids skip it.
        if (appInfo.getUid() >= 1 && !appInfo.isFree()) {
            noNetworkStep.append(new LoginCheckStep(activity, this));
        } else if (appInfo.getUid() == 0) {
            int launchedWxSuccessedCount = CloudUserInfoManager.getInstance().getLaunchedWxSuccessCount(0);
            LogUtil.debug("LaunchHandleManager", "launchApp: launchedWxSuccessedCount = "+launchedWxSuccessedCount);
            if (launchedWxSuccessedCount > 10) {
                if (appInfo.isPreStartRequest() && !EventManager.getInstance().checkHasLogin((Context) activity)) {
                    Log.e("LaunchHandleManager", "launchApp: preStart and noLogin.");
                    return;
                }

                noNetworkStep.append(new LoginCheckStep(activity, this));
            } else {
                String deviceUuid = DualaidApkInfoUser.getDeviceUuid(activity);
                LogUtil.debug("LaunchHandleManager", "launchApp: deviceUuid = "+deviceUuid);
                if (TextUtils.isEmpty(deviceUuid)) {
                    if (appInfo.isPreStartRequest() && !EventManager.getInstance().checkHasLogin((Context) activity)) {
                        Log.d("LaunchHandleManager", "launchApp: deviceUuid is empty, no login.");
                        return;
                    }

                    noNetworkStep.append(new LoginCheckStep(activity, this));
                }
            }
        }
        noNetworkStep.append(new CheckHasOrderPhoneHandler(activity, this));

        // Only pre-started apps get the pre-start step, and it is stored so its results survive
        // until the final step.
        if (appInfo.isPreStarted()) {
            preStartStep = new PreStartStep(activity, this);
            noNetworkStep.append(preStartStep);
        }

        noNetworkStep.append(new QueryRegionHandler(activity.getApplicationContext(), this))
                .append(new QueryEngineHandler(activity, this));

        if (MJBManager.isEnabled()) {
            noNetworkStep.append(new MjbStep(activity, this));
        }

        // The launch step goes last so it sees everything the earlier steps stored in this
        // manager.
        noNetworkStep.append(createLaunchStep())
                .handle();
    }

    public void setAppInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo;
    }

    public void setEngineInfo(EngineInfo engineInfo) {
        this.engineInfo = engineInfo;
    }

    public EngineInfo getEngineInfo() {
        return engineInfo;
    }

    public int getLaunchMode() {
        return launchMode;
    }

    public void setLaunchMode(int launchMode) {
        this.launchMode = launchMode;
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    /**
     * Empty string, not null, when no app is set.
     */
    public String getPackageName() {
        return appInfo != null ? appInfo.getPackageName() : "";
    }

    /**
     * A pre-started app takes its stream type from the pre-start step's isVideo flag; otherwise
     * the shared default applies.
     */
    public boolean isVideoStream() {
        if (appInfo != null && appInfo.isPreStarted() && preStartStep != null) {
            return preStartStep.isVideo;
        }

        return RequestEngineInfo.defaultVideoStream;
    }

    public int getAppUid() {
        // 0 when no app is set.
        return appInfo != null ? appInfo.getUid() : 0;
    }

    /**
     * A null or empty message falls back to the standard loading text. The dialog is not shown
     * over a finishing activity. Failures from show() are caught and printed, so a lost window
     * does not end the launch with an exception.
     */
    public void showLoading(String str) {
        Log.d("LaunchHandleManager", "showLoading: "+str);
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        if (!TextUtils.isEmpty(str)) {
            loadingDialog.setMessage(str);
        } else {
            loadingDialog.setMessage(activity.getResources().getString(R.string.loading_please_wait));
        }
        try {
            if (!loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when no dialog was created, it is hidden, or the activity is finishing; dismiss
     * errors are caught.
     */
    public void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing() && !activity.isFinishing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last link of the chain. It uses the inherited context and launchManager fields and calls no
     * further step.
     */
    private LaunchHandler createLaunchStep() {
        return new LaunchHandler(activity, this) {
            @Override
            public void handle() {
                // Hides any loading dialog that earlier steps showed before deciding how to
                // launch.
                launchManager.hideLoading();

                Log.d("LaunchHandleManager", "handle: launchAppInfo = "+ appInfo +", "+ engineInfo);
                // Either value missing aborts with a toast; the launch report is sent only when
                // the engine info is missing.
                if (appInfo == null || engineInfo == null) {
                    Toast.makeText(context, "启动参数不合法，请稍后重试！", Toast.LENGTH_SHORT).show();
                    if (engineInfo == null) {
                        BiReport.builder()
                                .putKey("da_pkg", appInfo.getPackageName())
                                .putKey("da_uid", appInfo.getUid())
                                .putKey("da_launch_status", "参数异常")
                                .putKey("da_launch_position", "主界面ICON")
                                .putKey("da_app_type", "云分身")
                                .apply("da_launch_app");
                    }
                    return;
                }

                LaunchConfigParams configParams = new LaunchConfigParams();
                configParams.appName = appInfo.appName;
                // Hidden packages are launched with an empty package name in the parameters.
                if (appInfo.isHidePackage()) {
                    configParams.packageName = "";
                } else {
                    configParams.packageName = appInfo.getPackageName();
                }
                configParams.uid = appInfo.getUid();
                configParams.launchMode = launchMode;
                configParams.preStarted = appInfo.isPreStarted();
                configParams.vipType = getVipType(appInfo);

                configParams.regionId = String.valueOf(CloudUserInfoManager.getInstance().getRegionInfo(appInfo.getUid()).regionId);
                // Pre-started launches start from the engine's address and video flag, then let
                // the pre-start step override them.
                if (appInfo.isPreStarted() && preStartStep != null) {
                    configParams.ip = engineInfo.ip;
                    configParams.port = engineInfo.port;
                    configParams.isVideo = engineInfo.is_video == 1;
                    // A pre-started session brings its own "ip:port" address.
                    if (!TextUtils.isEmpty(preStartStep.serverAddress)) {
                        // Example: a serverAddress of host:9000 splits into ip "host" and port
                        // 9000; only the first two parts are used.
                        String[] split = preStartStep.serverAddress.split(":");
                        configParams.ip = split[0];
                        configParams.port = Integer.valueOf(split[1]);
                    }

                    configParams.isVideo = preStartStep.isVideo;
                    // WebRTC is turned on only for a video stream; otherwise isWebrtc keeps its
                    // default.
                    if (configParams.isVideo) {
                        configParams.isWebrtc = appInfo.isWebRTC();
                    }

                    configParams.preStartResult = preStartStep.preStartResult;
                    configParams.firstDayUser = appInfo.isFirstDayUser();
                    configParams.showUnblockAccount = appInfo.isShowUnblockAccount();
                } else {
                    configParams.ip = engineInfo.ip;
                    configParams.port = engineInfo.port;
                    configParams.isVideo = engineInfo.is_video == 1;

                    // Only for this one package, first-day users see the unblock-account option.
                    // It shows when forced, or in by-click mode when the stored
                    // unblock_account_click flag is true; otherwise showUnblockAccount keeps its
                    // default.
                    if (TextUtils.equals(configParams.packageName, "com.tencent.mm")) {
                        boolean firstDayUser = DualaidApkInfoUser.isFirstDayUser(context);
                        LogUtil.debug("LaunchHandleManager", "handle: firstDayUser = "+firstDayUser);
                        configParams.firstDayUser = firstDayUser;

                        if (configParams.firstDayUser) {
                            if (CloudUserInfoManager.getInstance().isForceUnblockAccount()) {
                                configParams.showUnblockAccount = true;
                            } else {
                                if (CloudUserInfoManager.getInstance().isUnblockAccountByClick()) {
                                    Boolean hasClick = SpM.getBoolean(context, "cloud_phone", "unblock_account_click", false);
                                    LogUtil.debug("LaunchHandleManager", "handle: hasClick = "+hasClick);
                                    configParams.showUnblockAccount = hasClick;
                                }
                            }
                        }
                    }

                    // The non-pre-started path always launches without WebRTC.
                    boolean isWebrtc = false;
                    Log.d("LaunchHandleManager", "handle: isWebrtc = "+isWebrtc);
                    configParams.isWebrtc = isWebrtc;
                }
                configParams.engineExtraData = engineInfo.extraData;
                // The last address is saved per uid only when an ip and a positive port are both
                // known.
                if (!TextUtils.isEmpty(configParams.ip) && configParams.port > 0) {
                    CloudUserInfoManager.getInstance().saveLastIpPort(configParams.ip + ":" + configParams.port, appInfo.getUid());
                }
                // Built from the engine's WAN IP and the current uid; see createSessionToken.
                configParams.sessionToken = createSessionToken(context, engineInfo.wanIP, launchManager.getAppUid());
                configParams.tokenId = CloudUserInfoManager.getInstance().getTokenId(appInfo.getUid());

                configParams.clientType = 1;

                // Saved per uid before any of the three launch paths below runs.
                CloudUserInfoManager.getInstance().saveLastIsVideoMode(configParams.isVideo, appInfo.getUid());

                configParams.dirId = ""+CloudUserInfoManager.getInstance().getDirId(appInfo.getUid());
                configParams.cloudRid = ""+CloudUserInfoManager.getInstance().getCloudRid();
                LogUtil.debug("LaunchHandleManager", "handle: configParams = "+configParams+", orientation = "+context.getResources().getConfiguration().orientation);

                BiReport.builder()
                        .putKey("da_pkg", appInfo.getPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_cloud_vip_type", configParams.vipType)
                        .putKey("da_launch_status", appInfo.isPreStartRequest() ? "pre_video" : "launch_video")
                        .putKey("da_launch_position", "主界面ICON")
                        .putKey("da_app_type", "云分身")
                        .apply("da_launch_app");


                // Three outcomes. A pre-start request hands the serialized parameters to the
                // pre-start service. A non-pre-started app needing a reset first connects and then
                // resets the cloud phone. Anything else opens the video activity.
                if (appInfo.isPreStartRequest()) {
                    Intent service = new Intent(context, CloudPreStartService.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("config_params", configParams);
                    service.putExtras(bundle);
                    service.setAction("com.android.app.cloud.sever.action.prestart");
                    Log.d("LaunchHandleManager", "handle: startService");
                    context.startService(service);
                } else if (!appInfo.isPreStarted() && appInfo.isNeedReset()) {
                    // The need-reset flag is cleared first, so the next launch of this app takes
                    // the normal path.
                    appInfo.setNeedReset(false);
                    configParams.resetFlag = 1;

                    // Connect once so the cloud phone is released, then reset it.
                    CloudConnectManager cloudConnectManager = new CloudConnectManager(context.getApplicationContext());
                    // When the connection reports the phone released, onFinish starts the reset
                    // sequence.
                    cloudConnectManager.setReleaseCloudPhoneListener(()->{
                        onFinish(cloudConnectManager);
                    });
                    cloudConnectManager.initParams(context.getApplicationContext(), configParams);
                    // The loading dialog stays up until onResetResult hides it.
                    showLoading("");
                } else {
                    Log.d("LaunchHandleManager", "handle: startActivity");
                    // A pre-started app that needs a reset goes straight to the video activity
                    // with the reset flag set, and its need-reset flag is left unchanged.
                    if (appInfo.isPreStarted() && appInfo.isNeedReset()) {
                        configParams.resetFlag = 1;
                    }

                    VideoActivity.start(activity, configParams);
                }
            }

            // Destroys the connection, then after 1500 ms starts the reset.
            private void onFinish(CloudConnectManager cloudConnectManager) {
                Log.d("LaunchHandleManager", "onFinish: ");
                cloudConnectManager.destroy();
                ThreadUtil.postDelayed(()-> scheduleReset(), 1500L);
            }

            private void scheduleReset() {
                ThreadUtil.runInBackground(()-> resetCloudPhone());
            }

            // Runs on a background thread through scheduleReset; the result code is posted to the
            // main thread for the UI work.
            private void resetCloudPhone() {
                int code = EngineInfoRepository.getInstance().resetEngine(appInfo.getUid());
                Log.d("LaunchHandleManager", "handle: reset code = "+code);
                ThreadUtil.runOnMainThread(()->onResetResult(code));
            }

            // Code 0 counts as success; any other code shows the reset-failure toast after the
            // dialog is hidden.
            private void onResetResult(int code) {
                hideLoading();
                if (code != 0) {
                    ToastUtil.show(context, context.getString(R.string.reset_cloud_phone_fail));
                }
            }
        };
    }

    /**
     * Returns the unknown label for null, the free label for free apps or uid 0, and otherwise the
     * expired or VIP label. Example: isFree false, uid 3 and isExpired true give the expired
     * label.
     */
    public static String getVipType(AppInfoBean bean) {
        if (bean == null) {
            return "未知";
        }

        return !bean.isFree() && bean.getUid() != 0 ? (bean.isExpired() ? "过期" : "VIP") : "免费";
    }

    /**
     * Puts the user's token, token id, device UUID, rid, space id, WAN IP, client and BI session
     * id into JSON, then returns the AES-encrypted JSON text. A put failure is caught and printed,
     * and the token is still built from the keys added so far.
     */
    public static String createSessionToken(Context context, String wanIP, int uid) {
        String token = CloudUserInfoManager.getInstance().getToken(uid);
        String tokenId = CloudUserInfoManager.getInstance().getTokenId(uid);

        String uuid = DualaidApkInfoUser.getDeviceUuid(context);
        int rid = CloudUserInfoManager.getInstance().getCloudRid();
        int spaceId = CloudUserInfoManager.getInstance().getDirId(uid);
        LogUtil.debug("LaunchHandleManager", "createSessionToken: uuid = " + uuid +
                ", rid(c_rid) = " + rid + ", spaceId(dirid) = " + spaceId + ", " + BiManager.getSsid());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", token);
            jsonObject.put("token_id", tokenId);
            jsonObject.put("uuid", uuid);
            jsonObject.put("rid", rid);
            jsonObject.put("spaceId", spaceId);
            jsonObject.put("ip", wanIP);
            jsonObject.put("client", 1);
            jsonObject.put("ssid", BiManager.getSsid());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String sessionToken = AES.encryptString(jsonObject.toString());
        return sessionToken;
    }

    /**
     * Taken once in the constructor, so holders of it do not keep a reference to the activity.
     */
    public Context getAppContext() {
        return appContext;
    }

}
