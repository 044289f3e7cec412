/*
 * Builds a vertical stack of app-shortcut grids, one per numbered space (uid). Each grid sits in a
 * RelativeLayout row with a divider, a hat icon and a number label. Space contents come from
 * loadAppsForUid, which reads InitialData and may add a recommended app to space 1. Grids whose
 * lists come back empty are dropped. The gridViews list and the child rows are both kept sorted by
 * the uid stored in each view's tag. Removal passes share removedCount to correct indices while
 * the list shrinks. The hasRemoved, emptyPending and scrollToAddPosition flags carry state between
 * removals, layout and draw.
 */
package com.mibelor.dualaid.ad.banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.app.game.SearchGameListUtil;
import com.mibelor.dualaid.PlatSdk;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.AppInfo;
import com.mibelor.dualaid.account.AppShortcutGridAdapter;
import com.mibelor.dualaid.account.DisplayUtil;
import com.mibelor.dualaid.account.VipChecker;
import com.mibelor.dualaid.common.SpM;
import com.mibelor.dualaid.swipe.GlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import account.AccountUtil;

public class GridviewContainerLayout extends LinearLayout implements
        GridListener {
    public static final AtomicInteger idSeed = new AtomicInteger(1);
    /**
     * Replaced by updateContext; used for every preference, config and data lookup made after
     * that.
     */
    public Context context;
    public int removedCount; // 去掉空白view时的计数，用于修正下标
    /**
     * Compared against in computeNeedScroll; set once in the constructor.
     */
    public int screenWidth = 0;

    // 标记list是不是因为某个GridView为空时去掉GridView而变化,true 是 false 否
    public boolean hasRemoved;
    // 标记是否需要滚动到新增空间的位置
    public boolean scrollToAddPosition = false;
    // 所有的GridView，按uid排序
    public List<AppShortcutGridView> gridViews;
    public String packageName;
    public SharedPreferences prefs;

    /**
     * Raised by removeGridViewByUid when no grid is left, and cleared by the next onLayout pass.
     */
    public boolean emptyPending;

    /**
     * 标记推荐应用是否已被删除
     */
    public boolean recommDeleted;

    public interface OnMultiSpaceChangeListener {
    }

    public GridviewContainerLayout(Context context) {
        this(context, null);
    }

    public GridviewContainerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridviewContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        packageName = context.getPackageName();
        prefs = context.getSharedPreferences("kvt_gridView_num", Context.MODE_PRIVATE);

        gridViews = new ArrayList<AppShortcutGridView>();
        try {
            Point point = DisplayUtil.getScreenSize(context);
            // Stores the y component of the screen size; if getScreenSize throws, the field keeps
            // its initial 0.
            screenWidth = point.y;
        } catch (Exception e) {
            log("e" + e);
        }
        // A layout inflated as GONE skips the preference read and data loading. It starts with no
        // grids and with recommDeleted false until reloadGridViews runs.
        if (getVisibility() == View.GONE) {
            return;
        }
        // Reads the flag under the uid-1 key, which is the key addRecommendApp and
        // removeGridViewByUid write for uid 1.
        recommDeleted = SpM.getBoolean(context, "has_delete_recomm_mm",
                "has_delete_recomm_mm1", false);
        initGridViews();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on each attach. After every layout change it recomputes scrollToAddPosition
        // from the new bounds, so the flag reflects only the latest change.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight,
                                       int oldBottom) {
                if (computeNeedScroll((ViewGroup) v, top,
                        bottom, oldBottom)) {
                    scrollToAddPosition = true;
                } else {
                    scrollToAddPosition = false;
                }
            }
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // emptyPending lives only until the first layout pass after the last grid was removed.
        if (emptyPending) {
            emptyPending = false;
        }
        return;

    }

    /**
     * Returns false when the bottom edge did not move. Otherwise it returns true once top plus
     * bottom plus the first child's width reaches screenWidth. Example: top 0, bottom 1700 and a
     * first child 1080 wide give 2780, so with screenWidth 2400 it returns true. With no child,
     * the width counts as 0.
     */
    public final boolean computeNeedScroll(ViewGroup parent, int top, int bottom, int oldBottom) {
        if (bottom == oldBottom) {
            return false;
        }
        View child = parent.getChildAt(0);
        int childWidth = child != null ? child.getWidth() : 0;
        if (bottom + top + childWidth >= screenWidth) {
            return true;
        }
        return false;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // hasRemoved lasts only until the draw that follows a removal.
        if (hasRemoved) {
            hasRemoved = false;
        }
    }

    /**
     * 移除指定uid对应的GridView（为空时），并记录推荐应用已删除
     */
    @Override
    public void removeGridViewByUid(int uid) {
        // Finds the grid whose tag equals uid. removeEmptyGridView removes it only if its adapter
        // is empty and otherwise refreshes it; hasRemoved is set in both cases.
        int listSize = getGridViewListSize();
        for (int j = 0; j < listSize; j++) {
            int position = Integer.parseInt(gridViews.get(j).getTag().toString());
            if (position == uid) {
                removeEmptyGridView(j);
                hasRemoved = true;
                // The preference flag is written only the first time in this instance. After that,
                // recommDeleted blocks further writes and drops the extra slot from
                // getMaxGridViewNum.
                if (!recommDeleted) {
                    SpM.putBoolean(context, "has_delete_recomm_mm", "has_delete_recomm_mm" + uid, true);
                    recommDeleted = true;
                }
                break;
            }
        }
        // emptyPending is raised whenever nothing is left, whether or not a grid matched uid.
        if (getGridViewListSize() == 0) {
            emptyPending = true;
        }
    }

    /**
     * Adds one slot for the recommended app while recommendations are enabled and not marked
     * deleted; a platform maximum of 5 gives 6.
     */
    public int getMaxGridViewNum() {
        int max = PlatSdk.getMaxSpaceNum(context);
         if (GlobalConfig.isRecommendEnabled(context) && !recommDeleted) {
             return max + 1;
         }
        return max;
    }

    /**
     * 返回第一个没有应用的uid，都有应用时返回最大数加一
     *
     * @return
     */
    public int getNextUid() {
        // Defaults to one past the maximum, which is returned when every space 1..max has apps.
        // Example: max 3, spaces 1 and 2 have apps and space 3 is empty, so the loop returns 3.
        int next = getMaxGridViewNum() + 1;
        int uid = 0;
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            uid = i + 1;
            List<AppInfo> list = loadAppsForUid(uid);
            if (list != null && list.size() != 0) {
                continue;
            } else {
                next = uid;
                break;
            }
        }
        log("getNextUid:" + next);
        return next;
    }

    /**
     * 统计含有该应用的空间数
     */
    public int countSpacesContaining(AppInfo appInfo) {
        // Checks spaces 1..max. Non-VIP users skip any uid in the comma-separated
        // shrink_folder_uid_list, so "2,4" skips spaces 2 and 4.
        String pkg = appInfo.getPackageName();
        int count = 0;
        for (int i = 0; i < getMaxGridViewNum(); i++) {
            if (!VipChecker.isVip(context)) {
                String shrinkStr = SpM.getString(context, "sundry_config", "shrink_folder_uid_list", "");
                LogUtil.log("GridviewContainerLayout", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkStr);
                if (Arrays.asList(shrinkStr.split(",")).contains(String.valueOf(i + 1))) {
                    continue;
                }
            }
            List<AppInfo> list = loadAppsForUid(i + 1);
            if (list != null && list.size() > 0) {
                for (AppInfo info : list) {
                    // The package match ignores case, and the break makes each space count at most
                    // once.
                    if (pkg.equalsIgnoreCase(info.getPackageName())) {
                        count++;
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * 列表为空时加入推荐应用，不为空时记录推荐应用已删除
     */
    public void addRecommendApp(List<AppInfo> list, int uid) {
        // Only a uid at or below 1 gets a recommendation, and only while it is neither marked
        // deleted nor hidden by AccountUtil.
        if (!recommDeleted && uid <= 1
                && !AccountUtil.isRecommendHidden(context)) {
            List<AppInfo> l = list;
            // A space that already has apps records the recommendation as deleted in preferences
            // for this uid. The recommDeleted field itself is not changed here.
            if (!l.isEmpty()) {
                SpM.putBoolean(context, "has_delete_recomm_mm",
                        "has_delete_recomm_mm" + uid, true);
                return;
            } else {
                // An empty space gets the app from SearchGameListUtil, tagged with channel "1000",
                // appended to the caller's list in place.
                AppInfo wcExInfo = SearchGameListUtil.getWCExAppInfo(context, uid);
                if (wcExInfo != null) {
                    wcExInfo.setChannel("1000");
                    list.add(wcExInfo);
                }
            }
        }
    }

    /**
     * 确保创建的id不为0
     *
     * @return
     */
    public int newViewId() {
        // The fallback XORs a value in 20..1019 with 2, which flips bit 1: 20 gives 22. The result
        // stays in 20..1019 and is never 0, so the BELOW rules in addGridView always get a nonzero
        // anchor.
        int viewId = View.generateViewId();
        if (viewId == 0) {
            int n = new Random().nextInt(1000) + 20;
            return n ^ 2;
        }
        return viewId;
    }

    /**
     * Returns a fresh empty list for a uid outside 1..max, and otherwise the list from
     * InitialData. In both cases addRecommendApp may append to it when recommendations are on and
     * isMultiApp is false.
     */
    public final List<AppInfo> loadAppsForUid(int uid) {
        List<AppInfo> list = new ArrayList<AppInfo>();
        log("createList:" + uid);
        if (uid > 0 && uid <= getMaxGridViewNum()) {
            list = InitialData.getInstance(context).getAppList(-1, uid);
        }
        if (GlobalConfig.isRecommendEnabled(context) && !DualaidApkInfoUser.isMultiApp()) {
            addRecommendApp(list, uid);
        }
        return list;
    }

    /**
     * Adds a grid for each uid that currently has apps, then reloads each grid and drops any left
     * empty. An exception aborts the pass with only a log.
     */
    public final void initGridViews() {
        try {
            int num = getMaxGridViewNum();

            // VIP users get every space; other users skip uids in the shrink list.
            if (VipChecker.isVip(context)) {
                int uid = 0;
                for (int i = 0; i < num; i++) {
                    uid = i + 1;
                    List<AppInfo> list = loadAppsForUid(uid);
                    if (list != null && list.size() > 0) {
                        addGridView(uid);
                    }
                }
                // 重新加载每个GridView的数据，并去掉为空的
                int listSize = gridViews.size();
                // Reset so that j - removedCount keeps pointing at the next unvisited grid as
                // removeIfEmpty shrinks the list.
                removedCount = 0;
                for (int j = 0; j < listSize; j++) {
                    AppShortcutGridView myGridView = gridViews.get(j - removedCount);
                    List<AppInfo> list = loadAppsForUid(Integer.parseInt(myGridView.getTag().toString()));
                    myGridView.setList(list);
                    removeIfEmpty(myGridView);
                }
            } else {
                // When the adapter's skipLoading flag is set, non-VIP users get no grids built.
                if (AppShortcutGridAdapter.skipLoading) {
                    return;
                }
                String shrinkStr = SpM.getString(context, "sundry_config", "shrink_folder_uid_list", "");
                LogUtil.log("GridviewContainerLayout", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkStr);
                List<String> shrinkList = Arrays.asList(shrinkStr.split(","));

                int uid = 0;
                for (int i = 0; i < num; i++) {
                    uid = i + 1;
                    if (shrinkList.contains(String.valueOf(uid))) {
                        continue;
                    }
                    List<AppInfo> list = loadAppsForUid(uid);
                    if (null != list && list.size() > 0) {
                        addGridView(uid);
                    }
                }

                // 最后是对GridView的一个刷新，顺便去掉某些为空的GridView
                rebuildGridViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }
    }

    /**
     * Example: grids tagged 1, 2 and 3, with space 1 now empty. At j=0 it is removed and
     * removedCount becomes 1, so j=1 reads index 0, which is space 2.
     */
    public final void rebuildGridViews() {
        int listSize = gridViews.size();
        removedCount = 0;
        for (int j = 0; j < listSize; j++) {
            AppShortcutGridView myGridView = gridViews.get(j - removedCount);

            int key = Integer.parseInt(myGridView.getTag().toString());
            List<AppInfo> list = loadAppsForUid(key);
            myGridView.setList(list);
            removeIfEmpty(myGridView);
        }
    }

    /**
     * Each row holds a 1dp divider, a 4-column grid 3dp below it, a 28dp hat icon and a white
     * label. The row and the grid both carry uid as their tag, which the sorted insertions and
     * every tag lookup parse back.
     */
    public void addGridView(int uid) {
        RelativeLayout relativeContainer = new RelativeLayout(context);

        RelativeLayout.LayoutParams topLineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                DisplayUtil.dp2px(context, 1));
        ImageView topLine = new ImageView(context);
        topLine.setBackgroundResource(R.color.color_f2f2f2);
        topLine.setLayoutParams(topLineParams);
        // The divider needs an id so the grid, icon and label can each use it as their BELOW
        // anchor.
        topLine.setId(newViewId());
        relativeContainer.addView(topLine);

        RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        AppShortcutGridView gridView = new AppShortcutGridView(context);
        gridView.setNumColumns(4);
        // Blocking descendant focus keeps item views from taking focus away from the grid.
        gridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gridParams.addRule(RelativeLayout.BELOW, topLine.getId());
        gridParams.setMargins(0, DisplayUtil.dp2px(context, 3), 0, 0);
        gridView.setLayoutParams(gridParams);
        gridView.setTag(uid);
        relativeContainer.addView(gridView);
        // The grid goes into gridViews before its row is placed in the layout; both use the same
        // uid ordering.
        insertGridViewSorted(gridView);
        gridView.setListener(this);

        RelativeLayout.LayoutParams leftImgParams = new RelativeLayout.LayoutParams(
                DisplayUtil.dp2px(context, 28),
                DisplayUtil.dp2px(context, 28));
        ImageView leftImg = new ImageView(context);
        leftImgParams.addRule(RelativeLayout.BELOW, topLine.getId());
        leftImg.setImageDrawable(context.getResources().getDrawable(R.drawable.hat_new));
        leftImg.setLayoutParams(leftImgParams);
        relativeContainer.addView(leftImg);

        RelativeLayout.LayoutParams leftTxtParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView leftTxt = new TextView(context);
        leftTxt.setTextColor(Color.WHITE);
        leftTxt.setTextSize(12);
        // The label shows uid plus one, so space 1 is numbered 2.
        leftTxt.setText("" + (uid + 1));
        leftTxtParams.addRule(RelativeLayout.BELOW, topLine.getId());
        leftTxtParams.setMargins(DisplayUtil.dp2px(context, 3),
                DisplayUtil.dp2px(context, 1), 0, 0);
        leftTxt.setLayoutParams(leftTxtParams);
        relativeContainer.addView(leftTxt);

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeContainer.setTag(uid);
        relativeContainer.setBackgroundDrawable(null);
        addLayoutSorted(relativeContainer, containerParams);
    }

    // 简单的插入排序到list
    public final void insertGridViewSorted(AppShortcutGridView gridView) {
        // Inserts after every grid whose uid is less than or equal, so equal uids keep arrival
        // order. Example: existing uids 1 and 3 with new uid 2 give index 1. A non-numeric tag is
        // logged and the grid is not added.
        try {
            int uid = Integer.valueOf(gridView.getTag().toString());
            int destIndex = 0;
            for (int i = 0; i < gridViews.size(); i++) {
                if (Integer.valueOf(gridViews.get(i).getTag().toString()) <= uid) {
                    destIndex++;
                } else {
                    break;
                }
            }
            gridViews.add(destIndex, gridView);
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }
    }

    // 简单的插入排序到layout
    public final void addLayoutSorted(RelativeLayout layout, LinearLayout.LayoutParams layoutParams) {
        try {
            // Applies the same ordering over the current children, so every child needs an integer
            // tag, or the exception leaves the row unadded.
            int uid = Integer.valueOf(layout.getTag().toString());
            int destIndex = 0;
            for (int i = 0; i < getChildCount(); i++) {
                if (Integer.valueOf(getChildAt(i).getTag().toString()) <= uid) {
                    destIndex++;
                } else {
                    break;
                }
            }
            addView(layout, destIndex, layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
        }
    }

    /**
     * An out-of-range index is caught and gives null.
     */
    public AppShortcutGridView getGridViewAt(int i) {
        AppShortcutGridView gridView = null;
        try {
            gridView = gridViews.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gridView;
    }

    /**
     * Linear search by tag; returns null when no grid has that uid.
     */
    public AppShortcutGridView findGridViewByUid(int uid) {
        AppShortcutGridView myGridView = null;
        int listSize = getGridViewListSize();
        for (int j = 0; j < listSize; j++) {
            int position = Integer.parseInt(gridViews.get(j).getTag().toString());
            if (position == uid) {
                myGridView = gridViews.get(j);
                break;
            }
        }
        return myGridView;
    }

    /**
     * Returns the field itself, so callers that change it change this layout's bookkeeping.
     */
    public List<AppShortcutGridView> getGridViewList() {
        return gridViews;
    }

    public int getGridViewListSize() {
        return gridViews.size();
    }

    public final void log(Object msg) {
        Log.d("kvt",
                "GridviewContainerLayout:"
                        + msg);
    }

    public void setOnMultiSpaceChangeListener(OnMultiSpaceChangeListener listenter) {
    }

    // 清空后重新加载所有GridView
    public void reloadGridViews() {
        // Clears the children and the list together, so initGridViews rebuilds from an empty
        // layout.
        if (gridViews != null) {
            removeAllViews();
            gridViews.clear();
        }
        initGridViews();
    }

    /**
     * With hasApp true, it reloads each grid's apps through refreshGridViewData, which drops grids
     * whose list is empty. With false, it drops each grid whose adapter is already empty and
     * refreshes the rest. Returns the number removed, or 0 if an exception is thrown.
     */
    public int refreshGridViews(boolean hasApp) {
        int listSize = 0;
        try {
            removedCount = 0;
            listSize = gridViews.size();
            for (int i = 0; i < listSize; i++) {
                if (hasApp) {
                    List<AppInfo> list = loadAppsForUid(Integer.parseInt(gridViews.get(i - removedCount).getTag().toString()));
                    // A null list leaves that grid untouched.
                    if (list != null) {
                        refreshGridViewData(list, i - removedCount);
                    }
                } else {
                    removeEmptyGridView(i - removedCount);
                }
            }
            return removedCount;
        } catch (Exception e) {
            e.printStackTrace();
            log(" initView  e:" + e);
            return 0;
        }
    }

    /**
     * 指定位置的GridView没有应用时去掉，否则刷新
     */
    public boolean removeEmptyGridView(int positin) {
        // Removes the whole row (the grid's parent) and the list entry at this gridViews index,
        // counting it in removedCount. A grid with no parent stays in place and false is returned.
        // A non-empty grid is refreshed instead.
        AppShortcutGridView myGridView = gridViews.get(positin);
        if (myGridView != null && myGridView.getCount() == 0) {
            View parent = (View) myGridView.getParent();
            if (parent == null) {
                return false;
            }
            removeView(parent);
            gridViews.remove(positin);
            removedCount++;

            requestLayout();
            invalidate();
            return true;
        } else {
            gridViews.get(positin).refresh();
        }
        return false;
    }


    /**
     * GridView没有应用时去掉，否则刷新
     */
    public boolean removeIfEmpty(AppShortcutGridView myGridView) {
        if (myGridView != null && myGridView.getCount() == 0) {
            View parent = (View) myGridView.getParent();
            if (parent == null) {
                return false;
            }
            removeView(parent);
            requestLayout();
            invalidate();
            // Returning right after gridViews.remove ends the for-each before its iterator
            // advances again, which lets the list be changed inside the loop.
            for (GridView gv : gridViews) {
                if (myGridView.equals(gv)) {
                    gridViews.remove(gv);
                    removedCount++;
                    return true;
                }
            }

        } else {
            myGridView.refresh();
        }
        return false;
    }

    /**
     * Returns true only when the grid was removed. A non-empty list is installed and redrawn; an
     * empty or null list removes the row and counts it in removedCount.
     */
    public boolean refreshGridViewData(List<AppInfo> list, int position) {
        AppShortcutGridView myGridView = gridViews.get(position);
        log("refreshData  myGridView " + position + " : " + myGridView);
        if (myGridView == null) {
            return false;
        }
        if (list != null && list.size() != 0) {
            log("refreshData  list" + position + " : " + list + "    " + list.size());
            myGridView.setList(list);
            myGridView.refresh();
            return false;
        } else {
            View parent = (View) myGridView.getParent();
            log("refreshData  parent " + position + " : " + parent);
            if (parent == null) {
                return false;
            }
            removeView(parent);
            gridViews.remove(position);
            removedCount++;

            requestLayout();
            invalidate();
            return true;
        }
    }

    /**
     * Adds up to size empty spaces, choosing the lowest uids not yet shown whose app lists are
     * empty. The bound getMaxGridViewNum() + size is re-read on each pass. Example: size 1, grids
     * for uids 1 and 2, maximum 3. Uids 1 and 2 are skipped and uid 3 loads empty, so its grid is
     * added and the method returns.
     */
    public void addGridViews(int size) {
        if (size < 1) { // 最少为1
            size = 1;
        }
        try {
            log("addGridView......" + size + "   max size:" + getMaxGridViewNum());
            for (int i = 0, addCount = 0; i < getMaxGridViewNum()
                    + size; i++) {
                if (!VipChecker.isVip(context)) {
                    String shrinkStr = SpM.getString(context, "sundry_config", "shrink_folder_uid_list", "");
                    LogUtil.log("GridviewContainerLayout", "initView: AppShortcutGridAdapter.shrinkList=" + shrinkStr);
                    List<String> shrinkList = Arrays.asList(shrinkStr.split(","));
                    if (shrinkList.contains(String.valueOf(i + 1))) {
                        continue;
                    }
                }
                // With no grids yet, uids are added in order from the first one not shrunk,
                // without checking their apps.
                if (gridViews.size() !=0) {
                    // 避免重复添加
                    boolean hasContained = false;
                    // Scanning tags keeps any uid from getting a second grid.
                    for (int j = 0; j < gridViews.size(); j++) {
                        int hasOne = Integer.parseInt(gridViews.get(j).getTag().toString());
                        if (hasOne == i + 1) {
                            hasContained = true;
                            break;
                        }
                    }
                    if (hasContained) {
                        continue;
                    }

                    log("addGridView3......" + gridViews.size() + "  ==  " + i);
                    int uid = i + 1;
                    List<AppInfo> list = loadAppsForUid(uid);
                    if (list == null || list.size() == 0) {
                        addGridView(uid);
                        addCount++;
                        if (addCount == size) {
                            return;
                        }
                    }
                    continue;
                }
                addGridView(i + 1);
                addCount++;
                if (addCount == size) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the context used for later lookups and passes it to each existing grid.
     */
    public void updateContext(Context context) {
        this.context = context;
        try {
            int size = gridViews.size();
            for (int i = 0; i < size; i++) {
                AppShortcutGridView gridView = gridViews.get(i);
                if (gridView != null) {
                    gridView.updateContext(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNeedScrollToAddPosition() {
        return scrollToAddPosition;
    }

    public void setNeedScrollToAddPosition(boolean scroll) {
        scrollToAddPosition = scroll;
    }

}
