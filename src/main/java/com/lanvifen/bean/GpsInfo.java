/*
 * Plain public fields that ProtocolOfGPS.setPlaneData overwrites with each telemetry frame;
 * HDGPSManualCtrlActivity prints them and uses the plane's latitude and longitude, with both 0
 * meaning no position yet, to centre its map.
 */
package com.lanvifen.bean;

/**
 * Telemetry of the GPS board, filled by ProtocolOfGPS.setPlaneData.
 */
public class GpsInfo {
    public int planeFlagBit0;       // flight mode, low nibble
    public int planeFlagBit1;       // flight mode, high nibble
    public double speedGpsH;        // horizontal speed
    public double heigthGps;        // height
    public double speedGpsV;        // vertical speed
    public int planeGpsNum;         // satellites
    public byte locationGpsBaseData; // bit 0 = position fixed
    public int planeBatVal;         // battery
    public double latitudePlane;
    public double longitudePlane;
    public int yawGps;
    public int rollGps;
    public int pitchGps;
    public int distanceGps;
}
