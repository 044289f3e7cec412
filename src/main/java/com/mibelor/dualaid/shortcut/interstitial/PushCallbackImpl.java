package com.mibelor.dualaid.shortcut.interstitial;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.android.spush.NotificationChannels;
import com.mibelor.dualaid.interstitial.ApkUpdateCallback;
import com.mibelor.dualaid.interstitial.PushClickHandler;
import com.mibelor.dualaid.interstitial.VipNotificationHandler;
import com.mibelor.dualaid.shortcut.NotificationHelper;
import com.mibelor.dualaid.shortcut.NotificationMessage;
import com.mibelor.dualaid.shortcut.PushClient;
import com.mibelor.dualaid.shortcut.PushMessage;
import com.mibelor.dualaid.shortcut.UpdateBean;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Shows each pulled push message as a notification, by its type: a VIP reminder
 * (VipNotificationHandler, with its "remainTime"), an app update (ApkUpdateCallback, with "url",
 * "md5" and "verCode") and an official push (PushClickHandler, whose "clickType", "url", "urlType"
 * and "openType" say what its tap opens). Tapping any other message sends the service the
 * notification-statistics action with the message type and id, which the service reports.
 */
public class PushCallbackImpl {

    /**
     * Only the application context is held by the callback, so a callback that outlives the
     * caller's Activity does not keep that Activity alive.
     */
    public PushClient.Callback create(Context context, Handler handler) {
        final Context appContext = context.getApplicationContext();
        // Each message is posted, so dispatch and all notification code run on handler's looper,
        // not on the thread that pulled the message.
        return message -> handler.post(() -> dispatch(appContext, handler, message));
    }

    private void dispatch(Context context, Handler handler, JSONObject message) {
        // optInt gives 0 when "id" is missing or not a number. That id is then the index, the
        // notify id and, for other types, the PendingIntent request code.
        int id = message.optInt("id");
        // A missing or non-numeric "type" also reads as 0 and falls to the default branch unless a
        // channel type equals 0.
        switch (message.optInt("type")) {
            case NotificationChannels.TYPE_VIP: {
                NotificationMessage msg = new NotificationMessage();
                msg.setIndex(id);
                NotificationMessage.Entry entry = new NotificationMessage.Entry();
                entry.setText(new NotificationMessage.Text(message.optString("title"), message.optString("content")));
                entry.setRemainTime(message.optString("remainTime"));
                entry.setNotifyId(id);
                new VipNotificationHandler(context).handle(msg, entry);
                break;
            }
            case NotificationChannels.TYPE_UPDATE: {
                UpdateBean bean = new UpdateBean();
                bean.setIndex(String.valueOf(id));
                UpdateBean.DataBean data = new UpdateBean.DataBean();
                data.setId(id);
                UpdateBean.DataBean.MsgBean msg = new UpdateBean.DataBean.MsgBean();
                msg.setTitle(message.optString("title"));
                msg.setContent(message.optString("content"));
                data.setMsg(msg);
                data.setUrl(message.optString("url"));
                data.setMd5(message.optString("md5"));
                // A missing or non-numeric "verCode" becomes the text "0".
                data.setVerCode(String.valueOf(message.optInt("verCode")));
                // The update callback gets the bean and also its single entry.
                bean.setDataList(Collections.singletonList(data));
                new ApkUpdateCallback(context, handler).onUpdateAvailable(bean, data);
                break;
            }
            case NotificationChannels.TYPE_OFFICIAL: {
                PushMessage msg = new PushMessage();
                msg.setId(id);
                msg.setType(NotificationChannels.TYPE_OFFICIAL);
                msg.setIndex(id);
                msg.setTitle(message.optString("title"));
                msg.setContent(message.optString("content"));
                msg.setUrl(message.optString("url"));
                PushMessage.PushItem item = new PushMessage.PushItem();
                item.setType(message.optString("clickType"));
                item.setUrl(message.optString("url"));
                item.setUrlType(message.optInt("urlType"));
                item.setOpenType(message.optInt("openType"));
                item.setNotifyId(id);
                // PushClickHandler shows the item's channel id and name as the title and text.
                item.setChannel(new PushMessage.Channel(msg.getTitle(), msg.getContent()));
                new PushClickHandler(context).handleClick(msg, item);
                break;
            }
            default:
                show(context, message);
                break;
        }
    }

    private void show(Context context, JSONObject message) {
        int id = message.optInt("id");
        Intent intent = new Intent("com.galtenor.kxqp.action.notification.statistics");
        intent.setComponent(new ComponentName(context.getPackageName(),
            "com.galtenor.kxqp.SmtServService"));
        // optString turns a numeric type into its text, e.g. 7 gives "7". "push" is sent only when
        // "type" is absent.
        intent.putExtra("notification", message.optString("type", "push"));
        intent.putExtra("index", id);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23. Apps targeting Android 12 must give it or
        // FLAG_MUTABLE.
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code id keeps the PendingIntents of different messages apart. With
        // FLAG_UPDATE_CURRENT, a later message with the same id overwrites the earlier one's
        // extras.
        PendingIntent pendingIntent = PendingIntent.getService(context, id, intent, flags);
        // The same id is the notification id, so a message with an id already shown replaces that
        // notification.
        new NotificationHelper.Builder()
            .setTitle(message.optString("title"))
            .setText(message.optString("content"))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setNotificationId(id)
            .show(context);
    }
}
