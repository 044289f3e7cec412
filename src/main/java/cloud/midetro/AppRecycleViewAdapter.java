/*
 * Shows a grid of cloud app entries from a list of CloudAppInfo, choosing a layout from each
 * entry's type: 1 is a header banner, 2 a tappable app tile, 3 a tile without listeners, 4 a
 * divider and 5 a tips card. Tile sizes come from the parent RecyclerView width, or the screen
 * width as a fallback, split into quarters, and the width fields are shared between view creation
 * and binding. Tile taps wait out a 500 ms debounce and then route by package name to the folder
 * page, the order page, the intro web page or an AppLauncher launch. The menu icon opens a
 * full-screen PopupWindow overlay with pay, intro and delete items. Delete runs through a confirm
 * dialog and then either removes the entry locally or calls CloudStateManager on an IO thread,
 * sending a refresh broadcast.
 */
package cloud.midetro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.android.app.cloud.data.CloudAppHelper;
import com.android.app.cloud.data.CloudAppInfo;
import com.android.app.cloud.folder.FileFolderActivity;
import com.android.app.cloudPhone.client.R;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.account.DensityUtil;
import com.mibelor.dualaid.ui.overlay.OverlayView;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.PhoneInfoUser;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import config.AppBuildInfo;
import constants.PackageConstants;
import com.mibelor.dualaid.account.DialogUtil;
import app.event.EventManager;
import imageloader.ImageLoader;
import launch.AppLauncher;
import state.CloudStateManager;
import app.cloud.config.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "AppRecycleViewAdapter";
    public final LayoutInflater inflater;
    /**
     * The adapter owns this list; the constructor and updateAppList copy the caller's elements
     * into it, so later edits to the caller's list do not show until updateAppList is called
     * again.
     */
    public List<CloudAppInfo> appInfoList = new ArrayList<>();
    /**
     * Time in ms of the last tile click that was accepted; onAppClick uses it for its 500 ms
     * debounce.
     */
    public long lastClickTime;
    /**
     * Cleared when the measured width exceeds 1200 px at creation; onBindViewHolder sets it true
     * when the width shrinks and false when it grows.
     */
    public boolean expandedLayout = true;
    /**
     * Width seen at the previous bind; it stays 0 until the first tile bind, so that bind never
     * flips expandedLayout.
     */
    public int lastWidth;
    /**
     * Parent width in px, or the screen width when the parent is not laid out yet; tiles are a
     * quarter of it, so 1080 gives 270 px tiles.
     */
    public int measuredWidth;
    public Activity activity;
    /**
     * The RecyclerView last passed to onCreateViewHolder; binding reads its current width, and if
     * no holder has been created yet, binding skips resizing.
     */
    public ViewGroup parentView;
    /**
     * Entry last tapped or opened through the menu icon; each click overwrites it.
     */
    public CloudAppInfo selectedApp;

    /**
     * The activity is kept as the context for inflation, toasts, page navigation and launching.
     */
    public AppRecycleViewAdapter(Activity activity, List<CloudAppInfo> appInfoList) {
        inflater = LayoutInflater.from(activity);
        this.appInfoList.clear();
        this.appInfoList.addAll(appInfoList);
        this.activity = activity;
        LogUtil.info(TAG, "AppRecycleViewAdapter: appInfoList.size() = " + appInfoList.size() + ", context = " + activity);
    }

    /**
     * Replaces the whole contents and rebinds every item, which also recomputes tile widths.
     */
    public void updateAppList(List<CloudAppInfo> appInfoList) {
        LogUtil.info(TAG, "updateAppInfoList: " + appInfoList.size());
        this.appInfoList.clear();
        this.appInfoList.addAll(appInfoList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return appInfoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored on the entry is used directly as the view type, so values 1 to 5 pick
        // the layouts in onCreateViewHolder.
        return appInfoList.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is remembered so onBindViewHolder can read its width again later.
        if (parentView != parent) {
            parentView = parent;
        }
        if (viewType == 1) {
            //cloud header banner
            HeaderViewHolder header = new HeaderViewHolder(inflater.inflate(R.layout.layout_cloud_header, parent, false));
            // A tap anywhere on the header item, not only on the banner image, goes to
            // onBannerClick.
            header.itemView.setOnClickListener(this::onBannerClick);
            return header;
        } else if (viewType == 2 || viewType == 3) {
            // The width is cached on the first tile created and reused after that; before layout
            // the parent reports 0, which is why the screen width is the fallback.
            if (measuredWidth == 0) {
                if (parent.getWidth() > 0) {
                    measuredWidth = parent.getWidth();
                } else {
                    measuredWidth = DensityUtil.getScreenWidth(activity);
                }
            }
            // Only a width above 1200 px clears the flag here; creation never sets it back to
            // true.
            if (measuredWidth > 1200) {
                expandedLayout = false;
            }
            View view = inflater.inflate(R.layout.item_app_recycler_16, parent, false);
            // Each tile is a quarter of the width wide and a quarter plus 10 dp tall, for example
            // 270 by 270 plus dp2px(10) on a 1080 px parent.
            view.setLayoutParams(new LinearLayout.LayoutParams(measuredWidth / 4, measuredWidth / 4 + DensityUtil.dp2px(activity, 10.0F)));

            AppViewHolder holder = new AppViewHolder(view);
            // 只有类型 2 的条目响应点击和菜单
            if (viewType == 2) {
                // Only type 2 gets listeners, so type 3 tiles look the same but ignore taps. The
                // lambdas capture the holder and read its position at tap time, so they stay
                // correct after items move.
                holder.appLayout.setOnClickListener(v -> onAppClick(holder, v));
                // A tap on the menu icon goes to onAppLongClick, which opens the popup menu
                // anchored on the tile.
                holder.menuView.setOnClickListener(v -> onAppLongClick(holder, v));
            }
            return holder;
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_uid_divider_main, parent, false);
            //设置view的宽度
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The divider spans the parent's current width and keeps the height from its inflated
            // layout.
            view.setLayoutParams(new ViewGroup.LayoutParams(parent.getWidth(), params.height));

            return new TipsViewHolder(view);

        } else if (viewType == 5) {
            //what is cloud phone ?
            if (measuredWidth == 0) {
                if (parent.getWidth() > 0) {
                    measuredWidth = parent.getWidth();
                } else {
                    measuredWidth = DensityUtil.getScreenWidth(activity);
                }
            }
            View view = inflater.inflate(R.layout.item_cloud_tips, parent, false);
            // The version16 styling swaps the background, icon and text. addRule with subject 0
            // removes the END_OF anchor, so the text is no longer placed after the icon.
            if (GlobalConfig.isVersion16(activity)) {
                view.setBackgroundResource(R.drawable.shape_bottom_corner_8);
                TextView tipsTv = view.findViewById(R.id.tv_tips);
                ImageView tipsIv = view.findViewById(R.id.iv_tips);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tipsTv.getLayoutParams();
                layoutParams.addRule(RelativeLayout.END_OF, 0);
                tipsIv.setImageResource(R.drawable.ic_what_is_cloud_phone_16);
                tipsTv.setText(R.string.cloud_bottom_tips_16);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The tips card uses the cached measured width and keeps its inflated height.
            view.setLayoutParams(new ViewGroup.LayoutParams(measuredWidth, params.height));

            return new TipsViewHolder(view);
        }
        return null;
    }

    /**
     * Logs a click labelled with the module name plus "-Banner", then opens the intro page.
     */
    private void onBannerClick(View view) {
        BiReport.builder()
                .clickView(
                        getModuleName(),
                        getModuleName() + "-" + "Banner"
                );
        openIntroPage();
    }

    private void onAppClick(AppViewHolder holder, View view) {
        long currentTime2 = System.currentTimeMillis();
        // Taps closer than 500 ms to the last accepted tap are dropped. For taps at 1000, 1300 and
        // 1600 ms, the second is ignored because lastClickTime stays 1000, and the third is
        // accepted because 600 ≥ 500.
        if (currentTime2 - lastClickTime < 500) {
            LogUtil.d(TAG, "onCreateViewHolder: click in 500ms");
            return;
        }
        lastClickTime = currentTime2;
        int adapterPosition = holder.getAdapterPosition();
        // getAdapterPosition can return -1 while the item is being removed or updated, so an
        // out-of-range position ignores the tap.
        if (adapterPosition >= 0 && adapterPosition < appInfoList.size()) {
            selectedApp = appInfoList.get(adapterPosition);
            //隐藏小红点
            selectedApp.setShowPoint(false);
            LogUtil.info(TAG, "onClick: adapterPosition = " + adapterPosition + ", " + selectedApp);
            // Fixed package names mark in-app entries: folder, order, renewal and the intro item;
            // any other package is launched as an app.
            if (TextUtils.equals("com.phopne.folder", selectedApp.getPackageName())) {
                //分身文件夹
                Bundle bundle = new Bundle();
                bundle.putInt("uid", selectedApp.getUid());
                // The folder page receives the entry's uid in its bundle under "uid".
                FileFolderActivity.start(activity, bundle);
            } else if (TextUtils.equals("com.phone.order", selectedApp.getPackageName())) {
                //订购，进订单页
                if (!PhoneInfoUser.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 清除云穿越的小红点
                CloudAppHelper.clearRedPoint(activity, selectedApp.getUid());
                selectedApp.setShowCloudPoint(false);
                notifyDataSetChanged();
                BiReport.builder()
                        .clickView(
                                getModuleName(),
                                getModuleName() + "-" + "订购",
                                null,
                                String.valueOf(selectedApp.getUid()));
                EventManager.openOrderPage(activity, selectedApp);
            } else if (TextUtils.equals("com.phone.renewal", selectedApp.getPackageName())) {
                //续费，进订单页
                if (!PhoneInfoUser.isNetworkAvailable(activity)) {
                    Toast.makeText(activity, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
                    return;
                }
                BiReport.builder()
                        .clickView(
                                getModuleName(),
                                getModuleName() + "-" + "续费",
                                null,
                                String.valueOf(selectedApp.getUid()));

                EventManager.openOrderPage(activity, selectedApp);
            } else if (TextUtils.equals("what.is.cloud.phone", selectedApp.getPackageName())) {
                //什么是云手机，打开介绍页
                BiReport.builder()
                        .clickView(
                                getModuleName(),
                                getModuleName() + "-" + selectedApp.appName);

                // The intro item opens the same web page as the banner and the menu's function
                // item.
                openIntroPage();
            } else {
                //分身点击进入正常app
                BiReport.builder()
                        .clickView(
                                getModuleName(),
                                getModuleName() + "-" + selectedApp.appName,
                                null,
                                String.valueOf(selectedApp.getUid()));
                // The new mark is cleared only in the model, so it is hidden the next time this
                // tile is bound.
                selectedApp.setShowNewMark(false);
                // The cloud package entry also clears its stored red point and rebinds before
                // launching.
                if (TextUtils.equals(AppBuildInfo.CLOUD_PACKAGE, selectedApp.getPackageName())) {
                    CloudAppHelper.clearRedPoint(activity, selectedApp.getUid());
                    selectedApp.setShowCloudPoint(false);
                    notifyDataSetChanged();
                }
                launchApp(activity, selectedApp);
            }
        }
    }

    /**
     * Records a launch event with package, uid, VIP type, whether the launch was a pre-launch, the
     * launch position and the app type, then launches through a new AppLauncher built from the
     * given activity rather than the field.
     */
    public void launchApp(Activity activity, CloudAppInfo appInfo) {
        LogUtil.info(TAG, "launchAppInfo: ");
        BiReport.builder()
                .putKey("da_pkg", appInfo.getPackageName())
                .putKey("da_uid", appInfo.getUid())
                .putKey("da_cloud_vip_type",
                        AppLauncher.getVipType(appInfo))
                .putKey("da_launch_status",
                        appInfo.isPreLaunch() ? "预启动" : "点击启动")
                .putKey("da_launch_position", "主界面ICON")
                .putKey("da_app_type", "云分身")
                .apply("da_launch_app");
        AppLauncher aux = new AppLauncher(activity);
        aux.launch(appInfo);
    }

    /**
     * Uses the same position bounds check as a tap but no debounce, so repeated taps can open more
     * than one popup.
     */
    private void onAppLongClick(AppViewHolder holder, View view) {
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition < 0 || adapterPosition >= appInfoList.size()) {
            return;
        }
        selectedApp = appInfoList.get(adapterPosition);
        LogUtil.info(TAG, "onLongClick: adapterPosition = " + adapterPosition + ", " + selectedApp);
        //显示云穿越的 pop 框
        showCloudMenu(activity, selectedApp, holder.rootLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Only types 2 and 3 are bound; the header, divider and tips views keep what they got at
        // creation.
        CloudAppInfo appInfo = appInfoList.get(position);
        int type = appInfo.getType();
        if (type == 2 || type == 3) {
            // 获取宽度，重新设置条目的布局
            AppViewHolder holder = (AppViewHolder) viewHolder;
            if (parentView != null) {
                // The width is read again on every bind because the parent may have been resized,
                // for example on rotation.
                measuredWidth = parentView.getWidth();
                if (parentView.getWidth() > 0) {
                    measuredWidth = parentView.getWidth();
                } else {
                    measuredWidth = DensityUtil.getScreenWidth(activity);
                }

                // 根据宽度调整布局
                if (lastWidth > 0) {
                    if (lastWidth > measuredWidth) {
                        expandedLayout = true;
                    } else if (lastWidth < measuredWidth) {
                        expandedLayout = false;
                    }
                }
                if (lastWidth != measuredWidth) {
                    lastWidth = measuredWidth;
                }
                LogUtil.info(TAG, "onBindViewHolder: measuredWidth = " + measuredWidth);
                // At bind time the root becomes a square of a quarter width, while creation sized
                // the outer view 10 dp taller.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(measuredWidth / 4, measuredWidth / 4);
                holder.rootLayout.setLayoutParams(layoutParams);
                holder.appLayout.setGravity(Gravity.CENTER);
            }

            // The icon and badge are drawn only for type 2 entries whose iconPath is not -1. Other
            // entries clear the icon and hide the badge views, because recycled holders may still
            // show another entry's content.
            if (appInfo.getType() == 2 && appInfo.iconPath != -1) {
                // The cloud phone entry and the order entry always get the cloud_icon_wcmm
                // drawable, written back into the model so it stays.
                if (TextUtils.equals(appInfo.getPackageName(), PackageConstants.CLOUD_PHONE_PACKAGE) || TextUtils.equals(appInfo.getPackageName(), "com.phone.order")) {
                    appInfo.iconPath = R.drawable.cloud_icon_wcmm;
                }
                //如果小红点是开着，显示小红点
                holder.pointView.setVisibility(appInfo.isShowPoint() ? View.VISIBLE : View.GONE);
                if (GlobalConfig.isVersion16(activity)) {
                    // The version16 icon is a bitmap built from the icon, a front overlay, the uid
                    // and white; the menu icon is hidden for uid 0.
                    Bitmap roundIcon = DensityUtil.createCloudIcon(activity, appInfo.iconPath, R.drawable.icon_front_cloud_16, appInfo.getUid(), Color.parseColor("#ffffff"));
                    holder.iconView.setImageBitmap(roundIcon);
                    //非主分身显示菜单
                    holder.menuView.setVisibility(appInfo.getUid() == 0 ? View.GONE : View.VISIBLE);
                } else {
                    // Other versions load the icon resource through ImageLoader, with
                    // cloud_icon_wcmm as the placeholder.
                    ImageLoader.with(activity)
                            .load(appInfo.iconPath)
                            .placeholder(R.drawable.cloud_icon_wcmm)
                            .into(holder.iconView);
                }

                //显示皇冠
                if (appInfo.isShowHat()) {
                    // The version16 badge is a gift for uid 0. Other uids get the overdue badge
                    // when expireTime is above 0 and the entry is expired, the near-overdue badge
                    // when the expiry falls within three days, and no badge otherwise.
                    if (GlobalConfig.isVersion16(activity)) {
                        //16皇冠
                        holder.hatView.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = holder.hatView.getLayoutParams();
                        // Sets the badge to 35 dp square by changing its existing layout params.
                        params.width = DensityUtil.dp2px(activity, 35.0F);
                        params.height = DensityUtil.dp2px(activity, 35.0F);
                        if (appInfo.getUid() == 0) {
                            holder.hatView.setImageResource(R.drawable.ic_vip_gift_16);
                        } else {
                            int times = appInfo.getExpireTime();
                            if (times > 0 && appInfo.isExpired()) {
                                holder.hatView.setImageResource(R.drawable.ic_diagonal_vip_overdue_16);
                            } else if (times > 0 && isExpiringSoon(times * 1000L)) {
                                holder.hatView.setImageResource(R.drawable.ic_diagonal_near_overdue_16);
                            } else {
                                holder.hatView.setVisibility(View.GONE);
                            }
                        }
                        holder.hatNumView.setVisibility(View.GONE);
                        holder.hatTitleView.setVisibility(View.GONE);

                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.iconView.getLayoutParams();
                        layoutParams.topMargin = 0;

                        // A version16 title appears only when the entry reports one; otherwise it
                        // stays hidden from the line above.
                        if (appInfo.hasHatTitle()) {
                            holder.hatTitleView.setVisibility(View.VISIBLE);
                            holder.hatTitleView.setText(appInfo.getHatTitle());
                        }
                    } else {
                        //显示皇冠及序号
                        holder.hatView.setVisibility(View.VISIBLE);
                        holder.hatNumView.setVisibility(View.VISIBLE);
                        holder.hatTitleView.setVisibility(View.VISIBLE);
                        holder.hatTitleView.setText(appInfo.getHatTitle());
                        // The number shown is uid + 1, so uid 0 shows "1".
                        holder.hatNumView.setText(String.valueOf(appInfo.getUid() + 1));
                    }
                } else {
                    //隐藏皇冠
                    holder.hatView.setVisibility(View.GONE);
                    holder.hatNumView.setVisibility(View.GONE);
                    holder.hatTitleView.setVisibility(View.GONE);
                }
            } else {
                holder.iconView.setImageDrawable(null);
                holder.hatView.setVisibility(View.GONE);
                holder.hatNumView.setVisibility(View.GONE);
                holder.hatTitleView.setVisibility(View.GONE);
            }

            // Order and renewal entries get a blue name and all others dark grey; the color is set
            // on every bind because holders are recycled.
            if (TextUtils.equals("com.phone.renewal", appInfo.getPackageName()) || TextUtils.equals("com.phone.order", appInfo.getPackageName())) {
                holder.nameView.setTextColor(Color.parseColor("#3b84d8"));
            } else {
                holder.nameView.setTextColor(Color.parseColor("#333333"));
            }
            holder.nameView.setText(appInfo.appName);
        }
    }

    /**
     * Returns true when the timestamp is at most three days ahead (259,200,000 ms). Timestamps
     * already past also return true because the difference is negative, which is why the caller
     * tests isExpired first.
     */
    public boolean isExpiringSoon(long timestamp) {
        long currentTime2 = System.currentTimeMillis();
        long t = timestamp - currentTime2;
        return t <= 3 * 24 * 60 * 60 * 1000L;
    }


    /**
     * 弹出云穿越菜单
     */
    public final void showCloudMenu(Context context, CloudAppInfo app,
                                    View anchor) {
        // The context is cast to Activity, and the popup is shown over its window's decor view.
        ViewGroup parent = (ViewGroup) ((Activity) context).
                getWindow().getDecorView();

        OverlayView overlayView = new OverlayView(context);
        OverlayView.OverlayParams params = new OverlayView.OverlayParams(context);
        // The return value of setAnchor replaces params, and getRect on it then supplies the
        // bounds used to place the menu.
        params = params.setAnchor(anchor, 0, 21, true);
        overlayView.addOverlayParams(params);

        PopupWindow popupWindow = new PopupWindow(context);
        RectF overlayItemRect = params.getRect();

        final View menuView = LayoutInflater.from(context).inflate(R.layout.layout_menu, null);

        View itemPayOrRenew = menuView.findViewById(R.id.item_pay_or_renew);
        // Each menu item handler dismisses the popup before it acts.
        itemPayOrRenew.setOnClickListener((view) -> onMenuPayClick(popupWindow, context, app, view));
        View itemFunction = menuView.findViewById(R.id.item_function);
        itemFunction.setOnClickListener((view) -> onMenuFunctionClick(popupWindow, app, view));
        View itemDelete = menuView.findViewById(R.id.item_delete);
        itemDelete.setOnClickListener((view) -> onMenuDeleteClick(popupWindow, context, app, view));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        {
            // 调整wrap_content,从而获取实际大小
            menuView.measure(0, 0);
            LogUtil.info(TAG, "showCloudMenu: " + menuView.getMeasuredWidth() + ", " + menuView.getMeasuredHeight());
        }
        //如果宽度超过屏幕，则减去多余的部分
        if (overlayItemRect.left + menuView.getMeasuredWidth() > DensityUtil.getScreenWidth(context)) {
            layoutParams.leftMargin = DensityUtil.getScreenWidth(context) - menuView.getMeasuredWidth();
        } else {
            layoutParams.leftMargin = (int) overlayItemRect.left;
        }
        int margin = DensityUtil.dp2px(context, 10.0F);
        // The space below the anchor is compared with the menu height plus 20 dp. If it is
        // smaller, the menu goes above the anchor with a 10 dp gap; otherwise it goes below with
        // the same gap. With screen height 2340, bottom 2100 and menu height 400, the 240 px below
        // is too little, so the menu goes above.
        float y = DensityUtil.getScreenHeight(context) - overlayItemRect.bottom;
        if (y < menuView.getMeasuredHeight() + DensityUtil.dp2px(context, 20.0F)) {
            //下方空间不足，显示在上方
            layoutParams.topMargin =
                    (int) overlayItemRect.top - menuView.getMeasuredHeight() - margin;
        } else {
            layoutParams.topMargin = (int) overlayItemRect.bottom + margin;
        }
        overlayView.addView(menuView, layoutParams);

        overlayView.invalidate();
        // A tap on the overlay that the menu items do not consume closes the popup.
        overlayView.setOnClickListener((view) -> dismissPopup(popupWindow, view));
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The popup fills the screen, takes focus and has no background, so the overlay draws the
        // whole dimmed area itself.
        popupWindow.setContentView(overlayView);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
    }

    /**
     * The popup is dismissed before the network check, so it closes even when the toast is shown.
     */
    private void onMenuPayClick(PopupWindow popupWindow, Context context, CloudAppInfo app, View v1) {
        popupWindow.dismiss();
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            Toast.makeText(context, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        //点击支付进订单页
        BiReport.builder()
                .clickView(
                        getModuleName(),
                        getModuleName() + "-" + "订购",
                        null,
                        String.valueOf(app.getUid()));
        EventManager.openOrderPage((Activity) context, app);
    }

    private void onMenuFunctionClick(PopupWindow popupWindow, CloudAppInfo app, View v) {
        //点击云手机功能
        popupWindow.dismiss();
        BiReport.builder()
                .clickView(
                        getModuleName(),
                        getModuleName() + "POP框-" + "功能介绍",
                        null,
                        String.valueOf(app.getUid()));
        openIntroPage();
    }

    private void onMenuDeleteClick(PopupWindow popupWindow, Context context, CloudAppInfo app, View v) {
        popupWindow.dismiss();
        if (!PhoneInfoUser.isNetworkAvailable(context)) {
            Toast.makeText(context, "网络不可用，请先检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        //点击删除分身
        BiReport.builder()
                .clickView(
                        getModuleName(),
                        getModuleName() + "-" + "删除分身",
                        null,
                        String.valueOf(app.getUid()));

        //显示删除提示框
        if ((app.getExpireTime() > 0 && !app.isExpired())) {
            //有效期内不可删除
            ToastHelper.show(context, "有效期内不可删除");
        } else {
            showDeleteDialog(context, app);
        }
    }

    /**
     * In the dialog the left button confirms and the right button cancels; clipToOutline makes the
     * children follow the container's outline shape.
     */
    public final void showDeleteDialog(Context context, CloudAppInfo app) {
        Dialog dialog = DialogUtil.createDialog(context, R.layout.dialog_custom_cloud);
        ViewGroup llDialog = dialog.findViewById(R.id.ll_dialog);
        llDialog.setClipToOutline(true);

        TextView tvTitle = dialog.findViewById(R.id.tv_content);
        TextView tvLeft = dialog.findViewById(R.id.tv_left);
        TextView tvRight = dialog.findViewById(R.id.tv_right);

        tvTitle.setText(R.string.delete_app_sure);
        tvLeft.setText("确认删除");
        tvRight.setText("取消");

        tvLeft.setOnClickListener((view) -> onDeleteConfirm(dialog, app, context, view));
        tvRight.setOnClickListener((view) -> dismissDialog(dialog, view));
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Every click event label starts with this fixed module name.
     */
    public final String getModuleName() {
        return "云双开";
    }

    /**
     * The page URL goes into a JSONObject under "click_url" and is handed to EventManager; a
     * JSONException is only printed, and no page opens in that case.
     */
    public final void openIntroPage() {
        JSONObject addfield = new JSONObject();
        try {
            addfield.put("click_url", "https://h5.cloudapp.example/privacy/collection/?path=CloudPhone");
            EventManager.getInstance().openWebPage(activity, addfield);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void dismissPopup(PopupWindow popupWindow, View view) {
        popupWindow.dismiss();
    }

    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * There are two paths. An entry with expireTime 0 that is expired is removed locally and the
     * refresh is broadcast on the calling thread; any other entry is deleted through the state
     * manager on an IO thread.
     */
    public static void onDeleteConfirm(Dialog dialog, CloudAppInfo app, Context context, View v) {
        dialog.dismiss();
        if (app.getExpireTime() == 0 && app.isExpired()) {
            CloudAppHelper.INSTANCE.removeApp(context, app.getUid());
            // The refresh action name is prefixed with the app's package name, so the action
            // belongs to this app.
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
            return;
        }
        //异步刷接口
        ThreadPoolHelper.executeIo(() -> sendRefreshBroadcast(app, context));
    }

    /**
     * Runs on the IO thread; the refresh is broadcast only when deleteApp returns 1, and any other
     * result sends nothing.
     */
    public static void sendRefreshBroadcast(CloudAppInfo app, Context context) {
        int state = CloudStateManager.getInstance().deleteApp(app.getUid());
        if (state == 1) {
            context.sendBroadcast(new Intent(context.getPackageName() + ".action.cloud.refresh.data"));
        }
    }

    /**
     * Each holder looks up its child views once when created; binding then only changes their
     * content and visibility.
     */
    public class AppViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout rootLayout;
        public LinearLayout appLayout;
        public ImageView iconView;
        public TextView nameView;
        public ImageView hatView;
        public TextView hatNumView;
        public TextView hatTitleView;
        public View pointView;
        public ImageView menuView;

        public AppViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.item_app_root);
            appLayout = itemView.findViewById(R.id.item_app_layout);
            iconView = itemView.findViewById(R.id.item_app_icon);
            nameView = itemView.findViewById(R.id.item_app_name);
            hatView = itemView.findViewById(R.id.iv_hat);
            hatNumView = itemView.findViewById(R.id.tv_hat_num);
            hatTitleView = itemView.findViewById(R.id.tv_hat_title);
            pointView = itemView.findViewById(R.id.item_app_point);
            menuView = itemView.findViewById(R.id.iv_menu);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public ImageView bannerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.iv_header_banner);
        }
    }

    /**
     * Used for both the divider and the tips card, whose content is fixed when the view is
     * created.
     */
    public class TipsViewHolder extends RecyclerView.ViewHolder {
        public TipsViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

}
