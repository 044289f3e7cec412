/*
 * Runs the client side of one cloud-phone connection. It keeps the launch parameters and owns a
 * single player session, held in mSession. Local input goes out to that session: touch and IME
 * text, sensor readings, location, camera and microphone data, and file uploads. Display, audio,
 * video, clipboard and document callbacks come back in. The required order is: the constructor,
 * which takes the system services and sets the static instance; then initParams; then onCreate,
 * which registers a connectivity receiver and creates the session. destroy undoes all of this.
 * Periodic work such as QoS polling, mock location and progress dialogs runs as runnables on a
 * main-thread Handler. destroy clears every pending runnable with one call.
 */
package com.android.app.cloud.zmcaplayer.client;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioRecord;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.app.cloud.data.UploadToken;
import com.android.app.cloud.zmcaplayer.config.launch.LaunchParams;
import com.android.app.cloud.zmcaplayer.ime.ImeInput;
import com.android.app.cloud.zmcaplayer.keyboard.KeyboardPopupWindow;
import com.android.photo_picker.album.MediaMeta;
import com.mibelor.dualaid.util.LogUtil;
import com.galtenor.cloudapp.player.ZMCAPlayerController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One object takes clipboard, surface-holder, keyboard-rotation, keyboard-height and session
 * callbacks. This lets each handler read and update the same connection fields, such as mSession,
 * the surface size and the IME state, without passing them between classes.
 */
