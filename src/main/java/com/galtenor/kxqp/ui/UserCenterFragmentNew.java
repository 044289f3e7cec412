/*
 * Builds the "My" tab of the main screen: a header with the user's avatar, name and membership
 * badges above a RecyclerView list of setting rows, each row carrying its own click handler.
 * onCreateView inflates the layout, and initViews builds the header and adapter, which must exist
 * before refreshUserInfo runs; onResume then rebuilds the rows and refreshes the header on each
 * return to the tab. Two background jobs feed the rows: requestTickets posts a ticket query whose
 * reply sets the coupon row's tip, and startUpdateCheck fetches version info on a worker thread
 * and posts the result to a main-looper Handler. The Handler may then show an update dialog and
 * start a download. Row flags such as the red points and tips live in cached UserSettingBean
 * instances that several methods change before calling notifyDataSetChanged.
 */
package com.galtenor.kxqp.ui;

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
import android.util.Log;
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
import com.mibelor.dualaid.AppLevelHelper;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.core.AppConfig;
import com.mibelor.dualaid.core.CleanManager;
import com.mibelor.dualaid.core.CustomerServiceActivity;
import com.mibelor.dualaid.core.DensityUtil;
import com.mibelor.dualaid.core.DialogCallbacks;
import com.mibelor.dualaid.core.DownloadReceiver;
import com.mibelor.dualaid.core.HttpRequester;
import com.mibelor.dualaid.core.LockAppActivity;
import com.mibelor.dualaid.core.LoginActivity;
import com.mibelor.dualaid.core.MemberStateSync;
import com.mibelor.dualaid.core.MemoryCleanActivity;
import com.mibelor.dualaid.core.MessageCenterActivity;
import com.mibelor.dualaid.core.PrivacySettingActivity;
import com.mibelor.dualaid.core.ProgressHelper;
import com.mibelor.dualaid.core.RequestParamsBuilder;
import com.mibelor.dualaid.core.RewardAdManager;
import com.mibelor.dualaid.core.SettingsStore;
import com.mibelor.dualaid.core.StatisticsHelper;
import com.mibelor.dualaid.core.StringUtil;
import com.mibelor.dualaid.core.TicketBean;
import com.mibelor.dualaid.core.TicketParser;
import com.mibelor.dualaid.core.TicketResponse;
import com.mibelor.dualaid.core.ToastUtil;
import com.mibelor.dualaid.core.UpdateDialogHelper;
import com.mibelor.dualaid.core.UpdateInfo;
import com.mibelor.dualaid.core.UpdateInfoParser;
import com.mibelor.dualaid.core.UserInfoActivity;
import com.mibelor.dualaid.core.UserStateHelper;
import com.mibelor.dualaid.core.VipStatusHelper;
import com.mibelor.dualaid.core.widget.ImageUtil;
import com.mibelor.dualaid.core.widget.ItemAdapter;
import com.mibelor.dualaid.core.widget.SettingViewHolder;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.util.log.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.PayUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import message.MessageManager;
import messagedata.MessageInfo;
import okhttp3.ResponseBody;
import com.example.bytedancebi.PageNameProvider;
import promotion.PayProduct;
import retrofit2.Call;
import retrofit2.Response;
import router.PlaceUtil;
import router.Router;
import vip.PayConfig;

/**
 * Handles clicks on the header views (user info area and customer-service icon) itself, while list
 * rows dispatch to the per-row listeners stored in UserSettingBean; getPageName supplies the page
 * label passed to every click report.
 */
