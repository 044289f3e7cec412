package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.app.platforms.ASM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.interstitial.FolderPreviewView;
import com.mibelor.dualaid.interstitial.IconFlyAnimator;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.interstitial.ShareHelper;
import com.galtenor.kxqp.util.DataFileNameProvider;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Grid adapter for shortcut icons that also drives launch animations, offline ad entries and
 * delete mode. All UI work is posted to a main-looper handler, so message handling runs on the UI
 * thread.
 */
public class AppShortcutGridAdapter extends BaseShortcutAdapter {


    private static final int ADV_TYPR = 2, RECOMM_TYPR = 1, LUCK_TYPR = 3, SHARE_TYPR = 5, ADVCC_TYPR = 7;
    private static final int ADD_TYPR = 4;
    public static final int USE_TYPR = 0;
    private static final int TYPE_SECRET = 6;
    private static final int TYPE_ACTIVITY_ICON = 8;
    private static final int ANIM_CALLBACK = 3;
    private static final int MSG_START_LAST_APP = 5;
    private static final int LAST_USE_ANIM = 4;
    private static final int MSG_DELAY_START_ANIMATION = 9;
    private static final int MSG_DELAY_START = 7;
    private static final int MSG_DELAY_ADD = 8;
    private static final int MSG_FINISH = 0;
    private static final int MSG_SHOW_IMPORT_DIALOG = 10;
    private static final int MSG_OFFLINE_AD_INSTALL = 20;
    private static final int REMOVE_OFFLINE_VIEW = 22;
    private static final int MSG_DISMISS_AD = 16;
    private static final int MSG_DISMISS_AD_AND_LAUNCH_ANIM = 17;
    private static final int MSG_STOP_OFFLINE_ANIM = 66;
    public static final String TAG = "AppShortcutGridAdapter";
    public final boolean DEBUG = true;
    public static final int SHORTCUT_OP_ADD = 1;
    public static final int SHORTCUT_OP_REMOVE = 2;
    public static final int SHORTCUT_OP_UPDATE = 3;
    public static final int LIST_TYPE_DOWNLOADED = 0;
    public static final int LIST_TYPE_RECOMMENDED = 1;
    public static final String DELE_ACTION = ".action.dele";
    public static final String TYPE_ACTIVITY_ACTIVITY = "0";
    public static final String TYPE_ACTIVITY_NOTIFICATION = "1";
    public static final String TYPE_ACTIVITY_RECOMMEND = "2";
    public static final String TYPE_ACTIVITY_NEW_YEAR = "3";
    public static final String TYPE_ACTIVITY_WA = "4";
    public static final String TYPE_DATA_MOVE_NEW = "5";
    public static final String TYPE_DATA_YINGYONGBAO = "6";
    public static final String TYPE_DATA_ALI = "11";
    public static final String TYPE_READ_ENCOURAGE = "7";
    public static final String TYPE_ZHI = "8";
    public static final String TYPE_TAOBAO = "9";
    public static final String TYPE_AD_AWARD = "10";
    public static final String TYPE_REWARD = "17";
    public static final String ICON_XIAOMAN = "10036";
    public static final int TYPE_SHRINK_FOLDER = 13;
    private final String OFFLINECLICKCC_FILE_NAME = "OFFLINECLICKCC_FILE_NAME";
    private int offLineDstatus;
    boolean hasClicked;
    private final Handler mHandler;
    private IconAnimator iconAnimation;
    protected Context mContext;
    private View mLastUserView;
    private Intent offLineIntent;

    private AppInfo offLineAppInfo;
    public AppStatusView cpView;
    private CustomPopupWindow mCustomPopupWindow;
    private AppDataListener mDataListener;
    private ASM mStartupManager;
    public String mUninstallPackageName;
    private long updateTime;
    public boolean isloadShardJar = false;
    public boolean isPrivate = false;
    public boolean needAddPriv = false;
    public boolean needRecomm = true;
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needTryLuck = false;
    public boolean needAdv = true;
    public boolean needActivityIcon = false;
    public boolean needShrinkFolder = false;
    public boolean needBdAd = false;
    public boolean isDeleState = false;
    public boolean mInstallingLastUseItem = false;

    public static String sInstallPackageName;
    public static boolean isClicked = false;
    public static boolean needShrinkRefresh = false;
    public static boolean flagAddAndStart = false;

