package com.galtenor.kxqp.model;

import java.util.List;

/**
 * One rule of the server's app-defend settings: whether it is on, the packages it covers, whether
 * a sealed app may be unsealed, and the waiting time (seconds) before the launch goes on.
 */
public class CntConfigBean {

    /**
     * The JSON key "switch" is a Java keyword, hence the field name _switch.
     */
    @com.google.gson.annotations.SerializedName("switch")
    private int _switch;
    private List<String> pkg;
    /**
     * unseal_msg is an int flag, not text; it is 0 when not sent.
     */
    private int unseal_msg;
    /**
     * gear_time is in seconds and is 0 when not sent.
     */
    private int gear_time;

    public int getSwitch() {
        return _switch;
    }

    public void setSwitch(int value) {
        this._switch = value;
    }

    public List<String> getPkg() {
        return pkg;
    }

    public void setPkg(List<String> pkg) {
        this.pkg = pkg;
    }

    public int getUnseal_msg() {
        return unseal_msg;
    }

    public void setUnseal_msg(int unseal_msg) {
        this.unseal_msg = unseal_msg;
    }

    public int getGear_time() {
        return gear_time;
    }

    public void setGear_time(int gear_time) {
        this.gear_time = gear_time;
    }

    @Override
    public String toString() {
        return "CntConfigBean{switch=" + _switch + ", pkg=" + pkg + ", unseal_msg=" + unseal_msg
                + ", gear_time=" + gear_time + "}";
    }
}