public class UserCenterFragmentNew extends Fragment implements View.OnClickListener, PageNameProvider {
    private static final String TAG = "UserCenterFragmentNew";
    /**
     * Message codes posted by fetchUpdateInfo and read in the handler's switch: 1 carries a Bundle
     * with the server version data, 0 means the check failed.
     */
    private static final int GET_UPDATE_DETAIL_INFO = 1;
    private static final int GET_UPDATE_DETAIL_INFO_ERROR = 0;
    /**
     * Set in onAttach and used everywhere, including as an Activity in overrideSlideAnimation and
     * showUpdateDialog, so the fragment expects an Activity host.
     */
    public Context context;
    public View rootView;
    public ImageView avatarView;
    public TextView userNameView;
    public TextView noAdEndTimeView;
    public TextView vipEndTimeView;
    public SharedPreferences userInfoPrefs;
    public ImageView accountSettingView;
    public ImageView vipIconView;
    public ImageView noAdIconView;
    /**
     * Filled by fetchUpdateInfo on a worker thread and read later by registerDownloadReceiver when
     * the user confirms the update dialog.
     */
    public String downloadUrl;
    public String verName;
    /**
     * One shared progress dialog, shown by startUpdateCheck and dismissed by the handler on every
     * message it receives.
     */
    public ProgressHelper progressHelper;
    public ItemAdapter<UserSettingBean> adapter;
    /**
     * The vip, update, ticket and message-center items are kept as fields so buildSettingItems
     * reuses the same objects on each rebuild, and tips or red points set on them survive
     * onResume.
     */
    public UserSettingBean vipItem;
    public UserSettingBean updateItem;
    public UserSettingBean ticketItem;
    public UserSettingBean messageCenterItem;
    public UserSettingBean messageSettingItem;
    /**
     * Created anew by registerDownloadReceiver each time the user confirms an update.
     */
    public DownloadReceiver downloadReceiver;
    /**
     * Runs on the main looper so background results from fetchUpdateInfo can touch views and show
     * toasts. It overrides dispatchMessage, so every message, success or error, first dismisses
     * the progress dialog.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            progressHelper.dismiss();
            switch (msg.what) {
                case GET_UPDATE_DETAIL_INFO:
                    String newVersion = (String) context.getResources().getText(R.string.now_is_new_version);
                    Bundle bundle = msg.getData();
                    String serverVersionCode = (String) bundle.get("serverVersionCode");
                    // An empty server version code means there is nothing to compare, so it is
                    // treated as "already newest".
                    if (StringUtil.isEmpty(serverVersionCode)) {
                        Toast.makeText(context, newVersion, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int localVersionCode = AppConfig.getInstance(context).getLocalVersionCode();
                    // The comparison result is stored under "isNewVersion" so refreshUserInfo can
                    // show the update row's red point on later visits without a new network call.
                    Boolean isNewVersion = AppConfig.getInstance(context).isUpdateAvailable(localVersionCode, Integer.parseInt(serverVersionCode));
                    SettingsStore.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                    if (isNewVersion) {
                        float size = bundle.getFloat("size", 0);
                        showUpdateDialog(bundle);
                    } else {
                        Toast.makeText(context, newVersion, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Reached from fetchUpdateInfo on a failed call, empty body, failed parse or any
                // thrown exception.
                case GET_UPDATE_DETAIL_INFO_ERROR:
                    String errorMsg = (String) context.getResources().getText(R.string.network_error_retry);
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Filled by parseTicketResponse from the server's live tickets and read by onCouponClick to
     * record which ticket IDs the user has already seen.
     */
    public List<String> expiringTicketIds = new ArrayList<>();
    public List<String> unusedTicketIds = new ArrayList<>();
    /**
     * Two-slot click timestamp buffer shared by header clicks and list row clicks: slot 0 holds
     * the previous click time and slot 1 the current one. A click 300 ms or less after any earlier
     * click is dropped.
     */
    public final long[] clickTimes = new long[2];
    /**
     * One row of the settings list: icon, title resource, click handler, red-dot flag and a
     * right-hand tip text. The item decoration in initViews also reads drawableId to pick the top
     * gap, so swapping an icon changes the spacing above that row.
     */
    public static class UserSettingBean {
        public int drawableId;
        public int itemTextId;
        public View.OnClickListener mListener;
        public boolean showRedPoint;
        public String itemTip;
        public UserSettingBean(int drawableId, int itemTextId, View.OnClickListener mListener) {
            this.drawableId = drawableId;
            this.itemTextId = itemTextId;
            this.mListener = mListener;
        }

        @NonNull
        @Override
        public String toString() {
            return "UserSettingBean{" +
                    "drawableId=" + drawableId +
                    ", itemTextId=" + itemTextId +
                    ", mListener=" + mListener +
                    ", showRedPoint=" + showRedPoint +
                    ", itemTip='" + itemTip + '\'' +
                    '}';
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "USERINFO" preferences hold login state, nickname, phone number and the per-user
        // due-time keys read in refreshUserInfo.
        userInfoPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        Boolean user_vip_unlogin = UserStateHelper.getInstance().getBoolean(userInfoPrefs, "USER_VIP_FIRST_CLICK");
        Log.d(TAG, "user_vip_unlogin = " + user_vip_unlogin);
        boolean tiralInSP = PU.isTrial(context);
        // The listener receives the message list and updates the message-center red dot;
        // onUnreadCountChanged guards on messageCenterItem, which initViews creates.
        MessageManager.getInstance().addListener(context, messageInfos -> {
            onUnreadCountChanged(messageInfos);
        });

        progressHelper = ProgressHelper.getInstance();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews and refreshUserInfo run only if inflation succeeded; with a null view the
        // fragment returns null and later calls that touch adapter or views would have nothing to
        // work on.
        rootView = ResUtil.inflate(context, R.layout.fragment_user_center);
        if (rootView != null) {
            initViews();
            refreshUserInfo();
        }
        Log.d(TAG, "onCreateView: ");
        return rootView;
    }

