package com.android.app.cloud.zmcaplayer.client;

/** Encodes the microphone for the cloud phone while it records audio. */
public class AudioRecordEncoder {

    /** Receives each encoded frame; bit 2 of flags marks codec configuration data. */
    public interface FrameListener {
        /**
         * A frame's flags may hold several bits, so test them with a mask, not with equality.
         */
        void onNewAudioFrame(byte[] buf, int flags);
    }
}
