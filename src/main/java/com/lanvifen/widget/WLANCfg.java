/*
 * Wraps WifiManager to report the name of the network the phone is on, with the system's quotes
 * taken off.
 */
package com.lanvifen.widget;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's current Wi-Fi connection.
 */
public class WLANCfg {
    private final WifiManager wifiManager;

    /**
     * The application context is used so the manager does not hold on to the caller's Activity.
     */
    public WLANCfg(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** SSID of the connected network without its quotes; "" when not connected. */
    public String getSSID() {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) return "";
        // Android reports UTF-8 SSIDs wrapped in double quotes, so "\"Drone\"" becomes Drone.
        // Every quote is removed, including any inside the name.
        return ssid.replace("\"", "");
    }
}
