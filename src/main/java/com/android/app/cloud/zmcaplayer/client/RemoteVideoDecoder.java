package com.android.app.cloud.zmcaplayer.client;

/** A video decoder that the cloud phone asked the client to run for it (one per handle). */
public class RemoteVideoDecoder {
}
