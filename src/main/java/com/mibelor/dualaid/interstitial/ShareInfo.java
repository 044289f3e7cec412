/*
 * Mutable holder for the data in a share request: device and app identifiers, version and channel
 * values, share codes, and result and sign fields, each filled through a setter. toJson turns a
 * subset of these, plus the package name and an encoded app name, into a JSON string, but only
 * when a non-empty vipType is given. toString prints most fields for logging.
 */
package com.mibelor.dualaid.interstitial;

import android.text.TextUtils;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.uuu.info.ShareNameEncoder;
import com.galtenor.kxqp.util.ResourceUtil2;

import org.json.JSONObject;

public class ShareInfo {
    /**
     * 分享数据的唯一标识
     */
    private String shareCode;
    /**
     * 分享总数
     */
    private String shareNum;
    /**
     * 他人唯一标识
     */
    private String otherCode;
    private boolean isShare;
    private String androidId;
    private String imei;
    private String uid;
    private String versionCode;
    private String versionName;
    private String compVersion;
    private String mainVersion;
    private String chid;
    private String subChid;
    private String otaVersion;
    private String shareContent;
    private String shareMsg;
    private String type;
    /**
     * Explicitly starts at 0, the same default every other int field gets.
     */
    private int sign = 0;
    private int time;
    private int update;
    private String rid;
    private int vip;
    /**
     * 剩余时长
     */
    private int remaining;
    /**
     * 分享获得的优惠券数量
     */
    private int couponNum;
    private int version;
    /** The share request's result code. */
    private int result;
    /** The sign as text. */
    private String signString;

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
    }

    public String getOtaVersion() {
        return otaVersion;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }

    public String getOtherCode() {
        return otherCode;
    }

    public void setOtherCode(String code) {
        this.otherCode = code;
    }

    public void setShare(boolean share) {
        isShare = share;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getImei() {
        return imei;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getCompVersion() {
        return compVersion;
    }

    public void setCompVersion(String compVersion) {
        this.compVersion = compVersion;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getChid() {
        return chid;
    }

    public void setChid(String chid) {
        this.chid = chid;
    }

    public String getSubChid() {
        return subChid;
    }

    public void setSubChid(String subChid) {
        this.subChid = subChid;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }

    public void setCouponNum(int couponNum) {
        this.couponNum = couponNum;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    /**
     * vipType is only a gate and is never written into the JSON. A null or empty value returns
     * null, as does any exception while building the object.
     */
    public String toJson(String vipType) {
        if (!TextUtils.isEmpty(vipType)) {
            try {
                JSONObject object = new JSONObject();
                // The keys are short wire names. Under org.json, putting a null value removes the
                // key, so unset fields are simply left out of the output.
                object.put("otaver", getOtaVersion())
                        .put("vc", getVersionCode())        // 版本号
                        .put("vn", getVersionName())        // 版本名称
                        .put("compver", getCompVersion())
                        .put("mainver", getMainVersion())
                        .put("chid", getChid())                // 渠道号
                        .put("subchid", getSubChid())        // 分渠道号
                        .put("uid", getUid())                // uid
                        .put("im", getImei())                // imei
                        .put("aid", getAndroidId())        // androidId
                        .put("code", getShareCode())
                        .put("ocode", getOtherCode())        // 关联用户id
                        .put("type", getType())
                        .put("rid", getRid())
                        .put("pkg", GlobalConfig.getContext().getPackageName())
                        .put("appName", ShareNameEncoder.encode(ResourceUtil2.getString(GlobalConfig.getContext(), R.string.app_name)))
                ;
                // Produces a compact, single-line JSON string.
                return object.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Covers every field except result and signString.
        return "ShareInfo{" +
                "shareCode='" + shareCode + '\'' +
                ", shareNum='" + shareNum + '\'' +
                ", otherCode='" + otherCode + '\'' +
                ", isShare=" + isShare +
                ", androidId='" + androidId + '\'' +
                ", imei='" + imei + '\'' +
                ", uid='" + uid + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", compVersion='" + compVersion + '\'' +
                ", mainversion='" + mainVersion + '\'' +
                ", chid='" + chid + '\'' +
                ", subChid='" + subChid + '\'' +
                ", OTAVersion='" + otaVersion + '\'' +
                ", shareContent='" + shareContent + '\'' +
                ", shareMsg='" + shareMsg + '\'' +
                ", type='" + type + '\'' +
                ", sign=" + sign +
                ", time=" + time +
                ", update=" + update +
                ", rid='" + rid + '\'' +
                ", vip=" + vip +
                ", remaining=" + remaining +
                ", couponNum=" + couponNum +
                ", version=" + version +
                '}';
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setSignString(String signString) {
        this.signString = signString;
    }
}
