/*
 * Shows the long-press action menu for one app in a grid. The menu is a RecyclerView inside a
 * PopupWindow, placed beside the pressed icon while a guide overlay circles that icon and the main
 * scroller is blocked. showWithListener records the activity context, app and callbacks, then a
 * background-to-main thread hop runs buildMenu, measurement and computePosition before the popup
 * appears. The items offered depend on restriction, ABI, local APK and debug state, and each click
 * dispatches on the item's title resource to add a shortcut, edit the icon and name, lock,
 * rearrange, repair, delete, check for updates, migrate data or show info. The icon, reset and
 * shortcut dialogs share the context, appInfo, handler and one-shot listCallback fields, and write
 * their changes back through VersionManager, the icon caches and GameUtil.
 */
package com.mibelor.dualaid.shortcut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.ApkVersionInfo;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.interstitial.AdEventAdapter;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.interstitial.CustomIconLayout;
import com.mibelor.dualaid.interstitial.GuideView;
import com.mibelor.dualaid.account.banner.BaseListAdapter;
import com.mibelor.dualaid.account.banner.BaseViewHolder;
import com.mibelor.dualaid.interstitial.MinifyUtil;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.interstitial.PayDiscountManager;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.ATFU;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Holds the state of one menu session; each showWithListener call overwrites context, appInfo and
 * listCallback, so the dialog and update helpers act on whichever app was shown last.
 */
public class CustomPopupWindow extends PopupWindow {

    /**
     * Set by showWithListener and again by the custom icon and shortcut dialog entry points, so
     * those public methods work without the popup; hideKeyboard, resource lookups, broadcasts and
     * activity starts all read it.
     */
    private Context context;
    /**
     * The full_layout view from the activity's decor view; it holds the guide overlay and is the
     * parent passed to showAtLocation, and showPopup skips showing when it is null.
     */
    private View rootView;

    private View anchorView;
    private AppInfo appInfo;
    private RecyclerView recyclerView;

    /**
     * Absolute window position computed by computePosition and passed to showAtLocation; a new
     * Point is created on each computation.
     */
    private Point offset;
    /**
     * Position of the anchor in the app grid; only its remainder modulo spanCount is used, to
     * choose which side of the icon the menu opens on.
     */
    private int anchorIndex;
    private int screenWidth;
    private int screenHeight;
    private boolean positionReady;
    private String packageName;
    /**
     * The custom icon dialog currently open; cleared before a new one is built and set to null
     * after either of its buttons closes it.
     */
    private Dialog iconDialog;
    /**
     * The add-shortcut dialog; cleared at the start of showAddShortcutDialog and after confirm
     * closes it.
     */
    private Dialog shortcutDialog;
    /**
     * Receives the reloaded app list after icon, name or shortcut changes, and the uninstall
     * request on delete; each refresh helper sets it to null after one use, so a later change in
     * the same session reloads nothing until show is called again.
     */
    private AppListCallback listCallback;
    /**
     * Set from outside through setOperateListener; onItemClick passes it to the custom icon dialog
     * when MinifyUtil reports the minified view, and saveShortcut calls onAdFailed(2) on it.
     */
    private AdEventAdapter operateListener;
    private GuideView guideLayout;
    /**
     * Handler bound to the looper of the thread that constructs the popup; the repair task and the
     * delayed list refreshes post their UI steps through it.
     */
    private Handler handler;
    /**
     * Number of grid columns assumed by computePosition, which handles column indexes 0 to 3 only,
     * matching this value of 4.
     */
    private int spanCount = 4;
    /**
     * When true, getMenuItems offers only the delete entry; it takes effect the next time the menu
     * is built.
     */
    private boolean restricted = false;
    /**
     * Page name used in analytics keys; replaced on each show by the value from the activity's
     * PageNameProvider.
     */
    String pageName = "首页";

    {
        // Instance initializers run before any constructor body, so every instance gets a handler
        // whichever PopupWindow constructor is used.
        if (handler == null) {
            handler = new Handler();
        }
    }

    public void setRestricted(boolean b) {
        this.restricted = b;
    }

