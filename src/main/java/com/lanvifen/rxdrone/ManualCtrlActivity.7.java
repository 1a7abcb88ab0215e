package com.lanvifen.rxdrone;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.Util.SoundPoolUtil;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.lanvifen.widget.ManualView;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MjpegView;
import com.lanvifen.widget.RectView;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.kyleduo.switchbutton.SwitchButton;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.daldanex.bean.Song;
import com.daldanex.utils.MusicControlUtils;
import com.daldanex.utils.VideoManager;

import java.io.File;

public class ManualCtrlActivity extends AppCompatActivity implements
        IConstants, IActions, ICommon,FlyCommand, OnRecordListener ,VideoManager.Callback {
    @ViewInject(R.id.rl_rec_time)
    private RelativeLayout rl_rec_time;
    @ViewInject(R.id.ptz_layout)
    private RelativeLayout ptz_layout;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    SwitchButton take_switch;
    SwitchButton take_switch2;

    private RectView mRectView;
    private RadioGroup pictureGroup;
    private PopupWindow mPopWindowPhoto;


    @ViewInject(R.id.manualView)
    private ManualView manualView;

    @ViewInject(R.id.hd_con_vga)
    private ImageButton switchCamera;


    @ViewInject(R.id.current_time)
    TextView current_time;
    @ViewInject(R.id.total_time)
    TextView total_time;
    private SeekBar musicProgress;
    @ViewInject(R.id.con_takeparam)
    TextView con_takeparam;
    @ViewInject(R.id.con_takeparam1)
    TextView con_takeparam1;
    @ViewInject(R.id.con_takevparam)
    TextView con_takevparam;
    @ViewInject(R.id.con_takevparam1)
    TextView con_takevparam1;
    private boolean isTakeVideo = false;

    @ViewInject(R.id.trim_1)
    private MicroTrimView trim1;
    @ViewInject(R.id.trim_2)
    private MicroTrimView trim2;
    @ViewInject(R.id.trim_3)
    private MicroTrimView trim3;
    @ViewInject(R.id.view_bottom)
    View view_bottom;
    @ViewInject(R.id.waitting)
    TextView waitting;

    private boolean rightmode;
    private int operationgMode;

    private HandlerThread sendThread;
    private Handler workHandler;
    private Handler mHandler;
    private float initWidth;
    private float initHeight;
    private float cBodyWidth;
    private float cPalmWidth;
    private float pScreenWidth;
    private int secondCount = 0;
    private boolean isRecording;
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    public MainApplication mApplication;
    private Handler hRecTime, hRecFlag;
    private Countdown mCountdown;
    Song song;
    boolean selectedMusic;

    //拍照参数
    private int photoSaveWidth = MainApplication.PICTURE_WIDTH;//抓拍照片宽
    private int photoSaveHeight = MainApplication.PICTURE_HEIGHT;//抓拍照片高


    public int MAX_VID_DURATION;
    private boolean flyMode;
    private boolean isRoker;


    private long aa;
    private boolean followFaceMode;


    View.OnTouchListener onRectTouch;
    View.OnTouchListener viewTouch;
    Runnable recTimeThread;
    Runnable recFlagThread;


    /**
     * Modes 0 to 3 each enable one manualView mode. Any other value shows the view with no mode
     * enabled.
     */
    private void showFlyMode() {
        manualViewInit();

        manualView.setRight(rightmode);
        com.fh.util.Dbug.i("ModeTest", "显示模式");
        if (operationgMode == 0) {
            manualView.setClassicalMode(true);
        } else if (operationgMode == 1) {
            manualView.setMotionMode(true);
            // Motion mode calls setZhongli 800 ms later on mHandler.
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

    /**
     * Clears only the flag for the current operationgMode. If the mode changed after showFlyMode,
     * the earlier mode's flag stays set on manualView.
     */
    private void hideFlyMode() {
        // The rocker is switched off before the view is hidden.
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
        // The popup is built only once. Later calls leave the existing selection untouched.
        if (mPopWindowPhoto == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.view_choose_photo, null);
            mPopWindowPhoto = new PopupWindow(contentView);
            mPopWindowPhoto.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置PopWindow的高度
            mPopWindowPhoto.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置PopWindow的动画
            mPopWindowPhoto.setAnimationStyle(R.style.popwin_anim_style);
            pictureGroup = (RadioGroup) contentView.findViewById(R.id.radiogroup_picture);

            RadioButton save720p = (RadioButton) contentView.findViewById(R.id.save_720P);
            RadioButton save1080p = (RadioButton) contentView.findViewById(R.id.save_1080P);
            RadioButton save2k = (RadioButton) contentView.findViewById(R.id.save_2k);
            RadioButton save4K = (RadioButton) contentView.findViewById(R.id.save_4k);
            // Preselects the option matching MainApplication.PICTURE_HEIGHT. Any other height
            // leaves nothing checked and the labels unchanged.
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
            // Attached only after the preselection, so setChecked above neither plays the sound
            // nor overwrites photoSaveWidth/Height.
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
                        // The 4 K option saves at 4096 x 2160 and the 2 K option at 2560 x 1440.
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
        if (workHandler == null && sendThread.getLooper() != null) return;
        Dbug.i("akaka", "sendFollowData: " + (System.currentTimeMillis() - aa));
        aa = System.currentTimeMillis();

        int rectMidW = 0, rectMidH = 0;//矩形方法中心点坐标
        int directionL = 0;
        int directionU = 0;
        int rectW = rectDete.right - rectDete.left;//矩形方框宽度
        int rectH = rectDete.bottom - rectDete.top;//矩形方框高度
        float initialWidth = 0;

        // Boxes under 20 px in both width and height are ignored. This return also comes before
        // the pending messages are cleared.
        if (rectW < 20 && rectH < 20){
            return;
        }
        // Boxes wider and taller than three quarters of the screen are dropped before any channel
        // is set, so the pending messages from the previous box still fire.
        if (rectW > mApplication.screenWidth * 3.0F / 4.0F && rectH > mApplication.screenHeight * 3.0F / 4.0F) {
            return;
        }

        // Clears messages 19 to 23 still queued from the previous box, so that only the delayed
        // messages scheduled for this box are delivered.
        workHandler.removeMessages(19);
        workHandler.removeMessages(20);
        workHandler.removeMessages(21);
        workHandler.removeMessages(22);
        workHandler.removeMessages(23);
        rectMidW = rectDete.left + rectW / 2;

        Dbug.i("dgpdgp", "sendFollowData: "+rectDete.toString()+" "+rectW);
        // Palm or face tracking aims at the box centre. Body tracking aims 80 px above the centre,
        // unless that point would fall above y = 50, in which case it uses the plain centre.
        if (flyMode || followFaceMode) {
            rectMidH = rectDete.top + rectH / 2;
            initialWidth = cPalmWidth;
        } else {
            rectMidH = rectDete.top + rectH / 2 - 80;
            if (rectMidH < 50) {
                rectMidH = rectDete.top + rectH / 2;
            }
            initialWidth = cBodyWidth;
        }
        if (flyMode) {
            // Dead zone of ±80 px around pScreenWidth sends the neutral value 128. Outside it, x
            // maps onto 0..256. For example, with a screen width of 1920, x = 480 gives
            // 480*256/1920 = 64.
            if (rectMidW < pScreenWidth - 80 && rectMidW > 0) {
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
            // Same mapping as above, but with a narrower ±70 px dead zone.
            if (rectMidW < pScreenWidth - 70 && rectMidW > 0) {
                directionL = (int) (rectMidW * 256 / mApplication.screenWidth);
            } else if (rectMidW > pScreenWidth + 70 && rectMidW < mApplication.screenWidth) {
                directionL = (int) (rectMidW * 256 / mApplication.screenWidth);
            } else {
                directionL = 128;
            }
            protocol1.setChannel4(directionL, 6);
            protocolHuiYuan.setChannel4(directionL, 6);

            // Box width against initialWidth gives channel 2. A smaller box raises the value and a
            // larger box lowers it. With initialWidth 300, width 150 gives 128+150*128/300 = 192
            // and width 450 gives 64. Width ≤ 50 pins the value at 255, and width ≥ 2*initialWidth
            // pins it at 1.
            if (rectW < initialWidth - 30 && rectW > 50) {
                directionU = (int) (128 + (float) (initialWidth - rectW) * 128 / initialWidth);
            } else if (rectW > initialWidth + 30 && rectW < 2 * initialWidth) {
                directionU = (int) (128 - (float) (rectW - initialWidth) * 128 / initialWidth);
            } else if (rectW <= 50) {
                directionU = 255;
            } else if (rectW >= 2 * initialWidth) {
                directionU = 1;
            } else {
                directionU = 128;
            }
            protocol1.setChannel2(directionU, 7);
            protocolHuiYuan.setChannel2(directionU, 7);
            workHandler.sendEmptyMessageDelayed(20, 90);
            workHandler.sendEmptyMessageDelayed(21, 180);
            workHandler.sendEmptyMessageDelayed(23, 120);
        }
        // Vertical offset from initHeight gives channel 3, with a ±30 px dead zone at 128. With
        // screenHeight 1080 and initHeight 540, y = 810 gives 128*270/510 = 67 and y = 255 gives
        // 256-128*0.5 = 192.
        if (rectMidH > initHeight + 30 && rectMidH < mApplication.screenHeight) {
            directionU = (int) ((128.0F * (mApplication.screenHeight - rectMidH)) / (mApplication.screenHeight - initHeight - 30));
        } else if (rectMidH < initHeight - 30 && rectMidH > 0) {
            directionU = (int) (256 - 128 * ((float) rectMidH / (float) (initHeight - 30)));
        }else {
            directionU = 128;
            Dbug.i("gestureData上下Reset", rectMidH+" "+initHeight + "= Reset");
        }

        // directionU was reused for the vertical value above. Channel 2 already received its own
        // value earlier in this method.
        protocol1.setChannel3(directionU, 5);
        protocolHuiYuan.setChannel3(directionU, 5);
        workHandler.sendEmptyMessageDelayed(22, 100);
    }

    private void initView() {
        ViewUtils.inject(this);
        mRectView = (RectView) findViewById(R.id.rect_view);
        musicProgress = (SeekBar) findViewById(R.id.music_player_progress);
        mjpegView.setOnTouchListener(viewTouch);
        mRectView.setOnTouchListener(onRectTouch);
        initSwitch();
    }

    private void initSwitch() {
        take_switch = (SwitchButton) findViewById(R.id.take_switch);
        take_switch2 = (SwitchButton) findViewById(R.id.take_switch2);
        // Reset before the listener is attached, so this does not trigger a recording stop or the
        // click sound.
        take_switch.setChecked(false);
        take_switch2.setChecked(false);
        // Both switches share this listener, but only the backgrounds and labels are kept in step.
        // The other switch's checked state is not updated.
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // An ongoing recording gets takeVideo(null) before the photo/video mode changes.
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

    String recordDir;
    private boolean canRecord;

    private void initFile() {
        File sd = Environment.getExternalStorageDirectory();
        // recordDir is the base for every output path built in this class.
        recordDir = sd.getPath() + "/DCIM/Camera";
        File file = new File(recordDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    private void showVideoUI() {
        rl_rec_time.setVisibility(View.VISIBLE);
        hRecFlag.post(recFlagThread);

        // Without music, the recTimeThread counter shows the elapsed time. With music, the
        // countdown drives the display and playback starts.
        if (!selectedMusic) {
            hRecTime.post(recTimeThread);
        }else {
            // The song duration is in milliseconds and the progress bar works in seconds. For
            // example, 185000 ms gives a max of 185 and a total of 185 s. song must be set
            // whenever selectedMusic is true.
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
        rl_rec_time.setVisibility(View.GONE);
        hRecFlag.removeCallbacks(recFlagThread);
        // Resets the elapsed-second counter so the next recording starts from zero.
        secondCount = 0;

        if (!selectedMusic) {
            hRecTime.removeCallbacks(recTimeThread);
        }else {
            cancelTimer();
            MusicControlUtils.getInstance().cmd_stop(this);
        }
    }

    private void mergeLocationVideo(Song song) {
        String outputVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + ".mp4";
        waitting.setVisibility(View.VISIBLE);
        // canRecord stays false while the merge runs, and the waiting view is shown. The timestamp
        // in the file name keeps each output distinct.
        canRecord = false;
        //合成音频到视频:本地视频--》合成到视频
        VideoManager.getInstance(getApplicationContext(), this).mergeLocationVideo(song, oldVideoUrl, outputVideoUrl, false);
    }

    private void videoChangeResolutionRatio(String oldVideoUrl) {
        String outputVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + "1080P.mp4";
        waitting.setVisibility(View.VISIBLE);
        // Same guard as the merge: recording is disabled and the waiting view is shown while the
        // conversion runs.
        canRecord = false;
        VideoManager.getInstance(getApplicationContext(), this).exec(oldVideoUrl, outputVideoUrl);
    }

    private void saveVideoToMP4(String videoPath) {
        // A null or empty path saves nothing.
        if (!TextUtils.isEmpty(videoPath)) {
            // 需要参数：视频uri和 存到那个位置去
            Uri uri = Uri.parse(videoPath);
            Dbug.i("uri", "saveVideoToMP4: "+uri);
            String outputVideoUrl = recordDir + "/REC_" + System.currentTimeMillis() + "dp.mp4";
            VideoManager.getInstance(getApplicationContext(), this).saveVideo(uri, outputVideoUrl);
        }
    }

    String oldVideoUrl;


    private void startTimer() {
        // An existing countdown is reused. cancelTimer nulls it, so the next start builds one from
        // the current MAX_VID_DURATION.
        if (mCountdown == null) {
            mCountdown = new Countdown(MAX_VID_DURATION, 1000);
        }
        musicProgress.setVisibility(View.VISIBLE);
        total_time.setVisibility(View.VISIBLE);
        current_time.setVisibility(View.VISIBLE);
        mCountdown.start();
    }

    private void cancelTimer() {
        // Does nothing if no countdown is running, so the progress views stay as they are.
        if (mCountdown != null) {
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            mCountdown.cancel();
            mCountdown = null;
        }
    }

}
