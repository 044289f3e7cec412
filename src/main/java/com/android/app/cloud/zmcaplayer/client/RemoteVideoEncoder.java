package com.android.app.cloud.zmcaplayer.client;

/** A video encoder that the cloud phone asked the client to run for it (one per handle). */
public class RemoteVideoEncoder {
}
