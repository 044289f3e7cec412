package com.galtenor.kxqp.model;

import java.util.List;

/**
 * A choice of the app-defend settings: whether it is on, and one or two lists of entries with
 * their titles.
 */
public class CntChoiceConfig {

    /**
     * The JSON key "switch" is a Java keyword, so the field is named _switch and mapped with
     * SerializedName.
     */
    @com.google.gson.annotations.SerializedName("switch")
    private int _switch;
    /**
     * items_1 goes with title_1, and items_2 with title_2. Gson leaves a list null when its key is
     * absent.
     */
    private List<CntItemConfig> items_1;
    private List<CntItemConfig> items_2;
    private String title_1;
    private String title_2;

    public int getSwitch() {
        return _switch;
    }

    public void setSwitch(int value) {
        this._switch = value;
    }

    public List<CntItemConfig> getItems_1() {
        return items_1;
    }

    public void setItems_1(List<CntItemConfig> items_1) {
        this.items_1 = items_1;
    }

    public List<CntItemConfig> getItems_2() {
        return items_2;
    }

    public void setItems_2(List<CntItemConfig> items_2) {
        this.items_2 = items_2;
    }

    public String getTitle_1() {
        return title_1;
    }

    public void setTitle_1(String title_1) {
        this.title_1 = title_1;
    }

    public String getTitle_2() {
        return title_2;
    }

    public void setTitle_2(String title_2) {
        this.title_2 = title_2;
    }

    @Override
    public String toString() {
        return "CntChoiceConfig{switch=" + _switch + ", items_1=" + items_1 + ", items_2=" + items_2
                + ", title_1=" + title_1 + ", title_2=" + title_2 + "}";
    }
}
