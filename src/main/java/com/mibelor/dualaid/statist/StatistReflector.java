/*
 * Reaches a statistics SDK object through reflection and calls its init check, upload and
 * extra-info methods. create resolves the SDK instance from the class name and stores it in a
 * static field. Every call returns the same holder instance, so each method works on whatever
 * object the latest create resolved. create must run before the other methods are used.
 */
package com.mibelor.dualaid.statist;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.util.a.a;
import com.mibelor.dualaid.core.UploadBean;
import com.mibelor.dualaid.util.log.LogUtil;

/**
 * 统计SDK反射工具
 */
public class StatistReflector {

    /**
     * Static and shared: a create call with a different class name switches the target for every
     * caller.
     */
    private static Object statistInstance;
    private static String sdkName;

    private static class InstanceHolder {

        static final StatistReflector INSTANCE = new StatistReflector();
    }

    public static StatistReflector create(Context context, String sdkClassName) {
        // Set only once; the class loader of the first context to arrive is kept.
        if (a.a == null) {
            a.a = context.getApplicationContext().getClassLoader();
        }
        // Resolved again only when there is no instance yet or the class name changed; after a
        // null result, the next call with the same name tries again.
        if (statistInstance == null || !TextUtils.equals(sdkName, sdkClassName)) {
            sdkName = sdkClassName;
            statistInstance = a.a(
                    Context.class, context,
                    "getInstance", a.a(sdkClassName)
            );
            // A null result is only logged, and the methods below still run with it.
            if (statistInstance == null) {
                LogUtil.logError(context.getPackageName(), "StatistUseByReflect getInstance: null "
                        + sdkClassName);
            }
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * 是否统计SDK初始化结束了
     */
    public boolean isSdkInitOver() {
        Boolean over = (Boolean) a.a(
                "checkStatisticSdkInitOver",
                statistInstance
        );
        if (over == null) {
            Log.e("serious_error", "checkStatisticSdkInitOver: error !!!!");
        }
        // A missing or failed result counts as not finished.
        return over == null ? false : over;
    }

    public void uploadContentValues(ContentValues values, boolean needTransferRank) {
        // Any return value is ignored.
        a.a(
                new Class[]{ContentValues.class, Boolean.TYPE},
                new Object[]{values, needTransferRank},
                "uploadBean",
                statistInstance
        );
    }

    public boolean putExtraCommonInfo(String key, Object value) {
        Boolean result = (Boolean) a.a(
                new Class[]{String.class, Object.class},
                new Object[]{key, value},
                "putExtra_common_info",
                statistInstance
        );
        // A missing result is reported as false.
        return result != null && result;
    }

    public void upload(UploadBean bean) {
        // A bean upload always passes false for needTransferRank.
        uploadContentValues(bean.getValues(), false);
    }
}
