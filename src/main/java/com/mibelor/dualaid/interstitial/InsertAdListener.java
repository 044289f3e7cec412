/*
 * Receives interstitial ad callbacks for one insert position and drives the shared
 * InterstitialAdManager state from them. onHandle reads the platform and ad id from the callback
 * map, reports statistics on a worker thread for platforms 1000 and up, and switches on the action
 * code. Codes 1002 and 1003 end the load with no ad. Code 1004 builds or adopts the floating ad
 * view, styles the no-ad pay button, notifies the listener and hooks lifecycle callbacks for
 * several ad activities, and code 1005 records the click. onAdDismiss destroys the ad, reports
 * dismiss statistics and may post a failure callback. The pay listener ends the ad flow and opens
 * the pay screen.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdToPayUtil;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.CallBackForAdAction;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.ObtainData;
import com.android.app.content.avds.control.AdControlManager;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.DensityUtil2;
import com.mibelor.dualaid.shortcut.LifeCycleUtil;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.info.DeviceIdProvider;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.Map;

/**
 * 插屏广告生命周期回调
 */
class InsertAdListener implements CallBackForAdAction {
    /**
     * Set on the first click so click statistics and the close report run once; onAdDismiss also
     * reads it to decide whether to skip the failure callback.
     */
    boolean clicked;
    /**
     * Set in dispatchAdEvent on a worker thread when a 1004 event is reported; onAdShown reads it
     * and falls back to the strategy id when it is empty.
     */
    String adUniqueId;
    final int insertPosition;
    final Activity activity;
    /**
     * Taken from manager.bestInsertAd on the show event and passed to destroyInterstitialAd on
     * dismiss; null until a show event arrives.
     */
    InterstitialAvd interstitialAd;

    /**
     * Shared by the pay button and the banner, so both start the pay flow the same way.
     */
    final View.OnClickListener payClickListener;

    final InterstitialAdManager manager;

    InsertAdListener(InterstitialAdManager manager, Activity activity, int insertPosition) {
        this.manager = manager;
        this.activity = activity;
        this.insertPosition = insertPosition;
        this.clicked = false;
        this.adUniqueId = null;
        this.interstitialAd = null;
        this.payClickListener = view -> launchGameFromAd(activity, insertPosition, view);
    }

    /**
     * Tells the listener the ad closed and sets manager.skipResumeCheck before leaving. It then
     * opens the pay screen with the position and ad type 2 and reports a click event on the
     * current close bean.
     */
    private void launchGameFromAd(Activity activity, int insertPosition, View view) {
        if (manager.listener != null) {
            manager.listener.onAdClosed();
        }
        manager.skipResumeCheck = true;
        Intent intent = GameUtil.createPayIntent(activity);
        // Only position 3 is tagged in the intent as coming from a shortcut.
        if (insertPosition == 3) {
            intent.putExtra("from", "shortcut");
        }
        intent.putExtra("ad_position",insertPosition);
        intent.putExtra("ad_type",2);
        activity.startActivity(intent);
        InsertAdStatistic.reportEvent(manager.closeAdBean, "da_ad_event_click");
    }

