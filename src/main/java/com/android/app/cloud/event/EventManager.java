/*
 * Forwards payment, login, web and storage-dialog requests to a single registered EventAction, so
 * screens can trigger them without knowing the implementation. A lazily created singleton holds
 * that action. Until registerEventAction is called, each forwarder only logs and checkHasLogin
 * returns false. jumpToPayWithLimit gathers account and space details from CloudUserInfoManager
 * into a JSON object, checks login, and then hands the object to jumpToPay.
 */
package com.android.app.cloud.event;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.VipStatusInfo;
import com.android.app.cloud.json.ToastUtil;
import com.android.app.cloud.manager.CloudUserInfoManager;
import com.mibelor.dualaid.feature.FeatureGate;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import org.json.JSONObject;

public class EventManager {
    private EventAction eventAction;
    private static EventManager instance;

    /**
     * Creates the instance on the first call; the second null check inside the lock keeps two
     * threads that both saw null from each creating one.
     */
    public static EventManager getInstance() {
        if (instance == null) {
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    private EventManager() {
    }

    /**
     * Replaces any earlier action, so only the last one registered receives calls; passing null
     * turns every forwarder back into a no-op.
     */
    public void registerEventAction(EventAction eventAction) {
        Log.d("EventManager", "registerEventAction: " + eventAction);
        this.eventAction = eventAction;
    }

    public void jumpToPay(Activity activity, JSONObject object) {
        Log.d("EventManager", "jumpToPay: " + activity + ", " + object + ", " + eventAction);
        if (eventAction != null) {
            eventAction.jumpToPay(activity, object);
        }
    }

    /**
     * Same as jumpToPayWithLimit with storageLimited set to false.
     */
    public static void jumpToPayForBean(Activity activity, AppInfoBean bean) {
        jumpToPayWithLimit(activity, bean, false);
    }

    public static void jumpToPayWithLimit(Activity activity, AppInfoBean bean, boolean limited) {
        // Everything runs inside one try, so an exception from the managers or from a JSON put is
        // logged and no page is opened.
        try {
            JSONObject object = new JSONObject();
            object.put("spaceId", CloudUserInfoManager.getInstance().getDirId(bean.getUid()));
            object.put("uid", bean.getUid());
            object.put("c_rid", CloudUserInfoManager.getInstance().getCloudRid());
            object.put("endTime", CloudUserInfoManager.getInstance().getEndTime(bean.getUid()));
            object.put("serverTime", CloudUserInfoManager.getInstance().getServerTime());
            // taldeLiaTilte picks one of three fixed labels: one for package com.phone.renewal
            // with uid 0, another for that package with any other uid, and a third for every other
            // package.
            object.put("taldeLiaTilte", TextUtils.equals("com.phone.renewal", bean.getPackageName()) ? (bean.getUid() == 0 ? "升级存储空间" : "续费") : "订购");
            VipStatusInfo.ListDTO spaceInfo = CloudUserInfoManager.getInstance().getSpaceInfo(bean.getUid());
            // Without space info, vipFlag, vipFlagDesc, storageSize and storageLimited are all
            // left out, so the limited argument never reaches the action.
            if (spaceInfo != null) {
                object.put("vipFlag", spaceInfo.vipFlag);
                object.put("vipFlagDesc", spaceInfo.vipFlagDesc);
                object.put("storageSize", spaceInfo.storageSize);
                object.put("storageLimited", limited);
            }
            // When FeatureGate requires login, payment needs a login. Otherwise a non-empty device
            // UUID is enough, and login is asked for only when the UUID is empty. A blocked path
            // shows a toast and opens the login page instead of paying.
            if (FeatureGate.isLoginRequired(activity)) {
                if (!getInstance().checkHasLogin(activity)) {
                    ToastUtil.show(activity, "请先登录,再购买");
                    getInstance().jumpToLogin(activity);
                    return;
                }
            } else {
                String uuid = DualaidApkInfoUser.getDeviceUuid(activity);
                LogUtil.logInfo("EventManager", "jumpToPay: deviceUuid = " + uuid);
                if (TextUtils.isEmpty(uuid) && !getInstance().checkHasLogin(activity)) {
                    ToastUtil.show(activity, "请先登录,再购买");
                    getInstance().jumpToLogin(activity);
                    return;
                }
            }
            getInstance().jumpToPay(activity, object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("EventManager", "jumpToPay: jumpToPay has exception = " + e.getMessage());
        }
    }

    public void jumpToWeb(Context context, JSONObject body) {
        Log.d("EventManager", "jumpToWeb: " + context + ", " + body + ", " + eventAction);
        if (eventAction != null) {
            eventAction.jumpToWeb(context, body);
        }
    }

    /**
     * With no action registered this reports false, so jumpToPayWithLimit sends the user to
     * jumpToLogin, which then does nothing either.
     */
    public boolean checkHasLogin(Context context) {
        Log.d("EventManager", "checkHasLogin: " + context + ", " + eventAction);
        if (eventAction != null) {
            return eventAction.checkHasLogin(context);
        }
        return false;
    }

    public void jumpToLogin(Activity activity) {
        Log.d("EventManager", "jumpToLogin: " + activity + ", " + eventAction);
        if (eventAction != null) {
            eventAction.jumpToLogin(activity);
        }
    }

    /**
     * The varargs callbacks are passed on as an array; if none are given, the action receives an
     * empty array.
     */
    public void checkStorageSpaceDialog(Activity activity, String storage, StorageSpaceOption... callback) {
        Log.d("EventManager", "checkStorageSpaceDialog: " + activity + ", " + storage);
        if (eventAction != null) {
            eventAction.checkStorageSpaceDialog(activity, storage, callback);
        }
    }

    /**
     * Has no methods; values of this type are only passed through to the action.
     */
    public interface StorageSpaceOption {
    }
}
