/*
 * Stand-in for the cloud phone player's RTMP streamer (part of the player SDK, not rebuilt), which
 * pushes the encoded camera video to the cloud phone. Here it accepts the frames and sends nothing.
 */
package com.android.app.cloud.zmcaplayer.client;

public class RtmpStreamer {

    public RtmpStreamer(int width, int height, String mime) {
    }

    public void writeVideoFrame(byte[] data, boolean isConfig, boolean isKeyFrame, long pts, long dts, long duration) {
    }

    public void release() {
    }
}
