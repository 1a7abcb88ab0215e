package com.lanvifen.rxdrone;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.lanvifen.dialog.MasterHelpDialog;
import com.lanvifen.service.CommunicationService;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MjpegView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.RectView;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.utils.VideoManager;

/**
 * Screen for flying by touch rocker or by phone motion. It shows the camera stream and sends
 * commands through mCommandHub and the two protocol objects.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {


    private int mState;


    /**
     * 手势控制操控标识
     */
    private boolean isManual = true;
    
    private int operationgMode;

    /**
     * 摄像头尺寸选择位置标识
     */
    private int currentSizePosition = 1;

    //手机连无人机局域网是否连接标识
    private boolean online;

    public MainApplication mApplication;

    private Bitmap mBitmap;

    //发送数据到飞机的开关表示
    private boolean sendData = true;
    
    @ViewInject(R.id.manualView)
    private ManualView manualView;
    @ViewInject(R.id.motionView)
    private MotionView motionView;
    private boolean rightmode;

    /**
     * 跟随标识
     */
    private boolean followFlag = false;
    
    private boolean grayFlag;
    @ViewInject(R.id.con_zhongli)
    private ImageButton motionBtn;

    
    /**
     * 画线标识
     */
    private boolean drawline;
    @ViewInject(R.id.con_drawline)
    private ImageButton con_drawline;

    @ViewInject(R.id.con_calibration)
    private ImageButton calibration;
    @ViewInject(R.id.con_takeoff)
    private ImageButton con_takeoff;
    @ViewInject(R.id.con_land)
    private ImageButton con_land;    
    @ViewInject(R.id.con_nohead)
    private ImageButton onhead;
    @ViewInject(R.id.con_face)
    private ImageButton con_face;

    @ViewInject(R.id.con_speed)
    private TextView btn_speed;

    @ViewInject(R.id.waitting)
    TextView waitting;

    private Handler mHandler;
    private Handler holdHandler;
    private Handler workHandler;
    private Handler timeHandler;

    private AVPlayer mAVPlayer;
    private CommandHub mCommandHub;
    private DeviceBroadcastReceiver mReceiver;

    private boolean isVr;
    private boolean sendFlag;
    boolean stop;
    private boolean Recording;
    private boolean isMVMode;

    @ViewInject(R.id.con_palm_follow)
    private ImageButton palm_follow;
    @ViewInject(R.id.con_rockercon)
    private ImageButton con_rockercon;
    /**
     * 无人模模式标识
     */
    private boolean flyMode;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    private boolean mFirst;

    @ViewInject(R.id.con_palm)
    private ImageButton open_palmVideo;
    @ViewInject(R.id.trim_3)
    private MicroTrimView trim3;
    @ViewInject(R.id.con_ll_trim)
    private RelativeLayout ll_trim;

    private boolean canRecord;
    String colorG;
    private Bitmap bmp;

    private boolean menuShow;
    private int isTracker;
    private RectView mRectView;

    // 主控模式延时切换到人体识别
    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {
            colorG = "R";
            initOpencvMode(2);
            mRectView.setVisibility(View.VISIBLE);
        }
    };
    

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen sends message 19, the same one sent when line drawing is switched
        // off, and resets palm state and icons.
        workHandler.sendEmptyMessage(19);
        open_palmVideo.setImageResource(R.drawable.bg_palm1);
        mDetectionHand = false;
        followPalm = false;
        palmVideo = false;
        palm_follow.setImageResource(R.drawable.bg_palm);
    }

    @Override
    protected void onDestroy() {
        // Only gravity mode, where isManual is false, needs the motionView sensor finished.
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

        // Must use the same context the receiver was registered with; unregistering one that is
        // not registered makes Android throw IllegalArgumentException.
        getApplication().unregisterReceiver(mReceiver);
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
        }
        if (holdHandler != null) {
            holdHandler.removeCallbacksAndMessages(null);
        }
        if (workHandler != null) {
            // workHandler and timeHandler are nulled after clearing, so anything that may still
            // run after this must check them for null.
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (timeHandler != null) {
            timeHandler.removeCallbacksAndMessages(null);
            timeHandler = null;
        }

        // Bitmaps are recycled only after the queued work of the handlers is removed above.
        if (bmp != null) {
            bmp.recycle();
            bmp = null;
        }
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Quitting the looper ends sendThread. The queue of sendHandler was already cleared above.
        sendThread.getLooper().quit();
        sendThread.quit();
        super.onDestroy();
    }

    @OnClick(R.id.con_manual)
    private void manualBtnClick(View v) {

        startZhongli();

    }

    private void startZhongli() {
        if (followFlag) {
            Toast.makeText(getApplicationContext(), R.string.isfollow, Toast.LENGTH_LONG).show();
        } else {
            if (isManual) {
                operationgMode = 1;
                manualView.setMotionMode(true);
                // Motion mode is set on manualView first and gravity control follows 800 ms later.
                // setZhongli checks followFlag and isManual again because they may change during
                // the delay.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setZhongli();
                    }
                }, 800);
            } else {//摇杆模式


                motionBtn.setImageResource(R.drawable.btn_zhongli);
                grayFlag = false;
                // setGrayFlagr receives the value isManual had before it is flipped on the next
                // line.
                motionView.setGrayFlagr(isManual);
                isManual = true;
                // Only one rudder is reset to (128, 128): the left when rightmode is true, the
                // right otherwise.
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


    private boolean arm;

    private void setArm(View v) {
        protocol1.setLock(arm);
        holdHandler.postDelayed(holdRunnable, 1000);

    }

    @OnClick(R.id.con_allstop)
    private void stop(View v) {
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


    boolean canLand;

    @OnClick(R.id.con_land)
    private void land(View v) {
        if (online) {
            // Sending a landing clears canLand and shows the takeoff button again.
            canLand = false;
            protocol1.setOneKeyDown(true);
            protocolHuiYuan.setOneKeyDown(true);
            con_takeoff.setVisibility(View.VISIBLE);
            con_land.setVisibility(View.GONE);
            holdHandler.postDelayed(holdRunnable, 1000);

        }

    }

    private void setMode(View v) {
        mCommandHub.sendCommand("3", "0129", "1");
        if (isVga) {
            ToastUtils.show(R.string.isrear);
        } else if (isVr) {
            ToastUtils.show(R.string.VRMode);
        } else if (drawline) {
            ToastUtils.show(R.string.huaxian);
        } else {
            if (online) {
                // A click that isFastDoubleClick(1000) reports as too quick does nothing, so
                // neither flyMode nor the dialog is toggled twice.
                if (AppUtils.isFastDoubleClick(1000)) {
                } else {
                    if (flyMode) {
                        // Both branches invert flyMode, so every accepted click toggles it. The
                        // cancel path of the dialog below sets it back to true.
                        flyMode = !flyMode;
                    } else {
                        flyMode = !flyMode;
                    }

                    // Removing before posting keeps at most one pending rcRunnable on sendHandler.
                    sendHandler.removeCallbacks(rcRunnable);
                    sendHandler.postDelayed(rcRunnable, 1000);
                    colorG = "R";
                    //开启无人机模式
                    if (flyMode) {
                        mRectView.setVisibility(View.GONE);
                        initOpencvMode(-1);
                        mDetectionFace = false;
                        mDetectionHand = false;
                        followPalm = false;
                        palmVideo = false;
                        showFlyMode();
                        mRectView.setLines(true);
                        colorG = "R";
                        // Drops a pending switch to mode 2 queued when master mode was entered.
                        // Without this it could show mRectView after flying mode has hidden it.
                        mHandler.removeCallbacks(masterRunnable);
                        hideMenu();
                    } else {//显示主控提示框
                        MasterHelpDialog dialog = new MasterHelpDialog(this, new MasterHelpDialog.DeleteDialogListener() {
                            @Override
                            public void on_delete_dialog_listener(boolean state) {
                                if (state) {
                                    if (isShowPtz) {
                                        showPtz();
                                    }
                                    initOpencvMode(2);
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
                                    initOpencvMode(1);
                                    // Detection starts in mode 1, and masterRunnable switches it
                                    // to mode 2 and shows mRectView 1500 ms later.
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
            protocol1.calibration();
            protocolHuiYuan.calibration();
            calibration.setImageResource(R.drawable.calibra_nomall_pre);
            // Only the object matching MainApplication.isQuanzhi is packaged, hex-encoded and sent
            // under "0139".
            if (MainApplication.isQuanzhi) {
                mCommandHub.sendCommand("3", "0139", toHex(protocolHuiYuan.packaging()));

            } else {
                mCommandHub.sendCommand("3", "0139", toHex(protocol1.packaging()));
            }
            holdHandler.postDelayed(holdRunnable, 1000);

        }

    }

    @OnClick(R.id.menu)
    private void mMenu(View v) {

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
            // Camera type 2 is refused for palm features and shows the isrear message.
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
            } else {
                //取消获取手掌位置息
                open_palmVideo.setImageResource(R.drawable.bg_palm1);
                // Palm follow and palm photo exclude each other: turning either on clears the flag
                // and icon of the other.
                palmVideo = false;
                followPalm = !followPalm;
                if (followPalm) {
                    mRectView.setLines(false);
                    palm_follow.setImageResource(R.drawable.bg_palm_pre);
                    mRectView.setVisibility(View.VISIBLE);
                    // Detection is started only if hand detection is not already running.
                    // Switching off clears mDetectionHand.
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

    @OnClick(R.id.con_rev)
    private void rev(View v) {
        if (isVga) {
            Toast.makeText(getApplicationContext(), R.string.rear_cmarea, Toast.LENGTH_SHORT).show();
        } else {
            mCommandHub.requestStatus("1", "3100");
            // The command depends on the mState value held now: 0 sends "1", anything else sends
            // "0".
            if (mState == 0) {
                mCommandHub.sendCommand("1", "3100", "1");
            } else {
                mCommandHub.sendCommand("1", "3100", "0");
            }
        }
    }

    private boolean isRoker;

    @OnClick(R.id.con_rockercon)
    private void rockercon(View v) {
        if (drawline) {
            ToastUtils.show(R.string.lineMode);
        } else {
            SoundPoolUtil.getInstance(this).play(3);
            // The panel state is read from manualView visibility: visible means this click closes
            // it.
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

    public void rokerOff() {
        trim3.setVisibility(View.GONE);
        ll_trim.setVisibility(View.GONE);
        hideFlyMode();
        con_rockercon.setImageResource(R.drawable.btn_rockeroff);
    }


    private boolean nohead;

    @OnClick(R.id.con_nohead)
    private void onHead(View v) {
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

    /**
     * Unlike the other commands, this one removes a pending holdRunnable before posting, so only
     * one is queued.
     */
    private void retrun(View v) {
        if (online) {
            protocol1.rth();
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler.postDelayed(holdRunnable, 1000);

        }
    }

    @OnClick(R.id.con_drawline)
    private void drawline(View v) {
        SoundPoolUtil.getInstance(this).play(3);
        // Line drawing can only be toggled while neither hand nor face detection runs.
        if (!mDetectionHand && !mDetectionFace) {
            drawline = !drawline;
            if (drawline) {
                // Drawing needs the rocker panel, so the panel is switched on if it is off.
                if (!isRoker) {
                    isRoker = true;
                    rokerOn();
                }
                sendHandler.removeCallbacks(rcRunnable);
                // Line mode restarts rcRunnable after 50 ms instead of the 1000 ms used elsewhere.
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
        } else {
            ToastUtils.show(R.string.dete_mode);
        }
    }

    private int speed;

    @OnClick(R.id.con_speed)
    private void speed(View v) {
        SoundPoolUtil.getInstance(this).play(3);
        speed++;
        // speed starts at 0 and is incremented before the test, so clicks from launch give 60%,
        // 100%, 30%, 60% and so on. Resetting to -1 after 100% makes the next click land on 0.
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

    private void setSpeed(int speed) {
        manualView.setSpeed(speed);
        protocol1.setSpeed(speed);
        protocolHuiYuan.setSpeed(speed);
        isSpeed = speed;
    }

    @OnClick(R.id.con_back)
    private void back(View v) {
        SoundPoolUtil.getInstance(this).play(3);
        if (isMVMode) {
            returnCtrl();
        } else {
            // Leaving is blocked while the waiting label is visible.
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
    @OnClick(R.id.con_open_palm_video)
    private void openPalmVideo(View v) {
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

    private boolean followPalm;
    private boolean palmVideo;

    @OnClick(R.id.con_face)
    private void chooseMode(View v) {
        if (online) {
            followFaceMode = !followFaceMode;
            mDetectionHand = false;
            if (followFaceMode) {
                con_face.setImageResource(R.drawable.bg_face);
                // isTracker is reset whenever the follow target changes. Face uses
                // initOpencvMode(1) and body uses initOpencvMode(2).
                isTracker = 0;
                initOpencvMode(1);

            } else {
                isTracker = 0;
                initOpencvMode(2);
                con_face.setImageResource(R.drawable.bg_body);
            }
            colorG = "R";
            // colorG is set to "R" now and again 500 ms later.
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorG = "R";
                }
            }, 500);
        }

    }


    @OnClick(R.id.con_albums)
    private void openAlbum(View v) {
        // The album cannot open until canRecord is set.
        if (!canRecord) {
            ToastUtils.show(R.string.wait);
        } else {
            AlbumListActivity.start(this, true);
        }
    }

    private boolean isVga;
    private boolean isSelectRTSLevel;

    /**
     * 标清切换
     *
     * @param v
     */
    @OnClick(R.id.con_4k)
    private void vga(View v) {
        Dbug.i("PreviewActivityTAG", "isFrontStreamPlaying: " + mAVPlayer.isFrontStreamPlaying() + ",isRearStreamPlaying:" + mAVPlayer.isRearStreamPlaying());
        if (!online) {
            return;
        }
        // Resolution switching is refused outside flying mode.
        if (!flyMode) {
            ToastUtils.show(R.string.ismastermode);
            return;
        } else {
            isSelectRTSLevel = true;
            isVga = !isVga;
            // Position 0 is used while isVga is set and 1 otherwise, matching the default of
            // currentSizePosition.
            if (isVga) {
                currentSizePosition = 0;
            } else {
                currentSizePosition = 1;
            }
            mFirst = true;
            // The flag is static on CommunicationService, so it is shared beyond this activity.
            // The running streams are then stopped and the MJPEG view hidden.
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
    
    /**
     * Every flight command is applied to both objects. Calibration shows that only the one
     * selected by MainApplication.isQuanzhi is packaged for sending.
     */
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();

    private boolean isShowPtz;

    private boolean mDetectionHand;
    private boolean mDetectionFace;


    private boolean followFaceMode;

    private Handler sendHandler;
    private HandlerThread sendThread;

    private int isSpeed;
}
