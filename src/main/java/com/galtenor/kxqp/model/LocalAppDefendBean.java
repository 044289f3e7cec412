package com.galtenor.kxqp.model;

/**
 * The server's app-defend settings, kept in the preferences as their JSON text.
 */
public class LocalAppDefendBean {

    /** The account-type choice of a clone in the first space. */
    private CntChoiceConfig cnt_1;
    /** The account-type choice of a clone in the other spaces. */
    private CntChoiceConfig cnt_2;
    /**
     * The app-defend rule: its switch, covered packages, unseal flag and waiting time.
     */
    private CntConfigBean cnt_4;
    /** The server's group tag of this user; sent back with the next request. */
    private String tag;

    public CntChoiceConfig getCnt_1() {
        return cnt_1;
    }

    public void setCnt_1(CntChoiceConfig cnt_1) {
        this.cnt_1 = cnt_1;
    }

    public CntChoiceConfig getCnt_2() {
        return cnt_2;
    }

    public void setCnt_2(CntChoiceConfig cnt_2) {
        this.cnt_2 = cnt_2;
    }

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
        // Nests the parts' own toString, so the whole config logs as one line.
        return "LocalAppDefendBean{cnt_1=" + cnt_1 + ", cnt_2=" + cnt_2 + ", cnt_4=" + cnt_4 + ", tag=" + tag + "}";
    }
}
