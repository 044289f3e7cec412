/*
 * Routes an intent handed over in an "lb.bridge" bundle to one copy of its target package: a copy
 * inside one of the host's virtual spaces (type 1, found through PMW), a standalone mirror app
 * tagged by metadata (type 2), or the phone's own install (type 0). onCreate unpacks the real
 * intent, component, request code, options, result binder and sender identity into fields, then
 * showJumpChooser looks for copies in the order internal, mirror, local. In direct mode the first
 * copy found is launched and the activity finishes; otherwise all copies go into a bottom-sheet
 * grid, with the sender's own copy first. The click listeners do the launches, and onStop, onPause
 * and onActivityResult finish the activity afterwards.
 */
package com.android.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.shortcut.ScreenUtil;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.interstitial.AppProxy;
import com.mibelor.dualaid.ui.MJBManager;
import com.mibelor.dualaid.util.LogUtil;
import com.mibelor.dualaid.wra.PMW;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ThreadUtil;
import com.android.pkg.PackageQuery;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Transparent bridge: every path through onCreate ends in a launch, a toast or finishWithReason,
 * and the only UI is the optional chooser dialog.
 */
public class JumpBridgeActivity extends Activity {
    // When true, every matching app is offered in a chooser instead of jumping straight to the sender's space
    public static boolean allUsersMode;

    static {
        // Read once when the class loads, so all instances share one mode until the process
        // restarts.
        allUsersMode = !MJBManager.isDirectJump();
    }
    /**
     * The adapter inflates its cells through this reference to the outer activity.
     */
    private JumpBridgeActivity hostActivity;
    private PackageManager packageManager;
    /**
     * Set by showJumpChooser from the target package, component and intent. It only affects local
     * (type 0) jumps and is copied into each LocalJumpListener when that listener is built.
     */
    private boolean canJump;
    private RecyclerView recyclerView;
    private Dialog shareDialog = null;
    /**
     * Package of the real component. onPause also reads it to decide whether to schedule the
     * delayed finish check.
     */
    private String pluginPkg;
    // PluginItem types: 0 = app installed on the phone, 1 = app inside the host, 2 = standalone mirror app
    private PluginItem targetPluginItem;
    private Intent realIntent;
    /**
     * Stays -1 when the bundle has none; mirror jumps then use request code 10000 instead.
     */
    int requestCode = -1;
    /**
     * The whole incoming bundle, passed unchanged to a mirror app's stub activity.
     */
    Bundle bridgeBundle = null;
    Bundle options = null;
    /**
     * Binder read by reflection in onCreate. It is used only when the for-result launch intent is
     * built for an internal copy.
     */
    IBinder resultTo = null;

    /**
     * Virtual uid of the sender, or -1 when the bundle lacks it. In direct mode, -1 makes both
     * lookups scan every space.
     */
    int sendVuid = -1;
    String senderHostPkg = null;
    String sendPluginPkg = null;

    /**
     * With userId >= 0, checks only that one virtual space, and the item keeps userId as given.
     * With a negative userId, checks every vuid PMW reports; each hit records its original uid
     * instead, and the hit matching the sender becomes targetPluginItem. In both cases hostPkg is
     * this app's own package.
     */
    private List<PluginItem> getInternalPackagesInstalled(String pkgName, int userId) {
        List<PluginItem> result = new ArrayList<>();
        if (userId >= 0) {
            PackageInfo packageInfo = PMW.getInstance().getPackageInfo(userId, pkgName, 0);
            LogUtil.log("JumpBridgeActivity", "getInternalPackagesInstalled: " + packageInfo + ", " + pkgName + ", " + userId);
            if (packageInfo != null) {
                PluginItem item = new PluginItem(userId, pkgName, getPackageName(), 1);
                result.add(item);
            }
        } else {
            List<Integer> existVuids = PMW.getInstance().getVuids();
            for (int vuid : existVuids) {
                PackageInfo internalPackage = PMW.getInstance().getPackageInfo(vuid, pkgName, 0);
                int originalUid = PMW.getOriginalUid(vuid, pkgName);
                // Depends only on sender fields, so the value is the same on every pass of the
                // loop.
                int sendOriginalUid = PMW.getOriginalUid(sendVuid, sendPluginPkg);
                LogUtil.log("JumpBridgeActivity", "getInternalPackagesInstalled: " + internalPackage + ", " + pkgName + ", vuid = " + vuid + ", originalUid =" + originalUid
                    + ", sendVuid = " + sendVuid + ", sendOriginalUid = " + sendOriginalUid);
                if (internalPackage != null) {
                    // Both branches add the same item; the match only decides whether it also
                    // becomes targetPluginItem.
                    if (originalUid == sendOriginalUid) {
                        PluginItem item = new PluginItem(originalUid, pkgName, getPackageName(), 1);
                        result.add(item);
                        targetPluginItem = item;
                    } else {
                        PluginItem item = new PluginItem(originalUid, pkgName, getPackageName(), 1);
                        result.add(item);
                    }

                }
            }
        }
        LogUtil.log("JumpBridgeActivity", "getInternalPackagesInstalled: size = " + result.size() + ", " + "targetPluginItem = " + targetPluginItem);
        return result;
    }

