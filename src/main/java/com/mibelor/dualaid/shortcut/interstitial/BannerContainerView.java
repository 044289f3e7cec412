package com.mibelor.dualaid.shortcut.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的横幅轮播：每页是一个 CarouselElement 的视图；自动轮播打开且多于一页时每隔一段时间翻到下一页
 */
public class BannerContainerView extends FrameLayout {

    /** 页有增减时通知 */
    public interface UpdateListener {
        void update();
    }

    /** 轮播设置 */
    public static class CarouseUtil {
        public boolean autoPlay;
    }

    private static final long CAROUSEL_INTERVAL = 5000L;

    public UpdateListener updateListener;

    private final List<CarouselElement> banners = new ArrayList<>();
    private final CarouseUtil carouseUtil = new CarouseUtil();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Reschedules itself only while autoPlay is on and there are at least two pages; otherwise the
     * chain ends.
     */
    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            if (carouseUtil.autoPlay && banners.size() > 1) {
                // Wraps to the first page: with 3 pages, page 2 moves to 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % banners.size(), true);
                handler.postDelayed(this, CAROUSEL_INTERVAL);
            }
        }
    };

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are their own views, so a page matches only its own view object.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = banners.get(position).view;
            // A View can have only one parent, so it is taken out of a previous container before
            // being added.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Makes notifyDataSetChanged rebuild every page, so replaced or removed banners do not
            // keep stale views.
            return POSITION_NONE;
        }
    };

    public BannerContainerView(Context context) {
        this(context, null);
    }

    public BannerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setAdapter(adapter);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPagerChangeListener(ViewPager.OnPageChangeListener listener) {
        // Only one listener is kept; the previous one is taken off the pager before the new one is
        // added.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            viewPager.addOnPageChangeListener(listener);
        }
    }

    /**
     * @param real position 是页的真实序号；否则按页数取余
     */
    public CarouselElement getBanner(int position, boolean real) {
        if (banners.isEmpty()) {
            return null;
        }
        // Not real: position 7 with 3 pages gives 1. A negative position stays negative after %
        // and returns null.
        int index = real ? position : position % banners.size();
        return index >= 0 && index < banners.size() ? banners.get(index) : null;
    }

    public int getCount() {
        return banners.size();
    }

    public CarouseUtil getCarouseUtil() {
        return carouseUtil;
    }

    public void addBanner(CarouselElement banner) {
        if (banner == null || banner.view == null) {
            return;
        }
        banners.add(banner);
        onBannersChanged();
    }

    /**
     * 展示该位置的广告：替换同一位置的旧页，没有则加在最后，并翻到这一页
     */
    public void showAd(CarouselElement banner) {
        if (banner == null || banner.view == null) {
            return;
        }
        int index = -1;
        for (int i = 0; i < banners.size(); i++) {
            // A banner matches an existing page if it is the same object or has the same page
            // number.
            if (banners.get(i) == banner || banners.get(i).page == banner.page) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            banners.set(index, banner);
        } else {
            banners.add(banner);
            index = banners.size() - 1;
        }
        onBannersChanged();
        // Jumps to the shown page with no animation, even when the carousel is running.
        viewPager.setCurrentItem(index, false);
    }

    public void stopCarousel() {
        handler.removeCallbacks(nextPage);
    }

    public void removeAllBanners() {
        banners.clear();
        onBannersChanged();
    }

    /**
     * Runs on every change to the list: setting autoPlay alone starts no carousel until the next
     * change.
     */
    private void onBannersChanged() {
        adapter.notifyDataSetChanged();
        // Removes any pending step first, so repeated changes never run two timer chains at once.
        stopCarousel();
        if (carouseUtil.autoPlay && banners.size() > 1) {
            handler.postDelayed(nextPage, CAROUSEL_INTERVAL);
        }
        if (updateListener != null) {
            updateListener.update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer on detach. Reattaching does not restart it until the banner list
        // changes.
        stopCarousel();
    }
}
