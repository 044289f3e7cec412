package com.mibelor.dualaid.interstitial;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mibelor.dualaid.shortcut.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * An icon that shows either its own image or a preview of some apps' icons laid out in a grid
 * (a folder's first apps, or the one app a lock screen guards).
 */
public class FolderPreviewView extends ImageView {

    private final List<AppInfo> mDatas = new ArrayList<>();
    private final List<Bitmap> icons = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private int columns = 1;

    public FolderPreviewView(Context context) {
        super(context);
    }

    public FolderPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FolderPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows these apps' icons, one column each up to the column count. */
    public void setmDatas(List<AppInfo> datas) {
        // Both lists are rebuilt. Null entries are skipped, and apps with no icon stay in mDatas
        // but not in icons, so icons can be shorter.
        mDatas.clear();
        icons.clear();
        if (datas != null) {
            for (AppInfo info : datas) {
                if (info == null) {
                    continue;
                }
                mDatas.add(info);
                Bitmap icon = info.getAppIcon();
                if (icon == null && !TextUtils.isEmpty(info.getIconPath())) {
                    // Decoded on the calling thread. A file that can't be read gives null and the
                    // app is left out of the grid.
                    icon = BitmapFactory.decodeFile(info.getIconPath());
                }
                if (icon != null) {
                    icons.add(icon);
                }
            }
        }
        invalidate();
    }

    /** How many icons a row of the preview holds. */
    public void setColumnInPreview(int columns) {
        // Values below 1 become 1, so onDraw never divides by zero columns.
        this.columns = Math.max(1, columns);
        invalidate();
    }

    /** Shows these apps as a preview; the style has one form so far. */
    public void showPreview(List<AppInfo> datas, int style) {
        setmDatas(datas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no icons the view draws as a plain ImageView.
        if (icons.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // E.g. columns 3 with 5 icons gives 3 columns and 2 rows. At 300×240, cell = min(100, 120)
        // = 100, the grid is offset 0 left and (240-200)/2 = 20 from the top.
        int cols = Math.min(columns, icons.size());
        int rows = (icons.size() + cols - 1) / cols;
        int cell = Math.min(width / cols, rows == 0 ? height : height / rows);
        // A view too small for one pixel per cell draws nothing.
        if (cell <= 0) {
            return;
        }
        int left = getPaddingLeft() + (width - cell * cols) / 2;
        int top = getPaddingTop() + (height - cell * rows) / 2;
        for (int i = 0; i < icons.size(); i++) {
            int x = left + (i % cols) * cell;
            int y = top + (i / cols) * cell;
            dst.set(x, y, x + cell, y + cell);
            // A null source rect scales the whole bitmap into the cell.
            canvas.drawBitmap(icons.get(i), null, dst, paint);
        }
    }
}
