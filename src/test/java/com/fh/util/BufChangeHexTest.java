/*
 * Checks that BufChangeHex packing and unpacking agree: little-endian ints, unsigned 32-bit reads,
 * signed 16-bit values, hex text and bit arrays.
 */
package com.fh.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BufChangeHexTest {

    @Test
    public void wireValuesAreLittleEndian() {
        byte[] le = BufChangeHex.intToBytes1(0x0402);
        // intToBytes1 puts the low byte first, and byteToInt takes the high byte first, so le[1]
        // is passed before le[0].
        assertEquals(0x0402, BufChangeHex.byteToInt(le[1], le[0]));
        assertEquals(0x0402, BufChangeHex.bytesToInt(new byte[]{le[1], le[0]}));

        byte[] be = BufChangeHex.intToBytes2(0xF1E2D3C4);
        // packers send [3] first, readers take the lowest byte first
        assertEquals(0xF1E2D3C4L, BufChangeHex.convertFoutUnsignLong(be[3], be[2], be[1], be[0]));
        // Low byte first: 0xFFFE read as signed 16-bit is -2.
        assertEquals(-2, BufChangeHex.convertTwoSignInt((byte) 0xFE, (byte) 0xFF));
        assertEquals(251, BufChangeHex.byteToInt((byte) 0xFB));
        assertEquals("0AFF", BufChangeHex.toHex(new byte[]{0x0A, (byte) 0xFF}));
    }

    @Test
    public void bitIndexIsBitNumber() {
        // The array is indexed by bit number, so 0x81 sets entries 0 and 7 only.
        byte[] bits = BufChangeHex.getBooleanArray((byte) 0x81);
        assertEquals(1, bits[0]);
        assertEquals(1, bits[7]);
        assertEquals(0, bits[3]);
        assertEquals((byte) 0x81, BufChangeHex.getByteFromBit(bits[0], bits[1], bits[2], bits[3],
                bits[4], bits[5], bits[6], bits[7]));
        // The string is read most significant bit first: "00001010" is 0x0A.
        assertEquals(0x0A, BufChangeHex.bitsToByte("00001010"));
    }
}
