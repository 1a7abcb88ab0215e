package com.lanvifen.rxdrone;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.listener.RudderListener;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.Dbug;
import com.fh.util.MsgCallback;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.lanvifen.bean.DeviceDesc;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MotionView;
import com.lanvifen.widget.MyProgressBar;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.TranRockerBgView;
import com.lanvifen.widget.media.IMediaController;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.task.OnRecordStateListener;
import com.task.VideoRecord;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.VideoManager;
import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Shows the camera streams, records them and turns stick, rocker and tilt input into channel
 * values on protocol1.
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {

    public IjkVideoView mStreamView;
    public IjkVideoView mStreamView1;
    @Bind(R.id.rl_rec_time)
    RelativeLayout rl_rec_time;
    @Bind(R.id.current_time)
    TextView current_time;
    @Bind(R.id.total_time)
    TextView total_time;
    @Bind(R.id.con_takevparam)
    TextView con_takevparam;
    @Bind(R.id.con_takevparam1)
    TextView con_takevparam1;

    private Handler hRecTime, hRecFlag;

    @Bind(R.id.manualView)
    ManualView manualView;
    @Bind(R.id.motionView)
    MotionView motionView;
    @Bind(R.id.tranRudder)
    TranRockerBgView tranRudder;


    private SendResponse sendResponse;

    private VideoRecord mRecordVideo;

    private MyProgressBar download_progress;
    private SeekBar musicProgress;

    private DisplayMetrics dm;
    private RectView mRectView;
    public static MainApplication mApplication;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private boolean to1080P = false;
    private boolean canRecord = true;
    private int videoWidth;
    private int videoHeight;

    public int MAX_VID_DURATION;//视频最长时间
    boolean selectedMusic;
    private int secondCount;

    String oldVideoUrl;
    private boolean online;
    Song song;
    private Handler workHandler;

    private boolean isManual;
    private boolean followFlag;
    private boolean isIJKPlayerOpen;
    private int mCameraType;
    private boolean isRecordPrepared;
    private boolean recordSrcData;
    private int filterNumber;
    private IMediaController iMediaController;
    private boolean isNeedZoomImg;

    private float cBodyWidth;
    private float cPalmWidth;
    private float pScreenWidth;
    private int screenMianji;

    private final Handler mHandler;
    private int i;
    /**
     * Encoded frames from the encoder callback, queued while mRecordVideo is set.
     */
    private final LinkedBlockingQueue<byte[]> mBufList;
    private boolean isVr;
    private boolean isMVMode;

    private void startRecordJL() {
        // Only one recorder exists at a time; onError clears mRecordVideo so a later call can
        // build a new one.
        if (mRecordVideo == null) {
            recordSrcData = true;
            mRecordVideo = new VideoRecord();
            mRecordVideo.setAddMusic(selectedMusic);
            // A 2048 wide stream is recorded at 1920x1080 unless hasReadPixel is set. A 1920 wide
            // stream drops to 1280x720 only when neither VIDEO1080P_SUPPORT nor hasReadPixel is
            // set. Every other width is recorded as received.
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
                    // The 1080P conversion and the music merge both start from the file just
                    // written.
                    if (to1080P) {
                        videoChangeResolutionRatio(oldVideoUrl);
                    }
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
                    // Resetting here lets the next startRecordJL call create a fresh recorder.
                    mRecordVideo = null;
                    isRecordPrepared = false;
                    hideVideoUI();
                }
            });
        }
    }

    private AvcEncoder avcCodec;
    private long frameTime;
    private int frameRateTime;
    private int frameTotalEnd;
    private int frameTotalSave;

    private void initRecord() {
        int videoRate = getVideoRate(mApplication.getDeviceSettingInfo().getCameraType());
        // Frame interval in ms, e.g. 25 fps gives 40. A rate of 0 would throw ArithmeticException.
        frameRateTime = 1000 / videoRate;
        avcCodec = new AvcEncoder(videoWidth, videoHeight, videoRate, 8500000);

        avcCodec.setH264CallBack(new AvcEncoder.H264CallBack() {
            @Override
            public void onFrame(byte[] keyframe) {
                if (mRecordVideo != null) {
                    // Encoded frames are queued only while a recorder exists; otherwise they are
                    // dropped.
                    mBufList.add(keyframe);
                }
            }

            @Override
            public void onRate() {
                // Set on the first rate callback only; nothing here resets it to 0.
                if (frameTime == 0) {
                    frameTime = System.currentTimeMillis();
                }
                Dbug.i("testtime", " mStreamView1.getCacheSize() = " + mStreamView1.getCacheSize());
                Dbug.i("testtime", " frameTotalEnd = " + frameTotalEnd + " ,frameTotalSave = " + frameTotalSave);
                // Adds one more frame to the saved count on either branch, and calls setDoubles
                // only when frameTotalEnd has caught up with all frames still queued in the
                // encoder, waiting in mBufList, already saved or cached by mStreamView1. Because
                // frameTotalEnd is reset in showVideoUI, this count starts fresh with each
                // recording.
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
                // The success toast is shown only without music, because the music path continues
                // with a merge (message 28) before the result is final.
                oldVideoUrl = outputPath;
                if (!selectedMusic) {
                    // Posted to the UI thread because the toast has to be shown there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(R.string.savesuccess);
                        }
                    });
                }
                if (workHandler != null) {
                    workHandler.sendEmptyMessage(25);
                }
                mHandler.sendEmptyMessage(17);
                canRecord = true;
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
        frameTotalEnd = 0;
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        } else {
            // Requires song to be set whenever selectedMusic is true. The duration is cut to whole
            // seconds, e.g. 95000 becomes 95.
            musicProgress.setMax(song.getDuration() / 1000);
            String hms = Common.intToTime2(MAX_VID_DURATION / 1000);
            total_time.setText("" + hms);
            current_time.setText("00:00");// 文字前一个数字为分钟，后一个数字为秒钟。

            musicProgress.setProgress(0);
            startTimer();
            MusicControlUtils.getInstance().cmd_start(this, song.path);
        }
    }

    /**
     * Mirrors showVideoUI on selectedMusic, so that flag must not change while recording.
     * Otherwise the wrong timer or callback is removed.
     */
    private void hideVideoUI() {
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

    Runnable recFlagThread;

    private Runnable recTimeThread;

    Runnable downloadRunnable;

    int totalTimeD, downTIme;
    private int downloadSpeed;

    private void showDownload() {
        downTIme = 0;
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalTimeD);
        download_progress.setProgress(0);
        downloadSpeed = 750;
        // The download bar is driven by downloadRunnable, first run 750 ms from now.
        mHandler.postDelayed(downloadRunnable, downloadSpeed);

    }

    private void initPlayer(String url) {
        if (mStreamView == null || TextUtils.isEmpty(url)) {
            Dbug.e("HDManualCtrlActivityTAG", "init player fail");
            return;
        }
        Uri videoUri = Uri.parse(url);
        if (isVr) {
            mStreamView.setVisibility(View.VISIBLE);
        } else {
            mStreamView.setVisibility(View.GONE);
        }
        Dbug.i("123456", "mStreamView2: ");

        // The libraries must be loaded before native_profileBegin. isIJKPlayerOpen tells the
        // deinit methods that native_profileEnd is due.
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
        // Sizes are computed only once the view is laid out; at width 0 the previous values stay.
        // The divisions are on ints before the float store, so a width of 1920 gives 640 - 120 =
        // 520 for cBodyWidth and 192 for cPalmWidth (512 and 142 when isGuangJiao), and
        // pScreenWidth 960.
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
            // Thirteen eighteenths of the view area, e.g. 1920 x 1080 = 2073600 gives 1497600.
            screenMianji = (mStreamView1.getWidth() * mStreamView1.getHeight()) * 13 / 18;
        }
        if (this.isMVMode) {
            mStreamView1.setFilter(filterNumber);
        }

    }

    private void loadIJK() {
        // Returns early only when both views are null.
        if (mStreamView1 == null && mStreamView == null) {
            return;
        }
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        isIJKPlayerOpen = true;
    }

    private int getRtsFormat() {
        // Falls back to 1 when no device description is available.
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
        // With background play enabled the player only goes to the background; otherwise it is
        // stopped and released.
        if (mStreamView != null && !mStreamView.isBackgroundPlayEnabled()) {
            mStreamView.stopPlayback();
            mStreamView.release(true);
            mStreamView.stopBackgroundPlay();
        } else if (mStreamView != null) {
            mStreamView.enterBackground();
        }
        // The flag is shared by both views, so after one deinit method the other skips
        // native_profileEnd.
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
        mCameraType = mApplication.getDeviceSettingInfo().getCameraType();
        Dbug.w("HDManualCtrlActivityTAG", "requestFileMsgText**mCameraType=" + mCameraType);
        ClientManager.getClient().tryToRequestMediaFiles(mCameraType, sendResponse);
    }

    private int isSpeed;
    private boolean rightmode;
    private boolean flyMode;
    private float rudderLessX;
    private float rudderLessY;

    public void manualViewInit() {
        isManual = true;
        motionView.setVisibility(View.GONE);
        // 128 on each axis is the centred stick in the 0..255 range the controls use.
        manualView.setRightRudderPoint(new Point(128, 128));
        manualView.setMsgCallback(new MsgCallback() {
            @Override
            public void onCallback(Message msg) {
                // Values are applied only while manualView is visible. Channel3 and Channel4 from
                // the bundle are written crosswise to protocol1.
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
                // As a byte, -128 is 0x80, i.e. 128 unsigned, the centre value on every channel.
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
                    // The rocker offset from centre is integer divided by 4 and added to the
                    // pivot, e.g. x = 200 moves it 18 px right. Y is inverted so pushing up raises
                    // the pivot.
                    float lessX = rudderLessX + (rockerPosition.x - 128) / 4;
                    float lessY = rudderLessY - (rockerPosition.y - 128) / 4;
                    Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);

                    // The pivot is clamped to the screen bounds on both axes.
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
                    // Masking turns the signed byte into 0..255, e.g. -56 becomes 200. Channel2 is
                    // then inverted, so 50 becomes 205.
                    int channel1 = bundle.getByte("Channel1") & 0xFF;
                    int channel2 = 255 - (bundle.getByte("Channel2") & 0xFF);
                    int degreeCurrent = bundle.getInt("degreeCurrent");
                    bundle.getBoolean("step");
                    // Tilt input is ignored while following or while manualView reports its motion
                    // state.
                    if (!followFlag && !manualView.getMotionState()) {
                        int channel1s = 0;
                        int channel2s = 0;
                        // Speed level 2 uses factor 9.0, level 1 uses 5.0, any other value uses
                        // 3.0.
                        if (isSpeed == 2) {
                            channel1s = AppUtils.changeXonSpeed(channel1, 9.0);
                            channel2s = AppUtils.changeXonSpeed(channel2, 9.0);
                        } else if (isSpeed == 1) {
                            channel1s = AppUtils.changeXonSpeed(channel1, 5.0);
                            channel2s = AppUtils.changeXonSpeed(channel2, 5.0);
                        } else {
                            channel1s = AppUtils.changeXonSpeed(channel1, 3.0);
                            channel2s = AppUtils.changeXonSpeed(channel2, 3.0);
                        }
                        if (rightmode) {
                            protocol1.setData(degreeCurrent);
                            protocol1.setChannel1((byte) channel1s);
                            protocol1.setChannel2((byte) channel2s);
                            protocolHuiYuan.setData(degreeCurrent);
                            // 255 - channel2 undoes the inversion, so the drawn stick shows the
                            // raw tilt values. rightmode picks which stick mirrors it.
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
        if (isVr) {
            mStreamView1.setAspectRatio(0);
        } else {
            mStreamView1.setAspectRatio(3);
        }

        // Shown only when online and not in flyMode; this method never hides it.
        if (online && !flyMode) {
            mRectView.setVisibility(View.VISIBLE);
        }
        rl_rec_time.setVisibility(View.GONE);

        mStreamView.setMediaController(iMediaController);
        mStreamView.setAspectRatio(0);

    }

}
