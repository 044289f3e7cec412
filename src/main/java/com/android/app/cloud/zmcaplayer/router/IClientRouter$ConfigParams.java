/*
 * Holds, as one Java-serializable object, the settings for a remote player session: an address
 * defaulting to CloudApiConstants.PLAYER_ADDRESS, a port, an instance uid, the target app's name,
 * package and icon, session and token data, and feature switches. Callers set the public fields
 * directly, and nothing validates or links them. Several switches start on (remoteRender,
 * remoteIME, remoteNetProxy, transportUDP, isRemoteNetProxy) and others start off (screenshot,
 * recordVideo, showConnectionState). Orientation starts at -1 and cameraRotation at 0.
 */
package com.android.app.cloud.zmcaplayer.router;

import com.android.app.cloud.config.CloudApiConstants;

import java.io.Serializable;

public class IClientRouter$ConfigParams implements Serializable {
    // 访问地址
    public String address = CloudApiConstants.PLAYER_ADDRESS;
    // 访问端口
    public int port;
    // 实例的uid
    public int uid;
    // 是否是VIP
    public int vipFlag;
    // 是否记录Log
    public boolean isDebug;
    // 要访问的app的名称
    public String appName;
    public String iconUrl;
    //要访问的app的包名
    public String pkgName;
    public String session;
    // 是否模拟定位
    public boolean mockLocation;
    public String token;
    public String tokenId;
    public long tokenOriginTime;
    public int cameraRotation = 0;
    public boolean showConnectionState = false;
    public boolean remoteRender = true;
    // 是否屏蔽数据缓存
    public boolean disableDataCache;
    public boolean disableBufferDataCache;
    // 是否使用远程IME
    public boolean remoteIME = true;

    public String regionId;

    // 是否使用远程网络代理
    public boolean remoteNetProxy = true;
    // 是否使用UDP通道传输数据
    public boolean transportUDP = true;

    // app显示方向
    public int orientation = -1;

    public boolean is_video;
    public boolean is_webrtc;

    /**
     * Independent of remoteNetProxy: both start true, and setting one leaves the other unchanged.
     */
    public boolean isRemoteNetProxy = true;

    //文件夹参数
    public String dirId;
    public String c_rid;
    //默认关闭截屏
    public boolean screenshot = false;
    public boolean recordVideo = false;
    public int backgroundStateTimeoutSec = 0;

    public String cloudVipType;

    /**
     * Builds a one-line dump of every field except regionId and cloudVipType. uid, vipFlag,
     * isDebug and tokenOriginTime are wrapped in quotes like strings even though they are numbers
     * or booleans.
     */
    @Override
    public String toString() {
        return "ConfigParams{" +
                "address='" + address + '\'' +
                ", port=" + port +
                ", uid='" + uid + '\'' +
                ", vipFlag='" + vipFlag + '\'' +
                ", isDebug='" + isDebug + '\'' +
                ", appName='" + appName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", session='" + session + '\'' +
                ", mockLocation=" + mockLocation +
                ", token='" + token + '\'' +
                ", tokenId='" + tokenId + '\'' +
                ", tokenOriginTime='" + tokenOriginTime + '\'' +
                ", cameraRotation=" + cameraRotation +
                ", showConnectionState=" + showConnectionState +
                ", remoteRender=" + remoteRender +
                ", disableDataCache=" + disableDataCache +
                ", disableBufferDataCache=" + disableBufferDataCache +
                ", remoteIME=" + remoteIME +
                ", remoteNetProxy=" + remoteNetProxy +
                ", transportUDP=" + transportUDP +
                ", orientation=" + orientation +
                ", is_video=" + is_video +
                ", is_webrtc=" + is_webrtc +
                ", isRemoteNetProxy=" + isRemoteNetProxy +
                ", dirId=" + dirId +
                ", c_rid=" + c_rid +
                ", screenshot=" + screenshot +
                ", recordVideo=" + recordVideo +
                ", backgroundStateTimeoutSec=" + backgroundStateTimeoutSec +
                '}';
    }
}
