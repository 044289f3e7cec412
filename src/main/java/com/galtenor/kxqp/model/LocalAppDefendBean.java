package com.galtenor.kxqp.model;

/**
 * The server's app-defend settings, kept in the preferences as their JSON text.
 */
public class LocalAppDefendBean {

    private CntConfigBean cnt_4;

    public CntConfigBean getCnt_4() {
        return cnt_4;
    }

    public void setCnt_4(CntConfigBean cnt_4) {
        this.cnt_4 = cnt_4;
    }

    @Override
    public String toString() {
        return "LocalAppDefendBean{cnt_4=" + cnt_4 + "}";
    }
}
