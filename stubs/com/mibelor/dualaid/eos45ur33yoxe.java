// Stand-in for the statistics SDK's entry class com.mibelor.dualaid.eos45ur33yoxe (the SDK is not
// to be had). StatistReflector reaches it by reflection (getInstance, checkStatisticSdkInitOver,
// uploadBean, putExtra_common_info); SmtServService calls the basic-info upload directly. Like the
// other analytics stand-ins it accepts every call and drops the data.
package com.mibelor.dualaid;

import android.content.ContentValues;
import android.content.Context;

public class eos45ur33yoxe {
    private static eos45ur33yoxe instance;

    public static synchronized eos45ur33yoxe getInstance(Context context) {
        if (instance == null) {
            instance = new eos45ur33yoxe();
        }
        return instance;
    }

    public boolean checkStatisticSdkInitOver() {
        return true;
    }

    public void uploadBean(ContentValues values, boolean needTransferRank) {
    }

    public boolean putExtra_common_info(String key, Object value) {
        return true;
    }

    public void upLoadBasicInfoStaticDataSyncImmediate(String type, String code, int version,
        boolean vip, String statType, boolean newUser) {
    }
}
