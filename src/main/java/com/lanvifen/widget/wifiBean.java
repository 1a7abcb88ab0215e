/*
 * Holds one network's values for wifiRecyclerAdatper, which shows a tick when getState is true and
 * otherwise a bar chosen by getLevel. Fields start as null, false and 0.
 */
package com.lanvifen.widget;

/**
 * One row of the Wi-Fi list: SSID, whether the phone is connected to it, signal level 0..4.
 */
public class wifiBean {
    private String wifiSSID;
    private boolean state;
    private int level;

    public String getWifiSSID() {
        return wifiSSID;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
