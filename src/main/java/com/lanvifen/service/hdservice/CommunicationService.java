/*
 * Runs the HD drone's link as a chain of callbacks from ClientManager, whose listeners are
 * registered in onCreate and removed in onDestroy. A connect command starts the TCP connect on a
 * worker thread. A later APP_ACCESS notification with error type 0 marks the application
 * connected, opens the UDP link to the same address, requests DEVICE_DESCRIPTION and broadcasts
 * "init_sdp". The DEVICE_DESCRIPTION notification then fills the application's device description,
 * its setting info and its JPEG flag. The connected flag lives on MainApplication (setConncetion),
 * and this service sets it true only on an allowed APP_ACCESS.
 */
package com.lanvifen.service.hdservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.fh.hdutil.AppUtils;
import com.fh.hdutil.UDPClientManager;
import com.fh.util.ClientManager;
import com.fh.util.Dbug;
import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Constants;
import com.jieli.lib.stream.beans.StateInfo;
import com.lanvifen.rxdrone.MainApplication;

/**
 * Keeps the link to the HD drone: the TCP command link (ClientManager) and, once the drone has
 * accepted the app, the UDP control link (UDPClientManager) and the device description.
 * "service_command" 1 connects (to "connect_ip", else the Wi-Fi gateway, else
 * MainApplication.connectIP), 2 closes both links, 15 restarts the stream session ("init_sdp");
 * action ACTION_RE_DEVICE asks the drone for access again.
 */
public class CommunicationService extends Service {
    private static final String TAG = "HDCommunicationService";
    public static final int CMD_CONNECT = 1;
    public static final int CMD_CLOSE = 2;
    public static final int CMD_RESTART_SDP = 15;
    private static final int CONNECT_TIMEOUT = 5000;
    private MainApplication mApplication;

    private final OnConnectStateListener stateListener = new OnConnectStateListener() {
        @Override
        public void onStateChanged(Integer code) {
            // A successful TCP connect changes nothing here; the app counts as connected only
            // after APP_ACCESS allows it. Any other code clears that flag and closes the UDP link.
            if (code == Constants.DEVICE_STATE_CONNECTED) return;
            mApplication.setConncetion(false);
            UDPClientManager.getClient().close();
            // Only DEVICE_STATE_CONNECT_FAILED maps to "connect_timeout". Every other
            // non-connected code is reported as a Wi-Fi disconnect.
            broadcast(code == Constants.DEVICE_STATE_CONNECT_FAILED ? "connect_timeout"
                    : "com.jieli.dvflying_device_wifi_disconnect");
        }
    };

    private final OnNotifyListener notifyListener = new OnNotifyListener() {
        @Override
        public void onNotify(NotifyInfo info) {
            switch (info.getTopic()) {
                case "APP_ACCESS":
                    // Error type 0 means allowed and any other value means refused. A refusal is
                    // still broadcast, with allow_access false.
                    boolean allowed = info.getErrorType() == 0;
                    mApplication.setConncetion(allowed);
                    Intent intent = new Intent("com.jieli.dvflying_dev_access");
                    intent.putExtra("allow_access", allowed);
                    sendBroadcast(intent);
                    if (allowed) {
                        // The UDP link takes its address from the TCP client, so both links go to
                        // the same device.
                        UDPClientManager.getClient().connect(ClientManager.getClient().getAddress(), UDPClientManager.UDPClient.PORT);
                        RequestCmd cmd = new RequestCmd();
                        cmd.setTopic("DEVICE_DESCRIPTION");
                        // No response callback is passed. This service acts on the description
                        // only through the DEVICE_DESCRIPTION case below.
                        ClientManager.getClient().tryToGet(cmd, null);
                        // Sent right after the request, without waiting for the description to
                        // arrive.
                        broadcast("init_sdp");
                    }
                    break;
                case "DEVICE_DESCRIPTION":
                    // A description that carries an error leaves the previous description, setting
                    // info and JPEG flag in place.
                    if (info.getErrorType() == 0) {
                        mApplication.getDeviceDesc().update(info.getParams());
                        mApplication.getDeviceSettingInfo().update(info.getParams());
                        // front format 0: the front camera streams JPEG frames
                        mApplication.setJPEG(mApplication.getDeviceSettingInfo().getFrontFormat() == 0);
                    }
                    break;
                case "TF_STATUS":
                    Intent sd = new Intent("com.jieli.dvflying_sdcard_state");
                    // Repackaged as a StateInfo on the same action and extra key that the non-HD
                    // service uses for SD card lines, so SD card receivers handle both drones.
                    sd.putExtra("sdcard_state", new StateInfo("1", "TF_STATUS", new String[]{info.getParams().get("status")}));
                    sendBroadcast(sd);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = (MainApplication) getApplication();
        ClientManager.getClient().registerConnectStateListener(stateListener);
        ClientManager.getClient().registerNotifyListener(notifyListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) return START_NOT_STICKY;
        // The action is checked before "service_command", so an ACTION_RE_DEVICE intent ignores
        // any command extra it carries.
        if ("ACTION_RE_DEVICE".equals(intent.getAction())) {
            if (ClientManager.getClient().isConnected()) {
                // With the TCP link up, only the access request is repeated, with the app version
                // as a string. Otherwise a full reconnect with the fallback address chain is
                // started, and access is then decided by the next APP_ACCESS notification.
                ClientManager.getClient().tryToAccessDevice(String.valueOf(mApplication.getAppVersion()), (SendResponse) null);
            } else {
                connect(null);
            }
            return START_NOT_STICKY;
        }
        switch (intent.getIntExtra("service_command", -1)) {
            case CMD_CONNECT:
                connect(intent.getStringExtra("connect_ip"));
                break;
            case CMD_CLOSE:
                // The connected flag is cleared first, then the UDP link is closed before the TCP
                // link.
                mApplication.setConncetion(false);
                UDPClientManager.getClient().close();
                ClientManager.getClient().close();
                break;
            case CMD_RESTART_SDP:
                // Without a TCP link, a restart request is dropped silently.
                if (ClientManager.getClient().isConnected()) broadcast("init_sdp");
                break;
            default:
                break;
        }
        return START_NOT_STICKY;
    }

    private void connect(String ip) {
        // Same fallback as the non-HD service: the "connect_ip" extra, then
        // getConnectedWifiMacAddress, then MainApplication.connectIP.
        if (TextUtils.isEmpty(ip)) ip = AppUtils.getConnectedWifiMacAddress(this);
        if (TextUtils.isEmpty(ip)) ip = mApplication.connectIP;
        final String host = ip;
        Dbug.i(TAG, "connect " + host);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connected check runs on the worker thread, just before connecting, so a
                // connect request while the link is up does nothing.
                if (!ClientManager.getClient().isConnected()) {
                    ClientManager.getClient().connect(host, ClientManager.DeviceClient.PORT, CONNECT_TIMEOUT);
                }
            }
        }, "hd-connect").start();
    }

    private void broadcast(String action) {
        sendBroadcast(new Intent(action));
    }

    @Override
    public void onDestroy() {
        // Only the listeners are removed; both links stay as they are. Only CMD_CLOSE closes them.
        ClientManager.getClient().unregisterConnectStateListener(stateListener);
        ClientManager.getClient().unregisterNotifyListener(notifyListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
