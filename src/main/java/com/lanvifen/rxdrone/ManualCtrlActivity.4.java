package com.lanvifen.rxdrone;

import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.fh.hdutil.AppUtils;
import com.fh.util.ActivtyUtil;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MjpegView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.VerticalSeekBar;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.util.CommandManager;
import com.micro.view.annotation.ViewInject;
import com.daldanex.utils.VideoManager;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Full-screen flight screen: it turns touch gestures into zoom and rotation of the video view,
 * feeds stick and tilt input into the two protocol objects, and asks the device for its status.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    private CommandManager mCommandManager;                         // 单例模式
    private CommandHub mCommandHub;
    private DisplayMetrics dm;
    private DeviceBroadcastReceiver mReceiver;

    @ViewInject(R.id.manualView)
    private ManualView manualView;//手动
    private boolean rotationSense = true;
    private int isSpeed;//速度档位
    private boolean isFill = true;//显示比例
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private boolean rightmode;//手机摇杆模式
    private boolean isManual = true;
    private boolean isVr = false;//VR模式
    private boolean followFlag = false;//跟随飞行
    private boolean noCardRecording = false;
    private boolean flyMode;
    private boolean isMVMode;
    private boolean isRoker;

    private long mCurTime;
    private long mLastTime;
    private int point_num;
    private HandlerThread sendThread;
    private Handler mHandler;

    private AVIStreamer mAVIStreamer;

    //各个界面View
    // 飞行控制界面
    @ViewInject(R.id.con_filter)
    private ImageButton con_filter; // 滤镜开关
    @ViewInject(R.id.con_rotate)
    private ImageButton con_rotate; // 旋转按钮
    // 飞行实时动作
    @ViewInject(R.id.motionView)
    private MotionView motionView;
    @ViewInject(R.id.gps_big_pitch)
    VerticalSeekBar gps_big_pitch;
    @ViewInject(R.id.scale_num)
    TextView scale_num;

    public MainApplication mApplication;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;

    private Handler holdHandler;
    private Handler sendHandler;
    //滤镜，旋转
    private boolean isRotate;
    private double rotationSpeed;

    private Handler hRecFlag;
    private long mExitTime;
    private Handler hRecTime;

    View.OnTouchListener viewTouch;
    private double down2CenterDistance;
    private float downX;
    private float downY;
    private int degreeSelf;
    private boolean resetRotaton;
    private boolean isRecording;
    private double twoPointDistance;
    float scaleWidth;
    float oldScaleWidth;
    float oldAngleWidth;
    private int filterNumber;
    private PopupWindow mPopWindowPhoto;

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
                // mLastTime holds the previous down time, so two downs within 300 ms count as a
                // double tap. This resets zoom, rotation and the pitch bar, and the early return
                // skips the logging.
                if (mCurTime - mLastTime < 300 && point_num == 1) {
                    resetRotaton = true;
                    mjpegView.setSize(1.0f, 1.0f);
                    mjpegView.setRotation(0);
                    gps_big_pitch.setProgress(0);
                    mHandler.removeCallbacks(xuanRunnable);
                    return true;
                }
                Dbug.i("PreviewActivityTAG","rudderLTouch_D: x:" + event.getX()+",y:"+event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                twoPointDistance = AppUtils.spacing(event);
                scaleWidth = oldScaleWidth;
                point_num++;
            // ACTION_POINTER_DOWN has no break and falls into here, so the new pinch baseline and
            // the higher point_num already apply on the same event.
            case MotionEvent.ACTION_MOVE:
                Dbug.i("PreviewActivityTAG","实时位置L：("+ event.getX()+","+ event.getY());
                if (point_num == 1) {
                    if (isRotate) {
                        double moveDistance = AppUtils.spacingCenter(event);
                        double baseScale = scaleWidth;
                        // Distance from the centre changes the zoom at 6 per screen width. For
                        // example, a finger moving 90 px further out on a 1080 px screen adds
                        // 90*6/1080 = 0.5.
                        double scaleDelta = (moveDistance - down2CenterDistance) * 6;
                        float scale = (float) (baseScale + scaleDelta / mApplication.screenWidth);
                        setScaleOfIjk(scale);

                        // In rotate mode the view follows the finger's angle around the screen
                        // centre on every move.
                        oldAngleWidth = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2.0f, (float) mApplication.screenHeight/2);
                        mjpegView.setRotation(oldAngleWidth);
                    }
                } else if (point_num == 2) {
                    // In VR mode two-finger events are declined by returning false, so pinch zoom
                    // never applies there.
                    if (isVr) {
                        return false;
                    }
                    if (isRotate||isRoker) {

                    } else {
                        scale_num.setVisibility(View.VISIBLE);
                        double Distance = AppUtils.spacing(event);
                        double space = (Distance - twoPointDistance);
                        double baseScale = scaleWidth;
                        // Pinch gain is 3 per screen width. For example, fingers spreading 180 px
                        // further apart on a 1080 px wide screen add 180*3/1080 = 0.5 to the
                        // baseline.
                        float scale = (float) (baseScale + space * 3 / mApplication.screenWidth);
                        // A pinch is applied only when the result is 1.0 or more, so pinching
                        // never shrinks below the original size.
                        if (scale >= 1.0f) {
                            // The label shows the zoom cut down to tenths, capped at 4.0x to match
                            // setScaleOfIjk's upper limit. For example, 1.57 shows as "1.5x".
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
                // A fling counts only in rotate mode, when it lasts under 200 ms and travels more
                // than a third of the screen height vertically. Anything else ends the gesture
                // without spinning.
                if(isRotate && totalTime < 200 && totalDistance > (float) mApplication.screenHeight/3) {
                    // The spin direction depends on which half the finger started in. Down on the
                    // right half and up on the left half both give rotationSense true.
                    if (downX > (float) mApplication.screenWidth/2) {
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
                    // Speed is in pixels per millisecond. For example, 400 px in 160 ms gives 2.5.
                    rotationSpeed = totalDistance / totalTime;
                    Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                    //计算旋转弧度
                    degreeSelf = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2.0f, (float)mApplication.screenHeight/2);
                    //开始连续旋转
                    mHandler.removeCallbacks(xuanRunnable);
                    mHandler.post(xuanRunnable);
                } else if (resetRotaton) {
                    if(downX < (float) mApplication.screenWidth/2)
                        mjpegView.setRotation(180);
                    else
                        mjpegView.setRotation(0);
                    mjpegView.setSize(1.0f, 1.0f);
                    scaleWidth = 1.0f;
                    mHandler.removeCallbacks(xuanRunnable);
                }
                // Clearing the count and down point here keeps the next gesture from inheriting
                // this one's state.
                point_num = 0;
                downX = 0;
                downY = 0;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, point_num drops back to 1. Later moves then take
                // the single-finger rotate path.
                point_num--;
                scale_num.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    /**
     * Clamps the scale to 0.2–4 and records the value actually applied as the baseline for the
     * next gesture.
     */
    private void setScaleOfIjk(float scale) {
        if (scale >= 0.2f && scale <=4) {
            mjpegView.setSize(scale, scale);
        } else if (scale < 0.2f) {
            scale = 0.2f;
            mjpegView.setSize(0.2f, 0.2f);
        } else if (scale > 4) {
            scale = 4;
            mjpegView.setSize(4, 4);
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
        // sendThread must already be started before the first onResume, or it has no looper to
        // hand over. Each handler is created once and then kept across pause and resume.
        if (sendHandler == null) {
            sendHandler = new Handler(sendThread.getLooper(), null);
        }
        syncDeviceStatus();
        // Both modes show the mode UI. MV mode also shows the music controls.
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
     * mCommandHub must be set before this runs. The streamer and its record listener are set up
     * only once, however often this is called.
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
        // The receiver is registered on the application context, not on this activity, so it stays
        // registered until it is unregistered there.
        getApplication().registerReceiver(mReceiver, intentFilter);
    }

    private void syncDeviceStatus() {
        Dbug.i("PreviewActivityTAG", "syncDeviceStatus is start!");
        String state;
        state = mCommandManager.getDeviceStatus("0001");
        // A missing or empty status is treated as "-403", which triggers a new request for that
        // item.
        if (TextUtils.isEmpty(state)) {
            state = "-403";
        }
        // "0" and "1" each lead to a second status item that is checked the same way. Other values
        // need no request.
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
        if (isRear) {
            mCommandHub.requestStatus("1", "0061");
        }
        if (isFront) {
            mCommandHub.requestStatus("1", "0050");
        }

        // If neither last state is true, both items are requested, so at least one is always asked
        // for.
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

    public void manualViewInit() {
        isManual = true;
        manualView.setVisibility(View.VISIBLE);
        motionView.setVisibility(View.GONE);
        // 128 is the middle of the 0–255 rudder range, so the right stick starts centred.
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

    public void motionViewInit() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        motionView.startSensor(); //开启陀螺仪
        motionView.setMsgCallback(new MsgCallback() {
            @Override
            public void onReset(Message msg) {
                // (byte) -128 is 0x80, which reads as 128 unsigned, the same centre value used for
                // the rudder points.
                protocol1.setChannel1((byte) -128);
                protocol1.setChannel2((byte) -128);
                protocol1.setChannel3((byte) -128);
                protocol1.setChannel4((byte) -128);
            }

            @Override
            public void onCallback(Message msg) {
                if (msg.what == 131077) {
                    Bundle bundle = msg.getData();
                    // Bytes are masked to 0–255. y is inverted, so a raw 255 becomes 0.
                    int x = ((int) bundle.getByte("Channel1")) & 0xFF;
                    int y = 255 - (((int) bundle.getByte("Channel2")) & 0xFF);
                    int degree = bundle.getInt("degreeCurrent");
                    bundle.getBoolean("step"); //步进
                    protocol1.setData(degree);
                    protocolHuiYuan.setData(degree);
                    // Tilt input is ignored while following or while the manual view reports its
                    // motion state.
                    if (!followFlag && !manualView.getMotionState()) {
                        //速度处理
                        AppUtils.changeXonSpeed(x,isSpeed);

                        int xm = 0;
                        int yf = AppUtils.changeXonSpeed(y,isSpeed);

                        // isSpeed picks the factor: 2 gives 9.0, 1 gives 5.0, and any other value
                        // gives 3.0.
                        if (isSpeed == 2) {   //极速
                            xm = AppUtils.changeXonSpeed(x,9.0);
                            yf = AppUtils.changeXonSpeed(y,9.0);
                        } else if (isSpeed == 1) {
                            xm = AppUtils.changeXonSpeed(x,5.0);
                            yf = AppUtils.changeXonSpeed(y,5.0);
                        } else {
                            xm = AppUtils.changeXonSpeed(x,3.0);
                            yf = AppUtils.changeXonSpeed(y,3.0);
                        }

                        // Both branches send the same channel data. rightmode only picks which
                        // on-screen stick mirrors the tilt, with y flipped back to the raw value.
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
        return "/DCIM/Camera";
    }

    public String getCurSysDate() {
        // A new formatter is made on each call, so no instance is shared between threads. The
        // pattern gives eight date digits, an underscore and six time digits, in local time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sDateFormat.format(new Date());
        return date;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The first back press shows a toast and is consumed. A second press within 2000 ms goes
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && System.currentTimeMillis() - mExitTime > 2000) {
            ActivtyUtil.openToast(getApplicationContext(), (String) getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
            return flag;
        }
        return flag;
    }

    @Override
    protected void onPause() {
        //停止录制
        if (noCardRecording || isRecording) {
            takeVideo(null);
        }
        if (!flyMode) {

        }

        if (mPopWindowPhoto != null) {
            mPopWindowPhoto.dismiss();
        }

        // Filter and rotation are reset, and the spin runnable is removed, so the next resume
        // starts with an unrotated, unfiltered view and no spin running in the background.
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
}
