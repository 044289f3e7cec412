/*
 * Stand-in for the cloud phone player's camera preview renderer (part of the player SDK, not
 * rebuilt), which draws the camera texture into the encoder and preview surfaces with GL. Here it
 * keeps the list of output surfaces and a texture for the camera, and draws nothing: no frame is
 * ever captured.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

public class PreviewRenderer {

    /** Receives a captured frame of an output surface. */
    public interface FrameCallback {
        void onFrame(Surface surface, Buffer buffer);
    }

    private final List<Surface> surfaces = new ArrayList<>();
    private final SurfaceTexture surfaceTexture = new SurfaceTexture(0);
    private boolean mirrored;

    public static PreviewRenderer create(Context context, Surface[] outputs, int[] widths, int[] heights,
                                         int previewWidth, int previewHeight, boolean start) {
        PreviewRenderer renderer = new PreviewRenderer();
        for (Surface s : outputs) {
            if (s != null) {
                renderer.surfaces.add(s);
            }
        }
        return renderer;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public void start() {
    }

    public void addSurface(Surface surface, int width, int height) {
        surfaces.add(surface);
    }

    public void removeSurface(Surface surface) {
        surfaces.remove(surface);
    }

    public void captureFrame(Surface surface, FrameCallback callback) {
    }

    public void release() {
        surfaces.clear();
        surfaceTexture.release();
    }
}
