/*
 * Checks the exact byte frames built by Protocol1 and ProtocolOfGPS: a stick and flag packet, GPS
 * frames with XOR checksums, firmware update frames with sum checksums, and decoding of a
 * telemetry frame into GpsInfo, with a toast when the fix state changes. The bytes helper lets
 * expected frames be written as plain hex ints.
 */
package com.fh.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lanvifen.bean.GpsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProtocolPacketsTest {

    /**
     * Each int is cast to byte, so only its low 8 bits are kept.
     */
    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    @Test
    public void protocol1PacketCarriesChannelsFlagsAndChecksums() {
        Protocol1 p = new Protocol1();
        p.setSpeed(2);
        p.setChannel1((byte) 0xF0);
        p.setChannel3((byte) 0x40);
        p.noHead(true);
        p.calibration();
        p.setData(0x1234);
        p.rth();
        // The data value 0x1234 is sent low byte first (0x34, 0x12). Flag1 0x09 holds headless
        // 0x08 and calibration 0x01, and flag2 0xB0 holds return-home 0x80 on top of the speed
        // bits 0x30.
        assertArrayEquals(bytes(0x66, 0xF0, 0x80, 0x40, 0x80, 0x09, 0xB9, 0x99,
                0x34, 0x12, 0xB0, 0x96, 0xA5), p.packaging());

        // clearing keeps headless (bit 3) and the speed bits, drops calibration and return-home
        p.clearFlag1();
        p.clearFlag2();
        byte[] cleared = p.packaging();
        // 0x09 becomes 0x08, so only the calibration bit 0x01 is cleared.
        assertEquals(0x08, cleared[5]);
        // 0xB0 becomes 0x30, so only return-home 0x80 is dropped.
        assertEquals(0x30, cleared[10]);
        // stop(true) sets bit 3 of flag2 and keeps its speed bits
        p.stop(true);
        // 0x30 | 0x08 = 0x38.
        assertEquals(0x38, p.packaging()[10]);

        // at speed level 1 a stick byte is clamped to 50..206
        p.setSpeed(1);
        p.setChannel1((byte) 0xF0);
        // 0xF0 is 240, above the level-1 maximum, so it is stored as 206.
        assertEquals((byte) 206, p.getChannel1());
    }

    @Test
    public void gpsFramesAndChecksums() {
        ProtocolOfGPS gps = new ProtocolOfGPS();
        // Header 46 48 3C, command 0x64, length 1 little-endian, payload 01. The checksum is the
        // XOR of the bytes after the header: 0x64 ^ 0x01 ^ 0x00 ^ 0x01 = 0x64.
        assertArrayEquals(bytes(0x46, 0x48, 0x3C, 0x64, 0x01, 0x00, 0x01, 0x64), gps.packageGpsSMessage());

        gps.setChannel1((byte) 0x10);
        gps.setChannel2((byte) 0x20);
        gps.setChannel3((byte) 0x30);
        gps.setChannel4((byte) 0x40);
        // The payload puts channel 2 before channel 1. Checksum: 0x6A ^ 0x04 ^ 0x00 ^ 0x20 ^ 0x10
        // ^ 0x30 ^ 0x40 = 0x2E.
        assertArrayEquals(bytes(0x46, 0x48, 0x3C, 0x6A, 0x04, 0x00, 0x20, 0x10, 0x30, 0x40, 0x2E),
                gps.packagingRocker());
        // with verify the board ID mask is XORed once per byte (7 bytes, so once in effect)
        gps.verify = true;
        gps.rxID0 = 5;
        // 0x2E ^ 5 = 0x2B.
        assertEquals(0x2B, gps.packagingRocker()[10]);
    }

    @Test
    public void firmwareUpdateFrames() {
        ProtocolOfGPS gps = new ProtocolOfGPS();
        // The checksum is the low byte of the payload sum: 0xFF + 0xFF = 0x1FE gives 0xFE,
        // followed by the tail 0x55.
        assertArrayEquals(bytes(0x99, 0xFB, 0x02, 0x00, 0xFF, 0xFF, 0xFE, 0x55), gps.sendUpdateNotify());

        byte[] file = new byte[2500];
        java.util.Arrays.fill(file, (byte) 1);
        gps.setDataLen(file.length);
        gps.setFileData(file);
        // The payload holds the file length 2500 (0x09C4) as 4 bytes little-endian, then 0x0400
        // (1024). The checksum is 0xC4 + 0x09 + 0x04 = 0xD1.
        assertArrayEquals(bytes(0x99, 0xFC, 0x06, 0x00, 0xC4, 0x09, 0x00, 0x00, 0x00, 0x04, 0xD1, 0x55),
                gps.sendUpdateMsg());

        // last block: 452 file bytes, then 0xFF padding; sum = 2 + 452 + 572 * 0xFF
        gps.setPackIndex(2);
        // The length field 0x0402 = 1026 covers the 2 index bytes plus 1024 data bytes. Block 2
        // starts at file offset 2048, leaving 452 bytes. The sum is 2 + 452 + 145860 = 146314,
        // whose low byte is 0x8A, giving 6 + 1024 + checksum + tail = 1032 bytes.
        byte[] block = gps.packagingUpdate();
        assertEquals(1032, block.length);
        assertArrayEquals(bytes(0x99, 0xFD, 0x02, 0x04, 0x02, 0x00), java.util.Arrays.copyOf(block, 6));
        assertEquals(1, block[6 + 451]);
        assertEquals((byte) 0xFF, block[6 + 452]);
        assertEquals((byte) 0x8A, block[1030]);
        assertEquals(0x55, block[1031]);
    }

    @Test
    public void telemetryFrameFillsGpsInfoAndToastsFixChanges() {
        // ToastUtils must be initialised before setPlaneData, because a change in the fix state
        // shows a toast.
        ToastUtils.init(RuntimeEnvironment.getApplication());
        ProtocolOfGPS gps = new ProtocolOfGPS();
        byte[] d = new byte[30];
        d[6] = (byte) 0x9B; d[7] = (byte) 0xFF;   // roll 65435 → -10
        d[8] = 0x2C; d[9] = 0x01;                 // pitch 300 → 30
        d[10] = (byte) 0x84; d[11] = 0x03;        // yaw 900 → 270
        d[12] = 0x21;                             // mode nibbles 1, 2
        d[13] = (byte) 0xD2; d[14] = 0x04;        // distance 1234 → 123
        // 25 becomes a horizontal speed of 2.5, in tenths like the 12 that becomes 1.2 below.
        d[15] = 25;
        d[16] = 0x65; d[17] = (byte) 0xFF;        // height -155 → -15.5
        d[18] = 12;
        d[19] = 9;
        d[20] = 1;                                // fixed
        // Latitude is divided by 10^7: 225000000 becomes 22.5, and likewise 1139000000 becomes
        // 113.9.
        System.arraycopy(bytes(0x40, 0x3A, 0x69, 0x0D), 0, d, 21, 4);   // 225000000
        System.arraycopy(bytes(0xC0, 0xC2, 0xE3, 0x43), 0, d, 25, 4);   // 1139000000
        d[29] = 87;
        gps.setPlaneData(d);

        GpsInfo info = gps.mgpsInfo;
        assertEquals(-10, info.rollGps);
        assertEquals(30, info.pitchGps);
        assertEquals(270, info.yawGps);
        assertEquals(1, info.planeFlagBit0);
        assertEquals(2, info.planeFlagBit1);
        assertEquals(123, info.distanceGps);
        assertEquals(2.5, info.speedGpsH, 1e-9);
        assertEquals(-15.5, info.heigthGps, 1e-9);
        assertEquals(1.2, info.speedGpsV, 1e-9);
        assertEquals(9, info.planeGpsNum);
        assertEquals(22.5, info.latitudePlane, 1e-9);
        assertEquals(113.9, info.longitudePlane, 1e-9);
        assertEquals(87, info.planeBatVal);
        assertEquals("GPS已定位", ShadowToast.getTextOfLatestToast());

        int shown = ShadowToast.shownToastCount();
        // Sending the same frame again shows no new toast; only a change in byte 20 produces one.
        gps.setPlaneData(d);
        assertEquals(shown, ShadowToast.shownToastCount());
        d[20] = 0;
        gps.setPlaneData(d);
        assertEquals("GPS未定位", ShadowToast.getTextOfLatestToast());
    }
}
