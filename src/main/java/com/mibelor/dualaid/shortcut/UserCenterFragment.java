/*
 * Drives the user-center page: it shows login state, avatar, name, VIP badge, expiration or
 * discount label and several red dots, all read from preferences, and routes taps on menu rows to
 * other screens. onAttach stores the context, onCreate opens the USERINFO preferences, starts the
 * message load and attaches the shared loading dialog, onCreateView finds the views and fills
 * them, and onResume refreshes them on every return. Taps are dispatched on integer tags set in
 * initViews, with a few untagged rows matched by id. Version checks, repair and cleaning run off
 * the main thread and report back through the main-looper handler or runOnUiThread, where the
 * loading dialog is dismissed. A stored ticket id in preferences drives the ticket dot;
 * fetchTickets, checkTicketNotice and the ticket row all read or clear it.
 */
package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.ai.model.PangolinDiscountBean;
import com.android.app.mirror.ui.InstallTypeSettingActivity;
import com.android.app.ui.MessageSettingActivity;
import com.android.spush.PushMessageManager;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ShareActivity;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.account.UserInfoActivity;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.feature.FeatureGate;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.navigation.UriInterceptor;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.interstitial.OpenPageActivity;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.util.enc.AES;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.pay.DiscountHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment for user center
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener, PageNameProvider {
    /**
     * Set in onAttach and used by every other method; several paths cast it to Activity, and the
     * ticket callback casts it to MainActivity, so those paths need that host.
     */
    private Context context;
    private View rootView;
    /**
     * The "USERINFO" preferences opened in onCreate; login status, sex, nickname, phone number and
     * the per-user expiration keys are all read from here.
     */
    private SharedPreferences userPrefs;

    private ImageView avatarView;
    private TextView nameText;
    private RelativeLayout shareLayout, taskManagerLayout, aboutLayout, shareFriendLayout, vipLayout;
    private ImageView sexIcon;
    private TextView expirationText;
    private RelativeLayout oneKeyRepairLayout;
    private FrameLayout notificationCenterLayout;
    private ImageView updateDot;
    private ImageView notificationDot;
    private RelativeLayout lockManagerLayout;
    private RelativeLayout moreSettingsLayout;
    private RelativeLayout myTicketLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout getMoneyLayout;
    private ImageView iconEditBg;
    private TextView iconEditText;
    private ImageView accountSettingIcon;
    private ImageView vipIcon;

    private LoadingDialog loadingDialog;
    private RelativeLayout notifyManageLayout;
    private RelativeLayout accelerateLayout;
    private RelativeLayout feedbackLayout;
    private LinearLayout customerServiceLayout;

    /**
     * Both animation ids are reassigned at the start of every accepted click and then passed to
     * overridePendingTransition for the screen that click opens.
     */
    private int enterAnim;
    private int exitAnim;
    /**
     * Written by fetchVersionInfo on a worker thread and read later on the main thread by
     * downloadApk, after the user accepts the update dialog.
     */
    private String versionName;
    private String downloadUrl;
    private ImageView ticketNoticeDot;

    /**
     * Bound to the main looper so that worker threads can hand version-check results back to code
     * that touches views and shows toasts.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // dispatchMessage is overridden rather than handleMessage, so every message, including
            // ones posted with postDelayed, comes through here and dismisses the loading dialog
            // before what is examined; a what other than 101 or 100 does nothing more.
            loadingDialog.dismiss();
            switch (msg.what) {
                // Success message from fetchVersionInfo; its Bundle carries serverVersionCode and,
                // when present, verName, content and size.
                case 101:
                    String isNew = (String)getResources().getText(R.string.now_is_new_version);
                    Bundle b = msg.getData();
                    String serverCode = (String) b.get("serverVersionCode");
                    if (!TextEmptyChecker.isEmpty(serverCode)) {
                        // Compares the installed version code with the server's and stores the
                        // outcome, so updateUserInfoView can show the update dot on later
                        // refreshes even without a new check.
                        int versionCode1 = AppRepository.getInstance(context).getVersionCode();
                        Boolean isNewVersion = AppRepository.getInstance(context).isNewer(versionCode1, Integer.parseInt(serverCode));
                        VersionPrefs.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                        if (isNewVersion) {
                            float size = b.getFloat("size", 0.0f);
                            // A newer version opens the update dialog; an equal or older one, or a
                            // missing server code, only shows the "already newest" toast.
                            showUpdateDialog(b);
                        } else {
                            Toast.makeText(context, isNew, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, isNew, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 100://网络异常
                    String networkErr = (String)getResources().getText(R.string.network_error_retry);
                    Toast.makeText(context, networkErr, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Created and registered in downloadApk and unregistered in onDestroy; it stays null until the
     * user first accepts an update.
     */
    private DownloadReceiver downloadReceiver;


    /**
     * 是个超强事件处理小天才，双击一个按钮不会两次触发click
     */

    private long[] clickTimes = new long[2];


    /**
     * Remembered by cropImage so the result of request code 2 can be decoded from the same uri the
     * crop wrote to.
     */
    Uri imageUri;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        Log.d("UserCenterFragment", "onAttach: ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPrefs = context.getSharedPreferences("USERINFO", 0);
        Log.d("UserCenterFragment", "onCreate: user_vip_unlogin = " + SpHelper.getInstance().getBoolean(userPrefs, "USER_VIP_FIRST_CLICK"));
        // The callback may arrive before onCreateView has found notificationDot, which is why
        // updateNotificationDot checks that view for null.
        PushMessageManager.getInstance().loadMessages(context, list -> updateNotificationDot(list));
        loadingDialog = LoadingDialog.getInstance();
        // Attached once here; hideRepairDialog and onDestroyView later detach it with
        // attach(null).
        loadingDialog.attach(context);
    }

    /**
     * 更新消息小红点
     * @param list 消息数据列表
     */
    private void updateNotificationDot(List list) {
        // A null list leaves the dot as it was. Every element is cast to BaseBean and counted when
        // its read status is 0; for statuses 1, 0, 0 the count is 2 and the dot is shown, while a
        // list with no zero status hides it.
        if (list != null) {
            int unreadCount = 0;
            for (int i = 0; i < list.size(); i++) {
                BaseBean bean = (BaseBean) list.get(i);
                if (bean.getReadStatus() == 0) { // 未读
                    unreadCount++;
                }
            }
            if (notificationDot != null) {
                if (unreadCount > 0) {
                    notificationDot.setVisibility(View.VISIBLE);
                } else {
                    notificationDot.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the layout's root are not
        // resolved against the container. initViews must run before updateUserInfoView, which
        // dereferences the views it finds.
        rootView = inflater.inflate(R.layout.cv3, null);
        Log.d("UserCenterFragment", "onCreateView: ");
        if (rootView != null) {
            initViews();
            updateUserInfoView();
        }
        return rootView;
    }

    /**
     * Asks the server for the user's tickets and uses the answer to decide whether the stored
     * ticket id behind the ticket dot still points at a real ticket.
     */
    private void fetchTickets() {
        // 检查网络状态
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            return;
        }

        SharedPreferences userInfo = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // The request body is built from the USERINFO preferences; an empty result means no usable
        // user data, so a server-exception toast is shown and nothing is sent.
        String requestParams = UserUtil.getInstance().getUserInfoFromPrefsString(userInfo, context);
        Log.d("UserCenterFragment", "getTicketToServer requestParams = " + requestParams);
        if (TextUtils.isEmpty(requestParams)) {
            ToastUtil.show(context, R.string.server_exception);
            return;
        }

        // The parameters go out encrypted with AES.encryptString, and the reply is decrypted with
        // PU.decrypt and CommonData.AESKey before parsing.
        String content = AES.encryptString(requestParams);
        Log.d("UserCenterFragment", "getTicketToServer content = " + content);

        NetworkRequester.getInstance().postAsync(CommonData.MY_TICKET_URL, content, new NetworkRequester.Callback() {
            @Override
            public void onSuccess(String result) {
                Log.d("UserCenterFragment", "response = " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        String content = PU.decrypt(result, CommonData.AESKey, "utf-8");
                        Log.d("UserCenterFragment", "content = " + content);
                        TicketListResponse ticketListResponse = TicketListResponse.parse(content);
                        if (ticketListResponse != null) {
                            List<TicketBean> ticketBeans = ticketListResponse.getTickets();
                            String ticketNotUse = SpM.getString(context, "alipay", "notice_ticket_red_point", "");
                            Log.d("UserCenterFragment", "onSuccess: ticketNotUse=" + ticketNotUse + ", " + ticketBeans);
                            // With no stored ticket id there is no dot to validate, so the parsed
                            // ticket list is not examined further.
                            if (!TextUtils.isEmpty(ticketNotUse)) {
                                // First pass: if the stored id matches a ticket that is no longer
                                // available, the preference is cleared. The local ticketNotUse
                                // keeps the old id, so the second pass still searches for it; for
                                // stored "T1" found unavailable, the preference is cleared, the
                                // second pass finds T1, and the dot picks up the change on the
                                // next checkTicketNotice call.
                                for (int i = 0; i < ticketBeans.size(); i++) {
                                    TicketBean ticketBean = ticketBeans.get(i);
                                    if (TextUtils.equals(ticketNotUse, ticketBean.getTicketId()) && !ticketBean.isAvailable()) {
                                        SpM.putString(context, "alipay", "notice_ticket_red_point", "");
                                        break;
                                    }
                                }
                                boolean hasTicketNoticeExist = false;
                                for (int i = 0; i < ticketBeans.size(); i++) {
                                    if (TextUtils.equals(ticketNotUse, ticketBeans.get(i).getTicketId())) {
                                        hasTicketNoticeExist = true;
                                        break;
                                    }
                                }
                                // Second pass outcome: when the stored id matches no ticket at
                                // all, the preference is cleared and both this page's dot and the
                                // main fragment's ticket notice are refreshed at once.
                                if (!hasTicketNoticeExist) {
                                    SpM.putString(context, "alipay", "notice_ticket_red_point", "");
                                    checkTicketNotice();
                                    ((MainActivity) context).getMainFragment().refreshTicketNotice();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("UserCenterFragment", "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d("UserCenterFragment", "onfalied = " + error);
                Log.d("UserCenterFragment", ResourceUtil2.getString(context, R.string.server_exception));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("UserCenterFragment", "onResume");
        // Called on every resume so that changes made on screens opened from this page, such as
        // login, profile edits or purchases, show up when the user comes back.
        refreshView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("UserCenterFragment", "onPause: ");
    }

    /**
     * 刷新界面
     */
    public void refreshView() {
        // fetchTickets returns right after queuing its request; its callback may update the ticket
        // dot after the rest of refreshView has run.
        fetchTickets();
        updateUserInfoView();
        boolean vip_unlogin = VipManager.isTimedVip(context, false);
        if (vip_unlogin) {
            CustomerServiceHelper.refresh(context);
        }
        // Reads the stored ticket id synchronously, so the dot reflects whatever fetchTickets or
        // the ticket row last wrote, not the request just started.
        checkTicketNotice();

        // With a discount active, the expiration text is hidden first, so it only stays visible
        // when the discount's end time is still ahead.
        if (DiscountHelper.isDiscountActive(context)) {
            // This runs after updateUserInfoView, so an active discount replaces whatever
            // expiration text that method set; an end time of 0 or in the past leaves the text
            // hidden.
            expirationText.setVisibility(View.GONE);
            long endAt = DiscountHelper.getDiscountEndTime(context);
            PangolinDiscountBean bean = DiscountHelper.getDiscountBean(context);
            if (bean != null && endAt > 0 && System.currentTimeMillis() < endAt) {
                expirationText.setText(bean.getLabel());
                expirationText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新用户信息及其界面显示
     */
    private void updateUserInfoView() {
        // Login status picks one of two layouts for the header. The user id returned next is used
        // both as the avatar file suffix and as the prefix of the per-user expiration keys.
        boolean status = SpHelper.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        String headIconSuffix = SpHelper.getInstance().getUserId(context);
        updateIconBottomStatus(status);
        if (status) {
            // Tag 9 makes an avatar tap open the profile editor in onClick; the logged-out branch
            // sets tag 10, which opens the login screen instead.
            avatarView.setTag(9);

            // Looks for a saved avatar file named "usericon" plus the user id in the avatar
            // directory, decoded at 400 by 400; when none can be decoded the default drawable is
            // used.
            Bitmap bitmap = AvatarUtils.decodeBitmap(AvatarUtils.getAvatarDir(context)+File.separator+"usericon"+headIconSuffix, 400, 400);
            if(bitmap!=null)
            {
                Log.d("UserCenterFragment","头像已存在，直接设置");
                avatarView.setImageBitmap(AvatarUtils.cropBitmap(bitmap, 400, 400, 0, 0));

            }else{
                avatarView.setImageResource(R.drawable.ff2);

            }

            if (sexIcon != null) {
                int sex = SpHelper.getInstance().getInt(userPrefs, CommonData.USER_SEX);
                // A sex value of 1 or 2 picks one of two icons; any other value, including the
                // default 0 for a missing key, hides the icon.
                if (sex == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.hd5);
                } else if (sex == 2) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.au7);
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }
            String nickname = SpHelper.getInstance().getString(userPrefs, CommonData.USER_NICKNAME);
            String phonenumber =  SpHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            // Display name priority: nickname, then masked phone number, then a generic "logged
            // in" string.
            if(!TextUtils.isEmpty(nickname))
                nameText.setText(nickname);
            else if(!TextUtils.isEmpty(phonenumber)) {
                // Keeps the first three and everything from the eighth character on, so
                // "13800001111" shows as "138****1111"; the stored number needs at least 7
                // characters for these substrings.
                phonenumber = phonenumber.substring(0, 3) + "****" + phonenumber.substring(7);
                nameText.setText(phonenumber);
            }else
                nameText.setText(R.string.has_login);

            if (accountSettingIcon != null) {
                // The account-setting icon shows only when no phone number is stored; masking does
                // not change emptiness, so the masked value gives the same answer.
                if (TextUtils.isEmpty(phonenumber)) {
                    accountSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    accountSettingIcon.setVisibility(View.GONE);
                }
            }

            // Both keys are prefixed with the current user id, so each account keeps its own
            // expiration data in the shared preferences file.
            int dueTime = userPrefs.getInt(headIconSuffix+"DUE_321_TIME", 0);
            int hasExpiration = userPrefs.getInt(headIconSuffix+"HASEXPIRATION", 0);
            Log.d("UserCenterFragment", "dueTime = " + dueTime + ", hasExpiration = " + hasExpiration);
            int version = SpHelper.getInstance().getVipStatus(context);
            // A vip status of 4 always shows the fixed due-time text. Otherwise a non-zero day
            // count with the expiration flag set shows the count plus a suffix, so dueTime 15
            // displays "15" followed by the least_day string, and either value at 0 hides the
            // label.
            if (version == 4) {
                expirationText.setVisibility(View.VISIBLE);
                String due = ResourceUtil2.getString(context, R.string.has_due_time);
                expirationText.setText(due);
            } else {
                if (dueTime == 0 || hasExpiration == 0) {
                    expirationText.setVisibility(View.GONE);
                    expirationText.setText("");
                } else {
                    expirationText.setVisibility(View.VISIBLE);
                    String due = ResourceUtil2.getString(context, R.string.least_day);
                    expirationText.setText(dueTime + due);
                }
            }
        } else {
            // Logged-out defaults: placeholder avatar, "not logged in" name and tag 10; sex icon,
            // expiration label and account icon are hidden. Unlike the logged-in branch, sexIcon
            // is not null-checked here.
            avatarView.setImageResource(R.drawable.lz3);
            nameText.setText(ResourceUtil2.getString(context, R.string.user_unlogin));
            avatarView.setTag(10);
            sexIcon.setVisibility(View.GONE);
            expirationText.setVisibility(View.GONE);
            expirationText.setText("");
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
        }

        // Checked in order, so a premium VIP shows the premium badge even when the no-ad check
        // would also pass.
        if (VipManager.isPremiumVip(context)) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(R.drawable.rw4);
        } else if (VipManager.isNoAdVip(context, false)) {
            vipIcon.setVisibility(View.VISIBLE);
            vipIcon.setImageResource(R.drawable.xu6);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        boolean isNewVersion = VersionPrefs.getInstance(context).getBoolean("isNewVersion", false);
        if (updateDot != null) {
            // The dot shows when a newer version is known and the user has not dismissed the
            // update dialog. If the update was ignored, the visibility is left as it was rather
            // than hidden.
            if (isNewVersion) {
                Boolean ignore = VersionPrefs.getInstance(context).getBoolean("update_ignore", false);
                Log.d("UserCenterFragment", "ignore = " + ignore);
                if (!ignore) {
                    updateDot.setVisibility(View.VISIBLE);
                }
           } else {
                updateDot.setVisibility(View.GONE);
            }
        }

        // The customer-service row shows when the feature gate allows it or the user is a timed
        // VIP.
        customerServiceLayout.setVisibility(FeatureGate.isCustomerServiceEnabled(context)
                || VipManager.isTimedVip(context, false) ? View.VISIBLE : View.GONE);
    }

    /**
     * The ticket dot is visible exactly when a ticket id is stored in preferences; fetchTickets
     * and the ticket row clear it by writing an empty string.
     */
    private void checkTicketNotice() {
        String ticketNotUse = SpM.getString(context, "alipay", "notice_ticket_red_point", "");
        Log.d("UserCenterFragment", "checkTicketNoticeShow: ticketNotUse=" + ticketNotUse);
        ticketNoticeDot.setVisibility(TextUtils.isEmpty(ticketNotUse) ? View.GONE : View.VISIBLE);
    }

    /**
     * Public and null-safe, so it can run before initViews has found the edit label and
     * background. A false status hides both and sets the label to the "not logged in" string.
     */
    public void updateIconBottomStatus(boolean loginStatus) {
        //修改icon下方的编辑状态
        Log.d("UserCenterFragment", "changeIconBottomStatus: loginStatus = " + loginStatus + ", this = " + this);
        Log.d("UserCenterFragment", "changeIconBottomStatus: mTv_icon_edit = " + iconEditText +", mIv_icon_edit_bg = " + iconEditBg);
        if(iconEditText!=null){
            iconEditText.setText(ResourceUtil2.getString(context, loginStatus ? R.string.user_edit : R.string.user_unlogin));
            iconEditText.setVisibility(loginStatus ? View.VISIBLE : View.GONE);
        }
        if(iconEditBg!=null){
            iconEditBg.setImageResource(loginStatus ? R.drawable.mz8 : R.drawable.bg2);
            iconEditBg.setVisibility(loginStatus ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Every clickable row gets an integer tag through findViewAndSetTag, and onClick switches on
     * that tag. The privacy, message-setting, install-type and get-money rows get no tag and are
     * handled by id, if at all.
     */
    private void initViews(){
        ViewFinder finder = ViewFinder.getInstance(context);
        avatarView = (ImageView) finder.findViewById(R.id.iv_icon, rootView);
        if(avatarView != null)
            avatarView.setOnClickListener(this);
        nameText = (TextView) finder.findViewById(R.id.tv_user_name, rootView);
        shareLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_share_prize, 3);
        shareLayout.setOnClickListener(this);
        taskManagerLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_task_manager, 5);
        taskManagerLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_about_multi, 8);
        aboutLayout.setOnClickListener(this);
        shareFriendLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_share_friend, 11);
        shareFriendLayout.setOnClickListener(this);
        sexIcon = (ImageView) finder.findViewById(R.id.iv_sex, rootView);
        vipLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_my_vip, 12);
        vipLayout.setOnClickListener(this);
        expirationText = (TextView) finder.findViewById(R.id.tv_expiration_time, rootView);
        oneKeyRepairLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_one_key_repair, 13);
        oneKeyRepairLayout.setOnClickListener(this);
        // The repair and more-settings rows are wired for clicks but hidden here, so their cases
        // in onClick run only if something makes them visible again.
        oneKeyRepairLayout.setVisibility(View.GONE);
        updateDot = (ImageView) finder.findViewById(R.id.notification_img, rootView);
        notificationCenterLayout = (FrameLayout) finder.findViewAndSetTag(rootView, R.id.rl_notification_center, 14);
        notificationCenterLayout.setOnClickListener(this);
        notificationDot = (ImageView) finder.findViewById(R.id.iv_has_notification, rootView);
        lockManagerLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_lock_manager, 16);
        lockManagerLayout.setOnClickListener(this);
        lockManagerLayout.setVisibility(View.VISIBLE);
        accountSettingIcon = (ImageView) finder.findViewById(R.id.iv_accout_setting, rootView);
        vipIcon = (ImageView) finder.findViewById(R.id.iv_vip_icon, rootView);
        iconEditText = (TextView) finder.findViewById(R.id.tv_icon_edit, rootView);
        iconEditBg = (ImageView) finder.findViewById(R.id.iv_icon_edit_bg, rootView);
        myTicketLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_my_ticket, 19);
        myTicketLayout.setOnClickListener(this);
        updateLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_update, 15);
        updateLayout.setOnClickListener(this);
        moreSettingsLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_more_settings, 17);
        moreSettingsLayout.setOnClickListener(this);
        moreSettingsLayout.setVisibility(View.GONE);
        notifyManageLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_notify_manage, 20);
        notifyManageLayout.setOnClickListener(this);
        accelerateLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_accelerate, 21);
        accelerateLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) finder.findViewAndSetTag(rootView, R.id.rl_feedback, 22);
        feedbackLayout.setOnClickListener(this);
        customerServiceLayout = (LinearLayout) finder.findViewAndSetTag(rootView, R.id.customer_service_in_user, 23);
        customerServiceLayout.setOnClickListener(this);
        ticketNoticeDot = rootView.findViewById(R.id.ticket_notice);
        rootView.findViewById(R.id.rl_privacy_setting).setOnClickListener(this);
        View installTypeView =rootView.findViewById(R.id.rl_install_type);
        installTypeView.setOnClickListener(this);
        installTypeView.setVisibility(View.GONE);
        getMoneyLayout = rootView.findViewById(R.id.rl_get_money);
        getMoneyLayout.setOnClickListener(this);
        RelativeLayout rlMessageSetting = rootView.findViewById(R.id.rl_message_setting);
        rlMessageSetting.setOnClickListener(this);
        // Message settings open a screen tied to notification channels, which exist only from API
        // 26 (Android O), so the row is hidden on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            rlMessageSetting.setVisibility(View.VISIBLE);
        }else {
            rlMessageSetting.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // A view without a tag keeps tag 0, which matches no case in the switch and falls through
        // to the id checks below.
        int tag = 0;
        Object obj = view.getTag();
        if (obj != null) {
            tag = Integer.parseInt(obj.toString());
        }
        // Both taps are remembered across all views: the newest time shifts into slot 0 and the
        // current time goes into slot 1. Taps at 1000 ms and 1200 ms differ by 200, so the second
        // is dropped. The time is updated even for dropped taps, so a rapid series is dropped as a
        // whole. The first tap compares against 0 and always passes.
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if(clickTimes[1] - clickTimes[0] < 300){
            return;
        }
        this.enterAnim = R.anim.slide_left_in;
        this.exitAnim = R.anim.slide_left_out;
        Log.d("UserCenterFragment", "onClick: tag = " + tag);
        switch (tag){
            case 9:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "顶部用户头像ICON");
                EventTracker.getInstance().builder().setPageId(105).setAreaId(1).tenthItem().report(context);
                // Tag 9 is set only for a logged-in user, so this opens the profile editor; tag
                // 10, the logged-out case, goes to the login screen.
                openProfileEdit();
                break;
            case 10:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "顶部用户头像ICON");
                startActivityWithAnim(enterAnim, exitAnim);
                EventTracker.getInstance().builder().setPageId(105).setAreaId(1).eleventhItem().report(context);
                break;
            case 3:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "邀请与兑奖");
                EventTracker.getInstance().builder().setPageId(105).setAreaId(1).fourthItem().report(context);
                FunctionRecorder.record(context, 7);
                Intent intent = new Intent(context, OpenPageActivity.class);
                startActivity(intent);
                ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
                break;
            case 5:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "内存清理");
                EventTracker.getInstance().builder().setPageId(105).setAreaId(1).sixthItem().report(context);
                Intent ti = new Intent(context, MemoryCleanActivity.class);
                startActivity(ti);
                ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
                break;
            case 8:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "关于");
                EventTracker.getInstance().builder().setPageId(105).setAreaId(1).ninthItem().report(context);
                // An implicit action limited to this app's own package, so only a matching
                // activity inside the app can receive it.
                Intent intent1 = new Intent("show_about");
                if(Build.VERSION.SDK_INT >= 4)
                    intent1.setPackage(context.getPackageName());
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
                break;
            case 11:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "分享给好友");
                EventTracker.getInstance().builder().setPageId(105).setAreaId(2).thirdItem().report(context);
                Intent shardIntent = new Intent();
                // A new-task flag plus read-uri permission, with an explicit component in this
                // package pointing at ShareActivity.
                shardIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                shardIntent.setComponent(new ComponentName(context.getPackageName(), ShareActivity.class.getName()));
                startActivity(shardIntent);
                break;
            case 12:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "我的会员");
                EventTracker.getInstance().builder().setAreaId(121000).setPositionId(7).thirdItem().report(context);
                openVipPage();
                break;
            case 13:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "一键全部修复");
                EventTracker.getInstance().builder().setPageId(105).setAreaId(2).fifthItem().report(context);
                Log.d("UserCenterFragment","一键修复");
                // Shown before the repair thread starts; hideRepairDialog dismisses it on the UI
                // thread when the repair ends.
                loadingDialog.show(R.string.repairing);
                startRepair(); //开始修复
                break;
            case 14:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "顶部消息中心入口");
                EventTracker.getInstance().builder().setPageId(105).setAreaId(2).sixthItem().report(context);
                openInformationCenter();
                break;
            case 15:
                Log.d("UserCenterFragment", "onClick: 15");
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "版本更新");
                checkVersion();
                break;
            case 16:
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "应用加锁");
                EventTracker.getInstance().builder().setPageId(105).setAreaId(2).eighthItem().report(context);
                // VIP or trial users go straight to the app lock. A logged-in no-ad VIP is offered
                // an upgrade dialog that opens the lock on success and the VIP page on failure;
                // everyone else goes to the VIP page.
                if (PU.isVipMember(context) || PU.isTrialVip(context)) {
                    openLockApp();
                } else {
                    boolean vip_unlogin = SpHelper.getInstance().isVipLoggedIn(context);
                    Log.d("UserCenterFragment", "onSingleClick: vip="+VipManager.isVip(context, true));
                    if (vip_unlogin && VipManager.isNoAdVip(context, false)) {
                        NoAdVipUpgradeUtil.getInstance().checkAndShowUpgradeDialog(context, 4, new NoAdVipUpgradeUtil.UpgradeCallback() {
                            @Override
                            public void onUpgradeSuccess() {
                                openLockApp();
                            }
                            @Override
                            public void onUpgradeFailed() {
                                openVipPage();
                            }
                        });
                    } else {
                        openVipPage();
                    }
                }
                break;
            case 17://跳转到更多高级设置页面
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "更多高级设置");
                Intent itm = new Intent(context, MoreSettingsActivity.class);
                itm.setPackage(context.getPackageName());
                startActivity(itm);
                ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
                break;
            case 19://我的优惠券
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "我的优惠劵");
                // Opening the ticket list counts as having seen the notice, so the stored id is
                // cleared and the dot hidden before the ticket page opens.
                SpM.putString(context, "alipay", "notice_ticket_red_point", "");
                ticketNoticeDot.setVisibility(View.GONE);
                UriInterceptor.getInstance(context).open("myTicket");
                break;
            case 20:
                // 通知管理
                Intent notifyIntent = new Intent(context, NotifyManageActivity.class);
                startActivity(notifyIntent);
                ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
                break;
            case 21://一键加速
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + "一键清理");
                TaskCleaner cleaner = TaskCleaner.getInstance(context);
                // This local dialog comes from LoadingDialog.getInstance and is attached and shown
                // here, then handed to the background clean.
                final LoadingDialog loadingDialog = LoadingDialog.getInstance();
                loadingDialog.attach(context);
                loadingDialog.show(R.string.cleaning);
                // 清理数据的后台线程
                ThreadUtil.execute(()->cleanAllPackages(cleaner, loadingDialog));
                break;
            case 22:
                BiReport.builder().clickView(getPageName(), getPageName()+"-"+"意见反馈");
                //点击反馈问题
                Intent i = new Intent();
                i.setClass(context, FeedbackActivity.class);
                i.setPackage(context.getPackageName());
                startActivity(i);
                ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
                break;
            case 23://进入人工客服界面
                BiReport.builder().clickView(getPageName(), getPageName()+"-"+"人工客服");
                Intent customerServiceIntent = new Intent(context, CustomerConsultActivity.class);
                startActivity(customerServiceIntent);
                ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
                break;
        }

        // 其他页面的跳转需要BI统计
        int id = view.getId();
        // These rows carry no tag, so the switch above matches nothing for them and they are
        // routed here by view id.
        if (id == R.id.rl_privacy_setting) {
            // 隐私设置
            BiReport.builder().clickView(getPageName(), getPageName() + "-" + "隐私设置");
            Intent itm = new Intent(context, PrivacySettingActivity.class);
            startActivity(itm);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else if (id == R.id.rl_message_setting) {
            // 消息配置
            BiReport.builder().clickView(getPageName(), "我的-检查消息配置");
            startActivity(new Intent(context, MessageSettingActivity.class));
        }else if (id ==R.id.rl_install_type){
            //分身设置
            BiReport.builder().clickView(getPageName(), getPageName() + "-" + "分身类型设置");
            startActivity(new Intent(context, InstallTypeSettingActivity.class));
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /**
     * Walks every user id from 0 up to and including the maximum, force-stopping each running
     * process whose package is not whitelisted for that user, then runs the cleaner's own
     * background-app kill.
     */
    private void cleanAllPackages(TaskCleaner cleaner, LoadingDialog loadingDialog) {
        try {
            PMW pmw = PMW.getInstance();
            int T=PlatformSdk.getMaxUserId(context);
            for (int u = 0; u <= T; u++) {
                SparseArray<HashMap<String, Object>> map = pmw.getRunningProcesses(u);
                for (int i = 0; i < map.size(); i++) {
                    // Each process entry is a map whose "pkg" value holds the package name; the
                    // SparseArray is indexed through keyAt because its keys need not be
                    // contiguous.
                    String pkg_name = map.get(map.keyAt(i)).get("pkg").toString();
                    if (cleaner.isInWhiteList(pkg_name, u)) {
                        continue;
                    }
                    pmw.forceStop(u, pkg_name);
                }
            }
            cleaner.killBackgroundApps();
            // The dismissal is posted to the main-looper handler with a 500 ms delay, so the
            // dialog stays up briefly after the work ends. If an exception is thrown before this
            // line, nothing is posted and only the log line records it.
            handler.postDelayed(() -> hideLoading(loadingDialog), 500);
            ToastUtil.show(context, ResourceUtil2.getString(context, R.string.clean_complete));
        } catch (Exception e) {
            Log.d("UserCenterFragment", e.toString());
        }
    }

    private static void hideLoading(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
    }
    /**
     * Launches an implicit action inside this package and names LockAppActivity through the
     * "targetActivity" extra.
     */
    private void openLockApp() {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle bundle5 = new Bundle();
        bundle5.putString("targetActivity", com.mibelor.dualaid.account.LockAppActivity.class.getName());
        intent.putExtras(bundle5);
        startActivity(intent);
    }

    private void openVipPage() {
        EventTracker.getInstance().builder().setPageId(105).setAreaId(2).fourthItem().report(context);
        UriInterceptor.getInstance(context).open("vipMember2");
    }
    /**
     * The notification dot is hidden as soon as the center opens, without waiting for the message
     * list to be reloaded.
     */
    private void openInformationCenter() {
        UriInterceptor.getInstance(context).open("informationCenter");
        if (notificationDot != null) {
            notificationDot.setVisibility(View.GONE);
        }
    }

    private void openProfileEdit() {
        Intent intent1 = new Intent(context, UserInfoActivity.class);
        //个人资料编辑
        startActivity(intent1);
        ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
    }

    /**
     * A plain new thread per call; the loading dialog shown by the click remains until
     * repairInBackground finishes.
     */
    private void startRepair() {
        new Thread(() -> repairInBackground()).start();
    }

    private void repairInBackground() {
        InitialData id = InitialData.getInstance(context);
        // The user-0 app list is read first but appended after the apps of users 1 through the
        // maximum, so those users are repaired first.
        ArrayList<AppInfo> applist = id.getDownloadedAppsForUid(-1, 0);
        ArrayList<AppInfo> applist1 = new ArrayList<AppInfo>();
        // Apps of type 1 are kept apart and repaired with repairCombinedApp instead of repairApp.
        ArrayList<AppInfo> applist2 = InitialData.getInstance(context).getAppsByType(1);

        int T = PlatformSdk.getMaxUserId(context);
        for (int u = 1; u < T + 1; u++) {
            applist1.addAll(InitialData.getInstance(context).getDownloadedAppsForUid(-1, u));
        }

        applist1.addAll(applist);

        int totalCount = applist1.size();
        int combineCount = applist2 == null ? 0 : applist2.size();
        boolean hasRepair = false;
        for (int i = 0; i < totalCount; i++) {
            AppInfo ai = applist1.get(i);

            if (ai == null || ai.getAppPackageName() == null) {
                continue;
            }

            GameUtil.getInstance();
            // The non-short-circuit OR calls repair for every app even after one has succeeded;
            // hasRepair ends true if any call returned true.
            hasRepair |= PlatformSdk.getInstance().repairApp(context,
                    GameUtil.resolvePackageName(context, ai.getAppPackageName()), false, ai.getUid());
        }
        for (int i = 0; i < combineCount; i++) {
            AppInfo ai = applist2.get(i);

            if (ai == null || ai.getAppPackageName() == null) {
                continue;
            }

            GameUtil.getInstance();
            hasRepair |= PlatformSdk.getInstance().repairCombinedApp(context,
                    GameUtil.resolvePackageName(context, ai.getAppPackageName()), true);
        }
        Log.d("UserCenterFragment", "POP_TYPE_HANDLE ret = " + hasRepair);

        // The success toast shows only when at least one repair call reported success; the dialog
        // is dismissed in every case.
        if (hasRepair) {
            String txt = ResourceUtil2.getString(context, R.string.repair_success);
            if (!TextUtils.isEmpty(txt)) {
                ToastUtil.show(context, txt);
            }
        }
        ((Activity)context).runOnUiThread(() -> hideRepairDialog());
    }

    /**
     * After dismissing, it detaches the dialog's context, the same cleanup onDestroyView does.
     */
    private void hideRepairDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.attach(null);
        }
    }

    private void startActivityWithAnim(int enterAnim, int exitAnim) {
        startActivity(new Intent(context, LoginActivity2.class));
        ((Activity)context).overridePendingTransition(enterAnim, exitAnim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserCenterFragment", "onActivityResult requestCode" + requestCode + " resultCode:_" + resultCode);

        // Request code 2 is issued by cropImage; request code 1 returns a picked image that is
        // then sent to the cropper.
        switch (requestCode) {

            case 1:
                Log.d("UserCenterFragment", "CHOOSE_PHOTO:_");
                if (resultCode == ((Activity)context).RESULT_OK) {
                    //判断手机版本是否大于4.4
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        handleImageOnKitKat(data);
                    }else{
                        handleImageBeforeKitKat(data);
                    }
                }
                break;
            case 2:
                if (resultCode == ((Activity)context).RESULT_OK) {
                    // The cropped image is written to imageUri rather than returned, but the
                    // result intent still has to be present for the decode to run.
                    if (data == null) {
                        return;
                    }
                    try {
                        Bitmap bit = BitmapFactory.decodeStream(((Activity)context).getContentResolver()
                                .openInputStream(imageUri));
                        // Decoded from the uri the crop wrote to. A missing file throws
                        // FileNotFoundException, which is caught and leaves the avatar unchanged.
                        avatarView.setImageBitmap(bit);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    private void handleImageOnKitKat(Intent data) {
        Log.d("UserCenterFragment", "handleImageOnKitKat:_");
        Uri uri = data.getData();
        //判断是否是document类型的uri
        if(DocumentsContract.isDocumentUri(context, uri)){
            String docId = DocumentsContract.getDocumentId(uri);
            if("com.android.providers.media.documents".equals(uri.getAuthority())){
                cropImage(uri);              //直接裁剪这个uri
            }else if("com.android.providers.downloads.documents".equals(uri.getAuthority())){
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId));
                cropImage(contentUri);    //直接裁剪这个uri
            }
        }else if("content".equalsIgnoreCase(uri.getScheme())){
            cropImage(uri);  //直接可以裁剪这个uri

        }else if("file".equalsIgnoreCase(uri.getScheme())){
            cropImage(uri);

        }
    }

    private void handleImageBeforeKitKat(Intent data) {
        Log.d("UserCenterFragment", "handleImageBeforeKitKat:_");
        Uri uri = data.getData();
        cropImage(uri);
    }

    /**
     * Saves the uri for onActivityResult and asks the system crop action for a 1:1 square scaled
     * to 300 by 300 pixels, written back to the same uri as JPEG instead of being returned as
     * data.
     */
    private void cropImage(Uri imageUri) {
        this.imageUri = imageUri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);//output the size of cutting pictures
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("UserCenterFragment", "onDestroyView: ");
        // Dismisses and detaches the dialog when the view goes away, so the dialog stops referring
        // to the activity once the page is torn down.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog.attach(null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("UserCenterFragment", "onDestroy: ");
        // Only the receiver from the most recent downloadApk call is held in the field, so that is
        // the one unregistered here.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * 检测是否为最新版本
     */
    public void checkVersion() {
        LogUtil.debug("UserCenterFragment", "checkIsNewVersion: ");
        // The dialog is shown before the worker starts; the handler dismisses it on whichever
        // message the worker sends.
        loadingDialog.show(R.string.now_check);
        ThreadUtil.execute(() -> fetchVersionInfo());
    }

    /**
     * Runs on a worker thread. An empty response, a failed parse or an exception posts 100, so
     * the loading dialog is dismissed.
     */
    private void fetchVersionInfo() {
        String versionUrl = AppRepository.getInstance(context).getVersionCheckUrl();
        Message message;
        try {
            // A synchronous Retrofit call, allowed here because the method runs on a worker
            // thread; a null call or an unsuccessful response leaves the stream null.
            Call<ResponseBody> call = RetrofitUtil.INSTANCE.create().getUrl(versionUrl);
            InputStream is = null;

            if (call != null) {
                Response<ResponseBody> response = call.execute();
                if (response != null && response.isSuccessful() && response.body() != null) {
                    is = response.body().byteStream();
                }
            }
            Log.d("UserCenterFragment", "run: is = " + is);
            if (is == null) {
                handler.sendEmptyMessage(100);
                return;
            }

            VersionInfo updateInfo = VersionParser.getInstance().parse(is);
            if (updateInfo == null) {
                handler.sendEmptyMessage(100);
                return;
            }

            String versionCode = updateInfo.getVersionCode();
            // These fields are kept for downloadApk, which runs later when the user accepts the
            // update dialog.
            downloadUrl = updateInfo.getDownloadUrl();
            versionName = updateInfo.getVersionName();
            String md5 = updateInfo.getMd5();
            String updateDesc = updateInfo.getDescription();
            VersionPrefs.getInstance(context).putString("MD5", md5);
            message = new Message();
            Bundle b = new Bundle();
            b.putString("serverVersionCode", versionCode);
            if (!TextUtils.isEmpty(versionName)) {
                b.putString("verName", versionName);
            }
            if (!TextUtils.isEmpty(updateDesc)) {
                b.putString("content", updateDesc);
            }
            String size = updateInfo.getSize();
            // The size is parsed as an int and stored as a float: "2048" becomes 2048.0. A value
            // such as "3.5" fails to parse and is skipped, so the handler reads its 0.0 default.
            if (size != null && size.length() > 0) {
                try {
                    b.putFloat("size", Integer.parseInt(size));
                } catch (Exception e) {
                }
            }
            // The server's version name and code are saved to preferences as well as sent in the
            // message.
            VersionPrefs.getInstance(context).putString("mVerName", versionName);
            VersionPrefs.getInstance(context).putString("mVerCose", versionCode);
            message.setData(b);
            message.what = 101;
            handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
            message = new Message();
            message.what = 100;//网络错误
            handler.sendMessage(message);
        }
    }

    /**
     * 显示下载对话框
     */
    private void showUpdateDialog(Bundle bundle) {
        // A newly found update clears any earlier "ignore" choice, so the dot shows again even if
        // a previous version was dismissed.
        if (updateDot != null) {
            VersionPrefs.getInstance(context).remove("update_ignore");//重置UPDATE信息
            updateDot.setVisibility(View.VISIBLE);
        }

        Dialog dialog = ApkUpdateUtils.createNoticeDialog(context, bundle, new DialogHelper.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // The left button dismisses and records the ignore flag, which keeps
                // updateUserInfoView from re-showing the dot on later refreshes.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (updateDot != null) {
                    VersionPrefs.getInstance(context).putBoolean("update_ignore", true);
                    updateDot.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                downloadApk();
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Shown only when the context is an Activity that is not finishing; setCancelable(false)
        // means the dialog can be closed only through its buttons.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * 下载apk
     */
    protected void downloadApk() {
        // Listens for download completion and for taps on the download notification.
        IntentFilter mCompleteFilter = new IntentFilter();
        mCompleteFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        mCompleteFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new DownloadReceiver();
        // The receiver is registered before the url is checked, so an empty url still leaves a
        // registered receiver for onDestroy to release.
        context.registerReceiver(downloadReceiver, mCompleteFilter);
        if (TextEmptyChecker.isEmpty(downloadUrl) || downloadUrl == null) {
            return;
        }
        UpdateDialogUtil.startDownload(context, downloadUrl);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("UserCenterFragment", "setUserVisibleHint: " + isVisibleToUser);
    }

    @Override
    public String getPageName() {
        return "我的";
    }
}
