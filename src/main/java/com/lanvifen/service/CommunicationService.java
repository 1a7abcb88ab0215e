/*
 * Turns the CommandHub socket into app-wide broadcasts. onCreate installs the device listener and
 * onDestroy removes it and closes the socket, so states are only routed while the service exists.
 * onStartCommand only starts a connect attempt on a worker thread and reports the result as a
 * broadcast. Each device callback is re-posted to the main looper, so the broadcasts go out from
 * the main thread. The CommandManager store happens on the callback's own thread, before that
 * post.
 */
package com.lanvifen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.fh.hdutil.AppUtils;
import com.jieli.lib.stream.beans.StateInfo;
import com.jieli.lib.stream.tools.CommandHub;
import com.lanvifen.rxdrone.MainApplication;
import com.micro.util.CommandManager;

/**
 * Keeps the CommandHub socket to the non-HD drone. "service_command" 1 connects (to "connect_ip",
 * else the Wi-Fi gateway, else MainApplication.connectIP). Every line the drone sends updates
 * CommandManager and is broadcast as a StateInfo: command SDCARD_CMD as
 * com.jieli.dvflying_sdcard_state ("sdcard_state"), flight lines (type "3") as
 * com.jieli.dvflying_flying_data, all others as com.jieli.dvflying_special_data
 * ("special_state") and com.jieli.dvflying_generic_data ("generic_state").
 */
public class CommunicationService extends Service {
    public static final int CMD_CONNECT = 1;
    public static final String SDCARD_CMD = "0003";
    private static final int CONNECT_TIMEOUT = 5000;
    public static boolean isVga;
    /**
     * Bound to the main looper, so the broadcasts from the device callbacks and the connect thread
     * are all sent from the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final CommandHub.OnDeviceListener deviceListener = new CommandHub.OnDeviceListener() {
        @Override
        public void onState(final StateInfo info) {
            // Only the first parameter is stored as the status for this command number. A state
            // with no parameters skips the store but is still broadcast below.
            if (info.getParam().length > 0) {
                CommandManager.getInstance().setDeviceStatus(info.getCmdNumber(), info.getParam()[0]);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The SD card check comes first, so an SD card line whose type is "3" goes out
                    // only as an SD card state.
                    if (SDCARD_CMD.equals(info.getCmdNumber())) {
                        send(new Intent("com.jieli.dvflying_sdcard_state").putExtra("sdcard_state", info));
                    } else if ("3".equals(info.getCmdType())) {
                        send(new Intent("com.jieli.dvflying_flying_data").putExtra("special_state", info));
                    } else {
                        // Every other line is sent twice, under two actions with different extra
                        // keys, so a receiver of either action gets it.
                        send(new Intent("com.jieli.dvflying_special_data").putExtra("special_state", info));
                        send(new Intent("com.jieli.dvflying_generic_data").putExtra("generic_state", info));
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    send(new Intent("com.jieli.dvflying_device_wifi_disconnect"));
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here rather than in onStartCommand, so the listener is set once per service
        // instance however many connect commands arrive.
        CommandHub.getInstance().setOnDeviceListener(deviceListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("service_command", -1) == CMD_CONNECT) {
            String ip = intent.getStringExtra("connect_ip");
            // Example: with no "connect_ip" extra and an empty result from
            // getConnectedWifiMacAddress, the host becomes MainApplication.connectIP.
            if (TextUtils.isEmpty(ip)) ip = AppUtils.getConnectedWifiMacAddress(this);
            if (TextUtils.isEmpty(ip)) ip = ((MainApplication) getApplication()).connectIP;
            final String host = ip;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // When the hub is already active no new connection is made and the success
                    // broadcast is sent anyway, so a repeated connect command only confirms the
                    // link.
                    final boolean ok = CommandHub.getInstance().isActive()
                            || CommandHub.getInstance().connect(host, CommandHub.PORT, CONNECT_TIMEOUT);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The error broadcast carries "device_connection_error" = 1. The
                            // success broadcast has no extras.
                            send(ok ? new Intent("com.jieli.dvflying_init_ctp_socket_success")
                                    : new Intent("com.jieli.dvflying_device_connection_error").putExtra("device_connection_error", 1));
                        }
                    });
                }
            }, "ctp-connect").start();
        }
        // The service is not restarted with a null intent after being killed, so the null check
        // above only guards direct calls.
        return START_NOT_STICKY;
    }

    private void send(Intent intent) {
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // The listener is cleared before the socket is closed, so callbacks from this point on no
        // longer reach this service.
        CommandHub.getInstance().setOnDeviceListener(null);
        CommandHub.getInstance().close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }
}
