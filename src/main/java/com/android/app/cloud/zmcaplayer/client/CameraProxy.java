/*
 * Connects a remote client's camera requests to a local android.hardware.Camera and runs every
 * camera step on one HandlerThread, in the order the requests arrive. In non-shared mode,
 * handleRemoteMessage turns CameraSubOp numbers into handler messages. The methods those messages
 * reach keep mCamera, mPreviewing, mTakingPicture and mAutoFocusing consistent and report results
 * through one MessageListener. The *_SHARED messages instead update per-session CameraState
 * entries, and updateActiveState moves the real camera to the highest state any session asks for.
 * Preview frames go from the camera through PreviewRenderer into a RemotePreview surface or a
 * MediaCodec H.264 encoder surface; EncodeThread drains the encoder into handlePreviewFrame, and
 * in shared mode it also stores the first codec config buffer under mCodecConfigMonitor.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.mibelor.dualaid.util.log.LogUtil;
import com.galtenor.cloudapp.player.ZMCAPlayerController.Session;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import com.android.app.cloud.manager.CloudUserInfoManager;

/**
 * Camera proxy that handles camera, preview, picture and auto focus requests of a remote camera
 * client. All camera operations are processed in the handler thread.
 */
public class CameraProxy {
    private static final String TAG = "CameraProxy";

