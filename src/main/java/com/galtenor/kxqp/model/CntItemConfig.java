package com.galtenor.kxqp.model;

/**
 * One entry of a choice list of the app-defend settings: the text shown, the install type it
 * stands for (action) and the name sent with the click report.
 */
public class CntItemConfig {

    private String content;
    /**
     * The install type this entry stands for; 0 when the JSON omits it.
     */
    private int action;
    /**
     * Goes with the click report and is not shown to the user.
     */
    private String bi_name;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getBi_name() {
        return bi_name;
    }

    public void setBi_name(String bi_name) {
        this.bi_name = bi_name;
    }

    @Override
    public String toString() {
        return "CntItemConfig{content=" + content + ", action=" + action + ", bi_name=" + bi_name + "}";
    }
}
