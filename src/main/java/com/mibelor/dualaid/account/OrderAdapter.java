/*
 * Binds OrderItem entries into RecyclerView rows of purchase options, can force every row to one
 * width, and reports row clicks through OnItemClickListener. onBindViewHolder applies the width
 * and selected state, then bindOrder fills the superscript, name, subtitle and two price views.
 * The price layout depends on the item's show type: "original" puts a styled price in tvPrice and
 * hides the bottom line, while any other type shows a per-unit price on top and a pay total below.
 * When AbInfo enables order discounts and the two prices differ, both appear and one is struck
 * through.
 */
package com.mibelor.dualaid.account;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.dualaid.R;
import com.mibelor.dualaid.account.banner.CommonAdapter;
import com.mibelor.dualaid.account.banner.CommonViewHolder;
import com.mibelor.dualaid.pay.PayUtil;
import com.galtenor.kxqp.pay.BasePay;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import abtest.AbInfo;

public class OrderAdapter extends CommonAdapter<OrderItem> {
    public final NumberFormat priceFormat = new DecimalFormat("#.##");
    public OnItemClickListener itemClickListener;
    public boolean fixedWidth;
    /**
     * Width in pixels, used only while fixedWidth is true; zero or a negative value falls back to
     * 100 dp.
     */
    public int itemWidth;

    public OrderAdapter(Context context, int layoutId, List<OrderItem> datas) {
        super(context, layoutId, datas);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * 是否要设置item的固定宽度，默认为false
     */
    public void setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        OrderItem orderItem = mDatas.get(position);
        ViewGroup rootView = holder.getView(R.id.order_item_root);
        if (fixedWidth) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            // Example: itemWidth 0 gives the 100 dp fallback from DensityUtil.dpToPx, while
            // itemWidth 300 gives exactly 300 px; in this branch the height wraps its content.
            layoutParams.width = itemWidth <= 0 ? DensityUtil.dpToPx(mContext, 100) : itemWidth;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Selected state is set on every bind, so a recycled row never keeps the previous item's
        // selection.
        rootView.setSelected(orderItem.isSelected());
        bindOrder(holder, orderItem);
    }

