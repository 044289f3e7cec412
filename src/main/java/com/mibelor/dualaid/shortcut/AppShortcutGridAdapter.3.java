package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.alone.AloneManager;
import com.android.app.mirror.MirrorManager;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.app.util.resource.BackgroundUtil;
import com.android.pkg.PackageQuery;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.app.platforms.ASM;
import com.mibelor.dualaid.interstitial.FolderPreviewView;
import com.mibelor.dualaid.interstitial.IconFlyAnimator;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.PackageInfoUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import java.io.File;
import java.util.List;

/**
 * 主页面应用列表adapter
 */
public class AppShortcutGridAdapter extends BaseGridAdapter {

    private static final String TAG = "AppShortcutGridAdapter";

    private static final long INVALID_CLICK_DELAY = 800;

    public boolean isPrivate;

    public boolean isDeleState;

    public boolean needAddPriv;

    private final Handler mHandler;

    private long[] useViewDoubleClick = {0, 0};
    private View mLastUserView;
    private IconAnimator iconAnimation;
    private CustomPopupWindow mCustomPopupWindow;
    private List mAppList;
    protected Context mContext;
    private ASM mStartupManager;

    public List<AppInfo> waitAppList;

    private class ItemViewHolder {
        RelativeLayout layout;
        ImageView iconView;
        ImageView iconCover;
        TextView nameView;
        ImageView tagView;
        ImageView markView;
        ImageView countView;
        TextView descView;
        ItemStatusView statusView;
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
        ItemStatusView statusView;
        TextView progressText;
        ItemTaskInfo taskInfo;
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

    private class DeletableViewHolder {
        RelativeLayout layout;
        ImageView iconView;
        ImageView iconCover;
        ImageView coverView;
        TextView nameView;
        ImageView addView;
        ImageView markView;
        ImageView countView;
        boolean preToList;
    }


