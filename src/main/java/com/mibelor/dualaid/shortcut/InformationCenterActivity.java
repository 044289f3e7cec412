/*
 * Runs the message-center screen. In onCreate it logs a page event and builds seven
 * PushTypeHandler objects, one per notification channel type, each wrapping one of the
 * handle*Message methods. It links them with setNext and gives the head handler to centerList,
 * which owns the item list, the loading dialog and the empty view. The handlers start a screen,
 * open a web page, install a downloaded package or show a toast, and most of them send a click
 * report. Back presses and new intents are passed to the same centerList object.
 */
package com.mibelor.dualaid.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.app.cloud.zmcaplayer.client.SettingsActivity;
import com.android.spush.NotificationChannels;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.interstitial.NotificationUtil;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.ui.MainActivity;
import com.galtenor.kxqp.ui.OfficalAccountManagerActivity;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.push.handler.PushTypeHandler;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.utils.ApkInstaller;

import java.io.File;
import java.util.List;

/**
 * Description: 消息中心首页
 */
public class InformationCenterActivity extends BaseActivity implements PageNameProvider {

    /**
     * Holds this activity. It is set in onCreate, and the handlers and list callbacks read it, so
     * none of them may run before onCreate.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Log.d("InformationCenter", "onCreate: ");
        // Sends a page-open event, using the same page name that the click reports use.
        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        // Each handler ties one channel type to a method of this activity. Both the message type
        // and the message-detail type go to handleTextMessage.
        vipListener = new PushTypeHandler(NotificationChannels.TYPE_VIP) {
            @Override
            public void handle(PushMessage pushMessage) {
                InformationCenterActivity.this.handleVipMessage(pushMessage);
            }
        };
        officialListener = new PushTypeHandler(NotificationChannels.TYPE_OFFICIAL) {
            @Override
            public void handle(PushMessage pushMessage) {
                InformationCenterActivity.this.handleOfficialMessage(pushMessage);
            }
        };
        updateListener = new PushTypeHandler(NotificationChannels.TYPE_UPDATE) {
            @Override
            public void handle(PushMessage pushMessage) {
                InformationCenterActivity.this.handleUpdateMessage(pushMessage);
            }
        };
        webListener = new PushTypeHandler(NotificationChannels.TYPE_WEB) {
            @Override
            public void handle(PushMessage pushMessage) {
                InformationCenterActivity.this.handleWebMessage(pushMessage);
            }
        };
        messageListener = new PushTypeHandler(NotificationChannels.TYPE_MESSAGE) {
            @Override
            public void handle(PushMessage pushMessage) {
                InformationCenterActivity.this.handleTextMessage(pushMessage);
            }
        };
        messageDetailListener = new PushTypeHandler(NotificationChannels.TYPE_MESSAGE_DETAIL) {
            @Override
            public void handle(PushMessage pushMessage) {
                InformationCenterActivity.this.handleTextMessage(pushMessage);
            }
        };
        activityListener = new PushTypeHandler(NotificationChannels.TYPE_ACTIVITY) {
            @Override
            public void handle(PushMessage pushMessage) {
                InformationCenterActivity.this.handleActivityMessage(pushMessage);
            }
        };

        // The chain is built by calling setNext on each returned handler. vipListener is the head,
        // and it is the only handler given to the list.
        vipListener.setNext(officialListener).setNext(updateListener).setNext(webListener).setNext(messageListener).setNext(messageDetailListener).setNext(activityListener);
        // The handler chain is set before attach, so it is already in place when the list connects
        // to this activity.
        centerList.setPushHandler(vipListener);
        centerList.attach(this);
        // After items are deleted, the empty-view visibility is worked out again from the current
        // infoItems.
        centerList.setOnItemsDeletedCallback(() -> {
            refreshEmptyView();
        });
        if (MJBManager.isTipEnabled()) {
            // The tip layout is looked up by resource name at runtime. A result of 0 or less means
            // the layout does not exist, and the whole tip block is skipped.
            int tipLayoutId = ResourceUtil.getId(context, "notification_tip_layout");
            if (tipLayoutId > 0) {
                View notificationTipView = findViewById(tipLayoutId);
                // The tip needs API 26 (Android O) or later, and NotificationUtil must also report
                // that a tip is due. On older devices the view is always GONE.
                boolean needTip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                        NotificationUtil.needShowTip(context);
                notificationTipView.setVisibility(needTip ? View.VISIBLE : View.GONE);
                if (needTip) {
                    //尝试发送tips消息
                    NotificationUtil.sendTipNotification(context, 2);
                }
                // The detail link is wired even when the tip view is hidden, as long as the id
                // resolves.
                int tipsDetailId = ResourceUtil.getId(context, "tv_tip_detail");
                if (tipsDetailId > 0) {
                    View clickView = findViewById(tipsDetailId);
                    clickView.setOnClickListener(this::onTipDetailClick);
                }
            }
        }
    }

    /**
     * Does nothing when the info-list feature is off, or when either infoItems or emptyView is
     * null. Otherwise it sets the empty view's visibility from whether the list is empty.
     */
    private void refreshEmptyView() {
        if (MJBManager.isInfoListEnabled()) {
            List list = centerList.infoItems;
            Log.d("InformationCenter", "deleteInfoItemsCallBack: list=" + list);
            View emptyView = centerList.emptyView;
            if (list != null && emptyView != null) {
                if (list.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void onTipDetailClick(View view) {
        NotificationUtil.showTipDetail(context);
    }

    /**
     * The list controller supplies the loading UI, toasts and a target class. It is created when
     * the activity object is constructed, before onCreate runs, and it is wired up there.
     */
    private InformationCenter centerList = new AbstractInformationCenter() {

        LoadingDialog loadingDialog;
        @Override
        protected void showLoading() {
            // The null check keeps at most one loading dialog. Repeated showLoading calls while
            // one is showing do nothing.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog.create();
                loadingDialog.show(activity);
                loadingDialog.setMessage(R.string.loading3);
            }
        }

        @Override
        protected void hideLoading() {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                // The field is cleared so the next showLoading builds a fresh dialog instead of
                // reusing a dismissed one.
                loadingDialog = null;
            }
            // Repeats the refreshEmptyView check each time loading ends, so the empty view matches
            // the loaded items.
            if (MJBManager.isInfoListEnabled()) {
                List list = centerList.infoItems;
                Log.d("InformationCenter", "onResume: list=" + list);
                View emptyView = centerList.emptyView;
                if (list != null && emptyView != null) {
                    if (list.isEmpty()) {
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void showToast(Context context, String message) {
            ToastUtil.show(context, message);
        }

        @Override
        protected Class getTargetActivityClass() {
            return MainActivity.class;
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * These handler fields are assigned only in onCreate. Before that they are null.
     */
    PushTypeHandler vipListener;
    PushTypeHandler officialListener;
    PushTypeHandler updateListener;
    PushTypeHandler webListener;
    PushTypeHandler messageListener;
    PushTypeHandler messageDetailListener;
    PushTypeHandler activityListener;

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here, so whether the screen closes depends entirely on
        // handleBackPressed.
        centerList.handleBackPressed();
    }

    /**
     * Opens the screen named by the message target. The click is reported before the empty-target
     * check, so a message with no target is still counted.
     */
    private void handleActivityMessage(PushMessage pushMessage) {
        String targetCls = pushMessage.getTarget();
        Log.d("InformationCenter", "targetActivity = " + targetCls);
        reportClick(pushMessage);
        if (TextUtils.isEmpty(pushMessage.getTarget())) {
            return;
        }
        try {
            Intent intent = new Intent();
            // A push that targets this class name opens the ticket list. Any other
            // target is treated as an activity class inside this package.
            if (TextUtils.equals("com.galtenor.kxqp.ui.MyTicketActivity", pushMessage.getTarget())) {
                intent.setComponent(new ComponentName(this, MyTicketActivity.class));
            } else {
                // Any other target string is used as a class name inside this app's package. An
                // unknown class makes startActivity throw, and the catch below absorbs that.
                intent.setComponent(new ComponentName(getPackageName(), pushMessage.getTarget()));
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the title, content and tail to the detail screen under fixed extra keys. Unlike the
     * web and activity handlers, startActivity here is not inside a try.
     */
    private void handleTextMessage(PushMessage pushMessage) {
        reportClick(pushMessage);
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("message_title", pushMessage.getTitle());
        intent.putExtra("message_content", pushMessage.getContent());
        intent.putExtra("message_tail", pushMessage.getTail());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void handleWebMessage(PushMessage pushMessage) {
        reportClick(pushMessage);
        Intent intent = new Intent();
        // With no URL, the intent has no component, so startActivity is called on an intent with
        // no target. Like the other handlers, this call is wrapped in a try.
        if (!TextUtils.isEmpty(pushMessage.getUrl())) {
            intent.setComponent(new ComponentName(getPackageName(), WebActivity.class.getName()));
            intent.putExtra("click_url", pushMessage.getUrl());
        }
        try {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when nothing more is needed: the app is already current, or an install was
     * started. It returns false after falling back to the web check page. The version field is
     * parsed as an integer, and a failed parse leaves 0, so any installed version of 0 or more
     * takes the "latest version" branch. For example, installed 120 and pushed "121" go on to
     * download handling, while pushed "abc" shows the toast.
     */
    private boolean handleUpdateMessage(PushMessage pushMessage) {
        int version = DualaidApkInfoUser.getApkVersion(context);
        String md5 = pushMessage.getVersion();
        int newVersion = 0;
        try {
            newVersion = Integer.parseInt(md5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (version >= newVersion) {
            ToastUtil.show(context, context.getString(R.string.now_is_the_last_version));
            return true;
        }
        // The click is reported only when an update is actually needed.
        reportClick(pushMessage);

        //SD 卡是否存在，存在则使用外部存储的下载目录，不存在则使用应用数据目录
        String str = "";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            str = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
        } else {
            str = context.getApplicationInfo().dataDir + "/";
        }
        Log.d("InformationCenter", "pkgDir = " + str);
        // The expected package file is named by the lowercased md5 from the push plus ".apk",
        // inside the directory chosen above.
        File file = new File(str + pushMessage.getMd5().toLowerCase() + ".apk");
        if (file.exists()) {
            // The file is installed only if its computed md5 matches the push md5, ignoring case.
            // A file that exists but does not match falls through to the web page.
            String curMd5 = GameUtil.getInstance().computeFileMd5(file.getAbsolutePath());
            Log.d("InformationCenter", "fileMd5 = " + curMd5);
            if (TextUtils.equals(curMd5.toLowerCase(), pushMessage.getMd5().toLowerCase())) {
                ApkInstaller.startInstall(context, file);
                return true;
            }
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(getPackageName(), WebActivity.class.getName()));
        // The fallback opens the version-check page only when the URL constant is non-empty.
        // Otherwise the method returns false without opening anything.
        if (!TextUtils.isEmpty(CommonData.CHECK_VERSION_URL)) {
            intent.putExtra("click_url", CommonData.CHECK_VERSION_URL);
            intent.putExtra("check_version", true);
            intent.putExtra("from", "new_version");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
        return false;
    }

    /**
     * The message target acts as a subtype. "1" opens a web page, "2" opens the VIP pay screen,
     * "3" opens settings, and anything else is handled by the OfficialPushMessage content type.
     * The intent stays null when no branch assigns it.
     */
    private void handleOfficialMessage(PushMessage pushMessage) {
        Intent intent = null;
        reportClick(pushMessage);
        String activity = pushMessage.getTarget();
        Log.d("InformationCenter", "officalActivityHandle: subType = " + activity);
        if ("1".equals(activity)) {
            if (!TextUtils.isEmpty(pushMessage.getUrl())) {
                intent = new Intent(context, WebActivity.class);
                // Adds the channel ids as a query string. For example, "page" becomes
                // "page?chid=<main>&subchid=<sub>". A URL that already has a query gets a second
                // "?".
                String url = pushMessage.getUrl() + "?chid=" + DualaidApkInfoUser.getApkMainCh(context) +
                        "&subchid=" + DualaidApkInfoUser.getApkSubCh(context);
                intent.putExtra("from", "encourage");
                intent.putExtra("click_url", url);
            }
        } else if ("2".equals(activity)) {
            // When GlobalConfig.o returns true, the pay screen is addressed by a class-name
            // string. Otherwise PayVipActivity is used.
            boolean isNew = GlobalConfig.o(context);
            if (isNew) {
                intent = new Intent();
                intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
            } else {
                intent = new Intent(context, PayVipActivity.class);
            }
            EntranceIdProvider p = EntranceIdProvider.getInstance();
            p.setPushId(context, pushMessage.getId());
        } else if ("3".equals(activity)) {
            // If isDualAidActive is false, a toast is shown and the method returns. The click was
            // already reported above.
            boolean available = PhoneInfoUser.isDualAidActive(context);
            if (!available) {
                ToastUtil.show(context, context.getString(R.string.network_unavailable));
                return;
            }
            intent = new Intent(context, SettingsActivity.class);
        } else {
            Log.d("InformationCenter", "officalActivityHandle: " + pushMessage.toString());
            if (pushMessage instanceof OfficialPushMessage) {
                OfficialPushMessage officalMsg = (OfficialPushMessage) pushMessage;
                // Content type 1 opens the official-account screen with the message URL. If
                // computeEntryState is negative or the URL is empty, a toast is shown instead.
                if (officalMsg.getContentType() == 1) {
                    //这是公众号
                    int res = OfficalAccountManagerActivity.computeEntryState(context);
                    Log.d("InformationCenter", "handle: result = " + res);
                    if (res >= 0 && !TextUtils.isEmpty(officalMsg.getUrl())) {
                        String qrUrl = officalMsg.getUrl();
                        intent = new Intent(context, OfficalAccountManagerActivity.class);
                        intent.putExtra("url", qrUrl);
                    } else {
                        ToastUtil.show(context, context.getString(R.string.jump_to_wechat_offical_account));
                        return;
                    }
                } else {
                    String webUrl = officalMsg.getUrl();
                    if (TextUtils.isEmpty(webUrl)) {
                        // 无链接，按普通消息处理
                        Log.d("InformationCenter", "officialActivityHandle: messageHandle");
                        handleTextMessage(pushMessage);
                        return;
                    } else {
                        // Open type 1 hands the URL to any app that can view it. Other open types
                        // load it in the in-app WebActivity together with the current user id.
                        if (officalMsg.getOpenType() == 1) {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(webUrl));
                        } else {
                            intent = new Intent(context, WebActivity.class);
                            intent.putExtra("click_url", webUrl);
                            String uid = UserAccountManager.getInstance().getUid(context);
                            intent.putExtra("uid", uid);
                        }
                    }
                }
            }
        }
        try {
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records entrance 2 and the push id before the pay screen starts. That screen launches
     * outside any try, and the click and the event with id 64000 are reported only after
     * startActivity returns.
     */
    private void handleVipMessage(final PushMessage pushMessage) {
        int id = pushMessage.getId();
        EntranceIdProvider p = EntranceIdProvider.getInstance();
        p.setEntrance(context, 2);
        p.setPushId(context, id);
        boolean isNew = GlobalConfig.o(context);
        Intent intent = new Intent();
        if (isNew) {
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else {
            intent.setClass(context, PayVipActivity.class);
        }
        startActivity(intent);
        reportClick(pushMessage);
        EventTracker.getInstance().newBuilder().setEventId(64000).setSource(2).build().report(context);
    }

    /**
     * A null message sends nothing. The source value is always "source_self".
     */
    private void reportClick(PushMessage pushMessage) {
        if (pushMessage != null) {
            final String fixedSource = "source_self";
            BiReport.builder().putKey("da_push_position", "notification_center")
                    .putKey("da_push_type", pushMessage.getType())
                    .putKey("da_push_id", pushMessage.getId())
                    .putKey("da_push_title", pushMessage.getTitle())
                    .putKey("da_push_description", pushMessage.getContent())
                    .putKey("da_push_source", fixedSource)
                    .apply("da_click_notification");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // New intents that reach this existing instance are handed to the list, so it can react
        // without the screen being recreated.
        centerList.handleNewIntent(intent);
    }

    @Override
    public String getPageName() {
        // This name is also read through PageNameProvider, for example by SpecialAppDialogUtil to
        // label its dialog reports.
        return "消息中心";
    }
}
