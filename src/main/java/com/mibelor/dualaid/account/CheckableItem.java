/*
 * Holds a text label, a secondary hint and a checked flag for one selectable entry, readable as
 * public fields or through plain getters and setters.
 */
package com.mibelor.dualaid.account;

/**
 * 包含文本和点击状态
 */
public class CheckableItem {
    public CharSequence label;
    public CharSequence hint;
    public boolean checked;

    /**
     * Every field keeps its default: both texts null and checked false.
     */
    public CheckableItem() {

    }

    public CharSequence getHint() {
        return hint;
    }

    public CharSequence getLabel() {
        return label;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
