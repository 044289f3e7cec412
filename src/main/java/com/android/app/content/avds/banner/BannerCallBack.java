/*
 * Turns ad-platform callbacks for one banner request into slot setup, on-screen display and
 * analytics events. onHandle moves each action to the main thread, and handleAction forwards a
 * mapped code to the parallel callback, records a test stat and sends tracker and BI reports for
 * that action. Action 102 fills the page's CarouselElement, shows it either in the shared
 * container or in the session's polling layout, arms a two-second show-fail timer and starts the
 * optional shake sequence. The shake sequence runs through main-thread handler messages and a
 * window-focus listener: the shake widget is shown after the configured delay, then shrinks into a
 * small rotating icon. showFailReported is shared by the timer and action 107, so only one of them
 * ever reports.
 */
package com.android.app.content.avds.banner;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdStatisticUtil;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.apps.AdConfigCache;
import com.android.app.content.avds.bean.AdBean;
import com.android.app.content.avds.control.AdControlManager;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.android.app.content.avds.splash.SplashManager;
import com.android.app.content.avds.test.AdTestReporter;
import com.android.app.content.avds.view.banner.VideoBannerRenderViewStyle1;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.DebugReporter;
import com.mibelor.dualaid.shortcut.DensityUtil2;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.HomeKeyEventReceiver;
import com.mibelor.dualaid.shortcut.LifeCycleUtil;
import com.mibelor.dualaid.interstitial.BannerContainerManager;
import com.mibelor.dualaid.shortcut.interstitial.BannerContainerView;
import com.mibelor.dualaid.shortcut.interstitial.CarouselElement;
import com.mibelor.dualaid.interstitial.NativeAdParallelManager;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.ATFU;
import com.mibelor.dualaid.uuu.info.DAI;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.galtenor.kxqp.util.ParamBuilder;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.TouTiaoReporter;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Each instance serves a single request, identified by adBean and page. The fields below are
 * filled as actions arrive, so which ones are non-null depends on which actions have run.
 */
public class BannerCallBack extends AvdCallBackImp {
    private static final String TAG = "BannerCallBack";

    Context context;
    ParallelAdBean adBean;
    AvdParallelCallBack parallelCallBack;
    NativeAvd nativeAd;
    int page;
    /**
     * Set by the first action 103, so each instance reports at most one click.
     */
    boolean adClicked = false;
    /**
     * The view the focus listener is attached to. showShakeBanner sets it to the polling layout in
     * side or bottom layout mode, and to the shared container view otherwise.
     */
    View bannerView;
    /**
     * Set by whichever comes first, the MSG_SHOW_FAIL timer or action 107. After that, both paths
     * return early.
     */
    private boolean showFailReported;
    private final NativeAdParallelManager bannerSession;
    BannerContainerManager containerManager;
    BannerShakeViews shakeHelper;
    private ObjectAnimator rotateAnimator;
    private ShakeBean shakeBean;
    /**
     * Stays false until prepareShake finds a matching ShakeBean. It is forced back to false for ad
     * platform 101.
     */
    private boolean shakeEnabled;
    /**
     * Kept so that close, focus loss or the move animation can unregister the listener from
     * bannerView.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;
    /**
     * Rebuilt on every handleAction call with event id 182. The delayed MSG_CHECK_SHOW therefore
     * reports through the tracker built by the most recent call.
     */
    private EventTracker adTracker;

    private final String strategyType;
    /**
     * Built by action 102 and kept so that MSG_SHOW_FAIL can apply it again with a failure status.
     */
    private BiReport showReport;
    /**
     * Set only by action 102. Before that, onCloseClick sends no BI report and the deeplink check
     * receives null.
     */
    private AdBean adInfo;
    /**
     * Built in action 102 from the phone aid, an underscore and the current millisecond time, for
     * example "abc_1700000000000". The later click and platform-show reports send the same value
     * so the events can be joined.
     */
    private String uniqueAdId;

    final int MSG_SHOW_SHAKE = 1;
    final int MSG_HIDE_SHAKE = 2;
    final int MSG_CHECK_SHOW = 3;
    final int MSG_SHOW_FAIL = 4;
    /**
     * Bound to the main looper, so every shake and timer message runs on the UI thread. Shake
     * messages for a bean that is not the session's best bean are dropped: if this adBean and
     * bestBean have different hash codes, any queued copies of that message are removed and
     * nothing is shown or hidden.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Read again on every message, so the best bean can change between the time a message
            // is sent and the time it is handled.
            final ParallelAdBean bestBean = bannerSession.getBestBean();
            if (bestBean != null) {
                LogUtil.logInfo("BannerCallBack", "handleMessage: msg.what=" + msg.what + ", " + adBean.hashCode() + ", " + bestBean.hashCode());
                if (msg.what == MSG_SHOW_SHAKE || msg.what == MSG_HIDE_SHAKE) {
                    if (adBean.hashCode() != bestBean.hashCode()) {
                        removeMessages(msg.what);
                        return;
                    }
                }
            }
            if (msg.what == MSG_SHOW_SHAKE) {
                showShakeAnim();
            } else if (msg.what == MSG_HIDE_SHAKE) {
                showShakeAndMoveAnimation();
            } else if (msg.what == MSG_SHOW_FAIL) {
                Log.d(TAG, "run: AD_PLAT_SHOW_FAIL " + showFailReported + ", " + showReport);
                // Action 107 may already have set the flag; in that case the platform did report a
                // show, and the failure report is skipped.
                if (showFailReported) {
                    return;
                }
                showFailReported = true;
                // showReport is null when action 102 has not run, and then only the flag is set.
                if (showReport != null) {
                    showReport.putKey("da_ad_pull_status", "广告平台展示回调失败")
                            .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                            .apply("da_ad_event_show");
                }
            } else if (msg.what == MSG_CHECK_SHOW) {
                // Sent ten seconds after a show in shake mode when the banner was not visible or
                // not focused. It reports code 110 unless action 107 removes the message first.
                if (MJBManager.isShakeMode() && adTracker != null) {
                    EventTracker tack = adTracker.setCode(110);
                    if (adBean.getIs_now()) {
                        tack.reportNow(context.getApplicationContext());
                    } else {
                        tack.report(context.getApplicationContext());
                    }
                }
            }
        }
    };

    /**
     * Takes the session's container for the shared manager only when the manager has none yet, so
     * the first callback whose session container is a BannerContainerView sets it for all later
     * ones. strategyType is read once here and is not refreshed.
     */
    public BannerCallBack(Context context, ParallelAdBean bean, AvdParallelCallBack acb, int page, NativeAvd nativeAd, NativeAdParallelManager bannerSession) {
        containerManager = BannerContainerManager.getInstance();
        if (containerManager.bannerView == null) {
            ViewGroup bannerContainer = bannerSession.getBannerContainer();
            if (bannerContainer instanceof BannerContainerView) {
                containerManager.bannerView = (BannerContainerView) bannerContainer;
            }
        }
        this.context = context;
        adBean = bean;
        this.page = page;
        parallelCallBack = acb;
        this.nativeAd = nativeAd;
        this.bannerSession = bannerSession;
        this.shakeEnabled = false;
        this.showFailReported = false;
        this.strategyType = bannerSession.getStrategyType();
    }

