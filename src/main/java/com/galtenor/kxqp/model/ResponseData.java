package com.galtenor.kxqp.model;

/**
 * The envelope of the app server's JSON answers: a code, a message and the data.
 */
public class ResponseData<T> {
    /**
     * Public so the JSON binding fills these; the getters and setters reach the same fields.
     */
    public int code;
    public String msg;
    /**
     * May be null even when code is 1; dataOk checks both.
     */
    public T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /** The server answers code 1 for success. */
    public boolean isOk() {
        return code == 1;
    }

    /** A success that carries data. */
    public boolean dataOk() {
        return isOk() && data != null;
    }

    @Override
    public String toString() {
        return "ResponseData{code=" + code + ", msg='" + msg + "', data=" + data + "}";
    }
}
