/*
 * Binds a list of OrderItem entries into recycler rows. Each row shows an amount, a title badge,
 * content text, a subtitle, a total price label and a styled description whose part before the
 * first slash is enlarged and bold. Click listeners for the row and for its decrease and increase
 * views are attached once, when a holder is created. They report the holder's current adapter
 * position to one OnOrderItemListener. The width, visibility and listener setters only change
 * fields read during binding or clicking, so their effect shows on rows bound or clicked
 * afterwards.
 */
package com.mibelor.dualaid.shortcut;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.platform.PU;
import com.mibelor.dualaid.shortcut.interstitial.BaseRecyclerAdapter;
import com.mibelor.dualaid.shortcut.interstitial.ViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public class OrderAdapter extends BaseRecyclerAdapter<OrderItem> {

    /**
     * Read at click time rather than captured when holders are created, so it may be set or
     * replaced after rows exist; while null, clicks are ignored.
     */
    private OnOrderItemListener clickListener;

    /**
     * Prints at most two decimal places and drops trailing zeros, for example 12.50 becomes "12.5"
     * and 9.0 becomes "9".
     */
    private final NumberFormat priceFormat = new DecimalFormat("#.##");

    /**
     * When true, a row without multi-batch support hides its batch layout but keeps its space
     * (INVISIBLE); when false, the layout takes no space (GONE).
     */
    private boolean invisibleInsteadOfGone;

    /**
     * Used only while useFixedWidth is true; zero or a negative value falls back to 100dp
     * converted to pixels.
     */
    private int itemWidth;
    private boolean useFixedWidth;

    /**
     * Every callback receives the row's itemView, even for the decrease and increase buttons,
     * together with the adapter position read at click time.
     */
    public interface OnOrderItemListener {
        void onItemClick(View itemView, int position);
        void onDecreaseClick(View decreaseView, int position);
        void onIncreaseClick(View increaseView, int position);
    }

    /**
     * A position of -1 means the holder is no longer tied to an item, for example while the list
     * is changing, so the click is dropped instead of reporting a stale index.
     */
    private void onDecreaseClick(final ViewHolder holder, View decreaseView) {
        if (holder.getAdapterPosition() == -1) {
            return;
        }

        if (clickListener != null) {
            clickListener.onDecreaseClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    /**
     * Same guard as onDecreaseClick; the position is read again when the callback is made.
     */
    private void onIncreaseClick(final ViewHolder holder, View increaseView) {
        if (holder.getAdapterPosition() == -1) {
            return;
        }

        if (clickListener != null) {
            clickListener.onIncreaseClick(holder.itemView, holder.getAdapterPosition());
        }
    }

    public OrderAdapter(Context context, int layoutId, List<OrderItem> datas) {
        super(context, layoutId, datas);
    }

    public void setClickListener(OnOrderItemListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setInvisibleInsteadOfGone(boolean invisibleInsteadOfGone) {
        this.invisibleInsteadOfGone = invisibleInsteadOfGone;
    }

    public void setUseFixedWidth(boolean useFixedWidth) {
        this.useFixedWidth = useFixedWidth;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Listeners are set here rather than in onBindViewHolder so each recycled holder gets them
        // once; the position is looked up on each click, which keeps it correct after items move.
        final ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == -1) {
                    return;
                }

                if (clickListener != null) {
                    clickListener.onItemClick(holder.itemView, position);
                }
            }
        });
        // These clicks go through the private helpers, which pass the row's itemView rather than
        // the tapped view v.
        holder.getView(R.id.decrease).setOnClickListener(v -> onDecreaseClick(holder, v));
        holder.getView(R.id.increase).setOnClickListener(v -> onIncreaseClick(holder, v));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OrderItem item = mDatas.get(position);
        ViewGroup root = (ViewGroup)holder.getView(R.id.order_item_root);
        // The width is written into the root's existing layout params on each bind; with
        // useFixedWidth false, the params are left as the layout set them.
        if (useFixedWidth) {
            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.width = itemWidth > 0 ? itemWidth :
                    DensityUtil2.dipToPx(mContext, 100.0F);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The root's enabled state mirrors the item's checked flag, so a checked row is enabled
        // and an unchecked one is disabled.
        root.setEnabled(item.isChecked());

        LinearLayout autoOrderBatchLayout = (LinearLayout) holder.getView(R.id.auto_order_batch_layout);
        TextView amountTv = (TextView) holder.getView(R.id.order_amount);

        amountTv.setText(String.valueOf(item.getOrderNum()));
        autoOrderBatchLayout.setVisibility(item.isSupportMulti() ? View.VISIBLE : (invisibleInsteadOfGone ? View.INVISIBLE : View.GONE));

        bindPrices(holder, item);
    }

    /**
     * Fills one row's text views from the item. For order type "107" it also rewrites the item's
     * description, so that change stays on the model and every later bind sees it.
     */
    private void bindPrices(ViewHolder holder, OrderItem item) {
        TextView leftSuperScriptTV = (TextView) holder.getView(R.id.order_left_superscript);
        TextView orderTypeContent = (TextView) holder.getView(R.id.order_type_content);
        TextView subTitleTV = (TextView) holder.getView(R.id.order_subtitle);
        TextView orderPriceNewTV = (TextView) holder.getView(R.id.order_price_new);
        TextView orderPricePerDayTV = (TextView) holder.getView(R.id.order_price_per_day);

        leftSuperScriptTV.setText(item.getOrderTitle());
        // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not a
        // title is present.
        leftSuperScriptTV.setVisibility(TextUtils.isEmpty(item.getOrderTitle()) ? View.INVISIBLE : View.VISIBLE);
        orderTypeContent.setText(item.getOrderContent());
        boolean isNewUser = TextUtils.equals(item.getOrderType(),"107");
        String currentPrice = item.getCurrentPrice();
        // For type "107" the price comes from PU.getPayPrice instead of getCurrentPrice, and it
        // must parse as a float or parseFloat throws NumberFormatException. A pay price of "9.90"
        // gives a description made of the currency unit, "9.9" and the fixed suffix.
        if(isNewUser) {
            currentPrice = PU.getPayPrice(mContext, item);
            float payPrice = Float.parseFloat(currentPrice);
            item.setOrderDesc(mContext.getString(R.string.monetary_unit_yuan)+priceFormat.format(payPrice)+"/月");
        }
        if (item.isChecked()) {
            orderTypeContent.setTextColor(mContext.getResources().getColor(R.color.color_6542dd));
        } else {
            orderTypeContent.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        // The label is the pay_sum string, then the currency unit, then the price text unchanged,
        // so a type "107" row shows the pay price as returned rather than the trimmed form used in
        // the description.
        orderPriceNewTV.setText(
                mContext.getString(R.string.pay_sum).
                concat(
                        mContext.getString(R.string.monetary_unit_yuan)).concat(currentPrice));
        //获取描述信息，设置指定内容的文字大小
        String orderDesc = item.getOrderDesc();
        // SpannableString needs a non-null description here.
        SpannableString ss = new SpannableString(orderDesc);
        int indexSplg = orderDesc.indexOf("/");
        if (indexSplg != -1) {
            // Both spans run from index 1 up to the slash, leaving out the first character. For a
            // description such as "X12.5/..." the characters "12.5" at indices 1 to 4 become bold
            // and 22sp, converted to pixels.
            ss.setSpan(new StyleSpan(Typeface.BOLD), 1, indexSplg, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(DensityUtil2.spToPx(mContext, 22.0F)), 1, indexSplg, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        orderPricePerDayTV.setText(ss);

        subTitleTV.setText(item.getOrderSubTitle());
        // Uses the same INVISIBLE choice as the badge, keeping the subtitle's space when it is
        // empty.
        subTitleTV.setVisibility(!TextUtils.isEmpty(item.getOrderSubTitle()) ? View.VISIBLE : View.INVISIBLE);
    }
}
