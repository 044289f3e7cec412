/*
 * Callbacks that the host registers with EventManager for login checks, the storage-space dialog,
 * and jumps to the login, payment and web pages.
 */
package app.event;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface EventAction {

    /**
     * 是否登录
     */
    boolean checkHasLogin(Context context);

    /**
     * 空间不足的弹窗
     */
    void checkStorageSpaceDialog(Activity context, String modeCode, EventManager.DialogOption... option);

    /**
     * 跳转到login页面
     */
    void jumpToLogin(Activity context);

    /**
     * 跳转到支付
     */
    void jumpToPay(Activity context, JSONObject jsonObject);

    /**
     * 跳转到web
     */
    void jumpToWeb(Context context, JSONObject jsonObject);

}
