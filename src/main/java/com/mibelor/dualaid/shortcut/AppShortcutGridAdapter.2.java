package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ViewUtil;
import com.mibelor.dualaid.app.platforms.ASM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.interstitial.PayVipActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppShortcutGridAdapter extends BaseAppAdapter {
    protected Context mContext;
    private String packageName;
    private List mAppList = null;//得到appinfo的集合
    private int mListType;
    public static int mInApk = -1;
    public static List<RecommendItem> recommNum;
    private long updateTime;//新增下载进度数据后，上次更新时间
    //是否启用广告栏
    public boolean needAdv;
    //是否启用推荐栏
    public boolean needRecomm;
    //是否需要幸运大转盘栏
    public boolean needTryLuck;
    //是否需要私密空间
    public boolean needAddPriv;
    //是否需要更多游戏的图标
    public boolean needAddPlus;
    //是否需要朋友分享的图标
    public boolean needAddShare;
    //是否是私有模式
    public boolean isPrivate;
    //离线下载的数据
    private List<AppInfo> offLineData;
    private List<AppInfo> offLineDataCc;
    private ASM mStartupManager;

    public boolean needShrinkFolder;

    public boolean isDeleState;
    public boolean needActivityIcon;
    private List<AppInfo> activityIconList;
    // 私密空间入口的防连点时间戳：[0] 上次点击，[1] 本次点击
    private long[] antiDoubleClick;

    public int getListType() {
        return mListType;
    }

    public void setListType(int listType) {
        mListType = listType;
    }

    public void clear() {
        if (mAppList != null) {
            mAppList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * When the grid becomes empty, a broadcast is sent that asks the switch button to hide
     * (behavior 2, GONE).
     */
    @Override
    public void notifyData() {
        notifyDataSetChanged();
        if (getCount() == 0) {
            Intent intent = new Intent(packageName + ".action.switch.button");
            intent.putExtra("behavior", 2);
            intent.putExtra("view_gone_visible", View.GONE);
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Rebuilds mAppList from scratch. An incoming app is kept if its package has a detail record
     * with cid 0 or 1 and a state other than 4, or if its appType is -1. Entries that repeat
     * package, game type and uid are dropped.
     */
    @Override
    public void addList(List appInLst) {
        boolean isAppInLstNull = !(appInLst != null && !appInLst.isEmpty());
        boolean find = false;

        mGameDetailMap.clear();
        mAppList.clear();

        VersionManager mVersionManager = VersionManager.getInstance();
        mVersionManager.setContext(mContext);
        List<RecommendItem> dbItems = mVersionManager.getAppList(false);
        // Flagged items are appended after the plain ones. If a package appears in both, the later
        // put in the map wins.
        dbItems.addAll(mVersionManager.getAppListWithFlag(false, true));
        for (RecommendItem item : dbItems) {
            Log.d("AppShortcutGridAdapter", "addList()" + item.name + "  CID = " + item.cid);
            if (item.cid == 0 || item.cid == 1) {
                if (item.state != 4) {
                    mGameDetailMap.put(item.packageName, item);
                }
            }
        }

        if (!isAppInLstNull) {
            for (AppInfo info : (List<AppInfo>) appInLst) {
                // Duplicates are checked against entries already accepted in this pass, because
                // mAppList was cleared above.
                for (AppInfo getInfo : (List<AppInfo>) mAppList) {
                    if (getInfo.getAppPackageName().equals(info.getAppPackageName()) && getInfo.getGameType().equals(info.getGameType()) && getInfo.getUid() == info.getUid()) {
                        find = true;
                    }
                }

                if (!find) {
                    if (mGameDetailMap.containsKey(info.getAppPackageName()) || info.appType == -1) {
                        mAppList.add(info);
                    }
                }

                // Resets the duplicate flag so the next incoming app is tested fresh.
                find = false;
            }
        }

        // Refresh is skipped while an animation runs, so the list is not redrawn in the middle of
        // it.
        if (!AnimationFlags.animating) {
            notifyDataSetChanged();
        }
    }

    private DataChangeListener mDataListener;

    @Override
    public DataChangeListener getDataChangeListener() {
        return mDataListener;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataListener = listener;
    }

    private Map<String, RecommendItem> mGameDetailMap;


    private Dialog mImportDialog;

    /**
     * Here progress acts as a status code (0, 1, 2, 4, 6) and speed carries the percent. Progress
     * only moves forward: a smaller value never replaces a larger one.
     */
    public void setDownloadProgress(String gameID, int progress, int speed) {
        if (gameID == null || offLineData == null || offLineData.isEmpty()) return;

        boolean find = false;
        int match = 0;
        AppInfo info = null;

        for (AppInfo getInfo : offLineData) {
            info = getInfo;
            if (gameID.equals(getInfo.getGameId())) {
                find = true;
                match = offLineData.indexOf(getInfo);
                break;
            }
        }

        if (find) {
            switch (progress) {
                case 0:
                    // A download marked 4 (cancelled by stopDownload) is not put back into status
                    // 2 by a late update.
                    if (info.getDownloadStatus() != 4) {
                        info.setDownloadStatus(2);
                        if (speed > info.getDownloadProgress()) {
                            info.setDownloadProgress(speed);
                        }
                    }

                    break;
                case 1:
                    info.setDownloadStatus(1);
                    if (speed > info.getDownloadProgress()) {
                        info.setDownloadProgress(speed);
                    }

                    break;
                case 2:
                    info.setDownloadStatus(2);

                    if (info.getDownloadStatus() != 4) {
                        info.setDownloadStatus(2);
                        VersionManager.getInstance();
                    }
                    break;
                case 4:
                    info.setDownloadStatus(4);
                    VersionManager.getInstance();
                    break;
                case 6:
                    info.setDownloadStatus(6);
                    break;
            }

            offLineData.set(match, info);
            long now = System.currentTimeMillis();
            // UI refresh is throttled to once per second. Terminal statuses and values above 90
            // always refresh, so the last steps are not lost.
            if (progress == 4 || progress == 2 || progress == 6
                    || now - updateTime >= 1000 || speed > 90) {//状态为4/2/6，或距上次刷新已满1s，或进度大于90时刷新UI
                this.updateTime = now;
                notifyDataSetChanged();
            }
        }
    }

    public ArrayList getAppPackageNameList() {
        if (mAppList == null) {
            return null;
        }
        ArrayList retAL = new ArrayList();
        for (AppInfo info : (List<AppInfo>) mAppList) {
            retAL.add(info.getAppPackageName());
        }
        return retAL;
    }

    public List getAppInfoList() {
        return mAppList;
    }

    /**
     * Counts apps that can be removed. Statuses 0, 2 and 3 are skipped. When mInApk is 1, packages
     * listed in the extracted components string are also skipped.
     */
    public int deletabaleItemCount() {
        if (mAppList == null) {
            return 0;
        }
        int count = 0;

        // MODE_MULTI_PROCESS exists only from API 11, so older devices fall back to MODE_PRIVATE.
        SharedPreferences sp = mContext.getSharedPreferences("platform", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        sp.getInt("mode", 0);
        String components = "";

        if (mInApk == 1) {
            SharedPreferences spComponents = mContext.getSharedPreferences("extractInfo", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            components = spComponents.getString("components", "");
        }

        for (AppInfo info : (List<AppInfo>) mAppList) {
            int mStatus = info.getDownloadStatus();
            if (mStatus != 0 && mStatus != 3 && mStatus != 2) {
                // Matching uses contains on one joined string, so a package name that is a
                // substring of another listed name is excluded too.
                if (info.getAppPackageName() == null || components.length() == 0 || !components.contains(info.getAppPackageName())) {
                    count++;
                }
            }
        }
        return count;
    }

    public void startApp(AppInfo info) {
        LogUtil.logInfo("AppShortcutGridAdapter", "startApp: mContext=" + mContext);
        if (mContext != null) {
            mStartupManager.setPrivateMode(isPrivate);
            mStartupManager.handleLaunch(mContext, info);
        }
    }

    public void startGame(AppInfo appInfo) {
        startGame(appInfo, true);
    }

    public void startGame(AppInfo appInfo, boolean withAd) {
        mStartupManager.startGame(appInfo, withAd);
    }

    public void stopDownload(AppInfo appInfo) {
        Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
        intent.putExtra("canceldownloading", true);
        intent.putExtra("gameid", appInfo.getGameId());
        intent.setPackage(mContext.getPackageName());
        ServiceStarter.startService(mContext, intent);

        // Marks the item as status 4 right away, so the grid shows it stopped without waiting for
        // a callback.
        setDownloadProgress(appInfo.getGameId(), 4, -1);
    }

    /**
     * Any dialog already showing is closed first, so only one import prompt is visible at a time.
     */
    public void showImportDialog(final String pkg, final int user) {
        if (mImportDialog != null && mImportDialog.isShowing()) {
            mImportDialog.dismiss();
        }

        String btnConfirm = ResourceUtil2.getString(mContext, R.string.import_now);
        String btnCancel = ResourceUtil2.getString(mContext, R.string.dialog_cancel);
        String message = ResourceUtil2.getString(mContext, R.string.import_line_camera);
        mImportDialog = DialogHelper.createDialog(mContext, message,
                false, btnCancel, btnConfirm,
                new DialogHelper.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            mImportDialog = null;
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            mImportDialog = null;
                        }
                        // After the import runs, a downloading-state broadcast is sent whether or
                        // not it succeeded, so listeners reload the list.
                        boolean  success = VersionManager.getInstance().addLocalPkg2(pkg, user) != null;
                        int resId = success ? R.string.add_success : R.string.add_fail;
                        ToastHelper.showToast(mContext, resId);
                        Intent result = new Intent(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
                        result.putExtra("type", VersionManager.STATE_DOWNLOADING);
                        mContext.sendBroadcast(result);
                    }
                });

        if (mImportDialog != null) {
            mImportDialog.setCancelable(false);
        }

        if (mImportDialog != null && !mImportDialog.isShowing()) {
            mImportDialog.show();
        }
    }

    /**
     * The stored string is expected to hold each package followed by one separator and a digit,
     * then another separator and a digit. For example "pkg:1:0" gives bit0 = 1 and bit1 = 0, so
     * the result is 1. A missing pkg or missing setting returns 0.
     */
    public int getNeverRemindSetting(String pkg) {
        if (pkg == null) return 0;
        int neverRemindSettings = 0;
        SharedPreferences sp = mContext.getSharedPreferences("shortcutinfo", Context.MODE_PRIVATE);
        String settings = sp.getString("pref_key_shortcut_games_never_remind", null);
        if (settings != null && settings != null) {
            int index = settings.indexOf(pkg);
            int pkgLen = pkg.length();
            if (index >= 0) {
                int bit1, bit2, bit3;
                String mask, isAdd2;
                // If the substring cannot be read, substring or parseInt throws. The first match
                // of pkg is used, even inside a longer name.
                isAdd2 = settings.substring(index + pkgLen + 1, index + pkgLen + 2);
                bit1 = Integer.parseInt(isAdd2);
                mask = settings.substring(index + pkgLen + 3, index + pkgLen + 4);
                bit2 = Integer.parseInt(mask) << 1;
                bit3 = bit2 | bit1;
                neverRemindSettings = bit3;

            }
        }
        Log.d("AppShortcutGridAdapter", "getNeverRemindSetting neverRemindSettings = " + neverRemindSettings);
        return neverRemindSettings;
    }

    /**
     * Returns "" when no home activity resolves, or when the resolver chooser (package "android")
     * answers instead of a real launcher.
     */
    public String getLauncherPackageName(final Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
        if (res.activityInfo == null) {
            return "";
        }
        if (res.activityInfo.packageName.equals("android")) {
            return "";
        } else {
            return res.activityInfo.packageName;
        }
    }

    @Override
    public void uninstallApp(AppInfo info) {
        AppUninstaller mAppUninstaller = new AppUninstaller();
        mAppUninstaller.setup(mContext, this, getAppInfoList(), offLineData);
        mAppUninstaller.confirmDelete(info);
    }


    /**
     * Uses the Cc offline list and the Cc native ad, unlike uninstallIconLink, which passes the
     * plain offline list and no ad.
     */
    public void uninstallAppCc(AppInfo info) {
        CcUninstaller mAppUninstaller = new CcUninstaller();
        mAppUninstaller.init(mContext, this, getAppInfoList(), offLineDataCc, nativeListAdCc);
        mAppUninstaller.confirmDelete(info);
    }

    public void uninstallIconLink(AppInfo info) {
        CcUninstaller mAppUninstaller = new CcUninstaller();
        mAppUninstaller.init(mContext, this, getAppInfoList(), offLineData, null);
        mAppUninstaller.confirmDelete(info);
    }


    @Override
    public int getCount() {
        int ret = mAppList.size();
        if (needAddPriv) {
            ++ret;
        }
        if (needAddPlus) {
            ++ret;
        }
        if (needAddShare) {
            ++ret;
        }

        // Recommendations are counted only when needRecomm is set. The same rule in checkList
        // keeps this count in step with the position math.
        if (recommNum != null && needRecomm) {
            ret += recommNum.size();
        }

        if (needTryLuck) {
            ++ret;
        }

        if (needShrinkFolder) {
            ++ret;
        }

        // Both offline ad lists count only when needAdv is set. getItemViewType applies the same
        // flag before it returns types 7 and 2.
        if (needAdv) {
            if (offLineData != null && offLineData.size() > 0) {
                ret += offLineData.size();
            }

            if (offLineDataCc != null && offLineDataCc.size() > 0) {
                ret += offLineDataCc.size();
            }
        }
        ret += checkList(activityIconList);

        return ret;
    }

    /**
     * Only app rows map to data. The private entry at position 0 and every row past the apps
     * return null.
     */
    @Override
    public Object getItem(int position) {
        if (needAddPriv && position == 0) {
            return null;
        }
        int trueListSize = mAppList.size();
        int offset = needAddPriv ? 1 : 0;
        if (position >= trueListSize + offset) {
            return null;
        } else {
            // When the private entry is shown it takes position 0, so app positions are shifted
            // down by one.
            return mAppList.get(needAddPriv ? position - 1 : position);
        }
    }

    /**
     * Returns the size of a list, or 0 for null. It also returns 0 for recommNum or
     * activityIconList while their flags are off, so hidden sections take no positions.
     */
    private int checkList(List<?> l) {
        int ret = null == l ? 0 : l.size();
        if (l == recommNum && !needRecomm) return 0;
        if (l == activityIconList && !needActivityIcon) return 0;
        return ret;
    }

    /**
     * Row order is: private-space entry, apps, recommendations, shrink folder, activity icons, Cc
     * ad links, offline ad links, lucky wheel, plus, then share. Every bound here must match
     * getCount and getItemViewStartIndexByType, or rows get the wrong view type.
     */
    @Override
    public int getItemViewType(int position) {
        int priv = needAddPriv ? 1 : 0;
        int shrinkFolder = needShrinkFolder ? 1 : 0;
        if (priv == 1 && position == 0) {
            return 6;
        } else if (position < mAppList.size() + priv) {
            return 0;
        } else if (position < checkList(recommNum) + checkList(mAppList) + priv) {
            return 1;
        } else if (position < checkList(recommNum) + checkList(mAppList) + priv + shrinkFolder) {
            return 13;
        } else if (needActivityIcon && position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + priv + shrinkFolder) {
            //活动广告位置Cc
            return 8;
        } else if (needAdv && position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineDataCc) + priv + shrinkFolder) {
            //创创广告链接Cc
            return 7;
        } else if (needAdv && position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + priv + shrinkFolder + checkList(offLineDataCc)) {
            //icon链接广告
            return 2;
        } else if (needTryLuck && position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + 1 + checkList(offLineData) + priv + shrinkFolder + checkList(offLineDataCc)) {
            return 3;
        } else if (needAddPlus && position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1 + priv + shrinkFolder + checkList(offLineDataCc)) {
            return 4;
        } else {
            return 5;
        }
    }

    /**
     * Returns the first position of each view type in the same order getItemViewType uses. For
     * example, with the private entry on, 5 apps and 3 recommendations, type 13 starts at 1 + 5 +
     * 3 = 9. Unknown types give -1.
     */
    public int getItemViewStartIndexByType(int type) {
        int priv = needAddPriv ? 1 : 0;
        int shrinkFolder = needShrinkFolder ? 1 : 0;
        switch (type) {
            case 6:
                return 0;
            case 0:
                return priv;
            case 1:
                return priv + checkList(mAppList);
            case 13:
                return priv + checkList(mAppList) + checkList(recommNum);
            //Activity的图标定位
            case 8:
                return priv + checkList(mAppList) + checkList(recommNum) + shrinkFolder;
            //创创icon链接
            case 7:
                return priv + checkList(mAppList) + checkList(recommNum) + shrinkFolder + checkList(activityIconList);
            case 2:
                return priv + checkList(mAppList) + checkList(recommNum) + shrinkFolder + checkList(activityIconList) + checkList(offLineDataCc);
            case 3:
                return priv + checkList(mAppList) + checkList(recommNum) + shrinkFolder + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData);
            case 4:
                return priv + checkList(mAppList) + checkList(recommNum) + shrinkFolder + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0);
            case 5:
                return priv + checkList(mAppList) + checkList(recommNum) + shrinkFolder + checkList(activityIconList) + checkList(offLineDataCc) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1;
            default:
                return -1;
        }
    }

    /**
     * When the same package and uid appear more than once, the last index is returned. With no
     * match, -1 is returned.
     */
    public int getAppIndexFromList(String pkgName, int userId) {
        int ret = -1;
        if (mAppList != null && !mAppList.isEmpty()) {
            for (int i = 0; i < mAppList.size(); i++) {
                AppInfo info = (AppInfo) mAppList.get(i);
                if (TextUtils.equals(info.getAppPackageName(), pkgName) && userId == info.getUid()) {
                    ret = i;
                }
            }
        }

        Log.d("AppShortcutGridAdapter", "getAppIndexFromList: appIndex=" + ret);
        return ret;
    }

    /**
     * Binds the private-space entry. Its background shows VIP state, and the status, recommend and
     * gif views are hidden because the holder may have been reused.
     */
    private void getSecretView(AdViewHolder holder, final int position, View ret) {

        TextView name = holder.gameRemark;
        ImageView icon = holder.iconView;
        holder.mAppStatus.setVisibility(View.GONE);
        holder.showIcon.setVisibility(View.GONE);
        if (holder.recommendWrap != null) {
            holder.recommendWrap.setVisibility(View.GONE);
        }
        ImageView node = holder.wrap;

        AnimatedGifView agv = holder.node;
        if (agv != null) {
            agv.setPaused(true);
            agv.setVisibility(View.GONE);
        }

        int bgResId;
        if (PU.isVip(mContext)) {
            bgResId = R.drawable.ps2;
        } else {
            bgResId = R.drawable.gn0;
        }

        if (bgResId != 0) {
            ViewUtil.setBackgroundDrawable(bgResId, node, mContext);
        }
        node.setVisibility(View.VISIBLE);
        ret.setClickable(true);
        ret.setLongClickable(true);
        icon.setVisibility(View.VISIBLE);
        name.setText(R.string.priv_sz);
        Bitmap bitmap = GameUtil.createIconBitmap((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.cc3), "icn_sz", 0);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        if (Build.VERSION.SDK_INT >= 16) {
            icon.setBackground(drawable);
        } else {
            icon.setBackgroundDrawable(drawable);
        }
        icon.setImageDrawable(null);
        icon.setLongClickable(false);
        ret.setLongClickable(false);
        ret.setOnClickListener(v -> {
            // In delete mode, the first tap only leaves edit mode and does not open the space.
            if (isDeleState) {
                isDeleState = false;
                if (mContext instanceof EditModeHost) {
                    ((EditModeHost) mContext).setEditMode(false);
                }
                notifyDataSetChanged();
                return;
            }
            if (BusyChecker.isBusy(mContext)) return;
            // Keeps the last two click times. A tap within 300 ms of the previous one is ignored.
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if (antiDoubleClick[1] - antiDoubleClick[0] < 300L) return;
            Intent intent;
            // VIP or cycle-pay users go to the lock screen that guards the private space. Everyone
            // else is sent to the pay page.
            if (PU.isVip(mContext) || PU.isElveTixEnabled(mContext)) {
                intent = new Intent("show_lock_app");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(mContext.getPackageName());
                }
                Bundle bundle = new Bundle();
                bundle.putString("targetActivity", PrivateSpaceActivity.class.getName());
                intent.putExtras(bundle);
                intent.putExtra("from", 1);
            } else {
                intent = new Intent(mContext, PayVipActivity.class);
            }
            // NEW_TASK is needed because mContext may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
    }

    private class DeletableViewHolder {
        RelativeLayout vg;
        ImageView iconView;
        ImageView wrap;
        ImageView del_node;
        TextView name;
        ImageView font_node;
        ImageView node;
        ImageView showIcon;
        boolean viewForPlus;
    }

    private class AppViewHolder {
        RelativeLayout vg;
        ImageView iconView;
        ImageView wrap;
        TextView name;
        ImageView del_node;
        ImageView font_node;
        ImageView node;
        TextView gameRemark;
        AppStatusView mAppStatus;
    }

    private class AdViewHolder {
        RelativeLayout vg;
        ImageView iconView;
        ImageView wrap;
        FrameLayout recommendWrap;
        TextView recommendRemark;
        ImageView showIcon;
        AppStatusView mAppStatus;
        TextView gameRemark;
        AnimatedGifView node;
        int round;
    }

    private class AdCcViewHolder {
        LinearLayout vg;
        ImageView iconView;
        ImageView wrap;
        TextView name;
    }

    private class AddHolder {
        LinearLayout vg;
        ImageView iconView;
        TextView name;
    }

    /**
     * 广告数据 Cc
     */
    private NativeListAvd nativeListAdCc;


}
