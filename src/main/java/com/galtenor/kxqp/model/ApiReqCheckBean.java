package com.galtenor.kxqp.model;

/**
 * The server's answer on whether the app's API requests are to be checked (signed) and how often.
 */
public class ApiReqCheckBean {
    public int code;
    /**
     * Defaults to false and 0 until set.
     */
    public boolean check;
    public long interval;
}
