package com.lanvifen.rxdrone;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import com.Util.SoundPoolUtil;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.ZoomImageThread;
import com.lanvifen.widget.AvcDecoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.MicroTrimView;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.kyleduo.switchbutton.SwitchButton;
import com.task.MediaTask;
import com.task.VideoCapture;
import com.daldanex.utils.VideoManager;

/**
 * Manual control screen that opens and closes the device's live stream and switches between photo
 * and video capture.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    private int mCameraType;           // 相机类型
    private HandlerThread sendThread;
    public static MainApplication mApplication;
    @Bind(R.id.hd_con_vga)
    ImageButton switchCamera;
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    @Bind(R.id.con_takeparam)
    TextView con_takeparam;
    @Bind(R.id.con_takeparam1)
    TextView con_takeparam1;
    @Bind(R.id.con_takevparam)
    TextView con_takevparam;
    @Bind(R.id.con_takevparam1)
    TextView con_takevparam1;
    @Bind(R.id.con_rockercon)
    ImageButton con_rockercon;
    @Bind(R.id.con_fix)
    ImageButton con_fix;
    @Bind(R.id.con_palm)
    ImageButton open_palmVideo;//开启手势
    @Bind(R.id.con_palm_follow)
    ImageButton palm_follow;//开启手势跟随
    SwitchButton take_switch;//拍照录像按键
    SwitchButton take_switch2;
    @Bind(R.id.trim_1)
    MicroTrimView trim1;
    @Bind(R.id.trim_2)
    MicroTrimView trim2;
    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.view_bottom)
    View view_bottom;//下拉更多页面
    public IjkVideoView mStreamView;//摄像头界面

    private PopupWindow mPopWindowPhoto;//拍照参数
    private boolean isProjection;

    private int pictureWidth;             // 图片宽度
    private int pictureHeight;            // 图片高度
    private int dataWidth;
    private int dataHeight;
    private float mWidthRatio, mHeightRatio;
    private boolean isRecordPrepared;
    boolean isRegistered;
    private boolean mDetectionHand;//是否开启手势跟随模式
    private boolean decodecRunning;
    boolean first_init;

    private final OnNotifyListener onNotifyListener;

    private final BroadcastReceiver mReceiver;
    boolean rtsSuccess;
    private final Handler mHandler;
    //裁剪
    private boolean isNeedZoomImg;
    private boolean udpMode;// RTS模式 (true, UDP)(false,TCP)
    private boolean isFix;//是否开启快速传速
    private boolean isRoker;//开启的摇杆
    private boolean chooseFix;//是否支持快速传速

    private Handler holdHandler;
    private Handler rcHandler;
    private Handler sendHandler;
    private int i;
    private boolean isSentOpenRtsCmd;
    /**
     * Video and audio ports passed to the stream on each createStream call.
     */
    int[] vPort;
    int[] aPort;
    boolean b_createSeocket;
    private SendResponse sendResponse;
    private boolean online;
    private Handler hRecTime;
    private Handler hRecFlag;
    private ZoomImageThread mZoomImageThread;
    private AvcDecoder mAvcDecoder;
    /**
     * Created once in createStream and kept across closes; isPlaying reads its receiving state.
     */
    private RealtimeStream mRealtimeStream;
    private VideoCapture mVideoCapture;
    private MediaTask photoTask;
    private OnRealTimeListener realtimePlayerListener;
    private boolean isOnPause;
    private boolean followPalm;
    private boolean isVga;
    private boolean menuShow;
    private boolean flyMode;
    private boolean isTakeVideo;

    private void initSwitch() {
        take_switch = (SwitchButton) findViewById(R.id.take_switch);
        take_switch2 = (SwitchButton) findViewById(R.id.take_switch2);
        // Both switches start unchecked (photo mode) before the listener is attached, so this
        // setup neither plays the sound nor stops a recording.
        take_switch.setChecked(false);
        take_switch2.setChecked(false);
        // Both switches share one listener: checked means video mode, unchecked means photo mode
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A running local recording is stopped before the mode changes, so it never spans
                // a photo/video switch.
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
                    // mPopWindowPhoto must already exist here; the photo parameter popup is closed
                    // when video mode is entered.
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
                isTakeVideo = isChecked;
                SoundPoolUtil.getInstance(HDManualCtrlActivity.this).play(3);
            }
        };
        take_switch.setOnCheckedChangeListener(changeListener);
        take_switch2.setOnCheckedChangeListener(changeListener);
    }

    private void visibleView(boolean b) {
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
        // Runs whatever b is: when WIFI_Name is 1, con_fix is always hidden.
        if (MainApplication.WIFI_Name == 1) {
            con_fix.setVisibility(View.GONE);
        }
    }

    private void init(boolean s) {
        // Requests go out only when online and not paused; onResume passes the current online
        // flag.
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

    private void updateModeUI(int cameraType) {
        // playbackMode records the last camera type passed in, so it also changes when 258 closes
        // the stream.
        if (playbackMode != cameraType) {
            playbackMode = cameraType;
        }
        switch (cameraType) {
            case 257://前相机
                Dbug.d("updateModeUI", "updateModeUI" + mStreamView);
                Dbug.i("HDManualCtrlActivityTAG", "openrts" + isPlaying());
                syncRearCamera();
                checkFixRTS();
                // Posted 100 ms later, after the fixed-stream status query has been sent.
                mHandler.sendEmptyMessageDelayed(26, 100);
                if (!isPlaying() && !isProjection) {
                    Dbug.e("HDManualCtrlActivityTAG", "openrts===");
                }
                break;
            case 258:
                // Camera type 258 closes the stream only if it is receiving, then hides the video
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

    private int playbackMode;

    public void connectDevice(String ip) {

        // No-op while already connected, and also when mApplication is null; a null or empty ip
        // uses the service command without an address.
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
        registerBroadcast();
        Dbug.i("HDManualCtrlActivityTAG", "openrts" + isPlaying());
    }

    private void registerBroadcast() {
        // onStart calls this on every start; the flag keeps the receiver from being registered
        // twice.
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
        // A null stream counts as not playing.
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notify listener is registered again on every resume.
        ClientManager.getClient().registerNotifyListener(onNotifyListener);
        init(online);
        isSentOpenRtsCmd = true;
        // In fly mode decoding stops and both palm buttons return to their off images on every
        // resume.
        if (flyMode) {
            decodecRunning = false;
            mAvcDecoder.stopDecode();
            mDetectionHand = false;
            open_palmVideo.setImageResource(R.drawable.bg_palm1);
            palm_follow.setImageResource(R.drawable.bg_palm);
        }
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
            // Both handlers post to sendThread's looper, so sendThread must be started before the
            // first onResume; they are built once and reused on later resumes.
            holdHandler = new Handler(sendThread.getLooper(), null);
        }
        if (sendHandler == null) {
            sendHandler = new Handler(sendThread.getLooper(), null);
        }
        if (isOnPause) {
            isOnPause = false;
        }
        // A new photo task is started when none exists or the previous one was interrupted.
        if (photoTask == null || photoTask.isInterrupted()) {
            photoTask = new MediaTask(this, "photo_task");
            photoTask.setUIHandler(mHandler);
            photoTask.start();
        }
        // initComm always ends with updateModeUI(257), so each resume reruns the front camera
        // setup.
        initComm();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void initComm() {

        if (ClientManager.getClient().isConnected()) {
            // The time watermark is turned off only when the client is connected.
            ClientManager.getClient().tryToSetTimeWatermark(false, sendResponse);
        }
        updateModeUI(257);

    }

    private void changeFixRTS(int streamType, int w, int h, int fps, int rate) {
        // Only sent while a fixed stream is open; a failed send is only logged and isFix is left
        // unchanged.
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
                    // Response code 1 means the device accepted the command, here and in the other
                    // callbacks.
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
                        // isFix is cleared only on code 1, so after a failed close the fixed
                        // stream still counts as open and a later close sends the command again.
                        isFix = true;
                    } else {
                        isFix = false;

                    }

                }
            });
        }
    }

    private void openFixRTS(int streamType, int w, int h, int fps, int rate) {
        // The what-27 message (arg1 1 here, 0 in closeFixRTS) is posted before the command and
        // whether or not the client is connected.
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
                        // isFix becomes true only after the device accepts the open; in UDP mode
                        // (net mode 0) the receiver is then created on port 2229, the same port
                        // openRTS uses.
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
        // Queries the fixed-stream status; the answer goes to the shared sendResponse.
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("CLOSE_FIX_RT_STREAM");
        settingCmd.setOperation("GET");
        settingCmd.setParams("status", "0");
        ClientManager.getClient().tryToPut(settingCmd, sendResponse);
    }
    private void openRTS(final int RTSType) {

                    if (mApplication.getConncetion()) {
                        // A second open is refused while the stream is receiving; close it first.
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
                        // Level 2 maps to 1090, level 1 to 720, and any other level to 480.
                        if (level == 2) {
                            MainApplication.STREAM_SIZE = 1090;
                        } else if (level == 1) {
                            MainApplication.STREAM_SIZE = 720;
                        } else {

                            MainApplication.STREAM_SIZE = 480;
                        }
                        // Only camera type 1 uses the application's picture size; every other type
                        // takes 1280x720.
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
                            // Scale from stream pixels to screen pixels, e.g. a 1920-wide screen
                            // over a 1280-wide stream gives 1.5.
                            mWidthRatio = MainApplication.screenWidth / (dataWidth + 0.0f);
                            mHeightRatio = MainApplication.screenHeight / (dataHeight + 0.0f);
                             final  int mRTSType = getRtsFormat();
                           Dbug.i("123456", "openRTS-param: " + cameraType + " " + mRTSType + " " + resolution[0] + "-" + resolution[1] + " " + getVideoRate(cameraType));
                            // The fixed path always uses the rates for camera type 1, whatever
                            // cameraType is.
                            if (chooseFix) {
                                Dbug.i("123456", "openRTS-isFix:: ");
                                openFixRTS(mRTSType, resolution[0], resolution[1], getVideoRate(1), getSampleRate(1));
                            } else {
                                if (cameraType == 1) {
                                    isVga = false;
                                } else {
                                    // isVga is true for every camera type other than 1.
                                    isVga = true;
                                }
                                Dbug.i("123456", "open RTS mode " + netMode);
                                // In UDP mode the local receiver is created before the open
                                // command is sent, so it exists when the device starts streaming.
                                if (netMode == 0) {
                                    createStream(netMode, 2229);
                                }
                                ClientManager.getClient().tryToOpenRTStream(cameraType, mRTSType, resolution[0], resolution[1], getVideoRate(cameraType), new SendResponse() {
                                    @Override
                                    public void onResponse(Integer code) {
                                        if (code != 1) {

                                            Dbug.i("123456", "tryToOpenRTStream-SEND_FAILED: ");
                                        } else {
                                            // On success, isFix is set to false so closeRTS later
                                            // uses tryToCloseRTStream instead of the fixed close.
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
        // Only net modes 0 and 1 get a stream; any other mode only logs.
        if (netMode == 0 || netMode == 1) {
            if (mRealtimeStream == null) {
                mRealtimeStream = new RealtimeStream(netMode);
                mRealtimeStream.registerStreamListener(realtimePlayerListener);
            }
            String address = ClientManager.getClient().getAddress();
            Dbug.i("123456", "Net mode=" + netMode + ", is receiving " + mRealtimeStream.isReceiving() + " - " + address);
            if (!mRealtimeStream.isReceiving()) {
                // Mode 0 binds to the device address from the client, mode 1 binds only the port.
                if (netMode == 0) {
                    mRealtimeStream.create(port, address);
                } else {
                    mRealtimeStream.create(port);
                }
            } else {
                Dbug.w("HDManualCtrlActivityTAG", "stream not receiving");
            }
            // Timeout, timestamp mode and ports are applied on every call, even when the stream is
            // already receiving.
            mRealtimeStream.setSoTimeout(5000);
            mRealtimeStream.useDeviceTimestamp(true);
            mRealtimeStream.configure(vPort, aPort);
        } else {
            Dbug.e("HDManualCtrlActivityTAG", "Create stream failed!!!");
        }
        return b_createSeocket;
    }

    private void addZoomData(StreamInfo info) {
        // Frames with no info or no data are dropped, as are all frames while no zoom thread
        // exists.
        if (info == null || info.getData() == null) return;
        if (mZoomImageThread != null) {
            if (mZoomImageThread.addData(info)) {
            }
        }
    }


    /**
     * Order matters here: control is handed back and the players are torn down before the close
     * command goes out, and the close command is sent only while the stream is still receiving.
     */
    private void closeRTS(final int next) {
        Dbug.i("123456", "closeRTS-- " + next);
        // Control is handed back when palm following is on or fly mode is off.
        if (followPalm || !flyMode) {
            returnCtrl();
        }
        // Resets the counter and the success flag so the next open starts fresh.
        i = 0;
        rtsSuccess = false;
        deinitPlayer1();
        deinitPlayer();
        if (isPlaying()) {
            final int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
            // A fixed stream is closed with its own command; otherwise the UDP path also calls
            // closeFixRTS before the normal close, while the TCP path sends only the normal close.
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
        // Local recording and capture are released after the close command is sent; the capture is
        // set to null so it is rebuilt later.
        stopLocalRecording();
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }

        // The stream object is closed but the field keeps it, so createStream reuses the same
        // instance and its registered listener.
        if (mRealtimeStream != null) {
            mRealtimeStream.close();
        }
    }

}
