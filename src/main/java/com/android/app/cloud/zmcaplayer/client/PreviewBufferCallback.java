/*
 * Holds the rotation, quality, session and id for one shared-mode capture. When PreviewRenderer
 * delivers the captured frame, it runs JpegEncodeTask on a new thread, so JPEG encoding never
 * blocks the renderer.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.view.Surface;

import com.galtenor.cloudapp.player.ZMCAPlayerController.Session;

import java.nio.Buffer;

public class PreviewBufferCallback implements PreviewRenderer.FrameCallback {
    final CameraProxy proxy;
    final int rotation;
    final int quality;
    final Session session;
    final int cameraId;


    PreviewBufferCallback(CameraProxy proxy, int rotation, int quality, Session session, int cameraId) {
        this.proxy = proxy;
        this.rotation = rotation;
        this.quality = quality;
        this.session = session;
        this.cameraId = cameraId;
    }

    @Override
    public void onFrame(Surface surface, Buffer buffer) {
        // Starts a fresh thread per captured frame; the task reads this callback's fields for
        // rotation, quality and routing.
        JpegEncodeTask loop = new JpegEncodeTask(this, buffer);
        new Thread(loop).start();
    }
}
