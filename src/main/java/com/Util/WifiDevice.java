/*
 * Holds an SSID and a signal level as plain strings.
 */
package com.Util;

/**
 * One row of WifiDialog's network list. Two devices are equal when their SSIDs are.
 */
public class WifiDevice {
    private String ssid;
    private String level;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof WifiDevice)) {
            return false;
        }
        String other = ((WifiDevice) o).ssid;
        // Level is ignored, and two devices with null SSIDs are equal, so a list or set compares
        // entries by network name alone.
        return ssid == null ? other == null : ssid.equals(other);
    }

    @Override
    public int hashCode() {
        // Hashes the SSID alone to stay consistent with equals, and a null SSID gives 0.
        return ssid == null ? 0 : ssid.hashCode();
    }
}
