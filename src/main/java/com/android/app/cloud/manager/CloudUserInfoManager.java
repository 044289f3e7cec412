/*
 * Keeps cloud-space user state for the whole process in one SharedPreferences file. That state
 * covers the server's JSON about every space, per-space tokens, token ids and last ip:port, the
 * per-uid last video mode, two server 0/1 switches, one cached Region and the Wx launch flags and
 * counter. Camera parameters go to the default preferences instead, and reads fall back to the
 * user file. Every space query re-parses the stored JSON with Gson and matches `spaceId == uid +
 * 1`. Callers reach the class through getInstance, and GlobalConfig.getApplication() must already
 * return the application at that first call.
 */
package com.android.app.cloud.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.data.Region;
import com.android.app.cloud.data.VipStatusInfo;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.SpConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.google.gson.Gson;

/**
 * desc: 单例 class 管理云用户基本信息，用户 rid、用户token、用户最后使用视频模式、ip、端口等信息
 */
public class CloudUserInfoManager {

    private static final String FILE_NAME = "CLOUD_USER_INFO"; //文件名
    /**
     * Holds the whole server JSON for all spaces, which is parsed as VipStatusInfo on every read.
     */
    private static final String KEY_USER_INFO_ALL_SPACE = "KEY_USER_INFO_ALL_SPACE"; //拉取所有的空间的参数拼接

    /**
     * Prefix keys get the space id appended, so the token for space 3 is stored under
     * "userToken_3".
     */
    private static final String USER_TOKEN = "userToken_"; //用户 token
    private static final String LAST_IP_PORT = "lastIpPort_"; //用户最后的 IP_PORT
    /**
     * There is no separator before the uid, so uid 1 is stored under "lastIsVideoMode1".
     */
    private static final String LAST_IS_VIDEO_MODE = "lastIsVideoMode";
    private static final String KEY_CAMERA_PARAMS = "KEY_CAMERA_PARAMS_";
    private static final String KEY_USER_WX_LAUNCHED = "KEY_USER_WX_LAUNCHED_";  // 微信启动成功
    private static final String KEY_USER_WX_LAUNCHED_SUCCESS = "KEY_USER_WX_LAUNCHED_SUCCESS_";  // 微信启动成功计数
    /**
     * This key takes no uid suffix, so one launch time is shared by every uid.
     */
    private static final String KEY_USER_WX_LAUNCHED_SUCCESS_TIME = "KEY_USER_WX_LAUNCHED_SUCCESS_TIME";  // 微信启动成功时间
    private static final String TOKEN_ID_PREFIX = "token_id"; //token 的 vp id 前缀
    /**
     * Regions are always written with a fixed "0" suffix, giving the key "region_0", and their
     * save time goes under the unsuffixed time key.
     */
    private static final String CLOUD_REGION_PREFIX = "region_";
    private static final String CLOUD_REGION_TIME_PREFIX = "region_time";
    private static final String VIDEO_SWITCH_ACCOUNT_UNBAN = "video_switch_account_unban";
    private static final String VIDEO_START_CLOUD_DIRECT_SWITCH = "video_switch_start_cloud_direct";

    private static CloudUserInfoManager mInstance; //单例

    private final SharedPreferences userPrefs; //用户 Prefs
    /**
     * Created lazily by the first camera-parameter call, not by the constructor.
     */
    private SharedPreferences defaultPrefs; //默认 Prefs，保存相机参数

