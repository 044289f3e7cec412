/*
 * Draws a dimmed full-screen overlay that cuts shaped holes around target views and places arrow,
 * caption and description bitmaps beside each hole. Callers build GuideBean objects with chained
 * setters. These setters snapshot target views and text into bitmaps and compute each hole's
 * rectangle, and the beans are then handed to this view. onDraw walks the bean list in order, so
 * later beans paint over earlier ones, and onTouchEvent hit-tests the same rectangles on
 * ACTION_DOWN to call each bean's listener. The static helpers turn views into bitmaps and mirror
 * or rotate arrow images.
 */
package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.mibelor.dualaid.shortcut.DensityUtil2;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.kxqp.ui.ScreenChangeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuideView extends FrameLayout {

    private static final String TAG = "GuideView";

    /**
     * Shared by every bean in onDraw. Its transfer mode is set again for each bean, so a null mode
     * left by a type 23 bean does not carry over to the next one.
     */
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PorterDuffXfermode xfermode;
    private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private List<GuideBean> mGuideBeans = new ArrayList<>();
    private int mDefaultArrowPositionType = 3;
    private int mDefaultTextPosition = 11;
    /**
     * Used during drawing for dp-to-pixel conversion and screen width lookups.
     */
    private final Context context;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // This semi-transparent black background is the dim layer that the CLEAR-mode shapes in
        // onDraw erase.
        setBackgroundColor(Color.parseColor("#99000000"));
        // A software layer gives the view its own offscreen buffer, so CLEAR erases pixels this
        // view already drew, including the background, and leaves a see-through hole.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
    }

    /**
     * The caller's list object itself is stored, so later addGuideBean or clearGuideBeans calls
     * change that same list.
     */
    public void setGuideBeanList(List<GuideBean> mGuideBeanList) {
        mGuideBeans = mGuideBeanList;
    }

    public void addGuideBean(GuideBean guideBean) {
        mGuideBeans.add(guideBean);
    }

    public void clearGuideBeans() {
        mGuideBeans.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mGuideBeans.size() > 0) {
            for (int i = 0; i < mGuideBeans.size(); i++) {
                final GuideBean guideBean = mGuideBeans.get(i);
                RectF rectF = guideBean.circleRect;
                Bitmap mArrowBitmap = guideBean.arrowBitmap;

                // A textPosition of 10 moves the caption and descriptions above the arrow. Any
                // other value, including the default 11, keeps them below.
                boolean mIsDesPositionUp = guideBean.textPosition == 10;

                int arrowPositionType = guideBean.arrowPositionType;
                // Every type except 23 draws with CLEAR and so punches a hole. Type 23 removes the
                // mode, so its bitmap is painted on top of the dim layer.
                if (guideBean.targetDrawType != 23) {
                    paint.setXfermode(xfermode);
                } else {
                    paint.setXfermode(null);
                }
                paint.setAntiAlias(true);
                // Type 20 fills an oval over the whole rect, which is a circle when
                // setCircleTarget made the rect square. Type 21 fills a rectangle with 10dp
                // corners, and types 22 and 23 draw the target snapshot scaled into the rect. A
                // null snapshot or any other type draws no shape.
                switch (guideBean.targetDrawType) {
                    case 20: {
                        canvas.drawArc(rectF, 0, 360, true, paint);
                        break;
                    }
                    case 21: {
                        canvas.drawRoundRect(rectF, DensityUtil2.dip2px(context, 10), DensityUtil2.dip2px(context, 10), paint);
                        break;
                    }
                    case 23:
                    case 22:
                        if (guideBean.targetViewBitmap != null) {
                            canvas.drawBitmap(guideBean.targetViewBitmap, null, rectF, paint);
                        }
                        break;
                    default:
                        break;
                }
                int margin;
                // A marginDp of 0 falls back to 10dp. A non-zero value is used as pixels with no
                // conversion.
                if (guideBean.marginDp == 0) {
                    margin = DensityUtil2.dip2px(context, 10);
                } else {
                    margin = guideBean.marginDp;
                }
                // These stay 0 when there is no arrow bitmap, so the caption and descriptions are
                // then positioned from the view's top-left corner.
                float arrowLeft = 0;
                float arrowTop = 0;
                int arrowHeight = 0;
                //画箭头
                if (mArrowBitmap != null) {
                    int arrowWidth = mArrowBitmap.getWidth();
                    arrowHeight = mArrowBitmap.getHeight();
                    // Types 2 and 4 lift the arrow by its own height when the text goes above;
                    // types 0 and 3 do not. Any other type leaves the arrow at 0,0.
                    switch (arrowPositionType) {
                        // left of the target, vertically centred
                        case 0: {
                            arrowLeft = rectF.left - arrowWidth - margin;
                            arrowTop = rectF.top + rectF.height() / 2;
                            break;
                        }
                        // right of the target, vertically centred
                        case 2: {
                            arrowLeft = rectF.right + margin;
                            arrowTop = rectF.top + rectF.height() / 2;
                            if (mIsDesPositionUp) {
                                arrowTop = arrowTop - arrowHeight;
                            }
                            break;
                        }
                        // below the target, horizontally centred
                        case 3: {
                            // For example, rect left 100, width 80 and arrow width 40 give 100 +
                            // 40 - 20 = 120, which centres the arrow under the rect.
                            arrowLeft = rectF.left + rectF.width() / 2f - (arrowWidth >> 1);
                            arrowTop = rectF.bottom + margin;
                            break;
                        }
                        // right of the target, aligned to its top
                        case 4: {
                            arrowLeft = rectF.right + margin;
                            arrowTop = rectF.top;
                            if (mIsDesPositionUp) {
                                arrowTop = arrowTop - arrowHeight;
                            }
                            break;
                        }
                    }
                    canvas.drawBitmap(mArrowBitmap, arrowLeft, arrowTop, mBitmapPaint);
                }
                float startY;
                //画文字的bitmap
                Bitmap mTextViewBitmap = guideBean.textViewBitmap;
                if (mTextViewBitmap != null) {
                    int textLayoutWidth = mTextViewBitmap.getWidth();
                    int textLayoutHeight = mTextViewBitmap.getHeight();
                    int width = ScreenChangeHelper.getRealScreenWidth(context);
                    // If the caption would run past the screen's right edge, arrowLeft is pulled
                    // back so its right side sits 5dp inside. For example, screen 1080, caption
                    // 300 and arrowLeft 900 give 1080 - 300 - 5dp. The changed value also applies
                    // to the description bitmaps drawn next.
                    if (textLayoutWidth + arrowLeft > width) {
                        arrowLeft = width - textLayoutWidth - DensityUtil2.dip2px(context, 5);
                    }

                    // Below the arrow, the caption starts 16dp under the arrow's bottom. Above it,
                    // the caption ends margin pixels above the arrow's top.
                    startY = arrowTop + arrowHeight + DensityUtil2.dip2px(context, 16);
                    if (mIsDesPositionUp) {
                        startY = arrowTop - textLayoutHeight - margin;
                    }
                    canvas.drawBitmap(mTextViewBitmap, arrowLeft, startY, mBitmapPaint);
                }
                Bitmap mDescriptionBitmap = guideBean.descriptionBitmap;
                if (mDescriptionBitmap != null) {
                    int textLayoutWidth = mDescriptionBitmap.getWidth();
                    int textLayoutHeight = mDescriptionBitmap.getHeight();
                    int width = ScreenChangeHelper.getRealScreenWidth(context);
                    if (textLayoutWidth + arrowLeft > width) {
                        arrowLeft = width - textLayoutWidth - DensityUtil2.dip2px(context, 5);
                    }
                    // The description sits directly under the arrow. When the text goes above, it
                    // ends at the arrow's top and is shifted left by half its width. marginLeftDp
                    // is then subtracted from the x position in either case.
                    float top = arrowTop + arrowHeight;
                    if (mIsDesPositionUp) {
                        top = arrowTop - textLayoutHeight;
                        arrowLeft -= (textLayoutWidth >> 1);
                    }
                    canvas.drawBitmap(mDescriptionBitmap, arrowLeft - guideBean.marginLeftDp, top, mBitmapPaint);
                }
                Bitmap mDescriptionTabBitmap = guideBean.descriptionTabBitmap;
                if (mDescriptionTabBitmap != null) {
                    int textLayoutWidth = mDescriptionTabBitmap.getWidth();
                    int textLayoutHeight = mDescriptionTabBitmap.getHeight();
                    // startY only feeds the log lines here; the tab's x position comes from
                    // maskLeft minus marginLeftDp.
                    startY = arrowLeft;
                    Log.d(TAG, "onDraw: right = " + (textLayoutWidth + startY) + ", width = " + ScreenChangeHelper.getRealScreenWidth(context) + ", arrowLeft = " + arrowLeft + ", arrowTop = " + arrowTop + ", arrowHeight = " + arrowHeight + ", isDesPositionUp = " + mIsDesPositionUp);

                    float top = arrowTop + arrowHeight;
                    if (mIsDesPositionUp) {
                        startY = arrowLeft - textLayoutWidth - 0;
                        // This uses integer math: an arrow 50px tall puts the tab's top 80px above
                        // the arrow's top.
                        top = arrowTop - (arrowHeight * 16 / 10);
                    }
                    Log.d(TAG, "onDraw: arrowLeft = " + startY + ", maskLeft = " + guideBean.maskLeft);
                    canvas.drawBitmap(mDescriptionTabBitmap, guideBean.maskLeft - guideBean.marginLeftDp, top, mBitmapPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getActionMasked();
        Log.d(TAG, "onTouchEvent: actionMasked=" + action);
        switch (action) {
            // Only ACTION_DOWN is hit-tested, and the return value comes from the default handling
            // in super for every action.
            case MotionEvent.ACTION_DOWN: {
                float x = event.getX();
                float y = event.getY();
                Log.d(TAG, "onTouchEvent: x=" + x + ", y=" + y);
                if (mGuideBeans != null) {
                    for (int i = 0; i < mGuideBeans.size(); i++) {
                        final GuideBean rectF = mGuideBeans.get(i);
                        RectF circleRect = rectF.circleRect;
                        Log.d(TAG, "onTouchEvent: rectF=" + circleRect);
                        // Edges are exclusive, so an empty rect never matches. Every bean whose
                        // rect contains the point fires, so overlapping rects call several
                        // listeners.
                        if (circleRect != null && x > circleRect.left && x < circleRect.right && y > circleRect.top && y < circleRect.bottom) {
                            if (rectF.clickListener != null) {
                                rectF.clickListener.onCircleClick();
                            }
                        }
                    }
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The view is measured at most as wide as the screen less 5dp on each side, so long text
     * wraps, and with an UNSPECIFIED height. The cache
     * is copied before it is destroyed, because getDrawingCache's bitmap belongs to the view. If
     * the copy throws, null is returned and the cache stays enabled.
     */
    private static Bitmap captureViewCache(View view) {
        // The cache has to be enabled for getDrawingCache to return a bitmap.
        view.setDrawingCacheEnabled(true);
        int maxWidth = ScreenChangeHelper.getRealScreenWidth(view.getContext()) - 2 * DensityUtil2.dip2px(view.getContext(), 5);
        view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        Bitmap ret = null;
        try {
            ret = Bitmap.createBitmap(bitmap);
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Draws the view at its current measured size, so it relies on an earlier measure pass. A zero
     * width or height makes createBitmap throw, and null is returned, which onDraw treats as no
     * snapshot.
     */
    private static Bitmap drawViewToBitmap(View view) {
        Bitmap ret = null;
        try {
            Bitmap bmp = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            view.draw(canvas);
            ret = bmp;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * A Camera turned 180° about the Y axis gives a left-right mirror matrix, and about the X axis
     * a top-bottom one. createBitmap then applies that matrix with filtering to a copy of the
     * arrow. Returns null if a bitmap call rejects its arguments.
     */
    private static Bitmap flipBitmap(boolean horizontal, Bitmap mArrowBitmap) {
        Bitmap ret = null;
        try {
            Bitmap copy = Bitmap.createBitmap(mArrowBitmap);
            Camera camera = new Camera();
            camera.save();
            Matrix matrix = new Matrix();
            if (horizontal) {
                camera.rotateY(180f);
            } else {
                camera.rotateX(180f);
            }
            camera.getMatrix(matrix);
            camera.restore();
            matrix.preTranslate(copy.getWidth() >> 1, copy.getHeight() >> 1);
            matrix.postTranslate(copy.getWidth(), copy.getHeight());
            ret = Bitmap.createBitmap(copy, 0, 0, copy.getWidth(), copy.getHeight(), matrix, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns a new bitmap turned clockwise by rotate degrees; a rotation of 90 swaps width and
     * height. A null input or a failed createBitmap returns the input unchanged.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            try {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (IllegalArgumentException tr) {
                tr.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Describes one highlighted target and its decorations, with each setter returning this for
     * chaining. The context drives dp conversion, the status bar lookup and TextView creation.
     */
    public static class GuideBean {
        private RectF circleRect;//画圆角矩形或者圆的的范围
        private Bitmap targetViewBitmap;
        private int targetDrawType;
        private int arrowPositionType = 3;//箭头位置
        private Bitmap arrowBitmap; //箭头布局的bitmap
        private Bitmap textViewBitmap;//文字布局的bitmap
        private Bitmap descriptionBitmap;
        private Bitmap descriptionTabBitmap;
        private int textPosition = 11;//文字的位置
        private OnCircleClickListener clickListener;
        private Context context;
        private int marginLeftDp;
        private int marginDp;
        private int maskLeft;

        public GuideBean(Context context) {
            this.context = context;
        }

        public RectF getCircleRect() {
            return circleRect;
        }

        public GuideBean setCircleTarget(View targetView, int marginDp) {
            // Defaults to draw type 20 and to subtracting the status bar height.
            return setCircleTarget(targetView, marginDp, 20, true);
        }

        public GuideBean setCircleTarget(View targetView, int marginDp, int targetDrawType) {
            return setCircleTarget(targetView, marginDp, targetDrawType, true);
        }

        /**
         * Shrinks the target to a square of its shorter side, centred along the longer axis. For
         * example, a 200x100 view at screen x 40 gives side 100 and left 40 + 50 minus
         * getOtherScreenWidth. The square is then grown by marginDp pixels on every side; that
         * value is the parameter, not the field of the same name. With a null view the rect stays
         * empty and no snapshot is taken.
         */
        public GuideBean setCircleTarget(View targetView, int marginDp, int targetDrawType, boolean needAddStatusHeight) {
            //制定圆的位置，left, right, top, bottom
            circleRect = new RectF();
            this.targetDrawType = targetDrawType;

            View firstView = targetView;
            Log.d(TAG, "setCircleRectF: firstView=" + firstView);
            if (firstView != null) {
                // This snapshot is used by draw types 22 and 23, and it is null if the view has no
                // measured size.
                this.targetViewBitmap = drawViewToBitmap(firstView);
                int[] location = new int[2];
                firstView.getLocationOnScreen(location);
                LogUtil.debug(TAG, "run: locations=" + Arrays.toString(location));
                final int actionW = firstView.getWidth();
                final int actionH = firstView.getHeight();
                final int side = Math.min(actionW, actionH);
                int diff = Math.abs(actionW - actionH);
                int left = location[0] - ScreenChangeHelper.getOtherScreenWidth(context) + (actionW > actionH ? diff / 2 : 0);
                int statusBarHeight = ResourceUtil.getStatusBarHeight(context);
                // When needAddStatusHeight is false the raw screen y is kept; when true the status
                // bar height is subtracted.
                int statusHeight = !needAddStatusHeight ? 0 : statusBarHeight;
                int top = location[1] - statusHeight + (actionW < actionH ? diff / 2 : 0);
                int right = left + side;
                int bottom = top + side;
                this.circleRect.set(left - marginDp, top - marginDp, right + marginDp, bottom + marginDp);
            }
            return this;
        }

        public GuideBean setArrowPositionType(int arrowPositionType) {
            this.arrowPositionType = arrowPositionType;
            return this;
        }

        /**
         * flip -1 keeps the bitmap as is. 101 mirrors it horizontally, 100 vertically, 102 rotates
         * it 90° clockwise, and 103 flips it vertically and then rotates it. Any other code stores
         * null, which removes the arrow.
         */
        public GuideBean setArrowBitmap(Bitmap bitmap, int flip) {
            Bitmap origin = null;
            if (flip == -1 || bitmap == null) {
                if (bitmap != null) {
                    origin = bitmap;
                }
            } else {
                switch (flip) {
                    case 101:
                        origin = flipBitmap(true, bitmap);
                        break;
                    case 100:
                        origin = flipBitmap(false, bitmap);
                        break;
                    case 102:
                        origin = rotateBitmap(bitmap, 90);
                        break;
                    case 103:
                        origin = flipBitmap(false, bitmap);
                        origin = rotateBitmap(origin, 90);
                        break;
                }
            }
            this.arrowBitmap = origin;
            return this;
        }

        /**
         * Renders the text as a white rounded card with 18sp text and 10dp padding. Its snapshot
         * is stored as the caption bitmap that onDraw places next to the arrow, and
         * captureViewCache wraps the text to the screen width less 10dp.
         */
        public GuideBean setDescriptionText(String text) {
            TextView view = new TextView(context);
            view.setTextSize(18);
            view.setTextColor(Color.parseColor("#333333"));
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(DensityUtil2.dip2px(context, 6));
            drawable.setColor(Color.parseColor("#ffffff"));
            view.setBackground(drawable);
            int padding = DensityUtil2.dip2px(context, 10);
            view.setPadding(padding, padding, padding, padding);
            view.setText(text);
            this.textViewBitmap = captureViewCache(view);
            return this;
        }

        public GuideBean setTextPosition(int textPosition) {
            this.textPosition = textPosition;
            return this;
        }

        public GuideBean setClickListener(OnCircleClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        @Override
        public String toString() {
            return "GuideBeanBuilder{" +
                    "mCircleRectF=" + circleRect +
                    ", targetViewBitmap=" + targetViewBitmap +
                    ", targetDrawType=" + targetDrawType +
                    ", mArrowPositionType=" + arrowPositionType +
                    ", mArrowBitmap=" + arrowBitmap +
                    ", mTextViewBitmap=" + textViewBitmap +
                    ", mDescriptionBitmap=" + descriptionBitmap +
                    ", mDescriptionTabBitmap=" + descriptionTabBitmap +
                    ", mTextPosition=" + textPosition +
                    ", mClickListener=" + clickListener +
                    ", mContext=" + context +
                    ", marginLeftDp=" + marginLeftDp +
                    ", marginDp=" + marginDp +
                    '}';
        }
    }

    /**
     * Called on touch-down rather than on release, so it fires as soon as a finger lands inside
     * the bean's rect.
     */
    public interface OnCircleClickListener {
        void onCircleClick();
    }
}
