/*
 * Lists the apps that InitialData returns for each user id, each with a switch showing whether its
 * lock key is in the locked set, and lets the user toggle a lock by tapping a row. onCreate and
 * onResume call startLoading, which runs loadApps on an IO thread. The result is then applied on
 * the main thread: the comma-separated "lock_app_package" preference is read into lockedKeys, lock
 * keys with no matching app are removed through LockManager, and the new list is merged into
 * appList. Message 0 to uiHandler then attaches or refreshes the adapter, which reads appList and
 * lockedKeys directly and updates both LockManager and lockedKeys on a tap.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.AppTaskExecutor;
import com.galtenor.kxqp.util.ViewLookup;
import com.galtenor.kxqp.util.ResourceHelper;

import skin.SkinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import constants.PackageConstants;

public class LockAppActivity extends BaseActivity {

    public ListView appListView;

    public LockAppAdapter adapter;

    /**
     * Backing list of the adapter; it is only changed on the main thread and updated in place, so
     * the adapter keeps reading the same list object.
     */
    public List<AppInfo> appList;

    public Context context;

    /**
     * Lock keys currently treated as locked; loadApps builds the keys it compares as package name
     * + "_" + user id, e.g. "com.x_1".
     */
    public List<String> lockedKeys;

    public LinearLayout loadingLayout;

    /**
     * While true, every startLoading call shows the loading layout, even when a load is already
     * running.
     */
    public boolean showLoading = true;

    public SharedPreferences prefs;


    /**
     * Prevents overlapping loads: startLoading sets it, and only uiHandler clears it once message
     * 0 is handled.
     */
    public boolean loadingStarted = false;

    public LinearLayout noAppLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tools_lockapp);

        context = this;

        BiReport.builder()
                .putKey("da_activity", getPageName())
                .putKey("da_ui_event_name", "onCreate")
                .apply("da_ui_activity_event");

        // loadApps reads the "lock_app_package" entry from this preference file.
        prefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        lockedKeys = new ArrayList<>();
        appList = new ArrayList<>();

        // initViews has to run before startLoading, because startLoading uses loadingLayout and
        // the handler uses appListView and noAppLayout.
        initViews();
        startLoading();
        initBackButton();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the load started in onCreate is still running, loadingStarted makes this call only
        // show the loading layout.
        startLoading();
    }


    @Override
    @NonNull
    public String getPageName() {
        return "应用锁";
    }

    /**
     * Takes the subset of lockedKeys that matched a loaded app, removes every other key from
     * LockManager, then makes lockedKeys equal that subset. Example: lockedKeys [a_0, b_0, c_2]
     * with appSuccess [a_0] removes b_0 and c_2 and leaves [a_0]. Nothing changes when lockedKeys
     * is empty, appSuccess is null, or both lists have the same size.
     */
    public final void updateLockedApps(List<String> appSuccess) {
        if (lockedKeys != null && lockedKeys.size() != 0 && appSuccess != null && appSuccess.size() != lockedKeys.size()) {
            Iterator iterator = appSuccess.iterator();
            // 筛掉本地已知可用的应用
            while (iterator.hasNext()) {
                String pkg = (String) iterator.next();
                // Removes only the first matching entry, leaving just the keys that have no loaded
                // app.
                lockedKeys.remove(pkg);
            }
            List<String> temp = new ArrayList<>();
            temp.addAll(lockedKeys);
            iterator = temp.iterator();
            while (iterator.hasNext()) {
                String pkg = (String) iterator.next();
                LockManager.getInstance().removeLockKey(context, pkg);
            }
            lockedKeys.clear();
            lockedKeys.addAll(appSuccess);
        }
    }

    public final void initBackButton() {
        ImageView btnBack = findViewById(R.id.back);
        btnBack.setImageDrawable(getResources().getDrawable(R.drawable.button_back_normal_black));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Can be called repeatedly; only the first call since the last finished load queues a new
     * loadApps.
     */
    public final void startLoading() {
        if (showLoading) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loadingStarted) {
            return;
        }
        loadingStarted = true;
        // Runs the app query off the main thread; loadApps posts its results back to the main
        // thread itself.
        AppTaskExecutor.executeIo(() -> loadApps());
    }

    public final void initViews() {
        TextView title = findViewById(R.id.lock_app_title);
        title.setTextColor(getResources().getColor(R.color.color_333333));
        title.setText(R.string.security_lock);

        appListView = findViewById(R.id.app_listview_app);
        SkinUtil.setBgColor(appListView, ResourceHelper.getColor(context, R.color.security_lock_bg_color), "list");
        loadingLayout = findViewById(R.id.ll_loading_all);
        noAppLayout = findViewById(R.id.add_no_app_layout);
        SkinUtil.setBgColor(noAppLayout, ResourceHelper.getColor(context, R.color.security_lock_bg_color), "list");

        TextView tv_forget = findViewById(R.id.forget_text);
        tv_forget.setVisibility(View.VISIBLE);
        tv_forget.setTextColor(getResources().getColor(R.color.color_333333));
        tv_forget.setText(R.string.user_info_reset_password);
        tv_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent resetPswdIntent = new Intent(LockAppActivity.this, ChangePasswordActivity.class);
                startActivity(resetPswdIntent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });

    }


    /**
     * Queries apps on an IO thread, then writes lockedKeys and appList on the main thread, where
     * the adapter reads them; the adapter is told to refresh only through uiHandler at the end.
     */
    private void loadApps() {
        LogUtil.log("LockActivity", "run: initData");
        // User ids 0 through mUserCount inclusive are queried, so a count of 2 gives ids 0, 1 and
        // 2.
        int mUserCount = PlatSdk.getUserCount(context);
        List<AppInfo> appInfos = new ArrayList<>();
        for (int userId = 0; userId < mUserCount + 1; userId++) {
            ArrayList<AppInfo> infos = InitialData.getInstance(this).getDownloadedAppsForUid(-1, userId);
            if (!infos.isEmpty()) {
                // Only for user 0, the first entry whose package equals
                // PackageConstants.EXCLUDED_PACKAGE is dropped; break stops after that one match.
                if (userId == 0) {
                    Iterator<AppInfo> iterator = infos.iterator();
                    while (iterator.hasNext()) {
                        if (TextUtils.equals(iterator.next().getAppPackageName(), PackageConstants.EXCLUDED_PACKAGE)) {
                            iterator.remove();
                            break;
                        }
                    }
                }
                appInfos.addAll(infos);
            }
        }

        uiHandler.post(() -> {
        // Splitting an empty preference yields one empty string, so the loop adds nothing. The
        // loop also stops at the first empty entry, so "a_0,,b_0" yields only a_0.
        String[] lockPkgSet = prefs.getString("lock_app_package", "").split(",");
        if (lockPkgSet != null && lockPkgSet.length > 0) {
            lockedKeys.clear();
            for (int i = 0; i < lockPkgSet.length && lockPkgSet[i].length() > 0; i++) {
                lockedKeys.add(lockPkgSet[i]);
            }
        } else {
            lockedKeys.clear();
        }
        List<String> verifyList = new ArrayList<>();
        for (int i = 0; i < appInfos.size(); i++) {
            final AppInfo info = appInfos.get(i);
            int userId = info.getUid();
            String key = info.getAppPackageName() + "_" + userId;
            // Only keys that belong to an app found in this load go into verifyList;
            // updateLockedApps then discards the rest.
            if (lockedKeys.contains(key)) {
                verifyList.add(key);
            }
        }
        updateLockedApps(verifyList);
        int listCapacity = appList.size();
        int dataLen = appInfos.size();
        // Example: with 5 rows shown and 3 loaded, indexes 0–2 are set and the two later passes
        // each remove index 3. With 2 shown and 4 loaded, indexes 0–1 are set and two rows are
        // appended.
        int handleMaxLen = Math.max(listCapacity, dataLen);
        // 为了尽量修改操作界面展示的原数据，这里不都直接使用remove/add操作数据范围，而是先使用set修改实际data，再移除多余的数据，保证data与界面展示的一致性
        for (int i = 0; i < handleMaxLen; i++) {
            AppInfo appInfo = null;
            if (i < dataLen) {
                appInfo = appInfos.get(i);
            } else {
                // 展示列表最后可直接移除的位置
                if (dataLen < appList.size()) {
                    appList.remove(dataLen);
                }
            }
            if (appInfo == null) {
                continue;
            }
            if (i < listCapacity) {
                appList.set(i, appInfo);
            } else {
                appList.add(appInfo);
            }
        }
        // Message 0 is the only one uiHandler acts on; it ends the load and refreshes the list.
        uiHandler.sendEmptyMessage(0);
        });
    }

    public final void showEmptyView() {
        if (appListView == null || noAppLayout == null) return;
        appListView.setVisibility(View.GONE);
        noAppLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the same thread that changes appList.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loadingStarted = false;
                if (adapter == null) {
                    // The adapter is created on the first completed load; later loads only notify
                    // it.
                    adapter = new LockAppAdapter();
                    appListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                loadingLayout.setVisibility(View.INVISIBLE);
                // Switches to the empty view, or back to the list if apps appear on a later load.
                if (adapter.getCount() == 0) {
                    showEmptyView();
                } else {
                    appListView.setVisibility(View.VISIBLE);
                    noAppLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    public class LockAppAdapter extends BaseAdapter {

        public ViewHolder holder;
        public View rootView;

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int pos) {
            // Returns the position itself rather than the AppInfo; rows read appList directly
            // instead.
            return pos;
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the ViewHolder stored as their tag, so the lookups and skin
            // colours below run only for newly inflated rows.
            if (convertView != null) {
                rootView = convertView;
                holder = (ViewHolder) rootView.getTag();
            } else {
                rootView = View.inflate(getApplicationContext(), R.layout.listview_lockapp, null);
                holder = new ViewHolder();
                holder.itemRoot = rootView.findViewById(R.id.lock_game_item_root);
                SkinUtil.setBgDrawable(holder.itemRoot, ResourceHelper.getDrawable(context, R.drawable.app_list_item_selector), "rootView");
                holder.itemLayout = rootView.findViewById(R.id.lock_rl_list_item);
                holder.tvAppName = rootView
                        .findViewById(R.id.tv_app_name);
                SkinUtil.setTextColor(holder.tvAppName, ResourceHelper.getColor(context, R.color.add_game_app_color), "tv_app_name");
                holder.imAppIcon = rootView
                        .findViewById(R.id.iv_app_icon);
                holder.sbtLock = rootView
                        .findViewById(R.id.lock_screen_switch);
                holder.tvHeader = rootView.findViewById(R.id.lock_game_item_header_layout);
                holder.tvHeaderText = rootView.findViewById(R.id.lock_game_item_header);
                holder.bottomLine = rootView.findViewById(R.id.bottom_line);
                SkinUtil.setTextColor(holder.tvHeaderText, ResourceHelper.getColor(context, R.color.add_game_app_color), "holder.tvHeader");
                SkinUtil.setBgColor(ViewLookup.findViewById(R.id.lock_game_item_header_ll, rootView), ResourceHelper.getColor(context, R.color.security_lock_bg_color), "lock_game_item_header_ll");
                rootView.setTag(holder);
            }
            // 加载图片
            final AppInfo appInfo = appList.get(position);
            // Icon sources are tried in order: the bitmap held by AppInfo, AppRefreshHelper's
            // cache keyed by icon path, a drawable resource named by the path when it contains no
            // separator, then GlideUtil.
            Bitmap cache = appInfo.getAppIcon();
            if (cache != null) {
                holder.imAppIcon.setImageDrawable(new BitmapDrawable(
                        cache));
            } else {
                cache = AppRefreshHelper.getInstance(context).getCachedBitmap(appInfo.getIconPath());
                if (cache != null) {
                    holder.imAppIcon.setImageDrawable(new BitmapDrawable(cache));
                } else {
                    String iconUri = appInfo.getIconPath();
                    if (!TextUtils.isEmpty(iconUri) && !iconUri.contains(File.separator)) {
                        Resources res = context.getResources();
                        int id = res.getIdentifier(iconUri, "drawable", getPackageName());
                        Drawable dr = context.getResources().getDrawable(id);
                        holder.imAppIcon.setImageDrawable(dr);
                    } else {
                        GlideUtil.setUseAppIcon(context, iconUri, holder.imAppIcon);
                    }
                }
            }
            String odd = "";
            if (appInfo.getUid() != 0) {
                // User 0 gets no suffix, so its name ends in a bare space; other users get uid +
                // 1, e.g. uid 1 shows "App 2".
                odd = (appInfo.getUid() + 1) + "";
            }
            holder.tvAppName.setText(appInfo.getAppName().concat(" ").concat(odd));
            String key = LockManager.getInstance().getLockKey(appInfo);
            if ((lockedKeys.size() > 0) && (lockedKeys.contains(key))) {
                holder.sbtLock.setChecked(true);
            } else {
                holder.sbtLock.setChecked(false);
            }
            // The switch only displays state; taps are handled by the itemLayout listener below.
            holder.sbtLock.setClickable(false);
            // The divider is hidden only on the last row.
            if (position == getCount() - 1) {
                holder.bottomLine.setVisibility(View.GONE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the lock for the row's app in LockManager and in lockedKeys, then
                    // redraws so the switch reflects the new state. The position is the one bound
                    // when the listener was set.
                    if (appList.size() > 0) {
                        AppInfo info = appList.get(position);
                        String key = LockManager.getInstance().getLockKey(info);
                        if (TextUtils.isEmpty(key)) return;
                        if (lockedKeys.contains(key)) {
                            lockedKeys.remove(key);
                            LockManager.getInstance().unlockApp(context, info);
                        } else {
                            LockManager.getInstance().lockApp(context, info);
                            lockedKeys.add(key);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            return rootView;
        }
    }

    /**
     * Caches one row's child views so getView avoids findViewById on recycled rows.
     */
    public static class ViewHolder {
        public View itemRoot;
        public View itemLayout;
        public TextView tvAppName;
        public Switch sbtLock;
        public ImageView imAppIcon;
        public View tvHeader;
        public TextView tvHeaderText;
        public View bottomLine;
    }
}
