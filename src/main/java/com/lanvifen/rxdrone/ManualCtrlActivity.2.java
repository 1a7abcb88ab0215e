package com.lanvifen.rxdrone;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.fh.beans.StreamInfo;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Common;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.lanvifen.widget.MicroTrimView;
import com.lanvifen.widget.MjpegView;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVIStreamer;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.udp.IActionListener;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.libyuv.util.YuvUtil;
import com.micro.util.CommandManager;
import com.micro.view.annotation.ViewInject;
import com.task.IGpsListener;
import com.thinkjoy.zhthinkjoygesturedetectlib.GestureInfo;
import com.daldanex.bean.Song;
import com.daldanex.utils.VideoManager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * Manual-control screen for the drone. It draws the live camera stream, records it, reacts to GPS
 * and remote-controller reports, and applies trim changes to both control protocols.
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants,IActions,ICommon,FlyCommand, OnRecordListener, VideoManager.Callback{
    @ViewInject(R.id.jpegview) private MjpegView mjpegView;

    @ViewInject(R.id.jpegview1) private MjpegView mjpegView1;

    @ViewInject(R.id.record_flag) private ImageView record_flag;
    @ViewInject(R.id.tvRecTime) private TextView tvRecTime;
    private int secondCount = 0;
    private boolean isFlagShow;


    public MainApplication mApplication;
    private CommandHub mCommandHub;
    private CommandManager mCommandManager;
    private AVIStreamer mAVIStreamer;
    private AVPlayer mAVPlayer;
    private SharedPreferences.Editor editor;
    private PackageInfo info;
    private boolean issave;
    private boolean rightmode;
    private boolean yuvtest;
    private Bitmap mBitmap;
    private BitmapFactory.Options mOptions;
    private Mat mMat;
    private Mat mMatGray;
    private float mWidthRatio;
    private float mHeightRatio;
    private float initHeight;
    private float cBodyWidth;
    private float cPalmWidth;
    private float pScreenWidth;
    Song song;
    /**
     * Both protocol objects receive the same channel and trim values, so either one can be the one
     * sent.
     */
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    /**
     * Default frame size, used when resizing views after a photo, tagging zoom frames and in the
     * YUV timing run.
     */
    private int dataWidth = 1280;
    private int dataHeight = 720;
    private int light = 0;
    private boolean noCardRecording = false;
    private boolean cameraType = true;
    private boolean isRTSVoiceOpen = false;
    private boolean isPhotoStyle = false;
    private boolean isVideoTask = false;
    private boolean isPhotoTask = false;
    int time;
    @ViewInject(R.id.waitting)TextView waitting;
    private final int MSG_NET_RECONNECT = 241;
    /**
     * Channel reset handler. Codes 19 to 23 set channels to -128 on both protocol objects, all
     * four channels for 19 and one channel each for 20 to 23, so the two objects stay in step.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message != null) {
                switch (message.what) {
                    case 2:
                        Dbug.i("123456", "SERVICE_CMD_DISCONNECT_CTP-HD");
                        if (mApplication != null) {
                            mApplication.CloseSocket();
                        }
                        break;
                    case 9:
                        ClientManager.getClient().isConnected();
                        break;
                    case 11:
                        finish();
                        break;
                    case 19:
                        protocol1.setChannel1((byte) -128);
                        protocol1.setChannel2((byte) -128);
                        protocol1.setChannel3((byte) -128);
                        protocol1.setChannel4((byte) -128);
                        protocolHuiYuan.setChannel1((byte) -128);
                        protocolHuiYuan.setChannel2((byte) -128);
                        protocolHuiYuan.setChannel3((byte) -128);
                        protocolHuiYuan.setChannel4((byte) -128);
                        break;
                    case 20:
                        protocol1.setChannel1((byte) -128);
                        protocolHuiYuan.setChannel1((byte) -128);
                        break;
                    case 21:
                        protocol1.setChannel2((byte) -128);
                        protocolHuiYuan.setChannel2((byte) -128);
                        break;
                    case 22:
                        protocol1.setChannel3((byte) -128);
                        protocolHuiYuan.setChannel3((byte) -128);
                        break;
                    case 23:
                        protocol1.setChannel4((byte) -128);
                        protocolHuiYuan.setChannel4((byte) -128);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    };
    /**
     * Handles capture requests. The CommandHub singleton is fetched on the first message if not
     * set yet. Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message != null) {
                if (mCommandHub == null) {
                    mCommandHub = CommandHub.getInstance();
                }
                switch (message.what) {
                    case 17:
                        waitting.setVisibility(View.GONE);
                        break;
                    case 28:
                        mergeLocationVideo(song);
                        break;
                    case 43968: {
                        // take video: switch the device to video mode first if needed
                        String devMode = mCommandManager.getDeviceStatus("0001");
                        Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devMode = " + devMode);
                        // The device reports its state as strings. For video, an empty or "-1"
                        // state under "0027" triggers a status request instead of a command. In
                        // any other mode, the device is switched with "0001"="0", and isVideoTask
                        // records the pending video.
                        if ("0".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            Dbug.w("PreviewActivityTAG", "TEST : MSG_TAKE_VIDEO >> devState = " + devState);
                            if ("0".equals(devState)) {
                                mCommandHub.sendCommand("1", "0014", "1");
                            } else if (!TextUtils.isEmpty(devState) && !"-1".equals(devState)) {
                                mCommandHub.sendCommand("1", "0015", "1");
                            } else {
                                mCommandHub.requestStatus("1", "0027");
                            }
                        } else {
                            mCommandHub.sendCommand("1", "0001", "0");
                            isVideoTask = true;
                        }
                        break;
                    }
                    case 43969: {
                        // take photo: switch the device to photo mode first if needed
                        String devMode = mCommandManager.getDeviceStatus("0001");
                        Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devMode = " + devMode);
                        // For photo, a "1" state under "0009" sends nothing. Any value other than
                        // "0" or "1" requests a status refresh.
                        if ("1".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0009");
                            Dbug.w("PreviewActivityTAG", "TEST :MSG_TAKE_PHOTO >> devState = " + devState);
                            if ("0".equals(devState)) {
                                mCommandHub.sendCommand("1", "0013", "1");
                            } else if (!"1".equals(devState)) {
                                mCommandHub.requestStatus("1", "0009");
                            }
                            break;
                        }
                        // In mode "0" with "0027" at "1", the request is dropped. The mode is not
                        // switched and no photo task is set.
                        if ("0".equals(devMode)) {
                            String devState = mCommandManager.getDeviceStatus("0027");
                            if ("1".equals(devState)) {
                                break;
                            }
                        }
                        mCommandHub.sendCommand("1", "0001", "1");
                        isPhotoTask = true;
                        break;
                    }
                    case 43971:
                        ((Integer) message.obj).intValue();
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });
    private int mCount;
    private boolean candete = true;
    private boolean isNeedZoomImg = false;
    private int frameCount = 0;
    private int addFrameCount = 0;
    private boolean zoomRecording = false;
    /**
     * Receives zoomed frames. frameCount and zoomRecording change only when the streamer accepts
     * the data. The wait toast is shown for every accepted frame.
     */
    private IActionListener<StreamInfo> mIActionListener = new IActionListener<StreamInfo>() {
        @Override
        public void onSuccess(StreamInfo info) {
            if (info != null) {
                if (mAVIStreamer != null){
                    if (mAVIStreamer.addData(2, info.getData(), info.getData().length)) {
                        frameCount++;
                        ToastUtils.show(R.string.wait);
                        zoomRecording = true;
                    } else {
                        Dbug.i("PreviewActivityTAG", "zoom add data failed : " + frameCount + ", type : " + info.getType() + ", data size : " + info.getData().length);
                        return;
                    }
                }
                Dbug.i("PreviewActivityTAG", "zoom image success." + "seq : " + frameCount + ", type : " + info.getType() + ", data size : " + info.getData().length);
            } else {
                Dbug.i("52gggg", "stopRecording: " );
            }
        }

        @Override
        public void onError(int code, String msg) {
            Dbug.e("PreviewActivityTAG", "zoom image failed. code : " + code + ", message : " + msg);
            // Only error code 1580, and only while the streamer is recording, ends the zoom
            // recording and reports it as saved.
            if (code == 1580 && null != mAVIStreamer && mAVIStreamer.isRecording()) {
                ToastUtils.show(R.string.savesuccess);
                Dbug.e("PreviewActivityTAG", "停止录像");
                zoomRecording = false;
                mAVIStreamer.stopRecording();
            }
        }
    };
    private boolean Recording = false;
    /**
     * Bounded to 1000 frames.
     */
    private final LinkedBlockingQueue<byte[]> mBufList = new LinkedBlockingQueue<byte[]>(1000);
    /**
     * Background writer for frames queued in mBufList. When noCardRecording is off, it drains the
     * whole queue and then stops the streamer. Recording is set false inside the drain, so the
     * loop ends after the first pass that found frames. When noCardRecording is on, frames are
     * written in batches of exactly 30, and only once at least 30 are queued.
     */
    private Runnable runnable_save_video = new Runnable() {
        @Override
        public void run() {
            Recording = true;
            while (Recording) {
                if (noCardRecording == false) {
                    while (!mBufList.isEmpty()) {
                        if (mAVIStreamer == null) {
                            mBufList.clear();
                            break;
                        }
                        Recording = false;
                        if (isNeedZoomImg) {
                            StreamInfo info = new StreamInfo();
                            info.setData(mBufList.poll());
                            info.setType(2);
                            addZoomData(info);
                        } else {
                            byte[] frame = mBufList.poll();
                            if(mAVIStreamer.addData(2, frame, frame.length) == false) {
                                com.fh.util.Dbug.e("PreviewActivityTAG", "Write video failed");
                            }
                        }
                    }
                    mAVIStreamer.stopRecording();
                } else {
                    if (!mBufList.isEmpty() && mBufList.size() >= 30) {
                        for (int i = 0; i < 30; i++) {
                            if (isNeedZoomImg) {
                                StreamInfo info = new StreamInfo();
                                info.setData(mBufList.poll());
                                info.setType(2);
                                addZoomData(info);
                            } else {
                                if(mAVIStreamer != null) {
                                    byte[] frame = mBufList.poll();
                                    mAVIStreamer.addData(2, frame, frame.length);
                                }
                            }
                        }
                    }
                }
                // With fewer than 30 frames queued, the thread waits 450 ms before checking again.
                // For example, 29 waiting frames are not written until the 30th arrives.
                if (mBufList.size() < 30) {
                    try {
                        SystemClock.sleep(450);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Stream callback. Video frames are drawn, and copied to the recorder while noCardRecording is
     * set. Audio goes to the recorder as type 1 and video as type 2.
     */
    private final OnRTStreamListener onRTStreamListener = new OnRTStreamListener() {
        @Override
        public void onVideo(byte[] data, int type,int channel){
            //第一帧进行一些初始化操作
            if (mFirst){
                mFirst = false;
                mBitmap = BitmapFactory.decodeByteArray(data,0, data.length, mOptions);
                Display display = getWindowManager().getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                if (mBitmap == null) {
                    return;
                }
                int width = mBitmap.getWidth();
                int height = mBitmap.getHeight();

                MainApplication.screenHeight = point.y;
                MainApplication.screenWidth = point.x;
                // Screen-to-frame scale factors. For example, a 1920x1080 screen with a 1280x720
                // frame gives 1.5 for both ratios.
                mWidthRatio = (float) point.x/ (width + 0.0f);
                mHeightRatio = (float) point.y/ (height + 0.0f);

                initHeight = MainApplication.screenHeight/2.0f;
                // point.x is an int, so these divide as integers before widening. With 1920 wide,
                // cBodyWidth = 7680/13 = 590, cPalmWidth = 192 and pScreenWidth = 960, while
                // initHeight is 540.0 for a 1080 high screen.
                cBodyWidth = point.x * 4 / 13;
                cPalmWidth = point.x/ 10;
                pScreenWidth = point.x / 2;

                // Mat takes rows then columns, so height comes first. The colour Mat has four
                // 8-bit channels and the gray Mat has one.
                mMat = new Mat(height,width, CvType.CV_8UC4);
                mMatGray = new Mat(height,width, CvType.CV_8UC1);
                mjpegView.setJpegWidthAndHeightAndLevel(width,height,light);
            }

            //YUV TEST
            if (yuvtest){
                // One-shot timing run. The flag is cleared first so only a single frame is
                // converted.
                yuvtest = false;
                long a = System.currentTimeMillis();
                byte[] buffer = new byte[dataWidth *dataWidth*3/2];
                YuvUtil.ARGBToNV12(data,buffer, dataWidth, dataWidth, dataHeight);
                Dbug.i("yuv耗时测试", "onVideo: "+(System.currentTimeMillis()-a));
            }

            //检测人脸和手势时解码当前帧
            if (mDetectionHand || mDetectionFace) {
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, mOptions);
            }

            // onPhoto sets isPhotoStyle. The next video frame is then spent resizing both views to
            // dataWidth x dataHeight instead of being drawn or recorded.
            if(isPhotoStyle) {
                isPhotoStyle = false;
                // View changes are posted to mHandler, which was created on the thread that built
                // the activity, and not run on the stream callback thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mjpegView.setVisibility(View.GONE);
                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                        mjpegView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                if(noCardRecording) {
                    // The recorder and the zoom path get their own array, separate from the data
                    // array passed to this callback.
                    byte[] clone = new byte[data.length];
                    System.arraycopy(data, 0, clone, 0, data.length);
                    if(isNeedZoomImg) {
                        StreamInfo info = new StreamInfo(2, dataWidth, dataHeight, clone);
                        addZoomData(info);
                    } else {
                        if(mAVIStreamer != null && data != null) {
                            mAVIStreamer.addData(2, clone, clone.length);
                        }
                    }
                }
                // Channel 1 is drawn only while the front stream plays (types 2, 4, 5), and
                // channel 2 only while the rear stream plays (types 6, 7). Other combinations are
                // dropped.
                if(mAVPlayer.isFrontStreamPlaying() && channel == 1) {
                    switch (type) {
                        case 2:
                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                                mjpegView1.drawBitmap(data, true);
                            }
                            break;
                        case 4:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // cameraType is true after type 4 frames and false after type
                                    // 5 frames. The view is hidden and shown again only when the
                                    // type changes, not on every frame.
                                    if (cameraType == false) {
                                        cameraType = true;
                                        mjpegView.setVisibility(View.GONE);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                };
                            });

                            if(mjpegView != null){
                                // Type 4 frames are drawn to mjpegView only, while every other
                                // drawn type also goes to mjpegView1.
                                mjpegView.drawBitmap(data,true);
                            }
                            break;
                        case 5:
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cameraType == true) {
                                        cameraType = false;
                                        mjpegView.setVisibility(View.GONE);
                                        mjpegView.setVisibility(View.VISIBLE);
                                    }
                                };
                            });

                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                                mjpegView1.drawBitmap(data, true);
                            }
                            break;
                        default:
                            break;
                    }
                } else if(2 == channel && mAVPlayer.isRearStreamPlaying()){
                    switch (type) {
                        case 6:
                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                                mjpegView1.drawBitmap(data, true);
                            }
                            break;
                        case 7:
                            if(mjpegView != null){
                                mjpegView.drawBitmap(data,true);
                                mjpegView1.drawBitmap(data, true);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        @Override
        public void onAudio(final byte[] data){
            if(noCardRecording) {
                if (null != mAVIStreamer) {
                    mAVIStreamer.addData(1, data, data.length);
                }
            }

            if(isRTSVoiceOpen) {
                if(mjpegView != null){
                    mjpegView.writeAudioData(data);
                }
            }
        }

        @Override
        public void onPhoto(byte[] photo) {
            if(!isPhotoStyle) {
                isPhotoStyle = true;
            }
            if(mjpegView != null) {
                mjpegView.drawThumbnail(photo);
            }
        }
    };
    private boolean mRefreshData = false;
    private boolean bFirstFrame_video = true;
    Lock lock_Gesture = new ReentrantLock();
    List<GestureInfo> mGestureInfos = new ArrayList<>();
    List<Rect> mRects = new ArrayList<>();
    Rect mRect = new Rect();
    Rect palmRect = new Rect(0,0,0,0);
    private boolean mDetectionHand = false;
    private boolean mDetectionFace = false;
    private boolean mFirst = true;
    String color = "";
    String colorG = "R";

    private ProtocolOfGPS protocolGps = new ProtocolOfGPS();
    /**
     * Parses reports from the remote or GPS board. Frames that start with 'F','H' carry a command
     * at byte 3 and a sub-code at byte 6. Arrays shorter than the highest index read for their
     * case throw ArrayIndexOutOfBoundsException, for example 12 bytes for 0x64 and 7 for sub-code
     * cases.
     */
    private IGpsListener iGpsListener = new IGpsListener() {
        @Override
        public void onGpsResult(byte[] result) {
            com.fh.util.Dbug.i("遥控信号", BufChangeHex.toHex(result));
            if ('F' == result[0] && 'H' == result[1]){
                // Cases up to 0xA0 are reachable only if byteToInt returns values above 127.
                switch (BufChangeHex.byteToInt(result[3])){
                    case 0x64:
                        BufChangeHex.byteToInt(result[7],result[6]);
                        BufChangeHex.byteToInt(result[9],result[8]);
                        BufChangeHex.byteToInt(result[11],result[10]);
                        break;
                    case 0x65:
                        break;
                    case 0x66:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x66 102");
                        switch (BufChangeHex.byteToInt(result[6])){
                            case 0x10:
                                // Toasts read strings through mApplication, so it must be set
                                // before reports arrive.
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_speed));
                                break;
                            case 0x11:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_speed_s));
                                break;
                            case 0x12:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_failed));
                                break;
                            case 0x20:
                                ToastUtils.show(mApplication.getString(R.string.gps_cali_not));
                                break;
                            case 0x21:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_compass));
                                break;
                            case 0x22:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_compass_s));
                                break;
                            case 0x24:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_failed));
                                break;
                            case 0x25:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_compass_x));
                                break;
                            case 0x26:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_compass_y));
                                break;
                            case 0x30:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_gyro));
                                break;
                            case 0x31:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_gyro_s));
                                break;
                            case 0x32:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_failed));
                                break;
                            case 0x40:
                                ToastUtils.show(mApplication.getString(R.string.gps_celi_ele));
                                break;
                            default:
                                break;
                        }
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x66 ");
                        break;
                    case 0x67:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x67 ");
                        break;
                    case 0x68:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x68 ");
                        break;
                    case 0x69:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x69 ");
                        break;
                    case 0x6A:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6A ");
                        break;
                    case 0x6B:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6B ");
                        break;
                    case 0x6C:
                        ToastUtils.show(mApplication.getString(R.string.gps_waypoint_s));
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6C ");
                        break;
                    case 0x6D:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6D ");
                        break;
                    case 0x6E:
                        ToastUtils.show(mApplication.getString(R.string.gps_surround_s));
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x6E ");
                        break;
                    case 0x70:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x70 ");
                        break;
                    case 0x71:
                        switch (BufChangeHex.byteToInt(result[6])){
                            case 0:
                                ToastUtils.show(mApplication.getString(R.string.gps_waypoint_setfail));
                                break;
                            case 1:
                                ToastUtils.show(mApplication.getString(R.string.gps_waypoint_setsucc));
                                break;
                            default:
                                break;
                        }
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0x71 ");
                        break;
                    // Remote button press: 0x01 takes a photo, and both 0x02 and 0x04 go through
                    // takeVideo.
                    case 0xA0:
                        switch (BufChangeHex.byteToInt(result[6])) {
                            case 0x01:
                                takePhoto(null);
                                break;
                            case 0x02:
                                takeVideo(null);
                                break;
                            case 0x04:
                                takeVideo(null);
                                break;
                            default:
                                break;
                        }
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:0xA0 ");
                        break;
                    default:
                        com.fh.util.Dbug.i("ReceiveDataGps0","onGpsResult:default ");
                        break;
                }
            } else {
                // Shorter frame formats. A first byte of 0x5A with byte 4 equal to 1 takes a
                // photo. A first byte of 0x66 uses byte 2, where 1 takes a photo and 2 takes
                // video.
                if (result[0] == 0x5A) {
                    if (result[4] == 1) {
                        takePhoto(null);
                    }
                }
                if (result[0] == 0x66) {
                    if (result[2] == 1) {
                        takePhoto(null);
                    } else if (result[2] == 2) {
                        takeVideo(null);
                    }
                }
            }
        }

        @Override
        public void onError(int error, String message) {

        }
    };
    /**
     * Returning true consumes ACTION_DOWN, so Android keeps delivering the rest of the gesture
     * (MOVE, UP) to this view.
     */
    View.OnTouchListener onRectTouch = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            rectTouch(v,event);
            return true;
        }
    };
    View.OnTouchListener viewTouch = new View.OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            viewTouch(v,event);
            return true;
        }
    };
    private int isTracker = 0;
    private int point_num = 0;
    private float downX = 0,downY = 0;
    private boolean resetRotaton = false;
    private int mWheelRadius = 636;
    boolean shace = true;
    private Handler timeHandler = new Handler();
    /**
     * time counts callbacks. Reposting with a 1 ms delay only approximates milliseconds, because
     * each run waits for the looper. It keeps running until removed from timeHandler.
     */
    Runnable timerunnable = new Runnable() {
        @Override
        public void run() {
            time++;
            timeHandler.postDelayed(timerunnable, 1);
        }
    };

    private Handler hRecTime;
    Runnable recTimeThread = new Runnable() {

        @Override
        public void run() {
            // The current count is shown before it increases, so the first tick displays the time
            // for 0 seconds. hRecTime must be set before this is posted.
            String timeStr = Common.intToTime((secondCount++));
            tvRecTime.setText(timeStr);
            hRecTime.postDelayed(recTimeThread, 1000);
        }
    };

    private Handler hRecFlag;
    Runnable recFlagThread = new Runnable() {
        @Override
        public void run()
        {
            // The flag toggles every 300 ms, so one full blink takes 600 ms. hRecFlag must be set
            // before this is posted.
            if (isFlagShow)
            {
                record_flag.setBackgroundResource(0);
            } else
            {
                record_flag.setBackgroundResource(R.mipmap.time_stamp);
            }
            isFlagShow = !isFlagShow;
            hRecFlag.postDelayed(recFlagThread, 300);
        }
    };
    boolean canLand = false;
    private final int face_model = 1;
    private final int body_model = 2;
    private final int unknow_model = -1;
    private final int plam_model = 4;
    private final int v_plam_model = 5;
    private boolean flyMode = false;
    private boolean followPalm = false;
    private boolean isRoker = false;
    private int isSpeed = 0;
    boolean isfull = true;
    private boolean palmVideo = false;
    private boolean followFaceMode = false;
    private boolean isRecording = false;
    private boolean canRecord = true;
    /**
     * In rightmode the first two trims swap. This callback then stores "trim2" and sets trim 2,
     * and trim2CB mirrors it. Values are saved only when issave is set, and commit writes
     * synchronously.
     */
    private MicroTrimView.ICallBack trim1CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
            if (issave) {
                if (rightmode) {
                    editor.putInt("trim2", pos);
                } else {
                    editor.putInt("trim1", pos);
                }
                editor.commit();
            }
            if (rightmode) {
                protocol1.setTrim2(pos);
                protocolHuiYuan.setTrim2(pos);
            } else {
                protocol1.setTrim1(pos);
                protocolHuiYuan.setTrim1(pos);
            }
        }
    };
    private MicroTrimView.ICallBack trim2CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
            if (issave) {
                if (rightmode) {
                    editor.putInt("trim1", pos);
                } else {
                    editor.putInt("trim2", pos);
                }
                editor.commit();
            }
            if (rightmode) {
                protocol1.setTrim1(pos);
                protocolHuiYuan.setTrim1(pos);
            } else {
                protocol1.setTrim2(pos);
                protocolHuiYuan.setTrim2(pos);
            }
        }
    };
    /**
     * Behaves the same as trim4CB. Both store "trim4" and set trim 4.
     */
    private MicroTrimView.ICallBack trim3CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
            if (issave) {
                editor.putInt("trim4", pos);
                editor.commit();
            }
            protocol1.setTrim4(pos);
            protocolHuiYuan.setTrim4(pos);
        }
    };
    private MicroTrimView.ICallBack trim4CB = new MicroTrimView.ICallBack() {
        @Override
        public void onClickButton(int pos) {
            if (issave) {
                editor.putInt("trim4", pos);
                editor.commit();
            }
            protocol1.setTrim4(pos);
            protocolHuiYuan.setTrim4(pos);
        }
    };
    public int MAX_VID_DURATION = 0;
    boolean selectedMusic = false;
    float scaleWidth = 1.0f;
    float oldScaleWidth = 1.0f;
    float oldAngleWidth = 0.0f;
    private int filterNumber = 0;
    private int splitNumber = 0;
    private boolean isMVMode = false;
    private boolean isRotate = false;
    boolean firstRotate = true;
    private boolean isFilter = false;
    private float rudderLessX = 0.0f;
    private float rudderLessY = 0.0f;
    private boolean isShowPtz = false;
    private float pivotX = 0.0f;
    private float pivotY = 0.0f;
    private float pivotoldX = 0.0f;
    private float pivotoldY = 0.0f;

}
