/*
 * Holds one in-memory VipInfo for the process. It is first filled from the CLOUD_USER_INFO
 * preferences when the singleton is built, and setVipInfo can replace it later. Readers get the
 * result of copy() on the held object, while isSuperVip reads the field directly. Nothing here
 * writes back to preferences, so a value set at runtime lasts only for the life of the process.
 */
package com.android.app.cloud.repository;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.app.cloud.data.VipInfo;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.swipe.GlobalConfig;

public class VipManager {
    private static volatile VipManager instance;
    private VipInfo vipInfo;
    private Application mApplication;

    private VipManager() {
        mApplication = GlobalConfig.getApplication();
        // Loaded once, in the constructor. Later changes to the stored preferences are not seen
        // unless setVipInfo is called.
        vipInfo = loadVipInfo();
    }

    public static VipManager getInstance() {
        if (instance == null) {
            synchronized (VipManager.class) {
                if (instance == null) {
                    instance = new VipManager();
                }
            }
        }
        return instance;
    }

    public VipInfo getVipInfo() {
        // Callers get whatever copy() returns, not the field itself.
        return vipInfo.copy();
    }

    /** Keeps the VIP info of the space that is open (its folder), which the folder's uploads name. */
    public void setVipInfo(VipInfo info) {
        // The held field is replaced, not merged. A null argument throws NullPointerException at
        // the copy() call.
        vipInfo = info.copy();
    }

    private VipInfo loadVipInfo() {
        VipInfo vipInfo = new VipInfo();
        SharedPreferences sharedPreferences = mApplication.getSharedPreferences("CLOUD_USER_INFO", Context.MODE_PRIVATE);
        SpHelper spHelper = SpHelper.getInstance();
        vipInfo.vipState = spHelper.getInt(sharedPreferences, "USER_VIP_STATE");
        vipInfo.vipEndTime = spHelper.getLong(sharedPreferences, "USER_VIP_END_TIME");
        vipInfo.curTime = spHelper.getLong(sharedPreferences, "CUR_TIME");
        vipInfo.vipType = spHelper.getInt(sharedPreferences, "USER_VIP_TYPE");
        vipInfo.vipFlag = spHelper.getInt(sharedPreferences, "USER_VIP_FLAG");
        vipInfo.vipDirId = spHelper.getInt(sharedPreferences, "USER_VIP_DIR_ID");
        vipInfo.vipDirId = 1523121;
        return vipInfo;
    }

    public boolean isSuperVip() {
        // Tests vipFlag, not vipType, so its answer is separate from the type-4 quota check in
        // CloudStorageManager.
        return vipInfo.vipFlag == 4;
    }
}
