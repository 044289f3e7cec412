/*
 * Builds and drives a user-center screen: a header with avatar, name and membership end times,
 * above a RecyclerView of setting rows, each described by a SettingItem that carries an icon, a
 * title, a click listener, a red-point flag and a tip text. onAttach stores the Context that every
 * other method uses, onCreate opens the user preferences and starts the message load, and
 * onCreateView inflates the layout, wires the adapter and then calls refreshUserInfo. Ticket
 * parsing, unread-message counts, update checks and the current ticket all write into a few cached
 * SettingItems, and each change is pushed to the list through settingAdapter.notifyDataSetChanged.
 * onResume rebuilds the row list, swaps it in only when the row count changed, and refreshes
 * again. Ticket data is fetched from the server at most once per 300000 ms; calls inside that
 * window reuse the last cached response.
 */
package app.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.ui.MessageSettingActivity;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.account.UserSpManager;
import com.mibelor.dualaid.account.AppLockTargetActivity;
import com.mibelor.dualaid.account.UpdateHelper;
import com.mibelor.dualaid.account.StringUtil;
import com.mibelor.dualaid.account.EventReporter;
import com.mibelor.dualaid.account.TicketResponse;
import com.mibelor.dualaid.account.CustomerServiceHelper;
import com.mibelor.dualaid.account.MessageCenterActivity;
import com.mibelor.dualaid.account.ToastUtil;
import com.mibelor.dualaid.account.DensityUtil;
import com.mibelor.dualaid.account.UserInfoActivity;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.account.UsageTracker;
import com.mibelor.dualaid.account.PrivacySettingActivity;
import com.mibelor.dualaid.account.PrefStore;
import com.mibelor.dualaid.account.DialogManager;
import com.mibelor.dualaid.account.TicketInfo;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.account.banner.CommonViewHolder;
import com.mibelor.dualaid.account.banner.CommonAdapter;
import com.mibelor.dualaid.account.DownloadReceiver;
import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.account.VipInfoStore;
import com.mibelor.dualaid.account.DialogUtil;
import com.mibelor.dualaid.account.AppCreator;
import com.mibelor.dualaid.account.TaskManagerActivity;
import com.mibelor.dualaid.account.LoginHost;
import com.mibelor.dualaid.account.CustomerCenterActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.PrivacyHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ThreadPoolHelper;
import com.galtenor.kxqp.util.ResourceHelper;

import app.elvetix.VipTimeUtil;

import app.messagecenter.MessageRepository;
import app.message.MessageItem;
import app.router.StatisticsManager;
import app.router.UrlCodec;
import app.ticket.TicketExtra;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.example.bytedancebi.PageNameProvider;

