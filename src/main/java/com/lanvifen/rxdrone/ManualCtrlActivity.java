/*
 * Runs the drone's manual-control screen. It shows the camera's live image stream and turns
 * on-screen sticks, phone tilt or detected hands and faces into channel values on two protocol
 * objects. rcRunnable then packs those values and sends them through CommandHub every 40 ms on the
 * background sendThread. Device replies arrive as broadcasts in DeviceBroadcastReceiver, whose
 * status codes drive the stream open and close handshake, the frame and save sizes, and the
 * capture retries posted to mHandler. Detection threads read mBitmap, which onVideo refreshes, and
 * feed rectangles to sendFollowData; it deflects channels and schedules workHandler messages 19 to
 * 23, which recentre them unless a newer detection cancels them first. Photos and videos are
 * captured locally from the rendered view, and a chosen music track can be merged into the video
 * afterwards.
 */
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
import android.graphics.Point;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.ToastUtils;
import com.jieli.lib.stream.util.Dbug;
import com.libyuv.util.YuvUtil;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;
import org.opencv.core.CvType;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.util.MyApplication;
import com.fh.util.ZoomJpgThread;
import com.lanvifen.service.CommunicationService;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.micro.ViewUtils;
import com.opencv.openCVJni;
import java.io.File;
import java.util.concurrent.Executors;
import org.opencv.android.Utils;
import org.opencv.imgproc.Imgproc;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.view.KeyEvent;
import com.fh.util.ActivtyUtil;
import com.fh.util.MsgCallback;
import java.text.SimpleDateFormat;
import java.util.Date;
import com.Util.SoundPoolUtil;
import com.lanvifen.dialog.MasterHelpDialog;
import com.micro.view.annotation.event.OnClick;
import com.daldanex.activity.AlbumListActivity;
import android.os.Environment;
import com.fh.hdutil.BitmapUtil;
import com.fh.util.StorageUtil;
import com.fh.util.TimeFormater;
import java.util.Locale;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import com.daldanex.utils.MusicControlUtils;
import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Gravity;
import com.fh.listener.RudderListener;
import com.fh.util.TimeFormate;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.dialog.RenderDialog;
import com.lanvifen.widget.RenderImageThread;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.utils.DateUtil;
import io.microshow.rxffmpeg.VideoUitls;
import android.content.BroadcastReceiver;
import android.content.Context;
import com.lanvifen.widget.MyCountTimer;
import com.jieli.lib.stream.beans.StateInfo;
import com.micro.util.PreferencesHelper;

