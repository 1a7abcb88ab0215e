/*
 * Runs the GPS drone screen on two threads: UI-side handlers turn touches, tilt and detector
 * output into channel values and head frames in protocolGps, while workHandler on sendThread runs
 * rcRunnable, which sends a rocker frame every 20 ms, followGpsRunnable, and the holdRunnable that
 * ends a one-key command. cmdHeld, set on the UI thread and cleared on the worker, keeps follow
 * positions from replacing a held command. onResume posts message 26 to open the device stream;
 * onNotifyListener then creates the RealtimeStream and starts the player, whose frames feed
 * detection, panorama shots, photos and the AvcEncoder recording.
 */
package com.lanvifen.rxdrone;

import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import com.Util.FileUtil;
import com.Util.SoundPoolUtil;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.bean.Song;
import com.fh.hdutil.AppUtils;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ToastUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.lanvifen.bean.GpsInfo;
import com.lanvifen.dialog.DeleteDialog;
import com.lanvifen.dialog.GpsCaliDialog;
import com.lanvifen.dialog.GpsFuncDialog;
import com.lanvifen.dialog.GpsModeDialog;
import com.lanvifen.dialog.GpsNewerDialog;
import com.lanvifen.dialog.SureDialog;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.TranRockerBgView;
import com.lanvifen.widget.VerticalSeekBar;
import com.lanvifen.widget.media.GLTextureRenderView;
import com.lanvifen.widget.media.VideoTextureRenderer;
import com.opencv.openCVJni;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.VideoManager;
import com.fh.listener.RudderListener;
import com.lanvifen.dialog.RenderDialog;
import com.lanvifen.widget.MyCountTimer;
import com.opencvstitcher.OpencvStitcher;
import com.task.IGpsListener;
import com.task.UDPClientGPS;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.utility.MatUtil;

import org.opencv.core.Mat;

import java.io.File;
import java.nio.IntBuffer;
import java.util.ArrayList;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * GPS 高清手动模式控制 (droneType 0). Sticks and one-key commands go to the GPS board as
 * ProtocolOfGPS frames over UDPClientGPS; its telemetry is shown on screen. Video comes from the
 * device's realtime stream into the video view, which also records and takes photos.
 */
public class HDGPSManualCtrlActivity extends AppCompatActivity implements VideoManager.Callback {

    private static final String TAG = "HDGPSManualCtrlActivityTAG";

    /**
     * Static and assigned in onCreate; the listeners built in the constructor read strings and
     * device settings through it only after that.
     */
    public static MainApplication mApplication;

    // 编码
    AvcEncoder avcCodec;
    //录制是否已经停止
    boolean canStopAvcCodec;
    /**
     * Set from the start of a recording until stopLocalRecording; onPause, back and closeRTS check
     * it to end a recording first, and message 2560 toggles on it.
     */
    boolean isRecordPrepared;//是否可以开始录制视频
    /**
     * True only while frames flow to the encoder; takePhoto refuses while it is set.
     */
    boolean isRecording;
    /**
     * Runs on sendThread, so rcRunnable, holdRunnable and followGpsRunnable send from there rather
     * than from the UI thread.
     */
    Handler workHandler;
    private HandlerThread sendThread;
    /**
     * Built while the activity is constructed on the main thread, so it posts to the UI looper.
     * Codes: 11 finishes, 17 hides the waiting text, 26 opens the stream, 35 steps the panorama
     * and 2560 toggles recording.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by back 1000 ms after it stopped a recording.
                case 11:
                    finish();
                    break;
                // Sent when the encoder or the music merge has finished with the file.
                case 17:
                    waitting.setVisibility(View.GONE);
                    break;
                // Posted by onResume after 100 ms, by switchCamera after 250 ms and by openFix
                // after 100 ms.
                case 26:
                    openRTS();
                    break;
                case 35:
                    // Panorama: the drone stops turning and the next frame is taken, once a second.
                    protocolGps.setChannel4((byte) -128);
                    isPanoramaA = true;
                    // Removing first keeps a single pending 35, so a repeated start cannot run two
                    // one-second loops; isPanoramaA makes realtimeListener take the next decoded
                    // frame.
                    mHandler.removeMessages(35);
                    mHandler.sendEmptyMessageDelayed(35, 1000);
                    break;
                case 2560:
                    // The local recording toggles on isRecordPrepared, only while the stream plays.
                    if (isPlaying()) {
                        if (isRecordPrepared) {
                            stopLocalRecording();
                        } else {
                            startLocalRecording();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    /**
     * From the intent's "online" extra; most commands return at once when it is false, and no UDP
     * client or stream is started.
     */
    boolean online;
    /**
     * Keeps the channel values and the current head frame; UI-side code writes them and the
     * worker-thread senders read them.
     */
    private final ProtocolOfGPS protocolGps = new ProtocolOfGPS();
    /**
     * Used only for the roll and return-home flag packets, and cleared again by holdRunnable.
     */
    private final Protocol1 protocol1 = new Protocol1();
    /**
     * Null until startGpsUdp and again after closeGpsUdp; most senders check it before use.
     */
    private UDPClientGPS clientGPS;
    private IGpsListener iGpsListener;
    /**
     * Created in the constructor, before onCreate binds the views they touch, so none of them may
     * run before onCreate.
     */
    private Runnable rcRunnable, holdRunnable, thumRunnable, recTimeThread, recFlagThread;

    public IjkVideoView mStreamView1;
    /**
     * Created lazily by createStream and reused across camera switches; closeRTS only closes it
     * and onDestroy releases it.
     */
    private RealtimeStream mRealtimeStream;
    private OnNotifyListener onNotifyListener;
    private SendResponse sendResponse;
    /**
     * isFix is true while the device sends the picture-in-picture stream; chooseFix is the user's
     * choice, which takes effect at the next openRTS.
     */
    private boolean isFix, chooseFix, isFrontCamera = true;
    /**
     * Stream resolution, set by openRTS from the chosen level and overwritten by the w and h that
     * a stream notification carries.
     */
    private int dataWidth = 1280, dataHeight = 720;
    /**
     * Size recordings are encoded at and photos captured at before scaling: 1280x720, or 1920x1080
     * when MainApplication.VIDEO_SIZE is 1080.
     */
    private int videoWidth = 1280, videoHeight = 720;
    /**
     * Handed to RealtimeStream.configure on every createStream call.
     */
    private final int[] vPort = new int[]{6666, 6668};
    private final int[] aPort = new int[]{1234, 1236};

    /**
     * Mode flags of the sticks and screens; canLand mirrors which of the takeoff and land buttons
     * is shown.
     */
    private boolean canLand, isLock, nohead, drawline, isRoker, menuShow = true, isTakeVideo, isFlagShow;
    /**
     * isManual is true for on-screen sticks and false while the phone's tilt drives them;
     * followFaceMode only picks which detector chooseMode turns on.
     */
    private boolean followFaceMode, palmVideo, followPalm, followGps, isShowPop, isManual = true;
    // 0 no detection, 1 face, 2 body (openCVJni model)
    private int detectMode;
    /**
     * The photo save size chosen in the popup; captures are scaled to it whatever the view size.
     */
    private int pictureWidth = 1280, pictureHeight = 720;
    private PopupWindow mPopWindowPhoto;
    /**
     * Created on the first face or body frame and reused for every later one.
     */
    private Mat mMatGray;
    private ZHThinkjoyGesture mGesture;
    /**
     * Reused for every hand frame and cleared before each detection.
     */
    private final ArrayList<GestureInfo> mGestureInfos = new ArrayList<>();
    private OnRealTimeListener realtimeListener;
    private Runnable followGpsRunnable;
    // A one-key command holds the head frame until holdRunnable puts the info request back.
    private volatile boolean cmdHeld;
    /**
     * 0, 1 or 2 for 30%, 60% and 100%; it also picks the tilt factor 3.0, 5.0 or 9.0 in gravity
     * mode.
     */
    private int speed = 1;
    /**
     * Seconds shown on the recording clock, reset when recording starts and when it stops.
     */
    private int secondCount;
    /**
     * Gimbal pan and tilt on a 0 to 255 scale, both starting at the centre 128.
     */
    private int yunPitch = 128, yunPan = 128;
    /**
     * isPanoramaA asks realtimeListener to take the next decoded frame as a panorama shot.
     */
    private boolean isVr, isPanorama, isPanoramaA, counting;
    /**
     * panoN counts the shots of the running panorama; gestureType and gestureCount hold the last
     * hand gesture and how many frames in a row repeated it.
     */
    private int panoN, filterNumber, splitNumber, gestureType, gestureCount;
    private final OpencvStitcher opencvStitcher = new OpencvStitcher();
    private Runnable spinRunnable;
    private int newerDistance = 30, newerHeight = 30, newerRth = 30;
    /**
     * isNewer and lightOn are kept from GpsNewerDialog's callback.
     */
    private boolean isNewer = true, lightOn;
    /**
     * Thumbnail of the last photo, shown for two seconds and then recycled by thumRunnable.
     */
    private Bitmap bmp;
    Song song;
    boolean selectedMusic;
    /**
     * The raw recording, deleted once the merge has written the version with music.
     */
    String oldVideoUrl;

    /**
     * Each function dialog is built on first use and reused afterwards.
     */
    private GpsFuncDialog gpsFuncDialog;
    private GpsModeDialog gpsModeDialog;
    private GpsNewerDialog gpsNewerDialog;

    View view_bottom, toolbar_function_b, relative_function, relative_speed, relative_music, gps_drawline_touch;
    TextView con_stab, total_time, current_time, con_takeparam, con_stop, con_takevparam, scale_num,
            waypoint_time, waypoint_heigt, waypoint_speed, text_voltage, text_satelite, text_satelite_g,
            text_angle, text_distance, text_altitudeH, text_velocityV, text_s, text_v, text_r, text_p,
            text_gps_mode, waitting, tvMusicName, tvRecTime, btn_speed, gps_speed_text, gps_fly_text;
    ImageView gps_yun_down, gps_yun_up, body_followgps, face_followgps, palm_followgps, gps_follow,
            con_follow_gps, con_lock, con_rthome, con_fix, btn_deleteall_gps, btn_uploadmission_gps,
            btn_navigeta_gps, btn_location_gps, ivMusicDel, con_drawline, palm_follow, record_flag,
            manualBtn, con_takeoff, open_palmVideo, con_face, con_file, con_land, con_rockercon, con_body,
            takephoto, takevideo, gps_fly, rollView, con_return, tv_time, gesture_thum, con_panorama,
            con_menu, return_control, con_music_select;
    ImageButton con_backc, calibration;
    Button gps_views, dl_offline, change_fix;
    LinearLayout toolbar_function_t, waypoint_layout, follow_gps, send_gps_point, video_layout, video_layout_small;
    RelativeLayout relativelayout_small, map_big, btn_voltage, btn_satellite, ptz_layout, hd_ac, rl_rec_time, ll_trim;
    ProgressBar mLoadingView;
    ManualView manualView;
    MotionView motionView;
    MicroTrimView trim1, trim2, trim3, trim4;
    TranRockerBgView tranRudder;
    VerticalSeekBar gps_yun_pitch;

