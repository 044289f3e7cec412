package com.android.app.cloud.data;

/**
 * What the server chose from the reported pings: code 0 with the region; -1 no answer, -2 and -3
 * the server's refusals (its codes 3 and 4); msg is the server's message.
 */
public class PingResult {
    /**
     * 0 matched; -1 no answer; -2 and -3 refused.
     */
    public int code;
    public Region region;
    public String msg;

    public PingResult(int code, Region region) {
        this.code = code;
        this.region = region;
    }

    /** A result is valid when the server matched a region (code 0) and that region is usable. */
    public static boolean isValid(PingResult result) {
        return result != null && result.code == 0 && Region.isValid(result.region);
    }

    @Override
    public String toString() {
        return "PingResult{code=" + code + ", region=" + region + ", msg=" + msg + "}";
    }
}
