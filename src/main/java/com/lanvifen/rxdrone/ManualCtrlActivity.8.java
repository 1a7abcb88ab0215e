package com.lanvifen.rxdrone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Util.FileUtil;
import com.Util.SoundPoolUtil;
import com.fh.listener.RudderListener;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.TimeFormate;
import com.fh.util.ToastUtils;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.dialog.RenderDialog;
import com.lanvifen.widget.MjpegView;
import com.lanvifen.widget.RenderImageThread;
import com.lanvifen.widget.TranRockerBgView;
import com.lanvifen.widget.VerticalSeekBar;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.daldanex.activity.MusicLibraryActivity;
import com.daldanex.bean.Song;
import com.daldanex.utils.DateUtil;
import com.daldanex.utils.VideoManager;

import io.microshow.rxffmpeg.VideoUitls;

import java.io.File;

public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {
    public MainApplication mApplication;
    Song song;

    private boolean isVr;
    private boolean isRoker;
    private boolean isRecording;
    private boolean canRecord;
    public int MAX_VID_DURATION;
    boolean selectedMusic;

    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;

    // gps--------------------------------------------------------------------------------
    @ViewInject(R.id.current_time)
    TextView current_time;
    @ViewInject(R.id.total_time)
    TextView total_time;
    @ViewInject(R.id.gps_big_pitch)
    VerticalSeekBar gps_big_pitch;
    @ViewInject(R.id.linear_bottom)
    LinearLayout linear_bottom;
    private boolean isFilter;
    private float rudderLessX;
    private float rudderLessY;
    private boolean isShowPtz;
    float scaleWidth;
    float oldScaleWidth;
    private int filterNumber;
    private int splitNumber;
    private boolean isMVMode;
    private boolean isRotate;
    boolean firstRotate;


    @ViewInject(R.id.toolbar_function_music)
    View toolbar_function_music;
    @ViewInject(R.id.toolbar_function_t)
    View toolbar_function_t;
    @ViewInject(R.id.toolbar_function_b)
    View toolbar_function_b;
    @ViewInject(R.id.view_bottom)
    View view_bottom;
    @ViewInject(R.id.iv_music_del)
    private ImageButton ivMusicDel;
    @ViewInject(R.id.con_music_select)
    private ImageButton con_music_select;
    @ViewInject(R.id.tv_music_name)
    private TextView tvMusicName;
    @ViewInject(R.id.tvRecTime)
    private TextView tvRecTime;

    @ViewInject(R.id.linear_take)
    LinearLayout linear_take;
    @ViewInject(R.id.con_hide)
    private ImageButton con_hide;
    @ViewInject(R.id.con_file)
    private ImageButton con_file;
    @ViewInject(R.id.con_filter)
    private ImageButton con_filter;
    @ViewInject(R.id.con_rotate)
    private ImageButton con_rotate;
    @ViewInject(R.id.con_big)
    ImageButton con_big;
    @ViewInject(R.id.con_rockercon)
    private ImageButton con_rockercon;
    @ViewInject(R.id.con_rising)
    ImageButton con_rising;
    @ViewInject(R.id.tranRudder)
    private TranRockerBgView tranRudder;
    @ViewInject(R.id.ptz_layout)
    private RelativeLayout ptz_layout;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10086:
                    if (data != null && data.getParcelableExtra("data") != null) {
                        song = data.getParcelableExtra("data");
                        showOrHideSelectedMuisc(true);
                    }
                    break;
            }
        }
    }

    /**
     * canRecord is set back to true here, which re-enables the actions gated on it: MV mode,
     * opening the album, and removing music. The source clip oldVideoUrl is deleted only when the
     * composed file exists on disk. Both the composed and output files are then registered.
     */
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

    /**
     * On failure the unprocessed clip in oldVideoUrl is the file that gets kept and registered.
     */
    @Override
    public void onFailure() {
        mHandler.sendEmptyMessage(17);
        canRecord = true;
        //操作失败 保存3s视频
        pushData(true, oldVideoUrl);
    }

    @Override
    public void onProgress() {
        Dbug.i("rxffmpeg", "onProgress");
    }

    String oldVideoUrl;

    /**
     * Registers a finished file in the application's video or snapshot list and asks the media
     * scanner to index it. A null path or a path that is not an existing file is skipped silently.
     */
    private void pushData(boolean isVideo, String url) {
        if (url != null) {
            File file = new File(url);
            if (file != null && file.isFile()) {
                String createTime = TimeFormate.formatYMD_HMS(file.lastModified());
                FileInfo fileInfo = new FileInfo(file.getName(), url, isVideo, file.length(), createTime, 1, false, 1);
                if (isVideo) {
                    // The cast to int happens before the division, so the result is in whole
                    // seconds and truncates: 3999 ms gives 3.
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

    /**
     * The RenderImageThread flags are static, so they change rendering for every instance, not
     * only this screen.
     */
    private void visibleMusic(boolean isShowed) {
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


    private void selsectMusic(View view) {
        MusicLibraryActivity.startForResult(this, 10086);
    }

    /**
     * The whole method does nothing while noCardRecording is set. Showing with a null song also
     * does nothing. Hiding resets MAX_VID_DURATION to 0.
     */
    private void showOrHideSelectedMuisc(boolean show) {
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

    /**
     * The guards run in order and each one stops with its own toast. Only a VIDEO_SIZE of 720 is
     * accepted, and entry is refused while a recording or its processing is still running.
     */
    @OnClick(R.id.toMVmode)
    private void toMVmode(View view) {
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

    /**
     * Leaves MV mode. Any active recording is ended first, rotation and filter state are reset,
     * and the music selection is cleared before the layout is switched back.
     */
    @OnClick(R.id.return_conImg)
    private void returnControl(View view) {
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
        showOrHideSelectedMuisc(false);
        visibleMusic(false);
        filterNumber = 0;
        splitNumber = 0;
        con_filter.setImageResource(R.drawable.bg_filter_select);
    }

    /**
     * Same reset as returnControl, except it also sets the pitch slider back to 0.
     */
    private void returnCtrl() {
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
        showOrHideSelectedMuisc(false);
        visibleMusic(false);
        filterNumber = 0;
        splitNumber = 0;
        con_filter.setImageResource(R.drawable.bg_filter_select);
    }

    /**
     * Turning rotation off restores scale 1, the pitch slider, and the rotation angle. It also
     * drops any pending xuanRunnable so a queued step cannot rotate the view again.
     */
    @OnClick(R.id.selectRotate)
    private void selectRotate(View view) {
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

    @OnClick(R.id.selectFilter)
    private void selectFilter(View view) {
        // isFilter toggles on every tap, whatever the dialog returns.
        isFilter = !isFilter;
        new RenderDialog(this, filterNumber, splitNumber, new RenderDialog.FilterCallback() {
            @Override
            public void onFilteSuccess(int filterNum) {
                //选择滤镜编号
                filterNumber = filterNum;
                // Filter number 0 means no filter, so filter mode is switched off for it.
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

    /**
     * The album stays closed until canRecord is set again after a recording finishes processing.
     */
    @OnClick(R.id.openFile)
    private void openFile(View view) {
        if (!canRecord) {
            ToastUtils.show(R.string.wait);
        } else {
            openAlbum(view);
        }
    }

    //控制界面中的界面
    @OnClick(R.id.conbody)
    private void conbody(View view) {
        setMode(null);
    }

    @OnClick(R.id.con_hide)
    private void conHide(View view) {
        rockercon(null);
        if (isRoker) {
            con_hide.setImageResource(R.drawable.btn_rockeron);
        } else {
            con_hide.setImageResource(R.drawable.btn_rockeroff);
        }
    }

    @OnClick(R.id.con_big)
    private void conBig(View view) {
        if (gps_big_pitch.getVisibility() == View.VISIBLE) {
            gps_big_pitch.setVisibility(View.GONE);
        } else {
            gps_big_pitch.setVisibility(View.VISIBLE);
        }
    }
    //----------------------------PopupWindow---------------------------------//

    private PopupWindow mPopWindowPhoto;
    private boolean isShowPop;

    private boolean isTakeVideo;

    @OnClick(R.id.con_takeImg1)
    private void conTakeParam1(View view) {
        conTakeParam(view);
    }

    /**
     * The first tap shows the popup and the next tap dismisses it. Nothing happens while
     * isTakeVideo is set. The show path uses mPopWindowPhoto without a null check, so it must
     * already exist.
     */
    @OnClick(R.id.con_takeImg)
    private void conTakeParam(View view) {
        if (!isTakeVideo) {
            isShowPop = !isShowPop;
            if (isShowPop) {
                int[] location = new int[2];
                toolbar_function_b.getLocationOnScreen(location);
                int height = toolbar_function_b.getHeight();
                int x = location[0];
                int y = location[1];
                view_bottom.setVisibility(View.INVISIBLE);
                // Below API 24 the popup gets an explicit height and is placed just under the
                // toolbar. A toolbar height of 200 gives 200 / 2 - 20 = 80.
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

    @OnClick(R.id.selectSong)
    private void toMusicAc(View view) {
        if (!isRecording) {
            selsectMusic(null);
        }
    }

    @OnClick(R.id.con_music_select)
    private void selectMusic(View view) {
        if (!isRecording) {
            selsectMusic(null);
        }
    }

    /**
     * Music can be removed only when no recording is running or being processed.
     */
    @OnClick(R.id.iv_music_del)
    private void deleteMusic(View view) {
        if (!isRecording && canRecord) {
            showOrHideSelectedMuisc(false);
        }
    }

    @OnClick(R.id.con_rockercon)
    private void showPtz(View view) {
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

    /**
     * Each call flips the pan state. Showing resets the rudder offsets and zooms to 3x. Hiding
     * returns to 1x and clears the translation.
     */
    private void showPtz() {
        isShowPtz = !isShowPtz;
        if (isShowPtz) {
            rudderLessX = 0;
            rudderLessY = 0;
            setScaleOfIjk(3f);
            tranRudder.setVisibility(View.VISIBLE);
            // initWidth is deferred with post so it runs after the visibility change has gone
            // through layout.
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

    float maxW;
    float maxH;

    private void tranRudderInit() {
        tranRudder.setRudderListener(new RudderListener() {
            @Override
            public void onSteeringWheelChanged(int action, Point rockerPosition) {
                if (tranRudder.getVisibility() == View.VISIBLE) {

                    com.fh.util.Dbug.i("ttta", "onSteeringWheelChanged:x" +
                            "- " + rockerPosition.x + "-y-" + rockerPosition.y);
                    // Each event moves the offset by (position - 128) / 4, using integer division
                    // on the Point fields. For example, x = 200 shifts by 18 and x = 130 shifts by
                    // 0. X is subtracted but Y is added, so the two axes respond in opposite
                    // senses.
                    float lessX = rudderLessX - (rockerPosition.x - 128) / 4;
                    float lessY = rudderLessY + (rockerPosition.y - 128) / 4;
                    com.fh.util.Dbug.i("lawwingLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
                    // The pan limit is half the overflow of the scaled frame past its 1280x720
                    // size. With oldScaleWidth = 3, maxW = (3840 - 1280) / 2 = 1280. With a scale
                    // of 1 the limit is 0, which pins the offset at zero.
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

    /**
     * The base pivot is added after the rudder offset was clamped, so the sum can leave the range
     * again and is clamped a second time. This uses maxW/maxH from the most recent rudder event.
     * The result is kept in pivotoldX/Y.
     */
    private void setSelfPivot(float lessX, float lessY) {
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
     * This frame size is the base for the pan limits maxW and maxH.
     */
    private int dataWidth = 1280;
    private int dataHeight = 720;
    private float pivotX;
    private float pivotY;
    private float pivotoldX;
    private float pivotoldY;

    /**
     * Counts down the length of the chosen song while recording. It drives the remaining-time
     * label and the music progress bar.
     */
    private class Countdown extends CountDownTimer {

        public Countdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Dbug.i("rxffmpeg", "onTick：" + millisUntilFinished);
            tvRecTime.setText(DateUtil.getTime((int) millisUntilFinished));
            // This is elapsed time in ms, rounded to whole seconds. With MAX_VID_DURATION = 30000
            // and 12400 ms remaining, 17600 ms elapsed shows as 18.
            int max = MAX_VID_DURATION - (int) millisUntilFinished;
            musicProgress.setProgress(Math.round(max / 1000f));
            String s = Common.intToTime2(Math.round(max / 1000f));
            current_time.setText("" + s);
        }

        @Override
        public void onFinish() {
            Dbug.v("rxffmpeg", "onFinish：");
            musicProgress.setVisibility(View.GONE);
            total_time.setVisibility(View.GONE);
            current_time.setVisibility(View.GONE);
            tvRecTime.setText("00:00");
            // When the timer runs out, recording is handed to takeVideo. This is the same call the
            // return paths make while isRecording is set.
            takeVideo(null);
            if (isRotate) {
            }

        }
    }

    private Handler mHandler;
    private boolean mDetectionHand;
    private boolean mDetectionFace;
    private boolean noCardRecording = false;
    private SeekBar musicProgress;
    private boolean resetRotaton;
    private boolean flyMode;
    private boolean followPalm;
    private boolean drawline;
    private float initWidth;

}
