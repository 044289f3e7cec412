package com.android.app.cloud.zmcaplayer.client;

/** Decoder of the raw video stream of a cloud session. */
public class RawVideoDecoder {

    /** Told when decoding fails. */
    public interface ErrorListener {
        /**
         * The exception is the cause of the failed decode.
         */
        void onError(Exception e);
    }
}
