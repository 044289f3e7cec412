package com.mibelor.dualaid.shortcut;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.example.bytedancebi.BiReport;
import com.example.bytedancebi.PageNameProvider;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.RecommendItem;
import com.mibelor.dualaid.ViewUtil;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.interstitial.FolderPreviewView;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.interstitial.PayDiscountManager;
import com.mibelor.dualaid.interstitial.PayVipActivity;
import com.galtenor.kxqp.pay.DiscountHelper;
import com.galtenor.kxqp.util.ParamBuilder;
import java.util.List;

// Grid adapter of the shortcut screen: builds and recycles the item views for each
// row type and shows the multi-app limit dialog.
public class AppShortcutGridAdapter extends BaseShortcutAdapter{
    protected Context mContext;
    public static List<RecommendItem> recommNum;
    public boolean needAdv;
    public boolean isPrivate;
    private String  packageName;
    private final Handler mHandler;
    public boolean needAddPriv;
    private List mAppList;
    private List<AppInfo> offLineData;
    private List<AppInfo> offLineDataCc;
    private int screenWidth;
    private int column;

    private long mCreatedTime;
    private List<View> mCacheViewList;
    private List<Integer> mCacheTypeList;

    private class FolderItemHolder {
        LinearLayout container;
        TextView label;
        ImageView icon;
    }

    private class CcViewHolder {
        LinearLayout container;
        TextView label;
        FolderPreviewView appView;
    }

    private class DeletableViewHolder {
        RelativeLayout root;
        ImageView cover2;
        ImageView deleteIcon;
        ImageView icon;
        TextView title;
        ImageView checkIcon;
        ImageView badge2;
        ImageView badge;
        boolean selected;
    }

    private class AdViewHolder {
        RelativeLayout root;
        ImageView deleteIcon;
        ImageView icon;
        ImageView badge;
        TextView nameText;
        TextView title;
        AppStatusView progressView;
        FrameLayout frame;
        AnimatedGifView animView;
        int position;
    }

    private class AdCcViewHolder {
        LinearLayout container;
        ImageView badge;
        ImageView icon;
        TextView title;
    }


    private class AddHolder {
        LinearLayout container;
        TextView label;
        ImageView icon;
    }

    private class AppViewHolder {
        RelativeLayout root;
        ImageView deleteIcon;
        ImageView icon;
        ImageView badge2;
        ImageView badge;
        AppStatusView progressView;
        ImageView checkIcon;
        TextView title;
        TextView nameText;
    }

    private class ActivityIconHolder {
        LinearLayout container;
        ImageView icon;
        ImageView badge;
        ImageView badgeIcon;
        ImageView badge2;
        TextView title;
    }

