package com.android.app.cloud.zmcaplayer.model.config;

import com.android.app.cloud.zmcaplayer.config.launch.LaunchParams;

/** What LaunchManager's last step gathers for one launch: the app, the engine and the session. */
public class LaunchConfigParams extends LaunchParams {
    public String appName;
    public String packageName;
    public int uid;
    public int launchMode;
    public boolean preStarted;
    public String vipType;
    public String regionId;
    public String ip;
    public int port;
    public boolean isVideo;
    public boolean isWebrtc;
    public int preStartResult;
    public boolean firstDayUser;
    public boolean showUnblockAccount;
    public String engineExtraData;
    public String sessionToken;
    public String tokenId;
    public int clientType;
    public String dirId;
    public String cloudRid;
    /** 1 asks the engine to reset the cloud phone when the session opens. */
    public int resetFlag;

    @Override
    public String toString() {
        return "LaunchConfigParams{appName=" + appName + ", packageName=" + packageName + ", uid=" + uid
                + ", launchMode=" + launchMode + ", preStarted=" + preStarted + ", vipType=" + vipType
                + ", regionId=" + regionId + ", ip=" + ip + ", port=" + port + ", isVideo=" + isVideo
                + ", isWebrtc=" + isWebrtc + ", dirId=" + dirId + ", cloudRid=" + cloudRid
                + ", resetFlag=" + resetFlag + "}";
    }
}
