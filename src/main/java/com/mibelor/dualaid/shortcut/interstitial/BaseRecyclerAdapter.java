package com.mibelor.dualaid.shortcut.interstitial;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one item layout: each item is the layout inflated into a ViewHolder;
 * subclasses bind the data of mDatas to it.
 */
public class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected final Context mContext;
    protected final int mLayoutId;
    protected List<T> mDatas;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.mLayoutId = layoutId;
        // A null list becomes an empty one. A given list is kept, not copied, so outside changes
        // appear after a notify.
        this.mDatas = datas != null ? datas : new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with parent for its layout params but not attached, as RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    /** Shows this data instead. */
    public void upDateData(List<T> datas) {
        // Replaces the list and redraws every item; a null list empties the adapter.
        this.mDatas = datas != null ? datas : new ArrayList<>();
        notifyDataSetChanged();
    }
}
