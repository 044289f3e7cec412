/*
 * Horizontal download progress view made of a ProgressBar and a percent TextView, inflated by name
 * through ResourceUtil2 and held as children 0 and 1, which every accessor reads by index.
 * onMeasure gives the text a fixed 26 dp width and the bar the rest. onSizeChanged records the
 * height, and onLayout centres both children vertically in that height, with the text right after
 * the bar. setProgress clamps the value, shows the view, and updates the bar and the percent
 * together.
 */
package com.galtenor.kxqp.yingyongbao.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galtenor.kxqp.util.ResourceUtil2;

/**
 * Describe:自定义下载进度条
 */
public class DownProgress extends ViewGroup {

    private int height;
    private int width;
    /**屏幕密度*/
    private float density;

    /**
     * Only this and the two-argument constructor create the children. A view built with the
     * three-argument one has no children, and the methods below that read children 0 and 1 will
     * fail.
     */
    public DownProgress(Context context) {
        super(context);
        initChildViews(context);
    }

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews(context);
    }

    public DownProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * @param already 已经下载大小
     * @param size 目标文件大小
     * @return 当前下载百分比
     */
    public static String formatPercent(long already, long size) {
        // Integer division truncates: 1999 of 4000 gives 49%. The size must be non-zero, which
        // setProgress ensures by calling this only when the max is positive.
        int sizePercent = (int) ((already * 100) / size);
        return sizePercent + "%";
    }

    private void initChildViews(Context context) {
        // Density converts the dp sizes used in onMeasure into pixels.
        density = getContext().getResources().getDisplayMetrics().density;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Both views are inflated with no parent and then added in this order; the indexes 0 and 1
        // used everywhere else depend on this order.
        ProgressBar progressBar = (ProgressBar) layoutInflater.inflate(ResourceUtil2.getLayoutId(context, "down_progress_main"), null, false);
        TextView textView = (TextView) layoutInflater.inflate(ResourceUtil2.getLayoutId(context, "down_progress_text"), null, false);
        addView(progressBar);
        addView(textView);
    }

    /**
     * 隐藏文字
     */
    public void hideText() {
        ((TextView) getChildAt(1)).setVisibility(GONE);
    }

    /**
     * 设置进度值
     *
     * @param progressMax 进度最大值
     * @param progress    当前进度
     */
    public void setProgress(int progressMax, int progress) {
        // Values above the max are clamped, so a call with (100, 130) shows 100% and a full bar.
        if (progress >= progressMax)
        {
            progress = progressMax;
        }
        // Any progress update also makes the view visible.
        setVisibility(VISIBLE);
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        progressBar.setMax(progressMax);
        progressBar.setProgress(progress);
        ((TextView) getChildAt(1)).setText(progressMax > 0 ? formatPercent(progress, progressMax) : "0%");
        Log.d("DownProgress", "setProgress progress: " + progress);
    }

    /** The same as {@link #setProgress(int, int)}. */
    public void updateProgress(int progressMax, int progress) {
        setProgress(progressMax, progress);
    }

    /**
     * @return 返回当前的进度
     */
    public int getCurrentPrgress() {
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        return progressBar.getProgress();
    }

    /**
     * @return 返回进度的最大值
     */
    public int getMaxProgress() {
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        return progressBar.getMax();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        TextView textView = (TextView) getChildAt(1);
        int pbHeight = progressBar.getMeasuredHeight();
        int pbWidth = progressBar.getMeasuredWidth();
        int tvHeight = textView.getMeasuredHeight();
        int tvWidth = textView.getMeasuredWidth();
        //竖直居中显示
        int left = 0;
        // Centres the bar vertically: with a height of 40 and a 12 px bar, top is 14.
        int top = (int) ((height - pbHeight)/2f);
        progressBar.layout(left, top, left + pbWidth, top + pbHeight);
        // The text starts exactly where the bar ends.
        left = pbWidth;
        top = (int) ((height - tvHeight)/2f);
        textView.layout(left, top, left + tvWidth, top + tvHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The text is exactly 26 dp wide (52 px at density 2) and at most the available height
        // tall.
        int wWdith = MeasureSpec.makeMeasureSpec((int) (26*density), MeasureSpec.EXACTLY);
        int wHeight = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST);
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        TextView textView = (TextView) getChildAt(1);
        textView.measure(wWdith, wHeight);
        // The bar gets the remaining width, for example 300 − 52 = 248 px, and at most 6 dp of
        // height.
        wWdith = MeasureSpec.makeMeasureSpec(measuredWidth - textView.getMeasuredWidth(), MeasureSpec.EXACTLY);
        wHeight = MeasureSpec.makeMeasureSpec((int) (6*density), MeasureSpec.AT_MOST);
        progressBar.measure(wWdith, wHeight);
        // The super call sets this view's own size from the specs; the children keep the sizes
        // measured above.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached height drives the vertical centring in onLayout.
        height = getMeasuredHeight();
        width = getMeasuredWidth();
    }

    /**
     * 设置为蓝色背景
     * @param context
     */
    public void setBgBlueDrawable(Context context){
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        // Looks the drawable up by name in the given context's package and replaces only the bar's
        // progress drawable.
        int bgDawable = context.getResources().getIdentifier("download_progress_blue_bg", "drawable", context.getPackageName());
        progressBar.setProgressDrawable(context.getResources().getDrawable(bgDawable));
    }

    /**
     * 设置为绿色背景
     * @param context
     */
    public void setBgGreenDrawable(Context context){
        ProgressBar progressBar = (ProgressBar) getChildAt(0);
        int bgDawable = context.getResources().getIdentifier("download_progress_green_bg", "drawable", context.getPackageName());
        progressBar.setProgressDrawable(context.getResources().getDrawable(bgDawable));
    }
}
