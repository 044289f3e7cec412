/*
 * Binds app icons to ImageViews in two asynchronous stages. loadIcon marks the view with a
 * LoadingTag and has buildSource derive a cache key on an IO thread from the package,
 * configuration and install or APK-file state. The result is posted back so applyResolvedSource
 * can hand it to bindIcon. bindIcon draws from the ConstantState cache or from the source's
 * drawable; otherwise it joins or starts a PendingLoad for that key, so concurrent requests share
 * one decode. deliverToViews later sets the result on each waiting view. View tags act as
 * ownership tokens: work whose view tag has changed is dropped, which protects recycled views.
 */
package app.icons.loader;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.mibelor.dualaid.AppInfo2;
import com.mibelor.dualaid.GameUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.AppListScanner;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.AddAppSourceHelper;
import com.galtenor.kxqp.util.ThreadPoolHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import pkg.PackageUtil;

/**
 * 图标加载入口，统一处理来源判定、异步解码和旧 View 复用保护。
 */
public final class IconLoader {
    /**
     * Stores ConstantStates rather than Drawables so each view gets its own mutated instance and
     * state changes do not leak between views. Entries are keyed by source key, with at most 64.
     */
    private static final LruCache<String, Drawable.ConstantState> drawableCache = new LruCache<>(64);
    private static final Map<String, PendingLoad> pendingRequests = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 把 IO 工作转到工作线程，再在主线程回绑当前 View。
     */
    @MainThread
    public static void loadIcon(final ImageView view, final AppInfo2 game) {
        // A game whose source was already resolved is bound directly on the main thread first, and
        // its source is still resolved again on a worker so changed keys take effect.
        IconSource source = requestSources.get(game);
        if (source != null) {
            Object tag = view.getTag();
            // Reusing the view's current options object lets bindIcon recognise the same request,
            // because it compares options by identity.
            LoadOptions options = tag instanceof IconRequest ? ((IconRequest) tag).options : new LoadOptions();
            bindIcon(view, source, options, game);
        }
        // Re-read because bindIcon above may have replaced the tag with a new IconRequest.
        Object tag = view.getTag();
        // A LoadingTag for the same game means a resolve for this view is already queued, so a
        // second worker task is not started.
        if (tag instanceof LoadingTag && ((LoadingTag) tag).game == game) {
            return;
        }
        LoadingTag loadingTag = new LoadingTag(game, tag);
        view.setTag(loadingTag);
        // The placeholder is skipped when the previous request's key starts with this game's
        // "package|gameKey|" prefix. That means the view already shows this game's icon, so it
        // does not flash to the default icon while the new key resolves.
        if (!(loadingTag.tag instanceof IconRequest)
                || !((IconRequest) loadingTag.tag).key.startsWith(game.packageName + "|" + game.gameKey + "|")) {
            view.setImageResource(R.drawable.default_icon);
        }
        // A weak reference and the application context keep queued IO work from holding a detached
        // view or Activity alive.
        WeakReference<ImageView> viewRef = new WeakReference<>(view);
        final Context context = view.getContext().getApplicationContext();
        ThreadPoolHelper.executeIo(() -> loadSourceAndNotify(context, game, viewRef, loadingTag));
    }