    /**
     * 准备摇一摇
     */
    public void prepareShake(Map<Integer, List<ShakeBean>> shakeBeans, Map<String, Object> map) {
        if (shakeBeans == null) {
            return;
        }
        // containsKey plus the null check below also covers a key that is present but mapped to
        // null.
        if (!shakeBeans.containsKey(adBean.getAdPlat())) {
            return;
        }
        final List<ShakeBean> beansOfType = shakeBeans.get(adBean.getAdPlat());
        if (beansOfType == null) {
            return;
        }
        ShakeBean bestBean = null;
        //找到符合条件的数据
        for (ShakeBean sb : beansOfType) {
            // Beans with a null or empty pos list can never match and are skipped before contains
            // is called.
            if (sb.getPos() == null || sb.getPos().isEmpty()) {
                continue;
            }
            final boolean insert = sb.getPos().contains(7);
            if (insert && sb.checkShakeId(adBean.getAdId())) {
                bestBean = sb;
                break;
            }
        }
        if (bestBean == null) {
            return;
        }
        // A bean can match and still be rejected by the new-user check. In that case nothing is
        // enabled and map is left unchanged.
        boolean b = AdConfigUtil.checkShakeForNewUser(bestBean);
        if (!b) {
            return;
        }
        final int shakeType = bestBean.getShakeType();
        // Type 1 uses the showShake flag, so shake is on only when it equals 1. Any other type
        // needs sk_v2 to have at least three values. For example, {1, 2} leaves shake off, while
        // {1, 2, 3} turns it on.
        if (shakeType == 1) {
            this.shakeEnabled = bestBean.getShowShake() == 1;
            map.put("show_shake", bestBean.getShowShake());
        } else {
            int[] sk_v2 = bestBean.getSk_v2();
            this.shakeEnabled = !(sk_v2 == null || sk_v2.length < 3);
            map.put("shake_range", bestBean.getSk_v2());
        }
        // Platform 101 never shakes, but shakeBean is still stored below. The focus code checks
        // shakeEnabled as well, so no shake is scheduled for it.
        if (adBean.getAdPlat() == 101) {
            shakeEnabled = false;
        }
        this.shakeBean = bestBean;
    }

    /**
     * Fills the element's text slots and hooks up the close button and view interaction, then
     * shows the element in the shared container. It returns early when the element or the view is
     * null, and before registration when the view is null.
     */
    public void handleAdLoaded(final ViewGroup view, final CarouselElement carouselElement) {
        if (carouselElement == null) {
            Log.e(TAG, "onAdLoadedReal: carouselement of BannerCallBack is null");
            return;
        }
        LogUtil.logInfo(TAG, "onAdLoadedReal: carouselement.ad_source:" + carouselElement.getAd_source() + ", nativeAd = " + carouselElement.nativeAd + ", carouselement.i:" + "\" + carouselement.i);");
        // Clearing pending marks the slot as filled before any rendering is tried.
        carouselElement.pending = false;
        final String str_click = ResourceUtil2.getString(context, R.string.ad_click_see);
        String strName = str_click;
        // For app-install ads the button label is the download string; otherwise it is the
        // click-to-see string.
        if (carouselElement.nativeAd != null && carouselElement.nativeAd.isApp) {
            strName = ResourceUtil2.getString(context, R.string.ad_click_download);
        }
        if (carouselElement.nativeAd != null) {
            // Slots 0 to 3 hold the title, button label, body and logo. They are filled only when
            // the element has a native ad.
            carouselElement.texts.append(0, carouselElement.nativeAd.getAd_title());
            carouselElement.texts.append(1, strName == null ? "" : strName);
            carouselElement.texts.append(2, carouselElement.nativeAd != null ? carouselElement.nativeAd.getAd_body() : "");
            carouselElement.texts.append(3, carouselElement.nativeAd.getAdLogo());
        }

        if (view == null) {
            Log.e(TAG, "onAdLoadedReal: view is null");
            return;
        }
        setAdCloseClickListener(carouselElement);
        // Registration must happen before showAd, so the platform can track clicks on the view
        // that goes on screen.
        carouselElement.nativeAd.registerForViewInteraction(carouselElement.view, null);

        // When no container has been registered, the ad is prepared but not displayed.
        if (containerManager.bannerView != null) {
            containerManager.bannerView.showAd(carouselElement);
            containerManager.onBannerShow(context, carouselElement);
            LogUtil.logInfo(TAG, "onAdLoadedReal: carouselement:" + carouselElement.nativeAd.getAd_title());
        }
    }