    public void setOperateListener(AdEventAdapter operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * Removes every character that is not an ASCII letter, digit, @, underscore, dot or a CJK
     * ideograph in the range U+4E00 to U+9FA5, then trims. For example "My App!#1" becomes
     * "MyApp1", because the space, ! and # are all removed.
     */
    private static String filterName(String name) throws PatternSyntaxException {
        String regEx = "[^a-zA-Z0-9@_.\u4E00-\u9FA5]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);
        return matcher.replaceAll("").trim();
    }

    /**
     * Shows the menu with no list callback, so the delete branch only reports the event and no
     * list refresh has a receiver.
     */
    public void show(Context context, View anchor, int index, AppInfo appInfo) {
        showWithListener(context, anchor, index, appInfo, null);
    }

    /**
     * Entry point for a long press. The context must be an Activity that also implements
     * PageNameProvider, or the casts below throw ClassCastException. The call ends before the
     * popup is visible; showing happens later on the main thread.
     */
    public void showWithListener(Context context, View anchor, int index, AppInfo appInfo, AppListCallback appListCallback) {
        // Dismissing first also hides the guide overlay, which is made visible again just below
        // for the new anchor.
        dismiss();
        pageName = ((PageNameProvider) context).getPageName();
        this.context = context;
        packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.listCallback = appListCallback;
        Activity apm = (Activity) context;
        Window window = apm.getWindow();

        // full_layout must exist in the activity's layout and contain guide_layout, otherwise
        // findViewById returns null and the following calls throw.
        rootView = window.getDecorView().findViewById(R.id.full_layout);
        guideLayout = rootView.findViewById(R.id.guide_layout);
        guideLayout.setVisibility(View.VISIBLE);
        guideLayout.clearGuideBeans();
        // Replaces any earlier highlight with a single circle on the new anchor, then invalidates
        // the overlay so it redraws.
        GuideView.GuideBean guideBean = new GuideView.GuideBean(context).setCircleTarget(anchor, 0, 21);
        guideLayout.addGuideBean(guideBean);
        guideLayout.invalidate();

        anchorView = anchor;
        // With no anchor there is nothing to place the menu against, so the method stops before
        // any content is built.
        if (anchorView == null) {
            return;
        }
        anchorIndex = index;
        // A fully transparent background drawable leaves the RecyclerView's own yu1 background as
        // the only visible frame.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        AnimScrollView scrollView = apm.findViewById(R.id.main_scroller);
        // consumeTouch returns true for every event, so the main scroller ignores touches while
        // the menu is open; the dismiss listener removes the touch listener again.
        scrollView.setOnTouchListener(CustomPopupWindow::consumeTouch);
        setOnDismissListener(()->clearTouchListener(scrollView));

        // 4 dp of vertical and 12 dp of horizontal padding inside the menu background.
        final int outerPadding = DensityUtil2.dpToPx(context, 4);
        final int innerPadding = DensityUtil2.dpToPx(context, 12);
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundResource(R.drawable.yu1);
        recyclerView.setPadding(innerPadding, outerPadding, innerPadding, outerPadding);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // WRAP_CONTENT lets the later unspecified measure report the menu's natural size, which
        // computePosition then uses as the popup size.
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(recyclerView);
        // Exposure event keyed by page name; it is sent when the menu is requested, before it is
        // actually shown.
        BiReport.builder().putKey("da_activity", pageName).putKey("da_pop-window", pageName + "长按应用pop框").apply("da_pop_exposure");
        // Showing goes to a background thread and back to the main thread, so the popup is shown
        // in a later main-thread task rather than inside this call.
        ThreadUtil.runBackground(()->showDelayed(context));
    }

    private static void clearTouchListener(AnimScrollView scrollView) {
        scrollView.setOnTouchListener(null);
    }

    @SuppressLint("CheckResult")
    private void showDelayed(Context context) {
        // Only forwards to the main thread; this is the background leg started by
        // showWithListener.
        ThreadUtil.runOnMainThread(()->showPopup(context));
    }

    /**
     * Builds the adapter, measures the content with no size limit, reads the screen size and
     * computes the offset before showing. The measure must come before computePosition because
     * that method reads the measured width and height.
     */
    private void showPopup(Context context) {
        buildMenu();
        setOutsideTouchable(false);
        // Focusable makes the popup take key events such as back while it is open, instead of the
        // activity.
        setFocusable(true);
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point point = DensityUtil.getScreenSize(context);
        screenWidth = point.x;
        screenHeight = point.y;
        computePosition();
        // With TOP and LEFT gravity the offset is taken as absolute coordinates in rootView's
        // window.
        if (rootView != null) {
            showAtLocation(rootView, Gravity.TOP | Gravity.LEFT, offset.x, offset.y);
        }
    }

    /**
     * Also hides the guide overlay so the icon highlight never outlives the menu; showWithListener
     * and every menu click end up here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (guideLayout != null) {
            guideLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Places the menu beside the anchor. Columns 0 and 1 open to the right of the icon with a 10
     * dp gap, columns 2 and 3 open to the left. Vertically the menu top lines up with the icon top
     * unless that runs past the screen bottom, in which case the menu bottom lines up with the
     * icon bottom. Example: anchorIndex 6 is column 2; icon at x 700, menu width 300 and a 30 px
     * gap give offset.x = 700 - 300 - 30 = 370.
     */
    private void computePosition() {
        if (recyclerView == null) {
            return;
        }
        positionReady = false;
        offset = new Point();
        int[] xy = new int[2];
        anchorView.getLocationOnScreen(xy);
        anchorView.getWidth();
        // Example: anchorIndex 9 gives 9 % 4 = 1, so the menu opens to the right of the icon.
        int columnIndex = anchorIndex % spanCount;
        int recyclerWidth = recyclerView.getMeasuredWidth();
        int recyclerHeight = recyclerView.getMeasuredHeight();
        Log.d("CustomPopupWindow", "initParam: recyclerWidth=" + recyclerWidth + ", "
                + recyclerHeight + ", "
                + anchorView.getWidth() + ", "
                + anchorView.getHeight());
        // Sizing the window to the measured content keeps the offset arithmetic below consistent
        // with what is drawn.
        setWidth(recyclerWidth);
        setHeight(recyclerHeight);
        if (columnIndex == 0 || columnIndex == 1) {
            offset.x = xy[0] + anchorView.getWidth() + DensityUtil2.dpToPx(context, 10);
        } else if (columnIndex == 2 || columnIndex == 3) {
            offset.x = xy[0] - recyclerWidth - DensityUtil2.dpToPx(context, 10);
        }
        // Example: icon top at y 1800, menu height 500, screen height 2200: 2300 exceeds 2200, so
        // with an icon 200 tall offset.y = 1800 - 500 + 200 = 1500.
        if (xy[1] + recyclerHeight > screenHeight) {
            offset.y = xy[1] - recyclerHeight + anchorView.getHeight();
        } else {
            offset.y = xy[1];
        }
        setAnimationStyle(R.style.pop_window_animation);
    }

    /**
     * Creates an anonymous BaseListAdapter over getMenuItems(appInfo), whose item clicks dispatch
     * on the title string resource, and installs it with a vertical LinearLayoutManager.
     */
    private void buildMenu() {
        Log.d("CustomPopupWindow", "getView: ");
        final List<MenuItem> pops = getMenuItems(appInfo);
        final BaseListAdapter<MenuItem> menuAdapter = new BaseListAdapter<MenuItem>(context, R.layout.bb, pops) {

            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                final BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
                // A fixed item width of 90 dp; together with the padding it sets the measured
                // width that the popup adopts.
                holder.itemView.getLayoutParams().width = DensityUtil2.dpToPx(parent.getContext(), 90);
                // The listener reads the holder's adapter position at click time instead of
                // capturing a bind-time position.
                holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
                return holder;
            }

            // Dispatches by comparing the clicked item's title resource id with each menu string
            // id. Every branch falls through to the dismiss at the end, except the shortcut-exists
            // case, which dismisses and returns early.
            private void onItemClick(BaseViewHolder holder, View view) {
                final int adapterPosition = holder.getAdapterPosition();
                if (mDatas != null) {
                    int i = mDatas.get(adapterPosition).getTitleRes();
                    if (i == R.string.pop_add_icon) {
                        // When getAppInstallType returns 1, the add entry only shows the
                        // shortcut-exists toast; the same value sends the repair entry to
                        // MirrorProducerActivity below.
                        if (appInfo.getAppInstallType() == 1) {
                            ToastHelper.show(context, R.string.shortcut_already_exist);
                            dismiss();
                            return;
                        } else {
                            addShortcut(appInfo, context);
                            BiReport.builder().clickView(pageName, pageName + "长按应用pop框-添加至桌面");
                        }
                    } else if (i == R.string.pop_custom_icon) {
                        BiReport.builder().clickView(pageName, pageName + "长按应用pop框-自定义图标");
                        // MinifyUtil decides which notifier the custom icon dialog receives: the
                        // ad event listener or the list callback, never both.
                        if (MinifyUtil.isMinifyShown(context)) {
                            showCustomIconDialogForListener(appInfo, context, operateListener);
                        } else {
                            showCustomIconDialogForCallback(appInfo, context, listCallback);
                        }
                    } else if (i == R.string.pop_lock_app) {
                        BiReport.builder().clickView(pageName, pageName + "长按应用pop框-应用锁");
                        // VIP users open the lock screen directly; everyone else goes through the
                        // lock-enabled flag and an active-VIP check.
                        if (VipChecker.isVip(context)) {
                            openLockApp();
                        } else {
                            boolean lockEnabled = SpManager.getInstance().isLockEnabled(context);
                            LogUtil.logInfo("CustomPopupWindow", "onSingleClick: vip=" + VipChecker.getVipStatus(context, true));
                            // The pay prompt is shown if the lock flag is off or VIP is not
                            // active. Only when both hold does the upgrade check run, and an
                            // upgrade failure shows the same prompt.
                            if (!lockEnabled || !VipChecker.isVipActive(context, false)) {
                                PayDiscountManager.showAppLockDialog(context, context.getString(
                                        R.string.app_lock_content), context.getString(
                                        R.string.dialog_cancel), context.getString(
                                        R.string.pay_for_open_vip));
                            } else {
                                NoAdVipUpgradeUtil.getInstance().checkAndShowUpgradeDialog(context, 3, new NoAdVipUpgradeUtil.UpgradeCallback() {
                                    @Override
                                    public void onUpgradeSuccess() {
                                        openLockApp();
                                    }

                                    @Override
                                    public void onUpgradeFailed() {
                                        // Posted to the main thread so the dialog is built there,
                                        // whatever thread reports the failure.
                                        ThreadUtil.runOnMainThread(()->showLockPayDialog());
                                    }

                                    private void showLockPayDialog() {
                                        PayDiscountManager.showAppLockDialog(context, context.getString(
                                                R.string.app_lock_content), context.getString(
                                                R.string.dialog_cancel), context.getString(
                                                R.string.pay_for_open_vip));
                                    }
                                });
                            }
                        }
                    } else if (i == R.string.pop_move_icon) {
                        // Records the uid to drag, then broadcasts an action prefixed with this
                        // package's name that carries behavior 1 and the uid.
                        AnimationFlags.dragUid = appInfo.getUid();
                        ToastUtil.showToastIfValid(context, R.string.long_click_icon_hint, 2000);
                        BiReport.builder().clickView(pageName, pageName + "长按应用pop框-排列图标");
                        Intent intent = new Intent(packageName+".action.switch.button");
                        intent.putExtra("behavior", 1);
                        intent.putExtra("uid", appInfo.getUid());
                        context.sendBroadcast(intent);
                    } else if (i == R.string.pop_repair_app) {
                        BiReport.builder().clickView(pageName, pageName + "长按应用pop框-一键修复");
                        // The menu is closed before the repair starts, so it does not sit over the
                        // loading dialog.
                        dismiss();
                        if (appInfo.getAppInstallType() == 1) {
                            MirrorProducerActivity.Companion.startActivity(context, appInfo.getAppPackageName(), true, appInfo.getUid());
                        } else {
                            // Other install types repair on an IO thread; repairApp posts its UI
                            // steps back through handler.
                            ThreadUtil.runIoTask(this::repairApp);
                        }
                    } else if (i == R.string.pop_delete_app) {
                        BiReport.builder().clickView(pageName, pageName + "长按应用pop框-删除");
                        // onAdShow(2) is reported first. The uninstall request needs both appInfo
                        // and a list callback, so when the menu was opened with show() this branch
                        // only reports the event.
                        if (operateListener != null) {
                            operateListener.onAdShow(2);
                        }
                        if (appInfo != null && listCallback != null) {
                            listCallback.uninstallApp(appInfo);
                        }
                    } else if (i == R.string.pop_app_update) {
                        BiReport.builder().clickView(pageName, pageName + "长按应用pop框-版本更新");
                        checkAppUpdate();
                    } else if (i == R.string.pop_data_migration_icon) {
                        BiReport.builder().clickView(pageName, pageName + "长按应用pop框-数据迁移");
                        DataMigrationHelper.start(context, appInfo);
                    } else if (i == R.string.pop_app_info) {
                        BiReport.builder().clickView(pageName, pageName + "长按应用pop框-应用信息");
                        ATFU.showAppInfo(context, appInfo);
                    }
                }
                // Runs after every branch, so actions that open dialogs or activities do so while
                // the menu is closing.
                dismiss();
            }

            // Runs on an IO thread: attaches the shared loading helper, posts the repairing
            // message, clears dex files if needed and refreshes the app, then posts the result.
            // Only the UI steps go through handler.
            private void repairApp() {
                LoadingHelper loadingHelper = LoadingHelper.getInstance();
                loadingHelper.attach(context);
                handler.post(()->showRepairing(loadingHelper));
                TaskCleaner.checkNeedDeleteDexFile(context, null, appInfo);
                boolean refreshRes = GameUtil.refreshApp(context, appInfo);
                handler.post(()->showRepairResult(loadingHelper, refreshRes));
            }

            private void showRepairing(LoadingHelper loadingHelper) {
                loadingHelper.setMessage(R.string.repairing);
            }

            private void showRepairResult(LoadingHelper loadingHelper, boolean refreshRes) {
                loadingHelper.dismiss();
                //修复失败也不提示
                if (refreshRes) {
                    ToastHelper.show(context, R.string.repair_success);
                }
            }

            // Sets the text and icon from the MenuItem and hides the divider on the first row, so
            // separators appear only between items.
            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                ((TextView) holder.getView(R.id.item_pop_text)).setText(
                        mDatas.get(position).getTitleRes());
                ((ImageView) holder.getView(R.id.item_menu_icon)).setImageResource(
                        mDatas.get(position).getIconRes());
                holder.getView(R.id.item_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }
        };
        // Adapter, layout manager and animator are all set here, before showPopup measures the
        // content.
        recyclerView.setAdapter(menuAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Builds the menu for one app. Restricted mode, or the single package name checked below,
     * yields only delete. Otherwise six fixed entries come first, then update when the device is
     * not 64-bit ABI, the app's source dir contains the host package name, updates are enabled and
     * a local APK exists, then data migration when the assistant package is installed, then app
     * info when ad debug or logging is on.
     */
    public List<MenuItem> getMenuItems(AppInfo info) {
        // Each pair is a title string id followed by an icon drawable id, the same order as the
        // MenuItem constructor.
        int[] item1 = new int[]{R.string.pop_add_icon, R.drawable.j9};
        int[] item2 = new int[]{R.string.pop_custom_icon, R.drawable.j7};
        int[] item3 = new int[]{R.string.pop_move_icon, R.drawable.ja};
        int[] item4 = new int[]{R.string.pop_lock_app, R.drawable.j_};
        int[] item5 = new int[]{R.string.pop_repair_app, R.drawable.jb};
        int[] item6 = new int[]{R.string.pop_delete_app, R.drawable.j8};
        int[] item7 = new int[]{R.string.pop_data_migration_icon, R.drawable.j7};
        int[] item8 = new int[]{R.string.pop_app_info, R.drawable.jb};
        int[] item9 = new int[]{R.string.pop_app_update, R.drawable.tm3};
        final List<MenuItem> pops = new ArrayList<>();

        // Checked before the full list is built, so in these cases no other action is offered.
        if (restricted || TextUtils.equals(info.getAppPackageName(), "com.mm.tencent.unblock")) {
            final MenuItem menuItem6 = new MenuItem(item6[0], item6[1]);
            pops.add(menuItem6);
            return pops;
        }

        MenuItem menuItem1 = new MenuItem(item1[0], item1[1]);
        pops.add(menuItem1);
        MenuItem menuItem2 = new MenuItem(item2[0], item2[1]);
        pops.add(menuItem2);
        MenuItem menuItem3 = new MenuItem(item3[0], item3[1]);
        pops.add(menuItem3);
        final MenuItem menuItem4 = new MenuItem(item4[0], item4[1]);
        pops.add(menuItem4);
        final MenuItem menuItem5 = new MenuItem(item5[0], item5[1]);
        pops.add(menuItem5);
        final MenuItem menuItem6 = new MenuItem(item6[0], item6[1]);
        pops.add(menuItem6);
        // The update entry is only considered when AbiChecker.checkIsAbi64 returns false.
        if (info != null && !AbiChecker.checkIsAbi64()) {
            String packageName = info.getAppPackageName();
            String sourceDir = GameUtil.getSourceDir(PMW.getInstance().getApplicationInfo(info.getUid(), info.getAppPackageName(), 0));
            // Only apps whose source path contains the host package name qualify; an empty path
            // excludes the entry.
            if (!TextUtils.isEmpty(sourceDir) && sourceDir.contains(context.getPackageName())) {
                String apkPath = ApkPathHelper.getApkPath(context, packageName);
                // The local APK file at ApkPathHelper's path must already exist for the update
                // entry to appear.
                if (GlobalConfig.isUpdateEnabled(context) && new File(apkPath).exists()) {
                    final MenuItem menuItem9 = new MenuItem(item9[0], item9[1]);
                    pops.add(menuItem9);
                }
            }
        }
        // Data migration is offered only when AbiChecker reports the assistant package installed.
        if (AbiChecker.checkAssistantPkgInstalled(context)) {
            final MenuItem menuItem7 = new MenuItem(item7[0], item7[1]);
            pops.add(menuItem7);
        }
        // App info is a debug entry, shown when ad debug or logging is enabled.
        if (ATFU.isAdDebugEnabled(context) || LogUtil.enabled) {
            final MenuItem menuItem8 = new MenuItem(item8[0], item8[1]);
            pops.add(menuItem8);
        }

        return pops;
    }


    /**
     * 检测新版本
     */
    @SuppressLint("CheckResult")
    private void checkAppUpdate() {
        // Shows the checking message, then runs prepareUpdateCheck on the thread pool; that starts
        // the service and hands the comparison back to the main thread.
        Log.d("CustomPopupWindow", "checkAppUpdate: ");
        LoadingHelper loadingHelper = LoadingHelper.getInstance();
        loadingHelper.attach(context);
        loadingHelper.setMessage(R.string.now_check);
        Runnable runnable = ()->prepareUpdateCheck(loadingHelper);
        // runInBackground only forwards the runnable to the thread pool, so there are two thread
        // hops before ServiceStarter.start.
        ThreadUtil.runBackground(()->runInBackground(runnable));
    }

    /**
     * Starts the service off the main thread, then continues on the main thread, where dialogs and
     * toasts can be shown.
     */
    private void prepareUpdateCheck(LoadingHelper loadingHelper) {
        ServiceStarter.start(context);
        ThreadUtil.runOnMainThread(()->runUpdateCheck(loadingHelper));
    }

    /**
     * Compares the local APK version, its arm64 variant and, when present, a cached APK. A cached
     * APK newer than both triggers an in-place refresh; without one, arm64 apps compare against
     * the remote version and its MD5 before a download is offered. Every other outcome shows the
     * latest-version toast, and a missing local APK shows nothing.
     */
    private void runUpdateCheck(LoadingHelper loadingHelper) {
        final String gamePkg = appInfo.getAppPackageName();
        String apkPath = ApkPathHelper.getApkPath(context, gamePkg);
        File apkFile = new File(apkPath);
        // The checking dialog closes before the comparisons; a second loading dialog is attached
        // later if an update runs.
        loadingHelper.dismiss();
        if (apkFile.exists()) {
            int apkVersionWithLocalPath = GameUtil.getApkVersion(context, apkPath);
            String arm64ApkPath = ApkPathHelper.getArm64ApkPath(context, gamePkg);
            int apkArm64Version = GameUtil.getApkVersion(context, arm64ApkPath);

            String cachedApkPath = GameUtil.getCachedApkPath(context, gamePkg);
            if (ApkPathHelper.hasValidApk(context, gamePkg, cachedApkPath)) {//检测内存有没有apk
                int apkVersion4inner = GameUtil.getApkVersion(context, cachedApkPath);
                Log.d("CustomPopupWindow", "apkVersionWithLocalPath: = " + apkVersion4inner + ", " +
                        apkVersionWithLocalPath + ", " + apkArm64Version);
                // The cached APK must be strictly newer than both installed versions: cached 120,
                // local 118 and arm64 110 trigger the update, while cached 118 and local 118 show
                // the latest-version toast.
                if (apkVersion4inner > apkVersionWithLocalPath && apkVersion4inner > apkArm64Version) {
                    LoadingHelper loadingHelper2 = LoadingHelper.getInstance();
                    loadingHelper2.attach(context);
                    loadingHelper2.setMessage(R.string.inner_apk_has_update_ing);
                    // The refresh runs on the pool; startUpdate comes back to the main thread to
                    // close the dialog.
                    ThreadUtil.runInThreadPool(
                            ()->startUpdate(loadingHelper2));

                } else {
                    ToastHelper.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                }
            } else {//检测远程有没有新版本，有新版本提示是否下载
                // Without a cached APK, only arm64 apps consult the remote version info; all other
                // apps are reported as current.
                boolean arm64 = ApkPathHelper.isArm64Apk(context, gamePkg);
                Log.d("CustomPopupWindow", "run: arm64 = " + arm64);
                if (arm64) {
                    ApkVersionInfo remoteApkInfo = ApkPathHelper.getRemoteApkInfo(context, gamePkg);
                    Log.d("CustomPopupWindow", (remoteApkInfo != null ? remoteApkInfo.getVersionCode() : 0) + ", " + apkVersionWithLocalPath + ", " + apkArm64Version);
                    if (remoteApkInfo != null && remoteApkInfo.getVersionCode() > apkVersionWithLocalPath && remoteApkInfo.getVersionCode() > apkArm64Version) {//有新版本
                        String apkMd5 = remoteApkInfo.getMd5();
                        // The MD5 of the local arm64 APK is computed on the pool, off the main
                        // thread. A match with the remote MD5 means the file is already that build
                        // whatever the version numbers say, so no dialog appears.
                        ThreadUtil.runInThreadPool(() -> {
                            String fileMd5 = GameUtil.getInstance().getFileMd5(arm64ApkPath);
                            Log.d("CustomPopupWindow", "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + apkMd5 + ", " + fileMd5);
                            ThreadUtil.runOnMainThread(() -> {
                                // A null remote MD5 never matches, so in that case the new-version
                                // dialog is shown.
                                if (apkMd5 != null && apkMd5.equalsIgnoreCase(fileMd5)) {
                                    ToastHelper.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                    Log.d("CustomPopupWindow", "md5 is same");
                                    return;
                                }
                                showNewVersionDialog(appInfo.getAppPackageName());
                            });
                        });
                    } else {//没有新版本
                        ToastHelper.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                    }
                } else {
                    ToastHelper.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                }
            }
        }
    }

    /**
     * Pool-thread half of the cached-APK update: marks the package's update pending, clears dex
     * files if needed and refreshes the app, then closes the dialog and shows a toast on the main
     * thread.
     */
    @SuppressLint("CheckResult")
    private void startUpdate(LoadingHelper loadingHelper2) {
        PackageStateHelper.setUpdatePending(context, appInfo.getAppPackageName(), true);
        TaskCleaner.checkNeedDeleteDexFile(context, null, appInfo);
        GameUtil.refreshApp(context, appInfo);
        ThreadUtil.runOnMainThread(() -> showLatestVersion(loadingHelper2));
    }

    private void showLatestVersion(LoadingHelper loadingHelper2) {
        loadingHelper2.dismiss();
        ToastHelper.show(context, context.getResources().getString(R.string.inner_apk_has_update_last));
    }

    /**
     * Static forwarder that puts a runnable on the thread pool; it is the background leg of
     * checkAppUpdate.
     */
    @SuppressLint("CheckResult")
    private static void runInBackground(Runnable r) {
        ThreadUtil.runInThreadPool(r);
    }

    /**
     * 提示新版本更新
     */
    private void showNewVersionDialog(final String packageName) {
        // Builds a two-button dialog: the left button only closes it, the right one closes it and
        // starts downloading the remote APK for this package.
        String content = context.getResources().getString(R.string.app_wechat_need_update);
        String left = context.getResources().getString(R.string.not_care);
        String right = context.getResources().getString(R.string.update_yes);
        Dialog dialog = new DialogHelper.Builder()
                .setMessage(content)
                .setLeftText(left)
                .setRightText(right)
                .setClickListener(new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Remote info is fetched again at click time and stamped with the uid and
                        // package name of the menu's app before the download; if it is null,
                        // nothing is downloaded.
                        ApkVersionInfo remoteApkInfo = ApkPathHelper.getRemoteApkInfo(context, packageName);
                        if (remoteApkInfo != null) {
                            remoteApkInfo.setUid(appInfo.getUid());
                            remoteApkInfo.setPackageName(appInfo.getAppPackageName());
                            // Download success and failure are only logged here.
                            ApkPathHelper.downloadApk(context, remoteApkInfo, false, appInfo, true,
                                    new ApkPathHelper.ApkDownloadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("CustomPopupWindow", "onSuccess: ");
                                        }

                                        @Override
                                        public void onFailed(String msg) {
                                            Log.d("CustomPopupWindow", "onFailed: " + msg);
                                        }
                                    });
                        }
                    }
                }).create(context);

