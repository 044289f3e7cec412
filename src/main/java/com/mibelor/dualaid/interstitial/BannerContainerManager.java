/*
 * Singleton that drives the main-screen banner carousel. It builds a built-in guide banner,
 * decides from stored switches and paid or VIP status whether the carousel is shown, tracks the
 * selected page, and handles clicks and the close-ad popup. Callers set the guide page number with
 * loadShareCount, then call initBanner with the layout holding the carousel, and use resumeBanners
 * and releaseBanners as the screen comes and goes. Closing goes through showCloseDialog: its
 * confirm button hides the carousel and records the closed state, while another button opens the
 * VIP purchase page. Preferences are read once, when the singleton is created.
 */
package com.mibelor.dualaid.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.BusyChecker;
import com.mibelor.dualaid.shortcut.UserGuideActivity;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.shortcut.interstitial.BannerContainerView;
import com.mibelor.dualaid.shortcut.interstitial.CarouselElement;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.glide.GlideHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 主界面 Banner 广告管理器：初始化、显示、关闭
 */
public class BannerContainerManager {
    /**
     * Set from R.id.cb by initBanner, which must run before onBannerShow or resetShowedPositions
     * use it.
     */
    public BannerContainerView bannerView;

    /**
     * Installed on the carousel by initBanner so that carousel updates reach onUpdate.
     */
    public BannerContainerView.UpdateListener updateListener = new BannerContainerView.UpdateListener() {
        @Override
        public void update() {
            onUpdate();
        }
    };

    /**
     * Copies the stored b_total into InitFactory.b_total and gives the guide banner page b_total +
     * 1, so a stored 2 gives page 3. The element is created here on the first call, so this must
     * run before initClBanner, which does nothing while it is null.
     */
    public void loadShareCount() {
        InitFactory.b_total = switchPrefs.getInt("b_total", 0);
        Log.v("AdManagerOfMain", "initShare InitFactory.b_total:" + InitFactory.b_total);
        int ii = InitFactory.b_total + 1;

        if (clBanner == null) {
            clBanner = new CarouselElement(ii);
        } else {
            clBanner.page = ii;
        }
    }

    /**
     * Built-in guide banner; initClBanner builds its view once and later calls reuse it.
     */
    CarouselElement clBanner;


    /**
     * realPosition表示当前viewpager所在的真实位置。
     */
    private int realPosition;

    private static BannerContainerManager instance;
    private SharedPreferences switchPrefs, switchTimePrefs, channelPrefs;
    private String packageName;


    /**
     * Lazily creates the single instance with double-checked locking. After clearInstance the next
     * call builds a fresh instance and reads the preferences again.
     */
    public static BannerContainerManager getInstance() {
        if (instance == null) {
            synchronized (BannerContainerManager.class) {
                if (instance == null) {
                    instance = new BannerContainerManager();
                }
            }
        }

        return instance;
    }

    /**
     * GlobalConfig.getContext() must already return a context when getInstance is first called.
     */
    private BannerContainerManager() {
        realPosition = 0;
        initPrefs(GlobalConfig.getContext());
    }


    private void initPrefs(Context ctx) {
        packageName = ctx.getPackageName();
        switchPrefs = ctx.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        switchTimePrefs = ctx.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        channelPrefs = ctx.getSharedPreferences("adChannelTab", Context.MODE_PRIVATE);
    }


    /**
     * Drops the cached banner list, then resumes the ad of each bannerMap entry that has a
     * factory.
     */
    public void resumeBanners() {
        //在回到主界面时，刷新bannerlist，清空缓存
        AvdImageFilterManager.getInstance().cleanBannerList();
        Log.v("AdManagerOfMain", "fetchAd of banner");
        //恢复各广告位的广告
        for (Map.Entry<String, CarouselElement> next : bannerMap.entrySet()) {
            CarouselElement banner = next.getValue();
            if (banner != null && banner.rootFactory != null) {
                banner.rootFactory.resumAd();
            }
        }
    }

    public int bannerContainerId;
    private long lastClickTime;
    /**
     * Banners keyed by string; both initBanner and releaseBanners clear it.
     */
    Map<String, CarouselElement> bannerMap = new HashMap<>();

    /**
     * Elements added after the guide banner on each initBanner, in list order.
     */
    ArrayList<CarouselElement> extraBanners = new ArrayList<>();
    /**
     * True when the user has paid, is VIP, or the stored banner switch is not 1.
     */
    private boolean bannerHidden;
    /**
     * Records whether the user is dragging; it changes only while the carousel has more than one
     * page.
     */
    private boolean isScrolling;

