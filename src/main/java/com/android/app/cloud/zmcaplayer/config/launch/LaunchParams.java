package com.android.app.cloud.zmcaplayer.config.launch;

import java.io.Serializable;

/**
 * The settings a cloud session is opened with (CloudConnectManager.initParams): the app, the
 * engine's address and the session's token; serializable so they travel in an Intent to the video
 * screen or the pre-start service.
 */
public class LaunchParams implements Serializable {
    /**
     * Every field must stay Serializable, or putting the object into an Intent fails.
     */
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
    /**
     * 1 when a pre-started session was found, 0 when not, as PreStartStep sets it.
     */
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
}
