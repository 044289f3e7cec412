/*
 * Shows the picked media as a horizontal strip of square thumbnails and reports taps on them. Each
 * holder wraps one ImageView, sized from the RecyclerView's height when created, whose image is
 * loaded by MediaImageLoader on bind. The inner holder class reads the adapter's items and
 * listener, so a tap passes the view, its MediaMeta and its position to the listener.
 */
package com.android.photo_picker.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.photo_picker.album.MediaMeta;
import com.android.photo_picker.album.MediaImageLoader;

import java.util.ArrayList;

public class PickedPanelAdapter extends RecyclerView.Adapter<PickedPanelAdapter.PickedViewHolder> {

    /**
     * The caller's list is used directly, so changes to it must be followed by a matching notify
     * call.
     */
    public final ArrayList<MediaMeta> items;
    public final OnPickedItemClickListener listener;

    public PickedPanelAdapter(ArrayList<MediaMeta> items, OnPickedItemClickListener clickListener) {
        this.items = items;
        this.listener = clickListener;
    }

    @NonNull
    @Override
    public PickedViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        // The parent's height sets both sides of the square; if the parent has not been laid out
        // yet this is 0 and the thumbnail has zero size.
        int imageSize = parent.getHeight();
        //设置内容填充
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        //设置布局参数
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(layoutParams);

        // Padding is a twentieth of the size on each side, so a 200 px parent gives a 200x200 view
        // with 10 px of padding.
        imageView.setPadding(imageSize / 20, imageSize / 20, imageSize / 20, imageSize / 20);
        return new PickedViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull PickedViewHolder holder, int position) {
        MediaImageLoader.load(holder.imageView.getContext(), items.get(position), holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnPickedItemClickListener {
        void onItemClick(ImageView imageView, MediaMeta meta, int position);
    }

    /**
     * Non-static so that onClick can reach the adapter's items and listener.
     */
    public class PickedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView imageView;

        public PickedViewHolder(View view) {
            super(view);
            imageView = (ImageView) view;
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION is returned while the holder's item is being removed or the adapter is
            // pending an update, so the tap is ignored rather than indexing the list with -1.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Assumes a listener was supplied, since it is called without a null check.
            listener.onItemClick((ImageView) v, items.get(position), position);
        }
    }
}
