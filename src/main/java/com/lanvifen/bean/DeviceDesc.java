/*
 * Holds the device's self-description, filled in from reply parameters by update. Text fields take
 * the raw value; numeric fields are parsed, and keys that are missing or not numbers keep their
 * previous value. Because update only overwrites sent keys, values from an earlier reply survive a
 * later partial one.
 */
package com.lanvifen.bean;

import java.util.Map;

/**
 * What the HD drone says about itself (its DEVICE_DESCRIPTION reply, see the HD
 * CommunicationService). The defaults describe an unknown device, so screens opened offline read
 * non-null values.
 */
public class DeviceDesc {
    private String product_type = "";
    private String firmware_version = "";
    private String protocol_version = "-1";
    private String photo_size = "-1";
    private String videc_save = "-1";
    private int netMode = 0;
    private int videoType = 1;

    /** Takes the values the device sent; keys it did not send keep their value. */
    public void update(Map<String, String> p) {
        product_type = text(p, "product_type", product_type);
        firmware_version = text(p, "firmware_version", firmware_version);
        protocol_version = text(p, "protocol_version", protocol_version);
        photo_size = text(p, "photo_size", photo_size);
        videc_save = text(p, "videc_save", videc_save);
        netMode = number(p, "net_mode", netMode);
        videoType = number(p, "video_type", videoType);
    }

    static String text(Map<String, String> p, String key, String old) {
        // A null map behaves like a map with no keys, so update(null) changes nothing.
        String v = p == null ? null : p.get(key);
        return v == null ? old : v;
    }

    static int number(Map<String, String> p, String key, int old) {
        try {
            // Surrounding spaces are trimmed, so " 2 " gives 2, while "abc" throws and keeps the
            // old value.
            return Integer.parseInt(text(p, key, String.valueOf(old)).trim());
        } catch (NumberFormatException e) {
            return old;
        }
    }

    public String getProduct_type() { return product_type; }
    public String getFirmware_version() { return firmware_version; }
    public String getProtocol_version() { return protocol_version; }
    public String getPhoto_size() { return photo_size; }
    public String getVidec_save() { return videc_save; }
    public int getNetMode() { return netMode; }
    public int getVideoType() { return videoType; }
}
