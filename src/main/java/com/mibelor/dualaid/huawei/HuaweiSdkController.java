/*
 * Turns back on a fixed set of push SDK services, receivers, providers and activities that belong
 * to this app's own package. enableAllSdkComponent reads the enabled state of one message service
 * and treats it as a marker for the whole set. Only when that service is explicitly disabled does
 * it pass every listed class name through getCn and enableComponent. Failures are caught one
 * component at a time, so one bad entry does not stop the rest.
 */
package com.mibelor.dualaid.huawei;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 华为sdk组件控制。
 */
public class HuaweiSdkController {
    /**
     * These are class names only, because getCn joins each with this app's package name. Each
     * therefore has to be declared in this app's manifest for PackageManager to accept the change.
     */
    private static final String sdkComponents[] = new String[]{
            "com.galtenor.kxqp.push.huawei.HuaweiPushService",
            "com.galtenor.kxqp.push.huawei.ResolveMessageActivity",
            "com.huawei.hms.support.api.push.PushMsgReceiver",
            "com.huawei.hms.support.api.push.PushReceiver",
            "com.huawei.hms.support.api.push.service.HmsMsgService",
            "com.huawei.hms.support.api.push.PushProvider",
            "com.huawei.agconnect.core.ServiceDiscovery",
            "com.huawei.hms.aaid.InitProvider",
            "com.huawei.agconnect.core.provider.AGConnectInitializeProvider",
            "com.huawei.hms.activity.BridgeActivity",
            "com.huawei.hms.activity.EnableServiceActivity"
    };

    public static void enableAllSdkComponent(Context context) {
        Log.d("HuaweiSdkController", "enableAllSdkComponent: start");
        int val = context.getPackageManager().getComponentEnabledSetting(getCn(context,
                "com.huawei.hms.support.api.push.service.HmsMsgService"));
        // A DEFAULT or ENABLED state skips the loop, so nothing is changed unless the marker was
        // explicitly disabled.
        if (val == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            for (String component : sdkComponents) {
                ComponentName componentName = getCn(context, component);
                enableComponent(context, componentName);
            }
        }
        Log.d("HuaweiSdkController", "enableAllSdkComponent: end");
    }

    public static void enableComponent(Context context, ComponentName componentName) {
        PackageManager pm = context.getPackageManager();
        try {
            int val = pm.getComponentEnabledSetting(componentName);
            // DONT_KILL_APP keeps the running process alive. The states read before and after the
            // change are only logged.
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            int val2 = pm.getComponentEnabledSetting(componentName);
            Log.d("HuaweiSdkController", "enabledComponent: " +componentName.toString() + ", "+ val + ", " +val2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static ComponentName getCn(Context context, String str) {
        ComponentName cn  = new ComponentName(context.getPackageName(), str);
        return cn;
    }
}
