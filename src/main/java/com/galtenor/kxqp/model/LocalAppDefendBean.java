package com.galtenor.kxqp.model;

/**
 * The server's app-defend settings, kept in the preferences as their JSON text.
 */
public class LocalAppDefendBean {

    private CntConfigBean cnt_4;
    /** The server's group tag of this user; sent back with the next request. */
    private String tag;

    public CntConfigBean getCnt_4() {
        return cnt_4;
    }

    public void setCnt_4(CntConfigBean cnt_4) {
        this.cnt_4 = cnt_4;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "LocalAppDefendBean{cnt_4=" + cnt_4 + ", tag=" + tag + "}";
    }
}
