/*
 * Application subclass that serves as the process-wide hub. onCreate initialises several helper
 * utilities, resolves the app name and version, clears some saved preferences, sets up the shared
 * lists and video cache folder in initOther, and starts the Baidu map SDK. Other code reaches the
 * instance through the static getApplication and shares state through its getters and setters, its
 * public static settings and its public file and song lists, so that state lasts as long as the
 * process. Commands for CommunicationService are packed into Intents and started through
 * sendToService. A stack of BaseActivity instances, filled by pushActivity and trimmed by
 * popActivity, lets popAllActivity finish them together.
 */
package com.lanvifen.rxdrone;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.Util.LogUtil;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.fh.hdutil.AppUtils;
import com.fh.hdutil.IConstant;
import com.fh.hdutil.PathUtil;
import com.fh.util.Dbug;
import com.fh.util.ToastUtils;
import com.lanvifen.bean.BaseActivity;
import com.lanvifen.bean.DeviceDesc;
import com.lanvifen.bean.DeviceSettingInfo;
import com.lanvifen.bean.FileInfo;
import com.lanvifen.service.hdservice.CommunicationService;
import com.micro.util.PreferencesHelper;
import com.daldanex.bean.Song;
import com.daldanex.utils.UIUtils;
import com.daldanex.view.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class MainApplication extends Application implements IConstant {
    public static final boolean APP_NAME_KE = false;

    /**
     * These settings are public and static, so any class can read or overwrite them directly
     * without going through an instance.
     */
    public static boolean APP_GPS = true;

    public static boolean APP_BAIDU_MAP = false;
    public final String WIFI_VERSION = "null";
    public final String WIFI_VERSION_HF = "0";
    public final String WIFI_SSID = "wifi";
    public final boolean OPEN_UDATE = false;
    public final boolean OPEN_GPSUDATE = false;
    public final boolean OPEN_MAIN_UDATE = false;
    public final boolean OPEN_pd_UDATE = false;
    public static final int APP_NAME = 0;

    /**
     * Default media sizes and device options. Like the flags above, they are public and mutable,
     * so their values can change at runtime.
     */
    public static int WIFI_Name = 0;
    public static int PICTURE_WIDTH = 4096;
    public static int PICTURE_HEIGHT = 2160;
    public static int VIDEO_SIZE = 720;
    public static int STREAM_SIZE = 720;
    public static int PICTURE_SIZE = 1;
    public static int PROTOCOL_PLANE = 1;
    public static boolean useMediacodec = false;
    public static boolean VIDEO1080P_SUPPORT = false;
    public static boolean isQuanzhi = false;

    public static boolean isGuangJiao = false;
    public static float screenWidth = 0;
    public static float screenHeight = 0;
    public static boolean hasReadPixel = true;
    public static boolean isFactoryMode = false;
    /**
     * Set in onCreate and returned by getApplication. It stays null until the platform has created
     * the application.
     */
    private static MainApplication sInstance = null;
    /**
     * Default device address. It is public and non-final, so it can be replaced at runtime.
     */
    public String connectIP = "192.168.8.1";

    /**
     * Created lazily by pushActivity, so it is null until the first push.
     */
    private Stack<BaseActivity> activityStack;
    private DeviceSettingInfo deviceSettingInfo;

    private String appName;
    private int appVersion;
    private String appVersionName;
    private int captureSize;

    private String deviceUUID;
    private boolean isModifySSID;
    private boolean isModifyPWD;
    private boolean sdcardExist;

    /**
     * Video cache directory under PathUtil.VERSION_PATH, assigned in initOther. It is an empty
     * string until onCreate runs that method.
     */
    private String outputPath = "";

    private boolean isBrowsing = false;
    // 是否离线模式
    private boolean isOffLineMode = false;
    private boolean isFrontLastTimePlaying = false;
    private boolean isRearLastTimePlaying = false;
    private boolean isFirstReadData = false;
    private boolean isAllowEnterBrowseMode = true;
    public boolean connectedWifi = false;

    private String UUID;
    private boolean isUpgrading;
    private Toast mToastShort;
    private Toast mToastLong;
    private boolean isJPEG = false;
    private boolean isConnected = false;

    /**
     * Set to a fresh DeviceDesc in onCreate and replaced only with non-null values, so after
     * onCreate getDeviceDesc never returns null.
     */
    private DeviceDesc deviceDesc;
    private boolean isAbnormalExitThread;
    private int searchMode;



    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(getApplicationContext());
        PathUtil.initPath(getApplicationContext());
        sInstance = this;

        // A stored key_root_path_name takes precedence. Only when it is missing or empty is the
        // label below used; for example, a null preference gives the manifest label.
        appName = PreferencesHelper.getSharedPreferences(getApplicationContext()).
                getString("key_root_path_name", null);
        PackageManager pm = getPackageManager();
        if (TextUtils.isEmpty(appName)) {
            // 优先读取软件名
            appName = getApplicationInfo().loadLabel(pm).toString(); // application 的 label作用范围
        }

        // If NameNotFoundException is thrown, both fields keep their defaults: appVersion stays 0
        // and appVersionName stays null.
        try {
            appVersion = pm.getPackageInfo(getPackageName(), 0).versionCode; // 版本号int
            appVersionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String saveSSID = PreferencesHelper.getSharedPreferences(getApplicationContext()).
                getString("current_wifi_ssid", null);
        // When an SSID was saved, both the entry keyed by that SSID and the current_wifi_ssid key
        // itself are removed, so every launch starts without either.
        if (!TextUtils.isEmpty(saveSSID)) {
            PreferencesHelper.remove(getApplicationContext(), saveSSID);
            PreferencesHelper.remove(getApplicationContext(), "current_wifi_ssid");
        }
        deviceDesc = new DeviceDesc();
        deviceSettingInfo = new DeviceSettingInfo();
        // device_version_msg is cleared on every launch, whatever it held.
        PreferencesHelper.remove(getApplicationContext(), "device_version_msg");
        // Called after PathUtil.initPath above. initOther reads PathUtil.VERSION_PATH when it
        // builds outputPath.
        initOther();
        LogUtil.registUtil(getApplicationContext());
        if(APP_BAIDU_MAP){
        }
        //在使用 SDK 各组件之前初始化 context 信息
        SDKInitializer.initialize(this);
        //使用国测局坐标(GCJ02)
        SDKInitializer.setCoordType(CoordType.GCJ02);
    }


    public void initOther(){
        UIUtils.init(this);

        // Each shared list and the map starts empty here. Because they are replaced on every call,
        // calling initOther again drops their contents.
        debug_list = new ArrayList<>();
        All_list = new ArrayList<>();
        download_list = new ArrayList<>();
        snapshot_list = new ArrayList<>();
        record_list = new ArrayList<>();
        music_list = new ArrayList<>();
        music_LocalList = new ArrayList<>();
        mMp3Map = new HashMap<>();

        // The crash handler is initialised with the application context before checkCrashFile is
        // called on it.
        CrashHandler.getInstance().init(getApplicationContext());
        CrashHandler.getInstance().checkCrashFile();


        // 视频缓存路径
        outputPath = AppUtils.splicingFilePath(PathUtil.VERSION_PATH, "caches", "video", null);
        // Creates the cache directory and any missing parents up front. getPath repeats this check
        // each time it is called.
        File destDir = new File(outputPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
    }
    

    /**
     * Public lists and map shared across the app. They are null until onCreate has called
     * initOther.
     */
    public List<FileInfo> debug_list;
    public List<FileInfo> All_list;
    public List<FileInfo> download_list;
    public List<FileInfo> snapshot_list;
    public List<FileInfo> record_list;
    public List<Song> music_list;
    public List<Song> music_LocalList;
    public Map<String,Integer> mMp3Map;




    /**
     * Returns the instance saved in onCreate, or null if called before that point.
     */
    public static synchronized MainApplication getApplication() {
        return sInstance;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public String getAppName() {
        return appName;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public int getCaptureSize() {
        return captureSize;
    }

    public void setCaptureSize(int captureSize) {
        this.captureSize = captureSize;
    }

    public String getDeviceUUID() {
        return deviceUUID;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.deviceUUID = deviceUUID;
    }

    public boolean isModifySSID() {
        return isModifySSID;
    }

    public void setModifySSID(boolean modifySSID) {
        isModifySSID = modifySSID;
    }

    public boolean isModifyPWD() {
        return isModifyPWD;
    }

    public void setModifyPWD(boolean modifyPWD) {
        isModifyPWD = modifyPWD;
    }

    public boolean isSdcardExist() {
        return sdcardExist;
    }

    public void setSdcardExist(boolean sdcardExist) {
        this.sdcardExist = sdcardExist;
    }

    public boolean getRearLastState() {
        return isRearLastTimePlaying;
    }

    public void setRearLastState(boolean isPlaying) {
        isRearLastTimePlaying = isPlaying;
    }

    public boolean getFrontLastState() {
        return isFrontLastTimePlaying;
    }

    public void setFrontLastState(boolean isPlaying) {
        isFrontLastTimePlaying = isPlaying;
    }

    public void setIsOffLineMode(boolean isOffLineMode) {
        this.isOffLineMode = isOffLineMode;
    }

    public boolean getIsOffLineMode() {
        return isOffLineMode;
    }

    public void setIsBrowsing(boolean isBrowsing) {
        this.isBrowsing = isBrowsing;
    }

    public boolean getIsBrowsing() {
        return isBrowsing;
    }

    public void setIsFirstReadData(boolean isFirst) {
        this.isFirstReadData = isFirst;
    }

    public boolean getIsFirstReadData() {
        return isFirstReadData;
    }

    public boolean isAllowEnterBrowseMode() {
        return isAllowEnterBrowseMode;
    }

    public void setAllowEnterBrowseMode(boolean allowEnterBrowseMode) {
        isAllowEnterBrowseMode = allowEnterBrowseMode;
    }


    /**
     * Keeps a single short Toast. The first call creates it centred on screen; later calls only
     * change its text and show it again.
     */
    public void showToastShort(String msg){
        if(mToastShort != null){
            mToastShort.setText(msg);
        }else{
            mToastShort = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            mToastShort.setGravity(Gravity.CENTER,0,0);
        }
        mToastShort.show();
    }

    /**
     * resTest is a string resource id, resolved through getResources before delegating.
     */
    public void showToastShort(int resTest){
        showToastShort(getResources().getString(resTest));
    }

    /**
     * Uses the same reuse scheme as showToastShort, but with its own long-duration Toast, so the
     * two never overwrite each other's text.
     */
    public void showToastLong(String msg){
        if(mToastLong != null){
            mToastLong.setText(msg);
        }else{
            mToastLong = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            mToastLong.setGravity(Gravity.CENTER,0,0);
        }
        mToastLong.show();
    }

    public void showToastLong(int resTest){
        showToastLong(getResources().getString(resTest));
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public DeviceSettingInfo getDeviceSettingInfo() {
        return deviceSettingInfo;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setDeviceDesc(DeviceDesc deviceDesc) {
        // A null argument is ignored and the current description is kept.
        if (deviceDesc != null) {
            this.deviceDesc = deviceDesc;
        }
    }

    public DeviceDesc getDeviceDesc() {
        return deviceDesc;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    /**
     * Delegates with a null address, so the Intent carries no connect_ip extra.
     */
    public void sendCommandToService(int cmd) {
        Dbug.i("123456", "AppSendCommandToService11: ");
        sendCommandToService(cmd, null);
    }
    public void sendCommandToService(int cmd, String connectIp) {
        Dbug.i("123456", "AppSendCommandToService22: ");
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        intent.putExtra("service_command", cmd);
        // A null or empty address is left out rather than sent as an empty extra.
        if (!TextUtils.isEmpty(connectIp)) {
            intent.putExtra("connect_ip", connectIp);
        }
        sendToService(getApplicationContext(), intent);
    }
    public void resetRegister() {
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        // Uses an action instead of a service_command extra, so no command number is sent.
        intent.setAction("ACTION_RE_DEVICE");
        sendToService(getApplicationContext(), intent);
    }
    public void CloseSocket() {
        Dbug.i("123456", "CloseSocket: ");
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        // Apart from the log text, this matches sendCommandToService(2).
        intent.putExtra("service_command", 2);
        sendToService(getApplicationContext(), intent);
    }

    public void restartSdp() {
        Dbug.i("123456", "restartSdp: ");
        Intent intent = new Intent(getApplicationContext(), CommunicationService.class);
        // Apart from the log text, this matches sendCommandToService(15).
        intent.putExtra("service_command", 15);
        sendToService(getApplicationContext(), intent);
    }

    /**
     * Static, so it works with any Context. Every service Intent built in this class is started
     * through it.
     */
    public static void sendToService(Context context, Intent intent) {
        try {
            context.startService(intent);   // 启动服务失败时忽略异常
        } catch (Exception e) {
        }
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCameraDir() {
        String cameraDir;
        // Only camera type 2 maps to RMedia; any other value, 0 included, gives FMedia. This
        // relies on deviceSettingInfo, which onCreate sets.
        if (deviceSettingInfo.getCameraType() == 2) {
            cameraDir = "RMedia";
        } else {
            cameraDir = "FMedia";
        }
        return cameraDir;
    }

    public boolean isAbnormalExitThread() {
        return isAbnormalExitThread;
    }

    public void setAbnormalExitThread(boolean abnormalExitThread) {
        isAbnormalExitThread = abnormalExitThread;
    }

    public int getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(int searchMode) {
        this.searchMode = searchMode;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    public void setJPEG(boolean JPEG) {
        isJPEG = JPEG;
    }

    public boolean getJPEG() {
        return isJPEG;
    }

    public String getPath() {
        // Recreates the directory if it was removed after initOther. The path is returned whether
        // or not mkdirs succeeds.
        File destDir = new File(outputPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        return outputPath;
    }
    // 管理Activity
    public void pushActivity(BaseActivity mActivity) {
        // Because the stack is created here, popActivity, getTopActivity and popAllActivity all
        // expect at least one push to have happened first.
        if (null == activityStack) {
            activityStack = new Stack<BaseActivity>();
        }
        activityStack.add(mActivity);
    }

    public void popActivity(BaseActivity mActivity) {
        // Removes that exact instance wherever it sits in the stack, not only the top entry.
        activityStack.remove(mActivity);
    }

    public BaseActivity getTopActivity() {
        // The most recently pushed activity is the top. Stack.lastElement throws
        // NoSuchElementException when the stack is empty.
        return activityStack.lastElement();
    }

    public void popAllActivity() {
        // Finishes each tracked activity from oldest to newest and skips nulls. The stack is not
        // cleared here; entries leave it only through popActivity.
        for (BaseActivity activity : activityStack) {
            if (activity != null)
                activity.finish();
        }
    }

    public boolean getConncetion(){
        return isConnected;
    }

    public void setConncetion(boolean isConnected){
        this.isConnected = isConnected;
    }
}
