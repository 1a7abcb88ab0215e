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

/**
 * This activity is also a VideoManager.Callback, so it receives that manager's callbacks itself.
 * Implementing IConstant and IActions brings any static fields they declare into scope without
 * qualification.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    private static final String TAG = "HDManualCtrlActivityTAG";

    /**
     * SCALE_MAX and SCALE_MIN are reciprocals (1 / 5.0 = 0.2), so zoom can grow and shrink by the
     * same factor around 1.0. Change both together to keep that. SCALE_MAX is public and can be
     * read from other classes, while SCALE_MIN is visible only here.
     */
    public static final float SCALE_MAX = 5.0f;
    private static final float SCALE_MIN = 0.2f;
    /**
     * This field is static, so all instances share one value. It stays reachable after any single
     * activity instance is destroyed.
     */
    public static MainApplication mApplication;

    private boolean to1080P = false;
    // 编码
    private AvcEncoder avcCodec;

    // 高清的一堆变量
    private boolean mDetectionHand, mDetectionFace;
    private int mCount, secondCount;
    private boolean canRecord = true;//是否允许录制
    private String savePathOfmpeg = "";
    private String savePathOfMedia = "";
    private boolean isKKDete;
    private int detectMode, splitNumber,filterNumber,spotNumber;
    /**
     * These are blank finals. face_model, body_model and plam_model must each be assigned exactly
     * once in every constructor or instance initializer. After that they cannot change.
     */
    private final int face_model, body_model, plam_model;
    private boolean hasFix;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private boolean isManual, followFlag;
    private boolean isSentOpenRtsCmd;//是否发送了开启码流的命令

    private OpencvStitcher opencvStitcher;
    private int languageMode;
    private boolean isIJKPlayerOpen;
    private int mCameraType;
    private boolean isRecordPrepared;//是否可以开始录制视频
    private boolean recordSrcData;//是否可录制原始视频
    private boolean isCapturePrepared;//是否可以开始截取图片
    private int pictureWidth;//截屏宽度
    private int pictureHeight;//截屏高度
    private int videoWidth;//录像宽度
    private int videoHeight;//录像高度
    private int dataWidth;//源数据宽度
    private int dataHeight;//源数据高度
    private int recordStatus;
    private boolean isRecording;
    private boolean isTakeVideo;
    private Bitmap bmp;
    private BitmapFactory.Options bitmapOptions;
    private float videoScale,videoAngle;
    public IjkVideoView mStreamView, mStreamView1;

    @Bind(R.id.gps_big_pitch)
    VerticalSeekBar gps_big_pitch;

    private double twoPointDistance;

    private float pivotX ,pivotY,pivotoldX,pivotoldY;
    private double down2CenterDistance;
    private double move2CenterDistance;
    private double rotationSpeed;
    private int degreeSelf;
    private float scaleSelf;
    private EditText editText;
    String recordDir;
    private boolean drawline;

    @Bind(R.id.view_bottom)
    View view_bottom;
    private boolean isVr;
    private boolean followFaceMode;
    private boolean palmVideo;
    private boolean followPalm;

    private boolean isVga;

    private boolean isRev;
    private int isSpeed;


    private boolean menuShow;
    private boolean rightmode;


    boolean canLand;

    private boolean flyMode;
    private boolean flightMode;
    private int operationgMode;
    private int playbackMode;
    /**
     * 257 and 258 (0x101 and 0x102) must stay distinct from each other. They must also differ from
     * any other value stored in the same mode field.
     */
    private final static int MODE_PREVIEW = 257,MODE_BROWSE = 258;
    private boolean isFrontCamera;
    private boolean isFix;
    private boolean isRoker;
    private int speed;
    private boolean isEditMode;//判断是否是编辑模式

    /**
     * These are Handler message codes. A Handler dispatches on the numeric value, so each code
     * must differ from every other code sent to the same Handler. The values 0x50 to 0x52 do not
     * overlap the 0xa00 to 0xa04 block below.
     */
    private static final int MSG_START_TASK = 0x50;
    private static final int MSG_STOP_TASK = 0x51;
    private static final int MSG_ADD_TASK = 0x52;
    private UDPClientGPS clientGPS;
    private IGpsListener iGpsListener;

    private boolean isSelectAll;
    private List<FileInfo> dataList;
    private List<FileInfo> selectedList;
    private List<FileInfo> photoInfoList;
    private MediaTask photoTask;
    private boolean isPanorama;
    private boolean isPanoramaA;
    int panoN;

    /**
     * The values in this block are not in declaration order: 0xa00 is declared second and 0xa02
     * last. Before adding a code, check the whole 0xa00 to 0xa04 range for a clash.
     */
    private static final int MSG_TAKE_PHOTO = 0xa01;
    private static final int MSG_TAKE_VIDEO = 0xa00;//录像
    private static final int MSG_RT_VOICE_CONTROL = 0xa03;
    private static final int MSG_CYC_SAVE_VIDEO = 0xa04;
    private static final int MSG_PROJECTION_CONTROL = 0xa02;

    /**
     * This is a compile-time constant: 1280*1080 = 1,382,400.
     */
    private static final int MAX_FRAMEBUF = 1280*1080;

    private Countdown mCountdown;

    private Paint mPaint2;

    private long mCurTime, mLastTime, frameTime,mExitTime;


    private WaitingDialog waitingDialog;


    private Bitmap mBitmap;
    private boolean mFirst;
    private boolean udpMode;
    private float rudderLessX, rudderLessY;//摇杆的坐标
    private int fileOp;

    boolean Recording;
    private boolean Recording1;
    private long lastFrame;

    int w_h;

    private byte[] aData;
    private Handler hRecFlag, holdHandler, rcHandler, sendHandler, workHandler, mUIHandler,mWorkHandler,hRecTime;
    /**
     * A HandlerThread has no Looper until start() is called. It keeps running until quit() or
     * quitSafely() is called.
     */
    private HandlerThread  sendThread;
    int mStep;
    ImageButton zhongliBtn;

    //录制是否已经停止
    boolean canStopAvcCodec;

    private int frameRateTime;
    private int frameTotalEnd;
    private int frameTotalSave;
    private boolean mRefreshData;


    private AvcDecoder mAvcDecoder;
    private MyProgressBar download_progress;
    private int i;
    private int j;

    float scaleWidth,scaleWidthOld;//手势缩放的宽度
    private float initWidth,initHeight;
    private int retryNum;
    private int revstate;
    boolean selectedMusic;
    private float mWidthRatio, mHeightRatio;
    private boolean isLoading;


    private String news;

    private boolean isHided;

    private boolean isMVMode;


    private boolean isShowPtz;
    private boolean isShowPop;
    private boolean isTaking;
    private boolean isRotate; //单独的旋转
    private boolean isFilter;


    private RectView mRectView;

    boolean firstRotate;

    boolean takePho;
    private int mWheelRadius;
    private int screenMianji;


    boolean b_createSeocket;
    int[] vPort;
    int[] aPort;

    int type_video;

    private boolean isProjection;

    private boolean isNeedZoomImg;
    private Runnable runnable_save_video;
    private Runnable runnable_scale_video;

    private IActionListener<StreamInfo> mIActionListener;

    private VideoCapture mVideoCapture;

    private boolean aWait;

    public int MAX_VID_DURATION ;

    private RealtimeStream mRealtimeStream;


    private OnRealTimeListener realtimePlayerListener;
    private ZoomImageThread mZoomImageThread;
    private VideoRecord mRecordVideo;

    private MediaScannerConnection mMediaScannerConnection;
    private BitmapFactory.Options mOptions;
    private DisplayMetrics dm;

    boolean rtsSuccess;
    private boolean isAdjustResolution;


    private PopupWindow mPopWindowPhoto;

    int[] m_handleVideoCodec;
    int  out_width[];
    int out_heigh[];
    byte out_yuv420[];

    int out_yuv420Size[];
    byte temp_yuv420[];

    byte[] pY;
    byte[] pU;
    byte[] pV;


    private SharedPreferences.Editor editor;


    private boolean isOnPause;

    //高清镜像使用
    private boolean rotationSense;
    private boolean scaleSense;


    private boolean lost_net;
    //视频文件保存到本地变量
    private boolean issave;
    private boolean isCanTouch;

    /**
     * Like the other blank finals, waitTime and awaitTime must be assigned once during
     * construction and stay fixed afterwards.
     */
    final long waitTime;
    final long awaitTime;

    private MicroTrimView.ICallBack trim1CB,trim2CB,trim3CB,trim4CB;

    boolean isRegistered;
    private int downloadSpeed;
    int downTIme;
    int totalTimeD;
    Runnable downloadRunnable;
    private String downloadDir;

    private IMediaController iMediaController;

    private boolean online;
    private boolean grayFlag;
    private boolean clickButton;
    private boolean bFirstFrame_video;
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
     * An ExecutorService keeps its worker threads alive until shutdown() or shutdownNow() is
     * called.
     */
    private ExecutorService faceBodyThreadExecutor;
    private List<GestureInfo> mGestureInfos;
    private ZHThinkjoyGesture mGesture;
    private List<Rect> mRects;
    private Rect mRect;
    private Rect palmRect;
    private boolean candete;
    private float cBodyWidth;
    private float cPalmWidth;
    /**
     * A Mat keeps its pixel data in native memory. release() frees that memory, but the Java
     * object does not account for its size.
     */
    private Mat mMat;
    private Mat mMatGray;


    private boolean isFlagShow;

    private TextView tvFPS;
    private String lastData;


    private SendResponse sendResponse;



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
     * LinkedBlockingQueue is thread-safe, so one thread can put byte arrays while another takes
     * them without extra locking. take() blocks while the queue is empty. The field is final, so
     * the queue object is never replaced; only its contents change.
     */
    private final LinkedBlockingQueue<byte []> mBufList;
    private final LinkedBlockingQueue<byte[]> mH264List;
    private boolean decodecRunning;

    private Runnable rcRunnable,thumRunnable,xuanRunnable;
    Runnable holdRunnable;

    private int point_num;//触摸点个数

    /**
     * onNotifyListener, mReceiver and mHandler are final and unassigned here. Every constructor
     * path must set them exactly once.
     */
    private final OnNotifyListener onNotifyListener;
    private final BroadcastReceiver mReceiver;
    private final Handler mHandler;


    private float stopParam;


    private boolean firstChoose;
    private boolean chooseFix ;
    private int firstCenterW;

    private boolean firstFollow;


    @Bind(R.id.tvRecTime)
    TextView tvRecTime;
    @Bind(R.id.record_flag)
    ImageView record_flag;
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    private Runnable recTimeThread;
    Runnable recFlagThread;


    private String msgContent;

    String oldVideoUrl;
}
