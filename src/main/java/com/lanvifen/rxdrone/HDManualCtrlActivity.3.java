package com.lanvifen.rxdrone;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IActions;
import com.fh.hdutil.IConstant;
import com.fh.util.Dbug;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.lanvifen.widget.AvcDecoder;
import com.lanvifen.widget.IjkVideoView;
import com.lanvifen.widget.RectView;
import com.lanvifen.widget.RenderImageThread;
import com.lanvifen.widget.VerticalSeekBar;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.opencv.openCVJni;
import com.utility.MatUtil;
import com.utility.WF_VCodec;
import com.daldanex.utils.VideoManager;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * 高清手动模式控制
 */
public class HDManualCtrlActivity extends AppCompatActivity implements IConstant, IActions, VideoManager.Callback {
    int[] m_handleVideoCodec;
    byte[] out_yuv420;
    byte[] temp_yuv420;
    // 绘制矩形框
    private RectView mRectView;
    public IjkVideoView mStreamView1;
    private final Handler mHandler;
    private HandlerThread sendThread;
    private Handler workHandler;
    private Handler.Callback handlerCallback;

    private float pScreenWidth;

    private String color;
    private String colorG;

    private List<Rect> mRects;
    private Rect mRect;
    private boolean firstChoose;
    private AvcDecoder mAvcDecoder;
    private MediaScannerConnection mMediaScannerConnection;

    private boolean mRefreshData;
    private ExecutorService faceBodyThreadExecutor;
    private Bitmap mBitmap;
    private boolean mDetectionFace;
    private boolean bFirstFrame_video;

    private Mat mMat;
    private Mat mMatGray;
    private float mWidthRatio;
    private float mHeightRatio;
    private float cBodyWidth;
    private float cPalmWidth;
    private float initHeight;
    private SendResponse sendResponse;
    @Bind(R.id.con_speed)
    TextView btn_speed;
    private double rotationSpeed;
    String recordDir;
    @Bind(R.id.scale_num)
    TextView scale_num;
    private int videoWidth;
    private int videoHeight;
    private int dataWidth;
    private int dataHeight;
    private boolean isVr;
    private boolean isRoker;
    private boolean isRotate;
    private int degreeSelf;
    private double twoPointDistance;
    private double down2CenterDistance;
    private double move2CenterDistance;
    private int point_num;
    float scaleWidth;
    float scaleWidthOld;
    private float videoScale;
    private float videoAngle;
    private boolean online;
    private boolean flyMode;
    @Bind(R.id.gps_big_pitch)
    VerticalSeekBar gps_big_pitch;
    private boolean resetRotaton;
    public static MainApplication mApplication;
    private Protocol1 protocol1;
    private ProtocolOfQuanzhi protocolHuiYuan;
    private boolean isRev;
    View.OnTouchListener viewTouch;
    private int i;

