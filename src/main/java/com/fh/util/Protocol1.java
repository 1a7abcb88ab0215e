/*
 * Holds the state of a remote control link and turns it into byte frames. Callers set four channel
 * bytes and two flag bytes, then packaging or packageOf8 copies the current values into a new
 * array on each call. The 13-byte frame has two sections, each closed by an XOR checksum and a
 * tail byte; the 8-byte frame is only the first section. The byte-based channel setters reuse the
 * trim values from setTrim1/2/4 and the level from setSpeed, so those must be set first to take
 * effect. Flag bits are edited by expanding a flag into an eight-entry array with BufChangeHex,
 * changing entries and packing it back.
 */
package com.fh.util;

import com.fh.hdutil.AppUtils;

public class Protocol1 {
    /**
     * Every channel byte starts at 0x80, the middle of the unsigned 0..255 range.
     */
    private byte channel1 = (byte) 0x80;//天平偏移俯仰
    private byte channel2 = (byte) 0x80;//翻滚
    private byte channel3 = (byte) 0x80;  //油门
    private byte channel4 = (byte) 0x80; //航相偏移
    /**
     * Mode and command bits for the first frame section; the setters below set entries in it, and
     * clearFlag1, setCmd, setLock or setFunction1 reset or replace them.
     */
    private byte flag1 = (byte) 0x00;
    private byte checkSum1 = (byte) 0x00;
    private static final byte head = (byte) 0x66;
    private final byte tail1 = (byte) 0x99;
    /**
     * Two-byte payload of the second frame section, filled by setData.
     */
    private byte data_h = (byte) 0x00;
    private byte data_l = (byte) 0x00;
    private byte flag2 = (byte) 0x00;
    private byte checkSum2 = (byte) 0x00;
    private static final byte tail = (byte) 0xA5;
    private static final int PKG_LEN = 13;
    /**
     * Trims are centred on 128; the byte channel setters add trim - 128 to their input before
     * clamping.
     */
    private int trim1 = 128;
    private int trim2 = 128;

    private int trim4 = 128;

    /**
     * Level 0, 1 or 2 from setSpeed; it selects the clamp range in the byte channel setters.
     */
    private int speed;

    /**
     * Layout: head, four channels, flag1, checksum1, tail1, then data_h, data_l, flag2, checksum2,
     * tail.
     */
    public byte[] packaging() {
        byte[] buf = new byte[PKG_LEN];
        buf[0] = head;
        buf[1] = channel1;
        buf[2] = channel2;
        buf[3] = channel3;
        buf[4] = channel4;


        buf[5] = flag1;
        checkSum1 = (byte) 0x00;
        // The checksum covers the channel bytes and flag1 but not the head byte; with all channels
        // at 0x80 and flag1 at 0 the result is 0x00.
        checkSum1 = (byte) (buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5]);
        buf[6] = (byte) (checkSum1 & 0xff);
        buf[7] = tail1;

        buf[8] = data_h;
        buf[9] = data_l;
        buf[10] = flag2;
        checkSum2 = (byte) 0x00;
        // The second checksum covers only data_h, data_l and flag2; for example data 0 and flag2
        // 0x30 gives 0x30.
        checkSum2 = (byte) (buf[8] ^ buf[9] ^ buf[10]);
        buf[11] = (byte) (checkSum2 & 0xff);

