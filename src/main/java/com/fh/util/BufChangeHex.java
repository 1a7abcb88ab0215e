/*
 * Static helpers that turn protocol bytes into unsigned or signed numbers, hex text and bit arrays
 * and back, plus one that writes a buffer to a file. The methods keep no state and work only on
 * their arguments, so they can be called from any thread.
 */
package com.fh.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Byte conversions for the device protocols. Multi-byte values travel little-endian on the wire:
 * 16-bit values are read as byteToInt(high, low), and the 32-bit readers take their bytes lowest
 * first. intToBytes1 gives 2 bytes lowest first; intToBytes2 gives 4 bytes highest first, so the
 * packers write [3] first. In getBooleanArray/getByteFromBit index i is bit i (index 0 = 0x01).
 */
public class BufChangeHex {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Each byte becomes two upper-case digits, high nibble first; {0x0A, (byte) 0xFF} gives
     * "0AFF", and a null buffer gives the empty string.
     */
    public static String toHex(byte[] buf) {
        if (buf == null) return "";
        char[] out = new char[buf.length * 2];
        for (int i = 0; i < buf.length; i++) {
            // The & 0x0F masks the sign bits that >> copies in for negative bytes, so 0xFF indexes
            // 15 rather than a negative slot.
            out[i * 2] = HEX[(buf[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[buf[i] & 0x0F];
        }
        return new String(out);
    }

    public static int byteToInt(byte b) {
        // Masking turns a negative byte into 0..255: (byte) 0xF0 gives 240, not -16.
        return b & 0xFF;
    }

    public static int byteToInt(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** Unsigned value of the bytes, first byte highest. */
    public static int bytesToInt(byte[] buf) {
        int value = 0;
        for (byte b : buf) {
            // An int holds four bytes, so with more than four only the last four survive; {0x01,
            // 0x02} gives 258.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static long convertFoutUnsignLong(byte b0, byte b1, byte b2, byte b3) {
        // Only b3 is widened to long before its shift, so a top byte of 0xFF gives 4278190080
        // instead of a negative int.
        return ((long) (b3 & 0xFF) << 24) | ((b2 & 0xFF) << 16) | ((b1 & 0xFF) << 8) | (b0 & 0xFF);
    }

    public static int convertTwoSignInt(byte low, byte high) {
        // The cast to short restores the sign: low 0xFE, high 0xFF gives -2, while low 0x02, high
        // 0x01 gives 258.
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    public static byte[] getBooleanArray(byte b) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[i] = (byte) ((b >> i) & 0x1);
        }
        return bits;
    }

    public static byte getByteFromBit(byte b0, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7) {
        byte[] bits = {b0, b1, b2, b3, b4, b5, b6, b7};
        int value = 0;
        for (int i = 0; i < 8; i++) {
            // Only the lowest bit of each argument counts, so passing 1 or 3 for b0 both set 0x01.
            value |= (bits[i] & 0x1) << i;
        }
        return (byte) value;
    }

    /** Binary digits, most significant first: "00001010" gives 10. */
    public static byte bitsToByte(String binaryDigits) {
        // Values above 127 wrap through the cast, so "11111111" gives -1; text that is not binary
        // makes parseInt throw NumberFormatException.
        return (byte) Integer.parseInt(binaryDigits, 2);
    }

    public static byte[] intToBytes1(int value) {
        // Bits above the low 16 are dropped: 300 gives {0x2C, 0x01}.
        return new byte[]{(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
    }

    public static byte[] intToBytes2(int value) {
        // 0x01020304 gives {1, 2, 3, 4}.
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static boolean byte2File(byte[] data, String dir, String name) {
        if (data == null) return false;
        File folder = new File(dir);
        // A missing folder is created with its parents, and the call returns false when that
        // fails.
        if (!folder.exists() && !folder.mkdirs()) return false;
        try {
            // An existing file of the same name is overwritten from the start.
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            out.write(data);
            out.close();
            return true;
        } catch (IOException e) {
            // Write errors are logged and reported only through the false result.
            Dbug.e("BufChangeHex", "byte2File: " + e.getMessage());
            return false;
        }
    }
}
