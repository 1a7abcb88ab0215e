/*
 * Holds camera settings from the device reply together with the currently selected camera. update
 * reuses DeviceDesc's parsing, so missing or non-numeric values keep what was there. cameraType is
 * never taken from the device; it changes only through setCameraType, which is how the view
 * switches between front and rear.
 */
package com.lanvifen.bean;

import java.util.Map;

/**
 * Camera settings of the HD drone: which camera is shown (1 front, 2 rear), whether a rear camera
 * exists, and the frame and audio sample rates and format of each stream.
 */
public class DeviceSettingInfo {
    private int cameraType = 1;
    private boolean existRearView;
    private int frontRate = 30;
    private int frontSampleRate = 8000;
    private int rearRate = 30;
    private int rearSampleRate = 8000;
    private int frontFormat = 1;

    /** Takes the values the device sent in its DEVICE_DESCRIPTION reply. */
    public void update(Map<String, String> p) {
        // Only the exact text "1" means a rear camera; any other sent value, such as "yes", clears
        // the flag, and a missing key keeps it.
        existRearView = "1".equals(DeviceDesc.text(p, "rear_view", existRearView ? "1" : "0"));
        frontRate = DeviceDesc.number(p, "front_rate", frontRate);
        frontSampleRate = DeviceDesc.number(p, "front_sample_rate", frontSampleRate);
        rearRate = DeviceDesc.number(p, "rear_rate", rearRate);
        rearSampleRate = DeviceDesc.number(p, "rear_sample_rate", rearSampleRate);
        frontFormat = DeviceDesc.number(p, "front_format", frontFormat);
    }

    public int getCameraType() { return cameraType; }
    public void setCameraType(int cameraType) { this.cameraType = cameraType; }
    public boolean isExistRearView() { return existRearView; }
    public int getFrontRate() { return frontRate; }
    public int getFrontSampleRate() { return frontSampleRate; }
    public int getRearRate() { return rearRate; }
    public int getRearSampleRate() { return rearSampleRate; }
    public int getFrontFormat() { return frontFormat; }
}
