/*
 * Returns the device model, either as raw text or as a lowercased, trimmed form. A model taken
 * from the ROM info lookup is preferred when one is available.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.info.PhoneInfoUser;

/**
 * 用于获取用户手机的型号
 */
public class PhoneModelUtil {

    /**
     * 获取当前系统的型号
     */
    public static String getRawModel() {
        return PhoneInfoUser.getModel();
    }

    /**
     * 获取当前系统的型号
     */
    public static String getModelName(Context context) {
        // Uses the first ROM info element as it stands. That value is not lowercased or trimmed.
        // Only when the info array or its first element is null does this fall back to the
        // normalised raw model.
        String[] info = AppPermissionProvider.getRomInfo(context);
        if (info == null || info[0] == null) {
            return getRawModel().toLowerCase().trim();
        }
        return info[0];
    }

    /**
     * 获取当前系统的型号
     */
    public static String getModel() {
        String model = getRawModel().toLowerCase().trim();
        Log.v("Phone_Model", "getModel: " + model);
        return model;
    }


}
