package com.mibelor.dualaid.sxn27ddi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ticket (coupon) of the user. Its type says what it gives: 1 a discount in tenths of the
 * price (ticketDiscount 8 pays 8/10), 2 a fixed price, 3 reducePrice off an order of at least
 * fullPrice, 4 experienceDays of free VIP. It holds for the orders in orderIdList, from
 * ticketStartTime to ticketEndTime, and only for the user rid.
 */
public class TicketBean implements Serializable, Comparable<TicketBean> {

    public static final int TYPE_DISCOUNT = 1;
    public static final int TYPE_FIXED_PRICE = 2;
    public static final int TYPE_FULL_REDUCE = 3;
    public static final int TYPE_FREE_EXPERIENCE = 4;

    /** The order type of the one-yuan flash sale. */
    public static final int FLASH_SALE_ORDER_TYPE = 106;

    /**
     * ticketType is one of the TYPE_ constants below. Any other value shows no value text in the
     * list.
     */
    private int ticketType;
    private String ticketId;
    private int ticketDiscount;
    private int orderType;
    private float fixedPrice;
    private float fullPrice;
    private float reducePrice;
    private int experienceDays;
    private long ticketStartTime;
    /**
     * Read as epoch milliseconds where it is shown as a date, and compared with the server's
     * current time.
     */
    private long ticketEndTime;
    private String ticketText;
    private int rid;
    /**
     * canUse starts true, so a ticket whose data never sets it counts as usable.
     */
    private boolean canUse = true;
    /**
     * This list is never replaced, and getOrderIdList hands out this same list, so callers add
     * order ids to it directly.
     */
    private final ArrayList<String> orderIdList = new ArrayList<>();

    public static boolean isFlashSaleOrder(int orderType) {
        // Only order type 106 counts as the flash sale.
        return orderType == FLASH_SALE_ORDER_TYPE;
    }

    public int getTicketType() {
        return ticketType;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public int getTicketDiscount() {
        return ticketDiscount;
    }

    public void setTicketDiscount(int ticketDiscount) {
        this.ticketDiscount = ticketDiscount;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public float getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(float fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public float getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(float fullPrice) {
        this.fullPrice = fullPrice;
    }

    public float getReducePrice() {
        return reducePrice;
    }

    public void setReducePrice(float reducePrice) {
        this.reducePrice = reducePrice;
    }

    public int getExperienceDays() {
        return experienceDays;
    }

    public void setExperienceDays(int experienceDays) {
        this.experienceDays = experienceDays;
    }

    public long getTicketStartTime() {
        return ticketStartTime;
    }

    public void setTicketStartTime(long ticketStartTime) {
        this.ticketStartTime = ticketStartTime;
    }

    public long getTicketEndTime() {
        return ticketEndTime;
    }

    public void setTicketEndTime(long ticketEndTime) {
        this.ticketEndTime = ticketEndTime;
    }

    public String getTicketText() {
        return ticketText;
    }

    public void setTicketText(String ticketText) {
        this.ticketText = ticketText;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public boolean isCanUse() {
        return canUse;
    }

    public void setCanUse(boolean canUse) {
        this.canUse = canUse;
    }

    public List<String> getOrderIdList() {
        return orderIdList;
    }

    /** Usable tickets first; among them, the one that ends soonest first. */
    @Override
    public int compareTo(TicketBean other) {
        // Two different tickets with equal canUse and end time compare as 0. A sort then keeps
        // their order, and a sorted set would keep only one of them.
        if (canUse != other.canUse) {
            return canUse ? -1 : 1;
        }
        // Long.compare cannot overflow the way a subtraction could: ends 100 and 200 give -1.
        return Long.compare(ticketEndTime, other.ticketEndTime);
    }

    @Override
    public String toString() {
        return "TicketBean{ticketType=" + ticketType + ", ticketId='" + ticketId + "', ticketDiscount=" + ticketDiscount
                + ", orderType=" + orderType + ", fixedPrice=" + fixedPrice + ", fullPrice=" + fullPrice
                + ", reducePrice=" + reducePrice + ", experienceDays=" + experienceDays
                + ", ticketStartTime=" + ticketStartTime + ", ticketEndTime=" + ticketEndTime
                + ", ticketText='" + ticketText + "', rid=" + rid + ", canUse=" + canUse
                + ", orderIdList=" + orderIdList + '}';
    }
}
