/*
 * Prepares Robolectric's environment before a test builds activities. phone() resets app statics
 * by reflection, reports GL ES 2.0 and registers a copying H.264 encoder. joinWifi() makes the
 * Wi-Fi gateway resolve to this machine, and showTexture() fires the availability callback that
 * Robolectric never sends. The remaining helpers read what the app produced, either files in its
 * camera folder or pixel colours.
 */
package com.lanvifen.rxdrone.host;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.MediaFormat;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import android.support.v4.content.FileProvider;

import com.fh.hdutil.AppUtils;
import com.task.UDPClientGPS;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowWifiInfo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone that Robolectric plays for the app: it reports OpenGL ES 2.0, as every phone the app
 * runs on does (the video views' GPUImage asks for it), and has an H.264 encoder for pictures up to
 * 1920x1080 (Robolectric's plain codec: each encoded frame is the picture fed in). Its Wi-Fi can be
 * joined to a drone's access point whose gateway, the drone, is this machine (127.0.0.1).
 * Robolectric keeps static state from one test to the next, so phone() also begins a fresh app
 * process: the double-tap guard, the FileProvider's cached roots and the GPS board socket are reset.
 */
public final class Host {

    private Host() {
    }

    public static void phone() {
        try {
            // -1 keeps a click in this test from being measured against a click time left by the
            // previous test.
            staticField(AppUtils.class, "lastClickTime").setLong(null, -1);
            ((Map<?, ?>) staticField(FileProvider.class, "sCache").get(null)).clear();
            // The singleton is read straight from its field, and its socket is closed only if an
            // earlier test created it.
            UDPClientGPS gps = (UDPClientGPS) staticField(UDPClientGPS.class, "udpClientGPS").get(null);
            if (gps != null) {
                gps.closeGpsUdp();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(info);
        // 1.5 bytes per pixel, a 4:2:0 frame of 1920x1080, which is 3110400 bytes; the encoder
        // uses this as both input and output size and copies each input buffer to the output
        // unchanged.
        int picture = 1920 * 1080 * 3 / 2;
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(picture, picture, (in, out) -> out.put(in)));
    }

    /** Joins the phone's Wi-Fi to an access point named ssid whose gateway is 127.0.0.1. */
    public static void joinWifi(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007F;
        dhcp.ipAddress = 0x0200007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    /**
     * The window system hands a laid-out TextureView its SurfaceTexture (Robolectric draws no
     * hardware layers, so it never does), as the view's listener expects.
     */
    public static void showTexture(android.view.TextureView view) {
        // The callback gets the view's current size, so this must run after layout; a view with no
        // listener set throws a NullPointerException here.
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(false);
        view.setSurfaceTexture(texture);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
    }

    /** The files the app saved in its camera folder whose names end with the suffix. */
    public static java.io.File[] camera(String suffix) {
        // listFiles gives null when the camera folder does not exist, and that is turned into an
        // empty array.
        java.io.File[] files = new java.io.File(AppUtils.getCameraPath()).listFiles((d, n) -> n.endsWith(suffix));
        return files == null ? new java.io.File[0] : files;
    }

    /** The drone stand-in's background 0x3060a0; the host's bitmaps may hold red and blue swapped. */
    public static boolean isStandInBlue(int c) {
        // Each channel may be off by at most 11. Red and blue are compared through min and max, so
        // either order matches; for example, 0xa06030 gives min 0x30 and max 0xa0 and passes.
        int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
        return Math.abs(g - 0x60) < 12 && Math.abs(Math.min(r, b) - 0x30) < 12 && Math.abs(Math.max(r, b) - 0xa0) < 12;
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
