package com.mibelor.dualaid.shortcut;

/**
 * One membership offer of the pay screen: its order id and type ("107" the new-user offer),
 * title, subtitle and content, current price (yuan), how many are bought, whether several can be
 * bought at once, whether it is chosen, and the per-month text shown under it.
 */
public class OrderItem {

    private String orderId;
    private String orderType;
    private String orderTitle;
    private String orderSubTitle;
    private String orderContent;
    /**
     * orderDesc is the only text the constructor does not set; it stays null until setOrderDesc is
     * called.
     */
    private String orderDesc;
    /**
     * The price is kept as the text given, not as a number, so any arithmetic has to parse it
     * first.
     */
    private String currentPrice;
    /**
     * One item is bought unless setOrderNum changes it; nothing here ties the count to
     * supportMulti or keeps it positive.
     */
    private int orderNum = 1;
    private boolean supportMulti;
    /**
     * Starts unchecked; the pay screen marks its choice with setChecked.
     */
    private boolean checked;

    public OrderItem(String orderId, String orderType, String orderTitle, String orderSubTitle,
                     String orderContent, String currentPrice, boolean supportMulti) {
        this.orderId = orderId;
        this.orderType = orderType;
        this.orderTitle = orderTitle;
        this.orderSubTitle = orderSubTitle;
        this.orderContent = orderContent;
        this.currentPrice = currentPrice;
        this.supportMulti = supportMulti;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public String getOrderSubTitle() {
        return orderSubTitle;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public boolean isSupportMulti() {
        return supportMulti;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
