/*
 * Loads the add-game page's data off the main thread and hands it back on the main thread,
 * dropping any result that a newer request or cancel() has overtaken. A list load copies the local
 * and white lists from SearchGameListUtil on the calling thread. prepareAndDeliver then filters,
 * sorts and prepares them on an AppTaskExecutor thread and posts deliverPrepared to mainHandler.
 * Status loads take a separate path, postResult then notifyIfCurrent, and are tracked by
 * generation rather than latestRequest. The two kinds therefore only cancel each other through
 * cancel(), which bumps both counters, sets released and clears mainHandler's queue.
 */
package app.icons.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.app.game.SearchGameListUtil;
import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.ItemKeyComparator;
import com.mibelor.dualaid.account.AppListScanner;
import com.mibelor.dualaid.swipe.BaseGlobalConfig;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.AddAppSourceHelper;
import com.galtenor.kxqp.util.AppTaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 添加游戏扫描预处理可过期加载器。
 *
 * 扫描和游戏预处理放到后台线程执行，最终只允许最新一次请求回调到主线程。
 * 调用 {@link #cancel()} 后所有未完成的回调都会被丢弃；{@link #invalidate()} 只让未完成的状态请求失效。
 */
public final class AddGameListLoader {

    /** 后台预处理完成后在主线程回调。 */
    public interface GameListsCallback {
        void onLoaded(List<AppInfo2> localList, List<AppInfo2> whiteList);
    }

    /** 轻量状态请求完成后在主线程回调。 */
    public interface StatusCallback {
        void onStatus(boolean enabled, boolean hasReadStoragePermission);
    }

    // 构造时转为 application context。
    public final Context appContext;
    /**
     * Every result is posted through this one handler, so cancel() can remove all queued
     * deliveries of this loader with a single call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 单调递增的请求号，只用于丢弃过期回调。
    public volatile int latestRequest;
    // 调用 cancel() 后为 true，之后所有异步回调都直接丢弃，防止旧请求继续刷新 UI。
    public volatile boolean released;

    public AddGameListLoader(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Takes a new status number on the calling thread and computes the status on an executor
     * thread. If this is called as numbers 4 and 5 before the first answer arrives, only request
     * 5's callback runs, because notifyIfCurrent compares against generation at delivery time.
     */
    public void loadAsync(StatusCallback callback) {
        int requestId = ++generation;
        AppTaskExecutor.execute(() -> postResult(requestId, callback));
    }

    private void postResult(int requestId, StatusCallback callback) {
        if (released) {
            return;
        }
        // enabled is true whenever the global status check is switched off; only when it is on
        // does AppListScanner.checkEnabled decide.
        boolean enabled = !BaseGlobalConfig.isStatusCheckEnabled(appContext)
                || AppListScanner.checkEnabled(appContext, Boolean.FALSE, null);
        boolean hasReadStoragePermission = AppListScanner.hasReadStoragePermission(appContext);
        mainHandler.post(() -> notifyIfCurrent(requestId, callback, enabled, hasReadStoragePermission));
    }

    private void notifyIfCurrent(int requestId, StatusCallback callback, boolean enabled,
            boolean hasReadStoragePermission) {
        // Checked again on the main thread because invalidate(), cancel() or a newer loadAsync may
        // have run while the post was queued.
        if (released || requestId != generation) {
            return;
        }
        callback.onStatus(enabled, hasReadStoragePermission);
    }

    /**
     * 异步加载添加游戏页需要展示的数据。
     *
     * @param first 是否是首次加载；首次加载会处理白名单列表，否则白名单列表返回为空。
     * @param limit 白名单保留的最大数量；传负数时不截断。
     * @param callback 主线程回调，结果已经过排序、黑名单过滤和预处理。
     */
    public void load(boolean first, int limit, GameListsCallback callback) {
        loadWithFlags(first, limit, false, callback);
    }

    /**
     * fullRefresh adds one step that drops entries for which shouldHide32BitApp is true from both
     * lists; load() passes false.
     */
    public void loadWithFlags(boolean first, int limit, boolean fullRefresh, GameListsCallback callback) {
        if (released) {
            return;
        }
        // The id is taken before the background work is queued. A later call therefore makes this
        // request either skip its work at the start of prepareAndDeliver or be dropped at
        // delivery.
        int requestId = ++latestRequest;
        long startTime = SystemClock.elapsedRealtime();
        // 先复制列表，避免后台线程直接读写外部维护的列表对象。
        List<AppInfo2> localListSource = new ArrayList<>(SearchGameListUtil.getLocalList());
        // 白名单只在首次加载时返回，否则清空。
        List<AppInfo2> whiteSource = new ArrayList<>(SearchGameListUtil.getWhiteList());
        AppTaskExecutor.submit(() -> prepareAndDeliver(requestId, localListSource, first, whiteSource, limit, fullRefresh, startTime, callback));
    }

    /**
     * released is never reset here, so afterwards loadWithFlags returns at once and no list or
     * status callback is delivered. Bumping both counters also fails the id checks of work already
     * running.
     */
    public void cancel() {
        released = true;
        latestRequest++;
        generation++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only status requests are affected; a list load in flight still delivers.
     */
    public void invalidate() {
        generation++;
    }

    /**
     * Null entries count as blacklisted, so removeIf also strips them; otherwise the package name
     * is looked up.
     */
    private boolean isBlacklistedEntry(AppInfo2 item) {
        return item == null || SearchGameListUtil.isBlackListed(appContext, item.packageName);
    }

    private boolean isBlacklisted(AppInfo2 item) {
        return item == null || SearchGameListUtil.isBlackListed(appContext, item.packageName);
    }

    /**
     * No null check is needed here. By the time the 32-bit filters run, nulls are gone from the
     * local list, and the white list was either blacklist-filtered or cleared.
     */
    private boolean isHidden32Bit(AppInfo2 item) {
        return SearchGameListUtil.shouldHide32BitApp(appContext, item.packageName);
    }

    private boolean isHidden32BitDup(AppInfo2 item) {
        return SearchGameListUtil.shouldHide32BitApp(appContext, item.packageName);
    }

    // 状态请求的序号，只用于丢弃过期的状态回调。
    public int generation;

    /**
     * Runs on an executor thread and works only on the copies made in loadWithFlags.
     */
    private void prepareAndDeliver(int requestId, List<AppInfo2> localListSource, boolean first,
            List<AppInfo2> whiteSource, int whiteLimit, boolean fullRefresh, long startTime,
            GameListsCallback callback) {
        // Skips all preparation when a newer load or cancel() happened before this task started.
        if (released || requestId != latestRequest) {
            return;
        }
        try {
            GameUtil.prepareLocalList(appContext, localListSource);
            // Sorting happens before filtering, and removeIf keeps relative order, so the callback
            // sees both lists in ItemKeyComparator order.
            Collections.sort(localListSource, new ItemKeyComparator());
            AddAppSourceHelper.applySource(appContext, localListSource);
            localListSource.removeIf(this::isBlacklistedEntry);

            List<AppInfo2> whiteList = whiteSource;
            if (first) {
                GameUtil.prepareWhiteList(appContext, whiteList);
                AddAppSourceHelper.applySource(appContext, whiteList);
                // Truncation runs before the blacklist filter, so fewer than whiteLimit entries
                // can remain. With a limit of 5 and 8 entries, of which 2 of the first 5 are
                // blacklisted, 3 are delivered. A limit of 0 empties the list.
                if (whiteLimit >= 0 && whiteList.size() > whiteLimit) {
                    whiteList.subList(whiteLimit, whiteList.size()).clear();
                }
                whiteList.removeIf(this::isBlacklisted);
            } else {
                whiteList.clear();
            }
            if (fullRefresh) {
                localListSource.removeIf(this::isHidden32Bit);
                whiteList.removeIf(this::isHidden32BitDup);
            }

            // Every surviving entry is prepared here, off the main thread, so the callback
            // receives items ready to show.
            for (AppInfo2 entry : localListSource) {
                GameItemPreparer.prepare(appContext, entry);
            }
            for (AppInfo2 entry : whiteList) {
                GameItemPreparer.prepare(appContext, entry);
            }
            // After posting, this thread no longer touches either list; from here on they belong
            // to the main-thread callback.
            mainHandler.post(() -> deliverPrepared(requestId, startTime, localListSource, whiteList, callback));
        } catch (Exception e) {
            LogUtil.e("AddGameActivity", "AddGamePerf prepare_list failed", e);
        }
    }

    private void deliverPrepared(int requestId, long startTime, List<AppInfo2> localList,
            List<AppInfo2> whiteList, GameListsCallback callback) {
        // Repeated on the main thread because a newer load or cancel() can arrive while the
        // delivery is queued.
        if (released || requestId != latestRequest) {
            return;
        }
        // The logged duration runs from the loadWithFlags call to delivery, so it includes
        // executor queueing as well as preparation; count is the total of both lists.
        LogUtil.f("AddGameActivity", "AddGamePerf loader=" + System.identityHashCode(this)
                + " phase=prepare_list request=" + requestId
                + " durationMs=" + (SystemClock.elapsedRealtime() - startTime)
                + " count=" + (localList.size() + whiteList.size()));
        callback.onLoaded(localList, whiteList);
    }
}