    public static final String[] ACTIVITY_ICONS = new String[]{TYPE_ACTIVITY_ACTIVITY, TYPE_ACTIVITY_NOTIFICATION
            , TYPE_ACTIVITY_RECOMMEND, TYPE_ACTIVITY_NEW_YEAR, TYPE_ACTIVITY_WA, TYPE_DATA_MOVE_NEW, TYPE_DATA_YINGYONGBAO, TYPE_DATA_ALI, TYPE_REWARD
    };

    public static final boolean ENABLE_DEFAULT_SHOW_APPS = false;


    public static List<RecommendItem> recommNum;
    public int splashPostion = 2;
    private int column = 4;//设置列数


    private final static HashSet<String> mDownImagMap = new HashSet<>();

    public static PopupWindow mPopupWindow = null;
    private Dialog mImportDialog;
    public String mStartPath;
    public static int mInApk = -1;
    private HandlerThread mPreStartThread;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is prefixed with the app package, which matches the filter registered in
            // reInit.
            if ((mContext.getPackageName() + DELE_ACTION).equals(intent.getAction())) {
                isDeleState = false;
                if (mContext instanceof EditModeHost) {
                    ((EditModeHost) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
            }
        }
    };

    private List mAppList = new ArrayList<>();
    private Map<String, RecommendItem> mGameDetailMap = new HashMap<>();
    private boolean isShowDelete = false;
    private int mListType = LIST_TYPE_DOWNLOADED;
    private NativeListAvd nativeListAd;
    private NativeListAvd nativeListAdCc;
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;

    private List<AppInfo> offLineData;
    private List<AppInfo> offLineDataCc;
    private List<NativeListAvd> nativeListAdCcList;
    private Runnable mRemoveAniRunnable;
    private int iconAdIdnex = -1;
    private boolean adTimeIsOk;

    private List<AppInfo> activityIconList = new ArrayList<>();
    public boolean isVIP = false;


    private long mCreatedTime = 0L;

    private int viewHeght = -1;

    private int screenWidth, screenHeight;

    private List<View> mCacheViewList = new ArrayList<>();
    private List<Integer> mCacheTypeList = new ArrayList<>();
    private boolean mDestroyed = false;

    public List<AppInfo> waitAppList = new ArrayList<>();

    public boolean onPause = false;
    public boolean onAdLoaded = false;
    private long[] antiDoubleClick = new long[2];
    private long[] useViewDoubleClick = new long[2];
    private String packageName;


