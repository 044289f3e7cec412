package com.mibelor.dualaid.account;

import java.io.Serializable;

/** One product of the member page: name, prices, pay type and labels. */
public class OrderItem implements Serializable {

    /**
     * Prices are kept as strings; this class never parses or checks them. All fields are strings
     * or a boolean, so an item can travel whole as a Serializable extra.
     */
    private String id;
    private String name;
    private String price;
    private String salePrice;
    private String unitPrice;
    private String payType;
    private String showType;
    private String subtitle;
    private String superscript;
    /**
     * Marks the product picked in the list; false until set.
     */
    private boolean selected;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public String getSalePrice() { return salePrice; }
    public void setSalePrice(String salePrice) { this.salePrice = salePrice; }
    public String getUnitPrice() { return unitPrice; }
    public void setUnitPrice(String unitPrice) { this.unitPrice = unitPrice; }
    public String getPayType() { return payType; }
    public void setPayType(String payType) { this.payType = payType; }
    public String getShowType() { return showType; }
    public void setShowType(String showType) { this.showType = showType; }
    public String getSubtitle() { return subtitle; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public String getSuperscript() { return superscript; }
    public void setSuperscript(String superscript) { this.superscript = superscript; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
