/*
 * Home screen of the app: it applies the stored language and sound settings, listens for Wi-Fi,
 * connectivity and device broadcasts, and classifies the joined network with AppUtils.is_rx and
 * AppUtils.ishd on the connected Wi-Fi address. On an HD device network (type 1) it connects
 * through ClientManager, registers deviceConnectStateListener and schedules a firmware-version
 * check. On any other device network (type 0) it starts the CommandHub socket through
 * CommunicationService. The fields online, news, connectedSSID, type and droneType are shared
 * between the receiver, wifi_scan and the click handlers, and they decide which control activity
 * the start button opens and with which "online" extra. mHandler runs the timed work (the 100 ms
 * rcRunnable loop, the update check and the upload results), and onDestroy stops the services and
 * releases every client the screen used.
 */
package com.lanvifen.rxdrone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Util.SoundPoolUtil;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.DeviceClientCmd;
import com.fh.hdutil.FTPClientUtil;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.UDPClientManager;
import com.fh.lib.Define;
import com.fh.lib.FHSDK;
import com.fh.util.BufChangeHex;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.fh.util.FlyCommand;
import com.fh.util.FtpHandlerThread;
import com.fh.util.IActions;
import com.fh.util.Protocol1;
import com.fh.util.ProtocolOfQuanzhi;
import com.fh.util.ToastUtils;
import com.lanvifen.dialog.ConnectDialog;
import com.lanvifen.dialog.GpsDialog;
import com.lanvifen.service.CommunicationService;
import com.lanvifen.widget.WLANCfg;
import com.lanvifen.widget.wifiBean;
import com.lanvifen.widget.wifiRecyclerAdatper;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.jieli.lib.stream.util.ICommon;
import com.micro.ViewUtils;
import com.micro.view.annotation.ViewInject;
import com.micro.view.annotation.event.OnClick;
import com.opencv.openCVJni;
import com.task.UDPClientGPS;
import com.daldanex.activity.AlbumListActivity;
import com.daldanex.service.MusicPlayerService;
import com.daldanex.service.ScanLocationService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;