    public AppShortcutGridAdapter(Context context) {
        // Created before reInit so the handler exists once mContext is set. onDestroy clears its
        // queue before nulling mContext, because most cases below dereference mContext.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FINISH:
                        Activity activity = (Activity) mContext;
                        if (mContext != null) {
                            activity.finish();
                        }
                        break;
                    case MSG_DELAY_START_ANIMATION:
                        IconFlyAnimator.getInstance().start(mContext);
                        break;
                    case MSG_DELAY_START:
                        try {
                            // The data file is removed before each delayed start. Any failure is
                            // ignored so the launch still goes ahead.
                            File u3d = new File(mContext.getApplicationInfo().dataDir + "/" + DataFileNameProvider.getInstance().getFileName());
                            if (u3d.exists()) {
                                u3d.delete();
                            }
                        } catch (Exception e) {
                        }
                        AppInfo appInfo = (AppInfo) msg.obj;
                        if (appInfo != null) {
                            boolean tarusFlag = GameUtil.isSpecialGame(appInfo.getPath());
                            startGame(appInfo, tarusFlag);
                        }
                        break;
                    case MSG_START_LAST_APP:
                        // Starts the last entry of mAppList. An empty list throws here, so send
                        // this only after an item has been added.
                        AppInfo lastAppInfo = (AppInfo) mAppList.get(mAppList.size() - 1);
                        if (lastAppInfo != null) {
                            startApp(lastAppInfo);
                        }
                        break;
                    case LAST_USE_ANIM:
                        // badge2 is hidden before the last-use animation so it does not show under
                        // the moving title. mLastUserView is cleared so the animation runs at most
                        // once per view.
                        if (iconAnimation.canAnimate() && mLastUserView != null) {
                            DeletableViewHolder holder = (DeletableViewHolder) mLastUserView.getTag();
                            holder.badge2.setVisibility(View.GONE);
                            if (iconAnimation != null) {
                                iconAnimation.animateLastUse(mLastUserView, null, holder.title, holder.badge2);
                                mLastUserView = null;
                            }
                        }
                        break;
                    case ANIM_CALLBACK:
                        if (iconAnimation != null) {
                            // arg1 == 0 means the icon reached the top (result 1). Any other value
                            // is reported as -1. When arg2 == 1 the animation came from a click,
                            // and a downloading-state broadcast asks listeners to refresh
                            // recommendations.
                            iconAnimation.cancelPending();

                            int icon2Top = msg.arg1;
                            String pkgName = (String) msg.obj;
                            if (icon2Top == 0) {
                                iconAnimation.setResult(1);
                                int isByClick = msg.arg2;
                                if (isByClick == 1) {
                                    if (mContext != null) {
                                        Intent inte = new Intent(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
                                        inte.putExtra("type", VersionManager.STATE_DOWNLOADING);
                                        inte.putExtra("refreshRecomm", true);
                                        mContext.sendBroadcast(inte);
                                    }
                                }
                            } else {
                                iconAnimation.setResult(-1);
                            }
                            iconAnimation.end();
                            // Waits 500 ms after ending the animation, then starts the package
                            // only if the device does not already have it installed.
                            mHandler.postDelayed(() -> launchIfNotInstalled(pkgName), 500);
                        }
                        break;
                    case MSG_OFFLINE_AD_INSTALL:
                        Log.e(TAG, "开始离线广告");
                        if (offLineData != null && offLineData.size() > 0) {
                            for (int i = 0; i < offLineData.size(); i++) {
                                // Only offline entries whose adt is exactly "0" are started. Empty
                                // adt values are skipped.
                                if (TextEmptyChecker.isEmpty(offLineData.get(i).getAdt()))
                                    continue;
                                if ("0".equals(offLineData.get(i).getAdt()))
                                    startApp(offLineData.get(i));
                            }
                        }
                        break;
                    case REMOVE_OFFLINE_VIEW:
                        iconAnimation.removeOfflineView();

                        mLastUserView = null;
                        if (offLineIntent != null && null != offLineAppInfo) {
                            // When the entry forces an update, the stored intent is started only
                            // if offLineDstatus is 5. Otherwise nothing is launched.
                            if (offLineDstatus != 5 && offLineAppInfo.getForceUpdate()) {

                            } else
                                mContext.startActivity(offLineIntent);
                        }
                        break;
                    case MSG_SHOW_IMPORT_DIALOG:
                        String path = (String) msg.obj;
                        int type = msg.arg1;
                        showImportDialog(path, type);
                        break;
                    case MSG_DISMISS_AD_AND_LAUNCH_ANIM:
                        if (iconAnimation != null) {
                            iconAnimation.stop();
                        }
                        if (!LaunchWindowManager.getInstance().isDismissed()) {
                            LaunchWindowManager.getInstance().dismiss();
                        }
                        break;
                    case MSG_STOP_OFFLINE_ANIM:
                        iconAnimation.stopOfflineAnimation(mContext);
                        break;
                    default:
                        break;
                }
            }

