/*
 * Builds the settings screen of a drone controller app and runs a GPS-module firmware update over
 * UDP beside it. User choices for hand mode, control mode, language, sound and parameter saving
 * are read from and committed to the "data" SharedPreferences. Photo size, video size and map
 * choices are written straight into fields of the application object. For the update, onResume
 * posts MSG_UPLOAD_FILE, which opens the UDP client, loads the bundled firmware and starts polling
 * the device. Replies reach iGpsListener, which steps through the notify, start, packet transfer
 * and success stages, while MSG_UPLOAD_TIME and MSG_UPLOAD_NOTIFY serve as retry and timeout
 * timers on mHandler.
 */
package com.lanvifen.rxdrone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.FileUtil;
import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.BufChangeHex;
import com.fh.util.Dbug;
import com.fh.util.FtpHandlerThread;
import com.fh.util.ProtocolOfGPS;
import com.fh.util.ToastUtils;
import com.lanvifen.bean.DeviceDesc;
import com.lanvifen.dialog.GpsCaliDialog;
import com.lanvifen.widget.MyProgressBar;
import com.lanvifen.widget.RxSeekBar;
import com.jieli.lib.stream.beans.DeviceVersionInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.tools.ParseHelper;
import com.jieli.lib.stream.util.ICommon;
import com.kyleduo.switchbutton.SwitchButton;
import com.micro.util.PreferencesHelper;
import com.task.IGpsListener;
import com.task.UDPClientGPS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Locale;

 public class SettingActivity extends Activity implements ICommon,IConstant{
     /**
      * FirmwareUploadRunnable also posts these two.
      */
     static final int MSG_UPLOAD_FINISH = 256;
     static final int MSG_UPLOAD_FAILED = 257;
     /**
      * Timer for the packet-transfer stage. Each tick comes 500 ms after the last one, and the
      * stage gives up once timeoutT exceeds 20.
      */
     private static final int MSG_UPLOAD_TIME = 258;
     /**
      * 通知更新通信
      */
     private static final int MSG_UPLOAD_NOTIFY = 259;
     private RelativeLayout hand;                      //手持
     private RadioGroup handMode;                       //左右手模式
     private RelativeLayout operation;
     private RadioGroup operateGroup;                  //操作模式
     private RelativeLayout setting_bg;
     private RelativeLayout set_toolbar;
     private RelativeLayout help_bg;
     private RelativeLayout gps_update;                //地磁更新
     private RelativeLayout set_sound;
     private RadioGroup set_group;
     private RelativeLayout lan_bg;
     private RelativeLayout set_bg;
     private RelativeLayout photo_bg;                 //照片模式布局
     private RelativeLayout video_bg;                      //视频设置
     private RadioGroup videoGroup;//视频设置
     private RadioGroup languageGroup;//语言设置
     private RadioGroup pictureGroup;                  //照片保存
     private RelativeLayout set_param;
     private RelativeLayout imageview1;
     private RelativeLayout imageview2;

     private RadioGroup mapType;//地图类型
     /**
      * Values 0..3 select the classical, sensery, rocker and hide radio buttons. The stored
      * default is 2.
      */
     private int operateMode = 0;                          //操作模式
     private int pictureSize = 0;                           //照片保存
     /**
      * Values 0..3 match the chinese, english, german and fance buttons. Only 0 switches the
      * locale to Chinese; every other value applies English.
      */
     private int languageMode = 0;                         //语言模式
     /**
      * Snapshot of languageMode taken in onCreate. refresh compares against it to decide whether
      * the screen must be rebuilt.
      */
     private int lastLanguage = 0;
     private SharedPreferences.Editor editor;
     private boolean rightmode;                            //左右手模式
     private boolean issave;                                //参数设置
     private boolean soundMode;                             //声音开关
     public MainApplication mApplication;
     private SwitchButton switch_saveparams, switch_sound;      //参数保存开关,声音开关
     private TextView tv_wifiversion_a, tv_wifiappversion_a,setting, reset_parm,wifi_name;//wifi模块固件信息，app版本
     private TextView gpsDevice_version;
     private TextView gpsApp_version;
     private TextView de_gpsversion;
     private TextView ap_gpsversion;

     /***
      * help
      */
     private TextView help_btn;
     /***
      *gps_update
      */
    private RelativeLayout gpsupdate_btn;
    private RelativeLayout update_btn;
    private TextView gpsdistance_p,gpsheight_p;
    private RxSeekBar gpsDistanceSB,gpsHeightSB;

    /**
     * Computed once at the end of onCreate by probing for a 2048x1080 AVC encoder. The video
     * listener checks it when 2K is chosen.
     */
    private boolean supported2K = false;

    /**
     * Holds the firmware bytes set by loadGpsFile and builds every outgoing update packet. Its
     * pack index is set from device replies.
     */
    private ProtocolOfGPS protocolGps = new ProtocolOfGPS();
    /**
     * Kept so that refresh can run onCreate again with the same bundle.
     */
    private Bundle savedInstanceState1;
    /**
     * Worker thread started in onCreate with mHandler as its UI handler, so results it posts
     * arrive in handleMessage. Other classes reach it through getWorkHandlerThread.
     */
    private FtpHandlerThread mWorkHandlerThread;
    private MyProgressBar download_progress;
    private boolean isStartGps;
    private static final String tag = "settingactivity";
    private static final int MSG_UPLOAD_FILE = 261;
    /**
     * Created on the first showDebugDialog call and reused afterwards.
     */
    GpsCaliDialog debugDialog;
    private TextView debug_send;

    /**
     * The order of setup matters. The locale is applied before setContentView so inflated strings
     * use the chosen language. Preferences are read before the init methods because they seed the
     * initial checks. initFunction runs after every panel field is looked up, because its listener
     * hides all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private preferences file used for every persisted setting on this screen.
        SharedPreferences share = getSharedPreferences("data", Activity.MODE_PRIVATE);

        int defaultLanguage;
        String lang = AppUtils.getSysPreferredLanguage();
        // Picks the default language from the system language string. For example, "zh-TW" gives 0
        // (Chinese) and "en-US" gives 1 (English); a stored value overrides this default below.
        if (lang.contains("CN") || lang.contains("cn") || lang.contains("zh")) {
            defaultLanguage = 0;
        } else {
            defaultLanguage = 1;
        }
        languageMode = share.getInt("languageMode",defaultLanguage);
        lastLanguage = languageMode;
        // Only mode 0 maps to Chinese. Modes 2 and 3 also get the English locale here.
        if(languageMode == 0){
            AppUtils.changeAppLanguage(getApplicationContext(),Locale.CHINESE);
        }else {
            AppUtils.changeAppLanguage(getApplicationContext(),Locale.ENGLISH);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting);

        /*****************************保存界面布局状态****************************/
        savedInstanceState1 = savedInstanceState;
        // Defaults when nothing is stored: parameter saving off, left-hand mode, sound on,
        // operateMode 2, picture size 0.
        issave = share.getBoolean("saveparam", false);
        rightmode = share.getBoolean("right", false);
        soundMode = share.getBoolean("sound", true);
        operateMode = share.getInt("operateMode",2);
        pictureSize = share.getInt("picturesize",0);
        // Video type from the launching intent, defaulting to 1. It chooses the version source in
        // getDeviceVersion and initTextView and is exposed through getType.
        type = getIntent().getIntExtra("video_type",1);
        // Without 1080p support the stored picture size is ignored and 0 is used.
        if(!mApplication.VIDEO1080P_SUPPORT){
            pictureSize = 0;
        }
        /*****************************保存界面布局状态*****************************/
        editor = share.edit();
        mApplication=(MainApplication)getApplication();
        // Back button plays click sound 3 and closes the screen.
        findViewById(R.id.set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                finish();
            }
        });

        // Started before the views are built. Handing it mHandler routes its upload results to the
        // main thread.
        mWorkHandlerThread = new FtpHandlerThread("personal_setting_thread", getApplicationContext(),mApplication);
        mWorkHandlerThread.start();
        mWorkHandlerThread.setUIHandler(mHandler);
        // initUdateView must run before initFunction, because it looks up gps_update, which the
        // tab listener hides and shows.
        initParmView();
        initUdateView();
        initTextView();

        /*****************************实例化各关键组件****************************/
        hand = (RelativeLayout) findViewById(R.id.hand);
        operation = (RelativeLayout) findViewById(R.id.operation);
        help_bg = (RelativeLayout) findViewById(R.id.help_bg);
        set_bg = (RelativeLayout) findViewById(R.id.set_bg);
        lan_bg = (RelativeLayout) findViewById(R.id.lan_bg);
        photo_bg = (RelativeLayout) findViewById(R.id.photo_bg);
        video_bg = (RelativeLayout) findViewById(R.id.video_bg);
        set_sound = (RelativeLayout) findViewById(R.id.set_sound);
        // initRadioButton reads mApplication, which is assigned above.
        initRadioButton();
        initFunction();

        supported2K = getEncodecSupport();

    }

     /**
      * 初始化参数
      */
     private void initParmView() {

        // Both switches commit on every change, so a setting persists even if the screen is closed
        // right after.
        set_param = (RelativeLayout) findViewById(R.id.set_param);
        reset_parm = (TextView) findViewById(R.id.set_resetparm);


        switch_saveparams = (SwitchButton) findViewById(R.id.switch_save);
        switch_saveparams.setChecked(issave);
        // Both branches store isChecked, so "saveparam" always mirrors the switch.
        switch_saveparams.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putBoolean("saveparam", isChecked);
                } else {
                    editor.putBoolean("saveparam", isChecked);
                }
                editor.commit();
            }
        });

        // Besides persisting "sound", this sets SoundPoolUtil.enable so the new setting takes
        // effect at once.
        switch_sound = (SwitchButton) findViewById(R.id.sound_switch);
        switch_sound.setChecked(soundMode);
        switch_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("sound", isChecked);
                SoundPoolUtil.enable = isChecked;
                editor.commit();
            }
        });
    }


     /**
      * 初始化APP 更新
      */
     private void initUdateView() {
         // Progress bar for the GPS firmware transfer. showUpdatePro shows it, and updateProgress
         // or a failure hides it.
         download_progress = findViewById(R.id.upload_progress);
         download_progress.setProText("Updating ");

         help_btn = (TextView) findViewById(R.id.help_btn);
         // Clicks within 1500 ms of the last one are ignored, so a double tap opens PdfActivity
         // only once.
         help_btn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (!AppUtils.isFastDoubleClick(1500)) {
                     SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                     startActivity(new Intent(SettingActivity.this, PdfActivity.class));
                 }
             }
         });

         update_btn = (RelativeLayout) findViewById(R.id.update_btn);
         update_btn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
             }
         });

        /*****UPdate*************/
        gpsdistance_p = (TextView) findViewById(R.id.gpsdistance_p);
        gpsheight_p = (TextView) findViewById(R.id.gpsheight_p);
        gpsDevice_version = (TextView) findViewById(R.id.gpsde_version);
        gpsApp_version = (TextView) findViewById(R.id.gpsap_version);
        de_gpsversion = (TextView) findViewById(R.id.de_version);
        ap_gpsversion = (TextView) findViewById(R.id.ap_version);
        gpsDistanceSB = (RxSeekBar) findViewById(R.id.distance_seek);
        // Label is 30 + pos * 3 metres; for example, pos 10 shows "60m".
        gpsDistanceSB.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                int cm = 30 + pos * 3;
                gpsdistance_p.setText(cm + "m");
            }
        });
        gpsHeightSB = (RxSeekBar) findViewById(R.id.height_seek);
        gpsHeightSB.onClickEvent(new RxSeekBar.ICallBack() {
            @Override
            public void onClickButton(int pos) {
                // Integer addition happens before string concatenation here, so pos 5 shows "15m",
                // not "105m".
                gpsheight_p.setText(10 + pos + "m");
            }
        });

        gps_update = (RelativeLayout) findViewById(R.id.gps_update);
        gpsupdate_btn = (RelativeLayout) findViewById(R.id.gpsupdate_btn);
        // Only shows the latest_version toast; it starts no update.
        gpsupdate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show(R.string.latest_version);
            }
        });

    }

     /**
      * Size of the firmware in whole KB, set by loadGpsFile (51200 bytes gives 50). showUpdatePro
      * uses it as the progress maximum; before loading it stays at 100.
      */
     private int totalPro = 100;

    /**
     * 帮助网页
     */
    private void goToHelp(View v) {
        Log.i("SettingActivity", "goToHelp: help点击操作");
    }
    /**
     * Read from the firmware trailer in loadGpsFile. A case 251 reply aborts the update if the
     * device reports a different hardware value.
     */
    private int updateHWVersion = 0;                  //hardware version目标固件版本
    /**
     * Filled from the case 100 reply of the second reply header. The case 251 reply declares its
     * own local sw_devVersion, so it does not update this field.
     */
    private int hw_Version = 0;                       //hardware version已更新固件版本
    private int checkSum_Version = 0;                 //checkSum
    /**
     * Software version from the firmware trailer. Other update classes read it through
     * getSwBinVersion.
     */
    private int sw_binVersion = 0;                    //software version目标固件版本
    private int sw_devVersion = 0;                    //software version已更新固件版本
    /**
     * Delay between MSG_UPLOAD_NOTIFY ticks: 20 ms once an update is sent, 1000 ms while polling
     * after MSG_UPLOAD_FILE.
     */
    private int intervalTime = 20;
    /**
     * Set when either timer gives up. While it is true, replies no longer queue packets; only
     * sendUpload clears it.
     */
    private boolean updateOvertime = false;
    /**
     * Starts an update: resets both counters, queues the notify packet and arms the notify ticker
     * at 20 ms. Because the ticker gives up only when timeoutTN exceeds 1000, an unanswered notify
     * is repeated for about 1001 × 20 ms ≈ 20 s before the failure toast.
     */
    private void sendUpload() {
        timeoutT = 0;
        timeoutTN = 0;
        startUpdateGps = true;
        updateOvertime = false;
        clientGPS.setUpdateData(protocolGps.sendUpdateNotify());
        clientGPS.setOne(true);
        // Removing pending ticks first keeps only one notify ticker chain running.
        mHandler.removeMessages(MSG_UPLOAD_NOTIFY);
        intervalTime = 20;
        mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_NOTIFY, intervalTime);
    }
    private int type;

    private int i = 0;
    /**
     * False during the initial polling, so a notify timeout then is silent and 251 replies only
     * refresh the version text. sendUpload sets it to true.
     */
    private boolean startUpdateGps = false;                               //是否开始更新gps模块

    /**
     * Singleton client. Null means closed, and MSG_UPLOAD_FILE opens a client only while this is
     * null.
     */
    private UDPClientGPS clientGPS;

    /**
     * Registers the listener only when the client is first obtained, then enables update mode and
     * starts the client. It passes 20 and the string returned by
     * AppUtils.getConnectedWifiMacAddress.
     */
    private void startGpsUdp() {
        isStartGps = true;
        if (clientGPS == null) {
            clientGPS = UDPClientGPS.getInstance();
            clientGPS.registerGpsUdpListener(iGpsListener);
        }
        clientGPS.setUpdate(true);

        String ip = AppUtils.getConnectedWifiMacAddress(this);
        clientGPS.startGpsUdp(20,ip);
        clientGPS.resume();
    }
    /**
     * Undoes startGpsUdp and nulls the reference, so the next MSG_UPLOAD_FILE opens the client
     * again.
     */
    private void closeGpsUdp() {
        if (clientGPS != null) {
            clientGPS.setUpdate(false);
            clientGPS.pause();
        isStartGps = false;
            clientGPS.unregisterGpsUdpListener(iGpsListener);
            clientGPS.releaseListener();
        clientGPS = null;
        }
    }

    /**
     * timeoutT counts MSG_UPLOAD_TIME ticks since the last transfer reply; timeoutTN counts
     * MSG_UPLOAD_NOTIFY ticks. Each reply resets the counter of its stage.
     */
    private int timeoutT = 0;
    private int timeoutTN = 0;
    /**
     * Dispatches device replies by header bytes. Packets shorter than 2 bytes are dropped, and
     * each case checks its own minimum length before reading further bytes.
     */
    private IGpsListener iGpsListener = new IGpsListener() {
        @Override
        public void onGpsResult(byte[] buf) {
            if (buf == null || buf.length < 2) {
                return;
            }
            Dbug.i(tag, "Receive data setting>>> : " + BufChangeHex.toHex(buf));
            // First reply family, with the command code in byte 1.
            if (buf[0] == -103) {
                switch (BufChangeHex.byteToInt(buf[1])) {
                    // Identity reply of at least 14 bytes. It stops both timers, then reads the
                    // hardware value from bytes 4-5, the software version from bytes 6-9 and the
                    // checksum from bytes 10-13. The displayed text is the hardware value plus the
                    // hex of bytes 9, 8, 7, 6 in that order.
                    case 251: {
                        if (buf.length < 14) {
                            break;
                        }
                        timeoutT = 0;
                        timeoutTN = 0;
                        mHandler.removeMessages(MSG_UPLOAD_NOTIFY);
                        mHandler.removeMessages(MSG_UPLOAD_TIME);
                        int hv = BufChangeHex.byteToInt(buf[5], buf[4]);
                        int sw_devVersion = (int)BufChangeHex.convertFoutUnsignLong(buf[6],buf[7],buf[8],buf[9]);
                        int checkSum = (int)BufChangeHex.convertFoutUnsignLong(buf[10],buf[11],buf[12],buf[13]);
                        byte[] swbyte = new byte[]{
                                buf[9],
                                buf[8],
                                buf[7],
                                buf[6]};
                        de_gpsversion.setText(hv+"-"+BufChangeHex.toHex(swbyte));

                        // Only during a live update does this re-arm the transfer timer. A
                        // hardware mismatch hides the progress bar; a match queues the update
                        // message. Otherwise both timers stay stopped.
                        if (startUpdateGps && !updateOvertime) {
                            mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_TIME, 500);
                            if (hv != updateHWVersion) {
                                ToastUtils.show("error: Device type error!");
                                download_progress.setVisibility(View.GONE);
                            } else {
                                clientGPS.setOne(true);
                                clientGPS.setUpdateData(protocolGps.sendUpdateMsg());
                            }
                        }
                        break;
                    }
                    // Device accepted the update. The pack index is reset to 0 and the first
                    // packet is queued.
                    case 252: {
                        timeoutT = 0;
                        mHandler.removeMessages(MSG_UPLOAD_TIME);
                        if (!updateOvertime) {
                            mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_TIME, 500);
                            clientGPS.setOne(true);
                            protocolGps.setPackIndex(0);
                            clientGPS.setUpdateData(protocolGps.packagingUpdate());
                        }
                        break;
                    }
                    // Device asks for the packet whose index is in bytes 4-5. For example, index
                    // 37 queues packet 37 and moves the bar to 37; an index at or above the bar's
                    // maximum hides it instead.
                    case 253: {
                        if (buf.length < 6) {
                            break;
                        }
                        timeoutT = 0;
                        mHandler.removeMessages(MSG_UPLOAD_TIME);
                        if (!updateOvertime) {
                            mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_TIME, 500);
                            int index = BufChangeHex.byteToInt(buf[5], buf[4]);
                            clientGPS.setOne(true);
                            protocolGps.setPackIndex(index);
                            clientGPS.setUpdateData(protocolGps.packagingUpdate());
                            updateProgress(index);
                            Dbug.i("ReceiveThread", "序号:" + index);
                        }

                        break;
                    }
                    // Final reply: stops the transfer timer, hides the bar and shows the success
                    // toast.
                    case 254: {
                        timeoutT = 0;
                        mHandler.removeMessages(MSG_UPLOAD_TIME);
                        download_progress.setVisibility(View.GONE);
                        ToastUtils.show(R.string.update_succ);
                        break;
                    }
                }
            } else if(buf.length >= 4 && buf[0] == 0x46 && buf[1] == 0x48){
                switch (BufChangeHex.byteToInt(buf[3])){
                    // Version reply seen while polling. It stops the notify ticker and stores the
                    // hardware value (bytes 6-7), checksum (bytes 8-9) and software version (bytes
                    // 10-11) in fields. The text shows the hex of bytes 13, 12, 11, 10.
                    case 100:{
                        if (buf.length < 14) {
                            break;
                        }
                        timeoutTN = 0;
                        mHandler.removeMessages(MSG_UPLOAD_NOTIFY);
                        hw_Version = BufChangeHex.byteToInt(buf[7],buf[6]);
                        checkSum_Version = BufChangeHex.byteToInt(buf[9],buf[8]);
                        sw_devVersion = BufChangeHex.byteToInt(buf[11],buf[10]);
                        byte[] swbyte = new byte[]{
                                 buf[13],
                                 buf[12],
                                 buf[11],
                                 buf[10]};

                        de_gpsversion.setText(hw_Version+"-"+BufChangeHex.toHex(swbyte));
                        break;
                    }
                }
            }
        }

        // Errors are only logged; no timer is stopped, so the timeouts still decide failure.
        @Override
        public void onError(int errCode, String errMsg) {
            Dbug.w(tag, errMsg);
        }
    };

     /**
      * Created on the main thread, so every case runs there and may touch views. The callback
      * always returns false, so Handler's own handleMessage is also called.
      */
     Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The success toast and dialog close come 10 s after the finish message.
                case MSG_UPLOAD_FINISH: {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(SettingActivity.this, getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                        }
                    }, 10 * 1000);
                    break;
                }

                // The failure toast and dialog close come 1 s after the failure message.
                case MSG_UPLOAD_FAILED: {
                    mHandler.postDelayed(new Runnable() {
                        public void run() {
                            closeProgressDialog();
                            MainApplication.getApplication().showToastLong(R.string.update_fail);
                        }
                    }, 1 * 1000);
                    break;
                }

                // Each tick re-marks the last packet for sending and re-arms itself 500 ms later.
                // With no reply, the tick that finds timeoutT at 21 fails the update, which is the
                // 22nd tick, about 11 s after the last reply.
                case MSG_UPLOAD_TIME: {
                    if (timeoutT > 20) {
                        timeoutT = 0;
                        mHandler.removeMessages(MSG_UPLOAD_TIME);
                        ToastUtils.show(R.string.update_fail);
                        download_progress.setVisibility(View.GONE);
                        updateOvertime = true;
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_TIME, 500);
                        clientGPS.setOne(true);
                        timeoutT++;
                    }
                    break;
                }
                // Same retry pattern with a limit of 1000. When it runs out while polling
                // (startUpdateGps false), it stops silently. At the 1000 ms polling interval that
                // takes about 1001 s.
                case MSG_UPLOAD_NOTIFY:{
                    if (timeoutTN > 1000) {
                        timeoutTN = 0;
                        mHandler.removeMessages(MSG_UPLOAD_NOTIFY);
                        if (startUpdateGps) {
                            ToastUtils.show(R.string.update_fail);
                            download_progress.setVisibility(View.GONE);
                            updateOvertime = true;
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_NOTIFY, intervalTime);
                        clientGPS.setOne(true);
                        timeoutTN++;
                    }
                    break;
                }
                // Posted 1 s after each onResume. The null check prevents a second client when the
                // screen resumes while one is open. Polling starts only if the firmware loads.
                case MSG_UPLOAD_FILE:{
                    if(clientGPS == null){
                        startGpsUdp();
                        if (loadGpsFile(SettingActivity.this)) {
                            Dbug.i("gpsUpdateInfo","数据");
                            startUpdateGps = false;
                            intervalTime = 1000;
                            mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_NOTIFY, intervalTime);
                        }
                    }
                    break;
                }
                // Status string in msg.obj, compared with two resource strings. On success it
                // sends command ("1", "0035", "1") through CommandHub and closes the dialog after
                // 10 s. On failure it closes the dialog at once.
                case 260: {
                    String info = (String) msg.obj;
                    if (info != null) {
                        if (info.equals(getString(R.string.upload_file_success))) {
                            Dbug.e(tag, "upload_file_success == 2333333");
                            CommandHub.getInstance().sendCommand("1", "0035", "1");
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(SettingActivity.this, getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                                }
                            }, 10 * 1000);
                        } else if (info.equals(getString(R.string.upload_file_failed))) {
                            Dbug.e(tag, "upload_file_failed == 555555");
                            closeProgressDialog();
                            Toast.makeText(SettingActivity.this, getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }

                    }

                    break;
                }
            }
            return false;
        }
    });

     // 供其他更新相关类访问的静态方法
     static int getType(SettingActivity activity) {
         // Package-level static wrappers like this one let other classes in the package read
         // private fields and call private methods of a given activity.
         return activity.type;
     }

     /**
      * Returns the worker thread started in onCreate.
      */
     static FtpHandlerThread getWorkHandlerThread(SettingActivity activity) {
         return activity.mWorkHandlerThread;
     }

     static void openProgressDialog(SettingActivity activity, String title, String msg) {
         activity.openProgressDialog(title, msg);
     }

     static int getSwDevVersion(SettingActivity activity) {
         return activity.sw_devVersion;
     }

     static int getSwBinVersion(SettingActivity activity) {
         return activity.sw_binVersion;
     }

     /**
      * Delegates to the private sendUpload, which resets the counters and starts the notify stage.
      */
     static void sendUpload(SettingActivity activity) {
         activity.sendUpload();
     }

     static void showUpdatePro(SettingActivity activity) {
         activity.showUpdatePro();
     }

     /**
      * Probes for an AVC encoder at 2048x1080 with a bitrate of 2048 × 1080 × 6 = 13,271,040 and a
      * max input size of 2048 × 1080 = 2,211,840. findEncoderForFormat returns null when no codec
      * fits. Below Lollipop the probe is skipped and the result is false.
      */
     private boolean getEncodecSupport() {
        int m_width = 2048;
        int m_height = 1080;

        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, m_width, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_width * m_height * 6);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);

        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, m_width * m_height);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, m_height);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, m_width);

        boolean findCodec = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
            String codecName = mediaCodecList.findEncoderForFormat(mediaFormat);
            if (codecName != null) {
                findCodec = true;
            }
        }

        Log.i("MdeiaCodecTest", "findEncoderForFormat: " + findCodec);
        return findCodec;
}


    /**
     * Builds a new indeterminate dialog on each call and keeps only the newest in pDialog, which
     * closeProgressDialog dismisses.
     */
    private void openProgressDialog(String title, String msg) {
        pDialog = new ProgressDialog(SettingActivity.this);  // 创建ProgressDialog对象
        pDialog.setTitle(title);       // 标题
        pDialog.setMessage(msg);        // 设置ProgressDialog 提示信息
        pDialog.setIndeterminate(true);  // 设置ProgressDialog 的进度条是否不明确  false 就是不设置不明确
        pDialog.show();       // 让ProgressDialog显示

    }

    /**
     * Does nothing when no dialog was opened or it is already hidden.
     */
    private void closeProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }


    }

    ProgressDialog pDialog;


    /**
     * Initial checks are set before each listener is attached, so restoring state fires no
     * listener, writes nothing and plays no sound.
     */
    public void initRadioButton() {
        /*****初始化组件**** ******************/
        imageview1 = (RelativeLayout) findViewById(R.id.imageview1);
        imageview2 = (RelativeLayout) findViewById(R.id.imageview2);

        handMode = (RadioGroup) findViewById(R.id.hand_mode);
        operateGroup = (RadioGroup) findViewById(R.id.operation_mode);
        languageGroup = (RadioGroup) findViewById(R.id.language_mode);
        pictureGroup = (RadioGroup) findViewById(R.id.photo_mode);
        videoGroup = (RadioGroup) findViewById(R.id.video_mode);

        mapType = (RadioGroup) findViewById(R.id.map_mode);

        RadioButton left = (RadioButton) findViewById(R.id.left_mode);
        RadioButton right = (RadioButton) findViewById(R.id.right_mode);

        /*****手持模式 ******************/
        if (rightmode){
            // The two images swap to their mirrored "_r" drawables for right-hand mode.
            right.setChecked(true);
            imageview1.setBackgroundResource(R.drawable.m_03_r);
            imageview2.setBackgroundResource(R.drawable.m_05_r);
        } else{
            left.setChecked(true);
            imageview1.setBackgroundResource(R.drawable.m_03);
            imageview2.setBackgroundResource(R.drawable.m_05);

        }

        handMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                if (group.getCheckedRadioButtonId() == R.id.left_mode) {
                    editor.putBoolean("right", false);
                    imageview1.setBackgroundResource(R.drawable.m_03);
                    imageview2.setBackgroundResource(R.drawable.m_05);
                } else {
                    editor.putBoolean("right", true);
                    imageview1.setBackgroundResource(R.drawable.m_03_r);
                    imageview2.setBackgroundResource(R.drawable.m_05_r);
                }
                editor.commit();
            }
        });

        /***操作模式**** ******************/
        RadioButton classical = (RadioButton) findViewById(R.id.classical_mode);
        RadioButton sensery = (RadioButton) findViewById(R.id.sensery_mode);
        RadioButton rocker = (RadioButton) findViewById(R.id.rocker_mode);
        RadioButton vr_mode = (RadioButton) findViewById(R.id.hide_mode);
        // All four are cleared first. An operateMode outside 0..3 leaves none checked.
        classical.setChecked(false);
        sensery.setChecked(false);
        rocker.setChecked(false);
        vr_mode.setChecked(false);
        if (operateMode == 0) {
            classical.setChecked(true);
        } else if (operateMode == 1) {
            sensery.setChecked(true);
        } else if (operateMode == 2) {
            rocker.setChecked(true);
        } else if (operateMode == 3) {
            vr_mode.setChecked(true);
        }

        // Stores 0..3 for the chosen button. Other screens must read "operateMode" to see the
        // change.
        operateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                int i = group.getCheckedRadioButtonId();
                if (i == R.id.classical_mode) {
                    editor.putInt("operateMode", 0);

                } else if (i == R.id.sensery_mode) {
                    editor.putInt("operateMode", 1);
                } else if (i == R.id.rocker_mode) {
                    editor.putInt("operateMode", 2);
                } else if (i == R.id.hide_mode) {
                    editor.putInt("operateMode", 3);
                }
                editor.commit();

            }
        });




        /***语言设置**** ******************/

        RadioButton language_mode1 = (RadioButton) findViewById(R.id.chinese);
        RadioButton language_mode2 = (RadioButton) findViewById(R.id.english);
        RadioButton language_mode3 = (RadioButton) findViewById(R.id.german);
        RadioButton language_mode4 = (RadioButton) findViewById(R.id.fance);
        language_mode1.setChecked(false);
        language_mode2.setChecked(false);
        language_mode3.setChecked(false);
        language_mode4.setChecked(false);
        // Same pattern as the operation mode. A stored value outside 0..3 leaves no language
        // checked.
        if (languageMode == 0) {
            language_mode1.setChecked(true);
        } else if (languageMode == 1) {
            language_mode2.setChecked(true);
        } else if (languageMode == 2) {
            language_mode3.setChecked(true);
        } else if (languageMode == 3) {
            language_mode4.setChecked(true);
        }
        // Persists the choice, applies the locale, then calls refresh. refresh rebuilds the screen
        // only when the value differs from the one seen at the last onCreate.
        languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                int i = group.getCheckedRadioButtonId();
                if (i == R.id.chinese) {
                    languageMode = 0;
                    editor.putInt("languageMode", languageMode);
                } else if (i == R.id.english) {
                    languageMode = 1;
                    editor.putInt("languageMode", languageMode);
                } else if (i == R.id.german) {
                    languageMode = 2;
                    editor.putInt("languageMode", languageMode);
                } else if (i == R.id.fance) {
                    languageMode = 3;
                    editor.putInt("languageMode", languageMode);
                }

                editor.commit();
                if(languageMode == 0){
                    AppUtils.changeAppLanguage(getApplicationContext(),Locale.CHINESE);
                }else {
                    AppUtils.changeAppLanguage(getApplicationContext(),Locale.ENGLISH);
                }

                refresh();


            }
        });


        /*****照片模式 ******************/
        RadioButton save1M = (RadioButton) findViewById(R.id.save_1m);
        RadioButton save2M = (RadioButton) findViewById(R.id.save_2m);
        RadioButton save8M = (RadioButton) findViewById(R.id.save_8m);
        RadioButton save4K = (RadioButton) findViewById(R.id.save_4k);
        RadioButton save6K = (RadioButton) findViewById(R.id.save_6k);

        save1M.setChecked(false);
        save2M.setChecked(false);
        save8M.setChecked(false);
        save4K.setChecked(false);
        save6K.setChecked(false);
        // The device's photo size string picks the checked option and the app picture size, and
        // hides options larger than the device allows. For example, "2" checks 8M at 2560x1440 and
        // hides 4K and 6K; "-1" checks 1M and hides only 6K. Any other string changes nothing.
        if(mApplication.getDeviceDesc().getPhoto_size().equals("0")){
            save1M.setChecked(true);
            mApplication.PICTURE_WIDTH = 1280;
            mApplication.PICTURE_HEIGHT =720;
            save8M.setVisibility(View.GONE);
            save4K.setVisibility(View.GONE);
            save6K.setVisibility(View.GONE);
        }else if(mApplication.getDeviceDesc().getPhoto_size().equals("1")){
            save2M.setChecked(true);
            mApplication.PICTURE_WIDTH = 1920;
            mApplication.PICTURE_HEIGHT =1080;
            save8M.setVisibility(View.GONE);
            save4K.setVisibility(View.GONE);
            save6K.setVisibility(View.GONE);
        }else if(mApplication.getDeviceDesc().getPhoto_size().equals("2")){
            save8M.setChecked(true);
            mApplication.PICTURE_WIDTH = 2560;
            mApplication.PICTURE_HEIGHT =1440;
            save4K.setVisibility(View.GONE);
            save6K.setVisibility(View.GONE);
        }else if(mApplication.getDeviceDesc().getPhoto_size().equals("3")){
            save4K.setChecked(true);
            mApplication.PICTURE_WIDTH = 4096;
            mApplication.PICTURE_HEIGHT =2160;
            save6K.setVisibility(View.GONE);
        } else if(mApplication.getDeviceDesc().getPhoto_size().equals("4")){
            save6K.setChecked(true);
            mApplication.PICTURE_WIDTH = 6144;
            mApplication.PICTURE_HEIGHT =3456;
        }else if(mApplication.getDeviceDesc().getPhoto_size().equals("-1")){
            save1M.setChecked(true);
            mApplication.PICTURE_WIDTH = 1280;
            mApplication.PICTURE_HEIGHT =720;
            save6K.setVisibility(View.GONE);
        }

        // Picture choices update only the application fields, not preferences.
        pictureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                int i = group.getCheckedRadioButtonId();
                if (i == R.id.save_1m) {
                    // 1M is refused while video is 1080. Checking 2M fires this listener again,
                    // and that second pass sets PICTURE_SIZE to 1.
                    if(mApplication.VIDEO_SIZE == 1080){
                        ToastUtils.show("Do not choose");
                        mApplication.PICTURE_WIDTH = 1920;
                        mApplication.PICTURE_HEIGHT =1080;
                        save2M.setChecked(true);
                    }else{
                        mApplication.PICTURE_WIDTH = 1280;
                        mApplication.PICTURE_HEIGHT =720;
                        mApplication.PICTURE_SIZE = 0;
                    }

                } else if (i == R.id.save_2m) {
                    mApplication.PICTURE_WIDTH = 1920;
                    mApplication.PICTURE_HEIGHT =1080;
                    mApplication.PICTURE_SIZE = 1;
                } else if (i == R.id.save_8m) {
                    mApplication.PICTURE_WIDTH = 2560;
                    mApplication.PICTURE_HEIGHT =1440;
                    mApplication.PICTURE_SIZE = 2;
                } else if (i == R.id.save_4k) {
                    mApplication.PICTURE_WIDTH = 4096;
                    mApplication.PICTURE_HEIGHT =2160;
                    mApplication.PICTURE_SIZE = 3;
                } else if (i == R.id.save_6k) {
                    mApplication.PICTURE_WIDTH = 6144;
                    mApplication.PICTURE_HEIGHT =3456;
                    mApplication.PICTURE_SIZE = 4;
                }
            }
        });


        /*****视频选择 ******************/


        RadioButton save720P = (RadioButton) findViewById(R.id.save_720P);
        RadioButton save2K = (RadioButton) findViewById(R.id.save_2k);
        RadioButton save_1080 = (RadioButton) findViewById(R.id.save_1080P);

        save720P.setChecked(false);
        save2K.setChecked(false);
        save_1080.setChecked(false);

            // The initial check follows VIDEO_SIZE. A value other than 720, 2048 or 1080 leaves
            // all three unchecked.
            if(mApplication.VIDEO_SIZE == 720){
                save720P.setChecked(true);
            }else if(mApplication.VIDEO_SIZE == 2048){
                save2K.setChecked(true);
            }else  if(mApplication.VIDEO_SIZE == 1080){
                save_1080.setChecked(true);
            }

        // Every branch stores the stream level through AppUtils: 1 for 720p-class output, 2 for
        // the larger one.
        videoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                int i = group.getCheckedRadioButtonId();
                if (i == R.id.save_720P) {
                    mApplication.VIDEO_SIZE = 720;
                    AppUtils.saveStreamResolutionLevel(1);
                } else if (i == R.id.save_2k) {
                    // 2K needs both the encoder probe and VIDEO1080P_SUPPORT. Without the encoder,
                    // re-checking 720P fires this listener again, which sets 720 and level 1.
                    if(!supported2K){
                        ToastUtils.show(R.string.nosupport_1080);
                        mApplication.VIDEO_SIZE = 720;
                        save720P.setChecked(true);
                        AppUtils.saveStreamResolutionLevel(1);
                    }else{
                        if(!mApplication.VIDEO1080P_SUPPORT){
                            ToastUtils.show(R.string.nosupport_1080);
                            mApplication.VIDEO_SIZE = 720;
                            AppUtils.saveStreamResolutionLevel(1);
                        }else{
                            ToastUtils.show(R.string.choose_1080_tip);
                            mApplication.VIDEO_SIZE = 2048;
                            AppUtils.saveStreamResolutionLevel(2);
                            // Moving to 2K also raises a 1M picture size to 1920x1080 and checks
                            // 2M, which fires the picture listener.
                            if(mApplication.PICTURE_SIZE == 0){
                                mApplication.PICTURE_WIDTH = 1920;
                                mApplication.PICTURE_HEIGHT =1080;
                                save2M.setChecked(true);
                            }
                        }

                    }
                } else if(i == R.id.save_1080P){
                    // 1080P is always accepted, but level 2 is saved only with VIDEO1080P_SUPPORT.
                    // Like 2K, it lifts a 1M picture size to 2M.
                    ToastUtils.show(R.string.choose_1080_tip);
                    mApplication.VIDEO_SIZE = 1080;
                   if(!mApplication.VIDEO1080P_SUPPORT){
                       AppUtils.saveStreamResolutionLevel(1);
                   }else{
                       AppUtils.saveStreamResolutionLevel(2);
                   }
                    if(mApplication.PICTURE_SIZE == 0){
                        mApplication.PICTURE_WIDTH = 1920;
                        mApplication.PICTURE_HEIGHT =1080;
                        save2M.setChecked(true);
                    }
                }
            }
        });

        // Shows exactly one of 1080P and 2K. Device value "3" shows 2K and "2" shows 1080P. Any
        // other value shows 1080P without VIDEO1080P_SUPPORT and 2K with it; for example, support
        // on and "0" shows 2K.
        if(!mApplication.VIDEO1080P_SUPPORT){
            save_1080.setVisibility(View.VISIBLE);
            save2K.setVisibility(View.GONE);
            if(mApplication.getDeviceDesc().getVidec_save().equals("2")){
                save_1080.setVisibility(View.VISIBLE);
                save2K.setVisibility(View.GONE);
            }else if(mApplication.getDeviceDesc().getVidec_save().equals("3")){
                save_1080.setVisibility(View.GONE);
                save2K.setVisibility(View.VISIBLE);
            }else{
                save_1080.setVisibility(View.VISIBLE);
                save2K.setVisibility(View.GONE);
            }
        }else if(mApplication.getDeviceDesc().getVidec_save().equals("2")){
            save_1080.setVisibility(View.VISIBLE);
            save2K.setVisibility(View.GONE);
        }else if(mApplication.getDeviceDesc().getVidec_save().equals("3")){
            save_1080.setVisibility(View.GONE);
            save2K.setVisibility(View.VISIBLE);
        }else{
            save_1080.setVisibility(View.GONE);
            save2K.setVisibility(View.VISIBLE);
        }

        /*****地图选择 ******************/
        RadioButton google_map = (RadioButton) findViewById(R.id.google_map);
        RadioButton baidu_map = (RadioButton) findViewById(R.id.baidu_map);
        // The map flag lives only in the application object; this screen does not persist it.
        google_map.setChecked(!mApplication.APP_BAIDU_MAP);
        baidu_map.setChecked(mApplication.APP_BAIDU_MAP);
        mapType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                int i = group.getCheckedRadioButtonId();
                if (i == R.id.google_map) {
                    mApplication.APP_BAIDU_MAP = false;
                } else {
                    mApplication.APP_BAIDU_MAP = true;
                }
            }
        });
    }

    /**
     * Acts as a tab bar. Each change first hides all nine panels, then shows the pair for the
     * chosen tab. An id outside the four tabs leaves every panel hidden.
     */
    private void initFunction() {
        /*****设置选择 ******************/
        set_group = (RadioGroup) findViewById(R.id.set_group);
        set_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                int i = group.getCheckedRadioButtonId();
                hand.setVisibility(View.GONE);
                operation.setVisibility(View.GONE);
                photo_bg.setVisibility(View.GONE);
                video_bg.setVisibility(View.GONE);
                lan_bg.setVisibility(View.GONE);
                help_bg.setVisibility(View.GONE);
                set_bg.setVisibility(View.GONE);
                gps_update.setVisibility(View.GONE);
                set_sound.setVisibility(View.GONE);

                if (i == R.id.set_rocker) {
                    hand.setVisibility(View.VISIBLE);
                    operation.setVisibility(View.VISIBLE);
                } else if ((i == R.id.set_video)) {
                    photo_bg.setVisibility(View.VISIBLE);
                    video_bg.setVisibility(View.VISIBLE);
                } else if ((i == R.id.set_language)) {
                    lan_bg.setVisibility(View.VISIBLE);
                    set_sound.setVisibility(View.VISIBLE);
                } else if ((i == R.id.set_update)) {
                    set_bg.setVisibility(View.VISIBLE);
                    gps_update.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Calls onCreate again on this same instance with the saved bundle. That re-inflates the
     * layout, re-reads preferences, resets lastLanguage and starts another FtpHandlerThread.
     */
    public void refresh(){
        /*****判断语言是否切换********/
        if(lastLanguage!= languageMode){
            onCreate(savedInstanceState1);
        }

    }

    /**
     * 设置各布局背景色
     */
    private void setColor() {
        // Uses operateGroup, languageGroup, pictureGroup and videoGroup, so it must run after
        // initRadioButton.
        setting_bg = (RelativeLayout) findViewById(R.id.setting_bg);
        set_toolbar = (RelativeLayout) findViewById(R.id.set_toolbar);
            setting_bg.setBackgroundColor(getResources().getColor(R.color.low_blue1));
            set_toolbar.setBackgroundColor(getResources().getColor(R.color.low_blue1));
            hand.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            operation.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            operateGroup.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            help_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            set_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            languageGroup.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            lan_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            photo_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            pictureGroup.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            video_bg.setBackgroundColor(getResources().getColor(R.color.low_blue2));
            videoGroup.setBackgroundColor(getResources().getColor(R.color.low_blue2));

    }


    /**
     * 获取设备固件版本信息
     */
    private String getDeviceVersion() {
        // Returned unchanged when no version can be found.
        String firmware_version = "-null";
        // Type 0 parses the "device_version_msg" text from PreferencesHelper; any other type reads
        // the application's DeviceDesc.
        if(type == 0){
            SharedPreferences sp = PreferencesHelper.getSharedPreferences(getApplicationContext());
            String msg = sp.getString("device_version_msg", null);
            DeviceVersionInfo ac520 = ParseHelper.parseDeviceVersionText(msg);
            Dbug.i(tag,"ac52");
            if (ac520 != null) {
                firmware_version = ac520.getFirmwareVersion();
            }
        }else{
            Dbug.i(tag,"ac54");
            DeviceDesc mDeviceDesc = MainApplication.getApplication().getDeviceDesc();
            if (mDeviceDesc != null) {
                firmware_version = mDeviceDesc.getFirmware_version();
                Dbug.i(tag,"ac56");
            }
        }
        return firmware_version;
    }

    /*
     * 加载gps固件文件
     */
    public boolean loadGpsFile(Activity context) {
        // Reads the whole raw firmware resource into one buffer sized by available().
        InputStream inputStream = context.getResources().openRawResource(R.raw.copter_lock);// 得到资源文件的inputStream
        try {
            int Available = inputStream.available();
            totalPro = Available / 1024;
            if (inputStream != null && Available > 0) {
                byte[] buffer = new byte[Available];
                int length = inputStream.read(buffer);//文件实际大小
                byte[] tmpBuf = new byte[32];
                for (int i = 0; i < 32; i++) {
                    // The last 32 bytes are stored reversed and each reduced by 1, so tmpBuf[0]
                    // comes from the final byte. For a 1000-byte file, tmpBuf[20] is buffer[979] -
                    // 1.
                    tmpBuf[i] = (byte) (buffer[length - i - 1] - 1);
                }

                // The hardware value comes from trailer bytes 20-21 and the software version from
                // bytes 24-27. The label shows the hex of 27, 26, 25, 24.
                updateHWVersion = BufChangeHex.byteToInt(tmpBuf[21],tmpBuf[20]);
                sw_binVersion = (int)BufChangeHex.convertFoutUnsignLong(tmpBuf[24],tmpBuf[25],tmpBuf[26],tmpBuf[27]);
                Dbug.i("gpsUpdateInfo","updateHWVersion = "+updateHWVersion +",sw_binVersion = "+sw_binVersion);
                byte[] pbyte = new byte[]{
                        tmpBuf[27],
                        tmpBuf[26],
                        tmpBuf[25],
                        tmpBuf[24]
                };
                ap_gpsversion.setText(updateHWVersion+"-"+BufChangeHex.toHex(pbyte));
                String 固件硬件类型 = BufChangeHex.toHex(pbyte);
                Dbug.i("gpsUpdateInfo","固件硬件类型："+ 固件硬件类型);
                // Blocks the calling thread for 1 s. Through MSG_UPLOAD_FILE that is the main
                // thread.
                SystemClock.sleep(1000);

                 // Firmware is handed to protocolGps only when read returned at least available()
                 // bytes. Otherwise, or on an IOException, the method returns false and polling
                 // does not start.
                 if (length >= Available) {
                     protocolGps.setDataLen(Available);
                     protocolGps.setFileData(buffer);
                     return true;
                 }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets the bar to 0 out of totalPro. Other update classes call it through the static
     * showUpdatePro.
     */
    private void showUpdatePro() {
        download_progress.setVisibility(View.VISIBLE);
        download_progress.setMax(totalPro);
        download_progress.setProgress(0);
    }

    /**
     * Reaching the maximum hides the bar instead of filling it.
     */
    private void updateProgress(int t) {
        if (t >= download_progress.getMax()) {
            download_progress.setVisibility(View.GONE);
        } else {
            download_progress.setProgress(t);
        }
    }

    private void showDebugDialog(){
        if(debugDialog==null){
            // In the callback, state 0 shares the first entry of debug_list and state 1 shares
            // GPS_Message.txt under PathUtil.TXT_PATH. Either one shows "No Error" when there is
            // nothing to share.
            debugDialog = new GpsCaliDialog(SettingActivity.this, new GpsCaliDialog.GpsDialogListener() {
                @Override
                public void on_gps_dialog_listener(int state,int length) {
                    if(state == 0) {
                        if(mApplication.debug_list.size()>0){
                            File file = new File(mApplication.debug_list.get(0).getPath());
                            FileUtil.ShareFile(file,"text/*",SettingActivity.this);

                        }else{
                            ToastUtils.show("No Error");
                        }


                    }else if(state == 1){
                        String txtPath = PathUtil.TXT_PATH +File.separator+"GPS_Message.txt";
                        File file = new File(txtPath);
                        if(file.exists()){
                            FileUtil.ShareFile(file,"text/*",SettingActivity.this);
                        }else{
                            ToastUtils.show("No Error");
                        }


                    }
                }
            } ,-1);

        }

        debugDialog.show(2,mApplication.getString(R.string.error_app),mApplication.getString(R.string.error_device)," "," ");
    }

    /**
     * 获取手机设备信息
     */
    private String getDeviceInfo() {
        // Collects Build fields into one multi-line string with Chinese labels, one field per
        // line.
        StringBuffer sb = new StringBuffer();
        sb.append("主板：" + Build.BOARD);
        sb.append("\n系统启动程序版本号：" + Build.BOOTLOADER);
        sb.append("\n系统定制商：" + Build.BRAND);
        sb.append("\ncpu指令集：" + Build.CPU_ABI);
        sb.append("\ncpu指令集2：" + Build.CPU_ABI2);
        sb.append("\n设置参数：" + Build.DEVICE);
        sb.append("\n显示屏参数：" + Build.DISPLAY);
        sb.append("\n无线电固件版本：" + Build.getRadioVersion());
        sb.append("\n硬件识别码：" + Build.FINGERPRINT);
        sb.append("\n硬件名称：" + Build.HARDWARE);
        sb.append("\nHOST:" + Build.HOST);
        sb.append("\n修订版本列表：" + Build.ID);
        sb.append("\n硬件制造商：" + Build.MANUFACTURER);
        sb.append("\n版本：" + Build.MODEL);
        sb.append("\n硬件序列号：" + Build.SERIAL);
        sb.append("\n手机制造商：" + Build.PRODUCT);
        sb.append("\n描述Build的标签：" + Build.TAGS);
        sb.append("\nTIME:" + Build.TIME);
        sb.append("\nbuilder类型：" + Build.TYPE);
        sb.append("\nUSER:" + Build.USER);
        return sb.toString();
    }

    private void initTextView(){
        tv_wifiappversion_a = (TextView) findViewById(R.id.wifiapp_version_a);
        setting = (TextView) findViewById(R.id.setting);

        debug_send = (TextView) findViewById(R.id.debug_send);
        debug_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                showDebugDialog();
            }
        });

        // The layout text is used as a format pattern for WIFI_VERSION, so it must contain a
        // matching format specifier.
        String string = tv_wifiappversion_a.getText().toString();
        tv_wifiappversion_a.setText(String.format(string, mApplication.WIFI_VERSION));

        reset_parm = (TextView) findViewById(R.id.set_resetparm);
        reset_parm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPoolUtil.getInstance(getApplicationContext()).play(3);
                // Resetting writes 128 to trim1, trim2 and trim4 and commits at once.
                editor.putInt("trim1", 128);
                editor.putInt("trim2", 128);
                editor.putInt("trim4", 128);
                editor.commit();
                Toast.makeText(SettingActivity.this, R.string.reset_suc, Toast.LENGTH_SHORT).show();
            }
        });
        wifi_name = (TextView) findViewById(R.id.wifi_name);
        wifi_name.setText(mApplication.WIFI_SSID);
        tv_wifiversion_a = (TextView) findViewById(R.id.wifi_version_a);
         // Version text comes from AppUtils.getDeviceVersion with the intent's video type.
         tv_wifiversion_a.setText(" V" + AppUtils.getDeviceVersion(type));
    }

    public void getTotalMemory(){
        String path = "/proc/meminfo";// 系统内存信息文件
        String lineStr;
        try {

            // Logs each line of /proc/meminfo. Read errors are ignored.
            FileReader fr = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while ((lineStr = localBufferedReader.readLine()) != null) {
                Log.i("deviceInfo","---"+lineStr);


            }


        } catch (IOException e) {
        }
    }

    public void getHardware(){
        String path = "/proc/hardware";
        String lineStr;
        try {
            // Logs each line of /proc/hardware. Read errors are ignored.
            FileReader fr = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while ((lineStr = localBufferedReader.readLine()) != null) {
                Log.i("deviceInfo","-hw-"+lineStr);
            }


        } catch (IOException e) {
        }
    }
    public void getfb(){
        String path = "/proc/fb";
        String lineStr;
        try {
            // Logs each line of /proc/fb. Read errors are ignored.
            FileReader fr = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while ((lineStr = localBufferedReader.readLine()) != null) {
                Log.i("deviceInfo","-fb-"+lineStr);
            }


        } catch (IOException e) {
        }
    }
    public void getCpuInfo(){

        String lineStr;
        String path = "/proc/cpuinfo";// cpu信息文件
        try {

            // Logs each line of /proc/cpuinfo. Read errors are ignored.
            FileReader fr = new FileReader(path);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while ((lineStr = localBufferedReader.readLine()) != null) {
                Log.i("deviceInfo","---"+lineStr);
                if(lineStr.contains("Hardware")&&lineStr.contains("Qualcomm")&&lineStr.contains("SDM")){
                }


            }


        } catch (IOException e) {
        }

    }
    public String formatSize(long size) {
        String suffix = null;
        float fSize = 0;
        if (size >= 1024) {
            suffix = "KB";
            // Integer division runs before the float conversion, so the first step drops any
            // fraction. For example, 1536 gives 1 and "1.00KB", while 1572864 gives 1536 then 1.5
            // and "1.50MB". Values under 1024 get no suffix, so 512 gives "512.00".
            fSize = size / 1024;
            if (fSize >= 1024) {
                suffix = "MB";
                fSize /= 1024;
            }
            if (fSize >= 1024) {
                suffix = "GB";
                fSize /= 1024;
            }
        } else {
            fSize = size;
        }
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuilder resultBuffer = new StringBuilder(df.format(fSize));
        if (suffix != null)
            resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume schedules the update start 1 s later. The null check in MSG_UPLOAD_FILE
        // keeps repeat resumes from opening a second client.
        mHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FILE, 1000);
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null) {
            // Pending messages are removed before the client is closed, because timer ticks call
            // clientGPS, which closeGpsUdp sets to null.
            mHandler.removeCallbacksAndMessages(null);
        }
        closeGpsUdp();
        super.onDestroy();
    }
}
