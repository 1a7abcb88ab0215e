/*
 * Reads little-endian bytes into a long: {0x01, 0x02} gives 513, and bytes past eight are ignored.
 */
package com.fh.util;

public class MathUtils {

    /** Up to 8 bytes, lowest first (the protocols' little-endian order). */
    public static long getLong(byte[] buf) {
        long value = 0;
        for (int i = Math.min(buf.length, 8) - 1; i >= 0; i--) {
            value = (value << 8) | (buf[i] & 0xFF);
        }
        return value;
    }
}
