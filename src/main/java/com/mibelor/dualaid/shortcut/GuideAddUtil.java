/*
 * Shows a full-screen guide dialog that lists candidate apps, lets the user check some of them,
 * and hands the chosen package names to a ResultCallback. show() builds the dialog and picks a
 * list or grid layout from the MJBManager style. It then gathers the app list on a background
 * thread: a package list plus optional presets, minus a blacklist, capped by a per-style count.
 * The dialog is shown on the UI thread only if that list is non-empty. Import, skip and back each
 * end in releaseResource, which drops the singleton so the next getInstance builds a fresh object.
 * A broadcast receiver and a main-looper handler share the adding32/adding64 flags to follow an
 * add operation after import.
 */
package com.mibelor.dualaid.shortcut;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.dualaid.account.AddGameActivity;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.ProcessChecker;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.config.BlackListConfig;
import com.mibelor.dualaid.feature.FeatureGate;
import com.mibelor.dualaid.account.banner.CommonAdapter;
import com.mibelor.dualaid.account.banner.CommonViewHolder;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.AppConfigChecker;
import com.galtenor.kxqp.util.AppListConfig;
import com.galtenor.kxqp.util.AppListProvider;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds per-showing state (context, dialog, callback, adapter, list, cap) on one lazily created
 * instance; releaseResource clears the static reference, so each showing should start from
 * getInstance().
 */
public class GuideAddUtil {
    private Context context;
    private Dialog dialog;
    private ResultCallback callback;
    private GuideAdapter adapter;
    /**
     * Upper bound on how many real apps collectAppList keeps; the 12 here is replaced by
     * computeMaxCount before loading starts.
     */
    private int maxCount = 12;

    /**
     * Replaced wholesale by loadAppsAsync and reloadApps; the adapter gets its rows through
     * setApps, not by watching this field.
     */
    private ArrayList<AppItem> appList = new ArrayList<>();
    private Button importButton;

    /**
     * Both hooks are no-ops by default, so callers override only what they need. onAppsChosen
     * receives null for skip, back, an empty import or an add-done broadcast, and the checked
     * package list otherwise.
     */
    public static class ResultCallback {
        public void onAppsChosen(List<String> pkgList) {
        }

        public void onDismiss() {
        }
    }

    private GuideAddUtil() {
    }

    private static GuideAddUtil instance;

    /**
     * Lazily creates the instance without locking; releaseResource resets it to null, so a later
     * call returns a new object with default fields.
     */
    public static GuideAddUtil getInstance() {
        if (instance == null) {
            instance = new GuideAddUtil();
        }
        return instance;
    }

    /**
     * When the flag was never stored, the default is the negation of
     * DualaidApkInfoUser.isMultiApp(), so a multi-app build reports false until setFirstGuide
     * writes a value.
     */
    public static boolean isFirstGuide(Context context) {
        return SpM.getBoolean(context, "sundry_config", "first_guide_dialog",
                !DualaidApkInfoUser.isMultiApp());
    }

    public static void setFirstGuide(Context context, boolean flag) {
        SpM.putBoolean(context, "sundry_config", "first_guide_dialog", flag);
    }

