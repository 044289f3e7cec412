/*
 * Builds and maintains a vertical stack of rows, one per numbered space (uid), each row holding a
 * divider, a four-column DragGridView of that space's apps, an icon and a number label. Rows come
 * from loadAppList, which asks InitialData for a uid's apps and may append a recommended entry for
 * uid 0 or 1. Rows are kept in ascending uid order both in gridViews and among this layout's
 * children. The refresh and removal methods reload each grid's list and drop rows whose grid is
 * empty, counting removals in the shared removedCount field so their loops can correct indexes. As
 * each grid's GridChangeListener, removeGridView deletes a row, then flags dispatchDraw or
 * onLayout to notify the OnSpaceChangeListener once.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.dualaid.PlatformSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.feature.FeatureGate;
import com.mibelor.dualaid.shortcut.AppInfo;
import com.mibelor.dualaid.shortcut.AppShortcutGridAdapter;
import com.mibelor.dualaid.shortcut.ScreenUtil;
import com.android.app.game.SearchGameListUtil;
import com.mibelor.dualaid.shortcut.VipChecker;
import com.mibelor.dualaid.shortcut.interstitial.DragGridView;
import com.mibelor.dualaid.shortcut.interstitial.GridChangeListener;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class GridViewContainerLayout extends LinearLayout implements GridChangeListener {

    /**
     * Each grid's tag is its uid as an Integer, and many methods read it back with
     * Integer.parseInt on toString, so a tag that is not numeric makes those methods throw.
     */
    private List<DragGridView> gridViews;
    /**
     * Removals made during the current pass; loops read gridViews.get(i - removedCount) so the
     * index still lands on the next unvisited grid, e.g. with three grids, removing the one at
     * index 0 makes iteration i=1 read index 0.
     */
    private int removedCount;
    /**
     * One-shot flag set by removeGridView; dispatchDraw notifies the listener once after the next
     * draw and then clears it.
     */
    private boolean needNotifyOnDraw;
    /**
     * One-shot flag set when the last grid is removed; onLayout notifies the listener once and
     * then clears it.
     */
    private boolean needNotifyOnLayout;
    public OnSpaceChangeListener listener;
    private SharedPreferences prefs;
    private String packageName;
    private Context context;
    /**
     * Holds the y value returned by ScreenUtil.getScreenSize, or stays 0 if that call throws;
     * isLastItemAtEdge compares against it.
     */
    private int screenWidth = 0;
    /**
     * Recomputed after every layout change by the listener added in onAttachedToWindow.
     */
    private boolean needScrollToAddPosition = false;
    /**
     * While false and recommendations are enabled, getMaxGridViewNum counts one extra space for
     * the recommended entry.
     */
    public boolean hasDeletedRecommend;

    public GridViewContainerLayout(Context context) {
        this(context, null);
    }

    public GridViewContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Fields and the empty grid list are set up before the visibility check, so a layout that
     * starts GONE still has a usable empty list and can be filled later through reload or
     * addGridViews.
     */
    public GridViewContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("lyl_gridView_num", Context.MODE_PRIVATE);
        gridViews = new ArrayList<>();
        try {
            screenWidth = ScreenUtil.getScreenSize(context).y;
        } catch (Exception e) {
            logDebug("e" + e);
        }
        if (getVisibility() == GONE) {
            return;
        }
        // Read before loadGridViews because getMaxGridViewNum, which bounds the load, depends on
        // this flag.
        hasDeletedRecommend = SpM.getBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm1", false);
        loadGridViews();
    }

    private final static AtomicInteger idCounter = new AtomicInteger(1);

    /**
     * Compare-and-set loop handing out ids from 1 up to 0x00FFFFFF, then wrapping back to 1; if
     * another thread changes the counter between get and compareAndSet, the loop retries with the
     * fresh value.
     */
    static public int nextId() {
        for (; ; ) {
            final int result = idCounter.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (idCounter.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    public boolean isNeedScrollToAddPosition() {
        return needScrollToAddPosition;
    }

    public void setNeedScrollToAddPosition(boolean needScrollToAddPosition) {
        this.needScrollToAddPosition = needScrollToAddPosition;
    }

    /**
     * Example: a platform maximum of 5 with recommendations enabled and not yet deleted gives 6
     * spaces.
     */
    public int getMaxGridViewNum() {
        int maxShortcutCount = PlatformSdk.getMaxShortcutCount(context);
        if (GlobalConfig.isRecommendEnabled(context) && !hasDeletedRecommend) {
            maxShortcutCount += 1;
        }
        return maxShortcutCount;
    }

    public int getGridViewListSize() {
        return gridViews.size();
    }

    /**
     * Adds up to appAddCount new rows (at least 1) for uids 1 to max+appAddCount, skipping shrunk
     * uids for non-VIP users and uids that already have a grid. When grids already exist, only
     * uids whose app list is empty get a row; with no grids, uids are added in order without that
     * check. Example: grids for uids 1 and 2 exist and uid 3 is empty, so a call with 0 adds row 3
     * and returns.
     */
    public void addGridViews(int appAddCount) {
        if (appAddCount < 1) {
            appAddCount = 1;
        }
        try {
            logDebug("addGridView......" + appAddCount + "   max size:" + getMaxGridViewNum());
            int num = 0;
            for (int i = 0; i < getMaxGridViewNum() + appAddCount; i++) {
                if (!VipChecker.isVip(context)) {
                    String shrinkListStr = SpM.getString(context, "sundry_config", "shrink_folder_uid_list", "");
                    Log.d("GridviewContainerLayout", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkListStr);
                    List<String> shrinkList = Arrays.asList(shrinkListStr.split(","));
                    // Matches the uid as text against the comma-split preference, e.g. "2,5" skips
                    // uids 2 and 5.
                    if (shrinkList.contains(String.valueOf(i + 1))) {

                        continue;
                    }
                }
                if (gridViews.size() != 0) {
                    boolean isExist = false;
                    for (int j = 0; j < gridViews.size(); j++) {
                        DragGridView myGridView = gridViews.get(j);
                        int row = Integer.parseInt(myGridView.getTag().toString());
                        if (row == i + 1) {
                            isExist = true;
                            break;
                        }
                    }
                    if (isExist) {

                        continue;
                    }
                    logDebug("addGridView3......" + gridViews.size() + "  ==  " + i);
                    List<AppInfo> appInfoList = loadAppList(i + 1);
                    // A uid that already holds apps but has no grid is passed over, so new rows go
                    // only to empty spaces.
                    if (appInfoList == null || appInfoList.size() == 0) {
                        addGridViewRow(i + 1);
                        if (++num == appAddCount) {
                            return;
                        }
                    }
                } else {
                    addGridViewRow(i + 1);
                    if (++num == appAddCount) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An out-of-range index is caught and yields null instead of throwing.
     */
    public DragGridView getGridViewAt(int index) {
        DragGridView myGridView = null;
        try {
            myGridView = gridViews.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myGridView;
    }

    /**
     * Returns the field itself, so callers see and affect the live list.
     */
    public List<DragGridView> getGridViewList() {
        return gridViews;
    }

    /**
     * Drops every child row and grid before rebuilding, so the rows end up matching the current
     * data.
     */
    public void reload() {
        if (gridViews != null) {
            removeAllViews();
            gridViews.clear();
        }
        loadGridViews();
    }

    /**
     * VIP users get a row for every uid up to the maximum whose app list is non-empty. Non-VIP
     * users skip shrunk uids, and nothing is built while AppShortcutGridAdapter.needShrinkRefresh
     * is true. Both paths then reload each grid's list and remove grids that came back empty.
     */
    private void loadGridViews() {
        try {
            int maxNum = getMaxGridViewNum();
            if (VipChecker.isVip(context)) {
                for (int i = 0; i < maxNum; i++) {
                    int row = i + 1;
                    List<AppInfo> appInfoList = loadAppList(row);
                    if (appInfoList != null && appInfoList.size() > 0) {
                        addGridViewRow(row);
                    }
                }
                int size = gridViews.size();
                removedCount = 0;
                for (int i = 0; i < size; i++) {
                    // removeGridViewIfEmpty increments removedCount on removal, and subtracting it
                    // keeps this index on the next grid not yet visited.
                    DragGridView myGridView = gridViews.get(i - removedCount);
                    myGridView.setList(loadAppList(Integer.parseInt(myGridView.getTag().toString())));
                    removeGridViewIfEmpty(myGridView);
                }
            } else {
                if (AppShortcutGridAdapter.needShrinkRefresh == true) {
                    return;
                }
                String shrinkListStr = SpM.getString(context, "sundry_config", "shrink_folder_uid_list", "");
                Log.d("GridviewContainerLayout", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkListStr);
                List<String> shrinkList = Arrays.asList(shrinkListStr.split(","));
                for (int i = 0; i < maxNum; i++) {
                    int row = i + 1;
                    if (shrinkList.contains(String.valueOf(row))) {
                        continue;
                    }
                    List<AppInfo> appInfoList = loadAppList(row);
                    if (appInfoList != null && appInfoList.size() > 0) {
                        addGridViewRow(row);
                    }
                }
                refreshGridViewData();
            }


        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
        }
    }

    /**
     * Same reload-and-prune pass as the VIP branch of loadGridViews; it resets removedCount first,
     * so the count covers only this pass.
     */
    private void refreshGridViewData() {
        int size = gridViews.size();
        removedCount = 0;
        for (int i = 0; i < size; i++) {
            DragGridView myGridView = gridViews.get(i - removedCount);
            myGridView.setList(loadAppList(Integer.parseInt(myGridView.getTag().toString())));
            removeGridViewIfEmpty(myGridView);
        }
    }

    /**
     * Adds the recommended entry to an empty first space; once that space
     * holds apps, the recommendation is marked as deleted.
     */
    public void addRecommendIfNeeded(List<AppInfo> appInfoList, int uid) {
        // Acts only for uid 0 or 1, while the recommendation is not deleted and FeatureGate is
        // off. A non-empty list stores true under a name built from the uid (uid 1 gives
        // has_delete_recomm_mm1, the name the constructor reads) but leaves hasDeletedRecommend
        // unchanged. An empty list gets the entry appended.
        if (!hasDeletedRecommend && uid <= 1 && !FeatureGate.isEnabled(context)) {
            if (!appInfoList.isEmpty()) {
                SpM.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm" + uid, true);
            } else {
                AppInfo wechatEntry = SearchGameListUtil.getWechatEntry(context, uid);
                if (wechatEntry != null) {
                    // The entry is marked with type "1000" and appended to the caller's list,
                    // which is changed in place.
                    wechatEntry.setType("1000");
                    appInfoList.add(wechatEntry);
                }
            }
        }
    }

    /**
     * Later rows built by addGridViewRow use the new context, and existing grids receive it
     * through setContext.
     */
    public void updateContext(Context context) {
        this.context = context;
        try {
            int size = gridViews.size();
            for (int i = 0; i < size; i++) {
                DragGridView myGridView = gridViews.get(i);
                if (myGridView != null) {
                    myGridView.setContext(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener recomputes needScrollToAddPosition from the new bounds after every layout
     * change of this view.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        addOnLayoutChangeListener(new OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                boolean isEdge = isLastItemAtEdge((ViewGroup) v, top, bottom, oldBottom);
                if (isEdge) {
                    needScrollToAddPosition = true;
                } else {
                    needScrollToAddPosition = false;
                }
            }
        });

    }

    /**
     * Returns false when the bottom did not move; otherwise true when top + bottom + the first
     * child's width reaches screenWidth. Example: top 0, bottom 1800, width 1080 and screenWidth
     * 2340 give 2880 ≥ 2340, so true.
     */
    private boolean isLastItemAtEdge(ViewGroup viewGroup, int top, int bottom, int oldBottom) {
        if (bottom == oldBottom) {

            return false;
        }
        View firstChild = viewGroup.getChildAt(0);
        int firstChildWidth = firstChild != null ? firstChild.getWidth() : 0;
        if (bottom + top + firstChildWidth >= screenWidth) {

            return true;
        }
        return false;
    }

    /**
     * With refresh true, each grid reloads its list, and refreshGridView removes the grid if the
     * list is empty; with false, removeGridViewAt drops grids that are empty now and notifies the
     * rest. Returns how many grids were removed, or 0 if an exception stops the pass.
     */
    public int refreshAll(boolean refresh) {
        try {
            int size = gridViews.size();
            removedCount = 0;
            for (int i = 0; i < size; i++) {
                if (refresh) {
                    List<AppInfo> appInfoList = loadAppList(Integer.parseInt(gridViews.get(i - removedCount).getTag().toString()));
                    if (appInfoList != null) {
                        refreshGridView(appInfoList, i - removedCount);
                    }
                } else {
                    removeGridViewAt(i - removedCount);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);
            return 0;
        }
        return removedCount;
    }

    /**
     * Removes the grid's parent row from this layout and the grid from gridViews, then increments
     * removedCount. Returns false without removing when the grid has no parent. A grid with items
     * only has its adapter notified.
     */
    public boolean removeGridViewIfEmpty(DragGridView gridView) {
        if (gridView != null && gridView.getCount() == 0) {
            View parent = (View) gridView.getParent();
            if (parent == null) {
                return false;
            }
            removeView(parent);
            requestLayout();
            invalidate();
            // Returning right after the remove avoids continuing the for-each over a list it has
            // just changed, which would throw ConcurrentModificationException.
            for (GridView view : gridViews) {
                if (gridView.equals(view)) {
                    gridViews.remove(view);
                    removedCount++;
                    return true;
                }
            }
        } else {
            gridView.notifyAdapterChanged();

        }
        return false;
    }

    /**
     * Index-based form of removeGridViewIfEmpty; an out-of-range index throws from gridViews.get,
     * since nothing here catches it.
     */
    public boolean removeGridViewAt(int index) {
        DragGridView myGridView = gridViews.get(index);
        if (myGridView != null && myGridView.getCount() == 0) {
            View parent = (View) myGridView.getParent();
            if (parent == null) {

                return false;
            } else {
                removeView(parent);
                gridViews.remove(index);
                removedCount++;
                requestLayout();
                invalidate();
                return true;

            }
        } else {
            gridViews.get(index).notifyAdapterChanged();
        }
        return false;
    }

    /**
     * A null or empty list removes the row (true); otherwise the grid takes the list and is
     * notified (false). A grid without a parent is left in place and false is returned.
     */
    public boolean refreshGridView(List<AppInfo> list, int index) {
        DragGridView myGridView = gridViews.get(index);
        logDebug("refreshData  myGridView " + index + " : " + myGridView);
        if (myGridView == null) {
            return false;
        } else if (list == null || list.size() == 0) {
            View parent = (View) myGridView.getParent();
            logDebug("refreshData  parent " + index + " : " + parent);
            if (parent == null) {
                return false;
            } else {
                removeView(parent);
                gridViews.remove(index);
                removedCount++;
                requestLayout();
                invalidate();
                return true;
            }
        } else {
            logDebug("refreshData  list" + index + " : " + list + "    " + list.size());
            myGridView.setList(list);
            myGridView.notifyAdapterChanged();
        }
        return false;

    }

    /**
     * Only uids 1 to max are fetched from InitialData; any other uid starts from a fresh empty
     * list, yet uid 0 can still receive the recommended entry through addRecommendIfNeeded.
     */
    private List<AppInfo> loadAppList(int uid) {
        List<AppInfo> apps = new ArrayList<>();
        logDebug("createList:" + uid);
        if (uid > 0 && uid <= getMaxGridViewNum()) {
            apps = InitialData.getInstance(context).getDownloadedAppsForUid(-1, uid);
        }
        if (GlobalConfig.isRecommendEnabled(context) && !DualaidApkInfoUser.isMultiApp()) {
            addRecommendIfNeeded(apps, uid);
        }
        return apps;
    }

    /**
     * Counts spaces, not entries: the inner loop stops at the first case-insensitive package
     * match, so an app present in spaces 1 and 3 gives 2. Shrunk uids are skipped for non-VIP
     * users.
     */
    public int countAppInstances(AppInfo appInfo) {
        String packageName = appInfo.getAppPackageName();
        int count = 0;
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            if (!VipChecker.isVip(context)) {
                String shrinkListStr = SpM.getString(context, "sundry_config", "shrink_folder_uid_list", "");
                Log.d("GridviewContainerLayout", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkListStr);
                List<String> shrinkList = Arrays.asList(shrinkListStr.split(","));
                if (shrinkList.contains(String.valueOf(i + 1))) {
                    continue;
                }
            }

            List<AppInfo> appInfoList = loadAppList(i + 1);
            if (appInfoList != null && appInfoList.size() > 0) {
                for (AppInfo info : appInfoList) {
                    if (packageName.equalsIgnoreCase(info.getAppPackageName())) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Lowest uid from 1 to max whose list is empty, or max+1 when all are full; e.g. max 4 with
     * uids 1 and 2 full and uid 3 empty gives 3. The shrink list is not consulted here.
     */
    public int getNextUid() {
        int nextUid = getMaxGridViewNum() + 1;
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            List<AppInfo> appInfoList = loadAppList(i + 1);
            if (appInfoList == null || appInfoList.size() == 0) {
                nextUid = i + 1;
                break;
            }
        }
        logDebug("getNextUid:" + nextUid);
        return nextUid;
    }

    /**
     * Builds one row. The divider gets a generated id so the grid, icon and label can be placed
     * BELOW it. Both the grid and the row are tagged with the uid so the sorted inserts can order
     * them. The grid reports back to removeGridView through setListener(this).
     */
    public void addGridViewRow(int uid) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 1.0F));
        ImageView horLine = new ImageView(context);
        horLine.setBackgroundResource(R.color.color_f2f2f2);
        horLine.setLayoutParams(lineParams);
        horLine.setId(newViewId());
        relativeLayout.addView(horLine);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        DragGridView myGridView = new DragGridView(context);
        myGridView.setNumColumns(4);
        // FOCUS_BLOCK_DESCENDANTS keeps the grid's item views from taking focus.
        myGridView.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
        params.addRule(RelativeLayout.BELOW, horLine.getId());
        params.setMargins(0, ScreenUtil.dp2px(context, 3.0F), 0, 0);
        myGridView.setLayoutParams(params);
        myGridView.setTag(uid);
        relativeLayout.addView(myGridView);
        // The grid enters gridViews in uid order before its row is attached, so the list and the
        // children stay in the same order.
        insertGridViewSorted(myGridView);
        myGridView.setListener(this);

        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(context, 28.0F), ScreenUtil.dp2px(context, 28.0F));
        ImageView imageView = new ImageView(context);
        imageViewParams.addRule(RelativeLayout.BELOW, horLine.getId());
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.jn));
        imageView.setLayoutParams(imageViewParams);
        relativeLayout.addView(imageView);

        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        // The label shows uid + 1, so uid 1 displays "2".
        textView.setText("" + (uid + 1));
        tvParams.addRule(RelativeLayout.BELOW, horLine.getId());
        tvParams.setMargins(ScreenUtil.dp2px(context, 3.0F), ScreenUtil.dp2px(context, 1.0F), 0, 0);
        textView.setLayoutParams(tvParams);
        relativeLayout.addView(textView);

        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.setTag(uid);
        relativeLayout.setBackgroundDrawable(null);
        addRowInOrder(relativeLayout, relativeLayoutParams);
    }

    /**
     * Inserts after every child whose tag is ≤ uid, so an equal uid goes after existing rows; e.g.
     * tags 1, 3, 4 with uid 2 give index 1. A child with a non-numeric tag throws, and the caught
     * exception leaves the row unadded.
     */
    private void addRowInOrder(RelativeLayout relativeLayout, LayoutParams params) {
        try {
            int uid = Integer.valueOf(relativeLayout.getTag().toString());
            int index = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (Integer.valueOf(getChildAt(i).getTag().toString()) <= uid) {
                    index++;
                } else {
                    break;
                }
            }
            addView(relativeLayout, index, params);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);

        }
    }

    /**
     * Same ordering rule as addRowInOrder, applied to gridViews so index positions match the child
     * rows.
     */
    private void insertGridViewSorted(DragGridView gridView) {
        try {
            int uid = Integer.valueOf(gridView.getTag().toString());
            int index = 0;
            for (int i = 0; i < gridViews.size(); i++) {
                if (Integer.valueOf(gridViews.get(i).getTag().toString()) <= uid) {
                    index++;
                } else {
                    break;
                }
            }
            gridViews.add(index, gridView);
        } catch (Exception e) {
            e.printStackTrace();
            logDebug(" initView  e:" + e);

        }
    }

    /**
     * Above API 17, View.generateViewId is used; otherwise the local counter. An id of 0 falls
     * back to a random 20–1019 with bit 1 flipped, e.g. 20 becomes 22.
     */
    public int newViewId() {
        int id = 0;
        if (Build.VERSION.SDK_INT >
                Build.VERSION_CODES.JELLY_BEAN_MR1) {
            id = View.generateViewId();
        } else {
            id = GridViewContainerLayout.nextId();
        }
        if (id == 0) {
            id = new Random().nextInt(1000) + 20;
            id ^= 2;
        }

        return id;
    }

    private void logDebug(Object message) {
        Log.d("lyl", "GridviewContainerLayout:" + message);
    }

    /**
     * Notifies only after the draw that follows a removal, so the listener sees the updated
     * layout, then clears the flag so each removal notifies once.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (needNotifyOnDraw) {
            if (listener != null) {
                listener.onSpaceChanged();
            }
            needNotifyOnDraw = false;
        }
    }

    /**
     * Covers the case where the last grid was removed and the layout changed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (needNotifyOnLayout) {
            if (listener != null) {
                listener.onSpaceChanged();
            }
            needNotifyOnLayout = false;
        }
    }

    /**
     * Callback from a DragGridView with its uid tag; removeGridViewAt removes the row only if its
     * grid is empty. The first removal also stores the recommendation as deleted and sets the
     * flag, so getMaxGridViewNum then drops by one when recommendations are enabled.
     */
    @Override
    public void removeGridView(int tag) {
        int size = getGridViewListSize();
        for (int i = 0; i < size; i++) {
            if (Integer.parseInt(gridViews.get(i).getTag().toString()) == tag) {
                removeGridViewAt(i);
                needNotifyOnDraw = true;
                if (!hasDeletedRecommend) {
                    SpM.putBoolean(context, "has_delete_recomm_mm",
                            "has_delete_recomm_mm" + tag, true);
                    hasDeletedRecommend = true;
                }
                break;
            }
        }
        // With no grids left, the layout-time notification is requested as well.
        if (getGridViewListSize() == 0) {
            needNotifyOnLayout = true;
        }
    }

    /**
     * Linear scan by uid tag; returns null when no grid matches.
     */
    public DragGridView findGridViewByUid(int uid) {
        int size = getGridViewListSize();
        for (int i = 0; i < size; i++) {
            if (Integer.parseInt(gridViews.get(i).getTag().toString()) == uid) {
                return gridViews.get(i);
            }
        }
        return null;
    }

    public void setOnMultiSpaceChangeListener(OnSpaceChangeListener listener) {
        this.listener = listener;
    }

    public interface OnSpaceChangeListener {
        void onSpaceChanged();
    }

}
