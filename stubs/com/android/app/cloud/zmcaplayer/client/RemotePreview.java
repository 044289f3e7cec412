/*
 * Stand-in for the cloud phone player's remote camera preview (part of the player SDK, not rebuilt):
 * the surface the camera preview is drawn into for the cloud phone. Here it is a surface over an
 * unattached texture that nothing reads; a blit request is answered at once as not blitted.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.galtenor.cloudapp.player.ZMCAPlayerController.Session;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RemotePreview {

    private final SurfaceTexture texture;
    private final Surface surface;

    private RemotePreview(int width, int height) {
        texture = new SurfaceTexture(0);
        texture.setDefaultBufferSize(width, height);
        surface = new Surface(texture);
    }

    public static RemotePreview create(Context context, Session session, int cameraId, int width, int height) {
        return new RemotePreview(width, height);
    }

    public Surface getSurface() {
        return surface;
    }

    public void blit(BlitRequest request) {
        request.finish(false, 0L);
    }

    public void release() {
        surface.release();
        texture.release();
    }

    /** A request to copy the preview into a texture of the cloud session; the caller waits for finish. */
    public static class BlitRequest {
        public final Session session;
        public final int texId;
        public final String extra;
        public boolean blitted;
        public long result;
        private final CountDownLatch done = new CountDownLatch(1);

        public BlitRequest(Session session, int texId, String extra) {
            this.session = session;
            this.texId = texId;
            this.extra = extra;
        }

        public void finish(boolean blitted, long result) {
            this.blitted = blitted;
            this.result = result;
            done.countDown();
        }

        /** True when finished within the time. */
        public boolean await(long timeoutMs) {
            try {
                return done.await(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
