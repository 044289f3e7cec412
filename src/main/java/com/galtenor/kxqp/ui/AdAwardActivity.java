/*
 * Runs an ad-reward screen where clicking a native ad earns points that the user later claims as
 * VIP days. onCreate binds the views and paints them from cached award data. It then asks the
 * server for fresh award info and starts loading a native ad from an ad factory. Each server reply
 * (info, ad click, claim) is URL-decoded and stored under the same preference key, and
 * refreshViews reloads AwardData from it and repaints, so that stored entry is the state all paths
 * share. Ad clicks post an award request and schedule a new ad; the claim button posts a claim
 * and, when received days grow, runs VipRequester.
 */
package com.galtenor.kxqp.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.spush.NotificationChannels;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.common.AwardData;
import com.mibelor.dualaid.util.AdStatistics;
import com.mibelor.dualaid.shortcut.BaseActivity;
import com.mibelor.dualaid.account.HttpClient;
import com.mibelor.dualaid.common.ImageViewTarget;
import com.mibelor.dualaid.account.LoadingDialog;
import com.mibelor.dualaid.account.LoginActivity;
import com.mibelor.dualaid.sxn27ddi.LoginChecker;
import com.mibelor.dualaid.sxn27ddi.ParamEncoder;
import com.mibelor.dualaid.util.SpUtil;
import com.mibelor.dualaid.sxn27ddi.ToastUtil;
import com.mibelor.dualaid.common.VipRequester;
import com.galtenor.kxqp.util.ResUtil;
import com.android.app.content.avds.AvdCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.galtenor.kxqp.core.callback.VipCallback;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ImageLoaderUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.TimeZone;