    /**
     * desc: 生成 class 的实例
     * @return class 的实例
     */
    public static CloudUserInfoManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from building two instances.
        if (mInstance == null) {
            synchronized (CloudUserInfoManager.class) {
                if (mInstance == null) {
                    mInstance = new CloudUserInfoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * desc: 构建函数，获取用户 Prefs
     */
    private CloudUserInfoManager() {
        // With the multi-process flag, the platform checks the file on disk for changes when
        // getSharedPreferences is called. Because the instance is kept in a field, that check only
        // happens here.
        userPrefs = GlobalConfig.getApplication().getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
    }

    public void saveUserInfo(String info) {
        LogUtil.logInfo("CloudUserInfoManager", "setUserInfo: " + info);
        // Replaces the whole JSON at once. apply() writes to disk asynchronously, but getUserInfo
        // sees the new value straight away.
        userPrefs.edit().putString(KEY_USER_INFO_ALL_SPACE,  info).apply();
    }

    public String getUserInfo() {
        return userPrefs.getString(KEY_USER_INFO_ALL_SPACE, "");
    }

    /**
     * Returns -1 when nothing is stored or Gson yields null. A malformed stored string makes Gson
     * throw, and the exception reaches the caller.
     */
    public int getCloudRid() {
        String info = getUserInfo();
        if (TextUtils.isEmpty(info)) {
            return -1;
        }
        VipStatusInfo result = new Gson().fromJson(info, VipStatusInfo.class);
        if (result == null) {
            return -1;
        }
        return result.c_rid;
    }

    /**
     * Builds on getSpaceInfo, so -1 means either no stored JSON or no space matching this uid.
     */
    public int getEndTime(int uid) {
        VipStatusInfo.ListDTO spaceInfo = getSpaceInfo(uid);
        if (spaceInfo == null) {
            return -1;
        }
        return spaceInfo.endTime;
    }

    public int getServerTime() {
        String info = getUserInfo();
        if (TextUtils.isEmpty(info)) {
            return -1;
        }
        VipStatusInfo result = new Gson().fromJson(info, VipStatusInfo.class);
        if (result == null) {
            return -1;
        }
        return result.serverTime;
    }

    /**
     * Space ids are one-based relative to uid: uid 0 matches spaceId 1 and uid 4 matches spaceId
     * 5. If the list holds duplicates, the first match wins.
     */
    public int getDirId(int uid) {
        String info = getUserInfo();
        if (TextUtils.isEmpty(info)) {
            return -1;
        }
        VipStatusInfo result = new Gson().fromJson(info, VipStatusInfo.class);
        if (result == null || result.list == null) {
            return -1;
        }

        for (VipStatusInfo.ListDTO dto : result.list) {
            if (dto.spaceId == uid + 1) {
                return dto.dirId;
            }
        }
        return -1;
    }

    /**
     * Uses the same parse-and-match as getDirId but returns the whole entry, or null when there is
     * no data, no list or no match.
     */
    public VipStatusInfo.ListDTO getSpaceInfo(int uid) {
        String info = getUserInfo();
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        VipStatusInfo result = new Gson().fromJson(info, VipStatusInfo.class);
        if (result == null || result.list == null) {
            return null;
        }

        for (VipStatusInfo.ListDTO dto : result.list) {
            if (dto.spaceId == uid + 1) {
                return dto;
            }
        }
        return null;
    }

    /**
     * desc: 获取本地保存的 Region
     * @return 本地保存的有效 Region，没有则返回 null
     */
    public Region getRegionInfo(int uid) {
        // The uid argument is ignored and "region_0" is always read, so every uid gets the same
        // cached region.
        String regionJson = userPrefs.getString(CLOUD_REGION_PREFIX + 0, "");
        if (!TextUtils.isEmpty(regionJson)) {
            Region region = new Gson().fromJson(regionJson, Region.class);
            Log.d("CloudUserInfoManager", "getLocalRegionInfo: region = " + region);
            // A region that parses but fails Region.isValid is reported as null, as if nothing
            // were stored.
            if (Region.isValid(region)) {
                return region;
            }
        }
        return null;
    }


    /**
     * desc: 保存 Region 到本地
     * @param region 要保存的 Region
     */
    public void saveRegionInfo(Region region, int uid) {
        Log.d("CloudUserInfoManager", "saveRegionInfo: " + region + ", json = " + region.toJson() + ", " + 0);
        // The region and its save timestamp go in a single edit, so both change together. A null
        // region fails on toJson already in the log line above.
        userPrefs.edit().putString(CLOUD_REGION_PREFIX + 0, region.toJson())
                .putLong(CLOUD_REGION_TIME_PREFIX, System.currentTimeMillis())
                .apply();
    }

    /**
     * desc: 保存 token 到本地
     * @param token 要保存的 token
     * @param spaceId 该 token 对应的 RID
     */
    public void saveToken(String token, int spaceId) {
        LogUtil.logInfo("CloudUserInfoManager", "saveToken: spaceId = " + spaceId);
        // commit() writes synchronously, so the token is on disk before this returns, unlike the
        // apply()-based saves.
        userPrefs.edit().putString(USER_TOKEN + spaceId, token).commit();
    }

    /**
     * desc: 保存云服播放视频切换账号不解禁开关 Prefs
     * @param value 0/1 值保存
     */
    public void saveVideoUnbanSwitch(int value) {
        LogUtil.logInfo("CloudUserInfoManager", "saveRecordVideoUnBanSwitch: " + value);
        userPrefs.edit().putInt(VIDEO_SWITCH_ACCOUNT_UNBAN, value).commit();
    }

    /**
     * desc: 判断视频切换账号不解禁开关是否打开
     * @return 视频切换账号不解禁开关是否打开
     */
    public boolean isVideoUnbanSwitchOn() {
        // Only a stored value of exactly 1 counts as on; 0, 2 or a missing value (default 0) all
        // read as off.
        return userPrefs.getInt(VIDEO_SWITCH_ACCOUNT_UNBAN, 0) == 1;
    }

    /** The server's account-unban switch forces the unblock-account option on the first day. */
    public boolean isForceUnblockAccount() {
        // Same result as isVideoUnbanSwitchOn.
        return isVideoUnbanSwitchOn();
    }

    /** Without the forcing switch, the unblock-account option shows once the user has clicked for it. */
    public boolean isUnblockAccountByClick() {
        // Always the negation of isForceUnblockAccount, so exactly one of the two is true at any
        // time.
        return !isVideoUnbanSwitchOn();
    }

    /**
     * desc: 保存视频云服直接模式开关 Prefs
     * @param value 0/1 值
     */
    public void saveVideoDirectSwitch(int value) {
        LogUtil.logInfo("CloudUserInfoManager", "saveRecordVideoDirectSwitch: " + value);
        userPrefs.edit().putInt(VIDEO_START_CLOUD_DIRECT_SWITCH, value).commit();
    }

    /**
     * desc: 判断云服直接模式开关是否打开
     * @return 云服直接模式开关是否打开
     */
    public boolean isVideoDirectSwitchOn() {
        // Same 0/1 rule as the unban switch: only 1 means on.
        return userPrefs.getInt(VIDEO_START_CLOUD_DIRECT_SWITCH, 0) == 1;
    }

    /**
     * desc: 获取指定 rid 的用户 token
     * @param spaceId 输入用户 rid
     * @return 该 rid 用户保存的 token
     */
    public String getToken(int spaceId) {
        // Returns an empty string when no token was saved for this space.
        String token = userPrefs.getString(USER_TOKEN + spaceId, "");
        LogUtil.logInfo("CloudUserInfoManager", "getToken: spaceId = " + spaceId);
        return token;
    }

    /**
     * desc: 保存指定 rid 用户的 vp id
     * @param tokenId 要保存的 vip id
     * @param spaceId 指定 rid
     */
    public void saveTokenId(String tokenId, int spaceId) {
        LogUtil.logInfo("CloudUserInfoManager", "saveTokenId: " + tokenId + ", spaceId = " + spaceId);
        // Uses the same prefix-plus-space-id key scheme as tokens, e.g. "token_id2", and also
        // commits synchronously.
        userPrefs.edit().putString(TOKEN_ID_PREFIX + spaceId, tokenId).commit();
    }

    /**
     * desc: 获取保存的 vip id
     * @param spaceId 指定用户的 rid
     * @return 获取该 rid 保存的 vip id
     */
    public String getTokenId(int spaceId) {
        String tokenId = userPrefs.getString(TOKEN_ID_PREFIX + spaceId, "");
        LogUtil.logInfo("CloudUserInfoManager", "getTokenId: spaceId = " + spaceId + ", " + tokenId);
        return tokenId;
    }

    /**
     * desc: 保存指定 rid 用户的最后的 ip port 组合字符串
     * @param ipPort 保存的 ip port 组合字符串
     * @param spaceId 指定 rid
     */
    public void saveLastIpPort(String ipPort, int spaceId) {
        LogUtil.logInfo("CloudUserInfoManager", "saveLastIpPortInfo: " + ipPort + ", spaceId = " + spaceId);
        userPrefs.edit().putString(LAST_IP_PORT + spaceId, ipPort).apply();
    }

    /**
     * desc: 获取指定 rid 用户最后的 ip port 组合字符串
     * @param spaceId 指定 rid
     * @return 获取指定 rid 用户最后的 ip port 组合字符串
     */
    public String getLastIpPort(int spaceId) {
        // Returns an empty string when this space has never saved an address.
        return userPrefs.getString(LAST_IP_PORT + spaceId, "");
    }

    /**
     * desc: 保存用户的最后使用的视频云服模式
     * @param isLastVideoMode 使用视频云服模式
     */
    public void saveLastIsVideoMode(boolean isLastVideoMode, int uid) {
        LogUtil.logInfo("CloudUserInfoManager", "saveLastIsVideMode: " + isLastVideoMode + ", uid = " + uid);
        userPrefs.edit().putBoolean(LAST_IS_VIDEO_MODE + uid, isLastVideoMode).apply();
    }

    /**
     * desc: 查看用户最后一次使用的模式类型
     * @return true 使用视频云服，false 使用普通模式
     */
    public boolean isLastVideoMode(int uid) {
        // Defaults to true, so a uid that never saved a mode is treated as video mode.
        return userPrefs.getBoolean(LAST_IS_VIDEO_MODE + uid, true);
    }

    public boolean hasLaunchedWx(int uid) {
        // Reads the flag that setLaunchedWx sets; it is false until then.
        boolean result = userPrefs.getBoolean(KEY_USER_WX_LAUNCHED + uid, false);
        Log.d("CloudUserInfoManager", "hasLaunchedWx: " + result + ", uid = " + uid);
        return result;
    }

    public void setLaunchedWx(Context context, int uid) {
        Log.d("CloudUserInfoManager", "setLaunchedWx: " + uid);
        // The flag is set for every uid, but the counter, the launch time and the first-launch app
        // type are only updated for uid 0.
        userPrefs.edit().putBoolean(KEY_USER_WX_LAUNCHED + uid, true).apply();
        if (uid == 0) {
            int count = userPrefs.getInt(KEY_USER_WX_LAUNCHED_SUCCESS + uid, 0);
            // 计数超过 10 后不再累加
            if (count <= 10) {

                // 配置值为非 0 整数时直接记为 11
                String k1 = SpConfig.getInstance().getAppList(context);
                // Count values from 0 through 10 are still updated. With a non-zero integer config
                // value, the count jumps straight to 11. Otherwise it goes up by one, so a stored
                // 10 becomes 11. Once the count is 11, the `<= 10` check fails and it never
                // changes again.
                if (!TextUtils.isEmpty(k1) && !TextUtils.equals(k1, "0") && DualaidApkInfoUser.isInteger(k1)) {
                    count = 11;
                } else {
                    count++;
                }
                userPrefs.edit().putInt(KEY_USER_WX_LAUNCHED_SUCCESS + uid, count).apply();
            }

            // 记录启动成功时间
            userPrefs.edit().putLong(KEY_USER_WX_LAUNCHED_SUCCESS_TIME, System.currentTimeMillis()).apply();

            // 记录首次启动成功的应用类型
            DualaidApkInfoUser.setFirstLaunchSuccessAppType(context, 2);
        }
    }

    /**
     * For uid 0 this is between 0 and 11. Other uids are never incremented by setLaunchedWx, so
     * they read 0.
     */
    public int getLaunchedWxSuccessCount(int uid) {
        return userPrefs.getInt(KEY_USER_WX_LAUNCHED_SUCCESS + uid, 0);
    }

    /**
     * desc: 保存相机参数
     * @param json params json
     */
    public void saveCameraParams(String json, int cameraId) {
        if (defaultPrefs == null) {
            // Lazy init shared with getCameraParams; whichever of the two runs first creates the
            // default preferences.
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalConfig.getApplication());
        }
        LogUtil.logInfo("CloudUserInfoManager", "setCameraParams: cameraId = " + cameraId + ", params = " + json);
        // Writes only to the default preferences, never to the user file.
        defaultPrefs.edit().putString(KEY_CAMERA_PARAMS + cameraId, json).apply();
    }

    /**
     * desc: 获取保存的相机参数
     * @return 保存的相机参数 json
     */
    public String getCameraParams(int cameraId) {
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(GlobalConfig.getApplication());
        }
        String result = defaultPrefs.getString(KEY_CAMERA_PARAMS + cameraId, "");
        // If the default preferences hold nothing for this camera id, the same key is tried in the
        // user file. An empty string means neither file has it.
        if (TextUtils.isEmpty(result)) {
            result = userPrefs.getString(KEY_CAMERA_PARAMS + cameraId, "");
        }
        LogUtil.logInfo("CloudUserInfoManager", "getCameraParams: cameraId = " + cameraId + ", params = "+ result);
        return result;
    }
}
