package com.lanvifen.rxdrone;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.FileUtil;
import com.fh.beans.StreamInfo;
import com.fh.hdutil.AppUtils;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.MyApplication;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ToastUtils;
import com.fh.util.ZoomImageThread;
import com.fh.util.ZoomJpgThread;
import com.lanvifen.service.CommunicationService;
import com.lanvifen.widget.MjpegView;
import com.lanvifen.widget.RectView;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.opencv.openCVJni;
import com.task.IGpsListener;
import com.task.UDPClientGPS;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.thinkjoy.zhthinkjoygesturedetectlib.ZHThinkjoyGesture;
import com.daldanex.utils.VideoManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

/**
 * Full-screen manual-control screen: shows the live stream, runs the hand and face/palm detectors
 * on the latest frame and forwards tracked rectangles through sendFollowData.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand,OnRecordListener, VideoManager.Callback{

    public MainApplication mApplication;
    private PackageManager manager;
    private PackageInfo info;
    private boolean sendFlag;
    private Bitmap mBitmap;
    private AVPlayer mAVPlayer;
    private CommandHub mCommandHub;
    private ExecutorService mExecutorService;
    private RectView mRectView;
    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    private TextView tvFPS;
    private Handler workHandler;
    private int videoWidth = 1280;
    private int videoHeight = 720;
    private Handler.Callback handlerCallback;
    private boolean Recording;
    private Runnable runnable_save_video;
    private String lastFileName;
    private String savePhotoName;
    private Handler mHandler;
    private HandlerThread sendThread;
    private boolean online;
    private boolean flyMode;
    private boolean followPalm;
    private boolean palmVideo;
    private UDPClientGPS clientGPS;
    private ProtocolOfGPS protocolGps;
    private ZoomImageThread mZoomImageThread;
    private int frameCount;
    private int addFrameCount;
    private IActionListener<StreamInfo> mIActionListener;

    /**
     * "0" clears the SD-card flag, "1" sets it and shows a toast; "-1" and any other value leave
     * the flag unchanged.
     */
    public void onMountState(String mountState, String usbStatus) {
        switch (mountState) {
            case "-1":
            {
                if (!TextUtils.isEmpty(usbStatus)) {
                }
                break;
            }
            case "0":
                mApplication.setSdcardExist(false);
                break;
            case "1":
                mApplication.setSdcardExist(true);
                ToastUtils.show(mApplication.getString(R.string.sdcard_online));
                break;
            default:
                break;
        }
    }

    private void savePlayState() {
        if (mAVPlayer != null) {
            mApplication.setFrontLastState(mAVPlayer.isFrontStreamPlaying());
            mApplication.setRearLastState(mAVPlayer.isRearStreamPlaying());
        }
    }

    /**
     * Duplicate requests are dropped: an empty filename, or the same filename as the previous
     * call, returns before anything is queued. The pool of 5 threads is created on first use.
     */
    private void startZoomJpegThread(final byte[] data, final String savePath, final String filename, final int jpegWith, final int jpegHeight) {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(5);
        }
        if (TextUtils.isEmpty(filename) || filename.equals(lastFileName)) {
            return;
        }
        // The name is recorded before the shutdown check, so if the executor is already shut down
        // the request is lost and a retry with the same name is also ignored.
        lastFileName = filename;
        if (!mExecutorService.isShutdown()) {
            mExecutorService.submit(new ZoomJpgThread(data, savePath, filename, jpegWith, jpegHeight, new IActionListener<String>() {
                @Override
                public void onSuccess(final String result) {
                    Dbug.w("PreviewActivityTAG", "zoom jpeg ok. save file path : " + result);
                    FileUtil.notifyUpdate(ManualCtrlActivity.this, new File(result), "image/jpeg");
                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), savePhotoName, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    try {
                        if (!TextUtils.isEmpty(result)) {
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(final int code, final String message) {
                    Dbug.e("PreviewActivityTAG", "zoom jpeg failed. code : " + code + ", message : " + message);
                }
            }));
        }
    }

    /**
     * Any running zoom thread is stopped first, so at most one exists, and the frame counters
     * restart from zero.
     */
    private void startZoomImgThread(int videoWidth, int videoHeight) {
        stopZoomImgThread();
        if (mZoomImageThread == null) {
            mZoomImageThread = new ZoomImageThread(videoWidth, videoHeight, mIActionListener);
            frameCount = 0;
            addFrameCount = 0;
            mZoomImageThread.start();
        }
    }

    private void addZoomData(StreamInfo info) {
        if (info == null || info.getData() == null || mZoomImageThread == null) {
            return;
        }
        // Only frames that addData accepts are counted.
        if (mZoomImageThread.addData(info)) {
            addFrameCount++;
        }
        Dbug.w("PreviewActivityTAG", "zoom addZoomData : addFrameCount =" + addFrameCount);
    }

    private void stopZoomImgThread() {
        if (mZoomImageThread != null) {
            mZoomImageThread.stopThread();
            mZoomImageThread = null;
        }
    }



    /**
     * Each call while Recording is false starts a new thread.
     */
    public void saveVideo() {
        if(!Recording){
            new Thread(runnable_save_video).start();
        }
    }


    private boolean mDetectionHand;
    List<GestureInfo> mGestureInfos ;
    List<Rect> mRects ;
    Rect mRect ;
    Rect palmRect ;
    /**
     * The flag guard keeps a second detection loop from starting. The loop runs until
     * mDetectionHand is cleared, and only the first detected gesture drives the switch below; the
     * rest are only logged.
     */
    private void startDetection() {
        if(!mDetectionHand) {
            mDetectionHand = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mDetectionHand) {
                        if(mBitmap!=null) {
                            mGestureInfos.clear();
                            mGesture.gestureDetect(mBitmap, mGestureInfos);

                            if (mGestureInfos.size() > 0) {
                                GestureInfo mGestureInfo = mGestureInfos.get(0);

                                for (int i = 0; i < mGestureInfos.size(); i++) {
                                    GestureInfo gestureInfo_ = mGestureInfos.get(i);
                                    Dbug.i("akakak", mGestureInfos.size() + "=" + i + ",type:" + gestureInfo_.type + ",xy:" + gestureInfo_.gestureRectangle[0].x + " " + gestureInfo_.gestureRectangle[0].y);

                                    if (gestureInfo_.type == 1 || gestureInfo_.type == 3) {
                                        Dbug.i("akakak", "gogo--" + i);
                                    }
                                }
                                switch (mGestureInfo.type) {
                                    case 1:
                                        // Detector coordinates are scaled into view coordinates,
                                        // e.g. with mWidthRatio 1.5 a corner x of 100 becomes 150.
                                        mRect.set((int) (mGestureInfo.gestureRectangle[0].x * mWidthRatio),
                                                (int) (mGestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                (int) (mGestureInfo.gestureRectangle[1].x * mWidthRatio),
                                                (int) (mGestureInfo.gestureRectangle[1].y * mHeightRatio));

                                        // candete is cleared before the broadcast, so only one
                                        // broadcast is sent until it is set true again, and
                                        // isFastDoubleClick(1000) also throttles repeats.
                                        if (palmVideo && candete && !AppUtils.isFastDoubleClick(1000)) {
                                            candete = false;
                                            Intent intent = new Intent();
                                            intent.setAction("gesture_takevideo");
                                            sendBroadcast(intent);
                                        }
                                        if (followPalm) {
                                            //如果在跟随模式下，确保这个接手手势获取的坐标起作用
                                            workHandler.removeMessages(19);
                                            palmRect.set(mRect);
                                            sendFollowData(palmRect);
                                        }
                                        break;
                                    case 2:
                                        /**
                                         * 有合掌的手势
                                         */
                                        if (followPalm){
                                            mRect.set((int) (mGestureInfo.gestureRectangle[0].x * mWidthRatio),
                                                    (int) (mGestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                    (int) (mGestureInfo.gestureRectangle[1].x * mWidthRatio),
                                                    (int) (mGestureInfo.gestureRectangle[1].y * mHeightRatio));

                                            palmRect.set(mRect);
                                            sendFollowData(palmRect);
                                        }
                                        break;
                                    case 3:
                                        /**
                                         * 张开拍照
                                         */
                                        if(!followPalm){
                                            mRect.set((int) (mGestureInfo.gestureRectangle[0].x * mWidthRatio),
                                                    (int) (mGestureInfo.gestureRectangle[0].y * mHeightRatio),
                                                    (int) (mGestureInfo.gestureRectangle[1].x * mWidthRatio),
                                                    (int) (mGestureInfo.gestureRectangle[1].y * mHeightRatio));
                                        }

                                        if (palmVideo && candete && !AppUtils.isFastDoubleClick(1000)) {
                                            candete = false;
                                            Intent intent = new Intent();
                                            intent.setAction("gesture_take");
                                            sendBroadcast(intent);
                                        }
                                        break;
                                    case 4:
                                        mRect.set(0, 0, 0, 0);
                                        break;
                                    case 5:
                                    // Gesture types 5 to 10 fall through to default and clear the
                                    // overlay.
                                    case 6:

                                    case 7:

                                    case 8:

                                    case 9:

                                    case 10:

                                    default:
                                        mRect.set(0, 0, 0, 0);
                                        break;
                                }
                            } else {
                                mRect.set(0, 0, 0, 0);

                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setValue(mRect);
                                }
                            });
                        }
                    }
                    // When the loop ends the overlay is cleared once more.
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }
            }).start();
        }
    }

    private ZHThinkjoyGesture mGesture;
    private float mWidthRatio;
    private float mHeightRatio;
    private boolean candete;
    private BitmapFactory.Options mOptions;
    private boolean mDetectionFace;
    private Mat mMat;
    private Mat mMatGray;
    /**
     * Waits in 10 ms steps while no frame or Mat is ready, and in 2 s steps while the camera type
     * is not 1; the frame is converted to grey before native detection.
     */
    private void startDetectionFace() {
        if(!mDetectionFace) {
            mDetectionFace = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mDetectionFace) {
                        if(mBitmap==null){
                            SystemClock.sleep(10);
                            continue;
                        }
                        if(mApplication.getDeviceSettingInfo().getCameraType()!=1){
                            SystemClock.sleep(2000);
                            continue;
                        }
                        if(mMat==null){
                            SystemClock.sleep(10);
                            continue;
                        }
                        Utils.bitmapToMat(mBitmap, mMat);
                        Imgproc.cvtColor(mMat, mMatGray, Imgproc.COLOR_RGBA2GRAY);
                        String rects = openCVJni.DeteFaceAndPlam(mMatGray.nativeObj);
                        // A null result leaves mRects and the overlay untouched.
                        if (rects != null) {

                            mRects.clear();

                            if (!rects.isEmpty()) {
                                Dbug.i("Rects", "Rects-" + rects);

                                // Entries are separated by "---" and fields by ":", as
                                // x:y:width:height:color. Each entry needs at least five
                                // numeric-prefixed fields, or parseInt or the index into point
                                // throws.
                                String[] rect = rects.split("---");
                                for (int i = 0; i < rect.length; i++) {
                                    String[] point = rect[i].split(":");
                                    Rect rectRatio = new Rect();
                                    // Width and height become right and bottom: "10:20:30:40:G"
                                    // with both ratios 2 gives (20, 40, 80, 120).
                                    rectRatio.set((int) (Integer.parseInt(point[0]) * mWidthRatio),
                                            (int) (Integer.parseInt(point[1]) * mHeightRatio),
                                            (int) ((Integer.parseInt(point[0]) + Integer.parseInt(point[2])) * mWidthRatio),
                                            (int) ((Integer.parseInt(point[1]) + Integer.parseInt(point[3])) * mHeightRatio));
                                    Dbug.i("Rects", "Rects--" + rectRatio.toString());

                                    // color ends up holding the last entry's color, and that value
                                    // is passed to the overlay.
                                    color = point[4];
                                    // Only "G" entries are sent as follow targets. In this method
                                    // colorG is only ever set to "G", so once a green entry has
                                    // been seen, later non-green entries are not drawn and instead
                                    // queue message 19 after 10 ms.
                                    if (color.equals("G")) {
                                        colorG = "G";
                                        mRects.add(rectRatio);

                                        sendFollowData(rectRatio);
                                    } else {
                                        if (!colorG.equals("G")) {
                                            mRects.add(rectRatio);
                                        } else {
                                            if (workHandler != null) {
                                                workHandler.sendEmptyMessageDelayed(19, 10);
                                            }
                                        }
                                    }
                                }
                            } else {

                                // An empty result queues message 19 after 180 ms and draws a
                                // single empty rectangle.
                                if (workHandler != null) {
                                    workHandler.sendEmptyMessageDelayed(19, 180);
                                }
                                mRects.add(new Rect(0, 0, 0, 0));
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mRectView.setValue(mRects, color);
                                }
                            });
                        }
                    }
                    // On exit only the single-rectangle overlay is cleared.
                    mRect.set(0, 0, 0, 0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRectView.setValue(mRect);
                        }
                    });
                }
            }).start();
        }
    }

    public void initSocket(){
        // Command 1 is sent to CommunicationService only when the command socket is not already
        // active.
        boolean isSocketActive = CommandHub.getInstance().isActive();
        if(!isSocketActive){
            System.out.println("service 指令发送");
            sendCommandToService(1);
        }
    }
    public void sendCommandToService(int command) {

        Intent intentService = new Intent(getApplicationContext(), CommunicationService.class);
        intentService.putExtra("service_command", command);
        MainApplication.sendToService(getApplicationContext(), intentService);

    }
    String color;
    String colorG;
    private boolean isStartGps;
    private IGpsListener iGpsListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before super.onCreate and setContentView, because
        // requestWindowFeature cannot be applied once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//永久亮屏

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_ctrl);
        MyApplication.getInstance().addActivity(this);
        ViewUtils.inject(this);
        getEditor();
        online = getIntent().getBooleanExtra("online", false);
        if (online) {
            initSocket();
        }else{
            // Offline, the video view is hidden but still takes up its place in the layout.
            mjpegView.setVisibility(View.INVISIBLE);
        }
        mApplication = (MainApplication) this.getApplication();
        mAVPlayer = new AVPlayer();
        Dbug.openOrCloseDebug(false);//是否打开调试
        // If the socket on port 2224 cannot be created, only a toast is shown and the player never
        // starts listening.
        boolean isSuccess = mAVPlayer.createSocket(2224, -1, "", 2);
        if (isSuccess) {
            mAVPlayer.setQueueMax(1, 30, 256);
            try {
                mAVPlayer.startListening();
            } catch (AVPlayerException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "初始化play失败", Toast.LENGTH_LONG).show();
        }
        manager = this.getPackageManager();
        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        mCommandHub = CommandHub.getInstance();

        tvFPS = (TextView) findViewById(R.id.text_view);

        initComm();
        playInit();
        sendFlag = true;
        initView();
        visibleView();
        setTrim();//初始化配平dialog
        initPopupWindow();

        AppUtils.isPad(this);

        // The thread is started before getLooper is called, so workHandler messages such as 19 run
        // on "sendData" rather than the UI thread.
        sendThread = new HandlerThread("sendData");
        sendThread.start();
        workHandler = new Handler(sendThread.getLooper(), handlerCallback);

        mGesture = ZHThinkjoyGesture.getInstance(this);
        mGesture.init();

        mOptions = new BitmapFactory.Options();
        mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        ToastUtils.show(R.string.cali);
        initFile();
        tranRudderInit();
        // VIDEO_SIZE 1080 selects 1920x1080; 2048 and every other value select 1280x720.
        if (MainApplication.VIDEO_SIZE == 2048) {
            videoWidth = 1280;
            videoHeight = 720;
        } else if (MainApplication.VIDEO_SIZE == 1080) {
            videoWidth = 1920;
            videoHeight = 1080;
        } else {
            videoWidth = 1280;
            videoHeight = 720;
        }
        mjpegView.setVr(false);

        /**开启UDP服务通道*/
        startGpsUdp();
    }

    public void initOpencvMode(int model){
        openCVJni.SetModel(model);
    }

    /**
     * Does nothing offline. The listener is registered only when a new client is taken, and
     * closeGpsUdp nulls clientGPS, so registration happens once per start/close cycle.
     */
    private void startGpsUdp(){
        if (online){
            isStartGps=true;
            if (clientGPS==null){
                clientGPS= UDPClientGPS.getInstance();
                clientGPS.registerGpsUdpListener(iGpsListener);
            }

            String ip = AppUtils.getConnectedWifiMacAddress(this);
            clientGPS.setUpdate(false);
            clientGPS.startGpsUdp(20,ip);
            clientGPS.resume();
            clientGPS.setData(protocolGps.packageGpsSMessage());
        }
    }

    /**
     * Updates are stopped and the client paused before the listener is removed; clearing clientGPS
     * lets the next startGpsUdp register again.
     */
    private void closeGpsUdp(){
        if (clientGPS!=null){
            isStartGps=false;
            clientGPS.setUpdate(false);
            clientGPS.pause();
            clientGPS.unregisterGpsUdpListener(iGpsListener);
            clientGPS.releaseListener();
            clientGPS=null;
        }
    }

    /**
     * Reverses the detector-to-view scaling, so a touch at x 300 with mWidthRatio 1.5 seeds the
     * tracker at 200. The seed is set only when flyMode is false. Always returns true, so every
     * touch event is consumed.
     */
    public boolean rectTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!flyMode) {
                    openCVJni.SetInixy((int) ((event.getX() * 1.) / mWidthRatio), (int) ((event.getY() * 1.) / mHeightRatio));
                    Dbug.i("PreviewActivityTAG", "myTouch_one====: x:" + (int) ((event.getX() * 1.) / mWidthRatio) + ",y:" + (int) ((event.getY() * 1.) / mHeightRatio));
                }
                break;
            case MotionEvent.ACTION_UP:
                Dbug.d("ACTION_UP", "结束位置one：(" + event.getX() + "," + event.getY());
                break;
        }
        return true;
    }
}