    @Override
    public void onAdDismiss(int statusCode) {
        // Drops the pending message 1 that onHandle may have scheduled with the jump time, so it
        // cannot fire after the ad is gone.
        manager.handler.removeMessages(1);
        // These defaults keep the log and the checks below working when no best parallel ad was
        // chosen: an empty id, platform 0 and not cached.
        String bestParallelAdBeanId = manager.bestParallelAd != null ? manager.bestParallelAd.getAdId() : "";
        int bestParallelAdBeanPlat =  manager.bestParallelAd != null ? manager.bestParallelAd.getAdPlat() : 0;
        boolean fromCache = manager.bestParallelAd != null ? manager.bestParallelAd.getFromCache() : false;
        LogUtil.debug(manager.logTag, "onAdDismiss: insertPosition = " + insertPosition + ", adClickOnce = " + clicked + ", " + manager.resumeCloseFlag + ", bestParallelAdBean = " + bestParallelAdBeanId + ", " + manager.closeAdRequested + ", cache = " + fromCache + ", plat = " + bestParallelAdBeanPlat + ", " + manager.closeAdBean);
        manager.destroyInterstitialAd(interstitialAd);
        if (manager.closeListener != null) {
            manager.closeListener.run();
        }
        // Each dismiss sends a close reason. Status code 3 and a requested close each add one more
        // report with its own reason, so one dismiss can send up to three.
        if(manager.closeAdBean != null){
            InsertAdStatistic.reportDismiss(manager.closeAdBean, "\u5173\u95ed\u5e7f\u544a");
            if(statusCode==3){
                InsertAdStatistic.reportDismiss(manager.closeAdBean, "\u89c6\u9891\u64ad\u653e\u9519\u8bef");
            }
            if(manager.closeAdRequested){
                InsertAdStatistic.reportDismiss(manager.closeAdBean, "\u5012\u8ba1\u65f6\u7ed3\u675f");
            }
        }
        // The manager survives only when isJDInsertPlat accepts the platform and resumeCloseFlag
        // is set, which happens on a click; in every other case it is destroyed.
        if (!(AvdsFactory.isJDInsertPlat(bestParallelAdBeanPlat) && manager.resumeCloseFlag)) {
            manager.destroy();
        }
        // Position 1 never gets the failure callback. Other positions get it 100 ms later unless
        // the best ad is platform 70, 79 or 48, was clicked and did not come from cache.
        if (insertPosition != 1) {
            if (manager.bestParallelAd != null
                    && (manager.bestParallelAd.getAdPlat() == 70 || manager.bestParallelAd.getAdPlat() == 79 || manager.bestParallelAd.getAdPlat() == 48)
                    && clicked
                    && !fromCache) {
                    /*已点击且不是缓存的广告时不处理*/
            } else {
                manager.handler.postDelayed(this::reportAdFailure, 100L);
            }
        }
    }

    private void reportAdFailure() {
        // Sends the same signal as codes 1002 and 1003: status 2 and onAdReady with nulls. With no
        // listener the status is left unchanged.
        if (manager.listener != null) {
            manager.insertStatus = 2;
            manager.listener.onAdReady(null, null);
        }
    }

    /**
     * Returns the first price key present, checked in the order win_price, price, price_param. A
     * key mapped to null yields the string "null", and no matching key yields an empty string.
     */
    public String getPriceParam(Map<String, Object> variety) {
        if (variety.containsKey("win_price")) {
            return String.valueOf(variety.get(("win_price")));
        }
        if (variety.containsKey("price")) {
            return String.valueOf(variety.get(("price")));
        }
        if (variety.containsKey("price_param")) {
            return String.valueOf(variety.get(("price_param")));
        }
        return "";
    }