        buf[12] = tail;
        return buf;
    }

    /**
     * Builds the same first eight bytes as packaging, with the same checksum, and leaves out the
     * data section.
     */
    public byte[] packageOf8() {
        byte[] buf = new byte[8];
        buf[0] = head;
        buf[1] = channel1;
        buf[2] = channel2;
        buf[3] = channel3;
        buf[4] = channel4;
        buf[5] = flag1;
        checkSum1 = (byte) 0x00;
        checkSum1 = (byte) (buf[1] ^ buf[2] ^ buf[3] ^ buf[4] ^ buf[5]);
        buf[6] = (byte) (checkSum1 & 0xff);
        buf[7] = tail1;
        return buf;
    }

    /**
     * Returns 13, the length of packaging's frame, even when packageOf8 is used.
     */
    public int length() {
        return PKG_LEN;
    }

    public void setCmd(byte cmd) {
        flag1 = cmd;
    }

    /**
     * The percent/level overloads take their whole result from AppUtils.changeXonSpeedB and ignore
     * the trims and the speed clamps.
     */
    public void setChannel1(int percent, double level) {
        channel1 = AppUtils.changeXonSpeedB(percent, level);
    }

    public void setChannel2(int percent, double level) {
        channel2 = AppUtils.changeXonSpeedB(percent, level);
    }

    public void setChannel3(int percent, double level) {
        channel3 = AppUtils.changeXonSpeedB(percent, level);
    }

    public void setChannel4(int percent, double level) {
        channel4 = AppUtils.changeXonSpeedB(percent, level);
    }

    /**
     * The first assignment adds the signed byte and can wrap around; the checks that follow redo
     * the sum with the byte read as unsigned and clamp it. For example, with trim2 at 150, b =
     * (byte) 250 and speed 2: the wrapped value is 22 - 6 = 16, but the unsigned sum 272 is over
     * 255, so the result is 255.
     */
    public void setChannel1(byte b) {
        channel1 = (byte) (trim2 - 128 + b);
        if (speed == 2 && (b & 0xFF) + (trim2 - 128) > 255)
            channel1 = (byte) 255;
        if (speed == 2 && (b & 0xFF) + (trim2 - 128) < 0)
            channel1 = (byte) 0;
        // Speed 1 clamps to 50..206 and speed 0 to 90..166, both centred on 128; for example b =
        // 0xF0 at speed 1 with neutral trim gives 240, which is clamped to 206.
        if (speed == 1) {
            if ((b & 0xFF) + (trim2 - 128) > 206)
                channel1 = (byte) 206;
            if ((b & 0xFF) + (trim2 - 128) < 50)
                channel1 = (byte) 50;
        }
        if (speed == 0) {
            if ((b & 0xFF) + (trim2 - 128) > 166)
                channel1 = (byte) 166;
            if ((b & 0xFF) + (trim2 - 128) < 90)
                channel1 = (byte) 90;
        }


    }

    /**
     * Same as setChannel1 but uses trim4; at speed 2 a sum of zero or less becomes 1 instead of 0.
     */
    public void setChannel2(byte b) {
        channel2 = (byte) (trim4 - 128 + b);
        if (speed == 2 && (b & 0xFF) + (trim4 - 128) > 255)
            channel2 = (byte) 255;
        if (speed == 2 && (b & 0xFF) + (trim4 - 128) <= 0)
            channel2 = (byte) 1;
        if (speed == 1) {
            if ((b & 0xFF) + (trim4 - 128) > 206)
                channel2 = (byte) 206;
            if ((b & 0xFF) + (trim4 - 128) < 50)
                channel2 = (byte) 50;
        }
        if (speed == 0) {
            if ((b & 0xFF) + (trim4 - 128) > 166)
                channel2 = (byte) 166;
            if ((b & 0xFF) + (trim4 - 128) < 90)
                channel2 = (byte) 90;
        }
    }

    public void setChannel3(byte b) {
        // Throttle is stored as given, with no trim and no clamp.
        channel3 = b;
    }

    /**
     * Same clamping as setChannel1, using trim1.
     */
    public void setChannel4(byte b) {
        channel4 = (byte) (trim1 - 128 + b);
        if (speed == 2 && (b & 0xFF) + (trim1 - 128) > 255)
            channel4 = (byte) 255;
        if (speed == 2 && (b & 0xFF) + (trim1 - 128) < 0)
            channel4 = (byte) 0;
        if (speed == 1) {
            if ((b & 0xFF) + (trim1 - 128) > 206)
                channel4 = (byte) 206;
            if ((b & 0xFF) + (trim1 - 128) < 50)
                channel4 = (byte) 50;
        }
        if (speed == 0) {
            if ((b & 0xFF) + (trim1 - 128) > 166)
                channel4 = (byte) 166;
            if ((b & 0xFF) + (trim1 - 128) < 90)
                channel4 = (byte) 90;
        }
    }

    public void setData(int data) {
        // The low eight bits go to data_h and bits 8..15 go to data_l; higher bits are dropped.
        // For example, 0x1234 gives data_h 0x34 and data_l 0x12.
        data_h = (byte) (data & 0xff);
        data_l = (byte) ((data >> 8) & 0xff);
    }

    /**
     * Overwrites the whole of flag1 with 0x04 whatever the argument is.
     */
    public void setLock(boolean lock) {
        setCmd((byte) 0x04);
    }

    /**
     * Sets or clears entry 2 of the flag2 bit array and keeps the other entries.
     */
    public void setFollow(boolean follow) {
        if (follow) {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[2] = 1;
            flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[2] = 0;
            flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }

    /**
     * Sets or clears entry 3 of flag2; stop(boolean) writes the same entry.
     */
    public void setPalmFollow(boolean follow) {
        if (follow) {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[3] = 1;
            flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = BufChangeHex.getBooleanArray(flag2);
            fas[3] = 0;
            flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }

    public void stop(boolean stop) {
        byte[] fas = BufChangeHex.getBooleanArray(flag2);
        fas[3] = (byte) (stop ? 1 : 0);
        flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Sets entry 7 of flag1 whatever the argument is; only clearFlag1 or a full overwrite of flag1
     * clears it again.
     */
    public void setOneKeyFly(boolean oneKeyFly) {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[7] = 1;
        flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Sets entry 7 of flag2, which stays set until clearFlag2.
     */
    public void rth() {
        byte[] fas = BufChangeHex.getBooleanArray(flag2);
        fas[7] = 1;
        flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    // clears every flag1 bit except bit 3 (headless mode)
    public void clearFlag1() {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[0] = 0;
        fas[1] = 0;
        fas[2] = 0;
        fas[4] = 0;
        fas[5] = 0;
        fas[6] = 0;
        fas[7] = 0;
        flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Clears only entry 7 (the rth bit), so the follow, palm-follow and speed entries survive.
     */
    public void clearFlag2() {
        byte[] fas = BufChangeHex.getBooleanArray(flag2);
        fas[7] = 0;
        flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Entries 5 and 4 encode the level: 0 gives 0/1, 1 gives 1/0, and 2 gives 1/1. Any other value
     * leaves flag2 unchanged but is still stored in speed, so the byte channel setters then skip
     * every clamp.
     */
    public void setSpeed(int speedLevel) {
        byte[] fas = BufChangeHex.getBooleanArray(flag2);
        speed = speedLevel;
        switch (speedLevel) {
            case 0:
                fas[5] = 0;
                fas[4] = 1;
                break;
            case 1:
                fas[5] = 1;
                fas[4] = 0;
                break;
            case 2:
                fas[5] = 1;
                fas[4] = 1;
                break;
        }
        flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Each of these one-shot commands sets a single flag1 entry (6, 0, 5 and 4 in turn), which
     * stays set until clearFlag1.
     */
    public void setOneKeyDown(boolean enable) {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[6] = 1;
        flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void calibration() {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[0] = 1;
        flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void stop() {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[5] = 1;
        flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    public void roll() {
        byte[] fas = BufChangeHex.getBooleanArray(flag1);
        fas[4] = 1;
        flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
    }

    /**
     * Uses entry 2 of flag1, while noHead uses entry 3; clearFlag1 keeps only entry 3.
     */
    public void noHead_old(boolean enable) {
        if (enable) {

            byte[] fas = BufChangeHex.getBooleanArray(flag1);
            fas[2] = 1;
            flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {

            byte[] fas = BufChangeHex.getBooleanArray(flag1);
            fas[2] = 0;
            flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }

    public void noHead(boolean enable) {
        if (enable) {
            byte[] fas = BufChangeHex.getBooleanArray(flag1);
            fas[3] = 1;
            flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        } else {
            byte[] fas = BufChangeHex.getBooleanArray(flag1);
            fas[3] = 0;
            flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3], fas[4], fas[5], fas[6], fas[7]);
        }
    }

    /**
     * Also moves channel4 to 40% of the trim offset. For example, trim1 at 178 gives 128 + 50 ×
     * 0.4 = 148, and trim1 at 0 gives 76.8, which is truncated to 76.
     */
    public void setTrim1(int trim1) {
        this.trim1 = trim1;
        channel4 = (byte) (128 + (trim1 - 128) * 0.4);
    }

    public void setTrim2(int trim2) {
        this.trim2 = trim2;
        channel1 = (byte) (128 + (trim2 - 128) * 0.4);

    }

    public void setTrim4(int trim4) {
        this.trim4 = trim4;
        channel2 = (byte) (128 + (trim4 - 128) * 0.4);
    }

    /**
     * Replaces all of flag1: the first four characters of the bit string are zeros and the rest
     * come from AppUtils.check1Or0 for bit7 to bit4.
     */
    public void setFunction1(byte bit7, byte bit6, byte bit5, byte bit4) {
        flag1 = BufChangeHex.bitsToByte("0" + "000" + AppUtils.check1Or0(bit7)
                + AppUtils.check1Or0(bit6) + AppUtils.check1Or0(bit5) + AppUtils.check1Or0(bit4));
    }

    public byte getChannel1() {
        return channel1;
    }

    public byte getChannel2() {
        return channel2;
    }

    public byte getChannel3() {
        return channel3;
    }

    public byte getChannel4() {
        return channel4;
    }

}