    /**
     * Runs on mHandlerThread's looper, so every camera method it calls executes one at a time on
     * that thread. For most messages arg1 carries the camera id and obj carries the Session or
     * payload.
     */
    private class CameraMessageHandler extends Handler {
        CameraMessageHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            switch ((msg.what)) {
                case MSG_REMOTE_PREVIEW_BLIT:
                    // The request comes from blitRemotePreviewToTexture, whose caller stays
                    // blocked until the request is finished here or its wait times out.
                    CameraProxy.this.handleRemoteCameraPreviewBlit((RemotePreview.BlitRequest)msg.obj);
                    break;
                case MSG_CAMERA_OPEN:
                    CameraProxy.this.openCameraInternal(msg.arg1);
                    break;

                case MSG_CAMERA_RELEASE:
                    // Release only tears down the preview pipeline and keeps the camera open; the
                    // camera id in arg1 is not checked.
                    CameraProxy.this.stopPreviewOnly(msg.arg1);
                    break;

                case MSG_CAMERA_CLOSE:
                    CameraProxy.this.closeCamera(msg.arg1);
                    break;

                case MSG_CAMERA_START_PREVIEW:
                    CameraProxy.this.startPreviewInternal(msg.arg1, (Session) msg.obj);
                    break;

                case MSG_CAMERA_STOP_PREVIEW:
                    CameraProxy.this.stopPreview(msg.arg1);
                    break;

                case MSG_CAMERA_SET_PARAMETERS:
                    CameraProxy.this.setParametersInternal(msg.arg1, (String) msg.obj);
                    break;

                case MSG_CAMERA_TAKE_PICTURE:
                    CameraProxy.this.takePicture(msg.arg1);
                    break;

                case MSG_CAMERA_JPEG:
                    CameraProxy.this.handleJpegCallback((JpegFrame) msg.obj);
                    break;

                case MSG_CAMERA_AUTO_FOCUS:
                    CameraProxy.this.handleAutoFocus(msg.arg1);
                    break;

                case MSG_CAMERA_CANCEL_AUTO_FOCUS:
                    CameraProxy.this.cancelAutoFocus(msg.arg1);
                    break;

                case MSG_CAMERA_CANCEL_PICTURE:
                    CameraProxy.this.cancelPicture(msg.arg1);
                    break;

                case MSG_CAMERA_PREVIEW_SYNC_FRAME:
                    CameraProxy.this.syncPreviewFrame(msg.arg1);
                    break;

                case MSG_CAMERA_AUTO_FOCUS_CALLBACK:
                    // arg1 is 1 for success and 0 for failure, as packed by mAutoFocusCallback.
                    CameraProxy.this.onAutoFocusCallback(msg.arg1, (Camera) msg.obj);
                    break;

                case MSG_CAMERA_PREVIEW_ENABLE_STREAM:
                    CameraProxy.this.handlePreviewEnableStream(msg.arg1, true);
                    break;
                case MSG_CAMERA_PREVIEW_DISABLE_STREAM:
                    CameraProxy.this.handlePreviewEnableStream(msg.arg1, false);
                    break;

                case MSG_CAMERA_OPENED_SHARED:
                    CameraProxy.this.setCameraOpenedShared(msg.arg1, (Session) msg.obj);
                    break;

                case MSG_CAMERA_IDLE_SHARED:
                    CameraProxy.this.setCameraIdleShared(msg.arg1, (Session) msg.obj);
                    break;

                case MSG_CAMERA_PAUSED_SHARED:
                    CameraProxy.this.setCameraPausedShared(msg.arg1, (Session) msg.obj);
                    break;

                case MSG_CAMERA_REMOVE_SESSION:
                    CameraProxy.this.removeCameraSession((Session) msg.obj);
                    break;

                case MSG_CAMERA_TAKE_PICTURE_SHARED:
                    // arg2 is a message id that is passed on to the picture capture callback.
                    CameraProxy.this.takePictureShared(msg.arg1, msg.arg2, (Session) msg.obj);
                    break;

                case MSG_CAMERA_JPEG_SHARED:
                    JpegFrame jpegFrame = (JpegFrame) msg.obj;
                    // Frames built by JpegEncodeTask carry their own session and id, so the
                    // session comes from the frame rather than from msg.obj.
                    CameraProxy.this.handleJpegCallbackShared(jpegFrame, jpegFrame.session);
                    break;

                case MSG_CAMERA_START_PREVIEW_SHARED:
                    CameraProxy.this.startPreviewShared(msg.arg1, (Session) msg.obj);
                    break;

                case MSG_CAMERA_STOP_PREVIEW_SHARED:
                    CameraProxy.this.stopPreviewShared(msg.arg1, (Session) msg.obj);
                    break;

                case MSG_CAMERA_SET_PARAMETERS_SHARED:
                {
                    // Two-object payloads travel as a MessagePair: first holds the flattened
                    // parameter string and second holds the session.
                    MessagePair pair = (MessagePair)msg.obj;
                    CameraProxy.this.setParametersShared(msg.arg1, (String)pair.first, (Session)pair.second);
                    break;
                }
                case MSG_CAMERA_AUTO_FOCUS_SHARED:
                    CameraProxy.this.handleAutoFocusShared(msg.arg1, (Session)msg.obj);
                    break;

                case MSG_CAMERA_AUTO_FOCUS_CALLBACK_SHARED:
                {
                    MessagePair pair = (MessagePair)msg.obj;
                    CameraProxy.this.handleAutoFocusCallbackShared(msg.arg1,(Camera) pair.first, (Session) pair.second);
                    break;
                }
                case MSG_CAMERA_PREVIEW_ENABLE_STREAM_SHARED:
                    CameraProxy.this.handlePreviewEnableStreamShared(msg.arg1, true, (Session) msg.obj);
                    break;

                case MSG_CAMERA_PREVIEW_DISABLE_STREAM_SHARED:
                    CameraProxy.this.handlePreviewEnableStreamShared(msg.arg1, false, (Session) msg.obj);
                    break;

                case MSG_CAMERA_CANCEL_AUTO_FOCUS_SHARED:
                    CameraProxy.this.cancelAutoFocusShared(msg.arg1, (Session)msg.obj);
                    break;

                case MSG_CAMERA_CANCEL_PICTURE_SHARED:
                    CameraProxy.this.cancelPictureShared(msg.arg1, (Session)msg.obj);
                    break;

                case MSG_CAMERA_PREVIEW_SYNC_FRAME_SHARED:
                    CameraProxy.this.syncPreviewFrameShared(msg.arg1, (Session)msg.obj);
                    break;

                default:
                    Log.w(TAG, "unknown msg type:" + msg.what);
                    break;
            }
        }
    }

    /**
     * Non-shared codes use small values and shared codes start at 0x101, so the two sets never
     * collide in the one switch.
     */
    private static final int MSG_CAMERA_OPEN = 1;
    private static final int MSG_CAMERA_RELEASE = 2;
    private static final int MSG_CAMERA_CLOSE = 3;
    private static final int MSG_CAMERA_SET_PARAMETERS = 5;
    private static final int MSG_CAMERA_START_PREVIEW = 6;
    private static final int MSG_CAMERA_STOP_PREVIEW = 7;
    private static final int MSG_CAMERA_TAKE_PICTURE = 8;
    private static final int MSG_CAMERA_JPEG = 9;
    private static final int MSG_CAMERA_PREVIEW_SYNC_FRAME = 10;
    private static final int MSG_CAMERA_CANCEL_PICTURE = 11;
    private static final int MSG_CAMERA_AUTO_FOCUS = 12;
    private static final int MSG_CAMERA_CANCEL_AUTO_FOCUS = 13;
    private static final int MSG_CAMERA_AUTO_FOCUS_CALLBACK = 14;
    private static final int MSG_CAMERA_PREVIEW_ENABLE_STREAM = 15;
    private static final int MSG_CAMERA_PREVIEW_DISABLE_STREAM = 16;
    private static final int MSG_REMOTE_PREVIEW_BLIT = 32;

    /**
     * JpegEncodeTask posts the literal 265, which equals 0x109 and therefore reaches the
     * MSG_CAMERA_JPEG_SHARED case.
     */
    private static final int MSG_CAMERA_OPENED_SHARED = 0x101;
    private static final int MSG_CAMERA_PAUSED_SHARED = 0x102;
    private static final int MSG_CAMERA_IDLE_SHARED = 0x103;
    private static final int MSG_CAMERA_SET_PARAMETERS_SHARED = 0x105;
    private static final int MSG_CAMERA_START_PREVIEW_SHARED = 0x106;
    private static final int MSG_CAMERA_STOP_PREVIEW_SHARED = 0x107;
    private static final int MSG_CAMERA_TAKE_PICTURE_SHARED = 0x108;
    private static final int MSG_CAMERA_JPEG_SHARED = 0x109;
    private static final int MSG_CAMERA_PREVIEW_SYNC_FRAME_SHARED = 0x10A;
    private static final int MSG_CAMERA_CANCEL_PICTURE_SHARED = 0x10B;
    private static final int MSG_CAMERA_AUTO_FOCUS_SHARED = 0x10C;
    private static final int MSG_CAMERA_CANCEL_AUTO_FOCUS_SHARED = 0x10D;
    private static final int MSG_CAMERA_AUTO_FOCUS_CALLBACK_SHARED = 0x10E;
    private static final int MSG_CAMERA_PREVIEW_ENABLE_STREAM_SHARED = 0x10F;
    private static final int MSG_CAMERA_PREVIEW_DISABLE_STREAM_SHARED = 0x110;
    private static final int MSG_CAMERA_REMOVE_SESSION = 0x111;

    /**
     * Stored in mCameraId after releaseCamera, and used by updateActiveState as the camera id when
     * no state qualifies.
     */
    private static final int INVALID_ID = -1;

    private static final ReentrantLock CAMERA_LOCK = new ReentrantLock();

    /**
     * Set to 1280x720 in the constructor. The camera always captures at this size, while the
     * encode size may differ and the renderer scales between them.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;

    /**
     * These are package-visible because JpegEncodeTask reads them to size its bitmap. Each open
     * resets them to the preview size, and in non-shared mode filterRemoteParameters replaces them
     * with the size a remote client requests.
     */
    int mEncodeWidth;
    int mEncodeHeight;

    /**
     * Applied in createEncoder: a 2 Mbit/s target, 4 Mbit/s under the "max-bitrate" key, 30 fps, a
     * key frame every 10 seconds and variable bitrate mode.
     */
    private int mBitrate = 2000000;
    private int mMaxBitrate = 4000000;
    private int mFrameRate = 30;
    private int mIFrameInterval = 10;
    private int mBitrateMode = MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR;

    /**
     * Set to the requested id before each open and to INVALID_ID after release. Handlers compare
     * incoming ids against it; non-shared handlers only warn on a mismatch, while most shared
     * handlers reject it.
     */
    private int mCameraId;

    private Context mContext;
    private MessageListener mMsgListener;
    private SharedPreferences mPreferences;
    private HandlerThread mHandlerThread;
    /**
     * Package-visible because JpegEncodeTask posts its finished JPEG through it.
     */
    Handler /* handler for mHandlerThread */ mHandler;
    private Camera mCamera;
    private Camera.CameraInfo mCameraInfo;
    private MediaCodec mEncoder;
    private Surface mEncoderSurface;
    private RtmpStreamer mRtmpStreamer;
    /**
     * When true, createEncoder builds an RtmpStreamer for the encode size and handlePreviewFrame
     * writes every encoder output buffer to it.
     */
    private boolean mUseRtmpStreamer = false;
    private PreviewRenderer mRenderer;
    private EncodeThread mEncodeThread;
    /**
     * Chooses in startPreviewInternal whether the renderer draws into a RemotePreview surface or
     * directly into the encoder's input surface.
     */
    private boolean mUseRemotePreview;
    private RemotePreview mRemotePreview;
    /**
     * In remote-preview mode, records whether the encoder surface is currently attached to the
     * renderer. Each new preview start resets it to false.
     */
    private boolean mEnablePreviewStream;
    private int[] mSurfaceWidths = null;
    private int[] mSurfaceHeights = null;

    /**
     * Reused on every poll by EncodeThread.drainEncoder, the only code in this class that fills or
     * reads it.
     */
    private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /**
     * mPreviewing stays true from startPreviewInternal until stopPreviewSession. mTakingPicture
     * spans a capture until its JPEG arrives or the capture is cancelled. mPictureStopPending
     * marks a preview halted by a capture, so the next start only restarts the camera.
     */
    private boolean mPreviewing;
    private boolean mTakingPicture;
    private boolean mPictureStopPending;
    private boolean mAutoFocusing;

    /**
     * Posts the JPEG to the handler queue so it is handled in order with other requests. It is
     * tagged with the producing Camera so handleJpegCallback can drop data from a camera that has
     * since been replaced.
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_JPEG, new JpegFrame(camera, data)));
        }
    };

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Packs the boolean result as arg1 1 or 0 and keeps the camera so onAutoFocusCallback
            // can check that it is still current.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_AUTO_FOCUS_CALLBACK, success ? 0x1 : 0x0, 0, camera));
        }
    };

    // used in non-shared mode
    public CameraProxy(Context context, boolean useRemotePreview) {
        // Non-shared construction; requests then go through handleRemoteMessage and results go to
        // the listener set by setMessageListener.
        this(context, useRemotePreview, false);
    }

    // should used in non-shared mode
    public void setMessageListener(MessageListener listener) {
        // Shared mode has no single listener; there, getMessageListenerWithSession looks up a
        // listener per session in mMsgListenerMap.
        if (mSharedMode)
            throw new IllegalStateException("call setMessageListener without session param in shared mode");
        mMsgListener = listener;
    }

    // should used in non-shared mode
    public boolean handleRemoteMessage(int subOp, int camId, String parameters, Session session) {
        // Only queues a handler message and returns at once, always with true, even for unknown
        // sub-ops, which are just logged. The work runs later on the handler thread, and results
        // arrive through MessageListener.
        Log.d(TAG, "handleRemoteMessage: subOp=" + subOp + ", cameraId=" + camId + ", session=" + session + ", parameters=" + parameters);
        if (mSharedMode)
            throw new IllegalStateException("call handleRemoteMessage without session param in shared mode");
        // Sub-op numbers and handler codes differ. For example, subOp 4 maps to
        // CAMERA_START_PREVIEW and is posted as MSG_CAMERA_START_PREVIEW (6), and any unknown
        // number maps to NONE and reaches the default branch.
        switch(CameraSubOp.forNumber(subOp)) {
            case CAMERA_OPEN:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_OPEN, camId, 0));
                break;

            case CAMERA_RELEASE:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_RELEASE, camId, 0));
                break;

            case CAMERA_CLOSE:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_CLOSE, camId, 0));
                break;

            case CAMERA_START_PREVIEW:
                // The session travels with start preview because startPreviewInternal needs it to
                // create a RemotePreview.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_START_PREVIEW, camId, 0, session));
                break;

            case CAMERA_STOP_PREVIEW:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_STOP_PREVIEW, camId, 0));
                break;

            case CAMERA_TAKE_PICTURE:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_TAKE_PICTURE, camId, 0));
                break;

            case CAMERA_AUTO_FOCUS:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_AUTO_FOCUS, camId, 0));
                break;

            case CAMERA_CANCEL_AUTO_FOCUS:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_CANCEL_AUTO_FOCUS, camId, 0));
                break;

            case CAMERA_CANCEL_PICTURE:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_CANCEL_PICTURE, camId, 0));
                break;

            case CAMERA_PREVIEW_SYNC_FRAME:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_PREVIEW_SYNC_FRAME, camId, 0));
                break;

            case CAMERA_SET_PARAMETERS:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_SET_PARAMETERS, camId, 0, parameters));
                break;

            case CAMERA_PREVIEW_ENABLE_STREAM:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_PREVIEW_ENABLE_STREAM, camId, 0));
                break;

            case CAMERA_PREVIEW_DISABLE_STREAM:
                mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_PREVIEW_DISABLE_STREAM, camId, 0));
                break;

            default:
                Log.w(TAG, "invalid camera operation msg type:" + subOp);
                break;
        }
        return true;
    }

    /**
     * The close is queued first so it runs before anything else is cleared. The runnable then
     * removes all remaining callbacks and messages of mHandler. quitSafely lets the looper finish
     * messages that are already due and then stop, so the proxy can't be reused afterwards.
     */
    public void destroy() {
        if (mSharedMode)
            throw new IllegalStateException("call destroy without session param in shared mode");
        // stopPreview & release all resources
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CAMERA_CLOSE, 0, 0));
        // remove pending messages below
        HandlerUtils.runOnHandler(mHandler, new Runnable() {
            @Override
            public void run() {
                if (mHandler != null)
                    mHandler.removeCallbacksAndMessages(null);
            }
        });
        // terminate handler thread
        mHandlerThread.quitSafely();
    }

    /**
     * Fixed at construction. The public non-session entry points throw when it is true, and
     * getOrCreateCameraState throws when it is false.
     */
    private boolean mSharedMode;

    /**
     * One entry per (session, cameraId) pair, holding the state that session currently asks for.
     * It starts idle until a shared handler changes it.
     */
    private static class CameraState {
        Session session;
        int cameraId;
        int state;

        CameraState(Session session, int cameraId) {
            this.session = session;
            this.cameraId = cameraId;
            this.state = CAMERA_STATE_IDLE;
        }
    }

    /**
     * The numeric order idle < opened < preview lets updateActiveState pick the largest value as
     * the strongest demand among sessions.
     */
    private static final int CAMERA_STATE_IDLE = 0x0;
    private static final int CAMERA_STATE_OPENED = 0x1;
    private static final int CAMERA_STATE_PREVIEW = 0x2;
    /**
     * The state the real camera was last moved to in shared mode; updateActiveState compares the
     * new maximum against it.
     */
    private int mActiveState;

    /**
     * mCameraStates is only read and changed by handler-thread methods. Reads of mMsgListenerMap
     * synchronize on the map itself.
     */
    private final List<CameraState> mCameraStates;
    private final Map<Session, MessageListener> mMsgListenerMap;
    /**
     * EncodeThread stores the first codec config buffer under this monitor and calls notifyAll.
     * waitForCodecConfig on the handler thread waits on it, and stopPreviewSession clears the
     * value so the next preview waits for the new encoder's config.
     */
    private final Object mCodecConfigMonitor;
    private byte[] mCodecConfig;

    /**
     * Starts the handler thread at once, so requests can be queued right after construction. The
     * encode size starts equal to the 1280x720 preview size, and all state flags start false.
     */
    public CameraProxy(Context context, boolean useRemotePreview, boolean sharedMode) {
        mPreviewWidth = 1280;
        mPreviewHeight = 720;

        mEncodeWidth = mPreviewWidth;
        mEncodeHeight = mPreviewHeight;

        mCameraInfo = new Camera.CameraInfo();

        mContext = context;
        mUseRemotePreview = useRemotePreview;
        mRemotePreview = null;
        mEnablePreviewStream = false;

        mPreviewing = false;
        mTakingPicture = false;
        mPictureStopPending = false;

        mSharedMode = sharedMode;
        mCameraStates = new ArrayList<>();
        mMsgListenerMap = new HashMap<>();
        mCodecConfigMonitor = new Object();

        mHandlerThread = new HandlerThread("CameraProxy HandlerThread");
        mHandlerThread.start();
        mHandler = new CameraMessageHandler(mHandlerThread.getLooper());

        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null to reject a request. An accepted preview size becomes the encode size, in
     * non-shared mode only, and the camera is then forced back to 1280x720. For example, a request
     * for 640x480 encodes at 640x480 while the camera still captures 1280x720.
     */
    private Camera.Parameters filterRemoteParameters(Camera.Parameters parameters) {
        if (parameters == null)
            return null;

        try {
            // preview size should be supported & 16-aligned
            if (!isSupportedSize(parameters.getPreviewSize())) {
                Log.w(TAG, "invalid remote requested preview size:" + (parameters.getPreviewSize() == null ? "null" : parameters.getPreviewSize().toString()));
                return null;
            }
            // In shared mode one encoder serves every session, so a single session's request must
            // not change the encode size.
            if (!mSharedMode) {
                mEncodeWidth = parameters.getPreviewSize().width;
                mEncodeHeight = parameters.getPreviewSize().height;
            }

            // the requested size only sets the encode size, the preview size stays fixed
            parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);

            return parameters;
        } catch (Exception e) {
            Log.w(TAG, "failed to filter remote camera parameters:" + e.toString());
        }
        return null;
    }

    /**
     * Examples: 1280x720 passes; 1920x1080 fails because its width is over 1500; 1000x720 fails
     * because 1000 % 16 is 8.
     */
    private boolean isSupportedSize(Camera.Size size) {
        // only sizes up to 1500x720 with 16-aligned width and height are accepted
        if (size == null
                || size.width <= 0 || size.width > 1500
                || size.height <= 0 || size.height > 720
                || size.width % 16 != 0
                || size.height % 16 != 0)
            return false;
        return true;
    }

    /**
     * Sends a video frame over RTMP; not implemented.
     */
    private int sendVideoOnRtmp(byte[] data, boolean isConfig, boolean isKeyFrame) throws IOException, IllegalStateException {
        throw new IllegalStateException("sendVideoOnRtmp isn't implemented yet!");
    }

    /**
     * Called on EncodeThread for every encoder output buffer. The buffer goes to the RTMP streamer
     * when that is enabled. In shared mode it also records codec config and goes to the RTMP send
     * path; otherwise it goes to mMsgListener. drainEncoder ignores the boolean result.
     */
    private boolean handlePreviewFrame(byte[] data, boolean isConfig, boolean isKeyFrame) {
        if (mUseRtmpStreamer) {
            if (mRtmpStreamer != null)
                mRtmpStreamer.writeVideoFrame(data, isConfig, isKeyFrame, 0L, 0L, 0L);
        }

        if (mSharedMode) {
            // keep the first codec config data for sessions starting preview
            if (isConfig) {
                // Only the first config buffer since the last clearCodecConfig is kept. notifyAll
                // wakes waitForCodecConfig, which may be blocking the handler thread.
                synchronized (mCodecConfigMonitor) {
                    if (mCodecConfig == null) {
                        mCodecConfig = data;
                        mCodecConfigMonitor.notifyAll();
                    }
                }
            }
            // In shared mode frames never reach mMsgListener; any exception from the send path is
            // logged and reported as false.
            try {
                sendVideoOnRtmp(data, isConfig, isKeyFrame);
                return true;
            } catch (Exception e) {
                Log.e(TAG, "failed to send preview on rtmp:" + e.toString());
                return false;
            }
        }
        if (mMsgListener == null) {
            Log.w(TAG, "no mMsgListener, drop preview frame");
            return false;
        }
        // Runs on EncodeThread rather than the handler thread, so the listener must accept calls
        // from both threads.
        return mMsgListener.onPreviewFrame(mCameraId, isConfig, isKeyFrame, data);
    }

    /**
     * Non-shared frames come from mPictureCallback and carry the producing camera. Shared frames
     * come from JpegEncodeTask with a null camera plus the session and an id.
     */
    class JpegFrame {
        Camera camera;
        byte[] data;
        Session session;
        int cameraId;

        JpegFrame(Camera camera, byte[] data) {
            this(camera, data, null, 0);
        }

        JpegFrame(Camera camera, byte[] data, Session session, int cameraId) {
            this.camera = camera;
            this.data = data;
            this.session = session;
            this.cameraId = cameraId;
        }
    }

    /**
     * Carries two objects through the single msg.obj slot for the shared set-parameters and
     * auto-focus-callback messages.
     */
    private static class MessagePair {
        Object first;
        Object second;
    }

    /**
     * An open camera is torn down first, because the same device must be released before it can be
     * opened again. Picture flags and the encode size are then reset, so an earlier session's
     * settings don't carry over. If the open fails, mCameraId keeps the new id while mCamera stays
     * null.
     */
    private void openCameraInternal(int cameraId) {
        if (mCamera != null) {
            stopPreviewSession();
            releaseCamera();
        }
        mCameraId = cameraId;
        openCamera();
        mTakingPicture = false;
        mPictureStopPending = false;
        mEncodeWidth = mPreviewWidth;
        mEncodeHeight = mPreviewHeight;
    }

    /**
     * Requires a non-null mCamera; every caller checks this or tears down only after opening.
     */
    private void releaseCamera() {
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        mCameraId = INVALID_ID;
    }

    /**
     * Has three paths: restart after a picture, ignore when a preview is already running, or build
     * the pipeline. Building sets the preview size and the orientation from the
     * "pref_camera_orientation" preference (default 0), picks a target surface, and points the
     * camera at a renderer that scales into it. mPreviewing becomes true even if setup threw, so
     * stopPreviewSession still cleans up later.
     */
    private void startPreviewInternal(int cameraId, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to start preview on camera " + cameraId + " while current open camera is " + mCameraId);
            // continue ...
        }
        if (mPreviewing) {
            // takePicture halts the camera's preview, but the renderer, encoder and EncodeThread
            // stay alive, so only the camera needs restarting.
            if (mPictureStopPending) {
                // resume the preview stopped by taking a picture
                mPictureStopPending = false;
                mCamera.startPreview();
                return;
            } else {
                Log.w(TAG, "camera preview has been started");
                return;
            }
        }
        if (mCamera == null) {
            Log.w(TAG, "no camera opened, cannot start preview");
            return;
        }
        Surface previewSurface;
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(mPreviewWidth, mPreviewHeight);
            mCamera.setParameters(parameters);
            int degree = mPreferences.getInt("pref_camera_orientation", 0);
            mCamera.setDisplayOrientation(degree);
        } catch (Exception e) {
            Log.w(TAG, "failed to setup camera:" + e.toString());
            // continue ...
        }
        mEnablePreviewStream = false;

        // In remote mode the encoder is not created here; handlePreviewEnableStream adds it later
        // as a second renderer surface.
        if (mUseRemotePreview) {
            // create remote camera preview surface
            mRemotePreview = RemotePreview.create(mContext, session, mCameraId, mEncodeWidth, mEncodeHeight);
            previewSurface = mRemotePreview.getSurface();
        } else {
            // create encoder surface
            if (mEncoder == null)
                createEncoder();
            previewSurface = mEncoderSurface;

            if (mEncodeThread == null) {
                mEncodeThread = new EncodeThread();
                mEncodeThread.start();
            }
        }

        // The renderer gets one target surface at the encode size, while the camera texture is at
        // the preview size, so scaling happens here. Front-facing cameras are mirrored.
        mRenderer = PreviewRenderer.create(mContext, new Surface[]{previewSurface}, new int[]{mEncodeWidth}, new int[]{mEncodeHeight}, mPreviewWidth, mPreviewHeight, true);
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mRenderer.setMirrored(true);
        }
        try {
            if (mCamera != null) {
                mCamera.setPreviewTexture(mRenderer.getSurfaceTexture());
            }
            mRenderer.start();
            if (mCamera != null) {
                mCamera.startPreview();
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to setPreviewDisplay:" + e.toString());
            // continue ...
        }
        mPreviewing = true;

        // wait for codec config data in sharedMode
        if (mSharedMode) {
            waitForCodecConfig();
        }
    }

    /**
     * Only acts in remote-preview mode, where enabling attaches the encoder surface so frames are
     * encoded alongside the remote preview. Disabling only detaches the surface; the encoder and
     * EncodeThread stay until stopPreviewSession. A request equal to the current flag is ignored.
     */
    private void handlePreviewEnableStream(int cameraId, boolean enable) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to handlePreviewEnableStream on camera " + cameraId + " while current open camera is " + mCameraId);
            // continue ...
        }
        if (!mPreviewing) {
            Log.w(TAG, "try to handlePreviewEnableStream while no current preview session exist");
            return;
        }
        if (enable == mEnablePreviewStream) {
            Log.w(TAG, "mEnablePreviewStream=" + mEnablePreviewStream + ", enable=" + enable);
            return;
        }
        mEnablePreviewStream = enable;

        if (mUseRemotePreview) {
            if (enable) {
                if (mEncoder == null) {
                    createEncoder();
                }
                mRenderer.addSurface(mEncoderSurface, mEncodeWidth, mEncodeHeight);
                // send video data in EncodeThread.run()
                if (mEncodeThread == null) {
                    mEncodeThread = new EncodeThread();
                    mEncodeThread.start();
                }
            } else {
                mRenderer.removeSurface(mEncoderSurface);
            }
        }
    }

    /**
     * Drops JPEGs from a camera that is no longer current or that arrive after a cancel. After
     * delivery, mPictureStopPending makes the next start preview restart the halted camera.
     */
    private void handleJpegCallback(JpegFrame jpegFrame) {
        if (mCamera != jpegFrame.camera) {
            Log.w(TAG, "jpeg callback camera not match with current opened camera");
            return;
        }
        if (!mTakingPicture) {
            Log.w(TAG, "no taking picture, drop jpeg frame");
            return;
        }
        if (mMsgListener == null) {
            Log.w(TAG, "no mMsgListener, drop jpeg frame");
        } else {
            mMsgListener.onJpegPicture(mCameraId, jpegFrame.data);
        }
        mTakingPicture = false;
        // preview stays stopped until the next start preview request
        mPictureStopPending = true;
    }

    /**
     * The result comes back asynchronously: mAutoFocusCallback posts
     * MSG_CAMERA_AUTO_FOCUS_CALLBACK, which reaches onAutoFocusCallback on this thread.
     */
    private void handleAutoFocus(int cameraId) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to auto focus on camera " + cameraId + " while current open camera is " + mCameraId);
            // continue ...
        }
        if (!mPreviewing) {
            Log.w(TAG, "no preview session, cannot auto focus");
            return;
        }
        mCamera.autoFocus(mAutoFocusCallback);
        mAutoFocusing = true;
    }

    /**
     * cancelAutoFocus clears mAutoFocusing, so a callback that arrives after a cancel is ignored.
     * The listener always gets scene 2, success as 1 or 0, and error code 0.
     */
    private void onAutoFocusCallback(int success, Camera camera) {
        if (!mAutoFocusing) {
            Log.w(TAG, "auto focus has been canceled, ignore auto focus callback");
            return;
        }
        if (mCamera != camera) {
            Log.w(TAG, "auto focus callback camera not match with current opened camera");
            return;
        }
        mAutoFocusing = false;
        if (mMsgListener == null) {
            Log.w(TAG, "no mMsgListener, drop auto focus callback msg");
        } else {
            mMsgListener.onAutoFocusResult(mCameraId, 2, success, 0);
        }
    }

    /**
     * Clears the flag even when no camera is open, so any callback still pending is dropped.
     */
    private void cancelAutoFocus(int cameraId) {
        if (mCameraId != cameraId)
            Log.w(TAG, "try to cancel auto focus on camera " + cameraId + " while current open camera is " + mCameraId);
        if (mCamera != null)
            mCamera.cancelAutoFocus();
        mAutoFocusing = false;
    }

    /**
     * The capture itself keeps running. Clearing mTakingPicture makes handleJpegCallback discard
     * the JPEG, and the pending flag lets the next start preview restart the camera that the
     * capture halted.
     */
    private void cancelPicture(int cameraId) {
        if (mCameraId != cameraId)
            Log.w(TAG, "try to cancel picture on camera " + cameraId + " while current open camera is " + mCameraId);
        if (!mTakingPicture) {
            Log.w(TAG, "no taking picture");
            return;
        }
        mTakingPicture = false;
        mPictureStopPending = true;
    }

    /**
     * Reads mEncoder once so the null check and setParameters use the same codec. A codec that is
     * not executing throws IllegalStateException, which is reported as false.
     */
    private boolean requestSyncFrame() {
        MediaCodec encoder = mEncoder;
        boolean requested = false;
        if (encoder == null)
            return false;
        Bundle bundle = new Bundle();
        bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        try {
            encoder.setParameters(bundle);
            requested = true;
        } catch (IllegalStateException ignore) {
        }
        return requested;
    }

    /**
     * Only acts while previewing. It fails, with just a warning, when no encoder exists, for
     * example in remote-preview mode before the stream is enabled.
     */
    private void syncPreviewFrame(int cameraId) {
        if (mCameraId != cameraId)
            Log.w(TAG, "try to sync preview frame on camera " + cameraId + " while current open camera is " + mCameraId);
        if (!mPreviewing)
            return;

        if (!requestSyncFrame())
            Log.w(TAG, "failed to sync frame");
    }

    /**
     * Stops the camera feed first, then the renderer and remote preview. EncodeThread is stopped
     * before the encoder is released, because drainEncoder uses mEncoder. The camera stays open.
     * In shared mode the stored codec config is dropped, so the next preview waits for the new
     * encoder's config.
     */
    private void stopPreviewSession() {
        if (!mPreviewing)
            return;
        // stop preview
        mCamera.stopPreview();
        mRenderer.release();
        mRenderer = null;
        if (mRemotePreview != null) {
            mRemotePreview.release();
            mRemotePreview = null;
        }
        if (mEncodeThread != null) {
            // Blocks until the drain loop has exited, so releaseEncoder below cannot race with a
            // dequeue.
            mEncodeThread.destroyThread();
            mEncodeThread = null;
        }
        releaseEncoder();
        mPreviewing = false;

        if (mSharedMode) {
            clearCodecConfig();
        }

        if (mUseRtmpStreamer) {
            if (mRtmpStreamer != null) {
                mRtmpStreamer.release();
                mRtmpStreamer = null;
            }
        }
    }

    /**
     * The camera id is not checked; the current preview is stopped regardless.
     */
    private void stopPreviewOnly(int cameraId) {
        stopPreviewSession();
    }

    /**
     * A mismatched id only produces a warning; the current preview is still stopped.
     */
    private void stopPreview(int cameraId) {
        if (mCameraId != cameraId)
            Log.w(TAG, "try to stop preview on camera " + cameraId + " while current open camera is " + mCameraId);
        if (!mPreviewing)
            return;
        stopPreviewSession();
    }

    /**
     * Allows only one capture at a time and registers neither shutter nor raw callbacks. The JPEG
     * arrives through mPictureCallback as MSG_CAMERA_JPEG.
     */
    private void takePicture(int cameraId) {
        if (mCameraId != cameraId)
            Log.w(TAG, "try to take picture on camera " + cameraId + " while current open camera is " + mCameraId);
        if (!mPreviewing) {
            Log.w(TAG, "no preview session, cannot take picture");
            return;
        }
        if (mTakingPicture) {
            Log.w(TAG, "camera is taking picture");
            return;
        }
        mCamera.takePicture(null, null, mPictureCallback);
        mTakingPicture = true;
    }

    /**
     * The id argument is not checked, so destroy's close with id 0 tears down whatever camera is
     * open.
     */
    private void closeCamera(int cameraId) {
        if (mCamera == null) {
            Log.w(TAG, "no camera opened");
            return;
        }
        stopPreviewSession();
        releaseCamera();
    }

    // picks the first camera with the highest requested state
    private void updateActiveState(Session session) {
        // When no camera is open, entries for any camera count; otherwise only entries for
        // mCameraId count. Because of the strict comparison, ties keep the first entry. For
        // example, session A opened (1) and session B previewing (2), both on camera 0, give
        // maxState 2; from active state 1, that starts the preview.
        int maxState = CAMERA_STATE_IDLE;
        int maxCamId = INVALID_ID;
        for (CameraState cameraState : mCameraStates) {
            // only select from current camera as possible
            if (mCamera == null || cameraState.cameraId == mCameraId) {
                if (cameraState.state > maxState) {
                    maxState = cameraState.state;
                    maxCamId = cameraState.cameraId;
                }
            }
        }

        int oldState = mActiveState;
        if (oldState != maxState) {
            mActiveState = maxState;
            // With a camera open the transition targets the current id; otherwise it opens the
            // camera chosen by the maximum.
            transitionCameraState(mCamera != null ? mCameraId : maxCamId, oldState, maxState, session);
        }
    }

    /**
     * Handles all six moves between the three states: leaving idle opens the camera and may start
     * preview, preview to opened stops only the preview, and any move to idle closes the camera.
     * The session is used only when a preview starts.
     */
    private void transitionCameraState(int cameraId, int fromState, int toState, Session session) {
        if (fromState == toState)
            return;

        switch (fromState) {
            case CAMERA_STATE_IDLE:
                switch (toState) {
                    case CAMERA_STATE_OPENED:
                        openCameraInternal(cameraId);
                        break;

                    case CAMERA_STATE_PREVIEW:
                        openCameraInternal(cameraId);
                        startPreviewInternal(cameraId, session);
                        break;
                    default:
                        throw new IllegalStateException("invalid new state:" + toState);
                }
                break;

            case CAMERA_STATE_OPENED:
                switch (toState) {
                    case CAMERA_STATE_IDLE:
                        closeCamera(cameraId);
                        break;

                    case CAMERA_STATE_PREVIEW:
                        startPreviewInternal(cameraId, session);
                        break;
                    default:
                        throw new IllegalStateException("invalid new state:" + toState);
                }
                break;

            case CAMERA_STATE_PREVIEW:
                switch (toState) {
                    case CAMERA_STATE_IDLE:
                        closeCamera(cameraId);
                        break;

                    case CAMERA_STATE_OPENED:
                        stopPreviewOnly(cameraId);
                        break;
                    default:
                        throw new IllegalStateException("invalid new state:" + toState);
                }
                break;

            default:
                throw new IllegalStateException("invalid old state:" + fromState);
        }
    }

    /**
     * Waits once, for at most 2000 ms, rather than in a loop, so an interrupt or early wake-up
     * ends the wait. If no config has arrived by then, it throws RuntimeException.
     */
    private void waitForCodecConfig() {
        synchronized (mCodecConfigMonitor) {
            if (mCodecConfig == null) {
                try {
                    mCodecConfigMonitor.wait(2000);
                } catch (InterruptedException ignore) {
                }
            }
            if (mCodecConfig == null)
                throw new RuntimeException("timeout in waiting for codec config data");
        }
    }

    private void clearCodecConfig() {
        synchronized (mCodecConfigMonitor) {
            mCodecConfig = null;
        }
    }

    /**
     * Throws when the pair has no entry, so each shared operation except open needs
     * setCameraOpenedShared for that session and camera first.
     */
    private CameraState getCameraState(Session session, int cameraId) {
        return getOrCreateCameraState(session, cameraId, false);
    }

    /**
     * Matches sessions by identity (==), not equals. Only the opened path asks for creation; every
     * other caller gets an exception for an unknown pair.
     */
    private CameraState getOrCreateCameraState(Session session, int cameraId, boolean create) {
        if (!mSharedMode)
            throw new IllegalStateException("call getCameraStateWithSession in non-shared mode");
        CameraState cs;
        for (CameraState cameraState : mCameraStates) {
            if (cameraState.session == session && cameraId == cameraState.cameraId)
                return cameraState;
        }
        if (!create)
            throw new IllegalStateException("invalid state: no CameraState exist for session:" + session);

        cs = new CameraState(session, cameraId);
        mCameraStates.add(cs);
        return cs;
    }

    /**
     * May return null when no listener is registered for the session; callers check for this.
     */
    public MessageListener getMessageListenerWithSession(Session session) {
        if (!mSharedMode)
            throw new IllegalStateException("call getMessageListenerWithSession with session param in non-shared mode");
        if (session == null)
            throw new IllegalArgumentException("session is null");
        synchronized (mMsgListenerMap) {
            return mMsgListenerMap.get(session);
        }
    }

    /**
     * Camera.open throws on failure, so mCamera keeps its previous null and the error is only
     * logged. getCameraInfo fills mCameraInfo, whose facing value later decides mirroring, and the
     * flattened parameters are logged and saved with that facing value.
     */
    private void openCamera() {
        Log.d(TAG, "openCamera: cameraId=" + mCameraId);
        try {
            mCamera = Camera.open(mCameraId);
            Camera.getCameraInfo(mCameraId, mCameraInfo);
            Camera.Parameters p = mCamera.getParameters();
            if (p != null) {
                String params = p.flatten();
                if (!TextUtils.isEmpty(params)) {
                    LogUtil.log(TAG, "mCameraId = " + mCameraId + ", " + "facing = " + mCameraInfo.facing + ", camera parameters:" + params);
                    CloudUserInfoManager.getInstance().saveCameraParams(params, mCameraInfo.facing);
                } else {
                    Log.e(TAG, "failed to get camera parameters");
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "failed to open camera " + mCameraId + ":" + e.toString());
        }
    }

    /**
     * Builds an AVC encoder at the current encode size with surface input, so the renderer can
     * draw into it. MediaCodec requires configure before createInputSurface and createInputSurface
     * before start.
     */
    private void createEncoder() {
        if (mEncoder != null) {
            releaseEncoder();
        }
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", mEncodeWidth, mEncodeHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        format.setInteger("max-bitrate", mMaxBitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mIFrameInterval);
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, mBitrateMode);

        try {
            mEncoder = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            Log.w(TAG, "failed to init mEncoder:" + e.toString());
            // continue ...
        }
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mEncoderSurface = mEncoder.createInputSurface();
        mEncoder.start();

        if (mUseRtmpStreamer) {
            if (mRtmpStreamer != null) {
                mRtmpStreamer.release();
            }
            mRtmpStreamer = new RtmpStreamer(mEncodeWidth, mEncodeHeight, "video/avc");
        }
    }

    /**
     * A failing stop is tolerated so release still runs. The input surface is released after the
     * codec.
     */
    private void releaseEncoder() {
        if (mEncoder == null)
            return;
        try {
            mEncoder.stop();
        } catch (Exception e) {
            Log.w(TAG, "failed to stop mEncoder:" + e.toString());
            // continue ...
        }
        mEncoder.release();
        mEncoder = null;
        mEncoderSurface.release();
        mEncoderSurface = null;
    }

    /**
     * Starts from the camera's current parameters and overlays the remote flattened string, so
     * keys missing from the string keep their values. The result then goes through
     * filterRemoteParameters. A mismatched id only warns here, unlike the shared variant.
     */
    private void setParametersInternal(int cameraId, String strParameters) {
        if (TextUtils.isEmpty(strParameters)) {
            Log.w(TAG, "empty parameters, ignore");
            return;
        }
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to set parameters on camera " + cameraId + " while current open camera is " + mCameraId);
            // continue ...
        }
        if (mCamera != null) {
            try {
                Camera.Parameters p = mCamera.getParameters();
                p.unflatten(strParameters);
                Camera.Parameters filtered = filterRemoteParameters(p);
                if (filtered == null) {
                    Log.w(TAG, "invalid remote requested parameters:" + p.flatten());
                    return;
                }
                mCamera.setParameters(filtered);
            } catch (Exception e) {
                Log.w(TAG, "failed to set parameters:" + e.toString());
            }
        }
    }

    /**
     * Synchronous for the caller: it posts the request and waits up to 1000 ms, returning 0 on
     * timeout and otherwise the request's result. Called on the handler thread itself, it would
     * time out, because the request can't run while that thread waits.
     */
    public long blitRemotePreviewToTexture(int texId, String extra, Session session) {
        if (mSharedMode)
            throw new IllegalStateException("onRemoteCameraPreviewBlitToTexture not supported in shared preview mode");
        RemotePreview.BlitRequest blitRequest = new RemotePreview.BlitRequest(session, texId, extra);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_REMOTE_PREVIEW_BLIT, blitRequest));
        boolean success = blitRequest.await(1000);
        if (!success) {
            Log.e(TAG, "timeout in waiting for RemoteCameraPreviewBlitRequest to be handled");
            return 0;
        }
        if (!blitRequest.blitted)
            Log.w(TAG, "RemoteCameraPreviewBlitRequest to tex " + texId + " not blitted successfully");
        return blitRequest.result;
    }

    /**
     * Every path must finish the request so the waiting caller is released. Outside remote mode, a
     * RemotePreview is created on first use and added to the renderer as an extra surface.
     */
    private void handleRemoteCameraPreviewBlit(RemotePreview.BlitRequest request) {
        if (!mPreviewing) {
            Log.w(TAG, "try to handleRemoteCameraPreviewBlitToTexture while no current preview session exist");
            request.finish(false, 0L);
            return;
        }
        // create the remote preview surface on demand and render the preview into it
        if (mRemotePreview == null) {
            Log.i(TAG, "mRemoteCameraPreview not exist, create on demand");
            mRemotePreview = RemotePreview.create(mContext, request.session, mCameraId, mEncodeWidth, mEncodeHeight);
            mRenderer.addSurface(mRemotePreview.getSurface(), mEncodeWidth, mEncodeHeight);
        }
        mRemotePreview.blit(request);
    }

    /**
     * Marks this session as previewing and lets updateActiveState start the camera if needed,
     * which waits for codec config. If another session already started the preview, the config
     * stored then is reused. The session receives that config through onPreviewStarted.
     */
    private void startPreviewShared(int cameraId, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to start preview on camera " + cameraId + " while current open camera is " + mCameraId);
        }
        CameraState cameraState = getCameraState(session, cameraId);
        if (cameraState.state == CAMERA_STATE_PREVIEW) {
            Log.i(TAG, "camera " + cameraId + " in session " + session + " already in preview state, ignore handleStartPreviewShared");
            return;
        }
        cameraState.state = CAMERA_STATE_PREVIEW;
        updateActiveState(session);

        byte[] initialCodecConfig = mCodecConfig;
        if (initialCodecConfig == null) {
            // Reached when no preview was running and updateActiveState did not start one.
            throw new IllegalStateException("codec config data not exist");
        }

        session.onPreviewStarted(cameraId, "RTMP IS NOT IMPLEMENTED YET", initialCodecConfig);
    }

    /**
     * The only shared handler that creates a CameraState. It also moves an entry that was
     * previewing back to opened.
     */
    private void setCameraOpenedShared(int cameraId, Session session) {
        CameraState cameraState = getOrCreateCameraState(session, cameraId, true);
        cameraState.state = CAMERA_STATE_OPENED;
        updateActiveState(session);
    }

    /**
     * Does not call Camera.takePicture, so the shared preview keeps running. It captures the
     * renderer's next frame for the encoder surface and reads rotation and JPEG quality from the
     * current parameters, with defaults 0 and 90. The frame then goes to PreviewBufferCallback,
     * then JpegEncodeTask, then MSG_CAMERA_JPEG_SHARED, then handleJpegCallbackShared.
     */
    private void takePictureShared(int cameraId, int msgId, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to take picture on camera " + cameraId + " while current open camera is " + mCameraId);
            return;
        }
        // session should be in preview state
        CameraState cameraState = getCameraState(session, cameraId);
        if (cameraState.state != CAMERA_STATE_PREVIEW) {
            Log.w(TAG, "try to take picture while not preview on camera " + cameraId);
            return;
        }

        Camera.Parameters parameters = mCamera.getParameters();
        int rotation;
        try {
            rotation = parameters.getInt("rotation");

        } catch (Exception e) {
            rotation = 0;
            Log.w(TAG, "failed to get jpeg rotation:" + e.toString());
            // continue ...
        }

        int quality;
        try {
            quality = parameters.getJpegQuality();
        } catch (Exception e) {
            quality = 90;
            Log.w(TAG, "failed to get jpeg quality:" + e.toString());
            // continue ...
        }
        mRenderer.captureFrame(mEncoderSurface, new PreviewBufferCallback(this, rotation, quality, session, msgId));
    }

    /**
     * Has the same effect as stopPreviewShared, but without the camera-id check.
     */
    private void setCameraPausedShared(int cameraId, Session session) {
        CameraState cameraState = getCameraState(session, cameraId);
        cameraState.state = CAMERA_STATE_OPENED;
        updateActiveState(session);
    }

    private void stopPreviewShared(int cameraId, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to stop preview on camera " + cameraId + " while current open camera is " + mCameraId);
            return;
        }
        CameraState cameraState = getCameraState(session, cameraId);
        cameraState.state = CAMERA_STATE_OPENED;
        updateActiveState(session);
    }

    /**
     * Delivers the JPEG to the session's own listener, and drops it without logging when none is
     * registered.
     */
    private void handleJpegCallbackShared(JpegFrame jpegFrame, Session addr) {
        MessageListener msgListener = getMessageListenerWithSession(addr);
        if (msgListener != null) {
            msgListener.onJpegPicture(jpegFrame.cameraId, jpegFrame.data);
        }
    }

    private void setCameraIdleShared(int cameraId, Session session) {
        CameraState cameraState = getCameraState(session, cameraId);
        cameraState.state = CAMERA_STATE_IDLE;
        updateActiveState(session);
    }

    /**
     * Iterates backward so removing an entry doesn't skip the next one. The state is then
     * recomputed, so the camera closes once no session asks for it.
     */
    private void removeCameraSession(Session session) {
        for (int i = mCameraStates.size() - 1; i >= 0; --i) {
            if (mCameraStates.get(i).session == session) {
                mCameraStates.remove(i);
            }
        }
        updateActiveState(session);
    }

    /**
     * Rejects a mismatched camera id. In shared mode filterRemoteParameters leaves the encode size
     * alone, so only the camera's other settings change.
     */
    private void setParametersShared(int cameraId, String strParameters, Session session) {
        if (TextUtils.isEmpty(strParameters)) {
            Log.w(TAG, "empty parameters, ignore");
            return;
        }
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to set parameters on camera " + cameraId + " while current open camera is " + mCameraId);
            return;
        }
        if (mCamera != null) {
            try {
                Camera.Parameters p = mCamera.getParameters();
                p.unflatten(strParameters);
                Camera.Parameters filtered = filterRemoteParameters(p);
                if (filtered == null) {
                    Log.w(TAG, "invalid remote requested parameters:" + p.flatten());
                    return;
                }
                mCamera.setParameters(filtered);
            } catch (Exception e) {
                Log.w(TAG, "failed to set parameters:" + e.toString());
            }
        }
    }

    /**
     * Only validates the session's state; no focus is started for shared cameras.
     */
    private void handleAutoFocusShared(int cameraId, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to auto focus on camera " + cameraId + " while current open camera is " + mCameraId);
            return;
        }
        // session should be preview state
        CameraState cameraState = getCameraState(session, cameraId);
        if (cameraState.state != CAMERA_STATE_PREVIEW) {
            Log.w(TAG, "try to auto focus while not preview on camera " + cameraId);
            return;
        }
        Log.e(TAG, "auto focus on shared camera not supported");
    }

    private void handleAutoFocusCallbackShared(int cameraId, Camera camera, Session session) {
        throw new IllegalStateException("handleAutoFocusCallbackShared not supported");
    }

    private void cancelAutoFocusShared(int cameraId, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to cancel auto focus on camera " + cameraId + " while current open camera is " + mCameraId);
            return;
        }
        Log.e(TAG, "cancel auto focus on shared camera not supported");
    }

    private void cancelPictureShared(int cameraId, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to cancel picture on camera " + cameraId + " while current open camera is " + mCameraId);
            return;
        }
        Log.e(TAG, "cancel picture on shared camera not supported");
    }

    private void handlePreviewEnableStreamShared(int cameraId, boolean b, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to handlePreviewEnableStream on camera " + cameraId + " while current open camera is " + mCameraId);
            // continue ...
        }
        CameraState cameraState = getCameraState(session, cameraId);
        if (cameraState.state != CAMERA_STATE_PREVIEW) {
            Log.w(TAG, "try to handlePreviewEnableStream while no current preview session exist");
            return;
        }
    }

    /**
     * Shared mode has one encoder, so a key frame requested by one session appears in the stream
     * for every session.
     */
    private void syncPreviewFrameShared(int cameraId, Session session) {
        if (mCameraId != cameraId) {
            Log.w(TAG, "try to sync preview frame on camera " + cameraId + " while current open camera is " + mCameraId);
            return;
        }
        CameraState cameraState = getCameraState(session, cameraId);
        if (cameraState.state != CAMERA_STATE_PREVIEW)
            return;
        if (!requestSyncFrame())
            Log.w(TAG, "failed to sync frame");
    }

    /**
     * Polls mEncoder until destroyThread sets the stop flag, then sets mDestroyed and notifies the
     * waiting caller. Each poll waits at most 50 ms, which bounds how long a stop takes. Calling
     * destroyThread twice throws.
     */
    private class EncodeThread extends Thread {
        private boolean mDestroyThread = false;
        private boolean mDestroyed = false;

        public void destroyThread() {
            synchronized (this) {
                if (mDestroyThread)
                    throw new IllegalStateException("call destroyThread twice");
                mDestroyThread = true;

                // wait for stop
                while (!mDestroyed) {
                    try {
                        wait();
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }

        /**
         * A negative index, such as a timeout or format change, just returns. The payload is
         * copied out before the buffer goes back to the codec, which reuses it. Every path returns
         * true, so run ends only through the stop flag.
         */
        private boolean drainEncoder() {
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, 50000);
            if (index < 0)
                return true;

            ByteBuffer data = mEncoder.getOutputBuffer(index);
            // Limits the buffer to the valid range. For example, offset 0 and size 1500 give a
            // 1500-byte copy.
            data.position(mBufferInfo.offset);
            data.limit(mBufferInfo.offset + mBufferInfo.size);

            final int last = mBufferInfo.size;
            byte[] frameData = new byte[last];
            data.get(frameData, 0, last);

            boolean isConfig = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            boolean isKeyFrame = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;

            data.position(mBufferInfo.offset);

            mEncoder.releaseOutputBuffer(index, false);

            // Called after the buffer is released, so a slow consumer doesn't hold codec buffers.
            handlePreviewFrame(frameData, isConfig, isKeyFrame);
            return true;
        }

        @Override
        public void run() {
            setName("CameraProxyEncodeThread");
            while (true) {
                if (mDestroyThread) {
                    break;
                }
                if (!drainEncoder())
                    break;
            }
            synchronized (this) {
                mDestroyed = true;
                notifyAll();
            }
        }
    }

    /**
     * Wire numbers for remote requests. forNumber maps any number it doesn't list to NONE (0), and
     * getNumber gives the number back.
     */
    public enum CameraSubOp {
        CAMERA_OPEN(1), CAMERA_RELEASE(2), CAMERA_CLOSE(3), CAMERA_START_PREVIEW(4),
        CAMERA_STOP_PREVIEW(5), CAMERA_SET_PARAMETERS(6), CAMERA_TAKE_PICTURE(7), CAMERA_CANCEL_PICTURE(8),
        CAMERA_AUTO_FOCUS(9), CAMERA_CANCEL_AUTO_FOCUS(10), CAMERA_PREVIEW_SYNC_FRAME(11),
        CAMERA_PREVIEW_ENABLE_STREAM(12), CAMERA_PREVIEW_DISABLE_STREAM(13), NONE(0);

        private final int value;

        private CameraSubOp(int value) {
            this.value = value;
        }

        public int getNumber() {
            return value;
        }

        public static CameraSubOp forNumber(int value) {
            switch (value) {
                case 1:
                    return CAMERA_OPEN;
                case 2:
                    return CAMERA_RELEASE;
                case 3:
                    return CAMERA_CLOSE;
                case 4:
                    return CAMERA_START_PREVIEW;
                case 5:
                    return CAMERA_STOP_PREVIEW;
                case 6:
                    return CAMERA_SET_PARAMETERS;
                case 7:
                    return CAMERA_TAKE_PICTURE;
                case 8:
                    return CAMERA_CANCEL_PICTURE;
                case 9:
                    return CAMERA_AUTO_FOCUS;
                case 10:
                    return CAMERA_CANCEL_AUTO_FOCUS;
                case 11:
                    return CAMERA_PREVIEW_SYNC_FRAME;
                case 12:
                    return CAMERA_PREVIEW_ENABLE_STREAM;
                case 13:
                    return CAMERA_PREVIEW_DISABLE_STREAM;
                default:
                    return NONE;
            }
        }
    }

    /**
     * Focus and JPEG results arrive on the handler thread and preview frames on EncodeThread. From
     * this class, onAutoFocusResult always gets scene 2 and error code 0.
     */
    public interface MessageListener {
        boolean onPreviewFrame(int cameraId, boolean isConfig, boolean isKeyFrame, byte[] data);
        boolean onAutoFocusResult(int cameraId, int scene, int success, int errorCode);
        boolean onJpegPicture(int cameraId, byte[] data);
    }
}