public class CloudConnectManager implements ClipboardManager.OnPrimaryClipChangedListener,
    SurfaceHolder.Callback,
    KeyboardPopupWindow.RotationListener,
    KeyboardPopupWindow.KeyboardHeightListener,
    ZMCAPlayerController.Session.Callback {

  public static final boolean DEBUG = true;
  public static final boolean DEBUG_VV = false; //very verbose debug log
  public static final String ACTION_CHECK_CONNECT = ".action.check.Connect";
  public static final int DEFAULT_UID = 0;
  /**
   * Used by initParams whenever the launch parameters carry a port of zero or less.
   */
  public static final int DEFAULT_SERVER_PORT = 10355;
  /**
   * Keys under which launch values travel as Intent extras; the values named here match the fields
   * filled in by initParams.
   */
  public static final String EXTRA_SESSION_TOKEN = "session_token";
  public static final String EXTRA_IS_REMOTENETPROXY = "is_RemoteNetProxy";
  public static final String EXTRA_UID = "uid";
  public static final String EXTRA_C_RID = "c_rid";
  public static final String EXTRA_HOME_PACKAGE = "home_package";
  public static final String EXTRA_TOKEN_ID = "token_id";
  public static final String EXTRA_SERVER_ADDR = "server_addr";
  public static final String EXTRA_SERVER_PORT = "server_port";
  public static final String EXTRA_IS_WEBRTC = "is_webrtc";
  public static final String EXTRA_IS_VIDEO = "is_video";
  public static final String EXTRA_IS_SCREENSHOT =
      "is_screenshot";
  public static final String EXTRA_IS_RECORD_VIDEO =
      "is_record_video";
  public static final String EXTRA_APP_NAME = "app_name";
  public static final String EXTRA_ICON_URL = "icon_url";
  public static final String EXTRA_SCREEN_ORIENTATION = "screen_orientation";
  public static final String EXTRA_REGION_ID = "region_id";
  public static final String EXTRA_DIR_ID = "dirId";
  public static final String EXTRA_IS_DEBUG = "isDebug";
  public static final String EXTRA_VIP_FLAG = "vipFlag";
  public static final String EXTRA_CLOUD_VIP_TYPE = "cloud_vip_type";
  public static final String EXTRA_SESSION_TOKEN_TIME = "tokenOriginTime";

  public static final String EXTRA_SCREEN_BACKGROUNDSTATETIMEOUTSEC = "backgroundStateTimeoutSec";

  public final static String EXTRA_CONFIG_PARAMS = "config_params";
  /**
   * Process-wide flag on whether a cloud connection has succeeded; it is static, so it outlives
   * any single manager object.
   */
  public static boolean sCloudConnectSuccess;
  /**
   * Set by init on construction. destroy clears it only while it still points at the manager being
   * destroyed, so an older manager cannot wipe out a newer one.
   */
  private static CloudConnectManager instance = null;
  /**
   * 上报启动失败广播
   */
  public static final String ACTION_LAUNCH_FAILED = ".action.cloud.launch.failed";
  private static final String TAG = "CloudConnectManager";
  public String mServerAddr;
  public int mServerPort;// port
  public int mUid; // user
  private Context applicationContext = null;
  Activity activity = null;
  private List<String> MMUIList = null;

  /**
   * Fixed at false, so any branch keyed on feedback post mode is off.
   */
  private static final boolean REMOTERENDER_FB_POST_MODE = false; //if apply feedback post mode
  /**
   * MIME strings for the raw H.264, raw H.265 and RTMP video transports that the remote display
   * can use.
   */
  private static final String REMOTE_DISPLAY_TRANSPORT_MIME_RAW_H264 =
      "video/avc";
  private static final String REMOTE_DISPLAY_TRANSPORT_MIME_RAW_H265 =
      "video/hevc";
  private static final String REMOTE_DISPLAY_TRANSPORT_MIME_RTMP = "video/rtmp";

  private static final String FUSED_PROVIDER = "fused";
  private static final String MM_APUI = "com.tencent.mm.plugin.gallery.ui.AlbumPreviewUI";
  private static final String JSON_KEY_ADDRESS = "address";
  private static final String JSON_KEY_DATA = "data";
  private static final String JSON_KEY_DATA1 = "data1";
  private static final String JSON_KEY_DATA2 = "data2";
  private static final String JSON_KEY_DATA4 = "data4";
  private static final String JSON_KEY_EXTRA_EMAIL = "android.intent.extra.EMAIL";
  private static final String JSON_KEY_EXTRA_TEXT = "android.intent.extra.TEXT";
  private static final String JSON_KEY_MIME_TYPE = "mimetype";
  private static final String JSON_KEY_MVALUES = "mValues";
  private static final String JSON_KEY_NAME = "name";
  private static final String JSON_KEY_PHONE = "phone";
  private static final String JSON_KEY_SMS_BODY = "sms_body";
  public String mRegionId;
  public String mCRid;
  public String mHomePackage;
  public int mRequestScreenOrientation;
  public String mToken;
  public String mTokenId;
  public long mTokenOriginTime;
  public String mDirId = null;
  public int mDisplayRotation = 0;
  public int mDisplayDensityDpi = 0;
  public int mWidth;
  public int mHeight;
  public boolean isDebug = false;
  public String cloudVipType;
  public int vipFlag;
  private AudioDecoder mAudioDecoder = null;
  private LocationMockTest mLocationMockTest = null;
  public boolean mVideoOverWebRTC = false;
  public boolean screenshot = false;
  public boolean recordVideo = false;
  private int mVideoOverWebRTCJitterBufferMaxDelayMs = 0;
  public boolean mWebRTCDirectVideo = false;


  public boolean mRemoteRender = false;
  private boolean mHasSession = false;
  private boolean mHasDestroyConnection;

  private CloudPhoneReleaseListener mReleaseCloudPhoneListener;

  /**
   * Sequence counter kept per manager and starting at zero.
   */
  int mSeq = 0;
  private ZMCAPlayerController.Session mSession = null;

  private boolean mHasRegisterNetReceiver;

  private long connectDiffTime;
  private long createSessionTime;
  private String errMsg;
  private String lastStatus;
  private long lastToastTime;
  private int lastType;
  private String launchMode;
  private int mNetworkFps;
  private boolean remoteNetProxy;
  private boolean reportSuccess;
  private UploadToken uploadToken;
  private SurfaceView mSurface;
  public KeyboardPopupWindow mGlobalLayoutProvider;
  public SharedPreferences mPrefs;

  private long mLastResumeTime = 0;
  private long mLastUpdateTime = 0;

  private int mCurDelay = 0;

  //statistic for Rx
  private long mTotalRxBytes = 0;
  private long mTotalRxUncompressedBytes = 0;
  private long mTotalRxTextureBytes = 0;
  private long mTotalRxBufferBytes = 0;
  private long mTotalRxVertexBytes = 0;
  private long mTotalRxSkiaBytes = 0;

  //statistic for Tx
  private long mTotalTxUncompressedBytes = 0;

  public int mBackgroundStateTimeoutSec = 0;

  ////////Soft input method
  private InputMethodManager mInputMethodManager;
  private int mLastImeHeight = 0;
  private ImeInput mImeInput;
  private Surface lastSurface;
  /**
   * Remote video decoders and encoders, plus frames cached for a decoder, each keyed by the
   * integer handle the session gives them.
   */
  private final Map<Integer, RemoteVideoDecoder> mRemoteVideoDecoderMap = new HashMap<>();
  private final Map<Integer, List<CachedVideoFrame>> mCachedVideoFramesMap = new HashMap<>();
  private final Map<Integer, RemoteVideoEncoder> mRemoteVideoEncoderMap = new HashMap<>();

  private String mLastRxSimpleClipData = null;

  private RawVideoDecoder mRawVideoDecoder = null;
  /**
   * 50 * (1 << 20) = 50 * 1,048,576 = 52,428,800 bytes, the size bound used for a remote document.
   */
  private static final long CONFIG_MAX_REMOTE_DOC_SIZE = 50 * (1 << 20); //50MB
  private static final String REMOTE_DOC_TEMP_DIR = "/docs/";
  private static final String RESULT_SUCCESS = "success";
  private static final String RESULT_FAIL = "fail";
  private static final String RESULT_CANCEL = "cancel";
  private boolean mEnableVideoDump = false;

  //statistic for Rx
  private float mLastRxPktLostRate = 0;
  private float mLastRxPktFecRec = 0;
  private long lastMMLoginTime;
  private int mLastRxRttMs = 0;
  private boolean mEnableRxPktStats = false;
  private boolean resumeStatus;

  public String launchActivityStatus = "default";
  boolean requestLocation = false;

  public interface TokenCallback {

    void onSuccess(String token);

    void onFailure(String rc);
  }

  private native String getRemoteDocsTempDir();

  private native void finishCurrentDocSession(ZMCAPlayerController.Session session, boolean succ,
      String desc, boolean canceled);

  private native void finishDocSessionLocked(ZMCAPlayerController.Session session, int sessionId,
      boolean succ, String desc, boolean canceled);

  private native String getUniqueFileNameLocked(String src, int cnt, int maxCnt);

  private native void deleteFilesInDirLocked(String strPath) throws IOException;

  private native Intent genSingleDocViewIntent(String path, String mime);

  private native void removeDocSessionLocked(int sessionId);

  private native void removeAllDocSessions();

  /**
   * One document the cloud side streams to the device for viewing. offset starts at 0 and marks
   * how far into the size bytes the stream has been written.
   */
  static class DocViewSession {

    public int id;
    public long size;
    public String name;
    public OutputStream stream;
    public String path;
    public long offset = 0;

    public DocViewSession(int sessionId, String name, long size, String path, OutputStream stream) {
      this.id = sessionId;
      this.name = name;
      this.size = size;
      this.path = path;
      this.stream = stream;
    }
  }

  /**
   * Open document-view sessions, keyed by the session id the remote side sends.
   */
  private final HashMap<Integer, DocViewSession> mSingleDocViewSessions =
      new HashMap<Integer, DocViewSession>();
  private boolean mRemoteDocDirInit = false;
  /**
   * -1 means no document-view session is current.
   */
  private int mCurrentDocViewSessionId = -1;

  private ProgressDialog mRemoteDocProgressDialog = null;
  private int mMaxRemoteDocProgress = 100;
  private int mRemoteDocProgress = 0;
  /**
   * Milliseconds between progress dialog refreshes, shared by the document and upload progress
   * runnables.
   */
  private static final int REMOTE_DOC_PROGRESS_UPDATE_INTERVAL = 200;

  private native ProgressDialog getRemoteDocProgressDialog();

  private List<String> mmUIList = new ArrayList<String>();

  private native void createMMUIList();

  private static final String WX_CLEAN_APP = "com.eg.cleanmaster";
  long lastBackPressTime = 0;

  private String logcatKey;

  /**
   * Self-rescheduling refresher for the document progress dialog. While mRemoteDocProgress is
   * below the maximum, it shows the dialog, sets the value and posts itself again 200 ms later.
   * Once the maximum is reached, it dismisses the dialog and stops posting. For example, with the
   * maximum at 100 and progress at 40, the dialog shows 40 and the runnable runs again; at 100 the
   * loop ends.
   */
  private Runnable mRemoteDocProgressR = new Runnable() {
    @Override
    public void run() {
      if (mRemoteDocProgress >= mMaxRemoteDocProgress) {
        getRemoteDocProgressDialog().dismiss();
      } else {
        getRemoteDocProgressDialog().show();
        getRemoteDocProgressDialog().setProgress(mRemoteDocProgress);
        mMainHandler.postDelayed(this, REMOTE_DOC_PROGRESS_UPDATE_INTERVAL);
      }
    }
  };

  ////////////////////////////////////////////////////////////
  //file uploading support
  private static final int PACKAGE_NOTIFICATION_ID = 1193046;
  /**
   * Lock object for code that touches the upload session map and ids.
   */
  private final Object mUploadFileLock = new Object();
  private final HashMap<Integer, UploadFileSession> mUploadFiles =
      new HashMap<Integer, UploadFileSession>();
  /**
   * Upload session ids are handed out from 1 upward.
   */
  private int mNextUploadFileSessionId = 1;
  /**
   * -1 means no upload session is current; sendChunks passes this value to the session with every
   * chunk.
   */
  private int mCurrentUploadFileSessionId = -1;
  private ProgressDialog mUploadFileProgressDialog = null;
  private int mUploadFileProgress = 0;
  private boolean onSessionConnected = false;
  private native ProgressDialog getUploadFileProgressDialog();

  /**
   * Same refresh loop as the document dialog, but the bound is the fixed value 100. It returns
   * first if the activity is gone or finishing; that also ends the loop, because nothing reposts
   * it.
   */
  private final Runnable mUploadFileProgressR = new Runnable() {
    @Override
    public void run() {
      if (activity == null || activity.isFinishing()) {
        return;
      }
      if (mUploadFileProgress >= 100) {
        getUploadFileProgressDialog().dismiss();
      } else {
        getUploadFileProgressDialog().show();
        getUploadFileProgressDialog().setProgress(mUploadFileProgress);
        mMainHandler.postDelayed(this, REMOTE_DOC_PROGRESS_UPDATE_INTERVAL);
      }
    }
  };

  /**
   * One local media file being pushed to the cloud side in chunks. It holds a read-only stream on
   * the file and the total length used to detect the end.
   */
  class UploadFileSession {

    final int sessionId;
    final MediaMeta media;
    final long fileLength;
    long lastPosition = 0;
    private ParcelFileDescriptor.AutoCloseInputStream inputStream;

    /**
     * Opens the file read-only at construction. If opening fails, the error is logged and
     * inputStream stays null; sendChunks then returns false at once instead of throwing.
     */
    UploadFileSession(int sid, MediaMeta m, long fl) {
      sessionId = sid;
      media = m;
      fileLength = fl;
      try {
        inputStream =
            new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.open(
                new File(m.getPath()),
                ParcelFileDescriptor.MODE_READ_ONLY));
      } catch (Exception e) {
        Log.e(TAG, "Create inputStream failed", e);
      }
    }

    /**
     * A single read may return fewer bytes than asked for, so this loops until len bytes are in
     * data or the stream reports end (-1). The returned count is below len only when the stream
     * ends first. For example, asking for 131072 with 50,000 bytes left returns 50,000. A len
     * larger than the buffer throws IllegalArgumentException before anything is read.
     */
    private int readFully(InputStream inputStream, byte[] data, int len) throws IOException {
      if (len > data.length) {
        throw new IllegalArgumentException(
            "invalid args: data.length=" + data.length + ", len=" + len);
      }
      int readLen = 0;
      int readedLen = 0;
      while (readedLen < len) {
        readLen = inputStream.read(data, readedLen, len - readedLen);
        if (readLen < 0) {
          break;
        }
        readedLen += readLen;
      }
      return readedLen;
    }

    /**
     * Sends one window of chunks and reports whether anything was sent. Reading starts at the
     * stream channel's current position, which advances with every read, so each call continues
     * where the last one stopped. startPosition is stored in lastPosition and only bounds how far
     * this window may run. It returns false when there is no stream or the file is already fully
     * read, and true after at least one chunk has gone out.
     */
    boolean sendChunks(long startPosition) throws IOException {
      lastPosition = startPosition;
      if (inputStream == null) {
        Log.e(TAG, "Invalid null inputStream: ");
        return false;
      }
      long skipLen;
      int eof;
      // Window example with startPosition 0 and a large file. The first chunk ends at 131072,
      // which is at most 262144, so the loop goes on. The second ends at 262144, still within the
      // bound, so it goes on. The third ends at 393216, past the bound, so the loop stops. That is
      // three chunks, 384 KiB, per call.
      do {
        // The chunk's file offset comes from the channel before reading, so the offset sent with
        // the data matches where those bytes sit in the file.
        final long currentFilePos = inputStream.getChannel().position();

        // Already at or past the recorded length, so there is nothing left to send in this window.
        if (currentFilePos >= fileLength) {
          return false;
        }

        // Chunks are 131072 bytes (128 KiB). A new array is made each pass, because a full chunk
        // is handed to the session as is rather than copied.
        final byte[] chunk = new byte[131072];
        final int readNum = readFully(inputStream, chunk, 131072);
        // End offset of this chunk; it drives both the end-of-file flag and the window bound.
        skipLen = currentFilePos + readNum;

        // eof becomes 1 when this chunk reaches the recorded file length. For a 200,000-byte file,
        // the first chunk ends at 131072 (eof 0) and the second ends at 200,000 (eof 1).
        eof = skipLen >= fileLength ? 1 : 0;
        // flag 2 is set on every chunk, flag 1 marks the last one
        final int flags = eof | 2;

        final byte[] readedBuffer;
        // A short final chunk is copied into an exact-size array, so the payload carries no unused
        // tail bytes.
        if (readNum != 131072) {
          readedBuffer = new byte[readNum];
          System.arraycopy(chunk, 0, readedBuffer, 0, readNum);
        } else {
          readedBuffer = chunk;
        }

        // Each chunk goes out tagged with the current upload session id, this file's id and the
        // chunk's starting offset in the file.
        mSession.sendUploadFileData(mCurrentUploadFileSessionId, sessionId, currentFilePos, flags,
            readedBuffer);
        // stop once more than 256KB past the start position have been sent
      } while (eof == 0 && skipLen <= 262144L + startPosition);
      return true;
    }
  }
  ///////////////////////////////////////////////////////////////


  private VideoDumper mVideoDumper = null;
  private GLFramebuffer mGLFramebuffer = null;

  @Override
  public native void onPrimaryClipChanged();

  /**
   * Remembers, per sensor, whether the remote side enabled it and at what delay and flags, so the
   * listener registration can follow the remote requests.
   */
  static class SensorState {

    Sensor sensor;
    boolean enabled;
    int delayUs;
    int flags;

    public SensorState(Sensor s, boolean e, int d, int f) {
      sensor = s;
      enabled = e;
      delayUs = d;
      flags = f;
    }
  }

  /**
   * One encoded video frame held back until a decoder can take it, with its key-frame and
   * end-of-stream markers and presentation time.
   */
  static class CachedVideoFrame {

    public boolean keyFrame;
    public boolean eos;
    public long presentationTimeUs;
    public byte[] data;

    public CachedVideoFrame(byte[] data, boolean keyFrame, boolean eos, long presentationTimeUs) {
      this.keyFrame = keyFrame;
      this.eos = eos;
      this.presentationTimeUs = presentationTimeUs;
      this.data = data;
    }
  }

  /**
   * Maps the wire value to a render mode. fromValue turns 1 into Blit and every other value into
   * none.
   */
  enum RemoteRenderMode {
    Blit(1),
    none(0);

    private final int value;

    RemoteRenderMode(int value) {
      this.value = value;
    }

    static RemoteRenderMode fromValue(int value) {
      if (value == 1) {
        return Blit;
      }
      return none;
    }
  }

  /**
   * Op codes the remote side sends for encoder handling: 1 Create, 2 Destroy, 3 Control, 4 Encode,
   * and anything else none. fromValue matches the literal numbers, not the value field, so a new
   * constant also needs a new case.
   */
  enum RemoteVideoEncoderOp {
    Create(1),
    Destroy(2),
    Control(3),
    Encode(4),
    none(0);

    private final int value;

    RemoteVideoEncoderOp(int value) {
      this.value = value;
    }

    static RemoteVideoEncoderOp fromValue(int value) {
      switch (value) {
        case 1:
          return Create;
        case 2:
          return Destroy;
        case 3:
          return Control;
        case 4:
          return Encode;
        default:
          return none;
      }
    }
  }

  /**
   * Decoder op codes 1 to 5 map to Create, Destroy, Control, Decode and VideoFrame; unknown values
   * become none. As with the encoder ops, fromValue uses literals, so a new op needs its own case.
   */
  enum RemoteVideoDecoderOp {
    Create(1),
    Destroy(2),
    Control(3),
    Decode(4),
    VideoFrame(5),
    none(0);

    private final int value;

    RemoteVideoDecoderOp(int value) {
      this.value = value;
    }

    static RemoteVideoDecoderOp fromValue(int value) {
      switch (value) {
        case 1:
          return Create;
        case 2:
          return Destroy;
        case 3:
          return Control;
        case 4:
          return Decode;
        case 5:
          return VideoFrame;
        default:
          return none;
      }
    }
  }

  private ClipboardManager mClipboardManager;
  private SensorManager mSensorManager;
  /**
   * Sensor state keyed by the integer sensor handle the session uses.
   */
  private HashMap<Integer, SensorState> mSensorsState = new HashMap<Integer, SensorState>();
  private List<Sensor> mSensorList;

  /**
   * Bound to the main looper, so every runnable posted here runs on the UI thread and may touch
   * dialogs and views.
   */
  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  /**
   * QoS poller that calls updateQos and then reposts itself every 1000 ms. It keeps running until
   * destroy removes all callbacks from the handler.
   */
  private final Runnable mR = new Runnable() {
    @Override
    public void run() {
      updateQos();
      mMainHandler.postDelayed(mR, 1000);
    }
  };

  /**
   * Reads the shared preferences once. mPrefs is assigned inside the same expression that reads
   * "pref_webrtc_direct_video", which defaults to true when unset. init runs last, so the services
   * and the static instance are set before the constructor returns.
   */
  public CloudConnectManager(Context appContext) {
    Log.d(TAG, "CloudConnectManager: constractor");
    applicationContext = appContext;
    mWebRTCDirectVideo =
        (mPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)).getBoolean(
            "pref_webrtc_direct_video", true);
    init(applicationContext);
  }

  private boolean mMockLocation = false;
  /**
   * Mock location loop: it sends the next generated location and reposts itself every second. If
   * mock mode is off or no generator exists yet, it returns without reposting, so the loop dies on
   * its own.
   */
  private final Runnable mMockLocationR = new Runnable() {
    @Override
    public void run() {
      Log.i(TAG, "mMockLocationR run, mMockLocation = " + mMockLocation + ", mLocationMockTest = "
          + mLocationMockTest);
      if (!mMockLocation || mLocationMockTest == null) {
        return;
      }

      Location l = mLocationMockTest.nextLocation();
      sendRemoteLocationEvent(l);

      mMainHandler.postDelayed(this, 1000);
    }
  };


  private native void updateStatistic();

  //Connection Listener
  public void setReleaseCloudPhoneListener(CloudPhoneReleaseListener listener) {
    mReleaseCloudPhoneListener = listener;
  }

  public interface CloudPhoneReleaseListener {

    public void onFinish();
  }

  /**
   * ---------session manager api----------
   */
  private native String resolveIpAddr(String host);

  private static native void _lambda$resolveIpAddr$20(String[] result, String host,
      ConditionVariable localConditionVariable);

  /*
   * Camera control
   */
  private CameraProxy mCameraProxy;
  private boolean applyPermissionIng = false;
  private boolean applyRecordPermissionIng = false;
  /**
   * Forwards camera output to the session. When no session exists, the data is dropped, but each
   * callback still returns true.
   */
  private final CameraProxy.MessageListener mMessageListener =
      new CameraProxy.MessageListener() {
        @Override
        public boolean onJpegPicture(int type, byte[] data) {

          if (mSession != null) {
            mSession.sendCameraEncodedData(type, data);
          }
          return true;
        }

        @Override
        public boolean onPreviewFrame(int width, boolean isBlackData, boolean iframe, byte[] data) {
          if (mSession != null) {
            mSession.sendCameraPreviewFrame(width, isBlackData, iframe, data);
          }
          return true;
        }

        @Override
        public boolean onAutoFocusResult(int id, int arg1, int arg2, int arg3) {
          if (mSession != null) {
            mSession.sendCameraEvent(id, arg1, arg2, arg3);
          }
          return true;
        }
      };

  /**
   * Decoder errors go to a method on this object, so error handling can reach the manager's state.
   */
  private final RawVideoDecoder.ErrorListener mVideoDecocerErrorHandler =
      this::_lambda$new$14$CloudConnectManager;

  boolean webRTCVideoUsed = false;

  /*
   * Sensors
   */
  private final SensorEventListener mSensorEventListener = new SensorEventListener() {
    // Every sensor reading goes straight to the remote side; accuracy changes are only logged.
    @Override
    public void onSensorChanged(SensorEvent event) {
      sendRemoteSensorEvent(event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
      Log.i(TAG, "onAccuracyChanged to " + accuracy + " on sensor:" + sensor.toString());
    }
  };

  /*
   * Location listener
   */
  final LocationListener mLocationListener = new LocationListener() {
    // In mock mode, only the first real fix is used: it seeds the generator and restarts the mock
    // loop. removeCallbacks runs before post so only one copy of the loop can be queued. Later
    // fixes are ignored while the generator exists. Outside mock mode, each fix is forwarded.
    @Override
    public void onLocationChanged(Location l) {
      Log.i(TAG, "mLocationListener onLocationChanged:" + l.toString());
      if (mMockLocation) {
        if (mLocationMockTest == null) {
          mLocationMockTest = new LocationMockTest(l);
          mMainHandler.removeCallbacks(mMockLocationR);
          mMainHandler.post(mMockLocationR);
        }
      } else {
        sendRemoteLocationEvent(l);
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
      LogUtil.info(TAG, "mLocationListener onProviderDisabled: " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
      LogUtil.info(TAG, "mLocationListener onProviderEnabled: " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      LogUtil.info(TAG, "mLocationListener onStatusChanged: " + provider + ", status = "
          + status + ", extras = " + extras);
    }
  };

  /*
   * Location
   */
  LocationManager mLocationManager;

  private native void register();

  /*
   * Audio
   */
  private AudioRecordEncoder mAudioRecordEncoder;
  /**
   * Microphone frames reach the session only while the encoder is set and a session exists. Bit 2
   * of flags becomes the boolean argument: flags 3 gives true, flags 1 gives false.
   */
  private final AudioRecordEncoder.FrameListener mAudioFrameListener =
      new AudioRecordEncoder.FrameListener() {
        @Override
        public void onNewAudioFrame(byte[] buf, int flags) {
          LogUtil.info(TAG, "onNewAudioFrame: flags = " + flags + ", buf.length = "
              + (buf != null ? buf.length : null));
          if (mAudioRecordEncoder == null) {
            Log.w(TAG, "audio recording disabled, ignore");
            return;
          }

          if (mSession != null) {
            mSession.sendAudioRecordFrame((flags & 2) != 0, buf);
          }
        }
      };

  /*
   * IME
   */
  private final ImeListener mImeListener = new ImeListener();

  /**
   * Turns local IME activity into remote IME events: type 1 for delete, type 2 for an editor
   * action and type 3 for committed text as code points.
   */
  private class ImeListener implements InputFilter, ImeInput.Callback {

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
      // Only the down press of DEL is forwarded, so one key press sends one delete. It returns
      // false in every case, so local key handling still runs.
      if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
        Log.v(TAG, "ImeListener: keyCode " + keyCode + ", event " + event);
        // event type 1: delete
        sendRemoteImeEvent(1, new int[]{500});
      }
      return false;
    }

    @Override
    public boolean onEditorAction(int actionId) {
      // Accepts action ids 0 to 254. Negative ids and 255 and above return false without sending
      // anything.
      if (actionId < 0 || actionId >= 0xFF) {
        return false;
      }

      Log.v(TAG, "ImeListener: editorAction " + actionId);
      // event type 2: editor action
      sendRemoteImeEvent(2, new int[]{actionId & 0xFF});
      return false;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
        int dend) {
      // An empty result returns "", which the InputFilter contract treats as replacing the typed
      // text with nothing.
      CharSequence text = getInputCharSequence(source, start, end, dest, dstart, dend);
      if (text.length() <= 0) {
        return "";
      }
      LogUtil.info(TAG, "filter: source " + source + ", text " + text + ", start " + start
          + ", end " + end + ", dest " + dest + ", dstart " + dstart + ", dend " + dend);

      // Walks by code point so surrogate pairs travel as one value. A two-char emoji such as
      // U+1F600 becomes the single code point 0x1F600, and i advances by 2.
      int[] codePoints = new int[0];
      for (int i = 0; i < text.length(); ) {
        int cp = Character.codePointAt(text, i);
        i += Character.charCount(cp);
        codePoints = appendCodePoint(codePoints, cp);
      }

      LogUtil.d(TAG, "ImeListener: filter: text\"" + text + "\", len " + (end - start)
          + ", codePoints " + Arrays.toString(codePoints));
      // event type 3: commit text
      sendRemoteImeEvent(3, codePoints);
      // null keeps the source text unchanged
      return null;
    }

    /**
     * Returns a new array one element longer with the code point placed last; the passed array is
     * left as it was.
     */
    int[] appendCodePoint(int[] a, int codePoint) {
      a = Arrays.copyOf(a, a.length + 1);
      a[a.length - 1] = codePoint;
      return a;
    }
  }

  /*
   * Network
   */
  private final NetworkChangeReceiver mNetworkChangeReceiver = new NetworkChangeReceiver();

  /**
   * Reacts to connectivity broadcasts. While the activity is alive, it toasts which network is in
   * use: mobile, wifi or none.
   */
  private class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // The active network is read fresh on each broadcast rather than taken from the intent.
      NetworkInfo activeNetworkInfo = ((ConnectivityManager) applicationContext.getSystemService(
          Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
      if (activity != null && !activity.isFinishing()) {
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
          int type = activeNetworkInfo.getType();
          if (type == ConnectivityManager.TYPE_MOBILE) {
            Toast.makeText(context, "\u6b63\u5728\u4f7f\u75282G/3G/4G\u7f51\u7edc",
                Toast.LENGTH_SHORT).show();
          } else if (type == ConnectivityManager.TYPE_WIFI) {
            Toast.makeText(context, "\u6b63\u5728\u4f7f\u7528wifi\u4e0a\u7f51",
                Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(context, "\u5f53\u524d\u65e0\u7f51\u7edc\u8fde\u63a5",
              Toast.LENGTH_SHORT).show();
        }
      }
      // The sticky broadcast that arrives right at registration is not forwarded, so registering
      // in onCreate does not make the session treat it as a network change.
      if (isInitialStickyBroadcast()) {
        return;
      }
      // destroy nulls the session, so a broadcast arriving afterwards does nothing.
      if (mSession != null) {
        mSession.onNetworkChanged();
      }
    }
  }

  private boolean pullNewTokening = false;
  private long lastPullNewTokenTime = 0;

  /**
   * ---------Remote Notification----------
   */
  @Override
  public native Object onPackageNotificationOp(String pkg, int id, int op, String[] params);

  /**
   * ---------Remote Copy----------
   */
  @Override
  public native Object onSimpleClipDataOp(String desc);

  /**
   * ---------Start activity for result----------
   */
  @Override
  public native Object onStartActivityForResult(int requestCode, int resultCode, String action,
      String data);

  /**
   * ---------Start activity----------
   */
  @Override
  public native Object onStartActivityUri(String cmd, String type, String action, String data);

  private String resultDir;

  public native void openAlbum();

  @Override
  public native Object onCameraOp(int cmd, int rid, String cameraParams);

  /**
   * ---------Audio on or off----------
   */
  @Override
  public native Object onAudioRecordOp(boolean enable);

  /**
   * ---------Audio device route control----------
   */
  @Override
  public native Object onAudioDeviceRoute(int route);

  @Override
  public native Object onAudioOutputConfigChanged(String configParam);

  /**
   * ---------Audio Frame from cloud----------
   */
  @Override
  public native Object onAudioFrame(byte[] bytes, boolean reset);

  @Override
  public native Object onSessionFrame(int type, int op, int args, long timerstamp);

  @Override
  public native Object onSessionFrame(int decoderHandle, int payloadType, byte[] bytesData);

  @Override
  public native Object onNotifyActivityLifecycle(int arg1, String arg2);

  final native void destroyConnection(int sessionId);

  final native void destroyConnection(int sessionId, String appname);

  private native void startLogcat(Context context);

  @Override
  public native void onKeyboardHeightChanged(int height, int orientation);

  @Override
  public native void onDisplayRotationChanged(int rotation);

  @Override
  public native Object onImeShowOp(int op, int configParam, int flags, int action);

  @Override
  public native Object onSessionConnected(int type, String deviceType);

  @Override
  public native Object onRemoteCameraPreviewOp(int op, int width, int height, long orientation,
      byte[] params);

  private native boolean applyPermission(Runnable onGranted, Runnable onDenied);

  private native boolean applyRecordPermission(Runnable onGranted, Runnable onDenied);

  private native void closeRawVideoDecoder(RawVideoDecoder decoder);

  private native AudioRecord createAudioRecord();

  /** Opens the session with the cloud phone through the player. */
  final void createSession() {
    // The creation time is stored before the session object exists, as the moment this session
    // began. mHasDestroyConnection is reset so a manager that was destroyed earlier counts as live
    // again.
    createSessionTime = System.currentTimeMillis();
    mSession = new ZMCAPlayerController.Session();
    mHasSession = true;
    mHasDestroyConnection = false;
  }

  private native char getAction(MotionEvent event);

  private native CharSequence getInputCharSequence(CharSequence source, int start, int end,
      CharSequence dest, int dstart, int dend);

  private native void getRemoteVideoCodecDimen(String params, Point size);

  private native String getRemoteVideoCodecMime(String params);

  private native int getSensorHandle(Sensor sensor);

  public static native boolean hasHardwareHevcDecoder();

  /** Takes the system services that the session's input, sensors and location go through. */
  private void init(Context context) {
    // These services are taken from the context passed in, which the constructor gives as the
    // application context, so they do not hold an activity.
    mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    instance = this;
  }

  private native void initAudioDecoder(String mime);

  final native void initConnection(int width, int height);

  private native boolean isSyncRemoteDecodeMode(String params);

  private native void _lambda$onNetworkError$11(String msg);

  private static native void _lambda$updateToken$22(TokenCallback callback);

  private native void showErrorMessage(String msg);

  private native void showToast(String msg);

  private native String statRemoteRenderMode(long bytes);

  private native void stopLogcat(String key);

  private native void stopLogcat(String key, int delay);

  private native void trimGLCaches();

  private native void updateQos();

  private native void updateToken(TokenCallback callback, String reason);

  public void attachActivity(Activity activity) {
    this.activity = activity;
  }

  /** Ends the session and lets go of what onCreate registered. */
  public void destroy() {
    // removeCallbacksAndMessages(null) stops the QoS, mock location and both progress loops at
    // once. The receiver is unregistered only when the flag says it was registered, because
    // unregistering a receiver that is not registered throws IllegalArgumentException. Nulling
    // mSession makes the camera, audio and network handlers drop their data from then on.
    Log.d(TAG, "destroy: mHasSession = " + mHasSession);
    mMainHandler.removeCallbacksAndMessages(null);
    if (mHasRegisterNetReceiver) {
      applicationContext.unregisterReceiver(mNetworkChangeReceiver);
      mHasRegisterNetReceiver = false;
    }
    mSession = null;
    mHasSession = false;
    mHasDestroyConnection = true;
    activity = null;
    if (instance == this) {
      instance = null;
    }
  }

  /** Takes the engine's address, the space and the session token of the launch. */
  public void initParams(Context context, LaunchParams params) {
    // A port of zero or less falls back to the default; for example, params.port 0 gives 10355.
    // The token's origin time is the moment of this call, not a value from the launch. WebRTC
    // video is on only when the launch asks for both video and WebRTC.
    Log.d(TAG, "initParams: " + params);
    mServerAddr = params.ip;
    mServerPort = params.port > 0 ? params.port : DEFAULT_SERVER_PORT;
    mUid = params.uid;
    mHomePackage = params.packageName;
    mToken = params.sessionToken;
    mTokenId = params.tokenId;
    mTokenOriginTime = System.currentTimeMillis();
    mRegionId = params.regionId;
    mDirId = params.dirId;
    mCRid = params.cloudRid;
    cloudVipType = params.vipType;
    vipFlag = params.launchMode;
    mVideoOverWebRTC = params.isVideo && params.isWebrtc;
  }

  private native void _lambda$new$13$CloudConnectManager();

  private native void _lambda$new$14$CloudConnectManager(Exception e);

  private native void _lambda$onAudioRecordOp$3$CloudConnectManager();

  private native void _lambda$onAudioRecordOp$4$CloudConnectManager();

  private native void _lambda$onCameraOp$5$CloudConnectManager(int cmd, int rid,
      String cameraParams);

  private native void _lambda$onCameraOp$6$CloudConnectManager();

  private native void _lambda$onImeShowOp$7$CloudConnectManager(int op, int configParam,
      int flags);

  private native void _lambda$onNetworkError$12$CloudConnectManager(String msg);

  private native void _lambda$onNotifyActivityLifecycle$9$CloudConnectManager(int arg1);

  private native void _lambda$onSessionConnected$0$CloudConnectManager();

  private native void _lambda$onSessionConnected$1$CloudConnectManager();

  private native void _lambda$onSessionConnected$2$CloudConnectManager();

  private native void _lambda$onStartActivityForResult$10$CloudConnectManager(int requestCode,
      Intent intent);

  private native void _lambda$onUploadFileSessionEndOp$8$CloudConnectManager();

  private native void _lambda$openAlbum$17$CloudConnectManager(int[] types, String[] paths,
      long[] sizes, String[] names);

  private native void _lambda$openAlbum$18$CloudConnectManager(int[] types, String[] paths,
      long[] sizes, String[] names);

  private native void _lambda$openAlbum$19$CloudConnectManager(ArrayList list);

  private native void _lambda$showErrorMessage$15$CloudConnectManager(DialogInterface dialog,
      int which);

  private native void _lambda$showToast$16$CloudConnectManager(String msg);

  private native void _lambda$startLogcat$24$CloudConnectManager(String key, String value);

  private native void _lambda$startLogcat$25$CloudConnectManager(String key, String value);

  private native void _lambda$startLogcat$26$CloudConnectManager(String key);

  private native void _lambda$startLogcat$27$CloudConnectManager(String key);

  private native void _lambda$startLogcat$28$CloudConnectManager(String key, String value);

  private native void _lambda$stopLogcat$29$CloudConnectManager();

  private native void _lambda$stopLogcat$30$CloudConnectManager(int delay);

  private native void _lambda$updateToken$21$CloudConnectManager(TokenCallback callback);

  private native void _lambda$updateToken$23$CloudConnectManager(TokenCallback callback);

  @Override
  public native Object onAppMessageReport(String pkg, String type, String message);

  /** Back leaves the cloud phone's screen. */
  public void onBackPress() {
    // The press time is stored even when there is no live activity to finish.
    lastBackPressTime = System.currentTimeMillis();
    if (activity != null && !activity.isFinishing()) {
      activity.finish();
    }
  }

  /** Starts the session and follows the network for it. */
  public void onCreate(Context context) {
    // The flag keeps a second onCreate from registering the receiver twice. A session is still
    // created on each call, and it replaces any earlier one.
    if (!mHasRegisterNetReceiver) {
      applicationContext.registerReceiver(mNetworkChangeReceiver,
          new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
      mHasRegisterNetReceiver = true;
    }
    createSession();
  }

  @Override
  public native Object onDisplayConfigChanged(int width, int height, String params, int rotation,
      ZMCAPlayerController.DisplayConfig config);

  @Override
  public native Object onEchoDelay(int delay, long timestamp);

  @Override
  public native Object onLocationUpdateOp(boolean enable, long interval);

  @Override
  public native Object onNetworkError(String msg);

  /**
   * resumeStatus is true between onResume and onPause; onResume also records when the screen last
   * came back.
   */
  public void onPause() {
    resumeStatus = false;
  }

  @Override
  public native Object onRemoteDocData(int sessionId, int flags, long offset, boolean eof,
      byte[] data);

  @Override
  public native Object onRemoteSingleDocViewSessionStartOp(int sessionId, int op, String name,
      long size, String mime);

  @Override
  public native Object onRemoteStorageMediaFileOp(String path, int op, byte[] data, int flags,
      long size);

  @Override
  public native Object onRemoteVideoDecoderOp(int handle, int op, int flags, long timestamp,
      byte[] data);

  @Override
  public native Object onRemoteVideoEncoderOp(int handle, int op, int flags, long timestamp,
      long duration, byte[] data);

  public void onResume() {
    resumeStatus = true;
    mLastResumeTime = System.currentTimeMillis();
  }

  @Override
  public native Object onRtcNetworkJitter(JSONObject stats);

  @Override
  public native Object onRtcStatsupdate(int state);

  @Override
  public native Object onRxPktStatsUpdate(int enable, int rttMs, int lostRate, int fecRec);

  @Override
  public native Object onSensorOp(int op, int handle, int delayUs, int flags);

  @Override
  public native Object onUploadFileAckOp(int sessionId, int fileId, long position, int flags,
      String desc);

  @Override
  public native Object onUploadFileSessionEndOp(int sessionId, int result, String desc);

  @Override
  public native Object onVideoAudioUrl(String videoUrl, String audioUrl);

  @Override
  public native Object onVideoFrame(byte[] data, boolean keyFrame, boolean eos, long timestamp,
      long recvTime, long decodeTime);

  public native void sendRemoteImeEvent(int type, int[] codePoints);

  public native void sendRemoteKeyEvent(int keyCode, int action);

  public native void sendRemoteLocationEvent(Location location);

  public native void sendRemoteMotionEvent(MotionEvent event);

  public native void sendRemoteSensorEvent(SensorEvent event);

  public native void setImeInput(ImeInput imeInput);

  /**
   * Registers this manager as the holder's callback, so the size and surface fields below follow
   * the view.
   */
  public void setSurface(SurfaceView surface) {
    mSurface = surface;
    surface.getHolder().addCallback(this);
  }

  /**
   * Width and height are taken only from surfaceChanged, which follows surfaceCreated, so they are
   * valid once the first change has arrived.
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    mWidth = width;
    mHeight = height;
    lastSurface = holder.getSurface();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    lastSurface = holder.getSurface();
  }

  /**
   * Drops the surface reference so a destroyed surface is never handed to rendering again.
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    lastSurface = null;
  }
}
