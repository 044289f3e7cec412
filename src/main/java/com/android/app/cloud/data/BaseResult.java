/*
 * Holds one server reply as an error code, an error message and a typed payload, filled through
 * the constructors or setters and read back through the getters. It is Serializable, so a result
 * can be passed wherever Java serialization is used.
 */
package com.android.app.cloud.data;

import java.io.Serializable;

public class BaseResult<T> implements Serializable {
    private static final long serialVersionUID = 5213230387175987834L;

    /**
     * A result made with the no-argument constructor keeps errorCode 0, which equals this value.
     */
    public static final int SUCCESS_CODE = 0;

    /**
     * 错误码
     */
    private int errorCode;
    /**
     * 错误信息
     */
    private String errorMsg;
    /**
     * 返回数据
     */
    private T data;

    public BaseResult() {
    }

    public BaseResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public T getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
       // A null message becomes an empty string here, but toString prints the raw field, so it
       // shows null.
       return errorMsg == null ? "" : errorMsg;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "LzyResponse{" +
                "\n\terrorCode=" + errorCode +
                "\n\terrorMsg='" + errorMsg + '\'' +
                "\n\tdata=" + data +
                "\n}";
    }
}
