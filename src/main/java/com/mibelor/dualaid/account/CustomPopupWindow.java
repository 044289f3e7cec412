/*
 * Builds and runs the long-press menu for an app tile on a grid screen. showPopup covers the host
 * activity with a GuideView overlay that targets the pressed view and blocks the main scroller. It
 * then goes to a worker and back to the UI thread, where showMenu fills a RecyclerView from
 * getMenuItems, measures it and places the popup beside the icon. Each row is keyed by its title
 * string resource, and the click handler dispatches on that id to add a shortcut, rename, change
 * the icon, lock, arrange, repair, delete, update, migrate data or show app info. The dialogs
 * write edits through VersionManager, PMW and the icon LruCache, change the shared currentApp in
 * place, then notify the IconCallback list and the AdEventAdapter listeners. showPopup must run
 * first, because it sets hostContext, currentApp, iconCallback and pageName, which most later
 * methods read.
 */
package com.mibelor.dualaid.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.app.util.resource.ResourceUtil;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.AppFlags;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.banner.AvatarUtils;
import com.mibelor.dualaid.account.banner.BaseListAdapter;
import com.mibelor.dualaid.interstitial.MinifyUtil;
import com.mibelor.dualaid.account.banner.BaseViewHolder;
import com.mibelor.dualaid.interstitial.GuideView;
import com.mibelor.dualaid.interstitial.AdEventAdapter;
import com.mibelor.dualaid.interstitial.PayDiscountManager;
import com.mibelor.dualaid.app.platforms.ASM;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.ServiceStarter;
import com.galtenor.kxqp.util.AppDetailsIntents;
import com.mibelor.dualaid.shortcut.AbiChecker;
import com.mibelor.dualaid.shortcut.AnimScrollView;
import com.mibelor.dualaid.shortcut.ApkPathHelper;
import com.mibelor.dualaid.shortcut.DataMigrationHelper;
import com.mibelor.dualaid.shortcut.LauncherPermissionUtil;
import com.mibelor.dualaid.shortcut.SpManager;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.uuu.ATFU;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.AppCheck;
import com.galtenor.kxqp.util.AppTaskExecutor;
import com.galtenor.kxqp.util.DialogHelper;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResourceHelper;

import app.icon.EditAppIconBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.example.bytedancebi.PageNameProvider;
import constants.PackageConstants;

/**
 * Holds one menu session at a time. The public fields are overwritten by each showPopup call and
 * by the dialog entry points (popCustomIconDialog, showShortcutDialog, which reset hostContext),
 * so a later popup or dialog replaces the state of an earlier one.
 */
public class CustomPopupWindow extends PopupWindow {
    private static final String TAG = "CustomPopupWindow";
    /**
     * The context of the current session. showPopup casts it to Activity and to PageNameProvider,
     * and every dialog, toast, preference read and broadcast after that uses it.
     */
    public Context hostContext;
    public View anchorView, fullLayout;
    public boolean showAbove;
    public Point showPoint;
    public int screenWidth; // 屏幕的width
    public int screenHeight; // 屏幕的height
    public RecyclerView menuList;
    /**
     * Used only to choose the side of the icon in initParam. With 4 columns, position % 4 of 0 or
     * 1 puts the menu to the right of the icon, and 2 or 3 puts it to the left.
     */
    public int columnCount = 4; // 指定列数
    public Dialog iconDialog; // 自定义图标对话框
    public Dialog shortcutDialog; // 长按添加快捷方式自定义dialog
    /**
     * The no-argument Handler binds to the Looper of the thread that runs the constructor. That
     * thread must have a Looper, and the repair progress updates and the 50 ms delayed list
     * refreshes run on it.
     */
    public Handler handler = null;
    public int position;
    public String hostPackageName;
    /**
     * The app the menu acts on. The rename, icon and shortcut paths change it in place (name, icon
     * path, bitmap), so the grid sees the change once it is notified.
     */
    public AppInfo currentApp;
    /**
     * May be null, because show passes null. Every use is null-checked, and refreshCallback and
     * refreshIconCallback clear this field after a single updateData call, so later edits in the
     * same session skip the list refresh.
     */
    public IconCallback iconCallback;
    /**
     * When true, getMenuItems offers only delete for an app that is not frozen. setLimited must be
     * called before the menu is built on the UI thread.
     */
    public boolean limited = false;
    /**
     * Optional listener set through setResultListener. A delete reports onAdShow(2), a saved
     * rename reports onAdClose(2), and applyEdit reports onAdFailed(2).
     */
    public AdEventAdapter resultListener;
    public GuideView overlayView;
    /**
     * Replaced in showPopup by the provider's page name, and combined into every report key below,
     * for example pageName + "长按应用pop框-删除".
     */
    public String pageName = "首页"; // 埋点界面名称
    public CustomPopupWindow() {
        handler = new Handler();
    }

    /**
     * Entry point without an IconCallback. Delete does not reach the list, and the rename and edit
     * refreshes that depend on iconCallback are skipped.
     */
    public void show(Context context, View view, int position, AppInfo data) {
        showPopup(context, view, position, data, null);
    }

    /**
     * 設置長按應用彈框
     */
    public void showPopup(Context context, View v, int index, AppInfo data, IconCallback callback) {
        // Closes any popup left from an earlier call first. The overridden dismiss also hides that
        // call's overlay before a new one is added.
        dismiss();
        // Requires an Activity that implements PageNameProvider. Any other context throws
        // ClassCastException here or at the Activity casts below.
        pageName = ((PageNameProvider) context).getPageName(); // 应用所在界面
        this.hostContext = context;
        hostPackageName = context.getPackageName();
        currentApp = data;
        iconCallback = callback;
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        // full_layout is the parent that showMenu passes to showAtLocation. If the window has no
        // such view, fullLayout is null and showMenu builds and measures the menu but does not
        // show it.
        fullLayout = ((Activity) context).getWindow().getDecorView()
                .findViewById(R.id.full_layout);
        // 添加一个全透明悬浮View
        overlayView = new GuideView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay matches the whole decor view and is drawn above the screen content, so the
        // pressed icon is the one marked target while the popup is open.
        rootView.addView(overlayView, layoutParams);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.clearGuideBeans();
        // Clears guide beans from any earlier use, registers the long-pressed view as the only
        // target, and forces a redraw so the overlay updates at once.
        GuideView.GuideBean overlayParams = new GuideView.GuideBean(context).setCircleTarget(v, 0, 0x15, false);
        overlayView.addGuideBean(overlayParams);
        overlayView.invalidate();
        anchorView = v;
        // A null anchor ends the call here, before any menu is built. initParam reads the anchor's
        // on-screen location, width and height, so it cannot run without one.
        if (v == null) {
            return;
        }
        this.position = index;
        // A transparent window background lets the rounded bg_custom_popup set on the RecyclerView
        // below be the visible frame.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 弹框显示时屏蔽主页滑动
        AnimScrollView mainScrollView = (AnimScrollView) ((Activity) context)
                .findViewById(R.id.main_scroller);
        // Returning true consumes every touch on main_scroller, which freezes the home page scroll
        // while the menu is open. A missing main_scroller throws NullPointerException at the
        // setOnTouchListener call.
        mainScrollView.setOnTouchListener((v1, event) -> {
            return true;
        });
        // Removing the touch listener on every dismissal, whether from a menu click, an outside
        // tap or a new showPopup, lets the home page scroll again.
        setOnDismissListener(() -> {
            // 应用弹窗消失恢复 主页可以被滑动
            mainScrollView.setOnTouchListener(null);
        });

        // A RecyclerView built in code is the whole popup content. Its wrap-content measured size
        // later becomes the popup width and height in initParam.
        menuList = new RecyclerView(context);
        // 设置弹框背景
        menuList.setBackgroundResource(R.drawable.bg_custom_popup);
        // 12dp horizontal and 4dp vertical padding are part of the measured size, so they widen
        // the popup and move where initParam places it.
        int padding = DensityUtil.dp2px(context, 12);// 设置弹框内边距
        int paddingV = DensityUtil.dp2px(context, 4);// 设置弹框内边距
        menuList.setPadding(padding, paddingV, padding, paddingV);
        menuList.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);// 去掉滚动到边缘的阴影
        menuList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(menuList);

