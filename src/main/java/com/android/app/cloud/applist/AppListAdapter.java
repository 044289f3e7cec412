/*
 * Feeds a RecyclerView grid of cloud app entries from a list of AppInfoBean, picking each row's
 * layout from the bean's type and sizing app cells to a quarter of the parent width. Taps on
 * clickable cells are debounced and routed by package name to a folder screen, the payment flow, a
 * web intro page or LaunchManager. The menu icon opens a full-screen popup that highlights the
 * cell and offers pay, intro and delete actions. Delete goes through a confirm dialog and then
 * either drops the uid locally or asks EngineInfoRepository on a background thread, followed by a
 * refresh broadcast. screenWidth, lastWidth and parentView are shared between holder creation and
 * binding, and BiReport receives an analytics event for most actions.
 */
package com.android.app.cloud.applist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.AppInfoBean;
import com.android.app.cloud.data.CloudDataManager;
import com.android.app.cloud.event.EventManager;
import com.android.app.cloud.folder.FileFolderActivity;
import com.android.app.cloud.json.ToastUtil;
import com.android.app.cloud.repository.EngineInfoRepository;
import com.android.app.cloud.zmcaplayer.launch.LaunchManager;
import com.android.app.cloudPhone.client.R;
import com.bumptech.glide.Glide;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.account.DialogFactory;
import com.mibelor.dualaid.interstitial.GuideView;
import com.mibelor.dualaid.shortcut.DensityUtil2;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Time in ms of the last accepted app tap; one value shared by all cells, so the 500 ms window
     * applies across items, not per item.
     */
    private long lastClickTime;
    /**
     * Width in px used to size cells; 0 until the first app or tips holder is created, then
     * re-read from the parent on every app bind.
     */
    private int screenWidth;
    /**
     * The adapter keeps its own list: the constructor and updateAppInfoList copy entries into it,
     * so later edits to the caller's list are not seen until the next update.
     */
    private List<AppInfoBean> appInfoList;
    private Activity activity;
    /**
     * Last parent seen in onCreateViewHolder; onBindViewHolder reads its width, so no cell is
     * resized on bind until a holder has been created.
     */
    private ViewGroup parentView;
    /**
     * Bean of the most recent tap or menu press, overwritten each time and used by the handler
     * that set it.
     */
    private AppInfoBean selectedItem;
    /**
     * Starts true; set false when the width exceeds 1200 px at creation, and on bind set false
     * when the width grew or true when it shrank compared with lastWidth.
     */
    private boolean compactLayout;
    /**
     * Width from the previous app bind; 0 means there is nothing to compare yet, so compactLayout
     * is left unchanged on the first bind.
     */
    private int lastWidth;

    /**
     * The list must be non-null, because its size is logged and its entries are copied into a
     * fresh ArrayList.
     */
    public AppListAdapter(Activity activity, List<AppInfoBean> list) {
        this.appInfoList = new ArrayList<>();
        this.compactLayout = true;
        this.inflater = LayoutInflater.from(activity);
        this.appInfoList.clear();
        this.appInfoList.addAll(list);
        this.activity = activity;
        Log.d("AppRecycleViewAdapter", "AppRecycleViewAdapter: appInfoList.size() = " + list.size() + ", context = " + activity);
    }

    /**
     * Replaces the contents wholesale and redraws every row with notifyDataSetChanged, so no
     * per-item change animations run.
     */
    public void updateAppInfoList(List<AppInfoBean> list) {
        Log.d("AppRecycleViewAdapter", "updateAppInfoList: " + list.size());
        this.appInfoList.clear();
        this.appInfoList.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is kept so that onBindViewHolder can measure it later.
        if (parentView != parent) {
            this.parentView = parent;
        }
        // View types: 1 is the header banner, 2 an app cell with click handlers, 3 an app cell
        // without handlers, 4 a uid divider, 5 the tips row; the type comes from getItemViewType,
        // which is the bean's getType.
        if (viewType == 1) {
            HeaderViewHolder holder = new HeaderViewHolder(inflater.inflate(R.layout.layout_cloud_header, parent, false));
            holder.itemView.setOnClickListener(this::onBannerClick);
            return holder;
        }
        if (viewType == 3 || viewType == 2) {

            // The width is resolved only while it is still 0: the parent's width if it has been
            // laid out, otherwise the screen width.
            if (screenWidth == 0) {
                if (parent.getWidth() > 0) {
                    screenWidth = parent.getWidth();
                } else {
                    screenWidth = DensityUtil2.getScreenWidth(activity);
                }
            }
            // For example, a 1440 px parent turns compact layout off, while a 1080 px parent
            // leaves it as it is.
            if (screenWidth > 1200) {
                compactLayout = false;
            }
            View rootLayout = inflater.inflate(R.layout.item_app_recycler_16, parent, false);
            //动态设置根布局的宽高
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4 + DensityUtil2.dp2px(activity, 10)));
            // With screenWidth 1080, each cell is 270 px wide and 270 px plus dp2px(10) tall, so
            // four cells fit per row; binding later sets the height equal to the width.
            rootLayout.setLayoutParams(layoutParams1);
            AppViewHolder holder = new AppViewHolder(rootLayout);
            // Only type 2 gets listeners, so type 3 cells show but do not react to taps.
            if (viewType == 2) {
                holder.contentLayout.setOnClickListener(v -> {
                    onItemClick(holder, v);
                });
                // A plain click on the menu icon goes to onItemLongClick, which opens the cloud
                // menu popup.
                holder.menuIcon.setOnClickListener(v -> {
                    onItemLongClick(holder, v);
                });
            }
            return holder;
        } else if (viewType == 4) {
            View divider = inflater.inflate(R.layout.item_uid_divider_main, parent, false);
            ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
            // The divider takes the parent's current width and keeps the height from its inflated
            // layout.
            divider.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), layoutParams.height));
            return new DividerViewHolder(divider);
        } else if (viewType == 5) {
            // Uses the same width fallback as app cells, so the tips row spans screenWidth.
            if (screenWidth == 0) {
                if (parent.getWidth() > 0) {
                    screenWidth = parent.getWidth();
                } else {
                    screenWidth = DensityUtil2.getScreenWidth(activity);
                }
            }
            View divider = inflater.inflate(R.layout.item_cloud_tips, parent, false);
            // The new UI style swaps the background, icon and text, and passing 0 as the anchor
            // drops the END_OF rule so the text is no longer placed after the icon.
            if (GlobalConfig.isNewUiStyle(activity)) {
                divider.setBackgroundResource(R.drawable.shape_bottom_corner_8);
                TextView tipsTextView = divider.findViewById(R.id.tv_tips);
                ImageView helpIcon = divider.findViewById(R.id.iv_tips);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsTextView.getLayoutParams();
                params.addRule(RelativeLayout.END_OF, 0);
                helpIcon.setImageResource(R.drawable.ic_what_is_cloud_phone_16);
                tipsTextView.setText(R.string.cloud_bottom_tips_16);
            }
            ViewGroup.LayoutParams layoutParams = divider.getLayoutParams();
            divider.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, layoutParams.height));
            return new DividerViewHolder(divider);
        }
        return null;
    }

    /**
     * Header taps log a banner click under the page name and open the same intro page as the intro
     * cell and the menu's intro item.
     */
    private void onBannerClick(View v) {
        BiReport.builder().clickView(getPageName(), getPageName() + "-Banner");
        showCloudIntro();
    }

    private void onItemClick(AppViewHolder holder, View v) {
        long current = System.currentTimeMillis();
        // Example: taps at 1000 and 1400 ms give a 400 ms gap, so the second is dropped;
        // lastClickTime stays 1000, so a tap at 1600 passes.
        if (current - lastClickTime < 500) {
            Log.e("AppRecycleViewAdapter", "onCreateViewHolder: click in 500ms");
            return;
        }
        lastClickTime = current;

        int adapterPosition = holder.getAdapterPosition();
        // getAdapterPosition returns -1 while the holder is unbound or its item is pending
        // removal, so such taps are ignored.
        if (adapterPosition >= 0 && adapterPosition < appInfoList.size()) {
            selectedItem = appInfoList.get(adapterPosition);
            selectedItem.setFirstItem(false);
            // Some package names mark pseudo-entries rather than apps: the folder, order, renewal
            // and intro entries each have their own branch, and anything else is launched; the
            // folder screen receives only the uid in its bundle.
            Log.d("AppRecycleViewAdapter", "onClick: adapterPosition = " + adapterPosition + ", " + selectedItem);
            //打开文件夹
            if (TextUtils.equals("com.phopne.folder", selectedItem.getPackageName())) {
                Bundle bundle = new Bundle();
                bundle.putInt("uid", selectedItem.getUid());
                FileFolderActivity.start(activity, bundle);
            } else if (TextUtils.equals("com.phone.order", selectedItem.getPackageName())) {
                if (PhoneInfoUser.isNetworkAvailable(activity)) {
                    // For the order entry, the new-item dot is cleared both in CloudDataManager
                    // and on the bean, and the grid is redrawn before the payment jump; offline,
                    // only a toast asking the user to check the network is shown.
                    CloudDataManager.clearAppNewFlag(activity, selectedItem.getUid());
                    selectedItem.setShowPoint(false);
                    notifyDataSetChanged();
                    BiReport.builder().clickView(getPageName(), getPageName() + "-订购", null, String.valueOf(selectedItem.getUid()));
                    EventManager.jumpToPayForBean(activity, selectedItem);
                } else {
                    Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
                }
            } else if (TextUtils.equals("com.phone.renewal", selectedItem.getPackageName())) {
                // Renewal goes to the same payment jump but leaves the new-item dot untouched.
                if (PhoneInfoUser.isNetworkAvailable(activity)) {
                    BiReport.builder().clickView(getPageName(), getPageName() + "-续费", null, String.valueOf(selectedItem.getUid()));
                    EventManager.jumpToPayForBean(activity, selectedItem);
                } else {
                    Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
                }
            } else if (TextUtils.equals("what.is.cloud.phone", selectedItem.getPackageName())) {
                //点击 什么是云手机的这个item
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + selectedItem.appName);
                showCloudIntro();
            } else {
                BiReport.builder().clickView(getPageName(), getPageName() + "-" + selectedItem.appName, null, String.valueOf(selectedItem.getUid()));
                // A tap counts as a user launch, so the pre-start flag is cleared and launchApp
                // reports a click launch instead of a pre-start.
                selectedItem.setPreStartRequest(false);
                // This package name also clears its new-item dot and redraws, the same as the
                // order entry, before launching.
                if (TextUtils.equals("com.tencent.mm", selectedItem.getPackageName())) {
                    CloudDataManager.clearAppNewFlag(activity, selectedItem.getUid());
                    selectedItem.setShowPoint(false);
                    notifyDataSetChanged();
                }
                //启动应用
                launchApp(activity, selectedItem);
            }
        }
    }

    /**
     * As in onItemClick, the position is checked, so taps on an unbound or removed holder are
     * ignored.
     */
    private void onItemLongClick(AppViewHolder holder, View v) {
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= appInfoList.size()) {
            return;
        }
        selectedItem = appInfoList.get(adapterPosition);
        Log.d("AppRecycleViewAdapter", "onLongClick: adapterPosition = " + adapterPosition + ", " + selectedItem);
        // The popup highlights the whole cell root, not only the menu icon that was tapped.
        showCloudMenu(activity, selectedItem, holder.rootLayout);
    }

    /**
     * Builds a full-screen, focusable popup whose content is a GuideView that highlights a circle
     * around the cell, and places the menu layout beside that circle.
     */
    private void showCloudMenu(Context context, AppInfoBean infoBean, View view) {
        ViewGroup contentView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        GuideView guideView = new GuideView(context);
        GuideView.GuideBean bean = new GuideView.GuideBean(context).setCircleTarget(view, 0, 21, true);
        guideView.addGuideBean(bean);
        PopupWindow popupWindow = new PopupWindow(context);
        RectF viewRect = bean.getCircleRect();
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_menu, null);
        layout.findViewById(R.id.item_pay_or_renew).setOnClickListener(v -> onPayOrRenewClick(popupWindow, context, infoBean, v));
        layout.findViewById(R.id.item_function).setOnClickListener(v -> onFunctionClick(popupWindow, infoBean, v));
        layout.findViewById(R.id.item_delete).setOnClickListener(v -> onDeleteClick(popupWindow, context, infoBean, v));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measure specs of 0 are UNSPECIFIED, so the menu reports its natural size before it is
        // attached, and that size drives the placement below.
        layout.measure(0, 0);
        Log.d("AppRecycleViewAdapter", "showCloudMenu: " + layout.getMeasuredWidth() + ", " + layout.getMeasuredHeight());
        // Example: with screen width 1080, menu width 400 and circle left 800, 800 + 400 = 1200
        // exceeds 1080, so leftMargin becomes 680 and the menu stays right-aligned on screen.
        if (viewRect.left + layout.getMeasuredWidth() > DensityUtil2.getScreenWidth(context)) {
            lp.leftMargin = (DensityUtil2.getScreenWidth(context) - layout.getMeasuredWidth());
        } else {
            lp.leftMargin = (int) viewRect.left;
        }
        int gap2Icon = DensityUtil2.dp2px(context, 10);
        // Example: with screen height 2000, circle bottom 1800, menu height 300 and dp2px(20)
        // equal to 60, the 200 px of free space is less than 360, so the menu goes above the
        // circle at top minus 300 minus the 10 dp gap.
        if ((DensityUtil2.getScreenHeight(context) - viewRect.bottom) < layout.getMeasuredHeight() + DensityUtil2.dp2px(context, 20)) {
            lp.topMargin = (int) viewRect.top - layout.getMeasuredHeight() - gap2Icon;
        } else {
            lp.topMargin = (int) viewRect.bottom + gap2Icon;
        }
        guideView.addView(layout, lp);
        guideView.invalidate();
        // A tap anywhere on the guide overlay outside the menu's own buttons closes the popup.
        guideView.setOnClickListener(v -> dismissPopup(popupWindow, v));
        guideView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupWindow.setContentView(guideView);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);
        // Shown at 0,0 on the decor view with MATCH_PARENT size, so the overlay covers the whole
        // window.
        popupWindow.showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * Each menu action dismisses the popup first; the pay action logs the same order label as the
     * order cell and, like that cell, needs the network.
     */
    private void onPayOrRenewClick(PopupWindow popupWindow, Context context, AppInfoBean selectedItem, View v) {
        popupWindow.dismiss();
        if (PhoneInfoUser.isNetworkAvailable(context)) {
            BiReport.builder().clickView(getPageName(), getPageName() + "-订购", null, String.valueOf(selectedItem.getUid()));
            // The cast holds because the context passed in is the adapter's Activity.
            EventManager.jumpToPayForBean((Activity) context, selectedItem);
        } else {
            Toast.makeText(context, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
        }
    }

    private void onFunctionClick(PopupWindow popupWindow, AppInfoBean selectedItem, View v) {
        popupWindow.dismiss();
        // The intro action logs its own popup label and needs no network check before opening the
        // page.
        BiReport.builder().clickView(getPageName(), getPageName() + "POP框-功能介绍", null, String.valueOf(selectedItem.getUid()));
        showCloudIntro();
    }

    private void onDeleteClick(PopupWindow popupWindow, Context context, AppInfoBean selectedItem, View v) {
        popupWindow.dismiss();
        if (PhoneInfoUser.isNetworkAvailable(context)) {
            BiReport.builder().clickView(getPageName(), getPageName() + "-删除分身", null, String.valueOf(selectedItem.getUid()));
            // 如果到期时间大于0，且不是已经过期 则提示 不可删除
            if (selectedItem.getEndTime() > 0 && !selectedItem.isExpired()) {
                ToastUtil.show(context, "有效期内不可删除");
            } else {
                //弹出提示之后删除
                showDeleteDialog(context, selectedItem);
            }
        } else {
            Toast.makeText(context, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static helpers keep the lambdas short and take the view argument only to match the listener
     * signature.
     */
    private static void dismissPopup(PopupWindow popupWindow, View v) {
        popupWindow.dismiss();
    }

    /**
     * The left button confirms deletion and the right one cancels; setCancelable(true) also lets
     * the back key close the dialog without deleting.
     */
    private void showDeleteDialog(Context context, AppInfoBean infoBean) {
        final Dialog deleteDialog = DialogFactory.createDialog(context, R.layout.dialog_custom_cloud);
        ViewGroup dialogLayout = deleteDialog.findViewById(R.id.ll_dialog);
        // setClipToOutline needs API 21, so older devices skip clipping the dialog layout to its
        // outline.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogLayout.setClipToOutline(true);
        }
        TextView contentTV = deleteDialog.findViewById(R.id.tv_content);
        TextView leftTV = deleteDialog.findViewById(R.id.tv_left);
        TextView rightTV = deleteDialog.findViewById(R.id.tv_right);
        contentTV.setText(R.string.delete_app_sure);
        leftTV.setText("删除");
        rightTV.setText("取消");
        leftTV.setOnClickListener(view -> {
            onDeleteConfirm(deleteDialog, infoBean, context, view);
        });
        rightTV.setOnClickListener(v -> {
            dismissDialog(deleteDialog, v);
        });
        deleteDialog.setCancelable(true);
        deleteDialog.show();
    }

    /**
     * The dialog is dismissed before any work starts, so a second tap cannot reach this path from
     * the same dialog.
     */
    private static void onDeleteConfirm(Dialog deleteDialog, AppInfoBean infoBean, Context context, View view) {
        deleteDialog.dismiss();
        //直接移除本地数据，不调用接口
        if (infoBean.getEndTime() == 0 && infoBean.isExpired()) {
            CloudDataManager.INSTANCE.removeLocalUid(context, infoBean.getUid());
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
            return;
        }
        ThreadUtil.runOnBackground(() -> refreshAfterDelete(infoBean, context));
    }

    /**
     * Runs on a background thread; only a result of 1 from delCloudSpace sends the refresh
     * broadcast, and any other result leaves the list as it is with no message shown.
     */
    private static void refreshAfterDelete(AppInfoBean selectedItem, Context context) {
        int i = EngineInfoRepository.getInstance().delCloudSpace(selectedItem.getUid());
        if (i == 1) {
            // Listeners for the package-prefixed refresh action reload the data; this adapter only
            // changes through updateAppInfoList.
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
        }
    }

    private static void dismissDialog(Dialog deleteDialog, View v) {
        deleteDialog.dismiss();
    }

    /**
     * 启动运行App
     * 注意：由于该方法未判断当前网络的状态及到期的状态，所以在调用该方法需要保证当前有网且未到期
     */
    public void launchApp(Activity activity, AppInfoBean bean) {
        Log.d("AppRecycleViewAdapter", "launchAppInfo: ");
        // Records the launch with package, uid, VIP type, pre-start or click status, the fixed
        // position and app-type labels before starting anything.
        BiReport.builder().putKey("da_pkg", bean.getPackageName())
                .putKey("da_uid", bean.getUid())
                .putKey("da_cloud_vip_type", LaunchManager.getVipType(bean))
                .putKey("da_launch_status", bean.isPreStartRequest() ? "预启动" : "点击启动")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .apply("da_launch_app");

        // A new LaunchManager is created for every launch, bound to the given activity.
        LaunchManager launchManager = new LaunchManager(activity);
        launchManager.launchApp(bean);
    }

    private void showCloudIntro() {
        // The intro page address goes under the click_url key for EventManager's web jump; a
        // JSONException is only printed, and then no page opens.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("click_url", "https://h5.vendor.example/privacy/collection/?path=CloudPhone");
            EventManager.getInstance().jumpToWeb(activity, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The bean's type is returned as is, so every type in the list has to be one that
        // onCreateViewHolder handles.
        AppInfoBean infoBean = appInfoList.get(position);
        return infoBean.getType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only types 2 and 3 are bound here; the header, divider and tips rows keep what they got
        // at creation.
        AppInfoBean currentItem = appInfoList.get(position);
        int type = currentItem.getType();
        if (type == 2 || type == 3) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            ViewGroup recyclerView = parentView;
            if (recyclerView != null) {
                // The width is re-read on every bind, falling back to the screen width while the
                // parent reports 0.
                screenWidth = recyclerView.getWidth();
                if (parentView.getWidth() > 0) {
                    screenWidth = parentView.getWidth();
                } else {
                    screenWidth = DensityUtil2.getScreenWidth(activity);
                }
                // Example: after a bind at 1080 px, a bind at 1440 px sets compactLayout false,
                // and a later bind back at 1080 px sets it true.
                if (lastWidth > 0) {
                    if (lastWidth > screenWidth) {
                        compactLayout = true;
                    } else if (lastWidth < screenWidth) {
                        compactLayout = false;
                    }
                }
                if (lastWidth != screenWidth) {
                    lastWidth = screenWidth;
                }
                LogUtil.logInfo("AppRecycleViewAdapter", "onBindViewHolder: measuredWidth = " + screenWidth);
                // Here the height equals the width, without the extra 10 dp given at creation.
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(screenWidth / 4, (screenWidth / 4));
                viewHolder.rootLayout.setLayoutParams(layoutParams1);
                viewHolder.contentLayout.setGravity(Gravity.CENTER);
            }
            // An icon is shown only for type 2 beans whose iconPath is not -1; otherwise the icon
            // is cleared and the hat views hidden, so a recycled holder shows nothing stale.
            if (currentItem.getType() == 2) {
                if (currentItem.iconPath != -1) {
                    // Both of these package names are forced to the same drawable, and the new
                    // value is written back to the bean's iconPath.
                    if (TextUtils.equals(currentItem.getPackageName(), "com.tencent.mm") || TextUtils.equals(currentItem.getPackageName(), "com.phone.order")) {
                        currentItem.iconPath = R.drawable.cloud_icon_wechat;
                    }
                    viewHolder.pointView.setVisibility(currentItem.getShowPoint() ? View.VISIBLE : View.GONE);
                    // The new style composes the resource bitmap with an overlay drawable, the uid
                    // and white; the menu icon is hidden for uid 0 and its visibility is set only
                    // in this branch.
                    if (GlobalConfig.isNewUiStyle(activity)) {
                        Bitmap processIcon = DensityUtil2.composeIcon(activity,
                                BitmapFactory.decodeResource(activity.getResources(), currentItem.iconPath),
                                R.drawable.icon_front_cloud_16, currentItem.getUid(),
                                Color.parseColor("#ffffff"));
                        viewHolder.iconView.setImageBitmap(processIcon);
                        viewHolder.menuIcon.setVisibility(currentItem.getUid() == 0 ? View.GONE : View.VISIBLE);
                    } else {
                        // The old style loads the resource id through Glide and falls back to
                        // cloud_icon_wechat if the load fails.
                        Glide.with(activity).asDrawable().load(Integer.valueOf(currentItem.iconPath))
                                .error(R.drawable.cloud_icon_wechat)
                                .into(viewHolder.iconView);
                    }
                    // Hat views appear only when the bean has a non-empty hat title.
                    if (!TextUtils.isEmpty(currentItem.getHatTitle())) {
                        if (GlobalConfig.isNewUiStyle(activity)) {
                            viewHolder.hatIcon.setVisibility(View.VISIBLE);
                            ViewGroup.LayoutParams iconLP = viewHolder.hatIcon.getLayoutParams();
                            iconLP.width = DensityUtil2.dp2px(activity, 35);
                            iconLP.height = DensityUtil2.dp2px(activity, 35);
                            // uid 0 gets the gift badge; other uids get the overdue badge once
                            // expired, the near-expiry badge within 72 hours, or no badge.
                            // getEndTime is multiplied by 1000, so it is treated as seconds.
                            if (currentItem.getUid() == 0) {
                                viewHolder.hatIcon.setImageResource(R.drawable.ic_vip_gift_16);
                            } else {
                                long expire = currentItem.getEndTime();
                                if (expire > 0 && currentItem.isExpired()) {
                                    viewHolder.hatIcon.setImageResource(R.drawable.ic_diagonal_vip_overdue_16);
                                } else if (expire > 0 && isNearExpiry(expire * 1000)) {
                                    viewHolder.hatIcon.setImageResource(R.drawable.ic_diagonal_near_overdue_16);
                                } else {
                                    viewHolder.hatIcon.setVisibility(View.GONE);
                                }
                            }
                            viewHolder.hatNumView.setVisibility(View.GONE);
                            viewHolder.hatTitleView.setVisibility(View.GONE);
                            // In the new style the icon's top margin is reset to 0 on every bind,
                            // since recycled holders may carry an older margin.
                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.iconView.getLayoutParams();
                            layoutParams.topMargin = 0;
                            if (!TextUtils.isEmpty(currentItem.getHatTitle())) {
                                viewHolder.hatTitleView.setVisibility(View.VISIBLE);
                                viewHolder.hatTitleView.setText(currentItem.getHatTitle());
                            }
                        } else {
                            viewHolder.hatIcon.setVisibility(View.VISIBLE);
                            viewHolder.hatNumView.setVisibility(View.VISIBLE);
                            viewHolder.hatTitleView.setVisibility(View.VISIBLE);
                            viewHolder.hatTitleView.setText(currentItem.getHatTitle());
                            // The number shown is uid plus one, so uid 0 displays as 1.
                            viewHolder.hatNumView.setText(String.valueOf(currentItem.getUid() + 1));
                        }
                    } else {
                        viewHolder.hatIcon.setVisibility(View.GONE);
                        viewHolder.hatNumView.setVisibility(View.GONE);
                        viewHolder.hatTitleView.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.iconView.setImageDrawable(null);
                    viewHolder.hatIcon.setVisibility(View.GONE);
                    viewHolder.hatNumView.setVisibility(View.GONE);
                    viewHolder.hatTitleView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.iconView.setImageDrawable(null);
                viewHolder.hatIcon.setVisibility(View.GONE);
                viewHolder.hatNumView.setVisibility(View.GONE);
                viewHolder.hatTitleView.setVisibility(View.GONE);
            }
            // The renewal and order entries get blue text and all others dark grey; the color is
            // set on every bind so a recycled holder does not keep the wrong one.
            if (TextUtils.equals("com.phone.renewal", currentItem.getPackageName()) || TextUtils.equals("com.phone.order", currentItem.getPackageName())) {
                viewHolder.nameView.setTextColor(Color.parseColor("#3b84d8"));
            } else {
                viewHolder.nameView.setTextColor(Color.parseColor("#333333"));
            }
            viewHolder.nameView.setText(currentItem.appName);
        }
    }



    /**
     * expireAt is in ms, and the result is true whenever 72 hours or less remain, past times
     * included, which is why binding checks isExpired first. Example: 2 hours left gives
     * 7,200,000, which is at most 259,200,000, so true. The constant fits in an int.
     */
    public boolean isNearExpiry(long expireAt) {
        long now = System.currentTimeMillis();
        return expireAt - now <= 72 * 3600 * 1000;// 3 days
    }

    @Override
    public int getItemCount() {
        // The count always matches appInfoList, including pseudo-entries, headers and dividers.
        return appInfoList.size();
    }

    /**
     * A fixed page label used as the prefix of every analytics click name in this adapter, for
     * example the label plus "-Banner".
     */
    private String getPageName() {
        return "云双开";
    }


    /**
     * Views are looked up once per holder. onCreateViewHolder attaches listeners to contentLayout
     * and menuIcon directly, so the item layout has to contain those ids.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout rootLayout;
        ImageView iconView;
        ImageView hatIcon;
        TextView hatTitleView;
        TextView nameView;
        TextView hatNumView;
        LinearLayout contentLayout;
        View pointView;
        ImageView menuIcon;

        public AppViewHolder(View view) {
            super(view);
            rootLayout = view.findViewById(R.id.item_app_root);
            contentLayout = view.findViewById(R.id.item_app_layout);
            iconView = view.findViewById(R.id.item_app_icon);
            nameView = view.findViewById(R.id.item_app_name);
            hatIcon = view.findViewById(R.id.iv_hat);
            hatNumView = view.findViewById(R.id.tv_hat_num);
            hatTitleView = view.findViewById(R.id.tv_hat_title);
            pointView = view.findViewById(R.id.item_app_point);
            menuIcon = view.findViewById(R.id.iv_menu);
        }
    }

    /**
     * The banner image is looked up here, but the click is handled on the whole itemView.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView bannerImage;

        public HeaderViewHolder(View view) {
            super(view);
            bannerImage = view.findViewById(R.id.iv_header_banner);
        }
    }

    /**
     * Holds no views of its own; used for both the type 4 divider and the type 5 tips row, which
     * need no binding.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {
        public DividerViewHolder(View view) {
            super(view);
        }
    }
}