    /**
     * Sets up the carousel inside container. bannerMap is cleared even when container is null.
     * bannerContainerId is set before initClBanner because View.setTag(int, Object) needs a
     * resource id as its key.
     */
    public void initBanner(Context ctx, ViewGroup container, boolean hasShowDialog, boolean isTemp) {
        bannerMap.clear();
        if (container == null) {
            return;
        }
        bannerContainerId = R.id.viewholder;
        initClBanner(ctx, hasShowDialog, isTemp);

        Log.d("AdManagerOfMain", "initAdvNew");
        if (!initialized) {
            initAd(container);
        }

        bannerView = container.findViewById(R.id.cb);
        if (bannerView == null) {
            return;
        }

        int apkSubCh = DualaidApkInfoUser.getApkSubCh(ctx);
        // Sub-channels 3 and 8 default to hidden (0) and all others to shown (1). The default
        // applies only when no sp_banner_show_status has been stored.
        int defaultShow = apkSubCh == 3 || apkSubCh == 8 ? 0 : 1;
        int statusBarShow = switchPrefs.getInt("sp_banner_show_status", defaultShow);
        Log.d("AdManagerOfMain", "initAdvNew: bannerStatus=" + statusBarShow);

        boolean showBanner = statusBarShow == 1;
        try {
            // Any one condition hides the carousel; for example, a stored status of 0 hides it
            // even for a free user. If a check throws, the visibility is left as it was.
            bannerHidden = PU.isPaid(ctx) || VipChecker.isVip(ctx) || !showBanner;
            if (!bannerHidden) {
                bannerView.setVisibility(View.VISIBLE);
            } else {
                bannerView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bannerView.updateListener = updateListener;
        bannerView.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
            // Last element reported, so whenShow fires only when the selection moves to a
            // different element, not when the same one is selected again.
            CarouselElement currentBanner = null;

            @Override
            public void onPageScrolled(int position, float offset, int offset2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resolves the element at the pager position; realPosition changes only when an
                // element is found.
                CarouselElement banner = bannerView.getBanner(position, true);
                if (banner != null) {
                    if (!initialized) {
                        showAdContent(banner);
                    }
                    if (currentBanner != banner) {
                        currentBanner = banner;
                        if (banner.nativeAd != null) {
                            banner.nativeAd.whenShow();
                        }
                    }
                    realPosition = position;
                    Log.v("AdManagerOfMain", "realPosition:" + position + "  pos:" + banner.page
                            + "  con(ad source):" + banner.getAd_source() + "  bid:" + banner.getAd_bid() + " flag:" + banner.getAd_flag_upload());

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0 and 1 are ViewPager's idle and dragging states, and settling (2) leaves
                // isScrolling unchanged.
                switch (state) {
                    case 0:
                        if (bannerView.getCount() > 1) {
                            isScrolling = false;
                        }
                        break;
                    case 1:
                        if (bannerView.getCount() > 1) {
                            isScrolling = true;
                        }
                        break;
                }
            }
        });
        // The guide banner goes first and turns on autoplay, but only once its view exists; extra
        // banners follow.
        if (bannerView != null) {
            if (clBanner != null && clBanner.view != null) {
                bannerView.addBanner(clBanner);
                bannerView.getCarouseUtil().autoPlay = true;
            }
            Log.v("AdManagerOfMain", "htcbanners.size():" + extraBanners.size());

            if (extraBanners.size() > 0) {
                for (CarouselElement banner : extraBanners) {
                    bannerView.addBanner(banner);
                }
            }
        }
    }

    /**
     * Page numbers, stored as strings, of pages already recorded as shown; clearing the set is
     * done under its own lock.
     */
    private HashSet<String> showedPositions = new HashSet<>();

    public void onUpdate() {
        if (initialized) {
        }
    }

    /**
     * Does nothing when the set is already empty. Otherwise it clears the set and re-adds the
     * current page only when that element's ad source is 3, so the set then holds at most one
     * entry.
     */
    public void resetShowedPositions() {
        if (showedPositions != null && showedPositions.size() > 0) {
            synchronized (showedPositions) {
                showedPositions.clear();
            }
            Log.d("AdManagerOfMain", "mRealPosition = " + realPosition + ", mShowedSet size = " + showedPositions.size());
            if (realPosition >= 0) {
                CarouselElement banner = bannerView.getBanner(realPosition, true);
                if (banner != null && banner.getAd_source() == 3
                        && !showedPositions.contains(String.valueOf(banner.page))) {
                    showedPositions.add(String.valueOf(banner.page));
                }
            }
        }
    }

    /**
     * Only makes the element's view clickable, and skips a null view.
     */
    private void showAdContent(CarouselElement alBanner) {
        Log.d("AdManagerOfMain", "showAdContent: " + alBanner.adContent);
        View content = alBanner.view;
        if (content != null) {
            content.setClickable(true);
        }
    }

    /**
     * Builds the guide banner view once. It hides the badge and the bottom content, loads the
     * picture with Glide, and sets the app name as the title. The must-read text goes on the
     * button and into text slots 0 and 1, and a click opens the guide. Later calls keep the
     * existing view.
     */
    public void initClBanner(final Context ctx, boolean hasShowDialog, boolean isTemp) {
        if (clBanner == null) {
            return;
        }
        Log.v("AdManagerOfMain", "clSharebanner.i:" + clBanner.page);

        if (clBanner.view == null) {
            BannerViewHolder mudB = new BannerViewHolder(ctx);
            mudB.badgeView.setVisibility(View.GONE);
            clBanner.isTemp = false;
            clBanner.view = mudB.rootView;
            // The holder is kept as a keyed tag on the view, so bannerContainerId must already
            // hold a resource id.
            clBanner.view.setTag(bannerContainerId, mudB);

            GlideHelper.with(ctx.getApplicationContext()).newRequest()
                    .load("https://cdn.example/app_img/81/1684829527497212.png")
                    .into(mudB.imageView);
            String string = ctx.getString(R.string.user_guide_must_read);

            clBanner.view.findViewById(R.id.rl_bottom_content).setVisibility(View.GONE);
            Button tv = clBanner.view.findViewById(R.id.adv_but_bottom);
            ((TextView) clBanner.view.findViewById(R.id.adv_title)).setText(R.string.app_name);
            tv.setText(string);
            clBanner.texts.append(0, string);
            clBanner.texts.append(1, string);

            clBanner.view.setOnClickListener(v -> openAdPageFromView(ctx, v));
        }

    }

    /**
     * Stops the carousel, empties it and clears bannerMap. The guide element keeps its view for
     * the next initBanner.
     */
    public void releaseBanners() {
        if (bannerView != null) {
            bannerView.stopCarousel();
            bannerView.removeAllBanners();
        }

        bannerMap.clear();
    }

    /**
     * Clears the cached banner list and drops the singleton; references already held still point
     * to the old instance.
     */
    public void clearInstance() {
        AvdImageFilterManager.getInstance().cleanBannerList();
        instance = null;
    }

    /**
     * Ignored if it comes within 500 ms of the last accepted click or while BusyChecker reports
     * busy. NEW_TASK lets a non-Activity context start the guide, and launch failures are
     * swallowed.
     */
    public void openAdPage(Context ctx) {
        if (isClickTooFast())
            return;
        if (BusyChecker.isBusy(ctx))
            return;
        Intent i = new Intent();
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setClass(ctx, UserGuideActivity.class);

        try {
            ctx.startActivity(i);
        } catch (Exception e) {
        }
    }

    private void openAdPageFromView(Context ctx, View v) {
        openAdPage(ctx);
    }

    /**
     * Only an accepted click moves lastClickTime. Clicks at 1000, 1300 and 1600 ms give accepted,
     * rejected (300 < 500) and accepted (600 since 1000).
     */
    private boolean isClickTooFast() {
        long currentClickTime = System.currentTimeMillis();
        if (currentClickTime - lastClickTime < 500) { // 设置 500 毫秒内的连续点击为快速点击
            return true;
        }
        lastClickTime = currentClickTime;
        return false;
    }

    /**
     * Does nothing unless the element has a native ad. Otherwise it reports the show, makes the
     * carousel visible, clears the closed flag and makes the view clickable.
     */
    public void onBannerShow(Context ctx, CarouselElement banner) {
        Log.d("AdManagerOfMain", "onBannerShow: " + banner);
        if (banner != null && banner.nativeAd != null) {
            banner.nativeAd.whenShow();
            bannerView.setVisibility(View.VISIBLE);
            BannerCloseState.setClosed(false);
            showAdContent(banner);
        }
    }

    /**
     * The view's context must be an Activity that holds R.id.view_polling_layout. Polling stops
     * before the popup opens, and confirming removes the ad's container from the rotation.
     */
    public void onRemoveThroughAdClick(View view, String title) {
        Log.d("AdManagerOfMain", "onRemoveThroughAdClick: " + title);
        ViewPollingLayout layout = ((Activity) view.getContext()).findViewById(R.id.view_polling_layout);
        layout.stopPolling();
        showCloseDialog(layout, v -> removeFromPolling(layout, view, v), title);
    }

    // 从轮播列表中移除被关闭的广告所在的视图
    private static void removeFromPolling(ViewPollingLayout layout, View adView, View clicked) {
        // Removes each list entry that is the same object as the ad view's parent. The list is
        // pushed back to the layout only if something was removed.
        List<View> viewList = layout.getViewList();
        boolean removed = false;
        if (viewList != null) {
            Iterator<View> iterator = viewList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next() == adView.getParent()) {
                    iterator.remove();
                    removed = true;
                }
            }
        }
        if (removed) {
            layout.setData(viewList);
        }
    }

    /**
     * Wraps a click handler so a click first shows the close popup. Only the popup's confirm
     * button hides the carousel, sets the closed flag and then calls clA.
     */
    public View.OnClickListener wrapClickListener(Context ctx,View.OnClickListener clA) {
        return v -> handleBannerClick(clA, v);
    }

    private void handleBannerClick(View.OnClickListener clA, View v) {
        showCloseDialog(v, v1 -> onBannerClose(clA, v1), null);
    }

    private void onBannerClose(View.OnClickListener clA, View v) {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
        }
        BannerCloseState.setClosed(true);
        if (clA != null) {
            clA.onClick(v);
        }
    }

    /**
     * Shows a full-screen, transparent popup with confirm-close, buy-VIP and cancel actions, after
     * logging the click and the popup's exposure. A null v does nothing, and an empty title
     * becomes "Banner". The view's context must implement PageNameProvider, because it is cast to
     * read the page name.
     */
    public void showCloseDialog(View v, View.OnClickListener clA, String title) {
        Log.d("AdManagerOfMain", "onRemoveAdClick: " + title);
        if (v == null) {
            return;
        }
        Context ctx = v.getContext();
        if (TextUtils.isEmpty(title)) {
            title = "Banner";
        }
        String pageName = ((PageNameProvider) ctx).getPageName();
        BiReport.builder().clickView(pageName, title + "-关闭广告");
        BiReport.builder().exposureDialog(pageName, pageName + "-" + title + "广告关闭弹窗");
        PopupWindow pwin = new PopupWindow(ctx);
        View conV = LayoutInflater.from(ctx).inflate(R.layout.c9, null);
        String finaltitle = title;
        TextView closeAdView = conV.findViewById(R.id.banner_close2);
        closeAdView.setOnClickListener(view -> closeDialogCallback(pageName, finaltitle, closeAdView, clA, v, pwin, view));
        TextView buyVipView = conV.findViewById(R.id.banner_close1);
        buyVipView.setOnClickListener(v1 -> closeDialogOpenPage(pageName, finaltitle, buyVipView, ctx, pwin, v1));
        TextView cancelView = conV.findViewById(R.id.banner_close3);
        cancelView.setOnClickListener(v12 -> closeDialogDismiss(pageName, finaltitle, cancelView, pwin, v12));
        // A touch that reaches the content view itself dismisses the popup, and returning false
        // leaves the event unconsumed.
        conV.setOnTouchListener((v13, event) -> dismissOnTouch(pwin, v13, event));
        pwin.setContentView(conV);
        pwin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pwin.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        pwin.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        pwin.setOutsideTouchable(true);
        pwin.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);


    }

    /**
     * Logs the tapped label, runs clA with the view the popup was opened for, then dismisses the
     * popup.
     */
    private static void closeDialogCallback(String pageName, String finaltitle, TextView tv, View.OnClickListener clA, View v, PopupWindow pwin, View view) {
        BiReport.builder().clickView(pageName, pageName + "-" + finaltitle + "广告关闭弹窗-" + tv.getText());
        if (clA != null) {
            clA.onClick(v);
        }
        pwin.dismiss();
    }

    /**
     * Opens the VIP purchase page with check_order "5", then dismisses the popup.
     */
    private static void closeDialogOpenPage(String pageName, String finaltitle, TextView tv, Context ctx, PopupWindow pwin, View v1) {
        BiReport.builder().clickView(pageName, pageName + "-" + finaltitle + "广告关闭弹窗-" + tv.getText());
        Intent intent = new Intent(ctx, PayVipActivity.class);
        intent.putExtra("check_order", "5");
        ctx.startActivity(intent);
        pwin.dismiss();
    }

    private static void closeDialogDismiss(String pageName, String finaltitle, TextView tv, PopupWindow pwin, View v12) {
        BiReport.builder().clickView(pageName, pageName + "-" + finaltitle + "广告关闭弹窗-" + tv.getText());
        pwin.dismiss();
    }

    private static boolean dismissOnTouch(PopupWindow pwin, View v13, MotionEvent event) {
        pwin.dismiss();
        return false;
    }


    /**
     * Checked by initBanner and the page listener. While it is false, initAd runs on each
     * initBanner and selected pages get clickable content.
     */
    private boolean initialized = false;

    private ArrayList<AvdsFactory> avdsFactories = new ArrayList<>();

    private void initAd(ViewGroup container) {
    }
}
