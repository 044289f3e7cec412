package com.mibelor.dualaid.shortcut.pay;

/**
 * What one payment is made for: the order's id (flag), the amount to pay and the original amount,
 * the order's title and type, and the extras that the order reports and passes back (AB groups,
 * ad upgrade id, batch order, the BI json).
 */
public class PayParams {
    /**
     * The money fields are text exactly as passed; this class never parses, rounds or checks them.
     */
    private String flag;
    private String needPayMoney;
    private String originMoney;
    private String orderContent;
    private String orderType;
    private String retrieveGroup;
    private String renewVipGroup;
    private String adUpgId;
    private String batchOrder;
    private String payBiJson;
    private String favourableMoney;

    /**
     * Only the order id is set. Every other field starts null, and originMoney and orderContent
     * stay null since they have no setter.
     */
    public PayParams(String flag) {
        this.flag = flag;
    }

    /**
     * Only needPayMoney among these four can change after construction, through its setter. flag,
     * originMoney and orderContent are fixed.
     */
    public PayParams(String flag, String needPayMoney, String originMoney, String orderContent) {
        this.flag = flag;
        this.needPayMoney = needPayMoney;
        this.originMoney = originMoney;
        this.orderContent = orderContent;
    }

    public String getFlag() {
        return flag;
    }

    public String getNeedPayMoney() {
        return needPayMoney;
    }

    public void setNeedPayMoney(String needPayMoney) {
        this.needPayMoney = needPayMoney;
    }

    public String getOriginMoney() {
        return originMoney;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getRetrieveGroup() {
        return retrieveGroup;
    }

    public String getRenewVipGroup() {
        return renewVipGroup;
    }

    public String getAdUpgId() {
        return adUpgId;
    }

    public void setAdUpgId(String adUpgId) {
        this.adUpgId = adUpgId;
    }

    public String getBatchOrder() {
        return batchOrder;
    }

    public void setBatchOrder(String batchOrder) {
        this.batchOrder = batchOrder;
    }

    public String getFavourableMoney() {
        return favourableMoney;
    }

    public String getPayBiJson() {
        return payBiJson;
    }

    public void setPayBiJson(String payBiJson) {
        this.payBiJson = payBiJson;
    }
}
