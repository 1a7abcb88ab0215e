/*
 * Parses a reply frame from the device and keeps the last parsed values for the getters. Only ack
 * and the longitude and latitude are taken from the buffer.
 */
package com.fh.util;

import android.util.Log;

import java.util.Arrays;

public class ProtocolCallback {
    private static final byte head = (byte) 0x77;
    private static final byte tail = (byte) 0x99;
    private static final byte keep1 = (byte) 0x00;
    private static final byte keep2 = (byte) 0x00;
    private static final int PKG_LEN = 26;
    private byte ack = (byte) 0x00; //应答标志
    private byte voltage = (byte) 0x00;//电池电压
    private short height = (byte) 0x00;//高度
    private short speed = (byte) 0x00;
    private long lng = (long) 0x00;
    private long lat = (long) 0x00;
    private int check = 0x00; //校验字节

    /**
     * Buffers shorter than 26 bytes are ignored and the previous values are kept. Otherwise ack
     * comes from index 1, and longitude and latitude come from the 8-byte ranges 7..14 and 15..22,
     * each converted by MathUtils.getLong.
     */
    public void unpack(byte[] buf) {
        if (buf.length >= PKG_LEN) {

            ack = buf[1];
            // voltage, height and speed are fixed values, not read from the packet
            voltage = 100;
            height = (byte) 0xE7;
            speed = (short) 0x0504;
            lng = MathUtils.getLong(Arrays.copyOfRange(buf, 7, 15));
            lat = MathUtils.getLong(Arrays.copyOfRange(buf, 15, 23));
            Log.e("CB", "v=" + voltage + ",h=" + height + ",s=" + speed);
        }
    }

    public byte getAck() {
        return ack;
    }

    public byte getVoltage() {
        return voltage;
    }

    public short getHeight() {
        return height;
    }

    public short getSpeed() {
        return speed;
    }

    public long getLng() {
        return lng;
    }

    public long getLat() {
        return lat;
    }
}