public class AdAwardActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AdAwardActivity";

    private Context context;
    private ImageView getVipImage;
    private View backView;
    private View rulesView;
    private TextView pendingVipText;
    private TextView receivedVipText;
    private View getVipButton;
    /**
     * Mirrors the last value passed to setGetVipButtonState; onClick reads this flag instead of
     * re-checking the pending count.
     */
    private boolean canGetVip;
    /**
     * Time of the last accepted onClick; any click within 500 ms of it is dropped.
     */
    private long lastClickTime;
    private LoadingDialog loadingDialog;
    private View watchVideosView;
    /**
     * Set true only after requestAwardInfo stores a non-empty decoded reply.
     */
    private boolean hasServerInfo;
    private RelativeLayout adBannerLayout;
    /**
     * Reset to 0 on every successful load; loading stops once the count reaches 10.
     */
    private int adRetryCount; //加载广告出错，尝试次数
    private TextView bannerTitle;
    /**
     * Kept apart from lastClickTime so ad clicks and screen buttons are throttled independently.
     */
    private long lastAdClickTime;
    private ImageView logoView;
    /**
     * Obtained in onCreate and destroyed in onDestroy; stays null if onCreate stopped before
     * getting it.
     */
    private NativeAvd nativeAd;
    private ImageView adBgImage;
    private TextView rulesText;

    /**
     * The no-argument Handler binds to the Looper of the thread building the activity, so
     * runnables posted here (ad reload, dismissing the loading dialog) run on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int outCurrency = msg.what;
        }
    };

    /**
     * 获取时区名称
     *
     * @return NDT 或者 EDT等
     */
    public static String getTimeZoneName() {
        // Passing false asks for the standard-time abbreviation of the default zone, so a
        // daylight-saving period is not reflected; onCreate only logs it.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 开始加载广告
     */
    private void loadNativeAd(final NativeAvd ad) {
        // Every attempt, including error retries and the reload after a click, is first reported
        // as an ad request.
        reportAdRequest();
        ad.applyNativeAd(context, new AvdCallBack() {
            @Override
            public void onAdLoaded(ViewGroup adView, Avds_TongjiData tongjiData) {
                Log.d(TAG, "onAdLoaded: ");
                // A success clears the error budget, so later failures get a fresh ten attempts.
                adRetryCount = 0;
                if (adBannerLayout != null) {
                    // Clearing first means only the newest ad is ever shown in the banner.
                    if (adBannerLayout.getChildCount() > 0) {
                        //防止外层重复显示
                        adBannerLayout.removeAllViews();
                    }
                    // Hides the ad view's own ad_but child when it has one.
                    if (adView != null) {
                        View ad_but = adView.findViewById(R.id.ad_but);
                        if (ad_but != null) {
                            ad_but.setVisibility(View.GONE);
                        }
                    }
                    //将广告添加到外层。
                    adBannerLayout.addView(adView);
                    // The show callback and show statistic are sent only when the ad was attached,
                    // i.e. when adBannerLayout exists.
                    if (ad != null) {
                        ad.whenShow();
                        AdStatistics.getInstance().builder().setPosition(140).setType(1).reportShow().send(context);
                    }
                }

                if (logoView != null) {
                    logoView.setVisibility(View.VISIBLE);
                }
                if (watchVideosView != null) {
                    // watchVideosView gets no click listener in bindViews; it is handed to the ad
                    // here instead.
                    ad.registerForViewInteraction(watchVideosView, null);
                }

                if (bannerTitle != null) {
                    bannerTitle.setVisibility(View.VISIBLE);
                    String ad_title = ad.getAd_title();
                    // Falls back to a localized default title when the ad has none.
                    if (!TextUtils.isEmpty(ad_title)) {
                        bannerTitle.setText(ad_title);
                    } else {
                        bannerTitle.setText(ResUtil.getString(context, "ic_ad_baidu"));
                    }
                }
            }

            @Override
            public void onAdclick(Avds_TongjiData tongjiData) {
                Log.d(TAG, "onAdclick: ");
                // An offline click only shows a toast; it is not throttled, reported or counted,
                // and lastAdClickTime is left unchanged.
                if (!PhoneInfoUser.isNetworkConnected(context)) {
                    String message = ResUtil.getString(context, "network_unavailable");
                    ToastUtil.show(context, message);
                    return;
                }

                long now = System.currentTimeMillis();
                // Example: accepted click at 10000 ms, next at 10300 ms gives 300 < 500, so the
                // second is ignored; one at 10600 ms passes.
                if ((Math.abs(now - lastAdClickTime)) < 500) {
                    //防止快速点击
                    return;
                }
                lastAdClickTime = now;
                AdStatistics.getInstance().builder().setPosition(140).setType(1).reportClick().send(context);
                // A new ad is requested one second after every accepted click, even when the daily
                // limit below stops the award.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNativeAd(ad);
                    }
                }, 1000);

                // The limit is checked after the click is reported and the reload scheduled, so
                // clicks past it still count as ad clicks but send no award request. Example:
                // todayCount 5, dailyLimit 5 returns here.
                int todayCount = AwardData.getTodayCount(context);
                int dailyLimit = AwardData.getDailyLimit(context);
                if (todayCount >= dailyLimit) {
                    //本日已经达到加积分上限。
                    return;
                }

                // "1" is the action sent for an ad click; requestAwardInfo sends "3" and the claim
                // button "2".
                String params = AwardData.buildParams(context, "1");
                String encode = ParamEncoder.encode(params);
                showLoading();
                HttpClient.getInstance().post(CommonData.AD_AWARD_URL, encode, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        // Dismissed before any early return so an empty reply does not leave the
                        // dialog up.
                        dismissLoading();
                        Log.d(TAG, "onSuccess: " + data);
                        if (TextUtils.isEmpty(data)) {
                            return;
                        }
                        String decode = "";
                        // A decode failure leaves decode empty, which the next check treats like
                        // an empty reply.
                        try {
                            decode = URLDecoder.decode(data, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "onSuccess: decode = " + decode);
                        if (TextUtils.isEmpty(decode)) {
                            return;
                        }
                        // Overwrites the cached server info; refreshViews then rebuilds every
                        // counter from it.
                        SpUtil.put(context, "gdt_splash", "server_info", decode);
                        refreshViews();
                    }

                    @Override
                    public void onFailed(String data) {
                        Log.d(TAG, "onFailed: " + data);
                        // Skips toast and dialog work once the activity is gone or finishing.
                        if (context == null || isFinishing()) {
                            return;
                        }
                        dismissLoading();
                        String networkError = ResUtil.getString(context, "network_error");
                        ToastUtil.show(context, networkError);
                    }
                });
            }

            @Override
            public void onError(String message, int code) {
                Log.d(TAG, "onError: " + message);
                // Any other message counts toward the limit and the ad is retried at once while
                // the count is below 10; after the tenth counted error loading stops.
                if (!TextUtils.equals(message, "has repeat imgUrl")) {
                    //这个错误不算在加载失败重试的次数里
                    adRetryCount++;
                }
                if (adRetryCount < 10) {
                    loadNativeAd(ad);
                } else {
                    Log.d(TAG, "onError: tryCount >= 10");
                }
            }
        });
    }

    /**
     * Fetches the award state with action "3". Unlike the click and claim paths, an empty reply or
     * a network failure shows an error toast and closes the screen.
     */
    private void requestAwardInfo() {
        String params = AwardData.buildParams(context, "3");
        Log.d(TAG, "toServer: params = " + params);
        String encode = ParamEncoder.encode(params);
        showLoading();
        HttpClient.getInstance().post(CommonData.AD_AWARD_URL, encode, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String data) {
                dismissLoading();
                Log.d(TAG, "onSuccess: " + data);
                if (TextUtils.isEmpty(data)) {
                    showRequestError();
                    return;
                }
                String decode = "";
                try {
                    decode = URLDecoder.decode(data, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "onSuccess: decode = " + decode);
                // A reply that decodes to empty returns quietly, without the toast used for an
                // empty raw reply.
                if (TextUtils.isEmpty(decode)) {
                    return;
                }
                hasServerInfo = true;
                SpUtil.put(context, "gdt_splash", "server_info", decode);
                refreshViews();
            }

            @Override
            public void onFailed(String data) {
                Log.d(TAG, "onFailed: " + data);
                dismissLoading();
                showRequestError();
            }
        });
    }


    /**
     * The view stays clickable in both states, so taps on the disabled button still reach onClick,
     * which then explains why nothing can be claimed.
     */
    private void setGetVipButtonState(boolean state) {
        canGetVip = state;
        if (state) {
            getVipButton.setBackgroundResource(R.drawable.user_button_bg_selector);
        } else {
            getVipButton.setBackgroundResource(R.drawable.user_button_bg_disable);
        }
    }

    /**
     * Used when award info, the ad factory or the ad itself can't be obtained; the screen closes
     * after the toast.
     */
    private void showRequestError() {
        ToastUtil.show(context, ResUtil.getString(context, "pay_over_exception4"));
        closeWithAnimation();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The dialog is created once and reused; attach and the message are applied on every call.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create();
        }
        loadingDialog.attach(context);
        loadingDialog.setMessage(ResUtil.getString(context, "loading"));
    }

    /**
     * Called from onCreate before the server replies, so cached values show first, and again after
     * each successful reply.
     */
    private void refreshViews() {
        AwardData.refresh(context);
        int pendingCount = AwardData.getPendingCount(context);
        int todayCount = AwardData.getTodayCount(context);
        int dailyLimit = AwardData.getDailyLimit(context);
        int totalLimit = AwardData.getTotalLimit(context);
        pendingVipText.setTextColor(ResUtil.getColor(context, "color_999999"));
        if (pendingVipText != null) {
            // With nothing pending there are three cases. Example: totalLimit 30, todayCount 4
            // shows 26 in red; todayCount 30 with dailyLimit 30 shows the over-for-today text;
            // todayCount 30 with dailyLimit 40 shows 10. The second format argument is always 1.
            if (pendingCount <= 0) {
                //没有待领取的VIP，需要看广告
                if (todayCount < totalLimit) {
                    //未达到规定总上限
                    pendingVipText.setText(Html.fromHtml(String.format(ResUtil.getString(context, "rules_get_vip"), "<font color='#ed2c59'>" + (totalLimit - todayCount) + "</font>", 1)));
                } else if (todayCount >= dailyLimit) {
                    //今日上限已到
                    pendingVipText.setText(ResUtil.getString(context, "today_get_vip_is_over"));
                } else {
                    pendingVipText.setText(Html.fromHtml(String.format(ResUtil.getString(context, "rules_get_vip"), "<font color='#ed2c59'>" + (dailyLimit - todayCount) + "</font>", 1)));
                }
            } else {
                //有等待领取的VIP，现在可以领取
                pendingVipText.setText(ResUtil.getString(context, "can_get_vip"));
            }
        }
        if (receivedVipText != null) {
            // Formatted straight into the received-days string, so 0 is shown as is.
            int dayCount = AwardData.getReceivedDays(context);
            receivedVipText.setText(String.format(ResUtil.getString(context, "recevied_vip_days"), dayCount));
        }
        if (getVipButton != null) {
            // Enabled exactly when at least one award is pending.
            if (pendingCount > 0) {
                setGetVipButtonState(true);
            } else {
                setGetVipButtonState(false);
            }
        }

        if (getVipImage != null) {
            String bannerImageUrl = AwardData.getBannerImageUrl(context);
            // Images change only when a URL is present, so an empty URL keeps whatever is already
            // shown.
            if (!TextUtils.isEmpty(bannerImageUrl)) {
                ImageLoaderUtil.displayImage(context, bannerImageUrl, getVipImage, null, 0, 0, 0);
            }
        }

        if (adBgImage != null) {
            String bgImageUrl = AwardData.getBgImageUrl(context);
            if (!TextUtils.isEmpty(bgImageUrl)) {
                // The background view is made visible only once a URL exists.
                adBgImage.setVisibility(View.VISIBLE);
                ImageLoaderUtil.displayImageBg(context, bgImageUrl, new ImageViewTarget(adBgImage), null, 0, 0, 0, false);
            }
        }

        if (rulesText != null) {
            String rulesTextStr = AwardData.getRulesText(context);
            // An empty rules string leaves the layout's text in place.
            if (!TextUtils.isEmpty(rulesTextStr)) {
                rulesText.setText(rulesTextStr);
            }
        }
    }

    /**
     * Each id is checked against 0 before lookup. Views that get a tag and this listener are
     * routed through onClick by that tag, and the claim button starts disabled until refreshViews
     * decides.
     */
    private void bindViews() {
        int viewId = R.id.iv_get_vip;
        if (viewId != 0) {
            getVipImage = findViewById(viewId);
        }
        viewId = R.id.iv_back;
        if (viewId != 0) {
            backView = findViewById(viewId);
            backView.setTag(TAG_BACK);
            backView.setOnClickListener(this);
        }
        viewId = R.id.ll_rules;
        if (viewId != 0) {
            rulesView = findViewById(viewId);
            rulesView.setTag(TAG_RULES);
            rulesView.setOnClickListener(this);
        }
        viewId = R.id.tv_pending_vip;
        if (viewId != 0) {
            pendingVipText = findViewById(viewId);
        }
        viewId = R.id.tv_received_vip;
        if (viewId != 0) {
            receivedVipText = findViewById(viewId);
        }
        viewId = R.id.tv_get_vip;
        if (viewId != 0) {
            getVipButton = findViewById(viewId);
            getVipButton.setTag(TAG_BUTTON_GET_VIP);
            getVipButton.setOnClickListener(this);
            setGetVipButtonState(false);
        }
        viewId = R.id.rl_watch_videos;
        if (viewId != 0) {
            watchVideosView = findViewById(viewId);
            watchVideosView.setTag(TAG_RL_WATCH_VIDEOS);
        }
        viewId = R.id.iv_ad_banner;
        if (viewId != 0) {
            adBannerLayout = findViewById(viewId);
        }
        viewId = R.id.tv_banner_title;
        if (viewId != 0) {
            bannerTitle = findViewById(viewId);
        }
        viewId = R.id.iv_logo;
        if (viewId != 0) {
            logoView = findViewById(viewId);
        }
        viewId = R.id.iv_ad_bg;
        if (viewId != 0) {
            adBgImage = findViewById(viewId);
        }
        viewId = R.id.tv_rules;
        if (viewId != 0) {
            rulesText = findViewById(viewId);
        }
    }

    //广告-请求统计
    private void reportAdRequest() {
        // Shares position 140 and type 1 with the show and click statistics in loadNativeAd.
        AdStatistics.getInstance().builder().setPosition(140).setType(1).reportRequest().send(context);
    }

    private void closeWithAnimation() {
        // Finishes and swaps the default exit transition for zoom_out with no enter animation;
        // used by the back view, the back key and the error paths.
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    /**
     * 显示规则对话框
     */
    private Dialog showRulesDialog() {
        // Returns null without showing anything when the layout can't be inflated or the activity
        // is finishing; otherwise returns the dialog it showed.
        View contentView = ResUtil.inflateView(context, "dialog_custom_admob_award_ly");
        if (contentView == null) {
            return null;
        }
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // The cast holds because onCreate sets context to this activity.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.d(TAG, "activity is finish");
            return null;
        }
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width, height of its content, centred on screen.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        // The close view dismisses the dialog only while it is still showing.
        View root = dialog.findViewById(R.id.fl_close);
        if (root != null) {
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }

        TextView textView = dialog.findViewById(R.id.tv_content);
        // Shows the same rules text refreshViews uses, read fresh from AwardData.
        textView.setText(AwardData.getRulesText(context));

        if (!dialog.isShowing()) {
            dialog.show();
        }
        return dialog;
    }

    @Override
    public void onBackPressed() {
        closeWithAnimation();
    }

    /**
     * Set as view tags in bindViews and matched in onClick's switch.
     */
    private static final int TAG_BACK = 101;
    private static final int TAG_RULES = 102;
    private static final int TAG_BUTTON_GET_VIP = 103;
    private static final int TAG_RL_WATCH_VIDEOS = 104;

    @Override
    public void onClick(View view) {
        // The tag is parsed from its string form, so every view routed here must carry one of the
        // TAG_ constants; it is read before the throttle check.
        Integer tag = Integer.valueOf(view.getTag().toString());

        long now = System.currentTimeMillis();
        // Uses <= where ad clicks use <, so a click exactly 500 ms after the last one is dropped
        // here but would pass there.
        if ((Math.abs(now - lastClickTime)) <= 500) {
            //防止快速点击
            return;
        }
        // Recorded only for clicks that passed the throttle.
        lastClickTime = System.currentTimeMillis();

        switch (tag) {
            case TAG_BACK:
                closeWithAnimation();
                break;
            case TAG_RULES:
                showRulesDialog();
                break;
            case TAG_BUTTON_GET_VIP: {
                int pendingCount = AwardData.getPendingCount(context);
                int todayCount = AwardData.getTodayCount(context);
                int dailyLimit = AwardData.getDailyLimit(context);
                Log.d(TAG, "onClick: TAG_BUTTON_GET_VIP " + canGetVip + ", " + pendingCount + ", " + todayCount + ", " + dailyLimit);
                if (canGetVip) {
                    // A logged-out user is sent to the login screen with no claim request; the
                    // slide transition is applied only when both animation ids are non-zero.
                    if (!LoginChecker.getInstance().isLoggedIn(context)) {
                        //未登录
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        if (R.anim.slide_left_in != 0 && R.anim.slide_left_out != 0) {
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                        return;
                    }
                    //用户领取积分
                    String params = AwardData.buildParams(context, "2");
                    String encode = ParamEncoder.encode(params);
                    // Read before the request so the difference after refresh shows how many days
                    // this claim added.
                    final int oldDays = AwardData.getReceivedDays(context);
                    showLoading();
                    HttpClient.getInstance().post(CommonData.AD_AWARD_URL, encode, new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(String data) {
                            dismissLoading();
                            Log.d(TAG, "onSuccess: " + data);
                            if (TextUtils.isEmpty(data)) {
                                return;
                            }
                            String decode = "";
                            try {
                                decode = URLDecoder.decode(data, "utf-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "onSuccess: decode = " + decode);
                            if (TextUtils.isEmpty(decode)) {
                                return;
                            }
                            SpUtil.put(context, "gdt_splash", "server_info", decode);
                            // The cache is refreshed here so the new day count can be read before
                            // refreshViews runs.
                            AwardData.refresh(context);
                            int newDays = AwardData.getReceivedDays(context);
                            Log.d(TAG, "onSuccess: " + oldDays + ", " + newDays);
                            // Example: oldDays 3, newDays 5 gives 2, so the VIP request runs and
                            // the toast reports 2; equal counts show no toast.
                            final int diffDays = newDays - oldDays;
                            Log.d(TAG, "onSuccess: diffDays = " + diffDays);
                            if (diffDays > 0) {
                                VipRequester vipRequester = new VipRequester();
                                // Both callbacks show the same toast and post the dialog dismissal
                                // to the main-thread handler.
                                vipRequester.request(context, new VipCallback() {
                                    @Override
                                    public void onSuccess() {
                                        ToastUtil.show(context, String.format(ResUtil.getString(context, "get_vip_count"), diffDays));
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResult(boolean showTimeout, boolean vip) {
                                        ToastUtil.show(context, String.format(ResUtil.getString(context, "get_vip_count"), diffDays));
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissLoading();
                                            }
                                        });
                                    }
                                });
                            }
                            // Runs right away, without waiting for the VIP request.
                            refreshViews();
                        }

                        @Override
                        public void onFailed(String data) {
                            dismissLoading();
                            Log.d(TAG, "onFailed: " + data);
                            ToastUtil.show(context, ResUtil.getString(context, "network_error_later"));
                        }
                    });
                } else {
                    String message;
                    // Example: pending 0, today 5, limit 5 gives please_tomorrow; today 6 or any
                    // pending award gives the generic message.
                    if (pendingCount == 0 && todayCount == dailyLimit) {
                        //可能今天已经领取过
                        message = ResUtil.getString(context, "please_tomorrow");
                    } else {
                        message = ResUtil.getString(context, "can_not_get_vip");
                    }
                    ToastUtil.show(context, message);
                }
            }
            break;
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_admob_award);
        bindViews();
        // Cached values are painted before requestAwardInfo so the screen has content while the
        // request runs.
        refreshViews();

        String pkgName = getPackageName();
        Log.d(TAG, "pkgName = " + pkgName);

        requestAwardInfo();

        // A missing factory or ad ends onCreate through showRequestError, skipping the
        // notification report below.
        AvdsFactory factory = InitFactory.getFactoryByType(context, 17);
        if (factory != null) {
            nativeAd = (NativeAvd) factory.getAD(1);
        } else {
            showRequestError();
            return;
        }
        if (nativeAd != null) {
            // Load count and award type are set before the first load starts.
            nativeAd.setAdLoadCount(5);
            nativeAd.setAwardType(true);
            loadNativeAd(nativeAd);
        } else {
            showRequestError();
            return;
        }

        Log.d(TAG, "onCreate: TimeZone = " + getTimeZoneName());

        String notification = getIntent().getStringExtra("notification");
        int position = getIntent().getIntExtra("index", 0);
        // Reports only launches from the ad-award notification with a positive index; the default
        // index 0 skips it.
        if (TextUtils.equals(notification, NotificationChannels.AD_AWARD_NOTIFICATION) && position > 0) {
            GameUtil.reportNotificationClick(context, notification, position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is null here when onCreate exited before obtaining it.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Log.d(TAG, "onPointerCaptureChanged: hasCapture = " + hasCapture);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sends this package-prefixed action on every stop, including when the screen is closed.
        sendBroadcast(new Intent(getPackageName() + ".action.refresh.ad_award"));
    }

}