    @NonNull
    @Override
    public CommonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int realViewType) {
        CommonViewHolder holder = super.onCreateViewHolder(parent, realViewType);
        // The listener is attached once per holder and reads the position only at click time, so a
        // recycled holder reports the row it currently shows.
        holder.itemView.setOnClickListener(view -> handleItemClick(holder, view));
        return holder;
    }

    private void handleItemClick(CommonViewHolder holder, View view) {
        int itemPosition = holder.getAdapterPosition();
        // NO_POSITION means the holder was removed or its position is waiting on a layout pass, so
        // the click is dropped instead of reporting a stale index.
        if (itemPosition == RecyclerView.NO_POSITION) {
            return;
        }
        if (itemClickListener != null) {
            itemClickListener.onItemClick(holder.itemView, itemPosition);
        }
    }

    public final void bindOrder(CommonViewHolder holder, OrderItem order) {
        final TextView tvMark = holder.getView(R.id.order_left_superscript);
        final TextView tvName = holder.getView(R.id.order_type_content);
        final TextView tvSubtitle = holder.getView(R.id.order_subtitle);
        final TextView tvPriceBottom = holder.getView(R.id.order_price_new);
        final TextView tvPrice = holder.getView(R.id.order_price_per_day);

        tvMark.setText(order.getSuperscript());
        tvMark.setVisibility((TextUtils.isEmpty(order.getSuperscript()) ? View.INVISIBLE : View.VISIBLE));
        tvName.setText(order.getName());

        // For items whose pay type BasePay.isElveTix accepts, the shown actual price comes from
        // PayUtil.getCyclePrice instead of getPrice.
        boolean isCycle = BasePay.isElveTix(order.getPayType());
        final String priceUnit = mContext.getString(R.string.monetary_unit_yuan);
        String actualPrice = order.getPrice();
        if (isCycle) {
            actualPrice = PayUtil.getCyclePrice(mContext, order);
        }
        final String sourcePrice = order.getSalePrice();
        // This stays true only when both strings parse and hold different values; equal values or
        // any parse failure, including a null price, turn it off. Example: "18" and "18.0" both
        // parse to 18, so nothing is struck.
        boolean shouldStrikeIfAny = true;
        try {
            float actualValue = Float.parseFloat(actualPrice);
            float sourceValue = Float.parseFloat(sourcePrice);
            if (actualValue == sourceValue) {
                shouldStrikeIfAny = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            shouldStrikeIfAny = false;
        }
        if (order.isSelected()) {
            tvName.setTextColor(mContext.getResources().getColor(R.color.color_6542dd));
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_6542dd));
        } else {
            tvName.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        if (TextUtils.equals(order.getShowType(), "original")) {
            if (AbInfo.isOrderDiscountEnabled() && shouldStrikeIfAny) {
                // Example with a one-character unit X, sale price 30 and actual price 18: the text
                // is "X30 X18", indexes 1 to 3 ("30") become bold at 22 sp, and indexes 4 to 7
                // ("X18") are struck and grey.
                String part1 = priceUnit + sourcePrice;
                String part2 = priceUnit + actualPrice;
                String string = part1 + " " + part2;
                SpannableString spannableString = new SpannableString(string);
                int preLen = part1.length();
                // 33 is Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at a span's edges is
                // not styled.
                int span = 33;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                        1,
                        preLen,
                        span);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(mContext, 22)),
                        1,
                        preLen,
                        span);
                spannableString.setSpan(new StrikethroughSpan(),
                        preLen + 1,
                        string.length(),
                        span);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),
                        preLen + 1,
                        string.length(),
                        span);
                tvPrice.setText(spannableString);
            } else {
                // With no distinct sale price only the actual price shows, bold at 22 sp from
                // index 1 to the end, which leaves the first character unstyled.
                String price = priceUnit + actualPrice;
                SpannableString spannableString = new SpannableString(price);
                int span = 33;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                        1,
                        spannableString.length(),
                        span);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(mContext, 22)),
                        1,
                        spannableString.length(),
                        span);
                tvPrice.setText(spannableString);
            }
            // Original rows carry the whole price in the top view, so the bottom line is hidden.
            tvPriceBottom.setVisibility(View.GONE);
        } else {
            String priceText = priceUnit + order.getUnitPrice();
            SpannableString spannableString = new SpannableString(priceText);
            // Only the part before the first "/" is enlarged. Example: unit X and unit price
            // "0.6/day" give "X0.6/day" with "0.6" (indexes 1 to 4) bold; text with no slash is
            // shown unstyled.
            int indexOfSplit = priceText.indexOf("/");
            if (indexOfSplit != -1) {
                int span = 33;
                spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                        1,
                        indexOfSplit,
                        span);
                spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.spToPx(mContext, 22)),
                        1,
                        indexOfSplit,
                        span);
            }
            tvPrice.setText(spannableString);

            if (AbInfo.isOrderDiscountEnabled() && shouldStrikeIfAny) {
                String pay = mContext.getString(R.string.pay_sum);
                String part1 = pay + priceUnit + actualPrice;
                String part2 = priceUnit + sourcePrice;
                String string = part1 + " " + part2;
                SpannableString ss = new SpannableString(string);
                // The strike starts after the pay text and spans priceUnit plus actualPrice when
                // the unit is one character. Example: pay text "P " (2 chars), unit X, actual 18
                // and sale 30 give "P X18 X30", with indexes 2 to 5 ("X18") struck.
                ss.setSpan(new StrikethroughSpan(),
                        pay.length(),
                        pay.length() + actualPrice.length() + 1,
                        33);
                tvPriceBottom.setText(ss);
            } else {
                // With no distinct sale price the bottom line shows only the pay text, unit and
                // actual price.
                tvPriceBottom.setText(mContext.getString(R.string.pay_sum)
                        .concat(priceUnit).concat(actualPrice));
            }
            tvPriceBottom.setVisibility(View.VISIBLE);
        }
        tvSubtitle.setText(order.getSubtitle());
        // INVISIBLE rather than GONE keeps the subtitle's space reserved in the layout even when
        // it is empty.
        tvSubtitle.setVisibility((TextUtils.isEmpty(order.getSubtitle()) ? View.INVISIBLE : View.VISIBLE));
    }

    /**
     * Receives the clicked row's item view and its adapter position, which handleItemClick never
     * passes as NO_POSITION.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
