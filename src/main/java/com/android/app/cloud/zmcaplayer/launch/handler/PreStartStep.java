package com.android.app.cloud.zmcaplayer.launch.handler;

import android.content.Context;
import android.text.TextUtils;

import com.android.app.cloud.manager.CloudUserInfoManager;
import com.android.app.cloud.zmcaplayer.launch.LaunchManager;

/**
 * Launch step of an app whose session was started ahead (CloudPreStartService): it takes back the
 * address and stream mode that the pre-start saved for the space, which the launch step then uses
 * instead of the engine's.
 */
public class PreStartStep extends LaunchHandler {

    /** "ip:port" of the pre-started session, empty when none was saved. */
    public String serverAddress = "";
    public boolean isVideo;
    /** 1 when a pre-started session was found, 0 when not. */
    public int preStartResult;

    public PreStartStep(Context activity, LaunchManager launchManager) {
        super(activity, launchManager);
    }

    @Override
    public void start() {
        int uid = launchManager.getAppUid();
        String address = CloudUserInfoManager.getInstance().getLastIpPort(uid);
        // Null becomes "", so readers can test with isEmpty alone.
        serverAddress = address == null ? "" : address;
        isVideo = CloudUserInfoManager.getInstance().isLastVideoMode(uid);
        // The result depends only on the address; isVideo is read either way.
        preStartResult = TextUtils.isEmpty(serverAddress) ? 0 : 1;
        next();
    }
}
