/*
 * Lists the user's coupon and trial tickets and lets them apply one. Tickets come either from a
 * JSON array handed over through setTicketJson, when the "from" extra is PayMoreCountsActivity, or
 * from an encrypted POST that requestTickets sends, decrypts and passes to parseResponse. Both
 * paths meet in handleResponse, which stores serverTime and activityUrl and fills the list through
 * showTickets. onItemClick checks expiry against serverTime, then login, then the ticket's rid. It
 * then returns the ticket to the caller, opens a pay page or claims a free ticket. A login dialog
 * leads to LoginActivity, and onResume reloads the list on return.
 */
package com.galtenor.kxqp.ui;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.mibelor.dualaid.account.LoginActivity;
import com.mibelor.dualaid.account.ViewFinder;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.AdStatistics;
import com.mibelor.dualaid.sxn27ddi.DebugLogger;
import com.mibelor.dualaid.sxn27ddi.HttpClient;
import com.mibelor.dualaid.sxn27ddi.LayoutLoader;
import com.mibelor.dualaid.sxn27ddi.LoadingDialog;
import com.mibelor.dualaid.sxn27ddi.LoginChecker;
import com.mibelor.dualaid.sxn27ddi.ParamEncoder;
import com.mibelor.dualaid.sxn27ddi.PayUtil;
import com.mibelor.dualaid.sxn27ddi.RequestParamsBuilder;
import com.mibelor.dualaid.sxn27ddi.ScreenChecker;
import com.mibelor.dualaid.sxn27ddi.TicketAdapter;
import com.mibelor.dualaid.sxn27ddi.TicketBean;
import com.mibelor.dualaid.sxn27ddi.TicketResponse;
import com.mibelor.dualaid.sxn27ddi.ToastUtil;
import com.mibelor.dualaid.sxn27ddi.BaseActivity;
import com.mibelor.dualaid.sxn27ddi.Analytics;
import com.mibelor.dualaid.sxn27ddi.pay.AesDecryptor;
import com.galtenor.kxqp.ticket.TicketManager;
import com.galtenor.kxqp.ticket.callback.VipCallback;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTicketActivity extends BaseActivity implements View.OnClickListener, TicketAdapter.OnItemClickListener {
    /**
     * Static hand-off of a JSON ticket array. setTicketJson sets it before the activity starts,
     * onCreate reads it once on the PayMoreCountsActivity path, and onDestroy clears it.
     */
    private static String ticketJson;
    private Context mContext;
    private View rootView;
    private ImageView backButton;
    private View emptyView;
    private View joinButton;
    /**
     * Replaced on each showTickets call and null until the first non-empty list arrives;
     * onItemClick and the empty-result path both check it for null.
     */
    private TicketAdapter ticketAdapter;
    private ListView ticketListView;
    /**
     * The intent's "from" extra; the value "PayMoreCountsActivity" switches onCreate, onResume and
     * onItemClick to the return-a-result flow.
     */
    private String activityFrom;
    Handler handler = new Handler();
    /**
     * Set when the login page is opened from the dialog; onItemClick only uses it to pick
     * statistics location 8 instead of 9.
     */
    private boolean returningFromLogin = false;
    private LoadingDialog loadingDialogManager;
    private Dialog loginDialog;
    /**
     * Set when LoginActivity is started from the login dialog; on the PayMoreCountsActivity path
     * onResume consumes it and reloads tickets only after such a return.
     */
    private boolean pendingLoginReturn;
    private long[] clickTimes = new long[2];

    private String activityUrl;
    /**
     * Server clock from the last response, used for the expiry checks in onItemClick and passed to
     * the adapter.
     */
    private long serverTime;

    /**
     * Parses the decrypted server reply. Numeric fields are read as strings and passed through
     * checkEmptySafe, so missing, empty or "null" values become 0 before parsing. Any exception
     * makes the whole call return null rather than a partial list; examples are a non-numeric
     * value such as "abc" or an array entry that is not an object. A missing or empty "tickets"
     * array yields an empty list, not null.
     */
    public static TicketResponse parseResponse(String ticketJson) {
        try {
            JSONObject obj = new JSONObject(ticketJson);
            long activityDueTime = Long.parseLong(checkEmptySafe(obj.optString("activityDueTime", "0")));
            String activityUrl = obj.optString("activityUrl");
            long serverCurrentTime = Long.parseLong(checkEmptySafe(obj.optString("serverCurrentTime", "0")));
            TicketResponse response = new TicketResponse();
            response.setActivityDueTime(activityDueTime);
            response.setActivityUrl(activityUrl);
            response.setServerCurrentTime(serverCurrentTime);
            JSONArray objArray = obj.optJSONArray("tickets");
            if (objArray != null && objArray.length() > 0) {
                List<TicketBean> list = new ArrayList<TicketBean>();
                for (int i = 0; i < objArray.length(); i++) {
                    JSONObject ticketObj = objArray.optJSONObject(i);
                    TicketBean ticketBean = new TicketBean();
                    ticketBean.setTicketType(Integer.parseInt(checkEmptySafe(ticketObj.optString("ticketType", "0"))));
                    ticketBean.setTicketId(checkEmptySafe(ticketObj.optString("ticketId", "0")));
                    ticketBean.setTicketDiscount(Integer.parseInt(checkEmptySafe(ticketObj.optString("ticketDiscount", "0"))));
                    ticketBean.setOrderType(Integer.parseInt(checkEmptySafe(ticketObj.optString("orderType", "0"))));
                    ticketBean.setFixedPrice(Float.parseFloat(checkEmptySafe(ticketObj.optString("fixedPrice", "0"))));
                    ticketBean.setFullPrice(Float.parseFloat(checkEmptySafe(ticketObj.optString("fullPrice", "0"))));
                    ticketBean.setReducePrice(Float.parseFloat(checkEmptySafe(ticketObj.optString("reducePrice", "0"))));
                    ticketBean.setExperienceDays(Integer.parseInt(checkEmptySafe(ticketObj.optString("experienceDays", "0"))));
                    ticketBean.setTicketStartTime(Long.parseLong(checkEmptySafe(ticketObj.optString("ticketStartTime", "0"))));
                    ticketBean.setTicketEndTime(Long.parseLong(checkEmptySafe(ticketObj.optString("ticketEndTime", "0"))));
                    ticketBean.setTicketText(ticketObj.optString("ticketText", ""));
                    ticketBean.setRid(ticketObj.optInt("rid", 0));

                    // A ticket becomes unusable once the server time reaches its end time. Server
                    // 1000 with end 900 gives diffTime 100, and end 1000 gives 0, so both mark
                    // canUse false. End 1200 gives -200 and leaves the flag as TicketBean set it.
                    long diffTime = serverCurrentTime - ticketBean.getTicketEndTime();
                    Log.d("MyTicketActivity", "serverTime = " + serverCurrentTime + "\nendTime = " + ticketBean.getTicketEndTime() + ", diffTime = " + diffTime);
                    if (diffTime >= 0) {
                        ticketBean.setCanUse(false);
                    }

                    // Order ids are appended to the list the bean already holds; a missing array
                    // leaves that list as created.
                    JSONArray orderIdList = ticketObj.optJSONArray("orderIdList");
                    if (orderIdList != null) {
                        for (int j = 0; j < orderIdList.length(); j++) {
                            String e = orderIdList.optString(j);
                            ticketBean.getOrderIdList().add(e);
                        }
                    }
                    Log.d("MyTicketActivity", "canUse = " + ticketBean.isCanUse());
                    list.add(ticketBean);
                }
                Log.d("MyTicketActivity", "list size = " + list.size());
                response.setTickets(list);
            } else {
                response.setTickets(new ArrayList<TicketBean>());
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MyTicketActivity", "getResponseBean = " + e.getMessage());
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        if (ScreenChecker.isSpecialScreen()) {
            setTranslucentStatus(false);
            setTranslucentNavigation(false);
        }

        Intent intent = getIntent();
        activityFrom = intent.getStringExtra("from");
        Log.d("MyTicketActivity", "onCreate mActivityFrom = " + activityFrom);
        // The layout is loaded by name; if it cannot be loaded, finish is called and initViews and
        // the loading dialog setup are skipped.
        rootView = LayoutLoader.loadLayout(this, "activity_my_ticket");
        if (rootView != null) {
            AdStatistics.getInstance().newEvent().setPageId(105).setAreaId(2).markShown().send(mContext);
            setContentView(rootView);
            initViews();
            loadingDialogManager = LoadingDialog.getInstance();
        } else {
            finish();
        }

        // Marks payment step 1 when the page opens; onItemClick moves it to step 2 when a paid
        // ticket is chosen.
        Analytics.getInstance().setPayStep(mContext, 1);
        //统计打开优惠券界面
        AdStatistics.getInstance().newEvent()
                .setPageName("优惠券界面入口")
                .setAreaId(64000)
                .setLocationId(29)
                .actionShow()
                .post(this);
        // Caller-supplied tickets are parsed with native JSON types and their own defaults:
        // orderType -1, ticketDiscount 10, and canUse read from the JSON rather than derived from
        // times. No server time or activity URL is read on this path. Any parse error drops the
        // whole list and the screen keeps its initial state.
        if (TextUtils.equals(activityFrom, "PayMoreCountsActivity")) {
            String ticketJsonArray = ticketJson;
            Log.d("MyTicketActivity", "ticketJsonArray = " + ticketJsonArray);
            if (!TextUtils.isEmpty(ticketJsonArray)) {
                TicketResponse responseBean = new TicketResponse();
                try {
                    JSONArray array = new JSONArray(ticketJsonArray);
                    List<TicketBean> tickets = new ArrayList<TicketBean>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.optJSONObject(i);
                        TicketBean bean = new TicketBean();
                        bean.setCanUse(o.optBoolean("canUse", false));
                        bean.setTicketId(o.optString("ticketId", ""));
                        bean.setTicketType(o.optInt("ticketType"));
                        bean.setOrderType(o.optInt("orderType", -1));
                        bean.setTicketDiscount(o.optInt("ticketDiscount", 10));
                        bean.setFixedPrice((float)o.optDouble("fixedPrice"));
                        bean.setFullPrice((float)o.optDouble("fullPrice"));
                        bean.setReducePrice((float)o.optDouble("reducePrice"));
                        bean.setExperienceDays(o.optInt("experienceDays"));
                        bean.setTicketStartTime(o.optLong("ticketStartTime"));
                        bean.setTicketEndTime(o.optLong("ticketEndTime"));
                        bean.setTicketText(o.optString("ticketText"));
                        bean.setRid(o.optInt("rid"));

                        JSONArray orderIdList = o.optJSONArray("orderIdList");
                        Log.d("MyTicketActivity", "orderIdList = " + orderIdList);
                        if (orderIdList != null) {
                            for (int j = 0; j < orderIdList.length(); j++) {
                                String e = orderIdList.optString(j);
                                Log.d("MyTicketActivity", "e = " + e);
                                bean.getOrderIdList().add(e);
                            }
                        }

                        tickets.add(bean);
                    }

                    responseBean.setTickets(tickets);
                    handleResponse(responseBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static hand-off so the next launch does not show tickets left over from this
        // one.
        ticketJson = null;
        if (loadingDialogManager != null) {
            // Dismisses a loading dialog still open when the page closes, such as one waiting on
            // requestTickets.
            loadingDialogManager.dismiss();
        }
    }

    @Override
    protected void onResume() {
        if (ScreenChecker.isSpecialScreen()) {
            setLightStatusBar(false);
            setStatusBarDrawable(mContext, getResources().getDrawable(R.color.button_bg_nomal));
        }
        super.onResume();
        Log.d("MyTicketActivity", "onResume");
        boolean loginStatus = LoginChecker.getInstance().isLoggedIn(mContext);
        // On the PayMoreCountsActivity path the list came from ticketJson, so the server is
        // queried only after a return from login with the user now logged in. Every other entry
        // reloads on each resume, including the first.
        if (TextUtils.equals(activityFrom, "PayMoreCountsActivity")) {
            if (pendingLoginReturn) {
                pendingLoginReturn = false;
                if (loginStatus) {
                    loadingDialogManager.init(mContext);
                    loadingDialogManager.show("loading3");
                    requestTickets();
                }
            }
        } else {
            loadingDialogManager.init(mContext);
            loadingDialogManager.show("loading3");
            requestTickets();
        }

        // A login dialog left open before going to LoginActivity is closed when the page comes
        // back.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // The back and join buttons are looked up through ViewFinder with 1 and 2, the same values
        // onClick parses from view tags.
        ViewFinder finder = ViewFinder.getInstance(mContext);
        backButton = (ImageView) finder.findView(rootView, R.id.iv_back, 1);
        backButton.setOnClickListener(this);
        FrameLayout topView = (FrameLayout) findViewById(R.id.ticket_layout);
        if (ScreenChecker.isSpecialScreen()) {
            topView.setBackgroundResource(R.color.color_f2f2f2);
            findViewById(R.id.top).setBackgroundResource(R.color.button_bg_nomal);
        }

        emptyView = findViewById(R.id.ll_no_info);
        ticketListView = (ListView) findViewById(R.id.lv_ticket);
        joinButton = finder.findView(rootView, R.id.tv_join_for_ticket, 2);
        joinButton.setOnClickListener(this);
    }

    /**
     * The join button appears only while the activity has not yet ended and has a URL. Due 2000
     * with server 1500 gives 500, so it shows if activityUrl is non-empty; due 1500 gives 0 and
     * leaves it hidden.
     */
    private void handleResponse(TicketResponse responseBean) {
        if (responseBean != null) {
            activityUrl = responseBean.getActivityUrl();
            serverTime = responseBean.getServerCurrentTime();
            long diffTime = responseBean.getActivityDueTime() - serverTime;
            if (diffTime > 0 && !TextUtils.isEmpty(activityUrl) && joinButton != null) {
                joinButton.setVisibility(View.VISIBLE);
            }

            showTickets(responseBean.getTickets());
        }
    }

    /**
     * Called from onItemClick for ticket type 4. On success or on failure the list is fetched
     * again, so it shows the server's current state.
     */
    private void claimFreeTicket(TicketBean ticketBean) {
        Log.d("MyTicketActivity", "freeExpericence: " + ticketBean.toString());
        boolean hasNet = PhoneInfoUser.isNetworkAvailable(mContext);
        // Without a network the loading dialog is dismissed and a toast is shown; no request is
        // made.
        if (!hasNet) {
            loadingDialogManager.dismiss();
            ToastUtil.show(mContext, mContext.getString(R.string.no_internet));
            return;
        }

        loadingDialogManager.init(mContext);
        loadingDialogManager.show("loading3");

        TicketManager.getInstance().useFreeTicket(mContext, ticketBean, new VipCallback() {
            @Override
            public void onSuccess() {
                requestTickets();
            }

            @Override
            public void onFailure() {
                requestTickets();
            }
        });
    }

    /**
     * Sorts the list in place by TicketBean's own ordering and builds a fresh adapter on each
     * call. A null or empty list changes nothing here; the requestTickets callback shows the empty
     * view instead.
     */
    private void showTickets(List<TicketBean> ticketBeanList) {
        if (ticketBeanList != null && ticketBeanList.size() > 0) {
            Collections.sort(ticketBeanList);
            if (ticketListView != null) {
                ticketListView.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }

            ticketAdapter = new TicketAdapter(mContext, ticketBeanList);
            ticketAdapter.setOnItemClickListener(MyTicketActivity.this);
            ticketAdapter.setServerTime(serverTime);
            if (ticketListView != null) {
                ticketListView.setAdapter(ticketAdapter);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The view's tag must parse as an integer: 1 closes the page, 2 runs the join flow, and
        // any other value is ignored.
        switch (Integer.parseInt(v.getTag().toString())) {
            case 1:
                finish();
                break;
            case 2:
                onJoinClick();
                break;
        }
    }

    /**
     * Without login, a dialog offers to log in. Otherwise activityUrl is passed to brb95gf87veoy
     * as "click_url" with from "MyTicket", and this page finishes.
     */
    private void onJoinClick() {
        boolean loginStatus = LoginChecker.getInstance().isLoggedIn(mContext);
        if (!loginStatus) {
            showLoginDialog(mContext.getString(R.string.login_for_ticket));
        } else {
            AdStatistics.getInstance().newEvent()
                    .setPageId(105)
                    .setAreaId(2)
                    .markClicked()
                    .send(mContext);

            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.dualaid.sxn27ddi.brb95gf87veoy"));
            intent.putExtra("click_url", activityUrl);
            intent.putExtra("from", "MyTicket");
            startActivity(intent);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            finish();

        }
    }

    /**
     * Must be called before this activity starts for the PayMoreCountsActivity path to show
     * anything; onDestroy clears the value.
     */
    public static void setTicketJson(String strJson) {
        ticketJson = strJson;
    }

    /**
     * Builds a login prompt that ignores touches outside it; cancel and the back key close the
     * whole page rather than just the dialog.
     */
    private void showLoginDialog(String hint) {
        String rightText = mContext.getString(R.string.user_login);
        String leftText = mContext.getString(R.string.dialog_cancel);
        loginDialog = DialogHelper.createDialog(mContext, hint, false, leftText, rightText, new DialogHelper.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                closePage();
            }

            @Override
            public void onClickRight(Dialog dialog) {
                // Login starts only while the dialog is still showing; pendingLoginReturn then
                // lets onResume reload the list after the user returns.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();

                    returningFromLogin = true;
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    pendingLoginReturn = true;
                }
            }
        });
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back event is handled, and repeats from a held key fall through
                // as unhandled; returning true stops the dialog's own back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    loginDialog.dismiss();
                    closePage();

                    return true;
                }

                return false;
            }
        });
        if (loginDialog != null && !loginDialog.isShowing()) {
            loginDialog.show();
        }
    }

    /**
     * Normalises server strings before numeric parsing: "" or "null" become "0", while "15" stays
     * "15". A value such as "abc" passes through and fails in the caller's parse.
     */
    private static String checkEmptySafe(String strValue) {
        Log.d("MyTicketActivity", "checkEmptySafe: strValue=" + strValue);
        if (!TextUtils.isEmpty(strValue) && !TextUtils.equals("null", strValue)) {
            return strValue;
        } else {
            return "0";
        }
    }

    /**
     * Fetches the ticket list. Parameters are built from the "USERINFO" preferences, encoded with
     * ParamEncoder and posted to MY_TICKET_URL. The reply is AES-decrypted with CommonData.AESKey
     * and parsed. Callers show the loading dialog first, and every outcome below dismisses it.
     */
    private void requestTickets() {
        boolean hasNet = PhoneInfoUser.isNetworkAvailable(mContext);
        if (!hasNet) {
            loadingDialogManager.dismiss();
            ToastUtil.show(mContext, mContext.getString(R.string.no_internet));
            return;
        }

        SharedPreferences sharedPrefrences = getSharedPreferences("USERINFO", MODE_PRIVATE);

        String requestParams = RequestParamsBuilder.getInstance().buildTicketParams(sharedPrefrences, mContext);
        DebugLogger.debug("MyTicketActivity", "requestParams = " + requestParams);
        // An empty parameter string is reported as a server error and no request is sent.
        if (TextUtils.isEmpty(requestParams)) {
            loadingDialogManager.dismiss();
            ToastUtil.show(mContext, mContext.getString(R.string.server_exception));
            return;
        }

        String content = ParamEncoder.encode(requestParams);
        DebugLogger.debug("MyTicketActivity", "content = " + content);

        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, content, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String str) {
                loadingDialogManager.dismiss();

                Log.d("MyTicketActivity", "response = " + str);
                if (!TextUtils.isEmpty(str)) {
                    try {
                        String result = AesDecryptor.decrypt(str, CommonData.AESKey, "utf-8");
                        DebugLogger.debug("MyTicketActivity", "content = " + result);

                        if (!TextUtils.isEmpty(result)) {
                            TicketResponse responseBean = parseResponse(result);
                            DebugLogger.debug("MyTicketActivity", "responseBean = " + responseBean);
                            // A null parse result or an empty list clears any existing adapter and
                            // switches to the empty view. Only a non-empty list reaches
                            // handleResponse, so the join button is left as it was in this case.
                            if (responseBean == null || responseBean.getTickets() == null || responseBean.getTickets().size() == 0) {
                                if (ticketAdapter != null) {
                                    ticketAdapter.setTickets(new ArrayList<TicketBean>());
                                    ticketAdapter.notifyDataSetChanged();
                                }

                                if (ticketListView != null) {
                                    ticketListView.setVisibility(View.GONE);
                                }

                                if (emptyView != null) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                                return;
                            }

                            Log.d("MyTicketActivity", "tickets size = " + responseBean.getTickets().size());
                            handleResponse(responseBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("MyTicketActivity", "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.d("MyTicketActivity", "onfalied = " + errorMsg);
                loadingDialogManager.dismiss();
                ToastUtil.show(mContext, mContext.getString(R.string.server_exception));
            }
        });
    }

    /**
     * Finishes with no enter animation and a slide-right exit; back presses and the login dialog's
     * cancel also close the page through here.
     */
    private void closePage() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Handles a ticket tap in stages. First comes a statistics event for flash-sale orders, then a
     * login check, then a match of rid against the user id. Last, the ticket is returned to
     * PayMoreCountsActivity, claimed for free if it is type 4, or sent to a pay page. An expired
     * ticket is ignored at either of the two stages that re-read it.
     */
    @Override
    public void onItemClick(int position) {
        boolean loginStatus = LoginChecker.getInstance().isLoggedIn(mContext);

        if (ticketAdapter != null) {
            TicketBean ticketBean = (TicketBean) ticketAdapter.getTickets().get(position);
            // A ticket is expired when its end time is at or before serverTime: end 1000 with
            // server 1000 gives 0, so the tap is ignored.
            boolean expire = (ticketBean.getTicketEndTime() - serverTime) <= 0;
            if (expire) {
                return;
            }

            if (TicketBean.isFlashSaleOrder(ticketBean.getOrderType())) {
                //统计一元抢购点击优惠券或试用券的情况
                int id = 0;
                // Statistics location id is 7 when logged out, 8 when logged in after opening the
                // login page from here, and 9 otherwise. One of these is always chosen, so id is
                // always above 0.
                if (loginStatus) {
                    if (returningFromLogin) {
                        id = 8;
                    } else {
                        id = 9;
                    }
                } else {
                    id = 7;
                }

                if (id > 0) {
                    AdStatistics.getInstance().newEvent()
                            .setPageName("一元抢购点击优惠券或试用券")
                            .setAreaId(57000)
                            .setLocationId(id)
                            .setItemType(ticketBean.getTicketType())
                            .actionShow()
                            .setExtraInfo("" + ticketBean.getTicketId())
                            .post(mContext);
                }
            }
        }

        // The statistics event above is still sent when the login dialog then takes over.
        if (!loginStatus) {
            showLoginDialog(mContext.getString(R.string.login_for_see_ticket));
            return;
        }

        if (ticketAdapter != null) {
            final TicketBean ticketBean = (TicketBean) ticketAdapter.getTickets().get(position);
            boolean expire = (ticketBean.getTicketEndTime() - serverTime) <= 0;
            if (expire) {
                return;
            }

            int ticketId = ticketBean.getRid();
            final String bindUserId = LoginChecker.getInstance().getUserId(mContext);
            Log.d("MyTicketActivity", "onItemClick: " + ticketId + ", " + bindUserId);
            // The ticket's rid must equal the current user id as text, for example rid 42 against
            // user id "42". Otherwise a toast is shown and nothing else happens.
            if (!bindUserId.equals("" + ticketId)) {
                ToastUtil.show(mContext, mContext.getString(R.string.bind_ticket_only_once_for_one_persion));
                return;
            }

            Intent resultIntent = new Intent();
            // The same intent carries the ticket either back to the caller as a result or forward
            // to the pay page below.
            resultIntent.putExtra("ticketBean", ticketBean);
            Log.d("MyTicketActivity", "mActivityFrom = " + activityFrom);

            // When opened from PayMoreCountsActivity, the ticket is returned with RESULT_OK
            // instead of starting a payment.
            if (TextUtils.equals(activityFrom, "PayMoreCountsActivity")) {
                setResult(RESULT_OK, resultIntent);
                closePage();
            } else {
                // Type 4 is claimed in place through claimFreeTicket; every other type goes to
                // payment.
                if (ticketBean.getTicketType() != 4) {
                    //统计点击
                    Analytics.getInstance().setPayStep(mContext, 2);
                    Analytics.getInstance().setEntrance(mContext, 29);

                    AdStatistics.getInstance().newEvent()
                            .setPageName("优惠券界面入口")
                            .setAreaId(64000)
                            .setLocationId(29)
                            .actionClick()
                            .post(mContext);

                    // PayUtil settings choose the pay target: tab 2 of MainActivity,
                    // NewPayVipActivity named by class string, or PayVipActivity.
                    if(PayUtil.isPayInMainTab(mContext)){
                        resultIntent.setComponent(new ComponentName( mContext, MainActivity.class));
                        resultIntent.putExtra("tab_type", 2);
                    }else {
                        if (PayUtil.useNewPayPage(mContext)) {
                            resultIntent.setComponent(new ComponentName( mContext, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
                        } else {
                            resultIntent.setComponent(new ComponentName( mContext, PayVipActivity.class));
                        }
                    }

                    resultIntent.putExtra("from", "MyTicketActivity");
                    startActivity(resultIntent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    finish();
                } else {
                    claimFreeTicket(ticketBean);
                }
            }
        }
    }

    /**
     * Sends the back key through closePage so it uses the same exit animation.
     */
    @Override
    public void onBackPressed() {
        closePage();
    }
}
