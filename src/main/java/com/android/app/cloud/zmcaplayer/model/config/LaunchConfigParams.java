package com.android.app.cloud.zmcaplayer.model.config;

import com.android.app.cloud.zmcaplayer.config.launch.LaunchParams;

/** What LaunchManager's last step gathers for one launch (the fields are LaunchParams'). */
public class LaunchConfigParams extends LaunchParams {
    @Override
    public String toString() {
        // Only some fields are listed. sessionToken, tokenId and engineExtraData never appear, and
        // this string is what the pre-start service logs.
        return "LaunchConfigParams{appName=" + appName + ", packageName=" + packageName + ", uid=" + uid
                + ", launchMode=" + launchMode + ", preStarted=" + preStarted + ", vipType=" + vipType
                + ", regionId=" + regionId + ", ip=" + ip + ", port=" + port + ", isVideo=" + isVideo
                + ", isWebrtc=" + isWebrtc + ", dirId=" + dirId + ", cloudRid=" + cloudRid
                + ", resetFlag=" + resetFlag + "}";
    }
}
