package request;

/** Answered once per ad request: the server's answer, or an error code of the ad library. */
public interface RequestCallback {
    void onSuccess(byte[] response);

    /**
     * Either an HTTP status or one of the ad library's own codes.
     */
    void onError(int errCode);
}