    /**
     * 根据图标来源加入缓存绑定。
     */
    private static void bindIcon(final ImageView view, IconSource source, LoadOptions options,
                                 final AppInfo2 game) {
        if (options.cancelled) return;
        Object tag = view.getTag();
        IconRequest current = tag instanceof IconRequest ? (IconRequest) tag : null;
        // A request counts as the same only when both the options object and the key match. If it
        // has already been drawn, only game.cachedDrawable is refreshed.
        boolean sameRequest = current != null && current.options == options && current.key.equals(source.key);
        if (sameRequest && current.drawn) {
            cacheDrawable(game, view);
            return;
        }
        IconRequest request = new IconRequest(source.key, options, view, game);
        view.setTag(request);

        Drawable.ConstantState cached = drawableCache.get(source.key);
        // A cache hit gets a fresh mutated copy. On a miss, source.drawable is used, which only
        // archive sources may carry.
        Drawable drawable = cached == null ? source.drawable : cached.newDrawable(view.getResources()).mutate();
        if (drawable != null) {
            // A source drawable is cached and swapped for a copy, so the source instance is never
            // shown or shared. On a hit, the put refreshes the LRU entry.
            Drawable.ConstantState nextCached = drawable.getConstantState();
            if (nextCached != null) {
                drawableCache.put(source.key, nextCached);
                if (cached == null) {
                    drawable = nextCached.newDrawable(view.getResources()).mutate();
                }
            }
            request.drawn = true;
            view.setImageDrawable(drawable);
            cacheDrawable(game, view);
            return;
        }
        // A rebind of an undrawn same request keeps the current image instead of resetting it to
        // the placeholder.
        if (!sameRequest) view.setImageResource(R.drawable.default_icon);
        PendingLoad pendingLoad = pendingRequests.get(source.key);
        // A decode for this key is already running, so the view waits on it instead of starting
        // another.
        if (pendingLoad != null) {
            pendingLoad.waiters.add(request);
            return;
        }

        PendingLoad pending = new PendingLoad();
        pending.waiters.add(request);
        // Registered before the IO task is submitted, so any bind that happens before delivery
        // joins this load.
        pendingRequests.put(source.key, pending);

        final Context context = view.getContext().getApplicationContext();
        ThreadPoolHelper.executeIo(() -> loadDrawableAsync(source, context, pending));
    }

    @WorkerThread
    private static IconSource buildSource(Context context, AppInfo2 game) {
        // The configuration's string form is part of every key, so a configuration change yields
        // new keys and fresh decodes rather than stale cached icons.
        String configKey = context.getResources().getConfiguration().toString();
        String prefix = game.packageName + "|" + game.gameKey + "|" + configKey + "|";
        IconSource source;
        if (game.archived && !TextUtils.isEmpty(game.apkPath)) {
            String apkPath = AddAppSourceHelper.resolveApkPath(game.apkPath);
            File apkFile = new File(apkPath);
            // File.lastModified and length return 0 for a missing file. Replacing the APK changes
            // the key, for example when the length goes from 1000 to 1200.
            String archiveKey = prefix + "archive|" + apkPath + "|" + apkFile.lastModified()
                    + "|" + apkFile.length() + "|" + game.version;
            IconSource previous = requestSources.get(game);
            source = new IconSource(
                    archiveKey,
                    game.packageName,
                    apkPath,
                    null,
                    previous == null || previous.key.equals(archiveKey) ? game.cachedDrawable : null);
            return registerSource(game, source);
        }

        PackageInfo packageInfo = AppListScanner.findInstalledPackage(game.packageName);
        ApplicationInfo appInfo = packageInfo == null ? null : packageInfo.applicationInfo;
        if (appInfo == null) {
            try {
                appInfo = PackageUtil.getApplicationInfo(context, game.packageName);
            } catch (Exception e) {
                LogUtil.e("AddGameActivity", "AddGameIcon source unavailable: " + game.packageName, e);
            }
        }
        // The ternary wraps the whole concatenation, so an unresolved package gives an empty part.
        // Otherwise the key changes with the APK paths, icon resource id or split list.
        String resourceKey = appInfo == null ? "" : appInfo.sourceDir
                + "|" + appInfo.publicSourceDir + "|" + appInfo.icon + "|"
                + Arrays.toString(appInfo.splitSourceDirs);
        String timeKey = packageInfo == null ? ""
                : packageInfo.firstInstallTime + "|" + packageInfo.lastUpdateTime;
        // 保存一份 ApplicationInfo 的副本
        source = new IconSource(
                prefix + "installed|" + timeKey + "|" + resourceKey,
                game.packageName,
                null,
                appInfo != null ? new ApplicationInfo(appInfo) : null,
                null);
        return registerSource(game, source);
    }

