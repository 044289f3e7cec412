/*
 * Turns a push item into the Intent its notification will launch, then posts that notification
 * through NotificationSender. The item type picks the target: "1" opens a web page tagged with the
 * app's channel ids, "2" a pay screen, "3" settings, and any other type an update screen, a system
 * URL view or an in-app web page. A branch that lacks what it needs returns without posting
 * anything.
 */
package com.mibelor.dualaid.interstitial;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.NotificationChannels;
import com.android.spush.NotificationSender;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.push.base.BasePushHandler;
import com.mibelor.dualaid.shortcut.EntranceIdProvider;
import com.mibelor.dualaid.shortcut.PushMessage;
import com.android.app.cloud.zmcaplayer.client.SettingsActivity;
import com.mibelor.dualaid.shortcut.UpdateHelper;
import com.mibelor.dualaid.shortcut.UserAccountManager;
import com.mibelor.dualaid.shortcut.WebActivity;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;

// 系统通知点击处理
public class PushClickHandler extends BasePushHandler {
    public PushClickHandler(Context context) {
        super(context);
    }

    @Override
    public void handleClick(PushMessage message, PushMessage.PushItem item) {
        Intent intent = null;
        boolean autoCancel;
        if ("1".equals(item.getType())) {
            if (!TextUtils.isEmpty(item.getUrl())) {
                intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("from", "encourage");
                // The main and sub channel ids are appended as a query string, so url p becomes
                // p?chid=<main>&subchid=<sub>.
                String url = item.getUrl() + "?chid=" + DualaidApkInfoUser.getApkMainCh(mContext) + "&subchid=" + DualaidApkInfoUser.getApkSubCh(mContext);
                intent.putExtra("click_url", url);
                autoCancel = false;
            } else {
                // no url
                return;
            }
        } else if ("2".equals(item.getType())) {
            // GlobalConfig decides which pay activity opens, and the newer one is addressed by
            // class name only. Either way, the message index is recorded as the entrance.
            if (GlobalConfig.isNewPayEnabled(mContext)) {
                intent = new Intent();
                intent.setComponent(new ComponentName(mContext, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
            } else {
                intent = new Intent(mContext, PayVipActivity.class);
            }
            EntranceIdProvider.getInstance().recordEntrance(mContext, message.getIndex());
            autoCancel = false;
        } else if ("3".equals(item.getType())) {
            if (PhoneInfoUser.isDualAidActive(mContext)) {
                intent = new Intent(mContext, SettingsActivity.class);
                autoCancel = false;
            } else {
                return;
            }
        } else {
            // For other types, open type 1 means an update: a negative checkUpdateStatus result or
            // an empty url stops here.
            if (item.getOpenType() == 1) {
                int result = UpdateHelper.checkUpdateStatus(mContext);
                Log.d("OfficalActivityCallBack", "handle: result = " + result);
                if (result < 0) {
                    return;
                }
                if (TextUtils.isEmpty(item.getUrl())) {
                    return;
                }
                intent = new Intent(mContext, UpdateHelper.class);
                intent.putExtra("url", item.getUrl());
                autoCancel = true;
            } else if (TextUtils.isEmpty(item.getUrl())) {
                return;
            } else {
                // Url type 1 hands the link to whichever app handles ACTION_VIEW and auto-cancels.
                // Any other url type opens the in-app WebActivity with the user id.
                if (item.getUrlType() != 1) {
                    intent = new Intent(mContext, WebActivity.class);
                    intent.putExtra("click_url", item.getUrl());
                    intent.putExtra("uid", UserAccountManager.getInstance().getUid(mContext));
                    autoCancel = false;
                } else {
                    // 具体跳转到哪个网站由android内置机制决定的
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(item.getUrl()));
                    autoCancel = true;
                }
            }
        }
        // Every intent that reaches here gets the new-task flag, the default channel as its
        // notification extra, and the message index. autoCancel is true only for the update and
        // external-view branches.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notification", NotificationChannels.DEFAULT_CHANNEL);
        int index = message.getIndex();
        Log.d("OfficalActivityCallBack", "index_ = " + index);
        intent.putExtra("index", index);
        // The channel id and name come from the item's own channel, and the notification id is the
        // item's notifyId.
        NotificationSender.send(mContext, NotificationChannels.DEFAULT_CHANNEL, item.getChannel().getChannelId(),
                item.getChannel().getChannelName(), intent, item.getNotifyId(), false, autoCancel);
    }
}
