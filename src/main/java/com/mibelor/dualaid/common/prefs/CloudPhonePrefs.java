/*
 * Holds the cloud phone support flag under the "cloud_phone" group, with false as the default.
 */
package com.mibelor.dualaid.common.prefs;

import android.content.Context;
import android.util.Log;

import com.example.bytedancebi.BiManager;
import com.mibelor.dualaid.common.SpM;

public class CloudPhonePrefs {

    /**
     * 获取是否支持 support_cloud 云手机
     */
    public static boolean isSupportCloud(Context context){
        return SpM.b(context, "cloud_phone","support_cloud",false );

    }

    /**
     * 设置是否支持 support_cloud 云手机
     */
    public static void setSupportCloud(Context context, boolean support){
        Log.d("SpCloudPhone", "setSupportCloud: " + support);
        // The setter also mirrors the value to BiManager as the "da_support_cloud" property before
        // passing it to SpM.a.
        BiManager.INSTANCE.setProperty("da_support_cloud", support);
        SpM.a(context, "cloud_phone","support_cloud",support );
    }

}
