package com.lanvifen.rxdrone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.fh.util.FlyCommand;
import com.fh.util.IActions;
import com.fh.util.IConstants;
import com.lanvifen.widget.MjpegView;
import com.lanvifen.widget.MyCountTimer;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.interfaces.OnRTStreamListener;
import com.jieli.lib.stream.interfaces.OnRecordListener;
import com.jieli.lib.stream.tools.AVPlayer;
import com.jieli.lib.stream.tools.AVPlayerException;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.Dbug;
import com.jieli.lib.stream.util.ICommon;
import com.micro.util.PreferencesHelper;
import com.micro.view.annotation.ViewInject;
import com.daldanex.utils.VideoManager;

/**
 * 手动控制
 */
public class ManualCtrlActivity extends AppCompatActivity implements IConstants, IActions, ICommon, FlyCommand, OnRecordListener, VideoManager.Callback {

    @ViewInject(R.id.jpegview)
    private MjpegView mjpegView;
    @ViewInject(R.id.jpegview1)
    private MjpegView mjpegView1;

    @ViewInject(R.id.con_time)
    private ImageView tv_time;

    /**
     * Position 1 selects the larger save sizes in the stream-open handling, and it is the size
     * sent when reopening after a resolution switch.
     */
    private int currentSizePosition = 1;

    private AVPlayer mAVPlayer;
    private CommandHub mCommandHub;
    private int mState;

    public MainApplication mApplication;


    private Handler mHandler;

