package com.lanvifen.rxdrone;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.lanvifen.dialog.DeleteDialog;
import com.lanvifen.dialog.MasterHelpDialog;
import com.lanvifen.dialog.SureDialog;
import com.lanvifen.widget.AvcDecoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.media.VideoTextureRenderer;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.daldanex.utils.VideoManager;
import java.io.File;
import java.nio.IntBuffer;

public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    //************* 界面控件 ************//
    private RectView mRectView;
    public IjkVideoView mStreamView1;
    @Bind(R.id.gesture_thum)
    ImageView gesture_thum;

    //************* 变量区 ************//

    public static MainApplication mApplication;
    private Handler holdHandler;
    private final Handler mHandler;
    private Handler workHandler;
    private AvcDecoder mAvcDecoder;

    private boolean
            rightmode;      //轨迹右摇杆

    private Handler sendHandler;
    private Runnable rcRunnable;
    Runnable holdRunnable;
    private Runnable thumRunnable;


    private boolean isFrontCamera;
    private boolean isFix, chooseFix;
    private boolean isVr;
    private boolean followPalm, palmVideo;
    private boolean flyMode;
    private boolean isRoker;           //是否为摇杆模式
    private boolean isTakeVideo;
    private boolean isMVMode;
    private boolean isShowPtz;
    private int isSpeed = 0;           //速度挡位
    private boolean nohead;
    private int detectMode;
    private boolean drawline;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean decodecRunning;
    private boolean isRecordPrepared;
    private String colorG;
    private float videoScale;
    private float videoAngle;
    private float pivotoldX;
    private float pivotoldY;

    private int speed;
    private boolean clickButton;
    private boolean online;
    boolean canLand;

    //遥控协议
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private SendResponse sendResponse;



    //翻转
    private int revstate;

    private void exchangeRev() {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("FLIGHT_FLIP");
        settingCmd.setOperation("PUT");
        // The value sent is the opposite of revstate. A revstate of 0 asks for FLIP_VALUE "1", and
        // any other value asks for "0".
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
        // clickButton is set before the GET goes out, so it is already true when the reply reaches
        // sendResponse.
        clickButton = true;
        RequestCmd settingCmd = new RequestCmd();
        settingCmd.setTopic("FLIGHT_FLIP");
        settingCmd.setOperation("GET");
        ClientManager.getClient().tryToGet(settingCmd, sendResponse);
    }


    @Bind(R.id.con_drawline)
    ImageButton con_drawline;

    @Bind(R.id.con_rockercon)
    ImageButton con_rockercon;


    @Bind(R.id.con_stop)
    TextView con_stop;
    @OnClick(R.id.con_nohead)
    void onHead(View view){
        if (online){
         SoundPoolUtil.getInstance(this).play(3);
            // Both protocols get the new headless state before sending, so either packet format
            // carries it.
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

    @Bind(R.id.con_rising)
    ImageButton con_rising;
    @Bind(R.id.con_takeoff)
    ImageButton con_takeoff;
    @Bind(R.id.con_land)
    ImageButton con_land;
    @Bind(R.id.con_calibration)
    ImageButton calibration;

    @Bind(R.id.con_nohead)
    ImageButton onhead;

    @Bind(R.id.con_body)
    ImageButton con_body;

    @Bind(R.id.con_speed)
    TextView btn_speed;
    private boolean menuShow;
    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.con_face)
    ImageButton con_face;
    private boolean isRecording;

    @OnClick(R.id.top_setting)
    void setMenu(View view){
        Dbug.i("连接test","isConnected - "+ClientManager.getClient().isConnected());
        SoundPoolUtil.getInstance(this).play(3);
        menuShow = !menuShow;
        if (menuShow){
            showMenu();
        }else {
            hideMenu();
        }
    }


    @OnClick(R.id.con_takeoff_land)
    void takeOffLand(){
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
            canLand = true;
            protocol1.setOneKeyFly(true);
            protocolHuiYuan.setOneKeyFly(true);
            sendControlCmd();

            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
            con_rising.setImageResource(R.drawable.btn_landing);

            // 60 * 15 is 900 ms. holdRunnable runs that long after the one-key takeoff command has
            // been sent.
            holdHandler.postDelayed(holdRunnable, 60 * 15);
        }

    }

    @OnClick(R.id.con_land)
    void land(View view){
        if (online){
            SoundPoolUtil.getInstance(this).play(3);
            canLand = false;
            protocol1.setOneKeyDown(true);
            protocolHuiYuan.setOneKeyDown(true);
            sendControlCmd();

            con_takeoff.setVisibility(View.VISIBLE);
            con_land.setVisibility(View.GONE);
            con_rising.setImageResource(R.drawable.btn_rising);

            // holdRunnable runs 900 ms after the one-key landing command, the same delay as
            // takeoff.
            holdHandler.postDelayed(holdRunnable, 60 * 15);
        }
    }


    void setMode(View view) {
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
        // Palm follow and palm video are switched off before the fast-double-click check. A tap
        // dropped as a double click has still cleared them.
        if (followPalm) {
            setPalmFollow(null);
        }

        if (palmVideo) {
            openPalmVideo(null);
        }

        if (AppUtils.isFastDoubleClick(1000)){
            return;
        }

        flyMode = !flyMode;
        colorG = "R";

        // Entering fly mode stops face detection and the decoder, and clears hand and palm
        // tracking. It also drops any pending message 24, so detection is not restarted behind the
        // joystick view.
        if (flyMode){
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
                        // Leaving fly mode restarts the decoder and face detection with the saved
                        // detectMode. Message 24 follows 1200 ms later.
                        initOpencvMode(detectMode);
                        startDecode();
                        startDetectionFace();
                        mHandler.sendEmptyMessageDelayed(24, 1200);
                        resetRS();
                    }else {
                        // The toggle above already set flyMode to false, so cancelling the dialog
                        // has to set it back to true. Otherwise the flag would say master mode
                        // while the fly-mode screen is still shown.
                        flyMode = true;
                    }
                }
            }).show();
        }

    }



    @Bind(R.id.trim_3)
    MicroTrimView trim3;
    @Bind(R.id.trim_4)
    MicroTrimView trim4;

    @Bind(R.id.con_ll_trim)
    RelativeLayout ll_trim;

    @OnClick(R.id.con_calibration)
    void calibration(View view){
        if (online){
            SoundPoolUtil.getInstance(this).play(3);
            if (ClientManager.getClient().isConnected()) {
                calibration.setImageResource(R.drawable.calibra_nomall_pre);
                protocol1.calibration();
                protocolHuiYuan.calibration();
                sendControlCmd();
                // Calibration waits 940 ms before holdRunnable runs, slightly longer than takeoff
                // and landing.
                holdHandler.postDelayed(holdRunnable, 940);
            }
        }
    }
    @OnClick(R.id.trim)
    void changeFix(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        // This only acts while picture-in-picture is on. Each tap swaps cameras and restarts the
        // stream at 1280x720. Camera type 1 is recorded for the front camera and 2 for the rear.
        if (isFix) {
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

        // Palm modes have already been turned off by this point, even when the request is then
        // refused outside master mode.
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

        // The joystick state follows the manual view's visibility. A visible view means this tap
        // turns the joystick off.
        if (manualView.getVisibility() == View.VISIBLE) {
            isRoker = false;
        } else {
            isRoker = true;
        }

        if (isRoker) {
            // Any pending rcRunnable is removed before reposting, so only one is queued. It runs
            // 1500 ms after the joystick is turned on.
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

        showFlyMode();//摇杆模式
        con_rockercon.setImageResource(R.drawable.btn_rockeron);
        con_stop.setVisibility(View.VISIBLE);
    }

    public void rokerOff(){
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

        // Track drawing is refused while hand or face detection is active. The flag is left
        // unchanged in that case.
        if (mDetectionHand || mDetectionFace) {
            ToastUtils.show(R.string.dete_mode);
            return;
        }

        drawline = !drawline;

        // Drawing a track needs the joystick overlay, so it is forced on first. rcRunnable is then
        // rescheduled to run after 50 ms.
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
        if (isMVMode) {
            returnCtrl();
            return;
        }
        // During a recording, the video is stopped and the stream closed first. Message 11 is
        // posted 1000 ms later instead of finishing right away.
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
        // While the wait indicator is visible, leaving the screen is refused.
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
                if (isDelete) {
                    ToastUtils.show("紧急停止");
                    protocol1.stop();
                    protocolHuiYuan.stop();
                    sendControlCmd();

                    con_takeoff.setVisibility(View.VISIBLE);
                    con_land.setVisibility(View.GONE);
                    // After an emergency stop, holdRunnable runs 1000 ms later. The takeoff button
                    // is shown again so the next tap launches.
                    holdHandler.postDelayed(holdRunnable, 1000);
                }
            }
        }, 0);
        sureDialog.setBackground(true);
        sureDialog.show();
    }


    /**
     * The same flags are always set on both protocol1 and protocolHuiYuan before this is called.
     * Only one of them is packed, chosen by MainApplication.isQuanzhi, so the two must stay in
     * step. The packed bytes go out as a hex string under DRONE_DATA.
     */
    private void sendControlCmd(){
        SettingCmd cmd = new SettingCmd();
        cmd.setTopic("FLIGHT_CONTROL");
        cmd.setOperation("PUT");
        String str = "";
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
        // The shutter sound plays even when the tap is then dropped as a fast double click.
        SoundPoolUtil.getInstance(this).play(1);
        if (AppUtils.isFastDoubleClick(1500)) {

            return;
        }
        if (mHandler != null) {
            // Removing the message before sending it keeps at most one record request (2560) in
            // the queue. The same holds for photos with 2561.
            mHandler.removeMessages(2560);
            mHandler.sendEmptyMessage(2560);

        }

    }

    private void palm_takePhoto() {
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
        if (isTakeVideo) {
            takeVideo(view);
        } else {
            takePhoto(view);
        }
    }


    private Bitmap bmp;
    private int pictureWidth, pictureHeight, videoWidth, videoHeight;
    @Bind(R.id.waitting)
    TextView waitting;
    private boolean aWait;
    private String savePathOfmpeg = "";
    void takePhoto(View view) {
        if (!online){
            return;
        }
        if (!AppUtils.isFastDoubleClick(1500)) {
            SoundPoolUtil.getInstance(this).play(2);
        } else {
            return;
        }
        // Frames are read from the renderer only in MV mode on devices with pixel readback. Every
        // other case posts message 2561 to mHandler.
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
                                // The bitmap takes the view's size, so the buffer must hold width
                                // times height ARGB pixels.
                                Bitmap bimp = Bitmap.createBitmap(mStreamView1.getWidth(), mStreamView1.getHeight(), Bitmap.Config.ARGB_8888);
                                // copyPixelsFromBuffer reads from the buffer's current position,
                                // so rewind it to start at the first pixel.
                                buffer.rewind();
                                bimp.copyPixelsFromBuffer(buffer);
                                Bitmap dscDataBmp;
                                // The front camera is cropped to the picture size. Otherwise the
                                // fixed 1280x720 size is used.
                                if (isFrontCamera) {
                                    dscDataBmp = BitmapUtil.adjustBitmapSizeByC(bimp, pictureWidth, pictureHeight, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                                } else {
                                    dscDataBmp = BitmapUtil.adjustBitmapSizeByC(bimp, 1280, 720, -pivotoldX, -pivotoldY, (int) videoAngle, videoScale, null, true);
                                }

                                // The thumbnail is a 256x144 RGB_565 copy, so the full image can
                                // be recycled once it is saved.
                                bmp = BitmapUtil.getBitmapSizeByC(dscDataBmp.copy(Bitmap.Config.RGB_565, true), 256, 144);
                                boolean result = AppUtils.bitmapToFile(getApplicationContext(), dscDataBmp, outPath, name, 90);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (bmp != null) {
                                            gesture_thum.setVisibility(View.VISIBLE);
                                            gesture_thum.setImageBitmap(bmp);
                                            // Each new thumbnail restarts the 2000 ms timer before
                                            // thumRunnable runs.
                                            mHandler.removeCallbacks(thumRunnable);
                                            mHandler.postDelayed(thumRunnable, 2000);

                                        }

                                        ToastUtils.show(R.string.take_photo_success);


                                    }

                                });

                                // The full image is recycled only when saving succeeded.
                                if (result && !dscDataBmp.isRecycled()) {
                                    dscDataBmp.recycle();
                                }
                                System.gc();
                                FileUtil.notifyUpdate(HDManualCtrlActivity.this, new File(outPath), "image/jpeg");
                            }
                        }).start();
                    }

                    @Override
                    public void onError(String value) {
                        // Only errors whose text contains "failed" set aWait and hide the wait
                        // indicator. Every error still stops a prepared recording and sends
                        // message 25.
                        if (value.contains("failed")) {
                            aWait = true;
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
        // Taps cycle 60%, 100%, 30%, then back to 60%. The field starts at 0, so the first tap
        // gives 1 (60%). Index 2 resets it to -1, so the next tap gives 0 (30%).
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
     * Index 0 to 2 is passed to the manual view and both protocols, and isSpeed keeps the same
     * value.
     */
    private void setSpeed(int i) {
        manualView.setSpeed(i);
        protocol1.setSpeed(i);
        protocolHuiYuan.setSpeed(i);
        isSpeed = i;
    }
}