    /**
     * Looks for standalone mirror apps of pkgName. With userId >= 0, AppProxy maps the package and
     * uid to a single mirror package name, which must be installed. Otherwise, every installed
     * package is scanned for one whose name has the device-specific prefix and whose metadata
     * names pkgName as its mirror. The item's hostPkg is the mirror app, and its userId is the uid
     * from metadata.
     */
    private List<PluginItem> getIndependPackagesInstalled(String pkgName, int userId) {
        LogUtil.log("JumpBridgeActivity", "getIndependPackagesInstalled: " + pkgName + ", " + userId);
        List<PluginItem> result = new ArrayList<>();
        if (userId >= 0) {
            String alonePkgName = new AppProxy().getStringByInt(pkgName, userId);
            LogUtil.log("JumpBridgeActivity", "getIndependPackagesInstalled: alonePkgName = " + alonePkgName);
            PackageInfo packageInfo = PackageQuery.getPackageInfo(this, alonePkgName, true);
            LogUtil.log("JumpBridgeActivity", "getIndependPackagesInstalled: packageInfo = " + packageInfo);
            if (packageInfo != null) {
                PluginItem item = new PluginItem(userId, pkgName, alonePkgName, 2);
                result.add(item);
            }
        } else {
            PackageManager pm = getPackageManager();
            // GET_META_DATA is needed so applicationInfo.metaData is filled in; without it every
            // metaData below would be null and no mirror would match.
            List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
            LogUtil.log("JumpBridgeActivity", "getIndependPackagesInstalled: " + (installedPackages != null ? installedPackages.size() : null));
            if (installedPackages != null) {
                AppProxy appProxy = new AppProxy();
                // The prefix comes from the target package and the phone id, so only mirror apps
                // built for this device pass the startsWith test.
                String pkgBigPre = appProxy.getStringByString(pkgName, PhoneInfoUser.getPhoneAid(GlobalConfig.getContext()));
                LogUtil.log("JumpBridgeActivity", "getIndependPackagesInstalled: pkgBigPre = " + pkgBigPre);
                for (PackageInfo packageInfo : installedPackages) {
                    if (packageInfo.applicationInfo.packageName.startsWith(pkgBigPre)) {
                        Bundle metaData = packageInfo.applicationInfo.metaData;
                        if (metaData != null) {
                            String mirrorPkg = metaData.getString("mirror.package", "");
                            if (TextUtils.equals(pkgName, mirrorPkg)) {
                                // Entries with no mirror.user value are skipped entirely, even if
                                // mirror.package matches.
                                String userIdStr = metaData.getString("mirror.user");
                                if (!TextUtils.isEmpty(userIdStr)) {
                                    // A non-numeric value throws out of this method, and
                                    // showJumpChooser's catch then finishes with reason 7.
                                    int userId2 = Integer.parseInt(userIdStr);
                                    int sendOriginalUid = PMW.getOriginalUid(sendVuid, sendPluginPkg);
                                    LogUtil.log("JumpBridgeActivity", "getIndependPackagesInstalled: userId = " + userId2 + ", sendVuid = " + sendVuid
                                            + ", sendOriginalUid = " + sendOriginalUid + ", " + packageInfo.applicationInfo.packageName);
                                    if (userId2 == sendOriginalUid) {
                                        PluginItem item = new PluginItem(userId2, pkgName, packageInfo.applicationInfo.packageName, 2);
                                        result.add(item);
                                        targetPluginItem = item;
                                    } else {
                                        PluginItem item = new PluginItem(userId2, pkgName, packageInfo.applicationInfo.packageName, 2);
                                        result.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        LogUtil.log("JumpBridgeActivity", "getIndependPackagesInstalled: size = " + result.size() + ", " + "targetPluginItem = " + targetPluginItem);
        return result;
    }

    /**
     * Decides canJump, gathers candidates, then either launches one directly or builds the chooser
     * dialog. Any exception in these steps ends in finishWithReason(7).
     */
    private void showJumpChooser(ComponentName realComponent, Intent realIntent) {
        try {
            pluginPkg = realComponent.getPackageName();
            packageManager = getPackageManager();

            // Local jumps are allowed only for WeChat API calls with command type 2 or its pay
            // entry, QQ intents with a "share" authority, and any intent to the Alipay or UnionPay
            // packages.
            canJump = false;
            if (TextUtils.equals("com.tencent.mm", pluginPkg)) {
                int wxapiCommandType = realIntent.getIntExtra("_wxapi_command_type", -1);
                LogUtil.log("JumpBridgeActivity", "initView: wxapiCommandType = " + wxapiCommandType + ", " + realComponent.getClassName());
                if (wxapiCommandType == 2) {
                    canJump = true;
                }

                if (TextUtils.equals(realComponent.getClassName(), "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")) {
                    canJump = true;
                }
            } else if (TextUtils.equals("com.tencent.mobileqq", pluginPkg)) {
                Uri data = realIntent.getData();
                if (data != null && TextUtils.equals("share", data.getAuthority())) {
                    canJump = true;
                }
            } else if (TextUtils.equals("com.eg.android.AlipayGphone", pluginPkg)) {
                canJump = true;
            } else if (TextUtils.equals("com.unionpay", pluginPkg) || TextUtils.equals("com.unionpay.tsmservice", pluginPkg)
                || TextUtils.equals("com.unionpay.tsmservice.mi", pluginPkg)) {
                canJump = true;
            }
            Log.d("JumpBridgeActivity", "initView: pluginPkg = " + pluginPkg + ", canJump = " + canJump);
            // Fallback: a plain MAIN/LAUNCHER intent may also open WeChat or QQ locally. For
            // example, opening QQ's launcher from a space is allowed, while a QQ intent with
            // another authority is not.
            if (!canJump) {
                if (realIntent != null) {
                    String realIntentAction = realIntent.getAction();
                    Set<String> realIntentCategories = realIntent.getCategories();
                    if (TextUtils.equals("android.intent.action.MAIN", realIntentAction)
                        && realIntentCategories != null
                        && realIntentCategories.contains("android.intent.category.LAUNCHER")) {
                        if (TextUtils.equals("com.tencent.mm", pluginPkg) || TextUtils.equals("com.tencent.mobileqq", pluginPkg)) {
                            canJump = true;
                        }
                    }
                }
            }

            // -1 asks for every space in chooser mode; in direct mode only the sender's space is
            // checked.
            List<PluginItem> internalApps = getInternalPackagesInstalled(pluginPkg, allUsersMode ? -1 : sendVuid);
            // Direct mode: the first internal copy wins and the mirror and local lookups never
            // run.
            if (!allUsersMode && internalApps.size() > 0) {
                PluginItem pluginItem = internalApps.get(0);
                ItemClickListener internalListener = new ItemClickListener(pluginItem, realIntent);
                internalListener.onClick(null);
                finishWithReason(6);
                return;
            }
            // Reached only if direct mode found no internal copy, or in chooser mode.
            List<PluginItem> independApps = getIndependPackagesInstalled(pluginPkg, allUsersMode ? -1 : sendVuid);
            if (!allUsersMode && independApps.size() > 0) {
                PluginItem pluginItem = independApps.get(0);
                ItemClickListener independListener = new ItemClickListener(pluginItem, realIntent);
                independListener.onClick(null);
                finishWithReason(10);
                return;
            }
            List<PluginItem> visibleApps = new ArrayList<>();
            visibleApps.addAll(internalApps);
            if (independApps.size() > 0) {
                visibleApps.addAll(independApps);
            }

            // If pluginPkg is not installed on the phone, this throws NameNotFoundException, so
            // control goes to the catch and finishes with reason 7 before the chooser is built.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pluginPkg, 0);
            if (applicationInfo != null) {
                File file = new File(applicationInfo.sourceDir);
                if (file.exists()) {
                    // Direct mode with no internal or mirror copy falls back to the phone's own
                    // install. When canJump is false, the listener only shows a toast before the
                    // finish.
                    if (!allUsersMode) {
                        LocalJumpListener localJumpListener = new LocalJumpListener(canJump, pluginPkg, realIntent);
                        localJumpListener.onClick(null);
                        finishWithReason(11);
                        return;
                    } else {
                        // The local entry has userId -1 and no hostPkg, so compareItems always
                        // sorts it after the space copies.
                        PluginItem localPluginItem = new PluginItem(-1, pluginPkg, null, 0);
                        visibleApps.add(localPluginItem);
                    }
                }
            }

            // Shows a toast and finishes with reason 13 when no copy of the target exists
            // anywhere.
            if (visibleApps.size() == 0) {
                ToastUtil.show(JumpBridgeActivity.this, "没有找到对应的应用");
                finishWithReason(13);
                return;
            }
            if (allUsersMode) {
                LogUtil.log("JumpBridgeActivity", "initView: sort = " + visibleApps.size() + ", " + targetPluginItem);
                // Pulls the sender's copy out, sorts the rest, then puts it back at index 0. For
                // example, userIds [3, -1, 0] with target 3 become [-1, 0], then [0, -1], then [3,
                // 0, -1]. List.sort exists only from API 24, so older devices keep insertion order
                // behind the target.
                if (targetPluginItem != null && visibleApps.contains(targetPluginItem)) {
                    visibleApps.remove(targetPluginItem);
                    if (Build.VERSION.SDK_INT >= 24) {
                        visibleApps.sort((Comparator<PluginItem>) (o1, o2) -> {
                            int result = compareItems(o1, o2);
                            return result;
                        });
                    }
                    visibleApps.add(0, targetPluginItem);
                }
            }
            // Clears the listener before dismissing so the dialog being replaced cannot trigger
            // its own dismissal handling.
            if (shareDialog != null) {
                shareDialog.setOnDismissListener(null);
                shareDialog.dismiss();
            }
            shareDialog = new Dialog(JumpBridgeActivity.this, 0);
            // FEATURE_NO_TITLE must be requested before setContentView, or the call throws.
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View shareMainView = LayoutInflater.from(JumpBridgeActivity.this).inflate(R.layout.dialog_jump_share, null, false);
            View cancelBtn = shareMainView.findViewById(R.id.tv_btn_cancel);
            CancelClickListener cancelClickListener = new CancelClickListener();
            cancelBtn.setOnClickListener(cancelClickListener);
            recyclerView = shareMainView.findViewById(R.id.recycle_view_share);
            // Four columns to match the screenWidth / 4 cell height set in ShareAdapter.
            GridLayoutManager layoutManager = new GridLayoutManager(JumpBridgeActivity.this, 4);
            recyclerView.setLayoutManager(layoutManager);

            ShareAdapter adapter = new ShareAdapter(visibleApps, realIntent);
            recyclerView.setAdapter(adapter);
            shareDialog.setContentView(shareMainView);
            Window window = shareDialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int widthPixels = displayMetrics.widthPixels;
            View decorView = window.getDecorView();
            // Forces the decor at least as wide as the display, so the default dialog margins do
            // not narrow the sheet.
            decorView.setMinimumWidth(widthPixels);
            shareDialog.setCancelable(true);
            // Back press or a tap outside cancels the dialog, and this ends the bridge with reason
            // 1, the same as the cancel button.
            shareDialog.setOnCancelListener(dialog -> finishWithReason(1));
            // copyFrom merges the window's current attributes before the overrides below, so the
            // sheet spans the full width at the bottom of the screen.
            attributes.copyFrom(window.getAttributes());
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Light dim behind the sheet so the calling app stays visible.
            attributes.dimAmount = 0.25f;
            window.setAttributes(attributes);
            shareDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("JumpBridgeActivity", "initView: has exception = " + e.getMessage());
            finishWithReason(7);
        }
    }

    /**
     * An explicit component must belong to pkg. An implicit intent qualifies when it names no
     * package or names pkg itself. A null intent or an empty pkg never qualifies.
     */
    private static boolean targetsPackage(Intent intent, String pkg) {
        if (intent == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component != null) {
            return TextUtils.equals(pkg, component.getPackageName());
        }
        String target = intent.getPackage();
        return target == null || TextUtils.equals(pkg, target);
    }

    /**
     * Items with a negative userId sort after all others; non-negative ones sort ascending by
     * subtraction. For example, (-1, 2) returns 1, so -1 goes last, and (4, 1) returns 3, so 1
     * comes first.
     */
    private static int compareItems(PluginItem o1, PluginItem o2) {
        if (o1.userId < 0 && o2.userId >= 0) {
            return 1;
        }
        if (o1.userId >= 0 && o2.userId < 0) {
            return -1;
        }
        return o1.userId - o2.userId;
    }

    /**
     * Display width in pixels, measured in onCreate before any cell is created.
     */
    private int screenWidth;

    /**
     * The code is only logged: 1 cancel, 2 after a local jump, 3 internal launch, 4 mirror
     * success, 5 WeChat mirror, 6/10/11 direct-mode jumps, 7 error, 8 missing data, 9 forwarded
     * result, 13 nothing found.
     */
    public void finishWithReason(int action) {
        Log.d("JumpBridgeActivity", "finish: " + action);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("JumpBridgeActivity", "onBackPressed: ");
    }

    /**
     * 2 means a local jump was started and the activity should finish once it leaves the screen;
     * -1 means nothing is pending.
     */
    private int pendingAction = -1;

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.log("JumpBridgeActivity", "onPause: " + pendingAction + ", " + pluginPkg);
        // For WeChat the finish is also checked 500 ms after pausing, in case onStop does not
        // handle it.
        if (TextUtils.equals("com.tencent.mm", pluginPkg)) {
            ThreadUtil.postDelayed(this::finishIfRequested, 500L);
        }
    }

    /**
     * Same logic as onStop. Whichever runs first resets pendingAction to -1, so the other does
     * nothing.
     */
    private void finishIfRequested() {
        if (pendingAction == 2) {
            boolean finishing = isFinishing();
            Log.d("JumpBridgeActivity", "onStop: finishing = " + finishing);
            if (!finishing) {
                finishWithReason(pendingAction);
            }
            pendingAction = -1;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.log("JumpBridgeActivity", "onStop: " + pendingAction);
        // A local jump sets pendingAction to 2 without finishing, so the activity finishes here
        // once the launched app covers it.
        if (pendingAction == 2) {
            boolean finishing = isFinishing();
            Log.d("JumpBridgeActivity", "onStop: finishing = " + finishing);
            if (!finishing) {
                finishWithReason(pendingAction);
            }
            pendingAction = -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jump_bridge);
        hostActivity = this;
        screenWidth = ScreenUtil.getScreenSize(JumpBridgeActivity.this).x;
        Intent intent = getIntent();
        // Everything the bridge needs arrives inside this one bundle; without it, the activity
        // finishes with reason 8.
        Bundle bundleExtra = intent.getBundleExtra("lb.bridge");
        Log.d("JumpBridgeActivity", "onCreate: extra = " + bundleExtra + ", width = " + screenWidth);
        if (bundleExtra != null) {
            bridgeBundle = bundleExtra;
            realIntent = bundleExtra.getParcelable("lb.bridge.intent");
            options = bundleExtra.getParcelable("lb.bridge.options");

            requestCode = bundleExtra.getInt("lb.bridge.requestCode", -1);
            sendPluginPkg = bundleExtra.getString("lb.bridge.sender.pluginPkg");
            sendVuid = bundleExtra.getInt("lb.bridge.sender.vuid", -1);
            ComponentName realComponent = bundleExtra.getParcelable("lb.bridge.componentName");
            try {
                // getDeclaredMethod throws rather than returning null when the method is absent;
                // any failure is printed and resultTo stays null.
                Method getBinder = Bundle.class.getDeclaredMethod("getBinder", String.class);
                if (getBinder != null) {
                    getBinder.setAccessible(true);
                    IBinder binder = (IBinder) getBinder.invoke(bundleExtra, "lb.bridge.resultTo");
                    Log.d("JumpBridgeActivity", "lb.bridge.resultTo = " + binder);
                    resultTo = binder;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            senderHostPkg = bundleExtra.getString("lb.bridge.sender.hostPkg");

            Log.d("JumpBridgeActivity", "onCreate: realIntent = " + realIntent
                    + ", options = " + options + ", comp = " + realComponent);
            Log.d("JumpBridgeActivity", "onCreate: requestCode = " + requestCode
                    + ", sendPluginPkg = " + sendPluginPkg
                    + ", sendVuid = " + sendVuid + ", resultTo = " + resultTo
                    + ", senderHostPkg = " + senderHostPkg);
            // A bundle without a component also finishes with reason 8, even if it carries a real
            // intent.
            if (realComponent != null) {
                showJumpChooser(realComponent, realIntent);
            } else {
                finishWithReason(8);
            }
        } else {
            finishWithReason(8);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log("JumpBridgeActivity", "onActivityResult " + "data = " + data + ", requestCode = " + requestCode + ", resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // 10000 is the request code that mirror launches use when the caller gave none.
        if (requestCode == 10000) {
            if (data != null) {
                boolean mirrorFromClient = data.getBooleanExtra("mirror_client", false);
                // A successful result marked as coming from a mirror client ends the bridge
                // without passing data back.
                if (mirrorFromClient && resultCode == RESULT_OK) {
                    finishWithReason(4);
                    return;
                }
            }
        }
        // Every other result, including a cancel or null data, is passed through unchanged to
        // whoever started this activity.
        int result = resultCode;
        setResult(result, data);
        finishWithReason(9);
    }

    /**
     * Holds its own copy of the candidate list; binding reads the activity's realIntent field for
     * the click listeners.
     */
    private class ShareAdapter extends RecyclerView.Adapter {
        List<PluginItem> dataList;

        public ShareAdapter(List<PluginItem> result, Intent realIntent) {
            dataList = new ArrayList<>();
            dataList.clear();
            dataList.addAll(result);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View shareItem = LayoutInflater.from(hostActivity).inflate(R.layout.item_jump_share, parent, false);
            // Cell height is a quarter of the screen width, so cells in the four-column grid are
            // about square. For example, width 1080 gives 270 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth / 4));
            shareItem.setLayoutParams(layoutParams);
            ItemViewHolder itemViewHolder = new ItemViewHolder(shareItem);
            return itemViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder innerHolder = (ItemViewHolder) holder;
            PluginItem pluginItem = dataList.get(position);
            Log.d("JumpBridgeActivity", "onBindViewHolder: " + pluginItem);
            try {
                // Mirror copies take their icon and label from the mirror app (hostPkg), not from
                // the target package.
                if (pluginItem.type == 2) {
                    innerHolder.nameView.setText(pluginItem.pkgName);
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pluginItem.hostPkg, 0);
                    Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                    innerHolder.logoView.setImageDrawable(applicationIcon);
                    CharSequence applicationLabel = applicationInfo.loadLabel(packageManager);
                    String appName = applicationLabel.toString();
                    // Labels longer than 6 characters keep only their last 6. For example,
                    // "ABCDEFGH" shows as "CDEFGH".
                    if (appName != null && appName.length() > 6) {
                        appName = appName.substring(appName.length() - 6);
                    }
                    innerHolder.nameView.setText(appName);
                    int col = Color.parseColor("#333333");
                    innerHolder.nameView.setTextColor(col);
                    ItemClickListener itemClickListener = new ItemClickListener(pluginItem, realIntent);
                    innerHolder.rootView.setOnClickListener(itemClickListener);
                } else if (pluginItem.type == 1) {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pluginItem.pkgName, 0);
                    Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                    innerHolder.logoView.setImageDrawable(applicationIcon);
                    CharSequence applicationLabel = applicationInfo.loadLabel(packageManager);
                    String appName = applicationLabel.toString();
                    // Adds the one-based space number before trimming. For example, "WeChat" with
                    // userId 0 becomes "WeChat1" and then "eChat1".
                    appName += (pluginItem.userId + 1);
                    if (appName != null && appName.length() > 6) {
                        appName = appName.substring(appName.length() - 6);
                    }
                    innerHolder.nameView.setText(appName);
                    int col = Color.parseColor("#333333");
                    innerHolder.nameView.setTextColor(col);
                    ItemClickListener itemClickListener = new ItemClickListener(pluginItem, realIntent);
                    innerHolder.rootView.setOnClickListener(itemClickListener);
                } else {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pluginItem.pkgName, 0);
                    Drawable applicationIcon = packageManager.getApplicationIcon(applicationInfo);
                    innerHolder.logoView.setImageDrawable(applicationIcon);
                    CharSequence applicationLabel = applicationInfo.loadLabel(packageManager);
                    innerHolder.nameView.setText("本机" + applicationLabel);
                    LocalJumpListener localJumpListener = new LocalJumpListener(canJump, pluginItem.pkgName, realIntent);
                    innerHolder.rootView.setOnClickListener(localJumpListener);
                    if (!canJump) {
                        int col = Color.parseColor("#AAAAAA");
                        innerHolder.nameView.setTextColor(col);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    /**
     * Caches the name, icon and clickable root views of one grid cell.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView logoView;
        private final View rootView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            logoView = itemView.findViewById(R.id.iv_logo);
            rootView = itemView.findViewById(R.id.ll_root);
        }
    }

    /**
     * Closes the dialog if it is open, then always finishes with reason 1.
     */
    public class CancelClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            Log.d("JumpBridgeActivity", "CancelListener onClick: ");
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            finishWithReason(1);
        }
    }

    /**
     * Opens the real intent in the phone's own install of pkg, or explains by toast why it cannot.
     * canJump is captured when the listener is created.
     */
    public class LocalJumpListener implements View.OnClickListener {
        boolean canJump;
        String pkg;
        Intent intent;
        public LocalJumpListener(boolean canJump, String pkgName, Intent realIntent) {
            this.canJump = canJump;
            pkg = pkgName;
            intent = realIntent;
        }
        @Override
        public final void onClick(View v) {
            Log.d("JumpBridgeActivity", "JumpLocalListener onClick: canJump = " + canJump + ", " + v);
            if (canJump) {
                // Intents aimed at another package are refused with only a log; the activity
                // neither launches nor finishes here.
                if (!targetsPackage(intent, pkg)) {
                    Log.e("JumpBridgeActivity", "JumpLocalListener onClick: intent does not target " + pkg);
                    return;
                }
                // Dropping the selector and pinning the package keeps resolution within pkg even
                // for implicit intents.
                intent.setSelector(null);
                if (intent.getComponent() == null) {
                    intent.setPackage(pkg);
                }
                // Passes the result this activity was asked for on to the launched activity, so
                // replies go straight back to the original caller.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                LogUtil.log("JumpBridgeActivity", "onClick: " + "toast11111");
                ToastUtil.showToast(JumpBridgeActivity.this, "跳转中，请稍等！", 1);
                // Finishing is deferred to onStop, or to the WeChat delayed check, instead of
                // happening right away.
                pendingAction = 2;
            } else {
                try {
                    // The toast asks the user to add the app in the matching space, naming the
                    // space when GameUtil returns one.
                    String spaceName = GameUtil.getSpaceName(pkg);
                    String desc = "暂不支持，请在对应空间添加";
                    if (TextUtils.isEmpty(spaceName)) {
                        PackageInfo packageInfo = PackageQuery.getPackageInfo(JumpBridgeActivity.this, pkg, true);
                        if (packageInfo != null) {
                            String space = GameUtil.getSpaceName(pkg);
                            if (!TextUtils.isEmpty(space)) {
                                desc += space;
                            }
                        }
                    } else {
                        desc += spaceName;
                    }
                    ToastUtil.show(JumpBridgeActivity.this, desc);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Launches the real intent in a chosen internal copy (type 1) or hands the whole bridge bundle
     * to a mirror app (type 2). The dialog is dismissed first in both cases.
     */
    public class ItemClickListener implements View.OnClickListener {
        PluginItem item;
        Intent intent;

        public ItemClickListener(PluginItem item1, Intent realIntent) {
            item = item1;
            intent = realIntent;
        }

        @Override
        public final void onClick(View v) {
            Log.d("JumpBridgeActivity", "onClick: pluginItem = " + item + ", view = " + v);
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            if (item.type == 1) {
                // Maps the stored uid back to the virtual uid, resolves the intent inside that
                // space and uses the first match. If nothing resolves, this method neither
                // launches nor finishes.
                int realVuid = PMW.getRealVuid(item.userId, item.pkgName);
                List<ResolveInfo> resolveInfos = PMW.getInstance().queryIntentActivities(realVuid, intent);
                if (resolveInfos != null && resolveInfos.size() > 0) {
                    ActivityInfo info = resolveInfos.get(0).activityInfo;
                    if (info != null) {
                        Intent sendIntent = null;
                        // A sender from another host gets a plain launch tagged with the sender
                        // plugin. A sender from this host gets a for-result launch carrying
                        // resultTo, requestCode and options.
                        if (!TextUtils.equals(senderHostPkg, item.hostPkg)) {
                            sendIntent = PMW.getInstance().getLaunchIntent(realVuid, intent, info, sendPluginPkg);
                        } else {
                            sendIntent = PMW.getInstance().getLaunchIntentForResult(realVuid, resultTo, requestCode, intent, info, options);
                        }
                        if (sendIntent != null) {
                            // Every target except WeChat receives the forwarded result flag.
                            if (!TextUtils.equals("com.tencent.mm", info.packageName)) {
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            }
                            // WeChat's main screen is started in a new task.
                            if (TextUtils.equals("com.tencent.mm.ui.LauncherUI", info.name)) {
                                sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // Records which sender space and host opened this space, but only when
                            // both vuids are known.
                            if (sendVuid != -1 && item.userId != -1) {
                                Log.e("JumpBridgeActivity", "update vuid " + " relation from " + senderHostPkg + " vuid " + sendVuid +
                                    " to " + (item.hostPkg) + " vuid " + (item.userId) + ", realVuid = " + realVuid);
                                Bundle extra = new Bundle();
                                extra.putInt("lb.bridge.from.vuid", sendVuid);
                                extra.putString("lb.bridge.from.hostPkg", senderHostPkg);
                                PMW.getInstance().updateVuidRelation(realVuid, extra);
                            }
                            LogUtil.log("JumpBridgeActivity", "onClick: " + "toast22222");
                            ToastUtil.showToast(JumpBridgeActivity.this, "跳转中，请稍等！", 1);
                            startActivity(sendIntent, options);
                        }
                        // Finishes with reason 3 once an activity resolves, even if no launch
                        // intent could be built.
                        finishWithReason(3);
                    }
                }
            } else if (item.type == 2) {
                // The mirror app's stub activity receives the same bridge bundle and repeats the
                // jump on its side.
                Intent openStubIntent = new Intent();
                openStubIntent.setPackage(item.hostPkg);
                openStubIntent.setAction("com.android.bridge.intent.action.STUB_JUMP");
                if (bridgeBundle != null) {
                    openStubIntent.putExtra("lb.bridge", bridgeBundle);
                }
                LogUtil.log("JumpBridgeActivity", "onClick: " + "toast33333" + ", " + openStubIntent + ", " + options);
                ToastUtil.showToast(JumpBridgeActivity.this, "跳转中，请稍等！", 1);
                // With no caller request code, 10000 is used so onActivityResult can recognise the
                // reply. With a caller code, a WeChat target finishes immediately with reason 5
                // instead of waiting for a result.
                if (requestCode == -1) {
                    startActivityForResult(openStubIntent, 10000, options);
                } else {
                    startActivityForResult(openStubIntent, requestCode, options);
                    if (TextUtils.equals("com.tencent.mm", item.pkgName)) {
                        finishWithReason(5);
                    }
                }
            }
        }
    }
}
