/*
 * Backs a grid of shortcut tiles. The grid holds the apps already added, recommended items, an
 * optional private-space entry, a folder preview of other spaces, activity icons, two kinds of
 * offline ad entries, a try-luck tile and an add tile. getCount adds up the enabled sections, and
 * getItemViewType and getItemViewStartIndexByType turn a grid position into a section using
 * running totals in one fixed order, so the three must always change together. getView inflates or
 * reuses one holder per type and hands it to a bind method, which attaches click and long-click
 * handlers that launch apps, open pages, start downloads or show dialogs. A main-looper Handler
 * runs delayed starts and animations; reInit sets mContext, and onDestroy nulls it, after which
 * most methods cannot run.
 */
package com.mibelor.dualaid.shortcut;

import android.widget.BaseAdapter;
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
import com.mibelor.dualaid.account.AddGameActivity;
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
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ServiceStarter;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;
import com.android.app.alone.AloneManager;
import com.android.app.mirror.MirrorLauncher;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.pkg.PackageQuery;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.PackageInfoUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Environment;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.ui.MainFragment;
import com.galtenor.kxqp.util.AppConfigChecker;
import android.net.Uri;
import com.mibelor.dualaid.DownloadNotifier;
import com.mibelor.dualaid.DownloadState;
import com.mibelor.dualaid.DownloadTask;
import com.mibelor.dualaid.common.SpM;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ViewUtil;
import com.mibelor.dualaid.interstitial.AdEventAdapter;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResourceUtil;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AbsListView;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.interstitial.PayDiscountManager;
import com.galtenor.kxqp.pay.DiscountHelper;
import com.galtenor.kxqp.util.ParamBuilder;
import android.widget.GridView;
import androidx.fragment.app.FragmentActivity;
import com.android.app.cloud.AccountUnblockDialog;
import com.android.app.dialog.UnblockDialog;
import com.android.app.manager.AITD;
import java.util.concurrent.TimeUnit;

public class AppShortcutGridAdapter extends AppListAdapter implements AppListCallback {


    /**
     * View-type codes for the grid's sections. getItemViewType returns the same values as bare
     * literals (2 offline ad, 1 recommended, 3 try-luck, 5 fallback, 7 Cc ad) rather than these
     * names, so any change here must be mirrored there and in getItemViewStartIndexByType.
     */
    private static final int ADV_TYPR = 2, RECOMM_TYPR = 1, LUCK_TYPR = 3, SHARE_TYPR = 5, ADVCC_TYPR = 7;
    /**
     * View type of the add tile; getItemViewType returns 4 for the slot after the try-luck tile.
     */
    private static final int ADD_TYPR = 4;
    /**
     * View type of a tile for an app already added to the grid, the only type for which getItem
     * returns an AppInfo.
     */
    public static final int USE_TYPR = 0;
    /**
     * View type of the private-space entry, which getItemViewType gives only to position 0 and
     * only when needAddPriv is set.
     */
    private static final int TYPE_SECRET = 6;
    /**
     * View type of an activity-icon tile, drawn from activityIconList when needActivityIcon is
     * set.
     */
    private static final int TYPE_ACTIVITY_ICON = 8;
    /**
     * Handler message codes. Each value is a case in the Handler's handleMessage; ANIM_CALLBACK
     * ends an icon animation and may launch a package 500 ms later.
     */
    private static final int ANIM_CALLBACK = 3;
    /**
     * Starts the last element of mAppList, so it expects that list to be non-empty when the
     * message runs.
     */
    private static final int MSG_START_LAST_APP = 5;
    /**
     * Plays the last-use animation on mLastUserView, then clears that view so the animation runs
     * once per target.
     */
    private static final int LAST_USE_ANIM = 4;
    /**
     * Plays the IconFlyAnimator fly animation; getUseView posts it 500 ms after a tile is sent
     * back to the list.
     */
    private static final int MSG_DELAY_START_ANIMATION = 9;
    /**
     * Starts a game after a delay; getAdvView posts it with the AppInfo in obj, 800 ms after a
     * click whose image is already on disk.
     */
    private static final int MSG_DELAY_START = 7;
    private static final int MSG_DELAY_ADD = 8;
    /**
     * Finishes mContext as an Activity.
     */
    private static final int MSG_FINISH = 0;
    private static final int MSG_SHOW_IMPORT_DIALOG = 10;
    /**
     * Starts every offline entry whose adt is "0".
     */
    private static final int MSG_OFFLINE_AD_INSTALL = 20;
    /**
     * Removes the offline animation view, then starts the saved launch intent offLineIntent.
     */
    private static final int REMOVE_OFFLINE_VIEW = 22;
    /**
     * Has no case in handleMessage; onStop still removes any queued message with this code.
     */
    private static final int MSG_DISMISS_AD = 16;
    private static final int MSG_DISMISS_AD_AND_LAUNCH_ANIM = 17;
    /**
     * Stops the offline animation on the icon animator.
     */
    private static final int MSG_STOP_OFFLINE_ANIM = 66;
    public static final String TAG = "AppShortcutGridAdapter";
    public final boolean DEBUG = true;
    /**
     * Operation codes for a shortcut change: add, remove, update.
     */
    public static final int SHORTCUT_OP_ADD = 1;
    public static final int SHORTCUT_OP_REMOVE = 2;
    public static final int SHORTCUT_OP_UPDATE = 3;
    /**
     * Values for mListType: the downloaded list or the recommended list.
     */
    public static final int LIST_TYPE_DOWNLOADED = 0;
    public static final int LIST_TYPE_RECOMMENDED = 1;
    /**
     * Suffix appended to the app's package name to build the action that the receiver listens for
     * to leave delete mode.
     */
    public static final String DELE_ACTION = ".action.dele";
    /**
     * Activity-icon type codes as strings. getActivityIconView compares appInfo.getType() against
     * the literals "0" to "17" directly, and ACTIVITY_ICONS lists some of these codes.
     */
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
    /**
     * View type of the shrink-folder tile; matches the 13 that getItemViewType returns.
     */
    public static final int TYPE_SHRINK_FOLDER = 13;
    /**
     * Name of the preferences file that stores the names of Cc ad entries the user has clicked.
     */
    private final String OFFLINECLICKCC_FILE_NAME = "OFFLINECLICKCC_FILE_NAME";
    /**
     * Download status of the offline entry at the moment it was clicked; the REMOVE_OFFLINE_VIEW
     * case reads it to decide whether the saved launch intent may run.
     */
    private int offLineDstatus;
    /**
     * Reset to false on each getAdvView bind and set to true after iconClick swaps in the
     * replacement icon, so at most one swap happens per bind.
     */
    boolean hasClicked;
    /**
     * Created on the main looper in the constructor, so messages and posts from background threads
     * run where views may be touched.
     */
    private final Handler mHandler;
    /**
     * Recreated by reInit for each new context and set to null by onDestroy; most handler cases
     * check it for null before use.
     */
    private IconAnimator iconAnimation;
    protected Context mContext;
    /**
     * Tile chosen for the last-use animation during getUseView; the LAST_USE_ANIM case uses it and
     * then clears it.
     */
    private View mLastUserView;
    /**
     * Launch intent of the package behind the offline entry last clicked; null when the package
     * has no launcher entry.
     */
    private Intent offLineIntent;

    /**
     * Offline entry last clicked; read by the REMOVE_OFFLINE_VIEW case together with
     * offLineDstatus.
     */
    private AppInfo offLineAppInfo;
    /**
     * Progress view of the activity icon whose download is running. downloadApk moves it to 0 and
     * shows it on a new download, and hides and clears it once the file is complete.
     */
    public AppStatusView cpView;
    private CustomPopupWindow mCustomPopupWindow;

    private DataChangeListener mDataListener;
    /**
     * Built in reInit for the current context; startApp and startGame pass their work to it.
     */
    private ASM mStartupManager;
    /**
     * Package name of the app being uninstalled, set by callers outside this class.
     */
    public String mUninstallPackageName;
    /**
     * Time of the last refresh driven by setDownloadProgress, used to allow at most one ordinary
     * progress refresh per second.
     */
    private long updateTime;
    public boolean isloadShardJar = false;
    /**
     * Marks the grid as the private space: app tiles shake in delete mode, long press enters
     * delete mode instead of the popup, and the launch guard is skipped.
     */
    public boolean isPrivate = false;
    /**
     * Section switches read by getCount, getItemViewType and getItemViewStartIndexByType. Callers
     * set them directly, so a change shows only after the next notifyDataSetChanged.
     */
    public boolean needAddPriv = false;
    public boolean needRecomm = true;
    public boolean needAddPlus = false;
    public boolean needAddShare = false;
    public boolean needTryLuck = false;
    public boolean needAdv = true;
    public boolean needActivityIcon = false;
    public boolean needShrinkFolder = false;
    public boolean needBdAd = false;
    /**
     * True while the grid is in delete mode. Most tile clicks leave the mode and redraw instead of
     * acting, and the receiver clears it.
     */
    public boolean isDeleState = false;
    /**
     * Previous value passed to setInstallingLastUseItem, used there to detect the change from
     * installing to done.
     */
    public boolean mInstallingLastUseItem = false;

    /** The main screen's list that this grid belongs to (null in the private space). */
    public MainFragment mFragment;

    /**
     * Static, so these values are shared by every adapter instance in the process.
     */
    public static String sInstallPackageName;
    /**
     * Set to true by the handlers for app, add and recommended tiles when they act on a click.
     */
    public static boolean isClicked = false;
    /**
     * When true, the next getShrinkIconView bind scans the spaces again for apps and stores the
     * result, then clears the flag.
     */
    public static boolean needShrinkRefresh = false;
    /**
     * Static flag shared across instances; only other classes read or set it.
     */
    public static boolean flagAddAndStart = false;

    /**
     * Activity-icon type codes collected in one array for callers outside this class.
     */
    public static final String[] ACTIVITY_ICONS = new String[]{TYPE_ACTIVITY_ACTIVITY, TYPE_ACTIVITY_NOTIFICATION
            , TYPE_ACTIVITY_RECOMMEND, TYPE_ACTIVITY_NEW_YEAR, TYPE_ACTIVITY_WA, TYPE_DATA_MOVE_NEW, TYPE_DATA_YINGYONGBAO, TYPE_DATA_ALI, TYPE_REWARD
    };

    public static final boolean ENABLE_DEFAULT_SHOW_APPS = false;


    /**
     * Static, so every adapter instance shares one recommended list; onDestroy clears it for all
     * of them.
     */
    public static List<RecommendItem> recommNum;
    /** The apps the grid recommends for adding; the add screens clear it before an add. */
    public static List<com.mibelor.dualaid.AppInfo2> recommList;
    /**
     * Tile columns. Each tile is screenWidth / column pixels square; for example 1080 px wide / 4
     * = 270 px.
     */
    public int splashPostion = 2;
    private int column = 4;//设置列数


    /**
     * URLs that downImg is fetching right now. Access is synchronized on the set itself, so each
     * URL has at most one download thread at a time.
     */
    private final static HashSet<String> mDownImagMap = new HashSet<>();

    /**
     * Static, so one popup is shared across instances; reInit drops the reference and
     * dismissPopWindow dismisses it.
     */
    public static PopupWindow mPopupWindow = null;
    /**
     * At most one import dialog is kept; showImportDialog dismisses the old one before it builds a
     * new one.
     */
    private Dialog mImportDialog;
    public String mStartPath;
    /**
     * When 1, deletabaleItemCount leaves out packages named in the extractInfo components string.
     */
    public static int mInApk = -1;
    /**
     * Quit and dropped in onDestroy when set.
     */
    private HandlerThread mPreStartThread;
    /**
     * Registered in reInit for the package-specific delete action. On that action it leaves delete
     * mode, tells an EditModeHost context, and redraws.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((mContext.getPackageName() + DELE_ACTION).equals(intent.getAction())) {
                isDeleState = false;
                if (mContext instanceof EditModeHost) {
                    ((EditModeHost) mContext).setDeleteState(false);
                }
                notifyDataSetChanged();
            }
        }
    };

    /**
     * Added apps as raw AppInfo objects. Grid positions of app tiles are offset by one from these
     * indexes when needAddPriv is set.
     */
    private List mAppList = new ArrayList<>();
    /**
     * Package name to RecommendItem, rebuilt on each addList; only apps found here, or with
     * appType -1, are kept in mAppList.
     */
    private Map<String, RecommendItem> mGameDetailMap = new HashMap<>();
    private boolean isShowDelete = false;
    private int mListType = LIST_TYPE_DOWNLOADED;
    /**
     * Native ad bound to offline entries whose adt is "1" through registerForViewInteraction.
     */
    private NativeListAvd nativeListAd;
    private NativeListAvd nativeListAdCc;
    /**
     * Preferences holding the ';'-joined names of clicked offline entries (offLineClick) and Cc
     * entries (the Cc file), used to hide their corner badges.
     */
    private SharedPreferences spOffLineAd;
    private SharedPreferences spOffLineAdCc;

    /**
     * Offline ad entries after setOffLineData has filtered them; getAdvView reads them by index,
     * after rotation by the stored move.
     */
    private List<AppInfo> offLineData;
    private List<AppInfo> offLineDataCc;
    /**
     * Native ads matched to offLineDataCc by index; getAdvCcView reads element i for entry i.
     */
    private List<NativeListAvd> nativeListAdCcList;
    /**
     * Pending dismissal of the launch animation, kept so that LaunchAnimationForApp can cancel the
     * earlier one before it schedules a new one.
     */
    private Runnable mRemoveAniRunnable;
    /**
     * Reset on the bind of offline index 0 and increased for each adt "1" entry bound after it.
     */
    private int iconAdIdnex = -1;
    private boolean adTimeIsOk;

    /**
     * Copied into by setActivityIconList, so later changes to the caller's list do not reach the
     * grid.
     */
    private List<AppInfo> activityIconList = new ArrayList<>();
    /**
     * Chooses the VIP or plain corner icon for activity icons with tag 5.
     */
    public boolean isVIP = false;


    /**
     * Construction time; getView caches views by position only within 800 ms of it.
     */
    private long mCreatedTime = 0L;

    /**
     * Height of the add tile, measured once on its first bind; -1 until then.
     */
    private int viewHeght = -1;

    /**
     * Screen size in pixels, taken in the constructor and changed by updateSize; tile size comes
     * from the width.
     */
    private int screenWidth, screenHeight;

    /**
     * Views and view types cached by position during the first 800 ms; the two lists stay
     * parallel.
     */
    private List<View> mCacheViewList = new ArrayList<>();
    private List<Integer> mCacheTypeList = new ArrayList<>();
    /**
     * Set by onDestroy; stopRecAnim reads it when it builds its message.
     */
    private boolean mDestroyed = false;

    /**
     * Apps waiting to install. A non-empty list changes the last-use target in getUseView and
     * bypasses the busy check on tile click.
     */
    public List<AppInfo> waitAppList = new ArrayList<>();

    /**
     * Set by onPause unless AnimationFlags.skipNextPause was set; this class never resets it.
     */
    public boolean onPause = false;
    public boolean onAdLoaded = false;
    /**
     * [previous, latest] click times shared by the private, add, offline, activity, try-luck and
     * recommended tiles. Because they share it, quick taps on two different tiles also count as a
     * double click. For example, taps at 1000 ms and 1250 ms differ by 250 < 300, so the second is
     * ignored.
     */
    private long[] antiDoubleClick = new long[2];
    /**
     * Separate click-time pair for added-app tiles, tested against INVALID_CLICK_DELAY instead of
     * the 300 ms window.
     */
    private long[] useViewDoubleClick = new long[2];
    /**
     * Package name of the host app, read once in the constructor and again on each getView; used
     * to build broadcast actions.
     */
    private String packageName;