        Log.d("CustomPopupWindow", "showDialogForNewVersion: dialog = " + dialog);
        // show is skipped when create returned null or the dialog is already showing.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Starts this app's own show_lock_app action, limited to this package, with LockAppActivity's
     * class name in the targetActivity extra.
     */
    private void openLockApp() {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(context.getPackageName());
        Bundle extras = new Bundle();
        extras.putString("targetActivity", LockAppActivity.class.getName());
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Variant used for the minified view; the dialog reports only through the ad event listener.
     */
    public void showCustomIconDialogForListener(AppInfo appInfo, Context context, AdEventAdapter operateListener) {
        popCustomIconDialog(appInfo, context, null, operateListener);
    }

    /**
     * Variant used for the normal view; the dialog reports only through the list callback.
     */
    public void showCustomIconDialogForCallback(AppInfo appInfo, Context context, AppListCallback appListCallback) {
        popCustomIconDialog(appInfo, context, appListCallback, null);
    }

    /**
     * Inflates the rename-and-icon dialog, sets the name hint from the app, wires confirm to
     * onCustomIconConfirmed through CustomPopupWindowOnClickListener and reset to onResetClicked,
     * then shows it centred at full display width. When called from the two public variants,
     * exactly one of appListCallback and operateListener is non-null.
     */
    private void popCustomIconDialog(AppInfo appInfo, Context context, AppListCallback appListCallback, AdEventAdapter operateListener) {
        LogUtil.logInfo("CustomPopupWindow", "popCustomIconDialog: " + appInfo);
        iconDialog = null;
        this.context = context;
        // This local pageName is the host package name; onCustomIconConfirmed uses it to resolve
        // drawable names, and it shadows the analytics field.
        String pageName = context.getPackageName();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.to2, null);
        View mainLayout = dialogView.findViewById(R.id.dialog_main);
        ImageView exitImage = (ImageView) dialogView.findViewById(R.id.dialog_image_back);
        final EditText editText = (EditText) dialogView.findViewById(R.id.pop_name_edit);
        if (!TextUtils.isEmpty(appInfo.getAppName())) {
            editText.setHint(appInfo.getAppName());
        }
        // The watcher strips disallowed characters through filterName as the user types.
        editText.addTextChangedListener(new NameTextWatcher(editText));
        CustomIconLayout customLayout = (CustomIconLayout) dialogView.findViewById(R.id.custom_relaLayout);
        final Button button1 = (Button) dialogView.findViewById(R.id.pop_sure_but);
        button1.setOnClickListener(new CustomPopupWindowOnClickListener(this, button1, customLayout, editText, context, pageName, appInfo, appListCallback, operateListener));

        final Button button2 = (Button) dialogView.findViewById(R.id.pop_reset_but);
        button2.setOnClickListener(view2->onResetClicked(button2, appInfo, context, appListCallback, operateListener, view2));

        dialogView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        iconDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // CustomIconLayout receives the dialog and the app; confirm later reads the chosen path
        // from it with getIconPath.
        customLayout.setDialog(iconDialog);
        customLayout.setGaltenorInfo(appInfo);
        iconDialog.setContentView(dialogView);
        Window dialogWindow = iconDialog.getWindow();
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and STATE_HIDDEN keeps the
        // keyboard closed when the dialog first appears.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager windowManager = (WindowManager) dialogView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        int screenWidth = display.getWidth();
        int screenHeigh = display.getHeight();
        // Only the width is forced to the display width; the height stays as the theme sets it.
        lp.width = screenWidth;
        dialogWindow.setAttributes(lp);
        if (!iconDialog.isShowing()) {
            iconDialog.show();
        }
    }

