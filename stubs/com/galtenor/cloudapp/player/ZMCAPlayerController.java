/*
 * Stand-in for the cloud phone player SDK (com.galtenor.cloudapp.player): the remote-device
 * renderer and streaming client, which is not part of this project and is not rebuilt. It holds
 * the types the app's cloud client (CloudConnectManager, CameraProxy) names: a Session that the
 * client sends input, camera, audio and file data through, and the Callback through which the
 * player reports the cloud phone's requests. This stand-in connects to nothing: a Session accepts
 * what it is sent and drops it, and no callback is ever called.
 */
package com.galtenor.cloudapp.player;

import org.json.JSONObject;

public class ZMCAPlayerController {

    /** The cloud display's settings reported with a display change. */
    public static class DisplayConfig {
        public int width;
        public int height;
        public int densityDpi;
        public int rotation;
    }

    /** One connection to a cloud phone. */
    public static class Session {

        /** The player's requests and reports to the client; each answer is handed back to the player. */
        public interface Callback {
            Object onPackageNotificationOp(String pkg, int id, int op, String[] params);

            Object onSimpleClipDataOp(String desc);

            Object onStartActivityForResult(int requestCode, int resultCode, String action, String data);

            Object onStartActivityUri(String cmd, String type, String action, String data);

            Object onCameraOp(int cmd, int rid, String cameraParams);

            Object onAudioRecordOp(boolean enable);

            Object onAudioDeviceRoute(int route);

            Object onAudioOutputConfigChanged(String configParam);

            Object onAudioFrame(byte[] bytes, boolean reset);

            Object onSessionFrame(int type, int op, int args, long timestamp);

            Object onSessionFrame(int decoderHandle, int payloadType, byte[] bytesData);

            Object onNotifyActivityLifecycle(int arg1, String arg2);

            Object onImeShowOp(int op, int configParam, int flags, int action);

            Object onSessionConnected(int type, String deviceType);

            Object onRemoteCameraPreviewOp(int op, int width, int height, long orientation, byte[] params);

            Object onAppMessageReport(String pkg, String type, String message);

            Object onDisplayConfigChanged(int width, int height, String params, int rotation, DisplayConfig config);

            Object onEchoDelay(int delay, long timestamp);

            Object onLocationUpdateOp(boolean enable, long interval);

            Object onNetworkError(String msg);

            Object onRemoteDocData(int sessionId, int flags, long offset, boolean eof, byte[] data);

            Object onRemoteSingleDocViewSessionStartOp(int sessionId, int op, String name, long size, String mime);

            Object onRemoteStorageMediaFileOp(String path, int op, byte[] data, int flags, long size);

            Object onRemoteVideoDecoderOp(int handle, int op, int flags, long timestamp, byte[] data);

            Object onRemoteVideoEncoderOp(int handle, int op, int flags, long timestamp, long duration, byte[] data);

            Object onRtcNetworkJitter(JSONObject stats);

            Object onRtcStatsupdate(int state);

            Object onRxPktStatsUpdate(int enable, int rttMs, int lostRate, int fecRec);

            Object onSensorOp(int op, int handle, int delayUs, int flags);

            Object onUploadFileAckOp(int sessionId, int fileId, long position, int flags, String desc);

            Object onUploadFileSessionEndOp(int sessionId, int result, String desc);

            Object onVideoAudioUrl(String videoUrl, String audioUrl);

            Object onVideoFrame(byte[] data, boolean keyFrame, boolean eos, long timestamp, long recvTime, long decodeTime);
        }

        public void sendUploadFileData(int uploadSessionId, int fileId, long position, int flags, byte[] data) {
        }

        public void sendCameraEncodedData(int type, byte[] data) {
        }

        public void sendCameraPreviewFrame(int width, boolean isBlackData, boolean iframe, byte[] data) {
        }

        public void sendCameraEvent(int id, int arg1, int arg2, int arg3) {
        }

        public void sendAudioRecordFrame(boolean config, byte[] data) {
        }

        public void onPreviewStarted(int cameraId, String desc, byte[] codecConfig) {
        }

        public void onNetworkChanged() {
        }
    }
}
