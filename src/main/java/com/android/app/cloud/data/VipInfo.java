package com.android.app.cloud.data;

/** The user's cloud membership as stored on the phone. */
public class VipInfo {
    /**
     * The flags are held as the server gave them.
     */
    public int vipState;
    public long vipEndTime;
    public long curTime;
    public int vipType;
    public int vipFlag;
    public int vipDirId;
    public int spaceId;

    /**
     * Copies field by field; a field added to VipInfo must be added here too.
     */
    public VipInfo copy() {
        VipInfo copy = new VipInfo();
        copy.vipState = vipState;
        copy.vipEndTime = vipEndTime;
        copy.curTime = curTime;
        copy.vipType = vipType;
        copy.vipFlag = vipFlag;
        copy.vipDirId = vipDirId;
        copy.spaceId = spaceId;
        return copy;
    }
}