    /**
     * Handles device broadcasts by action string. Each case only updates fields of this activity
     * or its views.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.jieli.dvflying_device_connection_error": {
                    intent.getIntExtra("device_connection_error", -1);
                    break;
                }
                // The pending photo, video and no-card flags are cleared before the status
                // requests go out. This way a completion reply after reconnecting cannot close a
                // task started on the earlier connection.
                case "com.jieli.dvflying_init_ctp_socket_success":
                    Dbug.i("PreviewActivityTAG", "ACTION_INIT_CTP_SOCKET_SUCCESS:");
                    Dbug.i("52123", "ACTION_INIT_CTP_SOCKET_SUCCESS: ");
                    noCardRecording = false;
                    isPhotoTask = false;
                    isVideoTask = false;
                    CommandHub.getInstance().requestStatus("1", "0056");
                    CommandHub.getInstance().requestStatus("1", "0057");
                    CommandHub.getInstance().requestStatus("1", "0052");
                    CommandHub.getInstance().requestStatus("1", "0027");
                    CommandHub.getInstance().requestStatus("1", "0009");
                    syncDeviceStatus();
                    break;
                case "com.jieli.dvflying_generic_data":
                    StateInfo mStateInfo = (StateInfo) intent.getSerializableExtra("generic_state");
                    if (mStateInfo == null) {
                        Dbug.e("PreviewActivityTAG", "error:stateInfo is null");
                        return;
                    }
                    String cmdResult;
                    cmdResult = mStateInfo.getParam()[0];
                    String gmStr = mStateInfo.getCmdNumber();
                    // Only reply "3100" updates mState. Its first parameter must be a decimal
                    // integer, or Integer.valueOf throws.
                    if (gmStr.equals("3100")) {
                        mState = Integer.valueOf(cmdResult);
                    }

                    Dbug.i("PreviewActivityTAG", "ACTION_GENERIC_DATA:stateInfo cmdResult=" + mStateInfo.getCmdNumber() + ", param1=" + cmdResult);
                    // cmdResult is reused here. It held param[0] above and now holds the command
                    // number. An empty command number becomes "-403", which falls to default like
                    // every other value.
                    cmdResult = TextUtils.isEmpty(mStateInfo.getCmdNumber()) ? "-403" : mStateInfo.getCmdNumber();
                    switch (cmdResult) {
                        case "1000":
                        case "1003":
                        case "1004":
                        case "2000":
                        case "1005":
                        default:
                            break;
                    }
                    break;
                case "com.jieli.dvflying_sdcard_state":
                    StateInfo stateInfo = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    Dbug.i("52123", "ACTION_SDCARD_STATE: " + stateInfo);

                    // "-403" stands for a missing state or empty parameters. sdFeedback stays null
                    // unless at least two parameters arrive.
                    String cmdResult2 = "-403";
                    String sdFeedback = null;
                    if (stateInfo != null) {
                        if (stateInfo.getParam().length >= 2) {
                            cmdResult2 = stateInfo.getParam()[0];
                            sdFeedback = stateInfo.getParam()[1];
                        } else if (stateInfo.getParam().length == 1) {
                            cmdResult2 = stateInfo.getParam()[0];
                        }
                    }
                    // A wrong-card feedback retries the matching capture before the mount state is
                    // passed on.
                    if (sdFeedback != null && sdFeedback.equals("PHOTO_SD_found_wrong")) {
                        System.out.println("拍照");
                        takePhoto(null);

                    }
                    if (sdFeedback != null && sdFeedback.equals("VIDEO_SD_found_wrong")) {
                        System.out.println("录像");
                        takeVideo(null);

                    }

                    onMountState(cmdResult2, sdFeedback);
                    break;
                case "com.jieli.dvflying_sdcard_online":
                    if (noCardRecording) {
                        noCardRecording = false;
                    }
                    if (noCardTaking) {
                        noCardTaking = false;
                    }
                    break;
                case "com.jieli.dvflying_modify_flash_setting":
                    SharedPreferences sharedPreferences = PreferencesHelper.getSharedPreferences(mApplication);
                    // A missing preference reads as flash off.
                    isOpenFlash = sharedPreferences.getBoolean("take_photo_flash_setting", false);
                    break;
                case "com.jieli.dvflying_special_data":
                    StateInfo specialState = (StateInfo) intent.getSerializableExtra("special_state");
                    String[] params = specialState.getParam();
                    // Empty parameters return from onReceive, so nothing after the switch runs for
                    // this action.
                    if (params == null || params.length <= 0) {
                        return;
                    }
                    cmdResult = params[0];
                    gmStr = specialState.getCmdNumber();
                    Dbug.i("52123", "ACTION_GENERIC_DATA11:stateInfo cmdResult=" + specialState.getCmdNumber() + ",stateInfo: " + specialState.toString() + ",cmdResult: " + gmStr);
                    // An empty command number is mapped to "-403" and only logged below.
                    gmStr = TextUtils.isEmpty(specialState.getCmdNumber()) ? "-403" : specialState.getCmdNumber();
                    switch (gmStr) {
                        case "0001":
                            // A "-1" result changes nothing. "0" finishes a pending video task and
                            // "1" a pending photo task. Each flag is cleared before its handler
                            // message is sent, so a repeated reply sends the message at most once.
                            if (!"-1".equals(cmdResult)) {
                                switch (cmdResult) {
                                    case "0":
                                        if (isVideoTask) {
                                            isVideoTask = false;
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(43968);
                                            }
                                        }
                                        break;
                                    case "1":
                                        if (isPhotoTask) {
                                            isPhotoTask = false;
                                            if (mHandler != null) {
                                                mHandler.sendEmptyMessage(43969);
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Any reply other than "-1" clears both no-card flags, whatever
                                // the task type.
                                if (noCardRecording) {
                                    noCardRecording = false;
                                }
                                if (noCardTaking) {
                                    noCardTaking = false;
                                }
                            }
                            break;
                        case "0012":
                            break;
                        case "0013": {
                            // 拍照结果
                            if ("0".equals(cmdResult)) {
                                if (isOpenFlash) {
                                }
                                if (params.length > 1) {
                                    String filename = params[1];
                                    if (!TextUtils.isEmpty(filename)) {
                                        Toast.makeText(getApplicationContext(), filename, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                // The error text joins every parameter after the first, each
                                // followed by a space. For example, ["2","busy","x"] gives "busy x
                                // ".
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_photo_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        }
                        case "0014": {
                            // 开始录像结果
                            if ("1".equals(cmdResult)) {
                                if (noCardRecording) {
                                }
                                if (params.length > 1) {
                                    String filename = params[1];
                                    if (!TextUtils.isEmpty(filename)) {
                                        Toast.makeText(getApplicationContext(), filename, Toast.LENGTH_LONG).show();
                                    }
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_video_open_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        }
                        case "0015": {
                            // 停止录像结果
                            if ("0".equals(cmdResult)) {
                                // After recording stops, the open request is sent again for
                                // whichever stream was playing. If both were playing, both are
                                // requested.
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.i("52123", "CMD_RT_STREAM_OPEN: ");
                                    mCommandHub.requestStatus("1", "0050");
                                }
                                if (mAVPlayer.isRearStreamPlaying()) {
                                    Dbug.i("52123", "CMD_REAR_RTS_OPEN: ");
                                    mCommandHub.requestStatus("1", "0061");
                                }
                                break;
                            }
                            if (params.length > 1) {
                                String errReason = "";
                                for (int i = 1; i < params.length; i++) {
                                    errReason = errReason + params[i] + " ";
                                }
                                if (!TextUtils.isEmpty(errReason)) {
                                    String text = String.format(getString(R.string.take_video_close_failed), errReason);
                                    Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
                                }
                            }
                            break;
                        }
                        case "0024":
                        case "0027":
                            break;
                        case "0031":
                            if (!TextUtils.isEmpty(cmdResult)) {
                                // An unparsable count stays -1 and, like zero, allows browse mode.
                                // Only a positive count blocks it.
                                int count = -1;
                                try {
                                    count = Integer.parseInt(cmdResult);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (count <= 0) {
                                    mApplication.setAllowEnterBrowseMode(true);
                                    break;
                                }
                                mApplication.setAllowEnterBrowseMode(false);
                            }
                            break;
                        case "0050": {
                            // 前视实时流打开结果
                            Dbug.i("52123", "打开流CMD_RT_STREAM_OPEN: ");
                            // A front-stream reply is ignored while the rear stream plays, so the
                            // two never share the view.
                            if (mAVPlayer.isRearStreamPlaying()) {
                                Dbug.w("PreviewActivityTAG", "Rear view is playing.");
                                break;
                            }

                            // The views are made visible before the result is checked, so they
                            // show even when the open fails.
                            mjpegView.setVisibility(View.VISIBLE);
                            if (isVr) {
                                mjpegView1.setVisibility(View.VISIBLE);
                            } else {
                                mjpegView1.setVisibility(View.GONE);
                            }
                            if ("0".equals(cmdResult)) {
                                Dbug.i("52123", "打开流ARGS_RT_STREAM_OPEN_SUCCESS: ");
                                // Success needs at least two parameters. The early returns below
                                // leave onReceive entirely and skip the background reset at the
                                // end of the case.
                                if (specialState.getParam().length <= 1) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    return;
                                }
                                String param2 = specialState.getParam()[1];
                                Dbug.i("PreviewActivityTAG", "CMD_RT_STREAM_OPEN success...................param2=" + param2);
                                if (TextUtils.isEmpty(param2)) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    return;
                                }
                                if (param2.equals("CMD_NOT_REALIZE") && !param2.equals("-1")) {

                                }
                                if (mAVPlayer != null) {
                                    try {
                                        mAVPlayer.clearCache();
                                    } catch (AVPlayerException e) {
                                    }
                                    Dbug.i("52123", "setOnRTStreamListener: ");
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                }

                                if (specialState.getParam().length <= 2) {
                                    Dbug.e("PreviewActivityTAG", "param3 not exit");
                                    return;
                                }
                                String param3 = specialState.getParam()[2];
                                if (TextUtils.isEmpty(param3)) {
                                    Dbug.e("PreviewActivityTAG", "param3 is empty!");
                                    return;
                                }
                                switch (param3) {
                                    case "0":
                                        isCmdSend = false;
                                        break;
                                    case "1":
                                        isCmdSend = false;
                                        isSelectRTSLevel = false;
                                        mCommandHub.requestStatus("1", "0054");
                                        break;
                                }

                                // Width, height and light level are read only when at least six
                                // parameters arrive, and each must parse as an integer. With
                                // fewer, the previous dataWidth, dataHeight and light are kept.
                                if (specialState.getParam().length >= 6) {
                                    dataWidth = Integer.parseInt(specialState.getParam()[3]);
                                    dataHeight = Integer.parseInt(specialState.getParam()[4]);
                                    light = Integer.parseInt(specialState.getParam()[5]);

                                    Dbug.e("PreviewActivityTAG", " isRTSOpening = " + mAVPlayer.isFrontStreamPlaying() + " ,w=" + dataWidth + ", h=" + dataHeight + ", l=" + light);
                                    if (mAVPlayer.isFrontStreamPlaying()) {
                                        int lw = mjpegView.getContrastCompressWidth();
                                        int lh = mjpegView.getContrastCompressHeight();

                                        // Both views receive the new size. When the view is
                                        // already visible and its stored compress size differs, it
                                        // is hidden, resized and shown again. An unchanged size
                                        // leaves it as is.
                                        mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                        mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                        if (mjpegView.getVisibility() == View.GONE) {
                                            Dbug.w("PreviewActivityTAG", " mSurfaceView visible");
                                            mjpegView.setVisibility(View.VISIBLE);
                                        } else if ((lw != dataWidth || lh != dataHeight)
                                                ) {
                                            Dbug.w("PreviewActivityTAG", " ====mSurfaceView==========");
                                            mjpegView.setVisibility(View.GONE);
                                            mjpegView.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                            mjpegView1.setJpegWidthAndHeightAndLevel(dataWidth, dataHeight, light);
                                            mjpegView.setVisibility(View.VISIBLE);
                                        }

                                    }
                                    // Save sizes come from the reported stream size. With position
                                    // 1, 1280x720 gives 1920x1080, and 640x480 gives 1280x720
                                    // either way. Any other size gives 1920x1080 for position 1
                                    // and 1280x720 otherwise.
                                    if ((dataWidth == 1280 && dataHeight == 720)) {
                                        deviceRTSize = "1";
                                        is720PFirst = true;
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1920;
                                            videoSaveHeight = 1080;
                                            photoSaveWidth = 1920;
                                            photoSaveHeight = 1080;

                                            isNeedZoomImg = false;
                                        } else {
                                            isNeedZoomImg = false;
                                        }

                                    } else if (dataWidth == 640 && dataHeight == 480) {

                                        // Once a 1280x720 stream has been reported, is720PFirst
                                        // keeps a later 640x480 report from resetting deviceRTSize
                                        // to "0". The next open command therefore still asks for
                                        // size "1".
                                        if (!is720PFirst) {
                                            deviceRTSize = "0";
                                        }
                                        isNeedZoomImg = false;
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;

                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                        } else {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;

                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                        }
                                    } else {
                                        deviceRTSize = "1";
                                        if (currentSizePosition == 1) {
                                            videoSaveWidth = 1920;
                                            videoSaveHeight = 1080;
                                            photoSaveWidth = 1920;
                                            photoSaveHeight = 1080;
                                            isNeedZoomImg = false;

                                        } else {
                                            videoSaveWidth = 1280;
                                            videoSaveHeight = 720;

                                            photoSaveWidth = 1280;
                                            photoSaveHeight = 720;
                                            isNeedZoomImg = false;

                                        }
                                    }

                                    // Saved photo size is capped at 2000x1200. A larger static
                                    // width or height is replaced by 1920 or 1080 and written back
                                    // into MainApplication, so every later stream report also sees
                                    // the capped value.
                                    if (MainApplication.PICTURE_WIDTH <= 2000) {
                                        photoSaveWidth = MainApplication.PICTURE_WIDTH;

                                    } else {
                                        photoSaveWidth = 1920;
                                        MainApplication.PICTURE_WIDTH = 1920;
                                    }

                                    if (MainApplication.PICTURE_HEIGHT <= 1200) {
                                        photoSaveHeight = MainApplication.PICTURE_HEIGHT;
                                    } else {
                                        photoSaveHeight = 1080;
                                        MainApplication.PICTURE_HEIGHT = 1080;
                                    }

                                    if (specialState.getParam().length >= 7) {
                                        // 第7个参数为每帧间隔（微秒）
                                        int realRate = Integer.parseInt(specialState.getParam()[6]);
                                        Dbug.i("52gggg", "onReceive:w = " + dataWidth + ",h = " + dataHeight + ",rate:" + realRate);
                                        if (realRate <= 0) {
                                            Dbug.e("PreviewActivityTAG", "invalid frame interval: " + realRate);
                                        } else if (realRate != 66666) {
                                            is25RFirst = true;
                                            // The seventh parameter is the frame interval in
                                            // microseconds, so 1000000 / interval gives frames per
                                            // second: 66666 gives 15 and 40000 gives 25. Once any
                                            // interval other than 66666 has been seen, is25RFirst
                                            // stays set and later 66666 reports no longer lower
                                            // frameRate back to 15.
                                            frameRate = 1000000 / realRate;
                                        } else {
                                            if (!is25RFirst) {
                                                frameRate = 1000000 / realRate;
                                            }
                                        }
                                    }
                                }

                                // A stream that is not yet playing gets the open command with the
                                // current definition and size. A stream already playing only has
                                // its state saved.
                                if (!mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.i("52123", "打开流!mAVPlayer.isFrontStreamPlaying: ");
                                    // isCmdSend keeps the open command from being sent twice while
                                    // a reply is pending. It is cleared again by a param3 of "0"
                                    // or "1", by a failed open result, or before a resolution
                                    // switch.
                                    if (!isCmdSend) {
                                        isCmdSend = true;
                                        mCommandHub.sendCommand("1", "0050", deviceDefinition, deviceRTSize);
                                        Dbug.i("PreviewActivityTAG", "deviceDefinition: " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                    }
                                } else {
                                    Dbug.i("PreviewActivityTAG", "deviceDefinition:-- " + deviceDefinition + ",deviceRTSize:" + deviceRTSize);
                                    savePlayState();
                                }

                            } else {
                                // A failed open clears isCmdSend so that the next open reply can
                                // send the command again.
                                isCmdSend = false;
                            }
                            // Background images are cleared on both success and failure, except
                            // where the checks above return early.
                            mjpegView.setBackground(null);
                            mjpegView1.setBackground(null);

                            break;
                        }
                        case "0062":
                        case "0051":
                            // 实时流关闭结果
                            Dbug.i("52123", "关闭流CMD_RT_STREAM_OPEN: ");
                            // Only a "0" close result is acted on. Any other result just logs and
                            // leaves the state as is.
                            if (!"0".equals(cmdResult)) {
                                Dbug.w("PreviewActivityTAG", "CMD_RT_STREAM_CLOSE fail");
                                break;
                            }

                            // During a resolution switch the close reply triggers a reopen. The
                            // reopen always uses definition "5" and currentSizePosition instead of
                            // deviceRTSize. Outside a switch the close reply only detaches the
                            // stream listener.
                            if (isSelectRTSLevel) { // 切换分辨率时的消息处理
                                Dbug.i("52123", "切换:isCmdSend = " + isCmdSend + ",currentSizePosition = " + currentSizePosition);
                                if (!isCmdSend) {
                                    isCmdSend = true;
                                    mCommandHub.sendCommand("1", "0050", "5", "" + currentSizePosition);
                                }
                            } else {
                                if (mAVPlayer != null) {
                                    mAVPlayer.setOnRTStreamListener(null);
                                }
                            }
                            break;
                        case "0032":
                            Dbug.i("PreviewActivityTAG", "CMD_EXIT_BROWSING_MODE------------------:");
                            // Leaving browse mode resyncs device status only when browse mode was
                            // blocked, so repeated replies resync once.
                            if (!mApplication.isAllowEnterBrowseMode()) {
                                mApplication.setAllowEnterBrowseMode(true);
                                syncDeviceStatus();
                            }
                            break;
                        case "0054": {
                            if ("0".equals(cmdResult)) {
                                if (specialState.getParam().length <= 1) {
                                    Dbug.e("PreviewActivityTAG", "param2 not exit");
                                    return;
                                }
                                String param2 = specialState.getParam()[1];
                                switch (param2) {
                                    case "0":
                                        break;
                                    case "1":
                                        break;
                                }
                                break;
                            }
                            Dbug.e("PreviewActivityTAG", "CMD_CONTROL_RTS_VOICE failed!");
                            break;
                        }
                        case "0057":
                            if (specialState.getParam().length >= 1) {
                                int l = Integer.parseInt(specialState.getParam()[0]);
                                // A light level is accepted only in 0..16. An out-of-range value
                                // keeps the previous level, but that level is still pushed to the
                                // view.
                                if (l >= 0 && l <= 16 && light != l) {
                                    light = l;
                                }
                                mjpegView.updateLightLevel(light);
                            }
                            break;
                        case "0061": {
                            // 后视实时流打开结果
                            Dbug.i("52123", "打开流CMD_REAR_RTS_OPEN: ");
                            // compareTo is a text comparison, not a numeric one. "-1" sorts before
                            // "0" because '-' precedes '0', so negative codes stop here. An empty
                            // result is caught by the isEmpty check first.
                            if (TextUtils.isEmpty(cmdResult) || cmdResult.compareTo("0") < 0) {
                                break;
                            }
                            mjpegView.setVisibility(View.VISIBLE);
                            if (isVr) {
                                mjpegView1.setVisibility(View.VISIBLE);
                            } else {
                                mjpegView1.setVisibility(View.GONE);
                            }
                            if (mAVPlayer.isRearStreamPlaying()) {
                                Dbug.i("52123", "mAVPlayer.isRearStreamPlaying: ");
                                if (mAVPlayer != null) {
                                    try {
                                        mAVPlayer.clearCache();
                                    } catch (AVPlayerException e) {
                                    }
                                    mAVPlayer.setOnRTStreamListener(onRTStreamListener);
                                    Dbug.i("52123", "setOnRTStreamListener00: ");
                                }
                                // A playing rear stream needs at least six parameters for width,
                                // height and level. Only mjpegView is resized here, not
                                // mjpegView1.
                                if (specialState.getParam().length <= 5) {
                                    Dbug.e("PreviewActivityTAG", "rear stream params not exit");
                                    break;
                                }
                                int mW = Integer.parseInt(specialState.getParam()[3]);
                                int mH = Integer.parseInt(specialState.getParam()[4]);
                                int l = Integer.parseInt(specialState.getParam()[5]);

                                int lw = mjpegView.getContrastCompressWidth();
                                int lh = mjpegView.getContrastCompressHeight();

                                mjpegView.setJpegWidthAndHeightAndLevel(mW, mH, l);
                                if (mjpegView.getVisibility() == View.GONE) {
                                    Dbug.w("PreviewActivityTAG", " rear view visible");
                                    mjpegView.setVisibility(View.VISIBLE);
                                } else if ((lw != mW || lh != mH)
                                        ) {
                                    Dbug.w("PreviewActivityTAG", " ====update rear view==========");
                                    mjpegView.setVisibility(View.GONE);

                                    mjpegView.setJpegWidthAndHeightAndLevel(mW, mH, l);

                                    mjpegView.setVisibility(View.VISIBLE);
                                }
                                savePlayState();
                            } else {
                                Dbug.i("52123", "mAVPlayer.isRearStreamPlaying-not: ");
                                // The rear open command is not sent while the front stream plays.
                                if (mAVPlayer.isFrontStreamPlaying()) {
                                    Dbug.w("PreviewActivityTAG", "Front view is playing.");
                                    break;
                                }
                                if (specialState.getParam().length <= 4) {
                                    Dbug.e("PreviewActivityTAG", "rear stream params not exit");
                                    break;
                                }
                                int resolution = Integer.parseInt(specialState.getParam()[3]);
                                Dbug.w("PreviewActivityTAG", "resolution = " + resolution);
                                String size = "0";
                                // Height 720 selects size "1", and 640, 480 or any other value
                                // selects "0". The second parameter of the reply is sent back
                                // unchanged.
                                switch (resolution) {
                                    case 720:
                                        size = "1";
                                        break;
                                    case 640:
                                        size = "0";
                                        break;
                                    case 480:
                                        size = "0";
                                        break;
                                }
                                dataHeight = Integer.parseInt(specialState.getParam()[4]);
                                mCommandHub.sendCommand("1", "0061", specialState.getParam()[1], size);
                            }

                            mjpegView.setBackground(null);
                            mjpegView1.setBackground(null);
                            break;
                        }
                        case "0007":
                        case "0008":
                        case "0011":
                        case "0018":
                        case "0019":
                        case "0025":
                        case "0028":
                        case "0056":
                            break;
                        case "-403":
                            Dbug.e("PreviewActivityTAG", "error:cmdResult= " + specialState.getCmdNumber());
                            break;
                    }

                    break;
                case "com.jieli.dvflying_flying_data":
                    StateInfo flyingInfo = (StateInfo) intent.getSerializableExtra("special_state");
                    String[] flyingParams = flyingInfo.getParam();
                    if (flyingParams == null || flyingParams.length <= 0) {
                        return;
                    }
                    Dbug.i("PreviewActivityTAG", "收到航拍命令数据：\n" + flyingInfo.toString());
                    break;
                case "com.jieli.dvflying_device_language_changed":
                    // 设备语言设置
                    CommandHub.getInstance().requestStatus("1", "0001");
                    break;
                case "gesture_takevideo":
                    // The video countdown differs from the photo one only in its last argument.
                    MyCountTimer counttimer_Video = new MyCountTimer(ManualCtrlActivity.this, 3050, 1000, tv_time, "", false);
                    counttimer_Video.start();
                    break;
                case "time_finish_video":
                    // candete is set before the capture starts, and the gesture flag is cleared
                    // after it.
                    candete = true;
                    takeVideo(null);
                    MjpegView.setIsGesture(false);
                    break;
                case "time_finish":
                    System.out.println("计时结束");
                    candete = true;
                    takePhoto(null);
                    MjpegView.setIsGesture(false);
                    break;
                case "gesture_take":
                    System.out.println("识别到手势");
                    MyCountTimer countTimer = new MyCountTimer(ManualCtrlActivity.this, 3050, 1000, tv_time, "", true);
                    countTimer.start();
                    break;
            }
        }
    }

    private int videoWidth = 1280, videoHeight = 720;
    private int dataWidth = 1280, dataHeight = 720;
    private int videoSaveWidth = 1280, videoSaveHeight = 720;
    /**
     * Copied from the static picture size when the activity is created. The stream-open reply may
     * cap and overwrite both values.
     */
    private int photoSaveWidth = MainApplication.PICTURE_WIDTH, photoSaveHeight = MainApplication.PICTURE_HEIGHT;
    private int light = 0;
    /**
     * 15 matches the 66666-microsecond frame interval, so the default agrees with that report
     * until a different interval arrives.
     */
    private int frameRate = 15;
    private boolean noCardRecording = false;
    private boolean noCardTaking = false;
    private boolean isOpenFlash = false;
    private boolean isCmdSend = false;
    private boolean isVideoTask = false;
    private boolean isPhotoTask = false;
    private boolean is720PFirst = false;
    private boolean is25RFirst = false;
    /**
     * "1" is used for 1280x720 and unmatched sizes, and "0" for 640x480. It is sent with each
     * front open command.
     */
    private String deviceRTSize = "0";
    /**
     * Sent with every front open command.
     */
    private String deviceDefinition = "5";
    private boolean isSelectRTSLevel;

    /**
     * Attached after a successful open of either stream, and detached when a close reply arrives
     * outside a resolution switch.
     */
    private final OnRTStreamListener onRTStreamListener;

    private boolean candete;
    private boolean isVr;
    private boolean isNeedZoomImg;
}
