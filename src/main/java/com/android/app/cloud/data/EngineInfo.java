package com.android.app.cloud.data;

/**
 * The cloud engine that the server assigned for a launch: where the player connects (ip, port,
 * wanIP), how (is_video), the access token, and the cache package (link, version) when the app
 * must be installed on the engine first.
 */
public class EngineInfo {
    public String ip;
    public int port;
    public String wanIP;
    public int is_video;
    public String extraData;
    public TokenInfo tokenInfo;
    public String tokenId;
    public StartParams startParams;
    public String link;
    public String version;
    public String errorMsg;
    public String message;
    public long updateTime;

    /** The switches that the engine sends with a start (1 on). */
    public static class StartParams {
        public int video_switch_account_unban;
        public int video_switch_start_cloud_direct;
    }

    /** An engine that the player can connect to. */
    public static boolean isAvailable(EngineInfo info) {
        return info != null && info.ip != null && !info.ip.isEmpty() && info.port > 0;
    }

    /** The app's cache package has to be downloaded and installed on the engine first. */
    public static boolean needInstallCache(EngineInfo info) {
        // Any non-empty link counts; version is not compared here.
        return info != null && info.link != null && !info.link.isEmpty();
    }

    /**
     * Token fields are left out of the text.
     */
    @Override
    public String toString() {
        return "EngineInfo{ip=" + ip + ", port=" + port + ", is_video=" + is_video + ", version=" + version
                + ", link=" + link + ", errorMsg=" + errorMsg + "}";
    }
}
