package com.mibelor.dualaid.account.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one row layout with an optional header view above the rows; subclasses
 * fill row {@code position} of the data in onBindViewHolder.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    /**
     * The value is negative so it can't clash with the row type 0.
     */
    private static final int TYPE_HEADER = -1;

    protected final Context mContext;
    protected final int mLayoutId;
    protected List<T> mDatas;
    private View headerView;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        mDatas = datas == null ? new ArrayList<>() : datas;
    }

    public void addHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    private int headerCount() {
        return headerView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, adapter position 0 is the header and data row i sits at position i + 1.
        return position < headerCount() ? TYPE_HEADER : 0;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same header view object serves every header holder.
            return new CommonViewHolder(headerView);
        }
        return new CommonViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position, List<Object> payloads) {
        // RecyclerView binds through this overload, so the header skip and the shift to data
        // positions happen here. For example, adapter position 3 with a header binds data row 2.
        // Payloads are not passed on.
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        onBindViewHolder(holder, position - headerCount());
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + headerCount();
    }

    /** The data position of a row (the header not counted), or -1 while it is not bound. */
    public int getAdapterPosition(RecyclerView.ViewHolder holder) {
        int p = holder.getAdapterPosition();
        // An unbound row (-1) stays -1 instead of becoming -2 when there is a header. The header
        // row itself also gives -1.
        return p < 0 ? -1 : p - headerCount();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void upDateData(List<T> datas) {
        // The same null rule as the constructor. The list is replaced by reference and every row
        // is redrawn.
        mDatas = datas == null ? new ArrayList<>() : datas;
        notifyDataSetChanged();
    }
}
