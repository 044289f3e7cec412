package com.mibelor.dualaid.sxn27ddi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.res.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rows of the ticket list: what a ticket gives, its text, until when it holds and whether it
 * is over (judged by the server's time). A tap on a row goes to the listener with its position.
 */
public class TicketAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private List<TicketBean> tickets;
    private OnItemClickListener listener;
    private long serverTime;
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros: 9.5f shows "9.5", 10.0f shows
     * "10".
     */
    private final DecimalFormat priceFormat = new DecimalFormat("#.##");
    /**
     * SimpleDateFormat is not thread-safe. Here it is used only inside getView.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public TicketAdapter(Context context, List<TicketBean> tickets) {
        this.context = context;
        // A null list becomes an empty one, so getCount never throws. A given list is kept, not
        // copied.
        this.tickets = tickets == null ? new ArrayList<TicketBean>() : tickets;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public List<TicketBean> getTickets() {
        return tickets;
    }

    public void setTickets(List<TicketBean> tickets) {
        // This does not refresh the rows; the caller must call notifyDataSetChanged.
        this.tickets = tickets == null ? new ArrayList<TicketBean>() : tickets;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Recycled rows keep the previous ticket's views, so every field below is set again
            // each time.
            view = LayoutInflater.from(context).inflate(R.layout.item_my_ticket, parent, false);
        }
        TicketBean ticket = tickets.get(position);
        ((TextView) view.findViewById(R.id.tv_ticket_value)).setText(valueText(ticket));
        ((TextView) view.findViewById(R.id.tv_ticket_text)).setText(ticket.getTicketText());
        ((TextView) view.findViewById(R.id.tv_ticket_time)).setText(context.getString(R.string.ticket_valid_until,
                dateFormat.format(new Date(ticket.getTicketEndTime()))));
        // A ticket ending exactly at the server time counts as over: end 1000 with server 1000
        // gives 0. While serverTime is unset (0), only canUse and a non-positive end time mark a
        // ticket over.
        boolean over = !ticket.isCanUse() || ticket.getTicketEndTime() - serverTime <= 0;
        TextView state = (TextView) view.findViewById(R.id.tv_ticket_state);
        state.setVisibility(over ? View.VISIBLE : View.GONE);
        view.setEnabled(!over);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
        return view;
    }

    private String valueText(TicketBean ticket) {
        switch (ticket.getTicketType()) {
            case TicketBean.TYPE_DISCOUNT:
                // ticketDiscount counts tenths and the string gets ten times that: 8 becomes 80.
                return context.getString(R.string.ticket_value_discount, ticket.getTicketDiscount() * 10);
            case TicketBean.TYPE_FIXED_PRICE:
                return context.getString(R.string.ticket_value_fixed, priceFormat.format(ticket.getFixedPrice()));
            case TicketBean.TYPE_FULL_REDUCE:
                return context.getString(R.string.ticket_value_reduce, priceFormat.format(ticket.getFullPrice()),
                        priceFormat.format(ticket.getReducePrice()));
            case TicketBean.TYPE_FREE_EXPERIENCE:
                return context.getString(R.string.ticket_value_free_days, ticket.getExperienceDays());
            default:
                // An unknown type shows no value text.
                return "";
        }
    }
}