        // Exposure event sent on each showPopup with a non-null anchor, before the menu is
        // actually on screen.
        BiReport.builder()
                .putKey("da_activity", pageName)
                .putKey("da_pop-window", pageName + "长按应用pop框")
                .apply("da_pop_exposure");

        // The menu is built after a hop to a worker and back to the UI thread through
        // showMenuOnUiThread. showPopup therefore returns before the popup appears, and the fields
        // set above must stay as they are until showMenu runs.
        AppTaskExecutor.runOnWorker(() -> showMenuOnUiThread(context));
    }

    public List<MenuItem> getMenuItems(AppInfo info) {
        // Rows are returned in display order, and row 0 gets no divider line in onBindViewHolder.
        // The checks run in a fixed order: a frozen app gets repair only (plus app info in debug),
        // then limited mode or the limited package gets delete only, and only then is the full
        // list built.
        List<MenuItem> arrayList = new ArrayList<>();
        // The delete row is created up front because both the limited branch and the end of the
        // full list add this same item.
        MenuItem item = new MenuItem(R.string.pop_delete_app, R.drawable.pop_ic_delete);
        if (AppCheck.isFrozen(hostContext, info)) {
            arrayList.add(new MenuItem(R.string.pop_repair_app, R.drawable.pop_ic_repair));
            // debug 下增加应用版本信息
            if (ATFU.isDebug(hostContext) || ATFU.isAdDebugEnabled(hostContext) || LogUtil.verbose) {
                // The frozen branch also shows app info when ad debug is on. The full list below
                // checks only debug and verbose logging.
                arrayList.add(new MenuItem(R.string.pop_app_info, R.drawable.pop_ic_repair));
            }
            return arrayList;
        }
        // 受限模式下只保留删除
        if (limited || TextUtils.equals(info.getPackageName(), PackageConstants.LIMITED_PACKAGE)) {
            arrayList.add(item);
            return arrayList;
        }
        // The full list always starts with these five rows: add to desktop, custom icon, rename,
        // arrange and app lock.
        arrayList.add(new MenuItem(R.string.pop_add_icon, R.drawable.pop_ic_desktop));
        arrayList.add(new MenuItem(R.string.pop_custom_icon, R.drawable.pop_ic_custom));
        arrayList.add(new MenuItem(R.string.pop_dialog_add_name_hint, R.drawable.pop_custom_name));
        arrayList.add(new MenuItem(R.string.pop_move_icon, R.drawable.pop_ic_move_position));
        arrayList.add(new MenuItem(R.string.pop_lock_app, R.drawable.pop_ic_lock));
        // Repair is offered when the apk exists at PlatSdk's path, or when ASM reports the app is
        // not using the host apk. For example, an app that uses the host apk and whose file is
        // missing gets no repair row.
        String apkPath = PlatSdk.getApkPath(hostContext, info.getPackageName(), info.getUid());
        File file = new File(apkPath);
        if (file.exists() || !ASM.isUsingHostApk(info.getPackageName())) {
            arrayList.add(new MenuItem(R.string.pop_repair_app, R.drawable.pop_ic_repair));
        }

        arrayList.add(item);

        // Update is checked only where AbiChecker.checkIsAbi64 is false. The row appears only when
        // the installed source dir from PMW is inside the host package, GlobalConfig enables
        // updates, and ApkPathHelper's apk for the package exists.
        if (!AbiChecker.checkIsAbi64()) {
            String pkg = info.getPackageName();
            String pkgname = GameUtil.getSourceDir(PMW.getInstance().getApplicationInfo(info.getUid(), info.getPackageName(), 0));
            // An empty source dir, for example when PMW has no ApplicationInfo for this uid and
            // package, skips the update row.
            if (!TextUtils.isEmpty(pkgname) && pkgname.contains(hostContext.getPackageName())) {
                String apkFilePath = ApkPathHelper.getApkPath(hostContext, pkg);
                if (GlobalConfig.isUpdateEnabled(hostContext) && new File(apkFilePath).exists()) {
                    arrayList.add(new MenuItem(R.string.pop_app_update, R.drawable.pop_app_update));
                }
            }
        }

        // 显示数据迁移
        if (AbiChecker.checkAssistantPkgInstalled(hostContext)) {
            // Data migration is offered whenever AbiChecker reports the assistant package as
            // installed, whatever the app's own state.
            arrayList.add(new MenuItem(R.string.pop_data_migration_icon, R.drawable.pop_ic_custom));
        }

        // debug 下增加应用版本信息
        if (ATFU.isDebug(hostContext) || LogUtil.verbose) {
            // Debug builds and verbose logging add app info at the end of the list, after delete.
            arrayList.add(new MenuItem(R.string.pop_app_info, R.drawable.pop_ic_repair));
        }

        return arrayList;
    }

    /**
     * 根据pkg获取app名称
     */
    public String getAppName(Context context, String pkg) {
        // Returns the device package manager's label for pkg. Null is returned for a null pkg and
        // for any exception, such as NameNotFoundException when the package is not installed
        // outside the virtual space. onRenameCancel relies on that null to leave the name alone.
        String appName = null;
        if (pkg == null) {
            return null;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkg, 0);
            appName = GameUtil.getAppLabel(applicationInfo, packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;

    }

    public final void initMenu() {
        LogUtil.log(TAG, "getView: ");
        // The item list is built at show time from currentApp, so limited and the app state read
        // inside getMenuItems reflect this moment only.
        List<MenuItem> strings = getMenuItems(currentApp);
        BaseListAdapter<MenuItem> mAdapter = new BaseListAdapter<MenuItem>(hostContext, R.layout.item_local_menu, strings) {
            // Recreates the app through AppCreator, then refreshes it with GameUtil. The dialog
            // message and its dismissal are posted to handler, and the success toast appears only
            // when refreshApp returns true.
            private void repairApp() {
                LoadingDialog loadingDialog = LoadingDialog.getInstance();
                loadingDialog.show(hostContext);
                handler.post(() -> loadingDialog.setMessage(R.string.repairing));
                AppCreator.createApp(hostContext, null, currentApp);
                boolean success = GameUtil.refreshApp(hostContext, toGridInfo(hostContext, currentApp));
                handler.post(() -> {
                    loadingDialog.dismiss();
                    if (success) {
                        ToastUtil.show(hostContext, R.string.repair_success);
                    }
                });
            }

            @Override
            public void onBindViewHolder(@NonNull BaseViewHolder viewHolder, int position) {
                ((TextView) viewHolder.getView(R.id.item_pop_text)).setText(mDatas.get(position).getTitle());
                ((ImageView) viewHolder.getView(R.id.item_menu_icon)).setImageResource(mDatas.get(position).getIcon());
                // Hides the separator line above the first row only, so dividers sit between rows.
                viewHolder.getView(R.id.item_line).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            }

            @NonNull
            @Override
            public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                BaseViewHolder viewHolder = super.onCreateViewHolder(parent, viewType);
                // Every row is fixed at 90dp wide. That width, plus the padding, sets the popup
                // width that initParam uses to place the menu to the left of the icon.
                viewHolder.itemView.getLayoutParams().width = DensityUtil.dp2px(parent.getContext(), 90);
                viewHolder.itemView.setOnClickListener(v -> {
                    // The title string resource is the action key. Two rows with the same title
                    // would run the same action, and a new row needs a branch here with a matching
                    // id.
                    int position = viewHolder.getAdapterPosition();
                    if (mDatas != null) {
                        int id = mDatas.get(position).getTitle();
                        if (id == R.string.pop_add_icon) {
                            // App type 1 already has a shortcut, so the action stops with a toast
                            // and closes the menu.
                            if (currentApp.getAppType() == 1) {
                                ToastUtil.show(hostContext, R.string.shortcut_already_exist);
                                CustomPopupWindow.this.dismiss();
                                return;
                            }
                            // Devices flagged by supportZhuoyitong, and apps whose function is
                            // unavailable, both stop here with a toast before any dialog opens.
                            if (DualaidApkInfoUser.supportZhuoyitong(hostContext)) {
                                ToastUtil.show(hostContext, R.string.not_support_for_harmony);
                                CustomPopupWindow.this.dismiss();
                                return;
                            }
                            if (!DualaidApkInfoUser.isAppFunctionAvailable(currentApp)) {
                                ToastUtil.show(hostContext, R.string.can_not_support_action);
                                CustomPopupWindow.this.dismiss();
                                return;
                            }
                            // 不需要引导时直接添加
                            if (skipShortcutGuide()) {
                                // When the guide can be skipped, the shortcut dialog opens
                                // directly, through addShortcut, which passes a null listener.
                                addShortcut(currentApp, hostContext);
                                CustomPopupWindow.this.dismiss();
                                return;
                            }
                            // 长按应用桌面图标后引导授权桌面图标
                            Dialog guideDialog = DialogUtil.createDialog(hostContext,
                                    R.layout.guide_check_shortcut_new);
                            // Cancel closes the guide and still continues to the shortcut dialog.
                            // The right button opens the phone's app settings and leaves the guide
                            // open. The close icon only closes the guide.
                            guideDialog.findViewById(R.id.btn_left)
                                    .setOnClickListener(v1 -> {
                                        // 点击取消
                                        guideDialog.dismiss();
                                        addShortcut(currentApp, hostContext);
                                    });
                            guideDialog.findViewById(R.id.btn_right).setOnClickListener(v1 -> {
                                AppDetailsIntents.openXiaomiAppSettings(hostContext);
                            });
                            guideDialog.findViewById(R.id.iv_close).setOnClickListener(v1 -> guideDialog.dismiss());
                            CheckBox checkBox = guideDialog.findViewById(R.id.cb_noToast);
                            // Ticking the box stores not_remind in permissionSp, which
                            // skipShortcutGuide reads, so later add-to-desktop taps skip this
                            // guide. Unticking removes the key again.
                            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                                LogUtil.log(TAG, "onCheckedChanged: isChecked=" + isChecked);
                                SharedPreferences sp = hostContext.getSharedPreferences("permissionSp", 0);
                                if (isChecked) {
                                    sp.edit().putBoolean("not_remind", true).apply();
                                } else {
                                    sp.edit().remove("not_remind").apply();
                                }
                            });

                            DialogHelper.show(guideDialog);

                            BiReport.builder()
                                    .clickView(pageName, pageName + "长按应用pop框-添加至桌面");
                        } else if (id == R.string.pop_dialog_add_name_hint) {
                            // Rename is blocked only for apps that are not type 1 and whose
                            // function is unavailable. Shortcut apps of type 1 can always be
                            // renamed.
                            if (currentApp.getAppType() != 1 && !DualaidApkInfoUser.isAppFunctionAvailable(currentApp)) {
                                ToastUtil.show(hostContext, R.string.can_not_support_action);
                                CustomPopupWindow.this.dismiss();
                                return;
                            }
                            BiReport.builder().
                                    clickView(pageName, pageName + "长按应用pop框-设置名称");
                            // The session's resultListener goes to the dialog, so a save reports
                            // onAdClose(2) and a cancel reports onAdClose(1) to it.
                            showRenameDialog(currentApp, hostContext, resultListener);
                        } else if (id == R.string.pop_custom_icon) {
                            BiReport.builder()
                                    .clickView(pageName, pageName + "长按应用pop框-修改图标");
                            // When MinifyUtil reports the minify view as shown, the icon result
                            // goes to resultListener. Otherwise it goes to iconCallback.
                            // popCustomIconDialog receives only one of the two.
                            if (MinifyUtil.isMinifyShown(hostContext)) {
                                showIconDialogForResult(currentApp, hostContext, resultListener);
                            } else {
                                showIconDialogForCallback(currentApp, hostContext, iconCallback);
                            }
                        } else if (id == R.string.pop_lock_app) {
                            BiReport.builder()
                                    .clickView(pageName, pageName + "长按应用pop框-应用锁");
                            // VIP users open the lock screen at once. Others take the trial path
                            // only when the lock-enabled flag is set and a trial right exists.
                            // Anyone else gets the pay dialog.
                            if (VipInfoStore.isVip(hostContext)) {
                                startLockApp();
                            } else {
                                boolean hasUseTrialVip = SpManager.getInstance().isLockEnabled(hostContext);
                                LogUtil.log(TAG, "onSingleClick: vip=" + VipInfoStore.getVipState(hostContext, true));
                                if (hasUseTrialVip && VipInfoStore.hasTrialRight(hostContext, false)) {
                                    // 有试用vip权限，弹窗提示可以使用试用vip
                                    UsageTracker.getInstance().checkTrial(hostContext, 3, new UsageTracker.VipCallback() {

                                        @Override
                                        public void onFailed() {
                                            AppTaskExecutor.runOnUiThread(this::showVipDialog);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            startLockApp();
                                        }

                                        private void showVipDialog() {
                                            PayDiscountManager.showAppLockDialog(hostContext,
                                                    hostContext.getString(R.string.app_lock_content),
                                                    hostContext.getString(R.string.dialog_cancel),
                                                    hostContext.getString(R.string.pay_for_open_vip)
                                            );
                                        }
                                    });
                                } else {
                                    PayDiscountManager.showAppLockDialog(hostContext,
                                            hostContext.getString(R.string.app_lock_content),
                                            hostContext.getString(R.string.dialog_cancel),
                                            hostContext.getString(R.string.pay_for_open_vip)
                                    );
                                }
                            }

                        } else if (id == R.string.pop_move_icon) {
                            // The app's uid is stored in AppFlags.retryCount, and a broadcast on
                            // the host-prefixed action carries behavior 1 and the same uid to
                            // whatever receiver arranges the icons.
                            AppFlags.retryCount = currentApp.getUid();
                            // 排列图标
                            BiReport.builder()
                                    .clickView(pageName, pageName + "长按应用pop框-排列图标");
                            Intent intent = new Intent(hostPackageName + ".action.switch.button");
                            intent.putExtra("behavior", 1);
                            intent.putExtra("uid", currentApp.getUid());
                            hostContext.sendBroadcast(intent);
                        } else if (id == R.string.pop_repair_app) {
                            BiReport.builder()
                                    .clickView(pageName, pageName + "长按应用pop框-一键修复");
                            CustomPopupWindow.this.dismiss();

                            // Apps of type 1 are repaired by opening MirrorProducerActivity for
                            // their package and uid. Other apps are repaired by repairApp on the
                            // executor. The menu is closed before either path.
                            if (currentApp.getAppType() == 1) {
                                MirrorProducerActivity.Companion.startActivity(hostContext,
                                        currentApp.getPackageName(),
                                        true,
                                        currentApp.getUid());
                                return;
                            }
                            AppTaskExecutor.execute(() -> repairApp());
                        } else if (id == R.string.pop_delete_app) {
                            BiReport.builder().
                                    clickView(pageName, pageName + "长按应用pop框-删除");
                            if (resultListener != null) {
                                // Delete has no dialog here. Removal is left to the callback, and
                                // the listener is only told through onAdShow(2).
                                resultListener.onAdShow(2);
                            }
                            if (currentApp != null && iconCallback != null) {
                                iconCallback.deleteApp(currentApp);
                            }
                        } else if (id == R.string.pop_app_update) {
                            BiReport.builder()
                                    .clickView(pageName, pageName + "长按应用pop框-版本更新");
                            checkAppUpdate();
                        } else if (id == R.string.pop_data_migration_icon) {
                            BiReport.builder()
                                    .clickView(pageName, pageName + "长按应用pop框-数据迁移");
                            DataMigrationHelper.start(hostContext, toGridInfo(hostContext, currentApp));
                        } else if (id == R.string.pop_app_info) {
                            if (!DualaidApkInfoUser.isAppFunctionAvailable(currentApp)) {
                                ToastUtil.show(hostContext, R.string.can_not_support_action);
                                CustomPopupWindow.this.dismiss();
                                return;
                            }
                            BiReport.builder()
                                    .clickView(pageName, pageName + "长按应用pop框-应用信息");
                            ATFU.showAppInfo(hostContext, toGridInfo(hostContext, currentApp));
                        }
                    }
                    // Every branch that does not return early reaches this line, so the menu
                    // closes after each action, including ones that open a dialog.
                    CustomPopupWindow.this.dismiss();
                });
                return viewHolder;
            }
        };
        menuList.setAdapter(mAdapter);
        // A vertical LinearLayoutManager stacks the rows in a single column, which makes the
        // measured height grow with the number of rows.
        menuList.setLayoutManager(new LinearLayoutManager(hostContext));
        menuList.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * 隐藏键盘
     *
     * @param view 提供windowToken的view
     */
    public final void hideKeyboard(View view) {
        // Needs a view that is attached to a window, because the token comes from it. A null view
        // or a null hostContext makes the call do nothing.
        if (view != null && hostContext != null) {
            InputMethodManager im = (InputMethodManager) hostContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null) {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 根据图标所在列计算弹框的大小和显示位置：前两列显示在图标右侧，后两列显示在图标左侧
     */
    public final void initParam() {
        // Must run after the content has been measured, because width and height come from
        // getMeasuredWidth and getMeasuredHeight. It returns early when showPopup has not built a
        // menu.
        if (menuList == null) {
            return;
        }
        showAbove = false;
        showPoint = new Point();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorWidth = anchorView.getWidth();
        // For example, position 6 gives 6 % 4 = 2, so the menu goes to the left of the icon. A
        // negative position gives a negative remainder, and x stays 0.
        int num = position % columnCount;
        int recyclerWidth = menuList.getMeasuredWidth();
        int recyclerHeight = menuList.getMeasuredHeight();
        LogUtil.log(TAG, "initParam: recyclerWidth=" + recyclerWidth + ", " + recyclerHeight + ", " + anchorView.getWidth() + ", " + anchorView.getHeight());
        setWidth(recyclerWidth);
        setHeight(recyclerHeight);
        if (num == 0 || num == 1) {
            // Right side: with the anchor at x 40, a width of 200 and 10dp as 30px, x = 40 + 200 +
            // 30 = 270. Left side: with the anchor at x 700 and a menu 270px wide, x = 700 - 270 -
            // 30 = 400.
            showPoint.x = location[0] + anchorView.getWidth() + DensityUtil.dp2px(hostContext, 10);
        } else if (num == 2 || num == 3) {
            showPoint.x = location[0] - recyclerWidth - DensityUtil.dp2px(hostContext, 10);
        }
        // If the menu would pass the screen bottom, its bottom is aligned with the anchor's
        // bottom. For example, top 1800, menu 600, anchor 200 and screen 2200: 2400 > 2200, so y =
        // 1800 - 600 + 200 = 1400.
        if (location[1] + recyclerHeight > screenHeight) {
            // 弹窗上方显示
            showPoint.y = location[1] - recyclerHeight + anchorView.getHeight();
        } else {
            showPoint.y = location[1];
        }
        setAnimationStyle(R.style.pop_window_animation);

    }

    @Override
    public void dismiss() {
        // Besides closing the window, the overlay added in showPopup is hidden. showShortcutDialog
        // also calls this to close the menu when shortcuts are not allowed.
        super.dismiss();
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    private void showMenu(Context context) {
        // The adapter must be set before the measure call with unspecified specs, so the
        // RecyclerView reports its real wrap size. The screen size is then read, and initParam
        // places the window.
        initMenu();
        setOutsideTouchable(false);
        // A focusable popup takes key and touch focus. Together with outside touch turned off,
        // this keeps taps on the rest of the screen from reaching the grid while the menu is up.
        setFocusable(true);
        // 计算弹框大小
        getContentView().measure(0, 0);
        // 获取屏幕宽高
        Point screenPoint = DisplayUtil.getScreenSize(context);
        screenWidth = screenPoint.x;
        screenHeight = screenPoint.y;
        // 计算弹框显示位置
        initParam();
        if (fullLayout != null) {
            showAtLocation(fullLayout, Gravity.LEFT | Gravity.TOP, showPoint.x, showPoint.y);
        }
    }

    private void showMenuOnUiThread(Context context) {
        // Runs showMenu on the UI thread, which is required for every view call in it, after the
        // worker hop started in showPopup.
        AppTaskExecutor.runOnUiThread(() -> showMenu(context));
    }

    /**
     * Confirms the shortcut with no new icon path and no name. applyEdit then saves an empty edit
     * map and hands the app's current name and icon to the shortcut update.
     */
    private void onShortcutConfirm(Button view, AppInfo item, AdEventAdapter listener, View v) {
        hideKeyboard(view);
        if (shortcutDialog != null && shortcutDialog.isShowing()) {
            shortcutDialog.dismiss();
            shortcutDialog = null;
        }
        applyEdit(item, null, null, listener);
    }

    /**
     * The reset button only closes the icon dialog and keeps the field that points to it. No edit
     * is saved.
     */
    private void onIconReset(Button view, View v) {
        hideKeyboard(view);
        if (iconDialog != null && iconDialog.isShowing()) {
            iconDialog.dismiss();
        }
    }

    private void onRenameSave(Dialog dialog, EditText appNameEdit, AppInfo appInfo,
            Context context, AdEventAdapter resultListener, View v) {
        // The dialog closes first, and the text is then read from the still-existing EditText.
        dialog.dismiss();
        String newName = appNameEdit.getText().toString();
        // 检测新名字是否与老名字一致，去记录埋点
        if (!TextUtils.equals(appInfo.getAppName(), newName)) {
            // Stores a per-app flag, keyed like app_change_name_<package>_<uid>, whenever the
            // typed text differs from the current name. onRenameCancel writes false to the same
            // key.
            SpM.putBoolean(context,
                    "user_phone_info", "app_change_name_"
                            + appInfo.getPackageName() + "_" +
                            appInfo.getUid(), true);
        }

        // An empty input leaves the stored name unchanged. A non-empty one is saved to PMW on the
        // executor, and currentApp is updated at once so the notified list shows it.
        if (!TextUtils.isEmpty(newName)) {
            AppTaskExecutor.execute(() -> saveAppName(appInfo, newName));
            currentApp.setAppName(newName);
        }

        if (resultListener != null) {
            resultListener.onAdClose(2);
        }

        if (iconCallback != null) {
            iconCallback.notifyDataSetChanged();
        }

        // VersionManager receives the new name under gname in the background. For an empty name
        // the map is empty.
        AppTaskExecutor.runInBackground(() -> reportNameEdit(newName, appInfo));
    }

    /**
     * The reset and back buttons behave the same: they close the shortcut dialog and clear the
     * field, with no save.
     */
    private void onShortcutReset(View view) {
        if (shortcutDialog != null && shortcutDialog.isShowing()) {
            shortcutDialog.dismiss();
            shortcutDialog = null;
        }
    }

    private void onShortcutBack(View view) {
        if (shortcutDialog != null && shortcutDialog.isShowing()) {
            shortcutDialog.dismiss();
            shortcutDialog = null;
        }
    }

    /**
     * Shows a blocking progress dialog, then goes worker to background to checkUpdate. checkUpdate
     * starts ServiceStarter and returns to the UI thread to compare versions.
     */
    public final void checkAppUpdate() {
        LogUtil.log(TAG, "checkAppUpdate: ");
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.show(hostContext);
        loadingDialog.setMessage(R.string.now_check);
        AppTaskExecutor.runOnWorker(() -> postToBackground(() -> {
            checkUpdate(loadingDialog);
        }));
    }

    private void checkUpdate(LoadingDialog loadingDialog) {
        // ServiceStarter.start runs on the background thread before any apk path is read.
        ServiceStarter.start(hostContext);

        AppTaskExecutor.runOnUiThread(() -> {
            String apkPath = ApkPathHelper.getApkPath(hostContext, currentApp.getPackageName());
            File apkFile = new File(apkPath);
            loadingDialog.dismiss();
            // When the app's apk file is missing, the progress dialog is closed and no message is
            // shown.
            if (apkFile.exists()) {
                // 本地apk的version
                int localApkVersion = GameUtil.getApkVersion(hostContext, apkPath);
                String appToPkgApkPath = ApkPathHelper.getArm64ApkPath(hostContext, currentApp.getPackageName());
                int appToPkgApkVersion = GameUtil.getApkVersion(hostContext, appToPkgApkPath);

                String patchedApkPath = GameUtil.getCachedApkPath(hostContext, currentApp.getPackageName());
                // A valid cached patched apk takes priority over a remote check. For example,
                // local 100, arm64 101 and patched 102 apply the patch, while a patched 101 is not
                // above 101 and gives the latest-version toast.
                if (ApkPathHelper.hasValidApk(hostContext, currentApp.getPackageName(), patchedApkPath)) {
                    int patchedApkVersion = GameUtil.getApkVersion(hostContext, patchedApkPath);
                    LogUtil.log(TAG, "apkVersionWithLocalPath: = " + patchedApkVersion + ", " + localApkVersion + ", " + appToPkgApkVersion);
                    if (patchedApkVersion > localApkVersion && patchedApkVersion > appToPkgApkVersion) {
                        LoadingDialog loadingDialog1 = LoadingDialog.getInstance();
                        loadingDialog1.show(hostContext);
                        loadingDialog1.setMessage(R.string.inner_apk_has_update_ing);
                        AppTaskExecutor.runInBackground(() -> applyPatch(loadingDialog1));
                    } else {
                        ToastUtil.showText(hostContext, hostContext.getResources().getString(R.string.now_is_the_last_version));
                    }
                } else {
                    // Without a valid patched apk, only an arm64 apk is checked remotely. Every
                    // other case ends with the latest-version toast.
                    boolean arm64 = ApkPathHelper.isArm64Apk(hostContext, currentApp.getPackageName());
                    LogUtil.log(TAG, "run: arm64 = " + arm64);
                    if (arm64) {
                        // apk下载更新
                        ApkVersionInfo apkVersionInfo = ApkPathHelper.getRemoteApkInfo(hostContext, currentApp.getPackageName());
                        LogUtil.log(TAG, (apkVersionInfo != null ? apkVersionInfo.getVersionCode() : 0) + ", " + localApkVersion + ", " + appToPkgApkVersion);
                        // The remote version must exceed both local versions. For example, remote
                        // 110 against local 100 and arm64 105 passes, while remote 105 gives the
                        // latest-version toast.
                        if (apkVersionInfo != null && apkVersionInfo.getVersionCode() > localApkVersion && apkVersionInfo.getVersionCode() > appToPkgApkVersion) {
                            String apkMd5 = apkVersionInfo.getMd5();
                            String fileMd5 = GameUtil.getInstance().computeFileMd5(appToPkgApkPath);
                            LogUtil.log(TAG, "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + apkMd5 + ", " + fileMd5);
                            // Matching MD5s mean the arm64 apk on disk is already the remote
                            // build, whatever its version code, so no update dialog is shown. The
                            // comparison ignores case.
                            if (apkMd5 != null && apkMd5.equalsIgnoreCase(fileMd5)) {
                                ToastUtil.showText(hostContext, hostContext.getResources().getString(R.string.now_is_the_last_version));
                                LogUtil.log(TAG, "md5 is same");
                                return;
                            }
                            showDialogForNewVersion(currentApp.getPackageName());
                        } else {
                            ToastUtil.showText(hostContext, hostContext.getResources().getString(R.string.now_is_the_last_version));
                        }
                    } else {
                        ToastUtil.showText(hostContext, hostContext.getResources().getString(R.string.now_is_the_last_version));
                    }
                }
            }
        });
    }

    /**
     * Runs on a background thread. It force-copies the apk into data, recreates and refreshes the
     * app, and only then closes the progress dialog and shows the done toast on the UI thread.
     */
    private void applyPatch(LoadingDialog loadingDialog) {
        FileCopyUtil.copyApkToDataOrForce(hostContext, currentApp.getPackageName(), true);
        AppCreator.createApp(hostContext, null, currentApp);
        GameUtil.refreshApp(hostContext, toGridInfo(hostContext, currentApp));
        AppTaskExecutor.runOnUiThread(() -> {
            onPatchApplied(loadingDialog);
        });
    }

    private void onPatchApplied(LoadingDialog loadingDialog) {
        loadingDialog.dismiss();
        ToastUtil.showText(hostContext, hostContext.getResources().getString(R.string.inner_apk_has_update_last));
    }

    /**
     * 提示窗口大版本升级
     *
     * @param packageName 应用包名
     */
    public final void showDialogForNewVersion(String packageName) {
        String contentStr = hostContext.getResources().getString(R.string.app_wcmm_need_update);
        String cancelStr = hostContext.getResources().getString(R.string.not_care);
        String confirmStr = hostContext.getResources().getString(R.string.update_yes);
        // Cancel only closes the dialog. Confirm closes it and then fetches the remote apk info
        // again before downloading.
        Dialog dialog = new DialogUtil.DialogBuilder().setContent(contentStr).setCancelText(cancelStr).setConfirmText(confirmStr).setListener(new DialogUtil.DialogClickListener() {
            @Override
            public void onCancel(Dialog dialog) {
                // 点击取消
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onConfirm(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // 点击确认
                ApkVersionInfo apkVersionInfo = ApkPathHelper.getRemoteApkInfo(hostContext, packageName);
                // If the second fetch returns null, nothing is downloaded. Before the download,
                // the result is tagged with the current app's uid and package. The download
                // callbacks only log.
                if (apkVersionInfo != null) {
                    apkVersionInfo.setUid(currentApp.getUid());
                    apkVersionInfo.setPackageName(currentApp.getPackageName());
                    ApkPathHelper.downloadApk(hostContext, apkVersionInfo, false, toGridInfo(hostContext, currentApp), true, new ApkPathHelper.ApkDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.log(TAG, "onSuccess: ");
                        }

                        @Override
                        public void onFailed(String errorMsg) {
                            LogUtil.log(TAG, "onFailed: " + errorMsg);
                        }
                    });
                }
            }
        }).build(hostContext);
        LogUtil.log(TAG, "showDialogForNewVersion: dialog = " + dialog);
        // Shown only if build returned a dialog that is not already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Reloads the list with the downloaded apps for this uid (the first argument is -1). It then
     * clears iconCallback, even when the callback passed in is a different object.
     */
    private void refreshCallback(IconCallback callback, Context context, AppInfo appInfo) {
        callback.updateData(InitialData.getInstance(context).getDownloadedAppsForUid(-1, appInfo.getUid()));
        iconCallback = null;
    }

    private void onIconConfirm(Button view, IconAdapter adapter, Context context, String resPkg,
            AppInfo appInfo, IconCallback callback, AdEventAdapter listener, View v) {
        // The dialog closes before the selection is read, so an empty selection ends here with the
        // dialog gone and nothing saved.
        hideKeyboard(view);
        if (iconDialog != null && iconDialog.isShowing()) {
            iconDialog.dismiss();
            iconDialog = null;
        }
        EditAppIconBean iconBean = adapter.getSelected();
        String path = iconBean != null ? iconBean.getPath() : null;
        // selectedPosition stays -1 until a tile is tapped, even if a bean was built as selected,
        // so confirming without a tap returns here.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        Map<String, String> editMap = new HashMap<>();
        Bitmap bitmap = null;

        // 带路径的是图片文件，否则按drawable资源名加载
        if (path.contains(File.separator)) {
            // A path that contains a separator is an image file, decoded at 72x72. Any other path
            // is a drawable name looked up in resPkg. getIdentifier returns 0 for an unknown name,
            // which leaves bitmap null.
            bitmap = AvatarUtils.decodeBitmap(path, 72, 72);
        } else {
            int id = context.getResources().getIdentifier(path, "drawable", resPkg);
            if (id > 0) {
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
            }
        }

        if (bitmap != null) {
            // The bitmap is redrawn through GameUtil.drawableToBitmap, then stored in the shared
            // icon LruCache under package_uid, for example com.example.app_10, so grid views read
            // the new icon.
            bitmap = GameUtil.drawableToBitmap(new BitmapDrawable(bitmap));
            // 刷新图标缓存内存
            LruCache<String, Bitmap> iconMemoryCache = GameUtil.getIconCache();
            if (iconMemoryCache != null) {
                String bitmapKey = appInfo.getPackageName() + "_" + appInfo.getUid();
                iconMemoryCache.put(bitmapKey, bitmap);
            }
        }
        // The path is always saved as ppath, even when no bitmap could be loaded. In that case the
        // AppInfo keeps its old bitmap and gets only the new path.
        editMap.put("ppath", path);
        // 更新AppInfo内容
        currentApp.setIconPath(path);
        if (bitmap != null) {
            appInfo.setIcon(bitmap);
        }
        // VersionManager stores the edit map with the app's current initialized flag.
        VersionManager.getInstance().updateAppInfo(appInfo.getPath(), appInfo.getPackageName(), editMap, appInfo.getUid(), appInfo.isInited());


        if (callback != null) {
            // The list refresh and the listener are both delayed by 50 ms on handler, after the
            // stored edit above.
            handler.postDelayed(() -> refreshCallback(callback, context, appInfo), 50);
        }
        if (listener != null) {
            handler.postDelayed(() -> notifyIconEdited(listener), 50);
        }
    }

    public void showIconDialogForCallback(AppInfo appInfo, Context context, IconCallback callback) {
        popCustomIconDialog(appInfo, context, callback, null);
    }

    public void showIconDialogForResult(AppInfo appInfo, Context context, AdEventAdapter listener) {
        popCustomIconDialog(appInfo, context, null, listener);
    }

    /**
     * Builds and shows a full-width dialog with a 3-column tile grid from getEditIconList. The
     * result goes to either callback or listener, depending on which one the caller passed.
     */
    public final void popCustomIconDialog(AppInfo info, Context context, IconCallback callback, AdEventAdapter listener) {
        LogUtil.log(TAG, "popCustomIconDialog: " + info);
        iconDialog = null;
        // Resets hostContext, so IconAdapter and getEditIconList, which read it, use this dialog's
        // context. getEditIconList also reads currentApp, so showPopup must have set it.
        hostContext = context;
        String resPkg = context.getPackageName();
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lyl_pop_self_icon_dialog, null);
        ImageView cancel = layout.findViewById(R.id.dialog_image_back);
        cancel.setOnClickListener(this::onIconBack);
        List<EditAppIconBean> list = getEditIconList(info.getIconPath());
        IconAdapter adapter = new IconAdapter(context, list);
        RecyclerView recyclerView = layout.findViewById(R.id.icon_recycler_view);
        if (recyclerView != null) {
            final int spacing = DensityUtil.dp2px(context, 9);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                        @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    // Adds 9dp above and below every tile and nothing at the sides. Each call to
                    // this method builds a new RecyclerView, so the decoration is added once per
                    // dialog.
                    outRect.top = outRect.bottom = spacing;
                }
            });
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        Button sure = layout.findViewById(R.id.pop_sure_but);
        sure.setOnClickListener(v -> onIconConfirm(sure, adapter, context, resPkg, info, callback, listener, v));
        Button reset = layout.findViewById(R.id.pop_reset_but);
        reset.setOnClickListener(v -> onIconReset(reset, v));

        layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        iconDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        iconDialog.setContentView(layout);
        Window window = iconDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog is set to the display width, and the dialog theme controls the rest of its
        // look.
        lp.width = ((WindowManager) layout.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        window.setAttributes(lp);
        if (!iconDialog.isShowing()) {
            iconDialog.show();
        }
    }

    private void onIconBack(View view) {
        if (iconDialog != null && iconDialog.isShowing()) {
            iconDialog.dismiss();
            iconDialog = null;
        }
    }

    public void addShortcut(AppInfo appInfo, Context context) {
        showShortcutDialog(appInfo, context, null);
    }

    /**
     * Builds and shows the add-to-desktop dialog for appInfo. Confirm leads to applyEdit with the
     * given listener, while reset and back only close it. hostContext is reset to the given
     * context.
     */
    public void showShortcutDialog(AppInfo appInfo, Context context, AdEventAdapter listener) {
        shortcutDialog = null;
        hostContext = context;
        // Device tier 1 cannot add shortcuts. The user gets a toast, the long-press menu is
        // closed, and no dialog is built.
        if (LauncherPermissionUtil.getDeviceTier() == 1) {
            ToastUtil.showText(context, ResourceHelper.getString(context, R.string.can_not_add_shortcut));
            dismiss();
            return;
        }
        if (shortcutDialog == null) {
            View layout = (ViewGroup) ResourceHelper.inflate(context, R.layout.lyl_pop_custom_icon_dialog);
            ImageView back = layout.findViewById(R.id.dialog_image_back);
            back.setOnClickListener(this::onShortcutBack);
            // vivo 上提示开启悬浮窗权限
            if (PhoneInfoUser.isVivoPhone() && Build.VERSION.SDK_INT >= 29) {
                // On phones that PhoneInfoUser flags, on API 29 and above, a hint links to the
                // overlay permission screen for this package.
                TextView hint = layout.findViewById(R.id.hint_for_vivo_shortcut);
                hint.setVisibility(View.VISIBLE);
                SpannableString spannable = new SpannableString(context.getString(R.string.hint_for_vivo_shortcut));
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint paint) {
                        paint.setColor(context.getColor(R.color.color_6542dd));
                    }
                }, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The link and underline cover fixed character offsets 15 to 19 of the hint
                // string. setSpan throws IndexOutOfBoundsException if a translation is shorter
                // than 19 characters.
                spannable.setSpan(new UnderlineSpan(), 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hint.setText(spannable);
                hint.setMovementMethod(LinkMovementMethod.getInstance());
            }
            ImageView iconView = layout.findViewById(R.id.iv_app_icon);
            ((TextView) layout.findViewById(R.id.tv_app_name)).setText(appInfo.getAppName());
            Bitmap bitmap = appInfo.getIcon();
            // The icon comes from the loaded bitmap first, then from the icon name. A plain name
            // is loaded as a resource bitmap, and a path is loaded asynchronously with
            // default_icon as the placeholder.
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            } else {
                String iconName = appInfo.getIconName();
                if (iconName != null) {
                    if (!iconName.contains(File.separator)) {
                        iconView.setImageBitmap(ResourceUtil.getBitmap(context, iconName));
                    } else {
                        GlideUtil.setImageDrawable(context, iconName, R.drawable.default_icon,
                                false, false, iconView, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(Bitmap loaded) {
                                        iconView.setImageDrawable(new BitmapDrawable(context.getResources(), loaded));
                                    }

                                    @Override
                                    public void onLoadingFailed() {
                                        LogUtil.log(TAG, "onLoadingFailed: ");
                                    }
                                });
                    }
                }
            }
            Button reset = layout.findViewById(R.id.pop_reset_but);
            reset.setOnClickListener(this::onShortcutReset);
            Button sure = layout.findViewById(R.id.pop_sure_but);
            // Confirm passes this call's listener on, so a non-null listener makes applyEdit
            // update the given appInfo's shortcut and report onAdFailed(2).
            sure.setOnClickListener(v -> onShortcutConfirm(sure, appInfo, listener, v));
            layout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            shortcutDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            shortcutDialog.setContentView(layout);
            Window window = shortcutDialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ((WindowManager) layout.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                window.setAttributes(lp);
            }
        }
        if (!shortcutDialog.isShowing()) {
            shortcutDialog.show();
        }
    }

    /**
     * Adapter for the icon grid. It tracks one selected index, and tapping the last tile opens the
     * image picker instead of selecting it.
     */
    public class IconAdapter extends BaseListAdapter<EditAppIconBean> {
        /**
         * -1 means nothing has been selected yet. getSelected returns null for -1 or for any index
         * outside the list.
         */
        public int selectedPosition = -1;

        public IconAdapter(Context context, List<EditAppIconBean> datas) {
            super(context, R.layout.item_edit_mirror_icon, datas);
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final BaseViewHolder holder = super.onCreateViewHolder(parent, viewType);
            holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
            return holder;
        }

        public EditAppIconBean getSelected() {
            if (selectedPosition >= 0 && selectedPosition < mDatas.size()) {
                return mDatas.get(selectedPosition);
            }
            return null;
        }

        // 最后一项为从相册选取图标
        private void onItemClick(BaseViewHolder holder, View v) {
            // The last tile is the "more" entry from getEditIconList. Tapping it opens the picker,
            // and the tile is selected only after an image is picked.
            if (holder.getAdapterPosition() == mDatas.size() - 1) {
                pickCustomIcon(holder.getAdapterPosition());
            } else {
                select(holder.getAdapterPosition());
            }
        }

        /**
         * Saves the picked image at 72x72 under package_uid in the .icon save dir, turns the
         * tapped tile into a custom icon with that file path, and selects it. A picker failure
         * shows a toast and changes nothing.
         */
        public final void pickCustomIcon(final int position) {
            AvatarUtils.getInstance().pickImage(hostContext, new AvatarUtils.PickCallback() {
                @Override
                public void onPicked(Bitmap bmp) {
                    if (bmp != null) {
                        String fileName = AvatarUtils.getSaveDir(hostContext, ".icon");
                        String userPkgName = currentApp.getPackageName() + "_" + currentApp.getUid();
                        AvatarUtils.getInstance().saveBitmap(bmp, 72, 72, fileName, userPkgName);
                        // The file path is the save dir plus package_uid, the same name passed to
                        // saveBitmap, so onIconConfirm decodes the file that was just written.
                        fileName += userPkgName;
                        EditAppIconBean iconBean = mDatas.get(position);
                        iconBean.setIcon(bmp);
                        iconBean.setPath(fileName);
                        iconBean.setCustomIcon(true);
                        select(position);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    ToastUtil.show(hostContext, R.string.custom_more_error);
                }
            });
        }

        public void select(int position1) {
            // Exactly one bean ends up selected. An index outside the list clears all of them but
            // is still stored, and getSelected then returns null.
            for (int i = 0; i < mDatas.size(); i++) {
                mDatas.get(i).setSelected(i == position1);
            }
            selectedPosition = position1;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            EditAppIconBean bean = mDatas.get(position);
            final ImageView icon = (ImageView) holder.getView(R.id.iv_mirror_icon);
            ImageView selected = (ImageView) holder.getView(R.id.iv_select);

            String path = bean.getPath();
            // Tiles with a separator in the path load from a file. Otherwise a positive resource
            // id is shown. A tile with neither gets no image set here.
            if (path.contains(File.separator)) {
                GlideUtil.setImageDrawable(hostContext, path, R.drawable.default_icon,
                        false, false, icon, new ImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(Bitmap bitmap) {
                                icon.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
                            }

                            @Override
                            public void onLoadingFailed() {
                                LogUtil.log(TAG, "onLoadingFailed: ");
                            }
                        });
            } else if (bean.getResId() > 0) {
                icon.setImageResource(bean.getResId());
            }

            icon.setSelected(bean.isSelected());
            selected.setSelected(bean.isSelected());
            // The "more" tile hides its check mark and uses 16dp padding. Other tiles show the
            // check mark and use 5dp padding.
            if ("custom_more".equals(bean.getPath())) {
                selected.setVisibility(View.GONE);
                int margin = DensityUtil.dp2px(hostContext, 16);
                icon.setPadding(margin, margin, margin, margin);
            } else {
                selected.setVisibility(View.VISIBLE);
                int margin = DensityUtil.dp2px(hostContext, 5);
                icon.setPadding(margin, margin, margin, margin);
            }
        }
    }

    /**
     * Builds the six tiles in this fixed order: the app's own icon, four built-in drawables, then
     * the "more" or picked-file tile. The last position must stay the picker entry that
     * onItemClick expects.
     */
    public List<EditAppIconBean> getEditIconList(String appInfoIconPath) {
        List<EditAppIconBean> list = new ArrayList<>();

        LogUtil.log(TAG, "getEditIconList: appInfo.iconPath = " + appInfoIconPath);
        String mm = VersionManager.getIconDir(hostContext) + currentApp.getPackageName() + ".png";
        // The own-icon tile is marked selected when the current icon path is that file or is
        // empty. For example, a null icon path marks it selected.
        boolean isMirror = TextUtils.equals(mm, appInfoIconPath) || TextUtils.isEmpty(appInfoIconPath);
        // For the package in PackageConstants.WECHAT, a missing icon file is replaced by a
        // drawable name. isMirror was computed before this swap, from the file path.
        if (!new File(mm).exists() && TextUtils.equals(currentApp.getPackageName(), PackageConstants.WECHAT)) {
            mm = "com_tencent_mm";
        }
        list.add(new EditAppIconBean(0, null, mm, isMirror, false));
        list.add(new EditAppIconBean(R.drawable.custom_photo, null,
                "custom_photo", TextUtils.equals("custom_photo", appInfoIconPath), true));
        list.add(new EditAppIconBean(R.drawable.custom_edit, null,
                "custom_edit", TextUtils.equals("custom_edit", appInfoIconPath), true));
        list.add(new EditAppIconBean(R.drawable.custom_game, null,
                "custom_game", TextUtils.equals("custom_game", appInfoIconPath), true));
        list.add(new EditAppIconBean(R.drawable.custom_message, null,
                "custom_message", TextUtils.equals("custom_message", appInfoIconPath), true));

        boolean hasConfigMore = false;
        if (currentApp.getIconPath() != null) {
            String iconName = currentApp.getIconPath();
            // A current icon that is a file path, outside paths containing dygameres.apps, is kept
            // as the last tile and shown selected. Otherwise the tile stays the plain
            // "custom_more" entry.
            if (!iconName.contains("dygameres.apps") && iconName.contains(File.separator)) {
                hasConfigMore = true;
            }
        }
        list.add(new EditAppIconBean(R.drawable.custom_more, null,
                hasConfigMore ? currentApp.getIconPath() : "custom_more", hasConfigMore, true));

        return list;
    }

    /**
     * One menu row: a title string resource, which also serves as the action key in initMenu, and
     * an icon drawable resource.
     */
    public static class MenuItem {
        // 文字资源
        public int title;
        // 圖標
        public int icon;

        public MenuItem(int title1, int icon) {
            this.title = title1;
            this.icon = icon;
        }

        public int getIcon() {
            return icon;
        }

        public int getTitle() {
            return title;
        }
    }

    // 判断添加桌面图标前是否可以跳过权限引导
    public final boolean skipShortcutGuide() {
        // Returns true when the permission guide can be skipped, either because the user chose not
        // to be reminded or because the device tier is 0. Any other tier shows the guide.
        SharedPreferences sp = hostContext.getSharedPreferences("permissionSp", 0);
        // 用户选择了不再提醒，不需要引导
        final boolean notRemind = sp.getBoolean("not_remind", false);
        if (notRemind) {
            return true;
        }
        sp.edit().putString("from", "addIcon").apply();
        // Tier 0 needs no launcher permission guide, so the shortcut dialog opens at once. Before
        // that, "from" is recorded as addIcon.
        if (LauncherPermissionUtil.getDeviceTier() == 0) {
            sp.edit().putString("from", "addIcon").apply();
            return true;
        }
        return false;
    }

    /**
     * Saves a name and an icon edit and then updates the launcher shortcut. A null iconPath and an
     * empty name leave the edit map empty, but the save, the notifications and the shortcut update
     * still run.
     */
    public final void applyEdit(AppInfo appInfo, String iconPath, String name, AdEventAdapter listener) {
        Map<String, String> editMap = new HashMap<>();
        Bitmap bitmap = null;
        if (iconPath != null) {
            // 带路径的是图片文件，否则按drawable资源名加载
            if (iconPath.contains(File.separator)) {
                // The same file-or-drawable-name rule as onIconConfirm, except that the name is
                // looked up in hostContext's own package.
                bitmap = AvatarUtils.decodeBitmap(iconPath, 72, 72);
            } else {
                int id = hostContext.getResources().getIdentifier(iconPath, "drawable", hostContext.getPackageName());
                if (id > 0) {
                    bitmap = ((BitmapDrawable) hostContext.getResources().getDrawable(id)).getBitmap();
                }
            }

            if (bitmap != null) {
                bitmap = GameUtil.drawableToBitmap(new BitmapDrawable(bitmap));
                // 刷新图标缓存内存
                LruCache<String, Bitmap> iconMemoryCache = GameUtil.getIconCache();
                if (iconMemoryCache != null) {
                    String bitmapKey = appInfo.getPackageName() + "_" + appInfo.getUid();
                    iconMemoryCache.put(bitmapKey, bitmap);
                }
            }
            // Unlike onIconConfirm, currentApp's bitmap is replaced even when loading failed,
            // which sets it to null.
            editMap.put("ppath", iconPath);
            // 更新AppInfo内容
            currentApp.setIconPath(iconPath);
            currentApp.setIcon(bitmap);
        }

        if (!TextUtils.isEmpty(name)) {
            // The name is stored under gname next to ppath, the key names VersionManager receives.
            editMap.put("gname", name);
            currentApp.setAppName(name);
        }

        // saveAppInfo here, not updateAppInfo as in the icon and rename paths, and without the
        // initialized flag.
        VersionManager.getInstance().saveAppInfo(appInfo.getPath(), appInfo.getPackageName(), editMap, appInfo.getUid());

        if (iconCallback != null) {
            handler.postDelayed(() -> refreshIconCallback(appInfo), 50);
        }
        if (resultListener != null) {
            resultListener.onAdFailed(2);
        }
        // With a listener, the given appInfo's shortcut is updated and that listener is also told.
        // Without one, currentApp's shortcut is updated instead.
        if (listener != null) {
            updateShortcut(hostContext, appInfo, name, bitmap);
            listener.onAdFailed(2);
        } else {
            updateCurrentShortcut(name, bitmap);
        }
    }

    /**
     * Sends the rename to VersionManager with the initialized flag false. An empty name sends an
     * empty map.
     */
    private static void reportNameEdit(String newName, AppInfo appInfo) {
        Map<String, String> editMap = new HashMap<>();
        if (!TextUtils.isEmpty(newName)) {
            editMap.put("gname", newName);
        }
        LogUtil.log(TAG, "onClick: editMap = " + editMap);
        VersionManager.getInstance().updateAppInfo(appInfo.getPath(), appInfo.getPackageName(), editMap, appInfo.getUid(), false);
    }

    /**
     * Writes the name to PMW and then refreshes that package for this uid. The order matters so
     * the refreshed entry carries the new name.
     */
    private static void saveAppName(AppInfo appInfo, String name) {
        PMW.getInstance().setAppName(appInfo.getUid(), appInfo.getPackageName(), name);
        PMW.getInstance().refresh(appInfo.getUid(), appInfo.getPackageName());
    }

    /**
     * Shows the rename dialog with the current name as a hint. Close only dismisses it, cancel
     * runs onRenameCancel, and save runs onRenameSave, each with the given listener.
     */
    public final void showRenameDialog(AppInfo appInfo, Context context, AdEventAdapter listener) {
        Dialog dialog = DialogUtil.createDialog(context, R.layout.lyl_pop_self_name_dialog);
        EditText appNameEdit = dialog.findViewById(R.id.et_app_name);
        ImageView clearButton = dialog.findViewById(R.id.iv_clear);
        clearButton.setOnClickListener((v) -> {
            appNameEdit.setText("");
        });
        appNameEdit.setHint(appInfo.getAppName());
        appNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button appears only while the field has text.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        dialog.findViewById(R.id.ic_close).setOnClickListener(view -> dialog.dismiss());
        View cancel = dialog.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(view -> onRenameCancel(dialog, context, appInfo, listener, view));
        View sure = dialog.findViewById(R.id.tv_save_changed);
        sure.setOnClickListener(v -> onRenameSave(dialog, appNameEdit, appInfo, context, listener, v));

        dialog.setCanceledOnTouchOutside(false);
        // The soft input mode is set on the activity's window, not on the dialog's window.
        Window window = ((Activity) context).getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        DialogHelper.show(dialog);
    }

    /**
     * Restores the package manager label when it differs from the stored name, ignoring case. For
     * example, a stored "notes" against the label "Notes" is left as is, while "My Notes" becomes
     * "Notes".
     */
    private void onRenameCancel(Dialog dialog, Context context, AppInfo appInfo,
            AdEventAdapter listener, View v) {
        dialog.dismiss();
        hideKeyboard(v);
        Map<String, String> editMap = new HashMap<>();
        String nameFromPkg = getAppName(context, appInfo.getPackageName());
        if (nameFromPkg != null && !nameFromPkg.equalsIgnoreCase(appInfo.getAppName())) {
            editMap.put("gname", nameFromPkg);

            AppTaskExecutor.execute(() -> {
                PMW.getInstance().setAppName(appInfo.getUid(), appInfo.getPackageName(), nameFromPkg);
                PMW.getInstance().refresh(appInfo.getUid(), appInfo.getPackageName());
            });
            currentApp.setAppName(nameFromPkg);
        }
        // Writes false to the same per-app flag that a changed save sets to true, so a cancel
        // always clears it.
        SpM.putBoolean(context,
                "user_phone_info", "app_change_name_"
                        + appInfo.getPackageName() + "_" +
                        appInfo.getUid(), false);
        // Runs even when the label matched, in which case the map is empty. The listener then gets
        // code 1, while a save gives 2.
        VersionManager.getInstance().updateAppInfo(appInfo.getPath(), appInfo.getPackageName(), editMap, appInfo.getUid(), appInfo.isInited());

        if (listener != null) {
            listener.onAdClose(1);
        }
        if (iconCallback != null) {
            iconCallback.notifyDataSetChanged();
        }
    }

    // 用修改后的名称和图标更新桌面快捷方式，之后恢复AppInfo原有内容
    public final void updateShortcut(Context context, AppInfo appInfo, String name, Bitmap bitmap) {
        // Temporarily applies the new name and bitmap to appInfo, saves it through GameUtil as a
        // grid entry, then puts back the original name, icon and icon path. Exceptions during the
        // save are ignored, so the restore always runs.
        String mName = appInfo.getAppName();
        Bitmap mIcon = appInfo.getIcon();
        String mIconPath = appInfo.getIconPath();
        String pkg = context.getPackageName();
        try {
            GameUtil gameUtil = GameUtil.getInstance();
            gameUtil.setContext(context);
            if (appInfo.hasCustomName) {
                appInfo.hasCustomName = false;
            }
            if (!TextUtils.isEmpty(name)) {
                appInfo.hasCustomName = true;
                appInfo.setAppName(name);
            }
            if (bitmap != null) {
                // A new bitmap sets the icon path to the host package name for the saved entry,
                // and the original path is restored afterwards.
                appInfo.setIconPath(pkg);
                appInfo.setIcon(bitmap);
            }
            gameUtil.saveAppInfo(context, toGridInfo(context, appInfo));
        } catch (Exception e) {
        }
        appInfo.setAppName(mName);
        appInfo.setIcon(mIcon);
        appInfo.setIconPath(mIconPath);

    }

    public final void updateCurrentShortcut(String name, Bitmap bitmap) {
        updateShortcut(hostContext, currentApp, name, bitmap);
    }

    private static void notifyIconEdited(AdEventAdapter listener) {
        // The icon edit is reported through onAdClose with code 2.
        listener.onAdClose(2);
    }

    /**
     * Same reload as refreshCallback, but through the iconCallback field and hostContext. It then
     * clears the field.
     */
    private void refreshIconCallback(AppInfo appInfo) {
        iconCallback.updateData(InitialData.getInstance(hostContext).getDownloadedAppsForUid(-1, appInfo.getUid()));
        iconCallback = null;
    }

    /**
     * Starts the lock screen by an action intent limited to this package, passing the lock
     * activity's class name in the targetActivity extra.
     */
    public final void startLockApp() {
        Intent intent = new Intent("show_lock_app");
        intent.setPackage(hostContext.getPackageName());
        Bundle bundle = new Bundle();
        bundle.putString("targetActivity", com.mibelor.dualaid.shortcut.LockAppActivity.class.getName());
        intent.putExtras(bundle);
        hostContext.startActivity(intent);
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
    }

    public void setResultListener(AdEventAdapter listener) {
        this.resultListener = listener;
    }

    /**
     * The grid's entry for app (package, space, name, icon, path), for the helpers that take one:
     * data migration, app info, repair, update download and the launcher shortcut.
     */
    public static com.mibelor.dualaid.shortcut.AppInfo toGridInfo(Context context, AppInfo app) {
        // Copies package, name, icon, icon path and path, and passes null or 0 for the other
        // constructor arguments. Uid and install type are set afterwards.
        com.mibelor.dualaid.shortcut.AppInfo info = new com.mibelor.dualaid.shortcut.AppInfo(context,
                app.getPackageName(), app.getAppName(), app.getIcon(), app.getIconPath(), app.getPath(),
                null, null, null, 0);
        info.setUid(app.getUid());
        info.setAppInstallType(app.getAppType());
        return info;
    }

    /** The list that shows the menu's app: told of a delete, a changed name and a changed icon. */
    public interface IconCallback {
        /**
         * Receives the app to remove from the delete row; the removal itself is done here.
         */
        void deleteApp(AppInfo appInfo);

        /**
         * Receives the reloaded app list for the app's uid after an icon or edit change.
         */
        void updateData(List<com.mibelor.dualaid.shortcut.AppInfo> list);

        /**
         * Asks the list to redraw after a rename or cancel, which changed currentApp in place.
         */
        void notifyDataSetChanged();
    }

    /**
     * Posts runnable to AppTaskExecutor's background executor. checkAppUpdate uses it as the
     * second hop.
     */
    public static void postToBackground(Runnable runnable) {
        AppTaskExecutor.runInBackground(runnable);
    }

}