    /**
     * Rebuilds the header and row tips from stored state. It needs initViews to have run, because
     * it writes to avatarView, userNameView, vipItem and adapter without null checks. It also
     * triggers a fresh ticket request each time.
     */
    public void refreshUserInfo() {
        if (context == null) return;
        boolean isLogin = UserStateHelper.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS);
        String uid = UserStateHelper.getInstance().getUserId(context);
        requestTickets();
        // Resets to the default avatar first so a logged-out user or a missing cached image never
        // keeps a previous user's picture.
        avatarView.setImageResource(R.drawable.ic_user_default);
        if (isLogin) {
            // The cached avatar file is named "usericon" plus the user id inside the icon
            // directory; it is loaded at 400x400 and cropped to a circle.
            String defaultHeadUrl = ImageUtil.getIconDir(context) + File.separator + "usericon" + uid;
            Bitmap b = ImageUtil.loadBitmap(defaultHeadUrl, 400, 400);
            if (b != null) {
                Log.d(TAG, "头像已存在，直接设置");
                avatarView.setImageBitmap(ImageUtil.cropCircle(b, 400, 400, 0, 0));
            }

            String nickname = UserStateHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME);
            if (!TextUtils.isEmpty(nickname)) {
                userNameView.setText(UserStateHelper.getInstance().getString(userInfoPrefs, CommonData.USER_NICKNAME));
            } else {
                String num = UserStateHelper.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(num)) {
                    // Masks the middle of the phone number: for example, 12345678901 becomes
                    // 123****8901, keeping the first three and everything from index 7.
                    num = num.substring(0, 3) + "****" + num.substring(7);
                    userNameView.setText(num);
                } else {
                    userNameView.setText(R.string.has_login);
                }
            }
            String phoneNumValue = UserStateHelper.getInstance().getString(userInfoPrefs, CommonData.USER_PHONENUMBER);
            if (accountSettingView != null) {
                // The account setting icon shows only for a logged-in user who has no stored phone
                // number.
                accountSettingView.setVisibility(TextUtils.isEmpty(phoneNumValue) ? View.VISIBLE : View.GONE);
            }
            // Both keys are stored per user by prefixing the uid. Example: dueTime 5 and
            // hasexpiration 1 give a tip of "5" followed by the least_day text; dueTime 4 together
            // with vip level 4 uses the has_due_time text instead.
            int dueTime = userInfoPrefs.getInt(uid + "DUE_321_TIME", 0);
            int hasexpiration = userInfoPrefs.getInt(uid + "HASEXPIRATION", 0);
            Log.d(TAG, "dueTime = " + dueTime + ", hasExpiration = " + hasexpiration);
            if (dueTime == 4 && UserStateHelper.getInstance().getVipLevel(context) == 4) {
                vipItem.itemTip = getString(R.string.has_due_time);
            } else if (dueTime != 0 && hasexpiration != 0) {
                String string = getString(R.string.least_day);
                String msg = dueTime + string;
                vipItem.itemTip = msg;
            } else {
                vipItem.itemTip = "";
            }
            // Position 0 refers to the vip row, the first item that buildSettingItems adds.
            adapter.notifyItemChanged(0);

        } else {
            userNameView.setText(ResUtil.getString(context, R.string.user_unlogin));
            vipItem.itemTip = "";
            if (accountSettingView != null) {
                accountSettingView.setVisibility(View.GONE);
            }
        }
        int v001 = UserStateHelper.getInstance().getInt(userInfoPrefs, "USER_V001");
        // The stored "USER_V001" value decides the badges. A value above 0 other than 4 hides the
        // no-ad icon and shows the vip icon only for 5. Zero, negative or 4 fall back to
        // PU.isLocked and VipStatusHelper.isNoAd.
        PayConfig.instance.bindView(context, v001, VipStatusHelper.getVipBadge(context), VipStatusHelper.getVipLabel(context), vipEndTimeView, noAdEndTimeView);
        if (v001 > 0 && v001 != 4) {
            GameUtil.setVisible(noAdIconView, false);
            GameUtil.setVisible(vipIconView, v001 == 5);
        } else {
            GameUtil.setVisible(vipIconView, !PU.isLocked(context));
            GameUtil.setVisible(noAdIconView, !PU.isLocked(context) && !VipStatusHelper.isNoAd(context));
        }
        // The update row's red dot stays on only while a newer version is recorded and the user
        // has not chosen to ignore it in the update dialog.
        Boolean isNewVersion = SettingsStore.getInstance(context).getBoolean("isNewVersion", false);
        if (updateItem != null) {
            if (isNewVersion) {
                Boolean ignore = SettingsStore.getInstance(context).getBoolean("update_ignore", false);
                Log.d(TAG, "ignore = " + ignore);
                if (!ignore) {
                    updateItem.showRedPoint = true;
                }
            } else {
                updateItem.showRedPoint = false;
            }
        }
        vipItem.itemTip = null;
        // The vip tip comes only from an unexpired pay product. When GlobalConfig.isFeatureEnabled
        // is true, a fixed discount label is shown only to members whose "server_ab_has_ticket"
        // flag is true (default true). Otherwise the product's own discount text is used.
        if (PayUtil.isReady(context)) {
            long expireTime = PayUtil.getExpireTime(context);
            PayProduct product = PayUtil.getProduct(context);
            if (product != null && expireTime > 0) {
                if (System.currentTimeMillis() < expireTime) {
                    if (GlobalConfig.isFeatureEnabled(context)) {
                        boolean hasPermission = SpM.getBoolean(context, "user_phone_info", "server_ab_has_ticket", true);
                        if (hasPermission && UserStateHelper.getInstance().isMember(context)) {
                            vipItem.itemTip = "立享8折";
                        }
                    } else {
                        vipItem.itemTip = product.getDiscountText();
                    }
                }
            }
        }
        // A full refresh, because the header, vip tip, update dot and badges may all have changed.
        adapter.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public String getPageName() {
        // Fixed page label used as the first argument of every BiReport click and page event in
        // this fragment.
        return "主界面-我的Tab";
    }

    @Override
    public void onClick(View v) {
        // Shifts the previous click time into slot 0 before recording the current one. Example:
        // clicks at 1000 ms and 1200 ms differ by 200, which is below 300, so the second is
        // ignored.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if (clickTimes[1] - clickTimes[0] < 300) return;
        int id = v.getId();
        if (id == R.id.user_info_layout) {
            // The stored login flag decides whether the header area opens the user info page or
            // the login page; each branch reports a different click label.
            if (UserStateHelper.getInstance().getBoolean(userInfoPrefs, CommonData.USER_STATUS)) {
                BiReport.builder().clickView(getPageName(), "我的-用户头像ICON区域-个人信息");
                StatisticsHelper.getInstance().event().pageId(105).position(1).userInfoEvent().send(context);
                openUserInfo();
            } else {
                BiReport.builder().clickView(getPageName(), "我的-用户头像ICON区域-立即登录");
                openLoginPage();
                StatisticsHelper.getInstance().event().pageId(105).position(1).loginEvent().send(context);
            }
        } else if (id == R.id.iv_customer_service) {
            BiReport.builder().clickView(getPageName(), "我的-右上角联系客服icon");
            Intent intent = new Intent(context, CustomerServiceActivity.class);
            startActivity(intent);
            overrideSlideAnimation();
        }
    }

    /**
     * Builds the header separately and attaches it as the adapter's header, so adapter position 0
     * is the header and data index i sits at position i + 1. The header view references fetched at
     * the end are needed by refreshUserInfo.
     */
    public final void initViews() {
        // Inflated with no parent, so the layout's own size params are not applied; an explicit
        // MATCH_PARENT by 142dp size is set before it becomes the header.
        View headView = LayoutInflater.from(context).inflate(R.layout.layout_user_center_top, null);
        avatarView = headView.findViewById(com.leyou.sdk.ads.R.id.iv_icon);
        userNameView = headView.findViewById(R.id.tv_user_name);
        vipEndTimeView = headView.findViewById(R.id.tv_vip_end_time);
        noAdEndTimeView = headView.findViewById(R.id.tv_no_ad_end_time);
        headView.findViewById(R.id.user_info_layout).setOnClickListener(this);
        RecyclerView userSettingRecycler = rootView.findViewById(R.id.user_setting_recycler);
        userSettingRecycler.setLayoutManager(new LinearLayoutManager(context));
        userSettingRecycler.setNestedScrollingEnabled(false);
        // Row count changes only through adapter.upDateData in onResume, so the fixed-size hint
        // stays valid between rebuilds.
        userSettingRecycler.setHasFixedSize(true);
        ArrayList<UserSettingBean> datas = buildSettingItems();
        adapter = new ItemAdapter<UserSettingBean>(context, R.layout.item_user_setting, datas) {
            // Applies the same 300 ms debounce as onClick through the shared clickTimes buffer,
            // then calls the listener stored on the bound bean. A negative position (holder no
            // longer bound) is ignored.
            private void handleItemClick(SettingViewHolder holder, View view) {
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                if (clickTimes[1] - clickTimes[0] < 300) return;
                int layoutPosition = getAdapterPosition(holder);
                if (layoutPosition >= 0) {
                    UserSettingBean bean = getDatas().get(layoutPosition);
                    bean.mListener.onClick(view);
                }
            }

            @SuppressLint("NonConstantResourceId")
            @Override
            public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
                ImageView icon = (ImageView) holder.findView(R.id.setting_icon);
                ImageView notifyImg = (ImageView) holder.findView(R.id.notification_img);
                TextView title = (TextView) holder.findView(R.id.setting_title);
                TextView giftText = (TextView) holder.findView(R.id.tv_expiration_time);
                // Reads the row through getAdapterPosition(holder) instead of the position
                // argument, and skips binding when it is negative.
                int realPosition = getAdapterPosition(holder);
                if (realPosition >= 0) {
                    UserSettingBean item = getDatas().get(realPosition);
                    Log.d(TAG, "onBindViewHolder: " + realPosition + ", " + item);
                    if (item != null) {
                        icon.setImageResource(item.drawableId);
                        title.setText(item.itemTextId);
                        notifyImg.setVisibility(item.showRedPoint ? View.VISIBLE : View.GONE);
                        // Setting the tip directly means a null or empty itemTip clears any
                        // previous text in a recycled row.
                        giftText.setText(item.itemTip);
                        holder.itemView.setBackgroundResource(com.kwad.sdk.R.color.color_ffffff);
                    }
                }
            }

            @NonNull
            @Override
            public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                SettingViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // The click listener is attached once per holder at creation and reads the current
                // position at click time, so recycling does not leave stale row data in the
                // handler.
                holder.itemView.setOnClickListener(v -> handleItemClick(holder, v));
                return holder;
            }
        };
        userSettingRecycler.setAdapter(adapter);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(context, 142)));
        // After this call the header occupies adapter position 0, which is why the item decoration
        // below subtracts one before indexing getDatas().
        adapter.addHeaderView(headView);
        userSettingRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                Log.d(TAG, "getItemOffsets: " + position + ", " + view);
                // Position 0 is the header and gets no offset. Data rows whose icon is the
                // online-customer or cache-manager drawable get a 4dp top gap, starting a visual
                // group, and all other rows a 0.3dp gap.
                if (position >= 1) {
                    UserSettingBean settingBean = adapter.getDatas().get(position - 1);
                    if (settingBean.drawableId == R.drawable.ic_online_customer || settingBean.drawableId == R.drawable.user_center_cache_manager) {
                        outRect.top = DensityUtil.dp2px(context, 4);
                    } else {
                        outRect.top = DensityUtil.dp2px(context, 0.3f);
                        Log.d(TAG, "getItemOffsets: " + DensityUtil.dp2px(context, 0.3f));
                    }
                }
            }
        });
        // These header views are looked up after the adapter is set; refreshUserInfo null-checks
        // accountSettingView but uses the others directly.
        ImageView customer_service_icon = headView.findViewById(R.id.iv_customer_service);
        customer_service_icon.setOnClickListener(this);
        accountSettingView = headView.findViewById(R.id.iv_account_setting);
        vipIconView = headView.findViewById(R.id.iv_vip_icon);
        noAdIconView = headView.findViewById(R.id.iv_no_ad_icon);
    }

    @NonNull
    public final ArrayList<UserSettingBean> buildSettingItems() {
        ArrayList<UserSettingBean> settingItems = new ArrayList<>();
        if (vipItem == null) {
            vipItem = new UserSettingBean(R.drawable.user_center_open_vip, R.string.local_app_vip, this::onVipClick);
        }
        settingItems.add(vipItem);
        if (ticketItem == null) {
            ticketItem = new UserSettingBean(R.drawable.user_center_icon_ticket, R.string.my_ticket_center, this::onCouponClick);
        }
        settingItems.add(ticketItem);
        settingItems.add(new UserSettingBean(R.drawable.ic_security_lock, R.string.lock_manager_name, this::onAppLockClick));
        settingItems.add(new UserSettingBean(R.drawable.user_center_cache_manager, R.string.memory_clean, this::onMemoryCleanClick));
        settingItems.add(new UserSettingBean(R.drawable.ic_onekey_speed, R.string.task_clean, this::onTaskCleanClick));
        settingItems.add(new UserSettingBean(R.drawable.ic_privacy_setting, R.string.privacy_setting, this::onPrivacyClick));
        if (messageCenterItem == null) {
            messageCenterItem = new UserSettingBean(R.drawable.ic_message_center, R.string.information_center, this::onMessageCenterClick);
        }
        settingItems.add(messageCenterItem);
        // The message setting row appears only on API 26 and above; its red dot stays on until the
        // "message_setting_once" flag in "app_info" is true.
        if (Build.VERSION.SDK_INT >= 26) {
            messageSettingItem = new UserSettingBean(R.drawable.ic_message_setting, R.string.message_setting, this::onMessageSettingClick);
            Boolean onceChecked = SpM.getBoolean(context, "app_info", "message_setting_once", false);
            messageSettingItem.showRedPoint = !onceChecked;
            settingItems.add(messageSettingItem);
        }
        Boolean notNeedShowInCloudTab = SpM.getBoolean(context, "app_info",
                "wechat_dialog_for_cloud_", false);
        boolean isFirstEnterCloudTab = SpM.getBoolean(context, "cloud_phone", "first_enter_cloud_tab", true);
        // The main page setting row appears once either the "wechat_dialog_for_cloud_" flag is set
        // or the cloud tab has been entered before; because these flags can change, onResume
        // compares row counts to decide whether to swap the list.
        if (notNeedShowInCloudTab || !isFirstEnterCloudTab) {
            settingItems.add(new UserSettingBean(R.drawable.ic_main_setting, R.string.main_page_setting, this::onMainPageSettingClick));
        }
        settingItems.add(new UserSettingBean(R.drawable.ic_online_customer, R.string.online_customer, this::onOnlineServiceClick));
        settingItems.add(new UserSettingBean(R.drawable.ic_question_list, R.string.f_a_q, this::onFaqClick));
        if (updateItem == null) {
            updateItem = new UserSettingBean(R.drawable.ic_check_update, R.string.majia_check_update, this::onCheckUpdateClick);
        }
        settingItems.add(updateItem);
        settingItems.add(new UserSettingBean(R.drawable.ic_about, R.string.about_us, this::onAboutClick));
        return settingItems;
    }

    private void onVipClick(View view) {
        BiReport.builder().clickView(getPageName(), getPageName() + "-我的会员");
        StatisticsHelper.getInstance().event().position(121000).source(7).vipEntryEvent().send(context);
        // openVipPage sends its own page event, so this click produces one click report, one entry
        // event and one page event.
        openVipPage();
    }

    private void onMainPageSettingClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-首页设置");
        Intent mainSetting = new Intent(context, InstallTypeSettingActivity.class);
        startActivity(mainSetting);
    }

    private void onOnlineServiceClick(View view) {
        BiReport.builder().clickView(getPageName(), getPageName() + "-在线客服");
        Intent contactUs = new Intent(context, CustomerServiceActivity.class);
        startActivity(contactUs);
        overrideSlideAnimation();
    }

    private void onFaqClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-常见问题");
        Bundle bundle = new Bundle();
        // Both the source tag and the FAQ address pass through PlaceUtil.encode before being
        // placed in the route's query string, and the Router opens the resulting in-app URI.
        String source = PlaceUtil.encode("feedback");
        String faqUrl = PlaceUtil.encode(CommonData.COMMON_QUESTION_URL);
        String format = String.format("dualaid://page.da/aliWeb?url=%s&from=%s", faqUrl, source);
        Router.with(context).withBundle(bundle).open(format);
    }

    private void onCheckUpdateClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-检查更新");
        //检查更新事件
        startUpdateCheck();
    }

    private void onAboutClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-关于");
        StatisticsHelper.getInstance().event().pageId(105).position(1).aboutEvent().send(context);
        // Implicit "show_about" intent limited to this app's package; FLAG_ACTIVITY_NEW_TASK is
        // set because it starts from the context rather than from the fragment.
        Intent about = new Intent("show_about");
        about.setPackage(context.getPackageName());
        about.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(about);
        overrideSlideAnimation();
    }

    private void onCouponClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-我的优惠券");
        // Records IDs only while a coupon tip is showing and at least one live ticket is known.
        // All live IDs, expiring and unused, are merged and stored comma-separated as the seen
        // list. Example: expiring [a] and unused [c] are stored as "a,c".
        if (!TextUtils.isEmpty(ticketItem.itemTip) && (!expiringTicketIds.isEmpty() || !unusedTicketIds.isEmpty())) {
            expiringTicketIds.addAll(unusedTicketIds);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < expiringTicketIds.size(); i++) {
                String id = expiringTicketIds.get(i);
                sb.append(id);
                if (i < expiringTicketIds.size() - 1) {
                    sb.append(",");
                }
            }
            LogUtil.log(TAG, "onBindViewHolder: sb=" + sb);
            SpM.putString(context, "alipay", "current_ticket_id_list", sb.toString());
            // Clearing the tip here hides it at once; the next parseTicketResponse keeps it
            // cleared because every stored ID now counts as seen, until a new ticket ID arrives.
            ticketItem.itemTip = null;
        }
        Router.with(context).navigate("myTicket");
    }

    private void onAppLockClick(View view) {
        BiReport.builder().clickView(getPageName(), getPageName() + "-应用加锁");
        StatisticsHelper.getInstance().event().pageId(105).position(2).appLockEvent().send(context);
        // When PU.isTrial or PU.isLocked returns true, the lock screen opens directly. Otherwise a
        // member with active VIP gets the reward ad, whose callbacks open either the VIP page or
        // the lock screen. Everyone else is sent to the VIP page.
        if (PU.isTrial(context) || PU.isLocked(context)) {
            openLockApp();
        } else {
            boolean isM = UserStateHelper.getInstance().isMember(context);
            Log.d(TAG, "onSingleClick: vip=" + VipStatusHelper.getVipStatus(context, true));
            if (isM && VipStatusHelper.isVipActive(context, false)) {
                RewardAdManager.getInstance().showRewardAd(context, 4, new RewardAdManager.Callback() {
                    @Override
                    public void onShowVip() {
                        openVipPage();
                    }

                    @Override
                    public void onUnlock() {
                        openLockApp();
                    }
                });
            } else {
                openVipPage();
            }
        }
    }

    private void onMemoryCleanClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-内存管理与清理");
        StatisticsHelper.getInstance().event().pageId(105).position(1).menuClickEvent().send(context);
        Intent intent = new Intent(context, MemoryCleanActivity.class);
        context.startActivity(intent);
        overrideSlideAnimation();
    }

    private void onTaskCleanClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-一键加速");
        CleanManager cleanManager = CleanManager.getInstance(context);
        ProgressHelper progressManager = ProgressHelper.getInstance();
        progressManager.show(context);
        progressManager.setMessage(R.string.cleaning);
        // Shows the progress dialog on the main thread, then does the process walk on a background
        // thread.
        ThreadUtil.runInBackground(() -> cleanBackgroundApps(cleanManager, progressManager));
    }

    /**
     * Walks every level from 0 to AppLevelHelper.getMaxLevel inclusive. At each level it reads the
     * process map and removes every package that cleanManager.isProtected does not report as
     * protected for that level. It then calls cleanManager.finish, dismisses the progress dialog
     * and shows the completion toast. Any exception is only logged.
     */
    private void cleanBackgroundApps(CleanManager cleanManager, ProgressHelper progressManager) {
        try {
            PMW manager = PMW.getInstance();
            int maxLevel = AppLevelHelper.getMaxLevel(context);
            for (int i = 0; i <= maxLevel; i++) {
                SparseArray<HashMap<String, Object>> mapSparseArray = manager.getProcesses(i);
                for (int j = 0; j < mapSparseArray.size(); j++) {
                    int key = mapSparseArray.keyAt(j);
                    HashMap<String, Object> procBean = mapSparseArray.get(key);
                    // Each process entry is a map whose "pkg" value names the package; removal is
                    // keyed by level and package name.
                    String pkg = procBean.get("pkg").toString();
                    if (!cleanManager.isProtected(pkg, i)) {
                        manager.removeProcess(i, pkg);
                    }
                }
            }
            cleanManager.finish();
            progressManager.dismiss();
            Context context = this.context;
            ToastUtil.show(context, ResUtil.getString(context, R.string.clean_complete));
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
    }

    private void onPrivacyClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-隐私管理与权限");
        Intent privacyIntent = new Intent(context, PrivacySettingActivity.class);
        startActivity(privacyIntent);
        overrideSlideAnimation();
    }

    private void onMessageCenterClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-消息中心");
        StatisticsHelper.getInstance().event().pageId(105).position(2).menuClickEvent().send(context);
        openMessageCenter();
    }

    private void onMessageSettingClick(View view) {
        BiReport.builder().clickView(getPageName(), "我的-检查消息配置");
        // The red dot is cleared in memory only; the bean is repainted on the next adapter
        // refresh.
        messageSettingItem.showRedPoint = false;
        Intent messageSetting = new Intent(context, MessageSettingActivity.class);
        startActivity(messageSetting);
    }

    /**
     * Counts messages whose status is 0 as unread; example: statuses [0, 1, 0] give 2, so the
     * message-center dot shows. A null list leaves the dot unchanged.
     */
    private void onUnreadCountChanged(List<MessageInfo> messageInfos) {
        if (messageInfos != null) {
            int unreadCount = 0;
            for (int i = 0; i < messageInfos.size(); i++) {
                MessageInfo messageInfo = messageInfos.get(i);
                if (messageInfo.getStatus() == 0) {
                    unreadCount++;
                }
            }
            if (messageCenterItem != null) {
                messageCenterItem.showRedPoint = unreadCount > 0;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called when the user confirms the update dialog. It listens for download-complete and
     * notification-click broadcasts, then starts the download only if fetchUpdateInfo stored a
     * non-empty URL.
     */
    public void registerDownloadReceiver() {
        IntentFilter downloadFilter = new IntentFilter();
        downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new DownloadReceiver();
        context.registerReceiver(downloadReceiver, downloadFilter);
        if (!StringUtil.isEmpty(downloadUrl)) {
            if (downloadUrl != null) {
                UpdateDialogHelper.download(context, downloadUrl);
            }
        }
    }

    /**
     * Shows the progress dialog and runs the fetch on a background thread; every outcome of
     * fetchUpdateInfo posts one message to the handler, which dismisses the dialog.
     */
    public void startUpdateCheck() {
        progressHelper.show(context);
        progressHelper.setMessage(R.string.now_check);
        ThreadUtil.runInBackground(() -> fetchUpdateInfo());
    }

    /**
     * Runs off the main thread. It requests the server URL through Retrofit with a blocking
     * execute, parses the body with UpdateInfoParser, stores the MD5, version name and version
     * code in SettingsStore, and posts a GET_UPDATE_DETAIL_INFO message with the values the dialog
     * needs.
     */
    private void fetchUpdateInfo() {
        InputStream is;
        String strDetailUrl = AppConfig.getInstance(context).getServerUrl();
        try {
            Call<ResponseBody> resultCallUrl = RetrofitUtil.INSTANCE.create().getUrl(strDetailUrl);
            if (resultCallUrl != null) {
                Response<ResponseBody> response = resultCallUrl.execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    is = response.body().byteStream();
                } else {
                    is = null;
                }
            } else {
                is = null;
            }
            Log.d(TAG, "run: is = " + is);
            // A null stream, from a failed call or an empty body, posts the error message, so
            // the handler dismisses the progress dialog.
            if (is != null) {
                UpdateInfo updateInfo = UpdateInfoParser.getInstance().parse(is);
                // A failed parse posts the error message as well.
                if (updateInfo == null) {
                    handler.sendEmptyMessage(GET_UPDATE_DETAIL_INFO_ERROR);
                    return;
                }
                String serverVersionCode = updateInfo.getServerVersionCode();
                // Written on this worker thread and kept in the field so registerDownloadReceiver
                // can start the download after the user confirms.
                downloadUrl = updateInfo.getDownloadUrl();
                verName = updateInfo.getVerName();
                String md5 = updateInfo.getMd5();
                String updateContent = updateInfo.getContent();
                SettingsStore.getInstance(context).putString("MD5", md5);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("serverVersionCode", serverVersionCode);
                // Version name and content go into the bundle only when non-empty, so the dialog
                // sees them missing rather than blank.
                if (!TextUtils.isEmpty(verName)) {
                    bundle.putString("verName", verName);
                }
                if (!TextUtils.isEmpty(updateContent)) {
                    bundle.putString("content", updateContent);
                }
                String size = updateInfo.getSize();
                if (size != null && size.length() > 0) {
                    try {
                        // Size is parsed as an integer and stored as a float; a value that is not
                        // a whole number, such as "12.5", throws and is dropped silently, leaving
                        // no "size" key.
                        bundle.putFloat("size", Integer.parseInt(size));
                    } catch (Exception exception) {
                    }
                }
                SettingsStore.getInstance(context).putString("mVerName", verName);
                SettingsStore.getInstance(context).putString("mVerCose", serverVersionCode);
                message.setData(bundle);
                message.what = GET_UPDATE_DETAIL_INFO;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(GET_UPDATE_DETAIL_INFO_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the request, stream or parsing ends here and reports the generic
            // network error.
            Message message = new Message();
            message.what = GET_UPDATE_DETAIL_INFO_ERROR;
            handler.sendMessage(message);
        }
    }

    public final void openLoginPage() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        overrideSlideAnimation();
    }

    public final void openVipPage() {
        StatisticsHelper.getInstance().event().pageId(105).position(2).vipPageEvent().send(context);
        // Navigates through the Router by route name rather than an explicit Activity class.
        Router.with(context).navigate("vipMember2");
    }

    /**
     * Runs only for a logged-in user. It builds request parameters from "USERINFO", AES-encrypts
     * them, posts them to the ticket address, then decrypts and parses the reply before handing it
     * to parseTicketResponse. Failures and empty replies are only logged and leave the ticket tip
     * as it was.
     */
    public final void requestTickets() {
        if (!PhoneInfoUser.isLoggedIn(context)) return;
        SharedPreferences userSp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String requestParams = RequestParamsBuilder.getInstance().build(userSp, context);
        Log.d(TAG, "requestParams = " + requestParams);
        // Empty parameters mean the request cannot be built, so a server-exception toast is shown
        // and nothing is posted.
        if (TextUtils.isEmpty(requestParams)) {
            String errMsg = ResUtil.getString(context, R.string.server_exception);
            ToastUtil.show(context, errMsg);
            return;
        }
        String content = AES.encrypt(requestParams);
        Log.d(TAG, "content = " + content);
        HttpRequester.getInstance().post(CommonData.MY_TICKET_URL, content, new HttpRequester.RequestCallback() {
            @Override
            public void onFailed(String failed) {
                Log.d(TAG, "onfalied = " + failed);
            }

            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                try {
                    // The reply is decrypted with CommonData.AESKey as UTF-8 before parsing; a
                    // null parse result leaves the ticket tip untouched.
                    String content = PU.decrypt(response, CommonData.AESKey, "utf-8");
                    Log.d(TAG, "content = " + content);
                    TicketResponse ticketResponse = TicketParser.parse(content);
                    if (ticketResponse == null) {
                        return;
                    }
                    parseTicketResponse(ticketResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "exception = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Sorts the server's live tickets into expiring and unused lists and sets the coupon row's
     * tip. The tip appears only if at least one live ticket ID is missing from the seen list that
     * onCouponClick stored; expiring tickets take priority over unused ones. When every live ID
     * has been seen, or none is live, the tip is cleared.
     */
    public final void parseTicketResponse(@NonNull TicketResponse ticketResponse) {
        String url = ticketResponse.getUrl();
        List<TicketBean> tickets = ticketResponse.getTickets();
        String currentIdList = SpM.getString(context, "alipay", "current_ticket_id_list", "");
        Log.d(TAG, "parseResponseBean: currentTicketIds = " + currentIdList);
        List<String> currentTicketIds = new ArrayList<>();
        if (!TextUtils.isEmpty(currentIdList)) {
            // The limit -1 keeps trailing empty strings, so an entry like "a," yields ["a", ""].
            String[] split = currentIdList.split(",", -1);
            currentTicketIds = new ArrayList<>(Arrays.asList(split));
        }
        // Both lists are rebuilt from scratch on each reply, so the merge done in onCouponClick
        // does not carry over.
        expiringTicketIds.clear();
        unusedTicketIds.clear();
        boolean hasNotShowedTicket = false;
        if (tickets != null) {
            LogUtil.log(TAG, "ticketsList size = " + tickets.size() + ", " + currentTicketIds);
            for (int i = 0; i < tickets.size(); i++) {
                TicketBean bean = tickets.get(i);
                // Only available tickets whose end time is after the server time count; the server
                // time, not the device clock, is the reference.
                if (bean != null && bean.isAvailable()) {
                    long endTime = bean.getEndTime();
                    long curStatus = ticketResponse.getServerTime();
                    String ticketId = bean.getTicketId();
                    // Times are compared in the units the server sends; the three-day limit is
                    // 3*24*60*60 = 259200. Example: server time 1000000 and end time 1200000
                    // differ by 200000, which is within 259200, so the ticket counts as expiring;
                    // end time 1300000 differs by 300000 and counts as unused.
                    if (endTime > curStatus) {
                        //过期时间在3天内，提醒过期；其它未使用
                        if (endTime - curStatus <= 3 * 24 * 60 * 60) {
                            expiringTicketIds.add(ticketId);
                        } else {
                            unusedTicketIds.add(ticketId);
                        }
                        if (!currentTicketIds.contains(ticketId)) {
                            hasNotShowedTicket = true;
                        }
                    }
                }
            }
        }
        LogUtil.log(TAG, "url = " + url + ", " + hasNotShowedTicket);
        // hasNotShowedTicket is set only while a ticket is being added to one of the two lists, so
        // when it is true at least one list is non-empty and one of these two tips is always
        // chosen.
        if (hasNotShowedTicket) {
            if (!expiringTicketIds.isEmpty()) {
                this.ticketItem.itemTip = getString(R.string.ticket_will_overdue);
            } else if (!unusedTicketIds.isEmpty()) {
                this.ticketItem.itemTip = getString(R.string.wait_for_use);
            }
        } else {
            this.ticketItem.itemTip = null;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes any earlier ignore choice and lights the update row's red dot, then builds the
     * dialog. Ignore stores "update_ignore" and clears the dot. Confirm registers the download
     * receiver, which starts the download.
     */
    public final void showUpdateDialog(Bundle bundle) {
        if (updateItem != null) {
            SettingsStore.getInstance(context).remove("update_ignore");
            updateItem.showRedPoint = true;
            adapter.notifyDataSetChanged();
        }
        Dialog dialog = UpdateDialogHelper.createDialog(context, bundle, new DialogCallbacks.Listener() {
            @Override
            public void onIgnore(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (updateItem != null) {
                    SettingsStore.getInstance(context).putBoolean("update_ignore", true);
                    updateItem.showRedPoint = false;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onConfirm(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                registerDownloadReceiver();
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The dialog is shown only if the context is an Activity that is not finishing. It is made
        // non-cancelable, so the user must choose ignore or confirm.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public final void openLockApp() {
        // Implicit "show_lock_app" intent limited to this app's package, with the target
        // Activity's class name passed in the "targetActivity" extra.
        Intent lockApp = new Intent("show_lock_app");
        lockApp.setPackage(context.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", LockAppActivity.class.getName());
        lockApp.putExtras(bundle);
        startActivity(lockApp);
    }

    public final void openMessageCenter() {
        Intent messageCenter = new Intent(context, MessageCenterActivity.class);
        context.startActivity(messageCenter);
        overrideSlideAnimation();
        // Opening the message center clears its red dot right away; a later message-listener
        // callback can set it again if unread messages remain.
        if (messageCenterItem != null) {
            messageCenterItem.showRedPoint = false;
            adapter.notifyDataSetChanged();
        }
    }

    public final void openUserInfo() {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
        overrideSlideAnimation();
    }

    /**
     * Casts context to Activity; it will throw if the fragment is attached to a non-Activity
     * context, and it must run right after startActivity to apply the slide transition.
     */
    public final void overrideSlideAnimation() {
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log(TAG, "onResume: ");
        // Rebuilds the rows and swaps the adapter data only when the count differs, for example
        // when the main page setting row becomes visible after its flags change; with an equal
        // count the adapter keeps its existing beans.
        ArrayList<UserSettingBean> settingBeanList = buildSettingItems();
        int oldItemCount = adapter.getDatas().size();
        if (settingBeanList.size() != oldItemCount) {
            adapter.upDateData(settingBeanList);
        }
        BiReport.builder().putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");
        refreshUserInfo();
        // Member state is synced only when the user is ad-free or has active VIP.
        if (VipStatusHelper.isAdFree(context, false) || VipStatusHelper.isVipActive(context, false)) {
            MemberStateSync.sync(context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
    }
}