            // Install check uses flags 0, so the package only needs to be present.
            private void launchIfNotInstalled(String pkgName) {
                if (!PackageChecker.isInstalled(mContext, pkgName, 0)) {
                    toStart(pkgName);
                }
            }
        };
        reInit(context);
        packageName = mContext.getPackageName();
        Point outSize = DensityUtil.getScreenSize(mContext);
        screenWidth = outSize.x;
        screenHeight = outSize.y;
        Log.d(TAG, "screen:" + screenWidth + " X " + screenHeight);
        mCreatedTime = System.currentTimeMillis();
    }

    public void updateSize(Configuration configuration) {
        // Converts dp to px with densityDpi / 160. For example, 360 dp at 480 dpi gives 360 * 3.0
        // = 1080 px.
        float density = configuration.densityDpi / 160f;
        screenHeight = (int) (configuration.screenHeightDp * density);
        screenWidth = (int) (configuration.screenWidthDp * density);
    }

    public void setNativeListAd(NativeListAvd nativeAd) {
        this.nativeListAd = nativeAd;
    }

    public void setNativeListAdCc(NativeListAvd nativeAd) {
        this.nativeListAdCc = nativeAd;
    }

    public void setNativeListAdCcList(List<NativeListAvd> nativeAdList) {
        this.nativeListAdCcList = nativeAdList;
    }

    public List<NativeListAvd> getNativeListAdCcList() {
        return nativeListAdCcList;
    }

    /**
     * Paid or ad-free users, and users with sharing disabled and no "new" entry, get an empty
     * list. Otherwise, entries deleted in the last 24 hours are hidden. When sharing is disabled,
     * only entries with tm "new" are kept. The passed list is modified in place when filtered.
     */
    public void setOffLineData(List<AppInfo> offLineData) {
        boolean isNew = false;

        if (offLineData != null && offLineData.size() > 0) {
            for (int i = 0; i < offLineData.size(); i++) {
                if (TextUtils.equals("new", offLineData.get(i).getTm())) {
                    isNew = true;
                }
            }
        }

        if (PU.isPaidUser(mContext) || VipChecker.isAdFree(mContext) || (!ShareHelper.getInstance().isEnabled(mContext) && !isNew)) {
            offLineData = new ArrayList<>();
        } else {
            String[] packs = DeletedAppStore.getDeletedPackages(mContext);
            if (packs != null && packs.length > 0) {
                SharedPreferences sp = mContext.getSharedPreferences("deleRomm", 0);
                Iterator<AppInfo> iterator = offLineData.iterator();
                while (iterator.hasNext()) {
                    AppInfo appInfo = iterator.next();
                    boolean playingHidden = false;
                    for (int i = 0; i < packs.length; i++) {
                        // The time is read per package from the "deleRomm" preferences. A missing
                        // key gives 0, so the entry counts as older than 24 hours.
                        long time = sp.getLong(appInfo.getAppPackageName() + "_time", 0);
                        // 86400000 ms is 24 hours. Math.abs also keeps a time stamp in the future,
                        // for example after a clock change, within the window.
                        if (packs[i].equals(appInfo.getAppPackageName()) && Math.abs(System.currentTimeMillis() - time) < 86400000L) {
                            //删除的图标24小时内隐藏
                            playingHidden = true;
                            break;
                        } else if (packs[i].equals(appInfo.getAppPackageName())) {
                            // 删除超过24小时的删除
                            DeletedAppStore.removeDeletedPackage(appInfo.getAppPackageName(), mContext);
                        }
                    }
                    if (playingHidden)
                        iterator.remove();
                }
            }
            // Runs after the deleted-package filter, so both filters apply to the same list.
            if (!ShareHelper.getInstance().isEnabled(mContext) && isNew) {
                if (offLineData != null && offLineData.size() > 0) {
                    Iterator<AppInfo> iterator = offLineData.iterator();
                    while (iterator.hasNext()) {
                        AppInfo appInfo = iterator.next();
                        if (!TextUtils.equals("new", appInfo.getTm())) {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        this.offLineData = offLineData;
    }

    public List<AppInfo> getOffLineData() {
        return offLineData;
    }

    public void setOffLineDataCc(List<AppInfo> offLineData) {
        // For VIP or ad-free users, the caller's list is emptied in place rather than replaced.
        if (offLineData != null && (VipChecker.isVip(mContext) || VipChecker.isAdFree(mContext))) {

            offLineData.clear();
        }
        this.offLineDataCc = offLineData;
    }

    public List<AppInfo> getOffLineDataCc() {
        // The stored list is cleared again on each read, so a VIP state gained after setting still
        // hides these entries.
        if (offLineDataCc != null && (VipChecker.isVip(mContext) || VipChecker.isAdFree(mContext))) {
            offLineDataCc.clear();
        }
        return offLineDataCc;
    }

    public void setActivityIconList(List<AppInfo> activityIconList) {
        // Copies into the adapter's own list, so later changes to the argument do not reach the
        // grid. A null argument throws from addAll.
        this.activityIconList.clear();
        this.activityIconList.addAll(activityIconList);
    }

    public List<AppInfo> getActivityIconList() {
        return activityIconList;
    }

    /**
     * Moves the item at end to position start. When needAddPriv is set, both indices arrive one
     * higher than in mAppList and are shifted down first. For example, start=1 and end=3: the item
     * is added at 1, and the old copy, now at 4, is removed. With start=3 and end=1: the item is
     * added at 4 and index 1 is removed, which leaves it at 3.
     */
    public void refreshList(int start, int end) {
        if (mAppList != null) {
            if (needAddPriv)
                start = start - 1;
            if (needAddPriv)
                end = end - 1;
            AppInfo icon = (AppInfo) mAppList.get(end);
            if (end < start) {
                mAppList.add(start + 1, icon);
                mAppList.remove(end);
            } else {
                mAppList.add(start, icon);
                mAppList.remove(end + 1);
            }
        }
    }

    public IconAnimator getIconAnimation() {
        if (iconAnimation != null) {
            return iconAnimation;
        }
        return null;
    }

    /**
     * Each call registers the receiver again and replaces the animator, popup and startup manager.
     * The static mPopupWindow is reset for every instance.
     */
    public void reInit(Context context) {
        mContext = context;
        iconAnimation = new IconAnimator(mContext, this);
        spOffLineAd = mContext.getSharedPreferences("offLineClick", Context.MODE_PRIVATE);
        spOffLineAdCc = mContext.getSharedPreferences(OFFLINECLICKCC_FILE_NAME, Context.MODE_PRIVATE);
        IntentFilter intentFilter = new IntentFilter();
        final String deleAction = mContext.getPackageName() + DELE_ACTION;
        intentFilter.addAction(deleAction);
        mContext.registerReceiver(receiver, intentFilter);
        mPopupWindow = null;
        mCustomPopupWindow = new CustomPopupWindow();
        mStartupManager = new ASM(mContext);
    }

    public boolean onResume() {
        iconAnimation.stop();
        return false;
    }

    public boolean onPause() {
        // skipNextPause is one-shot. It suppresses exactly one pause and is then reset.
        if (AnimationFlags.skipNextPause) {
            AnimationFlags.skipNextPause = false;
        } else {
            onPause = true;
        }
        return false;
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // mDestroyed is set first. Pending messages are then dropped so none run against the
        // cleared list or a null context.
        mDestroyed = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mPreStartThread != null) {
            // quitSafely exists only from API 18. Below that, the thread reference is just
            // dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mPreStartThread.quitSafely();
            }
            mPreStartThread = null;
        }
        if (iconAnimation != null) {
            iconAnimation.stop();
            iconAnimation = null;
        }
        if (!LaunchWindowManager.getInstance().isDismissed()) {
            LaunchWindowManager.getInstance().dismiss();
        }
        // recommNum is static, so clearing it here empties the list for every adapter instance.
        if (recommNum != null)
            recommNum.clear();
        if (mAppList != null)
            mAppList.clear();
        mContext = null;
    }

    public void setRecommNum(List<RecommendItem> num) {
        // A null argument leaves the previous static list in place.
        if (num != null) {
            Log.d(TAG, "setRecommNum: " + num.size());
            recommNum = num;
        }
    }

    public void setIsShowDelete() {
        // Delete mode toggles only when at least one item can be deleted. Otherwise the call does
        // nothing.
        if (deletabaleItemCount() > 0) {
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }
    }

    /**
     * Sets delete state directly and redraws. The broadcast receiver resets it to false.
     */
    public void setIsDelete(boolean isDelete) {
        isDeleState = isDelete;
        notifyDataSetChanged();
    }

    public boolean getIsShowDelete() {
        return isShowDelete;
    }

    public void setIsShowDelete(boolean isShow) {
        isShowDelete = isShow;
        notifyDataSetChanged();
    }

    private class AppViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView nameText;
        ImageView badge2;
        ImageView deleteIcon;
        ImageView checkImage;
        TextView title;
        AppStatusView progressView;
    }

    private class DeletableViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView deleteIcon;
        TextView title;
        ImageView badge2;
        ImageView badge2_top;
        ImageView checkImage;
        boolean checked;
    }

    private class FolderItemHolder {
        LinearLayout llContainer;
        ImageView iconGameImg;
        TextView tvPckName;
    }

    private class AdViewHolder {
        RelativeLayout root;
        ImageView cover;
        ImageView badge;
        FrameLayout adContainer;
        TextView title;
        ImageView deleteIcon;
        AppStatusView progressView;
        TextView nameText;
        AnimatedGifView icon;
        int position;
    }


    private class AdCcViewHolder {
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        TextView title;
    }

    private class ActivityIconHolder {
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        ImageView badgeIcon;
        TextView title;
        ImageView badge2;
    }

    private class AddHolder {
        LinearLayout container;
        ImageView icon;
        TextView title;
    }

    private class CcViewHolder {
        LinearLayout container;
        FolderPreviewView appView;
        TextView label;
    }
}
