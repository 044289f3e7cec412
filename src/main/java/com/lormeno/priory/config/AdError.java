package com.lormeno.priory.config;

/**
 * 广告SDK错误：错误码和描述。参数或环境错误时也作为异常抛出。
 */
public class AdError extends Exception {

    private final int errorCode;
    private final String errorDescription;

    public AdError(int errorCode) {
        // Without a description, the text is "ad error " followed by the code, e.g. "ad error
        // 71004".
        this(errorCode, "ad error " + errorCode);
    }

    public AdError(int errorCode, String errorDescription) {
        super(errorDescription);
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String getMessage() {
        // Code 71004 with the default description gives "71004: ad error 71004".
        return errorCode + ": " + errorDescription;
    }
}
