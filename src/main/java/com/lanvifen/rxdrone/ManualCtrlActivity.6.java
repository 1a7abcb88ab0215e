package com.lanvifen.rxdrone;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.FileUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.BitmapUtil;
import com.fh.util.BufChangeHex;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.StorageUtil;
import com.fh.util.TimeFormater;
import com.fh.util.ToastUtils;
import com.lanvifen.widget.AvcEncoder;
import com.lanvifen.widget.MjpegView;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.VerticalSeekBar;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;

import java.io.File;
import java.util.Locale;
import org.opencv.core.Mat;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    private int videoWidth = 1280;
    private int videoHeight = 720;
    Song song;
    private boolean issave;

    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    private AVIStreamer mAVIStreamer;
    private CommandHub mCommandHub;
    private AvcEncoder avcCodec;
    private RectView mRectView;
    private SharedPreferences.Editor editor;
    private Handler holdHandler;
    private Handler sendHandler;
    private boolean online;
    private boolean isVga;
    boolean canLand;
    String oldVideoUrl;
    String recordDir;
    private boolean flightMode = true;
    private int languageMode;
    private boolean rightmode;
    private Bitmap bmp;
    @ViewInject(R.id.con_palm_follow)
    private ImageButton palm_follow;
    @ViewInject(R.id.con_speed)
    private TextView btn_speed;

    @ViewInject(R.id.hd_con_rev)
    private ImageButton con_rev;
    @ViewInject(R.id.gps_big_pitch)
    VerticalSeekBar gps_big_pitch;
    @ViewInject(R.id.con_takeoff)
    private ImageButton con_takeoff;
    @ViewInject(R.id.con_land)
    private ImageButton con_land;
    @ViewInject(R.id.con_drawline)
    private ImageButton con_drawline;
    @ViewInject(R.id.con_face)
    private ImageButton con_face;
    @ViewInject(R.id.con_body)
    private ImageButton con_body;
    @ViewInject(R.id.con_zhongli)
    private ImageButton motionBtn;
    private boolean isRecording;
    public MainApplication mApplication;
    private boolean isShowPtz;
    @ViewInject(R.id.h_ac)
    RelativeLayout h_ac;
    @ViewInject(R.id.hd_con_vga)
    private ImageButton switchCamera;
    @ViewInject(R.id.con_music)
    private ImageView con_music;
    private boolean mDetectionHand;

    private Handler mHandler;
    private boolean menuShow;
    @ViewInject(R.id.con_palm)
    private ImageButton open_palmVideo;

    @OnClick(R.id.con_vr)
    private void vr(View v) {
        // VR toggles only when the device is online and in fly mode. Otherwise the tap is ignored.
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
                // Progress 0 is scale 1 under the mapping in setTrim, matching the 1f sizes set
                // here.
                gps_big_pitch.setProgress(0);

                mjpegView1.setSize(1f, 1f);
            } else {
                mjpegView.setVr(false);
                mjpegView1.setVr(false);
                mjpegView1.setVisibility(View.GONE);
            }
        }


    }

    @ViewInject(R.id.con_vr)
    private ImageButton vr;
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    private boolean followPalm, palmVideo;
    private boolean followFaceMode;

    private int photoSaveWidth = MainApplication.PICTURE_WIDTH;
    private int photoSaveHeight = MainApplication.PICTURE_HEIGHT;
    private String savePhotoPath;
    private String savePhotoName;
    /**
     * The limit is in 100 MiB units and is lowered by startNoCardRecording to fit the free space.
     */
    private int noCardRecordMax = 30;
    private boolean noCardRecording = false;
    private boolean noCardTaking = false;
    private boolean isOpenFlash = false;
    boolean selectedMusic;
    private int operationgMode;

    @OnClick(R.id.con_takeoff)
    private void takeoff(View v) {
        if (online) {
            canLand = true;
            // Both protocol objects get the one-key flag, and the land button replaces takeoff.
            // holdRunnable runs 1000 ms later.
            protocol1.setOneKeyFly(true);
            protocolHuiYuan.setOneKeyFly(true);
            con_takeoff.setVisibility(View.GONE);
            con_land.setVisibility(View.VISIBLE);
            holdHandler.postDelayed(holdRunnable, 1000);
        }

    }

    private static final String HEXES = "0123456789ABCDEF";

    /**
     * Two uppercase hex digits per byte with no separators. Null and empty arrays both give an
     * empty string.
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
        // A byte is sign-extended when shifted, so the high nibble needs the 0x0f mask. For (byte)
        // 0xA5, which is -91, b >> 4 is -6, masking gives 10 and so 'A', and b & 0x0f gives '5',
        // making "A5".
        sb.append(HEXES.charAt((b >> 4) & 0x0f)).append(HEXES.charAt(b & 0x0f));
    }

    private void takeVideo(View v) {
        if (online) {
            if (!canRecord) {
                ToastUtils.show(R.string.wait);
            } else {
                // Presses within 1500 ms of the previous one are ignored, so a double tap cannot
                // start and then immediately stop.
                if (AppUtils.isFastDoubleClick(1500))
                    return;
                if (isRecording) {
                    isRecording = false;
                    avcCodec.StopThread();
                    mjpegView.stopRecord();
                    hideVideoUI();
                    // canRecord stays false until the encoder reports onSuccess, which blocks a
                    // new recording while the previous file is still being finished.
                    canRecord = false;
                } else {
                    isRecording = true;
                    Dbug.i("PreviewActivityTAG", "mjpegView-startRecord: ");
                    // Non-VGA uses the configurable size at 15 fps. VGA is fixed at 1280x720 and
                    // 25 fps. Both use a bit rate of 9000000.
                    if (!isVga) {
                        mjpegView.setRecordSize(videoWidth, videoHeight);
                        avcCodec = new AvcEncoder(videoWidth, videoHeight, 15, 9000000);
                    } else {
                        mjpegView.setRecordSize(1280, 720);
                        avcCodec = new AvcEncoder(1280, 720, 25, 9000000);
                    }
                    // The frame callback is set before startRecord so that the first frames reach
                    // the encoder queue. It reads the avcCodec field at call time, so it feeds the
                    // encoder created by the latest start.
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
                            // The success toast is skipped whenever music is selected, even
                            // without a song. Only when a song path exists is canRecord kept false
                            // and message 28 posted after 100 ms instead of pushData.
                            if (!selectedMusic) {
                                ToastUtils.show(R.string.savesuccess);
                            }
                            mHandler.sendEmptyMessage(17);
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

    private void stopNoCardRecording() {
        // The flag is cleared even when nothing is recording.
        noCardRecording = false;
        if (mAVIStreamer != null) {
            if (mAVIStreamer.isRecording()) {
                // When image zoom is active, stopping goes through stopZoomImgThread rather than
                // through the streamer directly.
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

    private void initAVIStreamer(int frameRate, int videoWidth, int videoHeight, int intervalTime) {
        Dbug.i("PreviewActivityTAG", "initAVIStreamer frameRate=" + frameRate);
        // This local shadows the recordDir field, which stays unchanged here.
        String recordDir;
        // Without a device UUID, the method returns and the streamer stays unconfigured.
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
                // mkdir creates only the last path level. A failure throws IllegalAccessError,
                // which is an Error, so catch (Exception) blocks will not catch it.
                if (!file.mkdir()) {
                    throw new IllegalAccessError("Create " + recordDir + " failure.");
                }
            }
        }
        Dbug.i("PreviewActivityTAG", "initAVIStreamer dirPath = " + recordDir);

        if (mAVIStreamer != null) {
            // Audio is configured as 8000 Hz, 16-bit, mono.
            mAVIStreamer.configureAudio(8000, 16, 1);
            mAVIStreamer.configureVideo(frameRate, videoWidth, videoHeight);
            mAVIStreamer.setFilePath(recordDir);
            mAVIStreamer.setDuration(intervalTime);
        }
    }

    private void startNoCardRecording() {
        if (mAVIStreamer != null && !mAVIStreamer.isRecording()) {
            String sdStatus = Environment.getExternalStorageState();
            // If storage is not mounted, or 50 MiB or less is free, the method returns without
            // recording and without any message.
            if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
                return;
            }
            long sdFreeSize = StorageUtil.getSdCardFreeBytes();
            if (sdFreeSize > 50 * 1024 * 1024) {
                // This only ever lowers the limit, and only when free space is under
                // noCardRecordMax × 100 MiB (3000 MiB at the default 30). The 100L keeps the
                // product in long arithmetic; as an int, 30 * 100 * 1024 * 1024 = 3145728000 would
                // overflow past 2147483647.
                if (sdFreeSize < noCardRecordMax * 100L * 1024 * 1024) {
                    // Limits recording to four fifths of free space in 100 MiB units. With 1 GiB
                    // free: 1073741824 / 5 = 214748364, times 4 = 858993456, divided by 104857600
                    // gives 8. Dividing by 5 first keeps the product below the free size.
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
        // isTakeVideo decides between recording and still capture for both buttons.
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
        // With a card present, message 43969 is sent, and the phone-side capture below still runs.
        if (mApplication.isSdcardExist()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(43969);
            }
        }
        // While noCardTaking is set, presses only show a wait toast.
        if (noCardTaking) {
            Toast.makeText(getApplicationContext(), R.string.wait, Toast.LENGTH_SHORT).show();
        } else {
            mjpegView.setPhotoCallback(new IActionListener<Bitmap>() {
                @Override
                public void onSuccess(final Bitmap opt) {
                    // Scaling, encoding and writing run off the UI thread. The thumbnail and the
                    // toast go back through runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String recordDir;
                            recordDir = AppUtils.getCameraPath() + File.separator;

                            if (TextUtils.isEmpty(recordDir)) {
                                Dbug.e("PreviewActivityTAG", "Record dir is null");
                                return;
                            } else {
                                // bmp is an ARGB_4444 copy used only for the thumbnail. The file
                                // itself is written from opt, scaled to photoSaveWidth x
                                // photoSaveHeight.
                                bmp = opt.copy(Bitmap.Config.ARGB_4444, true);
                                savePhotoPath = recordDir;
                                savePhotoName = "JPG_" + TimeFormater.formatYMD_HMS(System.currentTimeMillis()) + ".jpg";
                                final String pa = savePhotoPath + File.separator + savePhotoName;
                                Bitmap b0 = BitmapUtil.getBitmapSizeByC(opt, photoSaveWidth, photoSaveHeight);
                                byte[] bytes = BitmapUtil.bitmap2bytes(b0);
                                boolean flag = BufChangeHex.byte2File(bytes, savePhotoPath, savePhotoName);
                                if (flag) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (bmp != null) {
                                                gesture_thum.setVisibility(View.VISIBLE);
                                                gesture_thum.setImageBitmap(bmp);
                                                // Removing the callback first restarts the hide
                                                // timer, so after rapid shots the thumbnail stays up
                                                // for 1800 ms after the last one.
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
            // From here on, takePhoto shows a wait toast instead of shooting.
            noCardTaking = true;
        }
    }

    @Override
    public void onStart(String s) {

    }

    @Override
    public void onCompletion(String s, boolean b, boolean b1) {

    }

    @Override
    public void onError(int i, String s) {

    }

    private boolean isTakeVideo;
    private boolean flyMode;

    @ViewInject(R.id.gesture_thum)
    private ImageView gesture_thum;

    private boolean isVr;
    private boolean canRecord;

    /**
     * showMode posts this 1500 ms after starting mode 1. It switches to mode 2 and shows the rect
     * view.
     */
    private Runnable masterRunnable = new Runnable() {
        @Override
        public void run() {
            colorG = "R";
            initOpencvMode(2);
            mRectView.setVisibility(View.VISIBLE);
        }
    };
    private boolean isNeedZoomImg;
    private boolean mDetectionFace;

    private void setEditor(boolean Checked) {
        // getEditor must have run first, because it creates editor. commit writes synchronously.
        editor.putBoolean("flight", Checked);
        editor.commit();
    }

    private void getEditor() {
        SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
        editor = share.edit();
        rightmode = share.getBoolean("right", false);
        // Defaults are right-hand mode off, operateMode 2 and flight mode on. The language default
        // is 0 when the system language contains CN, cn or zh, and 1 otherwise. Value 0 selects
        // Chinese.
        operationgMode = share.getInt("operateMode", 2);
        String lang = AppUtils.getSysPreferredLanguage();

        int defaultLanguage;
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

        // flyMode starts out as the saved flight setting. setEditor later writes only the
        // preference, not either field.
        this.flyMode = this.flightMode;
    }

    private void setTrim() {
        gps_big_pitch.setMax(40);
        gps_big_pitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..40 maps to a scale of 1.0..5.0 in steps of 0.1, so progress 15 gives
                // 2.5.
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
        // The face button appears only outside fly mode. motionBtn is hidden by hideMenu but never
        // shown here.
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
        // Both commands are sent on every call, in either mode.
        mCommandHub.sendCommand("3", "068", "1");
        mCommandHub.sendCommand("3", "0129", "1");
        if (flightMode) {
            // Flight mode clears the detection and follow flags and hides the rect overlay.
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
            initOpencvMode(1);
            // switch face detection to the red colour mode after a short delay
            mHandler.postDelayed(masterRunnable, 1500);
            startDetectionFace();
        }
        // Removing first leaves a single rcRunnable pending, due 2000 ms after the latest
        // showMode.
        sendHandler.removeCallbacks(rcRunnable);
        sendHandler.postDelayed(rcRunnable, 2000);
    }

}
