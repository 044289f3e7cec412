package com.mibelor.dualaid.sxn27ddi;

/**
 * Posts a request body to the app server and answers on the main thread; it goes through the
 * app's shared client ({@link com.mibelor.dualaid.account.HttpClient}).
 */
public class HttpClient {

    private static final HttpClient INSTANCE = new HttpClient();

    public interface HttpCallback {
        void onSuccess(String response);

        void onFailure(String errorMsg);
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void post(String url, String content, final HttpCallback callback) {
        com.mibelor.dualaid.account.HttpClient.getInstance().post(url, content,
                new com.mibelor.dualaid.account.HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        // A null callback still sends the request; its answer is simply dropped.
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        if (callback != null) {
                            callback.onFailure(error);
                        }
                    }
                });
    }
}
