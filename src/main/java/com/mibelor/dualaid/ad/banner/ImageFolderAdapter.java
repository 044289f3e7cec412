package com.mibelor.dualaid.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galtenor.kxqp.util.GlideUtil;
import com.mibelor.dualaid.R;
import com.mibelor.dualaid.interstitial.ImageItem;

import java.util.ArrayList;

/** The grid of the picker: the pictures of one folder, three to a row; a tap goes to the listener. */
public class ImageFolderAdapter extends BaseAdapter {

    public interface PhotoClickListener {
        void onPhotoItemClick(View view, ImageItem imageInfo, int position);
    }

    private final Activity activity;
    private final int itemSize;
    private ArrayList<ImageItem> images;
    private PhotoClickListener listener;

    public ImageFolderAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images != null ? images : new ArrayList<>();
        this.itemSize = computeItemSize(activity);
    }

    /** Width of one of three columns with 2 dp gaps. */
    private static int computeItemSize(Context context) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int space = (int) (context.getResources().getDisplayMetrics().density * 2);
        return (screenWidth - space * 3) / 3;
    }

    /** Shows these pictures (none for null). */
    public void setImages(ArrayList<ImageItem> images) {
        this.images = images != null ? images : new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.dc6, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemSize));
        }
        final ImageView imageView = convertView.findViewById(R.id.iv_icon);
        final ImageItem item = getItem(position);
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPhotoItemClick(imageView, item, position);
            }
        });
        GlideUtil.setImageDrawable(activity, item.uri != null ? item.uri.toString() : "file://" + item.path, imageView);
        return convertView;
    }
}