/**
 * 手动控制
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    /**
     * Upper bound that setScaleOfIjk clamps the video view's zoom to. The pinch label in viewTouch
     * also stops at 40 tenths, so the displayed "4.0x" matches this limit.
     */
    public static final float SCALE_MAX = 4.0f;
    private static final long DEFAULT_VIDEO_SIZE = 104857600L; //默认录制文件大小 100M
    private static final int DEFAULT_INTERVAL_TIME = 10 * 60; //默认录制的间隔时间
    private static final String HEX = "0123456789ABCDEF";
    /**
     * Size the local encoder records at when VGA is off. onCreate overwrites it from
     * MainApplication.VIDEO_SIZE: 1080 gives 1920x1080, while 2048 and any other value give
     * 1280x720.
     */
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
    /**
     * Seconds shown by recTimeThread during a recording without music. It is incremented once per
     * second and set back to 0 by hideVideoUI, so each recording's clock starts from zero.
     */
    private int secondCount=0;
    @ViewInject(R.id.con_time)
    private ImageView tv_time;
    // gps--------------------------------------------------------------------------------
    @ViewInject(R.id.current_time)
    TextView current_time;
    @ViewInject(R.id.total_time)
    TextView total_time;
    @ViewInject(R.id.scale_num)
    TextView scale_num;
    @ViewInject(R.id.manualView)
    private ManualView manualView;
    // 飞行实时动作
    @ViewInject(R.id.motionView)
    private MotionView motionView;
    @ViewInject(R.id.tranRudder)
    private TranRockerBgView tranRudder;
    private boolean hasFix = false;
    /**
     * 跟随标识
     */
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

    /**
     * Passed to setVideoShowRect from playInit and onConfigurationChanged.
     */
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
    /**
     * Every stick, trim and command change is written into both protocol objects. rcRunnable sends
     * protocolHuiYuan's packaging() when MainApplication.isQuanzhi is set and protocol1's
     * otherwise. The GPS client, in contrast, always receives protocol1's bytes.
     */
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    /**
     * 手势控制操控标识
     */
    private boolean isManual = true;
    ProtocolCallback pcb = new ProtocolCallback();
    /**
     * Value of the stored "flight" preference, read by getEditor and copied into flyMode, so the
     * screen opens in the mode last saved through setEditor.
     */
    private boolean flightMode = true;
    /**
     * Counter that timerunnable increments on each run.
     */
    int time;
    /**
     * mCurTime and mLastTime hold the times of the last two first-finger downs in viewTouch. Two
     * downs less than 300 ms apart count as a double tap that resets zoom and rotation.
     */
    private long mCurTime;
    private long mLastTime;
    /**
     * Time of the last back press that was consumed. onKeyDown compares against it to require a
     * second press within 2000 ms before leaving.
     */
    private long mExitTime;
    /**
     * Only written and logged by sendFollowData, to show the interval between follow updates.
     */
    private long lastFollowSendTime;
    private long bb;


    /**
     * Path of the last file finished by the local encoder, set in its onSuccess.
     * mergeLocationVideo uses it as the source, onSuccess deletes it after a merge, and onFailure
     * publishes it unchanged.
     */
    String oldVideoUrl;
    /**
     * Folder under external storage plus REC_PATH, created by initFile. Merged, resized and copied
     * videos are written here with a "REC_" prefix and the current time in milliseconds.
     */
    String recordDir;
    /**
     * Name last handed to startZoomJpegThread. A call with the same name is dropped, so one device
     * filename produces at most one resized copy in a row.
     */
    private String lastFileName;
    /**
     * Set by startNoCardTaking. The success toast in startZoomJpegThread shows savePhotoName from
     * this field, not the name that was actually written.
     */
    private String savePhotoName;
    private String savePhotoPath;
    /**
     * Width and height of the live frames as reported by the front-stream "0050" reply (parameters
     * 3 and 4); the rear reply also updates the height. They size mjpegView and set the pan limits
     * in tranRudderInit.
     */
    private int dataWidth = 1280;
    private int dataHeight = 720;
    /**
     * Save sizes chosen in the "0050" reply from the reported frame size and currentSizePosition.
     * For a 1280x720 stream in position 1 they become 1920x1080.
     */
    private int videoSaveWidth = 1280;
    private int videoSaveHeight = 720;
    //拍照参数
    private int photoSaveWidth = MainApplication.PICTURE_WIDTH;
    private int photoSaveHeight = MainApplication.PICTURE_HEIGHT;
    /**
     * Brightness level passed with the frame size to mjpegView. It comes from the sixth "0050"
     * parameter, or from a "0057" reply when that reply carries a value from 0 to 16.
     */
    private int light = 0;
    /**
     * Derived in the "0050" reply as 1000000 divided by the frame interval in microseconds. For
     * example, 66666 gives 15 and 40000 gives 25, using integer division.
     */
    private int frameRate = 15;


    /**
     * Maximum number of 100 MiB blocks for recording without a card. startNoCardRecording lowers
     * it to four fifths of the free space when the space is smaller than this limit.
     */
    private int noCardRecordMax = 30;

    private int deviceVideoTime = 0;

    private boolean isViewMode = false;

    /**
     * While true, onRTStreamListener copies each video frame and audio buffer into mAVIStreamer.
     * It is cleared by stopNoCardRecording, by the SD-online broadcast and by any "0001" result
     * other than "-1".
     */
    private boolean noCardRecording = false;

    /**
     * While set, takePhoto only shows a wait toast. It is set by startNoCardTaking and cleared by
     * the SD-online broadcast and by "0001" results.
     */
    private boolean noCardTaking = false;


    /**
     * Read from the "take_photo_flash_setting" preference whenever the flash-setting broadcast
     * arrives.
     */
    private boolean isOpenFlash = false;

    /**
     * Keeps the front-stream open request "0050" from being sent twice while a reply is pending.
     * It is set when the command goes out and cleared by a "0050" reply whose third parameter is
     * "0" or "1", or whose result is not "0".
     */
    private boolean isCmdSend = false;

    /**
     * Flipped by video frame types 4 and 5 in onVideo. Each flip hides and re-shows mjpegView on
     * the main thread.
     */
    private boolean cameraType = true;

    /**
     * When true, onAudio forwards stream audio to mjpegView for playback.
     */
    private boolean isRTSVoiceOpen = false;

    /**
     * Set by onPhoto. The next video frame is not drawn; it is used instead to re-apply dataWidth
     * and dataHeight to both views on the main thread.
     */
    private boolean isPhotoStyle = false;

    /**
     * isVideoTask and isPhotoTask mark a capture that first had to switch the device mode with
     * "0001". The "0001" reply then re-posts the matching capture message once and clears the
     * mark.
     */
    private boolean isVideoTask = false;

    private boolean isPhotoTask = false;


    private boolean isInitData = false;

    /**
     * Set once a 1280x720 front stream is reported. After that, a 640x480 report no longer lowers
     * deviceRTSize to "0".
     */
    private boolean is720PFirst = false;

    /**
     * Set once a frame interval other than 66666 µs is reported. After that, a 66666 report no
     * longer changes frameRate, so for example 25 fps stays in effect.
     */
    private boolean is25RFirst = false;

    /**
     * Size argument sent with the front-stream open request "0050". It is "1" for 1280x720 and for
     * any size other than 640x480, and "0" for 640x480 unless is720PFirst is set.
     */
    private String deviceRTSize = "0";

    /**
     * First argument of the open request "0050" sent from the "0050" reply handler. Nothing in
     * this class changes it.
     */
    private String deviceDefinition = "5";

    /**
     * 摄像头尺寸选择位置标识
     */
    private int currentSizePosition = 1;





    /**
     * Length of the selected song in milliseconds, taken from song.duration. It sets the length of
     * the Countdown that ends a music recording, and is 0 when no song is selected.
     */
    public int MAX_VID_DURATION;

    /**
     * Track returned by the music library for request code 10086, which onActivityResult stores.
     */
    Song song;

    //发送数据到飞机的开关表示
    private boolean sendData = true;

    /**
     * Sends one control packet and then re-posts itself 40 ms later, which gives 25 packets per
     * second on sendHandler. Every caller removes pending copies before posting, so only one chain
     * runs. The GPS client still receives the stick bytes while offline.
     */
    Runnable rcRunnable = new Runnable() {
        @Override
        public void run() {
            if (online) {
                if (MainApplication.isQuanzhi) {
                    mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));
                } else {
                    mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
                }

            }
            if (clientGPS != null) {
                clientGPS.setRockerData(protocol1.packaging());
            }
            // Re-posting at the end is what keeps the loop running. It ends only when onDestroy
            // clears sendHandler's callbacks or the thread's looper quits.
            sendHandler.postDelayed(rcRunnable, 40);
        }
    };
    /**
     * Sleeps one second on whichever thread runs it and then sets shace back to true.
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
    /**
     * rotationSense is the spin direction that viewTouch picks when it detects a fling. scaleSense
     * records whether xuanRunnable is currently growing or shrinking scaleSelf.
     */
    private boolean rotationSense = true;
    private boolean scaleSense = false;
    /**
     * Drives the continuous spin started by a fling. Every 60 ms it turns mjpegView by 2 + 3 ×
     * rotationSpeed degrees and moves the zoom by 0.07, then re-posts itself. Once the angle
     * reaches ±720 degrees, which is two full turns, it stops and restores the view.
     */
    private Runnable xuanRunnable = new Runnable() {

        @Override
        public void run() {
            if (rotationSense) {
                // The compound assignment casts the double sum back to int. With rotationSpeed
                // 4.0, each tick adds 14 degrees, so 720 is reached after 52 ticks, about 3.1 s at
                // 60 ms per tick.
                degreeSelf += 2 + rotationSpeed * 3;
            } else {
                degreeSelf -= 2 + rotationSpeed * 3;
            }
            if (-720 < degreeSelf && degreeSelf < 720) {
                // scaleSelf bounces between the two turning points, growing once it drops below
                // 0.1 and shrinking once it exceeds 1.3. setScaleOfIjk still keeps the view at
                // SCALE_MIN 0.2 or above.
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
                setScaleOfIjk(scaleSelf);
                mjpegView.setRotation(degreeSelf);
                mHandler.postDelayed(xuanRunnable, 60);
            } else {
                // Either limit cancels any queued tick and resets the angle to 0 and the scale to
                // 1, so the next fling starts from an upright, unscaled view.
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
     * Posted 1 s after one-shot commands such as takeoff, land, stop and calibration. The flags
     * therefore ride in about 25 packets of the 40 ms loop before they are cleared, and the
     * calibration button icon is restored.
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
    // 主控模式延时切换到人体识别
    private Runnable masterRunnable = new Runnable() {

        @Override
        public void run() {
            colorG = "R";// 颜色标志
            initOpencvMode(body_model);
            mRectView.setVisibility(View.VISIBLE);
        }

    };

    // 隐藏手势识别贴图并回收位图
    private Runnable thumRunnable = new Runnable() {

        // The ImageView is cleared before the bitmap is recycled, so the view never draws a
        // recycled bitmap. It runs 1.8 s after a saved photo's thumbnail is shown.
        @Override
        public void run() {
            gesture_thum.setImageBitmap(null);
            gesture_thum.setVisibility(View.GONE);
            if (bmp != null) {
                bmp.recycle();
                bmp = null;
            }
        }

    };
    /**
     * Click counter for speed(). It starts at 0, so the first press selects 60%, then 100%, then
     * wraps through -1 to 30%.
     */
    private int speed;
    @ViewInject(R.id.con_fix)
    private Button con_fix;

    //滤镜，旋转
    private boolean isRotate;

    /**
     * Main-thread handler created in onResume. It runs holdRunnable after each one-shot command.
     */
    private Handler holdHandler;
    private boolean isHold;// 微调长按

    public static long PBStartTime = 0;
    public static long PBStopTime = 0;
    /**
     * Folder relative to external storage, used by initFile and returned by getSettingPath.
     */
    private static final String REC_PATH = "/DCIM/Camera";
    /**
     * 0xABC0 and 0xABC1 equal 43968 and 43969, the literals that the "0001" reply posts to
     * mHandler to retry a capture.
     */
    private static final int MSG_TAKE_VIDEO = 0xABC0;
    private static final int MSG_TAKE_PHOTO = 0xABC1;
    private static final int MSG_BROWSE_FILE = 0xABC2;
    private static final int MSG_UPDATE_RECORDING_UI = 0xABC3;

    private static final String TAG = "PreviewActivityTAG";

    /**
     * CommandHub singleton used for every device command. The mHandler callback fetches it again
     * if it is null.
     */
    private CommandHub mCommandHub;
    /**
     * Loop flag of runnable_save_video. saveVideo starts a new loop only while it is false, and
     * onDestroy clears it to end the loop.
     */
    private boolean Recording;
    /**
     * frameCount counts zoomed frames that mAVIStreamer accepted; addFrameCount counts frames that
     * ZoomImageThread accepted. startZoomImgThread resets both to 0.
     */
    private int frameCount;
    private int addFrameCount;
    /**
     * ARGB_8888 decode options created in onCreate. onVideo uses them for every frame decoded into
     * mBitmap.
     */
    private BitmapFactory.Options mOptions;
    /**
     * Pool of five threads, created on first use by startZoomJpegThread.
     */
    private ExecutorService mExecutorService;
    /**
     * Background looper shared by workHandler (channel resets) and sendHandler (packets), so both
     * run off the UI thread.
     */
    private HandlerThread sendThread;
    /**
     * Set on the first frame from the screen width: body target width is 4/13 of it, palm target
     * width 1/10, and the horizontal centre 1/2. A 1920-pixel screen gives 590, 192 and 960 after
     * integer division.
     */
    private float cBodyWidth;
    private float cPalmWidth;
    private float pScreenWidth;
    /**
     * initHeight is set to half the screen height on the first frame. sendFollowData treats it as
     * the vertical target, with a 30-pixel dead band on each side.
     */
    private float initWidth; // 开始长宽
    private float initHeight;
    /**
     * Recomputed on each pan-rocker event as half the extra width and height that the current zoom
     * adds.
     */
    float maxW;// 缩放最大长度
    float maxH;

    //手机连无人机局域网是否连接标识
    private boolean online;
    private boolean sendFlag;

    @ViewInject(R.id.con_return_control)
    private ImageView return_control;
    @ViewInject(R.id.con_vr)
    private ImageButton vr;
    /**
     * Value of the "saveparam" preference. The trim callbacks write their positions to preferences
     * only when it is true.
     */
    private boolean issave;// 是否保存图片
    /**
     * Side-by-side mode that uses mjpegView1. While it is set, two-finger zoom is ignored, and PTZ
     * and MV mode show a toast instead.
     */
    private boolean isVr;
    private boolean arm;
    /**
     * 画线标识
     */
    private boolean drawline;
    /**
     * Menu visibility toggled by mMenu and set to false when master mode opens.
     */
    private boolean menuShow;
    private boolean isRev;
    /**
     * Mirrors the photo/video switch. takePV uses it to choose between takeVideo and takePhoto.
     */
    private boolean isTakeVideo;
    private boolean yuvtest;
    /**
     * Thumbnail of the last saved photo, created in takePhoto and recycled by thumRunnable or
     * onDestroy.
     */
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

    /**
     * 0 selects Chinese and 1 selects English in getEditor. The default depends on the system
     * language.
     */
    private int languageMode;
    /**
     * Chooses the stick layout in showFlyMode: 0 classical, 1 motion (gravity control starts after
     * 800 ms), 2 rocker, 3 hidden. It comes from the "operateMode" preference, which defaults to
     * 2.
     */
    private int operationgMode;
    /**
     * Value of the "right" preference. It swaps the trim preference keys and protocol trims
     * between trim1CB and trim2CB, and decides which rudder point motion control moves.
     */
    private boolean rightmode;

    /**
     * Screen pixels per frame pixel, set from the first frame. Detection rectangles are multiplied
     * by these ratios, and rectTouch divides touch positions by them.
     */
    private float mWidthRatio;
    private float mHeightRatio;

    private MatOfRect mObject;
    private ObjectDetector mPalmDetector;
    /**
     * Overlay that draws detection rectangles. Its touches go to rectTouch.
     */
    private RectView mRectView;
    /**
     * Spin state for xuanRunnable. degreeSelf starts from the finger's angle at the end of a
     * fling.
     */
    private int degreeSelf;
    private float scaleSelf;
    /**
     * Handler on sendThread with handlerCallback attached. It receives the delayed reset messages
     * 19 to 23 that sendFollowData and the detection threads schedule.
     */
    private Handler workHandler;
    /**
     * Handler on sendThread with no callback, created in onResume. It only runs posted Runnables,
     * mainly rcRunnable.
     */
    private Handler sendHandler;
    /**
     * Latest decoded frame. onVideo replaces it, and both detection threads read it. onDestroy
     * recycles it while holding the activity's monitor, the same lock the face thread holds while
     * converting it.
     */
    private Bitmap mBitmap;
    /**
     * Allocated on the first frame at frame size: four channels for the colour copy and one for
     * grayscale. The face thread reuses them on every pass.
     */
    private Mat mMat;
    private Mat mMatGray;
    /**
     * Toggled by conTakeParam to decide whether the next press shows or dismisses the picture-size
     * popup.
     */
    private boolean isShowPop;

    private int serialHandle;
    private PackageManager manager;
    private DisplayMetrics dm;
    private LayoutInflater inflater;
    private View view;
    /**
     * Editor for the "data" preferences, created by getEditor and used by the trim callbacks and
     * setEditor.
     */
    private SharedPreferences.Editor editor;

    /**
     * A new encoder is created for each recording in takeVideo. Its StopThread ends the recording.
     */
    private AvcEncoder avcCodec;
    private Handler hRecTime;//录播时间回调
    private Handler hRecFlag;//录播闪标回调
    /**
     * Last "3100" result taken from a generic-data broadcast. rev() sends "1" when it is 0 and "0"
     * otherwise.
     */
    private int mState;
    boolean stop;
    /**
     * Set by vga(). While it is true, a successful stream-close reply reopens the front stream
     * with currentSizePosition; a "0050" reply whose third parameter is "1" clears it.
     */
    private boolean isSelectRTSLevel;
    private DeviceBroadcastReceiver mReceiver;
    /**
     * Countdown that times a recording with music, created by startTimer and released by
     * cancelTimer.
     */
    private Countdown mCountdown;
    /**
     * Thread that resizes frames when isNeedZoomImg is set. startZoomImgThread replaces it and
     * stopZoomImgThread ends it.
     */
    private ZoomImageThread mZoomImageThread;

    //----------------------------PopupWindow---------------------------------//
    private PopupWindow mPopWindowPhoto;
    private RadioGroup pictureGroup;
    private SeekBar musicProgress;
    private ImageView takevideo;
    private ImageView takephoto;
    SwitchButton take_switch;
    SwitchButton take_switch2;

    private double move2CenterDistance;
    /**
     * Fling speed in pixels per millisecond: vertical distance divided by gesture duration.
     * xuanRunnable turns it into degrees per tick.
     */
    private double rotationSpeed;
    private double down2CenterDistance;
    /**
     * Spacing between the two fingers when the second one goes down. The pinch scale in viewTouch
     * is measured against it.
     */
    private double twoPointDistance;
    /**
     * Blink state of the recording dot, flipped every 300 ms by recFlagThread.
     */
    private boolean isFlagShow;

    @ViewInject(R.id.con_hide)
    private ImageButton con_hide;

    /**
     * Toggled by vga() and copied to CommunicationService.isVga. While it is set, recordings are
     * 1280x720 at 25 fps and rev() shows a toast instead.
     */
    private boolean isVga;


    public MainApplication mApplication;
    /**
     * Lower bound that setScaleOfIjk clamps the view's zoom to.
     */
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
    //各个界面View
    // 飞行控制界面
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
    private int isTracker;

    /**
     * When true, recorded frames pass through ZoomImageThread instead of going straight to
     * mAVIStreamer.
     */
    private boolean isNeedZoomImg;

    private boolean zoomRecording;
    private PackageInfo info;
    private AVIStreamer mAVIStreamer;

    private AVPlayer mAVPlayer;

    private boolean mRefreshData;

    private CommandManager mCommandManager;

    private int mCount;


    // 手势识别相关
    private ZHThinkjoyGesture mGesture;
    private boolean grayFlag;


    /**
     * Loop flags of the hand and face detection threads; a thread exits after its current pass
     * once its flag is false. The flags also block drawline, MV mode and PTZ while set.
     */
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    /**
     * Number of fingers tracked by viewTouch. 1 selects the rotate-mode drag and 2 the pinch zoom.
     */
    private int point_num;
    private float downX;
    private float downY;

    private boolean resetRotaton;//图传旋转启动标志

    private boolean nohead;//无头锁定启动标志
    /**
     * Speed step 0, 1 or 2, set by setSpeed. Motion control uses it to choose the tilt factor.
     */
    private int speedLevel;
    boolean canLand;
    /**
     * 无人模模式标识
     */
    private boolean flyMode;
    /**
     * 视觉飞行操作标志
     */
    private boolean followPalm;

    /**
     * True while the stick panel is shown. rockercon derives it from manualView's visibility.
     */
    private boolean isRoker;

    /**
     * Gesture-capture mode. An open-hand gesture starts a photo countdown, and the other gesture
     * type that startDetection checks starts a video countdown.
     */
    private boolean palmVideo;
    /**
     * Picks the face model over the body model. sendFollowData then uses the palm target width and
     * does not lift the target point by 80 pixels.
     */
    private boolean followFaceMode;
    /**
     * True while the local encoder records. takeVideo toggles it.
     */
    private boolean isRecording;



    /**
     * filterNumber and splitNumber are the choices returned by RenderDialog; both are reset to 0
     * when the screen returns from MV mode.
     */
    private int filterNumber;
    private boolean isFilter;
    private int splitNumber;
    /**
     * 当前状态是否是MV模式
     */
    private boolean isMVMode;

    float oldAngleWidth;
    /**
     * Pan offsets built up from the PTZ rocker, reset to 0 whenever showPtz opens the rocker.
     */
    private float rudderLessX;
    private float rudderLessY;
    private boolean isShowPtz;
    boolean selectedMusic;
    private float pivotX;
    private float pivotY;
    private float pivotoldX;
    private float pivotoldY;

    private final int MSG_NET_RECONNECT = 241;
    /**
     * Runs on sendThread. Message 2 closes the application's socket, 11 finishes the activity, and
     * 19 to 23 recentre stick channels after follow commands.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message != null) {
                switch (message.what) {
                    case 2:
                        Dbug.i("123456", "SERVICE_CMD_DISCONNECT_CTP-HD");
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        break;
                    case 9:
                        ClientManager.getClient().isConnected();
                        break;
                    case 11:
                        finish();
                        break;
                    case 19:
                        // (byte) -128 has bit pattern 0x80, which is unsigned 128. That is the
                        // value sendFollowData writes when the target sits inside its dead band,
                        // so these messages put the channels back in the middle.
                        protocol1.setChannel1((byte) -128);
                        protocol1.setChannel2((byte) -128);
                        protocol1.setChannel3((byte) -128);
                        protocol1.setChannel4((byte) -128);
                        protocolHuiYuan.setChannel1((byte) -128);
                        protocolHuiYuan.setChannel2((byte) -128);
                        protocolHuiYuan.setChannel3((byte) -128);
                        protocolHuiYuan.setChannel4((byte) -128);
                        break;
                    // Messages 20, 21, 22 and 23 each reset a single channel, 1 to 4 in that
                    // order. sendFollowData schedules them at different delays so each axis stops
                    // on its own.
                    case 20:
                        protocol1.setChannel1((byte) -128);
                        protocolHuiYuan.setChannel1((byte) -128);
                        break;
                    case 21:
                        protocol1.setChannel2((byte) -128);
                        protocolHuiYuan.setChannel2((byte) -128);
                        break;
                    case 22:
                        protocol1.setChannel3((byte) -128);
                        protocolHuiYuan.setChannel3((byte) -128);
                        break;
                    case 23:
                        protocol1.setChannel4((byte) -128);
                        protocolHuiYuan.setChannel4((byte) -128);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };
    /**
     * Main-thread handler that sequences device captures. It also hides the wait banner (17) and
     * starts the music merge (28).
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message != null) {
                if (mCommandHub == null) {
                    mCommandHub = CommandHub.getInstance();
                }
                switch (message.what) {
                    case 17:
                        waitting.setVisibility(View.GONE);
                        break;
                    case 28:
                        mergeLocationVideo(song);
                        break;
                    case MSG_TAKE_VIDEO: {
                        // take video: switch the device to video mode first if needed
                        String devMode = mCommandManager.getDeviceStatus("0001");
                        Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devMode = " + devMode);
                        // In mode "0", status "0027" decides the step: "0" sends "0014" "1"; any
                        // other non-empty value except "-1" sends "0015" "1"; otherwise "0027" is
                        // requested again. In any other mode, "0001" "0" is sent and isVideoTask
                        // set, so the mode reply re-posts this message.
                        if ("0".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devState = " + devState);
                            if ("0".equals(devState)) {
                                mCommandHub.sendCommand("1", "0014", "1");
                            } else if (!TextUtils.isEmpty(devState) && !"-1".equals(devState)) {
                                mCommandHub.sendCommand("1", "0015", "1");
                            } else {
                                mCommandHub.requestStatus("1", "0027");
                            }
                        } else {
                            mCommandHub.sendCommand("1", "0001", "0");
                            isVideoTask = true;
                        }
                        break;
                    }
                    case MSG_TAKE_PHOTO: {
                        // take photo: switch the device to photo mode first if needed
                        String devMode = mCommandManager.getDeviceStatus("0001");
                        Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devMode = " + devMode);
                        // In mode "1", status "0009" of "0" sends "0013" "1". A value of "1" does
                        // nothing, and any other value re-requests "0009".
                        if ("1".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0009");
                            Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devState = " + devState);
                            if ("0".equals(devState)) {
                                mCommandHub.sendCommand("1", "0013", "1");
                            } else if (!"1".equals(devState)) {
                                mCommandHub.requestStatus("1", "0009");
                            }
                            break;
                        }
                        // In mode "0" with "0027" equal to "1", the request is dropped. Every
                        // other case sends "0001" "1" and sets isPhotoTask, so the receiver posts
                        // MSG_TAKE_PHOTO again once the mode reply reads "1".
                        if ("0".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            if ("1".equals(devState)) {
                                break;
                            }
                        }
                        mCommandHub.sendCommand("1", "0001", "1");
                        isPhotoTask = true;
                        break;
                    }
                    case MSG_UPDATE_RECORDING_UI:
                        ((Integer) message.obj).intValue();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });
    /**
     * Cleared when a gesture broadcast is sent and set again by the "time_finish" and
     * "time_finish_video" broadcasts, so only one gesture countdown runs at a time.
     */
    private boolean canDetect = true;
    /**
     * Receives frames resized by ZoomImageThread and writes them to mAVIStreamer as type 2 data. A
     * rejected frame is logged and skipped.
     */
    private IActionListener<StreamInfo> mIActionListener = new IActionListener<StreamInfo>() {
        @Override
        public void onSuccess(StreamInfo info) {
            if (info != null) {
                if (mAVIStreamer != null){
                    if (mAVIStreamer.addData(2, info.getData(), info.getData().length)) {
                        frameCount++;
                        ToastUtils.show(R.string.wait);
                        zoomRecording = true;
                    } else {
                        Dbug.i("PreviewActivityTAG", "zoom add data failed : " + frameCount + ", type : " + info.getType() + ", data size : " + info.getData().length);
                        return;
                    }
                }
                Dbug.i("PreviewActivityTAG", "zoom image success." + "seq : " + frameCount + ", type : " + info.getType() + ", data size : " + info.getData().length);
            } else {
                Dbug.i("52gggg", "stopRecording: " );
            }
        }

        @Override
        public void onError(int code, String msg) {
            Dbug.e("PreviewActivityTAG", "zoom image failed. code : " + code + ", message : " + msg);
            // Error code 1580 while mAVIStreamer is recording ends the recording and shows the
            // save toast.
            if (code == 1580 && null != mAVIStreamer && mAVIStreamer.isRecording()) {
                ToastUtils.show(R.string.savesuccess);
                Dbug.e("PreviewActivityTAG", "停止录像");
                zoomRecording = false;
                mAVIStreamer.stopRecording();
            }
        }
    };
    /**
     * Bounded queue holding up to 1000 frames for runnable_save_video.
     */
    private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<byte[]>(1000);
    private Runnable runnable_save_video = new Runnable() {
        @Override
        public void run() {
            Recording = true;
            while (Recording) {
                // With no-card recording off, the loop drains the queue into the zoom thread or
                // straight into mAVIStreamer. Draining any frame clears Recording, so the outer
                // loop ends after this pass, and then the recording is stopped.
                if (noCardRecording == false) {
                    while (!mBufList.isEmpty()) {
                        if (mAVIStreamer == null) {
                            mBufList.clear();
                            break;
                        }
                        Recording = false;
                        if (isNeedZoomImg) {
                            StreamInfo info = new StreamInfo();
                            info.setData(mBufList.poll());
                            info.setType(2);
                            addZoomData(info);
                        } else {
                            byte[] frame = mBufList.poll();
                            if(mAVIStreamer.addData(2, frame, frame.length) == false) {
                                com.fh.util.Dbug.e("PreviewActivityTAG", "Write video failed");
                            }
                        }
                    }
                    if (mAVIStreamer != null) mAVIStreamer.stopRecording();
                } else {
                    // With no-card recording on, frames move in batches of exactly 30, and only
                    // once at least 30 are queued.
                    if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                        for (int i = 0; i < 30; i++) {
                            if (isNeedZoomImg) {
                                StreamInfo info = new StreamInfo();
                                info.setData(mBufList.poll());
                                info.setType(2);
                                addZoomData(info);
                            } else {
                                if(mAVIStreamer != null) {
                                    byte[] frame = mBufList.poll();
                                    mAVIStreamer.addData(2, frame, frame.length);
                                }
                            }
                        }
                    }
                }
                // Whenever fewer than 30 frames remain, the loop waits 450 ms before checking
                // again.
                if (mBufList.size() < 30) {
                    try {
                        SystemClock.sleep(450);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Attached by the "0050" and "0061" replies once a stream opens, and detached by a
     * stream-close reply. View changes made from these callbacks are posted to mHandler.
     */
    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {
        @Override
        public void onVideo(byte[] data, int type,int channel){
            //第一帧进行一些初始化操作
            if (mFirst){
                mFirst = false;
                mBitmap = BitmapFactory.decodeByteArray(data,0, data.length, mOptions);
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                // If the first frame cannot be decoded, mFirst goes back to true so the next frame
                // tries again. Otherwise a 1920x1080 screen and a 640x360 frame give mWidthRatio
                // and mHeightRatio of 3.0 each.
                if (mBitmap == null) {
                    mFirst = true;
                    return;
                }
                int width = mBitmap.getWidth();
                int height = mBitmap.getHeight();

                MainApplication.screenHeight = point.y;
                MainApplication.screenWidth = point.x;
                mWidthRatio = point.x/ (width + 0.0f);
                mHeightRatio = point.y/ (height + 0.0f);

                initHeight = MainApplication.screenHeight/2.0f;
                // Integer arithmetic on the screen width. For 1920 this gives 590 for the body
                // target, 192 for the palm target and 960 for the centre line.
                cBodyWidth = point.x * 4 / 13;
                cPalmWidth = point.x/ 10;
                pScreenWidth = point.x / 2;

                // The Mats match the frame's own size, so bitmapToMat in the face thread needs no
                // resizing.
                mMat = new Mat(height,width, CvType.CV_8UC4);
                mMatGray = new Mat(height,width, CvType.CV_8UC1);
                mjpegView.setJpegWidthAndHeightAndLevel(width,height,light);
            }

            //YUV TEST
            if (yuvtest){
                yuvtest = false;
                long a = System.currentTimeMillis();
                byte[] buffer = new byte[dataWidth *dataWidth*3/2];
                YuvUtil.ARGBToNV12(data,buffer, dataWidth, dataWidth, dataHeight);
                Dbug.i("yuv耗时测试", "onVideo: "+(System.currentTimeMillis()-a));
            }

            //检测人脸和手势时解码当前帧
            if (mDetectionHand || mDetectionFace) {
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
            }

            // After onPhoto, the next frame only re-applies the frame size to both views and is
            // not drawn.
            if(isPhotoStyle) {
                isPhotoStyle = false;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mjpegView.setVisibility(View.GONE);
                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // The frame is copied into its own array before it goes to the zoom thread or
                // mAVIStreamer.
                if(noCardRecording) {
                    byte[] clone = new byte[data.length];
                    System.arraycopy(data, 0, clone, 0, data.length);
                    if(isNeedZoomImg) {
                        StreamInfo info = new StreamInfo(2, dataWidth, dataHeight, clone);
                        addZoomData(info);
                    } else {
                        if(mAVIStreamer != null && data != null) {
                            mAVIStreamer.addData(2, clone, clone.length);
                        }
                    }
                }
                // Channel 1 carries front frames of types 2, 4 and 5 while the front stream plays.
                // Channel 2 carries rear frames of types 6 and 7 while the rear stream plays. Any
                // other combination is dropped.
                if(mAVPlayer.isFrontStreamPlaying() && channel == 1) {
                    switch (type) {
                        case 2:
                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                                mjpegView1.drawBitmap(data, true);
                            }
                            break;
                        // Type 4 sets cameraType to true and draws only into mjpegView. Type 5
                        // sets it to false and draws into both views. A change of type hides and
                        // re-shows mjpegView.
                        case 4:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cameraType == false) {
                                        cameraType = true;
                                        mjpegView.setVisibility(View.GONE);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                };
                            });

                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                            }
                            break;
                        case 5:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cameraType == true) {
                                        cameraType = false;
                                        mjpegView.setVisibility(View.GONE);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                };
                            });

                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                                mjpegView1.drawBitmap(data, true);
                            }
                            break;
                        default:
                            break;
                    }
                } else if(2 == channel && mAVPlayer.isRearStreamPlaying()){
                    switch (type) {
                        case 6:
                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                                mjpegView1.drawBitmap(data, true);
                            }
                            break;
                        case 7:
                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                                mjpegView1.drawBitmap(data, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void onAudio(final byte[] data){
            // Audio goes to mAVIStreamer as type 1 data while recording without a card, and to
            // mjpegView for playback when isRTSVoiceOpen is set.
            if(noCardRecording) {
                if (null != mAVIStreamer) {
                    mAVIStreamer.addData(1, data, data.length);
                }
            }

            if(isRTSVoiceOpen) {
                if(mjpegView != null){
                    mjpegView.writeAudioData(data);
                }
            }
        }

        @Override
        public void onPhoto(byte[] photo) {
            if(!isPhotoStyle) {
                isPhotoStyle = true;
            }
            if(mjpegView != null) {
                mjpegView.drawThumbnail(photo);
            }
        }
    };
    private boolean bFirstFrame_video = true;
    Lock lock_Gesture = new ReentrantLock();
    /**
     * mGestureInfos is cleared and refilled on each hand-detection pass. mRects is the face
     * thread's working list, and mRect is the single rectangle shown for hand detection.
     */
    List<GestureInfo> mGestureInfos = new ArrayList<>();
    List<Rect> mRects = new ArrayList<>();
    Rect mRect = new Rect();
    // 手掌追随用
    Rect palmRect = new Rect(0,0,0,0);
    /**
     * True until a first frame decodes. vga() sets it back to true so the ratios and Mats are
     * rebuilt for the new stream size.
     */
    private boolean mFirst = true;
    /**
     * color holds the colour tag of the last parsed face rectangle. colorG turns "G" once a "G"
     * rectangle is seen and returns to "R" on mode switches.
     */
    String color = "";
    String colorG = "R";

    /**
     * Builds the start message that startGpsUdp hands to the GPS UDP client.
     */
    private ProtocolOfGPS protocolGps = new ProtocolOfGPS();
    /**
     * Handles packets from the GPS UDP client. Packets that begin with 'F' 'H' carry a type in
     * byte 3 and a sub-result in byte 6. Other packets are checked for two short capture formats.
     */
    private IGpsListener iGpsListener = new IGpsListener() {
        @Override
        public void onGpsResult(byte[] result) {
            com.fh.util.Dbug.i("遥控信号", BufChangeHex.toHex(result));
            // Type 0x66 shows calibration toasts selected by byte 6, and 0x71 reports waypoint
            // setup success or failure from byte 6.
            if ('F' == result[0] && 'H' == result[1]){
                switch (BufChangeHex.byteToInt(result[3])){
                    case 0x64:
                        BufChangeHex.byteToInt(result[7],result[6]);
                        BufChangeHex.byteToInt(result[9],result[8]);
                        BufChangeHex.byteToInt(result[11],result[10]);
                        break;
                    case 0x65:
                        break;
                    case 0x66:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x66 102");
                        switch (BufChangeHex.byteToInt(result[6])){
                            case 0x10:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_speed));
                                break;
                            case 0x11:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_speed_s));
                                break;
                            case 0x12:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_failed));
                                break;
                            case 0x20:
                                ToastUtils.show(mApplication.getString(R.string.gps_cali_not));
                                break;
                            case 0x21:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_compass));
                                break;
                            case 0x22:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_compass_s));
                                break;
                            case 0x24:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_failed));
                                break;
                            case 0x25:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_compass_x));
                                break;
                            case 0x26:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_compass_y));
                                break;
                            case 0x30:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_gyro));
                                break;
                            case 0x31:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_gyro_s));
                                break;
                            case 0x32:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_failed));
                                break;
                            case 0x40:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_ele));
                                break;
                            default:
                                break;
                        }
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x66 ");
                        break;
                    case 0x67:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x67 ");
                        break;
                    case 0x68:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x68 ");
                        break;
                    case 0x69:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x69 ");
                        break;
                    case 0x6A:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6A ");
                        break;
                    case 0x6B:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6B ");
                        break;
                    case 0x6C:
                        ToastUtils.show(mApplication.getString(R.string.gps_waypoint_s));
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6C ");
                        break;
                    case 0x6D:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6D ");
                        break;
                    case 0x6E:
                        ToastUtils.show(mApplication.getString(R.string.gps_surround_s));
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6E ");
                        break;
                    case 0x70:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x70 ");
                        break;
                    case 0x71:
                        switch (BufChangeHex.byteToInt(result[6])){
                            case 0:
                                ToastUtils.show(mApplication.getString(R.string.gps_waypoint_setfail));
                                break;
                            case 1:
                                ToastUtils.show(mApplication.getString(R.string.gps_waypoint_setsucc));
                                break;
                            default:
                                break;
                        }
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x71 ");
                        break;
                    // Type 0xA0 triggers a capture: sub-result 1 takes a photo, and 2 or 4 toggle
                    // video recording through takeVideo.
                    case 0xA0:
                        switch (BufChangeHex.byteToInt(result[6])) {
                            case 0x01:
                                takePhoto(null);
                                break;
                            case 0x02:
                                takeVideo(null);
                                break;
                            case 0x04:
                                takeVideo(null);
                                break;
                            default:
                                break;
                        }
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0xA0 ");
                        break;
                    default:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:default ");
                        break;
                }
            } else {
                // A packet starting with 0x5A takes a photo when byte 4 is 1. A packet starting
                // with 0x66 takes a photo when byte 2 is 1 and toggles video when it is 2.
                if (result[0] == 0x5A) {
                    if (result[4] == 1) {
                        takePhoto(null);
                    }
                }
                if (result[0] == 0x66) {
                    if (result[2] == 1) {
                        takePhoto(null);
                    } else if (result[2] == 2) {
                        takeVideo(null);
                    }
                }
            }
        }

        @Override
        public void onError(int error, String message) {

        }
    };
    /**
     * Both touch listeners return true, so the view keeps receiving the rest of each gesture.
     */
    View.OnTouchListener onRectTouch = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rectTouch(v,event);
            return true;
        }
    };
    View.OnTouchListener viewTouch = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            viewTouch(v,event);
            return true;
        }
    };
    private int mWheelRadius = 636;
    // 跟随
    boolean shace = true;
    private Handler timeHandler = new Handler();
    /**
     * Increments time and re-posts itself with a 1 ms delay. onDestroy clears timeHandler to end
     * it.
     */
    Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            time++;
            timeHandler.postDelayed(timerunnable, 1);
        }
    };

    /**
     * Shows the count and then increments it, so the first tick shows zero seconds. It re-posts
     * every 1000 ms until hideVideoUI removes it.
     */
    Runnable recTimeThread = new Runnable() {

        @Override
        public void run() {
            String timeStr = Common.intToTime((secondCount++));
            tvRecTime.setText(timeStr);
            hRecTime.postDelayed(recTimeThread, 1000);
        }
    };

    /**
     * Alternates the recording dot between no background and the time-stamp image every 300 ms.
     */
    Runnable recFlagThread = new Runnable() {
        @Override
        public void run()
        {
            if (isFlagShow)
            {
                record_flag.setBackgroundResource(0);
            } else
            {
                record_flag.setBackgroundResource(R.mipmap.time_stamp);
            }
            isFlagShow = !isFlagShow;
            hRecFlag.postDelayed(recFlagThread, 300);
        }
    };
    /**
     * Model numbers handed to openCVJni.SetModel through initOpencvMode when detection switches
     * between face, body, palm and none.
     */
    private final int face_model = 1;
    private final int body_model = 2;
    private final int unknow_model = -1;
    private final int plam_model = 4;
    private final int v_plam_model = 5;
    boolean isfull = true;
    /**
     * False while the encoder finishes a file or a music merge runs. Recording, the album and MV
     * mode refuse to start until the encoder or merge callbacks set it back to true.
     */
    private boolean canRecord = true;
    /**
     * Outside right mode this trim writes key "trim1" and trim 1; in right mode it writes "trim2"
     * and trim 2. trim2CB does the reverse, so the two controls swap roles with the stick layout.
     */
    private MicroTrimView.ICallBack trim1CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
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
    private MicroTrimView.ICallBack trim2CB = new MicroTrimView.ICallBack() {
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
    /**
     * Writes the "trim4" preference key and trim 4 on both protocol objects.
     */
    private MicroTrimView.ICallBack trim3CB = new MicroTrimView.ICallBack() {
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
    private MicroTrimView.ICallBack trim4CB = new MicroTrimView.ICallBack() {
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
    /**
     * scaleWidth is the zoom that the next pinch or rotate drag starts from. oldScaleWidth is the
     * last zoom applied by setScaleOfIjk, copied into scaleWidth when a second finger lands.
     */
    float scaleWidth = 1.0f;
    float oldScaleWidth = 1.0f;
    boolean firstRotate = true;


    /**
     * "0" and "1" record whether the device reports a card. "1" also shows a toast, while "-1" and
     * other values change nothing.
     */
    public void onMountState(String mountState, String usbStatus) {
        switch (mountState) {
            case "-1":
            {
                if (!TextUtils.isEmpty(usbStatus)) {
                }
                break;
            }
            case "0":
                mApplication.setSdcardExist(false);
                break;
            case "1":
                mApplication.setSdcardExist(true);
                ToastUtils.show(mApplication.getString(R.string.sdcard_online));
                break;
            default:
                break;
        }
    }

    /**
     * Stores which streams were playing. syncDeviceStatus reads this later to decide which stream
     * statuses to request.
     */
    private void savePlayState() {
        if (mAVPlayer != null) {
            mApplication.setFrontLastState(mAVPlayer.isFrontStreamPlaying());
            mApplication.setRearLastState(mAVPlayer.isRearStreamPlaying());
        }
    }

    /**
     * Resizes a device photo on the pool and then, on success, asks the media scanner to index it
     * and toasts savePhotoName on the main thread.
     */
    private void startZoomJpegThread(final byte[] data, final String savePath, final String filename, final int jpegWith, final int jpegHeight) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(5);
        }
        // An empty name or the same name as the previous call returns early, so a repeated result
        // is not saved twice.
        if (TextUtils.isEmpty(filename) || filename.equals(lastFileName)) {
            return;
        }
        lastFileName = filename;
        if (!mExecutorService.isShutdown()) {
            mExecutorService.submit(new ZoomJpgThread(data, savePath, filename, jpegWith, jpegHeight, new IActionListener<String>() {
                @Override
                public void onSuccess(final String result) {
                    Dbug.w("PreviewActivityTAG", "zoom jpeg ok. save file path : " + result);
                    FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(result), "image/jpeg");
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), savePhotoName, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    try {
                        if (!TextUtils.isEmpty(result)) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final int code, final String message) {
                    Dbug.e("PreviewActivityTAG", "zoom jpeg failed. code : " + code + ", message : " + message);
                }
            }));
        }
    }

    /**
     * Stops any running zoom thread before starting a new one at the given size with both counters
     * at 0.
     */
    private void startZoomImgThread(int videoWidth, int videoHeight) {
        stopZoomImgThread();
        if (mZoomImageThread == null) {
            mZoomImageThread = new ZoomImageThread(videoWidth, videoHeight, mIActionListener);
            frameCount = 0;
            addFrameCount = 0;
            mZoomImageThread.start();
        }
    }

    /**
     * Drops missing data or calls made without a running thread. Only frames the thread accepts
     * raise addFrameCount.
     */
    private void addZoomData(StreamInfo info) {
        if (info == null || info.getData() == null || mZoomImageThread == null) {
            return;
        }
        if (mZoomImageThread.addData(info)) {
            addFrameCount++;
        }
        Dbug.w("PreviewActivityTAG", "zoom addZoomData : addFrameCount =" + addFrameCount);
    }

    private void stopZoomImgThread() {
        if (mZoomImageThread != null) {
            mZoomImageThread.stopThread();
            mZoomImageThread = null;
        }
    }



    /**
     * Starts runnable_save_video on a new thread unless its loop is already running.
     */
    public void saveVideo() {
        if(!Recording){
            new Thread(runnable_save_video).start();
        }
    }

    /**
     * Runs hand detection on a new thread, pass after pass, while mDetectionHand stays true. Each
     * pass reads mBitmap, scales the first gesture's corners into screen coordinates and draws
     * them on mRectView.
     */
    private void startDetection() {
        if(!mDetectionHand) {
            mDetectionHand = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mDetectionHand) {
                        if(mBitmap!=null) {
                            mGestureInfos.clear();
                            mGesture.gestureDetect(mBitmap, mGestureInfos);

                            // Only the first gesture found acts; the others are logged.
                            if (mGestureInfos.size() > 0) {
                                GestureInfo mGestureInfo = mGestureInfos.get(0);

                                for (int i = 0; i < mGestureInfos.size(); i++) {
                                    GestureInfo gestureInfo_ = mGestureInfos.get(i);
                                    Dbug.i("akakak", mGestureInfos.size() + "=" + i + ",type:" + gestureInfo_.type + ",xy:" + gestureInfo_.gestureRectangle[0].x + " " + gestureInfo_.gestureRectangle[0].y);

                                    if (gestureInfo_.type == 1 || gestureInfo_.type == 3) {
                                        Dbug.i("akakak", "gogo--" + i);
                                    }
                                }
                                switch (mGestureInfo.type) {
                                    case 1:
                                        // Frame corners are scaled by the ratios. With a ratio of
                                        // 3.0, a gesture at (100,50)-(140,90) becomes
                                        // (300,150)-(420,270) on screen.
                                        mRect.set((int) (mGestureInfo.gestureRectangle[0].x * mWidthRatio),
                                                (int) (mGestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                (int) (mGestureInfo.gestureRectangle[1].x * mWidthRatio),
                                                (int) (mGestureInfo.gestureRectangle[1].y * mHeightRatio));

                                        // canDetect is cleared before the broadcast, so only one
                                        // broadcast is sent until it is set true again, and
                                        // isFastDoubleClick(1000) also throttles repeats.
                                        if (palmVideo && canDetect && !AppUtils.isFastDoubleClick(1000)) {
                                            canDetect = false;
                                            Intent intent = new Intent();
                                            intent.setAction("gesture_takevideo");
                                            sendBroadcast(intent);
                                        }
                                        // Following removes a pending full reset (19) so the
                                        // deflection from this detection is not undone before it
                                        // is sent.
                                        if (followPalm) {
                                            //如果在跟随模式下，确保这个接手手势获取的坐标起作用
                                            workHandler.removeMessages(19);
                                            palmRect.set(mRect);
                                            sendFollowData(palmRect);
                                        }
                                        break;
                                    case 2:
                                        /**
                                         * 有合掌的手势
                                         */
                                        if (followPalm){
                                            mRect.set((int) (mGestureInfo.gestureRectangle[0].x * mWidthRatio),
                                                    (int) (mGestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                    (int) (mGestureInfo.gestureRectangle[1].x * mWidthRatio),
                                                    (int) (mGestureInfo.gestureRectangle[1].y * mHeightRatio));

                                            palmRect.set(mRect);
                                            sendFollowData(palmRect);
                                        }
                                        break;
                                    case 3:
                                        /**
                                         * 张开拍照
                                         */
                                        if(!followPalm){
                                            mRect.set((int) (mGestureInfo.gestureRectangle[0].x * mWidthRatio),
                                                    (int) (mGestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                    (int) (mGestureInfo.gestureRectangle[1].x * mWidthRatio),
                                                    (int) (mGestureInfo.gestureRectangle[1].y * mHeightRatio));
                                        }

                                        if (palmVideo && canDetect && !AppUtils.isFastDoubleClick(1000)) {
                                            canDetect = false;
                                            Intent intent = new Intent();
                                            intent.setAction("gesture_take");
                                            sendBroadcast(intent);
                                        }
                                        break;
                                    // Type 4 and any type from 5 up clear the rectangle, as does a
                                    // pass that finds nothing.
                                    case 4:
                                        mRect.set(0, 0, 0, 0);
                                        break;
                                    case 5:
                                    case 6:

                                    case 7:

                                    case 8:

                                    case 9:

                                    case 10:

                                    default:
                                        mRect.set(0, 0, 0, 0);
                                        break;
                                }
                            } else {
                                mRect.set(0, 0, 0, 0);

                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setValue(mRect);
                                }
                            });
                        }
                    }
                    // Once the loop ends, the overlay is cleared so a stale rectangle does not
                    // stay on screen.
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
     * Runs native face and body detection on a new thread while mDetectionFace is true. Each pass
     * converts mBitmap to grayscale and parses the result string. "G" rectangles are sent to
     * sendFollowData, and all kept rectangles go to the overlay.
     */
    private void startDetectionFace() {
        if(!mDetectionFace) {
            mDetectionFace = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mDetectionFace) {
                        if(mBitmap==null){
                            SystemClock.sleep(10);
                            continue;
                        }
                        // Passes wait 10 ms when no frame or Mat exists yet, and 2 s while the
                        // device camera type is not 1.
                        if(mApplication.getDeviceSettingInfo().getCameraType()!=1){
                            SystemClock.sleep(2000);
                            continue;
                        }
                        if(mMat==null){
                            SystemClock.sleep(10);
                            continue;
                        }
                        // onDestroy recycles mBitmap under the same lock once the flag is off.
                        synchronized (ManualCtrlActivity.this) {
                            if (!mDetectionFace) break;
                            Utils.bitmapToMat(mBitmap, mMat);
                        }
                        // Only the bitmap copy needs the lock; the grayscale conversion and native
                        // detection work on the thread's own Mats.
                        Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                        String rects = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
                        if (rects != null) {

                            mRects.clear();

                            if (!rects.isEmpty()) {
                                Dbug.i("Rects", "Rects-" + rects);

                                // Each entry has the form x:y:w:h:colour, with entries separated
                                // by "---". With ratio 3.0, "100:50:40:40:G" becomes
                                // Rect(300,150,420,270).
                                String[] rect = rects.split("---");
                                for (int i = 0; i < rect.length; i++) {
                                    String[] point = rect[i].split(":");
                                    Rect rectRatio = new Rect();
                                    rectRatio.set((int) (Integer.parseInt(point[0]) * mWidthRatio),
                                            (int) (Integer.parseInt(point[1]) * mHeightRatio),
                                            (int) ((Integer.parseInt(point[0]) + Integer.parseInt(point[2])) * mWidthRatio),
                                            (int) ((Integer.parseInt(point[1]) + Integer.parseInt(point[3])) * mHeightRatio));
                                    Dbug.i("Rects", "Rects--" + rectRatio.toString());

                                    color = point[4];
                                    // Once a "G" rectangle appears, colorG stays "G". Later
                                    // non-"G" rectangles are then left off the overlay and instead
                                    // schedule a full reset after 10 ms.
                                    if (color.equals("G")) {
                                        colorG = "G";
                                        mRects.add(rectRatio);

                                        sendFollowData(rectRatio);
                                    } else {
                                        if (!colorG.equals("G")) {
                                            mRects.add(rectRatio);
                                        } else {
                                            if (workHandler != null) {
                                                workHandler.sendEmptyMessageDelayed(19, 10);
                                            }
                                        }
                                    }
                                }
                            } else {

                                // An empty result schedules a full reset after 180 ms and shows an
                                // empty rectangle, so the drone stops steering once the target is
                                // lost.
                                if (workHandler != null) {
                                    workHandler.sendEmptyMessageDelayed(19, 180);
                                }
                                mRects.add(new Rect(0, 0, 0, 0));
                            }

                            // The overlay gets a copy because this thread clears and refills
                            // mRects on its next pass.
                            final List<Rect> shown = new ArrayList<>(mRects);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setValue(shown, color);
                                }
                            });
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
     * Asks CommunicationService to open the connection (command 1) only when CommandHub reports it
     * is not active.
     */
    public void initSocket(){
        boolean isSocketActive = CommandHub.getInstance().isActive();
        if(!isSocketActive){
            System.out.println("service 指令发送");
            sendCommandToService(1);
        }
    }
    /**
     * Sends the number to CommunicationService as the "service_command" extra through
     * MainApplication.sendToService.
     */
    public void sendCommandToService(int command) {

        Intent intentService = new Intent(getApplicationContext(), CommunicationService.class);
        intentService.putExtra("service_command", command);
        MainApplication.sendToService(getApplicationContext(), intentService);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, as Android
        // requires for requestWindowFeature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//永久亮屏

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_ctrl);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        getEditor();
        // Offline, the socket is not opened and mjpegView stays invisible. Later command handlers
        // also check this flag.
        online = getIntent().getBooleanExtra("online", false);
        if (online) {
            initSocket();
        }else{
            mjpegView.setVisibility(View.INVISIBLE);
        }
        mApplication = (MainApplication) this.getApplication();
        mAVPlayer = new AVPlayer();
        Dbug.openOrCloseDebug(false);//是否打开调试
        // Creates the player's socket. On success it sets the queue limits and starts listening;
        // on failure a toast is shown and no stream can arrive.
        boolean isSuccess = mAVPlayer.createSocket(2224, -1, "", 2);
        if (isSuccess) {
            mAVPlayer.setQueueMax(1, 30, 256);
            try {
                mAVPlayer.startListening();
            } catch (AVPlayerException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "初始化play失败", Toast.LENGTH_LONG).show();
        }
        manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // Must be assigned before initComm, which immediately sends status requests through it.
        mCommandHub = CommandHub.getInstance();

        tvFPS = findViewById(R.id.text_view);

        initComm();
        playInit();
        sendFlag = true;
        initView();
        visibleView();
        setTrim();//初始化配平dialog
        initPopupWindow();

        AppUtils.isPad(this);

        // The thread must be started before workHandler is built on its looper here and before
        // onResume builds sendHandler on the same looper.
        sendThread = new HandlerThread("sendData");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper(), handlerCallback);

        mGesture = ZHThinkjoyGesture.getInstance(this);
        mGesture.init();

        mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        ToastUtils.show(R.string.cali);
        initFile();
        tranRudderInit();
        // VIDEO_SIZE 1080 selects 1920x1080; 2048 and any other value select 1280x720.
        if (MainApplication.VIDEO_SIZE == 2048) {
            videoWidth = 1280;
            videoHeight = 720;
        } else if (MainApplication.VIDEO_SIZE == 1080) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }
        mjpegView.setVr(false);

        /**开启UDP服务通道*/
        startGpsUdp();
    }

    /**
     * Passes the model number to the native detector.
     */
    public void initOpencvMode(int model){
        openCVJni.SetModel(model);
    }

    /**
     * Only when online: gets the UDP client singleton, registers iGpsListener the first time,
     * starts the client and queues the GPS start message.
     */
    private void startGpsUdp(){
        if (online){
            isStartGps=true;
            if (clientGPS==null){
                clientGPS= UDPClientGPS.getInstance();
                clientGPS.registerGpsUdpListener(iGpsListener);
            }

            String ip = AppUtils.getConnectedWifiMacAddress(this);
            clientGPS.setUpdate(false);
            clientGPS.startGpsUdp(20,ip);
            clientGPS.resume();
            clientGPS.setData(protocolGps.packageGpsSMessage());
        }
    }

    /**
     * Undoes startGpsUdp and drops the client reference, so a later startGpsUdp registers the
     * listener again.
     */
    private void closeGpsUdp(){
        if (clientGPS!=null){
            isStartGps=false;
            clientGPS.setUpdate(false);
            clientGPS.pause();
            clientGPS.unregisterGpsUdpListener(iGpsListener);
            clientGPS.releaseListener();
            clientGPS=null;
        }
    }

    /**
     * In master mode, a finger-down is converted to frame coordinates by dividing by the ratios
     * and passed to the native detector. With ratio 3.0, a touch at (960,540) becomes (320,180).
     */
    public boolean rectTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!flyMode) {
                    openCVJni.SetInixy((int) ((event.getX() * 1.) / mWidthRatio), (int) ((event.getY() * 1.) / mHeightRatio));
                    Dbug.i("PreviewActivityTAG", "myTouch_one====: x:" + (int) ((event.getX() * 1.) / mWidthRatio) + ",y:" + (int) ((event.getY() * 1.) / mHeightRatio));
                }
                break;
            case MotionEvent.ACTION_UP:
                Dbug.d("ACTION_UP", "结束位置one：(" + event.getX() + "," + event.getY());
                break;
        }
        return true;
    }


    /**
     * Handles the video view's gestures: a double tap resets, one finger in rotate mode scales and
     * turns, two fingers pinch-zoom, and a fast vertical fling starts the continuous spin.
     */
    public boolean viewTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                mLastTime = mCurTime;
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                // A second down within 300 ms of the previous one resets scale, rotation and the
                // zoom bar, and marks resetRotaton for the matching ACTION_UP.
                if (mCurTime - mLastTime < 300 && point_num == 1) {
                    resetRotaton = true;
                    setScaleOfIjk(1.0f);
                    mjpegView.setRotation(0);
                    gps_big_pitch.setProgress(0);
                    mHandler.removeCallbacks(xuanRunnable);
                    return true;
                }
                Dbug.i("PreviewActivityTAG","rudderLTouch_D: x:" + event.getX()+",y:"+event.getY());
                break;
            // There is no break here, so a second finger's down also runs the ACTION_MOVE code
            // with the new count.
            case MotionEvent.ACTION_POINTER_DOWN:
                twoPointDistance = AppUtils.spacing(event);
                scaleWidth = oldScaleWidth;
                point_num++;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG","实时位置L：("+ event.getX()+","+ event.getY());
                if (point_num == 1) {
                    // Moving away from the screen centre enlarges the view: the change in distance
                    // times 6, divided by the screen width. On a 1920-wide screen, 160 pixels adds
                    // 0.5. The view also turns to the finger's angle around the centre.
                    if (isRotate) {
                        double moveDistance = AppUtils.spacingCenter(event);
                        double baseScale = scaleWidth;
                        double scaleDelta = (moveDistance - down2CenterDistance) * 6;
                        float scale = (float) (baseScale + scaleDelta / mApplication.screenWidth);
                        setScaleOfIjk(scale);

                        oldAngleWidth = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2.0f, mApplication.screenHeight/2);
                        mjpegView.setRotation(oldAngleWidth);
                    }
                } else if (point_num == 2) {
                    if (isVr) {
                        return false;
                    }
                    if (isRotate||isRoker) {

                    } else {
                        scale_num.setVisibility(View.VISIBLE);
                        double Distance = AppUtils.spacing(event);
                        double space = (Distance - twoPointDistance);
                        double baseScale = scaleWidth;
                        // Spreading the fingers adds three times their extra spacing divided by
                        // the screen width. On a 1920-wide screen, 640 pixels adds 1.0. Scales
                        // below 1.0 are not applied.
                        float scale = (float) (baseScale + space * 3 / mApplication.screenWidth);
                        if (scale >= 1.0f) {
                            // The label truncates to tenths and stops at 40, so 2.37 reads "2.3x"
                            // and 5.0 reads "4.0x".
                            int scaleTenths = (int)(scale*10);
                            if (scaleTenths >= 40) {
                                scaleTenths = 40;
                            }
                            float zoom = scaleTenths/10.0f;
                            scale_num.setText(zoom + "x");

                            setScaleOfIjk(scale);
                            mjpegView.setTranslate(0,0);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                long totalTime = System.currentTimeMillis() - mCurTime;
                double totalDistance = AppUtils.getDistance(event.getY(), downY);
                // A fling needs under 200 ms and more than a third of the screen height. Moving
                // down on the right half, or up on the left half, spins one way; the opposite
                // moves spin the other way.
                if(isRotate && totalTime < 200 && totalDistance > mApplication.screenHeight/3) {
                    if (downX > mApplication.screenWidth/2) {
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
                    scaleWidth = oldScaleWidth;
                    rotationSpeed = totalDistance / totalTime;
                    Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                    //计算旋转弧度
                    degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2.0f, mApplication.screenHeight/2);
                    //开始连续旋转
                    mHandler.removeCallbacks(xuanRunnable);
                    mHandler.post(xuanRunnable);
                } else if (resetRotaton) {
                    if(downX < mApplication.screenWidth/2)
                        mjpegView.setRotation(180);
                    else
                        mjpegView.setRotation(0);
                    mjpegView.setSize(1.0f, 1.0f);
                    scaleWidth = 1.0f;
                    mHandler.removeCallbacks(xuanRunnable);
                }
                // All tracking resets on the last finger up, so the next gesture starts clean.
                point_num = 0;
                downX = 0;
                downY = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                scale_num.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    /**
     * Clamps the zoom to SCALE_MIN..SCALE_MAX and records it in oldScaleWidth. Only NaN reaches
     * the last branch, since it fails every comparison.
     */
    private void setScaleOfIjk(float scale) {
        if (scale >= SCALE_MIN && scale <= SCALE_MAX) {
            mjpegView.setSize(scale, scale);
        } else if (scale < SCALE_MIN) {
            scale = SCALE_MIN;
            mjpegView.setSize(SCALE_MIN, SCALE_MIN);
        } else if (scale > SCALE_MAX) {
            scale = SCALE_MAX;
            mjpegView.setSize(SCALE_MAX, SCALE_MAX);
        } else {
            mjpegView.setSize(1.0f, 1.0f);
            gps_big_pitch.setProgress(0);
        }
        oldScaleWidth = scale;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        // Handlers are created only once, so repeated resumes keep the same handlers and their
        // queued work. sendHandler has to exist before showMode posts rcRunnable below.
        super.onResume();
        if(hRecTime == null){
            hRecTime = new Handler();
        }
        if (hRecFlag == null) {
            hRecFlag = new Handler();
        }
        if (holdHandler == null) {
            holdHandler =new Handler();
        }
        if (sendHandler == null) {
            sendHandler = new Handler(sendThread.getLooper(), null);
        }
        // MV mode also restores the music toolbar after the mode UI is shown.
        syncDeviceStatus();
        if (!isMVMode) {
            showMode();
        } else {
            showMode();
            visibleMusic(true);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }



    /**
     * Requests the device statuses this screen needs, creates mAVIStreamer with this activity as
     * record listener, and registers the broadcast receiver.
     */
    private void initComm() {
        mCommandManager = CommandManager.getInstance();
        mCommandHub.requestStatus("1", "0056");
        mCommandHub.requestStatus("1", "0057");
        mCommandHub.requestStatus("1", "0052");
        mCommandHub.requestStatus("1", "0027");
        mCommandHub.requestStatus("1", "0009");
        mCommandHub.requestStatus("3", "0136");
        mCommandHub.requestStatus("1", "3100");
        if (mAVIStreamer == null) {
            mAVIStreamer = new AVIStreamer();
            mAVIStreamer.setOnRecordListener(this);
        }
        registerBroadcastReceiver();
    }

    /***
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        // Registered on the application context; onDestroy unregisters the same receiver there.
        if (mReceiver == null) {
            mReceiver = new DeviceBroadcastReceiver();
        }
        IntentFilter intentFilter = new IntentFilter("com.jieli.dvflying_special_data");
        intentFilter.addAction("com.jieli.dvflying_device_language_changed");
        intentFilter.addAction("com.jieli.dvflying_init_ctp_socket_success");
        intentFilter.addAction("com.jieli.dvflying_sdcard_online");
        intentFilter.addAction("com.jieli.dvflying_sdcard_state");
        intentFilter.addAction("com.jieli.dvflying_generic_data");
        intentFilter.addAction("com.jieli.dvflying_modify_flash_setting");
        intentFilter.addAction("com.jieli.dvflying_device_connection_error");
        intentFilter.addAction("com.jieli.dvflying_flying_data");
        intentFilter.addAction("gesture_take");
        intentFilter.addAction("gesture_takevideo");
        intentFilter.addAction("time_finish");
        intentFilter.addAction("time_finish_video");
        getApplication().registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Requests any status that is missing: an empty value becomes "-403", and both "-1" and "-403"
     * trigger a request. Which second status is checked depends on mode "0001": "0027" for "0" and
     * "0009" for "1".
     */
    private void syncDeviceStatus() {
        Dbug.i("PreviewActivityTAG", "syncDeviceStatus is start!");
        String state;
        state = mCommandManager.getDeviceStatus("0001");
        if (TextUtils.isEmpty(state)) {
            state = "-403";
        }
        switch (state) {
            case "-1":
            case "-403":
                mCommandHub.requestStatus("1", "0001");
                break;
            case "0":
                state= mCommandManager.getDeviceStatus("0027");
                if (TextUtils.isEmpty(state)) {
                    state = "-403";
                }
                switch (state) {
                    case "-403":
                        mCommandHub.requestStatus("1", "0027");
                        break;
                    case "0":
                        break;
                    case "1":
                        break;
                    default:
                        break;
                }
                break;
            case "1":
                state= mCommandManager.getDeviceStatus("0009");
                if (TextUtils.isEmpty(state)) {
                    state = "-403";
                }

                switch (state) {
                    case "-403":
                        mCommandHub.requestStatus("1", "0009");
                        break;
                    case "0":
                        break;
                    case "1":
                        break;
                    default:
                        break;
                }
                break;
            case "2":
                break;
            case "10":
                break;
        }
        state = mCommandManager.getDeviceStatus("0012");
        if(TextUtils.isEmpty(state)){
            state = "-403";
        }
        switch (state) {
            case "-1":
            case "-403":
                mCommandHub.requestStatus("1", "0012");
                break;
            case "0":
                break;
            case "1":
                break;
            case "2":
                break;
            case "3":
                break;
            case "4":
                break;
        }

        state = mCommandManager.getDeviceStatus("0054");
        if (TextUtils.isEmpty(state)) {
            state = "-403";
        }
        switch (state) {
            case "-1":
            case "-403":
                mCommandHub.requestStatus("1", "0054");
                break;
            case "0":
                break;
            case "1":
                break;
        }
        mCommandHub.requestStatus("1", "0031");
        boolean isFront = mApplication.getFrontLastState();
        boolean isRear = mApplication.getRearLastState();
        Dbug.w("PreviewActivityTAG", "-syncDeviceStatus- isFront : " + isFront + " , isRear : " + isRear);
        // Requests the status of whichever streams were playing when last saved, and both streams
        // when neither was.
        if (isRear) {
            mCommandHub.requestStatus("1", "0061");
        }
        if (isFront) {
            mCommandHub.requestStatus("1", "0050");
        }

        if (!isFront && !isRear) {
            mCommandHub.requestStatus("1", "0061");
            mCommandHub.requestStatus("1", "0050");
        }

    }

    /***
     * 初始化视图信息
     */

    public void playInit() {
        setVideoShowRect(isFill);
    }

    public void viewInit() {
        manualViewInit();
    }

    /**
     * Shows the stick panel with the right stick centred at (128,128) and copies every stick
     * change into both protocol objects.
     */
    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.GONE);
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onReset(Message msg) {

            }

            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131078) {
                    Bundle bundle = msg.getData();
                    // 交换第3、4通道
                    protocol1.setChannel1(bundle.getByte("Channel1"));
                    protocol1.setChannel2(bundle.getByte("Channel2"));
                    protocol1.setChannel3(bundle.getByte("Channel4"));
                    protocol1.setChannel4(bundle.getByte("Channel3"));
                    protocolHuiYuan.setChannel1(bundle.getByte("Channel1"));
                    protocolHuiYuan.setChannel2(bundle.getByte("Channel2"));
                    protocolHuiYuan.setChannel3(bundle.getByte("Channel4"));
                    protocolHuiYuan.setChannel4(bundle.getByte("Channel3"));
                }
            }
        });
    }

    /**
     * Starts the tilt sensor and maps its readings into channels 1 and 2 unless following or
     * manualView reports motion state.
     */
    public void motionViewInit() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        motionView.startSensor(); //开启陀螺仪
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onReset(Message msg) {
                protocol1.setChannel1((byte) -128);
                protocol1.setChannel2((byte) -128);
                protocol1.setChannel3((byte) -128);
                protocol1.setChannel4((byte) -128);
            }

            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131077) {
                    Bundle bundle = msg.getData();
                    // Channel values are read as unsigned, and y is inverted. A raw Channel2 of 64
                    // gives y 191, and the rudder point then uses 255 - y, which is 64 again.
                    int x = bundle.getByte("Channel1") & 0xFF;
                    int y = 255 - (bundle.getByte("Channel2") & 0xFF);
                    int degree = bundle.getInt("degreeCurrent");
                    bundle.getBoolean("step"); //步进
                    protocol1.setData(degree);
                    protocolHuiYuan.setData(degree);
                    if (!followFlag && !manualView.getMotionState()) {
                        //速度处理
                        AppUtils.changeXonSpeed(x,speedLevel);

                        int xm = 0;
                        int yf = AppUtils.changeXonSpeed(y,speedLevel);

                        // speedLevel picks the factor: 2 gives 9.0, 1 gives 5.0, and any other value
                        // gives 3.0.
                        if (speedLevel == 2) {   //极速
                            xm = AppUtils.changeXonSpeed(x,9.0);
                            yf = AppUtils.changeXonSpeed(y,9.0);
                        } else if (speedLevel == 1) {
                            xm = AppUtils.changeXonSpeed(x,5.0);
                            yf = AppUtils.changeXonSpeed(y,5.0);
                        } else {
                            xm = AppUtils.changeXonSpeed(x,3.0);
                            yf = AppUtils.changeXonSpeed(y,3.0);
                        }

                        // Both branches write the same channels. rightmode only decides which
                        // on-screen rudder point mirrors the tilt.
                        if (rightmode) {
                            protocol1.setData(degree);
                            protocol1.setChannel1((byte) xm);
                            protocol1.setChannel2((byte) yf);
                            protocolHuiYuan.setData(degree);
                            manualView.setLeftRudderPoint(new Point(x, 255 - y));
                        }else {
                            protocol1.setData(degree);
                            protocol1.setChannel1((byte) xm);
                            protocol1.setChannel2((byte) yf);
                            protocolHuiYuan.setData(degree);
                            manualView.setRightRudderPoint(new Point(x, 255 - y));
                        }
                    }
                }
            }

        });
    }


    public void setVideoShowRect(boolean isFill) {
        Rect rect = new Rect();
        rect.left = 0;
        rect.right = getWindowManager().getDefaultDisplay().getWidth();
        rect.top = 0;
        rect.bottom = getWindowManager().getDefaultDisplay().getHeight();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setVideoShowRect(isFill);
    }

    public static String getSettingPath() {
        return REC_PATH;
    }

    public String getCurSysDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sDateFormat.format(new Date());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The first back press shows a hint and is consumed. A second press within 2000 ms goes to
        // the default handling, which leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && System.currentTimeMillis() - mExitTime > 2000) {
            ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
            flag = true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onPause() {
        //停止录制
        if (noCardRecording || isRecording) {
            // Leaving the screen ends an active recording through takeVideo, then resets filter,
            // rotation and popup so they are off on return.
            takeVideo(null);
        }
        if (!flyMode) {

        }

        if (mPopWindowPhoto != null) {
            mPopWindowPhoto.dismiss();
        }

        con_filter.setImageResource(R.drawable.bg_filter_select);
        mjpegView.setFilterMode(false);
        mjpegView.setFilter(0);
        filterNumber = 0;
        mHandler.removeCallbacks(xuanRunnable);
        mjpegView.setRotation(0);
        mjpegView.setRotateMode(false);
        con_rotate.setImageResource(R.drawable.btn_rotate);
        isRotate = false;
        super.onPause();
    }

    

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping recentres all channels (message 19) and ends hand detection and both palm
        // modes.
        workHandler.sendEmptyMessage(19);
        open_palmVideo.setImageResource(R.drawable.bg_palm1);
        mDetectionHand = false;
        followPalm = false;
        palmVideo = false;
        palm_follow.setImageResource(R.drawable.bg_palm);
    }

    @Override
    protected void onDestroy() {
        // The flags cleared here end the GPS client, the save loop and both detection threads
        // after their current pass. Handlers are emptied before the bitmaps are recycled.
        if (!isManual) {
            motionView.finishSensor();
        }
        tryToStop();
        Recording = false;
        sendFlag = false;
        sendData = false;
        closeGpsUdp();
        mDetectionHand = false;
        mDetectionFace = false;

        getApplication().unregisterReceiver(mReceiver);
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (holdHandler != null) {
            holdHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }

        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        // Same monitor the face thread takes around bitmapToMat, so the bitmap is not recycled
        // during a conversion.
        synchronized (this) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        }
        // The sendThread looper quits last, after its handlers were emptied above.
        sendThread.getLooper().quit();
        sendThread.quit();
        super.onDestroy();
    }

    @OnClick(R.id.con_zhongli)
    private void manualBtnClick(View v) {

        startZhongli();

    }

    /**
     * Refused while following. From stick mode it arms motion mode and switches to gravity control
     * 800 ms later through setZhongli; otherwise it returns to rocker mode with the active stick
     * centred.
     */
    private void startZhongli() {
        if (followFlag) {
            Toast.makeText(getApplicationContext(), R.string.isfollow, Toast.LENGTH_LONG).show();
        } else {
            if (isManual) {
                operationgMode = 1;
                manualView.setMotionMode(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setZhongli();
                    }
                }, 800);
            } else {//摇杆模式


                motionBtn.setImageResource(R.drawable.btn_zhongli);
                grayFlag = false;
                motionView.setGrayFlagr(isManual);
                isManual = true;
                if (rightmode) {
                    manualView.setLeftRudderPoint(new Point(128, 128));
                } else {
                    manualView.setRightRudderPoint(new Point(128, 128));

                }

                operationgMode = 2;
                manualView.setRockerMode(true);
            }
        }

    }


    /**
     * Toggles between tilt control (the sensor callback is set up and the button highlighted) and
     * stick control with the active stick recentred.
     */
    private void setZhongli() {

        if (followFlag) {
            Toast.makeText(getApplicationContext(), R.string.isfollow, Toast.LENGTH_LONG).show();
        } else {
            if (isManual) {
                grayFlag = true;
                motionView.setGrayFlagr(isManual);
                isManual = false;
                motionViewInit();
                motionBtn.setImageResource(R.drawable.btn_zhongli_pre);

            } else {
                grayFlag = false;
                motionView.setGrayFlagr(isManual);
                isManual = true;
                if (rightmode) {
                    manualView.setLeftRudderPoint(new Point(128, 128));
                } else {
                    manualView.setRightRudderPoint(new Point(128, 128));

                }

            }
        }
    }


    private void setArm(View v) {
        protocol1.setLock(arm);
        holdHandler.postDelayed(holdRunnable, 1000);

    }

    @OnClick(R.id.con_stop)
    private void stop(View v) {
        // Sets the stop flag on both protocol objects and shows takeoff again. holdRunnable clears
        // the flag after 1 s.
        protocol1.stop();
        protocolHuiYuan.stop();

        con_takeoff.setVisibility(View.VISIBLE);
        con_land.setVisibility(View.GONE);
        holdHandler.postDelayed(holdRunnable, 1000);

    }

    private void roll(View v) {
        if (online) {
            protocol1.roll();
            protocolHuiYuan.roll();
            holdHandler.postDelayed(holdRunnable, 1000);

        }
    }


    @OnClick(R.id.con_land)
    private void land(View v) {
        // Sets the one-key-down flag, swaps the land button for takeoff, and clears the flag after
        // 1 s through holdRunnable.
        if (online) {
            canLand = false;
            protocol1.setOneKeyDown(true);
            protocolHuiYuan.setOneKeyDown(true);
            con_takeoff.setVisibility(View.VISIBLE);
            con_land.setVisibility(View.GONE);
            holdHandler.postDelayed(holdRunnable, 1000);

        }

    }

    private void setMode(View v) {
        // VGA, VR and line-drawing modes block the switch with a toast. A second call within 1000
        // ms is ignored.
        mCommandHub.sendCommand("3", "0129", "1");
        if (isVga) {
            ToastUtils.show(R.string.isrear);
        } else if (isVr) {
            ToastUtils.show(R.string.VRMode);
        } else if (drawline) {
            ToastUtils.show(R.string.huaxian);
        } else {
            if (online) {
                if (AppUtils.isFastDoubleClick(1000)) {
                } else {
                    // Both branches invert flyMode.
                    if (flyMode) {
                        flyMode = !flyMode;
                    } else {
                        flyMode = !flyMode;
                    }

                    // The packet loop restarts 1 s after the switch so the new mode's settings are
                    // in place first.
                    sendHandler.removeCallbacks(rcRunnable);
                    sendHandler.postDelayed(rcRunnable, 1000);
                    colorG = "R";
                    //开启无人机模式
                    if (flyMode) {
                        mRectView.setVisibility(View.GONE);
                        initOpencvMode(unknow_model);
                        mDetectionFace = false;
                        mDetectionHand = false;
                        followPalm = false;
                        palmVideo = false;
                        showFlyMode();
                        mRectView.setLines(true);
                        colorG = "R";
                        mHandler.removeCallbacks(masterRunnable);
                        hideMenu();
                    } else {//显示主控提示框
                        // Until the dialog is answered, flyMode stays false. Confirming closes the
                        // rocker and palm modes, starts face detection, and posts masterRunnable
                        // after 1500 ms; declining sets flyMode back to true.
                        MasterHelpDialog dialog = new MasterHelpDialog(this, new MasterHelpDialog.DeleteDialogListener() {
                            @Override
                            public void on_delete_dialog_listener(boolean state) {
                                if (state) {
                                    if (isShowPtz) {
                                        showPtz();
                                    }
                                    initOpencvMode(body_model);
                                    mRectView.setLines(false);
                                    hideFlyMode();
                                    //关闭摇杆界面
                                    if (isRoker) {
                                        rockercon(null);
                                    }
                                    if (followPalm) {
                                        setPalmFollow(null);
                                    }
                                    if (palmVideo) {
                                        openPalmVideo(null);
                                    }
                                    hideMenu();
                                    menuShow = false;
                                    mDetectionHand = false;
                                    followFaceMode = false;
                                    palmVideo = false;
                                    startDetectionFace();
                                    initOpencvMode(face_model);
                                    mHandler.postDelayed(masterRunnable, 1500);
                                } else {
                                    //摇杆模式
                                    flyMode = true;
                                }

                            }
                        });
                        dialog.show();

                    }
                }
            }

        }

    }

    @OnClick(R.id.con_calibration)
    private void calibration(View v) {

        if (online) {
            // Sends one packet at once with the calibration flag, in addition to the regular loop,
            // and clears it 1 s later.
            protocol1.calibration();
            protocolHuiYuan.calibration();
            calibration.setImageResource(R.drawable.calibra_nomall_pre);
            if (MainApplication.isQuanzhi) {
                mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));

            } else {
                mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
            }
            holdHandler.postDelayed(holdRunnable, 1000);

        }

    }

    @OnClick(R.id.con_menu)
    private void mMenu(View v) {

        // Toggles the feature menu, which showMenu and hideMenu show and hide.
        menuShow = !menuShow;
        if (menuShow) {
            showMenu();
        } else {
            hideMenu();
        }
    }


    @OnClick(R.id.con_palm_follow)
    private void setPalmFollow(View v) {
        if (online) {
            // Refused when the device reports camera type 2. Turning follow on also ends palm
            // capture and starts hand detection if it is not running; turning it off stops hand
            // detection.
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
            } else {
                //取消获取手掌位置息
                open_palmVideo.setImageResource(R.drawable.bg_palm1);
                palmVideo = false;
                followPalm = !followPalm;
                if (followPalm) {
                    mRectView.setLines(false);
                    palm_follow.setImageResource(R.drawable.bg_palm_pre);
                    mRectView.setVisibility(View.VISIBLE);
                    if (!mDetectionHand) {
                        startDetection();
                    }
                    if (isShowPtz) {
                        showPtz();
                    }
                } else {
                    mRectView.setLines(true);
                    mRectView.setVisibility(View.GONE);
                    palm_follow.setImageResource(R.drawable.bg_palm);
                    mDetectionHand = false;
                }
            }
        }

    }

    @OnClick(R.id.hd_con_rev)
    private void rev(View v) {
        if (isVga) {
            Toast.makeText(getApplicationContext(), R.string.rear_cmarea, Toast.LENGTH_SHORT).show();
        } else {
            // The status request is answered later, so the choice below uses the "3100" value from
            // the previous reply.
            mCommandHub.requestStatus("1", "3100");
            if (mState == 0) {
                mCommandHub.sendCommand("1", "3100", "1");
            } else {
                mCommandHub.sendCommand("1", "3100", "0");
            }
        }
    }


    @OnClick(R.id.con_rockercon)
    private void rockercon(View v) {
        if (drawline) {
            ToastUtils.show(R.string.lineMode);
        } else {
            SoundPoolUtil.getInstance(this).play(3);
            // A visible stick panel means this press turns the rocker off. Turning it on sends two
            // device commands, resumes data sending and restarts the packet loop after 1 s.
            if (manualView.getVisibility() == View.VISIBLE) {
                isRoker = false;
            } else {
                isRoker = true;
            }

            if (isRoker) {// 打开
                mCommandHub.sendCommand("3", "068", "1");
                mCommandHub.sendCommand("3", "0129", "1");
                sendData = true;
                sendHandler.removeCallbacks(rcRunnable);
                sendHandler.postDelayed(rcRunnable, 1000);
                rokerOn();
            } else {// 关闭
                sendData = false;
                rokerOff();
            }

            //关闭手势面部变焦跟随功能
            if (mDetectionFace) {
                returnControl(null);
            }

        }
    }


    public void rokerOn() {
        showFlyMode();
        con_rockercon.setImageResource(R.drawable.btn_rockeron);
    }

    /**
     * Hides trim controls and the stick panel. hideFlyMode calls this again when isRoker is still
     * set, so callers clear isRoker first.
     */
    public void rokerOff() {
        trim3.setVisibility(View.GONE);
        ll_trim.setVisibility(View.GONE);
        hideFlyMode();
        con_rockercon.setImageResource(R.drawable.btn_rockeroff);
    }


    @OnClick(R.id.con_nohead)
    private void onHead(View v) {
        // Sets headless mode on both protocol objects and updates the button icon.
        if (online) {
            nohead = !nohead;
            if (nohead) {
                onhead.setImageResource(R.drawable.btn_headless_mode_pre);
                protocol1.noHead(nohead);
                protocolHuiYuan.noHead(nohead);

            } else {
                onhead.setImageResource(R.drawable.btn_headless_mode);
                protocol1.noHead(nohead);
                protocolHuiYuan.noHead(nohead);

            }
        }


    }

    private void returnHome(View v) {
        if (online) {
            protocol1.rth();
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler.postDelayed(holdRunnable, 1000);

        }
    }

    @OnClick(R.id.con_drawline)
    private void drawline(View v) {
        SoundPoolUtil.getInstance(this).play(3);
        // Only available with no detection running. Turning lines on also turns the rocker on and
        // restarts the packet loop after 50 ms.
        if (!mDetectionHand && !mDetectionFace) {
            drawline = !drawline;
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

                // Turning lines off recentres all channels through message 19.
                workHandler.sendEmptyMessage(19);

            }
        } else {
            ToastUtils.show(R.string.dete_mode);
        }
    }


    @OnClick(R.id.con_speed)
    private void speed(View v) {
        SoundPoolUtil.getInstance(this).play(3);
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
     * Applies the speed step to the stick view and both protocols, and stores it for motion
     * control.
     */
    private void setSpeed(int speed) {
        manualView.setSpeed(speed);
        protocol1.setSpeed(speed);
        protocolHuiYuan.setSpeed(speed);
        speedLevel = speed;
    }

    @OnClick(R.id.con_backc)
    private void back(View v) {
        SoundPoolUtil.getInstance(this).play(3);
        // In MV mode, back returns to the normal controls. Otherwise it waits while a merge banner
        // is visible and then finishes.
        if (isMVMode) {
            returnCtrl();
        } else {
            if (waitting.getVisibility() == View.VISIBLE) {
                ToastUtils.show(R.string.wait_process);
            } else {
                finish();
            }
        }
    }

    /**
     * 开启手掌拍照功能
     */
    @OnClick(R.id.con_palm)
    private void openPalmVideo(View v) {
        // Refused for camera type 2. It cancels palm follow, toggles palm capture, and starts or
        // stops hand detection with it.
        if (online) {
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
            } else {
                palmVideo = !palmVideo;
                palm_follow.setImageResource(R.drawable.bg_palm);
                followPalm = false;
                if (palmVideo) {
                    mRectView.setLines(true);
                    open_palmVideo.setImageResource(R.drawable.bg_palm1_press);
                    mRectView.setVisibility(View.VISIBLE);
                    if (!mDetectionHand) {
                        startDetection();
                    }
                } else {
                    mRectView.setVisibility(View.GONE);
                    open_palmVideo.setImageResource(R.drawable.bg_palm1);
                    mDetectionHand = false;
                }
            }
        }
    }


    @OnClick(R.id.con_face)
    private void chooseMode(View v) {
        if (online) {
            // Switches detection between the face and body models. colorG is reset at once and
            // again 500 ms later on workHandler, so a "G" seen just after the switch is cleared.
            followFaceMode = !followFaceMode;
            mDetectionHand = false;
            if (followFaceMode) {
                con_face.setImageResource(R.drawable.bg_face);
                isTracker = 0;
                initOpencvMode(face_model);

            } else {
                isTracker = 0;
                initOpencvMode(body_model);
                con_face.setImageResource(R.drawable.bg_body);
            }
            colorG = "R";
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorG = "R";
                }
            }, 500);
        }

    }


    @OnClick(R.id.con_file1)
    private void openAlbum(View v) {
        // The album stays closed while a recording is still being finished.
        if (!canRecord) {
            ToastUtils.show(R.string.wait);
        } else {
            AlbumListActivity.start(this, true);
        }
    }


    /**
     * 标清切换
     *
     * @param v
     */
    @OnClick(R.id.hd_con_vga)
    private void vga(View v) {
        // Only in flying mode. It toggles VGA, sets the size position, remeasures on the next
        // frame and closes the running streams; the close reply then reopens the front stream at
        // the new size.
        Dbug.i("PreviewActivityTAG", "isFrontStreamPlaying: " + mAVPlayer.isFrontStreamPlaying() + ",isRearStreamPlaying:" + mAVPlayer.isRearStreamPlaying());
        if (!online) {
            return;
        }
        if (!flyMode) {
            ToastUtils.show(R.string.ismastermode);
            return;
        } else {
            isSelectRTSLevel = true;
            isVga = !isVga;
            if (isVga) {
                currentSizePosition = 0;
            } else {
                currentSizePosition = 1;
            }
            mFirst = true;
            CommunicationService.isVga = isVga;
            tryToStop();
            mjpegView.setVisibility(View.GONE);
        }
    }


    private void tryToStop() {
        //关闭前置摄像头
        if (mAVPlayer.isFrontStreamPlaying()) {
            System.out.println("关闭流");
            mCommandHub.sendCommand("1", "0051", "1");
            mCommandHub.requestStatus("1", "0050");
        }
        //关闭后置摄像头
        if (mAVPlayer.isRearStreamPlaying()) {
            System.out.println("关闭流1");
            mCommandHub.sendCommand("1", "0062", "1");
            mCommandHub.requestStatus("1", "0061");
        }
    }
    

    @OnClick(R.id.con_vr)
    private void vr(View v) {
        // Needs the connection and flying mode. Turning VR on shows the second view, clears
        // translations and backgrounds, closes PTZ and resets both views to scale 1.
        if (online && flyMode) {
            isVr = !isVr;
            if (isVr) {
                mjpegView1.setVisibility(View.VISIBLE);
                mjpegView.setTranslate(0f, 0f);
                mjpegView1.setTranslate(0f, 0f);
                mjpegView1.setVr(true);
                mjpegView.setVr(true);
                mjpegView.clearCanvas();
                mjpegView1.clearCanvas();
                mjpegView.setBackground(null);
                mjpegView1.setBackground(null);
                h_ac.setBackground(null);
                if (isShowPtz) {
                    showPtz();
                }

                mjpegView.setSize(1f, 1f);
                gps_big_pitch.setProgress(0);

                mjpegView1.setSize(1f, 1f);
            } else {
                mjpegView.setVr(false);
                mjpegView1.setVr(false);
                mjpegView1.setVisibility(View.GONE);
            }
        }


    }


    @OnClick(R.id.con_takeoff)
    private void takeoff(View v) {
        // Sets the one-key-fly flag on both protocols, swaps takeoff for land, and clears the flag
        // after 1 s.
        if (online) {
            canLand = true;
            protocol1.setOneKeyFly(true);
            protocolHuiYuan.setOneKeyFly(true);
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
            holdHandler.postDelayed(holdRunnable, 1000);
        }

    }

    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Encodes bytes as uppercase hex, two characters per byte with the high nibble first; null
     * gives "". The packet loop sends packets in this form.
     */
    public static String toHex(byte[] buf) {
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // The shift sign-extends, and masking with 0x0f keeps only the nibble. Byte -1 therefore
        // gives "FF" and byte 26 gives "1A".
        sb.append(HEXES.charAt((b >> 4) & 0x0f)).append(HEXES.charAt(b & 0x0f));
    }

    /**
     * Toggles local recording of the rendered view. Frames arrive as Mats from mjpegView and are
     * queued into a new AvcEncoder; the encoder's result then publishes the file or starts the
     * music merge. Calls within 1500 ms of each other are ignored.
     */
    private void takeVideo(View v) {
        if (online) {
            if (!canRecord) {
                ToastUtils.show(R.string.wait);
            } else {
                if (AppUtils.isFastDoubleClick(1500))
                    return;
                if (isRecording) {
                    isRecording = false;
                    avcCodec.StopThread();
                    mjpegView.stopRecord();
                    hideVideoUI();
                    // canRecord stays false until the encoder reports onSuccess or onFailed, which
                    // blocks a new recording while the previous file is still being finished.
                    canRecord = false;
                } else {
                    isRecording = true;
                    Dbug.i("PreviewActivityTAG", "mjpegView-startRecord: ");
                    // VGA records 1280x720 at 25 fps, otherwise videoWidth by videoHeight at 15
                    // fps; both use a bit rate of 9000000.
                    if (!isVga) {
                        mjpegView.setRecordSize(videoWidth, videoHeight);
                        avcCodec = new AvcEncoder(videoWidth, videoHeight, 15, 9000000);
                    } else {
                        mjpegView.setRecordSize(1280, 720);
                        avcCodec = new AvcEncoder(1280, 720, 25, 9000000);
                    }
                    mjpegView.setVideoCallback(new IActionListener<Mat>() {
                        @Override
                        public void onSuccess(Mat opt) {
                            avcCodec.MATQueue.add(opt);
                        }

                        @Override
                        public void onError(int id, String msg) {

                        }
                    });
                    avcCodec.setJpeg(true);
                    avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
                        @Override
                        public void onFrame(byte[] buf) {

                        }

                        @Override
                        public void onSuccess(String s) {
                            oldVideoUrl = s;
                            Dbug.i("rxffmpeg", "onSuccess: " + s);
                            if (!selectedMusic) {
                                ToastUtils.show(R.string.savesuccess);
                            }
                            mHandler.sendEmptyMessage(17);
                            // With a song chosen, canRecord stays false and message 28 starts the
                            // merge 100 ms later. Otherwise the file is published and recording is
                            // allowed again.
                            if (selectedMusic && song != null && song.getPath() != null) {
                                canRecord = false;
                                mHandler.sendEmptyMessageDelayed(28, 100);
                            } else {
                                pushData(true, s);
                                canRecord = true;
                            }
                        }

                        @Override
                        public void onRate() {

                        }

                        @Override
                        public void onFailed() {
                            ToastUtils.show("Save failed");
                            canRecord = true;
                        }

                    });
                    mjpegView.startRecord();
                    if (!avcCodec.StartThread()) {

                    }
                    showVideoUI();
                }
            }
        }
    }

    /**
     * Clears the flag first, so onVideo and onAudio stop feeding frames, then stops the zoom
     * thread or the streamer.
     */
    private void stopNoCardRecording() {
        noCardRecording = false;
        if (mAVIStreamer != null) {
            if (mAVIStreamer.isRecording()) {
                if (isNeedZoomImg) {
                    stopZoomImgThread();
                } else {
                    mAVIStreamer.stopRecording();
                }
            }
        } else {
            Dbug.i("PreviewActivityTAG", "stopNoCardRecording Already stop recording=");
        }
    }

    /**
     * Stops without configuring when the device UUID is empty. mkdir creates only the last folder
     * of the path, and a failure throws IllegalAccessError.
     */
    private void initAVIStreamer(int frameRate, int videoWidth, int videoHeight, int intervalTime) {
        Dbug.i("PreviewActivityTAG", "initAVIStreamer frameRate=" + frameRate);
        String recordDir;
        if (TextUtils.isEmpty(mApplication.getDeviceUUID())) {
            Dbug.e("PreviewActivityTAG", "initAVIStreamer UUID is null");
            return;
        } else {
            Environment.getExternalStorageDirectory();
            recordDir = AppUtils.getCameraPath() + File.separator;
            if (TextUtils.isEmpty(recordDir)) {
                Dbug.e("PreviewActivityTAG", "Record dir is null");
                return;
            }
            File file = new File(recordDir);
            if (!file.exists()) {
                if (!file.mkdir()) {
                    throw new IllegalAccessError("Create " + recordDir + " failure.");
                }
            }
        }
        Dbug.i("PreviewActivityTAG", "initAVIStreamer dirPath = " + recordDir);

        if (mAVIStreamer != null) {
            mAVIStreamer.configureAudio(8000, 16, 1);
            mAVIStreamer.configureVideo(frameRate, videoWidth, videoHeight);
            mAVIStreamer.setFilePath(recordDir);
            mAVIStreamer.setDuration(intervalTime);
        }
    }

    /**
     * Needs mounted storage with more than 50 MiB free, and does nothing while the streamer
     * already records.
     */
    private void startNoCardRecording() {
        if (mAVIStreamer != null && !mAVIStreamer.isRecording()) {
            String sdStatus = Environment.getExternalStorageState();
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            long sdFreeSize = StorageUtil.getSdCardFreeBytes();
            if (sdFreeSize > 50 * 1024 * 1024) {
                // With 1 GiB free, which is below 30 × 100 MiB, the limit becomes 1073741824 / 5 ×
                // 4 / 104857600, which is 8 blocks.
                if (sdFreeSize < noCardRecordMax * 100L * 1024 * 1024) {
                    noCardRecordMax = (int) (sdFreeSize / 5 * 4 / (100 * 1024 * 1024));
                }
                Dbug.e("PreviewActivityTAG", "startNoCardRecording startRecording=");
                mAVIStreamer.startRecording();
                Dbug.i("52gggg", "startNoCardRecording22: ");
                noCardRecording = true;
                showVideoUI();
            }
        } else {
            Dbug.i("PreviewActivityTAG", "startNoCardRecording Already start recording=");
        }
    }

    @OnClick(R.id.img_btn_start)
    void takePV2(View v) {
        takePV(v);
    }

    @OnClick(R.id.img_btn_contorl)
    void takePV(View v) {
        // The on-screen shutter button picks video or photo from the switch state.
        if (isTakeVideo) {
            takeVideo(v);
        } else {
            takePhoto(v);
        }
    }

    private void takePhoto(View v) {
        System.out.println("点击");
        if (!online)
            return;
        // With a card present, the device is also asked to take its own photo through
        // MSG_TAKE_PHOTO; the local shot below is taken in every case.
        if (mApplication.isSdcardExist()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_TAKE_PHOTO);
            }
        }
        if (noCardTaking) {
            Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
        } else {
            // The shot is saved on a new thread. The thumbnail is then shown for 1.8 s and the
            // file is passed to the media scanner.
            mjpegView.setPhotoCallback(new IActionListener<Bitmap>() {
                @Override
                public void onSuccess(final Bitmap opt) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String recordDir;
                            recordDir = AppUtils.getCameraPath() + File.separator;

                            if (TextUtils.isEmpty(recordDir)) {
                                Dbug.e("PreviewActivityTAG", "Record dir is null");
                                return;
                            } else {
                                // thumb is an ARGB_4444 copy used only for the thumbnail, kept
                                // in bmp once shown. The file itself is written from opt, scaled
                                // to photoSaveWidth x photoSaveHeight. Path and name are this
                                // shot's own, so shots taken close together keep their files.
                                final Bitmap thumb = opt.copy(Bitmap.Config.ARGB_4444, true);
                                final String savePhotoPath = recordDir;
                                final String savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
                                final String pa = savePhotoPath + File.separator + savePhotoName;
                                Bitmap b0 = BitmapUtil.getBitmapSizeByC(opt, photoSaveWidth, photoSaveHeight);
                                byte[] bytes = BitmapUtil.bitmap2bytes(b0);
                                boolean flag = BufChangeHex.byte2File(bytes, savePhotoPath, savePhotoName);
                                if (flag) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            bmp = thumb;
                                            if (bmp != null) {
                                                gesture_thum.setVisibility(View.VISIBLE);
                                                gesture_thum.setImageBitmap(bmp);
                                                mHandler.removeCallbacks(thumRunnable);
                                                mHandler.postDelayed(thumRunnable, 1800);
                                                ToastUtils.show(pa);
                                            }
                                        }
                                    });
                                    FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(pa), "image/jpeg");
                                }
                            }
                        }
                    }).start();

                }

                @Override
                public void onError(int id, String msg) {

                }
            });
            mjpegView.startShot();
        }
    }

    /**
     * Needs mounted storage with more than 50 MiB free. Creates the camera folder if needed, then
     * sets the name and path used for the next photo.
     */
    private void startNoCardTaking() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getApplicationContext(), "no sdcard", Toast.LENGTH_LONG).show();
            return;
        } else {
            long sdFreeSize = StorageUtil.getSdCardFreeBytes();
            if (sdFreeSize <= 50 * 1024 * 1024) {
                Toast.makeText(getApplicationContext(), R.string.phone_space_inefficient, Toast.LENGTH_LONG).show();
                return;
            }
        }

        Environment.getExternalStorageDirectory();
        String outPath = AppUtils.getCameraPath() + File.separator;
        if (TextUtils.isEmpty(outPath)) {
            Dbug.e("PreviewActivityTAG", "Record dir is null");
            return;
        } else {
            File file = new File(outPath);
            if (!file.exists()) {
                if (!file.mkdir()) {
                    throw new IllegalAccessError("Create " + outPath + " failure.");
                }
            }
            savePhotoPath = outPath;
            savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
            Dbug.i("52gggg", "savePhotoPath: " + savePhotoPath);

            Dbug.w("PreviewActivityTAG", "-startNoCardTaking- isOpenFlash = " + isOpenFlash);
            if (isOpenFlash) {
            }
            noCardTaking = true;
        }
    }

    /**
     * The recording callbacks required by OnRecordListener take no action here.
     */
    @Override
    public void onStart(String s) {

    }

    @Override
    public void onCompletion(String s, boolean b, boolean b1) {

    }

    @Override
    public void onError(int i, String s) {

    }


    /**
     * Saves the flying-mode choice that getEditor reads on the next start.
     */
    private void setEditor(boolean Checked) {
        editor.putBoolean("flight", Checked);
        editor.commit();
    }

    /**
     * Loads stick side, operating mode, language, the trim-saving switch and flying mode. It also
     * applies the language to the application context.
     */
    private void getEditor() {
        SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
        editor = share.edit();
        rightmode = share.getBoolean("right", false);
        operationgMode = share.getInt("operateMode", 2);
        String lang = AppUtils.getSysPreferredLanguage();

        int defaultLanguage;
        // A system language containing "CN", "cn" or "zh" defaults to Chinese (0); any other
        // defaults to English (1).
        if (lang.contains("CN") || lang.contains("cn") || lang.contains("zh")) {
            defaultLanguage = 0;
        } else {
            defaultLanguage = 1;
        }
        languageMode = share.getInt("languageMode", defaultLanguage);
        issave = share.getBoolean("saveparam", false);
        if (languageMode == 0) {
            AppUtils.changeAppLanguage(getApplicationContext(), Locale.CHINESE);
        } else {
            AppUtils.changeAppLanguage(getApplicationContext(), Locale.ENGLISH);
        }
        flightMode = share.getBoolean("flight", true);

        this.flyMode = this.flightMode;
    }

    private void setTrim() {
        gps_big_pitch.setMax(40);
        gps_big_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..40 maps to a zoom of 1.0..5.0 in tenths, so 25 gives 3.5. Values
                // above 4.0 are clamped by setScaleOfIjk.
                float prog = (float) progress / 10;
                float newProg = prog + 1;
                setScaleOfIjk(newProg);
                com.fh.util.Dbug.i("yuntest", "当前的值: " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                com.fh.util.Dbug.i("yuntest", "当前触摸的值start: " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                com.fh.util.Dbug.i("yuntest", "当前触摸的值stop: " + seekBar.getProgress());

            }
        });
    }


    private void showMenu() {

        con_body.setVisibility(View.VISIBLE);
        palm_follow.setVisibility(View.VISIBLE);
        open_palmVideo.setVisibility(View.VISIBLE);
        vr.setVisibility(View.VISIBLE);
        con_rev.setVisibility(View.VISIBLE);
        con_drawline.setVisibility(View.VISIBLE);
        switchCamera.setVisibility(View.VISIBLE);
        // The face/body button appears only in master mode.
        if (!flyMode) {
            con_face.setVisibility(View.VISIBLE);
        }
    }

    private void hideMenu() {

        con_body.setVisibility(View.GONE);
        palm_follow.setVisibility(View.GONE);
        open_palmVideo.setVisibility(View.GONE);
        vr.setVisibility(View.GONE);
        con_rev.setVisibility(View.GONE);
        motionBtn.setVisibility(View.GONE);
        con_drawline.setVisibility(View.GONE);
        switchCamera.setVisibility(View.GONE);
        con_face.setVisibility(View.GONE);

    }


    public void showMode() {
        // Sends two device commands, then sets up flying or master mode, and starts the packet
        // loop 2 s later.
        mCommandHub.sendCommand("3", "068", "1");
        mCommandHub.sendCommand("3", "0129", "1");
        if (flyMode) {
            mDetectionFace = false;
            mDetectionHand = false;
            followPalm = false;
            palmVideo = false;
            mRectView.setLines(true);
            mRectView.setVisibility(View.GONE);
            con_music.setVisibility(View.VISIBLE);
            btn_speed.setVisibility(View.VISIBLE);
        } else {
            menuShow = false;
            hideMenu();
            hideFlyMode();

            mRectView.setLines(false);
            palmVideo = false;
            mDetectionHand = false;
            followFaceMode = false;
            con_music.setVisibility(View.GONE);
            btn_speed.setVisibility(View.INVISIBLE);
            // Master mode starts with the face model and face detection; masterRunnable switches
            // to the body model after 1500 ms.
            initOpencvMode(face_model);
            // switch face detection to the red colour mode after a short delay
            mHandler.postDelayed(masterRunnable, 1500);
            startDetectionFace();
        }
        sendHandler.removeCallbacks(rcRunnable);
        sendHandler.postDelayed(rcRunnable, 2000);
    }



    private void showFlyMode() {
        manualViewInit();

        manualView.setRight(rightmode);
        com.fh.util.Dbug.i("ModeTest", "显示模式");
        // Applies the layout for operationgMode; mode 1 switches to gravity control after 800 ms.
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
        // Turns the rocker off first, then hides the panel and switches off the current layout.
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
        com.fh.util.Dbug.i("PreviewActivityTAG", "initPopupWindow");
        if (mPopWindowPhoto == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_choose_photo, null);
            mPopWindowPhoto = new PopupWindow(contentView);
            mPopWindowPhoto.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置PopWindow的高度
            mPopWindowPhoto.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置PopWindow的动画
            mPopWindowPhoto.setAnimationStyle(R.style.popwin_anim_style);
            pictureGroup = contentView.findViewById(R.id.radiogroup_picture);

            RadioButton save720p = contentView.findViewById(R.id.save_720P);
            RadioButton save1080p = contentView.findViewById(R.id.save_1080P);
            RadioButton save2k = contentView.findViewById(R.id.save_2k);
            RadioButton save4K = contentView.findViewById(R.id.save_4k);
            // Pre-selects the radio button and labels that match the stored picture height.
            if (MainApplication.PICTURE_HEIGHT == 720) {
                save720p.setChecked(true);
                con_takeparam.setText("720P\n JPEG");
                con_takeparam1.setText("720P\n JPEG");
            } else if (MainApplication.PICTURE_HEIGHT == 1080) {
                save1080p.setChecked(true);
                con_takeparam.setText("1080P\n JPEG");
                con_takeparam1.setText("1080P\n JPEG");
            } else if (MainApplication.PICTURE_HEIGHT == 1440) {
                save2k.setChecked(true);
                con_takeparam.setText("2 K\n JPEG");
                con_takeparam1.setText("2 K\n JPEG");
            } else if (MainApplication.PICTURE_HEIGHT == 2160) {
                save4K.setChecked(true);
                con_takeparam.setText("4 K\n JPEG");
                con_takeparam1.setText("4 K\n JPEG");
            }
            initRadioButton();

        }

    }

    private void initRadioButton() {
        if (pictureGroup != null) {
            pictureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                    int id = group.getCheckedRadioButtonId();
                    // Each choice sets the photo save size: 1280x720, 1920x1080, 2560x1440 or
                    // 4096x2160.
                    if (id == R.id.save_720P) {
                        photoSaveWidth = 1280;
                        photoSaveHeight = 720;
                        con_takeparam.setText("720P\n JPEG");
                        con_takeparam1.setText("720P\n JPEG");
                    } else if (id == R.id.save_1080P) {
                        photoSaveWidth = 1920;
                        photoSaveHeight = 1080;
                        con_takeparam.setText("1080P\n JPEG");
                        con_takeparam1.setText("1080P\n JPEG");
                    } else if (id == R.id.save_2k) {
                        photoSaveWidth = 2560;
                        photoSaveHeight = 1440;
                        con_takeparam.setText("2 K\n JPEG");
                        con_takeparam1.setText("2 K\n JPEG");
                    } else if (id == R.id.save_4k) {
                        photoSaveWidth = 4096;
                        photoSaveHeight = 2160;
                        con_takeparam.setText("4 K\n JPEG");
                        con_takeparam1.setText("4 K\n JPEG");
                    }
                    Log.i("pictureGroup", id + "");
                }
            });
        }

    }


    /**
     * 发送跟随指令
     * RectDete：方框
     */

    private void sendFollowData(Rect rectDete) {
        // Turns a detection rectangle in screen pixels into channel values: horizontal offset to
        // channel 4, vertical offset to channel 3, and, outside flying mode, size to channel 2.
        // Reset messages are then scheduled, so each axis recentres unless another detection
        // arrives first.
        if (workHandler == null || sendThread.getLooper() == null) return;
        Dbug.i("akaka", "sendFollowData: " + (System.currentTimeMillis() - lastFollowSendTime));
        lastFollowSendTime = System.currentTimeMillis();

        int rectMidW = 0, rectMidH = 0;//矩形方法中心点坐标
        int directionL = 0;
        int directionU = 0;
        int rectW = rectDete.right - rectDete.left;//矩形方框宽度
        int rectH = rectDete.bottom - rectDete.top;//矩形方框高度
        float initialWidth = 0;

        // Boxes smaller than 20 pixels in both directions, or larger than three quarters of the
        // screen in both, are ignored.
        if (rectW < 20 && rectH < 20){
            return;
        }
        if (rectW > mApplication.screenWidth * 3.0F / 4.0F && rectH > mApplication.screenHeight * 3.0F / 4.0F) {
            return;
        }

        // Cancels the pending resets from the previous call so they do not cut this correction
        // short.
        workHandler.removeMessages(19);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);
        rectMidW = rectDete.left + rectW / 2;

        Dbug.i("dgpdgp", "sendFollowData: "+rectDete.toString()+" "+rectW);
        if (flyMode || followFaceMode) {
            rectMidH = rectDete.top + rectH / 2;
            initialWidth = cPalmWidth;
        } else {
            // For body tracking, the aim point moves 80 pixels up unless that puts it above y =
            // 50.
            rectMidH = rectDete.top + rectH / 2 - 80;
            if (rectMidH < 50) {
                rectMidH = rectDete.top + rectH / 2;
            }
            initialWidth = cBodyWidth;
        }
        if (flyMode) {
            if (rectMidW < pScreenWidth - 80 && rectMidW > 0) {
                // Outside an 80-pixel dead band around the centre, the position maps to 0..255. On
                // a 1920 screen, a centre at x 500 gives 500 × 256 / 1920 = 66; inside the band
                // the value is 128.
                directionL = (int) (rectMidW * 256 / mApplication.screenWidth);
            } else if (rectMidW > pScreenWidth + 80 && rectMidW < mApplication.screenWidth) {
                directionL = (int) (rectMidW * 256 / mApplication.screenWidth);
            } else {
                directionL = 128;
            }
            protocol1.setChannel4(directionL, 7);
            protocolHuiYuan.setChannel4(directionL, 7);
            workHandler.sendEmptyMessageDelayed(19, 100);

        } else {
            if (rectMidW < pScreenWidth - 70 && rectMidW > 0) {
                directionL = (int) (rectMidW * 256 / mApplication.screenWidth);
            } else if (rectMidW > pScreenWidth + 70 && rectMidW < mApplication.screenWidth) {
                directionL = (int) (rectMidW * 256 / mApplication.screenWidth);
            } else {
                directionL = 128;
            }
            protocol1.setChannel4(directionL, 6);
            protocolHuiYuan.setChannel4(directionL, 6);

            // With the 590-pixel body target, a 300-pixel box gives 128 + 290 × 128 / 590, which
            // is 190. A 1000-pixel box gives 39. A box of 50 pixels or less gives 255, and one of
            // 1180 or more gives 1.
            if (rectW < initialWidth - 30 && rectW > 50) {
                directionU = (int) (128 + (initialWidth - rectW) * 128 / initialWidth);
            } else if (rectW > initialWidth + 30 && rectW < 2 * initialWidth) {
                directionU = (int) (128 - (rectW - initialWidth) * 128 / initialWidth);
            } else if (rectW <= 50) {
                directionU = 255;
            } else if (rectW >= 2 * initialWidth) {
                directionU = 1;
            } else {
                directionU = 128;
            }
            protocol1.setChannel2(directionU, 7);
            protocolHuiYuan.setChannel2(directionU, 7);
            // Channel 1 resets after 90 ms, channel 2 after 180 ms and channel 4 after 120 ms, so
            // each axis stops on its own.
            workHandler.sendEmptyMessageDelayed(20, 90);
            workHandler.sendEmptyMessageDelayed(21, 180);
            workHandler.sendEmptyMessageDelayed(23, 120);
        }
        // With a screen height of 1080, the target is 540. A centre at 800 gives 128 × 280 / 510,
        // which is 70; a centre at 200 gives 256 - 128 × 200 / 510, which is 205.
        if (rectMidH > initHeight + 30 && rectMidH < mApplication.screenHeight) {
            directionU = (int) ((128.0F * (mApplication.screenHeight - rectMidH)) / (mApplication.screenHeight - initHeight - 30));
        } else if (rectMidH < initHeight - 30 && rectMidH > 0) {
            directionU = (int) (256 - 128 * (rectMidH / (initHeight - 30)));
        }else {
            directionU = 128;
            Dbug.i("gestureData上下Reset", rectMidH+" "+initHeight + "= Reset");
        }

        protocol1.setChannel3(directionU, 5);
        protocolHuiYuan.setChannel3(directionU, 5);
        workHandler.sendEmptyMessageDelayed(22, 100);
    }

    private void initView() {
        // Attaches the touch listeners to the video view and the overlay, then sets up the capture
        // switches.
        ViewUtils.inject(this);
        mRectView = findViewById(R.id.rect_view);
        musicProgress = findViewById(R.id.music_player_progress);
        mjpegView.setOnTouchListener(viewTouch);
        mRectView.setOnTouchListener(onRectTouch);
        initSwitch();
    }

    private void initSwitch() {
        take_switch = findViewById(R.id.take_switch);
        take_switch2 = findViewById(R.id.take_switch2);
        take_switch.setChecked(false);
        take_switch2.setChecked(false);
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between photo and video ends any active recording first. Both switches
                // share one listener, and the video choice hides the picture-size popup.
                if (isRecording) {
                    ManualCtrlActivity.this.takeVideo(null);
                }
                if (isChecked) {
                    take_switch.setBackDrawableRes(R.drawable.bg_switch_video);
                    take_switch2.setBackDrawableRes(R.drawable.bg_switch_video);

                    con_takeparam.setVisibility(View.GONE);
                    con_takeparam1.setVisibility(View.GONE);
                    con_takevparam.setVisibility(View.VISIBLE);
                    con_takevparam1.setVisibility(View.VISIBLE);
                    if (mPopWindowPhoto != null) {
                        mPopWindowPhoto.dismiss();
                    }
                    view_bottom.setVisibility(View.GONE);
                } else {
                    take_switch.setBackDrawableRes(R.drawable.bg_switch_photo);
                    take_switch2.setBackDrawableRes(R.drawable.bg_switch_photo);

                    con_takeparam.setVisibility(View.VISIBLE);
                    con_takeparam1.setVisibility(View.VISIBLE);
                    con_takevparam.setVisibility(View.GONE);
                    con_takevparam1.setVisibility(View.GONE);
                }
                isTakeVideo = isChecked;
                SoundPoolUtil.getInstance(ManualCtrlActivity.this).play(3);
            }
        };
        take_switch.setOnCheckedChangeListener(changeListener);
        take_switch2.setOnCheckedChangeListener(changeListener);
    }

    private void visibleView() {

        switch (0) {
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            case 1:
                ptz_layout.setVisibility(View.GONE);
                break;
            case 2:
                ptz_layout.setVisibility(View.GONE);
                switchCamera.setVisibility(View.GONE);
                rokerOff();
                isRoker = false;
                break;
            default:
                ptz_layout.setVisibility(View.GONE);
                trim1.setVisibility(View.GONE);
                trim2.setVisibility(View.GONE);
                trim3.setVisibility(View.GONE);
                break;
        }

    }


    private void initFile() {
        File sd = Environment.getExternalStorageDirectory();
        // Creates the DCIM/Camera folder under external storage, including any missing parent
        // folders.
        recordDir = sd.getPath() + REC_PATH;
        File file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    private void showVideoUI() {
        rl_rec_time.setVisibility(View.VISIBLE);
        // Starts the blinking dot. Without music it also starts the seconds counter; with music it
        // starts the song and a countdown of the song's length.
        hRecFlag.post(recFlagThread);

        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        }else {
            musicProgress.setMax(song.getDuration()/1000);
            String hms = Common.intToTime2(song.getDuration()/1000);
            total_time.setText(""+hms);
            current_time.setText("00:00");
            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(this,song.path);
        }
    }

    private void hideVideoUI() {
        // Reverses showVideoUI and sets the seconds counter back to 0.
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        secondCount = 0;

        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        }else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(this);
        }
    }

    private void mergeLocationVideo(Song song) {
        // Shows the wait banner and blocks recording until VideoManager calls onSuccess or
        // onFailure.
        String outputVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        //合成音频到视频:本地视频--》合成到视频
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, outputVideoUrl, false);
    }

    private void videoChangeResolutionRatio(String oldVideoUrl) {
        // Writes a copy of the given video with a "1080P" name suffix through VideoManager. It
        // shows the wait banner and blocks recording until the callbacks return.
        String outputVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + "1080P.mp4";
        waitting.setVisibility(View.VISIBLE);
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(oldVideoUrl, outputVideoUrl);
    }

    private void saveVideoToMP4(String videoPath) {
        // Copies the video at the given path into recordDir under a "dp" name suffix through
        // VideoManager.
        if (!TextUtils.isEmpty(videoPath)) {
            // 需要参数：视频uri和 存到那个位置去
            Uri uri = Uri.parse(videoPath);
            Dbug.i("uri", "saveVideoToMP4: "+uri);
            String outputVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + "dp.mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(uri, outputVideoUrl);
        }
    }



    private void startTimer() {
        // The countdown is created once and reused until cancelTimer releases it. The progress
        // views become visible for the music recording.
        if (mCountdown == null) {
            mCountdown = new Countdown(MAX_VID_DURATION, 1000);
        }
        musicProgress.setVisibility(View.VISIBLE);
        total_time.setVisibility(View.VISIBLE);
        current_time.setVisibility(View.VISIBLE);
        mCountdown.start();
    }

    private void cancelTimer() {
        if (mCountdown != null) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10086 matches openMusicLibrary. A returned song is shown as the selected
        // track.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10086:
                    if (data != null && data.getParcelableExtra("data") != null) {
                        song = data.getParcelableExtra("data");
                        showOrHideSelectedMusic(true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccess(String composeVideoUrl, String outputVideoUrl) {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        if (composeVideoUrl != null) {
            Dbug.i("rxffmpeg", "视频删除");
            File composeFile = new File(composeVideoUrl);
            if (composeFile != null && composeFile.isFile()) {
                //删除源视频
                FileUtil.deleteFileWithPath(oldVideoUrl);
                Dbug.i("rxffmpeg", "视频删除:" + oldVideoUrl);
                pushData(true, composeVideoUrl);
            }
        }

        pushData(true, outputVideoUrl);
    }

    @Override
    public void onFailure() {
        // A failed merge still publishes the original recording.
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        //操作失败 保存3s视频
        pushData(true, oldVideoUrl);
    }

    @Override
    public void onProgress() {
        Dbug.i("rxffmpeg", "onProgress");
    }


    private void pushData(boolean isVideo, String url) {
        // Adds an existing file to the application's record or snapshot list and passes it to the
        // media scanner. Missing paths are ignored.
        if (url != null) {
            File file = new File(url);
            if (file != null && file.isFile()) {
                String createTime = TimeFormate.formatYMD_HMS(file.lastModified());
                FileInfo fileInfo = new FileInfo(file.getName(), url, isVideo, file.length(), createTime, 1, false, 1);
                if (isVideo) {
                    // VideoUitls returns milliseconds, which are truncated to whole seconds, so
                    // 3500 becomes 3.
                    int duration = (int) VideoUitls.getDuration(fileInfo.getPath()) / 1000;
                    fileInfo.setDuration(duration);
                    MainApplication.getApplication().record_list.add(fileInfo);
                } else {
                    MainApplication.getApplication().snapshot_list.add(fileInfo);
                }
                FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(url), "video/*");
            }
        }
    }

    private void visibleMusic(boolean isShowed) {
        // Switches the toolbars between MV (music) mode and the normal controls, and tells
        // RenderImageThread which mode is active.
        if (isShowed) {
            if (isRoker) {
                con_hide.setImageResource(R.drawable.btn_rockeron);
            } else {
                con_hide.setImageResource(R.drawable.btn_rockeroff);
            }
            RenderImageThread.iSMVmode = true;
            RenderImageThread.isRev = true;
            hideMenu();
            toolbar_function_t.setVisibility(View.GONE);
            toolbar_function_music.setVisibility(View.VISIBLE);
            con_file.setVisibility(View.GONE);
            linear_take.setVisibility(View.VISIBLE);
            linear_bottom.setVisibility(View.GONE);
            con_big.setVisibility(View.GONE);
            con_rising.setVisibility(View.VISIBLE);
            con_rockercon.setVisibility(View.GONE);
            ptz_layout.setVisibility(View.INVISIBLE);
            gps_big_pitch.setVisibility(View.GONE);
            gps_big_pitch.setVisibility(View.GONE);
        } else {
            RenderImageThread.iSMVmode = false;
            RenderImageThread.isRev = false;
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


    private void openMusicLibrary(View view) {
        MusicLibraryActivity.startForResult(this, 10086);
    }

    private void showOrHideSelectedMusic(boolean show) {
        // Ignored while recording without a card. Showing a song sets MAX_VID_DURATION to its
        // length; clearing it sets the duration to 0.
        if (!noCardRecording) {
            if (show) {
                if (song != null) {
                    selectedMusic = true;
                    MAX_VID_DURATION = song.duration;
                    tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
                    tvMusicName.setSelected(true);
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
    }

    @OnClick(R.id.con_music)
    private void toMVmode(View view) {
        // MV mode needs VIDEO_SIZE 720, no recording or merge in progress, no detection and no
        // line drawing; VR shows a toast instead.
        if (MainApplication.VIDEO_SIZE != 720) {
            ToastUtils.show(R.string.nosupport);
            return;
        }
        if (isRecording || !canRecord) {
            ToastUtils.show(mApplication.getString(R.string.wait_process));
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
        } else {
            if (isRoker) {
            }
            isMVMode = true;
            ToastUtils.show("Mobile phone performance affects video fluency and video recording");
            visibleMusic(true);
        }
    }

    @OnClick(R.id.con_return_control)
    private void returnControl(View view) {
        // Leaves master mode and ends recording and rotation, then restores the normal controls,
        // filters and music selection.
        if (!flyMode) {
            setMode(null);
        }
        if (followPalm) {
            //手掌跟飞
        }
        if (!isRoker) {
            //摇杆
        }
        if (isRecording) {
            takeVideo(null);
        }
        if (isRotate) {
            isRotate = false;
            mHandler.removeCallbacks(xuanRunnable);
            con_rotate.setImageResource(R.drawable.btn_rotate);
            resetRotaton = true;
            mjpegView.setSize(1.0f, 1.0f);
            mjpegView.setRotation(0);
            mHandler.removeCallbacks(xuanRunnable);
        }
        mjpegView.setRotateMode(false);
        mjpegView.setFilterMode(false);
        isMVMode = false;
        showOrHideSelectedMusic(false);
        visibleMusic(false);
        filterNumber = 0;
        splitNumber = 0;
        con_filter.setImageResource(R.drawable.bg_filter_select);
    }

    private void returnCtrl() {
        // Same reset as returnControl, but it also moves the zoom bar back to 0.
        if (!flyMode) {
            setMode(null);
        }
        if (followPalm) {
            //手掌跟飞
        }
        if (!isRoker) {
            //摇杆
        }
        if (isRecording) {
            takeVideo(null);
        }
        if (isRotate) {
            isRotate = false;
            mHandler.removeCallbacks(xuanRunnable);
            con_rotate.setImageResource(R.drawable.btn_rotate);
            resetRotaton = true;
            mjpegView.setSize(1.0f, 1.0f);
            gps_big_pitch.setProgress(0);
            mjpegView.setRotation(0);
            mHandler.removeCallbacks(xuanRunnable);
        }
        mjpegView.setRotateMode(false);
        mjpegView.setFilterMode(false);
        isMVMode = false;
        showOrHideSelectedMusic(false);
        visibleMusic(false);
        filterNumber = 0;
        splitNumber = 0;
        con_filter.setImageResource(R.drawable.bg_filter_select);
    }

    @OnClick(R.id.con_rotate)
    private void selectRotate(View view) {
        // Enabling rotation lets viewTouch scale and turn the view. Disabling it restores scale 1
        // and angle 0 and stops any spin.
        isRotate = !isRotate;
        if (isRotate) {
            con_rotate.setImageResource(R.drawable.btn_rotate_press);
            mjpegView.setRotateMode(true);
            if (firstRotate) {
                firstRotate = false;
            }
        } else {
            mjpegView.setSize(1.0f, 1.0f);
            gps_big_pitch.setProgress(0);
            scaleWidth = 1;
            mHandler.removeCallbacks(xuanRunnable);
            mjpegView.setRotation(0);
            mjpegView.setRotateMode(false);
            con_rotate.setImageResource(R.drawable.btn_rotate);
        }
    }

    @OnClick(R.id.con_filter)
    private void selectFilter(View view) {
        isFilter = !isFilter;
        // Filter 0 turns filter mode off; any other number turns it on and highlights the button.
        new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
            @Override
            public void onFilteSuccess(int filterNum) {
                //选择滤镜编号
                filterNumber = filterNum;
                if (filterNumber != 0) {
                    con_filter.setImageResource(R.drawable.bg_filter_select_press);
                    mjpegView.setFilterMode(true);
                } else {
                    con_filter.setImageResource(R.drawable.bg_filter_select);
                    mjpegView.setFilterMode(false);
                }
                Dbug.i("RenderGL", "onFilteSuccess: " + filterNumber);
                mjpegView.setFilter(filterNum);
            }

            @Override
            public void onSplitSuccess(int splitNum) {
                //选择分屏编号
                splitNumber = splitNum;
            }
        }).show();
    }

    @OnClick(R.id.con_file)
    private void openFile(View view) {
        // Same wait check as openAlbum before opening it.
        if (!canRecord) {
            ToastUtils.show(R.string.wait);
        } else {
            openAlbum(view);
        }
    }

    //控制界面中的界面
    @OnClick(R.id.con_body)
    private void conbody(View view) {
        // The body button toggles between flying and master mode through setMode.
        setMode(null);
    }

    @OnClick(R.id.con_hide)
    private void conHide(View view) {
        // Toggles the rocker and sets the icon from the resulting state.
        rockercon(null);
        if (isRoker) {
            con_hide.setImageResource(R.drawable.btn_rockeron);
        } else {
            con_hide.setImageResource(R.drawable.btn_rockeroff);
        }
    }

    @OnClick(R.id.con_big)
    private void conBig(View view) {
        // Shows or hides the zoom bar.
        if (gps_big_pitch.getVisibility() == View.VISIBLE) {
            gps_big_pitch.setVisibility(View.GONE);
        } else {
            gps_big_pitch.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(R.id.con_takeparam1)
    private void conTakeParam1(View view) {
        conTakeParam(view);
    }

    @OnClick(R.id.con_takeparam)
    private void conTakeParam(View view) {
        // Only in photo mode. Shows or dismisses the picture-size popup below the bottom toolbar.
        if (!isTakeVideo) {
            isShowPop = !isShowPop;
            if (isShowPop) {
                int[] location = new int[2];
                toolbar_function_b.getLocationOnScreen(location);
                int height = toolbar_function_b.getHeight();
                int x = location[0];
                int y = location[1];
                view_bottom.setVisibility(View.INVISIBLE);
                // Before API 24, the popup is half the toolbar height minus 20 and is placed at an
                // explicit position; later versions anchor it as a drop-down.
                if (Build.VERSION.SDK_INT < 24) {
                    mPopWindowPhoto.setHeight(height / 2 - 20);
                    mPopWindowPhoto.showAtLocation(toolbar_function_b, Gravity.NO_GRAVITY, x, y + height);
                } else {
                    mPopWindowPhoto.showAsDropDown(toolbar_function_b);
                }
            } else {
                view_bottom.setVisibility(View.GONE);
                if (mPopWindowPhoto != null) {
                    mPopWindowPhoto.dismiss();
                }
            }
            SoundPoolUtil.getInstance(this).play(3);
        }
    }

    @OnClick(R.id.tv_music_name)
    private void toMusicAc(View view) {
        // The music library opens only when nothing is recording.
        if (!isRecording) {
            openMusicLibrary(null);
        }
    }

    @OnClick(R.id.con_music_select)
    private void selectMusic(View view) {
        if (!isRecording) {
            openMusicLibrary(null);
        }
    }

    @OnClick(R.id.iv_music_del)
    private void deleteMusic(View view) {
        // The song is cleared only when no recording or merge is in progress.
        if (!isRecording && canRecord) {
            showOrHideSelectedMusic(false);
        }
    }

    @OnClick(R.id.ptz)
    private void showPtz(View view) {
        // Refused in VR mode or while detection runs.
        if (isVr) {
            ToastUtils.show(R.string.VRMode);
            return;
        }
        if (followPalm || mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }
        showPtz();
    }

    private void showPtz() {
        // Opening PTZ zooms to 3x and shows the pan rocker, whose initWidth runs after layout.
        // Closing resets zoom and pan.
        isShowPtz = !isShowPtz;
        if (isShowPtz) {
            rudderLessX = 0;
            rudderLessY = 0;
            setScaleOfIjk(3f);
            tranRudder.setVisibility(View.VISIBLE);
            tranRudder.post(new Runnable() {
                @Override
                public void run() {
                    tranRudder.initWidth();
                }
            });
        } else {
            setScaleOfIjk(1f);
            tranRudder.setVisibility(View.GONE);
            mjpegView.setTranslate(0f, 0f);
        }
    }


    private void tranRudderInit() {
        // Each rocker event moves the pan by a quarter of the stick's offset from 128 and keeps it
        // inside the zoom limits.
        tranRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (tranRudder.getVisibility() == View.VISIBLE) {

                    com.fh.util.Dbug.i("ttta", "onSteeringWheelChanged:x" +
                            "- " + rockerPosition.x + "-y-" + rockerPosition.y);
                    // Integer division: a rocker x of 200 subtracts (200 - 128) / 4 = 18 from the
                    // horizontal pan.
                    float lessX = rudderLessX - (rockerPosition.x - 128) / 4;
                    float lessY = rudderLessY + (rockerPosition.y - 128) / 4;
                    com.fh.util.Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
                    // At scale 3 with a 1280x720 frame, the limits are (3840 - 1280) / 2 = 1280
                    // and (2160 - 720) / 2 = 720.
                    maxW = (oldScaleWidth * dataWidth - dataWidth) / 2;
                    maxH = (oldScaleWidth * dataHeight - dataHeight) / 2;
                    if (lessX > maxW) {
                        rudderLessX = maxW;
                    } else if (lessX < -maxW) {
                        rudderLessX = -maxW;
                    } else {
                        rudderLessX = lessX;
                    }
                    if (lessY > maxH) {
                        rudderLessY = maxH;
                    } else if (lessY < -maxH) {
                        rudderLessY = -maxH;
                    } else {
                        rudderLessY = lessY;
                    }
                    setSelfPivot(rudderLessX, rudderLessY);
                }
            }
        });
    }

    private void setSelfPivot(float lessX, float lessY) {
        // Adds the offset to the pivot, clamps it to the pan limits and translates the view.
        float setPivotX = pivotX + lessX;
        float setPivotY = pivotY + lessY;
        if (setPivotX <= -maxW) {
            setPivotX = -maxW;
        } else if (setPivotX > maxW) {
            setPivotX = maxW;
        }
        if (setPivotY <= -maxH) {
            setPivotY = -maxH;
        } else if (setPivotY > maxH) {
            setPivotY = maxH;
        }
        pivotoldX = setPivotX;
        pivotoldY = setPivotY;
        Dbug.i("lawwingLog", "setSelfPivot00: " + pivotoldX + "++" + pivotoldY);
        mjpegView.setTranslate(pivotoldX, pivotoldY);
    }


    /**
     * Counts down the song length in one-second ticks and updates the recording clock and music
     * progress.
     */
    private class Countdown extends CountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Dbug.i("rxffmpeg", "onTick：" + millisUntilFinished);
            tvRecTime.setText(DateUtil.getTime((int) millisUntilFinished));
            // Elapsed time is the song length minus the time left. With 60000 ms and 45000 left,
            // progress becomes 15 s.
            int max = MAX_VID_DURATION - (int) millisUntilFinished;
            musicProgress.setProgress(Math.round(max / 1000f));
            String s = Common.intToTime2(Math.round(max / 1000f));
            current_time.setText("" + s);
        }

        @Override
        public void onFinish() {
            // When the song ends, the progress views are hidden and the recording stopped through
            // takeVideo.
            Dbug.v("rxffmpeg", "onFinish：");
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            tvRecTime.setText("00:00");
            takeVideo(null);
            if (isRotate) {
            }

        }
    }


    /**
     * Handles device status broadcasts and the gesture and countdown broadcasts, and updates
     * stream, capture and UI state from their parameters.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.jieli.dvflying_device_connection_error": {
                    intent.getIntExtra("device_connection_error", -1);
                    break;
                }
                // After the control socket connects, capture state is cleared and the statuses are
                // requested again.
                case "com.jieli.dvflying_init_ctp_socket_success":
                    Dbug.i("PreviewActivityTAG", "ACTION_INIT_CTP_SOCKET_SUCCESS:");
                    Dbug.i("52123", "ACTION_INIT_CTP_SOCKET_SUCCESS: ");
                    noCardRecording = false;
                    isPhotoTask = false;
                    isVideoTask = false;
                    CommandHub.getInstance().requestStatus("1", "0056");
                    CommandHub.getInstance().requestStatus("1", "0057");
                    CommandHub.getInstance().requestStatus("1", "0052");
                    CommandHub.getInstance().requestStatus("1", "0027");
                    CommandHub.getInstance().requestStatus("1", "0009");
                    syncDeviceStatus();
                    break;
                // Stores the "3100" result in mState. A null state returns early.
                case "com.jieli.dvflying_generic_data":
                    StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("generic_state");
                    if (mStateInfo == null) {
                        Dbug.e("PreviewActivityTAG", "error:stateInfo is null");
                        return;
                    }
                    String cmdResult;
                    cmdResult = mStateInfo.getParam()[0];
                    String gmStr = mStateInfo.getCmdNumber();
                    if (gmStr.equals("3100")) {
                        mState = Integer.valueOf(cmdResult);
                    }

                    Dbug.i("PreviewActivityTAG", "ACTION_GENERIC_DATA:stateInfo cmdResult=" + mStateInfo.getCmdNumber() + ", param1=" + cmdResult);
                    cmdResult = TextUtils.isEmpty(mStateInfo.getCmdNumber()) ? "-403" : mStateInfo.getCmdNumber();
                    switch (cmdResult) {
                        case "1000":
                        case "1003":
                        case "1004":
                        case "2000":
                        case "1005":
                        default:
                            break;
                    }
                    break;
                // The first parameter is the mount state and the second the feedback. The two
                // card-error feedbacks start a local photo or video.
                case "com.jieli.dvflying_sdcard_state":
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    Dbug.i("52123", "ACTION_SDCARD_STATE: " + stateInfo);

                    String cmdResult2 = "-403";
                    String sdFeedback = null;
                    if (stateInfo != null) {
                        if (stateInfo.getParam().length >= 2) {
                            cmdResult2 = stateInfo.getParam()[0];
                            sdFeedback = stateInfo.getParam()[1];
                        } else if (stateInfo.getParam().length == 1) {
                            cmdResult2 = stateInfo.getParam()[0];
                        }
                    }
                    if (sdFeedback != null && sdFeedback.equals("PHOTO_SD_found_wrong")) {
                        System.out.println("拍照");
                        takePhoto(null);

                    }
                    if (sdFeedback != null && sdFeedback.equals("VIDEO_SD_found_wrong")) {
                        System.out.println("录像");
                        takeVideo(null);

                    }

                    onMountState(cmdResult2, sdFeedback);
                    break;
                case "com.jieli.dvflying_sdcard_online":
                    // A card coming online ends both no-card modes.
                    if (noCardRecording) {
                        noCardRecording = false;
                    }
                    if (noCardTaking) {
                        noCardTaking = false;
                    }
                    break;
                case "com.jieli.dvflying_modify_flash_setting":
                    SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mApplication);
                    isOpenFlash = sharedPreferences.getBoolean("take_photo_flash_setting", false);
                    break;
                case "com.jieli.dvflying_special_data":
                    StateInfo specialState = (StateInfo) intent.getSerializableExtra("special_state");
                    String[] params = specialState.getParam();
                    if (params == null || params.length <= 0) {
                        return;
                    }
                    cmdResult = params[0];
                    gmStr = specialState.getCmdNumber();
                    Dbug.i("52123", "ACTION_GENERIC_DATA11:stateInfo cmdResult=" + specialState.getCmdNumber() + ",stateInfo: " + specialState.toString() + ",cmdResult: " + gmStr);
                    gmStr = TextUtils.isEmpty(specialState.getCmdNumber()) ? "-403" : specialState.getCmdNumber();
                    switch (gmStr) {
                        // "-1" is ignored. "0" with a pending video task posts 43968
                        // (MSG_TAKE_VIDEO); "1" with a pending photo task posts 43969
                        // (MSG_TAKE_PHOTO). Either result clears the no-card flags.
                        case "0001":
                            if (!"-1".equals(cmdResult)) {
                                switch (cmdResult) {
                                    case "0":
                                        if (isVideoTask) {
                                            isVideoTask = false;
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(43968);
                                            }
                                        }
                                        break;
                                    case "1":
                                        if (isPhotoTask) {
                                            isPhotoTask = false;
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(43969);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                if (noCardRecording) {
                                    noCardRecording = false;
                                }
                                if (noCardTaking) {
                                    noCardTaking = false;
                                }
                            }
                            break;
                        case "0012":
                            break;
                        case "0013": {
                            // 拍照结果
                            if ("0".equals(cmdResult)) {
                                if (isOpenFlash) {
                                }
                                if (params.length > 1) {
                                    String filename = params[1];
                                    if (!TextUtils.isEmpty(filename)) {
                                        Toast.makeText(getApplicationContext(), filename, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            }
                            // Parameters from index 1 are joined with spaces into the error text,
                            // so "1","no","space" gives "no space ".
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_photo_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        }
                        case "0014": {
                            // 开始录像结果
                            if ("1".equals(cmdResult)) {
                                if (noCardRecording) {
                                }
                                if (params.length > 1) {
                                    String filename = params[1];
                                    if (!TextUtils.isEmpty(filename)) {
                                        Toast.makeText(getApplicationContext(), filename, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_video_open_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        }
                        case "0015": {
                            // 停止录像结果
                            if ("0".equals(cmdResult)) {
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.i("52123", "CMD_RT_STREAM_OPEN: ");
                                    mCommandHub.requestStatus("1", "0050");
                                }
                                if (mAVPlayer.isRearStreamPlaying()) {
                                    Dbug.i("52123", "CMD_REAR_RTS_OPEN: ");
                                    mCommandHub.requestStatus("1", "0061");
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_video_close_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        }
                        case "0024":
                        case "0027":
                            break;
                        // A count of 0 or less, or a value that does not parse (which gives -1),
                        // allows browse mode; a positive count blocks it.
                        case "0031":
                            if (!TextUtils.isEmpty(cmdResult)) {
                                int count = -1;
                                try {
                                    count = Integer.parseInt(cmdResult);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (count <= 0) {
                                    mApplication.setAllowEnterBrowseMode(true);
                                    break;
                                }
                                mApplication.setAllowEnterBrowseMode(false);
                            }
                            break;
                        case "0050": {
                            // 前视实时流打开结果
                            Dbug.i("52123", "打开流CMD_RT_STREAM_OPEN: ");
                            // Ignored while the rear stream plays. Otherwise both views are shown,
                            // the second only in VR.
                            if (mAVPlayer.isRearStreamPlaying()) {
                                Dbug.w("PreviewActivityTAG", "Rear view is playing.");
                                break;
                            }

                            mjpegView.setVisibility(View.VISIBLE);
                            if (isVr) {
                                mjpegView1.setVisibility(View.VISIBLE);
                            } else {
                                mjpegView1.setVisibility(View.GONE);
                            }
                            // On success, the player cache is cleared and onRTStreamListener
                            // attached. The code then needs a second, third and sixth parameter in
                            // turn, and returns early when one is missing.
                            if ("0".equals(cmdResult)) {
                                Dbug.i("52123", "打开流ARGS_RT_STREAM_OPEN_SUCCESS: ");
                                if (specialState.getParam().length <= 1) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    return;
                                }
                                String param2 = specialState.getParam()[1];
                                Dbug.i("PreviewActivityTAG", "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                                if (TextUtils.isEmpty(param2)) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    return;
                                }
                                if (param2.equals("CMD_NOT_REALIZE") && !param2.equals("-1")) {

                                }
                                if (mAVPlayer != null) {
                                    try {
                                        mAVPlayer.clearCache();
                                    } catch (AVPlayerException e) {
                                    }
                                    Dbug.i("52123", "setOnRTStreamListener: ");
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                }

                                if (specialState.getParam().length <= 2) {
                                    Dbug.e("PreviewActivityTAG", "param3 not exit");
                                    return;
                                }
                                String param3 = specialState.getParam()[2];
                                if (TextUtils.isEmpty(param3)) {
                                    Dbug.e("PreviewActivityTAG", "param3 is empty!");
                                    return;
                                }
                                // Third parameter "1" also clears isSelectRTSLevel and requests
                                // "0054".
                                switch (param3) {
                                    case "0":
                                        isCmdSend = false;
                                        break;
                                    case "1":
                                        isCmdSend = false;
                                        isSelectRTSLevel = false;
                                        mCommandHub.requestStatus("1", "0054");
                                        break;
                                }

                                // With at least six parameters, the frame size and light are
                                // applied. If the size changed while the view is shown, the view
                                // is hidden and shown again.
                                if (specialState.getParam().length >= 6) {
                                    dataWidth = Integer.parseInt(specialState.getParam()[3]);
                                    dataHeight = Integer.parseInt(specialState.getParam()[4]);
                                    light = Integer.parseInt(specialState.getParam()[5]);

                                    Dbug.e("PreviewActivityTAG", " isRTSOpening = " + mAVPlayer.isFrontStreamPlaying() + " ,w=" + dataWidth + ", h=" + dataHeight + ", l=" + light);
                                    if (mAVPlayer.isFrontStreamPlaying()) {
                                        int lw = mjpegView.getContrastCompressWidth();
                                        int lh = mjpegView.getContrastCompressHeight();

                                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                        if (mjpegView.getVisibility() == View.GONE) {
                                            Dbug.w("PreviewActivityTAG", " mSurfaceView visible");
                                            mjpegView.setVisibility(View.VISIBLE);
                                        } else if ((lw != dataWidth || lh != dataHeight)
                                                ) {
                                            Dbug.w("PreviewActivityTAG", " ====mSurfaceView==========");
                                            mjpegView.setVisibility(View.GONE);
                                            mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                            mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                            mjpegView.setVisibility(View.VISIBLE);
                                        }

                                    }
                                    // 1280x720 sets size "1" and, in position 1, 1920x1080 saves.
                                    // 640x480 sets "0" unless 720 was seen, with 1280x720 saves.
                                    // Other sizes set "1", with 1920x1080 saves in position 1 and
                                    // 1280x720 otherwise.
                                    if ((dataWidth == 1280 && dataHeight == 720)) {
                                        deviceRTSize = "1";
                                        is720PFirst = true;
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1920;
                                            videoSaveHeight = 1080;
                                            photoSaveWidth = 1920;
                                            photoSaveHeight = 1080;

                                            isNeedZoomImg = false;
                                        } else {
                                            isNeedZoomImg = false;
                                        }

                                    } else if (dataWidth == 640 && dataHeight == 480) {

                                        if (!is720PFirst) {
                                            deviceRTSize = "0";
                                        }
                                        isNeedZoomImg = false;
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;

                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                        } else {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;

                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                        }
                                    } else {
                                        deviceRTSize = "1";
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1920;
                                            videoSaveHeight = 1080;
                                            photoSaveWidth = 1920;
                                            photoSaveHeight = 1080;
                                            isNeedZoomImg = false;

                                        } else {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;

                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                            isNeedZoomImg = false;

                                        }
                                    }

                                    // This overwrites the photo sizes just chosen. A stored
                                    // picture width above 2000 or height above 1200 is lowered to
                                    // 1920 or 1080, and the stored value is changed too.
                                    if (MainApplication.PICTURE_WIDTH <= 2000) {
                                        photoSaveWidth = MainApplication.PICTURE_WIDTH;

                                    } else {
                                        photoSaveWidth = 1920;
                                        MainApplication.PICTURE_WIDTH = 1920;
                                    }

                                    if (MainApplication.PICTURE_HEIGHT <= 1200) {
                                        photoSaveHeight = MainApplication.PICTURE_HEIGHT;
                                    } else {
                                        photoSaveHeight = 1080;
                                        MainApplication.PICTURE_HEIGHT = 1080;
                                    }

                                    if (specialState.getParam().length >= 7) {
                                        // 第7个参数为每帧间隔（微秒）
                                        int realRate = Integer.parseInt(specialState.getParam()[6]);
                                        Dbug.i("52gggg", "onReceive:w = " + dataWidth + ",h = " + dataHeight + ",rate:" + realRate);
                                        // Intervals of 0 or less are only logged. 40000 gives 25
                                        // fps and marks is25RFirst; 66666 gives 15 fps only until
                                        // another interval has been seen.
                                        if (realRate <= 0) {
                                            Dbug.e("PreviewActivityTAG", "invalid frame interval: " + realRate);
                                        } else if (realRate != 66666) {
                                            is25RFirst = true;
                                            frameRate = 1000000 / realRate;
                                        } else {
                                            if (!is25RFirst) {
                                                frameRate = 1000000 / realRate;
                                            }
                                        }
                                    }
                                }

                                // Sends the front open request once while the front stream is not
                                // yet playing. Once it plays, the play state is saved.
                                if (!mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.i("52123", "打开流!mAVPlayer.isFrontStreamPlaying: ");
                                    if (!isCmdSend) {
                                        isCmdSend = true;
                                        mCommandHub.sendCommand("1", "0050", deviceDefinition, deviceRTSize);
                                        Dbug.i("PreviewActivityTAG", "deviceDefinition: " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                    }
                                } else {
                                    Dbug.i("PreviewActivityTAG", "deviceDefinition:-- " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                    savePlayState();
                                }

                            } else {
                                isCmdSend = false;
                            }
                            mjpegView.setBackground(null);
                            mjpegView1.setBackground(null);

                            break;
                        }
                        case "0062":
                        case "0051":
                            // 实时流关闭结果
                            Dbug.i("52123", "关闭流CMD_RT_STREAM_OPEN: ");
                            if (!"0".equals(cmdResult)) {
                                Dbug.w("PreviewActivityTAG", "CMD_RT_STREAM_CLOSE fail");
                                break;
                            }

                            if (isSelectRTSLevel) { // 切换分辨率时的消息处理
                                Dbug.i("52123", "切换:isCmdSend = " + isCmdSend + ",currentSizePosition = " + currentSizePosition);
                                // A close during a size switch sends one open request with
                                // currentSizePosition. Any other close detaches the frame
                                // listener.
                                if (!isCmdSend) {
                                    isCmdSend = true;
                                    mCommandHub.sendCommand("1", "0050", "5", "" + currentSizePosition);
                                }
                            } else {
                                if (mAVPlayer != null) {
                                    mAVPlayer.setOnRTStreamListener(null);
                                }
                            }
                            break;
                        case "0032":
                            Dbug.i("PreviewActivityTAG", "CMD_EXIT_BROWSING_MODE------------------:");
                            // Leaving browse mode re-enables it and re-syncs the device status.
                            if (!mApplication.isAllowEnterBrowseMode()) {
                                mApplication.setAllowEnterBrowseMode(true);
                                syncDeviceStatus();
                            }
                            break;
                        case "0054": {
                            if ("0".equals(cmdResult)) {
                                if (specialState.getParam().length <= 1) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    return;
                                }
                                String param2 = specialState.getParam()[1];
                                switch (param2) {
                                    case "0":
                                        break;
                                    case "1":
                                        break;
                                }
                                break;
                            }
                            Dbug.e("PreviewActivityTAG", "CMD_CONTROL_RTS_VOICE failed!");
                            break;
                        }
                        // Values from 0 to 16 replace light; mjpegView is updated either way.
                        case "0057":
                            if (specialState.getParam().length >= 1) {
                                int l = Integer.parseInt(specialState.getParam()[0]);
                                if (l >= 0 && l <= 16 && light != l) {
                                    light = l;
                                }
                                mjpegView.updateLightLevel(light);
                            }
                            break;
                        case "0061": {
                            // 后视实时流打开结果
                            Dbug.i("52123", "打开流CMD_REAR_RTS_OPEN: ");
                            // String comparison: "-1" sorts before "0" because '-' is 45 and '0'
                            // is 48, so error results stop here.
                            if (TextUtils.isEmpty(cmdResult) || cmdResult.compareTo("0") < 0) {
                                break;
                            }
                            mjpegView.setVisibility(View.VISIBLE);
                            if (isVr) {
                                mjpegView1.setVisibility(View.VISIBLE);
                            } else {
                                mjpegView1.setVisibility(View.GONE);
                            }
                            // A playing rear stream gets the listener and, with at least six
                            // parameters, its size and light. A change of size hides and shows the
                            // view again.
                            if (mAVPlayer.isRearStreamPlaying()) {
                                Dbug.i("52123", "mAVPlayer.isRearStreamPlaying: ");
                                if (mAVPlayer != null) {
                                    try {
                                        mAVPlayer.clearCache();
                                    } catch (AVPlayerException e) {
                                    }
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                    Dbug.i("52123", "setOnRTStreamListener00: ");
                                }
                                if (specialState.getParam().length <= 5) {
                                    Dbug.e("PreviewActivityTAG", "rear stream params not exit");
                                    break;
                                }
                                int mW = Integer.parseInt(specialState.getParam()[3]);
                                int mH = Integer.parseInt(specialState.getParam()[4]);
                                int l = Integer.parseInt(specialState.getParam()[5]);

                                int lw = mjpegView.getContrastCompressWidth();
                                int lh = mjpegView.getContrastCompressHeight();

                                mjpegView.setJpegWidthAndHeightAndLevel(mW, mH, l);
                                if (mjpegView.getVisibility() == View.GONE) {
                                    Dbug.w("PreviewActivityTAG", " rear view visible");
                                    mjpegView.setVisibility(View.VISIBLE);
                                } else if ((lw != mW || lh != mH)
                                        ) {
                                    Dbug.w("PreviewActivityTAG", " ====update rear view==========");
                                    mjpegView.setVisibility(View.GONE);

                                    mjpegView.setJpegWidthAndHeightAndLevel(mW, mH, l);

                                    mjpegView.setVisibility(View.VISIBLE);
                                }
                                savePlayState();
                            } else {
                                Dbug.i("52123", "mAVPlayer.isRearStreamPlaying-not: ");
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.w("PreviewActivityTAG", "Front view is playing.");
                                    break;
                                }
                                // Not yet playing, and the front stream idle: the rear stream is
                                // requested with size "1" for 720 and "0" for 640, 480 or any
                                // other value.
                                if (specialState.getParam().length <= 4) {
                                    Dbug.e("PreviewActivityTAG", "rear stream params not exit");
                                    break;
                                }
                                int resolution = Integer.parseInt(specialState.getParam()[3]);
                                Dbug.w("PreviewActivityTAG", "resolution = " + resolution);
                                String size = "0";
                                switch (resolution) {
                                    case 720:
                                        size = "1";
                                        break;
                                    case 640:
                                        size = "0";
                                        break;
                                    case 480:
                                        size = "0";
                                        break;
                                }
                                dataHeight = Integer.parseInt(specialState.getParam()[4]);
                                mCommandHub.sendCommand("1", "0061", specialState.getParam()[1], size);
                            }

                            mjpegView.setBackground(null);
                            mjpegView1.setBackground(null);
                            break;
                        }
                        case "0007":
                        case "0008":
                        case "0011":
                        case "0018":
                        case "0019":
                        case "0025":
                        case "0028":
                        case "0056":
                            break;
                        case "-403":
                            Dbug.e("PreviewActivityTAG", "error:cmdResult= " + specialState.getCmdNumber());
                            break;
                    }

                    break;
                // Flying data is only logged; empty parameters return early.
                case "com.jieli.dvflying_flying_data":
                    StateInfo flyingInfo = (StateInfo) intent.getSerializableExtra("special_state");
                    String[] flyingParams = flyingInfo.getParam();
                    if (flyingParams == null || flyingParams.length <= 0) {
                        return;
                    }
                    Dbug.i("PreviewActivityTAG", "收到航拍命令数据：\n" + flyingInfo.toString());
                    break;
                case "com.jieli.dvflying_device_language_changed":
                    // 设备语言设置
                    CommandHub.getInstance().requestStatus("1", "0001");
                    break;
                case "gesture_takevideo":
                    // Starts a 3050 ms countdown with 1000 ms ticks; the last argument is false
                    // here for video and true in the photo case.
                    MyCountTimer counttimer_Video = new MyCountTimer(ManualCtrlActivity.this, 3050, 1000, tv_time, "", false);
                    counttimer_Video.start();
                    break;
                case "time_finish_video":
                    // canDetect is set before the capture starts, and the gesture flag is cleared
                    // after it.
                    canDetect = true;
                    takeVideo(null);
                    MjpegView.setIsGesture(false);
                    break;
                case "time_finish":
                    System.out.println("计时结束");
                    // Re-enables gestures, takes the photo and clears the gesture flag on
                    // MjpegView.
                    canDetect = true;
                    takePhoto(null);
                    MjpegView.setIsGesture(false);
                    break;
                case "gesture_take":
                    System.out.println("识别到手势");
                    MyCountTimer countTimer = new MyCountTimer(ManualCtrlActivity.this, 3050, 1000, tv_time, "", true);
                    countTimer.start();
                    break;
            }
        }
    }

}
