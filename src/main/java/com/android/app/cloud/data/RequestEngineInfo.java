package com.android.app.cloud.data;

/** Asks the server for an engine to run one app of one cloud space on. */
public class RequestEngineInfo {
    /** Whether the player's SDK is loaded ahead of the first launch. */
    public static boolean enableSdkPreload = false;
    /** Whether launches use the video stream unless the engine says otherwise. */
    public static boolean defaultVideoStream = false;

    public int dirId;
    public int c_rid;
    public String c_uuid;
    public String token;
    public String pingip;
    public int uid;
    public String pkg;
    public String version;
    /**
     * A string here, while Region.regionId is an int.
     */
    public String regionId;
    public String oaid;
    public String aid;
    public String hostPkg;
    public int supportCmd;
    /**
     * vipFlag and isD are not in the constructor; they stay 0 unless set.
     */
    public int vipFlag;
    public int isD;

    public RequestEngineInfo(int dirId, int cloudRid, String deviceUuid, String token, String pingIp, int uid,
                             String pkg, String version, String regionId, String oaid, String aid, String hostPkg,
                             int supportCmd) {
        this.dirId = dirId;
        this.c_rid = cloudRid;
        this.c_uuid = deviceUuid;
        this.token = token;
        this.pingip = pingIp;
        this.uid = uid;
        this.pkg = pkg;
        this.version = version;
        this.regionId = regionId;
        this.oaid = oaid;
        this.aid = aid;
        this.hostPkg = hostPkg;
        this.supportCmd = supportCmd;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public void setIsD(int isD) {
        this.isD = isD;
    }
}
