package com.mibelor.dualaid.account.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over one row layout; subclasses fill each row in onBindViewHolder. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected final Context mContext;
    protected final int mLayoutId;
    protected List<T> mDatas;

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        // A null list becomes an empty one, so getItemCount never meets null. A given list is kept
        // by reference, not copied, so changes to it show after a notify.
        mDatas = datas == null ? new ArrayList<>() : datas;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /** The data position of a row, or -1 while it is not bound. */
    public int getAdapterPosition(RecyclerView.ViewHolder holder) {
        return holder.getAdapterPosition();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setDatas(List<T> datas) {
        // The same null rule as the constructor. notifyDataSetChanged redraws every row, because
        // the old and new lists are not compared.
        mDatas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }
}
