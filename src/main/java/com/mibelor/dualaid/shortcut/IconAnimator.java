package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.widget.BaseAdapter;

import java.io.File;

/**
 * The grid's icon animations: the "recently used" item flying into the grid while it installs, and
 * the pulse on an advert tile that is tapped; plus the cache of icon bitmaps by path.
 */
public class IconAnimator {

    /**
     * Shared by every instance. sizeOf is not overridden, so the limit of 64 counts bitmaps, not
     * bytes.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<>(64);

    private final Context context;
    private final BaseAdapter adapter;
    private boolean running;
    private boolean animating;
    private boolean pending;
    private boolean animLastUseItem;
    private int result;
    private View offlineView;

    public IconAnimator(Context context, BaseAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
    }

    public static Bitmap getCachedBitmap(String path) {
        return path == null ? null : CACHE.get(path);
    }

    /** Decodes an icon file (and caches it); null when there is no such file. */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        Bitmap bitmap = CACHE.get(path);
        // Missing paths are never decoded. A file that fails to decode is not cached, so it is
        // tried again on the next call.
        if (bitmap == null && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                CACHE.put(path, bitmap);
            }
        }
        return bitmap;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * The three flags always change together here; pending then stays set until animateLastUse,
     * cancelPending or stop clears it.
     */
    public void setAnimating(boolean animating) {
        this.animating = animating;
        this.animLastUseItem = animating;
        this.pending = animating;
    }

    public boolean isAnimLastUseItem() {
        return animLastUseItem;
    }

    /**
     * An animation is wanted and none is running yet.
     */
    public boolean canAnimate() {
        return animating && !running;
    }

    public boolean canPlay() {
        return !running;
    }

    /** Moves the last-used icon into its grid cell (a fade and scale of the cell's views). */
    public void animateLastUse(View lastUseView, Object target, View title, View badge) {
        // Blocks a second start until the scale's end action clears it, 300 ms later.
        running = true;
        pending = false;
        lastUseView.setScaleX(0.6f);
        lastUseView.setScaleY(0.6f);
        lastUseView.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(() -> running = false).start();
        if (title != null) {
            title.setAlpha(0f);
            title.animate().alpha(1f).setDuration(300).start();
        }
        if (badge != null) {
            badge.setVisibility(View.GONE);
        }
    }

    public void cancelPending() {
        pending = false;
    }

    /** 1 the install succeeded, -1 it failed. */
    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    /**
     * Clears every flag except pending, then asks the grid to redraw.
     */
    public void end() {
        running = false;
        animating = false;
        animLastUseItem = false;
        adapter.notifyDataSetChanged();
    }

    /** A pulse on a tapped advert tile. */
    public void play(AppInfo appInfo, Context context, View view) {
        // Kept so that stopOfflineAnimation can cancel the pulse and reset its scale. The pulse is
        // two steps of 120 ms, 240 ms in all.
        offlineView = view;
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(120)
                .withEndAction(() -> view.animate().scaleX(1f).scaleY(1f).setDuration(120).start()).start();
    }

    public void removeOfflineView() {
        offlineView = null;
    }

    public void stopOfflineAnimation(Context context) {
        if (offlineView != null) {
            offlineView.animate().cancel();
            offlineView.setScaleX(1f);
            offlineView.setScaleY(1f);
        }
    }

    public void stop() {
        running = false;
        pending = false;
        stopOfflineAnimation(context);
    }

    /**
     * Redraws only while an animation set by setAnimating has not played yet.
     */
    public void resume() {
        if (pending) {
            adapter.notifyDataSetChanged();
        }
    }
}