    /**
     * Shows the paid-upgrade dialog for launching more multi-open apps. The trial button text is
     * empty and the dialog is built with no trial once the free trial can no longer be used;
     * mContext must be both a PageNameProvider and an Activity, since it is cast to each.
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
                .setTrialText(tryString)
                .setNoTrial(orUserVip)
                .setPayText(title)
                .setListener(new PayDiscountManager.PayGuideDialogListener() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onTrialClick(String name) {
                        BiReport.builder().clickView(pageName,pageName+"-付费引导弹框[启动多开应用]-"+name);

                        // Trial click events and the VIP status query only run for users who can
                        // still take the free trial.
                        if (!orUserVip) {
                            EventTracker.getInstance().builder()
                                    .setEventId(121000)
                                    .setAction(30)
                                    .setParams(p)
                                    .send(mContext);
                            VipStatusManager.getInstance().queryStatus(mContext, status -> handleVipStatus(status));
                        }
                    }

                    private void handleVipStatus(int status) {
                        VipStatusManager.getInstance().setVipStatus(status);
                        Log.d("AppShortcutGridAdapter", "status = " + status);
                        // Status 3 is shown as a network error and nothing is granted. Any other
                        // status checks free pay; if it passes, the trial flag is stored and the
                        // fragment is refreshed so the grid reflects the grant.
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
                    public void onPayClick(String name) {
                        BiReport.builder().clickView(pageName,pageName+"-付费引导弹框[启动多开应用]-"+name);

                        Intent intent = new Intent(mContext, PayVipActivity.class);
                        // NEW_TASK is set because mContext is typed as a plain Context; the cast
                        // on the next line still requires it to be an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        ((Activity)mContext).overridePendingTransition(0, R.anim.slide_right_out);

                        // isCanDiscount becomes 1 only when the discount helper says no discount
                        // may be shown and a current discount exists that is still unused (isUse
                        // == 0).
                        int isCanDiscount = 0;
                        if ( !DiscountHelper.canShowDiscount(mContext)
                                && null != PayDiscountManager.currentDiscount
                                && PayDiscountManager.currentDiscount.isUse == 0) {
                            isCanDiscount = 1;
                        }


                        if (!orUserVip) {
                            EventTracker.getInstance().builder()
                                    .setEventId(121000)
                                    .setAction(29)
                                    .setParams(p)
                                    .send(mContext);
                        }

                        // Exactly one of action 33 or action 9 is sent on every pay click,
                        // depending on the discount check; action 29 is sent in addition only for
                        // users who can still take the trial.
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
        PayDiscountManager.show(mContext,builder);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View result = convertView;
        // Views built within 800 ms of mCreatedTime are cached by position
        long curTime = System.currentTimeMillis();
        // Cached reuse only applies while less than 800 ms have passed since mCreatedTime in
        // either direction; a zero mCreatedTime turns caching off, and outside the window both
        // cache lists are cleared, so positions are recorded afresh.
        boolean isCached = mCreatedTime != 0 && Math.abs(curTime - mCreatedTime) < 800;
        int viewType = getItemViewType(i);
        packageName = mContext.getPackageName();
        View cacheView = null;
        int cacheViewType = -1;
        if (isCached) {
            cacheView = i < mCacheViewList.size() ? mCacheViewList.get(i) : null;
            cacheViewType = i < mCacheTypeList.size() ? mCacheTypeList.get(i) : -1;
            // A cached view is returned untouched only when the recorded type matches the current
            // type, the type is not 2, and the grid handed back the very view stored for this
            // position; type 2 items are always rebuilt because their slot depends on the stored
            // "move" offset.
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
                // A recycled view keeps its holder, so the selection flag is refreshed from the
                // current item before the holder is reused; otherwise a recycled cell would show
                // the previous item's selection.
                if(convertView != null && convertView.getTag() != null && convertView.getTag() instanceof  DeletableViewHolder){
                    boolean checked = ((AppInfo) getItem(i)).isPreToList();
                    ((DeletableViewHolder) convertView.getTag()).selected = checked;
                }
                // A new view is inflated whenever the recycled one is missing, untagged, or
                // carries another row type's holder, because each type binds different child
                // views.
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof DeletableViewHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_app_shortcut, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    DeletableViewHolder holder = new DeletableViewHolder();
                    holder.root = result.findViewById(R.id.root_relative);
                    // Each cell is a square of screenWidth / column pixels; column must be
                    // non-zero or this divides by zero.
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
                // recomIndex stays -1 when recommNum is empty or no position matches i;
                // getRecomView receives that -1 unchanged.
                int recomIndex = -1;
                int count = -1;
                int recomCount = checkList(recommNum);
                if(recomCount > 0){
                    // Recommended items follow the app list and, when needAddPriv is set, one
                    // extra private entry, so the first recommended position is the app count plus
                    // 0 or 1. Example: 5 apps with needAddPriv gives a start of 6, so position 8
                    // maps to recomIndex 2.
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
                    int move = adinfos.getInt("move", 0);
                    // Offline items begin after the recommended items, the app list, the
                    // offLineDataCc entries and the optional private entry; ad is the first grid
                    // position holding an offline item.
                    int ad = checkList(recommNum) + checkList(mAppList) + checkList(offLineDataCc)+(needAddPriv?1:0);
                    // 当前位置是显示广告还是显示应用
                    int offLineDataSize;
                    // The size is taken here so the modulo below never divides by zero; with no
                    // offline data appPos stays -1.
                    if (offLineData != null && (offLineDataSize = offLineData.size()) > 0) {
                        int slot = -1;
                        // The loop walks positions ad, ad+1, ... and stops at the first one equal
                        // to i, so j is the item's index inside offLineData before rotation.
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
                        // The slot index is rotated by the stored "move" value so the same grid
                        // position can show a different offline item. Example: with 3 offline
                        // items, j = 1 and move = 4 gives (1 + 4) % 3 = 2. If no slot matched,
                        // appPos stays -1 before the shift, so with move = 0 the result is -1 % 3
                        // = -1, which Java keeps negative.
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
                // Type 7 and type 8 rows are indexed from the first grid position of their own
                // type, so index 0 is the first cell of that block.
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
                    // position marks this holder as built for the type 6 row; type 7 and type 2
                    // holders leave it at 0.
                    holder.position = 6;
                    holder.root = result.findViewById(R.id.root_relative);
                    holder.root.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / column, screenWidth / column));
                    holder.nameText = result.findViewById(R.id.item_app_name);
                    holder.icon = result.findViewById(R.id.item_app_icon);
                    holder.progressView = result.findViewById(R.id.circle_progress_view);
                    // Type 6 cells hide the progress view as soon as they are built; the other ad
                    // cell types leave it visible.
                    holder.progressView.setVisibility(View.GONE);
                    holder.deleteIcon = result.findViewById(R.id.hint_point);
                    holder.deleteIcon.setVisibility(View.GONE);
                    holder.badge =result.findViewById(R.id.secret_item);
                    holder.frame = result.findViewById(R.id.fl_ad_foot);
                    holder.title = result.findViewById(R.id.tv_foot_type);
                    holder.animView = result.findViewById(R.id.item_gif_view);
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
                // Type 5 cells are only inflated and tagged here; no binding call fills their
                // label or icon.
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
                if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof AppViewHolder)) {
                    result = LayoutInflater.from(mContext).inflate(R.layout.item_activity_icon, null);
                    ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item,result,result.getContext());
                    AppViewHolder holder = new AppViewHolder();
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
                getActivityIconView((AppViewHolder) result.getTag(), parmInt, result);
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
        // The background is reset on every returned view, because a selected cell below replaces
        // it with the pressed color and a recycled cell would otherwise keep that color.
        if(result !=null) {
            ViewUtil.setBackgroundDrawable(R.drawable.bg_app_item, result, result.getContext());
            if (result.getTag() instanceof DeletableViewHolder) {
                boolean isSelected = ((DeletableViewHolder) result.getTag()).selected;
                // A selected cell hides its front badge and takes the pressed color; an unselected
                // cell keeps the badge visibility it already had.
                if(isSelected){
                    ((DeletableViewHolder) result.getTag()).badge2.setVisibility(View.GONE);
                    result.setBackgroundColor(mContext.getResources().getColor(R.color.app_main_press_multiple));
                }
            }
        }
        // The cache lists grow in position order: an entry is replaced with set(i) only when one
        // already existed for i, otherwise it is appended, so list index i stays equal to position
        // i only while getView is called for positions in ascending order within the window.
        if (isCached) {
            if (cacheView != null) {
                mCacheViewList.set(i, result);
            } else {
                mCacheViewList.add(result);
            }

            // cacheViewType is -1 exactly when no type was stored for i, so add keeps
            // mCacheTypeList aligned with mCacheViewList; calling set(i) on a shorter list would
            // throw.
            if (cacheViewType != -1) {
                mCacheTypeList.set(i, viewType);
            } else {
                mCacheTypeList.add(viewType);
            }
        }

        return result;
    }

    /**
     * Removes pending messages 16 and 17 so they are not handled after the screen stops, then
     * closes any launch dialog that is still open.
     */
    public void onStop() {
        Log.d("AppShortcutGridAdapter", "onStop");
        // mHandler is final but may still be null if the constructor assigned null, so it is
        // checked before use.
        if (mHandler != null) {
            mHandler.removeMessages(16);
            mHandler.removeMessages(17);
        }
        LaunchWindowManager.getInstance().dismissDialog();
    }
}
