/*
 * Turns one captured RGBA preview frame into a JPEG on a worker thread and posts it to the proxy's
 * handler with code 265, which is CameraProxy's 0x109 MSG_CAMERA_JPEG_SHARED. The bitmap uses the
 * proxy's encode size, so the buffer must hold width × height × 4 bytes; 1280x720 needs 3,686,400.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.nio.Buffer;

public class JpegEncodeTask implements Runnable {
    private final Buffer buffer;
    private final PreviewBufferCallback outer;

    JpegEncodeTask(PreviewBufferCallback outer, Buffer buffer) {
        this.outer = outer;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        long start = System.currentTimeMillis();
        Bitmap bitmap = Bitmap.createBitmap(outer.proxy.mEncodeWidth, outer.proxy.mEncodeHeight, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer throws if the buffer holds fewer bytes than the bitmap needs.
        bitmap.copyPixelsFromBuffer(buffer);

        if (outer.rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(outer.rotation);
            // A 90 or 270 degree rotation swaps the dimensions, for example 1280x720 into
            // 720x1280.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, outer.quality, stream);
        CameraProxy.JpegFrame frame = outer.proxy.new JpegFrame(null, stream.toByteArray(), outer.session, outer.cameraId);
        // The frame carries the session and id, so the handler thread can route it to the
        // session's listener.
        outer.proxy.mHandler.sendMessage(outer.proxy.mHandler.obtainMessage(265, frame));
        long end = System.currentTimeMillis();
    }
}