    private static void loadDrawableAsync(IconSource source, Context context, PendingLoad pending) {
        long start = SystemClock.elapsedRealtime();
        Drawable drawable = null;
        try {
            ApplicationInfo appInfo = source.appInfo;
            // An archive result is accepted only if its package name matches. Its source dirs are
            // then pointed at the APK so the icon resources are read from that file.
            if (appInfo == null && source.archivePath != null) {
                PackageInfo packageInfo = context.getPackageManager()
                        .getPackageArchiveInfo(source.archivePath, 0);
                if (packageInfo != null && source.packageName.equals(packageInfo.packageName)) {
                    appInfo = packageInfo.applicationInfo;
                    if (appInfo != null) {
                        appInfo.publicSourceDir = appInfo.sourceDir = source.archivePath;
                    }
                }
            } else if (appInfo == null) {
                appInfo = PackageUtil.getApplicationInfo(context, source.packageName);
            }
            // Any exception in this block leaves drawable null, and the failure is logged.
            drawable = GameUtil.loadIcon(appInfo, context.getPackageManager());
        } catch (Exception e) {
            LogUtil.e("AddGameActivity", "AddGameIcon load failed: " + source.packageName, e);
        }
        long duration = SystemClock.elapsedRealtime() - start;
        if (duration >= 32) {
            LogUtil.logTiming("AddGameActivity", "AddGameIcon load durationMs=" + duration);
        }
        final Drawable result = drawable;
        // Delivery is posted even when the decode failed, so the pending entry is always removed
        // and a later bind can try again.
        mainHandler.post(() -> deliverLoadedDrawable(context, source, pending, result));
    }

    private static void deliverLoadedDrawable(Context context, IconSource source, PendingLoad pending,
                                              Drawable drawable) {
        deliverToViews(context, source.key, pending, drawable);
    }

    private static IconSource registerSource(AppInfo2 game, IconSource source) {
        // Records the latest source for loadIcon's fast path and the archive check in buildSource.
        // It also publishes the key so icon signatures change when the source changes.
        requestSources.put(game, source);
        IconSignatureCache.putKey(game, source.key);
        return source;
    }

    private static void cacheDrawable(AppInfo2 game, ImageView view) {
        Drawable drawable = view.getDrawable();
        Drawable.ConstantState constant = drawable == null ? null : drawable.getConstantState();
        if (game != null && constant != null) {
            // A separate mutated copy is kept on the game so it can later serve as an archive
            // source's drawable without sharing state with this view.
            game.cachedDrawable = constant.newDrawable(view.getResources()).mutate();
        }
    }

    private static void deliverToViews(Context context, String key, PendingLoad pending, Drawable drawable) {
        // Removed first so later binds start a new load. A null result is not cached, so failed
        // icons are retried.
        pendingRequests.remove(key);
        Drawable.ConstantState constant = drawable == null ? null : drawable.getConstantState();
        if (constant != null) drawableCache.put(key, constant);
        for (IconRequest waiter : pending.waiters) {
            ImageView view = waiter.viewRef.get();
            // A waiter is skipped if its view was collected, was rebound to another request (tag
            // mismatch), or belongs to a finishing or destroyed Activity.
            if (drawable == null || view == null || waiter.options.cancelled || view.getTag() != waiter
                    || !canUpdateView(view)) {
                continue;
            }
            waiter.drawn = true;
            view.setImageDrawable(constant == null ? drawable : constant.newDrawable(context.getResources()).mutate());
            cacheDrawable(waiter.game, view);
        }
    }

