package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import com.android.app.cloud.AccountUnblockDialog;
import com.android.app.content.avds.NativeListAvd;
import com.android.app.dialog.UnblockDialog;
import com.android.app.manager.AITD;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ViewUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.interstitial.FolderPreviewView;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.ui.MainActivity;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResourceUtil2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppShortcutGridAdapter extends ShortcutBaseAdapter {
    private static final String TAG = "AppShortcutGridAdapter";

    private static final int MSG_PLAY_REC_ICON_AIM = 3;
    private static final int MSG_START_LAST_USE_ANIM = 4;
    private static final int MSG_INSTALLED_ANIM = 5;

    public static PopupWindow mPopupWindow = null;

    protected Context mContext;

    private List<AppInfo> offLineDataCc;
    public boolean isPrivate;
    public boolean mInstallingLastUseItem;// 正在安装最近使用应用

    private IconAnimator iconAnimation;// 正在安装时的动效

    //移除最后使用的快捷方式icon动画
    private Runnable mRemoveAniRunnable;
    //贴片广告是否ok
    private boolean adTimeIsOk;

    // 广播 action 的前缀
    private String packageName;

    private List<AppInfo> offLineData;

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class AddHolder {
        LinearLayout container;
        ImageView icon;
        TextView label;
    }

    private class FolderItemHolder {
        LinearLayout container;
        ImageView icon;
        TextView label;
    }

    private class CcViewHolder {
        LinearLayout container;
        FolderPreviewView appView;
        TextView label;
    }

    private class ActivityIconHolder {
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        ImageView badge2;
        TextView title;
        ImageView badgeIcon;
    }

    private class AppViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        TextView title;
        ImageView badge2;
        ImageView checkIcon;
        ImageView deleteIcon;
        TextView nameText;
        AppStatusView progressView;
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

    private class AdCcViewHolder {
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        TextView label;
    }

    private class DeletableViewHolder {
        RelativeLayout root;
        ImageView icon;
        ImageView badge;
        ImageView badge2;
        TextView title;
        ImageView deleteIcon;
        ImageView cover2;
        ImageView checkIcon;
        boolean selected;
    }

    private boolean mDestroyed;
    private final Handler mHandler;

    public void setInstallingLastUseItem(boolean installingLastUseItem) {
        // When installation ends while the installing animation is running, the finished animation
        // is queued once; any pending copy is removed first so it plays only one time.
        if (mInstallingLastUseItem && iconAnimation.isRunning() && !installingLastUseItem) {
            // 最后使用的应用安装完毕进行的动效
            mHandler.removeMessages(MSG_INSTALLED_ANIM);
            mHandler.sendEmptyMessage(MSG_INSTALLED_ANIM);
        } else if (mInstallingLastUseItem && !installingLastUseItem) {
            // 停止正在安装时的动效
            iconAnimation.setRunning(false);
            iconAnimation.stop();
        }
        // The flag is stored last because both branches above compare against its previous value.
        mInstallingLastUseItem = installingLastUseItem;
    }

    public boolean dismissPopWindow() {
        // mPopupWindow is static, so this dismisses a popup shown by any adapter instance and
        // clears it for all of them.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            return true;
        }
        return false;

    }

    private void getdefaultIcon(ImageView icon) {
        Drawable drawable = mContext.getResources().getDrawable(com.mibelor.dualaid.R.drawable.default_icon);
        // A null icon view gets nothing; the default drawable is still loaded first.
        if (icon != null) {
            Bitmap bitmap = GameUtil.drawableToBitmap(drawable);
            int widht = ResourceUtil2.getDimensionPixel(mContext, R.dimen.w_app);
            bitmap = NotchUtil.scalBitmap(mContext, bitmap, (float) widht, (float) widht);

            int radius = ResourceUtil2.getDimensionPixel(mContext, R.dimen.round_radius);
            bitmap = NotchUtil.drawableToRoundBitmap(bitmap, radius, radius);

            Drawable bitmapDrawable;
            // If scaling or rounding yields null, the unscaled default drawable is used as is.
            if (bitmap != null) {
                bitmapDrawable = new BitmapDrawable(mContext.getResources(), bitmap);
            } else {
                bitmapDrawable = drawable;
            }

            ViewUtil.setBackground(icon, bitmapDrawable);
        }
    }

    public void onClikenativeListAdItem(NativeListAvd ad, int pos, ViewGroup container) {
        int index;
        int add = 0;
        if (offLineData != null) {
            // Only the last offline entry is checked; an adt of "2" there means one extra trailing
            // slot to skip. An empty offLineData makes size() - 1 equal -1 and this get fails.
            AppInfo info = offLineData.get(offLineData.size() - 1);
            if (info != null && info.getAdt() != null) {
                if (info.getAdt().equals("2")) {
                    add = 1;
                }
            }
        }
        // Slot of the tapped ad in the grid: the last adapter position, minus one when the last
        // offline entry has adt "2", minus the ad's item count, plus pos. Example: getCount() 20,
        // add 1, ad count 3, pos 0 gives 15.
        index = getCount() - 1 - add - ad.getCount() + pos;
        // The index reported to the fragment uses the same arithmetic on offLineData.size()
        // instead of getCount(), so it is a position within the offline list rather than a grid
        // position.
        mFragment.onNativeAdClicked(Integer.valueOf(offLineData.size() - add - ad.getCount() + pos));
        AdViewHolder holder = (AdViewHolder) container.getChildAt(index).getTag();
        holder.deleteIcon.setVisibility(View.GONE);

    }

    private void toStart(String packageName) {
        Log.d(TAG, "toStart: packageName = " + packageName);
        AppInfo info = InitialData.getInstance(mContext).getAppInfo(-1, 0, packageName);
        if (info != null) {
            // The launch animation is set up before the app is started; an app that is not found
            // in InitialData does neither.
            checkAnimation(info, null);
            startGame(info);
        }
    }

    private BitmapDrawable getRoundImage(AppInfo info, Bitmap icon) {
        // 图片需要先处理圆角半径
        BitmapDrawable drawable = new BitmapDrawable(icon);
        Bitmap roundBitmapScale = GameUtil.loadAppIcon(mContext, drawable, info.getAppPackageName(), info.getUid());
        return new BitmapDrawable(roundBitmapScale);
    }

    private void showAccountUnblockDialog(Context context) {
        AccountUnblockDialog dialog = new AccountUnblockDialog();
        dialog.setLoginListener(new AccountUnblockDialog.OnLoginListener() {
            @Override
            public void onLogin() {
                long unblocked = SpM.getLong(context, "cloud_phone", "unblock_account_time", 0L);
                // The earlier unblock is only offered for continuation while the stored time is
                // under 29 minutes old. Math.abs also accepts a stored time up to 29 minutes in
                // the future, and a stored value of 0 always starts a fresh unblock.
                if (unblocked > 0L && Math.abs(System.currentTimeMillis() - unblocked) < 29 * 60 * 1000) {
                    List<AITD.ChoiceItem> options = new ArrayList<>();
                    options.add(new AITD.ChoiceItem(context.getResources().getString(R.string.continue_unblock), null, 1, true));
                    options.add(new AITD.ChoiceItem(context.getResources().getString(R.string.new_acount_unblock), null,2, false));
                    UnblockDialog d = new UnblockDialog(context, options);
                    d.setListener(new UnblockDialog.OnUnblockListener() {
                        @Override
                        public void onConfirm(AITD.ChoiceItem selectedItem) {
                            Log.d(TAG, "onItemClicked: " + selectedItem.getType() + ", " + selectedItem.getText());
                            // Type 1 is the "continue" choice built above; every other type,
                            // including 2, starts a new unblock.
                            if (selectedItem.getType() == 1) {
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

    private void LaunchAnimationForApp(AppInfo info, View v, boolean isOverLay) {
        Log.d(TAG, "LaunchAnimationForApp: " + info);
        LaunchWindowManager.getInstance().setLaunchInfo(info).setLaunchStatus(true).setFloatWindow(isOverLay).setDialogFlag(isPrivate).setAnchorView(v).showAppAnimationDialog(mContext, false);
        // The previous dismiss task is cancelled before a new one is created, so an earlier launch
        // cannot close this launch's window early.
        mHandler.removeCallbacks(mRemoveAniRunnable);
        mRemoveAniRunnable = () -> LaunchWindowManager.getInstance().setLaunchStatus(false).dismissDialog();
        // An app that is still installing keeps the launch window for up to 5 minutes; otherwise
        // it is dismissed after 100 seconds.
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
        boolean open = GameUtil.isAdEnabled();
        boolean hasAdvert = false;
        // The ad lookup runs only when ads are enabled and the app is not already present, so
        // hasAdvert stays false otherwise.
        if (open && !ExistingAppChecker.getInstance().isExisting(mContext, info)) {
            hasAdvert = PlatformSdk.getInstance().hasAdvert(mContext, info.getAppPackageName());
        }
        // 有广告且贴片广告未就绪时不处理
        if (open && hasAdvert && !adTimeIsOk) {
            return;
        }

        boolean hasFloatPermission = LaunchWindowManager.getInstance().hasFloatPermission(mContext);
        // A non-safe app with overlay permission, while the ad is not ready, gets the
        // floating-window variant of the launch animation.
        if ((!info.getSafe() && hasFloatPermission && !adTimeIsOk)) {
            LaunchAnimationForApp(info, view, true);
        } else {
            // Otherwise the in-app variant is shown only when no ad is pending or the ad is
            // already ready.
            if (!hasAdvert || adTimeIsOk) {
                LaunchAnimationForApp(info, view, false);
            }
        }
    }

    public void stopRecAnim() {
        // Pending recommendation-icon messages are removed first so only this stop request remains
        // queued.
        mHandler.removeMessages(MSG_PLAY_REC_ICON_AIM);
        Message msg = mHandler.obtainMessage(MSG_PLAY_REC_ICON_AIM);
        Bundle bundle = new Bundle();
        bundle.putInt("arg1", 0);
        // arg2 is 1 only when the adapter is destroyed and GameUtil.shouldStopRecAnim() agrees;
        // arg1 is always 0.
        bundle.putInt("arg2", mDestroyed && GameUtil.shouldStopRecAnim() ? 1 : 0);
        msg.setData(bundle);
        mHandler.sendMessage(msg);

    }

    private void flip(View from) {
    }

    public void onClikenativeListAdCcItem(NativeListAvd ad, int pos, ViewGroup container) {
        // A pos outside offLineDataCc, or a missing list, is ignored.
        if (offLineDataCc == null || pos >= offLineDataCc.size()) {
            return;
        }
        addClickOfflineCcName(offLineDataCc.get(pos).getAppName());
        // The child index counts from the first view of type 7 plus one extra slot. getChildAt
        // works on visible children, so a scrolled grid can return null or another view, and both
        // cases are handled below.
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
        // The action is built from packageName plus ".action.switch.button"; behavior 0x04 is sent
        // as the extra.
        Intent intent = new Intent(packageName + ".action.switch.button");
        intent.putExtra("behavior", 0x04);
        mContext.sendBroadcast(intent);
    }

    public void onProgress(NativeListAvd ad, int pos, GridView container, int progress) {
        if (offLineDataCc == null || offLineDataCc.size() <= pos) {
            return;
        }
        int index = 0;
        // With one Cc entry the offset starts right at the type-7 start; with two it is shifted by
        // one. Any other size leaves index at 0.
        if (offLineDataCc.size() == 1) {
            index = getItemViewStartIndexByType(7) + pos;
        } else if (offLineDataCc.size() == 2) {
            index = getItemViewStartIndexByType(7) + pos + 1;
        }
        View item = container.getChildAt(index);
        // Unlike the click handler, a missing child or a tag of another type is not checked here.
        AdViewHolder holder = (AdViewHolder) item.getTag();
        holder.progressView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pb3));
        holder.progressView.setVisibility(View.VISIBLE);
        holder.progressView.setProgress(progress);
    }

    public void lastUseItemAnimation() {
        // The global lastUseAnimStarted flag is set only when the animator allows playing, and any
        // queued start message is replaced by this one.
        if (iconAnimation.canPlay()) {
            AnimationFlags.lastUseAnimStarted = true;
            mHandler.removeMessages(MSG_START_LAST_USE_ANIM);
            Message message = mHandler.obtainMessage(MSG_START_LAST_USE_ANIM);
            mHandler.sendMessage(message);
        }
    }

    public void onStart(){}
}
