/*
 * Routes login, payment, web and storage-dialog requests from shared code to one EventAction that
 * the host registers on a lazily created singleton. jumpToPayWithLimit gathers cloud-space details
 * for an app into a JSONObject, applies a login gate and then hands the object to the registered
 * action. Each instance method logs and forwards. Until registerEventAction is called,
 * checkHasLogin answers false and the other methods do nothing.
 */
package app.event;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.app.cloud.data.CloudAppInfo;
import com.android.app.cloud.data.CloudSpaceData;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import cloudspace.CloudSpaceManager;

import com.mibelor.dualaid.account.ToastHelper;

import account.AccountUtil;

import org.json.JSONObject;

public class EventManager {

    /**
     * Double-checked creation: the lock is taken only while no instance exists yet.
     */
    public static EventManager getInstance() {
        if (EventMgr == null) {
            synchronized (EventManager.class) {
                if (EventMgr == null) {
                    EventMgr = new EventManager();
                }
            }
        }
        return EventMgr;
    }

    public static EventManager EventMgr = null;
    public EventAction eventAction;

    /**
     * 跳转支付
     */
    public static void jumpToPay(Activity context, CloudAppInfo info) {
        // Same as jumpToPayWithLimit with storageLimited set to false.
        jumpToPayWithLimit(context, info, false);
    }

    /**
     * 跳转支付，storageLimited 表示存储空间是否受限
     */
    public static void jumpToPayWithLimit(Activity context, CloudAppInfo info, boolean storageLimited) {
        JSONObject jsonObject = new JSONObject();
        try {

            // Any exception thrown while building the object, including one from a null info, is
            // caught below and only logged, so no payment page opens.
            jsonObject.put("spaceId", CloudSpaceManager.getInstance().getSpaceId(info.getUid()));

            jsonObject.put("uid", info.getUid());

            jsonObject.put("c_rid", CloudSpaceManager.getInstance().getRid());

            jsonObject.put("endTime", CloudSpaceManager.getInstance().getEndTime(info.getUid()));
            jsonObject.put("serverTime", CloudSpaceManager.getInstance().getServerTime());
            // The title depends on package and uid. com.phone.renewal with uid 0 gives 升级存储空间
            // (upgrade storage), and with uid 3 gives 续费 (renew). Any other package gives 订购
            // (order).
            jsonObject.put("taldeLiaTilte",
                    TextUtils.equals("com.phone.renewal", info.getPackageName()) ?
                            (info.getUid() == 0 ? "升级存储空间" : "续费")
                            : "订购");
            CloudSpaceData.VipStorageInfo vipStorageInfo = CloudSpaceManager.getInstance().getVipStorageInfo(info.getUid());
            // storageLimited is written only when VIP storage info exists for this uid, together
            // with the three VIP fields.
            if (vipStorageInfo != null) {
                jsonObject.put("vipFlag", vipStorageInfo.vipFlag);
                jsonObject.put("vipFlagDesc", vipStorageInfo.vipFlagDesc);
                jsonObject.put("storageSize", vipStorageInfo.storageSize);
                jsonObject.put("storageLimited", storageLimited);
            }

            // 未登录时提示并跳转登录
            if (AccountUtil.isLoginRequired(context)) {
                if (!getInstance().checkHasLogin(context)) {
                    ToastHelper.showToast(context, "请先登录,再购买");
                    getInstance().jumpToLogin(context);
                    return;
                }
            } else {
                String deviceUuid = DualaidApkInfoUser.getDeviceUuid(context);
                LogUtil.b("EventManager", "jumpToPay: deviceUuid = " + deviceUuid);
                if (TextUtils.isEmpty(deviceUuid)) {
                    if (!getInstance().checkHasLogin(context)) {
                        ToastHelper.showToast(context, "请先登录,再购买");
                        getInstance().jumpToLogin(context);
                        return;
                    }
                }
            }
            // Reached only after the login checks pass; the JSON is passed on as built.
            getInstance().startPay(context, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d("EventManager", "jumpToPay: jumpToPay has exception = " + e.getMessage());
        }
    }

    public boolean checkHasLogin(Context context) {
        LogUtil.b("EventManager", "checkHasLogin: " + context + ", " + eventAction);
        if (eventAction != null) {
            return eventAction.checkHasLogin(context);
        }
        // Having no registered action counts as not logged in.
        return false;
    }

    public void checkStorageSpaceDialog(Activity context, String modeCode, DialogOption... option) {
        LogUtil.b("EventManager", "checkStorageSpaceDialog: " + context + ", " + modeCode);
        if (eventAction != null) {
            eventAction.checkStorageSpaceDialog(context, modeCode, option);
        }
    }

    public void jumpToLogin(Activity context) {
        LogUtil.b("EventManager", "jumpToLogin: " + context + ", " + eventAction);
        if (eventAction != null) {
            eventAction.jumpToLogin(context);
        }
    }

    public void startPay(Activity context, JSONObject jsonObject) {
        LogUtil.b("EventManager", "jumpToPay: " + context + ", " + jsonObject + ", " + eventAction);
        if (eventAction != null) {
            eventAction.jumpToPay(context, jsonObject);
        }
    }

    public void jumpToWeb(Context context, JSONObject jsonObject) {
        LogUtil.b("EventManager", "jumpToWeb: " + context + ", " + jsonObject + ", " + eventAction);
        if (eventAction != null) {
            eventAction.jumpToWeb(context, jsonObject);
        }
    }

    /**
     * Replaces any earlier action; passing null turns every forwarding method back into a no-op or
     * a false answer.
     */
    public void registerEventAction(EventAction eventAction) {
        LogUtil.b("EventManager", "registerEventAction: " + eventAction);
        this.eventAction = eventAction;
    }

    /**
     * Marker type with no members, passed unchanged to the dialog callback.
     */
    public interface DialogOption {
    }
}
