/*
 * Runs a full-screen drone control screen: it asks the device for a realtime video stream, plays
 * it in two player views, and, once rcRunnable is started, packs the stick, trim and mode state
 * held in protocol1 or protocolHuiYuan into a control frame every 20 ms. Frames from
 * realtimePlayerListener go to the H.264 decoders, whose YUV output feeds face, body and palm
 * detection that steers the drone and triggers captures, and also to the photo, panorama and local
 * recording paths. onCreate starts the worker thread and decoder; onResume makes the handlers and
 * calls initComm, whose preview mode posts message 26 to openRTS; onPause closes the stream.
 */
package com.lanvifen.rxdrone;

import android.content.BroadcastReceiver;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ZoomImageThread;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.dialog.WaitingDialog;
import com.lanvifen.widget.AvcDecoder;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.MyProgressBar;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.TranRockerBgView;
import com.lanvifen.widget.VerticalSeekBar;
import com.lanvifen.widget.media.IMediaController;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.stream.udp.IActionListener;
import com.kyleduo.switchbutton.SwitchButton;
import com.opencvstitcher.OpencvStitcher;
import com.task.IGpsListener;
import com.task.MediaTask;
import com.task.UDPClientGPS;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import org.opencv.core.Mat;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.MediaController;
import com.Util.FileUtil;
import com.Util.json.JSonManager;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.lanvifen.widget.MyCountTimer;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.utils.Code;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import butterknife.ButterKnife;
import com.lanvifen.widget.RenderImageThread;
import com.opencv.openCVJni;
import com.utility.MatUtil;
import com.utility.WF_VCodec;
import org.opencv.imgproc.Imgproc;
import android.content.IntentFilter;
import android.support.v4.util.ArrayMap;
import android.widget.CompoundButton;
import com.Util.SoundPoolUtil;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import com.lanvifen.bean.DeviceSettingInfo;
import com.lanvifen.widget.media.VideoTextureRenderer;
import com.libyuv.util.YuvUtil;
import com.task.OnVideoCaptureListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import android.net.Uri;
import com.fh.listener.RudderListener;
import com.fh.util.MsgCallback;
import com.lanvifen.bean.DeviceDesc;
import com.task.OnRecordStateListener;
import com.daldanex.utils.MusicControlUtils;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import android.content.res.Configuration;
import butterknife.OnClick;
import com.fh.util.ActivtyUtil;
import com.daldanex.activity.AlbumListActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import com.lanvifen.dialog.DeleteDialog;
import com.lanvifen.dialog.MasterHelpDialog;
import com.lanvifen.dialog.SureDialog;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import android.app.Activity;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import com.fh.util.TimeFormate;
import com.lanvifen.service.hdservice.CommunicationService;
import com.daldanex.activity.MusicLibraryActivity;
import io.microshow.rxffmpeg.VideoUitls;
import java.util.Locale;
import android.os.CountDownTimer;
import android.view.Gravity;
import com.fh.hdutil.PathUtil;
import com.lanvifen.bean.MediaTaskInfo;
import com.lanvifen.dialog.RenderDialog;
import com.daldanex.utils.DateUtil;

