package com.galtenor.kxqp.splash.bean;

/**
 * The probe report of one level of a parallel ad request.
 */
public class ParellelAdLevelResultBean {

    private String batch_id;
    private String probe_id;
    /**
     * pos and ty are kept as text for the report, and the int setters below store their decimal
     * form.
     */
    private String pos;
    private String ty;
    private String tag;

    public String getBatch_id() {
        return batch_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public String getProbe_id() {
        return probe_id;
    }

    public void setProbe_id(String probe_id) {
        this.probe_id = probe_id;
    }

    public String getPos() {
        return pos;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    /**
     * Stores the number as decimal text, so 3 becomes "3".
     */
    public void setPos(int pos) {
        this.pos = String.valueOf(pos);
    }

    public String getTy() {
        return ty;
    }

    public void setTy(String ty) {
        this.ty = ty;
    }

    /**
     * Stores the number as decimal text, so 2 becomes "2".
     */
    public void setTy(int ty) {
        this.ty = String.valueOf(ty);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
