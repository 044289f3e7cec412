package com.mibelor.dualaid.shortcut;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.dualaid.CacheUtil;
import com.mibelor.dualaid.DownloadNotifier;
import com.mibelor.dualaid.DownloadState;
import com.mibelor.dualaid.DownloadTask;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.interstitial.FolderPreviewView;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ReportReceiver;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.PermissionCallback;
import java.io.File;
import java.util.List;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {

    protected Context mContext;
    private static final String TAG = "AppShortcutGridAdapter";
    private static final String ACTIVITY_ICON_SP_FILE = "activity_icon_sp_file";
    private List<NativeListAvd> nativeListAdCcList;
    private List<AppInfo> offLineDataCc;
    private List<AppInfo> activityIconList;
    private long[] antiDoubleClick;
    private String packageName;
    public boolean isVIP;
    public AppStatusView cpView;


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

            activityIconHolder.root.setOnClickListener((view1) -> {
                if (BusyChecker.isBusy(mContext)) {
                    return;
                }
                antiDoubleClick[0] = antiDoubleClick[1];
                antiDoubleClick[1] = System.currentTimeMillis();
                if ((antiDoubleClick[1] - antiDoubleClick[0]) < 1000) {
                    return;
                }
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
                if ("3".equals(type)) {
                    addClickActivityIconName(appInfo.getGameId());

                } else if ("4".equals(type)) {

                } else if ("6".equals(type)) {
                    if ("2".equals(appInfo.getSubType())) {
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

            if (appInfo.canLongClickRemove()) {
                activityIconHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                activityIconHolder.deleteIcon.setVisibility(View.GONE);
            }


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
                return false;
            });
        }
    }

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

    private void downloadApk(AppInfo appInfo, boolean autoInstall) {
        boolean checkPermission = PermissionHelper.checkPermission(mContext, new PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                downloadApk(appInfo, autoInstall);
            }

            @Override
            public void onPermissionDenied() {
            }
        });
        if (!checkPermission) return;

        final File file = new File(com.galtenor.kxqp.yingyongbao.ui.util.StoragePathUtil.getBasePath(packageName) + "apk",
                appInfo.getAppPackageName() + appInfo.appType + ".apk");
        boolean isExists = file.isFile();
        Log.d(TAG, file.getPath() + " is exist:" + isExists);
        long size = appInfo.fileSize;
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
            CacheUtil.sendIntent(mContext, broadcastIntent);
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
                    ReportReceiver.getInstance().reportDownload(mContext, task);
                    DownloadNotifier.notifyStatus(mContext, 2, task);

                    appInfo.setDownloadStatus(2);
                    DownloadState.setCurrentApp(appInfo);
                }
            }
        }
    }

    private class AppViewHolder {
        LinearLayout container;
        TextView title;
        ImageView icon;
        ImageView badge;
        ImageView badge2;
        ImageView deleteIcon;
    }

    private class FolderItemHolder {
        LinearLayout container;
        TextView label;
        ImageView icon;
    }

    private class AddHolder {
        LinearLayout container;
        TextView label;
        ImageView icon;
    }

    private class AdCcViewHolder {
        LinearLayout container;
        TextView title;
        ImageView icon;
        ImageView badge;
    }

    private class AdViewHolder {
        RelativeLayout root;
        TextView title;
        TextView nameText;
        ImageView icon;
        AppStatusView progressView;
        AnimatedGifView animView;
        ImageView badge;
        ImageView deleteIcon;
        FrameLayout frame;
        int position;
    }

    private class DeletableViewHolder {
        RelativeLayout root;
        TextView title;
        ImageView icon;
        ImageView badge;
        ImageView badge2;
        ImageView cover2;
        ImageView deleteIcon;
        ImageView checkIcon;
        boolean selected;
    }

    private class CcViewHolder {
        LinearLayout container;
        TextView label;
        FolderPreviewView appView;
    }

    private class ActivityIconHolder {
        RelativeLayout root;
        ImageView badgeIcon;
        ImageView badge;
        TextView title;
        ImageView icon;
        ImageView badge2;
        ImageView deleteIcon;
        TextView nameText;
        AppStatusView progressView;
    }
}