    public AppShortcutGridAdapter(Context context) {
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Casts before checking mContext for null, so the context is expected to be an
                    // Activity whenever this message is sent.
                    case MSG_FINISH:
                        Activity activity = (Activity) mContext;
                        if (mContext != null) {
                            activity.finish();
                        }
                        break;
                    case MSG_DELAY_START_ANIMATION:
                        IconFlyAnimator.getInstance().playFlyAnimation(mContext);
                        break;
                    // Deletes the data file named by DataFileNameProvider in the app's data
                    // directory before starting, ignoring any failure, then starts the game with
                    // or without an ad depending on GameUtil.isPluginInstalled for its path.
                    case MSG_DELAY_START:
                        try {
                            File u3d = new File(mContext.getApplicationInfo().dataDir + "/" + DataFileNameProvider.getInstance().getFileName());
                            if (u3d.exists()) {
                                u3d.delete();
                            }
                        } catch (Exception e) {
                        }
                        AppInfo appInfo = (AppInfo) msg.obj;
                        if (appInfo != null) {
                            boolean tarusFlag = GameUtil.isPluginInstalled(appInfo.getPath());
                            startGame(appInfo, tarusFlag);
                        }
                        break;
                    case MSG_START_LAST_APP:
                        AppInfo lastAppInfo = (AppInfo) mAppList.get(mAppList.size() - 1);
                        if (lastAppInfo != null) {
                            startApp(lastAppInfo);
                        }
                        break;
                    // Runs only when the animator allows it and a target tile was recorded in
                    // getUseView. It hides the fly badge so that only the animated copy is seen.
                    case LAST_USE_ANIM:
                        if (iconAnimation.canAnimate() && mLastUserView != null) {
                            DeletableViewHolder holder = (DeletableViewHolder) mLastUserView.getTag();
                            holder.badge2.setVisibility(View.GONE);
                            if (iconAnimation != null) {
                                iconAnimation.animateLastUse(mLastUserView, null, holder.title, holder.badge2);
                                mLastUserView = null;
                            }
                        }
                        break;
                    // arg1 == 0 marks success (result 1) and any other value failure (-1). arg2 ==
                    // 1 on success also broadcasts a downloading-state refresh with refreshRecomm.
                    // Half a second after the animation ends, the package in obj is launched if it
                    // is not yet installed.
                    case ANIM_CALLBACK:
                        if (iconAnimation != null) {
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
                            mHandler.postDelayed(() -> launchIfNotInstalled(pkgName), 500);
                        }
                        break;
                    // Starts each offline entry whose adt is "0"; entries with an empty adt are
                    // skipped.
                    case MSG_OFFLINE_AD_INSTALL:
                        Log.e(TAG, "开始离线广告");
                        if (offLineData != null && offLineData.size() > 0) {
                            for (int i = 0; i < offLineData.size(); i++) {
                                if (TextEmptyChecker.isEmpty(offLineData.get(i).getAdt()))
                                    continue;
                                if ("0".equals(offLineData.get(i).getAdt()))
                                    startApp(offLineData.get(i));
                            }
                        }
                        break;
                    // Starts the saved launch intent unless the entry forces an update while its
                    // status at click time was not 5; in that case nothing is launched.
                    case REMOVE_OFFLINE_VIEW:
                        iconAnimation.removeOfflineView();

                        mLastUserView = null;
                        if (offLineIntent != null && null != offLineAppInfo) {
                            if (offLineDstatus != 5 && offLineAppInfo.getForceUpdate()) {

                            } else
                                mContext.startActivity(offLineIntent);
                        }
                        break;
                    // Shows the import dialog for the package in obj and the user id in arg1.
                    case MSG_SHOW_IMPORT_DIALOG:
                        String path = (String) msg.obj;
                        int type = msg.arg1;
                        showImportDialog(path, type);
                        break;
                    // Stops the icon animation and dismisses the launch window if it is still
                    // showing.
                    case MSG_DISMISS_AD_AND_LAUNCH_ANIM:
                        if (iconAnimation != null) {
                            iconAnimation.stop();
                        }
                        if (!LaunchWindowManager.getInstance().isDismissed()) {
                            LaunchWindowManager.getInstance().dismissDialog();
                        }
                        break;
                    case MSG_STOP_OFFLINE_ANIM:
                        iconAnimation.stopOfflineAnimation(mContext);
                        break;
                    default:
                        break;
                }
            }

            // Starts the game only when PackageChecker reports that the package is not installed
            // for user 0.
            private void launchIfNotInstalled(String pkgName) {
                if (!PackageChecker.isInstalled(mContext, pkgName, 0)) {
                    toStart(pkgName);
                }
            }
        };
        reInit(context);
        packageName = mContext.getPackageName();
        // Screen size in pixels, later divided by column to size each tile.
        Point outSize = DensityUtil.getScreenSize(mContext);
        screenWidth = outSize.x;
        screenHeight = outSize.y;
        Log.d(TAG, "screen:" + screenWidth + " X " + screenHeight);
        mCreatedTime = System.currentTimeMillis();
    }

    /**
     * Converts dp to pixels with density = densityDpi / 160. For example, 440 dpi gives 2.75, so
     * 392 dp becomes 1078 px. It does not redraw; tiles change size only when they are inflated
     * again.
     */
    public void updateSize(Configuration configuration) {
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
     * Filters the offline list in place and stores it. Paid or ad-free users, or a state where ads
     * should not show and no entry is tagged "new", get an empty list. Otherwise entries whose
     * package was deleted in the last 24 hours are removed, and when ads are off only "new"
     * entries stay. The caller's list is changed as well.
     */
    public void setOffLineData(List<AppInfo> offLineData) {
        boolean isNew = false;

        // isNew becomes true if at least one entry has tm equal to "new".
        if (offLineData != null && offLineData.size() > 0) {
            for (int i = 0; i < offLineData.size(); i++) {
                if (TextUtils.equals("new", offLineData.get(i).getTm())) {
                    isNew = true;
                }
            }
        }

        if (PU.isPaidUser(mContext) || VipChecker.isAdFree(mContext) || (!ShareHelper.getInstance().shouldShowAd(mContext) && !isNew)) {
            offLineData = new ArrayList<>();
        } else {
            // Packages the user deleted; their deletion times are stored in the "deleRomm"
            // preferences under "<package>_time".
            String[] packs = DeletedAppStore.getDeletedPackages(mContext);
            if (packs != null && packs.length > 0) {
                SharedPreferences sp = mContext.getSharedPreferences("deleRomm", 0);
                Iterator<AppInfo> iterator = offLineData.iterator();
                while (iterator.hasNext()) {
                    AppInfo appInfo = iterator.next();
                    boolean playingHidden = false;
                    for (int i = 0; i < packs.length; i++) {
                        // A missing time reads as 0, so the difference from now is far above 24
                        // hours and the entry stays.
                        long time = sp.getLong(appInfo.getAppPackageName() + "_time", 0);
                        // For example, a deletion 3 hours ago gives 10,800,000 ms < 86,400,000 ms,
                        // so the entry is hidden; a deletion older than that is dropped from the
                        // store and the entry stays.
                        if (packs[i].equals(appInfo.getAppPackageName()) && Math.abs(System.currentTimeMillis() - time) < 86400000L) {
                            //删除的图标24小时内隐藏
                            playingHidden = true;
                            break;
                        } else if (packs[i].equals(appInfo.getAppPackageName())) {
                            // 删除超过24小时的删除
                            DeletedAppStore.removeDeletedPackage(appInfo.getAppPackageName(), mContext);
                        }
                    }
                    // Removing through the iterator avoids ConcurrentModificationException while
                    // walking the same list.
                    if (playingHidden)
                        iterator.remove();
                }
            }
            // Ads off but a "new" entry present: keep only the "new" entries.
            if (!ShareHelper.getInstance().shouldShowAd(mContext) && isNew) {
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

    /**
     * For VIP or ad-free users the passed list is cleared in place, so the caller's list ends up
     * empty too.
     */
    public void setOffLineDataCc(List<AppInfo> offLineData) {
        if (offLineData != null && (VipChecker.isVip(mContext) || VipChecker.isAdFree(mContext))) {

            offLineData.clear();
        }
        this.offLineDataCc = offLineData;
    }

    /**
     * Checks again on every read, so a change to VIP or ad-free status empties the stored list the
     * next time it is fetched.
     */
    public List<AppInfo> getOffLineDataCc() {
        if (offLineDataCc != null && (VipChecker.isVip(mContext) || VipChecker.isAdFree(mContext))) {
            offLineDataCc.clear();
        }
        return offLineDataCc;
    }

    public void setActivityIconList(List<AppInfo> activityIconList) {
        this.activityIconList.clear();
        this.activityIconList.addAll(activityIconList);
    }

    public List<AppInfo> getActivityIconList() {
        return activityIconList;
    }

    /**
     * Moves the app at grid position end to grid position start; with the private entry both are
     * shifted down by one. For example, [A,B,C,D] with start 1 and end 3 adds D at 1 and removes
     * index 4, giving [A,D,B,C]. With start 3 and end 1 it adds B at 4 and removes index 1, giving
     * [A,C,D,B]. It does not redraw.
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

    public MainFragment getmFragment() {
        return mFragment;
    }

    public void setFragment(MainFragment fragment) {
        mFragment = fragment;
    }

    /**
     * May return null after onDestroy.
     */
    public IconAnimator getIconAnimation() {
        if (iconAnimation != null) {
            return iconAnimation;
        }
        return null;
    }

    /**
     * Binds the adapter to a context: it stores it, builds a new IconAnimator and ASM instance for
     * it, opens both click preference files, registers the delete-state receiver, and resets the
     * shared popup. It must run before any method that reads mContext.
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

    /**
     * Stops any icon animation; always returns false.
     */
    public boolean onResume() {
        iconAnimation.stop();
        return false;
    }

    /**
     * AnimationFlags.skipNextPause swallows exactly one pause: it is cleared here and onPause is
     * left unchanged. Always returns false.
     */
    public boolean onPause() {
        if (AnimationFlags.skipNextPause) {
            AnimationFlags.skipNextPause = false;
        } else {
            onPause = true;
        }
        return false;
    }

    /**
     * The Handler is cleared first so no queued message can run against the context nulled at the
     * end. recommNum is static, so clearing it also empties the list seen by other instances.
     */
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        mDestroyed = true;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mPreStartThread != null) {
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
            LaunchWindowManager.getInstance().dismissDialog();
        }
        if (recommNum != null)
            recommNum.clear();
        if (mAppList != null)
            mAppList.clear();
        mContext = null;
    }

    /**
     * A null argument leaves the current list in place.
     */
    public void setRecommNum(List<RecommendItem> num) {
        if (num != null) {
            Log.d(TAG, "setRecommNum: " + num.size());
            recommNum = num;
        }
    }

    /**
     * Toggles delete badges only when at least one deletable app exists; otherwise nothing
     * changes.
     */
    public void setIsShowDelete() {
        if (deletabaleItemCount() > 0) {
            isShowDelete = !isShowDelete;
            notifyDataSetChanged();
        }
    }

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

    /**
     * Holder fields are named by role for each tile layout; getView fills only the fields the
     * matching bind method reads.
     */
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
    
        RelativeLayout vg;
        ImageView iconView;
        ImageView wrap;
        TextView name;
        ImageView del_node;
        ImageView font_node;
        ImageView node;
        TextView gameRemark;
        AppStatusView mAppStatus;
        ImageView checkIcon;
        LinearLayout container;
        ImageView cover;
    }

    /**
     * Holder for added-app tiles (type 0). getView fills root, badge2, deleteIcon, title, icon,
     * checkIcon, cover2, badge and selected. selected copies AppInfo.isPreToList at bind, and
     * getView draws selected tiles with the pressed color.
     */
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
    
        RelativeLayout vg;
        ImageView iconView;
        ImageView wrap;
        ImageView del_node;
        TextView name;
        ImageView font_node;
        ImageView node;
        ImageView showIcon;
        boolean viewForPlus;
        RelativeLayout layout;
        ImageView iconCover;
        ImageView coverView;
        TextView nameView;
        ImageView addView;
        ImageView markView;
        ImageView countView;
        boolean preToList;
        ImageView checkIcon;
        ImageView cover2;
        boolean selected;
    }

    /**
     * Holder for the fallback tile (type 5); getView fills container, label and icon and binds
     * nothing else.
     */
    private class FolderItemHolder {
        LinearLayout llContainer;
        ImageView iconGameImg;
        TextView tvPckName;
    
        LinearLayout container;
        TextView label;
        ImageView icon;
    }

    /**
     * Holder shared by offline ads (type 2), Cc ads (type 7) and the private entry (type 6). For
     * type 6, getView points the second group of fields at the first so that getSecretView can
     * read them.
     */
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
        FrameLayout frame;
        AnimatedGifView animView;
    }


    /**
     * Holder for the try-luck tile (type 3); badge is the corner mark that the click hides.
     */
    private class AdCcViewHolder {
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        TextView title;
    
        LinearLayout vg;
        ImageView iconView;
        ImageView wrap;
        TextView name;
        TextView label;
    }

    /**
     * Holder shared by recommended tiles (type 1) and activity icons (type 8), which fill it from
     * different layout ids. For type 1, icon is the delete cover, badge the app image, badgeIcon
     * the corner mark and title2 the same view as title.
     */
    private class ActivityIconHolder {
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        ImageView badgeIcon;
        TextView title;
        ImageView badge2;
    
        RelativeLayout root;
        ImageView deleteIcon;
        TextView nameText;
        AppStatusView progressView;//角标图片层
        TextView title2;
        ImageView checkIcon;
    }

    /**
     * Holder for the add tile (type 4); getView fills container, label and icon.
     */
    private class AddHolder {
        LinearLayout container;
        ImageView icon;
        TextView title;
    
        LinearLayout vg;
        ImageView iconView;
        TextView name;
        TextView label;
    }

    /**
     * Holder for the shrink-folder tile (type 13), whose preview view draws up to four app icons.
     */
    private class CcViewHolder {
        LinearLayout container;
        FolderPreviewView appView;
        TextView label;
    }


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
     * Besides redrawing, broadcasts a switch.button action with behavior 2 and View.GONE when the
     * grid has no items left.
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
     * Rebuilds mAppList from the incoming list. Only apps known to VersionManager (cid 0 or 1,
     * state not 4) or with appType -1 are kept, and duplicates sharing package, game type and uid
     * are dropped. For example, two entries for the same package, uid 0 and game type "1" keep
     * only the first. A null or empty input leaves the grid empty.
     */
    @Override
    public void addList(List appInLst) {
        boolean isAppInLstNull = !(appInLst != null && !appInLst.isEmpty());
        boolean find = false;

        mGameDetailMap.clear();
        mAppList.clear();

        VersionManager mVersionManager = VersionManager.getInstance();
        mVersionManager.setContext(mContext);
        // Entries with and without the flag are merged into one list; addAll changes the list
        // returned by getAppList.
        List<RecommendItem> dbItems = mVersionManager.getAppList(false);
        dbItems.addAll(mVersionManager.getAppListWithFlag(false, true));
        for (RecommendItem item : dbItems) {
            Log.d("AppShortcutGridAdapter", "addList()" + item.name + "  CID = " + item.cid);
            // Items with state 4 are left out, so their apps are dropped from the grid below.
            if (item.cid == 0 || item.cid == 1) {
                if (item.state != 4) {
                    mGameDetailMap.put(item.packageName, item);
                }
            }
        }

        if (!isAppInLstNull) {
            for (AppInfo info : (List<AppInfo>) appInLst) {
                // mAppList was cleared above, so this check only finds duplicates within the
                // incoming list itself.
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

                // find is reset for each incoming entry so that one match does not hide the
                // following entries.
                find = false;
            }
        }

        // No redraw while an animation runs; whoever ends the animation has to refresh the grid.
        if (!AnimationFlags.animating) {
            notifyDataSetChanged();
        }
    }

    public DataChangeListener getDataChangeListener() {
        return mDataListener;
    }

    public void setDataChangeListener(DataChangeListener listener) {
        mDataListener = listener;
    }

    /**
     * Updates the offline entry whose game id matches. progress is a status code (0, 1, 2, 4 or 6)
     * and speed is the percent value; the stored percent only ever rises. Nothing happens for a
     * null id or an empty list.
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
                // Code 0 marks the entry as downloading (2) unless it is already in status 4.
                case 0:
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
                // Code 2 keeps status 2; code 4 sets 4; code 6 sets 6.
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
            // For example, an update at 400 ms after the last refresh with speed 50 is skipped,
            // while any update with speed above 90, or with status code 2, 4 or 6, always redraws.
            if (progress == 4 || progress == 2 || progress == 6
                    || now - updateTime >= 1000 || speed > 90) {//状态为4/2/6，或距上次刷新已满1s，或进度大于90时刷新UI
                this.updateTime = now;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Package names in mAppList order; null only if mAppList is null.
     */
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
     * Counts apps whose download status is not 0, 2 or 3. When mInApk is 1, apps whose package
     * name appears in the stored components string are left out. The private and add entries are
     * never counted.
     */
    public int deletabaleItemCount() {
        if (mAppList == null) {
            return 0;
        }
        int count = 0;

        SharedPreferences sp = mContext.getSharedPreferences("platform", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        sp.getInt("mode", 0);
        String components = "";

        if (mInApk == 1) {
            // MODE_MULTI_PROCESS is used from API 11 on so that values written by another process
            // are read again.
            SharedPreferences spComponents = mContext.getSharedPreferences("extractInfo", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            components = spComponents.getString("components", "");
        }

        for (AppInfo info : (List<AppInfo>) mAppList) {
            int mStatus = info.getDownloadStatus();
            if (mStatus != 0 && mStatus != 3 && mStatus != 2) {
                if (info.getAppPackageName() == null || components.length() == 0 || !components.contains(info.getAppPackageName())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Does nothing after onDestroy, because mContext is null by then. The private flag is set on
     * each call so that the ASM instance follows this grid's space.
     */
    public void startApp(AppInfo info) {
        LogUtil.logInfo("AppShortcutGridAdapter", "startApp: mContext=" + mContext);
        if (mContext != null) {
            mStartupManager.setPrivateMode(isPrivate);
            mStartupManager.handleLaunch(mContext, info);
        }
    }

    /**
     * Starts with withAd set to true.
     */
    public void startGame(AppInfo appInfo) {
        startGame(appInfo, true);
    }

    public void startGame(AppInfo appInfo, boolean withAd) {
        mStartupManager.startGame(appInfo, withAd);
    }

    /**
     * Asks the download service to cancel, then marks the entry with status 4 through
     * setDownloadProgress; code 4 always redraws.
     */
    public void stopDownload(AppInfo appInfo) {
        Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
        intent.putExtra("canceldownloading", true);
        intent.putExtra("gameid", appInfo.getGameId());
        intent.setPackage(mContext.getPackageName());
        ServiceStarter.startService(mContext, intent);

        setDownloadProgress(appInfo.getGameId(), 4, -1);
    }

    /**
     * Shows a dialog that cannot be cancelled. Its right button adds the package for the given
     * user through VersionManager.addLocalPkg2, shows a success or failure toast, and broadcasts a
     * downloading-state refresh whatever the result.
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
                        // A non-null return from addLocalPkg2 counts as success.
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
     * The stored string holds each package followed by one separator and two one-digit flags. The
     * digit one place after the name is bit 0 and the digit three places after is bit 1. For
     * example, in "com.x:1:1" the digits 1 and 1 give 1 | (1 << 1) = 3. A null package, a missing
     * setting or an absent package gives 0.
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
     * Returns the package of the default home activity, or "" when none resolves to an activity or
     * it resolves to the system's "android" package, which is the case when no home app is set as
     * default.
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

    /**
     * The deleter gets mAppList and offLineData so that it can remove the entry from them and
     * refresh this adapter.
     */
    @Override
    public void uninstallApp(AppInfo info) {
        AppDeleter mAppUninstaller = new AppDeleter();
        mAppUninstaller.setup(mContext, this, getAppInfoList(), offLineData);
        mAppUninstaller.confirmDelete(info);
    }


    /**
     * Same flow for Cc entries, with their list and native ad passed in.
     */
    public void uninstallAppCc(AppInfo info) {
        AppDeleteHelper mAppUninstaller = new AppDeleteHelper();
        mAppUninstaller.init(mContext, this, getAppInfoList(), offLineDataCc, nativeListAdCc);
        mAppUninstaller.confirmDelete(info);
    }

    /**
     * Used for offline entries with adt "3"; no native ad is passed.
     */
    public void uninstallIconLink(AppInfo info) {
        AppDeleteHelper mAppUninstaller = new AppDeleteHelper();
        mAppUninstaller.init(mContext, this, getAppInfoList(), offLineData, null);
        mAppUninstaller.confirmDelete(info);
    }


    /**
     * Adds the size of each enabled section. For example, private entry, 5 apps, 2 recommended, 3
     * offline, 1 Cc and 2 activity icons give 1+5+2+3+1+2 = 14. The order in which the sections
     * are laid out is defined by getItemViewType, not here.
     */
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

        if (recommNum != null && needRecomm) {
            ret += recommNum.size();
        }

        if (needTryLuck) {
            ++ret;
        }

        if (needShrinkFolder) {
            ++ret;
        }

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
     * Returns an AppInfo only for added-app positions; the private entry and every later section
     * give null. For example, with the private entry and 3 apps, position 0 gives null, 1 to 3
     * give indexes 0 to 2, and 4 gives null.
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
            return mAppList.get(needAddPriv ? position - 1 : position);
        }
    }

    /**
     * Size of a section, or 0 when the section is switched off. recommNum and activityIconList are
     * recognised by reference, so a different list with the same contents is counted as usual.
     */
    private int checkList(List<?> l) {
        int ret = null == l ? 0 : l.size();
        if (l == recommNum && !needRecomm) return 0;
        if (l == activityIconList && !needActivityIcon) return 0;
        return ret;
    }

    /**
     * Sections are laid out in this order: private (6), apps (0), recommended (1), folder (13),
     * activity icons (8), Cc ads (7), offline ads (2), try-luck (3), add (4), anything else 5. For
     * example, with the private entry, 5 apps, 2 recommended, 1 Cc and 3 offline: 0 is 6, 1 to 5
     * are 0, 6 to 7 are 1, 8 is 7 and 9 to 11 are 2.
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
            // The try-luck and add sections each take a single slot after the offline ads.
            return 3;
        } else if (needAddPlus && position < checkList(recommNum) + checkList(mAppList) + checkList(activityIconList) + checkList(offLineData) + (needTryLuck ? 1 : 0) + 1 + priv + shrinkFolder + checkList(offLineDataCc)) {
            return 4;
        } else {
            // Positions past every section bind as type 5, whose getView case only inflates its
            // holder.
            return 5;
        }
    }

    /**
     * First grid position of a section, in the same order getItemViewType uses, so both must
     * change together. With the example above, type 2 starts at 1+5+2+0+0+1 = 9. Unknown types
     * give -1.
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
     * Returns the index in mAppList (not the grid position) of the entry with this package and
     * user id; if several match, the last one wins, and -1 means none.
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
     * Binds the private-space entry. The badge background depends on PU.isVip, and the icon is
     * built from drawable cc3. A click first leaves delete mode if it is on. Otherwise it is
     * subject to the busy check and the 300 ms double-click window, and then opens the lock screen
     * aimed at PrivateSpaceActivity, or the purchase page when neither VIP nor the feature check
     * holds.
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
        Bitmap bitmap = GameUtil.loadAppIcon(mContext, (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.cc3), "icn_sz", 0);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        // setBackground exists only from API 16; older versions use the deprecated call.
        if (Build.VERSION.SDK_INT >= 16) {
            icon.setBackground(drawable);
        } else {
            icon.setBackgroundDrawable(drawable);
        }
        // Only the background image is shown; the foreground is cleared.
        icon.setImageDrawable(null);
        icon.setLongClickable(false);
        ret.setLongClickable(false);
        ret.setOnClickListener(v -> {
            if (isDeleState) {
                isDeleState = false;
                if (mContext instanceof EditModeHost) {
                    ((EditModeHost) mContext).setEditMode(false);
                }
                notifyDataSetChanged();
                return;
            }
            if (BusyChecker.isBusy(mContext)) return;
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if (antiDoubleClick[1] - antiDoubleClick[0] < 300L) return;
            Intent intent;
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
            // FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });
    }

    /**
     * Window for double taps on added-app tiles; a second tap within 800 ms of the previous one is
     * reported and ignored.
     */
    private static final long INVALID_CLICK_DELAY = 800;

    private class ItemViewHolder {
        RelativeLayout layout;
        ImageView iconView;
        ImageView iconCover;
        TextView nameView;
        ImageView tagView;
        ImageView markView;
        ImageView countView;
        TextView descView;
        AppStatusView statusView;
    }

    private class FolderViewHolder {
        LinearLayout layout;
        FolderPreviewView previewView;
        TextView nameView;
    }

    private class SimpleViewHolder {
        LinearLayout layout;
        ImageView iconView;
        TextView nameView;
    }

    private class IconTextViewHolder {
        LinearLayout layout;
        ImageView iconView;
        TextView nameView;
    }

    private class DoubleIconViewHolder {
        LinearLayout layout;
        ImageView iconView;
        ImageView markView;
        TextView nameView;
    }

    private class ProgressViewHolder {
        RelativeLayout layout;
        ImageView iconView;
        ImageView iconCover;
        FrameLayout progressLayout;
        TextView nameView;
        ImageView markView;
        AppStatusView statusView;
        TextView progressText;
        DownloadTask taskInfo;
        int index;
    }

    private class MultiIconViewHolder {
        LinearLayout layout;
        ImageView iconView;
        ImageView iconCover;
        ImageView markView;
        TextView nameView;
        ImageView tagView;
    }


    /**
     * Draws the count badge off the main thread and posts the result to the main-thread Handler. A
     * count of 0 hides the view, so stale badges disappear on the next bind.
     */
    private void refreshItemCounts(BitmapDrawable bd, ImageView imageView, AppInfo appInfo) {
        ThreadUtil.runInBackground(() -> {
            if (null != imageView) {
                if(appInfo.count > 0) {
                    Bitmap bitmap = GameUtil.drawCountBadge(GameUtil.loadAppIcon(mContext, bd,
                            appInfo.getAppPackageName(), appInfo.getUid()), appInfo.count, mContext);
                    final BitmapDrawable drawable = new BitmapDrawable(bitmap);
                    mHandler.post(() -> {
                        if (Build.VERSION.SDK_INT >= 16) {
                            imageView.setBackground(drawable);
                        } else {
                            imageView.setBackgroundDrawable(drawable);
                        }
                        imageView.setVisibility(View.VISIBLE);
                    });
                } else {
                    mHandler.post(() -> imageView.setVisibility(View.GONE));
                }
            }
        });
    }

    /**
     * Binds an added-app tile: it picks a last-use animation target, sets the title, resolves the
     * icon from several sources, draws the count badge and the drag or delete covers, and attaches
     * the click and long-click handlers.
     */
    private void getUseView(DeletableViewHolder vh, final int position, View view) {
        AppInfo appInfo = (AppInfo) getItem(position);
        // While a last-use animation is pending, this tile becomes the target when nothing is
        // waiting and it is the last app and not waiting to install, or when it holds the first
        // package in waitAppList. For example, without the private entry and with 4 apps, last is
        // 1 and the target is position 3, which is index 3.
        boolean animLastUseItem = iconAnimation.isAnimLastUseItem();
        if (animLastUseItem) {
            int last = !needAddPriv ? 1 : 0;
            if ((waitAppList != null && waitAppList.size() != 0) ||
                    (position != mAppList.size() - last
                            || appInfo.getWaitInstall() != 0)) {
                if (waitAppList != null && waitAppList.size() > 0
                        && appInfo.getAppPackageName().equals(waitAppList.get(0).getAppPackageName())) {
                    mLastUserView = view;
                }
            } else {
                mLastUserView = view;
            }
        }

        Log.d(TAG, "getUseView: animLastUseItem=" + animLastUseItem + ", " + mLastUserView + ", " + position + ", " + appInfo.getAppPackageName());
        TextView appName = vh.title;

        // The fly badge is shown on every bind in the main grid so that it can be hidden again by
        // the last-use animation.
        if (needAddPriv) {
            vh.badge2.setVisibility(View.VISIBLE);
        }

        RelativeLayout relativeLayout = vh.root;
        ImageView appIcon = vh.icon;
        ImageView flyView = vh.badge2;
        ImageView delView = vh.deleteIcon;
        ImageView deleteView = vh.checkIcon;

        // The badge delView is shown only for apps that ASM.isInstalled reports as installed.
        boolean isInstalled = ASM.isInstalled(mContext, appInfo);

        delView.setImageResource(R.drawable.fu3);

        // Icon frame passed to composeIcon; apps with install type 1 get a different frame.
        int defaultIcon = R.drawable.i7;
        if (appInfo.getAppInstallType() == 1) {
            defaultIcon = R.drawable.i_;
        }
        delView.setVisibility(isInstalled ? View.VISIBLE : View.GONE);
        appIcon.setVisibility(View.VISIBLE);
        // An app waiting to install shows a placeholder title instead of its name.
        if (appInfo.getWaitInstall() == 1) {
            appName.setText(R.string.waitting_install);
        } else {
            String name = appInfo.getAppName();
            // When mirroring is on outside multi-app mode, and it applies to all apps or to the
            // one fixed package, apps with install type 1 get a suffix after their name.
            if (!DualaidApkInfoUser.isMultiApp() && GlobalConfig.isMirrorEnabled(mContext)) {
                if (GlobalConfig.isMirrorForAll(mContext) || TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                    if (appInfo.getAppInstallType() == 1) {
                        name = name + mContext.getString(R.string.app_independent);
                    }
                }
            }
            appName.setText(name);
        }

        // The icon is looked up in order: the bitmap on the AppInfo, the IconLoader cache keyed by
        // package plus uid, a named image when the path holds no separator, and last an
        // asynchronous load.
        Bitmap bitmap = appInfo.getAppIcon();
        String path = appInfo.getAppIconPath();
        if (bitmap == null) {
            bitmap = IconLoader.getInstance(mContext).getIcon(appInfo.getAppPackageName() + appInfo.getUid());
        }

        if (bitmap == null && !path.contains(File.separator)) {
            try {
                bitmap = NotchUtil.getBitmap(mContext, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int icon = defaultIcon;
        BitmapDrawable drawable = null;
        if (bitmap != null) {
            // The raw icon is placed on the frame chosen above with a white fill before it is
            // shown.
            bitmap = DensityUtil2.composeIcon(mContext, bitmap, icon, appInfo.getUid(), Color.parseColor("#ffffff"));
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            refreshItemCounts(drawable, deleteView, appInfo);
            ViewUtil.setBgDrawable(appIcon, drawable, "localImageView");
        } else {
            // Asynchronous path: the load result is composed the same way, and the failure path
            // tries the icon inside the package file and then fixed images for two special
            // packages.
            String name = PackageInfoUtil.getIconName(appInfo.getAppPackageName());
            GlideUtil.setUseAppIconAsRoundBackground(mContext, appInfo, appIcon, name, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    Bitmap bitmap1 = DensityUtil2.composeIcon(mContext, bitmap, icon, appInfo.getUid(), Color.parseColor("#ffffff"));
                    BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap1);
                    ViewUtil.setBgDrawable(appIcon, drawable, "localImageView");
                    LogUtil.debug(TAG, "onLoadingComplete: " + appInfo.count);
                    // The app's own icon is stored on AppInfo on the main thread, so later binds
                    // take the cached branch above and badge it once.
                    ThreadUtil.runOnMainThread(() -> setIcon(appInfo, bitmap, drawable, deleteView));

                }

                // Runs on the main thread; stores the raw bitmap and redraws the count badge.
                private void setIcon(AppInfo appInfo, Bitmap bitmap1, BitmapDrawable drawable1, ImageView deleteView) {
                    appInfo.setIcon(bitmap1);
                    refreshItemCounts(drawable1, deleteView, appInfo);
                }

                @Override
                public void onLoadingFailed() {
                    Bitmap bitmapFromApk = GameUtil.getBitmapFromApk(mContext, appInfo.getAppPackageName());
                    LogUtil.debug(TAG, "onLoadingFailed: bitmapFromApk = " + bitmapFromApk);
                    if (bitmapFromApk != null) {
                        ThreadUtil.runOnMainThread(() -> setApkIcon(appInfo, bitmapFromApk, appIcon, deleteView));
                    } else {
                        if(DualaidApkInfoUser.isMultiApp() &&
                                TextUtils.equals("com.tencent.mm", appInfo.getAppPackageName())) {
                            Drawable drawableFromApk = GameUtil.getDrawableFromApk(mContext, appInfo.getAppPackageName());
                            if (drawableFromApk != null) {
                                appIcon.setBackground(drawableFromApk);
                            } else {
                                appIcon.setBackgroundResource(R.drawable.icon_wechat);
                            }
                        } else if (TextUtils.equals(appInfo.getAppPackageName(), "com.mm.tencent.unblock")) {
                            appIcon.setBackgroundResource(R.drawable.i3);
                        }

                    }
                }


                // Stores the icon read from the package file on the AppInfo and in IconLoader,
                // keyed by the icon path, so the next bind takes the cached branch.
                private void setApkIcon(AppInfo appInfo, Bitmap bitmapFromApk, ImageView appIcon, ImageView deleteView) {
                    appInfo.setIcon(bitmapFromApk);
                    IconLoader.getInstance(mContext).putIcon(appInfo.getIconPath(), bitmapFromApk);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmapFromApk);
                    appIcon.setBackground(bitmapDrawable);
                    refreshItemCounts(bitmapDrawable, deleteView, appInfo);
                }
            });

            // With no icon ready yet, the badge below is composed from a null drawable; the
            // loaders above draw it again once an icon arrives.
            drawable = null;
        }

        if(deleteView != null){
            if( appInfo.count > 0) {
                Bitmap bitmap2 = GameUtil.drawCountBadge(GameUtil.loadAppIcon(mContext, drawable, appInfo.getAppPackageName(), appInfo.getUid()), appInfo.count, mContext);
                ViewUtil.setBgDrawable(deleteView, new BitmapDrawable(bitmap2), "");
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }

        // Captured at bind time, so a click uses the selection state of the last bind, not the
        // current one.
        boolean preToList = vh.selected;
        view.setOnClickListener(v -> {
            // 多开版通过系统启动意图拉起应用
            if (DualaidApkInfoUser.isMultiApp()) {
                BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "\u70b9\u51fb\u542f\u52a8")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                        .putKey("da_launch_from", "\u88ab\u53cc\u5f00\u7684\u4e3b\u5305")
                        .apply("da_launch_app");
                mStartupManager.prepareLaunch(mContext, appInfo, () -> {
                    Intent launchIntentForPackage = mContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppPackageName());
                    Log.d(TAG, "getUseView: launchIntentForPackage=" + launchIntentForPackage);
                    if (launchIntentForPackage != null) {
                        if (!PlatformSdk.getInstance().isAppRunning(mContext, appInfo.getAppPackageName())) {
                            mStartupManager.setLaunching(appInfo, true);
                        }

                        ThreadUtil.runAsync(() -> {
                            String launchStatus = "\u542f\u52a8\u5206\u8eab\u5931\u8d25";
                            try {
                                mContext.startActivity(launchIntentForPackage);
                                launchStatus = "\u542f\u52a8\u5206\u8eab\u6210\u529f";
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                                        .putKey("da_uid", appInfo.getUid())
                                        .putKey("da_launch_status", launchStatus)
                                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                                        .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                                        .putKey("da_launch_from", "\u88ab\u53cc\u5f00\u7684\u4e3b\u5305")
                                        .apply("da_launch_app");
                            }
                        });
                    } else {
                        Intent mirrorLauncher =
                                mContext.getPackageManager().getLaunchIntentForPackage(DualaidApkInfoUser.getMirrorPackageName());
                        Log.d(TAG, "getUseView: mirrorLauncher=" + mirrorLauncher);
                        if (mirrorLauncher != null) {
                            mContext.startActivity(mirrorLauncher);
                        }
                    }
                });
                return;
            }

            // For example, taps at 5000 ms and 5600 ms differ by 600 < 800, so the second tap is
            // only reported.
            useViewDoubleClick[0] = useViewDoubleClick[1];
            useViewDoubleClick[1] = System.currentTimeMillis();

            if (useViewDoubleClick[1] - useViewDoubleClick[0] < INVALID_CLICK_DELAY) {
                Log.d(TAG, "onClick: use app fast click in " + INVALID_CLICK_DELAY + "ms");
                BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_\u65e0\u6548\u70b9\u51fb")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            }

            IconFlyAnimator iconFlyAnimator = IconFlyAnimator.getInstance();
            // A tile selected for sending back: the app is marked as not selected, a failed-state
            // broadcast carries its package and user, and the fly animation is queued for 500 ms
            // later. Any earlier fly message is removed first, so only one stays pending.
            if (preToList) {
                iconFlyAnimator.animating = false;
                appInfo.setPreToList(false);
                Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
                intent.putExtra("type", VersionManager.STATE_FAILED);
                intent.putExtra("user", appInfo.getUid());
                intent.putExtra("pkg", appInfo.getAppPackageName());
                mContext.sendBroadcast(intent);
                iconFlyAnimator.showWithAnchors(mContext, relativeLayout, flyView);
                mHandler.removeMessages(9);

                Message message = mHandler.obtainMessage(9);
                mHandler.sendMessageDelayed(message, 500);
                return;
            }
            Log.d(TAG, "isPrivate = " + isPrivate);
            // Waiting to install (1) or installing (2): show a toast, report it and stop.
            if (appInfo.getWaitInstall() == 1) {
                ToastHelper.show(mContext, R.string.waiting_app);
                BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_waitting_install")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            } else if (appInfo.getWaitInstall() == 2) {
                ToastHelper.show(mContext, R.string.toast_adv_animation);
                BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                        .putKey("da_uid", appInfo.getUid())
                        .putKey("da_launch_status", "error_installing_status")
                        .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                        .apply("da_launch_app");
                return;
            }
            // The busy check is skipped while apps are waiting to install.
            if ((waitAppList == null || waitAppList.isEmpty()) && BusyChecker.isBusy(mContext)) {
                return;
            }

            ASM.recordClick(mContext, appInfo);

            int type = appInfo.getAppInstallType();
            String typeString = AloneManager.getTypeName(type);

            BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                    .putKey("da_uid", appInfo.getUid())
                    .putKey("da_launch_status", "\u70b9\u51fb\u542f\u52a8")
                    .putKey("da_app_type", typeString)
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                    .apply("da_launch_app");

            // The unblock entry opens the account-unblock dialog instead of launching anything.
            if (TextUtils.equals("com.mm.tencent.unblock", appInfo.getAppPackageName())) {
                showAccountUnblockDialog(mContext);
                return;
            }

            // Mirror routing for all apps, or for the one fixed package. If mirroring is off, or
            // the install type is not -1: types -1 and 0 take the normal path, and type 1 goes
            // through prepareLaunch to the ad path or MirrorLauncher. With mirroring on and type
            // -1, checkMirror decides: result 0 is the normal path, result 1 opens the producer
            // screen.
            if (GlobalConfig.isMirrorForAll(mContext) || TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                Log.d(TAG, "getUseView: getAppInstallType=" + type);
                if (!GlobalConfig.isMirrorEnabled(mContext) || type != -1) {
                    if (type == -1 || type == 0) {
                        SpecialAppDialogUtil.checkStartIgnoringCancel(mContext, appInfo,
                                () -> handleAppIconOnClick(v, appInfo));
                    } else if (type == 1) {
                        BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                                .putKey("da_uid", appInfo.getUid())
                                .putKey("da_launch_status", "\u5f00\u59cb\u542f\u52a8\u5e94\u7528")
                                .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                                .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                                .apply("da_launch_app");
                        mStartupManager.prepareLaunch(mContext, appInfo,
                                () -> {
                                    boolean fromAd = LaunchAnimationChecker.getInstance().isFromAd(mContext, appInfo);
                                    // An app that LaunchAnimationChecker marks as coming from an
                                    // ad takes the ASM.a path, except in the private space.
                                    if (fromAd && !isPrivate) {
                                        ASM.a(mContext, appInfo, false);
                                    } else {
                                        MirrorLauncher.INSTANCE.launchInstall(mContext, appInfo);
                                    }
                                });
                    }
                } else { // 应用未安装时先经镜像处理
                    // Read before the mirror check so that the report can say whether the package
                    // was installed when the user tapped.
                    PackageInfo packageInfo = PackageQuery.getPackageInfo(mContext, appInfo.getAppPackageName(), true);
                    MirrorLauncher.INSTANCE.checkMirror(mContext, appInfo, installResult -> {
                        Intent intent1 = new Intent(mContext.getPackageName() + ".action.refresh.app");
                        mContext.sendBroadcast(intent1);
                        if (installResult == 0) {
                            SpecialAppDialogUtil.checkStartIgnoringCancel(mContext, appInfo,
                                    () -> handleAppIconOnClick(v, appInfo));
                        } else if (installResult == 1) {
                            BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                                    .putKey("da_uid", appInfo.getUid())
                                    .putKey("da_install_status", packageInfo == null ? 0 : 1)
                                    .putKey("da_launch_status", "\u5f00\u59cb\u6dfb\u52a0")
                                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                                    .putKey("da_app_type", "\u72ec\u7acb\u5206\u8eab")
                                    .apply("da_launch_app");
                            MirrorProducerActivity.Companion.startActivity(mContext, appInfo.getAppPackageName(), false, appInfo.getUid());
                        }
                    });
                }
            } else {
                SpecialAppDialogUtil.checkStartIgnoringCancel(mContext, appInfo,
                        () -> handleAppIconOnClick(v, appInfo));
            }
        });

        ImageView coverIcon = vh.badge;

        // Views are recycled, so the cover is set or hidden on every bind rather than only when it
        // is needed. The cover marks the icons of the space being arranged (0, the main grid's,
        // or -2, every space).
        if (AnimationFlags.dragUid == 0 || AnimationFlags.dragUid == -2) {
            coverIcon.setImageResource(R.drawable.wx6);
            coverIcon.setVisibility(View.VISIBLE);
        } else {
            coverIcon.setVisibility(View.GONE);
        }

        // In the private space, delete mode shows the delete cover and makes both icon and cover
        // shake; leaving it hides the cover and clears both animations.
        if (isPrivate) {
            if (isDeleState) { //删除模式
                coverIcon.setImageResource(R.drawable.jr4);
                coverIcon.setVisibility(View.VISIBLE);
                appIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake)); //添加动画
                coverIcon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
            } else {
                coverIcon.setImageResource(R.drawable.jr4);
                coverIcon.setVisibility(View.GONE);
                coverIcon.clearAnimation();
                appIcon.clearAnimation();
            }

        }

        // Long press does nothing in multi-app mode, shows a hint in delete mode, and does nothing
        // while busy. On the unblock entry it is not consumed when the grid also holds the fixed
        // package. Otherwise the private space enters delete mode and the main grid shows the
        // popup menu.
        view.setLongClickable(true);
        view.setOnLongClickListener(v -> {
            if (DualaidApkInfoUser.isMultiApp()) {
                return true;
            }
            if (isDeleState) {
                ToastUtil.showToast(mContext, mContext.getString(R.string.delete_status_hint),
                        ToastUtil.duration);
                return true;
            }
            if (BusyChecker.isBusy(mContext)) {
                return true;
            }
            boolean hasWechat = false;
            if (TextUtils.equals("com.mm.tencent.unblock", appInfo.getAppPackageName())) {
                if (mAppList != null && mAppList.size() > 0) {
                    for (int i = 0; i < mAppList.size(); i++) {
                        AppInfo app = (AppInfo) mAppList.get(i);
                        if (TextUtils.equals("com.tencent.mm", app.getAppPackageName())) {
                            hasWechat = true;
                            break;
                        }
                    }
                    if (hasWechat) {
                        return false;
                    }
                }
            }
            if (isPrivate) {
                isDeleState = true;
                if (mContext instanceof EditModeHost) {
                    ((EditModeHost) mContext).setEditMode(true);
                }
                notifyDataSetChanged();
            } else {
                mCustomPopupWindow.showWithListener(mContext, view, position, appInfo, this);
            }
            return true;
        });
    }


    /**
     * Final click step for an app tile. The fragment may take over the click when the feature and
     * permission checks hold. Otherwise the click time is stored, and in delete mode the private
     * space asks to delete. Outside delete mode the private space launches directly, while the
     * main grid first asks AppLaunchGuard.
     */
    private void handleAppIconOnClick(View view, AppInfo appInfo) {

        // 满足条件时接管点击，不启动应用
        if (AppFeatureChecker.isEnabled(mContext) && mFragment != null) {
            mFragment.clickedIconView = view;
            if (GlobalConfig.isSwitchOn(mContext)
                    && ActivityPermissionChecker.handlePermission(mFragment.getActivity())) {
                return;
            }
        }
        AppLaunchHelper.onAppClick(mContext.getApplicationContext(),
                appInfo, false);
        // Static flag shared across instances, set for every click that gets this far.
        isClicked = true;

        if (mContext != null) {
            SharedPreferences launchTem = mContext.getSharedPreferences("isClickTime", mContext.MODE_PRIVATE);
            SharedPreferences.Editor edit = launchTem.edit();
            edit.putLong("clickTime", System.currentTimeMillis());
            edit.apply();
        }
        if (isDeleState) {
            if (isPrivate) {
                AppDeleter private2 = new AppDeleter();
                List<AppInfo> appInfos = getAppInfoList();
                private2.setup(mContext, this, appInfos, offLineData);
                private2.confirmDelete(appInfo);
            }
        } else {
            // Short-circuit: in the private space the guard is never asked. The guard's callback
            // removes the app from the grid and redraws when it reports that the click was handled
            // again.
            if (isPrivate || (AppLaunchGuard.getInstance().checkLaunch(mContext, appInfo,
                    isReHandle -> {
                        if (isReHandle) {
                            mAppList.remove(appInfo);
                            notifyData();
                        }
                    }))) {
                LaunchWindowManager.getInstance().setAnchorView(view);
                startApp(appInfo);
            }
        }
    }

    /**
     * 有应用更新标志，置灰1分钟
     */
    private void handleUpdate(AppInfo appInfo, BitmapDrawable drawable) {
        // Grays the drawable for 60 s after an update is recorded for the app. For example, an
        // update 30 s ago gives 30,000 < 60,000, so it is grayed. abs also grays when the stored
        // time lies up to a minute in the future.
        if (mContext == null) {
            return;
        }
        SharedPreferences mShared = mContext.getSharedPreferences("pkgUpdateInfo", mContext.MODE_PRIVATE);
        boolean isUpdate = mShared.getBoolean(appInfo.getAppPackageName(), false);
        if (isUpdate) {
            long updateTime = mShared.getLong("updateTime", 0);
            long time = System.currentTimeMillis() - updateTime;
            if (Math.abs(time) < 60 * 1000 * 1) {
                drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Binds the add tile. It hides the tile when AddGameActivity cannot be resolved, and consumes
     * long clicks so they do nothing. A click leaves delete mode if it is on, sends multi-app
     * users to the add screen over IPC, or else asks for permissions and opens AddGameActivity.
     */
    private void getAddView(final AddHolder cell, final View convertView) {
        cell.icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gq1));
        cell.label.setText(R.string.gamebox_add_text);
        Intent intent = new Intent(mContext, AddGameActivity.class);
        PackageManager pm = mContext.getPackageManager();
        ResolveInfo app = pm.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
        if (app == null) {
            Log.d("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            convertView.setVisibility(View.GONE);
        }
        //去除添加图标的长按效果
        cell.container.setLongClickable(true);
        cell.container.setOnLongClickListener(v -> true);

        convertView.setOnClickListener(v -> {
            isClicked = true;
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if (antiDoubleClick[1] - antiDoubleClick[0] < 300L) {
                return;
            }
            if (mContext != null){
                SharedPreferences launchTem = mContext.getSharedPreferences("isClickTime", mContext.MODE_PRIVATE);
                SharedPreferences.Editor edit = launchTem.edit();
                edit.putLong("clickTime",System.currentTimeMillis());
                edit.apply();
            }
            // Casts mContext to PageNameProvider, so the host context must implement it.
            BiReport.builder().clickView(((PageNameProvider) mContext).getPageName(), ((PageNameProvider) mContext).getPageName() + "-ICON-添加");
            if (BusyChecker.isBusy(mContext)) return;
            // 开启双开应用后，主界面点了添加时，跳转到添加界面
            if (DualaidApkInfoUser.isMultiApp()) {
                com.android.app.alone.ipc.IpcHelper.sendToActivity(mContext, MainActivity.class.getName(), ".action.to.add.ui");
                return;
            }
            if (isDeleState) {
                isDeleState = false;
                if (mContext instanceof EditModeHost) {
                    EditModeHost edit = (EditModeHost) mContext;
                    edit.setEditMode(false);
                }
                notifyDataSetChanged();
                return;
            }
            Log.d("AppShortcutGridAdapter", "getAddView onClick: ");
            StatisticUtil.reportAddClick(mContext);
            final Intent intent1 = new Intent(mContext, AddGameActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The add screen opens only after permissions are granted; the zoom transition is
            // applied only when the host is MainActivity or PrivateSpaceActivity.
            PermissionHelper.request(mContext, new AppConfigChecker.PermissionCallback() {
                @Override
                public void onGranted() {
                    mContext.startActivity(intent1);
                    if (mContext instanceof MainActivity || mContext instanceof PrivateSpaceActivity) {
                        ((Activity) mContext).overridePendingTransition(R.anim.zoom_in, 0);
                    }
                }

                @Override
                public void onDenied() {
                    ToastUtil.show(mContext, R.string.not_agree_permission);
                }

            });

        });
        // Measured only the first time; later binds reuse the stored height.
        if (viewHeght == -1) {
            convertView.measure(0, 0);
            viewHeght = convertView.getMeasuredHeight();
        }
    }

    /**
     * position is an index into offLineData (already rotated by the stored move), not a grid
     * position. This sets the label, badge, progress and icon by the entry's adt type, and
     * attaches click and long-click handlers for each type.
     */
    private void getAdvView(final AdViewHolder cell, final int position, final View convertView) {
        // Binding offline index 0 resets the counter, so the counting starts again on each pass
        // over the entries.
        if (position == 0) {
            iconAdIdnex = -1;
        }

        ImageView icon;
        AnimatedGifView animView;

        if (offLineData != null && offLineData.size() > 0) {
            // isAnima marks the entry so that flip is called for it only once.
            if (!offLineData.get(position).isAnima()) {
                flip(convertView);
                offLineData.get(position).setIsAnima(true);
            }

            icon = cell.icon;
            animView = cell.animView;
            Log.d("AppShortcutGridAdapter", "advView tag = " + icon.getTag());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                icon.setBackground(null);
            } else {
                icon.setBackgroundDrawable(null);
            }
            // The tag is cleared so that no earlier bind's tag stays on a recycled view.
            icon.setTag(null);
            final ImageView deleteIcon = cell.deleteIcon;
            cell.badge.setVisibility(View.GONE);

            final AppInfo appInfo = offLineData.get(position);
            String adt = appInfo.getAdt();
            // Entries with adt "1" stop here; only the icon background, tag and badge were reset
            // above.
            if ("1".equals(adt)) {
                return;
            }

            int res = -1;

            //icon提示
            if ("0".equals(adt) && appInfo.getDownloadStatus() == 1
                    && appInfo.getPlayTime() >= 0
                    && String.valueOf(1).equals(appInfo.getGameType())) {
                res = com.galtenor.kxqp.util.ResourceIdUtil.getIdOfDrawable(mContext, "icon_temp_install");
            } else {
                if (TextUtils.equals("new", appInfo.getTm())) {
                    res = R.string.welfare;// 福利
                } else {
                    res = R.string.adv;// 广告
                }
            }
            if (cell.frame != null && cell.title != null && res > 0) {
                cell.frame.setVisibility(View.VISIBLE);
                cell.title.setText(res);

                // The label is hidden when the global switch is off.
                if (!GlobalConfig.isSwitchOn(mContext)) {
                    cell.frame.setVisibility(View.GONE);
                }
            }

            // adt "0" entries always show the download label, even when the switch hid it above.
            if ("0".equals(adt)) {
                if (cell.frame != null && cell.title != null) {
                    cell.frame.setVisibility(View.VISIBLE);
                    cell.title.setText(res = R.string.download);//下载
                }
            }

            deleteIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ds9));
            deleteIcon.setVisibility(View.VISIBLE);
            //icon点击过之后，下标不显示
            if (isClickedOffLineAd(offLineData.get(position).getAppName())) {
                deleteIcon.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
            }

            AppStatusView progressView = cell.progressView;
            if (progressView != null && mFragment != null) {
                if ("1".equals(offLineData.get(position).getAdt()) || "2".equals(offLineData.get(position).getAdt())) {
                    progressView.setVisibility(View.GONE);
                }
            }
            if ((mFragment != null) && ("2".equals(offLineData.get(position).getAdt()))) {
                if (!mFragment.isLuckyClicked()) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
            if ((mFragment != null) && ("1".equals(offLineData.get(position).getAdt()))) {
                if (!mFragment.isAdClicked((Integer) position)) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            } else if ((mFragment != null) && ("0".equals(offLineData.get(position).getAdt()))) {
                // Status 2, 4 or 6 shows the progress ring at the stored percent; any other status
                // hides it.
                if (progressView != null) {
                    int status = offLineData.get(position).getDownloadStatus();
                    if (status == 2
                            || status == 4
                            || status == 6) {
                        progressView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pb3));
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setProgress(offLineData.get(position).getDownloadProgress());
                    } else {
                        progressView.setVisibility(View.GONE);
                    }
                }
            }

            String iconPath = "";
            Bitmap iconBitMap = null;
            String iconPath1 = "";
            Bitmap iconBitMap1 = null;
            // Allows one icon swap per bind; see iconClick.
            hasClicked = false;

            boolean hasIcon = false;

            if (position >= 0 && position < offLineData.size()) {
                iconPath = offLineData.get(position).getIconPath();
                iconBitMap = offLineData.get(position).getAppIcon();

                iconPath1 = offLineData.get(position).iconPath1;
                iconBitMap1 = offLineData.get(position).appIcon1;

                // Within 24 hours of the last icon click, an entry with a replacement icon shows
                // it, and hasIcon stays false so that a click does not swap it again.
                if (!TextUtils.isEmpty(iconPath1) && checkNeedReplaceIcon()) {
                    showIconView(icon, iconPath1, iconBitMap1);
                } else {
                    // A local GIF path (not http) is played in the animated view, which replaces
                    // the plain icon.
                    if ((iconPath.endsWith("gif"))
                            && !iconPath.startsWith("http") && animView != null) {
                        animView.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);
                        animView.setMovieResource(iconPath);
                    } else {
                        showIconView(icon, iconPath, iconBitMap);
                    }
                    hasIcon = true;
                }

                cell.nameText.setText(offLineData.get(position).getAppName());
                if ("2".equals(offLineData.get(position).getAdt())) {
                    //抽奖名字显示
                    cell.nameText.setText(com.galtenor.kxqp.util.ResourceIdUtil.getIdOfString(mContext, "try_lucky"));
                }

                if (!TextEmptyChecker.isEmpty(adt)) {
                    if (adt.equals("2")) {
                        //抽奖
                        int giftDrawable = com.galtenor.kxqp.util.ResourceIdUtil.getIdOfDrawable(mContext, "icn_gift");
                        if (giftDrawable > 0) {
                            icon.setBackgroundDrawable(mContext.getResources().getDrawable(giftDrawable));
                        }
                    } else if (adt.equals("0")) {
                        //下载
                        icon.setBackgroundDrawable(null);
                    }

                    // 动态广告设置广告条目
                    if (adt.equals("1")) {
                        iconAdIdnex++;
                        if (iconAdIdnex > -1) {
                            if (nativeListAd != null) {
                                nativeListAd.registerForViewInteraction(convertView, null, offLineData.get(position).advIconIndex);
                            }
                        }
                    }
                }
            }

            // Long press removes adt "0" entries through uninstallApp and adt "3" entries through
            // uninstallIconLink; other types are consumed without any action.
            convertView.setLongClickable(true);
            convertView.setOnLongClickListener(v -> {
                if (position >= offLineData.size()) {
                    return true;
                }
                AppInfo appInfo1 = offLineData.get(position);
                if (appInfo1 != null && appInfo1.getAdt() != null && appInfo1.getAdt().equals("0")) {
                    uninstallApp(offLineData.get(position));
                }
                if (appInfo1 != null && appInfo1.getAdt() != null && appInfo1.getAdt().equals("3")) {
                    uninstallIconLink(offLineData.get(position));
                }
                return true;
            });
            // Final copies for use in the click lambda.
            final boolean hasIconSnapshot = hasIcon;
            final String clickIconPath = iconPath1;
            final Bitmap clickBitmap = iconBitMap1;

            convertView.setOnClickListener(v -> {

                if (BusyChecker.isBusy(mContext)) {
                    return;
                }
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if (antiDoubleClick[1] - antiDoubleClick[0] < 300L) {
                    return;
                }
                if (isDeleState) {
                    isDeleState = false;
                    if (mContext instanceof EditModeHost) {
                        EditModeHost edit = ((EditModeHost) mContext);
                        edit.setEditMode(false);
                    }
                    notifyDataSetChanged();
                    return;
                }
                // The list may have shrunk since this bind; the grid is redrawn instead of reading
                // a stale index.
                if (position >= offLineData.size()) {
                    notifyDataSetChanged();
                    return;
                }
                String adt1 = offLineData.get(position).getAdt();
                if (TextEmptyChecker.isEmpty(adt1)) {
                    //pass
                } else if ("2".equals(adt1)) {//抽奖点击后去掉角标
                    if (mFragment != null) {
                        mFragment.setLuckyClicked(true);
                    }
                    deleteIcon.setVisibility(View.GONE);
                    Intent intent11 = new Intent();
                    intent11.setClassName(mContext, "com.galtenor.kxqp.ui.TryLuckyActivity");
                    intent11.setPackage(mContext.getPackageName());
                    intent11.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent11);
                } else if ("0".equals(adt1)) {
                    int hasImg = 0;
                    deleteIcon.setVisibility(View.GONE);

                    if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
                        addClickOfflineName(offLineData.get(position).getAppName());
                    }

                    final String proicpath;
                    offLineAppInfo = offLineData.get(position);
                    String proic = offLineAppInfo.getProic();
                    // The image is stored under the external storage directory in proic, named by
                    // the last path segment. For example, "x/y/b.png" becomes
                    // "<external>/proic/b.png".
                    if (proic != null && proic.length() > 0) {
                        String externalPath = Environment.getExternalStorageDirectory().getPath();
                        String filePath = externalPath + "/proic";
                        if (proic.lastIndexOf("/") >= 0) {
                            proicpath = filePath + proic.substring(proic.lastIndexOf("/"));
                        } else {
                            proicpath = filePath + "/" + proic;
                        }
                        File file = new File(proicpath);
                        if (!file.exists()) {
                            downImg(proic, proicpath);
                        } else {
                            hasImg = 1;
                        }
                    }

                    offLineDstatus = offLineAppInfo.getDownloadStatus();
                    PackageManager pm = mContext.getPackageManager();

                    offLineIntent = pm.getLaunchIntentForPackage(offLineData.get(position).getAppPackageName());
                    String gameApkPath = offLineAppInfo.getPath();

                    final int flag = offLineAppInfo.getFlag() != null && offLineAppInfo.getFlag().length() > 0 ? Integer.parseInt(offLineAppInfo.getFlag()) : 0;

                    File gameFile = new File(gameApkPath);

                    // A downloaded game file with status 1, playTime >= 0 and game type "1" gets
                    // the launch window when overlay permission exists, or the icon animation
                    // otherwise.
                    if (gameFile.exists() && offLineDstatus == 1
                            && offLineAppInfo.getPlayTime() >= 0 && String.valueOf(1).equals(offLineAppInfo.getGameType())) {
                        IconFlyAnimator.getInstance();
                        if (LaunchWindowManager.getInstance().hasFloatPermission(mContext)) {
                            LaunchWindowManager.getInstance().setLaunchStatus(true).setAnchorView(v);
                        } else {
                            iconAnimation.play(offLineAppInfo, mContext, v);
                        }
                        //proic图片已存在时，延时800ms再启动
                        if (hasImg != 1) {
                            startApp(offLineAppInfo);
                        } else {
                            // Any earlier delayed start is removed so that only this one stays
                            // pending.
                            mHandler.removeMessages(7);
                            Message message = mHandler.obtainMessage(7);
                            message.obj = offLineAppInfo;
                            mHandler.sendMessageDelayed(message, 800);
                        }
                    } else {
                        startApp(offLineAppInfo);
                        boolean exist = false;
                        String filePath = VersionManager.getInstance().getGameJarPath(offLineAppInfo.getAppPackageName());
                        File file = new File(filePath);
                        exist = file.exists() && offLineDstatus == 1;
                        if (!exist) {
                            new File(filePath + ".dload").exists();
                        }
                    }
                } else if ("3".equals(adt1)) {
                    // Link entry: a playing GIF is stopped and the plain icon shown before the
                    // page opens.
                    if (animView != null && animView.getVisibility() == View.VISIBLE) {
                        icon.setVisibility(View.VISIBLE);
                        animView.setPaused(true);
                        animView.setVisibility(View.GONE);
                    }
                    iconClick(deleteIcon, position, hasIconSnapshot, clickIconPath, icon, clickBitmap);
                }
            });
            // The bind itself also starts fetching the entry's image when it is missing; downImg
            // skips URLs that are already being fetched.
            if (offLineData != null) {
                if (position >= 0) {
                    if (position < offLineData.size()) {
                        String proic = offLineData.get(position).getProic();
                        if (proic != null && proic.length() > 0) {
                            String externalPath = Environment.getExternalStorageDirectory().getPath();
                            String filePath = externalPath + "/proic";
                            String proicpath;
                            if (proic.lastIndexOf("/") >= 0) {
                                proicpath = filePath + proic.substring(proic.lastIndexOf("/"));
                            } else {
                                proicpath = filePath + "/" + proic;
                            }
                            File file = new File(proicpath);
                            if (!file.exists()) {
                                downImg(proic, proicpath);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the entry's link in the web-view activity and records the click. When the original
     * icon is showing, a replacement path is given and no swap happened in this bind, it swaps in
     * the replacement and stores the click time, which starts the 24-hour window of
     * checkNeedReplaceIcon.
     */
    private void iconClick(ImageView deleteIcon, int position, boolean hasIconSnapshot, String clickIconPath, ImageView icon, Bitmap clickBitmap) {
        deleteIcon.setVisibility(View.GONE);

        if (!isClickedOffLineAd(offLineData.get(position).getAppName())) {
            addClickOfflineName(offLineData.get(position).getAppName());
        }
        offLineAppInfo = offLineData.get(position);
        String adUrl = offLineAppInfo.getUrl();
        Intent intent = new Intent(mContext, AliWebViewActivity.class);
        // "&amp;" in the stored link is turned back into "&" before the URL is passed on. A null
        // URL is passed through unchanged.
        adUrl = adUrl != null ? adUrl.replaceAll("&amp;", "&") : adUrl;
        intent.putExtra("click_url", adUrl);
        intent.putExtra("isRedPocketPage", true);
        mContext.startActivity(intent);

        // icon snapshot
        if (!hasIconSnapshot) {
            return;
        }
        if (hasClicked) {
            return;
        }
        if (TextUtils.isEmpty(clickIconPath)) {
            return;
        }

        showIconView(icon, clickIconPath, clickBitmap);
        mContext.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).edit()
                .putLong("last_icon_click_time", System.currentTimeMillis()).apply();
        hasClicked = true;
    }

    /**
     * Looks for the bitmap in the IconAnimator cache, then uses the given bitmap, then starts an
     * asynchronous load; a null path leaves the view unchanged.
     */
    private void showIconView(ImageView icon, String iconPath, Bitmap iconBitMap) {
        if (iconPath != null) {
            Bitmap bitmap = IconAnimator.getCachedBitmap(iconPath);
            if (bitmap != null) {
                icon.setImageBitmap(bitmap);
            } else if (iconBitMap != null) {
                icon.setImageBitmap(iconBitMap);
            } else {
                GlideUtil.setUseAppIcon(mContext, iconPath, icon);
            }
        }
    }

    /**
     * True only when an icon click was stored less than 86,400,000 ms ago. For example, a click 2
     * hours ago gives true; a stored 0 or a missing value gives false.
     */
    private boolean checkNeedReplaceIcon() {
        if (mContext == null) {
            return false;
        }

        long clickTime = mContext.getSharedPreferences("adSwitcherTime",
                Context.MODE_PRIVATE).getLong("last_icon_click_time", 0);
        if (clickTime <= 0) {
            return false;
        }
        if (System.currentTimeMillis() - clickTime < 24 * 60 * 60 * 1000) {
            return true;
        }

        return false;
    }
    private static final String ACTIVITY_ICON_SP_FILE = "activity_icon_sp_file";


    /**
     * position is an index into offLineDataCc, and the native ad list is read at the same index,
     * so that list must be at least as long whenever it is non-empty. Entries with appType -2 are
     * news items: they show the news label and no corner badge, and only paid or VIP users may
     * remove them.
     */
    private void getAdvCcView(final AdViewHolder adViewHolder, final int position, final View view) {
        Log.d(TAG, "getAdvCcView: " + (offLineDataCc != null ? offLineDataCc.size() : 0));
        if (offLineDataCc != null && offLineDataCc.size() > 0 && position != -1) {
            final AppInfo appInfo = offLineDataCc.get(position);
            NativeListAvd nativeListAvd = null;
            if (nativeListAdCcList != null && nativeListAdCcList.size() > 0) {
                nativeListAvd = nativeListAdCcList.get(position);
            }
            if (!appInfo.isAnima()) {
                flip(view);
                appInfo.setIsAnima(true);
            }
            adViewHolder.badge.setVisibility(View.GONE);
            // The second block below sets the final label: the ad string, or the news string for
            // appType -2.
            if (adViewHolder.frame != null && adViewHolder.title != null) {
                if (appInfo.appType != -2) adViewHolder.frame.setVisibility(View.VISIBLE);
                else adViewHolder.frame.setVisibility(View.GONE);
                adViewHolder.title.setText(R.string.download);
            }
            int titleText = R.string.adv;
            if (appInfo.appType == -2) titleText = R.string.news;
            if (adViewHolder.frame != null && adViewHolder.title != null) {
                if (titleText != 0) adViewHolder.frame.setVisibility(View.VISIBLE);
                else adViewHolder.frame.setVisibility(View.GONE);
                adViewHolder.title.setText(titleText);
            }
            adViewHolder.icon.setTag(null);
            //gif图
            AnimatedGifView animatedGifView = adViewHolder.animView;
            // Any GIF from an earlier bind of this recycled view is paused and hidden.
            if (animatedGifView != null) {
                adViewHolder.icon.setVisibility(View.VISIBLE);
                animatedGifView.setPaused(true);
                animatedGifView.setVisibility(View.GONE);
            }
            Log.d(TAG, "advCC tag = " + adViewHolder.icon.getTag());

            int imageRes = R.drawable.ds9;
            if (appInfo.appType == -2) imageRes = R.drawable.py4;
            if (imageRes != 0) {
                adViewHolder.deleteIcon.setImageDrawable(mContext.getResources().getDrawable(imageRes));
            }
            String title = appInfo.getAppName();

            if (appInfo.appType != -2) {
                if (isClickedOffLineAdCc(title)) {
                    adViewHolder.deleteIcon.setVisibility(View.GONE);
                } else {
                    adViewHolder.deleteIcon.setVisibility(View.VISIBLE);
                }
            } else {
                adViewHolder.deleteIcon.setVisibility(View.GONE);
            }

            if (adViewHolder.progressView != null) adViewHolder.progressView.setVisibility(View.GONE);

            if (position >= 0 && position < offLineDataCc.size()) {
                String url = appInfo.getIconPath();
                Bitmap bitmap = appInfo.getAppIcon();
                // The icon comes from the loaded URL bitmap or the entry's own bitmap. Otherwise
                // the default rounded icon is set as background and the URL is tried as an http
                // image, an android.resource URI, or a drawable name in this package.
                if (url != null) {
                    Bitmap bm = IconAnimator.loadBitmap(url);
                    if (bm != null) {
                        adViewHolder.icon.setImageBitmap(bm);
                    } else if (bitmap != null) {
                        adViewHolder.icon.setImageBitmap(bitmap);
                    } else {
                        getdefaultIcon(adViewHolder.icon);
                        adViewHolder.icon.setImageDrawable(null);
                        if (url != null && url.toLowerCase().startsWith("http")) {
                            GlideUtil.setUseAppIcon(mContext, url, adViewHolder.icon);
                        } else if (url != null && url.startsWith("android.resource")) {
                            adViewHolder.icon.setImageURI(Uri.parse(url));
                            adViewHolder.icon.setBackgroundColor(0);
                        } else if (url != null) {
                            // getIdentifier returns 0 when no drawable has that name, and the icon
                            // is then left empty.
                            int res = mContext.getResources().getIdentifier(url, "drawable", mContext.getPackageName());
                            if (res != 0) {
                                adViewHolder.icon.setImageDrawable(mContext.getResources().getDrawable(res));
                                adViewHolder.icon.setBackgroundColor(0);
                            }
                        }
                    }
                }
                adViewHolder.nameText.setText(title);
                if (nativeListAvd != null) {
                    nativeListAvd.registerForViewInteraction(view, null, appInfo.advIconIndex);
                }
            }
            view.setLongClickable(true);
            // Worked out at bind time, so a change in paid status takes effect on the next bind.
            final boolean allowRemove = PU.hasPaid(mContext) || VipChecker.isVip(mContext);
            if (appInfo.appType != -2 || allowRemove) {
                view.setOnLongClickListener((v) -> {
                    if (position < offLineDataCc.size() || allowRemove)
                        uninstallAppCc(appInfo);
                    return true;
                });
            } else {
                view.setOnLongClickListener(null);
            }
        }
    }


    /**
     * position is an index into activityIconList. The tag picks the corner image (tag 5 depends on
     * isVIP), the red dot hides once the id is recorded as clicked, and status 2 shows the
     * progress ring and makes it cpView. It attaches the click, delete and long-press handlers.
     */
    private void getActivityIconView(final ActivityIconHolder activityIconHolder, final int position, final View view) {
        Log.d(TAG, "getActivityIconView ");
        if (activityIconList != null && activityIconList.size() > 0) {
            Log.d(TAG, "activity tag = " + activityIconHolder.icon.getTag());
            activityIconHolder.icon.setTag(null);
            final AppInfo appInfo = activityIconList.get(position);
            final String type = appInfo.getType();
            int icon = 0;
            int tag = appInfo.getTag();
            Log.d(TAG, "getActivityIconView: tag:" + tag + " type:" + appInfo.getType());
            switch (tag) {
                case 5:
                    if (isVIP) {
                        icon = R.drawable.ap9;
                    } else {
                        icon = R.drawable.ga4;
                    }
                    break;
                case 3:
                case 0:
                    icon = R.drawable.lm2;
                    break;
                case 7:
                    icon = R.drawable.qg3;
                    break;
                case 8:
                    icon = R.drawable.ay3;
                    break;
                default:
                    break;
            }

            activityIconHolder.badge.setVisibility(View.GONE);
            activityIconHolder.badgeIcon.setVisibility(View.VISIBLE);
            ViewUtil.setBgDrawable(activityIconHolder.badgeIcon, ResourceUtil2.getDrawable(mContext, icon), "item_front");
            activityIconHolder.badge2.setImageResource(R.drawable.py4);
            boolean clickedActivityIcon = isClickedActivityIcon(appInfo.getGameId());
            Log.d(TAG, "clickedActivityIcon = " + clickedActivityIcon);
            if (clickedActivityIcon) {
                activityIconHolder.badge2.setVisibility(View.GONE);
            } else
                activityIconHolder.badge2.setVisibility(View.VISIBLE);

            activityIconHolder.nameText.setText(appInfo.getAppName());
            activityIconHolder.progressView.setVisibility(View.GONE);

            if (position >= 0 && position < activityIconList.size()) {
                String url = appInfo.getIconPath();
                if (url != null && url.toLowerCase().startsWith("http")) {
                    GlideUtil.setUseAppIcon(mContext, url, activityIconHolder.icon);
                }
            }
            if (appInfo.getDownloadStatus() == 2) {
                cpView = activityIconHolder.progressView;
                activityIconHolder.progressView.setVisibility(View.VISIBLE);
            }

            // Activity icons use a 1000 ms double-click window, on the same shared pair as the
            // other tiles.
            activityIconHolder.root.setOnClickListener((view1) -> {
                if (BusyChecker.isBusy(mContext)) {
                    return;
                }
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if ((antiDoubleClick[1] - antiDoubleClick[0]) < 1000) {
                    return;
                }
                // Reports the click per type; a game id that is not a number is caught here, so
                // the report is skipped.
                try {
                    if ("0".equals(type)) {
                        EntranceIdProvider.getInstance().recordEntrance(mContext, 3);
                        EventTracker.getInstance().builder()
                                .setEvent(107)
                                .setSubKey(Integer.parseInt(appInfo.getGameId()))
                                .setSlot0()
                                .report(mContext);
                    } else if ("1".equals(type)) {
                        EventTracker.getInstance().builder()
                                .setEvent(107)
                                .setSubKey(Integer.parseInt(appInfo.getGameId()))
                                .setSlot1()
                                .report(mContext);
                    } else if ("2".equals(type)) {
                        EventTracker.getInstance().builder()
                                .setEvent(107)
                                .setSubKey(Integer.parseInt(appInfo.getGameId()))
                                .setSlot2()
                                .report(mContext);
                    } else if ("3".equals(type)) {
                        EventTracker.getInstance().builder()
                                .setEvent(107)
                                .setSubKey(Integer.parseInt(appInfo.getGameId()))
                                .setSlot3()
                                .report(mContext);
                    } else if ("4".equals(type)) {
                        EventTracker.getInstance().builder()
                                .setEvent(107)
                                .setSubKey(Integer.parseInt(appInfo.getGameId()))
                                .setSlot4()
                                .report(mContext);
                    } else if ("6".equals(type)) {
                        EventTracker.getInstance().builder()
                                .setEvent(107)
                                .setSubKey(Integer.parseInt(appInfo.getGameId()))
                                .setSlot4()
                                .report(mContext);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                EventTracker.getInstance().builder()
                        .setLabel("icon位点击")
                        .setSubKey(63000)
                        .setPosition(4)
                        .setGameId(Integer.parseInt(appInfo.getGameId()))
                        .setTag(appInfo.getTag())
                        .setSlot0()
                        .report(mContext);
                // Dispatch by type: "3" only records the click, "4" does nothing more, "6" with
                // subtype "2" and "11" download, "17" shows a reward ad, and any other type opens
                // its page.
                if ("3".equals(type)) {
                    addClickActivityIconName(appInfo.getGameId());

                } else if ("4".equals(type)) {

                } else if ("6".equals(type)) {
                    if ("2".equals(appInfo.getSubType())) {
                        // A download in progress is resumed and the handler returns before the
                        // click is recorded.
                        if (appInfo.getDownloadStatus() == 2) {
                            downloadApk(appInfo, false);
                            return;
                        }
                        cpView = activityIconHolder.progressView;
                        showDownLoadSureDialog(appInfo);
                    }
                    addClickActivityIconName(appInfo.getGameId());

                } else if ("11".equals(type)) {
                    if (appInfo.getDownloadStatus() == 2) {
                        downloadApk(appInfo, false);
                        return;
                    }
                    cpView = activityIconHolder.progressView;
                    showDownLoadSureDialog(appInfo);
                    EventTracker.getInstance().builder()
                            .setEvent(172)
                            .setSubKey(1)
                            .setSlot1()
                            .report(mContext);
                    addClickActivityIconName(appInfo.getGameId());

                } else if ("17".equals(type)) {
                    IconRewardAd.getInstance().showRewardAd(mContext);
                    activityIconHolder.badge2.setVisibility(View.GONE);
                    addClickActivityIconName(appInfo.getGameId());

                } else {
                    activityIconHolder.badge2.setVisibility(View.GONE);
                    addClickActivityIconName(appInfo.getGameId());
                    accessToAliWebViewActivity(appInfo, type);
                }
            });

            // The delete mark is shown only for entries that allow removal.
            if (appInfo.canLongClickRemove()) {
                activityIconHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                activityIconHolder.deleteIcon.setVisibility(View.GONE);
            }


            // Removes the entry; for type "4" it also stores that the icon is hidden. If the entry
            // is the current download app, that reference is cleared as well.
            activityIconHolder.deleteIcon.setOnClickListener((view1) -> {
                if ("4".equals(type)) {
                    SpM.putBoolean(mContext, ACTIVITY_ICON_SP_FILE,
                            "show_wa_icon_boolean_" + appInfo.getGameId(), false);
                }
                activityIconList.remove(appInfo);
                AppInfo clickedAppInfo = DownloadState.getCurrentApp();
                if (clickedAppInfo != null && TextUtils.equals(clickedAppInfo.getGameId(), appInfo.getGameId())) {
                    DownloadState.setCurrentApp(null);
                }
                notifyDataSetChanged();
            });

            activityIconHolder.root.setOnLongClickListener(view1 -> {
                if (BusyChecker.isBusy(mContext)) {
                    return false;
                }
                String message = ResourceUtil2.getString(mContext, R.string.custom_dialog_message_del);
                String titleString = ResourceUtil2.getString(mContext, R.string.dele);
                String yesString = ResourceUtil2.getString(mContext, R.string.dialog_cancel);

                // The left button carries the delete label and the right button cancel, so
                // onClickLeft is the one that removes the entry.
                Dialog dialog = DialogHelper.createDialog(mContext, message, false,
                        titleString, yesString, new DialogHelper.DialogClickListener() {
                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if ("4".equals(type)) {
                                    SpM.putBoolean(mContext, ACTIVITY_ICON_SP_FILE,
                                            "show_wa_icon_boolean_" + appInfo.getGameId(), false);
                                }

                                activityIconList.remove(appInfo);
                                AppInfo app = DownloadState.getCurrentApp();
                                if (app != null && TextUtils.equals(app.getGameId(), appInfo.getGameId())) {
                                    DownloadState.setCurrentApp(null);
                                }
                                notifyDataSetChanged();
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                if (dialog != null && !dialog.isShowing()) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return true;
            });
        }
    }

    /**
     * Opens the entry's URL: type "0" uses WebActivity and other types the web-view activity, and
     * URLs ending in .apk are tagged for the system browser. An empty URL opens nothing and
     * returns false.
     */
    private boolean accessToAliWebViewActivity(AppInfo appInfo, String type) {
        Class extraClass = AliWebViewActivity.class;
        if ("0".equals(type)) extraClass = WebActivity.class;
        Intent intent = new Intent(mContext, extraClass);
        String url = appInfo.getUrl();
        Log.d(TAG, "accessToAliWebViewActivity url=" + url);
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("click_url", appInfo.getUrl());
            if (url.endsWith(".apk")) {
                intent.putExtra("type", "apk");
                intent.putExtra("browserType", "system");
            } else {
                intent.putExtra("browserType", "self");
            }
            mContext.startActivity(intent);
            addClickActivityIconName(appInfo.getGameId());
            return true;
        } else {
            Log.d(TAG, "activity icon url is empty");
            return false;
        }
    }

    /**
     * When the stored switch_dialog is 1, a confirm dialog comes first and its right button
     * downloads with auto-install; otherwise the network checks in clickToDownload decide.
     */
    private void showDownLoadSureDialog(final AppInfo appInfo) {
        int switchInt = SpM.getInt(mContext, ACTIVITY_ICON_SP_FILE,
                "switch_dialog", 0);
        if (switchInt == 1) {
            String messageText = String.format(mContext.getString(R.string.dialog_download), appInfo.getAppName());
            String yesText = mContext.getString(R.string.dialog_cancel);
            String titleString = mContext.getString(R.string.dialog_sure);
            Dialog dialog = DialogHelper.createDialog(mContext, messageText,
                    false, yesText, titleString,
                    new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {

                            dialog.dismiss();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            dialog.dismiss();
                            downloadApk(appInfo, true);
                        }
                    });
            dialog.show();
        } else {
            clickToDownload(appInfo);
        }
    }

    /**
     * With no network it shows a toast and stops. On a mobile network it asks first and reports
     * the dialog's showing and confirmation. On any other network it downloads at once.
     */
    private void clickToDownload(final AppInfo appInfo) {
        //判断是否有网络
        if (!PhoneInfoUser.isNetworkAvailable(mContext)) {
            ToastUtil.show(mContext, R.string.check_network);
            return;
        }
        //判断是否是移动网络
        if (PhoneInfoUser.isMobileNetwork(mContext)) {
            String message = mContext.getString(R.string.new_no_wifi_ad_download);
            String yesText = mContext.getString(R.string.custom_dialog_btn_cancel);
            String titleString = mContext.getString(R.string.go_on);
            Dialog dialog = DialogHelper.createDialog(mContext, message, false, yesText,
                    titleString, new DialogHelper.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            dialog.dismiss();
                            downloadApk(appInfo, true);
                            if ("6".equals(appInfo.getType())) {
                                EventTracker.getInstance().builder()
                                        .setEvent(143)
                                        .setSubKey(2)
                                        .setSlot1()
                                        .report(mContext);
                            } else if ("11".equals(appInfo.getType())) {
                                EventTracker.getInstance().builder()
                                        .setEvent(172)
                                        .setSubKey(1)
                                        .setSlot6()
                                        .report(mContext);
                            }
                            EventTracker.getInstance().builder()
                                    .setLabel("无wifi提示弹窗点击确认")
                                    .setSubKey(63000)
                                    .setPosition(6)
                                    .setGameId(Integer.parseInt(appInfo.getGameId()))
                                    .setTag(appInfo.getTag())
                                    .setSlot0()
                                    .report(mContext);
                        }
                    });
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            if ("6".equals(appInfo.getType())) {
                EventTracker.getInstance().builder()
                        .setEvent(143)
                        .setSubKey(2)
                        .setSlot0()
                        .report(mContext);
            } else if ("11".equals(appInfo.getType())) {
                EventTracker.getInstance().builder()
                        .setEvent(172)
                        .setSubKey(1)
                        .setSlot5()
                        .report(mContext);
            }
            EventTracker.getInstance().builder()
                    .setLabel("无wifi提示弹窗展示")
                    .setSubKey(63000)
                    .setPosition(5)
                    .setGameId(Integer.parseInt(appInfo.getGameId()))
                    .setTag(appInfo.getTag())
                    .setSlot0()
                    .report(mContext);
        } else {
            downloadApk(appInfo, true);
        }
    }

    /**
     * Without permission the request is made and the same call runs again when it is granted. The
     * file is "<base>apk/<package><appType>.apk", for example "com.x0.apk" for package "com.x" and
     * type 0. It counts as complete when it exists and is no shorter than fileSize, or fileSize is
     * 0. A complete file is installed; otherwise a download is requested.
     */
    private void downloadApk(AppInfo appInfo, boolean autoInstall) {
        boolean checkPermission = PermissionHelper.checkPermission(mContext, new AppConfigChecker.PermissionCallback() {
            @Override
            public void onGranted() {
                downloadApk(appInfo, autoInstall);
            }

            @Override
            public void onDenied() {
            }
        });
        if (!checkPermission) return;

        final File file = new File(com.galtenor.kxqp.yingyongbao.ui.util.StoragePathUtil.getBasePath(packageName) + "apk",
                appInfo.getAppPackageName() + appInfo.appType + ".apk");
        boolean isExists = file.isFile();
        Log.d(TAG, file.getPath() + " is exist:" + isExists);
        long size = appInfo.fileSize;
        // For example, fileSize 5,000,000 with 3,000,000 bytes on disk is partial, so a download
        // is requested again.
        boolean modifiedFileSize = size != 0 && file.length() < size;
        if (isExists && !modifiedFileSize) {
            DownloadTask task = DownloadState.findTask(appInfo.getUrl());
            if (task != null) {
                DownloadState.removeTask(task);
            }
            ApkInstaller.startInstall(mContext, file);
            DownloadState.setCurrentApp(null);
            if (cpView != null) {
                cpView.setVisibility(View.GONE);
                cpView = null;
            }
            // The install path casts mContext to MainActivity, so it only works when the grid is
            // hosted there.
            MainActivity mainActivity = (MainActivity) mContext;
            mainActivity.getActivityIconHelper().onApkInstalled(appInfo.getType(), appInfo.getGameId());
        } else {
            Intent broadcastIntent = new Intent(mContext.getPackageName() + ".action.download");
            broadcastIntent.putExtra("filename", appInfo.getAppPackageName() + appInfo.appType + ".apk");
            broadcastIntent.putExtra("gameid", appInfo.getAppPackageName());
            broadcastIntent.putExtra("isShowUpatePrompt", false);
            broadcastIntent.setPackage(mContext.getPackageName());
            broadcastIntent.putExtra("filepath", com.galtenor.kxqp.yingyongbao.ui.util.StoragePathUtil.getBasePath(packageName) + "apk");
            broadcastIntent.putExtra("urlpath", appInfo.getUrl());
            broadcastIntent.putExtra("type", "apk");
            ServiceStarter.sendIntent(mContext, broadcastIntent);
            // Only when not already downloading: the progress is reset, the partial file is
            // deleted, and the task is marked status 2 and becomes the current app.
            if (appInfo.getDownloadStatus() != 2) {
                if (cpView != null) {
                    cpView.setProgress(0);
                    cpView.setVisibility(View.VISIBLE);
                }

                if (isExists) {
                    boolean delete = file.delete();
                    LogUtil.i(TAG, "downloadApk: delete=" + delete);
                }
                ToastUtil.show(mContext, R.string.downloading);

                DownloadTask task = DownloadState.findTask(appInfo.getUrl());
                if (task != null) {

                    task.downloadStatus = 2;
                    ReportReceiver.getInstance().recordDownloadEvent(mContext, task);
                    DownloadNotifier.notifyStatus(mContext, 2, task);

                    appInfo.setDownloadStatus(2);
                    DownloadState.setCurrentApp(appInfo);
                }
            }
        }
    }
    /**
     * 功能：downImg实现了从网络下载图片的功能，支持断点续传
     * 输入参数：String 图片的URL地址
     *          String 图片下载后的存储路径和文件名
     */
    public void downImg(String urlStr, String path){
        // Only one thread per URL: a URL already in the set returns at once, and the finally block
        // removes it so that a later call can try again.
        synchronized (mDownImagMap) {
            if (mDownImagMap.contains(urlStr)) {
                return;
            } else {
                mDownImagMap.add(urlStr);
            }

        }
        new Thread(() -> {
            byte[] buffer = new byte[1024];
            int lenght;
            int inputlenght;
            RandomAccessFile fos = null;
            BufferedInputStream bis = null;
            HttpURLConnection connection;//URL连接
            String ExistImgPath = Environment.getExternalStorageDirectory().getPath() + "/proic";
            String tmpPath = path + ".dload";

            try {
                new File(ExistImgPath).mkdirs();

                URL url = new URL(urlStr);
                File tmpFile = new File(tmpPath);
                File targetFile = new File(path);

                long downloadSize = 0;

                //使用HttpURLConnection读取网络上得图片
                connection = (HttpURLConnection) url.openConnection();

                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);//设置 请求超时30秒
                connection.setRequestProperty("Accept-Encoding", "identity");

                // A partial .dload file exists, so only the remaining bytes are asked for with a
                // Range header.
                if (tmpFile.exists()) {
                    /*
                     * 此次要处理两个状态
                     * 1.所要下载的图片.dload已经存在
                     * 2.所要下载的图片已经下载完成
                     */
                    //获取点下载的文件大小
                    downloadSize = (int) tmpFile.length();
                    connection.setRequestProperty("Range", "bytes=" + downloadSize + "-");

                    //获取本次实际下载大小
                    if (connection.getResponseCode() == 206) {
                        // For example, 40,000 bytes on disk and a 206 response of 60,000 give a
                        // total of 100,000.
                        lenght = connection.getContentLength();
                        //inputlenght是实际下载大小＋曾经下载大小
                        inputlenght = (int) downloadSize + lenght;
                    } else {
                        /*
                         * 此时出现两种状态
                         * 第一种状态是此次和上次下载的内容刚好完整的图片
                         * 所以没有要下载的内容
                         * 我们只需要将.dload文件改名成目标文件名称
                         */
                        connection.disconnect();
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        lenght = connection.getContentLength();
                        inputlenght = lenght;
                        if (downloadSize == inputlenght) {
                            //上次和本次下载的内容刚好完整
                            String tmpNameWithType = tmpPath.substring(0, tmpPath.lastIndexOf(".dload"));
                            File realName = new File(tmpNameWithType);
                            File realFile = new File(tmpNameWithType);
                            realName.delete();
                            tmpFile.renameTo(realFile);
                            connection.disconnect();
                            return;
                        }
                        /*
                         * 第二种状态是服务器返回了完整内容
                         * 这时采用以前的方式比较稳健，所以删除文件
                         * 在进行下载
                         */
                        if (downloadSize != lenght) {
                            //重新下载，我们直接将之前的文件删除
                            tmpFile.delete();
                            downloadSize = 0;
                        }
                    }
                } else if (targetFile.exists()) {
                    // The finished file exists: if the server's full length equals its size there
                    // is nothing to do; otherwise it is deleted and fetched again.
                    downloadSize = (int) targetFile.length();
                    connection.setRequestProperty("Range", "bytes=" + downloadSize + "-");

                    if (connection.getResponseCode() == 206) {
                        //下载为部分下载
                        lenght = connection.getContentLength();
                        //inputlenght是实际下载大小＋曾经下载大小
                        inputlenght = (int) downloadSize + lenght;
                    } else {
                        connection.disconnect();
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestProperty("Accept-Encoding", "identity");
                        lenght = connection.getContentLength();
                        inputlenght = lenght;
                        if (downloadSize == inputlenght) {
                            connection.disconnect();
                            return;
                        } else {
                            targetFile.delete();
                            downloadSize = 0;
                        }
                    }
                } else {
                    inputlenght = connection.getContentLength();
                }

                //获取InputStream
                InputStream is = connection.getInputStream();
                bis = new BufferedInputStream(is);
                //将此次下载的数据填写到.dload文件中
                fos = new RandomAccessFile(tmpFile, "rw");
                fos.seek(downloadSize);
                int uiPercent = 0;
                while (true) {
                    int lengthVar = bis.read(buffer);
                    if (lengthVar == -1)
                        break;//退出循环
                    downloadSize = downloadSize + lengthVar;
                    fos.write(buffer, 0, lengthVar);

                    int per = (int) (((float) downloadSize / (float) inputlenght) * 100);
                    if (per != uiPercent) {
                        uiPercent = per;
                    }
                }
                connection.disconnect();
                bis.close();
                fos.close();
                //下载完毕，重新命名图片
                String tmpNameWithType = tmpPath.substring(0, tmpPath.lastIndexOf(".dload"));
                File realName = new File(tmpNameWithType);
                File realFile = new File(tmpNameWithType);
                realName.delete();
                tmpFile.renameTo(realFile);
                //下载完毕
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bis != null)
                        bis.close();
                    if (fos != null)
                        fos.close();
                } catch (Exception e1) {
                }
                synchronized (mDownImagMap) {
                    mDownImagMap.remove(urlStr);
                }
            }
        }).start();
    }

    /**
     * 记录已点击的离线广告名称
     */
    private void addClickOfflineName(String name) {
        // Adds a name to the ';'-joined list; for example "" becomes "A" and "A" becomes "A;B".
        // Callers check isClickedOffLineAd first, so names are not repeated.
        StringBuilder sb;
        String adNames = spOffLineAd.getString("offLineAdNames", null);
        if (adNames == null || "".equals(adNames)) {
            sb = new StringBuilder();
            sb.append(name);
        } else {
            sb = new StringBuilder(adNames);
            sb.append(";" + name);
        }
        spOffLineAd.edit().putString("offLineAdNames", sb.toString()).apply();
    }
    /**
     * 判断离线广告是否已被点击
     */
    private boolean isClickedOffLineAd(String name) {
        // Matches whole segments only, so "A" does not match a stored "AB".
        String adNames = spOffLineAd.getString("offLineAdNames", null);
        if (adNames != null) {
            String[] split = adNames.split(";");
            if (split != null) {
                for (String adName : split) {
                    if (name.equals(adName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Same ';'-joined format, stored with SpM under one key of activity_icon_sp_file.
     */
    private void addClickActivityIconName(String name) {
        StringBuilder sb;
        String activityName = SpM.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        if (TextUtils.isEmpty(activityName)) {
            sb = new StringBuilder();
            sb.append(name);
        } else {
            sb = new StringBuilder(activityName);
            sb.append(";" + name);
        }
        SpM.putString(mContext, "activity_icon_sp_file", "activity_icon_string_", sb.toString());
    }
    private boolean isClickedActivityIcon(String name) {
        String activityNames = SpM.getString(mContext, "activity_icon_sp_file", "activity_icon_string_", "");
        Log.d("AppShortcutGridAdapter", "activityNames = "+activityNames);
        if (!TextUtils.isEmpty(activityNames)) {
            String[] split = activityNames.split(";");
            if (split != null) {
                for (String adName : split) {
                    if (name.equals(adName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 记录已点击的离线广告(Cc)名称
     */
    private void addClickOfflineCcName(String name) {
        StringBuilder sb;
        String adNames = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "name:" + name + " adNames:" + adNames);
        if (adNames == null || "".equals(adNames)) {
            sb = new StringBuilder();
            sb.append(name);
        } else {
            sb = new StringBuilder(adNames);
            sb.append(";" + name);
        }
        spOffLineAdCc.edit().putString("offLineAdNames", sb.toString()).apply();
    }
    /**
     * 判断离线广告(Cc)是否已被点击
     */
    private boolean isClickedOffLineAdCc(String name) {
        String adNames = spOffLineAdCc.getString("offLineAdNames", null);
        Log.v("AppShortcutGridAdapter", "5445 name:" + name + " adNames:" + adNames);
        // A null name never counts as clicked.
        if (adNames != null && name != null) {
            String[] split = adNames.split(";");
            if (split != null) {
                for (String adName : split) {
                    if (name.equals(adName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * 功能：通过getLuckView()
     *       设置试试手气入口的样式和功能
     * 输入参数：AdCcViewHolder
     *           View
     * 输出：void
     *
     */
    private void getLuckView(AdCcViewHolder viewHolder, View btnAdd) {
        // Binds the try-luck tile with the gift icon and a visible corner mark, and consumes long
        // presses. A click leaves delete mode, or hides the mark and opens the try-luck activity
        // by class name.
        ImageView badge2 = viewHolder.badge;
        ImageView icon = viewHolder.icon;
        int id_try_lucky_drawble = com.galtenor.kxqp.util.ResourceIdUtil.getIdOfDrawable(mContext, "icn_gift");
        if (id_try_lucky_drawble > 0) {
            icon.setBackgroundDrawable(mContext.getResources().getDrawable(id_try_lucky_drawble));
        }
        viewHolder.container.setLongClickable(true);
        viewHolder.container.setOnLongClickListener(v -> true);
        viewHolder.title.setText(ResourceUtil.getIdOfString(mContext, "try_lucky"));
        viewHolder.badge.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ds9));
        viewHolder.badge.setVisibility(View.VISIBLE);
        btnAdd.setOnClickListener(v -> {
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300){
                Log.d("AppShortcutGridAdapter", "onClick: ------getLuckView-----");
                return;
            }
            if(isDeleState){
                isDeleState = false;
                if (mContext instanceof EditModeHost) {
                    ((EditModeHost) mContext).setEditMode(false);
                }
                notifyDataSetChanged();
            }else{
                badge2.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClassName(mContext, "com.galtenor.kxqp.sdk.Try_luckyActivity");
                intent.setPackage(mContext.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * position is an index into recommNum. Only the name and icon are clamped to the last item;
     * for example, with 3 items position 5 reads index 2. The listeners and the AppInfo built
     * below use position as it is.
     */
    private void getRecomView(ActivityIconHolder viewHolder, int position, View btnAdd) {
        int index = position;
        if(position >= recommNum.size()){
            index = recommNum.size() - 1;
        }
        String name = recommNum.get(index).name;
        Drawable icon = recommNum.get(index).icon;
        ImageView badge2  = viewHolder.badgeIcon;
        ImageView badge = viewHolder.badge;
        TextView title2  = viewHolder.title2;
        ImageView secondBadge = viewHolder.badge2;
        badge2.setImageResource(R.drawable.ds9);
        badge2.setVisibility(View.VISIBLE);
        secondBadge.setVisibility(View.GONE);
        badge.setBackgroundDrawable(icon);
        if(null != name){
            viewHolder.title2.setText(name);
        }else{
            viewHolder.title2.setText("");
        }
        // Delete mode shows the delete cover and makes it and the icon shake; otherwise both
        // animations are cleared.
        if (isDeleState) {
            ImageView del_icon = viewHolder.icon;
            del_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jr4));
            del_icon.setVisibility(View.VISIBLE);
            badge.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
            del_icon.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
        } else {
            ImageView del_icon = viewHolder.icon;
            del_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.jr4));
            del_icon.setVisibility(View.GONE);
            del_icon.clearAnimation();
            badge.clearAnimation();
        }

        // Long press enters delete mode for every recommended tile, or just redraws when the
        // position is past the list.
        viewHolder.container.setOnLongClickListener(e->{
            if (BusyChecker.isBusy(mContext)) {
                return true;
            }
            if(position >= recommNum.size()) {
                notifyDataSetChanged();
                return true;
            }
            isDeleState = true;
            if (mContext instanceof EditModeHost) {
                ((EditModeHost) mContext).setEditMode(true);
            }
            notifyData();
            return true;
        } );

        // AppInfo built only for the tip lookup; its id is the hash of the name followed by the
        // package.
        AppInfo appInfo = new AppInfo(mContext, recommNum.get(position).packageName, name, null,
                "", "", "0", String.valueOf(5), "" + (name + recommNum.get(position).packageName).hashCode(), 0L);
        appInfo.setDownloadStatus(1);
        appInfo.cid = 0;
        // If a tip is configured, the tip dialog shows first and its callback does the add;
        // otherwise the add runs at once. The background removal from the update list runs in both
        // cases.
        btnAdd.setOnClickListener(v-> {
            antiDoubleClick[0] = antiDoubleClick[1];
            antiDoubleClick[1] = System.currentTimeMillis();
            if ((antiDoubleClick[1] - antiDoubleClick[0]) < 300) {
                return;
            }
            StartAppConfigBean.DataBean.TipBean tipBean = TipDialogFactory.getTip(mContext, appInfo.getAppPackageName());
            if (tipBean != null) {
                Dialog tipDialog = TipDialogFactory.create(tipBean, mContext, new  TipDialogFactory.OnClickCallback(){
                    @Override
                    public void onClick() {
                        handleAddAppIconOnClick(position, badge2, badge, btnAdd, title2);
                    }
                }, appInfo.getAppPackageName()).build(mContext);
                if (tipDialog != null) {
                    tipDialog.show();
                }
            } else {
                handleAddAppIconOnClick(position, badge2, badge, btnAdd, title2);
            }

            ThreadUtil.runTask(() -> {
                ArrayList<String> pkgList = new ArrayList<>();
                pkgList.add(appInfo.getAppPackageName());
                ApkUpdateInfo.getInstance(mContext).removeApps(pkgList);
                ServiceStarter.notifyRemoved(mContext, appInfo.getAppPackageName());
            });

        });
    }

    /**
     * In delete mode it removes the recommendation, records that one was deleted and reports it.
     * Otherwise it reports the click and asks the fragment to install the package when it is
     * installed or is the one fixed package, and shows a toast if not.
     */
    private void handleAddAppIconOnClick(int position, ImageView badge2, ImageView badge, View btnAdd, TextView title2) {
        if (BusyChecker.isBusy(mContext)) {
            return;
        }
        isClicked = true;
        if(mContext != null){
            SharedPreferences sp = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putLong("clickTime",System.currentTimeMillis());
            edit.apply();
        }

        if(position >= recommNum.size()){
            notifyDataSetChanged();
            return;
        }
        boolean appAvailable = GameUtil.isAppAvailable(mContext, recommNum.get(position).packageName, false);
        if(isDeleState){
            SpM.putBoolean(mContext, "has_delete_recomm_mm", "has_delete_recomm_mm", true);
            StatisticUtil.reportRecommendRemove(
                    mContext, recommNum.get(position).packageName,
                    0, "激活路径统计-推荐位删除", 12, appAvailable);
            // The list is static, so the removal is seen by every adapter instance.
            recommNum.remove(position);
            notifyData();
            return;
        }else {
            StatisticUtil.reportRecommendClick(mContext, recommNum.get(position).packageName, 0);
        }
        PackageInfo packageInfo = null;
        String packageName = recommNum.get(position).packageName;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        boolean appInstall = false;
        if (packageInfo == null) {
            appInstall = false;
        } else {
            appInstall = true;
        }

        if ((appInstall == true
                || TextUtils.equals(packageName, "com.tencent.mm"))) {
            if (mFragment == null)
                return;
            ArrayList<String> pgkNames = new ArrayList<>();
            pgkNames.add(recommNum.get(position).packageName);
            mFragment.startInstall(pgkNames, 2, 0);
        } else {
            ToastUtil.show(mContext, R.string.uninstall);
        }
    }

    /**
     * Shows a preview of apps kept in other spaces. The uid list is stored in preferences and
     * rebuilt only when needShrinkRefresh is set, by scanning uids 1 to the maximum. For example,
     * with a maximum of 3 and apps in 1 and 3 it stores "1,3,". split drops the trailing empty
     * part. An empty list hides the tile.
     */
    private void getShrinkIconView(CcViewHolder holder) {
        List<AppInfo> appInfos = new ArrayList<>();
        LinearLayout container = holder.container;
        TextView label = holder.label;
        FolderPreviewView appView = holder.appView;
        label.setText(R.string.more_app);
        String shrinkFoldUids = SpM
                .getString(mContext, "sundry_config", "shrink_folder_uid_list", "");
        if (needShrinkRefresh) { //保证刷新之后只查询一次数据库
            needShrinkRefresh = false;
            int maxSpaceNum = PlatformSdk.getMaxSpaceNum(mContext);
            StringBuilder sb = new StringBuilder();
            for (int uid = 1; uid <= maxSpaceNum; uid++) {
                ArrayList<AppInfo> infos = InitialData.getInstance(mContext).getDownloadedAppsForUid(-1, uid);
                if (infos != null && infos.size() > 0) {
                    sb.append(uid);
                    sb.append(",");
                }
            }
            shrinkFoldUids = sb.substring(0, sb.length());
            Log.d("AppShortcutGridAdapter", "getShrinkIconView: shrinkUids=" + shrinkFoldUids);
            SpM.putString(mContext, "sundry_config", "shrink_folder_uid_list", shrinkFoldUids);
        }
        if (TextUtils.isEmpty(shrinkFoldUids)) {
            container.setVisibility(View.GONE);
            return;
        }

        String[] uids = shrinkFoldUids.split(",");
        for (int i = 0; i < uids.length; i++) {
            try {
                int uid = Integer.parseInt(uids[i]);
                ArrayList<AppInfo> infos = InitialData.getInstance(mContext).getDownloadedAppsForUid(-1, uid);
                for (AppInfo ai : infos) {
                    boolean isDone = (ai.getDownloadStatus() == 1);
                    Log.d("AppShortcutGridAdapter", "getShrinkIconView: name=" + ai.getAppPackageName() + "_" + ai.getUid() + ",isDone=" + isDone);
                    appInfos.add(ai);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
                SpM.remove(mContext, "sundry_config", "shrink_folder_uid_list");
            }
        }
        appView.setColumnInPreview(2);
        // The preview shows at most four apps in two columns.
        int subCount = Math.min(appInfos.size(), 4);
        Log.d("AppShortcutGridAdapter", "getShrinkIconView: appInfos=" + appInfos.size());
        appView.showPreview(appInfos.subList(0, subCount), 1);
        container.setOnClickListener((v) -> {
            // A VIP within the limit is offered an upgrade: on success VIP level 1 is set and the
            // fragment refreshed, and on failure the limit dialog shows, both posted to the main
            // thread. Anyone else sees the limit dialog directly.
            boolean isVip = VipChecker.isVip(mContext);
            Log.d("AppShortcutGridAdapter", "onSingleClick: vip=" + VipChecker.isVip(mContext, true));
            if (isVip && VipChecker.isWithinLimit(mContext, false)) {
                NoAdVipUpgradeUtil.getInstance().checkAndShowUpgradeDialog(mContext,
                        1, new NoAdVipUpgradeUtil.UpgradeCallback() {
                            @Override
                            public void onUpgradeSuccess() {
                                mHandler.post(this::grantAndRefresh);
                            }

                            private void grantAndRefresh() {
                                VipManager.setVip(mContext, 1);
                                getmFragment().refresh();
                            }

                            private void showLimitedDialog() {
                                AppShortcutGridAdapter.this.showMultiLimitedDialog();
                            }

                            @Override
                            public void onUpgradeFailed() {
                                mHandler.post(this::showLimitedDialog);
                            }
                        });
            } else {
                showMultiLimitedDialog();
            }
        });
        // Long press shows the delete dialog for a placeholder entry. When onAdShow reports 2, the
        // folder is switched off, its preference is set to hidden and the stored uid list is
        // dropped.
        container.setOnLongClickListener((v) -> {
            if (BusyChecker.isBusy(mContext)) {
                return true;
            }
            ArrayList<AppInfo> selectedAppInfos = new ArrayList<>();
            AppInfo appInfo = new AppInfo(mContext);
            appInfo.setUid(-2147483642);
            AppDeleter uninstaller = new AppDeleter();
            uninstaller.setup(mContext, this, selectedAppInfos, null);
            uninstaller.showDeleteDialog(appInfo, new AdEventAdapter() {
                @Override
                public void onAdShow(int useful) {
                    if (useful == 2) {
                        needShrinkFolder = false;
                        SpM.putBoolean(mContext, "sundry_config", "show_shrink_folder_icon", false);
                        SpM.remove(mContext, "sundry_config", "shrink_folder_uid_list");
                    }
                }
            });
            return true;
        });
    }

    /**
     * Shows the pay dialog. The free-trial button is hidden when FSU reports that no free trial is
     * available. A trial result of 3 shows a network-error toast; otherwise the reward applies
     * only if PU.checkFreePay confirms it. The right button opens the purchase page and reports
     * whether a discount applied. mContext must be both a PageNameProvider and an Activity.
     */
    private void showMultiLimitedDialog() {
        PageNameProvider pageNameProvider = (PageNameProvider) mContext;
        String pageName = pageNameProvider.getPageName();
        final boolean orUserVip = !FSU.getInstance(mContext).canFreeTrial();

        String useTesting = mContext.getString(R.string.add_game_dialog);
        String title = mContext.getString(R.string.pay_for_open_vip);
        String tryString = orUserVip ? "" : mContext.getString(R.string.free_trial_dialog_sure_new);
        String group = SpM.getString(mContext,"pangolin_intelligent","pangolin_intelligent_group","default");
        String p = ParamBuilder.getInstance().create().put("group",group).build();
        final PayDiscountManager.FreeTrialDialogBuilder builder = new PayDiscountManager.FreeTrialDialogBuilder()
                .setContent(useTesting)
                .setLeftText(tryString)
                .setLeftHidden(orUserVip)
                .setRightText(title)
                .setListener(new PayDiscountManager.PayGuideDialogListener() {
                    @Override
                    public void onDismiss() {

                    }

                    @Override
                    public void onLeftClick(String name) {
                        BiReport.builder().clickView(pageName,pageName+"-付费引导弹框[启动多开应用]-"+name);

                        if (!orUserVip) {
                            EventTracker.getInstance().builder()
                                    .setEventId(121000)
                                    .setAction(30)
                                    .setParams(p)
                                    .send(mContext);
                            VipStatusManager.getInstance().openTryThreeDayVip(mContext, status -> handleVipStatus(status));
                        }
                    }

                    private void handleVipStatus(int status) {
                        VipStatusManager.getInstance().setVipStatus(status);
                        Log.d("AppShortcutGridAdapter", "status = " + status);
                        if (status == 3) {
                            ToastUtil.showToast(mContext, R.string.network_error);
                        } else {
                            boolean freePay = PU.checkFreePay(mContext, true);
                            Log.d("AppShortcutGridAdapter", "freePay = " + freePay);
                            if (freePay) {
                                SpValueCache.getInstance().setFreeTrialGranted(mContext, true);
                                getmFragment().refresh();
                                ToastUtil.showToast(mContext, R.string.free_trial_reward_toast);
                            } else {
                                ToastUtil.showToast(mContext, R.string.free_trial_toast_2);
                            }
                        }
                    }

                    @Override
                    public void onRightClick(String name) {
                        BiReport.builder().clickView(pageName,pageName+"-付费引导弹框[启动多开应用]-"+name);

                        Intent intent = new Intent(mContext, PayVipActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(0, R.anim.slide_right_out);

                        int isCanDiscount = 0;
                        if ( !DiscountHelper.canShowDiscount(mContext)
                                && null != PayDiscountManager.discountInfo
                                && PayDiscountManager.discountInfo.isUse == 0) {
                            isCanDiscount = 1;
                        }


                        if (!orUserVip) {
                            EventTracker.getInstance().builder()
                                    .setEventId(121000)
                                    .setAction(29)
                                    .setParams(p)
                                    .send(mContext);
                        }

                        if (isCanDiscount != 0) {
                            EventTracker.getInstance().builder()
                                    .setEventId(121000)
                                    .setAction(33)
                                    .setFlag()
                                    .send(mContext);
                        } else {
                            EventTracker.getInstance().builder()
                                    .setEventId(121000)
                                    .setAction(9)
                                    .setParams(p)
                                    .send(mContext);
                        }
                    }
                });
        builder.show(mContext);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View result = convertView;
        // Views built within 800 ms of mCreatedTime are cached by position
        long curTime = System.currentTimeMillis();
        // For example, built at t = 0 and called at t = 500 ms uses the cache; at 900 ms the cache
        // is cleared on each call.
        boolean isCached = mCreatedTime != 0 && Math.abs(curTime - mCreatedTime) < 800;
        int viewType = getItemViewType(i);
        packageName = mContext.getPackageName();
        View cacheView = null;
        int cacheViewType = -1;
        if (isCached) {
            cacheView = i < mCacheViewList.size() ? mCacheViewList.get(i) : null;
            cacheViewType = i < mCacheTypeList.size() ? mCacheTypeList.get(i) : -1;
            // A view already bound at this position with the same type is returned unchanged.
            // Offline ads (type 2) are always bound again, because their entry can change with
            // rotation.
            if (cacheViewType != -1
                    && cacheViewType == viewType
                    && cacheViewType != 2
                    && cacheView != null && cacheView == convertView) {
                return convertView;
            }
        } else {
            mCacheViewList.clear();
            mCacheTypeList.clear();
        }

        switch(viewType) {
            case 0:
                // A reused holder gets the current selection state before getUseView reads it.
                if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof  DeletableViewHolder){
                    boolean checked = ((AppInfo) getItem(i)).isPreToList();
                    ((DeletableViewHolder) convertView.getTag()).selected = checked;
                }
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DeletableViewHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_shortcut, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    DeletableViewHolder holder = new DeletableViewHolder();
                    holder.root = result.findViewById(R.id.root_relative);
                    // Tiles are square, screenWidth / column pixels on each side.
                    holder.root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.badge2 = result.findViewById(R.id.item_front);
                    if(isPrivate){
                        holder.badge2.setVisibility(View.GONE);
                    }
                    holder.deleteIcon = result.findViewById(R.id.hint_point);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.title = result.findViewById(R.id.item_app_name);
                    holder.icon = result.findViewById(R.id.item_app_icon);
                    holder.checkIcon =result.findViewById(R.id.item_count);
                    holder.selected = ((AppInfo) getItem(i)).isPreToList();
                    holder.cover2 = result.findViewById(R.id.edit_item);
                    holder.badge = result.findViewById(R.id.delete_item);
                    result.setTag(holder);
                }
                getUseView((DeletableViewHolder) result.getTag(), i, result);
                break;
            case 1: {
                // Walks the recommended section from its first grid position, which gives i minus
                // that start. For example, a start of 6 and i of 7 give index 1; no match leaves
                // -1.
                int recomIndex = -1;
                int count = -1;
                int recomCount = checkList(recommNum);
                if(recomCount > 0){
                    int start = checkList(mAppList) + (needAddPriv?1:0);
                    for (int j = 0; j < recommNum.size(); j++) {
                        if(count < 0){
                            count = start;
                        }else {
                            count = count +1;
                        }
                        if(count == i ){
                            recomIndex = j ;
                            break;
                        }
                    }
                }
                int parmInt = recomIndex;
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ActivityIconHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_shortcut, null);
                    ActivityIconHolder holder = new ActivityIconHolder();
                    holder.container = result.findViewById(R.id.root);
                    holder.container.setLayoutParams(new AbsListView.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.badge2 = result.findViewById(R.id.item_front);
                    int appBgDrawable = GameUtil.getAppBgDrawable(mContext);
                    if(appBgDrawable != 0){
                        holder.badge2.setImageDrawable(mContext.getResources().getDrawable(appBgDrawable));
                    }
                    holder.badge2.setVisibility(View.GONE);
                    holder.title = result.findViewById(R.id.item_app_name);
                    holder.title2 = holder.title;
                    holder.badge = result.findViewById(R.id.item_app_icon);
                    holder.badgeIcon = result.findViewById(R.id.hint_point);
                    holder.badgeIcon.setVisibility(View.GONE);
                    holder.icon = result.findViewById(R.id.delete_item);
                    result.setTag(holder);
                }
                getRecomView((ActivityIconHolder) result.getTag(), parmInt, result);
                break;
            }
            case 2:
                int appPos = -1;
                if (needAdv) {
                    SharedPreferences adinfos = mContext.getSharedPreferences("spAdinfosList", Context.MODE_PRIVATE);
                    // move rotates the offline entries: appPos = (j + move) % size. For example, 3
                    // entries, move 1 and j 2 give index 0.
                    int move = adinfos.getInt("move", 0);
                    // Offline items begin after the optional private entry, the app list, the
                    // recommended items, the shrink folder, the activity icons and the
                    // offLineDataCc entries; ad is the first grid position holding an offline item.
                    int ad = getItemViewStartIndexByType(2);
                    // 当前位置是显示广告还是显示应用
                    int offLineDataSize;
                    if (offLineData != null && (offLineDataSize = offLineData.size()) > 0) {
                        int slot = -1;
                        for (int j = 0; j < checkList(offLineData); j++) {
                            if (slot < 0) {
                                slot = ad;
                            } else {
                                slot = slot + 1;
                            }
                            if (slot == i) {
                                appPos = j;
                                break;
                            }
                        }
                        appPos =  ((appPos + move) % offLineDataSize);
                    }
                }

                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AdViewHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_grid, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    AdViewHolder holder = new AdViewHolder();
                    holder.root = result.findViewById(R.id.root_relative);
                    holder.root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.nameText = result.findViewById(R.id.item_app_name);
                    holder.icon = result.findViewById(R.id.item_app_icon);
                    holder.progressView = result.findViewById(R.id.circle_progress_view);
                    holder.deleteIcon = result.findViewById(R.id.hint_point);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.badge =result.findViewById(R.id.secret_item);
                    holder.badge.setVisibility(View.GONE);
                    holder.frame = result.findViewById(R.id.fl_ad_foot);
                    holder.title = result.findViewById(R.id.tv_foot_type);
                    holder.animView = result.findViewById(R.id.item_gif_view);
                    result.setTag(holder);
                }
                int parmInt = appPos;
                getAdvView((AdViewHolder) result.getTag(), parmInt, result);
                break;
            case 7: {
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AdViewHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_grid, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    AdViewHolder holder = new AdViewHolder();
                    holder.root = result.findViewById(R.id.root_relative);
                    holder.root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.nameText = result.findViewById(R.id.item_app_name);
                    holder.icon = result.findViewById(R.id.item_app_icon);
                    holder.progressView = result.findViewById(R.id.circle_progress_view);
                    holder.deleteIcon = result.findViewById(R.id.hint_point);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.deleteIcon = result.findViewById(R.id.hint_point);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.badge =result.findViewById(R.id.secret_item);
                    holder.badge.setVisibility(View.GONE);
                    holder.frame = result.findViewById(R.id.fl_ad_foot);
                    holder.title = result.findViewById(R.id.tv_foot_type);
                    result.setTag(holder);
                }
                // Index into offLineDataCc: grid position minus the section start.
                parmInt = i - getItemViewStartIndexByType(7);
                Log.v("AppShortcutGridAdapter", "index:" + parmInt + "  parmInt:" + i + " -recommNum:" + checkList(recommNum) + " checkList(mAppList):" + checkList(mAppList));
                getAdvCcView((AdViewHolder) result.getTag(), parmInt, result);
                break;
            }
            case 6: {
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AdViewHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_grid, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    AdViewHolder holder = new AdViewHolder();
                    holder.position = 6;
                    holder.root = result.findViewById(R.id.root_relative);
                    holder.root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.nameText = result.findViewById(R.id.item_app_name);
                    holder.icon = result.findViewById(R.id.item_app_icon);
                    holder.progressView = result.findViewById(R.id.circle_progress_view);
                    holder.progressView.setVisibility(View.GONE);
                    holder.deleteIcon = result.findViewById(R.id.hint_point);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.badge =result.findViewById(R.id.secret_item);
                    holder.frame = result.findViewById(R.id.fl_ad_foot);
                    holder.title = result.findViewById(R.id.tv_foot_type);
                    holder.animView = result.findViewById(R.id.item_gif_view);
                    // getSecretView reads the tile's views under these names: the lock badge
                    // (secret_item) takes the VIP background, the rest are hidden.
                    holder.gameRemark = holder.nameText;
                    holder.iconView = holder.icon;
                    holder.mAppStatus = holder.progressView;
                    holder.showIcon = holder.deleteIcon;
                    holder.wrap = holder.badge;
                    holder.node = holder.animView;
                    result.setTag(holder);
                }
                getSecretView((AdViewHolder) result.getTag(), i, result);
                break;
            }
            case 3:
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AdCcViewHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_grid, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    AdCcViewHolder holder = new AdCcViewHolder();
                    holder.container = result.findViewById(R.id.root);
                    holder.container.setLayoutParams(new AbsListView.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.title = result.findViewById(R.id.item_app_name);
                    holder.icon = result.findViewById(R.id.item_app_icon);
                    holder.badge = result.findViewById(R.id.hint_point);
                    holder.badge.setVisibility(View.GONE);
                    result.setTag(holder);
                }
                getLuckView((AdCcViewHolder) result.getTag(), result);
                break;
            // The fallback tile is inflated but not bound.
            case 5:
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof FolderItemHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_grid, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    FolderItemHolder holder = new FolderItemHolder();
                    holder.container = result.findViewById(R.id.root);
                    holder.container.setLayoutParams(new AbsListView.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.label = result.findViewById(R.id.item_app_name);
                    holder.icon = result.findViewById(R.id.item_app_icon);
                    result.setTag(holder);
                }
                break;
            case 4:
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AddHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_grid, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    AddHolder holder = new AddHolder();
                    holder.container = result.findViewById(R.id.root);
                    holder.container.setLayoutParams(new AbsListView.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.label = result.findViewById(R.id.item_app_name);
                    holder.icon = result.findViewById(R.id.item_app_icon);
                    result.setTag(holder);
                }
                getAddView((AddHolder) result.getTag(), result);
                break;
            case 8:
                Log.d("AppShortcutGridAdapter", "type = 8");
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ActivityIconHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_activity_icon, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    ActivityIconHolder holder = new ActivityIconHolder();
                    holder.root = result.findViewById(R.id.root_relative);
                    holder.root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.icon = result.findViewById(R.id.item_front);
                    holder.icon.setVisibility(View.GONE);
                    holder.badge = result.findViewById(R.id.iv_superscript);
                    holder.title = result.findViewById(R.id.tv_superscript);
                    holder.title.setVisibility(View.GONE);
                    holder.nameText = result.findViewById(R.id.item_app_name);
                    holder.deleteIcon = result.findViewById(R.id.item_app_icon);
                    holder.progressView = result.findViewById(R.id.circle_progress_view);
                    holder.badge2 = result.findViewById(R.id.hint_point);
                    holder.badge2.setVisibility(View.GONE);
                    holder.checkIcon = result.findViewById(R.id.delete_item);
                    result.setTag(holder);
                }
                parmInt = i - getItemViewStartIndexByType(8);
                getActivityIconView((ActivityIconHolder) result.getTag(), parmInt, result);
                break;
            case 13:
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof CcViewHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_shrink_icon, null);
                    CcViewHolder holder = new CcViewHolder();
                    holder.container = result.findViewById(R.id.root_relative);
                    holder.container.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.label = result.findViewById(R.id.item_app_name);
                    holder.appView = result.findViewById(R.id.item_app_icon);
                    result.setTag(holder);
                }
                getShrinkIconView((CcViewHolder) result.getTag());
                break;
            default:
                break;
        }
        // The item background is applied again on every call. Selected app tiles get the pressed
        // color and lose their fly badge.
        if(result !=null) {
            ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item, result, result.getContext());
            if (result.getTag() instanceof DeletableViewHolder) {
                boolean isSelected = ((DeletableViewHolder) result.getTag()).selected;
                if(isSelected){
                    ((DeletableViewHolder) result.getTag()).badge2.setVisibility(View.GONE);
                    result.setBackgroundColor(mContext.getResources().getColor(R.color.app_main_press_multiple));
                }
            }
        }
        // Inside the window the result is stored at index i when that slot exists, and appended
        // otherwise. An appended view lands at index i only when positions are first seen in
        // ascending order.
        if (isCached) {
            if (cacheView != null) {
                mCacheViewList.set(i, result);
            } else {
                mCacheViewList.add(result);
            }

            if (cacheViewType != -1) {
                mCacheTypeList.set(i, viewType);
            } else {
                mCacheTypeList.add(viewType);
            }
        }

        return result;
    }

    /**
     * Drops queued dismiss messages (16 and 17) and closes the launch window.
     */
    public void onStop() {
        Log.d("AppShortcutGridAdapter", "onStop");
        if (mHandler != null) {
            mHandler.removeMessages(16);
            mHandler.removeMessages(17);
        }
        LaunchWindowManager.getInstance().dismissDialog();
    }

    /**
     * These share values with ANIM_CALLBACK, LAST_USE_ANIM and MSG_START_LAST_APP, so messages
     * sent under these names run those cases of handleMessage.
     */
    private static final int MSG_PLAY_REC_ICON_AIM = 3;
    private static final int MSG_START_LAST_USE_ANIM = 4;
    private static final int MSG_INSTALLED_ANIM = 5;

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Acts only on a change from installing to not installing. With the animation running it sends
     * code 5, which handleMessage runs as MSG_START_LAST_APP; otherwise it stops the animation.
     */
    public void setInstallingLastUseItem(boolean installingLastUseItem) {
        if (mInstallingLastUseItem && iconAnimation.isRunning() && !installingLastUseItem) {
            // 最后使用的应用安装完毕进行的动效
            mHandler.removeMessages(MSG_INSTALLED_ANIM);
            mHandler.sendEmptyMessage(MSG_INSTALLED_ANIM);
        } else if (mInstallingLastUseItem && !installingLastUseItem) {
            // 停止正在安装时的动效
            iconAnimation.setRunning(false);
            iconAnimation.stop();
        }
        mInstallingLastUseItem = installingLastUseItem;
    }

    /**
     * Returns true only if the shared popup was showing and has now been dismissed.
     */
    public boolean dismissPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            return true;
        }
        return false;

    }

    /**
     * Sets the default icon as background, scaled to the w_app size and rounded with round_radius;
     * if the rounded bitmap is null the unscaled drawable is used.
     */
    private void getdefaultIcon(ImageView icon) {
        Drawable drawable = mContext.getResources().getDrawable(com.mibelor.dualaid.R.drawable.default_icon);
        if (icon != null) {
            Bitmap bitmap = GameUtil.drawableToBitmap(drawable);
            int widht = ResourceUtil2.getDimensionPixel(mContext, R.dimen.w_app);
            bitmap = NotchUtil.scalBitmap(mContext, bitmap, (float) widht, (float) widht);

            int radius = ResourceUtil2.getDimensionPixel(mContext, R.dimen.round_radius);
            bitmap = NotchUtil.drawableToRoundBitmap(bitmap, radius, radius);

            Drawable bitmapDrawable;
            if (bitmap != null) {
                bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            } else {
                bitmapDrawable = drawable;
            }

            com.mibelor.dualaid.ViewUtil.setBackground(icon, bitmapDrawable);
        }
    }

    /**
     * Works out the tapped ad's child index from the end of the grid. add is 1 when the last
     * offline entry is the try-luck type "2". For example, a count of 20, add 1, 3 ads and pos 0
     * give 20-1-1-3+0 = 15, and the fragment is told offline index size-1-3+0. The child at that
     * index must hold an AdViewHolder.
     */
    public void onClikenativeListAdItem(NativeListAvd ad, int pos, ViewGroup container) {
        int index;
        int add = 0;
        if (offLineData != null) {
            AppInfo info = offLineData.get(offLineData.size() - 1);
            if (info != null && info.getAdt() != null) {
                if (info.getAdt().equals("2")) {
                    add = 1;
                }
            }
        }
        index = getCount() - 1 - add - ad.getCount() + pos;
        mFragment.onNativeAdClicked(Integer.valueOf(offLineData.size() - add - ad.getCount() + pos));
        AdViewHolder holder = (AdViewHolder) container.getChildAt(index).getTag();
        holder.deleteIcon.setVisibility(View.GONE);

    }

    /**
     * Finds the package's AppInfo through InitialData (user 0), sets up the launch animation, and
     * starts the game with an ad; an unknown package does nothing.
     */
    private void toStart(String packageName) {
        Log.d(TAG, "toStart: packageName = " + packageName);
        AppInfo info = InitialData.getInstance(mContext).getAppInfo(-1, 0, packageName);
        if (info != null) {
            checkAnimation(info, null);
            startGame(info);
        }
    }

    /**
     * Wraps the icon and passes it through GameUtil.loadAppIcon for this app's package and uid.
     */
    private BitmapDrawable getRoundImage(AppInfo info, Bitmap icon) {
        // 图片需要先处理圆角半径
        BitmapDrawable drawable = new BitmapDrawable(icon);
        Bitmap roundBitmapScale = GameUtil.loadAppIcon(mContext, drawable, info.getAppPackageName(), info.getUid());
        return new BitmapDrawable(roundBitmapScale);
    }

    /**
     * Within 29 minutes of the last unblock, the user chooses between continuing (tag 1) and a new
     * account; for example, 10 minutes ago gives the choice. Otherwise a new unblock starts at
     * once. context must be a MainActivity and a FragmentActivity.
     */
    private void showAccountUnblockDialog(Context context) {
        AccountUnblockDialog dialog = new AccountUnblockDialog();
        dialog.setLoginListener(new AccountUnblockDialog.OnLoginClickedListener() {
            @Override
            public void onLoginClicked() {
                long unblocked = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L);
                if (unblocked > 0L && Math.abs(System.currentTimeMillis() - unblocked) < 29 * 60 * 1000) {
                    ArrayList<AITD.ChoiceItem> options = new ArrayList<>();
                    options.add(new AITD.ChoiceItem(context.getResources().getString(R.string.continue_unblock), null, 1, true));
                    options.add(new AITD.ChoiceItem(context.getResources().getString(R.string.new_acount_unblock), null,2, false));
                    UnblockDialog d = new UnblockDialog(context, options);
                    d.setListener(new UnblockDialog.OnUnblockListener() {
                        @Override
                        public void onConfirm(AITD.ChoiceItem selectedItem) {
                            Log.d(TAG, "onItemClicked: " + selectedItem.getTag() + ", " + selectedItem.getText());
                            if (selectedItem.getTag() == 1) {
                                ((MainActivity) context).getMainFragment().continueUnblock();
                            } else {
                                ((MainActivity) context).getMainFragment().startUnblock(true);
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onClose() {
                            Log.d(TAG, "onCloseClicked: ");
                        }

                        @Override
                        public void onBackPressed() {
                            Log.d(TAG, "onKeyBack: ");
                        }
                    }).show();

                } else {
                    ((MainActivity) context).getMainFragment().startUnblock(true);
                    dialog.dismiss();
                }
            }
        });
        dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "accountUnblockDialog");
    }

    /**
     * Shows the launch animation window. It is dismissed after 5 minutes while the package is
     * installing, or after 100 seconds otherwise. The previous dismissal is cancelled first, so
     * only the latest timer stays pending.
     */
    private void LaunchAnimationForApp(AppInfo info, View v, boolean isOverLay) {
        Log.d(TAG, "LaunchAnimationForApp: " + info);
        LaunchWindowManager.getInstance().setLaunchInfo(info).setLaunchStatus(true).setFloatWindow(isOverLay).setDialogFlag(isPrivate).setAnchorView(v).showAppAnimationDialog(mContext, false);
        mHandler.removeCallbacks(mRemoveAniRunnable);
        mRemoveAniRunnable = () -> LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog();
        if (InstallChecker.isInstalling(info.getAppPackageName())) {
            mHandler.postDelayed(mRemoveAniRunnable, TimeUnit.MINUTES.toMillis(5));
        } else {
            mHandler.postDelayed(mRemoveAniRunnable, TimeUnit.SECONDS.toMillis(100));
        }
    }

    /**
     * 启动动画
     */
    private void checkAnimation(AppInfo info, View view) {
        // When ads are on and the app is not already known, an expected ad that is not ready yet
        // means no animation now. An unsafe app with overlay permission gets the overlay window;
        // otherwise the plain window shows when no ad is expected or the ad is ready.
        boolean open = GameUtil.isAdEnabled();
        boolean hasAdvert = false;
        if (open && !ExistingAppChecker.getInstance().isExisting(mContext, info)) {
            hasAdvert = PlatformSdk.getInstance().hasAdvert(mContext, info.getAppPackageName());
        }
        // 有广告且贴片广告未就绪时不处理
        if (open && hasAdvert && !adTimeIsOk) {
            return;
        }

        boolean hasFloatPermission = LaunchWindowManager.getInstance().hasFloatPermission(mContext);
        if ((!info.getSafe() && hasFloatPermission && !adTimeIsOk)) {
            LaunchAnimationForApp(info, view, true);
        } else {
            if (!hasAdvert || adTimeIsOk) {
                LaunchAnimationForApp(info, view, false);
            }
        }
    }

    /**
     * Sends code 3, which handleMessage runs as ANIM_CALLBACK. The values go into a Bundle, so
     * msg.arg1 and arg2 stay 0: the result is success with no broadcast, followed by the launch
     * check for a null package.
     */
    public void stopRecAnim() {
        mHandler.removeMessages(MSG_PLAY_REC_ICON_AIM);
        Message msg = mHandler.obtainMessage(MSG_PLAY_REC_ICON_AIM);
        Bundle bundle = new Bundle();
        bundle.putInt("arg1", 0);
        bundle.putInt("arg2", mDestroyed && GameUtil.shouldStopRecAnim() ? 1 : 0);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

    }

    /**
     * Has no effect; callers still set isAnima after calling it.
     */
    private void flip(View from) {
    }

    /**
     * Records the Cc entry's name as clicked and hides the corner badge on the child at the
     * section start + pos + 1; a missing child or a different holder is skipped.
     */
    public void onClikenativeListAdCcItem(NativeListAvd ad, int pos, ViewGroup container) {
        if (offLineDataCc == null || pos >= offLineDataCc.size()) {
            return;
        }
        addClickOfflineCcName(offLineDataCc.get(pos).getAppName());
        int index = getItemViewStartIndexByType(7) + pos + 1;
        Log.v(TAG, "index1 :" + index + "  appname:" + offLineDataCc.get(pos).getAppName());
        View item = container.getChildAt(index);
        if (item == null) {
            return;
        }
        AdViewHolder holder;
        Object tag = item.getTag();
        if (tag instanceof AdViewHolder) {
            holder = (AdViewHolder) tag;
        } else {
            holder = null;
        }
        if (holder == null) {
            return;
        }
        holder.deleteIcon.setVisibility(View.GONE);
    }


    public void sendClickAddRecomApp() {
        Log.d(TAG, "ANIM_CALLBACK");
        Intent intent = new Intent(packageName + ".action.switch.button");
        // behavior 4 is the value the receiver of the switch.button action is given for this
        // event.
        intent.putExtra("behavior", 0x04);
        mContext.sendBroadcast(intent);
    }

    public void onProgress(NativeListAvd ad, int pos, GridView container, int progress) {
        if (offLineDataCc == null || offLineDataCc.size() <= pos) {
            return;
        }
        // The Cc row's adapter position is the type-7 start plus pos; subtracting the first
        // visible position turns it into a visible-child index.
        int index = getItemViewStartIndexByType(7) + pos - container.getFirstVisiblePosition();
        View item = container.getChildAt(index);
        // As in the click handler, a row that is not on screen or holds another view is skipped.
        if (item == null || !(item.getTag() instanceof AdViewHolder)) {
            return;
        }
        AdViewHolder holder = (AdViewHolder) item.getTag();
        holder.progressView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pb3));
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressView.setProgress(progress);
    }

    /**
     * Runs only when the animator allows it; sends code 4, which handleMessage runs as
     * LAST_USE_ANIM, after removing any earlier one so only one stays pending.
     */
    public void lastUseItemAnimation() {
        if (iconAnimation.canPlay()) {
            AnimationFlags.lastUseAnimStarted = true;
            mHandler.removeMessages(MSG_START_LAST_USE_ANIM);
            Message message = mHandler.obtainMessage(MSG_START_LAST_USE_ANIM);
            mHandler.sendMessage(message);
        }
    }

    /**
     * Has no effect.
     */
    public void onStart(){}}
