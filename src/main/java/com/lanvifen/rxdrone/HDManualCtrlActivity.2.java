package com.lanvifen.rxdrone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import butterknife.Bind;

import com.Util.FileUtil;
import com.Util.json.JSonManager;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.widget.AvcDecoder;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MyCountTimer;
import com.lanvifen.widget.MyProgressBar;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.media.IMediaController;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.stream.udp.IActionListener;
import com.task.IGpsListener;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    public static MainApplication mApplication;
    private boolean Recording1;
    private AvcEncoder avcCodec;
    private Bitmap bmp;
    @Bind(R.id.con_calibration)
    ImageButton calibration;
    @Bind(R.id.change_fix)
    Button change_fix;
    private UDPClientGPS clientGPS;
    @Bind(R.id.con_body)
    ImageButton con_body;
    @Bind(R.id.con_face)
    ImageButton con_face;
    @Bind(R.id.con_fix)
    ImageButton con_fix;
    @Bind(R.id.con_takevparam)
    TextView con_takevparam;
    @Bind(R.id.con_takevparam1)
    TextView con_takevparam1;
    private int degreeSelf;
    private MyProgressBar download_progress;
    private SharedPreferences.Editor editor;
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;
    private Handler hRecFlag;
    private Handler hRecTime;
    private boolean isFlagShow;
    private boolean isProjection;
    private boolean issave;
    // 视频解码
    private AvcDecoder mAvcDecoder;
    private Bitmap mBitmap;
    private float mHeightRatio;
    private Mat mMat;
    private Mat mMatGray;
    private BitmapFactory.Options mOptions;
    private Paint mPaint2;
    private RealtimeStream mRealtimeStream;
    private VideoRecord mRecordVideo;
    private RectView mRectView;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private VideoCapture mVideoCapture;
    private float mWidthRatio;
    private boolean online;
    private int recordStatus;
    @Bind(R.id.record_flag)
    ImageView record_flag;
    private int revstate; // 翻滚方向
    private boolean rightmode;
    private double rotationSpeed;
    private float scaleSelf;
    private Handler sendHandler;
    private SendResponse sendResponse; // 发送指令回调
    Song song;
    @Bind(R.id.hd_con_vga)
    ImageButton switchCamera;
    @Bind(R.id.tvRecTime)
    TextView tvRecTime;
    @Bind(R.id.hd_con_time)
    ImageView tv_time;
    @Bind(R.id.waitting)
    TextView waitting;
    private Handler workHandler;
    private boolean canRecord = true;
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";
    private int pictureWidth;
    private int pictureHeight;
    private int videoWidth;
    private int videoHeight;
    private int dataWidth;
    private int dataHeight;
    private boolean aWait;
    public int MAX_VID_DURATION;
    boolean selectedMusic;
    private boolean isKKDete;
    private int mCount;
    private int secondCount;
    private int detectMode;
    private final int face_model;
    private final int body_model;
    private final int plam_model;
    private boolean hasFix;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private boolean isManual;
    private boolean followFlag;
    private int languageMode;
    private boolean isIJKPlayerOpen;
    private int mCameraType;
    private boolean isRecordPrepared;
    private boolean recordSrcData;
    private boolean isCapturePrepared;
    float scaleWidth;
    float scaleWidthOld;
    private int filterNumber;
    private int splitNumber;
    private float videoScale;
    private float videoAngle;
    private int spotNumber;
    final long waitTime;
    final long awaitTime;
    private Runnable rcRunnable;
    Runnable holdRunnable;
    private Runnable thumRunnable;
    private boolean rotationSense;
    private boolean scaleSense;
    private Runnable xuanRunnable;
    boolean isRegistered;
    private Handler.Callback handlerCallback;
    private boolean clickButton;
    private boolean mDetectionHand; // 是否识别手势
    private boolean mDetectionFace;
    private boolean bFirstFrame_video;
    private boolean mRefreshData;
    // 视频解码相关
    int[] m_handleVideoCodec;
    int[] out_yuv420Size;
    int[] out_width;
    int[] out_heigh;
    byte[] out_yuv420;
    byte[] temp_yuv420;
    View.OnTouchListener onRectTouch;
    View.OnTouchListener viewTouch;
    private float downX;
    private float downY;
    private boolean resetRotaton;
    private boolean isCanTouch;
    private int point_num;
    private float pivotX; // 当前中心点
    private float pivotY;
    private float pivotoldX; // 触摸中心点
    private float pivotoldY;
    private String color;
    private String colorG;
    private ExecutorService faceBodyThreadExecutor;
    private String lastData;
    private List<GestureInfo> mGestureInfos;
    private List<Rect> mRects;
    private Rect mRect;
    private Rect palmRect;
    private boolean candete;
    private final LinkedBlockingQueue<byte[]> mH264List;
    private boolean decodecRunning;
    private boolean isTaking;
    private float stopParam;
    private int screenMianji;
    private boolean firstChoose;
    private boolean firstFollow;
    private int firstCenterW;
    boolean first_init;
    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    private boolean isAdjustResolution;
    boolean rtsSuccess;
    private final Handler mHandler;
    private boolean chooseFix;

    public HDManualCtrlActivity() {
        pictureWidth = MainApplication.PICTURE_WIDTH;
        pictureHeight = MainApplication.PICTURE_HEIGHT;
        videoWidth = 1280;
        videoHeight = 720;
        dataWidth = 1280;
        dataHeight = 720;
        aWait = false;
        MAX_VID_DURATION = 0;
        selectedMusic = false;
        isKKDete = true;
        mCount = 0;
        secondCount = 0;
        // detectMode starts at 2, the value of body_model.
        detectMode = 2;
        face_model = 1;
        body_model = 2;
        plam_model = 4;
        hasFix = false;
        protocol1 = new Protocol1();
        protocolHuiYuan = new ProtocolOfQuanzhi();
        isManual = true;
        followFlag = false;
        languageMode = 1;
        isIJKPlayerOpen = false;
        mCameraType = 1;
        isRecordPrepared = false;
        recordSrcData = false;
        isCapturePrepared = false;
        scaleWidth = 1.0F;
        scaleWidthOld = 1.0F;
        filterNumber = 0;
        splitNumber = 0;
        videoScale = 1.0F;
        videoAngle = 0.0F;
        spotNumber = 0;
        waitTime = 5000L;
        awaitTime = 500L;
        // Sends the stick channels to the drone every 20 ms
        rcRunnable = new Runnable() {
            @Override
            public void run() {
                SettingCmd topic = new SettingCmd();
                topic.setTopic("FLIGHT_CONTROL");
                topic.setOperation("PUT");
                // getDeviceDesc() and its protocol version must be non-null, because equals is
                // called on them directly. In this branch the stick values are copied into
                // protocolHuiYuan and its packet goes only to clientGPS; no FLIGHT_CONTROL topic
                // is sent.
                if ((MainApplication.isQuanzhi && MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("-1"))
                        || (MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2"))) {

                    protocolHuiYuan.setChannel1(protocol1.getChannel1());
                    protocolHuiYuan.setChannel2(protocol1.getChannel2());
                    protocolHuiYuan.setChannel3(protocol1.getChannel3());
                    protocolHuiYuan.setChannel4(protocol1.getChannel4());
                    BufChangeHex.toHex(protocolHuiYuan.packaging());
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocolHuiYuan.packaging());
                        clientGPS.setData(protocolHuiYuan.packaging());
                    }
                } else if (MainApplication.PROTOCOL_PLANE == 5) {
                    String put = BufChangeHex.toHex(protocol1.packageOf8());
                    topic.setParams("DRONE_DATA", put);
                    // The topic goes out over the UDP client only while both the TCP and UDP
                    // clients are connected. clientGPS is fed either way.
                    if (ClientManager.getClient().isConnected() && UDPClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(topic, sendResponse);
                    }
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packageOf8());
                        clientGPS.setData(protocol1.packageOf8());
                    } else {
                        startGpsUdp();
                    }

                } else {
                    String toString = BufChangeHex.toHex(protocol1.packaging());
                    topic.setParams("DRONE_DATA", toString);
                    if (ClientManager.getClient().isConnected() && UDPClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(topic, sendResponse);
                    }
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packaging());
                        clientGPS.setData(protocol1.packaging());
                    } else {
                        startGpsUdp();
                    }
                }
                // Removing before posting keeps a single pending copy, so starting the loop twice
                // does not double the 20 ms send rate.
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 20);
            }
        };
        holdRunnable = new Runnable() {
            @Override
            public void run() {
                protocol1.clearFlag1();
                protocol1.clearFlag2();
                protocolHuiYuan.clearFlag1();
                // The icon change is posted to mHandler so it runs on the thread that owns the
                // views.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        calibration.setImageResource(R.drawable.calibra_nomall);
                    }
                });
            }
        };
        //------------------手势控制------------------
        thumRunnable = new Runnable() {
            @Override
            public void run() {
                // The bitmap is taken out of the view before it is recycled, because drawing a
                // recycled bitmap throws.
                gesture_thum.setImageBitmap(null);
                gesture_thum.setVisibility(View.GONE);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    bmp = null;
                    System.gc();
                }
            }
        };
        rotationSense = true;
        scaleSense = false;
        // Spins and zooms the stream view until two full turns are done
        xuanRunnable = new Runnable() {
            @Override
            public void run() {

                if (rotationSense) {
                    degreeSelf += 2;
                    // degreeSelf is an int, so the compound assignment truncates 2 * rotationSpeed
                    // toward zero on every tick. With rotationSpeed 0.3 the extra 0.6 degree is
                    // lost each time and only the fixed 2 degrees count. With rotationSpeed 1.0
                    // the angle moves 4 degrees per 40 ms tick, so two full turns take 180 ticks,
                    // about 7.2 seconds.
                    degreeSelf += 2 * rotationSpeed;
                } else {
                    degreeSelf -= 2;
                    // The same truncation applies here: from -12 a step of 0.6 gives -12.6, which
                    // narrows back to -12.
                    degreeSelf -= 2 * rotationSpeed;
                }
                // The bounds are exclusive, so reaching exactly 720 or -720 ends the spin. That is
                // two full turns in either direction.
                if (-720 < degreeSelf && degreeSelf < 720) {
                    // scaleSelf bounces between the two limits in steps of 0.05. It turns round
                    // once it drops below 0.1 or rises above 1.3, so the view shrinks and grows
                    // repeatedly while it turns.
                    if (scaleSelf < 0.1) {
                        scaleSense = true;
                    } else if (scaleSelf > 1.3) {
                        scaleSense = false;
                    }
                    if (scaleSense) {
                        scaleSelf += .05;
                    } else {
                        scaleSelf -= .05;
                    }
                    setScaleOfIjk(scaleSelf);
                    mStreamView1.setRotation(degreeSelf);
                    videoAngle = degreeSelf;
                    mHandler.postDelayed(xuanRunnable, 40);
                } else if (degreeSelf >= 720) {
                    // Ending resets the view angle to 0 and the view scale to 1.0, but scaleSelf
                    // keeps its last value, so a later run continues the zoom from there.
                    mHandler.removeCallbacks(xuanRunnable);
                    degreeSelf = 0;
                    videoAngle = degreeSelf;
                    mStreamView1.setRotation(degreeSelf);
                    setScaleOfIjk(1.0F);
                } else if (degreeSelf <= -720) {
                    mHandler.removeCallbacks(xuanRunnable);
                    degreeSelf = 0;
                    videoAngle = degreeSelf;
                    mStreamView1.setRotation(degreeSelf);
                    setScaleOfIjk(1.0F);
                }
            }
        };
        isRegistered = false;
        handlerCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message == null) return false;
                switch (message.what) {
                    case 7:
                        init(true);
                        break;
                    case 8:
                        fun_switchCamera();
                        break;
                    case 9:
                        if (!ClientManager.getClient().isConnected()) break;
                        break;
                    case 10:
                        updateModeUI(257);
                        break;
                    case 11:
                        finish();
                        break;
                    case 19:
                        // Message 19 sets all four channels to -128 at once. Messages 20 to 23 and
                        // 36 set single channels to the same value.
                        protocol1.setChannel1((byte) -128);
                        protocol1.setChannel2((byte) -128);
                        protocol1.setChannel3((byte) -128);
                        protocol1.setChannel4((byte) -128);
                        break;
                    case 20:
                        protocol1.setChannel1((byte) -128);
                        break;
                    case 21:
                        protocol1.setChannel2((byte) -128);
                        break;
                    case 22:
                        protocol1.setChannel3((byte) -128);
                        break;
                    case 23:
                        protocol1.setChannel4((byte) -128);
                        break;
                    case 25:
                        if (mRecordVideo != null) {
                            mRecordVideo.close();
                            mRecordVideo = null;
                        }
                        break;
                    case 26:
                        openRTS(5);
                        break;
                    case 36:
                        protocol1.setChannel2((byte) -128);
                        break;
                    case 2562:
                        if (isProjection) {
                            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, sendResponse);
                            isProjection = false;

                            if (isPlaying()) {
                                return false;
                            }
                        }
                        break;
                    case 2564:
                        // A cyclic save is requested only while the device is recording.
                        if (recordStatus == 1) {
                            ClientManager.getClient().tryToSaveCycVideo(sendResponse);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        clickButton = false;
        mDetectionHand = false;
        mDetectionFace = false;
        bFirstFrame_video = true;
        mRefreshData = false;
        m_handleVideoCodec = new int[1];
        out_yuv420Size = new int[1];
        out_width = new int[1];
        out_heigh = new int[1];
        // 1280 * 720 * 3 / 2 = 1,382,400 bytes. That is one YUV 4:2:0 frame at 1280 by 720: the
        // luma plane plus two quarter-size chroma planes.
        out_yuv420 = new byte[1280 * 720 * 3 / 2];
        temp_yuv420 = new byte[1280 * 720 * 3 / 2];
        onRectTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                rectTouch(v, event);
                // Returning true consumes ACTION_DOWN, which Android requires before the later
                // move and up events reach this listener.
                return true;
            }
        };
        //-----------------放大缩小旋转------------
        viewTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                viewTouch(v, event);
                return true;
            }
        };
        downX = 0.0F;
        downY = 0.0F;
        resetRotaton = false;
        isCanTouch = false;
        point_num = 0;
        pivotX = 0.0F;
        pivotY = 0.0F;
        pivotoldX = 0.0F;
        pivotoldY = 0.0F;
        color = "";
        colorG = "R";
        // This is a fixed pool of two threads; further tasks wait in its queue.
        faceBodyThreadExecutor = Executors.newFixedThreadPool(2);
        lastData = "";
        mGestureInfos = new ArrayList<GestureInfo>();
        mRects = new ArrayList<Rect>();
        mRect = new Rect();
        palmRect = new Rect(0, 0, 0, 0);
        candete = true;
        // Capacity is 25. In onVideo a keyframe empties the queue and other frames empty it once
        // it holds more than 20, both before each add. So it holds at most 21 frames and add()
        // never reaches the limit where it would throw.
        mH264List = new LinkedBlockingQueue<byte[]>(25);
        decodecRunning = false;
        isTaking = false;
        stopParam = 0.0F;
        screenMianji = 800 * 1248 * 3 / 2;
        firstChoose = true;
        firstFollow = true;
        firstCenterW = 0;
        first_init = true;
        onNotifyListener = new OnNotifyListener() {

            @Override
            public void onNotify(NotifyInfo data) {
                String topic = data.getTopic();
                if (TextUtils.isEmpty(topic)) return;
                if (topic.equals("CTP_KEEP_ALIVE")) return;

                if (data.getErrorType() != 0) {
                    Dbug.e("HDManualCtrlActivityTAG", "NotifyInfo:" + data + ", error:" + Code.getCodeDescription(data.getErrorType()));
                    // An error while the state is still unknown moves it to not recording, so
                    // message 2560 can then start a recording.
                    if (recordStatus == 0) {
                        recordStatus = 2;
                    }
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }

                    Dbug.i("123456", "onNotify-OnNotifyListener: " + data.toString());

                    switch (data.getErrorType()) {
                        case 6:
                            if (data.getTopic().equals("CLOSE_FIX_RT_STREAM")) {
                                con_fix.setVisibility(View.GONE);
                                hasFix = false;
                            }
                            break;
                        case 15:
                            if (switchCamera != null && switchCamera.getVisibility() != View.GONE) {
                                syncRearCamera();
                            }
                            break;
                        case 16: //没有后视
                            if (switchCamera != null && switchCamera.getVisibility() != View.GONE) {
                                ToastUtils.show(R.string.no_rearCamera);
                                syncRearCamera();
                            }
                            Dbug.w("HDManualCtrlActivityTAG", "The device does not support rear camera");
                            break;
                        case 17:
                            closeRTS(10);
                            break;
                        default:
                            Dbug.w("HDManualCtrlActivityTAG", "topic=" + data.getTopic() + ", reason : " + Code.getCodeDescription(data.getErrorType()));
                            break;
                    }
                } else {
                    Dbug.e("HDManualCtrlActivityTAG", "topic=" + data);
                    if (clickButton && "FLIGHT_FLIP".equals(data.getTopic())) {
                        clickButton = false;
                        // clickButton is cleared first, so only the first FLIGHT_FLIP reply after
                        // a click updates revstate. Integer.valueOf throws NumberFormatException
                        // if "fsd" is not numeric.
                        String Direction = data.getParams() != null ? (String) data.getParams().get("fsd") : null;
                        if (Direction != null) {
                            revstate = Integer.valueOf(Direction);
                            exchangeRev();
                        }
                    }
                    Dbug.e("HDManualCtrlActivityTAG", "value=" + (data.getParams() != null ? (String) data.getParams().get("fsd") : null));

                    // The port starts at 2224 for the front stream. OPEN_PULL_RT_STREAM switches
                    // it to 2225 and falls through. All three OPEN_ cases leave the switch with
                    // break to set up the stream below, and every other topic returns.
                    int port = 2224;
                    switch (topic) {
                        case "PULL_APP_PHOTO":
                            takePhoto(null);
                            return;
                        case "PULL_APP_VIDEO":
                            takeVideo(null);
                            return;
                        case "OPEN_PULL_RT_STREAM":
                            port = 2225;
                            Dbug.i("123456", "onNotify-OPEN_REAR_RTS: ");
                        case "OPEN_FIX_RT_STREAM":
                            Dbug.i("123456", "onNotify-OPEN_FIX_RT_STREAM: ");
                            break;
                        case "OPEN_RT_STREAM":
                            break;
                        case "CLOSE_FIX_RT_STREAM":
                            Dbug.i("123456", "onNotify-CLOSE_FIX_RT_STREAM: ");
                            // CLOSE_FIX_RT_STREAM marks hasFix and then falls through to the
                            // shared close handling. An error reply to the same topic clears
                            // hasFix instead.
                            hasFix = true;
                        case "CLOSE_PULL_RT_STREAM":
                            Dbug.i("123456", "onNotify-CLOSE_PULL_RT_STREAM: ");
                        case "CLOSE_RT_STREAM":
                            Dbug.i("123456", "onNotify-CLOSE_RT_STREAM: " + data.toString());
                            if (data.getParams() != null) {
                                boolean closeRTS = "1".equals(data.getParams().get("status"));
                                Dbug.w("HDManualCtrlActivityTAG", "close rt stream result : " + closeRTS + ", isRTPlaying : " + isPlaying());
                                // A successful close during a resolution change ends the
                                // adjustment and reopens the stream at once.
                                if (closeRTS && isAdjustResolution) {
                                    isAdjustResolution = false;
                                    Dbug.e("HDManualCtrlActivityTAG", "openrts====");
                                    openRTS(2);
                                    return;
                                }
                            }
                            return;
                        case "VIDEO_CTRL":
                            if (data.getParams() == null) return;
                            String videoState = (String) data.getParams().get("status");
                            if (TextUtils.isEmpty(videoState)) return;
                            boolean isRecording_ = "1".equals(videoState);
                            // recordStatus 1 means the device is recording and 2 that it is not; 0
                            // is the initial unknown state.
                            if (isRecording_) {
                                recordStatus = 1;
                            } else {
                                recordStatus = 2;
                            }
                            //处理录像返回的文件目录信息
                            String filePathDir = (String) data.getParams().get("path");
                            Dbug.w("HDManualCtrlActivityTAG", "state=" + videoState + ", dir=" + filePathDir);
                            return;
                        case "VIDEO_FINISH":
                            if (data.getParams() == null) return;
                            String videoState1 = (String) data.getParams().get("status");
                            boolean isRecording = "1".equals(videoState1);
                            if (isRecording) {
                                recordStatus = 1;
                            } else {
                                recordStatus = 2;
                            }
                            //处理录像返回的文件信息
                            String videoDesc = (String) data.getParams().get("desc");
                            if (!TextUtils.isEmpty(videoDesc)) {
                                videoDesc = videoDesc.replaceAll("\\\\", "");
                                Dbug.w("HDManualCtrlActivityTAG", "-VIDEO_FINISH- desc = " + videoDesc);
                            }
                            return;
                        case "PHOTO_CTRL":
                            if (data.getParams() == null) return;
                            // downloadSuccess is set before the spotNumber check, so it is set
                            // even when the download is refused.
                            VideoCapture.downloadSuccess = true;

                            // At most two saves may run at once. spotNumber is raised and lowered
                            // by the save thread of message 83.
                            if (spotNumber >= 2) {
                                ToastUtils.show("Please wait for the download to complete");
                                return;
                            }
                            Dbug.i("123456", "-PHOTO_CTRL- photoDesc = " + data.toString());

                            String photoDesc = (String) data.getParams().get("desc");
                            // A download starts only when the device sent a desc and takePho is
                            // set. Message 2561 sets takePho.
                            if (!TextUtils.isEmpty(photoDesc) && takePho) {
                                photoDesc = photoDesc.replaceAll("\\\\", "");
                                Dbug.w("HDManualCtrlActivityTAG", "-PHOTO_CTRL- photoDesc = " + photoDesc);
                                final FileInfo info = JSonManager.parseFileInfo(photoDesc);
                                ToastUtils.show(R.string.wait);
                                download(info);
                                // With totalTimeD at 10, the bar shows ten steps of downloadSpeed
                                // ms each.
                                totalTimeD = 10;
                                showDownload();
                                Dbug.i("123456", "PHOTO_CTRL: " + info.toString());
                            }
                            return;
                        case "FORWARD_MEDIA_FILES_LIST":
                        case "BEHIND_MEDIA_FILES_LIST":
                            if (data.getParams() == null) {
                                Dbug.e("HDManualCtrlActivityTAG", "Param is null");
                                return;
                            }
                            String type = (String) data.getParams().get("type");
                            if ("0".equals(type)) return;
                            String path = (String) data.getParams().get("path");
                            if (TextUtils.isEmpty(path)) return;
                            int cameraType = AppUtils.getCameraType(path);
                            if (cameraType == mApplication.getDeviceSettingInfo().getCameraType()) {
                                String ip = (ClientManager.getClient().getAddress());
                                String url = AppUtils.formatUrl(ip, 8080, path);
                                Dbug.w("HDManualCtrlActivityTAG", "url=" + url);
                            }
                            return;
                        case "THUMBNAILS":
                            Dbug.e("HDManualCtrlActivityTAG", "topic->VIDEO_CONTENT_THUMBNAILS->create");
                            return;
                        case "VIDEO_CYC_SAVEFILE":
                            if (data.getParams() == null) return;
                            boolean result = "1".equals(data.getParams().get("status"));
                            Dbug.w("HDManualCtrlActivityTAG", "cyc save video : " + result);
                            return;
                        //处理录像回看实时状态信息
                        case "PULL_VIDEO_STATUS":
                            if (data.getParams() != null && workHandler != null) {
                                workHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean back = mApplication.getDeviceSettingInfo().isExistRearView();

                                        if (!back) {
                                            Dbug.w("HDManualCtrlActivityTAG", "is playing " + isPlaying() + ", mCameraType=" + mCameraType);
                                            if (isPlaying() && (mCameraType == 2)) {
                                                closeRTS(11);
                                                workHandler.sendEmptyMessageDelayed(26, 250);
                                            }
                                        }
                                        syncRearCamera();
                                    }
                                }, 100);
                            }
                            return;
                        default:
                            return;
                    }

                    // A realtime stream was opened: set up the stream and the players
                    Dbug.i("123456", "onNotify-OPEN_FRONT_RTS: " + data.toString());
                    // A repeated open reply is only logged, not ignored. The flag is cleared
                    // either way.
                    if (!isSentOpenRtsCmd) {
                        Dbug.w("123456", "Please don't do it again.");
                    }
                    isSentOpenRtsCmd = false;
                    Dbug.i("HDManualCtrlActivityTAG", "Open result:" + data);
                    if (data.getParams() == null) {
                        return;
                    }
                    viewInit();
                    int format_ = -1;
                    int h_open = 0;
                    int w_open = 0;
                    boolean isFrontCamera;
                    if (port == 2224) {
                        isFrontCamera = true;
                    } else {
                        isFrontCamera = false;
                    }

                    String rtsWidth = (String) data.getParams().get("w");
                    String rtsHeight = (String) data.getParams().get("h");
                    String format = (String) data.getParams().get("format");
                    // Width and height are taken only if they are all digits. Otherwise dataWidth
                    // and dataHeight keep their previous values (1280 by 720 at first), and w_open
                    // or h_open stay 0.
                    if (!TextUtils.isEmpty(rtsWidth) && TextUtils.isDigitsOnly(rtsWidth)) {
                        w_open = Integer.valueOf(rtsWidth);
                        dataWidth = w_open;
                        Dbug.i("123456", "onNotify-rtsWidth: " + w_open);
                    }

                    if (!TextUtils.isEmpty(rtsHeight) && TextUtils.isDigitsOnly(rtsHeight)) {
                        h_open = Integer.valueOf(rtsHeight);
                        dataHeight = h_open;
                        Dbug.i("123456", "onNotify-rtsHeight: " + h_open);
                    }
                    // The ratios map stream pixels to the screen; a 1920 pixel wide screen over a
                    // 1280 pixel stream gives 1.5.
                    mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0f);
                    mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0f);
                    mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);

                    if (!TextUtils.isEmpty(format) && TextUtils.isDigitsOnly(format)) {
                        format_ = Integer.valueOf(format);
                    }

                    int netMode = mApplication.getDeviceDesc().getNetMode();
                    // An existing stream is reused unless the net mode is 1 or no stream exists
                    // yet. Net mode 1 also switches to UDP handling.
                    if (netMode != 1 && mRealtimeStream != null) {
                        Dbug.i("123456", "createStream111: ");
                    } else {
                        if (netMode == 1) {
                            udpMode = true;
                        }
                        createStream(1, port);
                        Dbug.i("123456", "createStream000: ");
                    }
                    // The resolution is passed to the stream only for format 0. w_open and h_open
                    // can still be 0 if the reply left them out.
                    if (format_ == 0) {
                        mRealtimeStream.setResolution(w_open, h_open);
                    }
                    if (isFrontCamera) {
                        Dbug.i("HDManualCtrlActivityTAG", "前视 帧率：" + mApplication.getDeviceSettingInfo().getFrontRate());
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
                    } else {
                        Dbug.i("HDManualCtrlActivityTAG", "后视 帧率：" + mApplication.getDeviceSettingInfo().getRearRate());
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
                    }

                    Dbug.i("HDManualCtrlActivityTAG", "isFront" + isFrontCamera);

                    // The players start only after the stream exists and its frame and sample
                    // rates are set.
                    initPlayer1("tcp://127.0.0.1:6789");
                    initPlayer("tcp://127.0.0.1:6880");

                    checkCameraType();
                }
            }
        };
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (context == null || TextUtils.isEmpty(action)) return;
                switch (action) {
                    case "com.jieli.dv.running2_projection_status": {
                        boolean isOpen = intent.getBooleanExtra("projection_status", false);
                        if (isOpen != isProjection) {
                            isProjection = isOpen;
                        }
                        break;
                    }
                    case "com.jieli.dv.running2_emergency_video_state": {
                        int videoState = intent.getIntExtra("video_state", -1);
                        // Only an error code of -1 looks at video_state: 1 closes a playing stream
                        // and 3 reopens it after 300 ms. Any other error code also reopens after
                        // 300 ms.
                        if (intent.getIntExtra("error_code", -1) == -1) {
                            switch (videoState) {
                                case 1:
                                    if (isPlaying()) {
                                        Dbug.i("HDManualCtrlActivityTAG", "close...");
                                        closeRTS(12);
                                    }
                                    break;
                                case 3:
                                    if (workHandler != null) {
                                        workHandler.sendEmptyMessageDelayed(26, 300);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }
                        if (workHandler != null) {
                            workHandler.sendEmptyMessageDelayed(26, 300);
                        }
                        break;
                    }
                    case "time_finish":
                        takePhoto(null);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "gesture_take":
                        // Gesture commands closer together than 800 ms are ignored. Detection
                        // stays off (candete false) through the 3050 ms countdown, until
                        // time_finish turns it back on.
                        if (!AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            isTaking = true;
                            MyCountTimer myCountTimer = new MyCountTimer(getApplicationContext(), 3050, 1000, tv_time, "", true);
                            myCountTimer.start();
                        }
                        break;
                    case "gesture_takevideo":
                        // A video gesture also needs canRecord.
                        if (canRecord && !AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            isTaking = true;
                            MyCountTimer videoCountTimer = new MyCountTimer(getApplicationContext(), 3050, 1000, tv_time, "", false);
                            videoCountTimer.start();
                        }
                        break;
                    case "time_finish_video":
                        takeVideo(null);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "net_lost":
                        online = false;
                        net_lost();
                        break;
                    case "connect_timeout":
                        net_lost();
                        break;
                    case "init_sdp":
                        Dbug.i("123456", "openrts from service");
                        online = true;
                        // The second stream view is shown only in VR mode.
                        if (!isVr) {
                            mStreamView.setVisibility(View.GONE);
                        } else {
                            mStreamView.setVisibility(View.VISIBLE);
                        }
                        init(online);
                        initComm();
                        break;
                    case "stop_record":
                        if (isRecordPrepared) {
                            Dbug.e("HDManualCtrlActivityTAG", "takevideo stop");
                            ClientManager.getClient().tryToRecordVideo(false, sendResponse);
                            stopLocalRecording();
                        }
                        break;
                    case "com.jieli.dv.running2_format_sdcard":
                    default:
                        break;
                }
            }
        };
        isAdjustResolution = false;
        rtsSuccess = false;
        // Handler(Callback) binds to the looper of the thread that constructs the activity, which
        // is the main thread. So messages and runnables posted here may touch views.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message == null) return false;
                switch (message.what) {
                    case 7:
                        init(true);
                        break;
                    case 8:
                        fun_switchCamera();
                        break;
                    case 10:
                        updateModeUI(257);
                        break;
                    case 11:
                        finish();
                        break;
                    case 14:
                        closeRTS(9);
                        break;
                    case 17:
                        waitting.setVisibility(View.GONE);
                        break;
                    case 18:
                        waitting.setVisibility(View.VISIBLE);
                        break;
                    case 24:
                        colorG = "R";
                        initOpencvMode(detectMode);
                        if (online == true) {
                            mRectView.setVisibility(View.VISIBLE);
                        }
                        if (followFaceMode) {
                            con_face.setImageResource(R.drawable.bg_face_pre);
                            con_body.setImageResource(R.drawable.bg_body);
                        } else {
                            con_face.setImageResource(R.drawable.bg_face);
                            con_body.setImageResource(R.drawable.bg_body_pre);
                        }
                        break;
                    case 26:
                        // A pending close (message 14) is dropped so it cannot undo this reopen.
                        mHandler.removeMessages(14);
                        openRTS(5);
                        break;
                    case 27:
                        int apply_fly = message.arg1;
                        if (message.arg1 == 0) {
                            change_fix.setVisibility(View.GONE);
                        } else {
                            change_fix.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 28:
                        // A set aWait swallows one merge request and is then cleared.
                        if (!aWait) mergeLocationVideo(song);
                        else aWait = false;
                        break;
                    case 30: // ijk关闭后返回直播
                        // The reopen happens only when the player is not playing. The steps run in
                        // order: close, release the player, then open.
                        if (!isPlaying()) {
                            closeRTS(13);
                            releasePlayer();
                            openRTS(13);
                        }
                        break;
                    case 35:
                        protocol1.setChannel4((byte) -128);
                        isPanoramaA = true;
                        // The message re-sends itself every 1000 ms, and removing it first keeps
                        // one pending copy. Each run re-arms isPanoramaA, so onVideo captures
                        // another frame.
                        mHandler.removeMessages(35);
                        mHandler.sendEmptyMessageDelayed(35, 1000);
                        break;
                    case 83:
                        switch (message.arg1) {
                            case 1:
                                final String downloadPath = (String) message.obj;
                                VideoCapture.downloadSuccess = true;
                                Log.e("下载", " RESULT_SUCCESS");
                                // This runs off the main thread. It decodes the downloaded file,
                                // applies the same pan, angle and scale as the live view, saves at
                                // quality 99, and then deletes the download. spotNumber counts
                                // saves in progress.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        spotNumber++;
                                        String savePhotoName = AppUtils.getLocalPhotoName("dl");
                                        String localPhotoPath = AppUtils.getCameraPath() + File.separator + savePhotoName;

                                        final Bitmap raw = BitmapFactory.decodeFile(downloadPath);

                                        Bitmap sourceBitmap = null;
                                        // The front camera output uses the picture size from
                                        // MainApplication; the other camera uses a fixed 1280 by
                                        // 720.
                                        if (isFrontCamera) {
                                            sourceBitmap = BitmapUtil.adjustBitmapSizeByC(raw, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                        } else {
                                            sourceBitmap = BitmapUtil.adjustBitmapSizeByC(raw, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                        }

                                        boolean isSuccess = AppUtils.bitmapToFile(getApplicationContext(), sourceBitmap, localPhotoPath, savePhotoName, 99);
                                        // A successful save removes the files at savePathOfmpeg
                                        // and savePathOfMedia from disk and album, and clears both
                                        // paths.
                                        if (isSuccess) {
                                            if (savePathOfmpeg != null && !savePathOfmpeg.isEmpty() && !savePathOfmpeg.equals("")) {
                                                File fileMpegWithName = new File(savePathOfmpeg);
                                                if (fileMpegWithName.exists()) {
                                                    FileUtil.deleteFileWithPath(savePathOfmpeg);
                                                    FileUtil.deleteVideoInAlbum(HDManualCtrlActivity.this, savePathOfmpeg, false);
                                                    savePathOfmpeg = "";
                                                }
                                            }

                                            if (savePathOfMedia != null && !savePathOfMedia.isEmpty() && !savePathOfMedia.equals("")) {
                                                File fileMediaWithName = new File(savePathOfMedia);
                                                if (fileMediaWithName.exists()) {
                                                    FileUtil.deleteFileWithPath(savePathOfMedia);
                                                    FileUtil.deleteVideoInAlbum(HDManualCtrlActivity.this, savePathOfMedia, false);
                                                    savePathOfMedia = "";
                                                }
                                            }
                                        }

                                        spotNumber--;
                                        // After the first save the progress bar runs faster: 10
                                        // steps at 750 ms take 7.5 s, but at 200 ms they take only
                                        // 2 s.
                                        downloadSpeed = 200;
                                        File photoFile = new File(localPhotoPath);
                                        FileUtil.notifyUpdate(HDManualCtrlActivity.this, photoFile, "image/jpeg");

                                        FileUtil.deleteFileWithPath(downloadPath);

                                        // raw is null if decoding failed, hence the check before
                                        // recycling.
                                        if (raw != null && !raw.isRecycled()) {
                                            raw.recycle();
                                        }

                                        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                                            sourceBitmap.recycle();
                                        }
                                    }
                                }).start();
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2560:
                        if (MainApplication.getApplication().isSdcardExist()) {
                            // recordStatus 1 stops and 2 starts recording on the device. At the
                            // initial 0, before any VIDEO_CTRL or error notify, no device command
                            // is sent.
                            if (recordStatus == 1) {
                                ClientManager.getClient().tryToRecordVideo(false, sendResponse);
                            } else if (recordStatus == 2) {
                                ClientManager.getClient().tryToRecordVideo(true, sendResponse);
                            }
                        }

                        // The local recording toggles on isRecordPrepared independently of the
                        // device command, and only while the stream is playing.
                        if (isPlaying()) {
                            Dbug.e("aaaa", "takevideo 1");
                            if (isRecordPrepared) {
                                Dbug.e("HDManualCtrlActivityTAG", "takevideo stop");
                                stopLocalRecording();
                            } else {
                                Dbug.e("HDManualCtrlActivityTAG", "takevideo start");
                                startLocalRecording();
                            }
                        }
                        break;
                    case 2561:
                        takePho = true;
                        ToastUtils.show("Taking...");
                        // While playing, the device is asked for a photo, and isCapturePrepared
                        // makes onVideo save a frame locally as well. The break inside the if
                        // skips the failure toast.
                        if (isPlaying()) {
                            ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                                @Override
                                public void onResponse(Integer integer) {
                                    if (integer.intValue() != 1) {
                                        Dbug.i("123456", "tryToTakePhoto - failed");
                                    } else {
                                        Dbug.i("123456", "tryToTakePhoto - success :" + ClientManager.getClient().isConnected());
                                    }
                                }
                            });
                            Dbug.i("123456", "handleMessage: tryToTakePhoto");
                            isCapturePrepared = true;
                            initVideoC();
                            break;
                        }
                        // The failure toast is suppressed while a resolution change is in
                        // progress.
                        if (!isAdjustResolution) {
                            Dbug.i("HDManualCtrlActivityTAG", "error");
                            ToastUtils.show(R.string.take_photo_failed);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        chooseFix = false;
        i = 0;
        j = 0;
        isSentOpenRtsCmd = true;
        vPort = new int[]{6666, 6668};
        aPort = new int[]{1234, 1236};
        b_createSeocket = false;
        // Capacity is 500. add() on a full LinkedBlockingQueue throws IllegalStateException
        // instead of blocking, so the writer and scaler threads must drain it faster than onVideo
        // and mIActionListener fill it.
        mBufList = new LinkedBlockingQueue<>(500);
        type_video = -1;
        Recording = false;
        isNeedZoomImg = false;
        // Writes the buffered stream frames to the local recording
        runnable_save_video = new Runnable() {
            @Override
            public void run() {
                Recording = true;
                while (Recording) {
                    // Once recording has stopped, the rest of the queue is written out and the
                    // loop ends. If the recorder is already gone, the leftover frames are
                    // discarded instead. Message 25 then asks for the recorder to be closed, which
                    // is what handlerCallback does for that code.
                    if (!isRecordPrepared) {
                        while (!mBufList.isEmpty()) {
                            if (mRecordVideo == null) {
                                Recording = false;
                                mBufList.clear();
                                break;
                            }
                            if (mBufList.size() == 2) {
                                SystemClock.sleep(150);
                            }
                            if (!mRecordVideo.write(type_video, (byte[]) mBufList.poll())) {
                                Dbug.e("HDManualCtrlActivityTAG", "Write video failed11");
                            }
                        }
                        Recording = false;
                        workHandler.sendEmptyMessage(25);
                    } else {
                        Dbug.i("123456", "save_: ");
                        // While recording, frames are written in batches of 30, and only once at
                        // least 30 are queued. The loop counter hides the field i.
                        if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                            for (int i = 0; i < 30; i++) {
                                if (mRecordVideo != null) {
                                    Dbug.i("123456", "save_video: " + mBufList.size());
                                    if (!mRecordVideo.write(type_video, (byte[]) mBufList.poll())) {
                                        Dbug.e("HDManualCtrlActivityTAG", "Write video failed33");
                                    }
                                }
                            }
                        }
                    }
                    // With fewer than 30 frames queued the thread sleeps 450 ms per pass, which
                    // lets the next batch fill up.
                    if (mBufList.size() < 30) {
                        try {
                            SystemClock.sleep(450);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        };
        bitmapOptions = new BitmapFactory.Options();
        // Decodes buffered JPEG frames, rescales them and feeds them to the encoder
        runnable_scale_video = new Runnable() {
            @Override
            public void run() {
                Recording1 = true;
                mPaint2 = new Paint();
                mPaint2.setFilterBitmap(true);
                mPaint2.setDither(true);
                mPaint2.setAntiAlias(true);
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapOptions.inPurgeable = true;
                while (Recording1) {
                    // Both branches poll the same mBufList as runnable_save_video, so if both ran
                    // at once each frame would reach only one of them. While recording, this loop
                    // does not sleep between polls.
                    if (isRecordPrepared) {
                        if (!mBufList.isEmpty()) {
                            Dbug.i("tteesstt", "mBufList0:" + mBufList.size());
                            Mat rgbMat = new Mat();
                            byte[] data = (byte[]) mBufList.poll();
                            // Each JPEG frame is decoded and redrawn at videoWidth by videoHeight
                            // (1280 by 720 by default). It is then copied into a Mat for the
                            // encoder queue, and the bitmap is recycled right after the copy.
                            Bitmap bitmap = BitmapUtil.adjustPhotoRotationByC(BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions),
                                    videoWidth, videoHeight, 0, 0, -1, -1, 0, 1, mPaint2, false);
                            Utils.bitmapToMat(bitmap, rgbMat);
                            avcCodec.MATQueue.add(rgbMat);
                            bitmap.recycle();
                            System.gc();
                        }
                        continue;
                    }
                    // After recording stops, the rest of the queue is converted and the loop ends.
                    // The encoder is stopped at most once, because canStopAvcCodec is cleared
                    // before StopThread.
                    while (!mBufList.isEmpty()) {
                        Dbug.i("tteesstt", "mBufList1:" + mBufList.size());
                        Mat rgbMat = new Mat();
                        byte[] data = (byte[]) mBufList.poll();
                        Bitmap bitmap = BitmapUtil.adjustPhotoRotationByC(BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions),
                                videoWidth, videoHeight, 0, 0, -1, -1, 0, 1, mPaint2, false);
                        Utils.bitmapToMat(bitmap, rgbMat);
                        avcCodec.MATQueue.add(rgbMat);
                        bitmap.recycle();
                        System.gc();
                    }
                    Recording1 = false;
                    if (canStopAvcCodec) {
                        canStopAvcCodec = false;
                        avcCodec.StopThread();
                    }
                }
            }
        };
        mIActionListener = new IActionListener<StreamInfo>() {
            @Override
            public void onSuccess(StreamInfo result) {
                // Frames from this listener are buffered only while a recorder exists; errors are
                // ignored.
                if (result != null && mRecordVideo != null) {
                    mBufList.add(result.getData());
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        };
        mFirst = true;
        lastFrame = -1L;
        udpMode = false;
        realtimePlayerListener = new OnRealTimeListener() {
            @Override
            public void onVideo(int type, int channel, byte[] data, long sequence, long timestamp) {

                if (isPanoramaA) {
                    // Only a frame for which checkFrameType returns 41377 is captured, or any
                    // frame while the stream is JPEG.
                    if ((AppUtils.checkFrameType(data) == 41377) || MainApplication.getApplication().getJPEG()) {

                        if (MainApplication.getApplication().getJPEG()) {

                        }
                        // The frame is copied because the capture runs on a new thread after
                        // onVideo has returned. The copy keeps it independent of whatever the
                        // caller does with data afterwards.
                        final byte[] arr = new byte[data.length];
                        System.arraycopy(data, 0, arr, 0, data.length);
                        // Clearing isPanoramaA here means only the first matching frame after
                        // arming is captured. Message 35 re-arms it every second.
                        isPanoramaA = false;

                        protocol1.setChannel4((byte) -1);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mVideoCapture != null) {
                                    mVideoCapture.capture(arr, true);
                                } else {
                                    ToastUtils.show(R.string.error);
                                }
                            }
                        }).start();
                    }
                }

                // In rotate mode the view gets the angle and no pan. Otherwise the angle is 0 and
                // the pan is the negated touch centre scaled by 2/3, so pivotoldX 90 becomes -60.
                if (isRotate) {
                    mStreamView1.setRS(videoAngle, videoScale, 0, 0);
                } else {
                    mStreamView1.setRS(0, videoScale, -pivotoldX * 2 / 3f, -pivotoldY * 2 / 3f);
                }
                Dbug.i("12345", "onVideo: " + data.length);
                // mFirst is cleared before decoding, so the screen ratios and OpenCV buffers are
                // sized from the first JPEG frame only.
                if (mFirst && MainApplication.getApplication().getJPEG()) {
                    mFirst = false;
                    mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                    if (mBitmap == null) return;
                    final int width = mBitmap.getWidth();
                    final int height = mBitmap.getHeight();

                    mWidthRatio = MainApplication.screenWidth / (width + 0.0f);
                    mHeightRatio = MainApplication.screenHeight / (height + 0.0f);
                    mMat = new Mat(height, width, CvType.CV_8UC4);
                    mMatGray = new Mat(height, width, CvType.CV_8UC1);
                }

                if (mDetectionHand || mDetectionFace) {
                    if (MainApplication.getApplication().getJPEG()) {
                        mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
                    } else {
                        if (AppUtils.checkFrameType(data) == 41377) {
                            mH264List.clear();
                            if (MainApplication.useMediacodec) {
                                // The first keyframe is queued before startMediaCodec, so the
                                // codec has input as soon as it starts. Later keyframes call
                                // clearFrameList before being added, so each keyframe begins a
                                // fresh run of frames.
                                if (bFirstFrame_video) {
                                    bFirstFrame_video = false;
                                    try {
                                        mAvcDecoder.addFrame(data);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    mAvcDecoder.startMediaCodec();
                                } else {
                                    mAvcDecoder.clearFrameList();
                                    try {
                                        mAvcDecoder.addFrame(data);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else {
                            if (mH264List.size() > 20) {
                                mH264List.clear();
                            }
                            if (MainApplication.useMediacodec) {
                                // Delta frames reach the decoder only after the first keyframe has
                                // started MediaCodec, so the decoder is never fed a delta frame
                                // before a keyframe.
                                if (!bFirstFrame_video) {
                                    try {
                                        mAvcDecoder.addFrame(data);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        if (!MainApplication.useMediacodec) {
                            mH264List.add(data);
                        }
                    }
                }

                if (isRecordPrepared) {
                    type_video = type;
                    // Frames are buffered for the recording only when recordSrcData is set.
                    // type_video is still updated on every frame, so the writer labels buffered
                    // frames with the latest type.
                    if (recordSrcData) {
                        if (isNeedZoomImg) {
                            StreamInfo mInfo = new StreamInfo();
                            mInfo.setData(data);
                            mInfo.setType(2);
                            addZoomData(mInfo);
                        } else {
                            mBufList.add(data);
                        }
                    }
                }

                if (isCapturePrepared) { //大图
                    if (MainApplication.getApplication().getJPEG()) {
                        // Only the JPEG path clears isCapturePrepared in this method. On the H.264
                        // path, each frame that arrives while the flag is set and isFix is false
                        // goes to mVideoCapture.
                        isCapturePrepared = false;
                        final byte[] arr = new byte[data.length];
                        System.arraycopy(data, 0, arr, 0, data.length);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                savePictureJPEG(arr);
                            }
                        }).start();
                    } else {
                        if (!isFix) {
                            final byte[] arr = new byte[data.length];
                            System.arraycopy(data, 0, arr, 0, data.length);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mVideoCapture != null) {
                                        mVideoCapture.capture(arr, true);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }

            @Override
            public void onAudio(int t, int channel, byte[] data, long sequence, long timestamp) {
                if (mRecordVideo != null) {
                    // Audio is written only while a recording is prepared and the recorder exists.
                    if (isRecordPrepared) {
                        if (!mRecordVideo.write(t, data)) {
                            Dbug.e("HDManualCtrlActivityTAG", "Write audio failed");
                        }
                    }
                }
            }

            @Override
            public void onStateChanged(int state) {

                Dbug.e("HDManualCtrlActivityTAG", "onStateChanged:state=" + state);

                // Player state 5 ends any local recording.
                if (state == 5) {
                    stopLocalRecording();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Errors while paused are ignored. In UDP mode the stream is reopened after 100
                // ms, and removing message 26 first merges a burst of errors into one reopen.
                if (!isOnPause) {
                    if (code == 0) {
                        ToastUtils.show("Player has a error, message : " + message);
                    }
                    if (udpMode && mHandler != null) {
                        mHandler.removeMessages(26);
                        mHandler.sendEmptyMessageDelayed(26, 100);
                    }
                }
            }
        };
        // 1280 by 720 gives 921,600 bytes for Y and 230,400 bytes each for U and V, the plane
        // sizes of one YUV 4:2:0 frame.
        w_h = 1280 * 720;
        pY = new byte[w_h];
        pU = new byte[w_h / 4];
        pV = new byte[w_h / 4];
        canStopAvcCodec = false;
        frameRateTime = 40;
        frameTotalEnd = 0;
        frameTotalSave = 0;
        downTIme = 0;
        totalTimeD = 10;
        downloadSpeed = 750;
        downloadRunnable = new Runnable() {
            @Override
            public void run() {
                downTIme++;
                // At totalTimeD the bar hides and the thumbnail is cleared. Removing thumRunnable
                // first keeps it from running twice.
                if (downTIme >= totalTimeD) {
                    mHandler.removeCallbacks(downloadRunnable);
                    download_progress.setVisibility(View.GONE);
                    ToastUtils.show(R.string.savesuccess);
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.post(thumRunnable);
                } else {
                    download_progress.setProgress(downTIme);
                    mHandler.postDelayed(downloadRunnable, downloadSpeed);
                }
            }
        };
        iMediaController = new IMediaController() {
            @Override
            public void hide() {

            }

            @Override
            public boolean isShowing() {
                // isShowing always reports true, and the other methods do nothing.
                return true;
            }

            @Override
            public void setAnchorView(View view) {

            }

            @Override
            public void setEnabled(boolean enabled) {
                Dbug.i("HDManualCtrlActivityTAG", "setEnabled : " + enabled);
                if (enabled && mHandler != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Without VR, mStreamView and its render view are hidden and
                            // mStreamView1 gets aspect ratio 3. With VR both views are shown and
                            // mStreamView1 uses aspect ratio 0.
                            if (!isVr) {
                                mStreamView1.setAspectRatio(3);
                                mStreamView.setVisibility(View.GONE);
                                mStreamView.getRenderView().getView().setVisibility(View.GONE);
                            } else {
                                mStreamView1.setAspectRatio(0);
                                mStreamView.setVisibility(View.VISIBLE);
                                mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
                            }
                            mStreamView.setAspectRatio(0);
                            mStreamView1.invalidate();
                            mStreamView.invalidate();
                        }
                    }, 100);
                }
            }

            @Override
            public void setMediaPlayer(MediaController.MediaPlayerControl player) {

            }

            @Override
            public void show(int timeout) {

            }

            @Override
            public void show() {

            }

            @Override
            public void showOnce(View view) {

            }
        };
        rudderLessX = 0.0F;
        rudderLessY = 0.0F;
        recTimeThread = new Runnable() {
            @Override
            public void run() {
                String hms = Common.intToTime(secondCount++);
                // frameRateTime is 40 ms per frame, which is 25 frames a second. secondCount is
                // incremented after the text is taken, so the first tick shows zero seconds while
                // frameTotalEnd becomes 25. After 10 ticks it is 250.
                frameTotalEnd = secondCount * 1000 / frameRateTime;
                tvRecTime.setText(hms);
                con_takevparam.setText(hms);
                con_takevparam1.setText(hms);
                hRecTime.postDelayed(recTimeThread, 1000);
            }
        };
        // Blinks the recording indicator
        recFlagThread = new Runnable() {
            @Override
            public void run() {
                // Toggling every 300 ms makes the indicator blink with a 600 ms period.
                if (isFlagShow) {
                    record_flag.setBackgroundResource(0);
                } else {
                    record_flag.setBackgroundResource(R.mipmap.time_stamp);
                }
                isFlagShow = !isFlagShow;
                hRecFlag.postDelayed(recFlagThread, 300);
            }
        };
        isOnPause = false;
        isVr = false;
        followFaceMode = false;
        palmVideo = false;
        followPalm = false;
        isVga = false;
        isRev = true;
        menuShow = false;
        canLand = false;
        flyMode = true;
        isFrontCamera = true;
        isFix = false;
        isRoker = false;
        isRecording = false;
        isTakeVideo = false;
        speed = 1;
        isSpeed = 1;
        trim1CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                // Positions are saved only when issave is set, and commit writes synchronously on
                // the calling thread. In rightmode the two controls swap trim1 and trim2, both in
                // the saved keys and in the packets.
                if (issave) {
                    if (rightmode) {
                        editor.putInt("trim2", pos);
                    } else {
                        editor.putInt("trim1", pos);
                    }
                    editor.commit();
                }
                if (rightmode) {
                    protocol1.setTrim2(pos);
                    protocolHuiYuan.setTrim2(pos);
                } else {
                    protocol1.setTrim1(pos);
                    protocolHuiYuan.setTrim1(pos);
                }
            }
        };
        trim2CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    if (rightmode) {
                        editor.putInt("trim1", pos);
                    } else {
                        editor.putInt("trim2", pos);
                    }
                    editor.commit();
                }
                if (rightmode) {
                    protocol1.setTrim1(pos);
                    protocolHuiYuan.setTrim1(pos);
                } else {
                    protocol1.setTrim2(pos);
                    protocolHuiYuan.setTrim2(pos);
                }
            }
        };
        trim3CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    editor.putInt("trim4", pos);
                    editor.commit();
                }
                protocol1.setTrim4(pos);
                protocolHuiYuan.setTrim4(pos);
            }
        };
        trim4CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                if (issave) {
                    editor.putInt("trim4", pos);
                    editor.commit();
                }
                protocol1.setTrim4(pos);
                protocolHuiYuan.setTrim4(pos);
            }
        };
        lost_net = false;
        KEY_SERVICE_CMD = "service_command";
        selectedList = new ArrayList<>();
        isPanorama = false;
        isPanoramaA = false;
        panoN = 0;
        isRotate = false;
        isFilter = false;
        isHided = false;
        isMVMode = false;
        isShowPtz = false;
        isShowPop = false;
        firstRotate = true;
        takePho = true;
        // Handles photo and video keys of the remote controller
        iGpsListener = new IGpsListener() {
            @Override
            public void onGpsResult(byte[] buf) {
                Dbug.i("遥控信号", BufChangeHex.toHex(buf));
                // When the first byte is 90, the key is read from index 4, so such buffers must be
                // at least 5 bytes long. Key 2 only starts a recording and key 4 only stops one,
                // so a press never toggles the wrong way.
                if (buf[0] == 90) {
                    if (buf[4] == 1) {
                        takePhoto(null);
                    } else if (buf[4] == 2) {
                        if (!isRecordPrepared) {
                            takeVideo(null);
                        }
                    } else if (buf[4] == 4 && isRecordPrepared) {
                        takeVideo(null);
                    }
                }
                if (buf[0] == 102) {
                    // When the first byte is 102, the key is read from index 2. Here key 2 toggles
                    // recording through takeVideo in either direction.
                    if (buf[2] == 1) {
                        takePhoto(null);
                    } else if (buf[2] == 2) {
                        takeVideo(null);
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        };
    }
}