    public HDGPSManualCtrlActivity() {
        // Sends the stick channels to the GPS board every 20 ms
        rcRunnable = new Runnable() {
            @Override
            public void run() {
                // Skipped while no client exists, but the loop keeps running.
                if (clientGPS != null) {
                    clientGPS.setRockerData(protocolGps.packagingRocker());
                }
                // Removing before reposting keeps a single copy pending even when startFollowSend,
                // rockercon or drawline posted it too, so frames stay 20 ms apart until rokerOff
                // or onDestroy removes it.
                workHandler.removeCallbacks(rcRunnable);
                workHandler.postDelayed(rcRunnable, 20);
            }
        };
        // After a one-key command the head frame goes back to the plain info request.
        holdRunnable = new Runnable() {
            @Override
            public void run() {
                // Cleared first, so the next follow tick may send again; then both frame kinds go
                // back to their plain state and the info request becomes the head frame.
                cmdHeld = false;
                protocol1.clearFlag1();
                protocol1.clearFlag2();
                protocolGps.initGpsInfo();
                sendGpsCmd();
                // This runs on the worker thread, so the button image is reset through the UI
                // handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        calibration.setImageResource(R.drawable.calibra_nomall);
                    }
                });
            }
        };
        thumRunnable = new Runnable() {
            @Override
            public void run() {
                // The view drops the bitmap before it is recycled, so it never draws a recycled
                // bitmap.
                gesture_thum.setImageBitmap(null);
                gesture_thum.setVisibility(View.GONE);
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                    bmp = null;
                }
            }
        };
        recTimeThread = new Runnable() {
            @Override
            public void run() {
                // Post-increment: the first tick shows 0, and the clock advances by one each 1000
                // ms until hideVideoUI removes it.
                tvRecTime.setText(Common.intToTime(secondCount++));
                mHandler.postDelayed(recTimeThread, 1000);
            }
        };
        // Blinks the recording indicator
        recFlagThread = new Runnable() {
            @Override
            public void run() {
                // Alternates the indicator on and off every 300 ms until hideVideoUI removes it.
                if (isFlagShow) {
                    record_flag.setBackgroundResource(0);
                } else {
                    record_flag.setBackgroundResource(R.mipmap.time_stamp);
                }
                isFlagShow = !isFlagShow;
                mHandler.postDelayed(recFlagThread, 300);
            }
        };
        // Shared reply handler for the stream commands; the replies are not acted on.
        sendResponse = new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
            }
        };
        // Telemetry, command replies and remote keys from the GPS board
        iGpsListener = new IGpsListener() {
            @Override
            public void onGpsResult(byte[] result) {
                // Every incoming frame is logged in hex before it is parsed.
                Dbug.i("遥控信号", BufChangeHex.toHex(result));
                // Short key frames: 90 has the key at [4] (2 starts, 4 stops video), 102 at [2] (2 toggles).
                if (result[0] == 90 || result[0] == 102) {
                    int key = result[0] == 90 ? result[4] : result[2];
                    // In the condition below && binds before ||: a 102 frame toggles on key 2,
                    // while a 90 frame starts only on key 2 when idle and stops only on key 4 when
                    // recording. Example: a 90 frame with key 4 while idle does nothing.
                    if (key == 1) {
                        takePhoto(null);
                    } else if (key == 2 && (result[0] == 102 || !isRecordPrepared) || key == 4 && isRecordPrepared) {
                        takeVideo(null);
                    }
                    return;
                }
                // All other frames must start with 'F' and 'H'; the command byte is at index 3 and
                // the result byte, where used, at index 6.
                if ('F' != result[0] || 'H' != result[1]) return;
                switch (BufChangeHex.byteToInt(result[3])) {
                    case 0x64:
                        // Only the telemetry frame (24 data bytes) is shown, not the board's short version frame.
                        if (BufChangeHex.byteToInt(result[5], result[4]) < 24) break;
                        // The decoded values land in mgpsInfo, which showGpsInfo prints and
                        // centreMap reads.
                        protocolGps.setPlaneData(result);
                        showGpsInfo(protocolGps.mgpsInfo);
                        break;
                    case 0x66:
                        // Codes without a message in showCaliResult are dropped.
                        showCaliResult(BufChangeHex.byteToInt(result[6]));
                        break;
                    case 0x6C:
                        ToastUtils.show(mApplication.getString(R.string.gps_waypoint_s));
                        break;
                    case 0x6E:
                        ToastUtils.show(mApplication.getString(R.string.gps_surround_s));
                        break;
                    case 0x71:
                        // Values other than 0 and 1 show nothing.
                        if (BufChangeHex.byteToInt(result[6]) == 0) {
                            ToastUtils.show(mApplication.getString(R.string.gps_waypoint_setfail));
                        } else if (BufChangeHex.byteToInt(result[6]) == 1) {
                            ToastUtils.show(mApplication.getString(R.string.gps_waypoint_setsucc));
                        }
                        break;
                    // Remote button press: 0x01 takes a photo, 0x02 and 0x04 go through takeVideo.
                    case 0xA0:
                        // 0x02 and 0x04 both only reach the recording toggle, so either key starts
                        // or stops a recording depending on the current state.
                        if (BufChangeHex.byteToInt(result[6]) == 0x01) {
                            takePhoto(null);
                        } else if (BufChangeHex.byteToInt(result[6]) == 0x02 || BufChangeHex.byteToInt(result[6]) == 0x04) {
                            takeVideo(null);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(int code, String message) {
                Dbug.i(TAG, "gps udp error " + code + " " + message);
            }
        };
        // Handles device notifications: photo and video requests from the device, and the
        // stream-open topics that start playback.
        onNotifyListener = new OnNotifyListener() {
            @Override
            public void onNotify(NotifyInfo data) {
                String topic = data.getTopic();
                // Errored or topic-less notifications are ignored; port stays 2224 for every open
                // topic except the pulled stream.
                if (TextUtils.isEmpty(topic) || data.getErrorType() != 0) return;
                int port = 2224;
                switch (topic) {
                    case "PULL_APP_PHOTO":
                        takePhoto(null);
                        return;
                    case "PULL_APP_VIDEO":
                        takeVideo(null);
                        return;
                    case "OPEN_PULL_RT_STREAM":
                        // Falls through to the shared stream setup with port 2225, which below
                        // also selects the rear frame and sample rates.
                        port = 2225;
                    case "OPEN_FIX_RT_STREAM":
                    case "OPEN_RT_STREAM":
                        break;
                    default:
                        return;
                }
                // A realtime stream was opened: set up the stream and the player
                if (data.getParams() == null) return;
                String rtsWidth = (String) data.getParams().get("w");
                String rtsHeight = (String) data.getParams().get("h");
                // Only all-digit strings replace the stored size, so "720" gives 720 and an empty
                // or non-numeric value keeps the previous one.
                if (!TextUtils.isEmpty(rtsWidth) && TextUtils.isDigitsOnly(rtsWidth)) {
                    dataWidth = Integer.valueOf(rtsWidth);
                }
                if (!TextUtils.isEmpty(rtsHeight) && TextUtils.isDigitsOnly(rtsHeight)) {
                    dataHeight = Integer.valueOf(rtsHeight);
                }
                int netMode = mApplication.getDeviceDesc().getNetMode();
                // A stream is created here in mode 1, or whenever none exists yet; in mode 0
                // openRTS made it before sending the open command.
                if (netMode == 1 || mRealtimeStream == null) {
                    createStream(1, port);
                }
                if (port == 2224) {
                    // mRealtimeStream is non-null here, since it either existed or was just
                    // created.
                    mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
                    mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
                } else {
                    mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
                    mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
                }
                // The player is started only after the stream is set up, and always reads the same
                // fixed local address.
                initPlayer1("tcp://127.0.0.1:6789");
            }
        };
        // Each JPEG frame of the live stream goes to the palm or face/body detector while a
        // follow or palm mode is on.
        realtimeListener = new OnRealTimeListener() {
            @Override
            public void onVideo(int type, int channel, byte[] data, long sequence, long timestamp) {
                // With stabilisation on the view shows the frames through its stabilising path.
                if (con_stab.isSelected()) {
                    ((GLTextureRenderView) mStreamView1.getRenderView()).drawBitmapOnCanvas(data, false);
                }
                // Frames are decoded only when a detector or a panorama shot needs them.
                if (detectMode == 0 && !followPalm && !palmVideo && !isPanoramaA) return;
                Bitmap frame = BitmapFactory.decodeByteArray(data, 0, data.length);
                // A frame that fails to decode is skipped.
                if (frame == null) return;
                if (isPanoramaA) {
                    // The shot is taken and the drone turns on to the next one.
                    isPanoramaA = false;
                    protocolGps.setChannel4((byte) -1);
                    // Returns before recycle, because the bitmap goes on to the stitcher.
                    savePanoShot(frame);
                    return;
                }
                if (followPalm || palmVideo) {
                    // Palm modes take precedence over face and body detection when both are on.
                    detectHand(frame);
                } else {
                    detectFaceBody(frame);
                }
                // Both detectors finish with the bitmap before returning, so it is recycled here.
                frame.recycle();
            }

            @Override
            public void onAudio(int type, int channel, byte[] data, long sequence, long timestamp) {
            }

            @Override
            public void onStateChanged(int state) {
            }

            @Override
            public void onError(int code, String message) {
            }
        };
        // GPS follow: the phone's position goes to the board once a second, unless a one-key
        // command holds the head frame; the info request comes back 300 ms after it.
        followGpsRunnable = new Runnable() {
            @Override
            public void run() {
                // The phone's last known GPS fix, which may be null.
                Location location = getPhoneLocation();
                if (location != null && clientGPS != null && !cmdHeld) {
                    // Degrees times 1e7 as int: 22.5 becomes 225000000, and even 180 degrees gives
                    // 1.8e9, inside int range.
                    protocolGps.sendFollow((int) (location.getLatitude() * 1e7), (int) (location.getLongitude() * 1e7));
                    clientGPS.setData(protocolGps.packageGpsLMessage());
                    // The follow frame itself is not held: the info request returns 300 ms later
                    // and cmdHeld stays false.
                    workHandler.postDelayed(holdRunnable, 300);
                }
                // Reposted every second, whether or not a position was sent, until setGpsFollow
                // removes it.
                workHandler.postDelayed(followGpsRunnable, 1000);
            }
        };
        // 360: the picture turns a full circle, 4 degrees every 40 ms.
        spinRunnable = new Runnable() {
            @Override
            public void run() {
                // From 0, ninety 4-degree steps reach 360 after about 3.6 s; the view is then
                // reset to 0 and the loop stops.
                float angle = mStreamView1.getRotation() + 4;
                mStreamView1.setRotation(angle < 360 ? angle : 0);
                if (angle < 360) mHandler.postDelayed(spinRunnable, 40);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_hdgpsmanual_ctrl);
        mApplication = (MainApplication) getApplication();
        // Fills the view fields used below without findViewById, so it must come before
        // initPopupWindow, initWaypointLayer and manualViewInit.
        ButterKnife.bind(this);
        online = getIntent().getBooleanExtra("online", false);
        mStreamView1 = (IjkVideoView) findViewById(R.id.videoview1);
        // The canvas path of the render view does the stabilisation (the live frames are handed to
        // it while con_stab is on); it starts switched off.
        ((GLTextureRenderView) mStreamView1.getRenderView()).initVideoThread();
        ((GLTextureRenderView) mStreamView1.getRenderView()).setStab(false);
        initPopupWindow();
        initWaypointLayer();
        // Sets the recording and capture size before any recording can start.
        if (MainApplication.VIDEO_SIZE == 1080) {
            videoWidth = 1920;
            videoHeight = 1080;
        }
        // The thread is started before its looper is handed to workHandler, which every periodic
        // sender needs.
        sendThread = new HandlerThread("workThread");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper());
        manualViewInit();
        // The gimbal pitch slider sends its position as the tilt, as the up/down buttons do.
        gps_yun_pitch.setMax(255);
        // Set before the listener is attached, so the start position is not sent.
        gps_yun_pitch.setProgress(yunPitch);
        gps_yun_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so programmatic changes from the tilt buttons are sent too.
                yunPitch = progress;
                protocolGps.setYun(yunPan, yunPitch);
                if (clientGPS != null) {
                    clientGPS.setYunData(protocolGps.packageGpsLMessage());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The pan knob sends its position as the pan, with the slider's tilt.
        tranRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                // Only the knob's x is used, as the pan; the tilt stays the slider's.
                yunPan = rockerPosition.x;
                protocolGps.setYun(yunPan, yunPitch);
                if (clientGPS != null) {
                    clientGPS.setYunData(protocolGps.packageGpsLMessage());
                }
            }
        });
        // Starts at speed 1, 60%, matching the speed field's initial value.
        setSpeed(1);
        btn_speed.setText("60%");
        // Offline the screen runs without a client, so command handlers return early or skip
        // sending.
        if (online) {
            // 启动发送遥控，获取信息线程
            startGpsUdp();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (online) {
            // Registered again on every resume; the 100 ms delayed 26 opens the stream, which
            // openRTS skips if one is already playing.
            ClientManager.getClient().registerNotifyListener(onNotifyListener);
            mHandler.sendEmptyMessageDelayed(26, 100);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends a recording; the stream itself is only closed in onDestroy or by
        // a camera change.
        if (isRecordPrepared) {
            stopLocalRecording();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages and worker tasks go first, so no sender or timer runs against the
        // stream and client released below.
        mHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);
        // closeRTS also stops a recording and tells the device to close its stream before the
        // receiver is released.
        closeRTS();
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        if (mRealtimeStream != null) {
            mRealtimeStream.release();
            mRealtimeStream = null;
        }
        closeGpsUdp();
        ((GLTextureRenderView) mStreamView1.getRenderView()).release();
        motionView.finishSensor();
        if (mPopWindowPhoto != null) {
            mPopWindowPhoto.dismiss();
        }
        // The worker thread quits last, after everything that posted to it was removed.
        sendThread.quit();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Goes through back, so a recording is ended and a busy save blocks leaving.
        back(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10086 returns the chosen Song under the "data" extra.
        if (resultCode == RESULT_OK && requestCode == 10086 && data != null && data.getParcelableExtra("data") != null) {
            song = data.getParcelableExtra("data");
            showOrHideSelectedMusic(true);
        }
    }

    /*GPS*/
    private void startGpsUdp() {
        if (!online)
            return;
        // UDPClientGPS is a shared instance; the listener is registered once per client reference
        // and removed in closeGpsUdp.
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
        }
        // The destination is whatever AppUtils.getConnectedWifiMacAddress returns.
        String ip = AppUtils.getConnectedWifiMacAddress(this);
        clientGPS.setUpdate(false);
        // The rocker frame is set before the client starts, then the info request becomes the
        // first head frame.
        clientGPS.setRockerData(protocolGps.packagingRocker());
        clientGPS.startGpsUdp(20, ip);
        clientGPS.resume();
        clientGPS.setData(protocolGps.packageGpsSMessage());
    }

    private void closeGpsUdp() {
        // Stops and detaches in the reverse order of startGpsUdp, then drops the reference so
        // every null check stops further sends.
        if (clientGPS == null)
            return;
        clientGPS.setUpdate(false);
        clientGPS.pause();
        clientGPS.unregisterGpsUdpListener(iGpsListener);
        clientGPS.releaseListener();
        clientGPS = null;
    }

    // The head frame the last command setter chose; the sender repeats it until it is replaced.
    private void sendGpsCmd() {
        if (clientGPS != null) {
            clientGPS.setData(protocolGps.packageGpsSMessage());
        }
    }

    // One-key command: sent now, and replaced by the info request after delay ms.
    private void sendGpsCmd(long delay) {
        cmdHeld = true;
        sendGpsCmd();
        // Removing first restarts the hold window: a lock at 0 ms and a return-home at 500 ms,
        // each with 1000 ms, give the info request back at 1500 ms.
        workHandler.removeCallbacks(holdRunnable);
        workHandler.postDelayed(holdRunnable, delay);
    }

    private void showGpsInfo(GpsInfo info) {
        // Values are shown raw, doubles with their decimals: a height of 12.5 reads "12.5m".
        text_voltage.setText(String.valueOf(info.planeBatVal));
        text_satelite.setText(String.valueOf(info.planeGpsNum));
        text_angle.setText(info.yawGps + "°");
        text_r.setText(String.valueOf(info.rollGps));
        text_p.setText(String.valueOf(info.pitchGps));
        text_distance.setText(info.distanceGps + "m");
        text_altitudeH.setText(info.heigthGps + "m");
        text_velocityV.setText(info.speedGpsV + "m/s");
        gps_speed_text.setText(info.speedGpsH + "m/s");
    }

    private void showCaliResult(int code) {
        int res;
        // Codes come from byte 6 of a 0x66 frame; three failure codes share one message and any
        // other code shows nothing.
        switch (code) {
            case 0x10: res = R.string.gps_celi_speed; break;
            case 0x11: res = R.string.gps_celi_speed_s; break;
            case 0x20: res = R.string.gps_cali_not; break;
            case 0x21: res = R.string.gps_celi_compass; break;
            case 0x22: res = R.string.gps_celi_compass_s; break;
            case 0x25: res = R.string.gps_celi_compass_x; break;
            case 0x26: res = R.string.gps_celi_compass_y; break;
            case 0x30: res = R.string.gps_celi_gyro; break;
            case 0x31: res = R.string.gps_celi_gyro_s; break;
            case 0x40: res = R.string.gps_celi_ele; break;
            case 0x12:
            case 0x24:
            case 0x32: res = R.string.gps_celi_failed; break;
            default: return;
        }
        ToastUtils.show(mApplication.getString(res));
    }

    public void manualViewInit() {
        // Starts in manual mode: the tilt view hidden and the right stick drawn at its centre,
        // 128,128.
        motionView.setVisibility(View.GONE);
        manualView.setRightRudderPoint(new Point(128, 128));
        // Other message ids are ignored, and nothing is taken while the overlay is hidden.
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                // Channel3 and Channel4 from the bundle are written crosswise, as on the HD screen.
                if (131078 == msg.what && manualView.getVisibility() == View.VISIBLE) {
                    // Only stored here; rcRunnable sends them, and only while it runs.
                    Bundle bundle = msg.getData();
                    protocolGps.setChannel1(bundle.getByte("Channel1"));
                    protocolGps.setChannel2(bundle.getByte("Channel2"));
                    protocolGps.setChannel3(bundle.getByte("Channel4"));
                    protocolGps.setChannel4(bundle.getByte("Channel3"));
                }
            }

            @Override
            public void onReset(Message msg) {
                // A reset from the view centres all four channels.
                centreSticks();
            }
        });
    }

    private void centreSticks() {
        // (byte) -128 has the bit pattern 0x80, 128 unsigned, the stick centre used elsewhere.
        protocolGps.setChannel1((byte) -128);
        protocolGps.setChannel2((byte) -128);
        protocolGps.setChannel3((byte) -128);
        protocolGps.setChannel4((byte) -128);
    }

    void onClick(View view) {
        // Every click plays sound 3 first, even when the action is then refused.
        SoundPoolUtil.getInstance(this).play(3);
        switch (view.getId()) {
            // Draw and edit exclude each other: turning one on turns the other off.
            case R.id.btn_draw_gps:
                drawWaypoint = !drawWaypoint;
                editWaypoint = false;
                // The map is centred on the drone, or the phone, only when drawing starts with no
                // waypoints, so existing ones keep their place.
                if (drawWaypoint && waypoints.isEmpty()) {
                    centreMap(true);
                }
                showWaypointMode();
                break;
            case R.id.btn_edit_gps:
                editWaypoint = !editWaypoint;
                drawWaypoint = false;
                showWaypointMode();
                break;
            case R.id.btn_delet_gps:
                if (!waypoints.isEmpty()) {
                    // Removes the last added waypoint; an empty list is left as is.
                    waypoints.remove(waypoints.size() - 1);
                }
                gps_drawline_touch.invalidate();
                break;
            case R.id.btn_deleteall_gps:
                waypoints.clear();
                gps_drawline_touch.invalidate();
                break;
            case R.id.btn_location_gps:
            case R.id.btn_navigeta_gps:
                // The location button centres on the phone; navigate centres on the drone, falling
                // back to the phone.
                centreMap(view.getId() == R.id.btn_navigeta_gps);
                break;
            case R.id.waypoint_time:
                // Cycles 0, 5, ... 60 and back to 0, as (60 + 5) % 65 is 0.
                waypointTime = (waypointTime + 5) % 65;
                setWaypointParam();
                break;
            case R.id.waypoint_heigt:
                // Cycles 10, 20, ... 120; from 0 the first tap gives 10, and 120 wraps to 10.
                waypointHeight = waypointHeight % 120 + 10;
                setWaypointParam();
                break;
            case R.id.waypoint_speed:
                // Cycles 1 to 10; 10 % 10 + 1 wraps to 1.
                waypointSpeed = waypointSpeed % 10 + 1;
                setWaypointParam();
                break;
            case R.id.btn_uploadmission_gps:
                // Refused offline with a pairing toast; otherwise whatever list is drawn is
                // uploaded, an empty one included.
                if (!online) {
                    ToastUtils.show(R.string.pair_txt);
                    return;
                }
                // Each waypoint flies at the panel's height and hovers for its time.
                protocolGps.setWaypointLen(waypoints.size());
                for (int i = 0; i < waypoints.size(); i++) {
                    // Positions as degrees times 1e7 in int; height and time fit a signed byte,
                    // since their cycles stop at 120 and 60.
                    protocolGps.setWaypoint((int) (waypoints.get(i)[0] * 1e7), (int) (waypoints.get(i)[1] * 1e7), (byte) waypointHeight, (byte) waypointTime, i);
                }
                // The whole list goes as one long frame; cmdHeld is set by hand because this
                // payload is not the head frame sendGpsCmd would send.
                clientGPS.setData(protocolGps.packageGpsLMessage());
                cmdHeld = true;
                workHandler.removeCallbacks(holdRunnable);
                workHandler.postDelayed(holdRunnable, 1000);
                break;
            case R.id.btn_sendmission_gps:
                if (!online) {
                    ToastUtils.show(R.string.pair_txt);
                    return;
                }
                // startFly sets the head frame, held for 1000 ms like the other one-key commands.
                protocolGps.startFly();
                sendGpsCmd(1000);
                break;
            case R.id.relative_function:
                showFuncDialog();
                break;
            case R.id.text_gps_mode:
                showModeDialog();
                break;
            case R.id.gps_setting:
                showNewerDialog();
                break;
            case R.id.relative_speed:
                // Cycles 0, 1, 2 and back to 0, i.e. 30%, 60%, 100%.
                speed = (speed + 1) % 3;
                setSpeed(speed);
                break;
            case R.id.con_lock:
                if (!online) return;
                // Toggles locally, and the button shows this local state rather than anything the
                // board reports.
                isLock = !isLock;
                if (isLock) {
                    protocolGps.setGpsLock();
                } else {
                    protocolGps.setGpsUnlock();
                }
                con_lock.setSelected(isLock);
                sendGpsCmd(1000);
                break;
            case R.id.con_rthome:
                if (!online) return;
                // Return home through ProtocolOfGPS's head frame, held for 1000 ms.
                protocolGps.setGpsRth();
                sendGpsCmd(1000);
                break;
            case R.id.gps_yun_up:
            case R.id.gps_yun_down:
                // Refused offline. Each tap moves the tilt by 16: 128 becomes 144 or 112, and the
                // SeekBar clamps to 0 and 255.
                if (!online) return;
                // The slider follows the buttons; its listener sends the new tilt.
                gps_yun_pitch.setProgress(yunPitch + (view.getId() == R.id.gps_yun_up ? 16 : -16));
                break;
            case R.id.con_follow_gps:
                follow_gps.setVisibility(follow_gps.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.gps_views:
                map_big.setVisibility(map_big.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.con_stab:
                // The button state and the render view's stabilisation switch together;
                // realtimeListener hands frames to it while this is on.
                con_stab.setSelected(!con_stab.isSelected());
                ((GLTextureRenderView) mStreamView1.getRenderView()).setStab(con_stab.isSelected());
                break;
            case R.id.con_zhongli:
                zhongliBtnClick(view);
                break;
            case R.id.gps_follow:
                setGpsFollow();
                break;
            case R.id.con_takeparam:// 显示或隐藏模式设置界面
                if (isRecordPrepared) {// 录制中不显示模式选择
                    return;
                }
                // The popup and the bottom bar swap on each tap; a recording blocks opening it.
                isShowPop = !isShowPop;
                if (isShowPop) {
                    view_bottom.setVisibility(View.INVISIBLE);
                    mPopWindowPhoto.showAsDropDown(toolbar_function_b);
                } else {
                    view_bottom.setVisibility(View.GONE);
                    mPopWindowPhoto.dismiss();
                }
                break;
            case R.id.relative_music:
            case R.id.tv_music_name:
            case R.id.con_music_select:
                // The result comes back under request code 10086.
                MusicLibraryActivity.startForResult(this, 10086);
                break;
            case R.id.iv_music_del:
                // The song cannot be removed during a recording, since the finished file is merged
                // with it.
                if (!isRecordPrepared) {
                    showOrHideSelectedMusic(false);
                }
                break;
            case R.id.con_file:
                // 打开相册
                AlbumListActivity.start(this, true);
                break;
            case R.id.con_face:
            case R.id.face_follow:
                // Pressing the followed target again switches detection off.
                if (detectMode == 1) {
                    // stopDetection also centres the sticks, so no follow steering is left in the
                    // channels.
                    stopDetection();
                } else {
                    followFaceMode = true;
                    // chooseMode with null goes straight to switching detection on.
                    chooseMode(null);
                }
                break;
            case R.id.con_body:
            case R.id.body_follow:
                if (detectMode == 2) {
                    stopDetection();
                } else {
                    followFaceMode = false;
                    chooseMode(null);
                }
                break;
            case R.id.palm_follow:
                setPalmFollow(null);
                break;
            case R.id.con_return_control:
                returnCtrl();
                break;
            case R.id.con_panorama:
                // Eight shots a second apart while the drone turns, joined into one picture.
                if (!online || AppUtils.isFastDoubleClick(1200) || isFix || isVr || panoN > 0) return;
                isPanorama = !isPanorama;
                // Reaching here needs online, no double tap within 1200 ms, no picture-in-picture
                // or VR and no shot taken yet (panoN 0); turning on starts the rocker sender,
                // because the turn rides on channel 4.
                if (isPanorama) {
                    startFollowSend();
                    mHandler.sendEmptyMessage(35);
                    ToastUtils.show(R.string.pano_tip);
                } else {
                    // Turning off before any shot cancels the loop, stops the turn and frees the
                    // stitcher.
                    mHandler.removeMessages(35);
                    isPanoramaA = false;
                    protocolGps.setChannel4((byte) -128);
                    OpencvStitcher.stitchImageRelease();
                }
                break;
            default:
                break;
        }
    }

    /*航点: waypoints planned on the touch layer over the map area, flown by the board*/
    // The map area is a plain view: its centre is mapLat/mapLon, each pixel MAP_SCALE degrees.
    private static final double MAP_SCALE = 0.00001;
    /**
     * Each entry is {latitude, longitude}; list order is the flight order and the number drawn on
     * the map.
     */
    private final ArrayList<double[]> waypoints = new ArrayList<>();
    private double mapLat, mapLon;
    private boolean drawWaypoint, editWaypoint;
    /**
     * Index of the waypoint grabbed by the last touch-down in edit mode, or -1.
     */
    private int editIndex = -1;
    /**
     * All start at 0 until the panel buttons step them.
     */
    private int waypointTime, waypointHeight, waypointSpeed;

    // Draw adds a waypoint where the layer is touched; edit drags a waypoint within 40 px of the touch.
    private void initWaypointLayer() {
        gps_drawline_touch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Screen y grows downward, so latitude falls below the centre: a touch 100 px
                // right of and 50 px above centre is mapLon + 0.001 and mapLat + 0.0005.
                double lat = mapLat - (event.getY() - v.getHeight() / 2f) * MAP_SCALE;
                double lon = mapLon + (event.getX() - v.getWidth() / 2f) * MAP_SCALE;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (drawWaypoint) {
                        waypoints.add(new double[]{lat, lon});
                    }
                    editIndex = -1;
                    // Searched only in edit mode; when several lie within 40 px, the last in the
                    // list wins.
                    for (int i = 0; editWaypoint && i < waypoints.size(); i++) {
                        if (Math.hypot(waypoints.get(i)[0] - lat, waypoints.get(i)[1] - lon) < 40 * MAP_SCALE) {
                            editIndex = i;
                        }
                    }
                } else if (editIndex >= 0) {
                    // Move and up events drag the grabbed waypoint; editIndex stays set until the
                    // next touch-down.
                    waypoints.set(editIndex, new double[]{lat, lon});
                }
                v.invalidate();
                // Consumes the touch only in draw or edit mode, so otherwise the layer lets it go.
                return drawWaypoint || editWaypoint;
            }
        });
        // Each waypoint is a circle with its number.
        gps_drawline_touch.setBackground(new Drawable() {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            public void draw(Canvas canvas) {
                // Inverse of the touch mapping; the number is offset 6 dp down to sit inside the
                // 14 dp circle.
                float dp = getResources().getDisplayMetrics().density;
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(16 * dp);
                for (int i = 0; i < waypoints.size(); i++) {
                    float x = getBounds().centerX() + (float) ((waypoints.get(i)[1] - mapLon) / MAP_SCALE);
                    float y = getBounds().centerY() - (float) ((waypoints.get(i)[0] - mapLat) / MAP_SCALE);
                    paint.setColor(Color.YELLOW);
                    canvas.drawCircle(x, y, 14 * dp, paint);
                    paint.setColor(Color.BLACK);
                    canvas.drawText(String.valueOf(i + 1), x, y + 6 * dp, paint);
                }
            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
            }

            @Override
            public int getOpacity() {
                // Translucent, as only the circles are painted.
                return PixelFormat.TRANSLUCENT;
            }
        });
    }

    private void showWaypointMode() {
        findViewById(R.id.btn_draw_gps).setSelected(drawWaypoint);
        findViewById(R.id.btn_edit_gps).setSelected(editWaypoint);
        // Entering either mode also opens the big map.
        if (drawWaypoint || editWaypoint) {
            map_big.setVisibility(View.VISIBLE);
        }
    }

    // Centres the map area on the drone's last GPS position (when it has one), else on the phone's.
    private void centreMap(boolean drone) {
        GpsInfo info = protocolGps.mgpsInfo;
        Location phone = getPhoneLocation();
        // Latitude and longitude both 0 mean no drone fix yet; with no phone fix either, the
        // centre is left unchanged.
        if (drone && (info.latitudePlane != 0 || info.longitudePlane != 0)) {
            mapLat = info.latitudePlane;
            mapLon = info.longitudePlane;
        } else if (phone != null) {
            mapLat = phone.getLatitude();
            mapLon = phone.getLongitude();
        }
        gps_drawline_touch.invalidate();
    }

    // The board is given the speed, hover time and height, then asked for them back: its 0x71 reply is shown.
    private void setWaypointParam() {
        // The labels update even offline; the board only hears of the change when a client exists.
        waypoint_time.setText(waypointTime + "s");
        waypoint_heigt.setText(waypointHeight + "m");
        waypoint_speed.setText(waypointSpeed + "m/s");
        if (clientGPS == null) {
            return;
        }
        // The set frame goes first, then the read request with the argument 500; the 0x71 reply
        // shows the toast, and the hold returns to the info request after 1000 ms.
        protocolGps.setWsaypointParam((byte) waypointSpeed, (byte) waypointTime, (byte) waypointHeight);
        clientGPS.setData(protocolGps.packageGpsLMessage());
        protocolGps.getWaypointParam();
        clientGPS.setData(protocolGps.packageGpsSMessage(), 500);
        cmdHeld = true;
        workHandler.removeCallbacks(holdRunnable);
        workHandler.postDelayed(holdRunnable, 1000);
    }

    private void showFuncDialog() {
        // Built once and reused, so the listener below serves every later showing.
        if (gpsFuncDialog == null) {
            gpsFuncDialog = new GpsFuncDialog(this, new GpsCaliDialog.GpsDialogListener() {
                @Override
                public void on_gps_dialog_listener(int state, int value) {
                    // Function codes: 0 calibrate, 1 camera, 2 roll, 3 picture-in-picture, 4 VR, 5
                    // speed, 6 point mission, 7 waypoint panel, 8 selfie, 9 follow menu, 10
                    // headless, 11 palm video, 12 music, 13 render, 14 spin, 15 panorama, 16
                    // gimbal.
                    switch (state) {
                        case 0:
                            calibration(null);
                            break;
                        case 1:
                            switchCamera(null);
                            break;
                        case 2:
                            roll(null);
                            break;
                        case 3:
                            openFix(null);
                            break;
                        case 4:
                            // VR: the picture drawn twice side by side at half size
                            if (isFix) {
                                ToastUtils.show(R.string.pipNotHbf);
                                break;
                            }
                            isVr = !isVr;
                            // VR halves both GL sizes: a 1920x1080 view asks for 960x540, and
                            // turning it off restores the full size.
                            mStreamView1.setGLSize(mStreamView1.getWidth() / (isVr ? 2 : 1), mStreamView1.getHeight() / (isVr ? 2 : 1));
                            break;
                        case 5:
                            speed = (speed + 1) % 3;
                            setSpeed(speed);
                            break;
                        case 7:
                            // 定点巡航: the waypoint panel and its mission buttons
                            waypoint_layout.setVisibility(waypoint_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            send_gps_point.setVisibility(waypoint_layout.getVisibility());
                            break;
                        case 6:
                            // 定点: the point mission buttons
                            send_gps_point.setVisibility(send_gps_point.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            break;
                        case 8:
                            // 自拍: the drone circles the phone's last known position
                            Location self = clientGPS == null ? null : getPhoneLocation();
                            if (self == null) {
                                ToastUtils.show(R.string.request_gps);
                                break;
                            }
                            // Carries the phone's position as degrees times 1e7 together with
                            // three fixed byte values.
                            protocolGps.sendSelf((byte) 10, (byte) 10, (byte) 3, (int) (self.getLatitude() * 1e7), (int) (self.getLongitude() * 1e7));
                            clientGPS.setData(protocolGps.packageGpsLMessage());
                            cmdHeld = true;
                            workHandler.removeCallbacks(holdRunnable);
                            workHandler.postDelayed(holdRunnable, 1000);
                            break;
                        case 9:
                            // 跟随: the follow menu (body, face, palm, GPS)
                            follow_gps.setVisibility(follow_gps.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            break;
                        case 10:
                            // 无头
                            nohead = !nohead;
                            protocolGps.setHeadless(nohead);
                            sendGpsCmd(1000);
                            break;
                        case 11:
                            openPalmVideo(null);
                            break;
                        case 12:
                            MusicLibraryActivity.startForResult(HDGPSManualCtrlActivity.this, 10086);
                            break;
                        case 13:
                            new RenderDialog(HDGPSManualCtrlActivity.this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
                                @Override
                                public void onFilteSuccess(int i) {
                                    filterNumber = i;
                                    mStreamView1.setFilter(filterNumber);
                                }

                                @Override
                                public void onSplitSuccess(int i) {
                                    splitNumber = i;
                                }
                            }).show();
                            break;
                        case 14:
                            mHandler.removeCallbacks(spinRunnable);
                            mHandler.post(spinRunnable);
                            break;
                        case 15:
                            // Reuses the panorama button's click path, with its sound and checks.
                            onClick(con_panorama);
                            break;
                        case 16:
                            // 云台
                            ptz_layout.setVisibility(ptz_layout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }, 0);
        }
        // Its speed button shows the screen's speed, which code 5 steps.
        ((TextView) gpsFuncDialog.findViewById(R.id.imgv_speed)).setText(btn_speed.getText());
        // The second argument is the function code of the active toggle, headless 10 before
        // picture-in-picture 3, or -1 for none.
        gpsFuncDialog.show(online, nohead ? 10 : (chooseFix ? 3 : -1));
    }

    private void showModeDialog() {
        if (gpsModeDialog == null) {
            gpsModeDialog = new GpsModeDialog(this, new GpsCaliDialog.GpsDialogListener() {
                @Override
                public void on_gps_dialog_listener(int state, int value) {
                    // Offline picks are dropped and the label stays as it was.
                    if (!online) return;
                    // 0 hover, 1 optical flow, 2 GPS; the mode byte is sent as chosen.
                    protocolGps.setGpsHold((byte) state);
                    sendGpsCmd(1000);
                    int[] names = {R.string.hdgps_mode_hold, R.string.hdgps_mode_flow, R.string.hdgps_mode_gps};
                    // Codes outside 0 to 2 are still sent above, but leave the label as it was.
                    if (state >= 0 && state < names.length) {
                        text_gps_mode.setText(names[state]);
                    }
                }
            }, 0);
            // The three labels are set once, when the dialog is first built.
            gpsModeDialog.setText(getString(R.string.hdgps_mode_hold), getString(R.string.hdgps_mode_flow), getString(R.string.hdgps_mode_gps));
        }
        gpsModeDialog.show();
    }

    private void showNewerDialog() {
        if (gpsNewerDialog == null) {
            gpsNewerDialog = new GpsNewerDialog(this);
            gpsNewerDialog.setListener(new GpsNewerDialog.GpsWSListener() {
                @Override
                public void OnNewerParam(boolean newer, int distance, int height, int rth) {
                    // The choices are kept in fields; nothing is sent to the board here.
                    isNewer = newer;
                    newerDistance = distance;
                    newerHeight = height;
                    newerRth = rth;
                }

                @Override
                public void OnLightState(boolean on) {
                    lightOn = on;
                }
            });
        }
        gpsNewerDialog.show();
    }

    private void setSpeed(int i) {
        // 0 shows 30%, 1 shows 60% and anything else 100%.
        manualView.setSpeed(i);
        btn_speed.setText(i == 0 ? "30%" : i == 1 ? "60%" : "100%");
    }

    private void showOrHideSelectedMusic(boolean show) {
        // true only when showing with a chosen song; a song without a name shows an empty label.
        selectedMusic = show && song != null;
        if (selectedMusic) {
            tvMusicName.setText(TextUtils.isEmpty(song.songName) ? "" : song.songName);
        } else {
            tvMusicName.setText(R.string.select_music);
        }
        con_music_select.setVisibility(selectedMusic ? View.GONE : View.VISIBLE);
        ivMusicDel.setVisibility(selectedMusic ? View.VISIBLE : View.GONE);
    }

    void zhongliBtnClick(View v) {
        // Manual sticks ↔ gravity: the phone's tilt drives the right stick while gravity is on.
        if (followPalm || detectMode != 0 || followGps) {
            ToastUtils.show(R.string.isfollow);
            return;
        }
        // Refused while any follow mode steers. The toggle flips the button, the tilt view's flag
        // and the manual view's motion mode together.
        isManual = !isManual;
        manualBtn.setSelected(!isManual);
        motionView.setGrayFlagr(!isManual);
        manualView.setMotionMode(!isManual);
        if (isManual) {
            // Back to manual: the sensor stops, and the sticks and drawn stick return to centre,
            // so no tilt is left in the channels.
            motionView.finishSensor();
            manualView.setRightRudderPoint(new Point(128, 128));
            centreSticks();
        } else {
            // Gravity: the sensor callback is set up and the rocker sender started, since tilt
            // values only reach the board through it.
            motionViewInit();
            startFollowSend();
        }
    }

    public void motionViewInit() {
        // Each call starts the sensor and replaces the callback.
        motionView.startSensor();
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                if (131077 == msg.what && !isManual) {
                    Bundle bundle = msg.getData();
                    // Channel2 is inverted, as on the HD screen; the drawn stick shows the raw tilt.
                    int channel1 = bundle.getByte("Channel1") & 0xFF;
                    int channel2 = 255 - (bundle.getByte("Channel2") & 0xFF);
                    // Speed 0, 1, 2 pick 3.0, 5.0 or 9.0 as the second argument. Example: a
                    // Channel2 byte of 64 is sent as 191 and drawn back at y 64.
                    protocolGps.setChannel1(channel1, speed == 2 ? 9.0 : speed == 1 ? 5.0 : 3.0);
                    protocolGps.setChannel2(channel2, speed == 2 ? 9.0 : speed == 1 ? 5.0 : 3.0);
                    manualView.setRightRudderPoint(new Point(channel1, 255 - channel2));
                }
            }

            @Override
            public void onReset(Message msg) {
                centreSticks();
            }
        });
    }

    private void initPopupWindow() {
        View contentView2 = LayoutInflater.from(this).inflate(R.layout.view_choose_photo, null);
        mPopWindowPhoto = new PopupWindow(contentView2);
        mPopWindowPhoto.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindowPhoto.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置popWindow的显示和消失动画
        mPopWindowPhoto.setAnimationStyle(R.style.popwin_anim_style);
        RadioGroup pictureGroup = (RadioGroup) contentView2.findViewById(R.id.radiogroup_picture);
        // 720P is checked before the listener is attached, so startup plays no sound and keeps
        // 1280x720.
        pictureGroup.check(R.id.save_720P);
        con_takeparam.setText("720P\n JPEG");
        pictureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(HDGPSManualCtrlActivity.this).play(3);
                // Each choice sets the save size and the button label; unknown ids change nothing.
                if (checkedId == R.id.save_720P) {
                    pictureWidth = 1280;
                    pictureHeight = 720;
                    con_takeparam.setText("720P\n JPEG");
                } else if (checkedId == R.id.save_1080P) {
                    pictureWidth = 1920;
                    pictureHeight = 1080;
                    con_takeparam.setText("1080P\n JPEG");
                } else if (checkedId == R.id.save_2k) {
                    pictureWidth = 2560;
                    pictureHeight = 1440;
                    con_takeparam.setText("2 K\n JPEG");
                } else if (checkedId == R.id.save_4k) {
                    pictureWidth = 4096;
                    pictureHeight = 2160;
                    con_takeparam.setText("4 K\n JPEG");
                }
            }
        });
    }

    void stop(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        // Refused offline, after the click sound. The confirmation uses the red panel; only OK
        // sends the stop command and swaps the land button back to takeoff.
        if (!online) {
            return;
        }
        SureDialog sureDialog = new SureDialog(this, new DeleteDialog.DeleteDialogListener() {
            @Override
            public void on_delete_dialog_listener(boolean selectedPicsNull, boolean selectedVideosNull, boolean isDelete, int type) {
                if (isDelete) {
                    ToastUtils.show("紧急停止");
                    protocolGps.setGpsStop();
                    sendGpsCmd(1000);
                    canLand = false;
                    con_takeoff.setVisibility(View.VISIBLE);
                    con_land.setVisibility(View.GONE);
                }
            }
        }, 0);
        sureDialog.setBackground(true);
        sureDialog.show();
    }

    void back(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        // A running recording is stopped first, and the screen closes 1000 ms later.
        if (isRecordPrepared) {
            takeVideo(null);
            mHandler.sendEmptyMessageDelayed(11, 1000);
            return;
        }
        // The waiting text is shown while a finished recording is being saved, so leaving is
        // refused then.
        if (waitting.getVisibility() == View.VISIBLE) {
            ToastUtils.show(R.string.wait_process);
            return;
        }
        finish();
    }

    void takeoff(View view) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            canLand = true;
            protocolGps.setGpsTakeoff();
            // The takeoff command is held for 60 * 15 = 900 ms; the land button replaces takeoff
            // at once, without waiting for the board.
            sendGpsCmd(60 * 15);
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
        }
    }

    void land(View view) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // Land mirrors takeoff: the same 900 ms hold, and the buttons swapped back.
            canLand = false;
            protocolGps.setGpsLand();
            sendGpsCmd(60 * 15);
            con_takeoff.setVisibility(View.VISIBLE);
            con_land.setVisibility(View.GONE);
        }
    }

    void calibration(View view) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // The pressed image is restored by holdRunnable when the 940 ms hold ends.
            calibration.setImageResource(R.drawable.calibra_nomall_pre);
            protocolGps.calibrateAccelerometer();
            sendGpsCmd(940);
        }
    }

    void roll(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // ProtocolOfGPS has no roll command; the flag packet goes to the same board.
            protocol1.roll();
            if (clientGPS != null) {
                clientGPS.setData(protocol1.packaging());
            }
            // Held by hand, as sendGpsCmd would send ProtocolOfGPS's head frame instead.
            cmdHeld = true;
            workHandler.removeCallbacks(holdRunnable);
            workHandler.postDelayed(holdRunnable, 1000);
        }
    }

    void retrun(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // Sends protocol1's flag packet rather than ProtocolOfGPS's return-home head frame,
            // held for 1000 ms.
            protocol1.rth();
            if (clientGPS != null) {
                clientGPS.setData(protocol1.packaging());
            }
            // holdRunnable does not reset this image; it stays on the return image.
            con_return.setImageResource(R.mipmap.btn_return_home);
            cmdHeld = true;
            workHandler.removeCallbacks(holdRunnable);
            workHandler.postDelayed(holdRunnable, 1000);
        }
    }

    void rockercon(View view) {
        // Refused while a track is drawn. Opening the overlay starts rcRunnable 1500 ms later;
        // closing goes through rokerOff.
        if (drawline) {
            ToastUtils.show(R.string.lineMode);
            return;
        }
        SoundPoolUtil.getInstance(this).play(3);
        isRoker = manualView.getVisibility() != View.VISIBLE;
        if (isRoker) {
            workHandler.removeCallbacks(rcRunnable);
            workHandler.postDelayed(rcRunnable, 1500);
            rokerOn();
        } else {
            rokerOff();
        }
    }

    public void rokerOn() {
        // Showing the overlay also shows the stop button; it does not start the sender, which its
        // callers do.
        manualView.setVisibility(View.VISIBLE);
        con_rockercon.setImageResource(R.drawable.btn_rockeron);
        con_stop.setVisibility(View.VISIBLE);
    }

    public void rokerOff() {
        // The sender stops first, then one centred rocker frame is handed to the client, so the
        // last sticks it holds are at centre.
        workHandler.removeCallbacks(rcRunnable);
        centreSticks();
        if (clientGPS != null) {
            clientGPS.setRockerData(protocolGps.packagingRocker());
        }
        manualView.setVisibility(View.GONE);
        // The trims and their row are hidden along with the overlay.
        trim3.setVisibility(View.INVISIBLE);
        trim4.setVisibility(View.INVISIBLE);
        ll_trim.setVisibility(View.INVISIBLE);
        con_rockercon.setImageResource(R.drawable.btn_rockeroff);
        con_stop.setVisibility(View.INVISIBLE);
    }

    void drawline(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        drawline = !drawline;
        // Drawing a track needs the joystick overlay, so it is forced on first.
        if (drawline) {
            if (!isRoker) {
                isRoker = true;
                rokerOn();
            }
            workHandler.removeCallbacks(rcRunnable);
            // The sender starts 50 ms later, sooner than the 1500 ms rockercon uses.
            workHandler.postDelayed(rcRunnable, 50);
            manualView.setDrawLineEnable(true);
            con_drawline.setImageResource(R.drawable.bg_trail_pre);
            manualView.setPosi();
        } else {
            manualView.setDrawLineEnable(false);
            con_drawline.setImageResource(R.drawable.bg_trail);
            // Ending a track centres the sticks but leaves the overlay and sender on.
            centreSticks();
        }
    }

    void chooseMode(View v) {
        // The face button starts and stops face follow, as onClick's face case does.
        if (v != null) {
            onClick(v);
            return;
        }
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // Refused offline or with picture-in-picture on; palm follow is switched off first,
            // since it excludes face and body follow.
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
                return;
            }
            if (followPalm) {
                setPalmFollow(null);
            }
            // detectMode 1 goes with followFaceMode, and 2 otherwise.
            if (followFaceMode) {//打开体感
                detectMode = 1;
                con_face.setImageResource(R.drawable.bg_face_pre);
                con_body.setImageResource(R.drawable.bg_body);
            } else {
                detectMode = 2;
                con_face.setImageResource(R.drawable.bg_face);
                con_body.setImageResource(R.drawable.bg_body_pre);
            }
            // Tells openCVJni which model to run, the same 1 or 2 as detectMode.
            openCVJni.SetModel(detectMode);
            face_followgps.setSelected(followFaceMode);
            body_followgps.setSelected(!followFaceMode);
            startFollowSend();
        }
    }

    private void stopDetection() {
        // Detection stops with both buttons cleared and the sticks centred; the rocker sender
        // keeps running.
        detectMode = 0;
        openCVJni.SetModel(0);
        con_face.setImageResource(R.drawable.bg_face);
        con_body.setImageResource(R.drawable.bg_body);
        face_followgps.setSelected(false);
        body_followgps.setSelected(false);
        centreSticks();
    }

    // The follow steering rides on the stick frames, so the rocker sender must run.
    private void startFollowSend() {
        workHandler.removeCallbacks(rcRunnable);
        workHandler.post(rcRunnable);
    }

    private void detectFaceBody(Bitmap frame) {
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] gray = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            // Integer luma with weights 77, 150 and 29 summing to 256, so >> 8 divides by 256:
            // white stays 255 and pure red gives 76.
            gray[i] = (byte) ((((c >> 16) & 0xFF) * 77 + ((c >> 8) & 0xFF) * 150 + (c & 0xFF) * 29) >> 8);
        }
        if (mMatGray == null) {
            mMatGray = new Mat();
        }
        // The Mat is filled from the gray bytes through its native pointer and reused for each
        // frame.
        MatUtil.getMat(gray, w, h, mMatGray.nativeObj);
        String data = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
        if (data == null || data.isEmpty()) return;
        // Records "x:y:w:h:color" split by "---"; the tracked target is the "G" one, or the first.
        String[] records = data.split("---");
        String target = records[0];
        for (String record : records) {
            // The last record ending in ":G" wins; with none, the first record is tracked.
            if (record.endsWith(":G")) target = record;
        }
        String[] r = target.split(":");
        // Each record must carry integer x, y, w and h in its first four fields.
        int x = Integer.parseInt(r[0]), y = Integer.parseInt(r[1]);
        sendFollowData(new Rect(x, y, x + Integer.parseInt(r[2]), y + Integer.parseInt(r[3])), w);
    }

    private void detectHand(Bitmap frame) {
        if (mGesture == null) {
            // The gesture library is loaded and initialised on the first hand frame only.
            mGesture = ZHThinkjoyGesture.getInstance(getApplicationContext());
            mGesture.init();
        }
        mGestureInfos.clear();
        mGesture.gestureDetect(frame, mGestureInfos);
        if (mGestureInfos.isEmpty()) return;
        final GestureInfo info = mGestureInfos.get(0);
        // Built from the two corner points of the gesture's rectangle.
        Rect rect = new Rect(info.gestureRectangle[0].x, info.gestureRectangle[0].y, info.gestureRectangle[1].x, info.gestureRectangle[1].y);
        if (followPalm) {
            // Follow steers only on type 0x01; other gestures leave the channels as they were.
            if (info.type == 0x01) sendFollowData(rect, frame.getWidth());
            return;
        }
        // Palm-video mode: a V sign (0x03) seen five frames running counts down to a photo, a
        // held palm (0x01) to a recording; nothing is seen during the countdown.
        gestureCount = info.type == gestureType ? gestureCount + 1 : 0;
        gestureType = info.type;
        if (counting || gestureCount <= 3 || (info.type != 0x01 && info.type != 0x03)) return;
        counting = true;
        // During a countdown the lines above still update the count, so a gesture held through it
        // can start the next countdown on its first frame afterwards.
        gestureCount = 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A 3050 ms countdown ticking every 1000 ms on tv_time; onFinish takes the photo
                // or toggles recording, then allows the next gesture.
                new MyCountTimer(getApplicationContext(), 3050, 1000, tv_time, "", info.type == 0x03) {
                    @Override
                    public void onFinish() {
                        tv_time.setVisibility(View.INVISIBLE);
                        if (info.type == 0x03) {
                            takePhoto(null);
                        } else {
                            takeVideo(null);
                        }
                        counting = false;
                    }
                }.start();
            }
        });
    }

    // A panorama shot: the eighth is joined with the seven before it and saved as a QJ_ photo.
    private void savePanoShot(final Bitmap shot) {
        // Shots 1 to 7 are handed to the stitcher; the eighth ends the loop and is joined with
        // them.
        if (++panoN < 8) {
            opencvStitcher.setImage(shot);
            return;
        }
        mHandler.removeMessages(35);
        // The turn stops before stitching begins.
        protocolGps.setChannel4((byte) -128);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Joined on a new thread, off the frame callback; result 0 is success, and any
                // other value is shown after the failure text.
                int result = opencvStitcher.finishStitcher(shot, AppUtils.getCameraPath() + File.separator + AppUtils.getQJPhotoName());
                OpencvStitcher.stitchImageRelease();
                // The flags reset only after stitching, so the panorama button stays refused until
                // then.
                isPanorama = false;
                panoN = 0;
                ToastUtils.show(result == 0 ? getString(R.string.take_photo_success) : getString(R.string.take_photo_failed) + result);
            }
        }).start();
    }

    // Yaw turns toward the target outside a dead band around the centre; the pitch channel moves
    // toward or away from it while its box is narrower or wider than a quarter of the frame.
    private void sendFollowData(Rect rect, int frameWidth) {
        // Example with a 1280 px frame: band 45, bodyWidth 320. A box centred at x 900 is 260 off
        // centre, so yaw is 256 * 900 / 1280 = 180; a 200 px wide box gives pitch 128 + 128 * 120
        // / 320 = 176, a 400 px one 128 - 32 = 96.
        int centre = rect.centerX(), band = frameWidth / 28, bodyWidth = frameWidth / 4;
        int yaw = Math.abs(centre - frameWidth / 2) > band ? 256 * centre / frameWidth : 128;
        int pitch = 128;
        // Between 310 and 332 px wide at 1280, pitch stays 128; the results are clamped to
        // 30..236.
        if (rect.width() < bodyWidth - 10) {
            pitch = Math.min(236, 128 + 128 * (bodyWidth - rect.width()) / bodyWidth);
        } else if (rect.width() > bodyWidth + 12) {
            pitch = Math.max(30, 128 - 128 * (rect.width() - bodyWidth) / bodyWidth);
        }
        // Yaw goes on channel 4 and the approach on channel 2, with factors 6.0 and 7.0.
        protocolGps.setChannel4(yaw, 6.0);
        protocolGps.setChannel2(pitch, 7.0);
    }

    private void setGpsFollow() {
        // Refused offline. Any pending tick is removed first; without a phone fix the toggle is
        // undone and a toast asks for GPS.
        if (!online) return;
        followGps = !followGps;
        workHandler.removeCallbacks(followGpsRunnable);
        if (followGps && getPhoneLocation() == null) {
            followGps = false;
            ToastUtils.show(R.string.request_gps);
        }
        if (followGps) {
            workHandler.post(followGpsRunnable);
        } else {
            // Turning off puts the plain info request back as the head frame.
            protocolGps.initGpsInfo();
            sendGpsCmd();
        }
        gps_follow.setSelected(followGps);
    }

    private Location getPhoneLocation() {
        LocationManager lm = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Returns the last fix of the GPS provider, null when there is none; it does not wait for
        // a new one.
        return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    void openPalmVideo(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // Palm video and palm follow exclude each other.
            palmVideo = !palmVideo;
            // Toggling palm video always ends palm follow, but leaves the sticks as they are.
            followPalm = false;
            palm_follow.setImageResource(R.drawable.bg_palm);
            open_palmVideo.setImageResource(palmVideo ? R.drawable.bg_palm1_press : R.drawable.bg_palm1);
        }
    }

    void setPalmFollow(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // Refused offline or while a track is drawn. Palm video is switched off; turning palm
            // follow on starts the rocker sender, turning it off centres the sticks.
            if (drawline) {
                ToastUtils.show(R.string.huaxian);
                return;
            }
            palmVideo = false;
            open_palmVideo.setImageResource(R.drawable.bg_palm1);
            followPalm = !followPalm;
            palm_follow.setImageResource(followPalm ? R.drawable.bg_palm_pre : R.drawable.bg_palm);
            palm_followgps.setSelected(followPalm);
            if (followPalm) {
                startFollowSend();
            } else {
                centreSticks();
            }
        }
    }

    private void returnCtrl() {
        // Ends palm follow and any recording.
        if (followPalm) {
            setPalmFollow(null);
        }
        if (isRecording || isRecordPrepared) {
            stopLocalRecording();// 停止录像
        }
    }

    void setMenu(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        menuShow = !menuShow;
        // The toolbar's other buttons hide and show; the menu button in it stays to bring them back.
        for (int i = 0; i < toolbar_function_t.getChildCount(); i++) {
            toolbar_function_t.getChildAt(i).setVisibility(menuShow || toolbar_function_t.getChildAt(i) == con_menu ? View.VISIBLE : View.GONE);
        }
    }

    void switchCamera(View v) {
        SoundPoolUtil.getInstance(this).play(3);
        // Refused offline or on a second tap within 1000 ms.
        if (online && !AppUtils.isFastDoubleClick(1000)) {
            // The stream is closed and opened again on the other camera.
            closeRTS();
            isFrontCamera = !isFrontCamera;
            // Camera type 1 is the front camera and 2 the rear, as getVideoRate also reads them;
            // 26 reopens the stream 250 ms later.
            mApplication.getDeviceSettingInfo().setCameraType(isFrontCamera ? 1 : 2);
            mHandler.sendEmptyMessageDelayed(26, 250);
        }
    }

    void openFix(View view) {
        if (AppUtils.isFastDoubleClick(800)) {
            return;
        }
        SoundPoolUtil.getInstance(this).play(3);
        //画中画
        closeRTS();
        // Each toggle closes the stream and reopens it 100 ms later on the front camera; openRTS
        // then asks for the fixed stream when chooseFix is on.
        chooseFix = !chooseFix;
        isFrontCamera = true;
        mApplication.getDeviceSettingInfo().setCameraType(1);
        change_fix.setVisibility(chooseFix ? View.VISIBLE : View.GONE);
        mHandler.sendEmptyMessageDelayed(26, 100);
    }

    void changeFix(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        // Only while picture-in-picture is on: each tap swaps the cameras in the fixed stream.
        if (isFix) {
            isFrontCamera = !isFrontCamera;
            // Sent at 1280x720 whatever the stream's resolution.
            putFixStream("CHG_FIX_RT_STREAM", 1280, 720);
            mApplication.getDeviceSettingInfo().setCameraType(isFrontCamera ? 1 : 2);
        }
    }

    void takePV(View view) {
        // One shutter button: it records when isTakeVideo is set, otherwise it takes a photo.
        if (isTakeVideo) {
            takeVideo(view);
        } else {
            takePhoto(view);
        }
    }

    void takeVideo(View view) {
        if (!online) {
            return;
        }
        SoundPoolUtil.getInstance(this).play(1);
        if (AppUtils.isFastDoubleClick(1500)) {
            return;
        }
        // The sound plays before the 1500 ms double-tap check; the toggle itself runs in message
        // 2560 on the UI thread, and removing a pending one keeps a single toggle per burst.
        mHandler.removeMessages(2560);
        mHandler.sendEmptyMessage(2560);
    }

    void takePhoto(View view) {
        if (!online) {
            return;
        }
        if (AppUtils.isFastDoubleClick(1500)) {
            return;
        }
        // Unlike takeVideo, the sound plays only after the double-tap check passes.
        SoundPoolUtil.getInstance(this).play(2);
        // Refused while recording, since the capture below replaces the render view's record
        // callback that the recording uses.
        if (isRecording) {
            ToastUtils.show("Recording");
            return;
        }
        ToastUtils.show("Taking...");
        // Size, callback and take are called in this order, so the capture uses the current view
        // and encode size.
        mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight);
        mStreamView1.setRecordCallback(new VideoTextureRenderer.RecordingCallback() {
            @Override
            public void onBuffer(final IntBuffer buffer) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String name = AppUtils.getLocalPhotoName();
                        String outPath = AppUtils.getCameraPath() + File.separator + name;
                        // The buffer holds view-size ARGB pixels; it is rewound because
                        // copyPixelsFromBuffer reads from its position.
                        Bitmap read = Bitmap.createBitmap(mStreamView1.getWidth(), mStreamView1.getHeight(), Bitmap.Config.ARGB_8888);
                        buffer.rewind();
                        read.copyPixelsFromBuffer(buffer);
                        // Saved at the size chosen in the photo-size popup.
                        Bitmap bimp = Bitmap.createScaledBitmap(read, pictureWidth, pictureHeight, true);
                        // A 256x144 copy becomes the thumbnail kept in bmp until thumRunnable
                        // recycles it two seconds after showing.
                        bmp = Bitmap.createScaledBitmap(bimp, 256, 144, true);
                        final boolean result = AppUtils.bitmapToFile(getApplicationContext(), bimp, outPath, name, 90);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                gesture_thum.setVisibility(View.VISIBLE);
                                gesture_thum.setImageBitmap(bmp);
                                mHandler.removeCallbacks(thumRunnable);
                                mHandler.postDelayed(thumRunnable, 2000);
                                ToastUtils.show(result ? R.string.take_photo_success : R.string.take_photo_failed);
                            }
                        });
                        // The full-size bitmap is recycled only after a successful save.
                        if (result && !bimp.isRecycled()) {
                            bimp.recycle();
                        }
                        // notifyUpdate is called for the path whatever the save result.
                        FileUtil.notifyUpdate(HDGPSManualCtrlActivity.this, new File(outPath), "image/jpeg");
                    }
                }).start();
            }

            @Override
            public void onError(String value) {
                // Only errors containing "failed" are shown; they also hide the waiting text.
                if (value.contains("failed")) {
                    ToastUtils.show(mApplication.getString(R.string.recordtip));
                    waitting.setVisibility(View.GONE);
                }
            }
        }, true);
        mStreamView1.take();
    }

    private void initRecord() {
        // A fresh encoder per recording, at the encode size, the selected camera's frame rate and
        // a bitrate of 8500000.
        int videoRate = getVideoRate(isFrontCamera ? 1 : 2);
        avcCodec = new AvcEncoder(videoWidth, videoHeight, videoRate, 8500000);
        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] keyframe) {
            }

            @Override
            public void onRate() {
            }

            @Override
            public void onSuccess(String outputPath) {
                // An MV recording is remade with the song under it (REC_) before it is final.
                if (selectedMusic) {
                    oldVideoUrl = outputPath;
                    // The merged file goes beside the recording as REC_ plus the current
                    // milliseconds; its result returns through this activity's onSuccess or
                    // onFailure.
                    VideoManager.getInstance(getApplicationContext(), HDGPSManualCtrlActivity.this).mergeLocationVideo(song, outputPath,
                            new File(outputPath).getParent() + File.separator + "REC_" + System.currentTimeMillis() + ".mp4", false);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.savesuccess);
                    }
                });
                // Without music, the waiting text shown by stopLocalRecording is hidden here and
                // the file is announced as video/mp4.
                mHandler.sendEmptyMessage(17);
                FileUtil.notifyUpdate(HDGPSManualCtrlActivity.this, new File(outputPath), "video/mp4");
            }

            @Override
            public void onFailed() {
                ToastUtils.show(R.string.error);
            }
        });
    }

    private void startLocalRecording() {
        // isRecordPrepared is set before the encoder and renderer start, so a second 2560 toggle
        // stops rather than starts again.
        isRecordPrepared = true;
        initRecord();
        isRecording = true;
        // The renderer reports its errors to RecordingCallbackListener and hands each frame to
        // AvcMatListener, which queues it for the encoder.
        mStreamView1.setRecordCallback(new RecordingCallbackListener(this), false);
        mStreamView1.setVideoSize(mStreamView1.getWidth(), mStreamView1.getHeight(), videoWidth, videoHeight);
        mStreamView1.startRecord(new AvcMatListener(this));
        // When the encoder thread fails to start, the flags and renderer are unwound and no
        // recording UI is shown.
        if (!avcCodec.StartThread()) {
            isRecordPrepared = false;
            ToastUtils.show(mApplication.getString(R.string.recordtip));
            mStreamView1.endRecord();
            isRecording = false;
            return;
        }
        showVideoUI();
    }

    private void stopLocalRecording() {
        // Only a prepared recording ends the renderer and shows the waiting text, which stays
        // until message 17 after the save; the recording UI is hidden either way.
        if (isRecordPrepared) {
            isRecording = false;
            mStreamView1.endRecord();
            waitting.setVisibility(View.VISIBLE);
        }
        hideVideoUI();
        isRecordPrepared = false;
    }

    private void showVideoUI() {
        secondCount = 0;
        rl_rec_time.setVisibility(View.VISIBLE);
        // The clock and blinking indicator start with the recording, and a chosen song is played
        // from its path alongside.
        mHandler.post(recFlagThread);
        mHandler.post(recTimeThread);
        if (selectedMusic) {
            MusicControlUtils.getInstance().cmd_start(this, song.path);
        }
    }

    private void hideVideoUI() {
        rl_rec_time.setVisibility(View.GONE);
        mHandler.removeCallbacks(recFlagThread);
        mHandler.removeCallbacks(recTimeThread);
        secondCount = 0;
        // The song stops with the recording.
        if (selectedMusic) {
            MusicControlUtils.getInstance().cmd_stop(this);
        }
    }

    // The song merge: the remade clip replaces the recording.
    @Override
    public void onSuccess(String composeUrl, String outputUrl) {
        mHandler.sendEmptyMessage(17);
        // The raw recording is deleted only when the merged file exists; otherwise it is kept.
        if (composeUrl != null && new File(composeUrl).isFile()) {
            FileUtil.deleteFileWithPath(oldVideoUrl);
            FileUtil.notifyUpdate(this, new File(composeUrl), "video/mp4");
        }
    }

    @Override
    public void onFailure() {
        // A failed merge only hides the waiting text; the raw recording stays.
        mHandler.sendEmptyMessage(17);
    }

    @Override
    public void onProgress() {
    }

    /*视频流*/
    private boolean isPlaying() {
        // Playing means a stream object exists and is receiving.
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    private int getVideoRate(int type) {
        // Type 2 reads the rear rate; any other type, 1 included, reads the front rate.
        if (type == 2) {
            return mApplication.getDeviceSettingInfo().getRearRate();
        }
        return mApplication.getDeviceSettingInfo().getFrontRate();
    }

    private int getRtsFormat() {
        // Falls back to format 1 when no device description is known.
        return mApplication.getDeviceDesc() == null ? 1 : mApplication.getDeviceDesc().getVideoType();
    }

    private void openRTS() {
        // Skipped offline, without a device connection, or while a stream is already received.
        if (!online || !ClientManager.getClient().isConnected() || isPlaying()) {
            return;
        }
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        // The resolution comes from the stored level and replaces the previous stream size.
        int[] resolution = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        dataWidth = resolution[0];
        dataHeight = resolution[1];
        int netMode = mApplication.getDeviceDesc().getNetMode();
        // In UDP mode the local receiver is created before the open command is sent.
        if (netMode == 0) {
            createStream(netMode, 2229);
        }
        if (chooseFix) {
            // isFix is set as soon as the fixed stream is requested; a normal open clears it only
            // on reply code 1.
            putFixStream("OPEN_FIX_RT_STREAM", resolution[0], resolution[1]);
            isFix = true;
        } else {
            // Playback starts only from onNotifyListener's open topics, not here.
            ClientManager.getClient().tryToOpenRTStream(cameraType, getRtsFormat(), resolution[0], resolution[1], getVideoRate(cameraType), new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code == 1) {
                        isFix = false;
                    }
                }
            });
        }
    }

    private void putFixStream(String topic, int w, int h) {
        // A PUT carrying format, size, the front frame rate and the front sample rate, whichever
        // camera is chosen.
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic(topic);
        settingCmd.setOperation("PUT");
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("format", String.valueOf(getRtsFormat()));
        params.put("w", String.valueOf(w));
        params.put("h", String.valueOf(h));
        params.put("fps", String.valueOf(getVideoRate(1)));
        params.put("rate", String.valueOf(mApplication.getDeviceSettingInfo().getFrontSampleRate()));
        settingCmd.setParams(params);
        // Sent with the shared reply handler, whose replies are ignored.
        ClientManager.getClient().tryToPut(settingCmd, sendResponse);
    }

    private void createStream(int netMode, int port) {
        // The stream object is made once and keeps the mode it was made with; later calls with
        // another mode reuse it.
        if (mRealtimeStream == null) {
            mRealtimeStream = new RealtimeStream(netMode);
            mRealtimeStream.registerStreamListener(realtimeListener);
        }
        // A receiver is created only while none runs; mode 0 also needs the device address.
        if (!mRealtimeStream.isReceiving()) {
            if (netMode == 0) {
                mRealtimeStream.create(port, ClientManager.getClient().getAddress());
            } else {
                mRealtimeStream.create(port);
            }
        }
        // Timeout, device timestamps and ports are applied on every call.
        mRealtimeStream.setSoTimeout(5000);
        mRealtimeStream.useDeviceTimestamp(true);
        mRealtimeStream.configure(vPort, aPort);
    }

    private void initPlayer1(String url) {
        if (mStreamView1 == null) {
            return;
        }
        // Loads the player libraries once per process; the view is then made visible and started
        // in realtime mode on the given URL.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mStreamView1.setVisibility(View.VISIBLE);
        mStreamView1.setRealtime(true);
        mStreamView1.setVideoURI(Uri.parse(url));
        mStreamView1.start();
    }

    private void closeRTS() {
        // A recording is ended first, as its frames come from this view.
        if (isRecordPrepared) {
            stopLocalRecording();
        }
        if (mStreamView1 != null) {
            // The player is stopped and released even when nothing was playing.
            mStreamView1.stopPlayback();
            mStreamView1.release(true);
        }
        // The device is told to close only while frames arrive; the fixed stream closes by PUT
        // with status 1, the normal one through the client.
        if (isPlaying()) {
            if (isFix) {
                SettingCmd settingCmd = new SettingCmd();
                settingCmd.setTopic("CLOSE_FIX_RT_STREAM");
                settingCmd.setOperation("PUT");
                settingCmd.setParams("status", "1");
                ClientManager.getClient().tryToPut(settingCmd, sendResponse);
                isFix = false;
            } else {
                ClientManager.getClient().tryToCloseRTStream(mApplication.getDeviceSettingInfo().getCameraType(), sendResponse);
            }
        }
        if (mRealtimeStream != null) {
            // The receiver is closed but the object kept, so createStream can reuse it.
            mRealtimeStream.close();
        }
    }
}