/**
 * View.OnClickListener serves only the two header views (user info area and customer service
 * icon); setting rows get their own listeners. getPageName supplies the page key used in every
 * BiReport event.
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener, PageNameProvider {

    /**
     * Set in onAttach and used for every resource, preference, intent and dialog call, so no
     * method here works before the fragment is attached.
     */
    private Context context;
    private View rootView;

    private ImageView avatarView;
    private TextView userNameView;

    private ImageView accountSettingView;

    /**
     * The "USERINFO" preferences opened in onCreate; login state, nickname, phone number and
     * membership keys are read from it.
     */
    private SharedPreferences userPrefs;
    private LoadingDialog loadingDialog;


    private TextView vipEndTimeView;
    private ImageView vipIconView;


    private TextView noAdEndTimeView;
    private ImageView noAdIconView;



    /**
     * Time of the last real ticket request in milliseconds; starting at 0 means the first call
     * always passes the 300000 ms throttle in requestTicketsFromServer.
     */
    private long lastRequestTime = 0;




    /**
     * Created and registered only by registerDownloadReceiver when the user accepts an update.
     */
    private DownloadReceiver downloadReceiver;
    private String downloadUrl;
    /**
     * Main-looper handler for results of a version check. Every message first dismisses
     * loadingDialog, then what 0 shows a network-error toast and what 1 compares the server
     * version code from the message data with the local one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            loadingDialog.dismiss();
            switch (msg.what) {
                case 0:
                    // getText returns a CharSequence; the cast to String assumes the resource has
                    // no styling spans.
                    String netText = (String) context.getResources().getText(R.string.network_error_retry);
                    Toast.makeText(context, netText, Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    String noUpdateText = (String) context.getResources().getText(R.string.now_is_new_version);
                    Bundle bundle = msg.getData();
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    // A missing or empty server version code is handled like "no update" and only
                    // shows the up-to-date toast.
                    if (!StringUtil.isEmpty(serverVersionCode)) {
                        int localVersionCode = DialogManager.getInstance(context).getLocalVersionCode();
                        // Integer.parseInt requires a purely numeric version code; any other text
                        // throws NumberFormatException here on the main thread.
                        Boolean isNewVersion = DialogManager.getInstance(context).isNewVersion(localVersionCode, Integer.parseInt(serverVersionCode));
                        // Stored so refreshUserInfo can turn on the update row's red point later,
                        // even after this fragment is recreated.
                        PrefStore.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                        if (isNewVersion) {
                            float apkSize = bundle.getFloat("size", 0);
                            showUpdateDialog(bundle);
                        } else {
                            Toast.makeText(context, noUpdateText, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, noUpdateText, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    /**
     * Ids of valid tickets whose expiry is at most 259200 past the server time; filled by
     * parseTicketInfo and read by onTicketClick.
     */
    private List<String> expiringTicketIds = new ArrayList<>();
    /**
     * Ids of valid tickets that expire later than that window; also rebuilt on each
     * parseTicketInfo.
     */
    private List<String> pendingTicketIds = new ArrayList<>();

    /**
     * Row model for the settings list. drawableId and itemTextId are resource ids bound to the
     * icon and title, showRedPoint toggles the notification image, and itemTip is the text shown
     * in the expiration-time view.
     */
    public static class SettingItem {
        public int drawableId;
        public int itemTextId;
        public View.OnClickListener listener;
        public boolean showRedPoint;
        public String itemTip;

        /**
         * showRedPoint starts false and itemTip null, so a new row shows no dot and no tip until
         * other code sets them.
         */
        public SettingItem(int drawableId, int itemTextId, View.OnClickListener listener) {
            this.drawableId = drawableId;
            this.itemTextId = itemTextId;
            this.listener = listener;
        }

        @Override
        public String toString() {
            // Used by the bind log in onBindViewHolder to print the row's state.
            return "UserSettingBean{" +
                    "drawableId=" + drawableId +
                    ", itemTextId=" + itemTextId +
                    ", mListener=" + listener +
                    ", showRedPoint=" + showRedPoint +
                    ", itemTip='" + itemTip + '\'' +
                    '}';
        }
    }

    /**
     * Reports the click with the current ticket's name and id when one is set, then opens the
     * membership page through openVipPage.
     */
    private void onVipClick(View view) {
        EventReporter.getInstance().newEvent()
                .setAddName(121000)
                .setWhereFrom(7)
                .forVipEntry().report(context);
        BiReport builder = BiReport.builder()
                .putKey("da_activity",getPageName())
                .putKey("da_view", getPageName() + "-我的会员");
        // currentTicket is refreshed in refreshUserInfo, so the ticket keys reflect the state as
        // of the last refresh.
        if(currentTicket != null){
            builder.putKey("da_ticket_name",currentTicket.getName())
                    .putKey("da_ticket_id",currentTicket.getId());
        }
        builder.apply("da_click");
        openVipPage();
        PrivacyHelper.INSTANCE.onVipClicked(context);


    }

    /**
     * Opens the home-page install-type settings; this row exists only when buildSettingItems'
     * preference condition holds.
     */
    private void onMainPageSettingClick(View view) {
        BiReport.builder().clickView(getPageName(),"我的-首页设置");
        Intent intentSetting = new Intent(context, InstallTypeSettingActivity.class);
        startActivity(intentSetting);
    }

    private void onOnlineServiceClick(View view) {
        BiReport.builder().clickView(getPageName(),getPageName()+"-在线客服");
        Intent intent = new Intent(context, CustomerCenterActivity.class);
        startActivity(intent);
        applyPageTransition();
    }

    /**
     * Builds an in-app deep-link string whose url and from parameters are URL-encoded, so the FAQ
     * address and the source tag survive as single query values, and opens it through
     * StatisticsManager.
     */
    private void onFaqClick(View view) {
        BiReport.builder().clickView(getPageName(),"我的-常见问题");
        Bundle bundle = new Bundle();
        String source = UrlCodec.encode("feedback");
        String faqUrl = UrlCodec.encode(CommonData.COMMON_QUESTION_URL);
        StatisticsManager.getInstance(context).setExtras(bundle).open(
                String.format("dualaid://page.da/aliWeb?url=%s&from=%s", faqUrl, source));
    }
    /**
     * Runs on a pool thread (see onCheckUpdateClick). setManualCheck(true) comes first so
     * DialogManager treats this as a user-started check; a false result from checkUpdate shows the
     * up-to-date toast.
     */
    private void checkUpdate() {
        DialogManager.getInstance(context).setManualCheck(true);
        boolean updateNeeded = DialogManager.getInstance(context).checkUpdate(context, true);
        if (!updateNeeded) {
            ToastUtil.showRes(context, R.string.now_is_new_version);
        }
    }
    private void onCheckUpdateClick(View view) {
        BiReport.builder().clickView(getPageName(),"我的-检查更新");
        // The update check is moved off the main thread; the click itself only reports the event.
        ThreadPoolHelper.execute(this::checkUpdate);
    }

    private void onAboutClick(View view) {
        BiReport.builder().clickView(getPageName(),"我的-关于");
        EventReporter.getInstance().newEvent()
                .setView(105)
                .setAddName(1)
                .forAbout()
                .report(context);
        // An implicit intent limited to this app's own package by setPackage;
        // FLAG_ACTIVITY_NEW_TASK is set because the launch goes through the Context instead of the
        // fragment.
        Intent intent = new Intent("show_about");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        applyPageTransition();
    }

    /**
     * The four cached rows below are created once in buildSettingItems and reused on every
     * rebuild, so their red-point and tip state survive onResume list swaps.
     */
    private UserCenterFragment.SettingItem vipItem;
    private UserCenterFragment.SettingItem ticketItem;
    private UserCenterFragment.SettingItem messageCenterItem;
    private UserCenterFragment.SettingItem messageSettingItem;
    private UserCenterFragment.SettingItem updateItem;

    /**
     * 优惠卷
     *
     */
    private void onTicketClick(View view) {
        BiReport.builder().clickView(getPageName(),"我的-我的优惠券");
        // Only when a tip is showing and at least one ticket id is known are the ids stored as
        // "seen"; otherwise the click just opens the ticket page.
        if (!TextUtils.isEmpty(ticketItem.itemTip) && !(expiringTicketIds.isEmpty() && pendingTicketIds.isEmpty())) {
            // Merges pending ids into the expiring list so both kinds are recorded; the list is
            // cleared again by the next parseTicketInfo.
            expiringTicketIds.addAll(pendingTicketIds);
            StringBuilder sb = new StringBuilder();
            // Joins ids with commas, no trailing separator; ["a", "b", "c"] becomes "a,b,c".
            for (int idLoop = 0; idLoop < expiringTicketIds.size(); idLoop++) {
                sb.append(expiringTicketIds.get(idLoop));
                if (idLoop < expiringTicketIds.size() - 1) {
                    sb.append(",");
                }
            }
            LogUtil.debug("UserCenterFragmentNew", "onBindViewHolder: sb=" + sb);
            // parseTicketInfo reads this same key, so these ids stop counting as new tickets and
            // the tip stays off until a ticket with another id appears.
            SpM.putString(context, "alipay", "current_ticket_id_list", sb.toString());
            ticketItem.itemTip = null;
        }
        StatisticsManager.getInstance(context).openPage("myTicket");
    }

    /**
     * Ticket returned by PrivacyHelper in refreshUserInfo; null when none, in which case the VIP
     * click and page open carry no ticket data.
     */
    private TicketInfo currentTicket;

    /**
     * 应用加锁
     *
     */
    private void onAppLockClick(View view) {
        BiReport.builder().clickView(getPageName(), getPageName() + "-应用加锁");
        EventReporter.getInstance().newEvent()
                .setView(105)
                .setAddName(2)
                .forAppLock()
                .report(context);
        // Members or paying users go straight to the lock page; everyone else is routed to a guide
        // or to the membership page.
        if (VipInfoStore.isVip(context) || PU.hasPaid(context)) {
            openLockApp();
        } else {
            boolean isLogin = UserSpManager.getInstance().isLogin(context);
            boolean activateVip = VipInfoStore.isVipActivated(context, true);
            LogUtil.debug("UserCenterFragmentNew", "onSingleClick: vip=" + activateVip);
            // The guide is shown only to logged-in users who need it; its callbacks either open
            // the membership page or continue to the lock page. Logged-out users always land on
            // the membership page.
            if (isLogin && VipInfoStore.needVipGuide(context, false)) {
                UsageTracker.getInstance().showVipGuide(context, 4, new UsageTracker.VipCallback() {
                    @Override
                    public void onOpenVip() {
                        openVipPage();
                    }

                    @Override
                    public void onContinue() {
                        openLockApp();
                    }
                });
            } else {
                openVipPage();
            }
        }
    }

    //打开加锁应用的页面
    private void openLockApp() {
        // Implicit intent restricted to this app's package; the target activity's class name is
        // passed as the "targetActivity" extra for the receiving screen.
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", AppLockTargetActivity.class.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    //打开会员页
    private void openVipPage() {
        EventReporter.getInstance().newEvent()
                .setView(105)
                .setAddName(2)
                .forVipPage().report(context);
        StatisticsManager statisticsManager = StatisticsManager.getInstance(context);
        // When a current ticket exists, its ticket id is put as the "ticketId" parameter before
        // the "vipMember2" page is opened.
        if(currentTicket != null) {
            statisticsManager.putParam("ticketId", currentTicket.getTicketId());
        }
        statisticsManager.openPage("vipMember2");
    }

    private void onMemoryCleanClick(View view) {
        BiReport.builder().clickView(getPageName(),"我的-内存管理与清理");
        EventReporter.getInstance().newEvent()
                .setView(105)
                .setAddName(1)
                .forSettingEntry()
                .report(context);
        Intent memoryClean = new Intent(context, TaskManagerActivity.class);
        context.startActivity(memoryClean);
        applyPageTransition();
    }


    /**
     * Runs on a pool thread. Walks every user id from 0 to getMaxUserId inclusive, reads each
     * installed app's "pkg" entry and stops every package that appCreator.shouldKeep rejects for
     * that user.
     */
    private void cleanAllApps(AppCreator appCreator, LoadingDialog loadingDialog) {
        try {
            PMW packageManagerWrapper = PMW.getInstance();
            int userDef = PlatSdk.getMaxUserId(context);
            for (int i = 0; i <= userDef; i++) {
                SparseArray<HashMap<String, Object>> mInstalledList = packageManagerWrapper.getInstalledApps(i);
                for (int j = 0; j < mInstalledList.size(); j++) {
                    // Each map is assumed to hold a non-null "pkg" entry; a missing one throws and
                    // drops into the catch, which only logs.
                    String objString = mInstalledList.get(mInstalledList.keyAt(j)).get("pkg").toString();
                    if (!appCreator.shouldKeep(objString, i)) {
                        packageManagerWrapper.stopPackage(i, objString);
                    }
                }

            }
            // Completion callback, dialog dismissal and toast run only after all users were
            // processed without an exception.
            appCreator.onCleanFinished();
            loadingDialog.dismiss();
            ToastUtil.showText(context, ResourceHelper.getString(context, R.string.clean_complete));
        } catch (Exception e) {
            LogUtil.debug("UserCenterFragmentNew", e.toString());
        }
    }


    /**
     * Shows the cleaning dialog on the main thread, then hands the stop loop to the thread pool so
     * the UI is not blocked while packages are stopped.
     */
    private void onOneKeySpeedClick(View view) {
        BiReport.builder().clickView(getPageName(),"我的-一键加速");
        AppCreator kuaiApp = AppCreator.getInstance(context);
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.attach(context);
        loadingDialog.show(R.string.cleaning);
        ThreadPoolHelper.execute(() -> cleanAllApps(kuaiApp, loadingDialog));
    }

    private void onPrivacyClick(View view) {
        BiReport.builder().clickView(getPageName(),"我的-隐私管理与权限");
        startActivity(new Intent(context, PrivacySettingActivity.class));
        applyPageTransition();
    }

    private void onMessageCenterClick(View v) {
        BiReport.builder().clickView(getPageName(), "我的-消息中心");
        EventReporter.getInstance().newEvent()
                .setView(105)
                .setAddName(2)
                .forSettingEntry()
                .report(context);
        openMessageCenter();

    }

    /**
     * The red point is cleared only in memory; the next buildSettingItems recreates this row and
     * reads the flag again from the "message_setting_once" preference.
     */
    private void onMessageSettingClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-检查消息配置");
        messageSettingItem.showRedPoint = false;
        Intent intent = new Intent(context, MessageSettingActivity.class);
        startActivity(intent);
    }


    /**
     * Callback for MessageRepository. Counts messages with read state 0, for example states [0, 1,
     * 0] give 2 unread and turn the message-center dot on. A null list leaves the dot unchanged.
     */
    private void updateRedPoint(List<MessageItem> result) {
        if (result != null) {
            int unRead = 0;
            for (int index = 0; index < result.size(); index++) {
                if (result.get(index).getReadState() == 0) {
                    unRead++;
                }
            }
            // The row is null until buildSettingItems has run, so a result that arrives before
            // initViews changes nothing.
            if(messageCenterItem != null) {
                messageCenterItem.showRedPoint = unRead > 0;
                settingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Listens for DownloadManager completion and notification-click broadcasts, then starts the
     * download when downloadUrl holds text.
     */
    public void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new DownloadReceiver();
        context.registerReceiver(downloadReceiver, intentFilter);
        if (!StringUtil.isEmpty(downloadUrl) && downloadUrl != null) {
            UpdateHelper.startDownload(context, downloadUrl);
        }
    }


    private void openLoginPage() {
        Intent intent = new Intent(context, LoginHost.class);
        context.startActivity(intent);
        applyPageTransition();
    }

    private CommonAdapter<SettingItem> settingAdapter;
    private final long[] clickTimes = new long[2];
    /**
     * Inflates the header separately and adds it to the adapter, so adapter position 0 is the
     * header and data rows start at position 1.
     */
    private void initViews() {
        // Inflating with a null parent leaves the header without layout params, which is why
        // explicit params are set before addHeaderView.
        View headerView = LayoutInflater.from(context).inflate(R.layout.layout_user_center_top, null);
        avatarView = headerView.findViewById(com.leyou.sdk.ads.R.id.iv_icon);
        userNameView = headerView.findViewById(R.id.tv_user_name);
        vipEndTimeView = headerView.findViewById(R.id.tv_vip_end_time);
        noAdEndTimeView = headerView.findViewById(R.id.tv_no_ad_end_time);
        View userInfoLayout = headerView.findViewById(R.id.user_info_layout);
        userInfoLayout.setOnClickListener(this);
        RecyclerView settingRecycler = rootView.findViewById(R.id.user_setting_recycler);
        settingRecycler.setLayoutManager(new LinearLayoutManager(context));
        settingRecycler.setNestedScrollingEnabled(false);
        settingRecycler.setHasFixedSize(true);
        List<SettingItem> data = buildSettingItems();
        // Anonymous adapter that binds SettingItem fields to the row views and installs a
        // debounced click listener on each new holder.
        settingAdapter = new CommonAdapter<SettingItem>(context, R.layout.item_user_setting, data) {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
                ImageView iconView = holder.getView(R.id.setting_icon);
                ImageView rightTextView = holder.getView(R.id.notification_img);
                TextView titleView = holder.getView(R.id.setting_title);
                TextView dueTimeView = holder.getView(R.id.tv_expiration_time);
                // getAdapterPosition is expected to give the data index for this holder; negative
                // values are skipped so a detached holder is not bound.
                int index = getAdapterPosition(holder);
                if (index >= 0) {
                    SettingItem sItem = getDatas().get(index);
                    LogUtil.debug("UserCenterFragmentNew", "onBindViewHolder: " + index + ", " + sItem);
                    if (sItem != null) {
                        iconView.setImageResource(sItem.drawableId);
                        titleView.setText(sItem.itemTextId);
                        rightTextView.setVisibility(sItem.showRedPoint ? View.VISIBLE : View.GONE);
                        // A null or empty tip clears the expiration-time text, so a row's tip
                        // disappears as soon as its itemTip is reset.
                        dueTimeView.setText(sItem.itemTip);
                        holder.itemView.setBackgroundResource(com.kwad.sdk.R.color.color_ffffff);
                    }
                }
            }

            @NonNull
            @Override
            public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                CommonViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // Shares clickTimes with onClick: each click moves the previous time into slot 0
                // and stores the new one in slot 1. A click under 300 ms after the one before it
                // is dropped, for example clicks at 1000 and 1200 ms give 200 and the second one
                // is ignored.
                holder.itemView.setOnClickListener((v) -> {
                    clickTimes[0] = clickTimes[1];
                    clickTimes[1] = System.currentTimeMillis();
                    if (clickTimes[1] - clickTimes[0] < 300) {
                        return;
                    }
                    // Position is read at click time, not when the holder was created, so after a
                    // data swap the listener of the row currently at that index runs.
                    int position = getAdapterPosition(holder);
                    if (position >= 0) {
                        getDatas().get(position).listener.onClick(v);
                    }
                });
                return holder;
            }
        };
        settingRecycler.setAdapter(settingAdapter);
        // Gives the header a fixed 142 dp height over the full width.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dp2px(context, 142f)));
        settingAdapter.addHeaderView(headerView);
        settingRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Position 0 is the header and gets no offset; data rows are looked up at position
                // - 1 because of that header.
                int position = parent.getChildAdapterPosition(view);
                LogUtil.debug("UserCenterFragmentNew", "getItemOffsets: " + position + ", " + view);
                if (position >= 1) {
                    int drawableId = settingAdapter.getDatas().get(position - 1).drawableId;
                    // The online customer and memory-cleaning rows get a 4 dp gap above them to
                    // start a new group; every other row gets a 0.3 dp divider. Reordering or
                    // renaming these drawables changes the grouping.
                    if (drawableId == R.drawable.ic_online_customer || drawableId == R.drawable.user_center_cache_manager) {
                        outRect.top = DensityUtil.dp2px(context, 4f);
                    } else {
                        outRect.top = DensityUtil.dp2px(context, 0.3f);
                        LogUtil.debug("UserCenterFragmentNew", "getItemOffsets: " + DensityUtil.dp2px(context, 0.3f));
                    }
                }
            }
        });
        View customerServiceIcon = headerView.findViewById(R.id.ll_customer_service);
        customerServiceIcon.setOnClickListener(this);

        accountSettingView = headerView.findViewById(R.id.iv_account_setting);
        vipIconView = headerView.findViewById(R.id.iv_vip_icon);
        noAdIconView = headerView.findViewById(R.id.iv_no_ad_icon);

    }

    @NonNull
    private ArrayList<SettingItem> buildSettingItems() {
        ArrayList<SettingItem> data = new ArrayList<>();
        if (vipItem == null) {
            vipItem = new SettingItem(
                    R.drawable.icon_vip,
                    R.string.local_app_vip,
                    this::onVipClick);
        }
        data.add(vipItem);
        if (ticketItem == null) {
            ticketItem = new SettingItem(
                    R.drawable.user_center_icon_ticket,
                    R.string.my_ticket_center,
                    this::onTicketClick);
        }
        data.add(ticketItem);
        //安全中心
        data.add(new SettingItem(
                R.drawable.ic_security_lock,
                R.string.lock_manager_name,
                this::onAppLockClick));
        //内存清理
        data.add(new SettingItem(
                R.drawable.user_center_cache_manager,
                R.string.memory_clean,
                this::onMemoryCleanClick));
        //一键加速
        data.add(new SettingItem(
                R.drawable.ic_onekey_speed,
                R.string.task_clean,
                this::onOneKeySpeedClick));

        data.add(new SettingItem(
                R.drawable.ic_privacy_setting,
                R.string.privacy_setting,
                this::onPrivacyClick));
        if (messageCenterItem == null) {
            messageCenterItem = new SettingItem(
                    R.drawable.ic_message_center,
                    R.string.information_center,
                    this::onMessageCenterClick);
        }
        data.add(messageCenterItem);

        // The message-setting row is added only on API 26 and above; its red point is on until the
        // "message_setting_once" flag is true.
        if (Build.VERSION.SDK_INT >= 26) {
            messageSettingItem = new SettingItem(
                    R.drawable.ic_message_setting,
                    R.string.message_setting,
                    this::onMessageSettingClick);
            Boolean readSetting = SpM.getBoolean(context, "app_info", "message_setting_once", false);
            messageSettingItem.showRedPoint = !readSetting;
            data.add(messageSettingItem);
        }
        // The home-page setting row is added when either the cloud-dialog flag is true or the
        // first-cloud-tab flag is false (it defaults to true). Because these flags can change
        // between calls, the row count can change, which onResume checks.
        Boolean readAtCloud = SpM.getBoolean(context, "app_info", "wechat_dialog_for_cloud_", false);
        boolean readWarnOtherTab = SpM.getBoolean(context, "cloud_phone","first_enter_cloud_tab" ,true);
        if (readAtCloud || !readWarnOtherTab) {
            data.add(new SettingItem(
                    R.drawable.ic_main_setting,
                    R.string.main_page_setting,
                    this::onMainPageSettingClick));
        }
        //在线客服
        data.add(new SettingItem(
                R.drawable.ic_online_customer,
                R.string.online_customer,
                this::onOnlineServiceClick));
        data.add(new SettingItem(
                R.drawable.ic_question_list,
                R.string.f_a_q,
                this::onFaqClick));
        if (updateItem == null) {
            updateItem = new SettingItem(
                    R.drawable.ic_check_update,
                    R.string.majia_check_update,
                    this::onCheckUpdateClick);
        }
        data.add(updateItem);
        data.add(new SettingItem(
                R.drawable.ic_about,
                R.string.about_us,
                this::onAboutClick));
        return data;
    }

    /**
     * Casts the Context to Activity, so it requires an Activity host. It is called right after
     * startActivity so the slide animation applies to that launch.
     */
    private void applyPageTransition() {
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void openMessageCenter() {
        Intent intent = new Intent(context, MessageCenterActivity.class);
        context.startActivity(intent);
        applyPageTransition();
        // Launching the message center counts as reading, so the dot is cleared at once instead of
        // waiting for the next message load.
        if (messageCenterItem != null) {
            messageCenterItem.showRedPoint = false;
            settingAdapter.notifyDataSetChanged();
        }
    }

    private void openUserInfo() {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
        applyPageTransition();
    }






    /**
     * Skips everything until PhoneInfoUser reports the user ready. Within 300000 ms of the last
     * request it only re-parses the cached PrivacyHelper.ticketResponse, if any.
     */
    private void requestTicketsFromServer() {
        if (!PhoneInfoUser.isUserReady(context)) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastRequestTime < 300000) {
            LogUtil.debug("UserCenterFragmentNew", "getTicketToServer: 距离上次请求不足5分钟，跳过请求");
            if (PrivacyHelper.ticketResponse != null) {
                parseTicketInfo(PrivacyHelper.ticketResponse);
            }
            return;
        }
        // The timestamp is stored before the call, so a failed request also blocks new requests
        // for the next 300000 ms.
        lastRequestTime = currentTimeMillis;
        PrivacyHelper.INSTANCE.requestTickets(new HttpClient.HttpCallback() {
            @Override
            public void onFailed(String errorMessage) {
                LogUtil.debug("UserCenterFragmentNew", "onfalied = " + errorMessage);
                LogUtil.debug("UserCenterFragmentNew", ResourceHelper.getString(context, R.string.server_exception));
            }
            @Override
            public void onSuccess(String responseBody) {
                LogUtil.debug("UserCenterFragmentNew", "response = " + responseBody);
                try {
                    // The parsed data comes from the shared PrivacyHelper.ticketResponse;
                    // responseBody is only logged.
                    TicketResponse responseInfo = PrivacyHelper.ticketResponse;
                    if (responseInfo != null) {
                        parseTicketInfo(responseInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug("UserCenterFragmentNew", "exception = " + e.getMessage());
                }

            }
        });

    }

    /**
     * Splits valid tickets into expiring and pending lists by comparing expiry with server time,
     * then sets the ticket row tip when any such ticket id is missing from the stored "seen" list.
     */
    private void parseTicketInfo(@NonNull TicketResponse bean) {
        String jumpUrl = bean.getJumpUrl();
        List<TicketInfo> ticketsList = bean.getTickets();
        String currentTicketIds = SpM.getString(context, "alipay", "current_ticket_id_list", "");
        LogUtil.debug("UserCenterFragmentNew", "parseResponseBean: currentTicketIds = " + currentTicketIds);
        List<String> currentTicketIdList = new ArrayList<>();
        if (!TextUtils.isEmpty(currentTicketIds)) {
            // A limit of -1 keeps trailing empty strings, so "a,b," yields ["a", "b", ""]; the ids
            // are only used for contains checks.
            String[] split = currentTicketIds.split(",", -1);
            currentTicketIdList = new ArrayList<>(Arrays.asList(split));
        }
        boolean hasNewTicket = false;
        // Both lists are cleared first, so they always hold the result of this response alone.
        expiringTicketIds.clear();
        pendingTicketIds.clear();
        if (ticketsList != null) {
            LogUtil.debug("UserCenterFragmentNew", "ticketsList size = " + ticketsList.size() + ", " + currentTicketIdList);
            for (int i = 0; i < ticketsList.size(); i++) {
                TicketInfo single = ticketsList.get(i);
                if (single == null) {
                    continue;
                }
                if (single.isValid()) {
                    long expireTime = single.getExpireTime();
                    long serverTime = bean.getServerTime();
                    String ticketId = single.getId();
                    // With server time 1000, expiry 1000 is dropped as expired, expiry 200000
                    // gives a gap of 199000 and goes to expiring, and expiry 300000 gives 299000,
                    // above 259200, and goes to pending.
                    if (expireTime <= serverTime) {
                        continue;
                    } else if (expireTime - serverTime <= 259200) {
                        expiringTicketIds.add(ticketId);
                    } else {
                        pendingTicketIds.add(ticketId);
                    }
                    // Only tickets that passed the expiry check reach this point, so an expired
                    // ticket never counts as new.
                    if (!currentTicketIdList.contains(ticketId)) {
                        hasNewTicket = true;
                    }
                }
            }
        }
        LogUtil.debug("UserCenterFragmentNew", "url = " + jumpUrl + ", " + hasNewTicket);
        // hasNewTicket implies at least one list has an entry; the expiring tip takes priority
        // over the waiting-to-use tip.
        if (hasNewTicket) {
            if (!expiringTicketIds.isEmpty()) {
                ticketItem.itemTip = getString(R.string.ticket_will_overdue);
            } else if (!pendingTicketIds.isEmpty()) {
                ticketItem.itemTip = getString(R.string.wait_for_use);
            }
        } else {
            ticketItem.itemTip = null;
        }

        settingAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the update row with a red point and clears any earlier "update_ignore" choice before
     * building the dialog, so a newly found version is shown again.
     */
    private void showUpdateDialog(Bundle bundle) {
        if (updateItem != null) {
            PrefStore.getInstance(context).remove("update_ignore");
            updateItem.showRedPoint = true;
            settingAdapter.notifyDataSetChanged();
        }
        Dialog dialog = UpdateHelper.createUpdateDialog(context, bundle, new DialogUtil.DialogClickListener() {

            @Override
            public void onIgnore(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (updateItem != null) {
                    PrefStore.getInstance(context).putBoolean("update_ignore", true);
                    updateItem.showRedPoint = false;
                    settingAdapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onUpdate(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                registerDownloadReceiver();

            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Shown only while the hosting Activity is not finishing, and made non-cancelable so the
        // user must pick one of the two buttons.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }
    /**
     * 刷新页面信息
     */
    public void refreshUserInfo() {
        // Returns early before onAttach; callers may invoke this public method at any time.
        if(context == null) {
            return;
        }
        boolean hasLogin = UserSpManager.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        String userSharedId = UserSpManager.getInstance().getUserId(context);
        // Ticket data refreshes on every call, but the 300000 ms throttle in
        // requestTicketsFromServer limits real network requests.
        requestTicketsFromServer();
        // The default avatar is set first so a logged-out user or a missing avatar file never
        // keeps an old image.
        avatarView.setImageResource(R.drawable.ic_user_default);
        if (hasLogin) {
            // The saved avatar file name combines "usericon" with the user id; decodeFile returns
            // null when there is no file, leaving the default.
            Bitmap bitmap = AvatarUtils.decodeFile(AvatarUtils.getAvatarDir(context) + File.separator + "usericon" + userSharedId, 400, 400);
            if (bitmap != null) {
                LogUtil.debug("UserCenterFragmentNew", "头像已存在，直接设置");
                avatarView.setImageBitmap(AvatarUtils.resizeBitmap(bitmap, 400, 400, 0, 0));
            }
            if (!TextUtils.isEmpty(UserSpManager.getInstance().getString(userPrefs, CommonData.USER_NICKNAME))) {
                userNameView.setText(UserSpManager.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
            } else {
                String number = UserSpManager.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(number)) {
                    StringBuilder sb = new StringBuilder();
                    // Masks the phone number by keeping the first three characters and everything
                    // from index 7 on, for example an 11-digit number keeps 3 leading and 4
                    // trailing digits around "****". The number must have at least 7 characters or
                    // substring throws.
                    sb.append(number.substring(0, 3)).append("****").append(number.substring(7));
                    userNameView.setText(sb.toString());
                } else {
                    userNameView.setText(R.string.has_login);
                }
            }
            String phoneNumber = UserSpManager.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);

            if (accountSettingView != null) {
                // The account setting icon appears only for logged-in users without a stored phone
                // number.
                accountSettingView.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.VISIBLE : View.GONE);
            }
            String dueTime = userSharedId + "DUE_" + 3 + "2" + 1 + "_TIME";
            int dueTimeInt = userPrefs.getInt(dueTime, 0);
            String hasDue = userSharedId + "HASEXPIRATION";
            int hasDueInt = userPrefs.getInt(hasDue, 0);
            LogUtil.debug("UserCenterFragmentNew", "dueTime = " + dueTimeInt + ", hasExpiration = " + hasDueInt);
            if (dueTimeInt == 4 && UserSpManager.getInstance().getUserLevel(context) == 4) {
                vipItem.itemTip = getString(R.string.has_due_time);
            } else if (dueTimeInt == 0 || hasDueInt == 0) {
                vipItem.itemTip = "";
            } else {
                String tempString = getString(R.string.least_day);
                vipItem.itemTip = dueTimeInt + tempString;
            }
            settingAdapter.notifyItemChanged(0);
        } else {
            userNameView.setText(ResourceHelper.getString(context, R.string.user_unlogin));
            vipItem.itemTip = "";
            if (accountSettingView != null) {
                accountSettingView.setVisibility(View.GONE);
            }
        }
        int currentLevel = UserSpManager.getInstance().getInt(userPrefs, "USER_V001");
        // VipTimeUtil writes the membership and no-ad end times into the two header text views
        // based on the stored level.
        VipTimeUtil.INSTANCE.bindEndTime(context, currentLevel, VipInfoStore.getVipEndTime(context), VipInfoStore.getNoAdEndTime(context), vipEndTimeView, noAdEndTimeView);
        // A positive level other than 4 hides the no-ad icon and shows the VIP icon only at level
        // 5; otherwise each icon's visibility follows PU.hasPaid and, for the no-ad icon,
        // VipInfoStore.isNoAdVip.
        if (currentLevel > 0 && currentLevel != 4) {
            GameUtil.setVisible(noAdIconView, false);
            GameUtil.setVisible(vipIconView, currentLevel == 5);
        } else {
            GameUtil.setVisible(vipIconView, !PU.hasPaid(context));
            GameUtil.setVisible(noAdIconView, !PU.hasPaid(context) && !VipInfoStore.isNoAdVip(context));
        }
        boolean isNewVersion = PrefStore.getInstance(context).getBoolean("isNewVersion", false);
        // When isNewVersion is true but the user chose ignore, the current red point is left as it
        // is; a false isNewVersion always clears it.
        if (updateItem != null) {
            if (isNewVersion) {
                Boolean ignore = PrefStore.getInstance(context).getBoolean("update_ignore", false);
                LogUtil.debug("UserCenterFragmentNew", "ignore = " + ignore);
                if (!ignore) {
                    updateItem.showRedPoint = true;
                }
            } else {
                updateItem.showRedPoint = false;
            }
        }
        vipItem.itemTip = null;
        // The VIP row tip ends up as the current ticket's tip text, or null when there is no
        // ticket, extra or tip info.
        currentTicket = PrivacyHelper.INSTANCE.getCurrentTicket(context, null);
        if (currentTicket != null && currentTicket.getExtra() != null) {
            TicketExtra.TipInfo activeData = currentTicket.getExtra().getTipInfo();
            if (activeData != null) {
                vipItem.itemTip = activeData.getText();
            }
        }
        settingAdapter.notifyDataSetChanged();
    }





    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Stored before onCreate runs, which uses it to open preferences and attach the loading
        // dialog.
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Same two-slot shift as the row listener: the older time moves to slot 0 and the new time
        // goes into slot 1.
        System.arraycopy(clickTimes, 1, clickTimes, 0, 1);
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        int id = v.getId();
        if (id == R.id.user_info_layout) {
            // The header area opens the user info page for logged-in users and the login page
            // otherwise, each with its own report event.
            if (UserSpManager.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS)) {
                BiReport.builder().clickView(getPageName(),"我的-用户头像ICON区域-个人信息");
                EventReporter.getInstance().newEvent()
                        .setView(105)
                        .setAddName(1)
                        .forUserInfo()
                        .report(context);
                openUserInfo();
            } else {
                BiReport.builder().clickView(getPageName(),"我的-用户头像ICON区域-立即登录");
                openLoginPage();
                EventReporter.getInstance().newEvent()
                        .setView(105)
                        .setAddName(1)
                        .forLogin()
                        .report(context);
            }
        } else if (id == R.id.ll_customer_service) {
            BiReport.builder().clickView(getPageName(),"我的-右上角联系客服icon");
            Intent intent = new Intent(context, CustomerCenterActivity.class);
            startActivity(intent);
            applyPageTransition();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are opened here so refreshUserInfo and onClick can read login state from the
        // first onCreateView on.
        userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        LogUtil.debug("UserCenterFragmentNew", "user_vip_unlogin = " + UserSpManager.getInstance().getBoolean(userPrefs, "USER_VIP_FIRST_CLICK"));
        PU.init(context);
        // Starts loading messages; updateRedPoint gets the result and sets the message-center dot
        // when the list contains unread items.
        MessageRepository.getInstance().loadMessages(context, this::updateRedPoint);
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.attach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When inflation returns null, no views are set up and the fragment has no view.
        rootView = ResourceHelper.inflate(context, R.layout.fragment_user_center);
        if (rootView != null) {
            // initViews must run before refreshUserInfo, which writes to the header views and the
            // adapter.
            initViews();
            refreshUserInfo();
        }
        LogUtil.debug("UserCenterFragmentNew", "onCreateView: ");
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.debug("UserCenterFragmentNew", "onDestroyView: ");
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.debug("UserCenterFragmentNew", "onPause: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug("UserCenterFragmentNew", "onResume: ");
        // A rebuild picks up rows whose presence depends on preferences; the adapter data is
        // swapped only when the row count differs, so a change that keeps the count is not
        // applied.
        ArrayList<SettingItem> dataList = buildSettingItems();
        if(dataList.size() != settingAdapter.getDatas().size()){
            settingAdapter.upDateData(dataList);
        }
        BiReport.builder().putKey("da_activity",getPageName())
                .putKey("da_ui_event_name","onCreate")
                .apply("da_ui_activity_event");
        refreshUserInfo();
        // The customer service state is refreshed only when a service check or a VIP guide is
        // pending.
        if(VipInfoStore.needServiceCheck(context, false) || VipInfoStore.needVipGuide(context, false)){
            CustomerServiceHelper.refreshState(context);
        }
    }

    @NonNull
    @Override
    public String getPageName() {
        // Constant page name used as the activity key and the prefix of the view names in BiReport
        // events.
        return "主界面-我的Tab";
    }
}