    /**
     * Both arguments are required; with either null nothing is built and no callback fires.
     */
    public void show(Context context, ResultCallback resultCallback) {
        if (context == null || resultCallback == null) {
            return;
        }
        // The application context is kept for strings, preferences and statistics. The caller's
        // context goes to the Dialog, the adapter and the layout managers, because a Dialog window
        // needs a context with a window token, such as an Activity.
        this.context = context.getApplicationContext();
        this.callback = resultCallback;
        dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        View inflate = layoutInflater.inflate(R.layout.zv7, null);
        dialog.setContentView(inflate);
        RecyclerView rvApps = inflate.findViewById(R.id.recycler_guide_add);
        adapter = new GuideAdapter(context, R.layout.za7, appList);
        if (MJBManager.isListStyle()) {
            rvApps.setLayoutManager(new LinearLayoutManager(context));
        } else {
            // Nine-grid, grid and six-grid styles use 3 columns and other grid styles use 4;
            // large-icon style overrides either to 2. The list style never reaches here.
            int spanCount = MJBManager.isNineGridStyle() || MJBManager.isGridStyle() || MJBManager.isSixGridStyle() ? 3 : 4;
            if (MJBManager.isLargeIconStyle()) {
                spanCount = 2;
            }
            rvApps.setLayoutManager(new GridLayoutManager(context, spanCount));
        }
        rvApps.setAdapter(adapter);
        if (MJBManager.isNineGridStyle()) {
            rvApps.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Adds 4dp on every side of each cell, so neighbouring nine-grid cells end up
                    // 8dp apart.
                    int space = DensityUtil2.dp2px(GuideAddUtil.this.context, 4);
                    outRect.top = space;
                    outRect.left = space;
                    outRect.right = space;
                    outRect.bottom = space;
                }
            });
        }
        importButton = inflate.findViewById(R.id.guide_add_import);
        // In nine-grid style updateImportButton later replaces this text with the same string
        // formatted with the number of checked apps.
        if (!MJBManager.isSixGridStyle()) {
            String importText = this.context.getString(R.string.guide_add_import);
            importButton.setText(importText);
        }
        importButton.setOnClickListener(this::onImportClick);
        View jumpBt = inflate.findViewById(R.id.guide_add_jump);
        jumpBt.setOnClickListener(this::onJumpClick);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            attributes.height = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        // Must run before loading starts, because collectAppList stops adding apps once the list
        // size reaches maxCount.
        computeMaxCount(context);
        // Outside touches do not close the dialog, so it ends only through the import or skip
        // buttons or the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this::onDialogKey);
        // The app scan runs off the main thread; if it finds no apps the dialog is never shown and
        // no callback fires.
        ThreadUtil.runOnBackground(() -> loadAppsAsync(context));
    }

    /**
     * The checked map is read before onImportSelected runs, because that method ends in
     * releaseResource, which nulls the adapter.
     */
    private void onImportClick(View view) {
        onImportSelected(adapter.getCheckedMap());
        imported = true;
    }

    /**
     * Skipping reports null as the choice, then onDismiss, and then dismisses; dismissDialog2 also
     * releases the singleton.
     */
    private void onJumpClick(View view) {
        StatisticUtil.reportGuideSkip(context);
        if (callback != null) {
            callback.onAppsChosen(null);
            callback.onDismiss();
        }
        dismissDialog2();
    }

    /**
     * Consumes only the back key. It returning true keeps the dialog's default cancel from
     * running, so the callbacks fire exactly once here. Any other key returns false and keeps its
     * normal handling.
     */
    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StatisticUtil.reportGuideBack(context);
            if (dialog != null && dialog.isShowing()) {
                if (callback != null) {
                    callback.onAppsChosen(null);
                    callback.onDismiss();
                }
                dialog.dismiss();
            }
            // Runs even if the dialog was not showing, so a back press always drops the singleton.
            releaseResource();
            return true;
        }
        return false;
    }

    /**
     * The list is gathered on the calling background thread. Only the adapter update and
     * dialog.show() are posted to the UI thread, because Android views must be touched on the main
     * thread.
     */
    private void loadAppsAsync(Context context) {
        appList = getAppList(this.context);
        if (appList.size() == 0) {
            return;
        }
        ThreadUtil.runOnUiThread(() -> {
            showLoadedApps(context);
        });
    }

    private void showLoadedApps(Context context) {
        showList(context, appList);
    }

    /**
     * Without the app-list permission the cap is 1. With it, the cap depends on the style:
     * nine-grid 9, grid 12, list 8, six-grid 6, large-icon 4, and 16 for any other style.
     */
    private void computeMaxCount(Context context) {
        if (AppConfigChecker.hasPermission(context)) {
            maxCount = 16;
            if (MJBManager.isNineGridStyle()) {
                maxCount = 9;
            } else if (MJBManager.isGridStyle()) {
                maxCount = 12;
            } else if (MJBManager.isListStyle()) {
                maxCount = 8;
            } else if (MJBManager.isSixGridStyle()) {
                maxCount = 6;
            } else if (MJBManager.isLargeIconStyle()) {
                maxCount = 4;
            }
        } else {
            maxCount = 1;
        }
    }

    /**
     * Only the nine-grid style shows a live count on the import button. Example: with two rows
     * checked, the button text is the guide_add_import string formatted with 2.
     */
    private void updateImportButton() {
        if (MJBManager.isNineGridStyle() && adapter != null && importButton != null) {
            String format = String.format(context.getString(R.string.guide_add_import), getSelectedPackages(adapter.getCheckedMap()).size());
            importButton.setText(format);
        }
    }

    /**
     * setApps resets the checked state for the new rows before the count is refreshed and the
     * dialog shown.
     */
    public void showList(Context context, ArrayList<AppItem> arrayList) {
        Log.d("GuideAddUtil", "showDialog: " + (arrayList != null ? arrayList.size() : null));
        adapter.setApps(arrayList);
        updateImportButton();
        showDialog2();
    }

    /**
     * Safe to call repeatedly because a dialog that is already showing is skipped. If show()
     * throws, the reference is dropped so later calls do nothing.
     */
    public void showDialog2() {
        Log.d("GuideAddUtil", "showDialog: ");
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                StatisticUtil.reportGuideShow(context);
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "showDialog()", e);
            dialog = null;
        }
    }

    /**
     * Clears the dialog reference after dismissing and always calls releaseResource, even when the
     * dialog was never shown.
     */
    public void dismissDialog2() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "dismissDialog()", e);
            dialog = null;
        }
        releaseResource();
    }

    private ArrayList<AppItem> getAppList(Context context) {
        return collectAppList(context, true);
    }

    /**
     * The flag z allows the extra "guide_more" entry. The first load passes true and reloadApps
     * passes false, so a reload never adds it.
     */
    private ArrayList<AppItem> collectAppList(Context context, boolean z) {
        Log.d("GuideAddUtil", "getPackageNameList: ");
        ArrayList<AppItem> appList = new ArrayList<>();
        ArrayList<String> blackList = getBlackList(context);
        ArrayList<String> pkgList = new ArrayList<>();
        // Packages from the provider come first and duplicates are dropped, so the list order
        // follows the provider and then the preset list.
        List<String> gameList = AppListProvider.getInstance().getPackageList(this.context);
        for (String pkg : gameList) {
            if (!pkgList.contains(pkg)) {
                pkgList.add(pkg);
            }
        }
        if (!MJBManager.hidePresetApps()) {
            for (String pkg : AppListConfig.secondPackageList) {
                if (!pkgList.contains(pkg)) {
                    pkgList.add(pkg);
                }
            }
        }
        // Records whether com.tencent.mm made it into the list, so it is not inserted a second
        // time below.
        boolean hasWeChat = false;
        for (String pkg : pkgList) {
            if (blackList.contains(pkg)) {
                continue;
            }
            try {
                // A null result skips the package. Any exception is logged at the end of the loop
                // and only that package is skipped.
                ApplicationInfo applicationInfo = com.android.h.a.b(context, pkg);
                if (applicationInfo == null) {
                    continue;
                }
                // The extra PackageFilter check applies only to packages named in
                // BlackListConfig.filterCheckList.
                if (BlackListConfig.filterCheckList.contains(pkg)) {
                    if (PackageFilter.isFiltered(context, pkg)) {
                        Log.d("GuideAddUtil", "getAppInfoList: filter " + pkg);
                        continue;
                    }
                }
                if (TextUtils.equals(pkg, "com.tencent.mm")) {
                    hasWeChat = true;
                }
                appList.add(new AppItem(pkg, applicationInfo));
                // The cap is tested right after each add, so at most maxCount real apps are
                // collected.
                if (appList.size() == maxCount) {
                    break;
                }
            } catch (Exception e) {
                LogUtil.error("GuideAddUtil", "2getAppInfoList: has exception = " + e.getMessage());
            }
        }
        // On a 64-bit ABI, com.tencent.mm is put first if the loop did not include it, even when
        // its ApplicationInfo is null. onBindViewHolder gives that case a fixed label and icon.
        if (AbiChecker.checkIsAbi64() && !hasWeChat) {
            ApplicationInfo applicationInfo = com.android.h.a.b(context, "com.tencent.mm");
            appList.add(0, new AppItem("com.tencent.mm", applicationInfo));
            // Keeps the list within maxCount after the insert at index 0 by dropping the last app.
            if (appList.size() > maxCount) {
                appList.remove(appList.size() - 1);
            }
            boolean isLimit = AppConfigChecker.hasPermission(context);
            // Example without permission, where maxCount is 1: the loop keeps one app A.
            // com.tencent.mm is prepended, giving [mm, A], and A is dropped, giving [mm]. The more
            // item then goes in at index 1, giving [mm, guide_more].
            if (z && !isLimit) {
                AppItem moreItem = new AppItem("guide_more", null);
                moreItem.setIcon(context.getDrawable(R.drawable.gl));
                moreItem.setLabel(context.getString(R.string.more_app));
                appList.add(1, moreItem);
            }
        }
        Log.d("GuideAddUtil", "getPackageNameList: end");
        return appList;
    }

    /**
     * Builds the exclusion list: first the stored external package, if non-empty, then the saved
     * "black_list" preference. The static defaults are used only when that preference was never
     * written.
     */
    public static ArrayList<String> getBlackList(Context context) {
        ArrayList<String> blackList = new ArrayList<>();
        String extPkg = SpM.getString(context, "ext_app_info", "pkg", null);
        if (!TextUtils.isEmpty(extPkg)) {
            blackList.add(extPkg);
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("black_list", null);
        if (string == null) {
            blackList.addAll(Arrays.asList(BlackListConfig.defaultBlackList));
        } else {
            // Entries are separated by ';' and empty ones are skipped. Example: "a;;b;" yields a
            // and b. A stored empty string yields no entries and also does not fall back to the
            // defaults.
            String[] split = string.split(";");
            int length = split.length;
            for (int i = 0; i < length; i++) {
                String str = split[i];
                if (!TextUtils.isEmpty(str)) {
                    blackList.add(str);
                }
            }
        }
        return blackList;
    }

    /**
     * Widens BlackListConfig.defaultBlackList in place with extraBlackList when the feature gate
     * is on and the ROM check passes. Since && binds tighter than ||, the ROM check is an older
     * SDK with a matching ROM version, or a matching device.
     */
    public static void updateDefaultBlackList(Context context) {
        Log.d("GuideAddUtil", "updateDefaultBlackList: start " + context + ", " + context.getApplicationContext() + ", " + ProcessChecker.getProcessName());
        if (FeatureGate.isEnabled(context) && PhoneInfoUser.isSpecialRom()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && PhoneInfoUser.isSpecialRomVersion(context) || PhoneInfoUser.isSpecialDevice())) {
            ArrayList<String> defaultBlackList = new ArrayList<>(Arrays.asList(BlackListConfig.defaultBlackList));
            Log.d("GuideAddUtil", "updateDefaultBlackList: count = " + BlackListConfig.defaultBlackList.length);
            ArrayList<String> blackList = new ArrayList<>(Arrays.asList(BlackListConfig.extraBlackList));
            for (String pkg : blackList) {
                if (!defaultBlackList.contains(pkg)) {
                    defaultBlackList.add(pkg);
                }
            }
            // Replaces the shared static array, so any later getBlackList call that falls back to
            // the defaults sees the merged list. The contains check keeps a second call from
            // adding duplicates.
            BlackListConfig.defaultBlackList = defaultBlackList.toArray(new String[0]);
            Log.d("GuideAddUtil", "2updateDefaultBlackList: count = " + BlackListConfig.defaultBlackList.length);
        }
        Log.d("GuideAddUtil", "updateDefaultBlackList: end");
    }

    /**
     * The package list is computed on the caller's thread before the background save, so the save
     * and nextStepForImport work from the same snapshot.
     */
    private void onImportSelected(HashMap<AppItem, Boolean> map) {
        ArrayList<String> checked = getSelectedPackages(map);
        ThreadUtil.runOnBackground(() -> {
            saveImported(checked);
        });
        nextStepForImport(checked);

        // Runs after nextStepForImport, which may already have released through dismissDialog2;
        // clearing fields twice has no further effect.
        releaseResource();
    }

    private void saveImported(List<String> list) {
        ApkUpdateInfo.getInstance(context).addPackages(list);
        ServiceStarter.saveImportedApps(context, list);
    }

    /**
     * Keeps only keys mapped to TRUE. With the adapter's LinkedHashMap this preserves row order.
     * AppItem has no equals override, so keys match only the exact AppItem instances put in by
     * setApps.
     */
    private ArrayList<String> getSelectedPackages(HashMap<AppItem, Boolean> map) {
        ArrayList<String> checked = new ArrayList<>();
        if (map == null) {
            return checked;
        }
        for (AppItem appItem : map.keySet()) {
            Boolean flag = map.get(appItem);
            if (flag != null && flag) {
                checked.add(appItem.getPackageName3());
            }
        }
        return checked;
    }

    private static boolean imported = false;

    /**
     * On import the callback gets the non-empty list, or null for an empty selection, but
     * onDismiss is not called on this path. The dialog is dismissed only when a callback is still
     * set.
     */
    private void nextStepForImport(ArrayList<String> arrayList) {
        Log.d("GuideAddUtil", "nextStepForImportApp: ");
        if (arrayList.isEmpty()) {
            StatisticUtil.reportGuideImportEmpty(context);
            if (callback != null) {
                callback.onAppsChosen(null);
                dismissDialog2();
            }
            return;
        } else {
            // Marks an add as pending. The receiver clears it on the add-done broadcast, and the
            // handler's check reads it.
            adding32 = true;
            // Joins the names with ';' between them and none after the last, for the log only.
            // Example: [a, b] gives "a;b".
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < arrayList.size(); i++) {
                if (i == arrayList.size() - 1) {
                    sb.append(arrayList.get(i));
                } else {
                    sb.append(arrayList.get(i) + ";");
                }
            }
            Log.d("GuideAddUtil", "addApps(): 32位=" + sb);
            if (callback != null) {
                callback.onAppsChosen(arrayList);
                dismissDialog2();
            }
        }
    }

    /**
     * Drops the adapter, callback, dialog and static instance. Context, appList and the other
     * fields stay on this object until it is collected.
     */
    private void releaseResource() {
        LogUtil.debug("GuideAddUtil", "releaseResource: ");
        if (adapter != null) {
            adapter = null;
        }
        if (callback != null) {
            callback = null;
        }
        if (dialog != null) {
            dialog = null;
        }
        instance = null;
    }

    /**
     * Inner class, so each row holds a reference to the GuideAddUtil that built it. Label and icon
     * are set only for the synthetic "guide_more" row; real rows take both from appInfo when
     * bound.
     */
    class AppItem {
        private String packageName;
        private ApplicationInfo appInfo;
        private String label;
        private Drawable icon;

        public ApplicationInfo getAppInfo() {
            return appInfo;
        }

        public AppItem(String packageName, ApplicationInfo appInfo) {
            this.packageName = packageName;
            this.appInfo = appInfo;
        }

        public String getPackageName3() {
            return packageName;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
    }

    /**
     * Keeps the checked state in a map keyed by the row objects instead of in the views, so
     * recycled views are rebuilt from the map on every bind.
     */
    class GuideAdapter extends CommonAdapter<AppItem> {
        private LinkedHashMap<AppItem, Boolean> checkedMap = new LinkedHashMap<>();
        private final String addKey = "add";
        private final String moreKey = "guide_more";
        PackageManager packageManager;

        public GuideAdapter(Context context, int layoutId, List<AppItem> list) {
            super(context, layoutId, list);
            packageManager = mContext.getPackageManager();
        }

        public HashMap<AppItem, Boolean> getCheckedMap() {
            return checkedMap;
        }

        /**
         * Rows and check state are rebuilt together, so no entry from an earlier list survives a
         * reload.
         */
        public void setApps(ArrayList<AppItem> arrayList) {
            mDatas.clear();
            checkedMap.clear();
            // Only the first 30 entries of firstPackageList count for preselection.
            List<String> asList = Arrays.asList(AppListConfig.firstPackageList);
            if (asList != null && asList.size() >= 30) {
                asList = asList.subList(0, 30);
            }
            for (int i = 0; i < arrayList.size(); i++) {
                AppItem appItem = arrayList.get(i);
                mDatas.add(appItem);
                // Only position 0 can start checked. Example: a list [com.tencent.mm, A] has its
                // first row checked only if com.tencent.mm is among those first 30 entries.
                if (i < 1 && asList != null && asList.contains(appItem.getPackageName3())) {
                    checkedMap.put(appItem, true);
                } else {
                    checkedMap.put(appItem, false);
                }
            }
            notifyDataSetChanged();
        }

        /**
         * The row background, size and icon size come from the MJBManager style. The "add" and
         * "guide_more" rows get click actions and no checkbox, while every other row shows its
         * state from checkedMap.
         */
        @Override
        public void onBindViewHolder(@NonNull CommonViewHolder holder, int position) {
            AppItem appItem = mDatas.get(position);

            RelativeLayout rlRoot = holder.getView(R.id.root_relative);
            if (!MJBManager.isNineGridStyle() && !MJBManager.isListStyle()) {
                rlRoot.setBackgroundColor(Color.WHITE);
            }
            if (MJBManager.isNineGridStyle()) {
                // 九宫格布局宽高相等
                int itemWidth = (DensityUtil2.getScreenWidth(this.mContext) - DensityUtil2.dp2px(this.mContext, 56)) / 3;
                rlRoot.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
                rlRoot.setBackgroundResource(R.drawable.ci);
            }
            TextView tvAppName = holder.getView(R.id.item_app_name);
            TextView itemAppTip = holder.getView(R.id.item_app_tip);
            ImageView ivAppIcon = holder.getView(R.id.item_app_icon);
            CheckBox checkbox = holder.getView(R.id.item_checkbox);
            if (MJBManager.isLargeIconStyle()) {
                ViewGroup.LayoutParams params = ivAppIcon.getLayoutParams();
                params.width = DensityUtil2.dp2px(mContext, 70);
                params.height = DensityUtil2.dp2px(mContext, 70);
            }
            String pkg = appItem.getPackageName3();
            if (addKey.equals(pkg)) {
                checkbox.setVisibility(View.GONE);
                rlRoot.setOnClickListener(this::onAddClick);
            } else if (moreKey.equals(pkg)) {
                if (MJBManager.isNineGridStyle()) {
                    rlRoot.setBackgroundResource(R.drawable.cj);
                }
                checkbox.setVisibility(View.GONE);
                ivAppIcon.setImageDrawable(appItem.getIcon());
                tvAppName.setText(appItem.getLabel());
                rlRoot.setOnClickListener(this::onMoreClick);
            } else {
                // A row missing from the map is shown as unchecked.
                Boolean checked = checkedMap.get(appItem);
                if (checked == null) {
                    checked = false;
                }
                checkbox.setVisibility(View.VISIBLE);
                checkbox.setChecked(checked);
                // The checkbox ignores taps, so only the row listener changes state, and it does
                // so through checkedMap.
                checkbox.setClickable(false);
                Log.d("GuideAddUtil", "getView: , " + rlRoot + ", " + checked);
                rlRoot.setSelected(checked);
                if (MJBManager.isLargeIconStyle()) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) checkbox.getLayoutParams();
                    lp.width = DensityUtil2.dp2px(mContext, checked ? 20 : 18);
                    lp.height = lp.width;
                    lp.setMarginStart(DensityUtil2.dp2px(mContext, 61));
                    checkbox.setLayoutParams(lp);
                }
                // Captures the state at bind time. Any toggle calls notifyDataSetChanged, which
                // rebinds the row with the new value.
                boolean tempChecked = checked;
                rlRoot.setOnClickListener(v -> onItemClick(tempChecked, checkbox, appItem, v));
            }
            // A row with ApplicationInfo takes its label and icon from it. Rows without one keep
            // what was set above, except com.tencent.mm, which gets a fixed label and drawable.
            // Failures are only logged.
            try {
                ApplicationInfo applicationInfo = appItem.getAppInfo();
                if (applicationInfo != null) {
                    String gameName = GameUtil.getAppLabel(applicationInfo, packageManager);
                    Drawable gameIcon = GameUtil.loadIcon(applicationInfo, packageManager);
                    tvAppName.setText(gameName);
                    ivAppIcon.setImageDrawable(gameIcon);
                } else if (TextUtils.equals(appItem.getPackageName3(), "com.tencent.mm")) {
                    tvAppName.setText("微信");
                    ivAppIcon.setImageResource(R.drawable.icon_wechat);
                }
            } catch (Exception e) {
                Log.e("GuideAddUtil", "handleIconAndName getView: has exception = " + e.getMessage());
            }
        }

        /**
         * Dismissing first also releases the singleton before the add screen is started from the
         * adapter's context.
         */
        private void onAddClick(View v) {
            dismissDialog2();
            mContext.startActivity(new Intent(mContext, AddGameActivity.class));
        }

        /**
         * Without the skip condition, the permission is requested and the list reloads only on
         * grant; a denial leaves the list as it is.
         */
        private void onMoreClick(View v) {
            if (PhoneInfoUser.canSkipAppListPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ThreadUtil.runOnBackground(this::launchAddAction);
            } else {
                PermissionHelper.requestAppListPermission(mContext, new AppConfigChecker.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Log.d("GuideAddUtil", "onPermissionGranted: ");
                        reloadApps();
                    }

                    @Override
                    public void onDenied() {
                        Log.d("GuideAddUtil", "onPermissionDenied: ");
                    }
                });
            }
        }

        /**
         * Refreshes the installed-app cache on the background thread, then rebuilds the rows on
         * the UI thread.
         */
        private void launchAddAction() {
            InstalledAppCache.refresh(mContext);
            ThreadUtil.runOnUiThread(this::reloadApps);
        }

        /**
         * In the five listed styles, a fourth selection is refused with a toast once three rows
         * are checked. An already-checked row can still be unchecked.
         */
        private void onItemClick(boolean checked, CheckBox box, AppItem appItem, View v) {
            if ((MJBManager.isLargeIconStyle() || MJBManager.isNineGridStyle() || MJBManager.isGridStyle() || MJBManager.isListStyle() || MJBManager.isSixGridStyle()) && (getSelectedPackages(checkedMap).size() >= 3 && !checked)) {
                ToastUtil.show(mContext, R.string.max_checked_app_three);
            } else {
                // The new state is the inverse of what the checkbox shows, which matches
                // checkedMap since bind sets the box from it.
                boolean selected = box.isChecked();
                checkedMap.put(appItem, !selected);
                notifyDataSetChanged();
                updateImportButton();
            }
        }

        /**
         * The cap is recomputed because permission may have been granted since the first load.
         * Example: without permission the cap is 1, and after a grant in nine-grid style it is 9.
         * No more row is added this time.
         */
        private void reloadApps() {
            computeMaxCount(mContext);
            appList = collectAppList(mContext, false);
            if (adapter != null) {
                adapter.setApps(appList);
            }
        }
    }

    ;

    /**
     * Acts only on the "<package>.action.addList.done" action. It clears adding32, and when
     * adding64 is also false it unregisters at most once, reports null to the callback and cancels
     * pending checks.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ((context.getPackageName() + ".action.addList.done").equals(action)) {
                adding32 = false;
                Log.d("GuideAddUtil", "mReceiver ACTION_ADD_LIST_DONE 32位" + " isAdding_32=" + adding32 + " isAdding_64=" + adding64);
                if (!adding64) {
                    if (receiverRegistered) {
                        try {
                            GuideAddUtil.this.context.unregisterReceiver(receiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        receiverRegistered = false;
                    }
                    if (callback != null) {
                        callback.onAppsChosen(null);
                    }
                    if (handler != null) {
                        // The value 1 matches MSG_CHECK_ACTIVE, so this cancels any pending
                        // activity check.
                        handler.removeMessages(1);
                    }
                }
            }
        }
    };
    /**
     * These flags are shared between the import path, the receiver and the handler, all of which
     * run on the main thread.
     */
    private boolean receiverRegistered;
    private boolean adding32;
    private boolean adding64;

    private final int MSG_CHECK_ACTIVE = 0x01;
    /**
     * Zero means no process has been seen yet. The first matching service's pid is stored here,
     * and later checks accept only that pid.
     */
    private int mainProcessPid = 0;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        // For MSG_CHECK_ACTIVE, the state counts as running when no add is pending, or when a
        // matching service runs in this package under the remembered pid. If running, the check is
        // posted again in 20 seconds; otherwise the current selection is imported through
        // onImportSelected.
        @Override
        public void handleMessage(Message msg) {
            Log.d("GuideAddUtil", "handleMessage: msg = " + msg.what);
            boolean isRun = false;
            switch (msg.what) {
                case MSG_CHECK_ACTIVE:
                    isRun = !adding32;
                    if (!isRun) {
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Looks at up to 400 running services and matches by class name and by
                        // this app's package name.
                        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(400);
                        if (serviceList != null) {
                            int size = serviceList.size();
                            Log.d("GuideAddUtil", "serviceList size = " + size);
                            for (int index = 0; index < size; index++) {
                                Log.d("GuideAddUtil", "serviceList[" + index + "] = " + serviceList.get(index).service.getClassName() + "," + "serviceList PackageName = " + serviceList.get(index).service.getPackageName());
                                if (SmtServService.class.getSimpleName().equals(serviceList.get(index).service.getClassName())) {
                                    if (context.getPackageName().equals(serviceList.get(index).service.getPackageName())) {
                                        int cpid = serviceList.get(index).pid;
                                        Log.d("GuideAddUtil", "MSG_CHECK_ACTIVE_SRV cpid = " + cpid + ", mMainProcess = " + mainProcessPid);
                                        if (mainProcessPid == 0) {
                                            isRun = true;
                                            mainProcessPid = cpid;
                                        } else if (mainProcessPid == cpid) {
                                            isRun = true;
                                        }
                                        if (isRun) {
                                            break;
                                        }
                                    } else {
                                        (context.getPackageName() + ".b64").equals(serviceList.get(index).service.getPackageName());
                                    }
                                }
                            }
                        }
                    }
                    Log.d("GuideAddUtil", "isRun = " + isRun);
                    if (!isRun) {
                        if (adapter != null) {
                            onImportSelected(adapter.getCheckedMap());
                        }
                    } else {
                        // Removing queued checks first keeps at most one check pending at a time.
                        handler.removeMessages(MSG_CHECK_ACTIVE);
                        msg = handler.obtainMessage(MSG_CHECK_ACTIVE);
                        handler.sendMessageDelayed(msg, 20 * 1000);
                    }
            }
        }
    };

}
