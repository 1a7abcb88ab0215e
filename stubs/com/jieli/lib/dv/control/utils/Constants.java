// Stand-in for the HD device SDK's constants: the connect states told to OnConnectStateListener.
package com.jieli.lib.dv.control.utils;

public class Constants {
    public static final int DEVICE_STATE_CONNECTED = 0;
    public static final int DEVICE_STATE_DISCONNECTED = 1;
    public static final int DEVICE_STATE_CONNECT_FAILED = 2;

    public static String getConnectDescription(Integer code) {
        if (code == null) return "unknown";
        switch (code) {
            case DEVICE_STATE_CONNECTED: return "connected";
            case DEVICE_STATE_DISCONNECTED: return "disconnected";
            case DEVICE_STATE_CONNECT_FAILED: return "connect failed";
            default: return "unknown " + code;
        }
    }
}