    private void initSettingCmd() {
        sendResponse = new SendResponse() {
            @Override
            public void onResponse(Integer integer) {

            }
        };
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= 28) {
        }
        getSupportActionBar().hide();
        getWindow().setAttributes(windowParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        getEditor();
        setContentView(R.layout.activity_hdmanual_ctrl);
        getWindow().setBackgroundDrawable(null);
        mApplication = (MainApplication) getApplication();
        ButterKnife.bind(this);
        online = getIntent().getBooleanExtra("online", false);
        initView();
        visibleView(true);
        setTrim();
        initPopupWindow();
        registerBroadcast();
        mMediaScannerConnection = new MediaScannerConnection(this, null);
        mMediaScannerConnection.connect();
        // Index 0 is set to -1 before initDecoder passes the array to WFVC_Create.
        m_handleVideoCodec[0] = -1;

        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        mApplication.screenHeight = point.y;
        mApplication.screenWidth = point.x;
        // These ratios map detection coordinates in data pixels to screen pixels. Screen 1920 wide
        // with dataWidth 640 gives 3.0, so x = 100 is drawn at 300. A zero dataWidth gives
        // Infinity, since this is float division.
        mWidthRatio = point.x / (dataWidth + 0.0f);
        mHeightRatio = point.y / (dataHeight + 0.0f);

        if (MainApplication.isGuangJiao) {
            // Integer division on the width: at 1920 this gives 640 - 128 = 512 and a palm width
            // of 192 - 50 = 142; the other branch gives 520 and 192.
            cBodyWidth = point.x / 3 - point.x / 15;
            cPalmWidth = point.x / 10 - 50;
        } else {
            cBodyWidth = point.x / 3 - point.x / 16;
            cPalmWidth = point.x / 10;
        }
        Dbug.i("123456", "isGuangJiao == " + MainApplication.isGuangJiao);
        // Integer division happens before the float store, so an odd width loses its half pixel.
        pScreenWidth = point.x / 2;
        Dbug.i("HDManualCtrlActivityTAG", String.valueOf(cBodyWidth) + "=" + point.y + "--" + point.x + "=" + String.valueOf(cPalmWidth));
        initHeight = mApplication.screenHeight / 2f;
        initFile();
        initSettingCmd();
        Toast.makeText(getApplicationContext(), R.string.cali, Toast.LENGTH_SHORT).show();
        // Messages such as 19 from the detection loop are handled on this thread, not the UI
        // thread.
        sendThread = new HandlerThread("workThread");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper(), handlerCallback);

