package com.lanvifen.rxdrone;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.fh.beans.StreamInfo;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolCallback;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ZoomImageThread;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MjpegView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.TranRockerBgView;
import com.lanvifen.widget.VerticalSeekBar;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.ICommon;
import com.kyleduo.switchbutton.SwitchButton;
import com.micro.util.CommandManager;
import com.micro.view.annotation.ViewInject;
import com.task.IGpsListener;
import com.task.UDPClientGPS;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.utils.ObjectDetector;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    public static final float SCALE_MAX = 4.0f;
    /**
     * 104857600 is 100 × 1024 × 1024 bytes.
     */
    private static final long DEFAULT_VIDEO_SIZE = 104857600L; //默认录制文件大小 100M
    private static final int DEFAULT_INTERVAL_TIME = 10 * 60; //默认录制的间隔时间
    /**
     * Upper-case hex digits, one for each value from 0 to 15.
     */
    private static final String HEX = "0123456789ABCDEF";
    private int videoWidth = 1280;
    private int videoHeight = 720;
    @ViewInject(R.id.rl_rec_time)
    private RelativeLayout rl_rec_time;
    @ViewInject(R.id.record_flag)
    private ImageView record_flag;
    @ViewInject(R.id.tvRecTime)
    private TextView tvRecTime;
    @ViewInject(R.id.tvBitRate)
    private TextView tvBitRate;
    private TextView tvFPS;
    private boolean isRecOn = false;
    private int secondCount=0;
    @ViewInject(R.id.con_time)
    private ImageView tv_time;
    @ViewInject(R.id.current_time)
    TextView current_time;
    @ViewInject(R.id.total_time)
    TextView total_time;
    @ViewInject(R.id.scale_num)
    TextView scale_num;
    private Handler timeHandler;
    Runnable timerunnable;
    Runnable recTimeThread;
    Runnable recFlagThread;
    @ViewInject(R.id.manualView)
    private ManualView manualView;
    @ViewInject(R.id.motionView)
    private MotionView motionView;
    @ViewInject(R.id.tranRudder)
    private TranRockerBgView tranRudder;
    private boolean hasFix = false;
    private boolean followFlag = false;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;
    @ViewInject(R.id.h_ac)
    RelativeLayout h_ac;
    @ViewInject(R.id.toolbar_function_t)
    View toolbar_function_t;
    @ViewInject(R.id.toolbar_function_b)
    View toolbar_function_b;
    @ViewInject(R.id.toolbar_function_music)
    View toolbar_function_music;
    @ViewInject(R.id.view_bottom)
    View view_bottom;
    @ViewInject(R.id.con_big)
    ImageButton con_big;

    private boolean isFill = true;
    @ViewInject(R.id.con_rotate)
    private ImageButton con_rotate;
    private int mTransMode = 1;//发送命令图传的模式
    @ViewInject(R.id.con_backc)
    private ImageView con_back;

    @ViewInject(R.id.con_file1)
    private ImageButton con_file1;
    @ViewInject(R.id.con_land)
    private ImageButton con_land;
    @ViewInject(R.id.hd_con_vga)
    private ImageButton switchCamera;
    @ViewInject(R.id.gesture_thum)//手势识别贴图
    private ImageView gesture_thum;
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private ProtocolOfGPS protocolGps;
    private boolean isManual = true;
    ProtocolCallback pcb = new ProtocolCallback();
    private boolean flightMode = true;
    int time;
    private long mCurTime;
    private long mLastTime;
    private long mExitTime;
    private long aa;
    private long bb;


    String oldVideoUrl;
    String recordDir;
    private String lastFileName;
    private String savePhotoName;
    private String savePhotoPath;
    private int dataWidth = 1280;
    private int dataHeight = 720;
    private int videoSaveWidth = 1280;
    private int videoSaveHeight = 720;
    private int photoSaveWidth = MainApplication.PICTURE_WIDTH;
    private int photoSaveHeight = MainApplication.PICTURE_HEIGHT;
    private int light = 0;
    private int frameRate = 15;


    private int noCardRecordMax = 30;

    private int deviceVideoTime = 0;

    private boolean isViewMode = false;

    private boolean noCardRecording = false;

    private boolean noCardTaking = false;


    private boolean isOpenFlash = false;

    private boolean isCmdSend = false;

    private boolean cameraType = true;

    private boolean isRTSVoiceOpen = false;

    private boolean isPhotoStyle = false;

    private boolean isVideoTask = false;

    private boolean isPhotoTask = false;


    private boolean isInitData = false;

    private boolean is720PFirst = false;

    private boolean is25RFirst = false;

    private String deviceRTSize = "0";

    private String deviceDefinition = "5";

    private int currentSizePosition = 1;





    public int MAX_VID_DURATION;

    Song song;

    private boolean sendData = true;

    /**
     * Sends the current stick frame every 40 ms, which is 25 frames per second, for as long as
     * this runnable stays scheduled on sendHandler.
     */
    Runnable rcRunnable = new Runnable() {
        @Override
        public void run() {
            // The camera link gets the frame only while online. The GPS client below gets it
            // either way.
            if (online) {
                // The isQuanzhi build packs its frame with ProtocolOfQuanzhi and all others use
                // Protocol1. Both are sent hex-encoded under the same "3"/"0139" command.
                if (MainApplication.isQuanzhi) {
                    mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));
                } else {
                    mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
                }

            }
            // The GPS link always takes the Protocol1 frame as raw bytes, not hex, whatever
            // isQuanzhi says.
            if (clientGPS != null) {
                clientGPS.setRockerData(protocol1.packaging());
            }
            // This reposts itself unconditionally, so the loop ends only through
            // sendHandler.removeCallbacks(rcRunnable).
            sendHandler.postDelayed(rcRunnable, 40);
        }
    };
    /**
     * Blocks the thread it runs on for one second before setting shace. An interrupt only prints
     * the trace and still sets the flag.
     */
    Runnable followRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            shace = true;
        }
    };
    private boolean rotationSense = true;
    private boolean scaleSense = false;
    /**
     * Spin effect: turns mjpegView up to two full turns either way while the scale swings up and
     * down, stepping every 60 ms on mHandler.
     */
    private Runnable xuanRunnable = new Runnable() {

        @Override
        public void run() {
            if (rotationSense) {
                // The double sum is cast back to int, so the fraction is dropped. With
                // rotationSpeed 1.0 the step is 5 degrees, so 720 degrees take 144 ticks, about
                // 8.6 s. With rotationSpeed 0.5 the step is 3, not 3.5.
                degreeSelf += 2 + rotationSpeed * 3;
            } else {
                degreeSelf -= 2 + rotationSpeed * 3;
            }
            // The animation continues only while the angle stays strictly inside ±720 degrees.
            if (-720 < degreeSelf && degreeSelf < 720) {
                // The scale direction flips only after it has passed 0.1 or 1.3. Because the check
                // comes before the 0.07 step, the scale can overshoot either bound by almost one
                // step.
                if (scaleSelf < 0.1) {
                    scaleSense = true;
                } else if (scaleSelf > 1.3) {
                    scaleSense = false;
                }
                if (scaleSense) {
                    scaleSelf += 0.07;
                } else {
                    scaleSelf -= 0.07;
                }
                // The scale is applied before the rotation on every tick, so both change together.
                setScaleOfIjk(scaleSelf);
                mjpegView.setRotation(degreeSelf);
                mHandler.postDelayed(xuanRunnable, 60);
            } else {
                // Reached once the angle hits ±720. The loop stops instead of reposting, and the
                // rotation and scale go back to 0 and 1. Only one of the two branches can match
                // here, because the angle is out of range.
                if (degreeSelf >= 720) {
                    mHandler.removeCallbacks(xuanRunnable);
                    degreeSelf = 0;
                    mjpegView.setRotation(degreeSelf);
                    setScaleOfIjk(1f);
                } else if (degreeSelf <= -720) {
                    mHandler.removeCallbacks(xuanRunnable);
                    degreeSelf = 0;
                    mjpegView.setRotation(degreeSelf);
                    setScaleOfIjk(1f);
                }

            }

        }

    };

    /**
     * Clears both flags on Protocol1 but only flag1 on ProtocolOfQuanzhi, then restores the normal
     * calibration icon.
     */
    Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            protocol1.clearFlag1();
            protocol1.clearFlag2();
            protocolHuiYuan.clearFlag1();
            calibration.setImageResource(R.drawable.calibra_nomall);
        }
    };

    /**
     * Sets colorG to "R" before initOpencvMode(2) runs, then shows the rect overlay.
     */
    private Runnable masterRunnable = new Runnable() {

        @Override
        public void run() {
            colorG = "R";// 颜色标志
            initOpencvMode(2);
            mRectView.setVisibility(View.VISIBLE);
        }

    };

    // 隐藏手势识别贴图并回收位图
    private Runnable thumRunnable = new Runnable() {

        @Override
        public void run() {
            // The bitmap is detached from the view before it is recycled, so the view never draws
            // a recycled bitmap. bmp is set to null so a second run skips the recycle.
            gesture_thum.setImageBitmap(null);
            gesture_thum.setVisibility(View.GONE);
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
        }

    };
    private int speed;
    @ViewInject(R.id.con_fix)
    private Button con_fix;

    private boolean isRotate;

    private Handler holdHandler;
    private boolean isHold;// 微调长按

    /**
     * Static, so these values are shared by all instances and outlive this activity.
     */
    public static long PBStartTime = 0;
    public static long PBStopTime = 0;
    private static final String REC_PATH = "/DCIM/Camera";
    /**
     * Message codes for handlers. They must stay distinct from each other and from any other what
     * values used on the same handler.
     */
    private static final int MSG_TAKE_VIDEO = 0xABC0;
    private static final int MSG_TAKE_PHOTO = 0xABC1;
    private static final int MSG_BROWSE_FILE = 0xABC2;
    private static final int MSG_UPDATE_RECORDING_UI = 0xABC3;

    private static final String TAG = "PreviewActivityTAG";

    private CommandHub mCommandHub;
    private boolean Recording;
    private int frameCount;
    private int addFrameCount;
    private BitmapFactory.Options mOptions;
    private final LinkedBlockingQueue<byte[]> mBufList;
    private Runnable runnable_save_video;
    private ExecutorService mExecutorService;
    private HandlerThread sendThread;
    private float cBodyWidth;
    private float cPalmWidth;
    private float pScreenWidth;
    private float initWidth; // 开始长宽
    private float initHeight;
    float maxW;// 缩放最大长度
    float maxH;

    // 跟随
    boolean shace;
    private boolean online;
    private boolean sendFlag;

    @ViewInject(R.id.con_return_control)
    private ImageView return_control;
    @ViewInject(R.id.con_vr)
    private ImageButton vr;
    private boolean issave;// 是否保存图片
    private boolean isVr;
    private boolean arm;
    private boolean drawline;
    private boolean menuShow;
    private boolean isRev;
    private boolean isTakeVideo;
    private boolean yuvtest;
    private Bitmap bmp;
    @ViewInject(R.id.con_takeoff)
    private ImageButton con_takeoff;
    @ViewInject(R.id.con_takeparam)
    TextView con_takeparam;
    @ViewInject(R.id.con_takeparam1)
    TextView con_takeparam1;
    @ViewInject(R.id.con_takevparam)
    TextView con_takevparam;
    @ViewInject(R.id.con_takevparam1)
    TextView con_takevparam1;
    @ViewInject(R.id.con_stop)
    TextView con_stop;
    @ViewInject(R.id.linear_take)
    LinearLayout linear_take;
    @ViewInject(R.id.con_music)
    private ImageView con_music;
    @ViewInject(R.id.linear_bottom)
    LinearLayout linear_bottom;
    @ViewInject(R.id.waitting)
    TextView waitting;
    @ViewInject(R.id.iv_music_del)
    private ImageButton ivMusicDel;
    @ViewInject(R.id.con_music_select)
    private ImageButton con_music_select;
    @ViewInject(R.id.tv_music_name)
    private TextView tvMusicName;
    @ViewInject(R.id.ptz_layout)
    private RelativeLayout ptz_layout;

    private int languageMode;
    private int operationgMode;
    private boolean rightmode;

    private float mWidthRatio;
    private float mHeightRatio;

    private MatOfRect mObject;
    private ObjectDetector mPalmDetector;
    private RectView mRectView;
    private int degreeSelf;
    private float scaleSelf;
    private Handler workHandler;
    private Handler sendHandler;
    private Bitmap mBitmap;
    private Mat mMat;
    private Mat mMatGray;
    private boolean isShowPop;

    private int serialHandle;
    private PackageManager manager;
    private DisplayMetrics dm;
    private LayoutInflater inflater;
    private View view;
    private SharedPreferences.Editor editor;

    private AvcEncoder avcCodec;
    private Handler hRecTime;//录播时间回调
    private Handler hRecFlag;//录播闪标回调
    private int mState;
    boolean stop;
    private boolean isSelectRTSLevel;
    private DeviceBroadcastReceiver mReceiver;
    private Countdown mCountdown;
    private ZoomImageThread mZoomImageThread;

    private PopupWindow mPopWindowPhoto;
    private RadioGroup pictureGroup;
    private SeekBar musicProgress;
    private ImageView takevideo;
    private ImageView takephoto;
    SwitchButton take_switch;
    SwitchButton take_switch2;

    private double move2CenterDistance;
    private double rotationSpeed;
    private double down2CenterDistance;
    private double twoPointDistance;
    private boolean isFlagShow;

    @ViewInject(R.id.con_hide)
    private ImageButton con_hide;

    private boolean isVga;


    public MainApplication mApplication;
    private static final float SCALE_MIN = 0.2f;

    @ViewInject(R.id.con_nohead)
    private ImageButton onhead;        //无头锁定
    @ViewInject(R.id.con_face)
    private ImageButton con_face;       //人脸识别
    @ViewInject(R.id.con_body)
    private ImageButton con_body;       //人体跟随
    @ViewInject(R.id.hd_con_rev)
    private ImageButton con_rev;        //随机翻滚
    @ViewInject(R.id.con_palm)
    private ImageButton open_palmVideo; //手掌识别
    @ViewInject(R.id.con_palm_follow)
    private ImageButton palm_follow;     //手掌跟随
    @ViewInject(R.id.con_menu)
    private ImageButton con_menu;
    @ViewInject(R.id.con_filter)
    private ImageButton con_filter;
    @ViewInject(R.id.con_zhongli)
    private ImageButton motionBtn;
    @ViewInject(R.id.con_calibration)
    private ImageButton calibration;      //校准按钮
    @ViewInject(R.id.con_rockercon)
    private ImageButton con_rockercon;
    @ViewInject(R.id.con_drawline)
    private ImageButton con_drawline;
    @ViewInject(R.id.con_rising)
    ImageButton con_rising;
    @ViewInject(R.id.con_ll_trim)
    private RelativeLayout ll_trim;
    @ViewInject(R.id.gps_big_pitch)
    VerticalSeekBar gps_big_pitch;
    @ViewInject(R.id.con_file)
    private ImageButton con_file;
    @ViewInject(R.id.con_speed)
    private TextView btn_speed;
    int mStep;
    int mvalue;
    @ViewInject(R.id.trim_1)
    private MicroTrimView trim1;
    @ViewInject(R.id.trim_2)
    private MicroTrimView trim2;
    @ViewInject(R.id.trim_3)
    private MicroTrimView trim3;
    @ViewInject(R.id.trim_4)
    private MicroTrimView trim4;
    private boolean isStartGps;
    private UDPClientGPS clientGPS;
    private IGpsListener iGpsListener;
    private int isTracker;

    private boolean isNeedZoomImg;

    private boolean zoomRecording;
    private IActionListener<StreamInfo> mIActionListener;
    private PackageInfo info;
    private final OnRTStreamListener onRTStreamListener;
    private AVIStreamer mAVIStreamer;

    private AVPlayer mAVPlayer;

    private boolean mRefreshData;

    private CommandManager mCommandManager;

    private boolean bFirstFrame_video;



    private Handler.Callback handlerCallback;
    private Handler mHandler;
    private int mCount;
    private int mWheelRadius;


    // 手势识别相关
    private ZHThinkjoyGesture mGesture;
    private boolean grayFlag;
    private boolean candete;
    Lock lock_Gesture;
    List<GestureInfo> mGestureInfos;

    List<Rect> mRects;
    Rect mRect;

    // 手掌追随用
    Rect palmRect;

    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean mFirst;
    String color;
    String colorG;
    View.OnTouchListener onRectTouch;
    View.OnTouchListener viewTouch;
    private int point_num;
    private float downX;
    private float downY;

    private boolean resetRotaton;//图传旋转启动标志

    private boolean nohead;//无头锁定启动标志
    private int isSpeed;
    boolean canLand;
    boolean isfull;
    private final int face_model;
    private final int body_model;
    private final int unknow_model;
    private final int plam_model;
    private final int v_plam_model;
    private boolean flyMode;
    /**
     * 视觉飞行操作标志
     */
    private boolean followPalm;

    private boolean isRoker;

    private boolean palmVideo;
    private boolean followFaceMode;
    private boolean isRecording;
    private boolean canRecord;

    private final int MSG_NET_RECONNECT;


    private MicroTrimView.ICallBack trim1CB;

    private MicroTrimView.ICallBack trim2CB;

    private MicroTrimView.ICallBack trim3CB;

    private MicroTrimView.ICallBack trim4CB;


    private int filterNumber;
    private boolean isFilter;
    private int splitNumber;
    boolean firstRotate;
    /**
     * 当前状态是否是MV模式
     */
    private boolean isMVMode;

    float scaleWidth;
    float oldScaleWidth;
    float oldAngleWidth;
    private float rudderLessX;
    private float rudderLessY;
    private boolean isShowPtz;
    boolean selectedMusic;
    private float pivotX;
    private float pivotY;
    private float pivotoldX;
    private float pivotoldY;
}