/**
 * 高清手动模式控制
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    private static final String TAG = "HDManualCtrlActivityTAG";

    /**
     * Bounds for the zoom that setScaleOfIjk applies to the main stream view; a pinch, seek bar or
     * spin that asks for more or less is clamped to these, so 6.0 becomes 5.0 and 0.1 becomes 0.2.
     */
    public static final float SCALE_MAX = 5.0f;
    private static final float SCALE_MIN = 0.2f;
    /**
     * This field is static, so all instances share one value. It stays reachable after any single
     * activity instance is destroyed.
     */
    //************* 变量区 ************//
    public static MainApplication mApplication;

    /**
     * When true, the onStop callback of a VideoRecord recording also passes the finished file to
     * videoChangeResolutionRatio.
     */
    private boolean to1080P = false;
    // 编码
    private AvcEncoder avcCodec;

    // 高清的一堆变量
    private boolean mDetectionHand, mDetectionFace;
    /**
     * secondCount is the elapsed recording time in seconds that recTimeThread shows and
     * hideVideoUI resets to zero.
     */
    private int mCount, secondCount;
    /**
     * Cleared while a music merge or resolution change runs in VideoManager and set again in its
     * callbacks; the gesture video trigger and the music delete button check it.
     */
    private boolean canRecord = true;//是否允许录制
    /**
     * Path of the last photo saved on the phone; when the device's full-size copy arrives (message
     * 83) and saves, this file and its album entry are deleted and the path cleared.
     */
    private String savePathOfmpeg = "";
    /**
     * Set by VideoCapture.onCompleted to the file it wrote; deleted in the same way as
     * savePathOfmpeg once the downloaded photo is saved.
     */
    private String savePathOfMedia = "";
    private boolean isKKDete;
    /**
     * detectMode is the model passed to initOpencvMode, 1 after the face button and 2 after the
     * body button; filterNumber and splitNumber come from RenderDialog; spotNumber counts
     * downloaded photos still being processed, and PHOTO_CTRL refuses new downloads while it is 2
     * or more.
     */
    private int detectMode, splitNumber,filterNumber,spotNumber;
    private final int face_model, body_model, plam_model;
    /**
     * Set true when a CLOSE_FIX_RT_STREAM notice arrives and false when that topic comes back with
     * error 6, which also hides the FIX button.
     */
    private boolean hasFix;
    //遥控协议
    private Protocol1 protocol1;
    /**
     * Second frame format. rcRunnable copies protocol1's four channels into it and sends its
     * packet when isQuanzhi is set with protocol version "-1", or when the version is "2";
     * sendControlCmd uses it whenever isQuanzhi is set.
     */
    private ProtocolOfQuanzhi protocolHuiYuan;
    /**
     * isManual is true while manualView feeds the channels and false after setZhongli hands
     * control to motionView; the motion callback only writes channels while followFlag is false.
     */
    private boolean isManual, followFlag;
    /**
     * Cleared when an OPEN stream notice is handled; a notice seen while it is already false only
     * logs a warning, and the stream is still set up.
     */
    private boolean isSentOpenRtsCmd;//是否发送了开启码流的命令

    /**
     * Created on the first panorama frame in saveMergePicture and reused for later panoramas.
     */
    private OpencvStitcher opencvStitcher;
    /**
     * 0 selects Chinese and any other value English when getEditor calls changeAppLanguage.
     */
    private int languageMode;
    /**
     * Set after an init call begins native profiling; deinitPlayer, deinitPlayer1 and endIJK end
     * profiling only while it is set, so each end follows a begin.
     */
    private boolean isIJKPlayerOpen;
    /**
     * Camera type read from the device settings: 1 is treated as front and 2 as rear by
     * getVideoRate and getSampleRate.
     */
    private int mCameraType;
    /**
     * Gates frame copying in onVideo and onAudio and selects the batch-write or drain branch in
     * both save loops.
     */
    private boolean isRecordPrepared;//是否可以开始录制视频
    private boolean recordSrcData;//是否可录制原始视频
    private boolean isCapturePrepared;//是否可以开始截取图片
    private int pictureWidth;//截屏宽度
    private int pictureHeight;//截屏高度
    private int videoWidth;//录像宽度
    private int videoHeight;//录像高度
    private int dataWidth;//源数据宽度
    private int dataHeight;//源数据高度
    /**
     * Device-side recording state: 1 recording, 2 stopped, 0 before any notice. Message 2560 sends
     * a stop when it is 1 and a start when it is 2.
     */
    private int recordStatus;
    /**
     * True while the encoder path (AvcEncoder) is recording; photo capture in MV mode refuses
     * while it is set.
     */
    private boolean isRecording;
    /**
     * Mirrors the take switches: true in video mode, so takePV starts or stops recording instead
     * of taking a photo.
     */
    private boolean isTakeVideo;
    /**
     * Thumbnail shown in gesture_thum. Each saver keeps the old one and recycles it on the UI
     * thread after the view shows the new one; thumRunnable hides and recycles it two seconds
     * later.
     */
    private Bitmap bmp;
    private BitmapFactory.Options bitmapOptions;
    /**
     * Current zoom and rotation of the main view; photo savers pass them with the pan offsets to
     * adjustBitmapSizeByC so the saved picture matches what is on screen.
     */
    private float videoScale,videoAngle;
    /**
     * mStreamView1 is the main view, fed from local port 6789; mStreamView, fed from 6880, is
     * shown only in VR mode.
     */
    public IjkVideoView mStreamView, mStreamView1;

    /**
     * Zoom seek bar with max 40; onProgressChanged maps progress p to scale p/10 + 1, so 25 gives
     * 3.5x.
     */
    @Bind(R.id.gps_big_pitch)
    VerticalSeekBar gps_big_pitch;

    /**
     * Finger spacing when the second finger goes down; pinch zoom measures the change from it.
     */
    private double twoPointDistance;

    /**
     * pivotX/pivotY hold the pan offset at the start of a drag and pivotoldX/pivotoldY the offset
     * after the last move; ACTION_UP copies the old pair into the first. The negated old pair is
     * the crop offset used for saved photos.
     */
    private float pivotX ,pivotY,pivotoldX,pivotoldY;
    /**
     * Distance of the first finger from the screen centre at touch-down and during the move; their
     * difference drives one-finger zoom in rotate mode.
     */
    private double down2CenterDistance;
    private double move2CenterDistance;
    /**
     * Fling speed in pixels per millisecond from ACTION_UP; xuanRunnable adds twice this to its
     * step.
     */
    private double rotationSpeed;
    /**
     * Angle and scale that xuanRunnable animates after a fling.
     */
    private int degreeSelf;
    private float scaleSelf;
    private EditText editText;
    /**
     * DCIM/Camera on external storage, created by initFile; merged and converted videos are
     * written here.
     */
    String recordDir;
    /**
     * Trail-drawing mode; while set, palm follow, the fly/follow switch, music mode and the rocker
     * button refuse to act.
     */
    private boolean drawline;

    @Bind(R.id.view_bottom)
    View view_bottom;
    /**
     * True in VR mode, where the second player view is shown beside the main one.
     */
    private boolean isVr;
    /**
     * True when detection uses the face model, false for the body model; it also chooses which of
     * the two buttons is highlighted.
     */
    private boolean followFaceMode;
    /**
     * palmVideo lets gestures trigger photos and videos; followPalm sends the palm box to
     * sendFollowData.
     */
    private boolean palmVideo;
    private boolean followPalm;

    /**
     * Set by openRTS when the camera type is not 1; rear frames are saved as 720-high photos and
     * cannot be flipped.
     */
    private boolean isVga;

    private boolean isRev;
    /**
     * Stick speed index 0 to 2 set by setSpeed; the motion callback maps it to scaling factors 3,
     * 5 and 9.
     */
    private int speedLevel;


    private boolean menuShow;
    /**
     * Swapped stick layout read from preferences; it also swaps which preference slot and protocol
     * trim the first two trim views update.
     */
    private boolean rightmode;


    /**
     * True after takeoff, so takeOffLand lands on the next tap; land and the emergency stop clear
     * it.
     */
    boolean canLand;

    /**
     * flyMode is true in flight mode with manual sticks and false in follow mode with face or body
     * detection; flightMode is the saved preference that showMode reads.
     */
    private boolean flyMode;
    private boolean flightMode;
    /**
     * Stick layout: 0 classical, 1 motion, 2 rocker, 3 hidden, applied by showFlyMode and undone
     * by hideFlyMode.
     */
    private int operationgMode;
    private int playbackMode;
    private final static int MODE_PREVIEW = 257,MODE_BROWSE = 258;
    /**
     * Which camera the FIX stream shows; it chooses between the picture size and 1280x720 for
     * crops and the camera type set by changeFix.
     */
    private boolean isFrontCamera;
    /**
     * True while the FIX stream is open; VR, palm modes, follow mode and flip refuse to start
     * while it is set, and closeRTS closes that stream instead.
     */
    private boolean isFix;
    /**
     * True while the manual stick view is shown and in control.
     */
    private boolean isRoker;
    /**
     * Speed button index; speed() increments it and wraps to -1 after the 100% step, so taps cycle
     * 60%, 100%, 30%.
     */
    private int speed;
    private boolean isEditMode;//判断是否是编辑模式

    private static final int MSG_START_TASK = 0x50;
    private static final int MSG_STOP_TASK = 0x51;
    private static final int MSG_ADD_TASK = 0x52;
    /**
     * UDP client created by startGpsUdp; rcRunnable hands it each control frame, and its listener
     * iGpsListener receives remote key packets.
     */
    private UDPClientGPS clientGPS;
    private IGpsListener iGpsListener;

    private boolean isSelectAll;
    private List<FileInfo> dataList;
    private List<FileInfo> selectedList;
    private List<FileInfo> photoInfoList;
    /**
     * MediaTask thread that downloads device photos; it reports to mHandler as message 83 and is
     * stopped and released in onPause.
     */
    private MediaTask photoTask;
    /**
     * isPanorama is the panorama button state; isPanoramaA is armed each second by message 35 and
     * cleared when onVideo captures the next key or JPEG frame; panoN counts frames taken so far.
     */
    private boolean isPanorama;
    private boolean isPanoramaA;
    int panoN;

    private static final int MSG_TAKE_PHOTO = 0xa01;
    private static final int MSG_TAKE_VIDEO = 0xa00;//录像
    private static final int MSG_RT_VOICE_CONTROL = 0xa03;
    private static final int MSG_CYC_SAVE_VIDEO = 0xa04;
    private static final int MSG_PROJECTION_CONTROL = 0xa02;

    private static final int MAX_FRAMEBUF = 1280*1080;

    /**
     * Music recording countdown, created by startTimer with MAX_VID_DURATION and dropped by
     * cancelTimer.
     */
    private Countdown mCountdown;

    private Paint mPaint2;

    /**
     * mCurTime and mLastTime are the last two touch-down times (two within 300 ms reset the view);
     * frameTime is the first onRate time; mExitTime is the last back press.
     */
    private long mCurTime, mLastTime, frameTime,mExitTime;


    private WaitingDialog waitingDialog;


    /**
     * Last JPEG frame decoded in onVideo; detection threads read it when the stream is JPEG.
     */
    private Bitmap mBitmap;
    /**
     * True until the first JPEG frame, which sizes mMat and mMatGray and the screen ratios.
     */
    private boolean mFirst;
    /**
     * Set when the device uses net mode 1; player errors then reopen the stream 100 ms later.
     */
    private boolean udpMode;
    private float rudderLessX, rudderLessY;//摇杆的坐标
	// 抓拍
    private int fileOp;

    /**
     * Recording keeps runnable_save_video looping and Recording1 keeps runnable_scale_video
     * looping; saveVideo and saveSVideo start a new loop only while the flag is clear.
     */
    boolean Recording;
    private boolean Recording1;
    private long lastFrame;

    /**
     * Pixels in a 1280x720 frame, 921600; yuv420_nv21 uses it as the Y plane size.
     */
    int w_h;

    private byte[] aData;
    /**
     * hRecFlag, hRecTime and rcHandler run on the main looper; holdHandler and sendHandler run on
     * sendThread, all made once in onResume; workHandler also runs on sendThread with
     * handlerCallback.
     */
    private Handler hRecFlag, holdHandler, rcHandler, sendHandler, workHandler, mUIHandler,mWorkHandler,hRecTime;
    /**
     * HandlerThread named workThread, started in onCreate and quit at the end of onDestroy after
     * its handlers are cleared.
     */
    private HandlerThread  sendThread;
    int mStep;
    ImageButton zhongliBtn;

    //录制是否已经停止
    boolean canStopAvcCodec;

    /**
     * frameRateTime is milliseconds per frame (1000 / rate, so 30 fps gives 33); frameTotalEnd is
     * the frame count expected from elapsed time and frameTotalSave the count onRate has seen.
     */
    private int frameRateTime;
    private int frameTotalEnd;
    private int frameTotalSave;
    /**
     * Set under the class lock when out_yuv420 holds a new decoded frame; detection loops clear it
     * after using one.
     */
    private boolean mRefreshData;


    // 视频解码
    private AvcDecoder mAvcDecoder;
    private MyProgressBar download_progress;
    /**
     * i is also the loop index of yuv420_nv21; closeRTS and onPause reset both to zero.
     */
    private int i;
    private int j;

    /**
     * scaleWidthOld is the last scale setScaleOfIjk applied; gestures start from a copy of it in
     * scaleWidth.
     */
    float scaleWidth,scaleWidthOld;//手势缩放的宽度
    /**
     * Half the screen height; follow code compares the box centre with it, using a 30 px band in
     * fly mode and 80 px otherwise.
     */
    private float initWidth,initHeight;
    /**
     * Consecutive failures of the current task; handlerTaskList drops the item on the third.
     */
    private int retryNum;
    //翻转
    private int revstate;
    boolean selectedMusic;
    /**
     * Screen pixels per stream pixel, recomputed whenever the stream size changes; a 1920 px wide
     * screen over a 1280 px stream gives 1.5.
     */
    private float mWidthRatio, mHeightRatio;
    private boolean isLoading;


    /**
     * Wi-Fi SSID with quotes removed, read by wifi_scan.
     */
    private String news;

    private boolean isHided;

    /**
     * Music/MV mode shown by visibleMusic; with hasReadPixel it records and photographs the
     * rendered view instead of the raw stream.
     */
    private boolean isMVMode;


    /**
     * isShowPtz is the zoom-and-pan panel state toggled by showPtz; isShowPop the photo size
     * popup; isTaking pauses hand detection for 4 s after a gesture capture.
     */
    private boolean isShowPtz;
    private boolean isShowPop;
    private boolean isTaking;
    private boolean isRotate; //单独的旋转
    private boolean isFilter;


    // 绘制矩形框
    //************* 界面控件 ************//
    private RectView mRectView;

    boolean firstRotate;

    /**
     * Only when set does a PHOTO_CTRL notice download the device photo; message 2561 sets it.
     */
    boolean takePho;
    private int mWheelRadius;
    /**
     * Largest box area sendFollowData still follows: 800*1248*3/2 = 1497600 at first, then 13/18
     * of the main view area once initPlayer1 sees its size.
     */
    private int screenMianji;


    boolean b_createSocket;
    /**
     * Video and audio port pairs passed to RealtimeStream.configure on every createStream.
     */
    int[] vPort;
    int[] aPort;

    /**
     * Frame type from the last onVideo while recording; the save loop writes queued frames with
     * it.
     */
    int type_video;

    /**
     * Projection state reported by broadcast; message 2562 tells the device to stop it.
     */
    private boolean isProjection;

    //裁剪
    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private Runnable runnable_scale_video;

    /**
     * Receives frames from ZoomImageThread and queues them into mBufList while a VideoRecord
     * exists.
     */
    private IActionListener<StreamInfo> mIActionListener;

    private VideoCapture mVideoCapture;

    /**
     * Set when the render path reports a "failed" error; message 28 then skips one music merge and
     * clears it.
     */
    private boolean skipNextMerge;

	// 可停止新的任务
    public int MAX_VID_DURATION ;

    /**
     * Stream receiver built by createStream and reused across opens; closeRTS closes it and
     * onPause releases it and sets it to null.
     */
    private RealtimeStream mRealtimeStream;


    private OnRealTimeListener realtimePlayerListener;
    private ZoomImageThread mZoomImageThread;
    private VideoRecord mRecordVideo;

    private MediaScannerConnection mMediaScannerConnection;
    private BitmapFactory.Options mOptions;
    private DisplayMetrics dm;

    boolean rtsSuccess;
    /**
     * Set by switchCamera; when the device confirms a stream close while it is set, the notice
     * handler clears it and calls openRTS(2).
     */
    private boolean isAdjustResolution;


    private PopupWindow mPopWindowPhoto;

    // 视频解码相关
    int[] m_handleVideoCodec;
    /**
     * out_width and out_heigh receive the decoded size; out_yuv420 is the shared NV21 frame,
     * 1280*720*3/2 = 1382400 bytes, written by decoders and copied by detection under the class
     * lock.
     */
    int  out_width[];
    int out_heigh[];
    byte out_yuv420[];

    int out_yuv420Size[];
    /**
     * Detection's private copy of out_yuv420, so native detection runs without holding the lock.
     */
    byte temp_yuv420[];

    /**
     * Scratch planes for yuv420_nv21: Y 921600 bytes, U and V 230400 each.
     */
    byte[] pY;
    byte[] pU;
    byte[] pV;


    /**
     * Editor for the "data" preferences, made by getEditor; trim callbacks commit to it when
     * issave is set.
     */
    private SharedPreferences.Editor editor;


    /**
     * Set in onPause; init skips device requests and player errors are not shown while it is set.
     */
    private boolean isOnPause;

    //高清镜像使用
    private boolean rotationSense;
    private boolean scaleSense;


    /**
     * Set by net_lost.
     */
    private boolean lost_net;
    //视频文件保存到本地变量
    private boolean issave;
    /**
     * Set false in the constructor; no shown code reads it.
     */
    private boolean isCanTouch;

    final long waitTime;
    final long awaitTime;

    /**
     * Trim view callbacks installed by setTrim; each writes a protocol trim and, when issave is
     * set, a preference slot.
     */
    private MicroTrimView.ICallBack trim1CB,trim2CB,trim3CB,trim4CB;

    /**
     * Guards registerBroadcast so the calls from onCreate and onStart register once; onPause
     * unregisters and clears it.
     */
    boolean isRegistered;
    /**
     * downloadSpeed is the delay between progress steps, downTIme the steps done, totalTimeD the
     * steps needed; 10 steps at 750 ms fill the bar in 7.5 s.
     */
    private int downloadSpeed;
    int downTIme;
    int totalTimeD;
    Runnable downloadRunnable;
    private String downloadDir;

    /**
     * Controller given to both player views; only setEnabled acts, applying the VR or normal
     * layout 100 ms later.
     */
    private IMediaController iMediaController;

	/*GPS*/
    private boolean online;
    private boolean grayFlag;
    /**
     * Set by requstFlip so only the FLIGHT_FLIP reply to that request triggers exchangeRev.
     */
    private boolean clickButton;
    /**
     * True until the decoders have seen a frame of the type checkFrameType reports as 41377;
     * h264ToYUV skips frames until then.
     */
    private boolean bFirstFrame_video;
    /**
     * Callback of workHandler on sendThread; message 19 and 20 to 23 reset stick channels there.
     */
    private Handler.Callback handlerCallback;

    String KEY_SERVICE_CMD;


    @Bind(R.id.toolbar_function_t)
    View toolbar_function_t;
    @Bind(R.id.toolbar_function_b)
    View toolbar_function_b;
    @Bind(R.id.video_layout)
    LinearLayout video_layout;
    @Bind(R.id.toolbar_function_music)
    View toolbar_function_music;
    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;


    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.motionView)
    MotionView motionView;

    @Bind(R.id.hd_con_rev)
    ImageButton hd_con_rev;

    @Bind(R.id.con_land)
    ImageButton con_land;
    @Bind(R.id.con_takeparam)
    TextView con_takeparam;
    @Bind(R.id.con_big)
    ImageButton con_big;
    @Bind(R.id.con_file1)
    ImageButton con_file1;
    @Bind(R.id.con_file)
    ImageButton con_file;
    @Bind(R.id.con_stop)
    TextView con_stop;

    @Bind(R.id.hd_con_vga)
    ImageButton switchCamera;

    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;
    @Bind(R.id.con_return_control)
    ImageView return_control;
    ImageView con_return;

    @Bind(R.id.con_menu)
    ImageButton con_menu;

    @Bind(R.id.con_takeparam1)
    TextView con_takeparam1;
    @Bind(R.id.con_filter)
    ImageButton con_filter;
    @Bind(R.id.con_takevparam1)
    TextView con_takevparam1;
    @Bind(R.id.con_takevparam)
    TextView con_takevparam;
    @Bind(R.id.con_rotate)
    ImageButton con_rotate;//镜像
    @Bind(R.id.con_fix)
    ImageButton con_fix;
    @Bind(R.id.con_hide)
    ImageButton con_hide;
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;

    @Bind(R.id.scale_num)
    TextView scale_num;
    @Bind(R.id.con_panorama)
    ImageButton con_panorama;


    //加速按钮
    @Bind(R.id.con_speed)
    TextView btn_speed;

    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;

    @Bind(R.id.hd_con_time)
    ImageView tv_time;



    private float pScreenWidth;

    private String color;
    private String colorG;
    /**
     * Two-thread pool that runs the face and body detection loop; onDestroy shuts it down and
     * waits up to 500 ms.
     */
    private ExecutorService faceBodyThreadExecutor;
    /**
     * Gesture results filled by the detector on each pass; the first entry decides the action.
     */
    private List<GestureInfo> mGestureInfos;
    private ZHThinkjoyGesture mGesture;
    /**
     * mRects holds the boxes of one face/body pass, mRect the hand box, palmRect an empty box.
     */
    private List<Rect> mRects;
    private Rect mRect;
    private Rect palmRect;
    /**
     * False during a gesture countdown so new gestures draw no box and trigger nothing;
     * time_finish broadcasts set it back.
     */
    private boolean candete;
    /**
     * Target box widths for follow: cBodyWidth for body follow, cPalmWidth for fly mode and face
     * follow; onCreate sets them from the screen and initPlayer1 from the view width.
     */
    private float cBodyWidth;
    private float cPalmWidth;
    /**
     * RGBA and gray OpenCV frames; the gray one is rebuilt whenever the stream size changes.
     */
    private Mat mMat;
    private Mat mMatGray;


    private boolean isFlagShow;

    /**
     * Frame rate label found in initView.
     */
    private TextView tvFPS;
    private String lastData;


    /**
     * Shared no-op response from initSettingCmd, passed to commands whose result is ignored.
     */
    private SendResponse sendResponse;



    /**
     * Photo/video switches that share one listener and keep the same state.
     */
    SwitchButton take_switch,take_switch2;
    private RadioGroup pictureGroup;


    @Bind(R.id.linear_take)
    LinearLayout linear_take;
    @Bind(R.id.linear_bottom)
    LinearLayout linear_bottom;
    private SeekBar musicProgress;
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.tv_music_name)
    TextView tvMusicName;
    Song song;

    @Bind(R.id.con_ll_trim)
    RelativeLayout ll_trim;
    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;

    @Bind(R.id.con_music_select)
    ImageButton con_music_select;
    @Bind(R.id.con_drawline)
    ImageButton con_drawline;
    @Bind(R.id.con_rising)
    ImageButton con_rising;
    @Bind(R.id.con_rockercon)
    ImageButton con_rockercon;
    @Bind(R.id.iv_music_del)
    ImageButton ivMusicDel;


    @Bind(R.id.con_face)
    ImageButton con_face;
    @Bind(R.id.con_body)
    ImageButton con_body;
    @Bind(R.id.con_vr)
    ImageButton vr;
    @Bind(R.id.con_palm)
    ImageButton open_palmVideo;

    @Bind(R.id.con_palm_follow)
    ImageButton palm_follow;
    @Bind(R.id.con_nohead)
    ImageButton onhead;
	// ==============UI=================
    @Bind(R.id.waitting)
    TextView waitting;

    private boolean nohead;


    @Bind(R.id.con_takeoff)
    ImageButton con_takeoff;
    @Bind(R.id.con_calibration)
    ImageButton calibration;
    @Bind(R.id.change_fix)
    Button change_fix;


    private float downX, downY;
    private boolean resetRotaton;

    View.OnTouchListener onRectTouch;
    View.OnTouchListener viewTouch;


    boolean first_init;

    /**
     * mBufList buffers recording frames (capacity 500); mH264List feeds the software decoder and
     * onVideo clears it above 20 entries, below its capacity of 25.
     */
    private final LinkedBlockingQueue<byte []> mBufList;
    private final LinkedBlockingQueue<byte[]> mH264List;
    /**
     * Keeps the software decode thread looping; cleared to stop it and checked by startDecode so
     * only one thread starts.
     */
    private boolean decodecRunning;

    /**
     * Task runnables built in the constructor: rcRunnable sends frames, thumRunnable hides the
     * thumbnail, xuanRunnable animates a spin, holdRunnable clears one-shot flags.
     */
    private Runnable rcRunnable,thumRunnable,xuanRunnable;
    Runnable holdRunnable;

    private int point_num;//触摸点个数

    /**
     * Handles device notices; registered in onResume and removed in onPause and onDestroy.
     */
    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    /**
     * Main-thread handler, built in the constructor, whose callback handles UI and stream
     * messages.
     */
    private final Handler mHandler;


    /**
     * Follow direction from the last box width: 1 forward, 2 back, 0 none.
     */
    private float stopParam;


    /**
     * firstChoose marks that the next box sets firstCenterW; while firstFollow is set, follow
     * waits until the box centre moves 80 px from firstCenterW.
     */
    private boolean firstChoose;
    /**
     * When set, openRTS opens the FIX stream instead of the normal one; openFix toggles it and
     * switchCamera clears it.
     */
    private boolean chooseFix ;
    private int firstCenterW;

    private boolean firstFollow;


    @Bind(R.id.tvRecTime)
    TextView tvRecTime;
    @Bind(R.id.record_flag)
    ImageView record_flag;
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    /**
     * recTimeThread ticks the elapsed time each second and recFlagThread blinks the record mark
     * every 300 ms.
     */
    private Runnable recTimeThread;
    Runnable recFlagThread;


    private String msgContent;

    /**
     * Path of the last finished recording; music merges read it and delete it once a merged file
     * exists.
     */
    String oldVideoUrl;

    /**
     * Sets defaults and builds every runnable, listener and handler callback up front; they touch
     * views bound only in onCreate, so none may run before it.
     */
    public HDManualCtrlActivity() {
        // Photo size starts at the app-wide setting; openRTS changes it to 1280x720 for the rear
        // camera and the size popup changes it.
        pictureWidth = MainApplication.PICTURE_WIDTH;
        pictureHeight = MainApplication.PICTURE_HEIGHT;
        videoWidth = 1280;
        videoHeight = 720;
        dataWidth = 1280;
        dataHeight = 720;
        skipNextMerge = false;
        MAX_VID_DURATION = 0;
        selectedMusic = false;
        isKKDete = true;
        mCount = 0;
        secondCount = 0;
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
                // Protocol version "-1" on an isQuanzhi device, or version "2", uses
                // protocolHuiYuan with protocol1's channels; PROTOCOL_PLANE 5 uses the
                // eight-variant packet; others use the plain packet.
                if ((MainApplication.isQuanzhi && MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("-1"))
                        || (MainApplication.getApplication().getDeviceDesc().getProtocol_version().equals("2"))) {

                    protocolHuiYuan.setChannel1(protocol1.getChannel1());
                    protocolHuiYuan.setChannel2(protocol1.getChannel2());
                    protocolHuiYuan.setChannel3(protocol1.getChannel3());
                    protocolHuiYuan.setChannel4(protocol1.getChannel4());
                    BufChangeHex.toHex(protocolHuiYuan.packaging());
                    if (clientGPS != null) {
                        // In this branch the frame goes only to the UDP client, not as a
                        // FLIGHT_CONTROL PUT.
                        clientGPS.setRockerData(protocolHuiYuan.packaging());
                        clientGPS.setData(protocolHuiYuan.packaging());
                    }
                } else if (MainApplication.PROTOCOL_PLANE == 5) {
                    String put = BufChangeHex.toHex(protocol1.packageOf8());
                    topic.setParams("DRONE_DATA", put);
                    // The PUT is sent only while both the TCP and UDP clients are connected; the
                    // UDP client still gets the frame.
                    if (ClientManager.getClient().isConnected() && UDPClientManager.getClient().isConnected()) {
                        UDPClientManager.getClient().tryToPut(topic, sendResponse);
                    }
                    if (clientGPS != null) {
                        clientGPS.setRockerData(protocol1.packageOf8());
                        clientGPS.setData(protocol1.packageOf8());
                    } else {
                        // startGpsUdp returns at once when offline, so clientGPS stays null and
                        // each tick tries again.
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
                // Removing first keeps a single pending copy, so starts from rockercon, drawline
                // and showMode do not stack into several 20 ms loops.
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 20);
            }
        };
        // Posted after takeoff, land, calibration, roll, return home and the emergency stop; it
        // clears the flag bits those commands set.
        holdRunnable = new Runnable() {
            @Override
            public void run() {
                protocol1.clearFlag1();
                protocol1.clearFlag2();
                protocolHuiYuan.clearFlag1();
                // This runs on sendThread, so the icon change is posted to the main handler.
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
                // Hides the thumbnail and recycles it, so the next saver starts from an empty bmp.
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
                    // Step per 40 ms tick is 2 + 2*rotationSpeed degrees, truncated to int: a
                    // fling of 1.5 px/ms adds 2, then 3, so 5 degrees.
                    degreeSelf += 2;
                    degreeSelf += 2 * rotationSpeed;
                } else {
                    degreeSelf -= 2;
                    degreeSelf -= 2 * rotationSpeed;
                }
                // Within two full turns each way the view keeps spinning and pulses its scale;
                // reaching 720 or -720 stops the spin and restores 0 degrees and 1x.
                if (-720 < degreeSelf && degreeSelf < 720) {
                    // The scale runs between 0.1 and 1.3 in 0.05 steps; setScaleOfIjk clamps the
                    // applied size to at least 0.2.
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
                // Runs on sendThread. Returning false lets Handler fall through to its own
                // handleMessage, which does nothing here.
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
                        updateModeUI(MODE_PREVIEW);
                        break;
                    case 11:
                        finish();
                        break;
                    case 19:
                        // (byte) -128 is 128 when read unsigned, the same neutral value the sticks
                        // use at Point(128,128), so this message centres all four channels.
                        protocol1.setChannel1((byte) -128);
                        protocol1.setChannel2((byte) -128);
                        protocol1.setChannel3((byte) -128);
                        protocol1.setChannel4((byte) -128);
                        break;
                    // Messages 20 to 23 centre one channel each; sendFollowData schedules them
                    // with different delays.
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
                        // Sent after the save loop drains or when an encoder start fails; closing
                        // the recorder finishes the file, and nulling it lets startRecordJL make a
                        // new one.
                        if (mRecordVideo != null) {
                            mRecordVideo.close();
                            mRecordVideo = null;
                        }
                        break;
                    case 26:
                        // Reopens the stream on the work thread; the PULL_VIDEO_STATUS and
                        // emergency-video paths send this.
                        openRTS(5);
                        break;
                    case 36:
                        protocol1.setChannel2((byte) -128);
                        break;
                    case 2562:
                        // Tells the device to stop projection and clears the local flag.
                        if (isProjection) {
                            ClientManager.getClient().tryToScreenShotTask(false, 0, 0, 0, sendResponse);
                            isProjection = false;

                            if (isPlaying()) {
                                return false;
                            }
                        }
                        break;
                    case 2564:
                        // Asks the device to save its cycle video only while its recording state
                        // is 1.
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
        // Two 1382400-byte buffers, enough for one 1280x720 YUV 4:2:0 frame.
        out_yuv420 = new byte[1280 * 720 * 3 / 2];
        temp_yuv420 = new byte[1280 * 720 * 3 / 2];
        // Touch on the box overlay, used to set the tracking start point in follow mode.
        onRectTouch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                rectTouch(v, event);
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
        // Two threads, although only the face/body loop is submitted here; hand detection uses its
        // own thread.
        faceBodyThreadExecutor = Executors.newFixedThreadPool(2);
        lastData = "";
        mGestureInfos = new ArrayList<GestureInfo>();
        mRects = new ArrayList<Rect>();
        mRect = new Rect();
        palmRect = new Rect(0, 0, 0, 0);
        candete = true;
        // Capacity 25 frames for the software decoder.
        mH264List = new LinkedBlockingQueue<byte[]>(25);
        decodecRunning = false;
        isTaking = false;
        stopParam = 0.0F;
        // 800*1248*3/2 = 1497600 pixels, replaced in initPlayer1 once the view has a size.
        screenMianji = 800 * 1248 * 3 / 2;
        firstChoose = true;
        firstFollow = true;
        firstCenterW = 0;
        first_init = true;
        // Errors are handled first; successful notices are routed by topic, and only the OPEN
        // stream topics fall out of the switch into stream setup.
        onNotifyListener = new OnNotifyListener() {

            @Override
            public void onNotify(NotifyInfo data) {
                String topic = data.getTopic();
                if (TextUtils.isEmpty(topic)) return;
                // Keep-alive notices are ignored.
                if (topic.equals("CTP_KEEP_ALIVE")) return;

                if (data.getErrorType() != 0) {
                    Dbug.e("HDManualCtrlActivityTAG", "NotifyInfo:" + data + ", error:" + Code.getCodeDescription(data.getErrorType()));
                    // A failed command while the state is still 0 marks recording as stopped, so
                    // the next toggle sends a start.
                    if (recordStatus == 0) {
                        recordStatus = 2;
                    }
                    // Any error cancels a pending camera switch reopen.
                    if (isAdjustResolution) {
                        isAdjustResolution = false;
                    }

                    Dbug.i("123456", "onNotify-OnNotifyListener: " + data.toString());

                    switch (data.getErrorType()) {
                        case 6:
                            // Error 6 on the close of the FIX stream hides the FIX button.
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
                            // Error 17 closes the stream.
                            closeRTS(10);
                            break;
                        default:
                            Dbug.w("HDManualCtrlActivityTAG", "topic=" + data.getTopic() + ", reason : " + Code.getCodeDescription(data.getErrorType()));
                            break;
                    }
                } else {
                    Dbug.e("HDManualCtrlActivityTAG", "topic=" + data);
                    // Only a FLIGHT_FLIP reply to requstFlip is acted on: its "fsd" value becomes
                    // revstate and exchangeRev sends the opposite.
                    if (clickButton && "FLIGHT_FLIP".equals(data.getTopic())) {
                        clickButton = false;
                        String direction = data.getParams() != null ? data.getParams().get("fsd") : null;
                        if (direction != null) {
                            revstate = Integer.valueOf(direction);
                            exchangeRev();
                        }
                    }
                    Dbug.e("HDManualCtrlActivityTAG", "value=" + (data.getParams() != null ? data.getParams().get("fsd") : null));

                    // Port 2224 marks the front stream; OPEN_PULL_RT_STREAM changes it to 2225 and
                    // falls through to the shared setup, which reads isFrontCamera from it.
                    int port = 2224;
                    switch (topic) {
                        // The device asks the app to take a photo or video, as if the button were
                        // pressed.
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
                        // All three close topics fall through to one handler; CLOSE_FIX_RT_STREAM
                        // also sets hasFix first.
                        case "CLOSE_FIX_RT_STREAM":
                            Dbug.i("123456", "onNotify-CLOSE_FIX_RT_STREAM: ");
                            hasFix = true;
                        case "CLOSE_PULL_RT_STREAM":
                            Dbug.i("123456", "onNotify-CLOSE_PULL_RT_STREAM: ");
                        case "CLOSE_RT_STREAM":
                            Dbug.i("123456", "onNotify-CLOSE_RT_STREAM: " + data.toString());
                            if (data.getParams() != null) {
                                boolean closeRTS = "1".equals(data.getParams().get("status"));
                                Dbug.w("HDManualCtrlActivityTAG", "close rt stream result : " + closeRTS + ", isRTPlaying : " + isPlaying());
                                // A confirmed close with a camera switch pending clears the flag
                                // and reopens with the new camera type.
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
                            String videoState = data.getParams().get("status");
                            if (TextUtils.isEmpty(videoState)) return;
                            // Status "1" means the device is recording; any other value is
                            // stopped.
                            boolean isRecording_ = "1".equals(videoState);
                            if (isRecording_) {
                                recordStatus = 1;
                            } else {
                                recordStatus = 2;
                            }
                            //处理录像返回的文件目录信息
                            String filePathDir = data.getParams().get("path");
                            Dbug.w("HDManualCtrlActivityTAG", "state=" + videoState + ", dir=" + filePathDir);
                            return;
                        case "VIDEO_FINISH":
                            if (data.getParams() == null) return;
                            String videoState1 = data.getParams().get("status");
                            boolean isRecording = "1".equals(videoState1);
                            if (isRecording) {
                                recordStatus = 1;
                            } else {
                                recordStatus = 2;
                            }
                            //处理录像返回的文件信息
                            String videoDesc = data.getParams().get("desc");
                            if (!TextUtils.isEmpty(videoDesc)) {
                                // The desc JSON arrives with escaped slashes; removing backslashes
                                // makes it parseable.
                                videoDesc = videoDesc.replaceAll("\\\\", "");
                                Dbug.w("HDManualCtrlActivityTAG", "-VIDEO_FINISH- desc = " + videoDesc);
                            }
                            return;
                        case "PHOTO_CTRL":
                            if (data.getParams() == null) return;
                            VideoCapture.downloadSuccess = true;

                            // With two downloads still being processed, a new photo notice is
                            // refused with a toast.
                            if (spotNumber >= 2) {
                                ToastUtils.show("Please wait for the download to complete");
                                return;
                            }
                            Dbug.i("123456", "-PHOTO_CTRL- photoDesc = " + data.toString());

                            String photoDesc = data.getParams().get("desc");
                            // Only when takePho is set is the device photo downloaded; the
                            // progress bar runs 10 steps.
                            if (!TextUtils.isEmpty(photoDesc) && takePho) {
                                photoDesc = photoDesc.replaceAll("\\\\", "");
                                Dbug.w("HDManualCtrlActivityTAG", "-PHOTO_CTRL- photoDesc = " + photoDesc);
                                final FileInfo info = JSonManager.parseFileInfo(photoDesc);
                                ToastUtils.show(R.string.wait);
                                download(info);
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
                            // Type "0" lists are skipped; otherwise the URL is built only for the
                            // current camera and logged.
                            String type = data.getParams().get("type");
                            if ("0".equals(type)) return;
                            String path = data.getParams().get("path");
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
                            // 100 ms later on the work thread: without a rear view, a playing rear
                            // stream (type 2) is closed and reopened 250 ms later through message
                            // 26.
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
                    // Setup still runs when the flag is clear; only a warning is logged.
                    if (!isSentOpenRtsCmd) {
                        Dbug.w("123456", "Please don't do it again.");
                    }
                    isSentOpenRtsCmd = false;
                    Dbug.i("HDManualCtrlActivityTAG", "Open result:" + data);
                    if (data.getParams() == null) {
                        return;
                    }
                    // The view setup runs before the stream, so the controller and aspect ratios
                    // are in place when playback starts.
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

                    String rtsWidth = data.getParams().get("w");
                    String rtsHeight = data.getParams().get("h");
                    String format = data.getParams().get("format");
                    // isDigitsOnly keeps valueOf away from non-digit text; when w or h is missing
                    // the previous dataWidth and dataHeight stay.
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
                    // Ratios map stream pixels to screen pixels for drawing detection boxes.
                    mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0f);
                    mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0f);
                    // The gray frame is rebuilt at the new size before detection copies into it.
                    mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);

                    if (!TextUtils.isEmpty(format) && TextUtils.isDigitsOnly(format)) {
                        format_ = Integer.valueOf(format);
                    }

                    int netMode = mApplication.getDeviceDesc().getNetMode();
                    // In net modes other than 1 an existing stream object is reused; otherwise a
                    // stream is created on the port, and mode 1 also sets udpMode.
                    if (netMode != 1 && mRealtimeStream != null) {
                        Dbug.i("123456", "createStream111: ");
                    } else {
                        if (netMode == 1) {
                            udpMode = true;
                        }
                        createStream(1, port);
                        Dbug.i("123456", "createStream000: ");
                    }
                    // Format 0 streams are given their resolution.
                    if (format_ == 0) {
                        mRealtimeStream.setResolution(w_open, h_open);
                    }
                    // Frame and sample rates come from the front or rear settings, chosen by port.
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

                    // Main view reads local port 6789 and the second view 6880; checkCameraType
                    // then stores the current camera type.
                    initPlayer1("tcp://127.0.0.1:6789");
                    initPlayer("tcp://127.0.0.1:6880");

                    checkCameraType();
                }
            }
        };
        // Handles the actions registered in registerBroadcast; it is active from onCreate or
        // onStart until onPause.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (context == null || TextUtils.isEmpty(action)) return;
                switch (action) {
                    case "com.jieli.dv.running2_projection_status": {
                        boolean isOpen = intent.getBooleanExtra("projection_status", false);
                        // Only the local flag follows the broadcast.
                        if (isOpen != isProjection) {
                            isProjection = isOpen;
                        }
                        break;
                    }
                    case "com.jieli.dv.running2_emergency_video_state": {
                        int videoState = intent.getIntExtra("video_state", -1);
                        // Without an error code, state 1 closes a playing stream and state 3
                        // reopens it 300 ms later; with an error code the stream is reopened.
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
                    // Countdown end: take the photo, hide the counter and allow gestures again.
                    case "time_finish":
                        takePhoto(null);
                        tv_time.setVisibility(View.INVISIBLE);
                        candete = true;
                        break;
                    case "gesture_take":
                        // An 800 ms debounce ignores repeated triggers; detection boxes are
                        // cleared and gestures paused during a 3050 ms countdown ticking each 1000
                        // ms.
                        if (!AppUtils.isFastDoubleClick(800)) {
                            mRectView.clean();
                            candete = false;
                            isTaking = true;
                            MyCountTimer myCountTimer = new MyCountTimer(getApplicationContext(), 3050, 1000, tv_time, "", true);
                            myCountTimer.start();
                        }
                        break;
                    case "gesture_takevideo":
                        // Video gestures also need canRecord, so none start while a merge runs.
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
                    // Network loss marks offline and tears the stream down; a timeout tears down
                    // without changing online.
                    case "net_lost":
                        online = false;
                        net_lost();
                        break;
                    case "connect_timeout":
                        net_lost();
                        break;
                    // The device is ready: mark online, set the second view for the VR state,
                    // request files and record state, then open the preview.
                    case "init_sdp":
                        Dbug.i("123456", "openrts from service");
                        online = true;
                        if (!isVr) {
                            mStreamView.setVisibility(View.GONE);
                        } else {
                            mStreamView.setVisibility(View.VISIBLE);
                        }
                        init(online);
                        initComm();
                        break;
                    case "stop_record":
                        // Stops device and local recording only while a local recording is
                        // prepared.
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
        // Built in the constructor, so it uses the main thread's looper; its messages drive UI,
        // stream opens and capture.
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
                        updateModeUI(MODE_PREVIEW);
                        break;
                    case 11:
                        finish();
                        break;
                    case 14:
                        closeRTS(9);
                        break;
                    case 17:
                        // 17 hides and 18 shows the waiting label.
                        waitting.setVisibility(View.GONE);
                        break;
                    case 18:
                        waitting.setVisibility(View.VISIBLE);
                        break;
                    case 24:
                        // Sent 1200 or 1500 ms after entering follow mode: reset the lock colour,
                        // load the model, show the overlay when online and highlight the active
                        // mode.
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
                        // A pending close (14) is dropped so it cannot undo this reopen.
                        mHandler.removeMessages(14);
                        openRTS(5);
                        break;
                    case 27:
                        int apply_fly = message.arg1;
                        if (message.arg1 == 0) {
                            // arg1 0 hides the change button used by the FIX stream and any other
                            // value shows it.
                            change_fix.setVisibility(View.GONE);
                        } else {
                            change_fix.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 28:
                        // A set skipNextMerge swallows one merge request and is then cleared.
                        if (!skipNextMerge) mergeLocationVideo(song);
                        else skipNextMerge = false;
                        break;
                    case 30: // ijk关闭后返回直播
                        // Restarts the players and stream only when nothing is being received.
                        if (!isPlaying()) {
                            closeRTS(13);
                            releasePlayer();
                            openRTS(13);
                        }
                        break;
                    case 35:
                        // Each second channel 4 returns to 128 and isPanoramaA is armed; onVideo
                        // sets channel 4 to 255 unsigned when it captures, so it holds that value
                        // until the next tick.
                        protocol1.setChannel4((byte) -128);
                        isPanoramaA = true;
                        mHandler.removeMessages(35);
                        mHandler.sendEmptyMessageDelayed(35, 1000);
                        break;
                    case 83:
                        switch (message.arg1) {
                            case 1:
                                // Result of a photoTask download: arg1 1 is success, with the
                                // local file path in obj.
                                final String downloadPath = (String) message.obj;
                                VideoCapture.downloadSuccess = true;
                                Log.e("下载", " RESULT_SUCCESS");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Counted while processing, so PHOTO_CTRL can refuse new
                                        // downloads above one in flight.
                                        spotNumber++;
                                        String savePhotoName = AppUtils.getLocalPhotoName("dl");
                                        String localPhotoPath = AppUtils.getCameraPath() + File.separator + savePhotoName;

                                        final Bitmap raw = BitmapFactory.decodeFile(downloadPath);

                                        Bitmap sourceBitmap = null;
                                        // The device photo is cropped with the current pan,
                                        // rotation and zoom: front camera to the chosen picture
                                        // size, rear to 1280x720.
                                        if (isFrontCamera) {
                                            sourceBitmap = BitmapUtil.adjustBitmapSizeByC(raw, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                        } else {
                                            sourceBitmap = BitmapUtil.adjustBitmapSizeByC(raw, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, false);
                                        }

                                        boolean isSuccess = AppUtils.bitmapToFile(getApplicationContext(), sourceBitmap, localPhotoPath, savePhotoName, 99);
                                        // Only after a successful save are the phone-side copies
                                        // of the same shot deleted, so a failed save keeps them.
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
                                        // downloadRunnable reads this on each step, so the rest of
                                        // the progress bar now advances every 200 ms.
                                        downloadSpeed = 200;
                                        File photoFile = new File(localPhotoPath);
                                        if (isSuccess)
                                            FileUtil.notifyUpdate(HDManualCtrlActivity.this, photoFile, "image/jpeg");

                                        // The raw downloaded file is always deleted, whether or
                                        // not the save worked.
                                        FileUtil.deleteFileWithPath(downloadPath);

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
                        // With an SD card, the device's recording follows recordStatus: 1 stops
                        // and 2 starts.
                        if (MainApplication.getApplication().isSdcardExist()) {
                            if (recordStatus == 1) {
                                ClientManager.getClient().tryToRecordVideo(false, sendResponse);
                            } else if (recordStatus == 2) {
                                ClientManager.getClient().tryToRecordVideo(true, sendResponse);
                            }
                        }

                        // The local recording toggles only while the stream is received.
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
                        if (isPlaying()) {
                            // Asks the device for a full photo; its PHOTO_CTRL notice starts the
                            // download.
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
                            // The next onVideo frame is copied for a local photo; initVideoC makes
                            // sure a capturer exists.
                            isCapturePrepared = true;
                            initVideoC();
                            break;
                        }
                        // Without a stream the photo fails, unless a camera switch is in progress.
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
        // Ports given to RealtimeStream.configure.
        vPort = new int[]{6666, 6668};
        aPort = new int[]{1234, 1236};
        b_createSocket = false;
        // Up to 500 queued recording frames.
        mBufList = new LinkedBlockingQueue<>(500);
        type_video = -1;
        Recording = false;
        isNeedZoomImg = false;
        // Writes the buffered stream frames to the local recording
        runnable_save_video = new Runnable() {
            @Override
            public void run() {
                Recording = true;
                // While prepared it writes batches of 30 once 30 are queued; after stop it drains
                // the rest, then sends message 25 so the work thread closes the recorder.
                while (Recording) {
                    if (!isRecordPrepared) {
                        while (!mBufList.isEmpty()) {
                            // A recorder closed meanwhile ends the loop and drops the queued
                            // frames.
                            if (mRecordVideo == null) {
                                Recording = false;
                                mBufList.clear();
                                break;
                            }
                            if (mBufList.size() == 2) {
                                SystemClock.sleep(150);
                            }
                            if (!mRecordVideo.write(type_video, mBufList.poll())) {
                                Dbug.e("HDManualCtrlActivityTAG", "Write video failed11");
                            }
                        }
                        Recording = false;
                        workHandler.sendEmptyMessage(25);
                    } else {
                        Dbug.i("123456", "save_: ");
                        if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                            for (int i = 0; i < 30; i++) {
                                if (mRecordVideo != null) {
                                    Dbug.i("123456", "save_video: " + mBufList.size());
                                    if (!mRecordVideo.write(type_video, mBufList.poll())) {
                                        Dbug.e("HDManualCtrlActivityTAG", "Write video failed33");
                                    }
                                }
                            }
                        }
                    }
                    // With fewer than 30 queued the loop waits 450 ms before checking again.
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
                // Filtered, dithered and antialiased paint, used to scale each frame to the
                // recording size.
                mPaint2 = new Paint();
                mPaint2.setFilterBitmap(true);
                mPaint2.setDither(true);
                mPaint2.setAntiAlias(true);
                bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmapOptions.inPurgeable = true;
                while (Recording1) {
                    // While prepared, each pass decodes one JPEG, scales it to videoWidth x
                    // videoHeight and queues an RGB Mat for the encoder; after stop it drains the
                    // queue and then stops the encoder if asked.
                    if (isRecordPrepared) {
                        if (!mBufList.isEmpty()) {
                            Dbug.i("tteesstt", "mBufList0:" + mBufList.size());
                            Mat rgbMat = new Mat();
                            byte[] data = mBufList.poll();
                            Bitmap bitmap = BitmapUtil.adjustPhotoRotationByC(BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions),
                                    videoWidth, videoHeight, 0, 0, -1, -1, 0, 1, mPaint2, false);
                            Utils.bitmapToMat(bitmap, rgbMat);
                            avcCodec.MATQueue.add(rgbMat);
                            bitmap.recycle();
                            System.gc();
                        }
                        continue;
                    }
                    while (!mBufList.isEmpty()) {
                        Dbug.i("tteesstt", "mBufList1:" + mBufList.size());
                        Mat rgbMat = new Mat();
                        byte[] data = mBufList.poll();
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
            // Frames are queued only while a VideoRecord exists.
            @Override
            public void onSuccess(StreamInfo result) {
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
        // onVideo handles, in order, panorama capture, the view transform, first-frame sizing, the
        // detection feed, recording and photo capture.
        realtimePlayerListener = new OnRealTimeListener() {
            @Override
            public void onVideo(int type, int channel, byte[] data, long sequence, long timestamp) {

                if (isPanoramaA) {
                    // A panorama frame is taken from the next frame checkFrameType reports as
                    // 41377, or from any JPEG frame.
                    if ((AppUtils.checkFrameType(data) == 41377) || MainApplication.getApplication().getJPEG()) {

                        if (MainApplication.getApplication().getJPEG()) {

                        }
                        // The frame is copied so the capture thread works on its own array.
                        final byte[] arr = new byte[data.length];
                        System.arraycopy(data, 0, arr, 0, data.length);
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

                // Rotate mode applies angle and zoom; otherwise the pan offsets are applied at 2/3
                // scale, so pivotoldX 90 becomes -60.
                if (isRotate) {
                    mStreamView1.setRS(videoAngle, videoScale, 0, 0);
                } else {
                    mStreamView1.setRS(0, videoScale, -pivotoldX * 2 / 3f, -pivotoldY * 2 / 3f);
                }
                Dbug.i("12345", "onVideo: " + data.length);
                // The first JPEG frame sizes the RGBA and gray Mats and the screen ratios.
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
                        // A frame of type 41377 clears the software queue and feeds MediaCodec
                        // afresh; the first one also starts the codec.
                        if (AppUtils.checkFrameType(data) == 41377) {
                            mH264List.clear();
                            if (MainApplication.useMediacodec) {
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
                            // The software queue is cleared above 20 frames so detection works on
                            // recent frames.
                            if (mH264List.size() > 20) {
                                mH264List.clear();
                            }
                            // Other frames go to MediaCodec only after the codec has been started.
                            if (MainApplication.useMediacodec) {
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

                // Raw frames are queued only when recordSrcData is set, which is the VideoRecord
                // path; the zoom thread gets them when isNeedZoomImg is set.
                if (isRecordPrepared) {
                    type_video = type;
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

                // A JPEG stream is saved directly; an H.264 frame goes to VideoCapture unless the
                // FIX stream is open.
                if (isCapturePrepared) { //大图
                    if (MainApplication.getApplication().getJPEG()) {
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
                // Audio is written only while a prepared VideoRecord exists.
                if (mRecordVideo != null) {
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

                // State 5 stops the local recording.
                if (state == 5) {
                    stopLocalRecording();
                }
            }

            @Override
            public void onError(int code, String message) {
                // While paused nothing happens; code 0 shows a toast, and in UDP mode the stream
                // is reopened 100 ms later.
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
        // 1280*720 = 921600, so pU and pV hold 230400 bytes each.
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
        // Each run adds one step; at totalTimeD it hides the bar, shows a toast and hides the
        // thumbnail.
        downloadRunnable = new Runnable() {
            @Override
            public void run() {
                downTIme++;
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
                            // In VR both views are shown with ratio 0; otherwise only the main
                            // view, with ratio 3.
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
                // secondCount++ shows the old value before counting up; frameTotalEnd at 10 s with
                // 33 ms frames is 10*1000/33 = 303.
                String hms = Common.intToTime(secondCount++);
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
                // The record mark toggles every 300 ms.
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
        speedLevel = 1;
        trim1CB = new MicroTrimView.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                // With rightmode the first trim view writes slot "trim2" and protocol trim 2,
                // matching the swapped sticks; trim2CB mirrors it.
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
            // trim3 and trim4 both write slot "trim4" and protocol trim 4.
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
        photoInfoList = new ArrayList<>();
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
                // Two packet forms: first byte 90 with the key at index 4 (1 photo, 2 starts a
                // video only when not recording, 4 stops one only when recording) and first byte
                // 102 with the key at index 2 (1 photo, 2 toggles video).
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


    private void initSettingCmd() {
        // Response shared by commands whose result is ignored; it must exist before init sends
        // requests from onResume.
        sendResponse = new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title, action bar, keep-screen-on, full-screen and hardware acceleration are set before
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= 28) {
        }
        getSupportActionBar().hide();
        getWindow().setAttributes(windowParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Preferences load before setContentView, so flyMode, stick layout and the language from
        // changeAppLanguage are set when views inflate.
        getEditor();
        setContentView(R.layout.activity_hdmanual_ctrl);
        getWindow().setBackgroundDrawable(null);
        mApplication = (MainApplication) getApplication();
        ButterKnife.bind(this);
        // The caller says whether the device is already connected; it decides whether the GPS
        // client starts.
        online = getIntent().getBooleanExtra("online", false);
        initView();
        visibleView(true);
        setTrim();
        initPopupWindow();
        registerBroadcast();
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();
        // Marked invalid until initDecoder creates the native codec.
        m_handleVideoCodec[0] = -1;

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The screen size becomes the app-wide size and the first ratios against the 1280x720
        // default stream.
        mApplication.screenHeight = point.y;
        mApplication.screenWidth = point.x;
        mWidthRatio = point.x / (dataWidth + 0.0f);
        mHeightRatio = point.y / (dataHeight + 0.0f);

        // Follow box targets from the screen width: at 1920, 640-128 = 512 or 640-120 = 520 for
        // body and 142 or 192 for palm.
        if (MainApplication.isGuangJiao) {
            cBodyWidth = point.x / 3 - point.x / 15;
            cPalmWidth = point.x / 10 - 50;
        } else {
            cBodyWidth = point.x / 3 - point.x / 16;
            cPalmWidth = point.x / 10;
        }
        Dbug.i("123456", "isGuangJiao == " + MainApplication.isGuangJiao);
        pScreenWidth = point.x / 2;
        Dbug.i("HDManualCtrlActivityTAG", String.valueOf(cBodyWidth) + "=" + point.y + "--" + point.x + "=" + String.valueOf(cPalmWidth));
        initHeight = mApplication.screenHeight / 2f;
        initFile();
        initSettingCmd();
        Toast.makeText(getApplicationContext(), R.string.cali, Toast.LENGTH_SHORT).show();
        // Work thread shared by workHandler, sendHandler and holdHandler, so control frames and
        // resets run off the UI thread.
        sendThread = new HandlerThread("workThread");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper(), handlerCallback);

        // Speed index 1 matches the "60%" label.
        setSpeed(1);
        btn_speed.setText("60%");
        tranRudderInit();
        // Recording size follows VIDEO_SIZE: 2048 gives 2048x1080, 1080 gives 1920x1080, others
        // 1280x720.
        if (MainApplication.VIDEO_SIZE == 2048) {
            RenderImageThread.isRev = false;
            videoWidth = 2048;
            videoHeight = 1080;

        } else if (MainApplication.VIDEO_SIZE == 1080) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }

        mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
        // Only a connected start launches the UDP client for stick frames and remote keys.
        if (online) {
            // 启动发送遥控，获取信息线程
            startGpsUdp();
        }
        // 实例化解码器
        initDecoder();
    }

    /**
     * 初始化文件夹
     */
    private void initFile() {
        File sd = Environment.getExternalStorageDirectory();
        // Folder for merged and converted videos; mkdirs creates missing parents.
        recordDir = sd.getPath() + File.separator + "DCIM" + File.separator + "Camera";
        File mFileTemp = new File(recordDir);
        if (!mFileTemp.exists())
            mFileTemp.mkdirs();
    }

    /**
     * OpenCV初始化
     */
    public void initOpencvMode(int model) {
        // Resetting firstChoose makes follow wait for a new first box and the 80 px move again.
        firstChoose = true;
        openCVJni.SetModel(model);

    }

    /**
     * 初始化 opencv 跟踪的起始点
     */
    private boolean rectTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only in follow mode: the touch is divided by the screen ratios to give stream
                // pixels, so x 960 at ratio 1.5 becomes 640.
                if (!flyMode) {
                    openCVJni.SetInixy((int) (event.getX() * 1.0 / mWidthRatio), (int) (event.getY() * 1.0 / mHeightRatio));
                }
                break;
        }
        return true;
    }


    // 视频画面的拖动、缩放与旋转手势
    private boolean viewTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                // The previous down time is kept before mCurTime is updated, so two downs within
                // 300 ms reset rotation, zoom and pan.
                mLastTime = mCurTime;
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                if (mCurTime - mLastTime < 300 && point_num == 1) {
                    mHandler.removeCallbacks(xuanRunnable);
                    resetRS();
                    return true;
                }
                Dbug.i("HDManualCtrlActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("HDManualCtrlActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());
                if (point_num == 1) {
                    if (isRotate) {
                        move2CenterDistance = AppUtils.spacingCenter(event);
                        // Zoom grows by 6 times the change in distance from the centre over the
                        // screen width: 160 px outward on a 1920 px screen takes 1.0 to 1.5. The
                        // angle follows the finger round the centre.
                        videoScale = (float) (scaleWidth + 6 * (move2CenterDistance - down2CenterDistance) / (mApplication.screenWidth));
                        setScaleOfIjk(videoScale);
                        int angle = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2f, mApplication.screenHeight / 2f);
                        videoAngle = angle;
                        mStreamView1.setRotation(angle);
                    } else {
                        float lessX = downX - event.getX();
                        float lessY = downY - event.getY();
                        Dbug.i("rowanLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
                        // Outside rotate mode, one finger pans by the distance from the touch-down
                        // point.
                        setSelfPivot(lessX, lessY);
                    }
                } else if (point_num == 2) {
                    // Pinch is ignored in VR and consumed without effect in rotate or rocker mode.
                    if (isVr) {
                        return false;
                    }
                    if (isRotate || isRoker) {
                        return true;
                    }
                    scale_num.setVisibility(View.VISIBLE);
                    double newDistance = AppUtils.spacing(event);
                    // Scale = scaleWidth + 3 * spacing change / view width: spreading 640 px on a
                    // 1920 px view takes 1.0 to 2.0. Only values of 1.0 and up apply, and the
                    // label caps at 4.0x.
                    float temp = (float) (scaleWidth + 3 * (newDistance - twoPointDistance) / mStreamView1.getWidth());
                    if (temp >= 1.0f) {
                        int size = (int) (temp * 10);
                        if (size > 40) {
                            size = 40;
                        }
                        float size1 = (float) size / 10;
                        scale_num.setText(size1 + "x");
                        setScaleOfIjk(temp);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                long intervalTime = System.currentTimeMillis() - mCurTime;
                double distance = AppUtils.getDistance(event.getY(), downY);
                // A rotate-mode flick under 200 ms covering more than a third of the screen height
                // starts a spin; its direction depends on the side and whether the finger moved
                // down or up.
                if (isRotate && (intervalTime < 200) && distance > mApplication.screenHeight / 3f) {
                    if (downX > mApplication.screenWidth / 2f) {
                        if (event.getY() > downY) {
                            rotationSense = true;
                        } else {
                            rotationSense = false;
                        }
                    } else {
                        if (event.getY() > downY) {
                            rotationSense = false;
                        } else {
                            rotationSense = true;
                        }
                    }
                    rotationSpeed = distance / intervalTime;
                    Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                    degreeSelf = (int) (AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2f, mApplication.screenHeight / 2f));
                    mHandler.removeCallbacks(xuanRunnable);
                    mHandler.post(xuanRunnable);
                } else if (isRotate && resetRotaton) {
                    // After a double-tap reset in rotate mode, the view snaps to 0 degrees on the
                    // right half or 180 on the left, at 1x.
                    if (downX >= mApplication.screenWidth / 2f) {
                        mStreamView1.setRotation(0);
                        videoAngle = 0;
                    } else {
                        mStreamView1.setRotation(180);
                        videoAngle = 180;
                    }
                    mStreamView1.setSize(1.0f, 1.0f);
                    videoScale = 1.0f;
                    scaleWidth = 1.0f;
                    mHandler.removeCallbacks(xuanRunnable);
                }
                point_num = 0;

                downX = 0;
                downY = 0;
                // Every lift restores the last applied scale and commits the pan offset for the
                // next drag.
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                pivotX = pivotoldX;
                pivotY = pivotoldY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                twoPointDistance = AppUtils.spacing(event);
                // A second finger records the spacing and restarts the scale from the last applied
                // value.
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                point_num++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                scale_num.setVisibility(View.GONE);
                break;
        }
        return true;
    }


    /**
     * Back to no rotation, 1x, centred pan and zero seek bar; resetRotaton tells the next
     * ACTION_UP a double tap happened.
     */
    private void resetRS() {
        mStreamView1.setRotation(0);
        mStreamView1.setRS(0f, 1f, 0.0f, 0f);
        mStreamView1.setXY(mStreamView1.getPivotX(), mStreamView1.getPivotY());

        pivotX = pivotY = pivotoldX = pivotoldY = 0;
        resetRotaton = true;
        mStreamView1.setSize(1.0f, 1.0f);
        gps_big_pitch.setProgress(0);
        videoScale = scaleWidth = 1.0f;
        scaleWidthOld = 1.0f;
    }

    private void setScaleOfIjk(float size) {
        // Out-of-range values are clamped; the last branch is reached only by NaN, which shows 1x.
        // The applied size becomes the base for the next gesture.
        if (size >= SCALE_MIN && size <= SCALE_MAX) {
            mStreamView1.setSize(size, size);
        } else if (size < SCALE_MIN) {
            size = SCALE_MIN;
            mStreamView1.setSize(size, size);
        } else if (size > SCALE_MAX) {
            size = SCALE_MAX;
            mStreamView1.setSize(size, size);
        } else {
            mStreamView1.setSize(1.0f, 1.0f);
            gps_big_pitch.setProgress(0);
        }
        scaleWidthOld = size;
        videoScale = size;
    }

    private void setSelfPivot(float lessX, float lessY) {
        // The drag is added to the offset at touch-down, turned into an absolute pivot and clamped
        // to the screen; with the view pivot at 960 and a 100 px drag it becomes 1060.
        float tempX = pivotX + lessX;
        float tempY = pivotY + lessY;
        float sx = mStreamView1.getPivotX() + tempX;
        float sy = mStreamView1.getPivotY() + tempY;
        // Both coordinates negative snap to the corner 0,0; one negative is set to 0 and the other
        // capped at the screen size.
        if (sx < 0 && sy < 0) {
            sx = 0;
            sy = 0;
        } else if (sx > 0 && sy < 0) {
            sy = 0;
            if (sx > mApplication.screenWidth) {
                sx = mApplication.screenWidth;
            }
        } else if (sx < 0 && sy > 0) {
            sx = 0;
            if (sy > mApplication.screenHeight) {
                sy = mApplication.screenHeight;
            }
        } else {
            if (sx > mApplication.screenWidth) {
                sx = mApplication.screenWidth;
            } else {
                pivotoldX = tempX;
            }
            if (sy > mApplication.screenHeight) {
                sy = mApplication.screenHeight;
            } else {
                pivotoldY = tempY;
            }
        }
        // The stored offset is always the clamped pivot less the view's own pivot, whichever
        // branch ran.
        pivotoldX = sx - mStreamView1.getPivotX();
        pivotoldY = sy - mStreamView1.getPivotY();
        Dbug.i("rowanLog", "setSelfPivot00: " + (sx - mStreamView1.getPivotX()) + "++" + (sy - mStreamView1.getPivotY()));
        Dbug.i("rowanLog", "setSelfPivot11: " + sx + "--" + sy);
        mStreamView1.setXY(sx, sy);
    }

    /**
     * 启动人脸和手掌检测线程
     */
    private void startDetectionFace() {
        // Starts one loop on the pool that turns frames gray, runs native face/body detection and
        // steers toward the box; it runs until mDetectionFace is cleared.
        if (!mDetectionFace) {
            firstChoose = true;
            mDetectionFace = true;
            bFirstFrame_video = true;
            protocol1.setFollow(true);
            protocolHuiYuan.setFollow(true);
            faceBodyThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mDetectionFace) {
                        if (mRefreshData || MainApplication.getApplication().getJPEG()) {//检查数据是否已准备好
                            if (mBitmap != null || !MainApplication.getApplication().getJPEG()) {
                                // On a camera type other than 1 the loop sleeps 3 s per pass and
                                // skips detection.
                                if (mApplication.getDeviceSettingInfo().getCameraType() != 1) {
                                    SystemClock.sleep(3000);
                                    continue;
                                }
                                if (MainApplication.getApplication().getJPEG()) {
                                    if (mMat == null)
                                        continue;
                                    Utils.bitmapToMat(mBitmap, mMat);
                                    Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                                } else {
                                    // The copy is taken under the class lock the decoders hold
                                    // while writing out_yuv420.
                                    synchronized (HDManualCtrlActivity.class) {// 防止解码线程往out_yuv420里写数据
                                        System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                    }
                                    MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                                }
                                mRefreshData = false;
                                if (mMatGray == null)
                                    continue;
                                System.currentTimeMillis();
                                // The result is a "---" separated list of "x:y:w:h:colour" boxes;
                                // null skips the pass, empty means no box.
                                String __data = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
                                if (__data == null) {
                                    continue;
                                } else {
                                    mRects.clear();
                                    if (!__data.isEmpty()) {
                                        String[] split = __data.split("---");
                                        for (int i = 0; i < split.length; i++) {
                                            String[] split1 = split[i].split(":");
                                            Rect rect = new Rect();
                                            // Each box is scaled to the screen: 100:50:40:60 with
                                            // both ratios 1.5 becomes left 150, top 75, right 210,
                                            // bottom 165.
                                            rect.set((int) (Integer.parseInt(split1[0]) * mWidthRatio),
                                                    (int) (Integer.parseInt(split1[1]) * mHeightRatio),
                                                    (int) ((Integer.parseInt(split1[0]) + Integer.parseInt(split1[2])) * mWidthRatio),
                                                    (int) ((Integer.parseInt(split1[1]) + Integer.parseInt(split1[3])) * mHeightRatio));
                                            color = split1[4];

                                            // Once a "G" box appears colorG locks; later non-G
                                            // boxes are dropped and the sticks centre 10 ms later,
                                            // while before the lock every box is drawn.
                                            if (color.equals("G")) {
                                                colorG = "G";
                                                mRects.add(rect);
                                                sendFollowData(rect);
                                            } else if (!colorG.equals("G")) {
                                                mRects.add(rect);
                                            } else {
                                                workHandler.sendEmptyMessageDelayed(19, 10);
                                            }
                                        }
                                    } else {
                                        // No face: draw an empty box and centre the sticks 180 ms
                                        // later.
                                        workHandler.sendEmptyMessageDelayed(19, 180);
                                        mRects.add(new Rect(0, 0, 0, 0));
                                    }
                                    // mRects is rebuilt on this thread, so the view gets a copy
                                    // of it on the UI thread.
                                    final List<Rect> rects = new ArrayList<Rect>(mRects);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRectView.setValue(rects, color);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // When the loop ends the overlay is cleared.
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }
            });
        }
    }

    private void initDecoder() {
        // The MediaCodec decoder is made once at the current stream size, and the native codec is
        // set up every time.
        if (mAvcDecoder == null) {
            mAvcDecoder = new AvcDecoder(dataWidth, dataHeight);
        }
        WF_VCodec.WFVC_Init();
        WF_VCodec.WFVC_Create(m_handleVideoCodec);


    }


	private void startDecode() {
		// With MediaCodec the callback is set once and the decoder started at the stream size;
		// otherwise a thread polls mH264List every 2 ms and decodes with h264ToYUV.
		if (MainApplication.useMediacodec) {
			if (!mAvcDecoder.checkCallback()) {
				mAvcDecoder.setH264CallBack(new AvcEncoder.H264CallBack() {
					@Override
					public void onFrame(byte[] mI420) {
						synchronized (HDManualCtrlActivity.class) {
							Dbug.i("MeidaDecodec", "yuvI420ToNV21");
							// The shared reference is replaced by the decoder's frame, under the
							// class lock detection uses for its copy.
							out_yuv420 = mI420;
							mRefreshData = true;

						}
					}

					@Override
					public void onRate() {
					}

					@Override
					public void onSuccess(String path) {
					}

					@Override
					public void onFailed() {
					}
				});
			}

			mAvcDecoder.initDecoder(dataWidth, dataHeight);
		}else{
			// The flag stops a second software thread from starting; clearing it ends the loop,
			// which empties the queue.
			if(!decodecRunning){
				decodecRunning = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						Dbug.i("ggppptime","线程-Decode: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
						while (decodecRunning) {
							if(!mH264List.isEmpty()){
								byte[] h264Data = mH264List.poll();
								h264ToYUV(h264Data);
							}else{
								try {
									Thread.sleep(2);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
						mH264List.clear();
					}
				}).start();
			}
		}
	}
	
	private void startDetectionHand(){
		// The gesture detector is fetched and initialised once.
		if(mGesture == null){
			mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
			mGesture.init();
		}
		if(!mDetectionHand)
		{
			mDetectionHand = true;
			bFirstFrame_video = true;
			new Thread(new Runnable() {
				// Per-gesture counters of consecutive frames, reset whenever another gesture or
				// none is seen.
				int yeahCount = 0;
				int okCount = 0;
				int palmCount = 0;
				final int YEAH_MAX = 3;
				@Override
				public void run() {
					Dbug.i("ggppptime", "线程-DetectionHand: "+Thread.currentThread().getName()+"-"+Thread.currentThread().getId());
					while (mDetectionHand) {					
						// A pass needs a fresh frame, and for JPEG streams a decoded bitmap.
						if((mRefreshData || MainApplication.getApplication().getJPEG()) && !(mBitmap == null && MainApplication.getApplication().getJPEG())){
							// On a camera type other than 1, or right after a gesture capture, the
							// loop sleeps 4 s.
							if(mApplication.getDeviceSettingInfo().getCameraType() != 1 || isTaking)
							{
								// 每次拍摄间隔为4秒
								SystemClock.sleep(4000);
								isTaking = false;
								continue;
							}
							// The list is cleared before each detection so only this frame's
							// results are read.
							mGestureInfos.clear();
							System.currentTimeMillis();
				            try
				            {
				            	if(MainApplication.getApplication().getJPEG() && mBitmap != null){
				            		mGesture.gestureDetect(mBitmap, mGestureInfos);       
				            	}else{
				            		synchronized(HDManualCtrlActivity.class)
					                {
					            		 System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
					                }
				            		mGesture.gestureDetect(temp_yuv420,1,
				            				dataWidth, dataHeight, mGestureInfos); 
				            	}
				            }
				            catch (Exception e) {
								Dbug.i("ggppptime", "Exception: "+e.getMessage());
								continue;
							}
				            
				            
				            // The box starts empty, so no gesture or a paused trigger draws
				            // nothing.
				            mRect.set(0, 0, 0, 0);
				            if (mGestureInfos.size() > 0) {
				                GestureInfo info = mGestureInfos.get(0);
				                if(!candete){
				                	mRect.set(0, 0, 0, 0);
				                }
				                switch (info.type) {
				                    case 0x01:
				                    		mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio),
						                            (int) (info.gestureRectangle[0].y * mHeightRatio),
						                            (int) (info.gestureRectangle[1].x * mWidthRatio),
						                            (int) (info.gestureRectangle[1].y * mHeightRatio));
				                    		Dbug.d("startDetectionHand", "###startDetectionHand###PALM ="+palmVideo);
				                    		// Types 1 and 2 are followed when followPalm is set.
				                    		if(followPalm){
					                        	sendFollowData(mRect);
					                        }
				                    		// The count is checked before it grows, so with counts
				                    		// 0,1,2,3,4 the fifth consecutive frame starts a video
				                    		// when palmVideo and candete are set.
				                    		if(palmVideo && palmCount > 3){
				                    			 if(candete){
				                    			 	Intent mIntent = new Intent();
											    	mIntent.setAction("gesture_takevideo");
											    	sendBroadcast(mIntent);
						                            palmCount = 0;
						                            mRect.set(0, 0, 0, 0);
					                			 }else{
					                				 mRect.set(0, 0, 0, 0);
					                			 }
				                    		}
				                    		palmCount++;
				                    		yeahCount = 0;
				                    		okCount = 0;
				                    	
				                    	break;
				                    case 0x00:
				                    	yeahCount = 0;
				                		palmCount = 0;
				                		okCount = 0;
				                		break;
				                    case 0x02:
				                    	mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio),
					                            (int) (info.gestureRectangle[0].y * mHeightRatio),
					                            (int) (info.gestureRectangle[1].x * mWidthRatio),
					                            (int) (info.gestureRectangle[1].y * mHeightRatio));
				                    	Dbug.d("startDetectionHand", "###startDetectionHand###PALM ="+palmVideo);
				                    	if(followPalm){
				                        	sendFollowData(mRect);
				                        }
				                		if(palmVideo  && okCount > 3){
			                    			 if(candete){
				                    			 Intent mIntent = new Intent();
								    	     	mIntent.setAction("gesture_takevideo");
								    	     	sendBroadcast(mIntent);
					                            okCount = 0;
					                            mRect.set(0, 0, 0, 0);
			                    			 }else{
			                    				 mRect.set(0, 0, 0, 0);
			                    			 }                    		
			                    		}
				                		okCount++;
				                		yeahCount = 0;
	                    				palmCount = 0;
				                break;
				                    case 0x03:
				                    	if(followPalm)
					                    	mRect.set(0, 0, 0, 0);
					                    
				                    	// Type 3 is drawn only in fly mode with palmVideo; after
				                    	// more than YEAH_MAX frames it broadcasts a photo trigger.
				                    	if (flyMode && palmVideo) {
				                    		mRect.set((int) (info.gestureRectangle[0].x * mWidthRatio),
				  		                            (int) (info.gestureRectangle[0].y * mHeightRatio),
				  		                            (int) (info.gestureRectangle[1].x * mWidthRatio),
				  		                            (int) (info.gestureRectangle[1].y * mHeightRatio));
											if (yeahCount > YEAH_MAX){
												if(candete){
													Intent mIntent = new Intent();
			                    			     	mIntent.setAction("gesture_take");
			                    			     	sendBroadcast(mIntent);

				                    				yeahCount = 0;
														mRect.set(0, 0, 0, 0);
			                    				}else{
			                    					 mRect.set(0, 0, 0, 0);
			                    				}
											}
				                    	}
				                    	yeahCount++;	
				                    	palmCount = 0;
				                    	okCount = 0;
				                    	break;
				                    default:
				                    	yeahCount = 0;
				                    	palmCount = 0;
				                    	okCount = 0;
				                        break;
				                }
				            }
				            else{
				            	 // No hand while following: centre the sticks 80 ms later.
				            	 if(followPalm){
				                    workHandler.sendEmptyMessageDelayed(19,80);
				                    }
				            	mRect.set(0, 0, 0, 0);
				            }

				            runOnUiThread(new Runnable() {
				                @Override
				                public void run() {
				                    mRectView.setValue(mRect);
				                }
				            });
				            
				            // The frame is used; the next pass waits for a new one.
				            mRefreshData = false;
						}
					}
		            mRect.set(0, 0, 0, 0);
		            runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    mRectView.setValue(mRect);
		                }
		            });
				}
			}).start();
		}
		
	}
	
	
	/**
	 * Maps a screen box to stick values: boxes larger than screenMianji, empty or with zero height
	 * are ignored, and follow starts only after the first centre moves 80 px.
	 */
	private  void sendFollowData(Rect rectDete) {
		if(workHandler != null)
		{
			int mRectWidth = rectDete.right - rectDete.left;
			int mRectHeight = rectDete.bottom - rectDete.top;
			int mm = mRectWidth * mRectHeight;
			if(mm <= screenMianji && (rectDete.right != 0 ||  rectDete.left != 0) && mRectHeight != 0  )
			{
				int mRectCenterW = rectDete.left + mRectWidth/2;
				int mRectCenterH;
				if(firstChoose){
					firstCenterW = mRectCenterW;
					firstChoose = false;
					firstFollow = true;
				}
				if(firstFollow){
					if(AppUtils.getDistance(mRectCenterW, firstCenterW) < 80){
						return;
					}else{
						firstFollow = false;
					}
				}
	            float bodyWidth;
	            // Fly mode and face follow use the box centre and cPalmWidth - 4; body follow
	            // raises the centre 50 px when it is at least 50 and uses cBodyWidth + 25.
	            if(flyMode || followFaceMode)
	            {
	            	mRectCenterH = rectDete.top + mRectHeight/2;
	            	bodyWidth = cPalmWidth - 4;
	            }else{
	            	int tempRectCenterH = rectDete.top + mRectHeight/2;
	            	if(tempRectCenterH < 50){
	            		mRectCenterH = rectDete.top + mRectHeight/2;
	            	}else{
	            		mRectCenterH = tempRectCenterH - 50;
	            	}
	                bodyWidth = cBodyWidth + 25;
	            }
	            
	            // Pending centring messages are dropped so older timers cannot reset the new
	            // values.
	            workHandler.removeMessages(19);
	            workHandler.removeMessages(20);
	            workHandler.removeMessages(21);
	            workHandler.removeMessages(22);
	            workHandler.removeMessages(23);
	            
	            if(flyMode){
	            	int int_5_Value = 128;
	            	// Within 70 px of the screen centre channel 4 stays 128; outside, 256*x/width,
	            	// so x 400 on a 1920 screen gives 53.
	            	if(mRectCenterW < pScreenWidth - 70 && mRectCenterW > 0){
	                	//left
	                	int_5_Value=(int) (256*mRectCenterW/MainApplication.screenWidth);
	                }else if(mRectCenterW > pScreenWidth + 70 && mRectCenterW < MainApplication.screenWidth){
	                	//right
	                	int_5_Value = (int) (256*mRectCenterW/MainApplication.screenWidth);
	                }else{
	                	//stop
	                	int_5_Value = 128;
	                }	    		 		                
	                protocol1.setChannel4(int_5_Value, 5.0);//四通道
	                workHandler.sendEmptyMessageDelayed(19, 120);
	                
	                int int_3_Value = 128;
	                // Channel 3 from height: at screen 1080 and initHeight 540, centre 800 gives
	                // 128*280/510 = 70; centre 200 gives 256 - 128*200/510 = 205.
	                if(mRectCenterH > initHeight + 30 && mRectCenterH < MainApplication.screenHeight){
	                	//forward
	                	int_3_Value = (int) ((128*(MainApplication.screenHeight - mRectCenterH))/(MainApplication.screenHeight - initHeight - 30));
	                }else if(mRectCenterH < initHeight - 30 && mRectCenterH >0){
	                	//back
	                	int_3_Value = (int) (256-128*(mRectCenterH/(initHeight - 30)));
	                }
	    		 	protocol1.setChannel3(int_3_Value, 5.0);
	            }else
	            {
	            	int int_3_Value = 128;int int_5_Value = 128;
	            	if(mRectCenterW < pScreenWidth - 70 && mRectCenterW > 0){
	                	//left
	                	int_5_Value=(int) (256*mRectCenterW/MainApplication.screenWidth);
	                }else if(mRectCenterW > pScreenWidth + 70 && mRectCenterW < MainApplication.screenWidth){
	                	//right
	                	int_5_Value = (int) (256*mRectCenterW/MainApplication.screenWidth);
	                }else{
	                	//stop
	                	int_5_Value = 128;
	                }    		 		                
	                protocol1.setChannel4(int_5_Value, 6.0);//四通道           
	                
	                stopParam = 0;
	                // Channel 2 from width: bodyWidth 545 and width 300 give 128 + 128*233/515 =
	                // 185; widths of 20 or less give 255 and twice bodyWidth or more give 0.
	                if(mRectWidth < bodyWidth - 10 && mRectWidth >= 20){
	                	// forward                	              	                	 
	                	int_3_Value = (int) (128 + 128*((bodyWidth-12 - mRectWidth)/(bodyWidth - 30)));
	                	stopParam = 1;
	                }else if(mRectWidth > bodyWidth + 12 && mRectWidth < 2*bodyWidth){
	                	//back
	                	int_3_Value = (int) (128 + 128*((bodyWidth+12 - mRectWidth)/(bodyWidth - 12)));
	                	stopParam = 2;
	                }else if(mRectWidth <= 20){
	                	int_3_Value = 255;
	                	stopParam = 1;
	                }else if(mRectWidth >= 2*bodyWidth){
	                	int_3_Value = 0;
	                	stopParam = 2;
	                }

	                // Values 125 to 126 become 125, 130 to 137 become 138, and the result is kept
	                // between 30 and 236.
	                if(int_3_Value < 126 && int_3_Value >= 125){
	                	int_3_Value = 125;
	                }else if(int_3_Value > 129 && int_3_Value < 138)
	                {
	                	int_3_Value = 138;
	                }else if(int_3_Value > 236){
	                	int_3_Value = 236;
	                }else if(int_3_Value < 30){
	                	int_3_Value = 30;
	                }

	                protocol1.setChannel2(int_3_Value, 7.0);     
	                
	                //posture
	                int u = 128;
            		if(mRectCenterH > initHeight + 80 && mRectCenterH < MainApplication.screenHeight){
	                	//forward
	                	u = (int) ((128*(MainApplication.screenHeight - mRectCenterH))/(MainApplication.screenHeight - initHeight - 80));
	                }else if(mRectCenterH < initHeight - 80 && mRectCenterH >0){
	                	//back
	                	u = (int) (256-128*(mRectCenterH/(initHeight - 80)));
	                }
	                
	                // Body follow holds channel 3 at 128 and centres channels 1 to 4 after 70,
	                // 260, 80 and 120 ms unless a newer box comes first.
	                protocol1.setChannel3(128, 4.0); 
	                workHandler.sendEmptyMessageDelayed(20, 70);
	                workHandler.sendEmptyMessageDelayed(21, 260);
	                workHandler.sendEmptyMessageDelayed(22, 80);
	                workHandler.sendEmptyMessageDelayed(23, 120);
		    		 
	            }
			}
		}
	}
	private void initView(){
		mStreamView1 = (IjkVideoView) findViewById(R.id.videoview1); 
		mStreamView = (IjkVideoView) findViewById(R.id.videoview); 
		mRectView = (RectView) findViewById(R.id.rect_view);
		tvFPS = (TextView) findViewById(R.id.text_view);
		musicProgress = (SeekBar) findViewById(R.id.music_player_progress);
		download_progress = (MyProgressBar) findViewById(R.id.download_progress);
		// Touch handlers installed on the overlay and the main view.
		mRectView.setOnTouchListener(onRectTouch);
		mStreamView1.setOnTouchListener(viewTouch);
		
		initSwitch();
	}


    private void initSwitch() {
        take_switch = (SwitchButton) findViewById(R.id.take_switch);
        take_switch2 = (SwitchButton) findViewById(R.id.take_switch2);
        take_switch.setChecked(false);
        take_switch2.setChecked(false);
        // Both switches share one listener: checked means video mode, unchecked means photo mode
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A running local recording is stopped before the mode changes.
                if (isRecordPrepared) {
                    stopLocalRecording();
                }
                if (isChecked) {
                    take_switch.setBackDrawableRes(R.drawable.bg_switch_video);
                    take_switch2.setBackDrawableRes(R.drawable.bg_switch_video);
                    con_takeparam.setVisibility(View.GONE);
                    con_takeparam1.setVisibility(View.GONE);
                    con_takevparam.setVisibility(View.VISIBLE);
                    con_takevparam1.setVisibility(View.VISIBLE);
                    mPopWindowPhoto.dismiss();
                    view_bottom.setVisibility(View.GONE);
                } else {
                    take_switch.setBackDrawableRes(R.drawable.bg_switch_photo);
                    take_switch2.setBackDrawableRes(R.drawable.bg_switch_photo);
                    con_takeparam.setVisibility(View.VISIBLE);
                    con_takeparam1.setVisibility(View.VISIBLE);
                    con_takevparam.setVisibility(View.GONE);
                    con_takevparam1.setVisibility(View.GONE);
                }
                // Both switches share this listener, so isTakeVideo follows whichever was toggled.
                isTakeVideo = isChecked;
                SoundPoolUtil.getInstance(HDManualCtrlActivity.this).play(3);
            }
        };
        take_switch.setOnCheckedChangeListener(changeListener);
        take_switch2.setOnCheckedChangeListener(changeListener);
    }

    private void visibleView(boolean b) {
        // The switch value is 0, so with b set this shows the rocker button, hides the fly
        // controls through rokerOff and clears isRoker.
        switch (0) {
            case 0:
                if (b) {
                    con_rockercon.setVisibility(View.VISIBLE);
                    rokerOff();
                    isRoker = false;
                }
                break;
            case 1:
                if (b) {
                    con_rockercon.setVisibility(View.VISIBLE);
                    if (!menuShow) {
                        ptz_layout.setVisibility(View.VISIBLE);
                    }
                    rokerOff();
                    isRoker = false;
                }
                break;
            case 2:
                if (MainApplication.WIFI_Name == 1) {
                    if (b) {
                        switchCamera.setVisibility(View.GONE);
                        con_rockercon.setVisibility(View.VISIBLE);
                        ptz_layout.setVisibility(View.GONE);
                        rokerOff();
                        isRoker = false;
                    }
                }
                break;
            case 3:
            case 4:
            case 5:

            case 6:
                if (b) {
                    con_rockercon.setVisibility(View.VISIBLE);
                    ptz_layout.setVisibility(View.GONE);
                    rokerOff();
                    isRoker = false;
                }
                break;
            default:
                if (b) {
                    trim1.setVisibility(View.GONE);
                    trim2.setVisibility(View.GONE);
                    trim3.setVisibility(View.GONE);
                    ptz_layout.setVisibility(View.GONE);
                    con_rockercon.setVisibility(View.VISIBLE);
                    rokerOff();
                    isRoker = false;
                }
                break;
        }
        // WIFI_Name 1 hides the FIX button.
        if (MainApplication.WIFI_Name == 1) {
            con_fix.setVisibility(View.GONE);
        }
    }

    private void init(boolean s) {
        // Only when connected and not paused: request the media file list and the device record
        // state.
        if (s && !isOnPause) {
            Dbug.i("123456", "init-registerNotifyListener: ");
            if (first_init) {
                first_init = false;
            }
            requestFileMsgText();
            ClientManager.getClient().tryToRequestRecordState(sendResponse);
        }
    }

    private void checkCameraType() {
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
    }

    private void updateModeUI(int mode) {
        // playbackMode records the last mode passed in, so it also changes when MODE_BROWSE closes
        // the stream.
        if (playbackMode != mode) {
            playbackMode = mode;
        }
        switch (mode) {
            case MODE_PREVIEW://前相机
                Dbug.d("updateModeUI", "updateModeUI" + mStreamView);
                Dbug.i("HDManualCtrlActivityTAG", "openrts" + isPlaying());
                // Preview syncs the rear camera, asks for the FIX stream state and opens the
                // stream 100 ms later through message 26.
                syncRearCamera();
                checkFixRTS();
                mHandler.sendEmptyMessageDelayed(26, 100);
                if (!isPlaying() && !isProjection) {
                    Dbug.e("HDManualCtrlActivityTAG", "openrts===");
                }
                break;
            case MODE_BROWSE:
                // MODE_BROWSE closes the stream only if it is receiving, then hides the video
                // view.
                if (isPlaying()) {
                    closeRTS(1);
                }
                if (mStreamView != null && mStreamView.getVisibility() != View.GONE) {
                    mStreamView.setVisibility(View.GONE);
                }
                break;
        }
    }


    public void connectDevice(String ip) {

        // An already connected client is left alone; otherwise the service is asked to connect,
        // with the ip when given.
        if (ClientManager.getClient().isConnected()) return;
        Dbug.i("123456", "HDconnectDevice: ");
        if (TextUtils.isEmpty(ip)) {
            if (mApplication == null) return;
            mApplication.sendCommandToService(1);
        } else {
            if (mApplication == null) return;
            mApplication.sendCommandToService(1, ip);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard in registerBroadcast makes this second call harmless after onCreate.
        registerBroadcast();
        Dbug.i("HDManualCtrlActivityTAG", "openrts" + isPlaying());
    }

    private void registerBroadcast() {
        if (!isRegistered) {
            IntentFilter filter = new IntentFilter("com.jieli.dv.running2_projection_status");
            filter.addAction("com.jieli.dv.running2_format_sdcard");
            filter.addAction("com.jieli.dv.running2_emergency_video_state");
            filter.addAction("gesture_take");
            filter.addAction("gesture_takevideo");
            filter.addAction("time_finish");
            filter.addAction("time_finish_video");
            filter.addAction("dete_body");
            filter.addAction("net_lost");
            filter.addAction("connect_timeout");
            filter.addAction("init_sdp");
            filter.addAction("stop_record");
            registerReceiver(mReceiver, filter);
            isRegistered = true;
        }
    }

    private boolean isPlaying() {
        // Playing means a stream object exists and is receiving.
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notices are listened for only while resumed.
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        init(online);
        isSentOpenRtsCmd = true;
        // In fly mode palm detection and decoding are stopped and both palm icons reset.
        if (flyMode) {
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            open_palmVideo.setImageResource(R.drawable.bg_palm1);
            palm_follow.setImageResource(R.drawable.bg_palm);
        }
        // Handlers are made once; holdHandler and sendHandler use sendThread, so stick frames and
        // flag resets do not wait on the UI.
        if (hRecTime == null) {
            hRecTime = new Handler();
        }
        if (hRecFlag == null) {
            hRecFlag = new Handler();
        }
        if (rcHandler == null) {
            rcHandler = new Handler();
        }
        if (holdHandler == null) {
            holdHandler = new Handler(sendThread.getLooper(), null);
        }
        if (sendHandler == null) {
            sendHandler = new Handler(sendThread.getLooper(), null);
        }
        if (isOnPause) {
            isOnPause = false;
        }
        // A missing or interrupted download task is replaced and started.
        if (photoTask == null || photoTask.isInterrupted()) {
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        // initComm always ends with updateModeUI(MODE_PREVIEW), so each resume reruns the front camera
        // setup.
        initComm();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void initComm() {

        if (ClientManager.getClient().isConnected()) {
            // Turns the device time watermark off when connected.
            ClientManager.getClient().tryToSetTimeWatermark(false, sendResponse);
        }
        updateModeUI(MODE_PREVIEW);

    }

    private void changeFixRTS(int streamType, int w, int h, int fps, int rate) {
        // Acts only while the FIX stream is open; the new format, size, fps and rate go in one
        // CHG_FIX_RT_STREAM PUT.
        if (isFix) {
            Dbug.i("123456", "changeFixRTS: ");
            SettingCmd settingCmd = new SettingCmd();
            settingCmd.setTopic("CHG_FIX_RT_STREAM");
            settingCmd.setOperation("PUT");
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("format", String.valueOf(streamType));
            params.put("w", String.valueOf(w));
            params.put("h", String.valueOf(h));
            params.put("fps", String.valueOf(fps));
            params.put("rate", String.valueOf(rate));
            settingCmd.setParams(params);
            ClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) {
                        Dbug.i("123456", "changeFixRTS-SEND_FAILED: ");
                    }
                }
            });
        }
    }

    private void closeFixRTS() {
        if (isFix) {
            Dbug.i("123456", "closeFixRTS: ");

            // The change button is hidden at once; isFix follows the device reply, staying true
            // when the send fails.
            Message message = mHandler.obtainMessage();
            message.what = 27;
            message.arg1 = 0;
            mHandler.sendMessage(message);
            SettingCmd settingCmd = new SettingCmd();
            settingCmd.setTopic("CLOSE_FIX_RT_STREAM");
            settingCmd.setOperation("PUT");
            settingCmd.setParams("status", "1");
            ClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) {
                        Dbug.i("123456", "CLOSE_FIX-SEND_FAILED: ");
                        isFix = true;
                    } else {
                        isFix = false;

                    }

                }
            });
        }
    }

    private void openFixRTS(int streamType, int w, int h, int fps, int rate) {
        // The change button is shown; on success isFix is set and, in net mode 0, a stream is
        // created on port 2229.
        Message message = mHandler.obtainMessage();
        message.what = 27;
        message.arg1 = 1;
        mHandler.sendMessage(message);
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("OPEN_FIX_RT_STREAM");
        settingCmd.setOperation("PUT");
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("format", String.valueOf(streamType));
        params.put("w", String.valueOf(w));
        params.put("h", String.valueOf(h));
        params.put("fps", String.valueOf(fps));
        params.put("rate", String.valueOf(rate));

        settingCmd.setParams(params);
        if (ClientManager.getClient().isConnected()) {
            ClientManager.getClient().tryToPut(settingCmd, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) {
                        Dbug.i("123456", "openFixRTS-SEND_FAILED-tcp: ");
                    } else {
                        isSentOpenRtsCmd = true;
                        Dbug.i("123456", "openFixRTS-SEND_SUCCESS-tcp: " + isFix);
                        isFix = true;
                        int netMode = mApplication.getDeviceDesc().getNetMode();
                        Dbug.i("123456", "open FisRts mode " + netMode);
                        if (netMode == 0) {
                            createStream(netMode, 2229);
                        }
                    }
                }

            });
        }
    }
    private void checkFixRTS() {
        // A GET with status 0 asks the stream state; the reply comes back as a CLOSE_FIX_RT_STREAM
        // notice.
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("CLOSE_FIX_RT_STREAM");
        settingCmd.setOperation("GET");
        settingCmd.setParams("status", "0");
        ClientManager.getClient().tryToPut(settingCmd, sendResponse);
    }
    private void openRTS(final int RTSType) {

                    // Needs a connection and no stream playing; it sets sizes and ratios, then
                    // opens the FIX or the normal stream, and the device's OPEN notice finishes
                    // the setup.
                    if (mApplication.getConncetion()) {
                        if (isPlaying()) {
                            Dbug.e("HDManualCtrlActivityTAG", "rts is playing, please stop it first.");
                            return;
                        }
                        final int netMode = mApplication.getDeviceDesc().getNetMode();
                        Dbug.w("HDManualCtrlActivityTAG", "mode=" + netMode);
                        Dbug.w("123456", "openrts-type=" + RTSType);
                        final int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
                          Dbug.i("HDManualCtrlActivityTAG", "open rts..........." + cameraType);
                        int level = AppUtils.getStreamResolutionLevel();
                        final int[] resolution = AppUtils.getRtsResolution(level);
                        // Level 2 maps to 1080, level 1 to 720, and any other level to 480.
                        if (level == 2) {
                            MainApplication.STREAM_SIZE = 1080;
                        } else if (level == 1) {
                            MainApplication.STREAM_SIZE = 720;
                        } else {

                            MainApplication.STREAM_SIZE = 480;
                        }
                        // The rear camera always saves 1280x720 photos.
                        if (cameraType != 1) {
                            pictureWidth = 1280;
                            pictureHeight = 720;
                        } else {
                            pictureWidth = MainApplication.PICTURE_WIDTH;
                            pictureHeight = MainApplication.PICTURE_HEIGHT;
                        }
                            isNeedZoomImg=false;
                            dataWidth = resolution[0];
                            dataHeight = resolution[1];
                            // Ratios are recomputed for the requested resolution before any frame
                            // arrives.
                            mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0f);
                            mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0f);
                             final  int mRTSType = getRtsFormat();
                           Dbug.i("123456", "openRTS-param: " + cameraType + " " + mRTSType + " " + resolution[0] + "-" + resolution[1] + " " + getVideoRate(cameraType));
                            if (chooseFix) {
                                Dbug.i("123456", "openRTS-isFix:: ");
                                openFixRTS(mRTSType, resolution[0], resolution[1], getVideoRate(1), getSampleRate(1));
                            } else {
                                if (cameraType == 1) {
                                    isVga = false;
                                } else {
                                    isVga = true;
                                }
                                Dbug.i("123456", "open RTS mode " + netMode);
                                // In net mode 0 the receiver is created on port 2229 before the
                                // open request.
                                if (netMode == 0) {
                                    createStream(netMode, 2229);
                                }
                                ClientManager.getClient().tryToOpenRTStream(cameraType, mRTSType, resolution[0], resolution[1], getVideoRate(cameraType), new SendResponse() {
                                    @Override
                                    public void onResponse(Integer code) {
                                        if (code != 1) {

                                            Dbug.i("123456", "tryToOpenRTStream-SEND_FAILED: ");
                                        } else {
                                            isFix = false;
                                            isSentOpenRtsCmd = true;
                                        }
                                    }
                                });
                                Dbug.i("123456", "openRTS-notFix: " + isFix);
                            }

                    }



    }
    private boolean createStream(int netMode, int port) {
        Dbug.i("HDManualCtrlActivityTAG", "switchCamera==========createStream mode=" + netMode);
        // Only modes 0 and 1 are handled; the object is made once and its listener registered
        // once.
        if (netMode == 0 || netMode == 1) {
            if (mRealtimeStream == null) {
                mRealtimeStream = new RealtimeStream(netMode);
                mRealtimeStream.registerStreamListener(realtimePlayerListener);
            }
            String address = ClientManager.getClient().getAddress();
            Dbug.i("123456", "Net mode=" + netMode + ", is receiving " + mRealtimeStream.isReceiving() + " - " + address);
            // Mode 0 connects to the device address, mode 1 listens on the port; a stream already
            // receiving is left as it is.
            if (!mRealtimeStream.isReceiving()) {
                if (netMode == 0) {
                    mRealtimeStream.create(port, address);
                } else {
                    mRealtimeStream.create(port);
                }
            } else {
                Dbug.w("HDManualCtrlActivityTAG", "stream not receiving");
            }
            // A 5000 ms socket timeout, device timestamps and the port pairs are set on every
            // call.
            mRealtimeStream.setSoTimeout(5000);
            mRealtimeStream.useDeviceTimestamp(true);
            mRealtimeStream.configure(vPort, aPort);
        } else {
            Dbug.e("HDManualCtrlActivityTAG", "Create stream failed!!!");
        }
        return b_createSocket;
    }

    private void addZoomData(StreamInfo info) {
        // Frames without data are dropped.
        if (info == null || info.getData() == null) return;
        if (mZoomImageThread != null) {
            if (mZoomImageThread.addData(info)) {
            }
        }
    }


    private void closeRTS(final int next) {
        Dbug.i("123456", "closeRTS-- " + next);
        // Follow and palm modes are left first, then both players are torn down before the device
        // is told.
        if (followPalm || !flyMode) {
            returnCtrl();
        }
        i = 0;
        rtsSuccess = false;
        deinitPlayer1();
        deinitPlayer();
        if (isPlaying()) {
            final int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
            // The FIX stream gets its own close; in UDP mode the FIX close is sent as well as the
            // normal close.
            if (isFix) {
                closeFixRTS();

            } else {
                if (udpMode) {
                    closeFixRTS();
                    Dbug.i("123456", "closeRTS--cameraTyp: " + cameraType);
                    ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
                        @Override
                        public void onResponse(Integer CloseRTStream) {
                            if (CloseRTStream != 1) {
                                Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                            }
                        }
                    });
                } else {
                    ClientManager.getClient().tryToCloseRTStream(cameraType, new SendResponse() {
                        @Override
                        public void onResponse(Integer CloseRTStream) {
                            if (CloseRTStream != 1) {
                                Dbug.e("HDManualCtrlActivityTAG", "CloseRTStream Send failed!!!");
                            }
                        }
                    });
                }
            }
        } else {
            Dbug.w("HDManualCtrlActivityTAG", "It is not receiving");
        }
        // Local recording stops and the capturer is destroyed on every close; the stream object is
        // closed but kept for reuse.
        stopLocalRecording();
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }

        if (mRealtimeStream != null) {
            mRealtimeStream.close();
        }
    }
  private void startZoomImgThread(int width, int height) {
    // Any old thread is stopped first, so one zoom thread runs.
    stopZoomImgThread();
    if (mZoomImageThread == null) {
      mZoomImageThread = new ZoomImageThread(width, height, mIActionListener);
      mZoomImageThread.start();
    }
  }

  private void stopZoomImgThread() {
    if (mZoomImageThread != null) {
      mZoomImageThread.stopThread();
      mZoomImageThread = null;
    }

  }


  public void saveVideo() {
    // A loop already running is not started twice.
    if (!Recording) {
      new Thread(this.runnable_save_video).start();
    }
  }

  public void saveSVideo() {
    if (!Recording1) {
      new Thread(this.runnable_scale_video).start();
    }
  }

  private void initVideoC() {
    // The capturer is made once at screen size with a listener that shows a thumbnail for photos
    // and passes other frames to the panorama stitcher.
    if (mVideoCapture == null) {
      mVideoCapture = new VideoCapture(getApplicationContext(), MainApplication.screenWidth,
              MainApplication.screenHeight);
      if (mVideoCapture != null) {
        mVideoCapture.setOnCaptureListener(new OnVideoCaptureListener() {
          @Override
          public void onSuccess(byte[] data, boolean bmp) {
            if (bmp) {
              final Bitmap shown = HDManualCtrlActivity.this.bmp;
              BitmapFactory.Options options = new BitmapFactory.Options();
              // The preview is decoded at 1/8 size in RGB_565 to keep memory low. The previous
              // thumbnail is recycled on the UI thread once the view draws the new one.
              options.inSampleSize = 8;
              options.inPreferredConfig = Bitmap.Config.RGB_565;
              HDManualCtrlActivity.this.bmp = BitmapFactory.decodeByteArray(data, 0, data.length, options);
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  if (HDManualCtrlActivity.this.bmp != null) {
                    gesture_thum.setImageBitmap(HDManualCtrlActivity.this.bmp);
                    if (shown != null && !shown.isRecycled()) {
                      shown.recycle();
                    }
                    gesture_thum.setVisibility(View.VISIBLE);
                    mHandler.removeCallbacks(thumRunnable);
                    mHandler.postDelayed(thumRunnable, 2000);
                  }
                  ToastUtils.show(R.string.take_photo_success);
                }
              });
            } else {
              Dbug.i("ggppptime", "onSuccess-MergePicture: " + panoN);
              // Frames with bmp false are panorama pieces.
              Bitmap mnewBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
              saveMergePicture(mnewBitmap);
            }
          }
          @Override
          public void onFailed() {
            // Both failure and completion release the capture flag, so the next photo can arm it
            // again.
            isCapturePrepared = false;
            ToastUtils.show(R.string.take_photo_failed);
          }

          @Override
          public void onCompleted(String filePath) {
            Dbug.i("dgpdgp", "onCompleted: " + filePath);
            isCapturePrepared = false;
            savePathOfMedia = filePath;
          }

        });
      }
    }
    // Marks no download done yet; the PHOTO_CTRL notice and message 83 set it.
    VideoCapture.downloadSuccess = false;
  }

  /**
   * Decodes, converts the shared out_yuv420 to NV21 in place and saves it as a photo, all under
   * the class lock the decode thread takes to write that buffer.
   */
  private void takePicture(byte[] data) {
    // Size hint for the decode; the result is converted in place to NV21 and saved while the class
    // lock is held.
    out_yuv420Size[0] = 1280 * 1080;
    synchronized (HDManualCtrlActivity.class) {
      WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], data, data.length,
              out_yuv420, out_yuv420Size, null, null, null, null, out_width, out_heigh);
      if (out_yuv420 != null && out_yuv420.length > 0) {
        yuv420_nv21(out_yuv420);
        savePicture(out_yuv420);
      }
    }
  }


  private void savePicture(byte[] out_yuv) {

    // NV21 is compressed to JPEG at quality 99 and decoded back to a bitmap.
    aData = out_yuv;
    YuvImage image = new YuvImage(out_yuv, ImageFormat.NV21, dataWidth, dataHeight, null);
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    //JPG图片的质量[0-100],100最高

    image.compressToJpeg(new Rect(0, 0, dataWidth, dataHeight), 99, baos);

    //将compressToJpeg的结果缓冲到baos
    byte[] bytes = baos.toByteArray();

    Bitmap mBitmap1 = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    String localImageName = AppUtils.getLocalPhotoName();
    String outPath = AppUtils.getCameraPath() + File.separator + localImageName;
    // The path is kept so a later device copy can replace this photo.
    savePathOfmpeg = outPath;

    boolean result = false;
    Bitmap dscDataBmp = null;
    // A 720-high picture on a front stream, when WIFI_Name is not 1, is saved as it is; otherwise
    // it is cropped and scaled with the view transform.
    if (pictureHeight == 720 && MainApplication.WIFI_Name != 1 && !isVga) {
      dscDataBmp = mBitmap1;
    } else {
      if (isFrontCamera) {
        dscDataBmp =
                BitmapUtil.adjustBitmapSizeByC(mBitmap1, pictureWidth, pictureHeight, -pivotoldX,
                        -pivotoldY, (int) videoAngle, videoScale, null, false);
      } else {
        dscDataBmp =
                BitmapUtil.adjustBitmapSizeByC(mBitmap1, 1280, 720, -pivotoldX, -pivotoldY,
                        (int) videoAngle, videoScale, null, false);
      }
    }
    result = AppUtils.bitmapToFile(getApplicationContext(), dscDataBmp, outPath, localImageName, 99);

    // The thumbnail still shown is recycled on the UI thread once the view draws the new one.
    final Bitmap shown = bmp;
    // Thumbnail is a 256x144 RGB_565 copy.
    bmp = BitmapUtil.getBitmapSizeByC(dscDataBmp.copy(Bitmap.Config.RGB_565, true), 256, 144);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (bmp != null) {
          gesture_thum.setVisibility(View.VISIBLE);
          gesture_thum.setImageBitmap(bmp);
          if (shown != null && !shown.isRecycled()) {
            shown.recycle();
          }
          mHandler.removeCallbacks(thumRunnable);
          mHandler.postDelayed(thumRunnable, 2000);
        }
      }
    });
    // The media scan runs only for saved VGA or 720-high photos.
    if (result && (isVga || pictureHeight == 720))
      FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(savePathOfmpeg), "image/jpeg");
    try {
      baos.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // The bitmaps are recycled only after a successful save.
    if (result) {
      dscDataBmp.recycle();
      if (!mBitmap1.isRecycled()) {
      }
      mBitmap1.recycle();
    }
  }
  /**
   * @param data JPEG数据
   * @decription 保存JPEG照片并显示缩略图
   */
  private void savePictureJPEG(byte[] data) {
    String localImageName = AppUtils.getLocalPhotoName();
    String outPath = AppUtils.getCameraPath() + File.separator + localImageName;
    Bitmap bitmapL = BitmapFactory.decodeByteArray(data, 0, data.length);
    // The thumbnail still shown is recycled on the UI thread once the view draws the new one.
    final Bitmap shown = bmp;
    // Thumbnail is made from the full frame before the crop.
    bmp = BitmapUtil.getBitmapSizeByC(bitmapL.copy(Bitmap.Config.RGB_565, true), 256, 144);

    // A JPEG frame is always cropped to the chosen picture size with the view transform and saved
    // at quality 90.
    Bitmap dscDataBmp =
            BitmapUtil.adjustBitmapSizeByC(bitmapL, pictureWidth, pictureHeight, -pivotoldX,
                    -pivotoldY, (int) videoAngle, videoScale, null, false);
    savePathOfmpeg = outPath;
    final boolean saved = AppUtils.bitmapToFile(getApplicationContext(), dscDataBmp, outPath, localImageName, 90);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (bmp != null) {
          gesture_thum.setVisibility(View.VISIBLE);
          gesture_thum.setImageBitmap(bmp);
          if (shown != null && !shown.isRecycled()) {
            shown.recycle();
          }
          mHandler.removeCallbacks(thumRunnable);
          mHandler.postDelayed(thumRunnable, 2000);
        }
        ToastUtils.show(saved ? R.string.take_photo_success : R.string.take_photo_failed);
      }
    });
    if (saved)
      FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(outPath), "image/jpeg");
    // Both full-size bitmaps are recycled whether or not the save worked.
    if (bitmapL != null && !bitmapL.isRecycled()) {
      bitmapL.recycle();
    }
    if (dscDataBmp != null && !dscDataBmp.isRecycled()) {
      dscDataBmp.recycle();
    }
    System.gc();
  }
  /**
   * @param mnewBitmap bitmap
   * @decription 保存全景照片
   */
  private void saveMergePicture(final Bitmap mnewBitmap) {
    if (!isPanoramaA) {
    }
    isPanoramaA = false;
    if (opencvStitcher == null) {
      opencvStitcher = new OpencvStitcher();
    }
    // Frames one to seven are added to the stitcher; the eighth finishes it.
    panoN++;
    Dbug.i("ggppptime", "全景图片数量" + panoN);
    if (panoN >= 8) {
      // Stops the panorama ticks, shows waiting, centres the sticks and turns off panorama capture
      // before stitching.
      mHandler.removeMessages(35);
      mHandler.sendEmptyMessage(18);
      workHandler.sendEmptyMessage(19);
      mVideoCapture.setPano(false);
      new Thread(new Runnable() {
        @Override
        public void run() {
          Dbug.i("ggppptime", "线程-MergePicture: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
          String path = AppUtils.getCameraPath() + File.separator + AppUtils.getQJPhotoName();
          int result = -1;
          try {
            Dbug.i("ggppptime", "MergePicture-pro: ");
            // An exception leaves result at -1, so the failure toast ends with -1.
            result = opencvStitcher.finishStitcher(mnewBitmap, path);
          } catch (Exception e) {
            mHandler.sendEmptyMessage(17);
          }
          if (result == 0) {
            Dbug.i("ggppptime", "MergePicture-拍照保存成功: ");
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                ToastUtils.show(R.string.take_photo_success);
              }
            });
            // Success or failure, the stitcher is released and the counters reset so a new
            // panorama can start.
            OpencvStitcher.stitchImageRelease();
            isPanorama = false;
            panoN = 0;
          } else {
            Dbug.i("ggppptime", "MergePicture-拍照合成失败: ");
            final int t = result;
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                ToastUtils.show(mApplication.getString(R.string.take_photo_failed) + t);
              }
            });
            OpencvStitcher.stitchImageRelease();
            isPanorama = false;
            panoN = 0;
          }
          mHandler.sendEmptyMessage(17);
        }
      }).start();
    } else {
      opencvStitcher.setImage(mnewBitmap);
    }
  }

  private void showPicture() {
  }

  private void h264ToYUV(byte[] data) {
    // until the first key frame arrives, other frames are skipped
    if (data == null
        || (bFirstFrame_video && AppUtils.checkFrameType(data) != 41377)) {
      return;
    }
    // A new 1382400-byte array per frame holds the I420 output.
    byte[] yuv420 = new byte[1382400];
    bFirstFrame_video = false;
    out_yuv420Size[0] = 1280 * 1080;
    System.currentTimeMillis();
    WF_VCodec.WFVC_Decode(m_handleVideoCodec[0], data, data.length,
        yuv420, out_yuv420Size, null, null, null, null, out_width, out_heigh);

    // Conversion into the shared NV21 buffer and the fresh-frame flag happen under the class lock
    // detection copies with.
    synchronized (HDManualCtrlActivity.class) {
      YuvUtil.yuvI420ToNV21(yuv420, out_yuv420, out_width[0], out_heigh[0]);
      mRefreshData = true;
    }
  }
  private void yuv420_nv21(byte[] byt_yuv420) {
    // out_yuv420数组的前w_h就是Y分量
    // 	w_h ～ w_h+ w_h/4 是U分量
    // 	w_h+ w_h/4 ～ w_h+ w_h/4+ w_h/4， 是V分量

    // 将V、U交替排布，得到NV21
    System.arraycopy(byt_yuv420, w_h, pU, 0, w_h / 4);
    // For 1280x720, U is at 921600 and V at 1152000; the loop writes V then U after the Y plane,
    // so byte 921600 becomes V0 and 921601 becomes U0.
    System.arraycopy(byt_yuv420, w_h + w_h / 4, pV, 0, w_h / 4);
    for (i = 0; i < (w_h / 4); i++) {
      byt_yuv420[w_h + (i * 2)] = pV[i];
      byt_yuv420[w_h + (i * 2) + 1] = pU[i];
    }
  }

  private int getSampleRate(int type) {
    // 8000 when no settings exist; type 2 reads the rear rate, every other type the front.
    int sampleRate = 8000;
    DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
    if (info != null) {
      if (type == 2) {
        sampleRate = info.getRearSampleRate();
      } else {
        sampleRate = info.getFrontSampleRate();
      }
    }
    return sampleRate;
  }

  private int getVideoRate(int type) {
    // 30 when no settings exist; type 2 reads the rear rate, every other type the front.
    int rate = 30;
    DeviceSettingInfo info = MainApplication.getApplication().getDeviceSettingInfo();
    if (info != null) {
      if (type == 2) {
        rate = info.getRearRate();
      } else {
        rate = info.getFrontRate();
      }
    }
    return rate;
  }


  private void stopLocalRecording() {
    if (mRecordVideo != null) {
    }
    // Same test as startLocalRecording, so only an encoder-path recording is stopped here.
    if ((isMVMode && MainApplication.hasReadPixel)
        || MainApplication.getApplication().getJPEG()
        || (videoWidth != dataWidth && MainApplication.hasReadPixel)) {
      if (isRecordPrepared) {
        isRecording = false;
        // JPEG without MV mode lets the scale loop drain before the encoder stops; the render path
        // ends capture and shows waiting until the encoder's onSuccess hides it.
        if (!isMVMode && MainApplication.getApplication().getJPEG()) {
          canStopAvcCodec = true;
        } else {
          mStreamView1.endRecord();
          waitting.setVisibility(View.VISIBLE);
        }
      }
    }
    hideVideoUI();
    // Clearing the flag also makes the VideoRecord save loop drain and close the recorder.
    isRecordPrepared = false;
    if (isNeedZoomImg) {
    }
  }

  private void startLocalRecording() {
    // A pending close from the last recording is dropped so it cannot close the new recorder.
    workHandler.removeMessages(25);
    isRecordPrepared = true;
    frameTotalSave = 0;
    Dbug.i("HDManualCtrlActivityTAG", "startLocalRecording: " + videoWidth);
    // 1920 wide without 1080P support or read-back, and 2048 without read-back, warn that the size
    // is reduced.
    if ((videoWidth == 1920 && (!mApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel))) {
      ToastUtils.show(mApplication.getString(R.string.recordtip1));
    } else if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
      ToastUtils.show(mApplication.getString(R.string.recordtip1));
    }
    // MV mode with read-back, any JPEG stream, or a recording size unlike the stream with
    // read-back uses the encoder; everything else uses VideoRecord.
    if ((isMVMode && MainApplication.hasReadPixel)
        || MainApplication.getApplication().getJPEG() || (videoWidth != dataWidth
        && MainApplication.hasReadPixel)) {
      initRecord();
      isRecording = true;
      recordSrcData = false;
      // JPEG without MV mode feeds the encoder from the scale loop; if the encoder fails at 1280
      // wide, VideoRecord records instead.
      if (!isMVMode && MainApplication.getApplication().getJPEG()) {
        recordSrcData = true;
        isRecordPrepared = true;
        saveSVideo();
        if (!avcCodec.StartThread()) {
          Recording1 = false;
          isRecordPrepared = false;
          if (videoWidth == 1280) {
            startRecordJL();
          }
          ToastUtils.show(mApplication.getString(R.string.recordtip));
          isRecording = false;
          return;
        }
      } else {
        // Other encoder cases read frames back from the rendered view at videoWidth x videoHeight.
        mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                                         @Override
                                         public void onBuffer(IntBuffer buffer) {
                                         }

                                         @Override
                                         public void onError(String error) {
                                           if (error.contains("failed")) {
                                             ToastUtils.show(
                                                     mApplication.getString(R.string.recordtip));
                                             waitting.setVisibility(View.GONE);
                                           }
                                           if (isRecordPrepared) {
                                             takeVideo(null);
                                             isRecording = false;
                                           }
                                           if (workHandler != null) {
                                             workHandler.sendEmptyMessage(25);
                                           }
                                         }
                                       }
            , false);
        mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(),
            videoWidth, videoHeight);
        mStreamView1.startRecord(new IActionListener<Mat>() {
          @Override
          public void onSuccess(Mat mat) {
            if (avcCodec.MATQueue == null || mat == null) return;
            avcCodec.MATQueue.add(mat);
          }

          @Override
          public void onError(int i, String err) {
            Log.i("AvcEncoder", "onError: ");
            avcCodec.StopThread();
            canStopAvcCodec = true;
          }
        });
        // A failed encoder start undoes the capture and closes any recorder.
        if (!avcCodec.StartThread()) {
          isRecordPrepared = false;
          ToastUtils.show(mApplication.getString(R.string.recordtip));
          mStreamView1.endRecord();
          isRecording = false;
          if (workHandler != null) {
            workHandler.sendEmptyMessage(25);
          }
          return;
        }
      }
      showVideoUI();
    } else {
      startRecordJL();
    }
  }


    private void startRecordJL() {
        // One recorder at a time; the raw-frame path is chosen by setting recordSrcData.
        if (mRecordVideo == null) {
            recordSrcData = true;
            mRecordVideo = new VideoRecord();
            mRecordVideo.setAddMusic(selectedMusic);
            // Without read-back 2048 records at 1920x1080, and 1920 without 1080P support at
            // 1280x720.
            if (videoWidth == 2048 && !MainApplication.hasReadPixel) {
                mRecordVideo.setResolution(1920, 1080);
            } else if (videoWidth == 1920 && (!MainApplication.VIDEO1080P_SUPPORT && !MainApplication.hasReadPixel)) {
                mRecordVideo.setResolution(1280, 720);
            } else {
                mRecordVideo.setResolution(videoWidth, videoHeight);
            }
            mRecordVideo.prepare(new OnRecordStateListener() {
                @Override
                public void onPrepared() {
                    // Once ready, raw frames start queueing, the save loop runs and the timer
                    // shows.
                    isRecordPrepared = true;
                    if (isNeedZoomImg) {
                        startZoomImgThread(1280, 720);
                    }
                    saveVideo();
                    showVideoUI();
                }

                @Override
                public void onStop(String outputPath) {
                    isRecordPrepared = false;
                    FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(outputPath), "video/mp4");
                    oldVideoUrl = outputPath;
                    if (to1080P) {
                        videoChangeResolutionRatio(oldVideoUrl);
                    }
                    // With a song the video is merged with it; otherwise it is registered in the
                    // app list.
                    if (selectedMusic && song != null && song.getPath() != null) {
                        mergeLocationVideo(song);
                    } else {
                        pushData(true, outputPath);
                    }
                }

                @Override
                public void onError(String error) {
                    if (!TextUtils.isEmpty(error)) {
                        Dbug.e("HDManualCtrlActivityTAG", "Record error:" + error);
                        ToastUtils.show(error);
                    }
                    // On error the recorder is dropped so the next start makes a new one.
                    mRecordVideo = null;
                    isRecordPrepared = false;
                    hideVideoUI();
                }
            });
        }
    }


    private void initRecord() {
        int videoRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
        // Milliseconds per frame: 25 fps gives 40.
        frameRateTime = 1000 / videoRate;
        avcCodec = new AvcEncoder(videoWidth, videoHeight, videoRate, 8500000);

        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] keyframe) {
                if (mRecordVideo != null) {
                    mBufList.add(keyframe);
                }
            }

            @Override
            public void onRate() {
                if (frameTime == 0) {
                    frameTime = System.currentTimeMillis();
                }
                Dbug.i("testtime", " mStreamView1.getCacheSize() = " + mStreamView1.getCacheSize());
                Dbug.i("testtime", " frameTotalEnd = " + frameTotalEnd + " ,frameTotalSave = " + frameTotalSave);
                // When elapsed time expects at least as many frames as are queued, cached and
                // counted (300 against 295), setDoubles is called; either way the count grows by
                // one.
                if (frameTotalEnd >= avcCodec.MATQueue.size() + avcCodec.BYTEQueue.size() + avcCodec.cByteQueue.size() + mBufList.size() + frameTotalSave + mStreamView1.getCacheSize()) {
                    Dbug.i("testtime", " 保存帧 " + (avcCodec.MATQueue.size() + avcCodec.BYTEQueue.size() + avcCodec.cByteQueue.size() + mBufList.size() + frameTotalSave));
                    avcCodec.setDoubles();
                    frameTotalSave = frameTotalSave + 1;
                } else {
                    frameTotalSave = frameTotalSave + 1;
                    Dbug.i("testtime", "frameTotalSave = " + frameTotalSave);
                }
            }

            @Override
            public void onSuccess(String outputPath) {
                oldVideoUrl = outputPath;
                if (!selectedMusic) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.savesuccess);
                        }
                    });
                }
                // The encoded file is done: close the recorder, hide waiting and allow recording
                // again.
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(25);
                }
                mHandler.sendEmptyMessage(17);
                canRecord = true;
                // With a song the merge runs through message 28, which skipNextMerge can cancel
                // once.
                if (selectedMusic && song != null && song.getPath() != null) {
                    mHandler.sendEmptyMessage(28);
                } else {
                    pushData(true, outputPath);
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.show(R.string.error);
            }
        });
    }

    private void showVideoUI() {
        // Resets the expected frame count and starts the blinking mark.
        frameTotalEnd = 0;
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            // With music the bar runs in seconds of the song and a countdown replaces the elapsed
            // timer.
            musicProgress.setMax(song.getDuration() / 1000);
            String hms = Common.intToTime2(MAX_VID_DURATION / 1000);
            total_time.setText("" + hms);
            current_time.setText("00:00");// 文字前一个数字为分钟，后一个数字为秒钟。

            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(this, song.path);
        }
    }

    private void hideVideoUI() {
        // Hides the timer, resets the labels and stops the timer or the music.
        rl_rec_time.setVisibility(View.GONE);
        con_takevparam.setText("00:00:00");
        con_takevparam1.setText("00:00:00");
        hRecFlag.removeCallbacks(recFlagThread);
        secondCount = 0;
        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        } else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(this);
        }
    }


    private void showDownload() {
        // Restarts the bar at 0 with 750 ms steps.
        downTIme = 0;
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalTimeD);
        download_progress.setProgress(0);
        downloadSpeed = 750;
        mHandler.postDelayed(downloadRunnable, downloadSpeed);

    }

    private void initPlayer(String url) {
        if (mStreamView == null || TextUtils.isEmpty(url)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        Uri videoUri = Uri.parse(url);
        // The second view is visible only in VR.
        if (isVr) {
            mStreamView.setVisibility(View.VISIBLE);
        } else {
            mStreamView.setVisibility(View.GONE);
        }
        Dbug.i("123456", "mStreamView2: ");

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        isIJKPlayerOpen = true;
        mStreamView.setRealtime(true);
        mStreamView.setVideoURI(videoUri);
        mStreamView.start();
    }

    private void initPlayer1(String url) {
        if (mStreamView1 == null || TextUtils.isEmpty(url)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }

        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        isIJKPlayerOpen = true;
        Uri videoUri = Uri.parse(url);
        mStreamView1.setVisibility(View.VISIBLE);
        Dbug.i("123456", "mStreamView1: ");
        mStreamView1.setRealtime(true);
        mStreamView1.setVideoURI(videoUri);
        mStreamView1.start();
        mStreamView1.invalidate();
        // With a laid-out view the follow targets use its width: 1920 gives cBodyWidth 520,
        // cPalmWidth 192, centre 960, and area 1920*1080*13/18 = 1497600.
        if (mStreamView1.getWidth() > 0) {
            if (MainApplication.isGuangJiao) {
                cBodyWidth = (mStreamView1.getWidth() / 3) - (mStreamView1.getWidth() / 15);// 捕获到框的宽度
                cPalmWidth = (mStreamView1.getWidth() / 10) - 50;
            } else {
                cBodyWidth = (mStreamView1.getWidth() / 3) - (mStreamView1.getWidth() / 16);// 捕获到框的宽度
                cPalmWidth = (mStreamView1.getWidth() / 10);
            }
            pScreenWidth = mStreamView1.getWidth() / 2;
            Dbug.i("HDManualCtrlActivityTAG", "cBodyWidth:" + cBodyWidth + " = " + mStreamView1.getHeight() + " cPalmWidth: " + mStreamView1.getWidth() + " = " + cPalmWidth);
            screenMianji = (mStreamView1.getWidth() * mStreamView1.getHeight()) * 13 / 18;
        }
        // MV mode keeps the chosen filter.
        if (this.isMVMode) {
            mStreamView1.setFilter(filterNumber);
        }

    }

    private void loadIJK() {
        // Returns only when both views are missing.
        if (mStreamView1 == null && mStreamView == null) {
            return;
        }
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        isIJKPlayerOpen = true;
    }

    private int getRtsFormat() {
        // 1 when no device description exists.
        int format = 1;
        DeviceDesc settingInfo = MainApplication.getApplication().getDeviceDesc();
        if (settingInfo != null) {
            format = settingInfo.getVideoType();
        }
        return format;
    }

    private void releasePlayer() {
        if (mStreamView1 != null) {
            mStreamView1.release(true);
            mStreamView1.stopPlayback();
        }
        if (mStreamView != null) {
            mStreamView.release(true);
            mStreamView.stopPlayback();
        }
    }

    private void deinitPlayer() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        // Without background play the view stops and releases; with it, it moves to the
        // background.
        if (mStreamView != null && !mStreamView.isBackgroundPlayEnabled()) {
            mStreamView.stopPlayback();
            mStreamView.release(true);
            mStreamView.stopBackgroundPlay();
        } else if (mStreamView != null) {
            mStreamView.enterBackground();
        }
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    private void deinitPlayer1() {
        Dbug.w("HDManualCtrlActivityTAG", "deinit player");
        if (mStreamView1 != null && !mStreamView1.isBackgroundPlayEnabled()) {
            mStreamView1.stopPlayback();
            mStreamView1.release(true);
            mStreamView1.stopBackgroundPlay();
        } else if (mStreamView1 != null) {
            mStreamView1.enterBackground();
        }
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    private void endIJK() {
        if (isIJKPlayerOpen) {
            IjkMediaPlayer.native_profileEnd();
        }
        isIJKPlayerOpen = false;
    }

    private void requestFileMsgText() {
        // Refreshes the camera type before asking for its file list.
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w("HDManualCtrlActivityTAG", "requestFileMsgText**mCameraType=" + mCameraType);
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, sendResponse);
    }


    public void manualViewInit() {
        isManual = true;
        motionView.setVisibility(View.GONE);
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                // While the manual view is visible, its Channel4 goes to protocol channel 3 and
                // Channel3 to channel 4.
                if (131078 == msg.what) {
                    Bundle bundle = msg.getData();
                    if (manualView.getVisibility() == View.VISIBLE) {
                        protocol1.setChannel1(bundle.getByte("Channel1"));
                        protocol1.setChannel2(bundle.getByte("Channel2"));
                        protocol1.setChannel3(bundle.getByte("Channel4"));
                        protocol1.setChannel4(bundle.getByte("Channel3"));
                    }
                }
            }

            @Override
            public void onReset(Message msg) {
                // Releasing the sticks centres all four channels.
                protocol1.setChannel1((byte) -128);
                protocol1.setChannel2((byte) -128);
                protocol1.setChannel3((byte) -128);
                protocol1.setChannel4((byte) -128);
            }
        });
    }

    private void tranRudderInit() {
        tranRudder.setRudderListener(new RudderListener() {

            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (tranRudder.getVisibility() == View.VISIBLE) {
                    Dbug.i("ttta", "onSteeringWheelChanged:x- " + rockerPosition.x + "-y-" + rockerPosition.y);
                    // The rocker offset from 128 is divided by 4 and added each event, so x 200
                    // adds 18; the sum stays within the screen and pans the view.
                    float lessX = rudderLessX + (rockerPosition.x - 128) / 4;
                    float lessY = rudderLessY - (rockerPosition.y - 128) / 4;
                    Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);

                    if (lessX > MainApplication.screenWidth) {
                        rudderLessX = MainApplication.screenWidth;
                    } else if (lessX < 0) {
                        rudderLessX = 0;
                    } else {
                        rudderLessX = lessX;
                    }
                    if (lessY > MainApplication.screenHeight) {
                        rudderLessY = MainApplication.screenHeight;
                    } else if (lessY < 0) {
                        rudderLessY = 0;
                    } else {
                        rudderLessY = lessY;
                    }
                    setSelfPivot(rudderLessX, rudderLessY);
                }
            }
        });
    }

    public void motionViewInit() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        motionView.startSensor();
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (131077 == msg.what) {
                    Bundle bundle = msg.getData();
                    // Channel 2 is inverted (255 - value) and both are scaled by speed level: 9 at
                    // level 2, 5 at level 1, 3 otherwise.
                    int channel1 = bundle.getByte("Channel1") & 0xFF;
                    int channel2 = 255 - (bundle.getByte("Channel2") & 0xFF);
                    int degreeCurrent = bundle.getInt("degreeCurrent");
                    bundle.getBoolean("step");
                    if (!followFlag && !manualView.getMotionState()) {
                        int channel1s = 0;
                        int channel2s = 0;
                        if (speedLevel == 2) {
                            channel1s = AppUtils.changeXonSpeed(channel1, 9.0);
                            channel2s = AppUtils.changeXonSpeed(channel2, 9.0);
                        } else if (speedLevel == 1) {
                            channel1s = AppUtils.changeXonSpeed(channel1, 5.0);
                            channel2s = AppUtils.changeXonSpeed(channel2, 5.0);
                        } else {
                            channel1s = AppUtils.changeXonSpeed(channel1, 3.0);
                            channel2s = AppUtils.changeXonSpeed(channel2, 3.0);
                        }
                        // Both layouts write the same channels; rightmode only picks which rudder
                        // shows the point.
                        if (rightmode) {
                            protocol1.setData(degreeCurrent);
                            protocol1.setChannel1((byte) channel1s);
                            protocol1.setChannel2((byte) channel2s);
                            protocolHuiYuan.setData(degreeCurrent);
                            manualView.setLeftRudderPoint(new Point(channel1, 255 - channel2));
                        } else {
                            protocol1.setData(degreeCurrent);
                            protocol1.setChannel1((byte) channel1s);
                            protocol1.setChannel2((byte) channel2s);
                            protocolHuiYuan.setData(degreeCurrent);
                            manualView.setRightRudderPoint(new Point(channel1, 255 - channel2));
                        }
                    }
                }
            }

            @Override
            public void onReset(Message msg) {
                protocol1.setChannel1((byte) -128);
                protocol1.setChannel2((byte) -128);
                protocol1.setChannel3((byte) -128);
                protocol1.setChannel4((byte) -128);
            }
        });

    }

    public void viewInit() {
        mStreamView1.setMediaController(iMediaController);
        // VR uses aspect ratio 0 on the main view and normal mode 3.
        if (isVr) {
            mStreamView1.setAspectRatio(0);
        } else {
            mStreamView1.setAspectRatio(3);
        }

        // The box overlay shows only online in follow mode.
        if (online && !flyMode) {
            mRectView.setVisibility(View.VISIBLE);
        }
        rl_rec_time.setVisibility(View.GONE);

        mStreamView.setMediaController(iMediaController);
        mStreamView.setAspectRatio(0);

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dbug.i("HDManualCtrlActivityTAG", "onconfiguration");
    }

    public String getCurSysDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sDateFormat.format(new Date());
    }
    @Override
    public void onBackPressed() {
        // Two presses within 2 s close the stream and leave; the first shows a toast.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ActivtyUtil.openToast(getApplicationContext(), (String) this.getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
        } else {
            closeRTS(2);
            super.onBackPressed();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Stops recording and every detection and decode loop.
        stopLocalRecording();
        protocol1.setFollow(false);
        protocolHuiYuan.setFollow(false);
        mDetectionFace = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPopWindowPhoto != null) {
            mPopWindowPhoto.dismiss();
        }
        // Centres the sticks on the work thread.
        workHandler.sendEmptyMessage(19);
        i = 0;
        j = 0;
        if (isRecording || isRecordPrepared) {
            stopLocalRecording();
            waitting.setVisibility(View.GONE);
        }
        isOnPause = true;
        // Leaves follow mode, then closes the stream and releases the receiver, so onResume makes
        // a new one.
        if (!flyMode) {
            setMode(null);
        }
        closeRTS(3);

        if (mRealtimeStream != null) {
            mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
            mRealtimeStream.release();
            mRealtimeStream = null;
        }
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);

        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }

        if (sendHandler != null) {
        }

        open_palmVideo.setImageResource(R.drawable.bg_palm1);
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
        followPalm = false;
        palmVideo = false;
        palm_follow.setImageResource(R.drawable.bg_palm);
        drawline = false;
        manualView.setDrawLineEnable(drawline);
        con_drawline.setImageResource(R.drawable.bg_trail);
        // The download task is stopped, its queue emptied and the thread ended.
        if (photoTask != null) {
            photoTask.tryToStopTask();
            if (selectedList != null) {
                selectedList.clear();
            }
            photoTask.release();
            photoTask.interrupt();
            photoTask.quit();
            photoTask = null;
        }
        mHandler.removeCallbacks(downloadRunnable);
        download_progress.setVisibility(View.GONE);
        // A shown thumbnail is hidden and recycled.
        if (bmp != null) {
            mHandler.removeCallbacks(thumRunnable);
            mHandler.post(thumRunnable);
        }
        if (isRegistered) {
            unregisterReceiver(mReceiver);
            isRegistered = false;
        }

    }


    @Override
    protected void onDestroy() {
        // Tear-down order: UDP client, encoder, capturer, sensors, detection, stream, players,
        // pool, bitmaps, handlers, native codec, and sendThread last so nothing posts to a dead
        // looper.
        closeGpsUdp();
        if (avcCodec != null) {
            avcCodec.StopThread();
            canStopAvcCodec = true;
        }
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        if (!isManual) {
            motionView.finishSensor();
        }
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
        mDetectionFace = false;
        followPalm = false;
        palmVideo = false;
        isOnPause = false;
        closeRTS(4);
        releasePlayer();
        if (faceBodyThreadExecutor != null) {
            try {
                faceBodyThreadExecutor.shutdown();
                // The pool gets 500 ms to finish before its threads are interrupted.
                if (!faceBodyThreadExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    faceBodyThreadExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
            }
        }

        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }

        if (rcHandler != null) {
            rcHandler.removeCallbacksAndMessages(null);
        }
        if (holdHandler != null) {
            holdHandler.removeCallbacksAndMessages(null);
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);

        }

        this.release();

        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        // A prepared recorder is closed so its file ends.
        if (isRecordPrepared&&mRecordVideo!=null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }
        Recording = false;
        Recording1 = false;
        WF_VCodec.WFVC_Destroy(m_handleVideoCodec);
        WF_VCodec.WFVC_Uninit();
        sendThread.getLooper().quit();
        sendThread.quit();

        super.onDestroy();
    }


    @OnClick(R.id.hd_con_vga)
    void switchCamera(View v) {
        // Camera switching works only in fly mode, not while following a palm, and only online; a
        // 1000 ms debounce applies.
        if (!flyMode) {
            ToastUtils.show(R.string.ismastermode);
        } else {
            SoundPoolUtil.getInstance(this).play(3);
            if (followPalm) {
                ToastUtils.show(R.string.ismastermode);
                return;
            }
            if (online) {
                hd_ac.setBackgroundResource(R.mipmap.background_black);
                if (!AppUtils.isFastDoubleClick(1000)) {
                    mRectView.setVisibility(View.GONE);
                    open_palmVideo.setImageResource(R.drawable.bg_palm1);
                    palm_follow.setImageResource(R.drawable.bg_palm);
                    switchCamera();
                }
            }

        }
    }


    @OnClick(R.id.con_vr)
    void vr(View view) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // VR is refused while the FIX stream is open, and palm follow is left first.
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
            } else {
                if (followPalm) {
                    setPalmFollow(null);
                }
                isVr = !isVr;
                if (isVr) {
                    video_layout.setBackgroundColor(getResources().getColor(R.color.black));
                    mStreamView1.setBackground(null);
                    mStreamView.setBackground(null);
                    // VR renders each view at half size side by side, zoom and pan are reset, and
                    // the panel is closed.
                    mStreamView1.setGLSize(mStreamView1.getWidth() / 2, mStreamView1.getHeight() / 2);
                    mRectView.setVR(isVr,MainApplication.screenWidth,MainApplication.screenHeight);
                    mStreamView.setVisibility(View.VISIBLE);
                    mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
                    mStreamView.setAspectRatio(0);
                    mStreamView1.setAspectRatio(0);
                    mStreamView.invalidate();
                    mStreamView1.invalidate();
                    hd_ac.setBackground(null);
                    isRev = true;
                    videoAngle = 0;
                    if(isShowPtz){
                        showPtz();
                    }
                    resetRS();
                } else {
                    video_layout.setBackgroundColor(getResources().getColor(R.color.tranlate));
                    // Leaving VR restores full-screen rendering and hides the second view.
                    mStreamView1.setGLSize((int) MainApplication.screenWidth, (int) MainApplication.screenHeight);
                    mRectView.setVR(isVr,MainApplication.screenWidth,MainApplication.screenHeight);
                    mStreamView.setVisibility(View.GONE);
                    mStreamView.getRenderView().getView().setVisibility(View.GONE);
                    mStreamView.setAspectRatio(0);
                    mStreamView1.setAspectRatio(3);
                    mStreamView.invalidate();
                    mStreamView1.invalidate();
                    visibleView(false);
                }
            }
        }

    }


    void roll(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // The roll flag is cleared 1 s later by holdRunnable.
            protocol1.roll();
            protocolHuiYuan.roll();
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    void retrun(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            protocol1.rth();
            con_return.setImageResource(R.mipmap.btn_return_home);
            // The pending clear is reposted, so it runs 1 s after the latest tap.
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }


    /**
     * 选择模式开启体感
     */

    void chooseMode(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // Refused at 1080 stream size or with the FIX stream open.
            if (MainApplication.STREAM_SIZE == 1080) {
                ToastUtils.show(R.string.nosupport);
                return;
            }
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
                return;
            }
            // Stops hand detection and loads the face (1) or body (2) model.
            mDetectionHand = false;
            if (followFaceMode) {//打开体感
                detectMode = 1;
                con_face.setImageResource(R.drawable.bg_face_pre);
                con_body.setImageResource(R.drawable.bg_body);
                initOpencvMode(1);
            } else {
                detectMode = 2;
                initOpencvMode(2);
                con_face.setImageResource(R.drawable.bg_face);
                con_body.setImageResource(R.drawable.bg_body_pre);
            }
            colorG = "R";
            // colorG is reset now and again 500 ms later, so a lock from the old model is dropped.
            rcHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorG = "R";
                }
            }, 500);
        }
    }


    @OnClick(R.id.con_palm)
    void openPalmVideo(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            if (MainApplication.STREAM_SIZE == 1080) {
                ToastUtils.show(R.string.nosupport);
                return;
            }
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
                return;
            }
            // Refused on the rear camera.
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
                return;
            }
            // Toggling palm video turns palm follow off; decoding and hand detection start if
            // needed.
            palmVideo = !palmVideo;
            palm_follow.setImageResource(R.drawable.bg_palm);
            followPalm = false;
            protocol1.setPalmFollow(false);
            protocolHuiYuan.setPalmFollow(false);
            if (palmVideo) {
                candete = true;
                mRectView.setLines(true);
                open_palmVideo.setImageResource(R.drawable.bg_palm1_press);
                mRectView.setVisibility(View.VISIBLE);
                if (!mDetectionHand) {
                    startDecode();
                    startDetectionHand();
                }
            } else {
                // Turning off stops decoding and the hand loop.
                mRectView.setVisibility(View.GONE);
                open_palmVideo.setImageResource(R.drawable.bg_palm1);
                    decodecRunning = false;
                mAvcDecoder.stopDecode();
                    mDetectionHand = false;
            }
        }
    }


    @OnClick(R.id.con_palm_follow)
    void setPalmFollow(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            if (MainApplication.STREAM_SIZE == 1080) {
                ToastUtils.show(R.string.nosupport);
                return;
            }
            // Refused while drawing trails, with the FIX stream open, in VR or on the rear camera.
            if (drawline) {
                ToastUtils.show(R.string.huaxian);
                return;
            }
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
                return;
            }
            if (isVr) {
                ToastUtils.show(R.string.VRMode);
                return;
            }
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
                return;
            }
            open_palmVideo.setImageResource(R.drawable.bg_palm1);
            palmVideo = false;
            if (isRoker) {
            }
            // Toggling follow turns palm video off; on start, zoom and pan reset and the panel
            // closes.
            followPalm = !followPalm;

            if (followPalm) {
                protocol1.setPalmFollow(true);
                protocolHuiYuan.setPalmFollow(true);
                mRectView.setLines(false);
                palm_follow.setImageResource(R.drawable.bg_palm_pre);
                mRectView.setVisibility(View.VISIBLE);
                if (!mDetectionHand) {
                    startDecode();
                    startDetectionHand();
                }
                resetRS();
                if(isShowPtz){
                    showPtz();

                }
            } else {
                protocol1.setPalmFollow(false);
                protocolHuiYuan.setPalmFollow(false);
                mRectView.setVisibility(View.GONE);
                palm_follow.setImageResource(R.drawable.bg_palm);
                    decodecRunning = false;
                mAvcDecoder.stopDecode();
                    mDetectionHand = false;
            }
        }
    }


    // 相册
    private void openAlbum(View v) {
        FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), false);
        FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), true);
        AlbumListActivity.start(this, true);
    }

    private void visibleMusic(boolean isShowed) {
        if (isShowed) {
            if (online) {
                hd_ac.setBackgroundResource(R.mipmap.background_black);
            }
            if (isRoker) {
                con_hide.setImageResource(R.drawable.btn_rockeron);
            } else {
                con_hide.setImageResource(R.drawable.btn_rockeroff);
            }
            RenderImageThread.iSMVmode = true;
            RenderImageThread.isRev = true;
            hideMenu();
            toolbar_function_t.setVisibility(View.INVISIBLE);
            toolbar_function_music.setVisibility(View.VISIBLE);
            con_file.setVisibility(View.GONE);
            linear_take.setVisibility(View.VISIBLE);
            linear_bottom.setVisibility(View.GONE);
            con_big.setVisibility(View.GONE);
            con_rising.setVisibility(View.VISIBLE);
            con_rockercon.setVisibility(View.GONE);
            ptz_layout.setVisibility(View.INVISIBLE);
            gps_big_pitch.setVisibility(View.GONE);
        } else {
            RenderImageThread.iSMVmode = false;
            RenderImageThread.isRev = false;
            hd_ac.setBackgroundResource(R.mipmap.background_ctrl);
            toolbar_function_t.setVisibility(View.VISIBLE);
            toolbar_function_music.setVisibility(View.GONE);
            con_file.setVisibility(View.VISIBLE);
            linear_take.setVisibility(View.GONE);
            linear_bottom.setVisibility(View.VISIBLE);
            con_big.setVisibility(View.VISIBLE);
            con_rising.setVisibility(View.GONE);
            con_rockercon.setVisibility(View.VISIBLE);
            ptz_layout.setVisibility(View.VISIBLE);
        }

    }

    private void switchCamera() {
        if (MainApplication.WIFI_Name == 1) {
            return;
        }
        // Closes the stream, stops palm detection, flips the camera type, and reopens through
        // message 26 after 50 ms.
        isAdjustResolution = true;
        closeRTS(5);
        palm_follow.setImageResource(R.drawable.bg_palm);
        followPalm = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        if (cameraType == 1) {
            cameraType = 2;
        } else {
            cameraType = 1;
        }
        // When chooseFix was set, the type follows isFrontCamera instead of flipping.
        if (chooseFix) {
            if (isFrontCamera) {
                mApplication.getDeviceSettingInfo().setCameraType(1);
            } else {
                mApplication.getDeviceSettingInfo().setCameraType(2);
            }
        } else {
            mApplication.getDeviceSettingInfo().setCameraType(cameraType);
        }
        chooseFix = false;
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 50);
    }

    //切换水平翻转视频画面
    @OnClick(R.id.hd_rev)
    void hdRev(View v) {
        if (!online) {
        }
        SoundPoolUtil.getInstance(this).play(3);
        // Rear camera and FIX stream refuse flipping; otherwise the device is asked for its flip
        // state.
        if (isVga && !isFix) {
            ToastUtils.show(R.string.rear_cmarea);
            return;
        }
        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        requstFlip();
    }


    private void exchangeRev() {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("FLIGHT_FLIP");
        settingCmd.setOperation("PUT");
        // Sends 1 when the device reported 0 and 0 otherwise.
        if (revstate == 0) {
            Dbug.i("HDManualCtrlActivityTAG", "值为1");
            settingCmd.setParams("FLIP_VALUE", "1");
        } else {
            Dbug.i("HDManualCtrlActivityTAG", "值为0");
            settingCmd.setParams("FLIP_VALUE", "0");
        }
        ClientManager.getClient().tryToPut(settingCmd, sendResponse);
    }

    private void requstFlip() {
        // Marks that the next FLIGHT_FLIP reply is ours.
        clickButton = true;
        RequestCmd settingCmd = new RequestCmd();
        settingCmd.setTopic("FLIGHT_FLIP");
        settingCmd.setOperation("GET");
        ClientManager.getClient().tryToGet(settingCmd, sendResponse);
    }

    @OnClick(R.id.con_nohead)
    void onHead(View view){
        if (online){
         SoundPoolUtil.getInstance(this).play(3);
            // Toggles headless mode in both protocols and sends one frame at once.
            nohead = !nohead;
            if (nohead){
                onhead.setImageResource(R.drawable.btn_headless_mode_pre);
                protocol1.noHead(nohead);
                protocolHuiYuan.noHead(nohead);
                sendControlCmd();
            }else {
                onhead.setImageResource(R.drawable.btn_headless_mode);
                protocol1.noHead(nohead);
                protocolHuiYuan.noHead(nohead);
                sendControlCmd();
            }
        }
    }


    @OnClick(R.id.top_setting)
    void setMenu(View view){
        Dbug.i("连接test","isConnected - "+ClientManager.getClient().isConnected());
        SoundPoolUtil.getInstance(this).play(3);
        // The menu buttons show or hide with each tap.
        menuShow = !menuShow;
        if (menuShow){
            showMenu();
        }else {
            hideMenu();
        }
    }


    @OnClick(R.id.con_takeoff_land)
    void takeOffLand(){
        // The combined button lands after a takeoff and takes off otherwise.
        if (canLand){
            land(null);
        }else {
            takeoff(null);
        }
    }

    @OnClick(R.id.con_takeoff)
    void takeoff(View view){
        if (online){
            SoundPoolUtil.getInstance(this).play(3);
            // The takeoff flag is sent at once and cleared by holdRunnable 900 ms later; the
            // buttons swap to landing.
            canLand = true;
            protocol1.setOneKeyFly(true);
            protocolHuiYuan.setOneKeyFly(true);
            sendControlCmd();

            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
            con_rising.setImageResource(R.drawable.btn_landing);

            holdHandler.postDelayed(holdRunnable, 60 * 15);
        }

    }

    @OnClick(R.id.con_land)
    void land(View view){
        if (online){
            SoundPoolUtil.getInstance(this).play(3);
            // The landing flag is cleared 900 ms later; the buttons swap back to takeoff.
            canLand = false;
            protocol1.setOneKeyDown(true);
            protocolHuiYuan.setOneKeyDown(true);
            sendControlCmd();

            con_takeoff.setVisibility(View.VISIBLE);
            con_land.setVisibility(View.GONE);
            con_rising.setImageResource(R.drawable.btn_rising);

            holdHandler.postDelayed(holdRunnable, 60 * 15);
        }
    }


    void setMode(View view) {
        // Refused at 1080, with the FIX stream, in VR, on the rear camera or while drawing; palm
        // modes are left first and a 1000 ms debounce applies.
        if (MainApplication.STREAM_SIZE == 1080) {
            ToastUtils.show(R.string.nosupport);
            return;
        }

        if (isFix) {
            ToastUtils.show(R.string.pipNotHbf);
            return;
        }
        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
            ToastUtils.show(R.string.isrear);
            return;
        }
        if (drawline) {
            ToastUtils.show(R.string.huaxian);
            return;
        }
        if (followPalm) {
            setPalmFollow(null);
        }

        if (palmVideo) {
            openPalmVideo(null);
        }

        if (AppUtils.isFastDoubleClick(1000)){
            return;
        }

        // Entering follow mode needs the dialog to confirm; cancelling sets flyMode back to true.
        flyMode = !flyMode;
        colorG = "R";

        if (flyMode){
            // Back in fly mode: stop detection and decoding, show the sticks and load the body
            // model.
            mRectView.setVisibility(View.GONE);
            protocol1.setFollow(false);
            protocolHuiYuan.setFollow(false);
            mDetectionFace = false;
            decodecRunning = false;
            mAvcDecoder.stopDecode();

            mDetectionHand = false;
            followPalm = false;
            palmVideo = false;

            showFlyMode();
            //摇杆打开状态
            isRoker = true;
            con_rockercon.setImageResource(R.drawable.btn_rockeron);
            con_face.setImageResource(R.drawable.bg_face);
            con_body.setImageResource(R.drawable.bg_body);

            initOpencvMode(2);

            mHandler.removeMessages(24);

            hideMenu();
        }else {
            new MasterHelpDialog(this, new MasterHelpDialog.DeleteDialogListener(){
                @Override
                public void on_delete_dialog_listener(boolean sure){
                    if (sure) {
                        if (isShowPtz){
                            showPtz();
                        }
                        mRectView.setLines(false);
                        hideFlyMode();
                        if (isRoker){
                        }

                        hideMenu();
                        menuShow = false;
                        decodecRunning = false;
                        mDetectionHand = false;
                        palmVideo = false;
                        // In follow mode the model is loaded, decoding and the face loop start,
                        // and message 24 finishes the UI 1200 ms later.
                        initOpencvMode(detectMode);
                        startDecode();
                        startDetectionFace();
                        mHandler.sendEmptyMessageDelayed(24, 1200);
                        resetRS();
                    }else {
                        flyMode = true;
                    }
                }
            }).show();
        }

    }


    @OnClick(R.id.con_calibration)
    void calibration(View view){
        if (online){
            SoundPoolUtil.getInstance(this).play(3);
            if (ClientManager.getClient().isConnected()) {
                // The calibration flag is sent once and cleared 940 ms later, which also restores
                // the icon.
                calibration.setImageResource(R.drawable.calibra_nomall_pre);
                protocol1.calibration();
                protocolHuiYuan.calibration();
                sendControlCmd();
                holdHandler.postDelayed(holdRunnable, 940);
            }
        }
    }
    @OnClick(R.id.trim)
    void changeFix(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        if (isFix) {
            // Only with the FIX stream open: swap the camera it shows and send the change at
            // 1280x720.
            isFrontCamera = !isFrontCamera;
            changeFixRTS(getRtsFormat(), 1280, 720, getVideoRate(1), getSampleRate(1));
            if (isFrontCamera) {
                mApplication.getDeviceSettingInfo().setCameraType(1);
            } else {
                mApplication.getDeviceSettingInfo().setCameraType(2);
            }
        }
    }


    @OnClick(R.id.trim_neutral)
    void openFix(View view){
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        SoundPoolUtil.getInstance(this).play(3);

        if (palmVideo) {
            openPalmVideo(null);
        }

        if (followPalm) {
            setPalmFollow(null);
        }

        // Palm modes are left first; FIX streams need fly mode and no VR.
        if (!flyMode){
            ToastUtils.show(R.string.ismastermode);
            return;
        }
        if (isVr){
            ToastUtils.show(R.string.VRMode);
            return;
        }
        //画中画
        closeRTS(6);
        chooseFix = !chooseFix;
        isFrontCamera = true;
        mHandler.sendEmptyMessageDelayed(26, 100);

    }
    @OnClick(R.id.con_rockercon)
    void rockercon(View view){
        if (drawline){
            ToastUtils.show(R.string.lineMode);
            return;
        }
        SoundPoolUtil.getInstance(this).play(3);

        if (mDetectionFace && !flyMode) {
            setMode(null);
        }

        if (followPalm) {
            setPalmFollow(null);
        }

        // A visible manual view means this tap turns the sticks off; otherwise they turn on and
        // frames start 1500 ms later.
        if (manualView.getVisibility() == View.VISIBLE) {
            isRoker = false;
        } else {
            isRoker = true;
        }

        if (isRoker) {
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 1500);
            rokerOn();
        }else {
            rokerOff();
        }

    }

    public void rokerOn(){

        if (MainApplication.WIFI_Name == 1){
        }

        // Shows the stick view and the emergency stop button.
        showFlyMode();//摇杆模式
        con_rockercon.setImageResource(R.drawable.btn_rockeron);
        con_stop.setVisibility(View.VISIBLE);
    }

    public void rokerOff(){
        // Hides the trims, the stick view and the emergency stop button.
        trim3.setVisibility(View.INVISIBLE);
        trim4.setVisibility(View.INVISIBLE);
        ll_trim.setVisibility(View.INVISIBLE);
        hideFlyMode();
        con_rockercon.setImageResource(R.drawable.btn_rockeroff);
        con_stop.setVisibility(View.INVISIBLE);
    }
    @OnClick(R.id.con_drawline)
    void drawline(View view){
        SoundPoolUtil.getInstance(this).play(3);

        // Refused while any detection runs.
        if (mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }

        drawline = !drawline;

        // Trail mode turns the sticks on, starts frames after 50 ms and enables drawing; turning
        // it off centres the sticks.
        if (drawline) {
            if (!isRoker) {
                isRoker = true;
                rokerOn();
            }
            sendHandler.removeCallbacks(rcRunnable);
            sendHandler.postDelayed(rcRunnable, 50);
            manualView.setRight(rightmode);
            manualViewInit();
            manualView.setVisibility(View.VISIBLE);
            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.drawable.bg_trail_pre);
            manualView.setPosi();
        } else {

            manualView.setDrawLineEnable(drawline);
            con_drawline.setImageResource(R.drawable.bg_trail);
            workHandler.sendEmptyMessage(19);

        }

    }


    @OnClick(R.id.top_return)
    void back(View view){
        SoundPoolUtil.getInstance(this).play(3);
        // In MV mode back leaves MV mode instead of the screen.
        if (isMVMode) {
            returnCtrl();
            return;
        }
        // While recording it stops, closes the stream and finishes 1 s later.
        if (isRecordPrepared) {
            takeVideo(null);
            closeRTS(7);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mHandler.obtainMessage(11).sendToTarget();
                }
            }, 1000);
            return;
        }
        // While waiting for a save the screen stays.
        if (waitting.getVisibility() == View.VISIBLE) {
            ToastUtils.show(R.string.wait_process);
            return;
        }
        finish();
    }

    @OnClick(R.id.con_stop)
    void stop(View view){
        SoundPoolUtil.getInstance(this).play(3);
        if (!online){
            return;
        }
        SureDialog sureDialog = new SureDialog(this, new DeleteDialog.DeleteDialogListener() {
            @Override
            public void on_delete_dialog_listener(boolean selectedPicsNull, boolean selectedVideosNull, boolean isDelete, int type) {
                // Confirmed: send the stop flag at once and reset the takeoff state.
                if (isDelete) {
                    ToastUtils.show("紧急停止");
                    protocol1.stop();
                    protocolHuiYuan.stop();
                    sendControlCmd();

                    canLand = false;
                    con_takeoff.setVisibility(View.VISIBLE);
                    con_land.setVisibility(View.GONE);
                    con_rising.setImageResource(R.drawable.btn_rising);
                    // After an emergency stop, holdRunnable runs 1000 ms later. The takeoff button
                    // is shown again, and the combined button turns back to takeoff, so the next
                    // tap launches.
                    holdHandler.postDelayed(holdRunnable, 1000);
                }
            }
        }, 0);
        sureDialog.setBackground(true);
        sureDialog.show();
    }


    private void sendControlCmd(){
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("FLIGHT_CONTROL");
        cmd.setOperation("PUT");
        String str = "";
        // One frame sent at once as a FLIGHT_CONTROL PUT; isQuanzhi chooses protocolHuiYuan.
        if (MainApplication.isQuanzhi) {
            str = BufChangeHex.toHex(protocolHuiYuan.packaging());
        }else {
            str = BufChangeHex.toHex(protocol1.packaging());
        }
        cmd.setParams("DRONE_DATA", str);
        ClientManager.getClient().tryToPut(cmd,sendResponse);
    }


    void takeVideo(View view) {
        if (!online){
            return;
        }
        SoundPoolUtil.getInstance(this).play(1);
        // A 1500 ms debounce; message 2560 toggles both device and local recording.
        if (AppUtils.isFastDoubleClick(1500)) {

            return;
        }
        if (mHandler != null) {
            mHandler.removeMessages(2560);
            mHandler.sendEmptyMessage(2560);

        }

    }

    private void palm_takePhoto() {
        // Sends the same broadcast a photo gesture sends, starting the countdown.
        Intent intent = new Intent();
        intent.setAction("gesture_take");
        sendBroadcast(intent);

    }

    @OnClick(R.id.con_video2)
    void takePV2(View view){
        takePV(view);
    }
    @OnClick(R.id.con_camera)
    void takePV(View view){
        // Sends to video or photo by the switch state.
        if (isTakeVideo) {
            takeVideo(view);
        } else {
            takePhoto(view);
        }
    }

    void takePhoto(View view) {
        if (!online){
            return;
        }
        // A 1500 ms debounce; only non-repeat taps play the sound.
        if (!AppUtils.isFastDoubleClick(1500)) {
            SoundPoolUtil.getInstance(this).play(2);
        } else {
            return;
        }
        // MV mode with read-back photographs the rendered view, refused while recording; otherwise
        // message 2561 captures from the stream.
        if (isMVMode && MainApplication.hasReadPixel) {
            if (isRecording) {
                ToastUtils.show("Recording");
            } else {
                ToastUtils.show("Taking...");

                mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight);
                mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
                    @Override
                    public void onBuffer(IntBuffer buffer) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String name = AppUtils.getLocalPhotoName();
                                String outPath = AppUtils.getCameraPath() + File.separator + name;
                                savePathOfmpeg = outPath;
                                // The read-back buffer is copied into a bitmap the size of the
                                // view, then cropped to the picture size (front) or 1280x720.
                                Bitmap bimp = Bitmap.createBitmap(mStreamView1.getWidth(), mStreamView1.getHeight(), Bitmap.Config.ARGB_8888);
                                buffer.rewind();
                                bimp.copyPixelsFromBuffer(buffer);
                                Bitmap dscDataBmp;
                                if (isFrontCamera) {
                                    dscDataBmp = BitmapUtil.adjustBitmapSizeByC(bimp, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                                } else {
                                    dscDataBmp = BitmapUtil.adjustBitmapSizeByC(bimp, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                                }

                                bmp = BitmapUtil.getBitmapSizeByC(dscDataBmp.copy(Bitmap.Config.RGB_565, true), 256, 144);
                                boolean result = AppUtils.bitmapToFile(getApplicationContext(), dscDataBmp, outPath, name, 90);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (bmp != null) {
                                            gesture_thum.setVisibility(View.VISIBLE);
                                            gesture_thum.setImageBitmap(bmp);
                                            mHandler.removeCallbacks(thumRunnable);
                                            mHandler.postDelayed(thumRunnable, 2000);

                                        }

                                        ToastUtils.show(result ? R.string.take_photo_success : R.string.take_photo_failed);


                                    }

                                });

                                if (result && !dscDataBmp.isRecycled()) {
                                    dscDataBmp.recycle();
                                }
                                System.gc();
                                if (result)
                                    FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(outPath), "image/jpeg");
                            }
                        }).start();
                    }

                    @Override
                    public void onError(String value) {
                        // Only errors whose text contains "failed" set skipNextMerge and hide the wait
                        // indicator. Every error still stops a prepared recording and sends
                        // message 25.
                        if (value.contains("failed")) {
                            skipNextMerge = true;
                            ToastUtils.show(mApplication.getString(R.string.recordtip));
                            waitting.setVisibility(View.GONE);
                        }
                        if (isRecordPrepared) {
                            stopLocalRecording();
                        }
                        if (workHandler != null) {
                            workHandler.sendEmptyMessage(25);
                        }

                    }

                }, true);
                // Asks the view for one rendered frame, delivered to onBuffer.
                mStreamView1.take();
            }
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(2561);
                mHandler.sendEmptyMessage(2561);

            }
        }

    }

    @OnClick(R.id.con_speed)
    void speed(View view){
        SoundPoolUtil.getInstance(this).play(3);
        // Starting at 1, taps give 2 (100%, then -1), 0 (30%), 1 (60%), and so on.
        speed++;

        if (speed == 0) {
            btn_speed.setText("30%");
            setSpeed(0);
        } else if (speed == 1) {
            btn_speed.setText("60%");
            setSpeed(1);
        } else if (speed == 2) {
            btn_speed.setText("100%");
            setSpeed(2);
            speed = -1;
        }

    }

    /**
     * Index 0 to 2 is passed to the manual view and both protocols, and speedLevel keeps the same
     * value.
     */
    private void setSpeed(int i) {
        manualView.setSpeed(i);
        protocol1.setSpeed(i);
        protocolHuiYuan.setSpeed(i);
        speedLevel = i;
    }


	public void net_lost() {
		// On loss: restore the background, leave follow mode, close the stream, hide the view and
		// drop the pending flag clear.
		hd_ac.setBackgroundResource(R.mipmap.background_ctrl);
		if (!flyMode)
			setMode(null);
		closeRTS(8);
		mStreamView1.setVisibility(View.GONE);

		if (sendHandler != null) {

		}

		if (holdHandler != null) {
			holdHandler.removeCallbacks(holdRunnable);
		}
		Dbug.i("123456", "net_lost_st");
		lost_net = true;
	}

	public void wifi_scan() {

		// "unknow" stays when no Wi-Fi info exists.
		news = "unknow";
		WifiManager wifimanage = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);// 获取WifiManager
		WifiInfo wifiinfo = wifimanage.getConnectionInfo();
		if (wifiinfo != null) {
			news = wifiinfo.getSSID().replace("\"", "");
			LocationManager alm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (news.contains("unknow")) {
				// 判断GPS是否正常启动
				if (!alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				}
			}
			// A MAC that ishd accepts marks online, connects and shows the controls; anything else
			// marks offline.
			if (AppUtils.ishd(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {
				online = true;
				connectDevice(null);
				init(online);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						visibleView(true);
					}
				});
			} else {
				online = false;
			}
		} else {
			online = false;
		}
	}

	/**
	 * 通知服务做对应操作
	 *
	 * @param command
	 */
	public void sendCommandToService(int command) {
		Intent intent = new Intent(this.getApplicationContext(), CommunicationService.class);
		// The command goes under the KEY_SERVICE_CMD extra to the communication service.
		intent.putExtra(KEY_SERVICE_CMD, command);

		MainApplication.sendToService(this.getApplicationContext(), intent);
	}


	/**
	 * 通知服务做对应操作
	 */
	public void sendCommandToService(int command, String host) {
		Intent intent = new Intent(this.getApplicationContext(), CommunicationService.class);
		intent.putExtra("service_command", command);
		// The host is added only when given.
		if (!TextUtils.isEmpty(host)) {
			intent.putExtra("connect_ip", host);
		}
		MainApplication.sendToService(this.getApplicationContext(), intent);
	}

	void zhongliBtnClick(View v) {
		// In manual mode motion mode is set and setZhongli runs 800 ms later; otherwise manual
		// control is restored with the sticks centred.
		if (isManual) {
			operationgMode = 1;
			manualView.setMotionMode(true);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					setZhongli();

				}
			}, 800);

		} else {
			grayFlag = false;
			motionView.setGrayFlagr(isManual);
			isManual = true;
			if (rightmode)
				manualView.setLeftRudderPoint(new Point(128, 128));
			else
				manualView.setRightRudderPoint(new Point(128, 128));

			operationgMode = 2;
			manualView.setRockerMode(true);
		}
	}

	// Toggles between manual rudder control and gravity (motion) control
	private void setZhongli() {
		// Refused while following; otherwise toggles between manual and motion and centres the
		// idle stick.
		if (this.followFlag) {
			Toast.makeText(getApplicationContext(), R.string.isfollow, Toast.LENGTH_LONG).show();
		} else if (isManual) {
			grayFlag = true;
			motionView.setGrayFlagr(isManual);
			isManual = false;
			motionViewInit();
		} else {
			grayFlag = false;
			motionView.setGrayFlagr(isManual);
			isManual = true;
			if (rightmode)
				manualView.setLeftRudderPoint(new Point(128, 128));
			else
				manualView.setRightRudderPoint(new Point(128, 128));
		}
	}

	public void showMode() {
		// Restarts stick frames after 800 ms; flight mode stops detection and shows the sticks,
		// otherwise follow mode starts detection and message 24 finishes the UI after 1500 ms.
		sendHandler.removeCallbacks(rcRunnable);
		sendHandler.postDelayed(rcRunnable, 800);
		if (flightMode) {
			//飞行模式
			protocol1.setFollow(false);
			protocolHuiYuan.setFollow(false);
			decodecRunning = false;
			mAvcDecoder.stopDecode();
			mDetectionFace = false;
			mDetectionHand = false;
			followPalm = false;
			palmVideo = false;
			mRectView.setVisibility(View.GONE);
			initOpencvMode(2);
			manualViewInit();
		} else {
			//影像模式
			menuShow = false;
			hideMenu();
			hideFlyMode();
			mRectView.setLines(false);
			btn_speed.setVisibility(View.INVISIBLE);
			palmVideo = false;
			decodecRunning = false;
			mAvcDecoder.stopDecode();
			mDetectionHand = false;
			followFaceMode = false;
			initOpencvMode(detectMode);
			mHandler.sendEmptyMessageDelayed(24, 1500);
			startDecode();
			startDetectionFace();
		}
	}

	private void setEditor(boolean Checked) {
		// Saves the flight mode preference at once.
		editor.putBoolean("flight", Checked);
		editor.commit();
	}

	private void getEditor() {
		SharedPreferences share = getSharedPreferences("data",
				Activity.MODE_PRIVATE);
		editor = share.edit();
		// Flight mode defaults to true, the stick layout to left, the layout to 2.
		flightMode = share.getBoolean("flight", true);
		flyMode = flightMode;
		rightmode = share.getBoolean("right", false);
		operationgMode = share.getInt("operateMode", 2);
		String ls = AppUtils.getSysPreferredLanguage();
		int a = 1;
		// A system language containing "CN", "cn" or "zh" defaults to 0, which selects Chinese.
		if (ls.contains("CN") || ls.contains("cn") || ls.contains("zh")) {
			a = 0;
		}
		languageMode = share.getInt("languageMode", a);

		issave = share.getBoolean("saveparam", false);

		//初始化语言
		if (languageMode == 0)
			AppUtils.changeAppLanguage(getApplicationContext(), Locale.CHINESE);
		else
			AppUtils.changeAppLanguage(getApplicationContext(), Locale.ENGLISH);

	}

	private void setTrim() {

		trim1.onClickEvent(trim1CB);
		trim2.onClickEvent(trim2CB);
		trim3.onClickEvent(trim3CB);
		trim4.onClickEvent(trim4CB);

		SharedPreferences share = getSharedPreferences("data",
				Activity.MODE_PRIVATE);
		// Saved trims are restored when issave is set; trim3 and trim4 both read slot "trim4".
		if (issave) {
			if (trim1 != null) {
				trim1.setPosition(share.getInt("trim1", 128));
				trim2.setPosition(share.getInt("trim2", 128));
				trim3.setPosition(share.getInt("trim4", 128));
				trim4.setPosition(share.getInt("trim4", 128));
			}

		}

		if (rightmode)
			manualView.setRight(true);
		gps_big_pitch.setMax(40);
		gps_big_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 20 gives 20/10 + 1 = 3.0x.
				float s = progress / 10.0f + 1.0f;
				setScaleOfIjk(s);
				Dbug.i("yuntest", "当前的值: " + progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				Dbug.i("yuntest", "当前触摸的值start: " + seekBar.getProgress());
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				Dbug.i("yuntest", "当前触摸的值stop: " + seekBar.getProgress());
			}
		});
	}

	private void showMenu() {

		// Shows the mode buttons; face follows its own check in follow mode.
		con_body.setVisibility(View.VISIBLE);
		con_face.setVisibility(View.VISIBLE);
		switchCamera.setVisibility(View.VISIBLE);
		con_panorama.setVisibility(View.VISIBLE);
		con_fix.setVisibility(View.VISIBLE);
		palm_follow.setVisibility(View.VISIBLE);
		open_palmVideo.setVisibility(View.VISIBLE);
		vr.setVisibility(View.VISIBLE);
		hd_con_rev.setVisibility(View.VISIBLE);
		con_drawline.setVisibility(View.VISIBLE);
		if (!flyMode) {
			con_face.setVisibility(View.VISIBLE);
		}

	}

	private void hideMenu() {

		// Hides every mode button.
		con_body.setVisibility(View.GONE);
		con_face.setVisibility(View.GONE);
		switchCamera.setVisibility(View.GONE);
		con_panorama.setVisibility(View.GONE);
		con_fix.setVisibility(View.GONE);
		palm_follow.setVisibility(View.GONE);
		open_palmVideo.setVisibility(View.GONE);
		vr.setVisibility(View.GONE);
		hd_con_rev.setVisibility(View.GONE);
		con_drawline.setVisibility(View.GONE);

	}

	private void showFlyMode() {
		// Shows the manual view in the saved layout; layout 1 also switches to motion control
		// after 800 ms.
		manualViewInit();
		manualView.setRight(rightmode);
		Dbug.i("ModeTest", "显示模式");
		if (operationgMode == 0) {

			manualView.setClassicalMode(true);

		} else if (operationgMode == 1) {
			manualView.setMotionMode(true);

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setZhongli();
				}
			}, 800);
		} else if (operationgMode == 2) {
			manualView.setRockerMode(true);
		} else if (operationgMode == 3) {

			manualView.setHiddenMode(true);

		}
		manualView.setVisibility(View.VISIBLE);

	}

	private void hideFlyMode() {
		// Turns the rocker off when on, then hides the view and clears the saved layout's flag.
		if (isRoker) {
			isRoker = false;
			rokerOff();
		}
		manualView.setVisibility(View.INVISIBLE);

		if (operationgMode == 0) {
			manualView.setClassicalMode(false);
		} else if (operationgMode == 1) {
			manualView.setMotionMode(false);
		} else if (operationgMode == 2) {
			manualView.setRockerMode(false);
		} else if (operationgMode == 3) {
			manualView.setHiddenMode(false);
		}
	}

	private void initPopupWindow() {
		Dbug.i("HDManualCtrlActivityTAG", "initPopupWindow");
		// Built once; the label and checked button follow the app-wide picture height.
		if (mPopWindowPhoto == null) {
			View contentView2 = LayoutInflater.from(this).inflate(
					R.layout.view_choose_photo, null);

			mPopWindowPhoto = new PopupWindow(contentView2);
			mPopWindowPhoto.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			mPopWindowPhoto.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			// 设置popWindow的显示和消失动画
			mPopWindowPhoto.setAnimationStyle(R.style.popwin_anim_style);

			pictureGroup = (RadioGroup) contentView2.findViewById(R.id.radiogroup_picture);
			RadioButton save720p = (RadioButton) contentView2.findViewById(R.id.save_720P);
			RadioButton save1080p = (RadioButton) contentView2.findViewById(R.id.save_1080P);
			RadioButton save2k = (RadioButton) contentView2.findViewById(R.id.save_2k);
			RadioButton save4K = (RadioButton) contentView2.findViewById(R.id.save_4k);

			if (mApplication.PICTURE_HEIGHT == 720) {
				save720p.setChecked(true);
				con_takeparam.setText("720P\n JPEG");
				con_takeparam1.setText("720P\n JPEG");
			} else if (mApplication.PICTURE_HEIGHT == 1080) {
				save1080p.setChecked(true);
				con_takeparam.setText("1080P\n JPEG");
				con_takeparam1.setText("1080P\n JPEG");
			} else if (mApplication.PICTURE_HEIGHT == 1440) {
				save2k.setChecked(true);
				con_takeparam.setText("2 K\n JPEG");
				con_takeparam1.setText("2 K\n JPEG");
			} else if (mApplication.PICTURE_HEIGHT == 2160) {
				save4K.setChecked(true);
				con_takeparam.setText("4 K\n JPEG");
				con_takeparam1.setText("4 K\n JPEG");
			}
			initRadioButton();
		}
	}

	private void initRadioButton() {
		// Each choice sets the photo size and both labels: 720P is 1280x720 and 4K is 4096x2160.
		if (pictureGroup != null) {
			pictureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				//判断哪个单选按钮被选中
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					SoundPoolUtil.getInstance(HDManualCtrlActivity.this
							.getApplicationContext()).play(3);
					// 获取用户选中的单选按钮
					int id = group.getCheckedRadioButtonId();
					// 把按钮值放入到TextView中
					if (id == R.id.save_720P) {
						pictureWidth = 1280;
						pictureHeight = 720;
						con_takeparam.setText("720P\n JPEG");
						con_takeparam1.setText("720P\n JPEG");
					} else if (id == R.id.save_1080P) {
						pictureWidth = 1920;
						pictureHeight = 1080;
						con_takeparam.setText("1080P\n JPEG");
						con_takeparam1.setText("1080P\n JPEG");
					} else if (id == R.id.save_2k) {
						pictureWidth = 2560;
						pictureHeight = 1440;
						con_takeparam.setText("2 K\n JPEG");
						con_takeparam1.setText("2 K\n JPEG");
					} else if (id == R.id.save_4k) {
						pictureWidth = 4096;
						pictureHeight = 2160;
						con_takeparam.setText("4 K\n JPEG");
						con_takeparam1.setText("4 K\n JPEG");
					}
					Log.i("pictureGroup", "" + id);
				}
			});
		}
	}

	public void fun_switchCamera() {
		int cameraType;
		// Flips the camera type and opens without closing; openRTS returns when a stream still
		// plays.
		if (mApplication.getDeviceSettingInfo().getCameraType() == 1) {
			cameraType = 2;
		} else {
			cameraType = 1;
		}
		mApplication.getDeviceSettingInfo().setCameraType(cameraType);

		Dbug.e("HDManualCtrlActivityTAG", "openrts==");
		this.openRTS(4);
	}

	public boolean getMotionReady() {

		// rightmode decides which side's motion state is reported.
		return rightmode ? manualView.getLeftMotionReady() : manualView.getRightMotionReady();
	}

	private void syncRearCamera() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The result only runs the check on the UI thread.
				if (mApplication.getDeviceSettingInfo().isExistRearView()) {
				}
			}
		});
	}

	private void selsectMusic(View v) {
		// The picked song returns in onActivityResult with request 10086.
		MusicLibraryActivity.startForResult(this, 10086);

	}

	private void pushData(boolean isVideo, String url) {
		if (url != null) {
			File file = new File(url);
			// An existing file is registered in the record or snapshot list, with duration for
			// videos, and scanned as video/mp4.
			if (file != null && file.isFile()) {
				String createTime = TimeFormate.formatYMD_HMS(file.lastModified());
				FileInfo fileInfo = new FileInfo(file.getName(), url, isVideo, file.length(), createTime, 1, false, 1);
				if (isVideo) {
					fileInfo.setDuration((int) VideoUitls.getDuration(fileInfo.getPath()) / 1000);
					MainApplication.getApplication().record_list.add(fileInfo);
				} else {
					MainApplication.getApplication().snapshot_list.add(fileInfo);
				}
				FileUtil.notifyUpdate(this, new File(url), "video/mp4");
			}
		}
	}

	private void mergeLocationVideo(Song song) {
		// The merged file goes to recordDir; waiting shows and recording is disabled until
		// VideoManager calls back.
		String path = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
		waitting.setVisibility(View.VISIBLE);
		canRecord = false;
		VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, path, false);
	}

	/***
	 * 压缩视频分辨率
	 * @param videoUrl
	 */
	private void videoChangeResolutionRatio(String videoUrl) {
		// The converted file goes to recordDir; waiting shows and recording is disabled until
		// VideoManager calls back.
		String ratioPath = recordDir + "/REC_" + System.currentTimeMillis() + "1080P.mp4";
		waitting.setVisibility(View.VISIBLE);
		canRecord = false;
		VideoManager.getInstance(getApplicationContext(), this).exec(videoUrl, ratioPath);
	}

	private void saveVideoToMP4(String path) {
		// Empty paths are skipped.
		if (!TextUtils.isEmpty(path)) {
			Uri inputUri = Uri.parse(path);
			String outputPath = recordDir + "/REC_" + System.currentTimeMillis() + "dp.mp4";
			VideoManager.getInstance(getApplicationContext(), this).saveVideo(inputUri, outputPath);
		}
	}


	@Override
	public void onSuccess(String recordPath, String path) {
		// The original recording is deleted only when the merged file exists; the other path is
		// registered too.
		mHandler.sendEmptyMessage(17);
		canRecord = true;
		if (recordPath != null) {
			File file = new File(recordPath);
			if (file != null && file.isFile()) {
				FileUtil.deleteFileWithPath(oldVideoUrl);
				pushData(true, recordPath);
			}
		}
		pushData(true, path);
	}

	@Override
	public void onFailure() {
		// On failure the original recording is kept and registered.
		mHandler.sendEmptyMessage(17);
		canRecord = true;
		pushData(true, oldVideoUrl);
	}

	@Override
	public void onProgress() {

	}


	private void showOrHideSelectedMuisc(boolean isShow) {
		// Music cannot change during a recording.
		if (isRecordPrepared) {
			return;
		}
		if (isShow) {
			if (song != null) {
				selectedMusic = true;
				// A song of 180000 ms records 165000 ms; a song of 90000 ms records all of it.
				MAX_VID_DURATION = song.duration;
				if (MAX_VID_DURATION > 100000) {
					MAX_VID_DURATION -= 15000;
				}
				tvMusicName
						.setText(TextUtils.isEmpty(song.songName) ? ""
								: song.songName);
				tvMusicName.setSelected(true);
				// 显示标题
				con_music_select.setVisibility(View.GONE);
				ivMusicDel.setVisibility(View.VISIBLE);
			}
		} else {
			selectedMusic = false;
			tvMusicName.setText(R.string.select_music);
			MAX_VID_DURATION = 0;
			con_music_select.setVisibility(View.VISIBLE);
			ivMusicDel.setVisibility(View.GONE);
		}
	}


	private void download(FileInfo mediaFile) {
		// The download folder is set once; a missing file queues a download task (op 163), an
		// existing one opens the image viewer.
		if (mApplication.getUUID() != null && TextUtils.isEmpty(downloadDir)) {
			downloadDir = AppUtils.splicingFilePath(PathUtil.PICTURE_PATH, null,
					null, null);
		}
		String filePath = downloadDir + File.separator + AppUtils.getDownloadFilename(mediaFile);// 本地

		if (!AppUtils.checkFileExist(filePath)) {
			selectedList.add(mediaFile);
			fileOp = 163;
			handlerTaskList(false);
		} else {
			ArrayList<String> pathList = new ArrayList<String>();
			for (FileInfo selectedInfo : photoInfoList) {
				if (selectedInfo == null) {
					continue;
				}
				String itemFilePath = downloadDir + File.separator
						+ AppUtils.getDownloadFilename(selectedInfo);
				if (AppUtils.checkFileExist(itemFilePath)) {
					pathList.add(itemFilePath);
				}
			}
			// The result is -1 when filePath is not among the downloaded paths of photoInfoList.
			int position = pathList.indexOf(filePath);
			// The viewer opens only when some listed photo exists locally.
			if (pathList.size() > 0) {
				Intent intentImage = new Intent(HDManualCtrlActivity.this,
						GenericActivity.class);
				intentImage.putExtra("key_fragment_tag", 7);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("path_list", pathList);
				bundle.putInt("position", position);
				intentImage.putExtra("key_data", bundle);
				startActivity(intentImage);
			}
		}
	}

	private void handlerTaskList(boolean ok) {
		// A missing or interrupted task thread is replaced first.
		if (photoTask == null || photoTask.isInterrupted()) {
			Dbug.i("handlerTask", "handlerTaskList-null: ");
			photoTask = new MediaTask(HDManualCtrlActivity.this, "photo_task");
			photoTask.setUIHandler(mHandler);
			photoTask.start();
		}

		if (selectedList != null) {
			int taskSize = selectedList.size();
			// Success drops the head item; failure retries it, and the third failure drops it.
			if (ok) {
				if (taskSize > 0) {
					FileInfo removeItem = selectedList.remove(0);
					if (fileOp == 164) {
						updateDeleteUI(removeItem);
					}
				}
				retryNum = 0;
			} else {
				retryNum++;
				if (retryNum > 2) {
					retryNum = 0;
					if (taskSize > 0) {
						selectedList.remove(0);
					}
				}
			}

			// The next head item, if any, is started with the current operation.
			if (selectedList.size() > 0) {
				setSelectNum(selectedList.size());
				FileInfo item = selectedList.get(0);
				if (item != null && photoTask != null) {
					MediaTaskInfo taskInfo = new MediaTaskInfo();
					taskInfo.setInfo(item);
					taskInfo.setOp(fileOp);
					photoTask.tryToStartTask(taskInfo);
				}
			} else {
				setSelectNum(selectedList.size());
			}
		}
	}

	private void setSelectNum(int size) {

	}

	private void updateDeleteUI(FileInfo adapterItem) {

	}

	public void release() {
		// Drops pending work on both secondary handlers.
		if (mWorkHandler != null) {
			mWorkHandler.removeCallbacksAndMessages(null);
		}
		if (mUIHandler != null) {
			mUIHandler.removeCallbacksAndMessages(null);
		}
		System.gc();
	}


	private void showWaitingDialog(String msg) {
		// Built once, not cancelable, then updated with any message and shown if hidden.
		if (waitingDialog == null) {
			waitingDialog = new WaitingDialog();
			waitingDialog.setCancelable(false);
			waitingDialog.setNotifyContent(msg);
			waitingDialog.setOnWaitingDialog(new WaitingDialog.OnWaitingDialog() {
				@Override
				public void onCancelDialog() {
				}
			});
		}
		if (!TextUtils.isEmpty(msg)) {
			waitingDialog.updateNotifyContent(msg);
		}
		if (!waitingDialog.isShowing()) {
			waitingDialog.showToastShort("wait_dialog");
		}
	}

	private void cancelLoading() {
		// Deletes the local file of the head task item, if it exists.
		if (selectedList != null && selectedList.size() > 0) {
			FileInfo mediaFile = selectedList.get(0);
			if (mApplication.getUUID() != null
					&& TextUtils.isEmpty(downloadDir)) {
				downloadDir = AppUtils.splicingFilePath(PathUtil.PICTURE_PATH,
						null, null, null);
			}
			String downloadFile = downloadDir + File.separator
					+ AppUtils.getDownloadFilename(mediaFile);
			if (AppUtils.checkFileExist(downloadFile)) {
				File removeFile = new File(downloadFile);
				if (removeFile.exists()) {
					if (removeFile.delete()) {
					}
				}
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful music pick with data sets the song and shows it.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 10086:
					if (data != null && data.getParcelableExtra("data") != null) {
						song = data.getParcelableExtra("data");
						showOrHideSelectedMuisc(true);
					}
					break;
				default:
					break;
			}
		}
	}

	// 录像倒计时显示
	private void startTimer() {
		// Reuses the timer unless cancelTimer dropped it.
		if (mCountdown == null) {
			mCountdown = new Countdown(MAX_VID_DURATION, 1000);
		}
		musicProgress.setVisibility(View.VISIBLE);
		total_time.setVisibility(View.VISIBLE);
		current_time.setVisibility(View.VISIBLE);
		mCountdown.start();
	}

	private void cancelTimer() {
		// Hides the progress and drops the timer, so the next start builds one with the current
		// duration.
		if (mCountdown != null) {
			musicProgress.setVisibility(View.GONE);
			total_time.setVisibility(View.GONE);
			current_time.setVisibility(View.GONE);
			mCountdown.cancel();
			mCountdown = null;
		}
	}


	/**
	 * Countdown for music recordings: ticks show the time left and the elapsed progress, and the
	 * finish stops the recording.
	 */
	private class Countdown extends CountDownTimer {

		public Countdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			tvRecTime.setText(DateUtil.getTime((int) millisUntilFinished));
			con_takevparam.setText(DateUtil.getTime((int) millisUntilFinished));
			con_takevparam1.setText(DateUtil.getTime((int) millisUntilFinished));
			// With a 165000 ms limit and 150000 left, 15000 ms have passed: progress 15 s and, at
			// 33 ms frames, frameTotalEnd 454.
			int i = MAX_VID_DURATION - (int) millisUntilFinished;// 倒计时
			musicProgress.setProgress((Math.round(i / 1000.0f)));
			String total_time = Common.intToTime2(Math.round(i / 1000.0f));
			frameTotalEnd = i / frameRateTime;
			current_time.setText("" + total_time);
		}

		@Override
		public void onFinish() {
			musicProgress.setVisibility(View.GONE);
			total_time.setVisibility(View.GONE);
			current_time.setVisibility(View.GONE);
			tvRecTime.setText("00:00");
			con_takevparam.setText("00:00");
			con_takevparam1.setText("00:00");
			if (isRotate) {
				takeVideo(null);
			} else {
				takeVideo(null);// 停止录像
			}
		}
	}


	@OnClick({ R.id.ptz, R.id.con_return_control, R.id.con_rotate, R.id.con_music_select, R.id.tv_music_name, R.id.iv_music_del, R.id.con_file, R.id.con_file1, R.id.con_takeparam, R.id.con_hide, R.id.con_face,
			R.id.con_body, R.id.con_panorama, R.id.con_filter, R.id.con_music, R.id.con_big,R.id.con_takeparam1 })
	void onClick(View view) {
		// The click sound plays for every button here before the switch.
		SoundPoolUtil.getInstance(this).play(3);
		switch (view.getId()) {
			case R.id.ptz:
				// The panel is refused in VR and while any detection runs.
				if (isVr) {
					ToastUtils.show(R.string.VRMode);
					return;
				}
				if (followPalm || mDetectionHand || mDetectionFace) {
					ToastUtils.show(R.string.dete_mode);
					return;
				}
				showPtz();
				break;

			case R.id.con_return_control:
				returnCtrl();
				break;

			case R.id.con_face:
				// During detection face switches models when body is active and leaves follow mode
				// when face is active; without detection it selects face and enters follow mode.
				if (mDetectionFace) {
					if (!followFaceMode) {
						followFaceMode = true;
						chooseMode(null);
					} else {
						setMode(null);
					}
				} else {
					followFaceMode = true;
					detectMode = 1;
					setMode(null);
				}
				break;
			case R.id.con_body:
				// The body button mirrors the face button with model 2.
				if (mDetectionFace) {
					if (followFaceMode) {
						followFaceMode = false;
						chooseMode(null);
					} else {
						setMode(null);
					}
				} else {
					followFaceMode = false;
					detectMode = 2;
					setMode(null);
				}
				break;

			case R.id.con_panorama:
				// Panorama needs online, 720 video, a 1200 ms debounce, and no FIX, VR, rear
				// camera or panorama in progress.
				if (!online)// 设备未连接，不做操作
					return;
				if (AppUtils.isFastDoubleClick(1200))// 防止连续点击
					return;
				if (MainApplication.VIDEO_SIZE != 720) {
					ToastUtils.show(R.string.only_720);
					return;
				}
				if (isFix || isVr || isVga || panoN > 0) {
					return;
				}

				// On start, capture is set up in panorama mode and message 35 begins the
				// one-second ticks.
				isPanorama = !isPanorama;
				if (isPanorama) {
					initVideoC();
					mVideoCapture.setPano(true);
					mHandler.sendEmptyMessage(35);
					ToastUtils.show(R.string.pano_tip);
				} else {
					if (mVideoCapture != null) {
						mVideoCapture.setPano(false);
					}
					OpencvStitcher.stitchImageRelease();
				}
				break;
			case R.id.con_rotate: // 旋转
				// Rotation needs rendered read-back.
				if (!MainApplication.hasReadPixel) {
					ToastUtils.show(R.string.recordtip);
					return;
				}
				setRotate();
				break;

			case R.id.tv_music_name:
			case R.id.con_music_select:
				selsectMusic(null);
				break;
			case R.id.iv_music_del:
				// The song can be removed only when no merge runs.
				if (canRecord) {
					showOrHideSelectedMuisc(false);
				}
				break;
			case R.id.con_file1:
			case R.id.con_file:// 打开相册
				openAlbum(view);
				break;

			case R.id.con_big:
				if (gps_big_pitch.getVisibility() == View.VISIBLE) {
					gps_big_pitch.setVisibility(View.GONE);
				} else {
					gps_big_pitch.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.con_takeparam1:
			case R.id.con_takeparam:// 显示或隐藏模式设置界面
				// The size popup is blocked in video mode; below SDK 24 it is placed under the
				// toolbar by hand at half its height less 20.
				if (isTakeVideo) {// 录制中不显示模式选择
					return;
				}
				isShowPop = !isShowPop;// 记录是否显示模式选择框
				if (isShowPop) {
					// 获取工具栏的坐标
					int[] location = new int[2];
					toolbar_function_b.getLocationOnScreen(location);
					int popupHeight = toolbar_function_b.getHeight();// 获取工具栏的高度
					int activity_top_x = location[0];
					int activity_top_y = location[1];
					view_bottom.setVisibility(View.INVISIBLE);
					if (Build.VERSION.SDK_INT < 24) {
						// 设置模式选择框的高度
						mPopWindowPhoto.setHeight(popupHeight / 2 - 20);
						mPopWindowPhoto.showAtLocation(toolbar_function_b, Gravity.NO_GRAVITY,
								activity_top_x, activity_top_y + popupHeight);
					} else {
						mPopWindowPhoto.showAsDropDown(toolbar_function_b);
					}
				} else {
					view_bottom.setVisibility(View.GONE);
					mPopWindowPhoto.dismiss();
				}
				SoundPoolUtil.getInstance(this).play(3);
				break;

			// Music mode is refused at 1080, during detection, trail drawing or VR, and does not
			// toggle while recording.
			case R.id.con_music:
				if (MainApplication.STREAM_SIZE == 1080) {
					ToastUtils.show(R.string.nosupport);
					return;
				}
				if (followPalm || mDetectionHand || mDetectionFace) {
					ToastUtils.show(R.string.dete_mode);
					return;
				}
				if (drawline) {
					ToastUtils.show(R.string.lineMode);
					return;
				}
				if (isVr) {
					ToastUtils.show(R.string.VRMode);
					return;
				}

				if (!isRecordPrepared) {
					isMVMode = !isMVMode;
					visibleMusic(isMVMode);
				}
				break;

			case R.id.con_filter:
				// Filters need rendered read-back; the chosen filter goes to both views and its
				// icon shows whether one is active.
				if (!MainApplication.hasReadPixel) {
					ToastUtils.show(R.string.recordtip);
					return;
				}
				isFilter = !isFilter;
				new RenderDialog(HDManualCtrlActivity.this, filterNumber,
						splitNumber, new RenderDialog.FilterCallback() {

					@Override
					public void onFilteSuccess(int i) {
						filterNumber = i;
						if (filterNumber != 0) {
							con_filter
									.setImageResource(R.drawable.bg_filter_select_press);
						} else {
							con_filter
									.setImageResource(R.drawable.bg_filter_select);
						}
						mStreamView1.setFilter(filterNumber);
						mStreamView.setFilter(filterNumber);
					}

					@Override
					public void onSplitSuccess(int i) {
						splitNumber = i;
					}
				}).show();
				break;
			// Toggles the rocker, then shows its state on this button.
			case R.id.con_hide:// 摇杆开关
				rockercon(null);
				if (!isRoker)
					con_hide.setImageResource(R.drawable.btn_rockeroff);
				else
					con_hide.setImageResource(R.drawable.btn_rockeron);
				break;
			default:
				break;
		}
	}

	/**
	 * 用户点击了退出的按钮，就直接初始化所有的模式
	 */
	private void returnCtrl() {
		// Leaves follow and palm modes, stops recording, undoes rotation, and clears MV mode,
		// music and filters.
		if (!flyMode) {
			setMode(null);
		}
		if (followPalm) {
			setPalmFollow(null);
		}
		if (!isRoker) {
		}
		if (isRecording || isRecordPrepared) {
			stopLocalRecording();// 停止录像
		}
		if (isRotate) {
			isRotate = false;
			mStreamView1.setSize(1.0f, 1.0f);
			gps_big_pitch.setProgress(0);
			scaleWidth = 1f;
			videoScale = scaleWidth;
			mHandler.removeCallbacks(xuanRunnable);
			mStreamView1.setRotation(0);
			videoAngle = 0;
			con_rotate.setImageResource(R.drawable.btn_rotate);
		}
		isMVMode = false;
		showOrHideSelectedMuisc(false); // 隐藏选择的音乐
		visibleMusic(false);
		filterNumber = 0;
		splitNumber = 0;
		mStreamView1.setFilter(filterNumber);
		con_filter.setImageResource(R.drawable.bg_filter_select);
	}


	/**
	 * 显示或隐藏载重操作
	 */
	private void showPtz() {
		// Opening sets 3x zoom and shows the pan rocker, sized after layout; closing restores 1x.
		isShowPtz = !isShowPtz;
		if (isShowPtz) {
			rudderLessX = 0f;
			rudderLessY = 0f;
			setScaleOfIjk(3.0f);
			tranRudder.setVisibility(View.VISIBLE);
			tranRudder.post(new Runnable() {
				@Override
				public void run() {
					tranRudder.initWidth();
				}
			});
		} else {
			setScaleOfIjk(1.0f);
			tranRudder.setVisibility(View.GONE);
		}
	}


	/**
	 * 旋转
	 */
	private void setRotate() {
		// Entering rotate mode turns the rocker off and resets the view; leaving restores 1x and 0
		// degrees.
		isRotate = !isRotate;
		if (isRotate) {
			if (isRoker) { // 在摇杆遥控中
				isRoker = false;
				rokerOff();
				con_hide.setImageResource(R.drawable.btn_rockeroff);
			}
			con_rotate.setImageResource(R.drawable.btn_rotate_press);
			if (firstRotate) {
				firstRotate = false;
			}
			resetRS();
		} else {
			mStreamView1.setSize(1.0f, 1.0f);
			gps_big_pitch.setProgress(0);
			scaleWidth = 1f;
			videoScale = scaleWidth;
			mHandler.removeCallbacks(xuanRunnable);
			mStreamView1.setRotation(0);
			videoAngle = 0;
			con_rotate.setImageResource(R.drawable.btn_rotate);
		}
	}

	private void startGpsUdp(){
		// Only online: the client is made and listened to once, then started with 20 and the value
		// from getConnectedWifiMacAddress, and resumed.
		if(!online)
			return;
		if (clientGPS == null){
				clientGPS = UDPClientGPS.getInstance();
				clientGPS.registerGpsUdpListener(iGpsListener);
		}
		String ip = AppUtils.getConnectedWifiMacAddress(this);
		clientGPS.setUpdate(false);
		clientGPS.startGpsUdp(20, ip);
		clientGPS.resume();
	}

	private void closeGpsUdp(){
		// Pauses the client, removes its listener and drops it, so the next start builds a new
		// one.
		if(clientGPS == null)
			return;
		clientGPS.setUpdate(false);
		clientGPS.pause();
		clientGPS.unregisterGpsUdpListener(iGpsListener);
		clientGPS.releaseListener();
		clientGPS = null;

	}

}