/**
 * The suppression covers the deprecated platform APIs this class calls, such as ProgressDialog,
 * NetworkInfo, WifiConfiguration and Display.getSize.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends Activity implements IActions, ICommon, FlyCommand, IConstant {
    /**
     * Assigned in onCreate before initReceiver and Init run. The receiver, wifi_scan and the click
     * handlers all dereference it, so nothing that uses it may be moved ahead of that assignment.
     */
    public MainApplication mApplication;
    private static final String TAG = "MainActivity";
    /**
     * What codes 256 and 257 mean: the worker thread in udateDevice posts them to mHandler to
     * report the outcome of the firmware upload.
     */
    private static final int MSG_UPLOAD_FINISH = 256;
    private static final int MSG_UPLOAD_FAILED = 257;
    private Context context;
    private final static String APP_KEY = "YOUR_APP_KEY";
    /**
     * Quote-stripped SSID of the device network last accepted by wifi_scan, or null once Wi-Fi
     * drops or is disabled. getWifiSSID uses it to mark the connected row in the list.
     */
    private String connectedSSID;
    private WifiInfo currentWifiInfo;
    private FtpHandlerThread mWorkHandlerThread;
    /**
     * Quote-stripped SSID that wifi_scan read most recently, or "unknow" when none was read.
     * calibration and holdRunnable compare it to decide which commands to send.
     */
    private String news;
    /**
     * True only after wifi_scan accepted a device network. onResume rescans only while it is
     * false, and it is forwarded as the "online" extra to the control activities and to
     * ConnectDialog.
     */
    private boolean online;
    /**
     * Cleared in onResume and set in onStop. While it is true, rcRunnable keeps rescheduling
     * itself but sends nothing.
     */
    private boolean isPause = false;
    private boolean flight = true;
    /**
     * Mirrored into SoundPoolUtil.enable in getEdit, so every play() call in this class follows
     * the stored "sound" preference.
     */
    private boolean soundEnable = true;
    /**
     * Holds 0 for Chinese and any other value for English. onStart compares the stored value with
     * it to detect a change and reapply the locale.
     */
    private int languageMode = 0;

    private SharedPreferences.Editor editor;
    private GpsDialog gpsUpdate;

    @ViewInject(R.id.main_ac)
    private RelativeLayout main_ac;

    /**
     * Replaced by every openProgressDialog call, so closeProgressDialog can only dismiss the most
     * recent progress dialog.
     */
    ProgressDialog pDialog;

    /**
     * Registered on the application context in initReceiver and unregistered on that same context
     * in onDestroy. The two calls must stay paired.
     */
    private MenuBroadcastReceiver mReceiver;

    @ViewInject(R.id.startBtn)
    private ImageView startBtn;

    @ViewInject(R.id.btnRL_hrwifi)
    private LinearLayout btnRL_hrwifi;
    @ViewInject(R.id.view11)
    private View view11;
    @ViewInject(R.id.view12)
    private View view12;
    @ViewInject(R.id.m_ssid)
    private TextView m_ssid;
    @ViewInject(R.id.how_to)
    private TextView how_to;
    @ViewInject(R.id.openwifi)
    private TextView openwifi;
    @ViewInject(R.id.text_choose)
    private TextView text_choose;
    @ViewInject(R.id.text_file)
    private TextView text_file;
    @ViewInject(R.id.text_type)
    private TextView text_type;
    @ViewInject(R.id.logo_app)
    private TextView logo_app;
    @ViewInject(R.id.main_in)
    private TextView main_in;
    @ViewInject(R.id.mian_setting)
    private ImageView mian_setting;
    @ViewInject(R.id.mian_setting_hfufo)
    private ImageButton mian_setting_hfufo;
    @ViewInject(R.id.albumBtn)
    private RelativeLayout albumBtn;
    @ViewInject(R.id.wifi_tv)
    private TextView wifi_tv;
    @ViewInject(R.id.wifi_layout)
    private LinearLayout wifi_layout;
    @ViewInject(R.id.drop_down_img)
    private ImageView scanWIFI;
    @ViewInject(R.id.wifi_open_img)
    private ImageView openWIFI;
    @ViewInject(R.id.wifi_drop_layout)
    private LinearLayout chooseWIFI;
    @ViewInject(R.id.drone_select)
    private LinearLayout drone_select;
    @ViewInject(R.id.main_help)
    private ImageView main_help;
    @ViewInject(R.id.main_record)
    private ImageView main_record;
    RecyclerView recyclerView;

    private WLANCfg mWifiCfg;
    private WifiManager wifiMgr;

    /**
     * The device networks shown in the recycler list. getWifiSSID rebuilds it, and the item click
     * listener indexes it by adapter position.
     */
    private List<wifiBean> wifiSSID;
    private wifiRecyclerAdatper wifiAdapter;


    /**
     * Set to true when the system Wi-Fi settings are opened, and set to false when the user
     * declines the firmware update dialog.
     */
    private boolean isOK = true;
    /**
     * Set by udateRunnable when the device reports a version, and reset or set again by the upload
     * result messages in mHandler.
     */
    private boolean check = false;
    private boolean isNext = true;

    /**
     * The current SSID read through WLANCfg in Init, with the surrounding quotes removed.
     */
    private String SSID = null;
    /**
     * DevSearch record that FHSDK.searchNextDev fills on each loop step in searchDevList.
     * onDestroy sets it back to null.
     */
    private Define.DevSearch searchResult = null;
    private int handle;
    /**
     * The two protocol objects package the flight-control frame as bytes, and BufChangeHex turns
     * those bytes into hex text. protocolHuiYuan is chosen whenever mApplication.isQuanzhi is set.
     */
    private Protocol1 protocol1 = new Protocol1();
    private ProtocolOfQuanzhi protocolHuiYuan = new ProtocolOfQuanzhi();
    /**
     * Each alive device found in searchDevList replaces this map. After a search it describes only
     * the last alive device, or it keeps its earlier value if no device was alive.
     */
    private HashMap<String, String> wifiMap;

    /**
     * Message 13 starts the device access handshake. calibration also uses this handler to post
     * holdRunnable, and onDestroy removes that runnable.
     */
    private Handler holdHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 13:
                    TryToAppAccess();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Saved network list captured by getWifiSSID. It is passed to addNetWorkAndConnectOnAndroidM,
     * and isWifiConfigurationSaved re-reads it from wifiMgr when it is null.
     */
    List<WifiConfiguration> wifiConfigurationList;

    /**
     * requestAllPower checks these permissions one at a time. Any missing one that needs no
     * rationale triggers a request for a wider list that also includes the Wi-Fi, location and
     * phone-state permissions.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.WRITE_SETTINGS};

    /**
     * Joins the tapped device network. The literal "password" only satisfies the non-empty check
     * in addNetWorkAndConnectOnAndroidM, because the configuration built there uses KeyMgmt.NONE
     * and never carries a key.
     */
    private wifiRecyclerAdatper.OnItemClickLitener onItemClickLitener = new wifiRecyclerAdatper.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {
            // wifiSSID stays null until getWifiSSID has run once, so a tap before the first scan
            // is ignored.
            if (wifiSSID != null) {
                if (wifiMgr == null) {
                    wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                }
                wifi_tv.setText(R.string.connecting_to_device);
                boolean result = addNetWorkAndConnectOnAndroidM(wifiMgr, wifiConfigurationList, wifiSSID.get(position).getWifiSSID(), "password");
                // A true result means only that the platform accepted the enable request.
                // wifi_scan(true) then re-reads the connection and closes any old ClientManager
                // link before reconnecting.
                if (result) {
                    wifi_scan(true);
                } else {
                    ToastUtils.show(R.string.connecterror);
                    wifi_tv.setText("WIFI Disconnect");
                }
            }
        }
    };

    /**
     * True until connectDevice runs for the first time, which registers deviceConnectStateListener
     * exactly once. onDestroy unregisters the listener and sets the flag back to true.
     */
    boolean first_conncet = true;
    int i = 0;

    private final OnConnectStateListener deviceConnectStateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer code) {
            Dbug.i(TAG, "--onStateChanged-- " + Constants.getConnectDescription(code));
            // Any code other than 0 is only logged.
            switch (code) {
                case 0://已连接上，可回调TCP函数
                    Dbug.i("123456", "DEVICE_STATE_CONNECTED-Main: ");
                    TryToAppAccess();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When OpenCV reports SUCCESS, this copies the raw resources rpalm and fist into rpalm.xml and
     * fist.xml in the app-private "cascade" directory. The File fields below keep references to
     * both copied files.
     */
    private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
        @Override
        public void onManagerConnected(int status) {
            switch (status) {
                case LoaderCallbackInterface.SUCCESS: {
                    try {
                        // load cascade file from application resources
                        InputStream is = getResources().openRawResource(R.raw.rpalm);
                        // getDir returns the same "cascade" directory both times, so both files
                        // end up side by side in one directory.
                        File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
                        mCascadeFile = new File(cascadeDir, "rpalm.xml");
                        FileOutputStream os = new FileOutputStream(mCascadeFile);

                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        // read returns -1 at end of stream. Each pass writes only the bytesRead
                        // bytes actually filled, so the last partial 4096-byte block is copied
                        // exactly.
                        while ((bytesRead = is.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        is.close();
                        os.close();

                        InputStream palm_is = getResources().openRawResource(R.raw.fist);
                        File palm_cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
                        palm_mCascadeFile = new File(palm_cascadeDir, "fist.xml");
                        FileOutputStream palm_os = new FileOutputStream(palm_mCascadeFile);

                        byte[] palm_buffer = new byte[4096];
                        int palm_bytesRead;
                        while ((palm_bytesRead = palm_is.read(palm_buffer)) != -1) {
                            palm_os.write(palm_buffer, 0, palm_bytesRead);
                        }
                        palm_is.close();
                        palm_os.close();
                        // The directory still holds the two copied files at this point.
                        // File.delete refuses to remove a non-empty directory, so both calls
                        // return false and the files stay in place.
                        palm_cascadeDir.delete();
                        cascadeDir.delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
                // Any status other than SUCCESS goes to the base BaseLoaderCallback handling.
                default: {
                    super.onManagerConnected(status);
                }
                break;
            }
        }
    };
    private File mCascadeFile;
    private File palm_mCascadeFile;

    RadioButton flight_mode_layout;
    RadioButton master_mode_layout;
    private CommandHub mCommandHub;

    /**
     * Sends command 1 with a null argument to the service through MainApplication.
     */
    public void startService() {
        mApplication.sendCommandToService(1, null);
    }

    boolean isOncreate = true;

    boolean firstStart = true;

    /**
     * The selected drone type: 0 for "GPS", which is the default, 1 for "WIFI" and 2 for "H5". The
     * three selector clicks set it, startBtnClick reads it, and it is passed to ConnectDialog.
     */
    private int droneType = 0;
    /**
     * Tracks the Wi-Fi switch icon. openWIFI flips it, scanWIFI and refreshWifi reset it from the
     * real adapter state, and WIFI_STATE_DISABLED clears it.
     */
    boolean open = false;
    /**
     * Whether the Wi-Fi drop-down panel is expanded. Each tap on drop_down_img toggles it.
     */
    private boolean scan = false;

    /**
     * mountState is the first SD-card status parameter. "-1" shows an error toast only when a
     * message accompanies it, "0" and "1" record whether a card is present, and any other value is
     * ignored. For example, the "-403" the receiver uses when no parameters arrived falls through
     * to default.
     */
    public void onMountState(String mountState, String msg) {
        switch (mountState) {
            case "-1":
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtils.show(R.string.sdcard_error);
                }
                break;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this activity is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // Turns off debug logging in both Dbug utilities that this app uses.
        com.jieli.lib.stream.util.Dbug.openOrCloseDebug(false);
        Dbug.openOrCloseDebug(false);
        // Runtime permission requests exist only from Android 6.0 (M) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestAllPower();
        }
        // Must run before getEdit, because getEdit calls refresh, which writes to the injected
        // TextViews how_to, text_choose and logo_app.
        ViewUtils.inject(this);
        start_main();
        getEdit();
        wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Obtained before initReceiver and Init, whose callbacks and helpers use mApplication.
        mApplication = (MainApplication) getApplication();
        initReceiver();
        Init();
        isNext = false;
        // initDebug loads the OpenCV library bundled in the package. On success the loader
        // callback is invoked directly to copy the cascade files. On failure the code only logs,
        // so the cascade files are not written on this path.
        if (!OpenCVLoader.initDebug()) {
            // Handle initialization error
            Dbug.d(TAG, "Internal OpenCV library not found. Using OpenCV Manager for initialization");
        } else {
            Dbug.d(TAG, "OpenCV library found inside package. Using it!");
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
        }
        // Runs regardless of the OpenCV result and of external-storage state, unlike initOpencv
        // below, which first checks that storage is mounted.
        openCVJni.initFile(getApplicationContext());
        getScreenSize();
        // Resets the stored stream resolution level to 1 at every launch.
        AppUtils.saveStreamResolutionLevel(1);
        Dbug.i("123456", "oncreate main");
        SoundPoolUtil.getInstance(this);
    }

    /**
     * From Android M on, opens the system screen that grants WRITE_SETTINGS for this package, but
     * only while Settings.System.canWrite reports that permission missing.
     */
    private void requestWrite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * The request is issued once for each missing permission that needs no rationale, so several
     * missing permissions can trigger several identical requests in one call. Request code 1 is
     * the one handled in onRequestPermissionsResult.
     */
    public void requestAllPower() {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_WIFI_STATE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.BODY_SENSORS,
                                    Manifest.permission.READ_PHONE_STATE,
                                    Manifest.permission.LOCATION_HARDWARE,
                                    Manifest.permission.WRITE_SETTINGS},
                            1);
                }
            }
        }
    }

    /**
     * Request code 1 is the code requestAllPower uses. Any other code goes only to the base
     * implementation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * init broadcastReceiver
     */
    private void initReceiver() {
        // Reuses the existing receiver instance so that onDestroy unregisters the same object that
        // was registered.
        if (mReceiver == null) mReceiver = new MenuBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        // Only actions added to this filter ever reach MenuBroadcastReceiver.onReceive.
        filter.addAction("com.jieli.dvflying_init_ctp_socket_success");
        filter.addAction("com.jieli.dvflying_device_connection_error");
        filter.addAction("com.jieli.dvflying_device_wifi_disconnect");
        filter.addAction("com.jieli.dvflying_sdcard_state");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.jieli.dvflying_dev_access");
        filter.addAction("STOP_SEND_DATA");
        getApplicationContext().registerReceiver(mReceiver, filter);
    }


    /**
     * Reads the current SSID through WLANCfg, creates the DevSearch record that searchDevList
     * fills, and starts the location service.
     */
    public void Init() {

        mWifiCfg = new WLANCfg(getApplicationContext());
        SSID = mWifiCfg.getSSID().replace("\"", "");
        Define defs = new Define();
        // DevSearch is an inner class of Define, so it has to be created from a Define instance
        // with the qualified new syntax.
        searchResult = defs.new DevSearch();
        initService();
    }

    private void initService() {
        // Sets the explicit service class on the intent and passes command 2002 in the "cmd"
        // extra, then sends it through MainApplication.sendToService.
        Intent intent2 = new Intent("com.daldanex.service.scanlocation");
        intent2.setClass(MainActivity.this, ScanLocationService.class);
        intent2.putExtra("cmd", 2002);
        MainApplication.sendToService(getApplicationContext(), intent2);
    }

    /**
     * Derives the default language from the system's preferred language: "zh-CN" contains "CN" and
     * gives 0, while "en-US" gives 1. A stored "languageMode" overrides that default. The matching
     * locale is then applied and the visible texts are refreshed.
     */
    private void getEdit() {
        String lang = AppUtils.getSysPreferredLanguage();
        SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
        int defaultLanguage = (lang.contains("CN") ||
                lang.contains("cn") || lang.contains("zh")) ?
                0 : 1;
        languageMode = share.getInt("languageMode", defaultLanguage);//0中文，1英语
        flight = share.getBoolean("flight", true);
        soundEnable = share.getBoolean("sound", true);
        SoundPoolUtil.enable = soundEnable;
        editor = share.edit();//获取编辑器
        if (languageMode == 0) {
            AppUtils.changeAppLanguage(getApplicationContext(), Locale.CHINESE);
        } else {
            AppUtils.changeAppLanguage(getApplicationContext(), Locale.ENGLISH);
        }
        refresh();
    }

    public void setRadioListener() {
    }

    /**
     * Caches the activity context, which exitAPP uses, and the Wi-Fi recycler view before the view
     * injection runs.
     */
    private void start_main() {
        context = this;
        recyclerView = (RecyclerView) findViewById(R.id.wifi_recyclerView);
    }

    /**
     * Called by wifi_scan on a reset. It resets the stored stream resolution level to 1.
     */
    private void setWifiName(String ssid) {
        AppUtils.saveStreamResolutionLevel(1);
    }

    /**
     * Set to 1 for an HD device network and 0 for any other device network, and it starts at -1.
     * udateRunnable and udateDevice act whenever it is nonzero, and -1 also counts as nonzero.
     */
    private int type = -1;

    /**
     * reset is true for network-state broadcasts and list taps, and false for onResume and
     * connectivity changes. Only a reset closes an open ClientManager connection, so that
     * connectDevice opens a fresh one afterwards.
     */
    private void wifi_scan(boolean reset) {
        news = "unknow";
        String ip;
        WifiManager wifiMgr = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        // A null WifiInfo is treated the same as a non-device network: both clear connectedSSID
        // and online and show "Disconnection".
        WifiInfo info = wifiMgr.getConnectionInfo();
        if (info != null) {
            news = info.getSSID().replace("\"", "");
            ip = AppUtils.getConnectedWifiMacAddress(getApplicationContext());
            Dbug.e("123456", "-wifi_scan-ssid: " + news + ", ip = " + ip);
            // The device test runs on the connected Wi-Fi address from AppUtils, not on the SSID.
            if (AppUtils.is_rx(ip)) {
                mApplication.connectedWifi = true;
                online = true;
                connectedSSID = news;
                if (reset) {
                    setWifiName(news);
                    if (ClientManager.getClient().isConnected()) {
                        ClientManager.getClient().close();
                        Dbug.i("123456", "wifi_scan-close: ");
                    }
                }
                if (AppUtils.ishd(ip)) {
                    type = 1;
                    // APP_GPS is set only when the SSID contains both "GPS" and "580". For
                    // example, "GPS_580_x" sets it and "GPS_x" clears it.
                    if (news.contains("GPS") && news.contains("580")) {
                        mApplication.APP_GPS = true;
                    } else {
                        mApplication.APP_GPS = false;
                    }
                    // Starts the ClientManager connection and queues the version check 1200 ms
                    // later. By then the access handshake may have started.
                    this.connectDevice(null);
                    checkUdate();
                } else {
                    type = 0;
                    // The CommandHub singleton is fetched lazily. initSocket starts the service
                    // only if its socket is not already active.
                    if (mCommandHub == null)
                        mCommandHub = CommandHub.getInstance();
                    initSocket();
                }
                m_ssid.setText(news);
                wifi_tv.setText(news);
            } else {
                connectedSSID = null;
                online = false;
                m_ssid.setText("Disconnection");
                wifi_tv.setText("Disconnection");
            }
        } else {
            connectedSSID = null;
            online = false;
            m_ssid.setText("Disconnection");
            wifi_tv.setText("Disconnection");
        }
    }


    /**
     * Rebuilds the list of device networks visible in scan results and installs a new adapter each
     * time. When the GPS provider is off, the GPS dialog is shown and no new scan starts, so the
     * list is built from whatever results the system already holds.
     */
    public void getWifiSSID() {
        if (wifiSSID != null) {
            // Clearing the list also empties the one the current adapter shows, until the new
            // adapter replaces it below.
            wifiSSID.clear();
        }
        if (wifiMgr == null) {
            wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        wifiSSID = new ArrayList<>();
        LocationManager mlocManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDialog();
        } else {
            currentWifiInfo = wifiMgr.getConnectionInfo();
            wifiMgr.startScan();
        }
        wifiConfigurationList = wifiMgr.getConfiguredNetworks();
        List<ScanResult> scanResults = wifiMgr.getScanResults();
        for (int i = 0; i < scanResults.size(); i++) {
            // Scan results are filtered by AppUtils.is_rx on the SSID. Elsewhere the same test is
            // applied to the connected address.
            if (AppUtils.is_rx(scanResults.get(i).SSID)) {
                // calculateSignalLevel with 5 levels maps the RSSI in dBm onto a bar count from 0
                // to 4.
                int streng = wifiMgr.calculateSignalLevel(scanResults.get(i).level, 5);

                //存入wifiSSID
                wifiBean bean = new wifiBean();
                bean.setWifiSSID(scanResults.get(i).SSID);
                bean.setState(false);
                bean.setLevel(streng);
                // A row is marked connected only when its SSID equals connectedSSID. While
                // connectedSSID is null, every row stays unmarked.
                if (connectedSSID != null) {
                    if (scanResults.get(i).SSID.equals(connectedSSID)) {
                        bean.setState(true);
                    } else {
                        bean.setState(false);
                    }
                }
                wifiSSID.add(bean);
            }
        }
        wifiAdapter = new wifiRecyclerAdatper(this, wifiSSID);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        if (recyclerView == null) {
            recyclerView = (RecyclerView) findViewById(R.id.wifi_recyclerView);
        }
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(wifiAdapter);
        wifiAdapter.setOnItemClickLitener(onItemClickLitener);
    }

    /**
     * 链接设备
     */
    public void connectDevice(String ip) {
        // Connects the HD client through the service. If ip is null or empty, the service is asked
        // to connect without an address.
        Dbug.i("123456", "MainConnectDevice: " + ClientManager.getClient().isConnected());
        if (first_conncet) {
            Dbug.i("123456", "Main first_conncet: ");
            // On the first call only, a ClientManager link that MainApplication does not count as
            // its connection is dropped before the state listener is registered.
            if (!mApplication.getConncetion() && ClientManager.getClient().isConnected()) {
                ClientManager.getClient().disconnect();
            }
            first_conncet = false;
            ClientManager.getClient().registerConnectStateListener(deviceConnectStateListener);
        }
        // When the client is already connected, the only effect of this call is the one-time setup
        // above.
        if (!ClientManager.getClient().isConnected()) {
            Dbug.i("123456", "MainConnectDevice: !isConnected");
            if (TextUtils.isEmpty(ip)) {
                mApplication.sendCommandToService(1);
            } else {
                mApplication.sendCommandToService(1, ip);
            }
        }
    }

    /**
     * 尝试访问设备
     */
    public void TryToAppAccess() {
        // Sends the app version to the device to request access. A response code of 1 means the
        // request was sent, and any other code is logged as a failure.
        Dbug.i("123456", "TryToAppAccess-main: ");
        ClientManager.getClient().tryToAccessDevice(String.valueOf(mApplication.getAppVersion()), new SendResponse() {
            @Override
            public void onResponse(Integer code) {
                if (code != 1) {
                    Dbug.e(TAG, "Send failed!!!");
                    return;
                } else {
                    Dbug.i("123456", "TryToAppAccess-main-success: ");
                }
            }
        });
    }

    /**
     * Starts the communication service only while the CommandHub socket is inactive, so repeated
     * wifi_scan calls do not start it again.
     */
    public void initSocket() {
        boolean isSocketActive = CommandHub.getInstance().isActive();
        if (!isSocketActive) {
            sendCommandToService(1);
        }
    }

    /**
     * The command travels in the "service_command" extra to CommunicationService.
     */
    public void sendCommandToService(int cmd) {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", cmd);
        MainApplication.sendToService(getApplicationContext(), intent);
    }

    /**
     * FHSDK.searchNextDev returns 0 while it still has a device to report. The handle from
     * searchDev is closed once enumeration ends.
     */
    private void searchDevList() {
        handle = FHSDK.searchDev();

        if (handle == 0) {

        }
        while (FHSDK.searchNextDev(handle, searchResult) == 0) {
            if (searchResult.isAlive > 0) {
                wifiMap = new HashMap<String, String>();
                wifiMap.put("mac", searchResult.devName);
                wifiMap.put("ip", searchResult.devIP);
                wifiMap.put("port", searchResult.port);
            }
        }
        FHSDK.searchDevClose(handle);
    }


    /**
     * Shows the GPS dialog on every start while the GPS provider is off. It also re-reads the
     * stored language and reapplies the locale only when it differs from languageMode, for example
     * after the preference was changed while this screen was stopped.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LocationManager locMgr = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDialog();
        }
        setRadioListener();

        SharedPreferences share = getSharedPreferences("data", MODE_PRIVATE);
        String lang = AppUtils.getSysPreferredLanguage();
        int defaultLanguage = (lang.contains("CN") ||
                lang.contains("cn") || lang.contains("zh")) ?
                0 : 1;
        int language = share.getInt("languageMode", defaultLanguage);//0中文，1英语
        flight = share.getBoolean("flight", true);
        editor = share.edit();//获取编辑器
        if (languageMode != language) {
            languageMode = language;
            if (languageMode == 0) {
                AppUtils.changeAppLanguage(getApplicationContext(), Locale.CHINESE);
            } else {
                AppUtils.changeAppLanguage(getApplicationContext(), Locale.ENGLISH);
            }
            refresh();
        }
    }

    /**
     * Sets camera type 1 on the shared device settings and stops the rc loop while this screen is
     * in front. It also preloads the GPS control layout and rescans only when no device network is
     * known.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!ClientManager.getClient().isConnected()) {
        }
        mApplication.getDeviceSettingInfo().setCameraType(1);
        isPause = false;
        mHandler.removeCallbacks(rcRunnable);
        preLoadResource();
        if (!online) {
            wifi_scan(false);
        }
    }

    /**
     * Marks the activity paused before the base class stops it, so rcRunnable sends nothing while
     * the screen is hidden.
     */
    @Override
    protected void onStop() {
        isPause = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Dbug.i("123456", "destroy main");
        // Two distinct CommunicationService classes are stopped, the one under hdservice and the
        // one imported above, together with the music and location services.
        stopService(new Intent(this, com.lanvifen.service.hdservice.CommunicationService.class));
        stopService(new Intent(this, CommunicationService.class));
        stopService(new Intent(this, MusicPlayerService.class));
        stopService(new Intent(this, ScanLocationService.class));
        // Resetting first_conncet lets a later instance register its state listener again in
        // connectDevice.
        first_conncet = true;
        handle = 0;
        searchResult = null;
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (holdHandler != null) {
            holdHandler.removeCallbacks(holdRunnable);
        }
        if (mHandler != null) {
            // A null token removes every pending callback and message, including the rc loop, the
            // update check and the upload follow-ups.
            mHandler.removeCallbacksAndMessages(null);
        }
        ClientManager.getClient().unregisterConnectStateListener(deviceConnectStateListener);
        UDPClientGPS.getInstance().releaseListener();
        UDPClientGPS.getInstance().closeGpsUdp();
        // Each client is closed before it is released, and the static holder is released last.
        ClientManager.getClient().close();
        ClientManager.getClient().release();
        ClientManager.release();
        UDPClientManager.getClient().close();
        UDPClientManager.getClient().release();
        UDPClientManager.release();
        super.onDestroy();
    }

    /**
     * Registered without a Handler, so onReceive runs on the main thread and may update views
     * directly.
     */
    private class MenuBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            switch (action) {
                // mCommandHub is assigned only in wifi_scan's non-HD branch, so STOP_SEND_DATA only
                // stops the rc loop.
                case "STOP_SEND_DATA":
                    mHandler.removeCallbacks(rcRunnable);
                    break;
                case "com.jieli.dvflying_init_ctp_socket_success": //初始化socket 成功
                    Toast.makeText(getApplicationContext(), R.string.connectsucces, Toast.LENGTH_LONG).show();
                    // Asks the device for three status items as soon as the CommandHub socket
                    // reports success.
                    mCommandHub.requestStatus("1", "0001");
                    mCommandHub.requestStatus("1", "0027");
                    mCommandHub.requestStatus("1", "0009");
                    break;
                case "com.jieli.dvflying_device_connection_error":
                    Toast.makeText(getApplicationContext(), R.string.connecterror, Toast.LENGTH_LONG).show();
                    break;
                case "com.jieli.dvflying_device_wifi_disconnect":
                    Toast.makeText(getApplicationContext(), R.string.disconnect, Toast.LENGTH_LONG).show();
                    Dbug.i("123456", "onReceive: 连接断开");
                    break;
                case "com.jieli.dvflying_sdcard_state":
                    StateInfo stateInfo1 = (StateInfo) intent.getSerializableExtra("sdcard_state");
                    // "-403" stands in when no state info arrived, and onMountState ignores that
                    // value.
                    String mountState = "-403";
                    String msg = null;
                    if (stateInfo1 != null) {
                        // Two or more parameters give both the state and the message. A single
                        // parameter gives the state only.
                        if (stateInfo1.getParam().length >= 2) {
                            mountState = stateInfo1.getParam()[0];
                            msg = stateInfo1.getParam()[1];
                        } else if (stateInfo1.getParam().length == 1) {
                            mountState = stateInfo1.getParam()[0];
                        }
                    }
                    onMountState(mountState, msg);
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if (null != parcelableExtra) {
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        NetworkInfo.State state = networkInfo.getState();
                        boolean isConnected = state == NetworkInfo.State.CONNECTED;
                        Dbug.e("TAG", "isConnected:" + isConnected);
                        // On connect, wifi_scan(true) re-classifies the network and restarts the
                        // device link.
                        if (isConnected) {
                            Dbug.i("123456", "NETWORK isConnected, 已连接: ");
                            if (wifiMgr == null) {
                                wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                            }
                            wifi_scan(true);
                        } else if (state == NetworkInfo.State.DISCONNECTED) {
                            mApplication.connectedWifi = false;
                            Dbug.i("123456", "NETWORK Disconnection-STATE_CHANGED: 断开 ");
                            ToastUtils.show(R.string.disconnect);
                                connectedSSID = null;
                                if (mApplication != null) mApplication.CloseSocket();
                                Intent intentNet = new Intent();
                                intentNet.setAction("net_lost");
                                getApplicationContext().sendBroadcast(intentNet);
                                news = "unknow";
                                online = false;
                                m_ssid.setText("Disconnection");
                            MainApplication.getApplication().setConncetion(false);
                        } else
                            Dbug.i("123456", "NETWORK Disconnection-STATE_CHANGED: 其他 ");
                    }
                    break;
                case "android.net.wifi.WIFI_STATE_CHANGED":
                    // -1 is returned when the extra is missing, and it matches none of the cases.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLING:
                            break;
                        // Performs the same teardown as a dropped network, and also turns the
                        // switch icon off and hides the network list.
                        case WifiManager.WIFI_STATE_DISABLED:
                                mApplication.connectedWifi = false;
                                connectedSSID = null;
                                if (mApplication != null) mApplication.CloseSocket();
                                Intent intentN3 = new Intent();
                                intentN3.setAction("net_lost");
                                getApplicationContext().sendBroadcast(intentN3);
                                wifi_tv.setText("WiFi disconnection");
                            MainApplication.getApplication().setConncetion(false);

                                open = false;
                            openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
                                if (recyclerView != null) recyclerView.setVisibility(View.GONE);
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            openWIFI.setImageResource(R.drawable.btn_switch);
                            Dbug.i("123456", "WIFI_STATE_ENABLED: ");
                            // Nothing follows in this case, so returning and breaking end the
                            // handler the same way.
                            if (connectedSSID == null) return;
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            break;
                        case WifiManager.WIFI_STATE_UNKNOWN:
                            break;
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION: {
                    NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (info != null) {
                        // Only a connected, available Wi-Fi or mobile network triggers a rescan.
                        // Rescans from here do not close an existing ClientManager link, because
                        // reset is false.
                        if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                            if (info.getType() == ConnectivityManager.TYPE_WIFI ||
                                    info.getType() == ConnectivityManager.TYPE_MOBILE) {
                                Dbug.i("123456", "CONNECTIVITY_ACTION: 连上");
                                wifi_scan(false);
                            }
                        } else {
                            Dbug.i("123456", "CONNECTIVITY=" + info.getType() + "断开");
                        }
                    }
                }
                break;
                case "com.jieli.dvflying_dev_access":
                    // If the "allow_access" extra is missing, it counts as refused and shows the
                    // refusal toast.
                    boolean isAllow = intent.getBooleanExtra("allow_access", false);
                    Dbug.w(TAG, "isAllow : " + isAllow);
                    if (isAllow) {
                        ToastUtils.show(R.string.connectsucces);
                    } else {
                        ToastUtils.show(R.string.dev_refused_access);
                    }
                    break;
                case "com.jieli.dv.running2_5g_state":
                    show5GHzDialog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the display size in static fields on MainApplication so that other screens can read
     * it without a Display.
     */
    private void getScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        MainApplication.screenHeight = point.y;
        MainApplication.screenWidth = point.x;
    }

    /**
     * Views inflated before the locale change keep their old strings, so these texts are set again
     * after every language switch.
     */
    private void refresh() {
        //文字语言刷新
        how_to.setText(R.string.how_connect);
        text_choose.setText(R.string.select_drone);
        text_file.setText(R.string.photo_album);
        openwifi.setText(R.string.open_wifi);
        logo_app.setText(R.string.app_name);
    }

    /**
     * 获取帧缓存
     */
    public int getFrameCacheNum() {
        SharedPreferences sp = getSharedPreferences("transInfo", MODE_PRIVATE);
        int mFrameCacheNum = 3;
        if (sp != null) {
            mFrameCacheNum = "".equals(sp.getString("mFrameCacheNum", "3")) ?
                    3 : Integer.parseInt(sp.getString("mFrameCacheNum", "3"));
        }
        return mFrameCacheNum;
    }

    /**
     * 获取传输方式
     */
    public int getTransMode() {
        SharedPreferences sp = getSharedPreferences("transInfo", MODE_PRIVATE);
        int mTransMode = 1;
        if (sp != null) {
            mTransMode = (1 == sp.getInt("transMode", 1)) ?
                    1 : sp.getInt("transMode", 0);
        }
        return mTransMode;
    }

    @OnClick(R.id.startBtn)
    private void startBtnClick(View view) {
        startBtnClick();
    }

    /**
     * Stops the rc loop, ignores a second tap within 500 ms, and plays sound index 3. It then
     * opens a control activity chosen by droneType and by the network currently joined.
     */
    private void startBtnClick() {
        Dbug.i("123456", "MainConnectDevice click: " + ClientManager.getClient().isConnected());
        mHandler.removeCallbacks(rcRunnable);
        if (AppUtils.isFastDoubleClick(500)) return;
        SoundPoolUtil.getInstance(MainActivity.this).play(3);
        Intent intent;
        // droneType 0 and any unknown value open HDGPSManualCtrlActivity, 1 opens
        // HDManualCtrlActivity, and 2 opens ManualCtrlActivity except on an HD device (see below).
        if (droneType == 0) {
            intent = new Intent(this, HDGPSManualCtrlActivity.class);
        } else if (droneType == 1) {
            intent = new Intent(this, HDManualCtrlActivity.class);
        } else if (droneType == 2) {
            intent = new Intent(this, ManualCtrlActivity.class);
        } else {
            intent = new Intent(this, HDGPSManualCtrlActivity.class);
        }
        // Not on a device network: the chosen screen opens offline with online set to false.
        if (!AppUtils.is_rx(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {   //未连接到设备热点，离线进入
            if (!mApplication.APP_GPS) {
            }
            intent.putExtra("online", false);
            startActivity(intent);
        } else if (AppUtils.ishd(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {
            type = 1;
            if (wifiMgr == null) {
                wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            }
            // On an HD network that MainApplication does not yet count as connected, while Wi-Fi
            // is on, this tap only starts a connection or closes the socket and returns. The user
            // must tap again once the link is up.
            if (!mApplication.getConncetion() && wifiMgr.isWifiEnabled()) {
                Toast.makeText(getApplicationContext(), R.string.connecting, Toast.LENGTH_SHORT).show();
                if (!ClientManager.getClient().isConnected()) {
                    this.connectDevice(null);
                } else {
                    mApplication.CloseSocket();
                }
                return;
            }
            if (firstStart) {
                firstStart = false;
            }
            if (!mApplication.APP_GPS) {
            }
            // H5 (type 2) chosen on an HD device: the HD screen that APP_GPS names opens instead.
            if (droneType == 2) {
                ToastUtils.show("选择的设备类型错误，自动选择类型");
                intent = new Intent(this, mApplication.APP_GPS ? HDGPSManualCtrlActivity.class : HDManualCtrlActivity.class);
            }
            intent.putExtra("online", online);
            startActivity(intent);
        } else {
            type = 0;
            intent.putExtra("online", online);
            startActivity(intent);
        }
    }

    /**
     * Every 100 ms it packages a control frame. While the screen is not paused, ClientManager is
     * disconnected and online is set, it sends the protocol1 frame as CommandHub command
     * "3"/"0139". Removing before posting keeps a single chain of this runnable pending.
     */
    private Runnable rcRunnable = new Runnable() {
        @Override
        public void run() {
            SettingCmd settingCmd = new SettingCmd();
            settingCmd.setTopic("FLIGHT_CONTROL");
            settingCmd.setOperation("PUT");
            String cmd;
            if (mApplication.isQuanzhi) {
                cmd = BufChangeHex.toHex(protocolHuiYuan.packaging());
            } else {
                cmd = BufChangeHex.toHex(protocol1.packaging());
            }
            settingCmd.setParams("DRONE_DATA", cmd);
            if (!isPause) {
                if (ClientManager.getClient().isConnected()) {
                    if (UDPClientManager.getClient().isConnected()) {
                    }
                } else {
                    if (online) {
                        if (!ClientManager.getClient().isConnected())
                            mCommandHub.sendCommand("3", "0139", BufChangeHex.toHex(protocol1.packaging()));
                    }
                }
            }
            mHandler.removeCallbacks(rcRunnable);
            mHandler.postDelayed(rcRunnable, 100);
        }
    };

    @OnClick(R.id.drone_select)
    private void selectConnect(View view) {
        // Each tap toggles the type selector panel.
        isShowType = !isShowType;
        if (isShowType) {
            drone_select.setVisibility(View.VISIBLE);
        } else {
            drone_select.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.drone_h7_gps)
    private void selectH7Gps(View view) {
        // Selecting "GPS" sets droneType 0, which opens HDGPSManualCtrlActivity.
        droneType = 0;
        startBtn.setBackgroundResource(R.mipmap.background_small_h5);
        text_type.setText("GPS");
        drone_select.setVisibility(View.GONE);
        isShowType = false;
    }

    @OnClick(R.id.drone_h5_gps)
    private void selectH5Gps(View view) {
        // Selecting "WIFI" sets droneType 1, which opens HDManualCtrlActivity.
        droneType = 1;
        startBtn.setBackgroundResource(R.mipmap.background_small_h5_gps);
        text_type.setText("WIFI");
        drone_select.setVisibility(View.GONE);
        isShowType = false;
    }

    @OnClick(R.id.drone_h5)
    private void selectH5(View view) {
        // Selecting "H5" sets droneType 2. On an HD network startBtnClick replaces that choice.
        droneType = 2;
        startBtn.setBackgroundResource(R.mipmap.background_small_h5);
        text_type.setText("H5");
        drone_select.setVisibility(View.GONE);
        isShowType = false;
    }

    @OnClick(R.id.already)
    private void howToConnect(View view) {
        SoundPoolUtil.getInstance(MainActivity.this).play(3);
        // Any languageMode other than 0 counts as English for the dialog.
        boolean english = languageMode != 0;
        Dbug.i("MainActivity", "english - " + english);
        ConnectDialog connectDialog = new ConnectDialog(MainActivity.this, online, droneType, english);
        connectDialog.show();
    }

    boolean isShowType = false;

    @OnClick(R.id.openset)
    private void openWIFISetting(View view) {
        isOK = true;
        SoundPoolUtil.getInstance(MainActivity.this).play(3);
        // Opens the system Wi-Fi settings screen.
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    @OnClick(R.id.albumBtn)
    private void albumBtnClick(View view) {
        SoundPoolUtil.getInstance(MainActivity.this).play(3);
        // Opens the album list, passing true to AlbumListActivity.start.
        AlbumListActivity.start(MainActivity.this, true);
    }

    @OnClick(R.id.main_help)
    private void toHelp(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        // Opens the help screen PdfActivity after playing the click sound.
        startActivity(new Intent(this, PdfActivity.class));
    }

    @OnClick(R.id.main_record)
    private void toFlightRecorders(View view) {
        SoundPoolUtil.getInstance(this).play(3);
        // Opens FlightRecordActivity after playing the click sound.
        Intent intent = new Intent(this, FlightRecordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.mian_setting_hfufo)
    private void toHFSet(View view) {
        // Both setting buttons lead to the same goToSetting routine.
        goToSetting();
    }

    @OnClick(R.id.mian_setting)
    private void toSet(View view) {
        goToSetting();
    }

    private void goToSetting() {
        SoundPoolUtil.getInstance(MainActivity.this).play(3);
        // Passes "video_type" 1 on an HD network and 0 otherwise, including when no device network
        // is joined, and records the same value in type.
        if (AppUtils.ishd(AppUtils.getConnectedWifiMacAddress(getApplicationContext()))) {
            type = 1;
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("video_type", 1);
            startActivity(intent);
        } else {
            type = 0;
            Intent intent = new Intent(this, SettingActivity.class);
            intent.putExtra("video_type", 0);
            startActivity(intent);
        }
    }

    @OnClick(R.id.refresh_img)
    private void refreshWifi(View view) {
        // Taps within 1000 ms of the previous one are ignored. wifiMgr is already set by onCreate
        // when this runs.
        if (AppUtils.isFastDoubleClick(1000)) {
            return;
        }
        int status = wifiMgr.getWifiState();
        // Every state other than WIFI_STATE_DISABLED, including enabling and
        // disabling, is treated as on and triggers a scan.
        if (status == WifiManager.WIFI_STATE_DISABLED) {
            openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
            recyclerView.setVisibility(View.GONE);
            open = false;
        } else {
            openWIFI.setImageResource(R.drawable.btn_switch);
            recyclerView.setVisibility(View.VISIBLE);
            getWifiSSID();
            open = true;
        }
    }

    @OnClick(R.id.wifi_open_img)
    private void openWIFI(View view) {
        if (wifiMgr == null) {
            wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        if (AppUtils.isFastDoubleClick(1000)) {
            return;
        }
        // The new state comes from flipping the local flag, not from reading the adapter. scanWIFI
        // and refreshWifi bring the flag back in line with the real state.
        open = !open;
        if (open) {
            ToastUtils.show(mApplication.getString(R.string.opening_wifi));
            openWIFI.setImageResource(R.drawable.btn_switch);
            recyclerView.setVisibility(View.VISIBLE);
            wifiMgr.setWifiEnabled(true);
        } else {
            openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
            recyclerView.setVisibility(View.GONE);
            wifiMgr.setWifiEnabled(false);
        }
    }

    @OnClick(R.id.drop_down_img)
    private void scanWIFI(View view) {
        scan = !scan;
        // Expanding the panel reflects the real Wi-Fi state and, unless Wi-Fi is disabled,
        // rebuilds the network list. Collapsing hides both the panel and the list.
        if (scan) {
            scanWIFI.setImageResource(R.drawable.icon_the_drop_up);
            chooseWIFI.setVisibility(View.VISIBLE);
            int status = wifiMgr.getWifiState();
            if (status == WifiManager.WIFI_STATE_DISABLED) {
                openWIFI.setImageResource(R.drawable.btn_btn_switch_pre);
                recyclerView.setVisibility(View.GONE);
                open = false;
            } else {
                openWIFI.setImageResource(R.drawable.btn_switch);
                recyclerView.setVisibility(View.VISIBLE);
                getWifiSSID();
                open = true;
            }
        } else {
            scanWIFI.setImageResource(R.drawable.icon_the_drop_down);
            chooseWIFI.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an open (KeyMgmt.NONE) RSN configuration with the SSID in quotes, as
     * WifiConfiguration requires. It returns the result of enableNetwork, with disableOthers set
     * to true, for the id that addNetwork returned.
     */
    @SuppressLint({"NewApi", "Override"})
    public boolean connectWifiNoPassword(WifiManager mWifiManager, String ssid) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        configuration.status = WifiConfiguration.Status.ENABLED;
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        int conncet = mWifiManager.addNetwork(configuration);
        return mWifiManager.enableNetwork(conncet, true);
    }

    /**
     * For a nonzero type, it reads the device version. A null version, or one containing "null",
     * does nothing. Any other version differs from the literal "null", so it sets check and
     * selects FTP choose type 0. For example, "1.2" sets check to true.
     */
    private Runnable udateRunnable = new Runnable() {
        @Override
        public void run() {
            Dbug.i(TAG, "打开对话框");
            if (type != 0) {
                final String version = AppUtils.getDeviceVersion(type);
                String mVersion = "null";
                if (version == null || version.contains("null")) {
                } else if (!version.equals(mVersion)) {
                    FTPClientUtil.getInstance().setChooseType(0);
                    check = true;
                } else check = false;
            }
        }
    };

    /**
     * Removing before posting means repeated calls restart the 1200 ms delay instead of queuing
     * several checks.
     */
    private void checkUdate() {
        mHandler.removeCallbacks(udateRunnable);
        mHandler.postDelayed(udateRunnable, 1200);
    }


    private GpsDialog mUpdateDialog;
    private GpsDialog set5GHz;

    /**
     * The dialog is created once and reused, and its texts are set before every show. Confirming
     * starts udateDevice, while declining clears isOK.
     */
    private void showUploadDialog() {
        if (mUpdateDialog == null) {
            mUpdateDialog = new GpsDialog(MainActivity.this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean state) {
                    if (state) {
                        udateDevice();
                    } else {
                        isOK = false;
                    }
                }
            });
        }
        mUpdateDialog.setdTitle(R.string.update_tip_m);
        mUpdateDialog.setdMessage(R.string.update_warn);
        mUpdateDialog.setdPositiveButton(R.string.submit);
        mUpdateDialog.setdNegativeButton(R.string.cancel);
        mUpdateDialog.show();
    }

    /**
     * The dialog and its texts are created only once. Confirming asks the device through
     * DeviceClientCmd to switch its Wi-Fi to 5 GHz.
     */
    private void show5GHzDialog() {
        if (set5GHz == null) {
            set5GHz = new GpsDialog(MainActivity.this, new GpsDialog.DialogListener() {
                @Override
                public void on_dialog_listener(boolean state) {
                    if (state) {
                        DeviceClientCmd.getInstance().changeWifiOn5G(true);
                    }
                }
            });
            set5GHz.setdTitle(R.string.set_5g);
            set5GHz.setdMessage(R.string.set_5g_message);
            set5GHz.setdPositiveButton(R.string.submit);
            set5GHz.setdNegativeButton(R.string.cancel);
        }
        set5GHz.show();
    }

    private AlertDialog dialog;
    private AlertDialog dialogUpdate;

    private void showUpdateMsgDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setIcon(R.drawable.icon_gcoding);
        normalDialog.setTitle(mApplication.getString(R.string.app_version) + "  " + mApplication.getAppVersionName());
        normalDialog.setMessage(mApplication.getString(R.string.update_tip));
        // AlertDialog.Builder.show returns the dialog it displayed, and that dialog is kept in
        // dialogUpdate.
        dialogUpdate = normalDialog.show();
    }

    /**
     * Each call builds a new dialog, so onStart and getWifiSSID can each open one. Confirming
     * opens the location settings with request code 0.
     */
    private void showGPSDialog() {
        gpsUpdate = new GpsDialog(MainActivity.this, new GpsDialog.DialogListener() {
            @Override
            public void on_dialog_listener(boolean state) {
                if (state) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 0);
                }
            }
        });
        gpsUpdate.setdTitle(R.string.request_gps);
        gpsUpdate.setdMessage(R.string.request_gps);
        gpsUpdate.show();
    }


    /**
     * Runs only for a nonzero type. The FTP upload runs on a worker thread so the main thread is
     * not blocked, and the outcome comes back as MSG_UPLOAD_FINISH or MSG_UPLOAD_FAILED on
     * mHandler, which owns the progress dialog.
     */
    public void udateDevice() {
        if (type != 0) {
            openProgressDialog(getString(R.string.upgrading), getString(R.string.wait_a_moment));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String filename = "JL_AC54.bfu";
                    // When MainApplication.getJPEG() is true, the upload file name becomes
                    // "JL_AC5X.bfu" instead of "JL_AC54.bfu".
                    if (MainApplication.getApplication().getJPEG()) {
                        filename = "JL_AC5X.bfu";
                    }
                    boolean ret = FTPClientUtil.getInstance().uploadFile(filename, "", mHandler, MainActivity.this);
                    if (ret) {
                        mHandler.sendEmptyMessage(MSG_UPLOAD_FINISH);
                    } else {
                        mHandler.sendEmptyMessage(MSG_UPLOAD_FAILED);
                    }
                }
            }).start();
        }
    }


    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and its callbacks may touch views. Returning false also lets the default handleMessage run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPLOAD_FINISH:
                    // After a successful upload, the progress dialog closes and access is
                    // requested again after 10 s, while the other dialog is dismissed after 8 s.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                            TryToAppAccess();
                        }
                    }, 10000);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }, 8000);
                    break;

                case MSG_UPLOAD_FAILED:
                    // After a failure, the progress dialog closes 1 s later with a long toast, and
                    // the other dialog is dismissed immediately.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            MainApplication.getApplication().showToastLong(R.string.update_fail);
                        }
                    }, 1000);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;

                case 260:
                    // Message 260 carries a progress string from the uploader, which is matched
                    // against the localized success and failure strings. Any other string is
                    // ignored.
                    String string = (String) msg.obj;
                    if (string != null) {
                        if (string.equals(getString(R.string.upload_file_success))) {
                            Dbug.e(TAG, "upload_file_success == 2333333");
                            // After a successful transfer, command "1"/"0035" with "1" goes to the
                            // device, and the progress dialog closes 8 s later.
                            CommandHub.getInstance().sendCommand("1", "0035", "1");
                            check = false;
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    closeProgressDialog();
                                    Toast.makeText(getApplicationContext(), getString(R.string.update_succ), Toast.LENGTH_SHORT).show();
                                    check = false;
                                }
                            }, 8000);
                        } else if (string.equals(getString(R.string.upload_file_failed))) {
                            Dbug.e(TAG, "upload_file_failed == 555555");
                            check = true;
                            closeProgressDialog();
                            Toast.makeText(getApplicationContext(), getString(R.string.update_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    private void openProgressDialog(String pTitle, String pMessage) {
        // Each call creates a new indeterminate dialog, so only the newest one can be closed
        // through pDialog.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle(pTitle);
        pDialog.setMessage(pMessage);
        pDialog.setIndeterminate(true);
        pDialog.show();
    }


    private void closeProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Works only while online. It calibrates both protocol objects, then sends the frame over
     * CommandHub when news equals "wifi_camera", or over UDP when that client is connected.
     * holdRunnable clears the flags 1.5 s later.
     */
    private void calibration(View v) {
        if (online) {
            protocol1.calibration();
            protocolHuiYuan.calibration();
            if (news.equals("wifi_camera")) {
                mCommandHub.sendCommand("3", "068", "1");
                mCommandHub.sendCommand("3", "0129", "1");
                mCommandHub.sendCommand("3", "0139", BufChangeHex.toHex(protocol1.packaging()));
            } else {
                if (UDPClientManager.getClient().isConnected()) {
                    sendControlCmd();
                }
            }
            if (holdHandler != null) {
                holdHandler.removeCallbacks(holdRunnable);
                holdHandler.postDelayed(holdRunnable, 1500);
            }
        }
    }

    /**
     * Picks the protocol by isQuanzhi and sends 20 identical frames 50 ms apart, about 1 s in
     * total, blocking the calling thread. Responses are ignored.
     */
    private void sendControlCmd() {
        SettingCmd settingCmd = new SettingCmd();
        settingCmd.setTopic("FLIGHT_CONTROL");
        settingCmd.setOperation("PUT");
        String cmd;
        if (mApplication.isQuanzhi) {
            cmd = BufChangeHex.toHex(protocolHuiYuan.packaging());
        } else {
            cmd = BufChangeHex.toHex(protocol1.packaging());
        }
        settingCmd.setParams("DRONE_DATA", cmd);
        SendResponse sr = new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
            }
        };
        for (int i = 0; i < 20; i++) {
            UDPClientManager.getClient().tryToPut(settingCmd, sr);
            SystemClock.sleep(50);
        }
    }

    /**
     * Clears the calibration flags set in calibration. For SSIDs that AppUtils.is52 accepts, it
     * sends "0" for the two commands that calibration sent with "1".
     */
    Runnable holdRunnable = new Runnable() {
        @Override
        public void run() {
            protocol1.clearFlag1();
            protocol1.clearFlag2();
            protocolHuiYuan.clearFlag1();
            if (AppUtils.is52(news)) {
                mCommandHub.sendCommand("3", "068", "0");
                mCommandHub.sendCommand("3", "0129", "0");
            }
        }
    };

    /**
     * Both ssid and password must be non-empty, otherwise it returns false. For example, an empty
     * ssid returns false before any lookup. A saved configuration is re-enabled by its networkId,
     * and otherwise a new open configuration is added and enabled.
     */
    public boolean addNetWorkAndConnectOnAndroidM(WifiManager mWifiManager, List<WifiConfiguration> ConfigurationList, String ssid, String password) {
        if (!TextUtils.isEmpty(ssid) && !TextUtils.isEmpty(password)) {
            WifiConfiguration temp = isWifiConfigurationSaved(ConfigurationList, ssid);
            if (temp != null) {
                return mWifiManager.enableNetwork(temp.networkId, true);
            }

            WifiConfiguration wifiConfig = setWifiParams(mWifiManager, ConfigurationList, ssid);
            int wcgID = mWifiManager.addNetwork(wifiConfig);
            return mWifiManager.enableNetwork(wcgID, true);
        }
        return false;
    }

    /**
     * Saved SSIDs are stored in quotes, so the search compares against the quoted form and returns
     * the first match, or null if none matches.
     */
    private WifiConfiguration isWifiConfigurationSaved(List<WifiConfiguration> ConfigurationList, String SSID) {
        if (ConfigurationList == null) {
            ConfigurationList = wifiMgr.getConfiguredNetworks();
        }
        for (WifiConfiguration configuration : ConfigurationList) {
            if (!TextUtils.isEmpty(configuration.SSID)) {
                if (configuration.SSID.equals("\"" + SSID + "\"")) {
                    return configuration;
                }
            }
        }
        return null;
    }

    /**
     * Removes every saved entry with the same quoted SSID before building the new open
     * configuration, so that addNetwork does not collide with an old entry.
     */
    public WifiConfiguration setWifiParams(WifiManager mWifiManager, List<WifiConfiguration> ConfigurationList, String ssid) {
        WifiConfiguration apConfig = new WifiConfiguration();
        apConfig.allowedAuthAlgorithms.clear();
        apConfig.allowedGroupCiphers.clear();
        apConfig.allowedKeyManagement.clear();
        apConfig.allowedPairwiseCiphers.clear();
        apConfig.allowedProtocols.clear();
        for (WifiConfiguration temp : ConfigurationList) {
            if (!TextUtils.isEmpty(temp.SSID)) {
                if (temp.SSID.equals("\"" + ssid + "\"")) {
                    mWifiManager.removeNetwork(temp.networkId);
                }
            }
        }
        apConfig.SSID = "\"" + ssid + "\"";
        apConfig.hiddenSSID = false;
        apConfig.status = WifiConfiguration.Status.ENABLED;
        apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return apConfig;
    }

    /**
     * 判断是否连接过
     *
     * @param SSID
     * @return
     */
    private WifiConfiguration isExsits(String SSID) {
        // Scans the saved networks for the quoted SSID and returns the first match, or null.
        List<WifiConfiguration> existingConfigs = wifiMgr.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * Builds an open, non-hidden configuration with every allowed-set cleared except KeyMgmt.NONE.
     */
    private WifiConfiguration createWifiInfo(String SSID) {
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + SSID + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /**
     * Marks the network hidden, so the platform probes for this SSID directly instead of waiting
     * to see it broadcast.
     */
    public static WifiConfiguration createWifiConfiguration(String SSID) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.hiddenSSID = true;
        wifiConfiguration.SSID = "\"" + SSID + "\"";
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return wifiConfiguration;
    }


    /**
     * Stays true until initFile runs with external storage mounted, after which later calls do
     * nothing.
     */
    private boolean initOpencv = true;

    private void initOpencv() {
        if (initOpencv) {
            String state = Environment.getExternalStorageState();    //获得主机的sd卡的状态
            boolean isExisit = state.equals(Environment.MEDIA_MOUNTED);    //判断主机是否有sd这个存储设备
            if (isExisit) {
                openCVJni.initFile(getApplicationContext());
                initOpencv = false;
            }
        }
    }

    /**
     * Inflated once, one second after the first onResume. Each onResume while it is still null
     * posts another inflation.
     */
    View preLoadHDGps = null;

    protected void preLoadResource() {
        if (preLoadHDGps == null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    preLoadHDGps = View.inflate(MainActivity.this, R.layout.activity_hdgpsmanual_ctrl, null);
                }
            }, 1 * 1000);
        }
    }

    /**
     * AppTask and getAppTasks need API 21. The context field set in start_main must be non-null
     * when this runs.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void exitAPP() {
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            // Finishes every task of this app and removes it from the recent-apps list.
            appTask.finishAndRemoveTask();
        }
    }
}
