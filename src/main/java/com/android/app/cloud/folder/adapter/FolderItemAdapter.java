/*
 * Shows a list of CloudFile entries in a RecyclerView. Entries typed "dir" get a folder icon, a
 * child count and an enter arrow. Entries with any other type get a thumbnail loaded from their
 * url, a formatted byte size and a time. Row clicks go through onItemClicked: outside select mode
 * it hands the entry to the OnItemClickListener, and inside select mode it toggles the entry's
 * selection. Selection is kept twice, as the selectedItems list and the selectedIds map keyed by
 * name, and rows draw their check icon from selectedIds only.
 */
package com.android.app.cloud.folder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.cloud.data.CloudFile;
import com.android.app.cloudPhone.base.R;
import com.bumptech.glide.Glide;

import com.mibelor.dualaid.platform.PU;

import device.info.ByteSizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import imageload.ImageLoader;
import imageload.RequestListener;

public class FolderItemAdapter extends RecyclerView.Adapter<FolderItemAdapter.ItemHolder> {

    public Context context;
    /**
     * Shared with the caller: setItems and clearSelection edit this same list in place, so the
     * caller's reference sees those changes.
     */
    public List<CloudFile> items;

    public OnItemClickListener listener;

    public boolean selectMode = false;
    public List<CloudFile> selectedItems = new ArrayList<>();
    /**
     * Both key and value are the file name, so membership is by name and two entries with the same
     * name show and toggle one shared mark.
     */
    public HashMap<String, String> selectedIds = new HashMap<>();

    public FolderItemAdapter(Context context, List<CloudFile> items) {
        this.context = context;
        this.items = items;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if (position < 0 || position >= items.size())
            return;
        CloudFile item = items.get(position);
        Log.d("FolderItemAdapter", "onBindViewHolder: " + item);
        holder.selectIv.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.selectIv.setImageResource(selectedIds.containsKey(item.name) ? R.drawable.item_selected_ic : R.drawable.item_unselect_ic);

        // With a null type neither branch runs, so a reused holder keeps the previous row's icon,
        // description, time and arrow; only the name and click handler are set.
        if (item.type != null) {
            switch (item.type) {
                case "dir":
                    // A load still pending from the file this holder showed before would later
                    // overwrite the folder icon, so it is cancelled first.
                    Glide.with(context).clear(holder.itemIv);
                    holder.itemIv.setImageResource(R.drawable.ic_folder);
                    holder.itemTimeTv.setVisibility(View.GONE);
                    holder.enterIv.setVisibility(View.VISIBLE);
                    //文件夹的item显示子文件数
                    holder.itemDescTv.setText( item.subFileCount + "项");
                    break;
                default: {
                    Log.d("FolderItemAdapter", "onBindViewHolder: " + context + ", load img = " + item.url);
                    // With an empty url no load is started and the image view is left as the
                    // holder had it.
                    if (!TextUtils.isEmpty(item.url)) {
                        ImageLoader.with(context).asBitmap()
                                .load(item.url)
                                .listener(new RequestListener<Bitmap>() {
                                    // Both callbacks only log, then return the interface's default
                                    // result.
                                    @Override
                                    public boolean onLoadFailed(@Nullable Exception e) {
                                        if (e != null) e.printStackTrace();
                                        Log.d("FolderItemAdapter", "onException: e = " + (e != null ? e.getMessage() : null) + ", item = " + item.name + ", url = " + item.url);
                                        return RequestListener.super.onLoadFailed(e);
                                    }

                                    @Override
                                    public boolean onResourceReady(@Nullable Bitmap resource) {
                                        Log.d("FolderItemAdapter", "onResourceReady: resource = " + resource + ", item = " + item.name + ", url = " + item.url);
                                        return RequestListener.super.onResourceReady(resource);
                                    }
                                })
                                .error(R.drawable.ic_folder)
                                .into(holder.itemIv);
                    }
                    holder.itemTimeTv.setVisibility(View.VISIBLE);
                    holder.enterIv.setVisibility(View.GONE);
                    holder.itemDescTv.setText(ByteSizeFormatter.formatBytes(item.size));
                    holder.itemTimeTv.setText(PU.getDateTime(item.time));
                    break;
                }
            }
        }
        holder.itemNameTv.setText(item.name);
        // The position is captured at bind time and later passed to notifyItemChanged when the
        // selection toggles.
        holder.itemView.setOnClickListener(v -> onItemClicked(item, position, v));
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item_layout, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Copies the new contents into the existing list rather than swapping references, so the list
     * first passed in is cleared and refilled. Passing that same list only refreshes, a null
     * existing list is simply replaced, and a null argument with an existing list makes addAll
     * throw.
     */
    public void setItems(List<CloudFile> items) {
        if (this.items != null) {
            if (this.items != items) {
                this.items.clear();
                this.items.addAll(items);
            }
        } else {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public List<CloudFile> getSelectedItems() {
        return selectedItems;
    }

    private void onItemClicked(CloudFile cloudFile, int i, View v) {
        // Without a listener every click is ignored, including selection toggles in select mode.
        if (listener != null) {
            if (selectMode) {
                toggleSelection(cloudFile, i);
            } else
                listener.onItemClick(cloudFile);
        }
    }

    /**
     * Membership is tested by name in selectedIds, then both structures change together;
     * selectedItems.remove drops the first element equal to the entry. Only this row is redrawn.
     */
    public void toggleSelection(CloudFile cloudFile, int i) {
        if (selectedIds.containsKey(cloudFile.name)) {
            selectedIds.remove(cloudFile.name);
            selectedItems.remove(cloudFile);
        } else {
            selectedIds.put(cloudFile.name, cloudFile.name);
            selectedItems.add(cloudFile);
        }
        notifyItemChanged(i);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Entering select mode always starts from an empty selection, while leaving it keeps the
     * selection readable through getSelectedItems. Every row is redrawn to show or hide its check
     * icon.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;

        if (selectMode) {
            selectedItems.clear();
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // Acts only when something is selected and every selected entry is still in the list;
        // otherwise nothing changes and select mode stays on. Example: items [a, b, c] with b
        // selected become [a, c], with an empty selection and select mode off.
        if (selectedItems != null && items != null && selectedItems.size() > 0 && items.size() > 0 && items.containsAll(selectedItems)) {
            items.removeAll(selectedItems);
            selectedItems.clear();
            selectedIds.clear();
            selectMode = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the row's six views once when the row is inflated, so binding only sets their
     * content.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public ImageView itemIv;
        public TextView itemNameTv;
        public TextView itemDescTv;
        public TextView itemTimeTv;
        public ImageView enterIv;
        public ImageView selectIv;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            selectIv = itemView.findViewById(R.id.select_iv);
            itemIv = itemView.findViewById(R.id.item_iv);
            itemNameTv = itemView.findViewById(R.id.item_name_tv);
            itemDescTv = itemView.findViewById(R.id.item_desc);
            itemTimeTv = itemView.findViewById(R.id.item_time_tv);
            enterIv = itemView.findViewById(R.id.item_enter_ic);
        }

        @Override
        public String toString() {
            return "ItemHolder{" +
                    "itemIv=" + itemIv +
                    ", itemNameTv=" + itemNameTv +
                    ", itemDescTv=" + itemDescTv +
                    ", itemTimeTv=" + itemTimeTv +
                    ", enterIv=" + enterIv +
                    ", selectIv=" + selectIv +
                    '}';
        }
    }

    public interface OnItemClickListener {

        void onItemClick(CloudFile item);
    }
}
