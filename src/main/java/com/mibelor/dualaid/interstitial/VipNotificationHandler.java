/*
 * Turns a scheduled VIP notification entry into a system notification that opens a payment page.
 * handle picks the target activity by GlobalConfig: either a class named by string or
 * PayVipActivity. It tags the intent with the VIP channel and the message index and records that
 * index with EntranceIdProvider. It then sends the entry's title, and its content with the
 * remaining time appended, through NotificationSender.
 */
package com.mibelor.dualaid.interstitial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.spush.NotificationChannels;
import com.android.spush.NotificationSender;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.notification.handler.BaseNotificationHandler;
import com.mibelor.dualaid.shortcut.EntranceIdProvider;
import com.mibelor.dualaid.shortcut.NotificationMessage;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.galtenor.kxqp.util.ResourceUtil2;

public class VipNotificationHandler extends BaseNotificationHandler {
    public VipNotificationHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public void handle(NotificationMessage msg, NotificationMessage.Entry next) {
        // Remaining-time text from the entry, placed into the remain_time format that is appended
        // to the content.
        String date = next.getRemainTime();

        Intent vipIntent = new Intent();

        if (GlobalConfig.useNewPayPage(context)) {
            vipIntent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            vipIntent.setClass(context, PayVipActivity.class);
        }

        vipIntent.putExtra("notification", NotificationChannels.VIP);
        int index = msg.getIndex();
        Log.d("VipCallBack", "index_ = " + index);
        EntranceIdProvider.getInstance().recordIndex(context, index);
        vipIntent.putExtra("index", index);
        // The handler holds only a plain Context, so starting an activity from this intent needs
        // NEW_TASK.
        vipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationSender.send(context, NotificationChannels.VIP,
                next.getText().getTitle(),
                next.getText().getContent() + String.format(ResourceUtil2.getString(context, R.string.remain_time), date),
                vipIntent, next.getNotifyId(), false);
    }
}
