/*
 * Shows a grid of app tiles that draws its own divider lines, lets the user long-press a tile and
 * drag it to a new slot, and launches the app behind a tapped tile. Touches pass from
 * dispatchTouchEvent, which arms a long-press timer and takes a snapshot of the tile, to
 * onTouchEvent. That method moves a floating copy in a WindowManager overlay, animates
 * neighbouring tiles in reorderItems, auto-scrolls the enclosing AnimScrollView, and on release
 * saves the new order through InitialData. The inner GridAdapter binds appList, whose order
 * moveItem changes after each swap animation. Its click handler routes each tap through busy, VIP,
 * payment, mirror and install-type checks before the app starts. AnimationFlags.dragUid decides
 * which grid instances accept drag gestures at all.
 */
package com.mibelor.dualaid.shortcut.interstitial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.ai.model.PangolinDiscountBean;
import com.android.app.alone.AloneManager;
import com.android.app.mirror.MirrorLauncher;
import com.android.app.mirror.ui.MirrorProducerActivity;
import com.android.app.util.resource.ResourceUtil;
import com.android.pkg.PackageQuery;
import com.example.bytedancebi.BiReport;
import com.mibelor.dualaid.AnimationFlags;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.VersionManager;
import com.mibelor.dualaid.ViewUtil;
import com.mibelor.dualaid.app.platforms.ASM;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.free.FSU;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.AnimScrollView;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.AppLaunchGuard;
import com.mibelor.dualaid.shortcut.AppLaunchHelper;
import com.mibelor.dualaid.shortcut.AppListAdapter;
import com.mibelor.dualaid.shortcut.AppListCallback;
import com.mibelor.dualaid.shortcut.AppDeleter;
import com.mibelor.dualaid.shortcut.BusyChecker;
import com.mibelor.dualaid.shortcut.CustomPopupWindow;
import com.mibelor.dualaid.shortcut.DataChangeListener;
import com.mibelor.dualaid.shortcut.DensityUtil;
import com.mibelor.dualaid.shortcut.DensityUtil2;
import com.mibelor.dualaid.shortcut.EventTracker;
import com.mibelor.dualaid.shortcut.LaunchAnimationChecker;
import com.mibelor.dualaid.shortcut.NoAdVipUpgradeUtil;
import com.mibelor.dualaid.shortcut.SpecialAppDialogUtil;
import com.mibelor.dualaid.shortcut.ToastUtil;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.shortcut.SpHelper;
import com.mibelor.dualaid.shortcut.VipStatusManager;
import com.mibelor.dualaid.statistic.StatisticUtil;
import com.mibelor.dualaid.account.pay.PayVipActivity;
import com.mibelor.dualaid.interstitial.DebounceClickListener;
import com.mibelor.dualaid.interstitial.GridViewContainerLayout;
import com.mibelor.dualaid.interstitial.IconFlyAnimator;
import com.mibelor.dualaid.interstitial.LaunchWindowManager;
import com.mibelor.dualaid.interstitial.NotchUtil;
import com.mibelor.dualaid.interstitial.PayDiscountManager;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.ui.MainActivity;
import com.mibelor.dualaid.ui.MainFragment;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.pay.DiscountHelper;
import com.galtenor.kxqp.pay.DiscountManager;
import com.galtenor.kxqp.pay.ali.PayOrderDirectDialog;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ParamBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DragGridView extends GridView {
    /**
     * Replaced by setContext; used for inflation, resources, broadcasts and casts to Activity,
     * MainActivity and FragmentActivity, so in practice it must be the hosting activity.
     */
    Context context;
    /**
     * Set by the click handler's else branch; dispatchDraw checks it after drawing children, then
     * scrolls the outer scroller and plays the fly animation once, clearing it inside
     * refreshPendingItem.
     */
    public boolean pendingRefresh = false;//为true时，下次绘制时滚动到添加位置并播放图标动画
    private Vibrator vibrator;//震动
    private WindowManager windowManager; //窗口管理类
    private WindowManager.LayoutParams windowLayoutParams; //拖动图片的窗口布局参数
    /**
     * Computed on every dispatchDraw as grid width divided by the first child's width;
     * reorderItems divides by it, so it is only meaningful after at least one draw with children.
     */
    private int columnCount;// 列数
    private Bitmap dragBitmap; // 被拖动的Item里的内容转成了bitmap;
    /**
     * Subtracted from raw screen Y when placing the floating drag image, because raw coordinates
     * include the status bar while the overlay window's Y does not.
     */
    private int statusBarHeight;// 状态栏高度 (这角度看来，拖动的过程中触点的坐标是相对于整个屏幕，而不是除去状态栏的内容区域)
    private int downX;// 按下点在GridView中的X坐标
    private int downY;// 按下点在GridView中的Y坐标
    private int downRawX;
    /**
     * Raw (screen) Y of the last move; autoScrollRunnable compares it with the scroll borders,
     * which are also in screen pixels.
     */
    private int downRawY,moveRawY;
    private int moveRawX;
    private int moveX;
    private int moveY;
    /**
     * Both borders are set on ACTION_DOWN only when mainScroller is known: a quarter and three
     * quarters of screenHeight, e.g. 500 and 1500 for a 2000 px screen.
     */
    private int upScrollBorder;//GridView自动向上滚动的边界值
    private int downScrollBorder;//GridView自动向下滚动的边界值
    /**
     * Raw Y at ACTION_DOWN; moves below it set scrollOrientation to 1, moves at or above it set
     * -1.
     */
    private int startRawY;
    private int itemHeight;// Item的高度
    private int itemWidth;// Item的宽度
    /**
     * Adapter position under the finger at ACTION_DOWN, or INVALID_POSITION; copied into
     * dragPosition, tempPosition and firstPosition when the long press fires.
     */
    private int startPosition; // 手指按下时所在的位置
    /**
     * Current list index of the dragged item; updated to tempPosition only after a swap animation
     * finishes and the adapter data has been moved.
     */
    private int dragPosition;// 选中的Item的position
    /**
     * Latest target position chosen by reorderItems; stopDrag restores the view at this position
     * and persists the move from firstPosition to it.
     */
    private int tempPosition; // 要交换到的位置
    private int touchOffsetY;// 当前触屏位置与item绝对位置相差距离Y
    private int touchOffsetX;// 同上X
    /**
     * Non-null only between a valid ACTION_DOWN and stopDrag; move and up handlers return early
     * when it is null, which ends any drag handling for the gesture.
     */
    private View downView = null; // 选择中的Item所在View
    int splitLineColor = 0;
    private Paint linePaint;
    private String packageName = null;
    private ImageView dragImageView;// 拖动时显示的图片，添加到windowManager中
    private List<AppInfo> appList; // 要绘制的数据集GridView的item
    private DragGridView self; // 保存DragGridView的引用
    private int screenHeight = 0;
    private int screenWidth = 0;
    private boolean logEnabled = true;// 开启日志记录
    /**
     * Overwritten in getView with each bound item's uid, so it holds the uid of the most recently
     * bound item; the touch gate and removeGridView calls rely on it.
     */
    private int uid = 0;
    /**
     * Position where the current drag began; stopDrag compares tempPosition against it to decide
     * whether a reorder needs saving.
     */
    private int firstPosition;
    private DataChangeListener dataChangeListener;
    private GridChangeListener uidListener;
    private GridAdapter gridAdapter;
    /**
     * toString of the animation started on the view at the target position; listeners compare
     * against it to spot the one animation whose start and end drive the reverse move and the data
     * swap.
     */
    private String lastAnimationTag;
    private Animation reverseAnimation;
    /**
     * Stroke width animation state: while strokeWidth exceeds strokeMin, dispatchDraw schedules
     * message 1, which lowers it by strokeStep and redraws; once at or below the minimum it is
     * clamped to strokeMin.
     */
    private float strokeWidth = 2;// 线宽
    private float strokeStep = 2;// 线宽步进
    private float strokeMax = 8;
    private float strokeMin = 2;
    private int scrollOrientation;
    /**
     * True from the start of any swap animation until the tagged one ends; while set, further
     * reorderItems calls are skipped so swaps never overlap.
     */
    private boolean isAnimating;
    final ASM asmHelper;

    /**
     * Main-thread handler: message 1 steps the divider width down and redraws, message 2 clears
     * the launch status, dismisses the launch dialog and resets the fly animator.
     */
    Handler animHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    strokeWidth -= strokeStep;
                    linePaint.setStrokeWidth(strokeWidth);
                    invalidate();
                    break;
                case 2:
                    LaunchWindowManager.getInstance()
                            .setLaunchStatus(false)
                            .dismissDialog();
                    IconFlyAnimator.getInstance().reset();
                    break;
            }
        }
    };

    /**
     * All constructors funnel here. Stroke step and limits are converted from dp to pixels, and
     * screen size and status bar height are read once; if that lookup throws, the sizes stay 0
     * until a configuration change recomputes them.
     */
    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        packageName = context.getPackageName();
        strokeStep = DensityUtil.dpToPx(context, strokeStep);
        strokeMin = DensityUtil.dpToPx(context, strokeMin);
        strokeMax = DensityUtil.dpToPx(context, strokeMax);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        dragHelper = new CustomPopupWindow();
        asmHelper = new ASM(context);
        // Kept so anonymous listeners and refreshPendingItem can reach the grid without qualified
        // this.
        self = this;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // 获取状态栏高度
            statusBarHeight = DensityUtil.getStatusBarHeight(context);
            Point point = DensityUtil.getScreenSize(context);
            screenHeight = point.y;
            screenWidth = point.x;
        } catch (Exception e) {
            logDebug("e" + e);
        }
        // Default divider colour from resources; setSpliteLineColor can replace it before the next
        // draw.
        splitLineColor = getContext().getResources().getColor(R.color.new_gridview_item_edge);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context) {
        this(context, null);
    }

    /**
     * Rebinds the context and re-reads the vibrator and window manager from it, so the drag
     * overlay is added through the new context's window manager.
     */
    public void setContext(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setSpliteLineColor(int color) {
        splitLineColor = color;
    }

    /**
     * The adapter is created and attached only once, on the first non-empty setList; later lists
     * reuse it.
     */
    private void ensureAdapter() {
        if (gridAdapter == null) {
            gridAdapter = new GridAdapter();
            setAdapter(gridAdapter);
        }
    }

    public GridAdapter getCurstomAdapter() {
        return gridAdapter;
    }

    /**
     * Requires a prior non-empty setList, because gridAdapter stays null until then.
     */
    public void notifyAdapterChanged() {
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Lazily creates an empty list without attaching an adapter, so callers can add to it before
     * setList.
     */
    public List<AppInfo> getList() {
        if (appList == null) {
            appList = new ArrayList<>();
        }
        return appList;
    }

    /**
     * Null or empty lists are ignored, so the current list can never be cleared through this
     * method.
     */
    public void setList(List<AppInfo> list) {
        if (list != null && list.size() != 0) {
            appList = list;
            ensureAdapter();
        }
    }

    /**
     * 通过包名和uid的主键条件，获取app所在列表的下标位置
     *
     * @param packageName 包名
     * @param uid         用户id
     * @return app所在列表的下标位置，没有找到返回-1
     */
    public int getAppIndexFromList(String packageName, int uid) {
        // Scans the whole list without breaking, so with duplicate package/uid pairs the last
        // match wins; returns -1 when the list is null, empty or has no match.
        int appIndex = -1;
        if (appList != null && !appList.isEmpty()) {
            for (int i = 0; i < appList.size(); i++) {
                AppInfo appInfo = appList.get(i);
                if (TextUtils.equals(appInfo.getAppPackageName(), packageName) && uid == appInfo.getUid()) {
                    appIndex = i;
                }
            }
        }
        Log.d("CustomGridView", "getAppIndexFromList: appIndex=" + appIndex);
        return appIndex;
    }

    public int getUid() {
        return uid;
    }

    /**
     * A null listener is ignored, so an existing listener cannot be cleared here.
     */
    public void setListener(GridChangeListener listener) {
        if (listener != null) {
            this.uidListener = listener;
        }
    }

    /**
     * Runs from dispatchDraw, so the last child exists before the fly animation is anchored; it
     * clears the flag first so the animation plays once, and exits quietly if the last child or
     * any holder view is missing.
     */
    private void refreshPendingItem() {
        if (pendingRefresh) {//闪一下
            pendingRefresh = false;
            IconFlyAnimator flyAnimator = IconFlyAnimator.getInstance();
            // Uses child index getCount() - 1, which matches the last adapter item only while the
            // first visible position is 0, as it is when the grid is measured to show every row.
            View container = self.getChildAt(self.getCount() - 1);
            if (container == null) return;
            ItemViewHolder holder = (ItemViewHolder) container.getTag();
            LinearLayout root = holder.a;
            ImageView appIcon = holder.e;
            ImageView hintPoint = holder.d;
            if (root == null || appIcon == null || hintPoint == null) return;
            flyAnimator.showWithAnchors(context, root, hintPoint);
            flyAnimator.playFlyAnimation(context);
        }
    }

    /**
     * Measures with an AT_MOST height of Integer.MAX_VALUE >> 2, which fits the MeasureSpec size
     * bits, so every row is laid out at full height and scrolling is left to the outer scroller;
     * it also looks up that scroller.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 设置新的MeasureSpec，将GridView的高设为LayoutParams.WRAP_CONTENT的尺寸（使其子类一次性全部展示）
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        findMainScroller();
    }

    /**
     * Outer scroller found by id in the hosting activity; null disables auto-scroll, the scroll
     * borders and the dragActive flag updates.
     */
    private AnimScrollView mainScroller;

    private void findMainScroller() {
        if (mainScroller == null) {
            // Casts context to Activity, so the grid must be created with an activity context; the
            // lookup repeats on each measure until it finds the view.
            mainScroller = ((Activity) context).findViewById(R.id.main_scroller);
        }
    }

    /**
     * 需要滚动到添加位置时，滚动主滚动视图使本网格的底部进入可见区域
     */
    private void adjustParentScroll() {
        View parent = (View) getParent();
        View grandParent = parent == null ? null : (View) parent.getParent();
        // This only runs when the grid sits inside a GridViewContainerLayout that asked to scroll
        // to the add position. The main scroller is moved by an offset computed from the parent's
        // bottom and the current scrollY.
        if (grandParent instanceof GridViewContainerLayout) {
            GridViewContainerLayout panel = (GridViewContainerLayout) grandParent;
            if (panel.isNeedScrollToAddPosition()) {
                if (mainScroller != null) {
                    int scrollY = mainScroller.getScrollY();
                    parent.requestLayout();
                    int parentBottomVisible = parent.getBottom();
                    int parentHeight = parent.getWidth();
                    int grandParentTop = grandParent.getTop();
                    int totalMoved = parentBottomVisible - scrollY;
                    int araHeight = parentHeight / 2;
                    // Worked example: parent bottom 1800, scrollY 300, parent width 1000,
                    // container top 200 give 1500 - 500 + 100 = 1100 px scrolled down.
                    int needMove = totalMoved - araHeight + grandParentTop / 2;
                    mainScroller.scrollBy(0, needMove);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The fly animation is started after super.dispatchDraw, so the target tile is already
        // drawn when its views are used as anchors.
        if (pendingRefresh) {
            adjustParentScroll();
            refreshPendingItem();//保证自己已经完全绘制之后才播放动画
        }
        int count = getChildCount();
        if (count <= 0) {
            return;
        }
        View item = getChildAt(0);
        if (item == null) {
            return;
        }
        int itemWidth = item.getWidth();
        // Example: a 1080 px grid with 270 px items gives 4 columns; a result of 0 stops drawing
        // so the modulo below never divides by zero.
        columnCount = getWidth() / itemWidth;
        if (columnCount == 0) {
            return;
        }
        linePaint.setColor(splitLineColor);

        // Each draw while the width is above the minimum posts another 10 ms step, so the lines
        // shrink over successive frames until clamped.
        if (strokeWidth > strokeMin) {
            animHandler.sendEmptyMessageDelayed(1, 10);
        } else {
            linePaint.setStrokeWidth(strokeMin);
            strokeWidth = strokeMin;
        }
        for (int index = 0; index < count; index++) {
            item = getChildAt(index);
            if (item == null) {
                continue;
            }
            // Worked case, 7 items and 4 columns: position 4 is a row end (bottom line only);
            // count - count % columnCount is 4, so positions 5 to 7 form the last row (right line
            // only); positions 1 to 3 get both lines.
            int position = index + 1;
            if (position % columnCount == 0) {
                // 每一行的最后一个item，仅绘制其下底部
                // 画这一行的下底边，下底边左坐标为item左下角坐标，右坐标为item右下角坐标
                canvas.drawLine(item.getLeft(), item.getBottom(), item.getRight(), item.getBottom(),
                        linePaint);
            } else if (position > count - count % columnCount) {
                // 最后一行，仅绘制其右部
                canvas.drawLine(item.getRight(), item.getTop(), item.getRight(), item.getBottom(),
                        linePaint);
            } else {
                // 其它item绘制右边线
                canvas.drawLine(item.getRight(), item.getTop(), item.getRight(), item.getBottom(),
                        linePaint);
                // 以及下底边，下底边左坐标为item左下角坐标，右坐标为item右下角坐标
                canvas.drawLine(item.getLeft(), item.getBottom(), item.getRight(), item.getBottom(),
                        linePaint);
            }
        }

        // Pads an incomplete last row with vertical lines drawn from the last child's right edge,
        // one per missing slot and spaced by item width; with 7 items and 4 columns this draws one
        // line at j = 0.
        if (count % columnCount != 0) {
            // 如果item总数与列数整除，跳过
            for (int j = 0; j < columnCount - count % columnCount; j++) {
                // 不能整除，将空白的补齐，与右边线
                item = getChildAt(count - 1);
                if (item == null) {
                    continue;
                }
                canvas.drawLine(item.getRight() + item.getWidth() * j, item.getTop(),
                        item.getRight() + item.getWidth() * j, item.getBottom(), linePaint);
            }
        }
    }

    public void setDataChangeListener(DataChangeListener listener) {
        dataChangeListener = listener;
    }

    /**
     * Popup shown on long click with edit actions; the adapter passes itself as the callback so
     * uninstall and list updates come back to it.
     */
    private CustomPopupWindow dragHelper;

    // 拦截
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Drag handling is active only when dragUid is -2 or equals this grid's uid; any other
        // value sends the event straight through normal dispatch.
        if (AnimationFlags.dragUid != -2 && AnimationFlags.dragUid != uid) return super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // The down event is consumed here without calling super, so while this gate is
                // open the tiles do not receive it; the tap is handled through the long-press path
                // instead.
                hasDownTouch = true;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                downRawX = (int) ev.getRawX();// 相对手机屏幕（状态栏）
                downRawY = (int) ev.getRawY();
                startRawY = (int) ev.getRawY();
                // 确定按下的点在Grid中第几个Item（position）
                startPosition = pointToPosition(downX, downY);
                logDebug("create bitmap " + isValidPosition(startPosition));
                // 当前点有效才能创建图像
                if (startPosition != INVALID_POSITION && isValidPosition(startPosition)) {
                    // 屏幕中真实的view
                    downView = getChildAt(startPosition - getFirstVisiblePosition());
                    // The position can be valid but its view off screen, so a null child ends the
                    // gesture setup while still consuming the event.
                    if (downView == null) return true;
                    // 与长按判断相关
                    handler.removeCallbacks(longPressTask);
                    // 安装定时任务
                    handler.postDelayed(longPressTask, longPressDelay);
                    // 视图中所占宽高
                    itemWidth = downView.getRight() - downView.getLeft();
                    // Item size and the touch offset inside the item are saved so the floating
                    // image keeps the finger at the same spot on the tile.
                    itemHeight = downView.getBottom() - downView.getTop();

                    // 计算touch点与所在item上边界的距离
                    touchOffsetY = downY - downView.getTop();
                    // 计算touch点与所在item左边界的距离
                    touchOffsetX = downX - downView.getLeft();
                    if (mainScroller != null) {
                        downScrollBorder = screenHeight * 3 / 4;
                        upScrollBorder = screenHeight / 4;
                    }
                    // Snapshots only the child with id root_relative; the item layout must contain
                    // it or the cast and drawing-cache calls fail. The cache is destroyed first so
                    // a stale bitmap is never reused.
                    View srcView = ((ViewGroup) downView).findViewById(R.id.root_relative);
                    srcView.destroyDrawingCache();
                    //启用DrawingCache并创建位图
                    srcView.setDrawingCacheEnabled(true);
                    srcView.buildDrawingCache();
                    dragBitmap = Bitmap.createBitmap(srcView.getDrawingCache());
                    //禁用DrawingCache
                    srcView.setDrawingCacheEnabled(false);
                }
                // Returns true even for invalid positions so this view keeps receiving the rest of
                // the gesture.
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                if (downView == null) return true;
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // 手指移出按下的item时取消长按
                if (!isPointInView(downView, x, y) && hasDownTouch) {
                    // Leaving the pressed tile before the 100 ms delay cancels the long press, so
                    // a quick swipe never starts a drag.
                    handler.removeCallbacks(longPressTask);
                    hasDownTouch = false;
                }
                // Moves go to this view's onTouchEvent rather than to super, so children never see
                // them while dragging is enabled.
                return onTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (mainScroller != null) {
                    AnimationFlags.dragActive = false;
                }
                hasDownTouch = false;
                // Both pending tasks are removed so a long press cannot fire after release and
                // auto-scroll stops with the finger.
                handler.removeCallbacks(longPressTask);
                handler.removeCallbacks(autoScrollRunnable);
                return onTouchEvent(ev);
            }
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private boolean hasDownTouch;
    private boolean hasStartedDrag;
    /**
     * 长按事件触发任务，执行此任务，才表示事件为长按事件
     */
    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (mainScroller != null) {
                AnimationFlags.dragActive = true;
            }
            isLongPressed = true;
            // Cleared so the first swap animation dims the newly moved tile; stopDrag sets it
            // again.
            hasStartedDrag = false;
            // 记录拖动的Item的位置
            dragPosition = startPosition;
            // 即将要交换到哪个Item
            tempPosition = dragPosition;
            firstPosition = dragPosition;
            vibrator.vibrate(50);
            // Without a snapshot no overlay is added, so dragImageView stays null and onTouchEvent
            // keeps deferring to the GridView.
            if (downView != null && dragBitmap != null) {
                // 拖拽图像，使用windowManager进行拖拽
                downView.setVisibility(View.VISIBLE);
                downView.setAlpha(0.3f);
                showDragImage(dragBitmap, downRawX, downRawY);
            }
        }
    };
    /**
     * 是否长按已被触发
     */
    private boolean isLongPressed = false;
    /**
     * 长按事件触发的时间间隔
     */
    private long longPressDelay = 100l;
    /**
     * Posts the long-press and auto-scroll tasks on the main thread; both use the same handler so
     * the up/cancel path can remove them.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    // 处理拖动事件
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 如果有触发长按事件，继续处理
        if (!isLongPressed || dragImageView == null) {
            // Until the long press has fired and the overlay exists, events go to standard
            // GridView handling.
            return super.onTouchEvent(ev);
        }
        // 处理各种事件
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (downView == null) return true;
                // A dragUid of -1 aborts the drag mid-gesture: pending tasks are cancelled and
                // stopDrag persists whatever move already happened.
                if (AnimationFlags.dragUid == -1) {
                    handler.removeCallbacks(longPressTask);
                    handler.removeCallbacks(autoScrollRunnable);
                    stopDrag();
                    return true;
                }
                moveX = (int) ev.getX();
                moveY = (int) ev.getY();
                moveRawX = (int) ev.getRawX();
                moveRawY = (int) ev.getRawY();
                // 如果开始移动的坐标差大于两个像素，否则以为是点击时因为系统原因产生微动
                if (Math.abs(moveX - downX) > 2 || Math.abs(moveY - downY) > 2) {
                    // Direction is taken against the start point, not the previous move, so
                    // auto-scroll only runs toward the side the finger has moved to overall.
                    if (moveRawY - startRawY > 0) {
                        scrollOrientation = 1;
                    } else {
                        scrollOrientation = -1;
                    }
                    onDragMove();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                logDebug("ACTION_UP........" + downView);
                if (downView == null) {
                    return true;
                }
                // Release ends the drag and clears isLongPressed so the next gesture starts over.
                stopDrag();
                isLongPressed = false;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 创建拖拽时的windowManager
     *
     * @param bitmap
     * @param downRawX
     * @param downRawY
     */
    private void showDragImage(Bitmap bitmap, int downRawX, int downRawY) {
        logDebug("bitmap " + bitmap);
        windowLayoutParams = new WindowManager.LayoutParams();
        // TRANSLUCENT keeps the snapshot's transparent corners; Gravity TOP|LEFT makes x and y
        // absolute screen offsets.
        windowLayoutParams.format = PixelFormat.TRANSLUCENT;
        windowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowLayoutParams.x = downRawX - touchOffsetX;
        // Example: raw down Y 500, touch offset 40 and status bar 60 place the window at y = 400,
        // keeping the touched point under the finger.
        windowLayoutParams.y = downRawY - touchOffsetY - statusBarHeight;
        windowLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so the overlay never steals the move events the grid is
        // still tracking.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        WindowManager.LayoutParams fParams = new WindowManager.LayoutParams();
        fParams.gravity = Gravity.CENTER;
        dragImageView.setLayoutParams(fParams);
        windowManager.addView(dragImageView, windowLayoutParams);
    }

    /**
     * Removing the overlay and nulling the field also makes onTouchEvent fall back to GridView
     * handling.
     */
    private void removeDragImage() {
        logDebug("removeDragImage  mDragImageView : " + dragImageView);
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 拖动item，在需要的情况下实现数据的交换
     */
    private void onDragMove() {
        // Overlay position uses the same offset formula as showDragImage, so it stays locked to
        // the finger.
        windowLayoutParams.x = moveRawX - touchOffsetX;
        windowLayoutParams.y = moveRawY - touchOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, windowLayoutParams); // 更新dragImageView的位置
        // Swaps are attempted only between animations; the pending one must finish and move the
        // data first.
        if (!isAnimating) {
            reorderItems(moveX, moveY);
        }
        // Posted on every qualifying move; the runnable reschedules itself only while the finger
        // stays beyond a border.
        handler.post(autoScrollRunnable);
    }

    /**
     * 自动滚动的Runnable
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            logDebug("moveRawY " + moveRawY + "  mUpScrollBorder " + upScrollBorder + "  mDownScrollBorder " + downScrollBorder + "  orientation  " + scrollOrientation);
            // Moving toward the top quarter scrolls up 50 px and moving toward the bottom quarter
            // scrolls down 50 px, each repeating every 50 ms; elsewhere the loop stops.
            int speed = 0;
            if (moveRawY < upScrollBorder && scrollOrientation == -1) {
                speed = -50;
                // 移除定时任务
                handler.removeCallbacks(autoScrollRunnable);
                // 重新设定任务50毫秒间隔
                handler.postDelayed(autoScrollRunnable, 50);
            } else if (moveRawY > downScrollBorder && scrollOrientation == 1) {
                speed = 50;
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, 50);
            } else {
                speed = 0;
                handler.removeCallbacks(autoScrollRunnable);
            }
            if (mainScroller != null) {
                mainScroller.scrollBy(moveRawX, speed);
                // Scrolling slides the grid under a still finger, so the target position is
                // re-evaluated after each scroll step.
                if (!isAnimating) {
                    reorderItems(moveX, moveY);
                }
            }
        }
    };

    /**
     * 交换item,并且控制item之间的显示与隐藏效果
     *
     * @param moveStartX
     * @param moveStartY
     */
    private void reorderItems(int moveStartX, int moveStartY) {
        // 当前触点位置的postion
        int postion = pointToPosition(moveStartX, moveStartY);
        // 如果拖动点有效，并且与上次的不同，进行处理，
        if (postion != dragPosition && postion != INVALID_POSITION && isValidPosition(postion)) {
            // 拖拽Item位置
            int originPostion = dragPosition;
            // 将动画要移到的那个位置
            tempPosition = postion;
            // Views are located as child index = position - first visible position; reorderItems
            // then animates every tile between origin and target.
            View moveView = getChildAt(postion - getFirstVisiblePosition());
            View originView = getChildAt(originPostion - getFirstVisiblePosition());
            // 移动了几个item的相对距离
            int effectCount = tempPosition - originPostion;
            // effectCount is target minus origin: positive when dragging forward in the list,
            // negative when dragging back.
            logDebug("effectCount:" + effectCount);
            if (effectCount == 0) {
                // 移动了0个item，相当于没有移动
                return;
            }

            // Reverse offsets (in multiples of the origin view's own size) describe where the
            // origin tile slides; they start as one width right and are changed when a row
            // boundary is crossed.
            float reverseX = 1;
            float reverseY = 0;
            float wRatio = (float) itemWidth / itemWidth;
            float hRatio = (float) itemHeight / itemHeight;

            // Each tile between origin and target, exclusive of origin and inclusive of target,
            // slides one slot toward the origin: one width sideways within a row, or a diagonal
            // jump when it wraps to another row.
            for (int i = 1; i <= Math.abs(effectCount); i++) {
                float translateX;
                float translateY;
                int originNext = originPostion + i;// 被拖动后续第i个位置
                int originPrev = originPostion - i;// 被拖动前第i个位置
                if (effectCount > 0) {
                    // Integer division compares row numbers: example with 4 columns, origin 5 and
                    // originNext 6 both give row 1, so the tile simply slides one width left.
                    if (originNext / columnCount == originPostion / columnCount) {
                        translateX = -wRatio;
                        translateY = 0;
                        // translateX = -1 表示 tmpView 往左边移动了 一个自身的宽度
                        // 向前移动
                        if (reverseY == 0) {
                            reverseX = wRatio;  // reverseX 表示 originView 往右边移动一个自身的宽度
                        }
                    } else if (originNext % columnCount == 0) {
                        // originNext sits at the start of a row, so this tile jumps up one row and
                        // across, and the origin tile's reverse move becomes straight down one
                        // row.
                        translateX = wRatio * 2;
                        // 向右换
                        translateY = -hRatio;
                        reverseX = 0;
                        reverseY = hRatio;
                    } else {
                        translateX = -wRatio;
                        translateY = 0;
                        if (reverseY == 0) {
                            reverseX = wRatio;
                        }
                    }
                    // With exactly two steps forward the origin's reverse move is forced to one
                    // width left and one row down.
                    if (i == 2 && effectCount == 2) {
                        reverseY = hRatio;
                        reverseX = -1;
                    }
                    // postion is reused as the signed step offset from the origin, so
                    // actualPostion below is origin + i going forward or origin - i going back.
                    postion = i;
                } else { // 移动了负数个item
                    postion = -i;
                    // Same-row check for the backward case: the earlier tile slides one width
                    // right and the origin reverse-slides one width left.
                    if (originPrev / columnCount == originPostion / columnCount) {
                        // 与原位置在同一行时，前面的view右移一个自身的宽度
                        // 同时原位置的view左移一个自身的宽度
                        translateX = wRatio;
                        translateY = 0;
                        if (reverseY == 0) {
                            reverseX = -wRatio;
                        }
                    } else if ((originPrev + 1) % columnCount == 0) {
                        // 向左换
                        reverseY = -hRatio;
                        // originPrev is the last slot of the previous row, so this tile jumps down
                        // one row and back two widths while the origin reverse-slides up one row.
                        translateX = -2 * wRatio;
                        translateY = hRatio;
                        reverseX = 0;
                    } else {
                        translateX = wRatio;
                        translateY = 0;
                        if (reverseY == 0) {
                            reverseX = -wRatio;
                        }
                    }
                    // With exactly two steps back the origin's reverse move is forced to one width
                    // right and one row up.
                    if (i == 2 && effectCount == -2) {
                        reverseY = -hRatio;
                        reverseX = 1;
                    }
                }
                int actualPostion = postion + originPostion;
                // Assumes every tile between origin and target is on screen; the casts need each
                // child to be a ViewGroup.
                ViewGroup moveView1 = (ViewGroup) getChildAt(actualPostion - getFirstVisiblePosition());
                ViewGroup originView1 = (ViewGroup) getChildAt(originPostion - getFirstVisiblePosition());
                Animation animation = createTranslateAnimation(translateX, translateY);
                moveView1.startAnimation(animation);
                // Only the animation on the final target tile is tagged, and only it triggers the
                // reverse move and the data swap.
                if (actualPostion == tempPosition) {
                    // 如果恰好是和当前交换的位置，设置为动画监听
                    lastAnimationTag = moveView1.getAnimation().toString();// 同一个动画，同一个tostring
                    reverseAnimation = createTranslateAnimation(reverseX, reverseY);
                }

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The same listener serves every step animation and the reverse animation,
                        // so all of them set isAnimating and only the tagged one clears it.
                        isAnimating = true;
                        // When the tagged animation starts, the origin tile starts its reverse
                        // animation with this listener, so both tiles move together.
                        if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
                            if (reverseAnimation != null) {
                                reverseAnimation.setAnimationListener(this);
                                originView1.startAnimation(reverseAnimation);
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // fillAfter keeps tiles at their translated spot, so each animation is
                        // cleared on end before the layout is rebuilt.
                        moveView1.clearAnimation();
                        if (animation.toString().equalsIgnoreCase(lastAnimationTag)) {
                            // 动画结束的时候才进行数据交换，刷新UI
                            originView1.clearAnimation();
                            logDebug("tempPosition  " + tempPosition + "  mDragPosition  " + originPostion);
                            // 交换数据
                            gridAdapter.moveItem(tempPosition, originPostion);
                            // The dragged item now lives at the target index; the next reorder
                            // measures its distance from here.
                            dragPosition = tempPosition;
                            isAnimating = false;
                            originView.setVisibility(View.VISIBLE);//Visible
                            originView.setAlpha(1f);//移回1f

                            // Only the first swap of a drag dims the tile now holding the dragged
                            // item; afterwards the flag stays true until a new long press resets
                            // it.
                            if (!hasStartedDrag) {
                                moveView.setAlpha(0.3f);
                            }
                            // 确保所有的view都清掉动画
                            for (int i = 0; i < getChildCount(); i++) {
                                View viewG = getChildAt(i);
                                if (viewG != null) {
                                    viewG.clearAnimation();
                                }
                            }
                            // Rebinding puts every item at its new index, and getView also clears
                            // any leftover animation.
                            gridAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * 创建item移动的动画
     *
     * @param x
     * @param y
     * @return 返回一个Animation对象
     */
    public Animation createTranslateAnimation(float x, float y) {
        // Offsets are multiples of the view's own width and height, e.g. x = -1 moves a tile
        // exactly one slot left.
        TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, x,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, y);
        // fillAfter holds the tile at its destination until the end listener swaps the data and
        // rebinds, preventing a jump back.
        animation.setFillAfter(true);
        animation.setDuration(300);
        return animation;
    }

    // 结束拖动
    private void stopDrag() {
        // Restores the tile at the final target to full opacity and marks the drag started so
        // later swap ends don't dim it again.
        View moveView = getChildAt(tempPosition - getFirstVisiblePosition());
        if (moveView != null) {
            moveView.setVisibility(View.VISIBLE);//显示
            moveView.setAlpha(1);//移回
            hasStartedDrag = true;
        }
        removeDragImage();// 移除图片
        int moveOrOpen = tempPosition;
        logDebug("tempPosition " + tempPosition + " mDragPosition " + dragPosition + "  mFirstPosition " + firstPosition + " uid: " + uid);
        // Saving happens only when the item ended somewhere other than where it began and the
        // target is a real list index.
        if (moveOrOpen != firstPosition && moveOrOpen != INVALID_POSITION && isValidPosition(moveOrOpen)) {
            InitialData.getInstance(context).reorderAppList(firstPosition, moveOrOpen, uid);
        }
        // Clearing downView makes later move and up events of this gesture return early.
        downView = null;//mDownView为空
    }

    /**
     * True only when both the list and adapter exist and 0 <= position <= size - 1; for a 5-item
     * list, 4 passes and 5 or -1 fail.
     */
    private boolean isValidPosition(int position) {
        int checkCount = 0;
        if (appList != null && gridAdapter != null) {
            if (position >= 0) {
                checkCount++;
            }
            if (position <= appList.size() - 1) {
                checkCount++;
            }
            if (checkCount == 2) {
                logDebug("check  " + checkCount);
                return true;
            }
        }
        return false;
    }

    /**
     * Compares points in the grid's own coordinate space, matching the event's getX/getY and the
     * child's left/top.
     */
    private boolean isPointInView(View v, int x, int y) {
        int left = v.getLeft();
        int right = left + v.getWidth();
        int top = v.getTop();
        int bottom = top + v.getHeight();
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    /**
     * Adapter over the outer appList and also the callback target for the edit popup and deleter;
     * its click and launch paths all read the outer context, uid and listeners.
     */
    public class GridAdapter extends AppListAdapter implements AppListCallback {
        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int position) {
            return appList.get(position);
        }

        /**
         * Every item reports id 0, so the grid has no stable ids to track items across reorders.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view's holder gets the current item's preToList flag before it is rebound
            // below.
            if (convertView != null && convertView.getTag() != null) {
                if (convertView.getTag() instanceof ItemViewHolder) {
                    ((ItemViewHolder) convertView.getTag()).g = ((AppInfo) getItem(position)).isPreToList();//更新preToList标记
                }
            }
            // Views are inflated only when no usable holder exists; the holder caches child views
            // by id.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ItemViewHolder)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pm0, null);
                ViewUtil.setBackgroundDrawable(R.drawable.ip6, convertView, convertView.getContext());
                ItemViewHolder holder = new ItemViewHolder();
                holder.a = (LinearLayout) convertView.findViewById(R.id.root);
                // Width and height both screenWidth / 4 keep the tile square; the size is fixed at
                // inflate time, so later size changes need new views.
                holder.a.setLayoutParams(new AbsListView.LayoutParams(screenWidth / 4, screenWidth / 4));// 这是为了限制高与宽比等于正方形。
                holder.d = convertView.findViewById(R.id.item_front);
                holder.e = convertView.findViewById(R.id.hint_point);
                holder.e.setVisibility(GONE);//初始Gone
                holder.c = convertView.findViewById(R.id.item_app_name);
                holder.b = convertView.findViewById(R.id.item_app_icon);
                holder.f = convertView.findViewById(R.id.edit_item);
                convertView.setTag(holder);
            }
            // Binding runs for recycled and fresh views alike, resetting any animation and the
            // listeners captured for this position.
            if (convertView != null) {
                ItemViewHolder holder = (ItemViewHolder) convertView.getTag();
                convertView.clearAnimation(); // 因为可能设置了移动动画
                AppInfo appInfo = (AppInfo) getItem(position);
                holder.g = appInfo.isPreToList();
                ImageView hintPoint = holder.e;
                LinearLayout root = holder.a;
                TextView appname = holder.c;
                ImageView appicon = holder.b;
                ImageView editItemIv = holder.f;
                ImageView itemfront = holder.d;
                // The grid's uid is taken from the item, so edit mode and removal callbacks use
                // the uid of the last item bound.
                uid = appInfo.getUid();

                // The edit badge shows in the same cases where dispatchTouchEvent allows dragging:
                // dragUid equal to this uid or -2.
                if (AnimationFlags.dragUid == uid || AnimationFlags.dragUid == -2) {
                    editItemIv.setImageDrawable(context.getResources().getDrawable(R.drawable.wx6));
                    editItemIv.setVisibility(VISIBLE);
                } else {
                    editItemIv.setVisibility(GONE);
                }
                boolean independent = appInfo.getAppInstallType() == 1;
                // Items of type "1000" always show the ds9 hint image; all others show fu3 only
                // when ASM.isInstalled is true.
                boolean isWechat = TextUtils.equals("1000", appInfo.getType());
                if (isWechat) {
                    hintPoint.setImageResource(R.drawable.ds9);
                    hintPoint.setVisibility(VISIBLE);
                } else {
                    boolean pointShow = ASM.isInstalled(context, appInfo);
                    Log.d("CustomGridView", "getView: pointShow=" + pointShow + ", "
                            + appInfo.getUid() + ", " + appInfo.getAppPackageName());
                    hintPoint.setImageResource(R.drawable.fu3);
                    hintPoint.setVisibility(pointShow ? VISIBLE : GONE);
                }
                String title = appInfo.getAppName();
                // The independent suffix is added only with mirror enabled, the tips switch on or
                // the item being the special package, and install type 1.
                if (GlobalConfig.isMirrorEnabled(context)) {
                    boolean showMirrorTips = GlobalConfig.isWechatTipsEnabled(context) || TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.mm");
                    if (showMirrorTips && appInfo.getAppInstallType() == 1) {
                        title = title + context.getString(R.string.app_independent);
                    }
                }
                appname.setText(title);

                String appIconPath = appInfo.getAppIconPath();
                Bitmap appbmp = appInfo.getAppIcon();
                // An icon path without a path separator is loaded through NotchUtil, one with a
                // separator is decoded as a file; with an empty path the item's own bitmap is
                // used.
                if (!TextUtils.isEmpty(appIconPath)) {
                    if (!appIconPath.contains(File.separator)) {
                        try {
                            appbmp = NotchUtil.getBitmap(context, appIconPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        appbmp = BitmapFactory.decodeFile(appIconPath);
                    }
                }
                int iconBg;
                if (independent) {
                    iconBg = R.drawable.i_;
                } else {
                    iconBg = R.drawable.i7;
                }
                // A bitmap on hand is rounded with a white ring right away; otherwise the icon is
                // loaded asynchronously and rounded in the callback.
                if (appbmp != null) {
                    Bitmap bitmap = DensityUtil2.roundBitmap(context, appbmp, iconBg, appInfo.getUid(), Color.parseColor("#ffffff"));//外圈添加颜色
                    ResourceUtil.setBgDrawable(appicon, new BitmapDrawable(Resources.getSystem(), bitmap), "localImageView");
                } else {
                    //4个角圆角
                    GlideUtil.setUseAppIconAsRoundBackground(context, appInfo, appicon, "default_icon", new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(Bitmap loadedImage) {
                            Bitmap bitmap = DensityUtil2.roundBitmap(context, loadedImage, iconBg, appInfo.getUid(), Color.parseColor("#ffffff"));
                            ResourceUtil.setBgDrawable(appicon, new BitmapDrawable(Resources.getSystem(), bitmap), "localImageView");
                        }

                        @Override
                        public void onLoadingFailed() {
                        }
                    });
                }

                // preToList is captured at bind time, so the click sees the flag as it was when
                // the view was last bound.
                final boolean preToList = holder.g;
                // Debounced click; a call flagged as a double click is ignored, so rapid taps
                // start at most one launch.
                root.setOnClickListener(new DebounceClickListener() {
                    @Override
                    public void onClickResult(View v, boolean doubleClick) {
                        if (doubleClick) {
                            return;
                        }
                        IconFlyAnimator flyAnimator = IconFlyAnimator.getInstance();
                        // A normal launch runs only when no fly animation is playing and the item
                        // is not in the preToList state; otherwise the else branch resets that
                        // state.
                        if (!flyAnimator.animating && !preToList) {
                            if (BusyChecker.isBusy(context)) {
                                return;
                            }
                            // Type "1000" items are reported and opened through the main fragment
                            // with mode 2; this casts context to MainActivity and does nothing if
                            // the fragment is null.
                            if (TextUtils.equals("1000", appInfo.getType())) {
                                StatisticUtil.reportWeChatLaunch(context, appInfo.getAppPackageName(), appInfo.getUid());
                                MainActivity activity = (MainActivity) context;
                                MainFragment fragment = activity.getMainFragment();
                                if (fragment != null) {
                                    ArrayList<String> applist = new ArrayList<String>();
                                    applist.add(appInfo.getAppPackageName());
                                    fragment.openAppsInUid(applist, 2, appInfo.getUid());
                                }
                            } else {
                                // The click is recorded and the list rebound at once so any
                                // click-dependent display updates before the launch flow.
                                ASM.recordClick(context, appInfo);
                                notifyDataSetChanged();
                                int type = appInfo.getAppInstallType();
                                String text = AloneManager.getTypeName(type);
                                // 上报应用打开统计
                                BiReport.builder()
                                        .putKey("da_pkg", appInfo.getAppPackageName())
                                        .putKey("da_uid", appInfo.getUid())
                                        .putKey("da_app_type", text)
                                        .putKey("da_launch_status", "点击启动")
                                        .putKey("da_launch_position", "主界面ICON")
                                        .apply("da_launch_app");
                                // Either VIP or paid-user status skips every payment gate and
                                // launches directly.
                                boolean isVip = PU.isVip(context)
                                        || PU.isPaidUser(context);
                                if (!isVip) {
                                    boolean guideEnabled = SpHelper.getInstance().isVipLoggedIn(context);
                                    LogUtil.logInfo("CustomGridView", "onSingleClick: vip=" + VipChecker.isVip(context, true));
                                    // A logged-in user who can still upgrade sees the upgrade
                                    // dialog; success launches at once and failure goes through
                                    // the payment check first.
                                    if (guideEnabled && VipChecker.isVipAvailable(context, false)) {
                                        NoAdVipUpgradeUtil.getInstance()
                                                .checkAndShowUpgradeDialog(context, 1, new NoAdVipUpgradeUtil.UpgradeCallback() {
                                                    @Override
                                                    public void onUpgradeSuccess() {
                                                        handler.post(() -> startLaunchNow(v));
                                                    }

                                                    @Override
                                                    public void onUpgradeFailed() {
                                                        handler.post(() ->
                                                                checkPayThenLaunch(v));
                                                    }

                                                    private void checkPayThenLaunch(View view) {
                                                        checkPayThen(() -> startLaunchDirect(view));
                                                    }

                                                    private void startLaunchDirect(View view) {
                                                        startLaunch(view);
                                                    }

                                                    /**
                                                     * 会员升级弹窗中的开始拉起，不需要多弹一次支付窗口
                                                     * @param view
                                                     */
                                                    private void startLaunchNow(View view) {
                                                        startLaunch(view);
                                                    }
                                                });
                                        // Returns so the payment check below is not also started
                                        // while the upgrade dialog is showing.
                                        return;
                                    }

                                    // Remaining non-VIP users pass the payment or trial dialogs;
                                    // the launch continues only if that flow runs the callback.
                                    checkPayThen(() -> continueLaunch(v));
                                    return;
                                }

                                startLaunch(v);
                            }
                        } else {
                            // Tapping during the fly animation or on a preToList item clears both
                            // flags, broadcasts a failed state for this user and package, and asks
                            // the next draw to replay the fly animation.
                            flyAnimator.animating = false;
                            appInfo.setPreToList(false);
                            Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
                            intent.putExtra("type", VersionManager.STATE_FAILED);
                            intent.putExtra("user", appInfo.getUid());
                            intent.putExtra("pkg", appInfo.getAppPackageName());
                            context.sendBroadcast(intent);
                            pendingRefresh = true;
                        }
                    }

                    private void continueLaunch(View v) {
                        startLaunch(v);
                    }

                    /**
                     * 按配置与应用类型启动应用
                     *
                     * @param v 被点击view
                     */
                    private void startLaunch(View v) {
                        // With tips off and a package other than the special one, launch goes
                        // through the special-app dialog; otherwise mirror state or install type
                        // decides.
                        if (!GlobalConfig.isWechatTipsEnabled(context)
                                && !TextUtils.equals(appInfo.getAppPackageName()
                                , "com.tencent.mm")) {
                            SpecialAppDialogUtil.checkStartIgnoringCancel(
                                    context, appInfo, () -> checkAndLaunch(v, appInfo));
                        } else {
                            Log.d("CustomGridView", "getUseView: getAppInstallType="
                                    + appInfo.getAppInstallType());
                            if (GlobalConfig.isMirrorEnabled(context)
                                    && appInfo.getAppInstallType() == -1) {
                                // Package info is read before checkMirror so the report below
                                // records whether the package was installed when the tap happened.
                                PackageInfo packageInfo = PackageQuery.getPackageInfo(context, appInfo.getAppPackageName(), true);
                                MirrorLauncher helper = MirrorLauncher.INSTANCE;
                                helper.checkMirror(context, appInfo, state -> {
                                    // A refresh broadcast is sent for every mirror result; only
                                    // state 0 (dialog then launch) and state 1 (report and open
                                    // the producer screen) act further.
                                    context.sendBroadcast(new Intent(context.getPackageName() + ".action.refresh.app"));
                                    switch (state) {
                                        case 0:
                                            SpecialAppDialogUtil.checkStartIgnoringCancel(
                                                    context, appInfo, () -> checkAndLaunch(v, appInfo));
                                            break;
                                        case 1:
                                            BiReport.builder()
                                                    .putKey("da_pkg", appInfo.getAppPackageName())
                                                    .putKey("da_uid", appInfo.getUid())
                                                    .putKey("da_install_status", packageInfo == null ? 0 : 1)
                                                    .putKey("da_launch_status", "开始添加")
                                                    .putKey("da_launch_position", "主界面ICON")
                                                    .putKey("da_app_type", "独立分身")
                                                    .apply("da_launch_app");
                                            MirrorProducerActivity.Companion.startActivity(context,
                                                    appInfo.getAppPackageName(), false, appInfo.getUid());
                                            break;
                                    }
                                });
                            } else {
                                launchByType(v);
                            }
                        }
                    }

                    // Install types -1 and 0 go through the special-app dialog; type 1 is reported
                    // and prepared, then started by ASM.a when the launch animation may play, or
                    // by launchInstall otherwise; other types do nothing.
                    private void launchByType(View v) {
                        int type = appInfo.getAppInstallType();
                        switch (type) {
                            case -1:
                            case 0:
                                SpecialAppDialogUtil.checkStartIgnoringCancel(
                                        context, appInfo, () -> checkAndLaunch(v, appInfo));
                                break;
                            case 1:
                                BiReport.builder()
                                        .putKey("da_pkg", appInfo.getAppPackageName())
                                        .putKey("da_uid", appInfo.getUid())
                                        .putKey("da_launch_status", "开始启动应用")
                                        .putKey("da_launch_position", "主界面ICON")
                                        .putKey("da_app_type", "独立分身")
                                        .apply("da_launch_app");
                                asmHelper.prepareLaunch(context, appInfo, () -> {
                                    if (LaunchAnimationChecker.getInstance().canPlayAnimation(context, appInfo)) {
                                        ASM.a(context, appInfo, false);
                                    } else {
                                        MirrorLauncher helper1 = MirrorLauncher.INSTANCE;
                                        helper1.launchInstall(context, appInfo);
                                    }
                                });
                                break;
                        }
                    }
                });
                // Long click returns true, so a long press on a tile shows the edit popup without
                // also firing the click.
                root.setOnLongClickListener(v -> onItemLongClick(isWechat, root, position, appInfo, v));

                // The background is reset on every bind so a recycled view loses the pressed
                // colour a preToList item may have set.
                ViewUtil.setBackgroundDrawable(R.drawable.ip6, convertView, convertView.getContext());

                // preToList items hide the front overlay and keep the pressed background colour.
                if (((ItemViewHolder) convertView.getTag()).g) {
                    // preToList的应用隐藏item_front，并使用按下时的背景色
                    ((ItemViewHolder) convertView.getTag()).d.setVisibility(GONE);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.app_main_press_multiple));
                }
            }
            return convertView;
        }

        /**
         * 长按显示编辑弹窗
         *
         * @param isWechat
         * @param root
         * @param position
         * @param appInfo
         * @param v
         * @return
         */
        private boolean onItemLongClick(boolean isWechat, LinearLayout root, int position, AppInfo appInfo, View v) {
            if (BusyChecker.isBusy(context)) return true;
            // Items of type "1000" open the popup in restricted mode.
            dragHelper.setRestricted(isWechat);
            dragHelper.showWithListener(context, root, position, appInfo, this);
            return true;
        }

        @Override
        public void uninstallApp(AppInfo appInfo) {
            // Type "1000" items are removed from the list directly and the grid listener is told;
            // other items go through the deleter's confirm flow with this adapter as callback.
            if (TextUtils.equals("1000", appInfo.getType())) {
                getList().remove(appInfo);
                notifyDataSetChanged();
                if (uidListener != null) {
                    uidListener.removeGridView(uid);
                }
            } else {
                AppDeleter uninstaller = new AppDeleter();
                uninstaller.setup(context, this, getList(), null);
                uninstaller.confirmDelete(appInfo);
            }
        }

        @Override
        public void addList(List<AppInfo> list) {
            // Ignores null or empty lists, matching setList, so an update can never empty the
            // grid.
            if (list != null && list.size() != 0) {
                setList(list);
                notifyDataSetChanged();
            }
        }

        /**
         * 将from位置的应用移动到to位置
         *
         * @param to
         * @param from
         */
        public void moveItem(int to, int from) {
            // Precondition: from and to are valid indices. Example [A,B,C,D], from 1 to 3: add at
            // 4 gives [A,B,C,D,B], remove 1 gives [A,C,D,B]. From 3 to 1: add at 1 gives
            // [A,D,B,C,D], remove 4 gives [A,D,B,C].
            if (appList != null) {
                AppInfo appInfo = appList.get(from);
                if (from < to) {
                    appList.add(to + 1, appInfo);
                    appList.remove(from);
                } else {
                    appList.add(to, appInfo);
                    appList.remove(from + 1);
                }
            }
        }

        @Override
        public void notifyData() {
            // Rebinds and then tells the grid listener about this grid's uid, as after a removal.
            notifyDataSetChanged();
            if (uidListener != null) {
                uidListener.removeGridView(uid);
            }
        }

        private void checkAndLaunch(View v, AppInfo appInfo) {
            // 上报应用启动
            AppLaunchHelper.recordLaunch(context.getApplicationContext(), appInfo, false);
            // The guard may block the launch; if so it later reports a confirmation that can
            // remove the item instead of launching.
            if (!AppLaunchGuard.getInstance().checkLaunch(context, appInfo,
                    (confirmed) -> removeIfConfirmed(appInfo, confirmed))) {
                return;
            }
            launchApp(v, appInfo);
        }

        /**
         * 启动应用
         *
         * @param v
         * @param appInfo
         */
        private void launchApp(View v, AppInfo appInfo) {
            LogUtil.logInfo("CustomGridView", "launchApp: context=" + context);
            // A null context ends the launch silently after the log line.
            if (context == null) {
                return;
            }
            LaunchWindowManager instance = LaunchWindowManager.getInstance();
            // The clicked view is registered as anchor before the launch so the launch window can
            // position itself relative to the tapped tile.
            instance.setAnchorView(v);
            asmHelper.handleLaunch(context, appInfo);
        }

        /**
         * 回调结果为true时从列表中移除
         *
         * @param appInfo
         * @param confirmed
         */
        private void removeIfConfirmed(AppInfo appInfo, boolean confirmed) {
            // Only a true confirmation removes the item; notifyData then rebinds and informs the
            // grid listener.
            if (confirmed) {
                appList.remove(appInfo);
                notifyData();
            }
        }

        /**
         * 判断是否需要弹出支付提示
         *
         * @param callback
         */
        final void checkPayThen(Runnable callback) {
            PangolinDiscountBean.SubGroup group = DiscountManager.INSTANCE.getSubGroup(context);
            Log.d("CustomGridView", "checkPayOrderDirectDialog: subGroup=" + group);
            // A cached sub group with multi-dialog action 1 and a running countdown shows the
            // direct pay dialog; otherwise discount data is queried (code 3) and the check repeats
            // on the fresh data.
            if (group != null && group.getMultiDialogAction() == 1 && DiscountManager.INSTANCE.getCountdownMillis() > 0) {
                PayOrderDirectDialog.Companion.newInstance(callback)
                        .show(((FragmentActivity) context).getSupportFragmentManager(), "PayOrderDirectDialog");
            } else {
                DiscountManager.INSTANCE.queryDiscountThen(context, 3, () -> payOrShowVip(callback));
            }
        }

        private void payOrShowVip(Runnable callback) {
            // 刷新后重新获取分组
            PangolinDiscountBean.SubGroup subGroup1 = DiscountManager.INSTANCE.getSubGroup(context);
            if (subGroup1 != null && subGroup1.getMultiDialogAction() == 1 && DiscountManager.INSTANCE.getCountdownMillis() > 0) {
                PayOrderDirectDialog.Companion.newInstance(callback)
                        .show(((FragmentActivity) context).getSupportFragmentManager(), "PayOrderDirectDialog");
            } else {
                // With no direct-pay offer after refresh, the VIP rights dialog is shown with the
                // same continuation.
                showVipRightDialog(callback);
            }
        }

        private void showVipRightDialog(Runnable continueRunnable) {
            Log.d("CustomGridView", "showVipRightDialog: ");
            FSU featureStore = FSU.getInstance(context);
            boolean openedTrial = featureStore.canFreeTrial();
            boolean noTrial = !openedTrial;
            // The page name comes from the main fragment when the host is MainActivity, so click
            // reports are attributed to the current page.
            final String pageName = (context instanceof MainActivity)
                    ? ((MainActivity) context).getMainFragment().getPageTag() : "首页面";
            //使用FreeTrialDialogBuilder构建对话框
            String dialogTitle = context.getString(R.string.add_game_dialog);
            String trialButtonText = context.getString(R.string.pay_for_open_vip);
            // The trial button text is empty and the trial button hidden when canFreeTrial() is
            // false.
            String subButton = noTrial ? "" : context.getString(R.string.free_trial_three_days);
            // The stored group, "default" when absent, is added to the event parameters sent with
            // every tracking step in this dialog.
            String group = SpM.getString(context, "pangolin_intelligent", "pangolin_intelligent_group", "default");
            final String statParams = ParamBuilder.getInstance()
                    .withCommon()
                    .add("group", group)
                    .build();
            // Left button is the free trial, hidden when no trial is available; right button opens
            // the VIP purchase page.
            PayDiscountManager.FreeTrialDialogBuilder builder = new PayDiscountManager.FreeTrialDialogBuilder()
                    .setTitle(dialogTitle)
                    .setLeftText(subButton)
                    .setLeftHidden(noTrial)
                    .setRightText(trialButtonText)
                    .setListener(new PayDiscountManager.PayGuideDialogListener() {
                        @Override
                        public void onLeftClick(String positionName) {
                            BiReport.builder()
                                    .clickView(pageName, pageName + "-付费引导弹框[启动多开应用]-" + positionName);
                            // The trial is requested only when available; the result arrives
                            // asynchronously in handleTrialResult.
                            if (!noTrial) {
                                VipStatusManager.getInstance().openTryThreeDayVip(
                                        context, vipState -> handleTrialResult(continueRunnable, vipState));
                                EventTracker.getInstance().builder()
                                        .eventId(121000)
                                        .step(30)
                                        .source(statParams)
                                        .send(context);
                            }
                        }

                        /**
                         * 处理免费试用的回调
                         *
                         * @param continueRunnable
                         * @param vipState
                         */
                        private void handleTrialResult(Runnable continueRunnable, int vipState) {
                            VipStatusManager.getInstance().setVipStatus(vipState);
                            // State 3 shows a network error and stops; any other state tries to
                            // grant the trial, runs the continuation only on success, and shows a
                            // different toast on failure.
                            if (vipState == 3) {
                                ToastUtil.showToast(context, R.string.network_error);
                            } else {
                                boolean trail = PU.tryGrantTrial(context, true);
                                if (trail) {
                                    Toast.makeText(context, R.string.congratulation_for_get_free, Toast.LENGTH_LONG).show();
                                    if (continueRunnable != null) {
                                        continueRunnable.run();
                                    }
                                } else {
                                    ToastUtil.showToast(context, R.string.free_trial_toast_2);
                                }
                            }
                        }

                        @Override
                        public void onRightClick(String positionName) {
                            BiReport.builder()
                                    .clickView(pageName, pageName + "-付费引导弹框[启动多开应用]-" + positionName);
                            // NEW_TASK lets the purchase screen start from this context; the
                            // continuation is not run here, so the launch waits for another tap.
                            Intent intent = new Intent(context, PayVipActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(0, R.anim.slide_right_out);
                            // A refresh broadcast follows opening the purchase page.
                            sendRefreshBroadcast();
                            if (!noTrial) {
                                EventTracker.getInstance().builder()
                                        .eventId(121000)
                                        .step(29)
                                        .source(statParams)
                                        .send(context);
                            }
                            // 落地页埋点 - 带细节
                            boolean renewDiscount = false;
                            // Event step 33 is sent only when the discount cannot be shown and the
                            // stored discount info has isUse 0; otherwise step 9.
                            if (!DiscountHelper.canShowDiscount(context)) {
                                if (PayDiscountManager.discountInfo != null && PayDiscountManager.discountInfo.isUse == 0) {
                                    renewDiscount = true;
                                }
                            }
                            if (!renewDiscount) {
                                EventTracker.getInstance().builder()
                                        .eventId(121000)
                                        .step(9)
                                        .source(statParams)
                                        .send(context);
                            } else {
                                EventTracker.getInstance().builder()
                                        .eventId(121000)
                                        .step(33)
                                        .withDetail()
                                        .send(context);
                            }
                        }

                        @Override
                        public void onDismiss() {
                        }

                        /**
                         * 发送刷新广播
                         */
                        public void sendRefreshBroadcast() {
                            // The refresh broadcast carries the downloading state with refresh
                            // type 13.
                            Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
                            intent.putExtra("type", VersionManager.STATE_DOWNLOADING);
                            intent.putExtra("refreshtype", 13);
                            context.sendBroadcast(intent);
                        }
                    });
            // Shows the dialog described by the builder; its listener is the only path back to the
            // launch callback.
            PayDiscountManager.showVipRightsDialog(context, builder);
        }
    }

    /**
     * 记录变量的持有对象
     */
    private class ItemViewHolder {
        /**
         * Root tile layout; refreshPendingItem anchors the fly animation on it and getView sizes
         * it square.
         */
        LinearLayout a;
        ImageView b;//item_app_icon
        TextView c;//app_name
        ImageView d;//item_front
        ImageView e;//点
        ImageView f;//edit_item
        boolean g;  //preToList
    }

    /**
     * Tagged debug logging, gated by logEnabled, which is set to true.
     */
    private void logDebug(String msg) {
        if (logEnabled) {
            Log.d("MyGridView", " MSG:  " + msg);
        }
    }

    /**
     * Recomputes screen size after a rotation so new tiles and scroll borders use the current
     * dimensions.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // 横竖屏切换
        super.onConfigurationChanged(newConfig);
        updateScreenSize(newConfig);
    }

    private void updateScreenSize(Configuration newConfig) {
        try {
            // 获取状态栏高度
            statusBarHeight = DensityUtil.getStatusBarHeight(context);
            // Converts dp to pixels with densityDpi / 160; example: 411 dp at 420 dpi gives scale
            // 2.625 and 1078 px.
            float scale = newConfig.densityDpi / 160f;
            screenHeight = (int) (newConfig.screenHeightDp * scale);
            screenWidth = (int) (newConfig.screenWidthDp * scale);
        } catch (Exception e) {
            logDebug("e" + e);
        }
        // Setting the same adapter again makes the grid rebuild its item views, so newly inflated
        // tiles use the updated width.
        if (gridAdapter != null) {
            setAdapter(gridAdapter);
        }
    }
}