    /**
     * 设置关闭广告按钮点击事件
     */
    public void setAdCloseClickListener(CarouselElement carouselElement) {
        final View root = carouselElement.view;
        Log.d(TAG, "setAdCloseClickListener: " + root);

        final View close = root.findViewById(com.qq.e.R.id.close_ad);
        final View.OnClickListener closeListener = (v) -> onCloseClick(carouselElement, v);

        if (MJBManager.isShakeMode() || MJBManager.isInlineButtonMode()) {
            close.setVisibility(View.GONE);
            final TextView insertBtn = root.findViewById(com.qq.e.R.id.ad_but);
            // Both the ALIGN_PARENT_END rule and the margin change act on the button's current
            // params object.
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) insertBtn.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.rightMargin = DensityUtil2.dp2px(context, 3f);
            final int ph = DensityUtil2.dp2px(context, 4f);
            final int pv = DensityUtil2.dp2px(context, 2f);
            final int s = DensityUtil2.dp2px(context, 14f);
            insertBtn.setPadding(ph, pv, ph, pv);
            final Drawable drawable = context.getResources().getDrawable(R.drawable.gf);
            // Sets the icon to 14dp square, shifted right by the 2dp vertical padding. For
            // example, at density 2 the bounds are (4, 0, 32, 28).
            drawable.setBounds(pv, 0, s + pv, s);
            insertBtn.setCompoundDrawables(null, null, drawable, null);
            insertBtn.setOnClickListener(closeListener);
        } else {
            if (MJBManager.isPayButtonMode()) {
                final View insertBtn = root.findViewById(com.qq.e.R.id.ad_but);
                insertBtn.setOnClickListener((v) -> onAdButtonClick(v));
            }
            // This runs after the pay-mode listener, so for platforms 112 and 113 the ad button
            // ends up hidden even in pay mode.
            if (carouselElement.adPlat == 112 || carouselElement.adPlat == 113) {
                final View insertBtn = root.findViewById(com.qq.e.R.id.ad_but);
                if (insertBtn != null) {
                    insertBtn.setVisibility(View.GONE);
                }
            }
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(closeListener);
        }
    }

    /**
     * Sends the close BI report when adInfo exists, then runs the manager's wrapped click
     * listener, which may call destroyAd. If shake is on, it stops the shake, shows the small
     * rotating icon and unregisters the focus listener so no new shake is scheduled.
     */
    private void onCloseClick(CarouselElement carouselElement, View v) {
        //数据上报
        AdBean adInfo = this.adInfo;
        if (adInfo != null) {
            String price = adInfo.getPrice();
            BiReport.builder()
                    .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                    .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                    .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                    .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getStartModeName(AdControlManager.INSTANCE.getCurrentMode()))
                    .putKey("da_pull_status", "关闭广告")
                    .putKey("da_ad_plat", this.adInfo.getAdPlat())
                    .putKey("da_ad_id", this.adInfo.getAdId())
                    .putKey("da_ad_price", !TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price) ? Integer.parseInt(price) : 0)
                    .putKey("da_tag", this.adInfo.getTag())
                    .putKey("da_strategy_type", strategyType)
                    .apply("da_ad_event_click");
        }
        // The manager decides whether and how destroyAd is called. A null wrapper means the ad is
        // not destroyed here.
        View.OnClickListener wrapClickListener = BannerContainerManager.getInstance().wrapClickListener(context, (vv) -> destroyAd(carouselElement, vv));
        if (wrapClickListener != null) {
            wrapClickListener.onClick(v);
        }
        if (shakeEnabled) {
            stopShake();
            if (shakeHelper.getSmallImage() != null) {
                shakeHelper.getSmallImage().setVisibility(View.VISIBLE);
                // A 24dp pivot offset is used for the small icon, against 40dp for the large shake
                // image.
                startRotateAnimation(shakeHelper.getSmallImage(), 24);
            }
            if (windowFocusListener != null && bannerView != null) {
                bannerView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            }
        }
    }

    /**
     * Static, and takes the view parameter only to match the listener signature. Only the
     * element's native ad is destroyed.
     */
    private static void destroyAd(CarouselElement carouselElement, View vv) {
        if (carouselElement.nativeAd != null) {
            carouselElement.nativeAd.destroy();
        }
    }

    private void onAdButtonClick(View v) {
        context.startActivity(GameUtil.createPayIntent(context));
    }

    @Override
    public void onHandle(int action, Map<String, Object> map) {
        super.onHandle(action, map);
        LogUtil.logInfo(TAG, "onHandle: action = " + action + ", " + map + ", thread-name = " + Thread.currentThread().getName());
        // The main thread is handled inline. Any other thread posts to the main-thread handler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            handleAction(action, map);
        } else {
            // Posting keeps the action order for calls from background threads. Calls made on the
            // main thread run at once, ahead of anything already posted.
            handler.post(() -> dispatchAction(action, map));
        }
    }

    private void dispatchAction(int action, Map map) {
        handleAction(action, map);
    }

    /**
     * Counts action 100 calls for this instance, used only in log lines.
     */
    private int loadCount = 0;

    /**
     * This is synchronized because onHandle runs it inline on the main thread or posts it to
     * the main-thread handler from other threads. Calls for one instance are therefore serialized.
     */
    private synchronized void handleAction(int action, Map<String, Object> map) {
        // newAd stays 0 and category stays -1 for actions with no mapping, such as 104 and 109.
        // Those actions are then neither forwarded nor recorded as test stats.
        int newAd = 0;
        int category = -1;
        if (parallelCallBack != null) {
            // The mapping is 100 to (0, 1000), 101 to (1, 1001), 105 to (2, 1002), 102 to (4,
            // 1004), 103 to (6, 1005) and 107 to (5, 1006), giving the test-stat category and the
            // code sent to the parallel callback.
            switch (action) {
                case 100: {
                    loadCount++;
                    category = 0;
                    newAd = 1000;
                    LogUtil.logInfo(TAG, "postStaticForBanner: loadCount = " + loadCount);
                    break;
                }
                case 101: {
                    category = 1;
                    newAd = 1001;
                    break;
                }
                case 102: {
                    category = 4;
                    newAd = 1004;
                    LogUtil.logInfo(TAG, "postStaticForBanner: 展示 " +
                            "loadCount = " + loadCount);
                    break;
                }
                case 107: {
                    category = 5;
                    newAd = 1006;
                    break;
                }
                case 103: {
                    category = 6;
                    newAd = 1005;
                    break;
                }
                case 105: {
                    category = 2;
                    newAd = 1002;
                    break;
                }
            }
            if (newAd != 0) {
                parallelCallBack.onAdHandle(newAd, map);
            }
        }
        // With a null map only the forwarding above runs; no tracking or display happens.
        if (map != null) {
            // String.valueOf turns a missing key into the text "null", which is why the tag is
            // also compared with "null" before falling back to the session tag.
            final String adId = String.valueOf(map.get("ad_id"));
            String curTag = String.valueOf(map.get("tag"));
            if (TextUtils.isEmpty(curTag) || TextUtils.equals(curTag, "null")) {
                curTag = bannerSession.getAdTag();
            }
            String price = String.valueOf(map.get("price"));
            String priceP = String.valueOf(map.get("price_param"));
            String winPrice = String.valueOf(map.get("win_price"));
            LogUtil.logInfo(TAG, "onHandle: price = " + price + ", priceP = " + priceP + ", winPrice = " + winPrice + ", action = " + action);
            // The price is chosen in order: an all-digits win_price wins, otherwise price, and if
            // price is empty or "null", price_param. For example, price "null" and win_price
            // "null" give price_param, while win_price "350" gives "350".
            if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) {
                price = winPrice;
            }
            if (TextUtils.isEmpty(price) || price.equalsIgnoreCase("null")) {
                price = priceP;
            }
            int net_type = 0;
            ParamBuilder pb = ParamBuilder.getInstance().newBuilder();
            // net_type stays 0 if the Wi-Fi check throws.
            try {
                boolean connected = DeviceIdProvider.isWifiConnected(context);
                net_type = connected ? 1 : 0;
            } catch (Exception e) {
                e.printStackTrace();
            }

            pb.put("apkVer", DAI.getApkVersion(context))
                    .put("order", adBean.getRequestOrder())
                    .put("page", page)
                    .put("adId", adId)
                    .put("netType", net_type)
                    .put("tag", curTag)
                    .put("ty", AdControlManager.INSTANCE.getAdStrategyType("banner"));
            int adPlatInt = adBean.getAdPlat();

            // Non-numeric prices are recorded as 0. For example, "12.5" fails isDigitsOnly and is
            // recorded as 0.
            if (category != -1) {
                if (!TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price)) {
                    AdTestReporter.getInstance().recordStat(String.valueOf(adPlatInt), adId, category, Integer.parseInt(price));
                } else {
                    AdTestReporter.getInstance().recordStat(String.valueOf(adPlatInt), adId, category, 0);
                }
            }
            LogUtil.logInfo(TAG, "onHandle: tag = " + curTag + ", mTag = " + bannerSession.getAdTag() + ", action = " + action + ", adPlat = " + adPlatInt +
                    ", adId = " + adId + ", requestPath = " + AdControlManager.INSTANCE.getCurrentMode() + ", price = " + price);
            final boolean isNow = adBean.getIs_now();
            // tracker is the per-action event (id 164). Each case sets its code and data, and it
            // is reported after the switch.
            EventTracker tracker = EventTracker.getInstance().newEvent().setEventId(164).setCategory(adPlatInt);
            final ParamBuilder adParam = ParamBuilder.getInstance().newBuilder().put("adId", adId);
            adTracker = EventTracker.getInstance().newEvent().setEventId(182).setCategory(adPlatInt).setSubCategory(AdControlManager.INSTANCE.getCurrentMode()).setData(adParam.toJson());
            String statusMsg = "";
            // Each case sets a status label for the summary log. Cases that return early, such as
            // a repeat click, a repeat 107 or an unlisted action, skip the final report.
            switch (action) {
                case 100: {
                    statusMsg = "开始拉取";
                    String dataJson = pb.toJson();
                    LogUtil.logInfo(TAG, adPlatInt + ", " + action + ", onHandle: fetBannerAd: " + dataJson);
                    tracker.setCode(100).setData(dataJson);
                    break;
                }
                case 101: {
                    statusMsg = "拉取广告成功";
                    LogUtil.logInfo(TAG, "onHandle: priceP=" + priceP + ", " + price);
                    // bidding_price is added only when price_param parses to exactly -1 and the
                    // chosen price parses to 0 or more. parsePriceSafely returns -2 for unparsable
                    // text, so "null" does not count as -1.
                    if (parsePriceSafely(priceP) == -1 && parsePriceSafely(price) >= 0) {
                        pb.put("bidding_price", price);
                    }
                    String dataJson = pb.toJson();
                    LogUtil.logInfo(TAG, adPlatInt + ", " + action + ", onHandle: dataJson = " + dataJson);
                    tracker.setCode(101).setData(dataJson);
                    boolean show_flag = NativeAdParallelManager.isShowFlag();
                    // The static show flag makes the fill BI report go out once across all
                    // instances until something clears the flag.
                    if (!show_flag) {
                        NativeAdParallelManager.setShowFlag(true);

                        BiReport.builder()
                                .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                                .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                                .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                                .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getStartModeName(AdControlManager.INSTANCE.getCurrentMode()))
                                .putKey("da_ad_pull_status", "广告平台填充")
                                .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                                .putKey("da_ad_plat", adPlatInt)
                                .putKey("da_ad_id", adId)
                                .putKey("da_tag", curTag)
                                .putKey("da_strategy_type", strategyType)
                                .apply("da_ad_event_show");
                    }
                    break;
                }
                case 102: {
                    ViewGroup adView = (ViewGroup) map.get("ad_view");
                    // The slot for this page is reused when it exists and created and stored when
                    // it doesn't, so the session's slot map always holds the element that is
                    // shown.
                    CarouselElement carouselElement = bannerSession.getAdSlots().get(this.page);
                    Log.d(TAG, "applyAvd: " + carouselElement + ", " + bannerSession.getAdSlots() + ", " + page);
                    if (carouselElement == null) {
                        carouselElement = new CarouselElement(page);
                        bannerSession.getAdSlots().put(this.page, carouselElement);
                    }
                    carouselElement.rootFactory = nativeAd.rootFactory;
                    carouselElement.adPlat = adBean.getAdPlat();
                    carouselElement.requestOrder = adBean.getRequestOrder();
                    carouselElement.setAd_source(adBean.getAdPlat());
                    carouselElement.nativeAd = nativeAd;
                    carouselElement.realAdPlat = adPlatInt;
                    carouselElement.isNow = adBean.getIs_now();

                    carouselElement.view = adView;
                    carouselElement.adId = adId;
                    // Only the video style has a bottom content area. It is shown when bottom
                    // content is enabled or in side or bottom layout mode.
                    if (carouselElement.view instanceof VideoBannerRenderViewStyle1) {
                        View root = carouselElement.view.findViewById(com.qq.e.R.id.rl_bottom_content);
                        if (root != null) {
                            root.setVisibility(MJBManager.isBottomContentVisible()
                                    || MJBManager.isSideLayoutMode()
                                    || MJBManager.isBottomLayoutMode() ? View.VISIBLE : View.GONE);
                        }
                    }
                    adInfo = new AdBean(1, adPlatInt, adId, price, curTag);
                    LogUtil.logInfo(TAG, "onHandle: realAdPlat = " + adPlatInt + ", " + carouselElement.adPlat + ", " + adBean);
                    // Side and bottom layouts show the ad through the polling layout, and only
                    // when the platform supplied a view. All other modes go through handleAdLoaded
                    // and the shared container.
                    if (MJBManager.isSideLayoutMode() || MJBManager.isBottomLayoutMode()) {
                        if (adView != null) {
                            setAdCloseClickListener(carouselElement);
                            showBanner(carouselElement, curTag, price);
                        }
                    } else {
                        handleAdLoaded(adView, carouselElement);
                    }
                    if (ATFU.isAdDebugEnabled(context)) {
                        try {
                            DebugReporter.log(context, "Banner-平台:" + carouselElement.nativeAd.getAd_source() + ", 页数:" + carouselElement.page + ", Id:" + carouselElement.adId + ", tag:" + curTag + ", " + strategyType + ", price:" + price);
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                    // Platforms below 1000 get a two-second timer. If neither action 107 nor a
                    // focus change cancels it first, MSG_SHOW_FAIL reports a failed show.
                    if (carouselElement.adPlat < 1000) {
                        handler.removeMessages(MSG_SHOW_FAIL);
                        handler.sendEmptyMessageDelayed(MSG_SHOW_FAIL, 2 * 1000);
                    }
                    // Must run after the element's view is set, because the shake helper reads its
                    // widgets from that view.
                    showShakeBanner(context, carouselElement);
                    //广告加载完成的时间
                    bannerSession.setFocusTime(System.currentTimeMillis());
                    if (adBean.isCompeteAd() && adBean.getPrice() != -1) {
                        pb.put("win_price", adBean.getPrice());
                    }
                    // Built before showReport so that the same id appears in the show, click and
                    // platform-show reports.
                    uniqueAdId = PhoneInfoUser.getPhoneAid(context) + "_" + System.currentTimeMillis();
                    //记录广告成功展示次数
                    AdConfigCache.recordAdShowTimes(context, String.valueOf(adPlatInt), adId);
                    showReport = BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                            .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告jar展示回调")
                            .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                            .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getStartModeName(AdControlManager.INSTANCE.getCurrentMode()))
                            .putKey("da_ad_unique_id", uniqueAdId)
                            .putKey("da_ad_plat", adPlatInt)
                            .putKey("da_ad_id", adId)
                            .putKey("da_ad_price", !TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price) ? Integer.parseInt(price) : 0)
                            .putKey("da_tag", curTag)
                            .putKey("da_strategy_type", strategyType)
                            .putKey("da_ad_diff_load_time", getDiffLoadTime());
                    // Platforms at or above 1000 also report the material type and package name
                    // taken from the map.
                    if (adPlatInt >= 1000) {
                        String material_type = String.valueOf(map.get("material_type"));
                        String pkgName = String.valueOf(map.get("pkgName"));
                        showReport.putKey("da_ad_material_type", material_type);
                        if (!TextUtils.isEmpty(pkgName)) {
                            showReport.putKey("da_ad_pkgname", pkgName);
                        }
                    }
                    showReport.apply("da_ad_event_show");
                    AdStatisticUtil.uploadBannerAction(context, curTag, 3);
                    tracker.setCode(102).setData(pb.toJson());
                    bannerStatistic(context, carouselElement);
                    // In shake mode the show is also reported through adTracker. If the session
                    // banner is not visible or has no window focus, a ten-second check is
                    // scheduled and reports code 110 unless action 107 arrives first.
                    if (MJBManager.isShakeMode()) {
                        EventTracker tack = adTracker.setCode(102);
                        if (isNow) {
                            tack.reportNow(context.getApplicationContext());
                        } else {
                            tack.report(context.getApplicationContext());
                        }
                        if (bannerView != null && bannerSession != null) {
                            LogUtil.logInfo(TAG, "onHandle: isValidArea=" + bannerSession.isBannerVisible() + ", " + bannerView.hasWindowFocus());
                            if (!bannerSession.isBannerVisible() || !bannerView.hasWindowFocus()) {
                                handler.removeMessages(MSG_CHECK_SHOW);
                                handler.sendEmptyMessageDelayed(MSG_CHECK_SHOW, 10 * 1000);
                            }
                        }
                    }
                    statusMsg = "展示";
                    break;
                }
                case 103: {
                    Log.d(TAG, "onHandle: adClickOnce=" + adClicked);
                    // Repeat clicks return here, before any report, so the click tracker and BI
                    // report are sent once per instance.
                    if (adClicked) {
                        return;
                    }
                    TouTiaoReporter.reportAdClickOnce(context);
                    // context is cast to Activity here and in showShakeBanner, so this callback
                    // must be built with an Activity context.
                    AdAwakeStatisticUtil.INSTANCE.click((Activity) context, adPlatInt, adId);
                    adClicked = true;
                    BiReport clickReport = BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                            .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getStartModeName(AdControlManager.INSTANCE.getCurrentMode()))
                            .putKey("da_ad_unique_id", uniqueAdId)
                            .putKey("da_pull_status", "广告素材点击")
                            .putKey("da_ad_plat", adPlatInt)
                            .putKey("da_ad_id", adId)
                            .putKey("da_ad_price", !TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price) ? Integer.parseInt(price) : 0)
                            .putKey("da_tag", curTag)
                            .putKey("da_strategy_type", strategyType);
                    if (adPlatInt >= 1000) {
                        Object materialType = map.get("material_type");
                        if (materialType != null) {
                            clickReport.putKey("da_ad_material_type", String.valueOf(materialType));
                        }
                        Object pkgNameObj = map.get("pkgName");
                        if (pkgNameObj != null) {
                            String pkgNameCe = String.valueOf(pkgNameObj);
                            if (!TextUtils.isEmpty(pkgNameCe)) {
                                clickReport.putKey("da_ad_pkgname", pkgNameCe);
                            }
                        }
                        Object hasDeeplinkClickObj = map.get("has_deeplink_click");
                        Object loadDeeplinkClickObj = map.get("load_deeplink_click");
                        Object deeplinkPreObj = map.get("deeplink_pre");
                        if (hasDeeplinkClickObj != null) {
                            // These values must be numeric strings; anything else makes
                            // Integer.parseInt throw out of handleAction.
                            clickReport.putKey("da_is_deeplink", Integer.parseInt(hasDeeplinkClickObj.toString()));
                        }
                        if (loadDeeplinkClickObj != null) {
                            clickReport.putKey("da_load_deeplink", Integer.parseInt(loadDeeplinkClickObj.toString()));
                        }
                        if (deeplinkPreObj != null) {
                            clickReport.putKey("da_deeplink_pre", deeplinkPreObj.toString());
                        }

                        //deeplink离开app相关上报
                        AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp((Activity) context, map, adInfo, new LifeCycleUtil.ActivityCycleListener() {

                            @Override
                            public void onActivityCreated(Activity activity) {
                            }

                            @Override
                            public void onActivityStarted(Activity activity) {
                            }

                            @Override
                            public void onActivityResumed(Activity activity) {
                            }

                            @Override
                            public void onActivityPaused(Activity activity) {
                                clickReport.putKey("da_pull_status", "deeplink离开app").apply("da_ad_event_click");
                            }

                            @Override
                            public void onActivityStopped(Activity activity) {
                                clickReport.putKey("da_pull_status", "deeplink离开app完全遮盖").apply("da_ad_event_click");
                            }

                            @Override
                            public void onActivityDestroyed(Activity activity) {
                            }
                        });
                    }
                    clickReport.apply("da_ad_event_click");
                    final String dataJson = pb.toJson();
                    LogUtil.logInfo(TAG, adPlatInt + ", " + action + ", onHandle: dataJson = " + dataJson);
                    tracker.setCode(103).setData(dataJson);
                    statusMsg = "广告点击";
                    AdStatisticUtil.uploadBannerAction(context, curTag, 4);
                    if (adPlatInt == 1012) {
                        EventTracker track = EventTracker.getInstance().newEvent().setCategory(64000).setSubCategory(14).create();
                        if (isNow) {
                            track.reportNow(context);
                        } else {
                            track.report(context);
                        }
                    }
                    break;
                }
                case 104: {
                    Object type = map.get("ad_type");
                    int adPlatType;
                    // ad_type must be an Integer when present, because it is cast to int. A
                    // missing value is reported as 0.
                    if (type == null) {
                        adPlatType = 0;
                    } else {
                        adPlatType = (int) type;
                    }
                    pb.put("adType", adPlatType);
                    String dataJson = pb.toJson();
                    Log.d(TAG, adPlatInt + ", " + action + ", onHandle: dataJson = " + dataJson);
                    tracker.setCode(104).setData(dataJson);
                    statusMsg = "广告类型";
                    break;
                }
                case 105: {
                    final String errorMsg = String.valueOf(map.get("ERROR_MSG"));
                    final String errorCode = String.valueOf(map.get("ERROR_CODE"));
                    int code = -1;
                    try {
                        // An unparsable error code leaves code at -1. It is used only in the log;
                        // the tracker gets code 106 with adError 1.
                        code = Integer.parseInt(errorCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "has exception = " + e.getMessage());
                    }
                    LogUtil.logInfo(TAG, "onHandle: error = " + errorMsg + ", " + code);
                    pb.put("adError", 1);
                    String dataJson = pb.toJson();
                    LogUtil.logInfo(TAG, adPlatInt + ", " + action + ", onHandle: dataJson = " + dataJson);
                    tracker.setCode(106).setData(dataJson);
                    statusMsg = "拉取广告错误";
                    break;
                }
                case 107: {
                    // This shares the one-time flag with MSG_SHOW_FAIL. Whichever runs first
                    // reports, and removeMessages keeps the timer from firing later.
                    if (showFailReported) {
                        return;
                    }
                    showFailReported = true;
                    handler.removeMessages(MSG_SHOW_FAIL);
                    String dataJson = pb.toJson();
                    LogUtil.logInfo(TAG, adPlatInt + ", " + action + ", onHandle: fetBannerAd: " + dataJson + ", price = " + price);
                    BiReport.builder()
                            .putKey("da_ad_position_new", AdControlManager.INSTANCE.getPositionName(1))
                            .putKey("da_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(1))
                            .putKey("da_ad_start_mode", SplashManager.isColdStart() ? "冷启动" : "热启动")
                            .putKey("da_ad_pull_status", "广告平台展示回调")
                            .putKey("da_ad_app_is_foreground", HomeKeyEventReceiver.hasResumedActivity())
                            .putKey("da_ad_refresh_mode", AdControlManager.INSTANCE.getStartModeName(AdControlManager.INSTANCE.getCurrentMode()))
                            .putKey("da_ad_unique_id", uniqueAdId)
                            .putKey("da_ad_plat", adPlatInt)
                            .putKey("da_ad_id", adId)
                            .putKey("da_ad_price", !TextUtils.isEmpty(price) && TextUtils.isDigitsOnly(price) ? Integer.parseInt(price) : 0)
                            .putKey("da_tag", curTag)
                            .putKey("da_strategy_type", strategyType)
                            .apply("da_ad_event_show");

                    tracker.setCode(107).setData(dataJson);
                    statusMsg = "广告平台曝光";
                    // In shake mode the pending visibility check is cancelled, because the
                    // platform has confirmed the show.
                    if (MJBManager.isShakeMode()) {
                        handler.removeMessages(MSG_CHECK_SHOW);
                        EventTracker tack = adTracker.setCode(107);
                        if (isNow) {
                            tack.reportNow(context.getApplicationContext());
                        } else {
                            tack.report(context.getApplicationContext());
                        }
                    }
                    // Test stats are cleared 300 ms after a platform show, on whatever thread
                    // ThreadUtil uses.
                    ThreadUtil.runDelayed(BannerCallBack::clearTestStats, 300);
                    break;
                }
                case 109: {
                    String dataJson = pb.toJson();
                    Log.d(TAG, adPlatInt + ", " + action + ", onHandle: dataJson = " + dataJson);
                    tracker.setCode(109).setData(dataJson);
                    statusMsg = "有广告数据可用";
                    break;
                }
                // Unlisted actions return without reporting the tracker built above.
                default: {
                    return;
                }
            }
            LogUtil.logInfo(TAG, "handleBannerStatistic: " + "\t" + "tag: " + curTag + ", ty = " + AdControlManager.INSTANCE.getAdStrategyType("banner") + ", adPlat: " + adPlatInt + ", \t" + adId + ", \t\t" + action + ", \t\t" + statusMsg + ", \t\t" + page + ", \t\t" + (isNow ? "实时" : "非实时") + ", \t\t" + pb.toJson());
            if (tracker != null) {
                // The bean's is_now flag chooses between reporting now and the tracker's normal
                // report.
                if (isNow) {
                    tracker.reportNow(context.getApplicationContext());
                } else {
                    tracker.report(context.getApplicationContext());
                }
            }
        }
    }

    private static void clearTestStats() {
        AdTestReporter.getInstance().clear();
    }

    /**
     * Replaces the polling layout's content with a list holding just this element's view and makes
     * the layout visible. Nothing happens when the session has no polling layout.
     */
    public void showBanner(CarouselElement carouselElement, String curTag, String price) {
        Log.d(TAG, "showBanner: ");
        ViewPollingLayout pollingLayout = bannerSession.getPollingLayout();
        if (pollingLayout != null) {
            final View insertBtn = carouselElement.view.findViewById(com.qq.e.R.id.adv_but_bottom);
            if (insertBtn instanceof MaterialButton) {
                MaterialButton btnAd = (MaterialButton) insertBtn;
                // The material library of this build (1.2.1) has no inset setters
                // (setInsetBottom/setInsetTop), so the button keeps the insets its style gives.
            }
            pollingLayout.setVisibility(View.VISIBLE);
            final List<View> views = new ArrayList<>();
            views.add(carouselElement.view);
            pollingLayout.setData(views);
        }
    }

    /**
     * banner统计
     */
    public void bannerStatistic(final Context context, final CarouselElement carouselElement) {
        if (carouselElement == null || context == null) {
            return;
        }
        LogUtil.logInfo(TAG, "bannerStatistic: " + carouselElement);
        if (carouselElement.getAd_source() >= 1) {//展示
            LogUtil.logDetail(TAG, " bd to show " + carouselElement.page + ", fg = " + carouselElement.getAd_flag_upload());
            int adPlatIndex;
            if (carouselElement.getAd_source() == 34) {
                adPlatIndex = carouselElement.realAdPlat;
            } else {
                adPlatIndex = carouselElement.getAd_source();
            }
            EventTracker.getInstance().newEvent().setCategory(64000).setSubCategory(7).build()
                    .report(context);
            if (adPlatIndex == 1012) {
                EventTracker eventTracker = EventTracker.getInstance().newEvent().setCategory(64000).setSubCategory(14).build();
                eventTracker.report(context);
            }
        }
    }

    /**
     * Chooses the focus host, creates the shake helper for this element's view and hides the small
     * icon. When there is a host, it sets the shake tip, applies the full-screen rules, starts the
     * shake delay if the host already has focus, and attaches a focus listener that repeats these
     * decisions on every focus change.
     */
    private void showShakeBanner(final Context context, final CarouselElement carouselElement) {
        if (MJBManager.isSideLayoutMode() || MJBManager.isBottomLayoutMode()) {
            bannerView = bannerSession.getPollingLayout();
        } else {
            bannerView = containerManager.bannerView;
        }
        // A new helper is created for every shown element, so the shake widgets always belong to
        // the latest view.
        shakeHelper = new BannerShakeViews((Activity) context, carouselElement.view);
        LogUtil.logInfo(TAG, "initShake: " + shakeEnabled + ", " + bannerView);
        //默认隐藏
        if (shakeHelper.getSmallImage() != null) {
            shakeHelper.getSmallImage().setVisibility(View.GONE);
        }
        if (bannerView != null) {
            //设置shakeTip内容
            if (shakeHelper.getShakeTip() != null && shakeEnabled) {
                shakeHelper.getShakeTip().setText(com.qq.e.R.string.shake_click_tip);
                shakeHelper.getShakeTip().setTextSize(MJBManager.isCompactMode() ? 10 : 12);
            }
            LogUtil.logInfo(TAG, "initShake: " + windowFocusListener + ", " + bannerView.hasWindowFocus() + ", " + carouselElement.adPlat);
            // Platforms 85, 88, 90 and 91 are hidden while the host lacks window focus and shown
            // again when it regains focus.
            final boolean isBFullScreen = carouselElement.adPlat == 85 || carouselElement.adPlat == 90 || carouselElement.adPlat == 88 || carouselElement.adPlat == 91;
            if (!bannerView.hasWindowFocus() && isBFullScreen) {
                carouselElement.view.setVisibility(View.INVISIBLE);
            }
            // Without focus the show-fail timer set in action 102 is cancelled, and the focus
            // listener can arm it again later.
            if (!bannerView.hasWindowFocus()) {
                handler.removeMessages(MSG_SHOW_FAIL);
            }
            if (bannerView.hasWindowFocus() && shakeEnabled && shakeBean != null) {
                handler.removeMessages(MSG_SHOW_SHAKE);
                handler.sendEmptyMessageDelayed(MSG_SHOW_SHAKE, shakeBean.getDelayTime());
            }
            // Assigning the field replaces the stored listener reference, so later removals target
            // only this newest listener.
            windowFocusListener = (hasFocus) -> onWindowFocusChanged(isBFullScreen, carouselElement, hasFocus);
            bannerView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
        }
    }

    /**
     * If the host is no longer visible, the listener removes itself and ignores the event.
     * Otherwise, gaining focus re-arms the two-second show-fail timer while no show result has
     * been reported and schedules the shake after its delay; losing focus cancels the timer and
     * stops the shake.
     */
    private void onWindowFocusChanged(boolean isBFullScreen, final CarouselElement carouselElement, boolean hasFocus) {
        LogUtil.logInfo(TAG, "initShake: bannerProxy.getVisibility=" + bannerView.getVisibility());
        if (bannerView.getVisibility() != View.VISIBLE) {
            if (windowFocusListener != null && bannerView != null) {
                bannerView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
            }
            return;
        }
        // Only the full-screen platforms follow focus with visibility; other ads stay as they are.
        if (isBFullScreen) {
            carouselElement.view.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
        }
        if (!showFailReported) {
            if (hasFocus) {
                Log.d(TAG, "initShake:hasFocus= " + this);
                if (carouselElement.adPlat < 1000) {
                    handler.removeMessages(MSG_SHOW_FAIL);
                    handler.sendEmptyMessageDelayed(MSG_SHOW_FAIL, 2 * 1000);
                }
            } else {
                handler.removeMessages(MSG_SHOW_FAIL);
            }
        }
        LogUtil.logInfo(TAG, "BannerCallBack: " + hasFocus + ", " + shakeBean + ", " + this);
        // The shake is rescheduled on every focus gain. Removing the earlier message first keeps
        // only one pending start.
        if (hasFocus && shakeEnabled && shakeBean != null) {
            handler.removeMessages(MSG_SHOW_SHAKE);
            handler.sendEmptyMessageDelayed(MSG_SHOW_SHAKE, shakeBean.getDelayTime());//延时开启摇动
        } else {
            stopShake();
        }
    }

    /**
     * Shows the shake container and tip and starts or resumes the 40dp-pivot rotation. It then
     * schedules MSG_HIDE_SHAKE after the bean's length in ms, which runs the move animation.
     */
    private void showShakeAnim() {
        LogUtil.logInfo(TAG, "showBannerShakeAnim: ");
        //显示摇动的东东
        if (shakeHelper.getShakeContainer() != null) {
            shakeHelper.getShakeContainer().setVisibility(View.VISIBLE);
            shakeHelper.getShakeContainer().setBackgroundResource(com.qq.e.R.drawable.bg_translucent_circle);
        }
        if (shakeHelper.getShakeTip() != null) {
            shakeHelper.getShakeTip().setVisibility(View.VISIBLE);
        }

        // The animator is created once and restarted afterwards, so stopShake's pause can be
        // undone here.
        if (rotateAnimator == null) {//旋转
            rotateAnimator = startRotateAnimation(shakeHelper.getShakeImage(), 40);
        } else {
            rotateAnimator.start();
        }
        handler.removeMessages(MSG_HIDE_SHAKE);
        handler.sendEmptyMessageDelayed(MSG_HIDE_SHAKE, shakeBean.getLen());
    }

    /**
     * Ends the shake. The focus listener is removed first, so the shake cannot start again. The
     * container then slides from the shake image's position toward the small icon's parent,
     * shrinking to 0.6, and is replaced by the rotating small icon.
     */
    private void showShakeAndMoveAnimation() {
        if (windowFocusListener != null && bannerView != null) {
            bannerView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
        if (rotateAnimator != null) {
            rotateAnimator.pause();
        }
        final int[] toView = new int[2];
        final int[] fromView = new int[2];
        if (shakeHelper.getShakeImage() != null) {
            shakeHelper.getShakeImage().getLocationInWindow(toView);
        }
        if (shakeHelper.getSmallImage() != null) {
            ((View) shakeHelper.getSmallImage().getParent()).getLocationInWindow(fromView);
        }
        final RelativeLayout layoutShake = shakeHelper.getShakeContainer();
        if (layoutShake != null) {
            layoutShake.setBackground(null);
        }
        if (shakeHelper.getShakeTip() != null) {
            shakeHelper.getShakeTip().setVisibility(View.GONE);
        }
        if (MJBManager.isCompactMode()) {
            // Compact mode moves the target down by 114dp and leaves out the container-height term
            // in dy.
            fromView[1] += DensityUtil2.dp2px(context, 114);
        }
        // For example, with the shake image at (100, 500), the small icon's parent at (300, 200)
        // and a container of 80 by 60, non-compact mode gives dx = 300 − 100 − 80 = 120 and dy =
        // 200 − 500 + 60 = −240.
        float dx = fromView[0] - toView[0] - (layoutShake == null ? 0 : layoutShake.getWidth());
        float dy = fromView[1] - toView[1] + (MJBManager.isCompactMode() || layoutShake == null ? 0 : layoutShake.getHeight());
        Log.d(TAG, "showShakeAndMoveAnimation: " + Arrays.toString(toView) + Arrays.toString(fromView) + ", " + dx + ", " + dy);
        //创建一个AnimationSet对象
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, dx, 0, dy);
        ScaleAnimation animation = new ScaleAnimation(1f, 0.6f, 1f, 0.6f);//缩放
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(animation);
        // Setting the duration on the set applies the 800 ms to both the move and the scale.
        animationSet.setDuration(800);
        animationSet.setFillBefore(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (layoutShake != null) {
                    layoutShake.setVisibility(View.GONE);
                }
                if (shakeHelper.getSmallImage() != null) {
                    shakeHelper.getSmallImage().setVisibility(View.VISIBLE);
                    startRotateAnimation(shakeHelper.getSmallImage(), 24);//显示小图标并旋转
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        if (layoutShake != null) {
            layoutShake.startAnimation(animationSet);
        }
        // In compact mode the small content view is not moved.
        if (MJBManager.isCompactMode()) {
            return;
        }
        final View littleView = shakeHelper.getLittleContent();
        // The small content view slides 36dp to the right in step with the 800 ms container move.
        TranslateAnimation translateAnimationL = new TranslateAnimation(0, DensityUtil2.dp2px(context, 36), 0, 0);
        translateAnimationL.setInterpolator(new DecelerateInterpolator());
        translateAnimationL.setDuration(800);
        if (littleView != null) {
            littleView.startAnimation(translateAnimationL);
        }
    }

    /**
     * Always cancels a pending shake start. The hide message is removed and the container hidden
     * only when the rotation animator exists, meaning the shake has been shown at least once.
     */
    private void stopShake() {
        handler.removeMessages(MSG_SHOW_SHAKE);
        if (rotateAnimator != null) {
            rotateAnimator.pause();
            handler.removeMessages(MSG_HIDE_SHAKE);
            if (shakeHelper.getShakeContainer() != null) {
                shakeHelper.getShakeContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * 旋转动画
     */
    public ObjectAnimator startRotateAnimation(ImageView imageView, int offsetY) {
        if (imageView == null) {
            return null;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "rotation", 0f, -30f, 45f, 0f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        int centerPx = ObtainData.dip2px(imageView.getContext(), offsetY);
        imageView.setPivotX(centerPx >> 1);
        imageView.setPivotY(centerPx );
        return animator;
    }

    /**
     * Returns the integer value, or -2 for null or text that does not parse, such as "null".
     * Callers can tell a real -1 from a failure.
     */
    private int parsePriceSafely(Object price) {
        if (price != null) {
            try {
                return Integer.parseInt(String.valueOf(price));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -2;
    }

    /**
     * Asks the control manager for the time since the load keyed by the banner type key and this
     * page, for example key + "_2" for page 2.
     */
    public long getDiffLoadTime() {
        return AdControlManager.INSTANCE.getTimeSinceLoad(AdControlManager.INSTANCE.getAdTypeKey(1) + "_" + page);
    }
}
