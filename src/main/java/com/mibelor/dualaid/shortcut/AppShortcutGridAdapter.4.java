package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.app.content.avds.NativeListAvd;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.interstitial.IconFlyAnimator;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MainActivity;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AppConfigChecker;
import com.galtenor.kxqp.util.GlideUtil;
import java.io.File;
import java.util.List;

/**
 * 应用图标网格的适配器
 */
public class AppShortcutGridAdapter extends BaseAppGridAdapter {
    protected Context mContext;
    public static boolean isClicked = false;
    boolean hasClicked;

    public boolean isPrivate;
    public boolean isDeleState;
    private List mAppList;
    private List<AppInfo> offLineData;
    private NativeListAvd nativeListAd;
    //图标动画
    private IconAnimator iconAnimation;
    private Intent offLineIntent;
    private AppInfo offLineAppInfo;
    private int offLineDstatus;

    private int viewHeght;

    private int iconAdIdnex;

    private final Handler mHandler;

    private long[] antiDoubleClick;

    private class ActivityIconHolder {
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        ImageView badge2;
        TextView title;
        ImageView badgeIcon;
    }

    private class AdViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        FrameLayout frame;
        TextView title;
        ImageView deleteIcon;
        AppStatusView progressView;
        TextView nameText;
        AnimatedGifView animView;
        int position;
    }

    private class AddHolder {
        LinearLayout container;
        ImageView icon;
        TextView label;
    }

    private class AppViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView title;
        ImageView deleteIcon;
        ImageView checkIcon;
        ImageView badge2;
        TextView nameText;
        AppStatusView progressView;
    }

    private class DeletableViewHolder {
        RelativeLayout root;
        ImageView checkIcon;
        ImageView deleteIcon;
        ImageView icon;
        TextView title;
        ImageView badge;
        ImageView badge2;
        ImageView cover2;
        boolean selected;
    }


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
        isClicked = true;

        if (mContext != null) {
            // The time of the last icon click is stored for use elsewhere in the app.
            SharedPreferences launchTem = mContext.getSharedPreferences("isClickTime", mContext.MODE_PRIVATE);
            SharedPreferences.Editor edit = launchTem.edit();
            edit.putLong("clickTime", System.currentTimeMillis());
            edit.apply();
        }
        // In delete mode a tap deletes only in private mode. Otherwise it does nothing, and the
        // app is not started.
        if (isDeleState) {
            if (isPrivate) {
                PrivateAppDeleter private2 = new PrivateAppDeleter();
                List<AppInfo> appInfos = getAppInfoList();
                private2.setup(mContext, this, appInfos, offLineData);
                private2.confirmDelete(appInfo);
            }
        } else {
            // Private apps skip the launch guard. For other apps, the guard's callback can remove
            // the item and refresh the grid.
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
        if (mContext == null) {
            return;
        }
        SharedPreferences mShared = mContext.getSharedPreferences("pkgUpdateInfo", mContext.MODE_PRIVATE);
        boolean isUpdate = mShared.getBoolean(appInfo.getAppPackageName(), false);
        if (isUpdate) {
            long updateTime = mShared.getLong("updateTime", 0);
            long time = System.currentTimeMillis() - updateTime;
            // This is the absolute gap, so an update time up to one minute in the future also
            // greys the icon. A missing update time reads as 0, which gives a gap far over a
            // minute, so no grey is applied.
            if (Math.abs(time) < 60 * 1000 * 1) {
                drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    private void getAddView(final AddHolder cell, final View convertView) {
        cell.icon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.gq1));
        cell.label.setText(R.string.gamebox_add_text);
        Intent intent = new Intent(mContext, AddGameActivity.class);
        PackageManager pm = mContext.getPackageManager();
        // If nothing resolves the add screen, the add cell is hidden instead of offering a tap
        // that cannot open anything.
        ResolveInfo app = pm.resolveActivity(intent, PackageManager.GET_RESOLVED_FILTER);
        if (app == null) {
            Log.d("AppShortcutGridAdapter", "getView AddGameActivity is not exist");
            convertView.setVisibility(View.GONE);
        }
        //去除添加图标的长按效果
        cell.container.setLongClickable(true);
        // The long press is consumed so the add cell shows no long-press effect.
        cell.container.setOnLongClickListener(v -> true);

        convertView.setOnClickListener(v -> {
            isClicked = true;
            // The previous click time is shifted into slot 0 before the new one is stored, so a
            // second tap within 300 ms of the last is dropped. The same array is shared with the
            // ad cells, so taps on different cells also count against each other.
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
            BiReport.builder().clickView(((PageNameProvider) mContext).getPageName(), ((PageNameProvider) mContext).getPageName() + "-ICON-添加");
            // The click is reported before the busy check, so a tap ignored as busy is still
            // reported.
            if (BusyChecker.isBusy(mContext)) return;
            // 开启双开应用后，主界面点了添加时，跳转到添加界面
            if (DualaidApkInfoUser.isMultiApp()) {
                com.android.app.alone.ipc.IpcHelper.sendToActivity(mContext, MainActivity.class.getName(), ".action.to.add.ui");
                return;
            }
            // While in edit mode, tapping the add cell only leaves edit mode; it does not open the
            // add screen.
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
            // The add screen opens only after the permission is granted. A denial shows a message
            // instead.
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
        // The cell height is measured only once, while the stored value is still -1.
        if (viewHeght == -1) {
            convertView.measure(0, 0);
            viewHeght = convertView.getMeasuredHeight();
        }
    }

    private void getAdvView(final AdViewHolder cell, final int position, final View convertView) {
        // Binding position 0 starts a new pass over the grid, so the ad counter is reset here.
        // Each type "1" cell then raises it, giving the first such cell index 0.
        if (position == 0) {
            iconAdIdnex = -1;
        }

        ImageView icon;
        AnimatedGifView animView;

        if (offLineData != null && offLineData.size() > 0) {
            // The flip animation runs once per item, because the flag is set right after it
            // starts.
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
            icon.setTag(null);
            final ImageView deleteIcon = cell.deleteIcon;
            cell.badge.setVisibility(View.GONE);

            final AppInfo appInfo = offLineData.get(position);
            String adt = appInfo.getAdt();
            // Type "1" items return here, before the badge, click and long-press setup below.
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
            // The title frame is shown only for a valid resource id. It is hidden again when the
            // global switch is off.
            if (cell.frame != null && cell.title != null && res > 0) {
                cell.frame.setVisibility(View.VISIBLE);
                cell.title.setText(res);

                if (!GlobalConfig.isSwitchOn(mContext)) {
                    cell.frame.setVisibility(View.GONE);
                }
            }

            // For type "0" the title is always set to the download text, replacing the one chosen
            // above, whatever the switch state.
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
                if (progressView != null) {
                    int status = offLineData.get(position).getDownloadStatus();
                    // The progress view is shown only for download statuses 2, 4 and 6. Every
                    // other status hides it.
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
            // This is reset on every bind, so each rebind allows one snapshot swap again.
            hasClicked = false;

            boolean hasIcon = false;

            if (position >= 0 && position < offLineData.size()) {
                iconPath = offLineData.get(position).getIconPath();
                iconBitMap = offLineData.get(position).getAppIcon();

                iconPath1 = offLineData.get(position).iconPath1;
                iconBitMap1 = offLineData.get(position).appIcon1;

                // The alternative icon wins only while checkNeedReplaceIcon holds. In that case
                // hasIcon stays false, so a later click does not swap icons again.
                if (!TextUtils.isEmpty(iconPath1) && checkNeedReplaceIcon()) {
                    showIconView(icon, iconPath1, iconBitMap1);
                } else {
                    // Only local gif paths are played in the animated view. Remote gifs and other
                    // paths go through the normal image view.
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
                        int giftDrawable = com.galtenor.kxqp.util.ResourceIdUtil.getIdOfString(mContext, "icn_gift");
                        if (giftDrawable > 0) {
                            icon.setBackgroundDrawable(mContext.getResources().getDrawable(giftDrawable));
                        }
                    } else if (adt.equals("0")) {
                        //下载
                        icon.setBackgroundDrawable(null);
                    }

                    // 动态广告设置广告条目
                    if (adt.equals("1")) {
                        // The counter starts at -1 for each pass, so after this increment it is
                        // never below 0.
                        iconAdIdnex++;
                        if (iconAdIdnex > -1) {
                            if (nativeListAd != null) {
                                nativeListAd.registerForViewInteraction(convertView, null, offLineData.get(position).advIconIndex);
                            }
                        }
                    }
                }
            }

            convertView.setLongClickable(true);
            convertView.setOnLongClickListener(v -> {
                // The listener keeps the position it was bound with, but the list can shrink
                // before the press arrives. An index past the end is ignored, and the press is
                // still consumed.
                if (position >= offLineData.size()) {
                    return true;
                }
                AppInfo appInfo1 = offLineData.get(position);
                // A long press uninstalls type "0" items and removes the link for type "3" items.
                // Other types only consume the press.
                if (appInfo1 != null && appInfo1.getAdt() != null && appInfo1.getAdt().equals("0")) {
                    uninstallApp(offLineData.get(position));
                }
                if (appInfo1 != null && appInfo1.getAdt() != null && appInfo1.getAdt().equals("3")) {
                    uninstallIconLink(offLineData.get(position));
                }
                return true;
            });
            final boolean hasIconSnapshot = hasIcon;
            final String clickIconPath = iconPath1;
            final Bitmap clickBitmap = iconBitMap1;

            convertView.setOnClickListener(v -> {

                if (BusyChecker.isBusy(mContext)) {
                    return;
                }
                // This shares the 300 ms window and the same two-slot array with the add cell. The
                // busy check above runs first, so a tap rejected as busy never updates the
                // timestamps.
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
                // This is the same stale-position guard as the long press. Refreshing rebinds the
                // cells against the current list.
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
                    if (proic != null && proic.length() > 0) {
                        String externalPath = Environment.getExternalStorageDirectory().getPath();
                        String filePath = externalPath + "/proic";
                        // Only the part from the last slash on is kept. For example, "a/b/x.png"
                        // becomes "<external>/proic/x.png", and a bare "x.png" gets the slash
                        // added.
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

                    // An empty or missing flag counts as 0. A non-numeric flag throws
                    // NumberFormatException inside the click handler.
                    final int flag = offLineAppInfo.getFlag() != null && offLineAppInfo.getFlag().length() > 0 ? Integer.parseInt(offLineAppInfo.getFlag()) : 0;

                    File gameFile = new File(gameApkPath);

                    // The animated launch is used only when the game file exists, its status is 1,
                    // its play time is not negative and its game type is "1". Everything else
                    // starts the app at once.
                    if (gameFile.exists() && offLineDstatus == 1
                            && offLineAppInfo.getPlayTime() >= 0 && String.valueOf(1).equals(offLineAppInfo.getGameType())) {
                        IconFlyAnimator.getInstance();
                        if (LaunchWindowManager.getInstance().isEnabled(mContext)) {
                            LaunchWindowManager.getInstance().setAnimated(true).setAnchorView(v);
                        } else {
                            iconAnimation.play(offLineAppInfo, mContext, v);
                        }
                        //proic图片已存在时，延时800ms再启动
                        if (hasImg != 1) {
                            startApp(offLineAppInfo);
                        } else {
                            // Any pending delayed launch is dropped first, so only the latest
                            // tapped app is started when the 800 ms timer fires.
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
                    // A playing gif is paused and swapped back to the still icon before the link
                    // opens.
                    if (animView != null && animView.getVisibility() == View.VISIBLE) {
                        icon.setVisibility(View.VISIBLE);
                        animView.setPaused(true);
                        animView.setVisibility(View.GONE);
                    }
                    iconClick(deleteIcon, position, hasIconSnapshot, clickIconPath, icon, clickBitmap);
                }
            });
            // The proic image is fetched while binding as well, so it is usually already on disk
            // by the time the cell is tapped.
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

    private void showIconView(ImageView icon, String iconPath, Bitmap iconBitMap) {
        if (iconPath != null) {
            // The order is the cached bitmap for the path, then the bitmap carried by the item,
            // then loading by path. A null path leaves the view unchanged.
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

    private boolean checkNeedReplaceIcon() {
        if (mContext == null) {
            return false;
        }

        long clickTime = mContext.getSharedPreferences("adSwitcherTime",
                Context.MODE_PRIVATE).getLong("last_icon_click_time", 0);
        // A stored time of 0 or less means no snapshot click has been recorded, so the normal icon
        // is kept.
        if (clickTime <= 0) {
            return false;
        }
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. Within a day of the last snapshot click,
        // the alternative icon is shown.
        if (System.currentTimeMillis() - clickTime < 24 * 60 * 60 * 1000) {
            return true;
        }

        return false;
    }
}