        setSpeed(1);
        btn_speed.setText("60%");
        tranRudderInit();
        // Any VIDEO_SIZE other than 2048 or 1080 falls back to 1280x720; only the 2048 case clears
        // RenderImageThread.isRev.
        if (MainApplication.VIDEO_SIZE == 2048) {
            RenderImageThread.isRev = false;
            videoWidth = 2048;
            videoHeight = 1080;

        } else if (MainApplication.VIDEO_SIZE == 1080) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }

        // Rows come first, then columns; the size must match the dataWidth and dataHeight passed
        // to MatUtil.getMat below.
        mMatGray = new Mat(dataHeight, dataWidth, CvType.CV_8UC1);
        if (online) {
            // 启动发送遥控，获取信息线程
            startGpsUdp();
        }
        // 实例化解码器
        initDecoder();
    }

    /**
     * 初始化文件夹
     */
    private void initFile() {
        File sd = Environment.getExternalStorageDirectory();
        // Captures go under DCIM/Camera on external storage. The result of mkdirs is not checked.
        recordDir = sd.getPath() + File.separator + "DCIM" + File.separator + "Camera";
        File mFileTemp = new File(recordDir);
        if (!mFileTemp.exists())
            mFileTemp.mkdirs();
    }

    /**
     * OpenCV初始化
     */
    public void initOpencvMode(int model) {
        firstChoose = true;
        openCVJni.SetModel(model);

    }

    /**
     * 初始化 opencv 跟踪的起始点
     */
    private boolean rectTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!flyMode) {
                    // The inverse of the screen mapping: a touch at x = 300 with ratio 3.0 is
                    // passed as 100 in data pixels. Ignored while flyMode is set.
                    openCVJni.SetInixy((int) (event.getX() * 1.0 / mWidthRatio), (int) (event.getY() * 1.0 / mHeightRatio));
                }
                break;
        }
        return true;
    }


    private long mCurTime, mLastTime;

    private float pivotX;
    private float pivotY;
    private float pivotoldX;
    private float pivotoldY;

    // 视频画面的拖动、缩放与旋转手势
    private boolean viewTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(xuanRunnable);
                point_num = 1;
                downX = event.getX();
                downY = event.getY();
                mLastTime = mCurTime;
                down2CenterDistance = AppUtils.spacingCenter(event);
                mCurTime = System.currentTimeMillis();
                resetRotaton = false;
                // point_num was just set to 1, so only the gap matters: a second press within 300
                // ms of the previous one resets view rotation, scale and offset, and nothing else
                // runs for this press.
                if (mCurTime - mLastTime < 300 && point_num == 1) {
                    mHandler.removeCallbacks(xuanRunnable);
                    resetRS();
                    return true;
                }
                Dbug.i("HDManualCtrlActivityTAG", "rudderLTouch_D: x:" + event.getX() + ",y:" + event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                Dbug.i("HDManualCtrlActivityTAG", "实时位置L：(" + event.getX() + "," + event.getY());
                if (point_num == 1) {
                    if (isRotate) {
                        move2CenterDistance = AppUtils.spacingCenter(event);
                        // Scale follows the change in distance to the screen centre, 6x per screen
                        // width. Width 1920 and moving 320 px farther out adds 1.0.
                        videoScale = (float) (scaleWidth + 6 * (move2CenterDistance - down2CenterDistance) / (mApplication.screenWidth));
                        setScaleOfIjk(videoScale);
                        int angle = AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2f, mApplication.screenHeight / 2f);
                        videoAngle = angle;
                        mStreamView1.setRotation(angle);
                    } else {
                        float lessX = downX - event.getX();
                        float lessY = downY - event.getY();
                        Dbug.i("rowanLog", "viewTouch-lessX: " + lessX + " y:" + lessY);
                        setSelfPivot(lessX, lessY);
                    }
                } else if (point_num == 2) {
                    if (isVr) {
                        return false;
                    }
                    if (isRotate || isRoker) {
                        return true;
                    }
                    scale_num.setVisibility(View.VISIBLE);
                    double newDistance = AppUtils.spacing(event);
                    // Pinch adds 3x per view width. Width 1920 and fingers spread 640 px more adds
                    // 1.0. Values below 1.0 are not applied here, so a pinch never shrinks the
                    // view below 1.0.
                    float temp = (float) (scaleWidth + 3 * (newDistance - twoPointDistance) / mStreamView1.getWidth());
                    if (temp >= 1.0f) {
                        // Only the label is capped at 4.0x and cut to one decimal: 3.27 becomes
                        // 32, shown as "3.2x". The view itself is clamped by setScaleOfIjk.
                        int size = (int) (temp * 10);
                        if (size > 40) {
                            size = 40;
                        }
                        float size1 = (float) size / 10;
                        scale_num.setText(size1 + "x");
                        setScaleOfIjk(temp);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                long intervalTime = System.currentTimeMillis() - mCurTime;
                double sidtanc = AppUtils.getDistance(event.getY(), downY);
                // A fling is a rotate-mode lift within 200 ms that travelled more than a third of
                // the screen height. A downward swipe sets rotationSense true on the right half
                // and false on the left, so the sense follows the direction around the centre.
                if (isRotate && (intervalTime < 200) && sidtanc > mApplication.screenHeight / 3f) {
                    if (downX > mApplication.screenWidth / 2f) {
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
                    // Speed in pixels per millisecond: 600 px in 150 ms gives 4.0. A 0 ms gap
                    // gives Infinity, since this is double division.
                    rotationSpeed = (double) sidtanc / (double) intervalTime;
                    Dbug.i("rrrrr", "viewTouch: " + rotationSpeed);
                    degreeSelf = (int) (AppUtils.computeCurrentAngle(event.getX(), event.getY(), mApplication.screenWidth / 2f, mApplication.screenHeight / 2f));
                    mHandler.removeCallbacks(xuanRunnable);
                    mHandler.post(xuanRunnable);
                } else if (isRotate && resetRotaton) {
                    if (downX >= mApplication.screenWidth / 2f) {
                        mStreamView1.setRotation(0);
                        videoAngle = 0;
                    } else {
                        mStreamView1.setRotation(180);
                        videoAngle = 180;
                    }
                    mStreamView1.setSize(1.0f, 1.0f);
                    videoScale = 1.0f;
                    scaleWidth = 1.0f;
                    mHandler.removeCallbacks(xuanRunnable);
                }
                point_num = 0;

                downX = 0;
                downY = 0;
                // Runs after the branches above, so the scale committed by setScaleOfIjk and the
                // offset from setSelfPivot carry into the next gesture.
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                pivotX = pivotoldX;
                pivotY = pivotoldY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                twoPointDistance = AppUtils.spacing(event);
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                point_num++;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                point_num--;
                scaleWidth = scaleWidthOld;
                videoScale = scaleWidth;
                scale_num.setVisibility(View.GONE);
                break;
        }
        return true;
    }

    private float downX;
    private float downY;
    private boolean rotationSense;

    private Runnable xuanRunnable;

    private void resetRS() {
        mStreamView1.setRotation(0);
        mStreamView1.setRS(0f, 1f, 0.0f, 0f);
        mStreamView1.setXY(mStreamView1.getPivotX(), mStreamView1.getPivotY());

        pivotX = pivotY = pivotoldX = pivotoldY = 0;
        resetRotaton = true;
        mStreamView1.setSize(1.0f, 1.0f);
        gps_big_pitch.setProgress(0);
        videoScale = scaleWidth = 1.0f;
        scaleWidthOld = 1.0f;
    }

    /**
     * Clamps to [0.2, 5.0] and records the result in scaleWidthOld, which becomes the base scale
     * when the finger lifts.
     */
    private void setScaleOfIjk(float size) {
        if (size >= 0.2f && size <= 5.0f) {
            mStreamView1.setSize(size, size);
        } else if (size < 0.2f) {
            size = 0.2f;
            mStreamView1.setSize(size, size);
        } else if (size > 5.0f) {
            size = 5.0f;
            mStreamView1.setSize(size, size);
        } else {
            mStreamView1.setSize(1.0f, 1.0f);
            gps_big_pitch.setProgress(0);
        }
        scaleWidthOld = size;
        videoScale = size;
    }

    /**
     * lessX is downX minus the current x, so the offset moves against the finger. The offset from
     * the pivot is kept in pivotoldX/Y and is committed to pivotX/Y only on lift.
     */
    private void setSelfPivot(float lessX, float lessY) {
        float tempX = pivotX + lessX;
        float tempY = pivotY + lessY;
        float sx = mStreamView1.getPivotX() + tempX;
        float sy = mStreamView1.getPivotY() + tempY;
        if (sx < 0 && sy < 0) {
            sx = 0;
            sy = 0;
        } else if (sx > 0 && sy < 0) {
            sy = 0;
            if (sx > mApplication.screenWidth) {
                sx = mApplication.screenWidth;
            }
        } else if (sx < 0 && sy > 0) {
            sx = 0;
            if (sy > mApplication.screenHeight) {
                sy = mApplication.screenHeight;
            }
        } else {
            if (sx > mApplication.screenWidth) {
                sx = mApplication.screenWidth;
            } else {
                pivotoldX = tempX;
            }
            if (sy > mApplication.screenHeight) {
                sy = mApplication.screenHeight;
            } else {
                pivotoldY = tempY;
            }
        }
        pivotoldX = sx - mStreamView1.getPivotX();
        pivotoldY = sy - mStreamView1.getPivotY();
        Dbug.i("rowanLog", "setSelfPivot00: " + (sx - mStreamView1.getPivotX()) + "++" + (sy - mStreamView1.getPivotY()));
        Dbug.i("rowanLog", "setSelfPivot11: " + sx + "--" + sy);
        mStreamView1.setXY(sx, sy);
    }

    /**
     * 启动人脸和手掌检测线程
     */
    private void startDetectionFace() {
        // The guard keeps a single detection loop. Clearing mDetectionFace ends the loop, which
        // then clears the drawn box.
        if (!mDetectionFace) {
            firstChoose = true;
            mDetectionFace = true;
            bFirstFrame_video = true;
            protocol1.setFollow(true);
            protocolHuiYuan.setFollow(true);
            faceBodyThreadExecutor.execute(new Runnable() {

                @Override
                public void run() {
                    Dbug.i("ggppptime", "线程-DetectionFace: " + Thread.currentThread().getName() + "-" + Thread.currentThread().getId());
                    while (mDetectionFace) {
                        // Work is done only when a new decoded frame is flagged, or always in JPEG
                        // mode once a bitmap exists.
                        if (mRefreshData || MainApplication.getApplication().getJPEG()) {//检查数据是否已准备好
                            if (mBitmap != null || !MainApplication.getApplication().getJPEG()) {
                                // Detection runs only for camera type 1; other types poll every 3
                                // seconds.
                                if (mApplication.getDeviceSettingInfo().getCameraType() != 1) {
                                    SystemClock.sleep(3000);
                                    continue;
                                }
                                if (MainApplication.getApplication().getJPEG()) {
                                    if (mMat == null)
                                        continue;
                                    Utils.bitmapToMat(mBitmap, mMat);
                                    Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                                } else {
                                    // Copy the frame under the same class lock and run the
                                    // conversion outside it, so the lock is held only for the
                                    // copy; temp_yuv420 must be at least out_yuv420.length or the
                                    // copy throws.
                                    synchronized (HDManualCtrlActivity.class) {// 防止解码线程往out_yuv420里写数据
                                        System.arraycopy(out_yuv420, 0, temp_yuv420, 0, out_yuv420.length);
                                    }
                                    MatUtil.getMat(temp_yuv420, dataWidth, dataHeight, mMatGray.nativeObj);
                                }
                                // Cleared after taking the frame so the same frame is not
                                // processed twice.
                                mRefreshData = false;
                                if (mMatGray == null)
                                    continue;
                                System.currentTimeMillis();
                                String __data = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
                                if (__data == null) {
                                    continue;
                                } else {
                                    mRects.clear();
                                    if (!__data.isEmpty()) {
                                        // The result holds records split by "---", each
                                        // "x:y:w:h:color" in data pixels, turned into a screen
                                        // Rect of left, top, right, bottom. With both ratios at
                                        // 3.0, "10:20:30:40:G" gives (30, 60, 120, 180).
                                        String[] split = __data.split("---");
                                        for (int i = 0; i < split.length; i++) {
                                            String[] split1 = split[i].split(":");
                                            Rect rect = new Rect();
                                            rect.set((int) (Integer.parseInt(split1[0]) * mWidthRatio),
                                                    (int) (Integer.parseInt(split1[1]) * mHeightRatio),
                                                    (int) ((Integer.parseInt(split1[0]) + Integer.parseInt(split1[2])) * mWidthRatio),
                                                    (int) ((Integer.parseInt(split1[1]) + Integer.parseInt(split1[3])) * mHeightRatio));
                                            color = split1[4];

                                            // Once a "G" record is seen, colorG stays "G" for the
                                            // rest of the loop; later non-G records are then not
                                            // drawn and only queue message 19 after 10 ms.
                                            if (color.equals("G")) {
                                                colorG = "G";
                                                mRects.add(rect);
                                                sendFollowData(rect);
                                            } else if (!colorG.equals("G")) {
                                                mRects.add(rect);
                                            } else {
                                                workHandler.sendEmptyMessageDelayed(19, 10);
                                            }
                                        }
                                    } else {
                                        // An empty result queues message 19 after 180 ms and draws
                                        // one zero-size Rect so the view shows no boxes.
                                        workHandler.sendEmptyMessageDelayed(19, 180);
                                        mRects.add(new Rect(0, 0, 0, 0));
                                    }
                                    // mRects is rebuilt on this thread and handed to the view on
                                    // the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRectView.setValue(mRects, color);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }
            });
        }
    }

    private void initDecoder() {
        if (mAvcDecoder == null) {
            mAvcDecoder = new AvcDecoder(dataWidth, dataHeight);
        }
        WF_VCodec.WFVC_Init();
        WF_VCodec.WFVC_Create(m_handleVideoCodec);


    }

}