    @Override
    public void onHandle (int did, Map<String, Object> priorityVariety) {
        // adPlat must be present and numeric: a missing key turns into the string "null" and
        // parseInt throws NumberFormatException.
        int dest = Integer.parseInt(String.valueOf(priorityVariety.get("adPlat")));
        String mess = String.valueOf(priorityVariety.get("adId"));
        LogUtil.debug(manager.logTag, "onHandle: " + dest + ", " + mess + ", " + did + ", " + clicked + ", " + insertPosition + ", " + manager.adPosition);
        // With no best parallel ad the event counts as immediate.
        boolean now = manager.bestParallelAd == null || manager.bestParallelAd.getIs_now();
        // The statistics task runs on another thread and is not awaited, so it can run alongside
        // the switch below.
        if (dest >= 1000) {
            ThreadUtil.execute(() -> dispatchAdEvent(insertPosition, did, activity, priorityVariety, now));
        }
        switch (did) {
            case 1002:
            case 1003:
                // Both codes end the load without an ad.
                manager.insertStatus = 2;
                if (manager.listener != null) {
                    manager.listener.onAdReady(null,null);
                }
                break;
            case 1004:
                interstitialAd = manager.bestInsertAd;
                // The cast throws if adView is not a ViewGroup. A missing or null view leaves
                // floatAdView null, which makes the next step inflate the default layout.
                ViewGroup customView = (ViewGroup) priorityVariety.get("adView");
                manager.floatAdView = customView == null ? null : customView;
                boolean createFloatViewUse = false;
                /*1. 没有自定义广告view、默认一个*/
                if (manager.floatAdView == null) {
                    createFloatViewUse = true;
                    manager.floatAdView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.c8, null);
                }
                // A new close-statistics bean is made for each show event and replaces the
                // previous one. It holds the position, platform, ad id, price and session.
                manager.closeAdBean = new com.android.app.content.avds.bean.AdBean(insertPosition, dest, mess, getPriceParam(priorityVariety),manager.sessionId);
                // The no-ad button config is fetched once and reused while the manager keeps
                // noAdBtnBean.
                if (manager.noAdBtnBean == null) {
                    manager.noAdBtnBean = AdConfigUtil.getNoAdBtnBean(AdConfigUtil.getServerInsertPosition(insertPosition));
                }
                Log.d(manager.logTag, "initInsertParallel: btnBean=" + manager.noAdBtnBean + ", " + manager.floatAdView + ", " + createFloatViewUse);
                TextView toPay = manager.floatAdView.findViewById(R.id.btn_ad_to_pay);
                Log.d(manager.logTag, "initInsertParallel: " + toPay);
                if (toPay != null) {
                    toPay.setOnClickListener(payClickListener);
                }
                int noAdStyleType = 0;
                // A missing config or a button style of 0 skips all no-ad styling and the delayed
                // show report. ObtainData stores the style and insert type as shared values, which
                // adaptNoAdBtnPosition and positionNoAdButton read back.
                if (manager.noAdBtnBean != null && manager.noAdBtnBean.getBtnStyle() != 0) {
                    ObtainData.setNoAdStyle(manager.noAdBtnBean.getBtnStyle());
                    ObtainData.setNoAdBtnInsertPosType(manager.noAdBtnBean.getInsertPos());
                    manager.closeAdBean.setBtnStyle(manager.noAdBtnBean.getBtnStyle());
                    noAdStyleType = manager.noAdBtnBean.getInsertPos();
                    // Insert position type 1 hides the pay button and skips the remaining no-ad
                    // button setup and the delayed show report.
                    if (noAdStyleType == 1) {
                        if (toPay != null){
                            toPay.setVisibility(View.GONE);
                        }
                    } else {
                    // On platforms 93 and 17 with insert type 5 the button is made smaller: 12 dp
                    // text, 8 dp side padding, 2 dp top and bottom padding, and 2 dp top and right
                    // margins.
                    if (dest == 93 || dest == 17) {
                        if (noAdStyleType == 5 && toPay != null) {
                            toPay.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                            int dip8 = DensityUtil2.dip2px(activity, 8f);
                            int dip2 = DensityUtil2.dip2px(activity, 2f);
                            toPay.setPadding(dip8, dip2, dip8, dip2);
                            RelativeLayout.LayoutParams toPayParam = (RelativeLayout.LayoutParams) toPay.getLayoutParams();
                            toPayParam.topMargin = dip2;
                            toPayParam.rightMargin = dip2;
                        }
                    }
                    // Must run after ObtainData is set above, because it reads the style and
                    // insert type from there.
                    adaptNoAdBtnPosition(dest, toPay, manager.floatAdView);
                    // The banner layout is added to the default view only for style 2, and not for
                    // insert type 6.
                    if (createFloatViewUse && manager.noAdBtnBean.getBtnStyle() == 2 && noAdStyleType != 6) {
                        LayoutInflater.from(activity).inflate(R.layout.no_ad_banner_1, manager.floatAdView);
                    }
                    // From here noAdStyleType holds the button style, not the insert type: 1
                    // styles the standalone button and 2 the banner.
                    noAdStyleType = ObtainData.getNoAdStyle();
                    if (noAdStyleType == 1) {
                        if (toPay != null) {
                            styleNoAdButton(manager.noAdBtnBean, toPay, 12);
                        }
                    } else if (noAdStyleType == 2) {
                        styleBannerAdToPay(manager.noAdBtnBean, createFloatViewUse);
                    }
                    // For a default view the no-ad button is added through the handler, except on
                    // platforms 31, 1, 81 and 112.
                    if (createFloatViewUse && !(dest == 31 || dest == 1 || dest == 81 || dest == 112)) {
                        manager.handler.post(() -> refreshNoAdButton(activity));
                    }
                    // onAdShown runs 100 ms later and reads adUniqueId, which dispatchAdEvent sets
                    // on a worker thread; if it is still empty the strategy id is used.
                    ThreadUtil.postDelayed(this::onAdShown, 100L);
                    }
                }
                // Status 2 is set whether or not the styling above ran.
                manager.insertStatus = 2;
                // Platform 48 gets neither the result callback nor the jump timer. Position 5
                // calls the listener and also schedules message 1 when the jump time is non-zero.
                // Other positions schedule message 1 only when there is no listener.
                if(dest != 48){
                    if(insertPosition == 5){
                        if (manager.listener != null) {
                            manager.listener.onNoAdResult(manager.bestParallelAd, interstitialAd);
                        }
                        long interstitialJumpTime = manager.getInterstitialJumpTime();
                        if (interstitialJumpTime != 0) {
                            manager.handler.sendEmptyMessageDelayed(1, interstitialJumpTime);
                        }
                    }else{
                        if (manager.listener != null) {
                            manager.listener.onNoAdResult(manager.bestParallelAd, interstitialAd);
                        }else{
                            long interstitialJumpTime = manager.getInterstitialJumpTime();
                            if (interstitialJumpTime != 0) {
                                manager.handler.sendEmptyMessageDelayed(1, interstitialJumpTime);
                            }
                        }
                    }
                }
                onRemember();
                /* 监听广告页面的生命周期 */
                HomeAdActivityCallback homeAdActivityCallback = new HomeAdActivityCallback(this, createFloatViewUse, dest);
                if (dest == 31 || dest == 112) {
                    LifeCycleUtil.setCycleListener("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity", homeAdActivityCallback);
                    LifeCycleUtil.setCycleListener("com.bytedance.sdk.openadsdk.core.component.reward.activity.TTFullScreenVideoActivity", homeAdActivityCallback);
                }
                if (dest == 1 || dest == 112) {
                    LifeCycleUtil.setCycleListener("com.baidu.mobads.sdk.api.MobRewardVideoActivity", homeAdActivityCallback);
                }
                if (dest == 81 || dest == 112) {
                    LifeCycleUtil.setCycleListener("com.alimm.tanx.core.ad.ad.template.rendering.table.screen.TableScreenPortraitActivity", homeAdActivityCallback);
                }
                if (dest == 112) {
                    LifeCycleUtil.setCycleListener("com.anythink.basead.ui.ATPortraitActivity", homeAdActivityCallback);
                    LifeCycleUtil.setCycleListener("com.anythink.basead.ui.ATPortraitTranslucentActivity", homeAdActivityCallback);
                    LifeCycleUtil.setCycleListener("com.anythink.basead.ui.ATLandscapeTranslucentActivity", homeAdActivityCallback);
                }
                break;
            case 1005:
                Log.d(manager.logTag, "onHandle: ACTION_AD_CLICK");
                // Statistics, the deep-link check (for platforms 1000 and up) and the posted close
                // report run only on the first click. resumeCloseFlag and onAdError run on every
                // click.
                if (!clicked) {
                    AdAwakeStatisticUtil.INSTANCE.click(activity, dest, mess);
                    if (dest >= 1000) {
                        AdAwakeStatisticUtil.INSTANCE.checkDeepLinkLeaveApp(activity, priorityVariety, manager.closeAdBean, new PauseStopReportCallback(this, priorityVariety));
                    }
                    clicked = true;
                    manager.handler.post(() -> reportAdClose(dest));
                }
                manager.resumeCloseFlag = true;
                if (manager.listener != null) {
                    manager.listener.onAdError(dest, mess);
                }
                break;
            default:
                break;
        }
    }

    private void dispatchAdEvent(int insertPosition, int did, Activity activity, Map priorityVariety, boolean now) {
        // The statistics bean is looked up under the key "insert_" plus the position; when there
        // is none, nothing is reported.
        InsertAdStatistic iBeanDispatch = AdControlManager.INSTANCE.getInsertStaticBean("insert_" + insertPosition);
        if (iBeanDispatch != null) {
            if (1004 == did) {
                // Makes an id of the form <device id>_<current millis> and stores it both in the
                // bean and in this listener.
                this.adUniqueId = DeviceIdProvider.getDeviceId(activity) + "_" + System.currentTimeMillis();
                iBeanDispatch.setUniqueId(adUniqueId);
            }
            iBeanDispatch.postStatistic(activity, did, priorityVariety, insertPosition, now);
        }
    }

    private void refreshNoAdButton(Activity activity) {
        manager.addNoAdBtnView(activity, manager.floatAdView);
    }

    private void onAdShown() {
        // closeAdBean must already exist; the 1004 branch creates it before posting this method.
        manager.closeAdBean.setUniqueId(adUniqueId);
        if (manager.insertStrategy != null && TextUtils.isEmpty(manager.closeAdBean.getUniqueId())) {
            manager.closeAdBean.setUniqueId(manager.insertStrategy.getUniqueId());
        }
        Log.d(manager.logTag, "onHandle: getAdUniqueId=" + manager.closeAdBean.getUniqueId());
        InsertAdStatistic.reportEvent(manager.closeAdBean, "da_ad_event_show");
    }

    private void reportAdClose(int dest) {
        // Sends a close report after the first click when isJDInsertPlat accepts the platform,
        // except platform 79, and only if a close bean exists.
        if (dest != 79 && AvdsFactory.isJDInsertPlat(dest) && manager.closeAdBean != null) {
            InsertAdStatistic.reportDismiss(manager.closeAdBean, "\u5173\u95ed\u5e7f\u544a");
        }
    }

    /** 样式1：独立按钮*/
    private void styleNoAdButton(ToNoAdBtnBean btnBean, TextView toPay, int textSize) {
        toPay.setVisibility(View.VISIBLE);
        toPay.setText(btnBean.getBtnStr());
        // The size argument is converted from dp to pixels before the server-configured background
        // is built.
        Drawable drawable = AdToPayUtil.getBtnServerDrawable(btnBean, DensityUtil2.dip2px(activity, textSize), 0);
        toPay.setBackground(drawable);
        // parseColor throws IllegalArgumentException on a malformed color string.
        toPay.setTextColor(Color.parseColor(btnBean.getStrColor()));

        // Button action 2 adds a scale animation.
        if (btnBean.getBtnAct() == 2) {
            AdToPayUtil.scaleAnimation(toPay);
        }
    }

    /** 样式2：banner*/
    private void styleBannerAdToPay(ToNoAdBtnBean btnBean, boolean createFloatViewUse) {
        int insertPos = btnBean.getInsertPos();
        View bannerAdToPay = manager.floatAdView.findViewById(ObtainData.idOfId("banner_ad_to_pay", activity));
        Log.d(manager.logTag, "setBannerAdToPayDrawable: bannerAdToPay = " + bannerAdToPay);
        // Without the banner view nothing is styled and no click listener is set.
        if (bannerAdToPay == null) {
            return;
        }
        bannerAdToPay.setOnClickListener(payClickListener);
        bannerAdToPay.setVisibility(View.VISIBLE);
        int dip0 = ObtainData.dip2px(activity, 10);
        int dip1 = ObtainData.dip2px(activity, 25);
        int dip32 = 0;
        // Insert type 6 gets only the rounded background. Other types also style the title and the
        // bottom button.
        if (insertPos != 6) {
            TextView bannerTitle = (TextView) manager.floatAdView.findViewById(R.id.banner_ad_to_pay_title);
            TextView bottomBtn = (TextView) manager.floatAdView.findViewById(R.id.bottom_btn_ad_to_pay);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.mk6);
            int drawableSize = DensityUtil2.dip2px(activity, 15);
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            bannerTitle.setCompoundDrawables(drawable, null, null, null);
            Log.d(manager.logTag, "setBannerAdToPayDrawable: bannerTitle = " + bannerTitle + " bottomBtn = " + bottomBtn);
            RelativeLayout.LayoutParams bannerLayoutParams = (RelativeLayout.LayoutParams) bannerAdToPay.getLayoutParams();
            RelativeLayout.LayoutParams bottomBtnParams = (RelativeLayout.LayoutParams) bottomBtn.getLayoutParams();
            int dip2 = ObtainData.dip2px(activity, 60);
            // Types 3 and 5 use a 50 dp banner, 16/14 dp text and a 32 dp button. Type 4 uses 40
            // dp, 14/12 dp and 22 dp. Any other type keeps the layout's sizes and passes 0 as the
            // button size.
            switch (insertPos) {
                case 3:
                case 5:
                    bannerLayoutParams.height = ObtainData.dip2px(activity, 50);
                    // A default view gets zero start and end margins. A supplied view gets 60 dp
                    // side and 10 dp top and bottom margins.
                    if (createFloatViewUse) {
                        bannerLayoutParams.setMarginStart(0);
                        bannerLayoutParams.setMarginEnd(0);
                    } else {
                        bannerLayoutParams.setMargins(dip2, dip0, dip2, dip0);
                        bannerLayoutParams.setMarginStart(dip2);
                        bannerLayoutParams.setMarginEnd(dip2);
                    }
                    bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    bottomBtnParams.height = DensityUtil2.dip2px(activity, 32);
                    dip32 = DensityUtil2.dip2px(activity, 16);
                    break;
                case 4:
                    bannerLayoutParams.height = ObtainData.dip2px(activity, 40);
                    if (createFloatViewUse) {
                        bannerLayoutParams.setMarginStart(0);
                        bannerLayoutParams.setMarginEnd(0);
                    } else {
                        bannerLayoutParams.setMargins(dip1, dip0, dip1, dip0);
                        bannerLayoutParams.setMarginStart(dip1);
                        bannerLayoutParams.setMarginEnd(dip1);
                    }
                    bannerTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    bottomBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    bottomBtnParams.height = DensityUtil2.dip2px(activity, 22);
                    dip32 = DensityUtil2.dip2px(activity, 11);
                    break;
            }
            bannerTitle.setText(btnBean.getBannerStr());
            bannerTitle.setTextColor(Color.parseColor(btnBean.getBannerStrColor()));
            styleNoAdButton(btnBean, bottomBtn, dip32);
        }
        GradientDrawable gradientDrawable = new GradientDrawable();//创建drawable
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(DensityUtil2.dip2px(activity, 8));
        // Both colors give a left-to-right gradient, and the start color alone gives a solid fill.
        // With neither color the shape has only its 8 dp corners and no fill.
        if (!TextUtils.isEmpty(btnBean.getBannerColor()) && !TextUtils.isEmpty(btnBean.getBannerColorEnd())) {
            int[] colors = {Color.parseColor(btnBean.getBannerColor()), Color.parseColor(btnBean.getBannerColorEnd())};//渐变色数组
            gradientDrawable.setColors(colors);
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        } else if (!TextUtils.isEmpty(btnBean.getBannerColor())) {
            gradientDrawable.setColor(Color.parseColor(btnBean.getBannerColor()));
        }
        bannerAdToPay.setBackground(gradientDrawable);
    }

    /**
     * Finds a reference view to place the no-ad control against. For banner style on platforms
     * above 1000 it uses rl_inter_content and places the banner in that view's parent. Otherwise
     * the view id depends on the platform, and an unlisted platform returns without changes. The
     * check is strictly greater than 1000, so platform 1000 goes through the switch and matches no
     * case.
     */
    private void adaptNoAdBtnPosition(int dest, TextView toPay, ViewGroup floatAdView) {
        View relativeLayout = null;
        int noAdStyle = ObtainData.getNoAdStyle();
        ViewGroup containerRoot = floatAdView;
        if (noAdStyle == 2 && dest > 1000) {
            relativeLayout = containerRoot.findViewById(ObtainData.idOfId("rl_inter_content", activity));
            if (relativeLayout != null && relativeLayout.getParent() instanceof ViewGroup) {
                containerRoot = (ViewGroup) relativeLayout.getParent();
            }
        } else {
            switch (dest) {
                case 36:
                    relativeLayout = containerRoot.findViewById(ObtainData.idOfId("container_root", activity));
                    break;
                case 70:
                case 72:
                case 76:
                case 79:
                    relativeLayout = containerRoot.findViewById(ObtainData.idOfId("dialog_own_render_layout", activity));
                    break;
                case 88:
                case 89:
                case 90:
                    relativeLayout = containerRoot.findViewById(ObtainData.idOfId("dialog_own_render_layout", activity));
                    break;
                case 82:
                    relativeLayout = containerRoot.findViewById(ObtainData.idOfId("rl_template", activity));
                    break;
            }
        }
        if (relativeLayout == null) {
            return;
        }
        // This is View.NO_ID when the found view has no id.
        int presetReferenceId = relativeLayout.getId();
        Log.d(manager.logTag, "adaptNoAdBtnPosition: " + noAdStyle + ", " + presetReferenceId);
        // Style 1 moves the pay button relative to the reference, and style 2 adds a banner to the
        // container.
        if (noAdStyle == 1) {
            positionNoAdButton(toPay, presetReferenceId);  // 调整 toPay 的 LayoutParams
        } else if (noAdStyle == 2) {
            addNoAdBanner(containerRoot, presetReferenceId);
        }
    }

    /**
     * Insert type 3 puts the button at the end, below the reference, with 20 dp top and right
     * margins. Type 4 centers it above the reference with a 20 dp bottom margin. Type 5 puts it at
     * the end, above the reference, with 20 dp bottom and right margins. Other types leave it as
     * it is. Rules are added to the existing params, so they stack with any set earlier.
     */
    private void positionNoAdButton(TextView toPay, int presetReferenceId) {
        int dip2px = ObtainData.dip2px(activity, 20);
        RelativeLayout.LayoutParams toPayParam = (RelativeLayout.LayoutParams) toPay.getLayoutParams();
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        Log.d(manager.logTag, "initView: noAdBtnInsertPosType=" + noAdBtnInsertPosType);
        switch (noAdBtnInsertPosType) {
            case 3:
                toPayParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                toPayParam.topMargin = dip2px;
                toPayParam.rightMargin = dip2px;
                toPayParam.addRule(RelativeLayout.BELOW, presetReferenceId);
                break;
            case 4:
                toPayParam.addRule(RelativeLayout.ABOVE, presetReferenceId);
                toPayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                toPayParam.bottomMargin = dip2px;
                break;
            case 5:
                toPayParam.addRule(RelativeLayout.ALIGN_PARENT_END);
                toPayParam.addRule(RelativeLayout.ABOVE, presetReferenceId);
                toPayParam.bottomMargin = dip2px;
                toPayParam.rightMargin = dip2px;
                break;
        }
    }

    private void addNoAdBanner(ViewGroup container, int presetReferenceId) {
        int noAdBtnInsertPosType = ObtainData.getNoAdBtnInsertPosType();
        // A null container or insert type 1 adds nothing.
        if (container == null || noAdBtnInsertPosType == 1) {
            return;
        }
        RelativeLayout.LayoutParams bannerToPayParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Log.d(manager.logTag, "dealNoAdBannerStyle: noAdBtnInsertPosType=" + noAdBtnInsertPosType + ", " + presetReferenceId);
        int dip = ObtainData.dip2px(activity, 12);
        View toPayView = LayoutInflater.from(activity).inflate(R.layout.no_ad_banner_1, null);
        // With a valid reference id, type 3 places the banner centered above it with 12 dp bottom
        // and right margins, types 4 and 5 add it with plain full-width params, and other types
        // add nothing. With NO_ID every type except 1 is added with plain params.
        if (presetReferenceId != View.NO_ID) {
            switch (noAdBtnInsertPosType) {
                case 3:
                    bannerToPayParam.addRule(RelativeLayout.ABOVE, presetReferenceId);
                    bannerToPayParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bannerToPayParam.bottomMargin = dip;
                    bannerToPayParam.rightMargin = dip;
                    break;
                case 4:
                case 5:
                    break;
                default:
                    return;
            }
        }
        toPayView.setLayoutParams(bannerToPayParam);
        container.addView(toPayView);
    }

    @Override
    public void onRemember() {
        Log.d(manager.logTag, "onRemember: ");
        // Called from the 1004 branch, so the stored value is keyed by this listener's position.
        InterstitialAdManager.rememberInterstitialTime(insertPosition);
    }
}
