package com.android.app.cloud.zmcaplayer.client;

/** Decoder of the audio that a cloud session receives from the cloud phone. */
public class AudioDecoder {
}
