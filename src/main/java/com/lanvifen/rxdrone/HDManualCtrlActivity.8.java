package com.lanvifen.rxdrone;

import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.Util.FileUtil;
import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.ActivtyUtil;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.widget.AvcDecoder;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.MyProgressBar;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.RenderImageThread;
import com.lanvifen.widget.VerticalSeekBar;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.task.MediaTask;
import com.task.VideoCapture;
import com.task.VideoRecord;
import com.utility.WF_VCodec;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.utils.VideoManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Activity for the manual control screen. It hosts the live stream views and the palm, face and
 * body detection toggles, plus VR split view, camera switching and local recording. Commands go to
 * both protocol objects, protocol1 and protocolHuiYuan, which are kept in step.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    public static MainApplication mApplication;
    private AvcDecoder mAvcDecoder;

    private HandlerThread sendThread;
    int[] m_handleVideoCodec;
    private Handler workHandler;

    @Bind(R.id.hd_ac)
    RelativeLayout hd_ac;
    @Bind(R.id.video_layout)
    LinearLayout video_layout;
    @Bind(R.id.toolbar_function_music)
    View toolbar_function_music;
    @Bind(R.id.toolbar_function_t)
    View toolbar_function_t;
    @Bind(R.id.linear_take)
    LinearLayout linear_take;
    @Bind(R.id.linear_bottom)
    LinearLayout linear_bottom;
    @Bind(R.id.con_big)
    ImageButton con_big;
    @Bind(R.id.con_rising)
    ImageButton con_rising;
    @Bind(R.id.con_rockercon)
    ImageButton con_rockercon;
    @Bind(R.id.ptz_layout)
    RelativeLayout ptz_layout;
    @Bind(R.id.gps_big_pitch)
    VerticalSeekBar gps_big_pitch;
    @Bind(R.id.con_file)
    ImageButton con_file;
    @Bind(R.id.con_face)
    ImageButton con_face;
    @Bind(R.id.con_body)
    ImageButton con_body;
    @Bind(R.id.con_palm_follow)
    ImageButton palm_follow;
    @Bind(R.id.con_palm)
    ImageButton open_palmVideo;
    @Bind(R.id.con_vr)
    ImageButton vr;
    @Bind(R.id.con_hide)
    ImageButton con_hide;
    @Bind(R.id.con_drawline)
    ImageButton con_drawline;
    @Bind(R.id.manualView)
    ManualView manualView;
    ImageView con_return;
    @Bind(R.id.waitting)
    TextView waitting;
    @Bind(R.id.motionView)
    MotionView motionView;
    @Bind(R.id.hd_con_vga)
    ImageButton switchCamera;

    private RectView mRectView;

    private Protocol1 protocol1;

    private ProtocolOfQuanzhi protocolHuiYuan;

    private long mExitTime;

    private boolean isOnPause;

    private boolean isFix;

    private boolean isVr;

    private final Handler mHandler;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private Bitmap mBitmap;
    private Bitmap bmp;
    private boolean followPalm;
    private boolean isRev;
    private boolean isManual;
    private boolean isRoker;
    private boolean isVga;
    private MediaScannerConnection mMediaScannerConnection;
    private boolean flyMode;
    private boolean palmVideo;
    private boolean isFrontCamera;
    private boolean chooseFix;
    private boolean followFaceMode;

    private ExecutorService faceBodyThreadExecutor;

    private AvcEncoder avcCodec;

    boolean Recording;
    private boolean Recording1;
    private float videoAngle;
    private Handler sendHandler;
    private boolean decodecRunning;

    private final OnNotifyListener onNotifyListener;
    private VideoRecord mRecordVideo;
    private RealtimeStream mRealtimeStream;

    private MyProgressBar download_progress;
    private boolean drawline;
    private Handler holdHandler;
    private PopupWindow mPopWindowPhoto;
    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    private VideoCapture mVideoCapture;
    private boolean online;
    private Handler rcHandler;
    private boolean isRecordPrepared;
    Runnable holdRunnable;
    private Runnable thumRunnable;
    private boolean candete;
    private boolean isAdjustResolution;
    private int i;
    private int j;
    private OnRealTimeListener realtimePlayerListener;
    boolean canStopAvcCodec;
    Runnable downloadRunnable;
    private boolean isRecording;
    private boolean isShowPtz;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dbug.i("HDManualCtrlActivityTAG", "onconfiguration");
    }

    /**
     * Formats the local time as yyyyMMdd_HHmmss: 15 characters on a 24-hour clock, e.g. 14:05:09
     * ends in "_140509". Values of this form sort in time order when compared as text.
     */
    public String getCurSysDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date = sDateFormat.format(new Date());
        return date;
    }
    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. mExitTime starts at 0, so the first press always
        // shows the toast and records the time.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            ActivtyUtil.openToast(getApplicationContext(), (String) this.getText(R.string.id_doubleClickToExit));
            mExitTime = System.currentTimeMillis();
        } else {
            // Each exit path passes its own code to closeRTS: 2 here, 3 in onPause, 4 in
            // onDestroy, 5 on a camera switch. The stream is closed before the activity finishes.
            closeRTS(2);
            super.onBackPressed();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Follow mode is cleared on both protocols, and decoding and detection are stopped, so
        // none of them outlive the visible screen.
        stopLocalRecording();
        protocol1.setFollow(false);
        protocolHuiYuan.setFollow(false);
        mDetectionFace = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
    }

    private final BroadcastReceiver mReceiver;
    @Override
    protected void onPause() {
        super.onPause();
        if (mPopWindowPhoto != null) {
            mPopWindowPhoto.dismiss();
        }
        workHandler.sendEmptyMessage(19);
        // These counters restart from zero on the next resume.
        i = 0;
        j = 0;
        // A recording that is only prepared must also be stopped, or the recorder stays open
        // across the pause.
        if (isRecording || isRecordPrepared) {
            stopLocalRecording();
            waitting.setVisibility(View.GONE);
        }
        isOnPause = true;
        // Outside fly mode, the mode is reset on pause.
        if (!flyMode) {
            setMode(null);
        }
        closeRTS(3);

        if (mRealtimeStream != null) {
            // The listener is removed before release, and the field is nulled so a later pause
            // cannot touch the released stream.
            mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
            mRealtimeStream.release();
            mRealtimeStream = null;
        }
        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);

        // Nulling after destroy makes the same check in onDestroy skip a second destroy.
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
        // The task is stopped before it is released and its thread quit. The field is then nulled
        // so a repeat pause skips this block.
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
        if (bmp != null) {
            // Removing any pending copy first leaves exactly one queued thumbnail update.
            mHandler.removeCallbacks(thumRunnable);
            mHandler.post(thumRunnable);
        }
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The flag prevents a second unregister.
        if (isRegistered) {
            unregisterReceiver(mReceiver);
            isRegistered = false;
        }

    }

    boolean isRegistered;

    @Override
    protected void onDestroy() {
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
        // Waits up to 500 ms for detection jobs to finish, then forces them off. An interrupt
        // during the wait is swallowed so the rest of teardown still runs.
        if (faceBodyThreadExecutor != null) {
            try {
                faceBodyThreadExecutor.shutdown();
                if (!faceBodyThreadExecutor.awaitTermination(500, TimeUnit.MILLISECONDS)) {
                    faceBodyThreadExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
            }
        }

        if (bmp != null) {
            // Recycled bitmaps cannot be drawn again, so the references are cleared at once.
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
            // A null token removes every pending callback and message on the handler.
            mHandler.removeCallbacksAndMessages(null);

        }

        this.release();

        ClientManager.getClient().unregisterNotifyListener(onNotifyListener);
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            // Nulled after clearing, so later code cannot post work onto this handler.
            workHandler = null;
        }
        // The recorder is closed only when it reached the prepared state.
        if (isRecordPrepared&&mRecordVideo!=null) {
            mRecordVideo.close();
            mRecordVideo = null;
        }
        Recording = false;
        Recording1 = false;
        // The codec handle is destroyed before the codec library is uninitialised.
        WF_VCodec.WFVC_Destroy(m_handleVideoCodec);
        WF_VCodec.WFVC_Uninit();
        // The sender thread's looper is stopped last, after all handlers are cleared.
        // super.onDestroy runs after every release.
        sendThread.getLooper().quit();
        sendThread.quit();

        super.onDestroy();
    }


    @OnClick(R.id.hd_con_vga)
    void switchCamera(View v) {
        // Camera switching works only in fly mode, not while palm follow is on, and only when
        // online. Presses within 1000 ms of the last are ignored.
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
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
            } else {
                // Palm follow is turned off before isVr flips. Its VR guard then still sees the
                // old value and lets the call through.
                if (followPalm) {
                    setPalmFollow(null);
                }
                isVr = !isVr;
                if (isVr) {
                    video_layout.setBackgroundColor(getResources().getColor(R.color.black));
                    mStreamView1.setBackground(null);
                    mStreamView.setBackground(null);
                    // VR renders at half size in each axis, e.g. a 1920x1080 view gives a 960x540
                    // GL surface. Leaving VR restores the full screen size.
                    mStreamView1.setGLSize(mStreamView1.getWidth() / 2, mStreamView1.getHeight() / 2);
                    mRectView.setVR(isVr,MainApplication.screenWidth,MainApplication.screenHeight);
                    mStreamView.setVisibility(View.VISIBLE);
                    mStreamView.getRenderView().getView().setVisibility(View.VISIBLE);
                    mStreamView.setAspectRatio(0);
                    mStreamView1.setAspectRatio(0);
                    mStreamView.invalidate();
                    mStreamView1.invalidate();
                    hd_ac.setBackground(null);
                    // Entering VR forces isRev on and resets videoAngle to 0. If the PTZ panel is
                    // showing, showPtz is called first.
                    isRev = true;
                    videoAngle = 0;
                    if(isShowPtz){
                        showPtz();
                    }
                    resetRS();
                } else {
                    video_layout.setBackgroundColor(getResources().getColor(R.color.tranlate));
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
            protocol1.roll();
            protocolHuiYuan.roll();
            // The hold runnable fires 1000 ms after the command.
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    void retrun(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            protocol1.rth();
            con_return.setImageResource(R.mipmap.btn_return_home);
            // Removing the pending runnable first means repeated presses leave only one queued.
            holdHandler.removeCallbacks(holdRunnable);
            holdHandler.postDelayed(holdRunnable, 1000);
        }
    }

    private int detectMode;

    /**
     * 选择模式开启体感
     */

    void chooseMode(View v) {
        if (online) {
            SoundPoolUtil.getInstance(this).play(3);
            // Detection is refused on a 1080 stream and in fix mode.
            if (MainApplication.STREAM_SIZE == 1080) {
                ToastUtils.show(R.string.nosupport);
                return;
            }
            if (isFix) {
                ToastUtils.show(R.string.pipNotHbf);
                return;
            }
            mDetectionHand = false;
            // detectMode 1 goes with followFaceMode, and 2 otherwise. The matching button is
            // highlighted.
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
            // colorG is set to "R" now and again 500 ms later.
            rcHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    colorG = "R";
                }
            }, 500);
        }
    }

    private String color;
    private String colorG;
    private MediaTask photoTask;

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
            // Palm features are refused when the camera type is 2.
            if (mApplication.getDeviceSettingInfo().getCameraType() == 2) {
                ToastUtils.show(R.string.isrear);
                return;
            }
            // Palm video and palm follow exclude each other. Toggling either one clears the other,
            // and the decoder starts only if detection is not already running.
            palmVideo = !palmVideo;
            palm_follow.setImageResource(R.drawable.bg_palm);
            followPalm = false;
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
                // Turning follow on also resets via resetRS. If the PTZ panel is showing, showPtz
                // is called.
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




    private List<FileInfo> selectedList;

    // 相册
    private void openAlbum(View v) {
        // The camera folder is scanned twice, with the flag false and then true, before the album
        // opens.
        FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), false);
        FileUtil.scanFile(mMediaScannerConnection, AppUtils.getCameraPath(), true);
        AlbumListActivity.start(this, true);
    }

    /**
     * Switches the toolbars between the music layout and the normal layout. It also sets the
     * static mode flags on RenderImageThread, which affect every user of that class.
     */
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
        // When WIFI_Name is 1, switching is skipped entirely.
        if (MainApplication.WIFI_Name == 1) {
            return;
        }
        // Detection and palm follow are stopped before the camera type changes, so they never run
        // across a switch.
        isAdjustResolution = true;
        closeRTS(5);
        palm_follow.setImageResource(R.drawable.bg_palm);
        followPalm = false;
        decodecRunning = false;
        mAvcDecoder.stopDecode();
        mDetectionHand = false;
        int cameraType = mApplication.getDeviceSettingInfo().getCameraType();
        // Toggles between camera types 1 and 2. Any value other than 1 becomes 1.
        if (cameraType == 1) {
            cameraType = 2;
        } else {
            cameraType = 1;
        }
        // While chooseFix is set, the camera is picked from isFrontCamera instead of toggled. The
        // flag is then cleared, so this applies to a single switch.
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
        // Dropping a pending message 26 before posting a new one means rapid switches run the
        // follow-up once, 50 ms after the last.
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 50);
    }

    //切换水平翻转视频画面
    @OnClick(R.id.hd_rev)
    void hdRev(View v) {
        if (!online) {
        }
        SoundPoolUtil.getInstance(this).play(3);
        // Flipping is refused in fix mode. Outside fix mode, isVga shows the rear-camera notice
        // instead.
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

}
