/*
 * Grid adapter for a photo picker whose first cell is a camera tile and whose other cells show the
 * images in items, shifted by one position. The camera tile checks the camera permission and asks
 * for it when missing, through PermissionHelper and an ImageShowActivity result callback. Once the
 * permission is settled, it starts capture through CameraCaptureHelper. Photo cells load their
 * image with GlideUtil and pass clicks to the OnImagesLoadedListener. Every cell is sized by
 * computeItemSize so that three fit across the screen.
 */
package com.mibelor.dualaid.interstitial;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.ad.banner.ImageShowActivity;
import com.mibelor.dualaid.shortcut.DialogHelper;
import com.mibelor.dualaid.shortcut.PermissionGuide;
import com.mibelor.dualaid.shortcut.PermissionHelper;
import com.mibelor.dualaid.shortcut.interstitial.CameraCaptureHelper;
import com.galtenor.kxqp.util.AppDetailsIntents;
import com.galtenor.kxqp.util.GlideUtil;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseAdapter {

    /**
     * item宽度
     */
    private int itemSize;
    /**
     * 图片点击监听器
     */
    private OnImagesLoadedListener listener;
    /**
     * 数据源
     */
    private ArrayList<ImageItem> items;
    /**
     * Activity
     */
    private Activity activity;
    /**
     * 摄像头帮助类
     */
    private CameraCaptureHelper cameraHelper;

    /**
     * A null or empty list is replaced by a new list, so items is never null and getCount is at
     * least 1.
     */
    public PhotoGridAdapter(Activity a, ArrayList<ImageItem> dataList) {
        this.activity = a;
        if (dataList != null && dataList.size() != 0) {
            this.items = dataList;
        } else {
            this.items = new ArrayList<>();
        }
        itemSize = computeItemSize(activity);
        cameraHelper = CameraCaptureHelper.getInstance();
    }

    /**
     * Splits the screen width into three columns after removing three 2dp gaps; 1080 px at density
     * 3 gives space 6 and (1080 - 18) / 3 = 354 px.
     */
    public static int computeItemSize(Context ctx) {
        int screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        int space = (int) (ctx.getResources().getDisplayMetrics().density * 2);
        return (screenWidth - space * 3) / 3;
    }

    @Override
    public int getCount() {
        // One extra cell for the camera tile at position 0.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getImageItem(position);
    }

    /**
     * Returns null for the camera tile; other positions map to index position - 1, so position 1
     * is the first image.
     */
    public ImageItem getImageItem(int position) {
        if (position == 0) {
            return null;
        }
        return items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Android为了能复用convertview，提高效率，他将View分成了两大类，同一布局一种，不同布局两种，
     * 也就是说布局1只能复用布局1，布局2只能复用布局2
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The camera tile is type 0 and every photo is type 1, matching the two types declared
        // above.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            // The camera tile is inflated fresh each time rather than reusing convertView; its tag
            // is set to null so it is never taken for a ViewHolder.
            convertView = LayoutInflater.from(activity).inflate(R.layout.ua9, parent, false);
            // Height is itemSize; width fills the grid column.
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
            convertView.setTag(null);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime permission checks apply only when both the device and the app's
                    // target SDK are at least API 23; otherwise capture starts directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && activity.getApplicationInfo().targetSdkVersion
                            >= Build.VERSION_CODES.M) {
                        if (activity.checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The first action shows the permission guide; the second registers a
                            // result callback, requests CAMERA with request code 1 and shows a tip
                            // view.
                            PermissionHelper.showPermissionDialog(activity,
                                    activity.getResources().getString(R.string.permission_for_main_photo),
                                    new DialogHelper.Action() {
                                        @Override
                                        public void run() {
                                            PermissionGuide.show(activity,
                                                    activity.getResources().getString(R.string.take_photo_permission));
                                        }
                                    }, new DialogHelper.Action() {
                                        @Override
                                        public void run() {
                                            // Tip view built from the camera string array; it is
                                            // removed again when the result arrives.
                                            View loading = PermissionHelper.createTipView(activity, R.array.camera);
                                            // Only an ImageShowActivity receives the result
                                            // callback; for other activities the request is still
                                            // made, but nothing here reacts to the answer.
                                            if (activity instanceof ImageShowActivity) {
                                                // The start time lets the callback measure how long
                                                // the answer took.
                                                long start = System.currentTimeMillis();
                                                ((ImageShowActivity) activity)
                                                        .setPermissionCallback(new ImageShowActivity.PermissionCallback() {
                                                            @Override
                                                            public void onResult(boolean granted) {
                                                                PermissionHelper.removeTipView(loading);
                                                                long end = System.currentTimeMillis();
                                                                long offset = end - start;
                                                                // The absolute value keeps the elapsed time
                                                                // non-negative if the system clock moves backwards.
                                                                offset = Math.abs(offset);
                                                                Log.d("AlbumAdapter",
                                                                        "onResult: " + granted + ", " + offset);
                                                                if (granted) {
                                                                    cameraHelper.startCapture(activity, 1001);
                                                                } else {
                                                                    boolean shouldShowRequestPermissionRationale =
                                                                            ActivityCompat.shouldShowRequestPermissionRationale(
                                                                                    activity, Manifest.permission
                                                                                            .CAMERA);
                                                                    Log.d("AlbumAdapter",
                                                                            "onResult: shouldShowRequestPermissionRationale = "
                                                                                    + shouldShowRequestPermissionRationale);
                                                                    // A denial without rationale that arrives within
                                                                    // 1000 ms opens this package's app details screen. A
                                                                    // slower denial, or one where rationale should be
                                                                    // shown, shows the permission guide instead. So 300
                                                                    // ms without rationale opens the details screen,
                                                                    // while 2000 ms shows the guide.
                                                                    if (!shouldShowRequestPermissionRationale
                                                                            && offset <= 1000) {
                                                                        Intent intent =
                                                                                AppDetailsIntents.forPackage(activity.getPackageName());
                                                                        if (null != intent) {
                                                                            activity.startActivity(intent);
                                                                        }
                                                                    } else {
                                                                        PermissionGuide.show(activity,
                                                                                activity.getResources().getString(R.string.take_photo_permission));
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                            // Activity.requestPermissions exists from API 23,
                                            // which the outer check guarantees.
                                            activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                                            PermissionHelper.showTipView(activity, loading);
                                        }
                                    });
                        } else {
                            // Permission is already granted, so capture starts with the same
                            // request code 1001 used after a granted request.
                            cameraHelper.startCapture(activity, 1001);
                        }
                    } else {
                        cameraHelper.startCapture(activity, 1001);
                    }
                }
            });
            return convertView;
        } else {
            final ViewHolder holder;
            // Photo cells reuse convertView through the ViewHolder tag; getItemViewType keeps
            // camera views out of this branch.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.dc6, parent, false);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
                holder = new ViewHolder();
                holder.imageView = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ImageItem item = getImageItem(position);
            // The listener is reset on every bind, so it captures the current item and position
            // rather than those of a recycled view.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoItemClick(holder.imageView, item, position);
                    }
                }
            });
            Log.d("AlbumAdapter", "path = " + item.path);
            GlideUtil.setImageDrawable(activity,
                    item.uri != null ? item.uri.toString() : "file://" + item.path, holder.imageView);
            return convertView;
        }
    }

    public void setOnItemClickListener(OnImagesLoadedListener l) {
        this.listener = l;
    }

    /**
     * Same normalisation as the constructor, then a refresh; the list is held by reference, so
     * later changes to it appear on the next refresh.
     */
    public void setImages(ArrayList<ImageItem> dataList) {
        if (dataList != null && dataList.size() != 0) {
            this.items = dataList;
        } else {
            this.items = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * 图片点击监听器
     */
    public interface OnImagesLoadedListener {
        /**
         * 当选择图片时回调
         */
        void onPhotoItemClick(View view, ImageItem item, int position);
    }

    /**
     * Holds the image view of a recycled photo cell.
     */
    class ViewHolder {
        ImageView imageView;
    }
}