    /**
     * The badge bitmap is composed off the main thread, and every view change is posted through
     * mHandler. A count of zero or less hides the badge instead of drawing it.
     */
    private void refreshItemCounts(BitmapDrawable bd, ImageView imageView, AppInfo appInfo) {
        ThreadUtil.runInBackground(() -> {
            if (null != imageView) {
                if(appInfo.count > 0) {
                    Bitmap bitmap = GameUtil.drawCountBadge(GameUtil.getCountBase(mContext, bd,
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

    private void getUseView(DeletableViewHolder vh, final int position, View view) {
        AppInfo appInfo = (AppInfo) getItem(position);
        boolean animLastUseItem = iconAnimation.isAnimLastUseItem();
        if (animLastUseItem) {
            // The "last used" item is the final entry of mAppList when needAddPriv is false (index
            // size - 1), and index size when it is true. This item is only chosen when nothing is
            // waiting to install and it is not itself waiting.
            int last = !needAddPriv ? 1 : 0;
            if ((waitAppList != null && waitAppList.size() != 0) ||
                    (position != mAppList.size() - last
                            || appInfo.getWaitInstall() != 0)) {
                // While apps are waiting, the animated view is the row whose package equals the
                // first waiting entry, not the last position.
                if (waitAppList != null && waitAppList.size() > 0
                        && appInfo.getAppPackageName().equals(waitAppList.get(0).getAppPackageName())) {
                    mLastUserView = view;
                }
            } else {
                mLastUserView = view;
            }
        }

        Log.d(TAG, "getUseView: animLastUseItem=" + animLastUseItem + ", " + mLastUserView + ", " + position + ", " + appInfo.getAppPackageName());
        TextView appName = vh.nameView;

        if (needAddPriv) {
            vh.addView.setVisibility(View.VISIBLE);
        }

        RelativeLayout relativeLayout = vh.layout;
        ImageView appIcon = vh.iconView;
        ImageView flyView = vh.addView;
        ImageView delView = vh.markView;
        ImageView deleteView = vh.countView;

        // The install check controls the visibility of markView. It does not decide whether the
        // click can launch.
        boolean isInstalled = ASM.isInstalled(mContext, appInfo);

        delView.setImageResource(R.drawable.fu3);

        int defaultIcon = R.drawable.i7;
        // Install type 1 uses a different base drawable for composeIcon than the others.
        if (appInfo.getAppInstallType() == 1) {
            defaultIcon = R.drawable.i_;
        }
        delView.setVisibility(isInstalled ? View.VISIBLE : View.GONE);
        appIcon.setVisibility(View.VISIBLE);
        if (appInfo.getWaitInstall() == 1) {
            appName.setText(R.string.waitting_install);
        } else {
            String name = appInfo.getAppName();
            // The independent-app suffix is only added outside the multi-app build, with mirroring
            // enabled, when mirroring applies to this package, and only for install type 1.
            if (!DualaidApkInfoUser.isMultiApp() && GlobalConfig.isMirrorEnabled(mContext)) {
                if (GlobalConfig.isMirrorForAll(mContext) || TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                    if (appInfo.getAppInstallType() == 1) {
                        name = name + mContext.getString(R.string.app_independent);
                    }
                }
            }
            appName.setText(name);
        }

        Bitmap bitmap = appInfo.getAppIcon();
        String path = appInfo.getAppIconPath();
        // Icon lookup order: the icon on AppInfo, then the IconLoader cache keyed by package +
        // uid, then NotchUtil by name, then Glide.
        if (bitmap == null) {
            bitmap = IconLoader.getInstance(mContext).getIcon(appInfo.getAppPackageName() + appInfo.getUid());
        }

        // When no bitmap is cached, path must be non-null here. A value without a file separator
        // is treated as a name for NotchUtil rather than as a file.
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
            bitmap = DensityUtil2.composeIcon(mContext, bitmap, icon, appInfo.getUid(), Color.parseColor("#ffffff"));
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
            refreshItemCounts(drawable, deleteView, appInfo);
            BackgroundUtil.setBgDrawable(appIcon, drawable, "localImageView");
        } else {
            String name = PackageInfoUtil.getIconName(appInfo.getAppPackageName());
            GlideUtil.setUseAppIconAsRoundBackground(mContext, appInfo, appIcon, name, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                    Bitmap bitmap1 = DensityUtil2.composeIcon(mContext, bitmap, icon, appInfo.getUid(), Color.parseColor("#ffffff"));
                    BitmapDrawable drawable = new BitmapDrawable(mContext.getResources(), bitmap1);
                    BackgroundUtil.setBgDrawable(appIcon, drawable, "localImageView");
                    LogUtil.debug(TAG, "onLoadingComplete: " + appInfo.count);
                    // The composed icon is stored on AppInfo on the main thread, so later binds
                    // take the cached branch above.
                    ThreadUtil.runOnMainThread(() -> setIcon(appInfo, bitmap1, drawable, deleteView));

                }

                private void setIcon(AppInfo appInfo, Bitmap bitmap1, BitmapDrawable drawable1, ImageView deleteView) {
                    appInfo.setIcon(bitmap1);
                    refreshItemCounts(drawable1, deleteView, appInfo);
                }

                @Override
                public void onLoadingFailed() {
                    // When Glide fails, the icon is read from the APK and cached under the icon
                    // path. Without it, only the two named packages get a fixed drawable, and
                    // other apps keep whatever background the view already had.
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


                private void setApkIcon(AppInfo appInfo, Bitmap bitmapFromApk, ImageView appIcon, ImageView deleteView) {
                    appInfo.setIcon(bitmapFromApk);
                    IconLoader.getInstance(mContext).putIcon(appInfo.getIconPath(), bitmapFromApk);
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmapFromApk);
                    appIcon.setBackground(bitmapDrawable);
                    refreshItemCounts(bitmapDrawable, deleteView, appInfo);
                }
            });

            // No drawable exists yet on this path, so the badge below is built from a null base.
            // The Glide callbacks rebuild the badge once an icon arrives.
            drawable = null;
        }

        if(deleteView != null){
            if( appInfo.count > 0) {
                Bitmap bitmap2 = GameUtil.drawCountBadge(GameUtil.toCountBase(drawable, appInfo.getAppPackageName(), appInfo.getUid()), appInfo.count, mContext);
                BackgroundUtil.setBgDrawable(deleteView, new BitmapDrawable(bitmap2), "");
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.GONE);
            }
        }

        // preToList is read at bind time, so a click uses the holder's state from the last bind,
        // not its current state.
        boolean preToList = vh.preToList;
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
                        // The launching flag is set only for apps not already running, so bringing
                        // a running app forward does not mark it as launching.
                        if (!PlatformSdk.getInstance().isAppRunning(mContext, appInfo.getAppPackageName())) {
                            mStartupManager.setLaunching(appInfo, true);
                        }

                        // startActivity runs asynchronously. The report sits in finally so a
                        // thrown launch is still reported, with the failure status it started
                        // with.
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
                        // With no launch intent for the package, the mirror package's launcher is
                        // tried instead. If that is also missing, nothing happens.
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

            // The click guard keeps one pair of timestamps for the whole adapter, not one per
            // item, so a tap on any icon within 800 ms of the previous tap on any other icon is
            // rejected. The new time is stored before the check, even for rejected taps. Example:
            // taps at 1000, 1500 and 2100 ms are all rejected after the first, because each gap
            // (500, 600) is under 800. The very first tap compares against 0, so it always passes.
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
            if (preToList) {
                iconFlyAnimator.pending = false;
                appInfo.setPreToList(false);
                // The broadcast reports STATE_FAILED for this uid and package before the icon
                // flies back to the list.
                Intent intent = new Intent(mContext.getPackageName() + VersionManager.ACTION_SUFFIX);
                intent.putExtra("type", VersionManager.STATE_FAILED);
                intent.putExtra("user", appInfo.getUid());
                intent.putExtra("pkg", appInfo.getAppPackageName());
                mContext.sendBroadcast(intent);
                iconFlyAnimator.flyToList(mContext, relativeLayout, flyView);
                // Any pending message 9 is removed before a new one is queued, so rapid
                // fly-to-list taps leave only one message, firing 500 ms after the last tap.
                mHandler.removeMessages(9);

                Message message = mHandler.obtainMessage(9);
                mHandler.sendMessageDelayed(message, 500);
                return;
            }
            Log.d(TAG, "isPrivate = " + isPrivate);
            // A waitInstall value of 1 or 2 stops the launch with its own toast and report status.
            // Any other value falls through.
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
            // The busy check only blocks launches when nothing is waiting to install. With a
            // non-empty waiting list, the click goes on.
            if ((waitAppList == null || waitAppList.isEmpty()) && BusyChecker.isBusy(mContext)) {
                return;
            }

            ASM.recordClick(mContext, appInfo);

            int type = appInfo.getAppInstallType();
            String typeString = AloneManager.instance.getTypeName(type);

            BiReport.builder().putKey("da_pkg", appInfo.getAppPackageName())
                    .putKey("da_uid", appInfo.getUid())
                    .putKey("da_launch_status", "\u70b9\u51fb\u542f\u52a8")
                    .putKey("da_app_type", typeString)
                    .putKey("da_launch_position", "\u4e3b\u754c\u9762ICON")
                    .apply("da_launch_app");

            if (TextUtils.equals("com.mm.tencent.unblock", appInfo.getAppPackageName())) {
                showAccountUnblockDialog(mContext);
                return;
            }

            if (GlobalConfig.isMirrorForAll(mContext) || TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm")) {
                Log.d(TAG, "getUseView: getAppInstallType=" + type);
                // The launch runs directly when mirroring is disabled or the install type is
                // known. Type -1 with mirroring enabled goes through checkMirror first.
                if (!GlobalConfig.isMirrorEnabled(mContext) || type != -1) {
                    // Types -1 and 0 take the normal launch path. Type 1 goes through the mirror
                    // or ad launch. Any other type does nothing here.
                    if (type == -1 || type == 0) {
                        SpecialAppDialogUtil.checkBeforeLaunch(mContext, appInfo,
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
                                    // The ad launch is used only outside private mode. Private
                                    // mode always starts through MirrorManager.
                                    if (fromAd && !isPrivate) {
                                        ASM.launchApp(mContext, appInfo, false);
                                    } else {
                                        MirrorManager.INSTANCE.startApp(mContext, appInfo);
                                    }
                                });
                    }
                } else { // 应用未安装时先经镜像处理
                    // The package lookup happens before checkMirror, so da_install_status reflects
                    // the state before any install it triggers.
                    PackageInfo packageInfo = PackageQuery.getPackageInfo(mContext, appInfo.getAppPackageName(), true);
                    // The refresh broadcast is sent whatever the result. Result 0 launches
                    // normally, 1 opens the producer screen, and any other value only refreshes.
                    MirrorManager.INSTANCE.checkMirror(mContext, appInfo, installResult -> {
                        Intent intent1 = new Intent(mContext.getPackageName() + ".action.refresh.app");
                        mContext.sendBroadcast(intent1);
                        if (installResult == 0) {
                            SpecialAppDialogUtil.checkBeforeLaunch(mContext, appInfo,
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
                SpecialAppDialogUtil.checkBeforeLaunch(mContext, appInfo,
                        () -> handleAppIconOnClick(v, appInfo));
            }
        });

        ImageView coverIcon = vh.coverView;

        // Views are recycled, so the cover is set or hidden on every bind rather than only when it
        // is needed.
        if (AnimationFlags.animationType == 0 || AnimationFlags.animationType == -2) {
            coverIcon.setImageResource(R.drawable.wx6);
            coverIcon.setVisibility(View.VISIBLE);
        } else {
            coverIcon.setVisibility(View.GONE);
        }

        // Both branches reset the cover and the animations, so a recycled view leaves delete mode
        // without a leftover shake.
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

        view.setLongClickable(true);
        view.setOnLongClickListener(v -> {
            // Long press is consumed and ignored in the multi-app build, in delete mode and while
            // busy.
            if (DualaidApkInfoUser.isMultiApp()) {
                return true;
            }
            if (isDeleState) {
                ToastUtil.showToast(mContext, R.string.delete_status_hint,
                        ToastUtil.duration);
                return true;
            }
            if (BusyChecker.isBusy(mContext)) {
                return true;
            }
            boolean hasWechat = false;
            // For the unblock entry, a long press is left unconsumed when com.tencent.mm is also
            // in the list, so no popup or delete mode starts from it.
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
            // In private mode a long press switches the whole adapter into delete mode and rebinds
            // every item. Otherwise it opens the popup for this one item.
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

}
