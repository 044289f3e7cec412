/*
 * Opens the link passed in the "url" extra inside a com.tencent.mm instance that runs in the
 * virtual environment, and picks which instance to use. onCreate starts loading the VM in the
 * background. It then calls computeEntryState, which fills the static candidateApps, loggedInApps
 * and safeApps lists and returns -1 (finish), 2 (show a grid popup of logged-in instances) or an
 * entry value. enterWhenVmReady polls every 100 ms until the VM reports loaded, then enterWechatUi
 * and launchAccount open the link through the owning plugin package or directly in the chosen uid.
 * onStop replays any deferred plugin launch and finishes the activity 200 ms later.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.VmHelper;
import com.mibelor.dualaid.ViewUtil;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.BaseActivity;
import com.mibelor.dualaid.account.DisplayUtil;
import com.mibelor.dualaid.util.SpUtil;
import com.mibelor.dualaid.util.ThreadPool;
import com.mibelor.dualaid.common.util.FloatWindowManager;
import com.galtenor.kxqp.util.ResUtil;
import com.mibelor.dualaid.platform.PU;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 跳转来自公众号的链接
 */
public class OfficalAccountManagerActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "OfficalAccountManager";

    private Context context;

    private PopupWindow popupWindow;
    private GridView gridView;
    private View popupView;
    private AccountAdapter adapter;
    /**
     * Pending task that hides the floating window; kept so a later enterWechatUi call can cancel
     * it before posting a new one.
     */
    private Runnable stopRunnable;

    /**
     * Written by checkCanEnterUi whenever exactly one candidate exists or exactly one is logged
     * in, even when -1 is returned; launchAccount's parameter of the same name hides it.
     */
    public static int selectedUid = -1;

    /**
     * Static so the static check can fill them and instance methods can read them afterwards;
     * computeEntryState clears all three first, so each check replaces the previous results. Holds
     * com.tencent.mm entries without getSafe, plus getSafe entries that a plugin package reports
     * as logged in.
     */
    private static List<AppInfo> candidateApps = new ArrayList<>();
    /**
     * Subset of candidateApps accepted by isLoggedIn; used as the grid items and searched by
     * findLoggedInApp.
     */
    private static List<AppInfo> loggedInApps = new ArrayList<>();
    /**
     * getSafe entries found by the per-uid scan, before the plugin query decides which of them
     * join candidateApps.
     */
    private static List<AppInfo> safeApps = new ArrayList<>();
    /**
     * While true, dismissPopup returns false at once, so a back press during the exit animation
     * falls through to the default back handling.
     */
    private boolean dismissing;
    private String url;

    /**
     * Set together with pendingInfo and pendingIntent when the plugin call returned null and the
     * app had to be started; onStop replays the call and clears all three.
     */
    private boolean pendingLaunch;
    private AppInfo pendingInfo;
    private Intent pendingIntent;

    /**
     * 检查是否可以进入微信公众号界面
     * @param context
     * @return -1 - 不进入微信公众号界面, 2 - 显示账号选择, 其他 - 要进入的uid
     */
    public static int computeEntryState(Context context) {
        // The paid flag selects the path: unpaid looks only at the first matching entry in all
        // apps, paid scans every uid.
        boolean pay = PU.isPaid(context);
        // The lists are static, so clearing them keeps the results of an earlier call from mixing
        // into this one.
        candidateApps.clear();
        loggedInApps.clear();
        safeApps.clear();
        ArrayList<AppInfo> list = InitialData.getInstance(context).getAllApps();
        if (!pay) {
            return collectWeChatCandidate(context, list);
        } else {
            return checkCanEnterUi(context);
        }
    }

    /**
     * Unpaid path. Takes only the first com.tencent.mm entry and returns 1, not a uid, when
     * isLoggedIn accepts it; onCreate then reads the real uid from loggedInApps[0]. Returns -1
     * otherwise, including when no entry matches.
     */
    private static int collectWeChatCandidate(Context context, ArrayList<AppInfo> list) {
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if ("com.tencent.mm".equals(list.get(i).getAppPackageName())) {
                found = true;
                candidateApps.add(list.get(i));
                break;
            }
        }
        // candidateApps.get(0) is reached only when found is true, because && short-circuits, so
        // an empty list is never indexed.
        if (found && isLoggedIn(context, candidateApps.get(0))) {
            // 微信已登录
            loggedInApps.add(candidateApps.get(0));
            return 1;
        }
        return -1;
    }

    private void initLaunchState() {

    }

    /**
     * Handles message 100, the VM-ready poll, with the target uid carried in arg1.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what ==100){
                Log.d(TAG, "handleMessage: MSG_CHECK_VM_LOAD_AND_START_APP");
                // Polling repeats every 100 ms with no limit until isVmLoaded is true; only
                // onDestroy's removeCallbacksAndMessages ends it otherwise.
                if (VmHelper.isVmLoaded()) {
                    enterWechatUi(msg.arg1);
                } else {
                    handler.removeMessages(100);
                    // 正在分发的消息不能再次发送，复制一份后重试
                    handler.sendMessageDelayed(Message.obtain(msg),100);
                }
            }
        }
    };

    /**
     * Enters at once when the VM is loaded, otherwise queues message 100. removeMessages drops any
     * earlier queued poll, so only the latest uid is used, for example after a second grid tap.
     */
    private void enterWhenVmReady(int uid) {
        boolean vmLoaded = VmHelper.isVmLoaded();
        Log.d(TAG, "checkVmLoadedAndEnterOfficalUI: " + vmLoaded);
        if (vmLoaded) {
            enterWechatUi(uid);
        } else {
            Message message = handler.obtainMessage(100);
            message.arg1 = uid;
            handler.removeMessages(100);
            handler.sendMessageDelayed(message, 100);
        }
    }

    //检查微信是否已经登陆
    private static boolean isLoggedIn(Context context, AppInfo info) {
        // getSafe entries are accepted at once without reading any file.
        if (info.getSafe()) {
            return true;
        }
        int instanceId = info.getUid();
        Log.d(TAG, "start checkHasLogin: " + instanceId);
        boolean islogin = false;
        String dataDir = context.getApplicationInfo().dataDir + "/gameplugins/";
        // Uid 0 maps to the gameplugins root and other positive uids to a numbered subfolder. For
        // example, uid 3 gives
        // dataDir/gameplugins/3/com.tencent.mm/shared_prefs/com.tencent.mm_preferences.xml. A
        // negative uid also maps to the root.
        String temp = dataDir + (instanceId > 0 ? "" + instanceId + "/" : "");
        String filePath = temp + "com.tencent.mm" + "/shared_prefs/com.tencent.mm_preferences.xml";
        // The copy goes into this app's own shared_prefs directory as com.tencent.mm_sp_<uid>.xml,
        // so getSharedPreferences below can open it by name.
        String targetFilePath = context.getApplicationInfo().dataDir + "/shared_prefs/" + "com.tencent.mm_sp_" + instanceId + ".xml";
        try {//从沙盒内拷贝SharedPreferences到外部
            File file = new File(filePath);
            if (file.exists()) {
                File targetFile = new File(targetFilePath);
                VmHelper.getInstance().copyFile(file, targetFile);
            } else {
                Log.d(TAG, filePath + "不存在");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String spFileName = "com.tencent.mm_sp_" + instanceId;//xml文件名
        // If the source was missing or the copy failed, the key is absent and isLogin reads as
        // false.
        SharedPreferences prefs = context.getSharedPreferences(spFileName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        if (prefs != null) {
            islogin = prefs.getBoolean("isLogin", false);
            Log.d(TAG, "islogin = " + islogin);
        }
        // Deleting the copy after reading means the next check copies the file again instead of
        // reading a leftover.
        try {
            File file = new File(targetFilePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "end checkHasLogin: " + instanceId + ", " + islogin);
        return islogin;
    }

    /**
     * View holder stored in each row's tag, so recycled rows skip findViewById.
     */
    class ItemHolder {
        View rootView;
        ImageView iconView;
        TextView nameView;
    }

    /**
     * Grid adapter over its own list of AppInfo entries, filled from loggedInApps by
     * showAccountPopup.
     */
    class AccountAdapter extends BaseAdapter {
        private List<AppInfo> items = new ArrayList<>();

        public AppInfo getAccount(int position) {
            return items.get(position);
        }

        public List<AppInfo> getItems() {
            return items;
        }

        /**
         * Copies the references into the adapter's list, so a later clear of loggedInApps does not
         * empty the grid until setItems is called again.
         */
        public void setItems(List<AppInfo> list) {
            items.clear();
            items.addAll(list);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getAccount(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; uids are looked up through getItems instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder itemHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_offical_account, null);
                itemHolder = new ItemHolder();
                itemHolder.rootView = convertView.findViewById(R.id.rl_root);
                int screenWidth = DisplayUtil.getScreenWidth(context);
                // Cells are square, a quarter of the screen width; a 1080 px wide screen gives 270
                // x 270 cells.
                itemHolder.rootView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 4, screenWidth / 4));
                itemHolder.iconView = convertView.findViewById(R.id.iv_icon);
                itemHolder.nameView = convertView.findViewById(R.id.tv_name);
                ViewUtil.setBackgroundDrawable(R.drawable.dr_light_bg, convertView, convertView.getContext());
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            AppInfo appInfo = items.get(position);
            // Shows uid + 1, so uid 0 is labeled "(1)".
            itemHolder.nameView.setText(appInfo.getAppName()+ "("+ (appInfo.getUid() + 1) + ")");

            loadIcon(itemHolder, appInfo);
            return convertView;
        }

        /**
         * Tries icon sources in order: the bitmap on the AppInfo, the AppRefreshHelper cache keyed
         * by getIconPath, and a resource named by getAppIconPath. Each bitmap found goes through
         * applyPluginIcon. If none yields a drawable, the image loader reads the file path, with
         * default_icon as the placeholder.
         */
        private void loadIcon(ItemHolder itemHolder, AppInfo appInfo) {
            String appIconPath = appInfo.getAppIconPath();

            Bitmap iconBitmap = appInfo.getAppIcon();
            BitmapDrawable iconDrawable = null;
            if(iconBitmap == null){
                //再尝试从AppRefreshHelper获取
                iconBitmap = com.mibelor.dualaid.account.AppRefreshHelper.getInstance(context).getCachedBitmap(appInfo.getIconPath());
            }
            if(iconBitmap != null){
                iconDrawable = applyPluginIcon(appInfo, iconBitmap);
            }
            // A path with no separator is treated as a resource name for ResUtil; a real file path
            // skips straight to the image loader.
            if(iconDrawable == null && !TextUtils.isEmpty(appIconPath) && !appIconPath.contains(File.separator)){
                try {
                    iconBitmap = ResUtil.getBitmap(context, appIconPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(iconBitmap != null){
                    iconDrawable = applyPluginIcon(appInfo, iconBitmap);
                }
            }
            if(iconDrawable == null) {
                // When the path contains <package>_<uid>, the memory-cache entry for that file URI
                // is removed first, so the loader rereads the file instead of showing an older
                // bitmap.
                if (appIconPath != null && appIconPath.contains(appInfo.getAppPackageName() + "_" + appInfo.getUid())){
                    ImageLoader imageLoader = ImageLoaderUtil.getImageLoader();
                    if(imageLoader != null) {
                        imageLoader.getMemoryCache().remove("file://" + appIconPath);
                    }
                }
                try {
                    ImageLoaderUtil.displayImage(context, "file://" + appIconPath, itemHolder.iconView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            Log.d(TAG, "onLoadingComplete: " + appInfo.count);
                            // Stores the loaded bitmap on the AppInfo.
                            appInfo.setIcon(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    }, 0, 0, R.drawable.default_icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                itemHolder.iconView.setImageDrawable(iconDrawable);
            }
        }

        /**
         * Wraps the bitmap, lets VmHelper.getPluginIcon produce the per-package, per-uid icon, and
         * wraps that result for the ImageView.
         */
        private BitmapDrawable applyPluginIcon(AppInfo appInfo, Bitmap iconBitmap) {
            BitmapDrawable bd = new BitmapDrawable(context.getResources(), iconBitmap);
            Bitmap pluginIcon = VmHelper.getPluginIcon(
                    context, bd,
                    appInfo.getAppPackageName(), appInfo.getUid()
            );
            return new BitmapDrawable(context.getResources(), pluginIcon);
        }
    }

    /**
     * 查找该uid对应的已登录微信
     *
     * @param uid
     * @return 找不到时返回null
     */
    private AppInfo findLoggedInApp(int uid) {
        for (int i = 0; i < loggedInApps.size(); i++) {
            if (loggedInApps.get(i).getUid() == uid) {
                return loggedInApps.get(i);
            }
        }
        return null;
    }

    /**
     * When the grid exists, searches its items by uid. Without the grid (direct entry from
     * onCreate), returns loggedInApps[0] whatever the uid, or null when the list is empty;
     * enterWechatUi finishes on null.
     */
    private AppInfo findAdapterItem(int uid) {
        List<AppInfo> items;
        if (adapter != null) {
            items = adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUid() == uid) {
                    return items.get(i);
                }
            }
        } else if (loggedInApps.size() > 0){
            return loggedInApps.get(0);
        }
        return null;
    }

    /**
     * Groups getSafe entries by owning package, then asks each package once for its logged-in uid
     * list. Each listed uid that matches a safeApps entry gets its running flag set and is
     * appended to candidateApps.
     */
    private static void queryLoginFromPlugins(Context context) {
        String def_app_pkg = SpUtil.getString(context, "ext_app_info", "pkg", "");
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < safeApps.size(); i++) {
            AppInfo appInfo = safeApps.get(i);
            String ffhPkg = appInfo.getBelongFfhPkg();
            if(TextUtils.isEmpty(ffhPkg)){
                // The default package is also written back to the AppInfo, so launchAccount later
                // calls the same package.
                appInfo.setBelongFfhPkg(def_app_pkg);
                ffhPkg = def_app_pkg;
            }
            Log.d(TAG, "checkCanEnterOfficalUI: ffhPkg = " + ffhPkg);
            // Per-package count: three entries owned by one package end as value 3. Only the keys
            // drive the query loop below.
            int c = 1;
            if (map.get(ffhPkg) != null) {
                c += map.get(ffhPkg);
            }
            map.put(ffhPkg, c);
        }
        Log.d(TAG, "checkCanEnterOfficalUI: starttime");
        Iterator<String> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Log.d(TAG, "checkCanEnterOfficalUI: key = " + key);
            try {
                //获取已登录的微信列表
                Bundle bundle = VmHelper.queryPlugin(context, "check_wechat_login_status", key, null, true);
                // A null reply instead starts the package's <pkg>.act.action.ext activity, and
                // none of that package's uids are added this time.
                if (bundle != null) {
                    String json = bundle.getString("has_login_wechat_info");
                    Log.d(TAG, "checkCanEnterOfficalUI: info = " + json);//[{"uid":1,"running":true},{"uid":4,"running":false}]
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONArray array = new JSONArray(json);
                            for (int j = 0; j < array.length(); j++) {
                                JSONObject jsonObject = array.getJSONObject(j);
                                // A missing "uid" reads as 0 and a missing "running" as false.
                                int uid = jsonObject.optInt("uid");
                                boolean running = jsonObject.optBoolean("running");
                                for (int ii = 0; ii < safeApps.size(); ii++) {
                                    AppInfo appInfo = safeApps.get(ii);
                                    if (appInfo.getUid() == uid) {
                                        appInfo.setRunning(running);
                                        // A uid listed twice adds the same AppInfo twice, which
                                        // raises the candidate count used below.
                                        candidateApps.add(appInfo);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else {
                    Intent intent = new Intent(key + ".act.action.ext");
                    intent.setPackage(key);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "checkCanEnterOfficalUI: endTime");
    }

    /**
     * Paid path. Scans uids 0..maxUid inclusive and keeps at most one com.tencent.mm entry per
     * uid; the break stops at the first match. getSafe entries go to safeApps, others to
     * candidateApps.
     */
    private static int checkCanEnterUi(Context context) {
        int maxUid = PlatformSdk.getMaxUid(context);
        Log.d(TAG, "checkCanEnterOfficalUI: maxUid = " + maxUid);
        String packageName;
        boolean hasSafe = false;
        for (int i = 0; i <= maxUid; i++) {
            ArrayList<AppInfo> appInfos = InitialData.getInstance(context).getDownloadedAppsForUid(-1, i);
            Log.d(TAG, "checkCanEnterOfficalUI: appInfos size = " + appInfos.size());
            for (int j = 0; j < appInfos.size(); j++) {
                packageName = appInfos.get(j).getAppPackageName();
                Log.d(TAG, "checkCanEnterOfficalUI: " + packageName);
                if ("com.tencent.mm".equals(packageName)) {
                    AppInfo appInfo = appInfos.get(j);
                    if (appInfo.getSafe()) {
                        safeApps.add(appInfo);
                        hasSafe = true;
                    } else {
                        candidateApps.add(appInfo);
                    }
                    break;
                }
            }
        }
        Log.d(TAG, "onCreate: " + candidateApps.size() + ", " + safeApps.size() + ", " + hasSafe);
        // The plugin query runs only when at least one getSafe entry was found.
        if (hasSafe) {
            queryLoginFromPlugins(context);
        }
        // One candidate returns its uid if logged in, else -1. Several candidates return the
        // single logged-in uid, 2 if more than one is logged in, else -1. For example, candidates
        // 0 and 3 with only 3 logged in return 3.
        if (candidateApps.size() == 1) {
            // 只有一个微信
            selectedUid = candidateApps.get(0).getUid();
            Log.d(TAG, "checkCanEnterOfficalUI: " + selectedUid);
            // 已登录则直接进入
            if (isLoggedIn(context, candidateApps.get(0))) {
                loggedInApps.add(candidateApps.get(0));
                return selectedUid;
            } else {
                return -1;
            }
        } else if (candidateApps.size() > 1) {
            // 有多个微信，收集其中已登录的
            for (int i = 0; i < candidateApps.size(); i++) {
                if (isLoggedIn(context, candidateApps.get(i))) {
                    loggedInApps.add(candidateApps.get(i));
                }
            }
            Log.d(TAG, "checkCanEnterOfficalUI: login = " + loggedInApps.size());
            if (loggedInApps.size() == 1) {// 如果只有一个微信登陆了
                selectedUid = loggedInApps.get(0).getUid();
                return selectedUid;
            } else if (loggedInApps.size() > 1) {// 如果有多个微信登陆了
                return 2;
            } else {
                return -1;
            }

        } else {
            return -1;
        }
    }

    /**
     * 启动选中账号的微信账号
     *
     * @param selectedUid
     */
    private void launchAccount(int selectedUid) {
        // 启动微信公众号并转跳到对应的url
        final AppInfo info = findLoggedInApp(selectedUid);
        // getSafe entries are opened through their owning package with uid and url as extras.
        // Other entries, including a null lookup, get the web view activity started directly in
        // the uid.
        if(info != null && info.getSafe()) {
            Bundle extras = new Bundle();
            extras.putInt("uid", selectedUid);
            extras.putString("url", url);
            Intent intent = new Intent();
            intent.putExtras(extras);
            Bundle result = VmHelper.callPlugin(context, "launch_wechat_offical_account", info.getBelongFfhPkg(), intent);
            // On a null result, a stopped app is started and the same call is kept for onStop to
            // replay. A running app gets the call repeated once at once, and that result is only
            // logged.
            if(result == null){
                if (!info.isRunning()) {
                    Log.d(TAG, "startApp: startAppNew");
                    PlatformSdk.getInstance().startAppNow(
                            context, info.getPath(), info.getAppPackageName(),
                            info.getUid(), info.withPlugin);
                    pendingLaunch = true;
                    pendingInfo = info;
                    pendingIntent = intent;
                } else {
                    Bundle infoFromMulti = VmHelper.callPlugin(context, "launch_wechat_offical_account", info.getBelongFfhPkg(), intent);
                    Log.d(TAG, "startApp: infoFromMulti = " + infoFromMulti);
                }
            }
        }else{
            // Handed from a background task onto a worker, so the start runs off the main thread;
            // url is read when the task runs.
            ThreadPool.runInBackground(new Runnable() {
                @Override
                public void run() {
                    ThreadPool.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            Intent wechatIntent = new Intent(Intent.ACTION_MAIN);
                            wechatIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                            wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            wechatIntent.setClassName("com.tencent.mm", "com.tencent.mm.plugin.webview.ui.tools.WebviewMpUI");
                            wechatIntent.putExtra("rawUrl", url);
                            // The start result is only logged; failure does not change the flow.
                            int startResult = PlatformSdk.startActivity(context, selectedUid, wechatIntent);
                            Log.d(TAG, "2enterMultiWeChatOfficalUI: " + selectedUid + ", " + startResult);
                        }
                    });
                }
            });
        }
    }

    /**
     * For getSafe entries, uses the running flag reported by the plugin, otherwise asks
     * PlatformSdk. When the app is not running, shows the floating window for the entry and
     * schedules it to hide after 60 s. launchAccount runs in both cases.
     */
    private void enterWechatUi(int uid) {
        // 检查微信是否在运行
        AppInfo appInfo = findLoggedInApp(uid);
        boolean running;
        if(appInfo != null && appInfo.getSafe()) {
            running = appInfo.isRunning();
        }else{
            running = PlatformSdk.getInstance().isAppRunning(context, "com.tencent.mm", uid);
        }
        Log.d(TAG, "1enterMultiWeChatOfficalUI: " + uid + ", " + running);
        if (!running) {

            final AppInfo info = findAdapterItem(uid);
            Log.d(TAG, "enterMultiWeChatOfficalUI: " + info);

            // With no matching entry there is nothing to show or launch, so the activity ends.
            if(info == null){
                Log.d(TAG, "enterMultiWeChatOfficalUI: finish");
                finish();
                return;
            }

            FloatWindowManager.getInstance()
                        .setAppInfo(info)
                        .setActive(true)
                        .show(context);
                // 一分钟后关闭悬浮窗
                handler.removeCallbacks(stopRunnable);
                // Removing the earlier hide task first means a repeated entry restarts the 60 000
                // ms countdown instead of stacking hides.
                handler.postDelayed(stopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        FloatWindowManager.getInstance().setActive(false).hide();
                    }
                }, 60000L);
        }
        launchAccount(uid);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // True means the exit animation has started, so this back press is consumed.
        boolean dismiss = dismissPopup();
        if (!dismiss) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        setContentView(R.layout.item_offical_account);

        Intent intent = getIntent();
        // Only an empty or missing url finishes the activity; with a null intent, url stays null
        // and the flow continues.
        if (intent != null) {
            url = intent.getStringExtra("url");
            if(TextUtils.isEmpty(url)){
                finish();
                return;
            }
        }
        initLaunchState();
        // The VM loads in the background while enterWhenVmReady polls for it.
        if (!VmHelper.isVmLoaded()) {
            ThreadPool.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        VmHelper.getInstance().loadVm(context);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Runs on the main thread, including the file copies and plugin queries done by isLoggedIn
        // and queryLoginFromPlugins.
        int result = computeEntryState(context);
        Log.d(TAG, "onCreate: result = " + result);
        if (result == -1) {
            finish();
        } else {
            int uid = result;
            // 2 shows the popup after 100 ms. 1 falls through into default with the uid taken from
            // loggedInApps[0]. Any other value is used as the uid itself, so a result of 5 enters
            // uid 5.
            switch (result) {
                case 2:
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAccountPopup();
                        }
                    }, 100);
                    break;
                case 1:
                    uid = loggedInApps.get(0).getUid();
                    Log.d(TAG, "onCreate: uid = " + uid);
                default:
                    enterWhenVmReady(uid);
                    break;
            }
        }
    }

    /**
     * Builds a full-screen-width popup with a grid of loggedInApps; tapping a cell enters that uid
     * through enterWhenVmReady. Dismissing the popup finishes the activity.
     */
    private void showAccountPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.ly_gridview_offical_account_manager_popup_window, null, false);
        int width = DisplayUtil.getScreenWidth(context);
        popupView.setLayoutParams(new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupView.measure(0, 0);
        popupWindow = new PopupWindow(popupView, DisplayUtil.getScreenWidth(context), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        // The grid is found by the resource name "grid_view" through getIdentifier, not through a
        // generated id.
        int id = getResources().getIdentifier("grid_view", "id", getPackageName());
        gridView = popupView.findViewById(id);
        adapter = new AccountAdapter();
        adapter.setItems(loggedInApps);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AppInfo info = adapter.getItems().get(position);
                enterWhenVmReady(info.getUid());
            }
        });
        // Transparent background; outside touches do not close the popup, and onTouchEvent
        // dismisses it instead.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d(TAG, "onDismiss");
                // The isFinishing check avoids calling finish again when dismissal happens during
                // teardown.
                if(!isFinishing()){
                    finish();
                }
            }
        });
        // The popup was just created, so this shows it unless it is somehow already showing.
        if (!(popupWindow == null || popupWindow.isShowing())) {
            try {
                View view = findViewById(R.id.share_center_main_top);
                Log.d(TAG, "showSelectGrid: view = " + view);
                popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                popupView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.bottom_ok_in));
            } catch (Exception e) {
                e.printStackTrace();
                // If showing fails, a new popup is built and tried again after 200 ms, with no
                // retry limit.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showAccountPopup();
                    }
                }, 200);
            }
        }
    }

    /**
     * Returns true only when it started the exit animation; the popup is dismissed when the
     * animation ends, and onDismiss then finishes the activity.
     */
    private boolean dismissPopup(){
        if(dismissing) return false;
        if(popupWindow != null && popupWindow.isShowing() && !isFinishing()){
            dismissing = true;
            Animation ani = AnimationUtils.loadAnimation(context, R.anim.bottom_ok_out);
            ani.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(popupWindow != null && popupWindow.isShowing() && !isFinishing()){
                        popupWindow.dismiss();
                    }
                    // Cleared even if the popup was already gone, so later calls see no popup.
                    popupWindow = null;
                    dismissing = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            popupView.startAnimation(ani);
            return true;
        }else{
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses without animation on teardown.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (handler != null) {
            // Drops the VM poll, popup retries, the hide task and the delayed finish, so none run
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the status bar color to the transparent color resource on every resume.
        applyStatusBarColor(context, R.color.transparent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
        // The floating window is hidden whenever the activity stops, before its 60 s timer runs
        // out.
        FloatWindowManager.getInstance().hide();
        if(pendingLaunch){
            // pendingInfo is set together with pendingLaunch in launchAccount, so it is non-null
            // here; the plugin call is replayed once the app has been started.
            Bundle infoFromMulti = VmHelper.callPlugin(context, "launch_wechat_offical_account", pendingInfo.getBelongFfhPkg(), pendingIntent);
            pendingLaunch = false;
            pendingInfo = null;
            pendingIntent = null;
            Log.d(TAG, "startApp: infoFromMulti = " + infoFromMulti);
        }
        // The activity ends 200 ms after every stop, whether or not a launch happened.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 200);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d(TAG, "onTouchEvent: " + event.getAction());
        // A touch-down on the activity outside the popup starts the animated dismissal.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            dismissPopup();
        }
        return super.onTouchEvent(event);
    }
}