    /**
     * Filters the field on every change. Setting the filtered text fires this watcher again, but
     * the second pass finds nothing left to remove, so it stops after one extra call.
     */
    private class NameTextWatcher implements TextWatcher {
        private EditText editText;

        private NameTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable = editText.getText().toString();
            String str = filterName(editable);
            if (!editable.equals(str)) {
                editText.setText(str);
                // The cursor is moved to the end because setText resets the selection.
                editText.setSelection(str.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Applies the custom icon dialog. If an icon was picked, it is decoded either from a file path
     * or from a drawable name, normalised with createIconBitmap and cached. The name and icon path
     * go into the extras map sent to VersionManager, and listeners are notified 50 ms later.
     */
    void onCustomIconConfirmed(Button b1, CustomIconLayout customLayout, EditText editText, Context context, String pageName, AppInfo appInfo, AppListCallback appListCallback, AdEventAdapter operateListener, View v) {
        hideKeyboard(b1);
        Bitmap bitmap = null;
        if (iconDialog != null && iconDialog.isShowing()) {
            iconDialog.dismiss();
            iconDialog = null;
        }
        String iconPath = customLayout.getIconPath();
        // Returns only when there is no icon and the field has neither text nor hint. For example,
        // with no icon, an empty field and a hint of the app name, the code carries on and sends
        // an empty extras map.
        if (iconPath == null && TextUtils.isEmpty(editText.getText()) && TextUtils.isEmpty(editText.getHint())) {
            return;
        }
        Map<String, String> extraMap = new HashMap<>();
        if (iconPath != null) {
            int id;
            // A path containing the file separator is decoded as a file, scaled to 72 by 72; any
            // other value is resolved as a drawable name with getIdentifier against pageName, and
            // an unknown name gives id 0 and no bitmap.
            if (iconPath.contains(File.separator)) {
                bitmap = AvatarUtils.decodeBitmap(iconPath, 72, 72);
            } else {
                id = context.getResources().getIdentifier(iconPath, "drawable", pageName);
                bitmap = id > 0 ? ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap() : null;
            }
            if (bitmap != null) {
                bitmap = GameUtil.createIconBitmap(new BitmapDrawable(bitmap));
                LruCache<String, Bitmap> iconCache = GameUtil.getIconCache();
                if (iconCache != null) {
                    // The cache key is package name, underscore, uid, for example "pkg_10" for
                    // package pkg and uid 10; onResetClicked removes the same key.
                    iconCache.put(appInfo.getAppPackageName() + "_" + appInfo.getUid(), bitmap);
                }
            }
            extraMap.put("ppath", iconPath);
            this.appInfo.setIconPath(iconPath);
        }
        if (bitmap != null) {
            appInfo.setIcon(bitmap);
        }

        String newName = editText.getText().toString();
        if (!TextUtils.isEmpty(newName)) {
            extraMap.put("gname", newName);
            appInfo.setAppName(newName);
        }

        // The ppath and gname extras carry the new icon path and name; the task is started even
        // when the map is empty.
        VersionManager.getInstance().startDownloadTaskWithFlag(appInfo.getGameId(), appInfo.getAppPackageName(), extraMap, appInfo.getUid(), appInfo.isArm64());
        if (appListCallback != null) {
            // Both notifications are posted 50 ms later through handler, after this click handler
            // has returned.
            handler.postDelayed(()->addInitialItems(appListCallback, context, appInfo), 50);
        }
        if (operateListener != null) {
            handler.postDelayed(()->reportAddIconDone(operateListener), 50);
        }
    }

    /**
     * Passes the downloaded apps for this app's uid to the callback, then clears the field so the
     * callback is used once.
     */
    private void addInitialItems(AppListCallback appListCallback, Context context, AppInfo appInfo) {
        appListCallback.addList(InitialData.getInstance(context).getDownloadedAppsForUid(-1, appInfo.getUid()));
        listCallback = null;
    }

    /**
     * Close code 2 reports a finished icon change; the reset path reports 1.
     */
    private static void reportAddIconDone(AdEventAdapter operateListener) {
        operateListener.onAdClose(2);
    }

    /**
     * Restores the default icon and label. It clears the bitmap, points the icon path at
     * game_res/3rd/icon/<package>.png under the VersionManager cache path, evicts the icon from
     * IconLoader and from the bitmap cache, and reloads the label from PackageManager. Then it
     * sends the change to VersionManager and notifies after 50 ms.
     */
    private void onResetClicked(Button b2, AppInfo appInfo, Context context, AppListCallback appListCallback, AdEventAdapter operateListener, View v2) {
        hideKeyboard(b2);
        if (iconDialog != null && iconDialog.isShowing()) {
            iconDialog.dismiss();
            iconDialog = null;
        }
        appInfo.getAppName();
        String iconPath = appInfo.getIconPath();
        Map<String, String> map2 = new HashMap<>();
        if (iconPath != null) {
            // ppath is sent as "0" only when the app had an icon path set.
            map2.put("ppath", "0");
        }
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.setContext(context);
        appInfo.setIcon(null);
        appInfo.setIconPath(versionManager.getCachePath() + "game_res/3rd/icon/" + appInfo.getAppPackageName() + ".png");
        // IconLoader keys have no separator, for example "pkg10", unlike the "pkg_10" key used by
        // the bitmap cache.
        IconLoader.getInstance(context).removeIcon(appInfo.getAppPackageName() + appInfo.getUid());
        LruCache<String, Bitmap> iconCache = GameUtil.getIconCache();
        if (iconCache != null) {
            //更新图标缓存
            iconCache.remove(appInfo.getAppPackageName() + "_" + appInfo.getUid());
        }
        String appName2 = getAppName(context, appInfo.getAppPackageName());
        // gname is sent only when the installed label differs from the current name ignoring case;
        // "maps" against "Maps" sends nothing.
        if (appName2 != null && !appName2.equalsIgnoreCase(appInfo.getAppName())) {
            map2.put("gname", appName2);
        }
        appInfo.setAppName(appName2);
        //更新应用名
        VersionManager.getInstance().startDownloadTaskWithFlag(appInfo.getGameId(), appInfo.getAppPackageName(), map2, appInfo.getUid(), appInfo.isArm64());
        if (appListCallback != null) {
            handler.postDelayed(() -> appendInitialItems(appListCallback, context, appInfo), 50);
        }
        if (operateListener != null) {
            handler.postDelayed(() -> reportResetDone(operateListener), 50);
        }
    }

    /**
     * Same one-shot refresh as addInitialItems, used by the reset path.
     */
    private void appendInitialItems(AppListCallback appListCallback, Context context, AppInfo appInfo) {
        appListCallback.addList(InitialData.getInstance(context).getDownloadedAppsForUid(-1, appInfo.getUid()));
        listCallback = null;
    }

    /**
     * Close code 1 reports a reset, as opposed to 2 for a confirmed change.
     */
    private static void reportResetDone(AdEventAdapter operateListener) {
        operateListener.onAdClose(1);
    }

    /**
     * Opens the shortcut dialog with no ad listener, so saveShortcut takes the saveShortcutIcon
     * path.
     */
    public void addShortcut(AppInfo appInfo, Context context) {
        showAddShortcutDialog(appInfo, context, null);
    }

    /**
     * Shows the add-to-home-screen dialog unless LauncherPermissionUtil reports tier 1, in which
     * case it shows a toast and closes the menu. It rebuilds the icon for bare-name icon paths,
     * sets the name hint and may add a hint linking to the overlay permission screen. Confirm goes
     * to onShortcutConfirmed.
     */
    public void showAddShortcutDialog(AppInfo appInfo, Context context, AdEventAdapter operateListener) {
        shortcutDialog = null;
        this.context = context;
        if (LauncherPermissionUtil.getDeviceTier() == 1) {
            ToastHelper.show(context, ResourceUtil2.getString(context, R.string.can_not_add_shortcut));
            dismiss();
            return;
        }
        // Always true here because the field was just cleared, so a new dialog is built on every
        // call.
        if (shortcutDialog == null) {
            final View dialogView = ResourceUtil2.inflateLayout(context, R.layout.mv3);;
            // The extra hint appears only when PhoneInfoUser's device check passes and the SDK is
            // Q or newer.
            if (PhoneInfoUser.isVivoPhone() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                TextView hintForVivoShortcut = dialogView.findViewById(R.id.hint_for_vivo_shortcut);
                hintForVivoShortcut.setVisibility(View.VISIBLE);
                SpannableString shortcutText = new SpannableString(context.getString(R.string.hint_for_vivo_shortcut));
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        //跳转到权限界面
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(context.getColor(R.color.color_6542dd));
                    }
                };
                // Characters 15 to 19, end exclusive, of the hint string become the clickable,
                // underlined link, so changing that text means moving these offsets.
                shortcutText.setSpan(clickableSpan, 15, 19,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                shortcutText.setSpan(new UnderlineSpan(), 15, 19,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                hintForVivoShortcut.setText(shortcutText);
                // LinkMovementMethod is what lets the ClickableSpan receive taps.
                hintForVivoShortcut.setMovementMethod(LinkMovementMethod.getInstance());
            }

            // For bare-name paths the icon is rebuilt through NotchUtil and GameUtil.loadAppIcon
            // before the dialog is built; a null path leaves the icon untouched.
            String appIconPath = appInfo.getAppIconPath();
            if (appIconPath != null && !appIconPath.contains(File.separator)) {//自定义图标的时候不显示
                Bitmap iconBitmap = NotchUtil.getBitmap(context, appIconPath);
                appInfo.setIcon(GameUtil.loadAppIcon(context, new BitmapDrawable(iconBitmap), appInfo.getAppPackageName(), appInfo.getUid()));
            }

            final EditText nameEditText = dialogView.findViewById(R.id.pop_name_edit);
            // The hint is empty when the app has no name.
            nameEditText.setHint(TextUtils.isEmpty(appInfo.getAppName()) ?  "" : appInfo.getAppName());
            nameEditText.addTextChangedListener(new NameTextWatcher(nameEditText));

            CustomIconLayout customIconLayout = dialogView.findViewById(R.id.custom_relaLayout);
            final Button button1 = dialogView.findViewById(R.id.pop_sure_but);
            // onShortcutConfirmed receives this call's operateListener argument, not the field.
            button1.setOnClickListener(view->onShortcutConfirmed(button1, customIconLayout, nameEditText, appInfo, operateListener, view));
            dialogView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            shortcutDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            customIconLayout.setDialog(shortcutDialog);
            customIconLayout.setGaltenorInfo(appInfo);
            shortcutDialog.setContentView(dialogView);
            Window window = shortcutDialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lps = window.getAttributes();
                WindowManager windowManager = (WindowManager) dialogView.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = windowManager.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();
                lps.width = width;
                window.setAttributes(lps);
            }
        }
        if (!shortcutDialog.isShowing()) {
            shortcutDialog.show();
        }
    }

    /**
     * Hides the keyboard while the button is still attached, closes the dialog, then saves the
     * picked icon path and the typed text.
     */
    private void onShortcutConfirmed(Button b1, CustomIconLayout customLayout, EditText editText, AppInfo appInfo, AdEventAdapter operateListener, View v) {
        hideKeyboard(b1);
        if (shortcutDialog != null && shortcutDialog.isShowing()) {
            shortcutDialog.dismiss();
            shortcutDialog = null;
        }
        saveShortcut(appInfo, customLayout.getIconPath(), editText.getText().toString(), operateListener);
    }

    /**
     * Resolves the icon the same way as onCustomIconConfirmed, updates the app record through
     * VersionManager, refreshes the list, creates the shortcut entry, then decides whether to show
     * the launcher permission step. That step is skipped when not_remind is set or the device tier
     * is 0; otherwise SplashLifecycleHelper shows step 1.
     */
    private void saveShortcut(AppInfo mustLess, String iconPath, String newName, AdEventAdapter operateListener) {
        Map<String, String> extraMap = new HashMap<>();
        Bitmap bitmap = null;
        if (iconPath != null) {
            int id;
            if (iconPath.contains(File.separator)) {
                bitmap = AvatarUtils.decodeBitmap(iconPath, 72, 72);
            } else {
                id = context.getResources().getIdentifier(iconPath, "drawable", context.getPackageName());
                bitmap = id > 0 ? ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap() : null;
            }
            if (bitmap != null) {
                bitmap = GameUtil.createIconBitmap(new BitmapDrawable(bitmap));
                LruCache<String, Bitmap> iconCache = GameUtil.getIconCache();
                if (iconCache != null) {
                    //更新图标缓存
                    iconCache.put(mustLess.getAppPackageName() + "_" + mustLess.getUid(), bitmap);
                }
            }
            extraMap.put("ppath", iconPath);
            appInfo.setIconPath(iconPath);
            appInfo.setIcon(bitmap);
        }
        if (!TextUtils.isEmpty(newName)) {
            extraMap.put("gname", newName);
            appInfo.setAppName(newName);
        }
        VersionManager.getInstance().startDownloadTaskWithFlag(mustLess.getGameId(), mustLess.getAppPackageName(), extraMap, mustLess.getUid(), mustLess.isArm64());
        if (listCallback != null) {
            handler.postDelayed(()->appendShortcutItems(mustLess), 50);
        }
        // The listener set by setOperateListener is told onAdFailed(2) whichever save path
        // follows.
        if (this.operateListener != null) {
            this.operateListener.onAdFailed(2);
        }
        // With an argument listener, the shortcut is created for mustLess directly; without one,
        // saveShortcutIcon creates it for the menu's appInfo field.
        if (operateListener != null) {
            createShortcut(context, mustLess, newName, bitmap);
            operateListener.onAdFailed(2);
        } else {
            saveShortcutIcon(newName, bitmap);
        }
        // permissionSp holds the not_remind flag and the "from" marker.
        SharedPreferences permissionSp = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        boolean isNotRemind = permissionSp.getBoolean("not_remind", false);
        //用户允许不再提示处理
        if (isNotRemind) {
            return;
        }
        // "from" is set to addIcon whenever the user has not opted out of reminders, before the
        // tier check.
        permissionSp.edit().putString("from", "addIcon").apply();
        // Tier 0 returns without showing the permission step.
        if (LauncherPermissionUtil.getDeviceTier() == 0) {
            permissionSp.edit().putString("from", "addIcon").apply();
            return;
        }
        // Reached only for tiers other than 0 when reminders are still on.
        SplashLifecycleHelper.showStep(context, 1);
    }

    /**
     * One-shot refresh for the shortcut path: loads the apps for mustLess's uid, then clears the
     * callback.
     */
    private void appendShortcutItems(AppInfo mustLess) {
        listCallback.addList(InitialData.getInstance(context).getDownloadedAppsForUid(-1, mustLess.getUid()));
        listCallback = null;
    }

    /**
     * Uses the menu's appInfo field rather than a parameter.
     */
    private void saveShortcutIcon(String name, Bitmap bitmap) {
        createShortcut(context, appInfo, name, bitmap);
    }

    /**
     * Applies the new name and icon to appInfo only for the save through GameUtil.saveAppInfo,
     * then restores the original name, icon and path, so the caller's object keeps its values
     * while the saved record carries the new ones. rename ends true only when a non-empty name was
     * given, and the restore also runs when the save throws.
     */
    private void createShortcut(Context context, AppInfo appInfo, String name, Bitmap bitmap) {
        String appName = appInfo.getAppName();
        Bitmap appIcon = appInfo.getAppIcon();
        String iconPath = appInfo.getIconPath();

        // When a bitmap is given, the saved icon path is the host package name rather than a file
        // path.
        String shortcutIcon = context.getPackageName();

        try {
            GameUtil gameUtil = GameUtil.getInstance();
            gameUtil.init(context);
            // Cleared first so that rename reflects only this call's name.
            if (appInfo.rename) {
                appInfo.rename = false;
            }
            if (!TextUtils.isEmpty(name)) {
                appInfo.rename = true;
                appInfo.setAppName(name);
            }

            if (bitmap != null) {
                appInfo.setIconPath(shortcutIcon);
                appInfo.setIcon(bitmap);
            }
            gameUtil.saveAppInfo(context, appInfo);
        } catch (Exception e) {
            //捕获所有异常
        }
        // Restores the three values read at the top; rename is not restored and stays as set
        // above.
        appInfo.setAppName(appName);
        appInfo.setIcon(appIcon);
        appInfo.setIconPath(iconPath);
    }

    /**
     * Reads the label of an installed package through PackageManager and GameUtil.getAppLabel.
     * Returns null for a null package name or when the lookup throws, for example
     * NameNotFoundException for a package that is not installed.
     */
    public String getAppName(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            String appLabel = GameUtil.getAppLabel(applicationInfo, pm);
            return appLabel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the view's window token, so the view must still be attached; both confirm paths call
     * this before dismissing the dialog that holds the view.
     */
    private void hideKeyboard(View v1) {
        if (v1 != null && context != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null)
                im.hideSoftInputFromWindow(v1.getWindowToken(), 0);
        }
    }

    /**
     * Returning true marks every event as handled, which keeps the scroller from scrolling while
     * the menu is open.
     */
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Pairs a title string id with an icon drawable id; onItemClick identifies actions by titleRes
     * alone, so two items with the same title trigger the same action.
     */
    public static class MenuItem {
        private int titleRes;
        private int iconRes;

        public MenuItem(int resid1, int resid2) {
            titleRes = resid1;
            iconRes = resid2;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}
