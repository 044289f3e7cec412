/*
 * Shows a list of views as a looping ViewPager2 carousel, with a row of dot indicators over its
 * bottom edge. When there is more than one view, the adapter wraps the real pages with two bitmap
 * snapshots: a copy of the last page in front and a copy of the first at the end. Landing on
 * either copy jumps, without animation, to the matching real page. Auto-advance runs on a
 * main-thread Handler message whose delay is looked up per real page index; dragging cancels it,
 * and selecting or settling on a page reschedules it through updateIndicator.
 */
package com.android.app.content.avds.banner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseLongArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.shortcut.DensityUtil2;
import com.mibelor.dualaid.shortcut.ViewCaptureUtil;
import com.mibelor.dualaid.shortcut.interstitial.BaseRecyclerAdapter;
import com.mibelor.dualaid.shortcut.interstitial.ViewHolder;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.util.ImageViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 广告轮询布局
 */
public class ViewPollingLayout extends RelativeLayout {

    private ViewPager2 viewPager;
    private PollingAdapter adapter;
    private Context mContext;
    //底部dot的LinearLayout容器
    private LinearLayout dotLayout;
    private List<View> viewList;
    //底部展示点的选中图片资源id
    private int dotDrawableId;
    /**
     * Keyed by real page index, which is the adapter position minus one. A missing key reads as 0,
     * which disables auto-advance for that page.
     */
    private final SparseLongArray delays = new SparseLongArray();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // arg1 carries the adapter position that scheduled the message. With real views A, B,
            // C the pages are [C', A, B, C, A'], so from position 3 the next page is 4, the copy
            // A', which onPageSelected then replaces with position 1.
            if (msg.what == 7) {
                handler.removeMessages(7);
                if (adapter != null) {
                    List<View> mt = adapter.getDatas();
                    if (mt != null) {
                        viewPager.setCurrentItem((msg.arg1 + 1) % mt.size());
                    }
                }
            }
        }
    };

    public ViewPollingLayout(Context context) {
        this(context, null);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewPollingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Optional outside listener. Scroll events are always forwarded to it, but page selections
     * only for real pages.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    public ViewPager2 getViewPager2() {
        return viewPager;
    }

    public LinearLayout getDotLayout() {
        return dotLayout;
    }

    private void initView(Context context) {
        this.mContext = context;
        viewPager = new ViewPager2(context);
        // Added before the dot row, so the RelativeLayout draws the dots on top of the pages.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        dotLayout = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        layoutParams.bottomMargin = DensityUtil2.dip2px(context, 5);
        dotLayout.setLayoutParams(layoutParams);
        addView(dotLayout);

        viewPager.setOrientation(LinearLayout.HORIZONTAL);

        adapter = new PollingAdapter(context, R.layout.sb2, new ArrayList<>()
        );
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            // Holds the page shown when a drag began, or -1 when no drag is pending.
            int pageOnDragStart = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {//拖拽中
                    //立即停止自动轮播
                    handler.removeMessages(7);
                    pageOnDragStart = viewPager.getCurrentItem();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    // Settling back on the same page fires no selection, so this calls
                    // onPageSelected itself to restart the advance that the drag cancelled.
                    if (pageOnDragStart != -1 && pageOnDragStart == viewPager.getCurrentItem()) {
                        //拖拽后页面未变化时不会触发onPageSelected，需手动恢复轮询
                        onPageSelected(pageOnDragStart);
                        pageOnDragStart = -1;
                    }
                }
                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeCallback != null) {
                    pageChangeCallback.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                List<View> mt = adapter.getDatas();
                // Fewer than four items means a single real view with no snapshot pages, so there
                // is nothing to loop or poll.
                if (mt == null || mt.size() < 4) {
                    return;
                }
                int size = mt.size();
                // The 300 ms wait lets the smooth scroll onto the copy finish before the jump. At
                // size 5, position 4 goes to 1 and position 0 goes to 3.
                if (position == size - 1) {
                    viewPager.postDelayed(this::scrollToFirstPage, 300);
                } else if (position == 0) {
                    viewPager.postDelayed(() -> scrollToLastPage(size), 300);
                } else {
                    // Only real pages update the dots, reschedule polling and reach the outside
                    // listener. The listener gets the adapter position, not the real index.
                    updateIndicator(position);
                    if (pageChangeCallback != null) {
                        pageChangeCallback.onPageSelected(position);
                    }
                }
            }

            private void scrollToFirstPage() {
                viewPager.setCurrentItem(1, false);
            }

            private void scrollToLastPage(int size) {
                viewPager.setCurrentItem((size - 2), false);
            }
        });
    }

    /**
     * position is the zero-based real page index, not the adapter position, to match the lookup in
     * updateIndicator.
     */
    public void setPageDelay(int position, long millis) {
        delays.put(position, millis);
    }

    /**
     * Must be set before setData, because the dots get this background when upDateData creates
     * them.
     */
    public void setDotDrawableId(int effectId) {
        this.dotDrawableId = effectId;
    }

    public void setOnPageChangeCallback(ViewPager2.OnPageChangeCallback pageChangeCallback) {
        this.pageChangeCallback = pageChangeCallback;
    }

    private void updateIndicator(int position) {
        int childCount = dotLayout.getChildCount();
        // Adapter position 1 is the first real page, so it selects dot 0.
        int selectedPos = position - 1;//底部展示点的索引
        if (childCount > 0 && selectedPos < childCount) {
            for (int i = 0; i < childCount; i++) {
                View dotView = dotLayout.getChildAt(i);
                if (dotView != null) {
                    dotView.setSelected(i == selectedPos);
                }
            }
        }
        long delay = delays.get(selectedPos);
        // A new message replaces any pending one, so at most one advance is queued from here.
        if (delay != 0) {
            handler.removeMessages(7);
            final Message message = handler.obtainMessage(7);
            message.arg1 = position;
            handler.sendMessageDelayed(message, delay);
        }

    }

    /**
     * An empty list hides the layout and keeps the current pages. Otherwise viewList keeps a copy
     * of the real views, while the caller's own list goes to the adapter, which inserts the two
     * snapshot pages into it.
     */
    public void setData(List<View> list) {
        if (list.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            viewList = new ArrayList<>(list);
            // Cancelling first stops an advance scheduled for the old pages from moving the new
            // ones.
            handler.removeMessages(7);
            adapter.upDateData(list);
        }
    }

    public void stopPolling() {
        handler.removeMessages(7);
    }

    public List<View> getViewList() {
        return viewList;
    }

    class PollingAdapter extends BaseRecyclerAdapter<View> {

        public PollingAdapter(Context context, int layout, List<View> mDatas) {
            super(context, layout, mDatas);
        }

        @Override
        public void upDateData(List<View> mDatas) {
            // Dots, snapshots and the start position apply only to two or more views. A single
            // view is shown as one page with no indicator or polling.
            boolean hasDots = false;
            int size = mDatas.size();
            if (size > 1) {
                hasDots = true;
            }
            dotLayout.removeAllViews();
            if (hasDots) {
                for (int i = 0; i < size; i++) {
                    View view = new View(ViewPollingLayout.this.mContext);
                    view.setBackgroundResource(dotDrawableId);
                    view.setSelected(false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil2.dip2px(mContext, 8), DensityUtil2.dip2px(mContext, 8));
                    layoutParams.gravity = Gravity.CENTER;
                    layoutParams.leftMargin = DensityUtil2.dip2px(mContext, 13);
                    view.setLayoutParams(layoutParams);
                    dotLayout.addView(view);
                }
                dotLayout.setVisibility(VISIBLE);
                //模拟View构造
                List<View> simulateViews = new ArrayList<>();
                // Both sources are read before any insertion, so indices 0 and size - 1 still
                // point to the real first and last views.
                simulateViews.add(mDatas.get(size - 1));
                simulateViews.add(mDatas.get(0));
                for (int i = 0; i < simulateViews.size(); i++) {
                    View simulateView = simulateViews.get(i);
                    ImageView imageView = new ImageView(ViewPollingLayout.this.mContext);
                    // If the capture returns null, the ImageView stays blank until
                    // onBindViewHolder retries.
                    fillSimulateView(simulateView, imageView);
                    if (i == 0) {
                        mDatas.add(0, imageView);
                    } else {
                        mDatas.add(imageView);
                    }
                }
            }
            super.upDateData(mDatas);
            if (hasDots) {
                // Starts on the first real page without animation. Since onPageSelected may not
                // run for this jump, updateIndicator(1) is called directly to select dot 0 and
                // schedule the first advance.
                viewPager.setCurrentItem(1, false);
                int curSelectedPosition = viewPager.getCurrentItem();//避免onPageSelected不触发
                if (curSelectedPosition == 1) {
                    updateIndicator(1);
                }
            }
        }

        private void fillSimulateView(View simulateView, ImageView imageView) {
            Bitmap bitmap = ViewCaptureUtil.capture(simulateView);
            Log.d("ViewPollingLayout", "fillSimulateView: " + bitmap);
            if (bitmap != null) {
                ImageViewUtil.setImageSrc(imageView, new BitmapDrawable(ViewPollingLayout.this.mContext.getResources(), bitmap), "simulateView");
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewHolder holder = super.onCreateViewHolder(parent, viewType);
            // ViewPager2 requires its pages to fill the pager and throws otherwise, so the
            // inflated item is forced to MATCH_PARENT.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            holder.itemView.setLayoutParams(layoutParams);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            View contentView = mDatas.get(position);
            ViewGroup parent = (ViewGroup) contentView.getParent();
            // Snapshot pages that were captured blank are retried here. Position 0 copies the last
            // real view at getItemCount() - 2, and the last position copies the first real view at
            // index 1.
            if (getItemCount() > 1) {
                if (position == 0 && contentView instanceof ImageView) {
                    ImageView imageView = (ImageView) contentView;
                    if (imageView.getDrawable() == null) {
                        fillSimulateView(mDatas.get(getItemCount() - 2), imageView);
                    }
                } else if (position == getItemCount() - 1 && contentView instanceof ImageView) {
                    ImageView imageView = (ImageView) contentView;
                    if (imageView.getDrawable() == null) {
                        fillSimulateView(mDatas.get(1), imageView);
                    }
                }
            }
            LogUtil.debug("ViewPollingLayout", "onBindViewHolder: " + parent + ", " + contentView + ", " + position);
            // A View can have only one parent, and a recycled holder may receive a content view
            // still attached elsewhere. So the view is detached first, and the holder's previous
            // content is cleared before adding it.
            if (parent != null) {
                parent.removeView(contentView);
            }
            ((ViewGroup) holder.itemView).removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams
                    .MATCH_PARENT, LayoutParams.MATCH_PARENT);
            ((ViewGroup) holder.itemView).addView(contentView, layoutParams);
        }
    }

}