    private static boolean canUpdateView(ImageView view) {
        Context context = view.getContext();
        // Unwraps the ContextWrapper chain to find an Activity. The loop stops if a wrapper
        // returns itself as its base, and contexts with no Activity are treated as updatable.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) break;
            context = base;
        }
        return true;
    }

    @MainThread
    public static void clearIcons(View view) {
        if (view == null) return;
        if (view instanceof ImageView) {
            Object tag = view.getTag();
            // Only this loader's tags are cleared. That drops pending resolves and deliveries for
            // these views, since their tag checks then fail.
            if (tag instanceof IconRequest || tag instanceof LoadingTag) {
                view.setTag(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                clearIcons(group.getChildAt(i));
            }
        }
    }

    private static void clearLoadingTag(WeakReference<ImageView> viewRef, LoadingTag loadingTag) {
        ImageView view = viewRef.get();
        // Clears the tag only if no newer load replaced it, so a later loadIcon for this game is
        // not stopped by the same-game check.
        if (view != null && view.getTag() == loadingTag) view.setTag(null);
    }

    private static void applyResolvedSource(WeakReference<ImageView> viewRef, LoadingTag loadingTag,
                                            IconSource source, AppInfo2 game) {
        ImageView view = viewRef.get();
        if (view == null || view.getTag() != loadingTag || !canUpdateView(view)) {
            return;
        }
        Object previousTag = loadingTag.tag;
        // The previous IconRequest is restored so bindIcon can recognise it as the same request.
        // Any other earlier tag is discarded.
        view.setTag(previousTag instanceof IconRequest ? previousTag : null);
        LoadOptions options = previousTag instanceof IconRequest
                ? ((IconRequest) previousTag).options : new LoadOptions();
        bindIcon(view, source, options, game);
    }

    private static void loadSourceAndNotify(Context context, AppInfo2 game,
                                            WeakReference<ImageView> viewRef, LoadingTag loadingTag) {
        IconSource source;
        try {
            source = buildSource(context, game);
        } catch (Exception e) {
            LogUtil.e("AddGameActivity", "AddGameIcon prepare failed: " + game.packageName, e);
            // On failure the LoadingTag is removed, so the next loadIcon for this game is not
            // stopped by the same-game check.
            mainHandler.post(() -> clearLoadingTag(viewRef, loadingTag));
            return;
        }
        mainHandler.post(() -> applyResolvedSource(viewRef, loadingTag, source, game));
    }

    private static final class IconRequest {
        final String key;
        final LoadOptions options;
        final WeakReference<ImageView> viewRef;
        final AppInfo2 game;
        /**
         * Set only once an image has actually been placed, which lets bindIcon skip redundant
         * rebinds.
         */
        boolean drawn;

        IconRequest(String key, LoadOptions options, ImageView view, AppInfo2 game) {
            this.key = key;
            this.options = options;
            this.viewRef = new WeakReference<>(view);
            this.game = game;
        }
    }

    private static final class PendingLoad {
        final List<IconRequest> waiters = new ArrayList<>();
    }

    private static final class LoadingTag {
        final AppInfo2 game;
        final Object tag;

        LoadingTag(AppInfo2 game, Object previousTag) {
            this.game = game;
            // Unwraps a previous LoadingTag so these tags never nest and always keep the last real
            // tag.
            this.tag = previousTag instanceof LoadingTag
                    ? ((LoadingTag) previousTag).tag : previousTag;
        }
    }

    /**
     * Weak keys let entries disappear with their AppInfo2. The map is synchronized because workers
     * write it while the main thread reads it.
     */
    private static final Map<AppInfo2, IconSource> requestSources =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static final class IconSource {
        final String key;
        final String packageName;
        final String archivePath;
        final ApplicationInfo appInfo;    // 已安装应用的 ApplicationInfo 副本
        /**
         * Non-null only for archive sources that reuse the game's cached image.
         */
        final Drawable drawable;

        IconSource(String key, String packageName, String archivePath, ApplicationInfo appInfo,
                   Drawable drawable) {
            this.key = key;
            this.packageName = packageName;
            this.archivePath = archivePath;
            this.appInfo = appInfo;
            this.drawable = drawable;
        }
    }

    /**
     * Compared by identity in bindIcon, so one instance carried across rebinds marks them as the
     * same request.
     */
    public static final class LoadOptions {
        private boolean cancelled;
    }
}
