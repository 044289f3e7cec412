/*
 * Holds one purchasable order option as strings and flags, set one field at a time. Most fields
 * default to an empty string; the rest start as null, false or 0. Only isSupportMulti interprets a
 * value; the other accessors store and return values as set. equals and hashCode keep Object
 * identity, and toString lists every field for logs.
 */
package com.mibelor.dualaid.shortcut;

import android.text.TextUtils;

public class PayOrder {


    /**
     * Fields given "" read as empty until set. orderRule, orderDetail, cardType, supportMulti,
     * unionIcon and the two first-order fields start as null, so their getters can return null.
     */
    private String orderName = "";
    private String orderRule;
    private String orderId = ""; //服务Id
    private String payTest = "";//是否为测试商品
    private String currentPrice = ""; //当前价格
    private String oldPrice = ""; //原价
    private String orderTime = ""; //时长
    private String orderTitle = ""; //标题
    private String orderType = "";
    private String orderUnit = "";//单位
    private String orderContent = ""; //描述
    private String orderSubTitle = ""; //副标题
    private String orderDesc = ""; //备注
    private String tColor = ""; //标题颜色
    private String bColor = ""; //背景颜色

    private String orderDetail;
    private String extraText = "";
    /**
     * selectable and checked start false, and orderNum starts at 0.
     */
    private boolean selectable = false;
    private boolean checked = false;
    private int orderNum;
    private String cardType;
    private String supportMulti;
    private String unionIcon;
    private String firstOrderRule;
    private String firstOrderTime;

    //服务名
    public String getOrderName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    //计费规则
    public String getOrderRule() {
        return orderRule;
    }

    public void setOrderRule(String orderRule) {
        this.orderRule = orderRule;
    }

    public String getOrderDetail() {
        return orderDetail;
    }

    public void setOrderDetail(String orderDetail) {
        this.orderDetail = orderDetail;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setPayTest(String payTest) {
        this.payTest = payTest;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderUnit(String orderUnit) {
        this.orderUnit = orderUnit;
    }


    public String getOrderContent() {
        return orderContent;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public String getOrderSubTitle() {
        return orderSubTitle;
    }

    public void setOrderSubTitle(String orderSubTitle) {
        this.orderSubTitle = orderSubTitle;
    }

    public String getOrderDesc() {
        return orderDesc;
    }

    public void setOrderDesc(String orderDesc) {
        this.orderDesc = orderDesc;
    }

    public void setTColor(String tColor) {
        this.tColor = tColor;
    }


    public void setBColor(String bColor) {
        this.bColor = bColor;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }



    public int getOrderNum() {
        return orderNum;
    }


    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public boolean isSupportMulti() {
        // True only for the exact string "1". null, "", "true" and "01" all give false.
        return TextUtils.equals(supportMulti, "1");
    }

    public void setSupportMulti(String supportMulti) {
        this.supportMulti = supportMulti;
    }


    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }


    public void setUnionIcon(String unionIcon) {
        this.unionIcon = unionIcon;
    }


    public void setFirstOrderRule(String firstOrderRule) {
        this.firstOrderRule = firstOrderRule;
    }


    public void setFirstOrderTime(String firstOrderTime) {
        this.firstOrderTime = firstOrderTime;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Also identity-based, which keeps it consistent with equals.
        return super.hashCode();
    }

    @Override
    public String toString() {
        // Some fields appear under other labels (isPayTest, orderDsc, ty, support_multi), and null
        // fields print as "null".
        return "OrderItemNewBean{" +
                "orderId='" + orderId + '\'' +
                ", isPayTest='" + payTest + '\'' +
                ", orderCurrentPrice='" + currentPrice + '\'' +
                ", orderOldPrice='" + oldPrice + '\'' +
                ", orderTime='" + orderTime + '\'' +
                ", orderTitle='" + orderTitle + '\'' +
                ", orderType='" + orderType + '\'' +
                ", orderUnit='" + orderUnit + '\'' +
                ", orderContent='" + orderContent + '\'' +
                ", orderName='" + orderName + '\'' +
                ", orderSubTitle='" + orderSubTitle + '\'' +
                ", orderDsc='" + orderDesc + '\'' +
                ", tColor='" + tColor + '\'' +
                ", bColor='" + bColor + '\'' +
                ", isChecked=" + checked +
                ", orderNum=" + orderNum +
                ", ty=" + cardType +
                ", support_multi=" + supportMulti +
                ", unionIcon=" + unionIcon +
                ", orderRule=" + orderRule +
                ", firstOrderRule=" + firstOrderRule +
                ", firstOrderTime=" + firstOrderTime +
                '}';
    }
}
