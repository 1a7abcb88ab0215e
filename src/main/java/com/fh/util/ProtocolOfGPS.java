/*
 * Builds the byte frames sent to the aircraft and decodes its telemetry. Control frames start 0x46
 * 0x48 0x3c, then carry a command byte, a two-byte payload length, the payload and an XOR
 * checksum. The command setters only load funcPosi, funcData or frameData, so one must run before
 * packageGpsSMessage (one-byte payload) or packageGpsLMessage (frameData payload) turns that
 * shared state into a frame. Update frames use 0x99…0x55 framing with additive checksums and carry
 * a file in 1024-byte chunks. setPlaneData fills mgpsInfo from a received packet.
 */
package com.fh.util;

import com.fh.hdutil.AppUtils;
import com.lanvifen.bean.GpsInfo;

public class ProtocolOfGPS {

	private final static byte head = 0x46;
	private final static byte head2 = 0x48;
	private final static byte tail = (byte) 0xa5;
	private final static int PKG_LEN = 13;
	/**
	 * Mixed into every checksum step by getChecksum when verify is true and the command byte is
	 * not 100.
	 */
	public byte rxID1, rxID0, rxID3, rxID2;

	private byte maxWaypoint = 0x14;
	private byte canStandTime = 0x00;
	private byte maxHeight = 0x1e;
	private byte maxRadius = 0x1e;

	/**
	 * Single payload byte emitted by packageGpsSMessage at index 6.
	 */
	private byte funcData = 1;
	/**
	 * Command byte written at index 3 of both GPS message frames; 100 also selects the plain
	 * checksum.
	 */
	private byte funcPosi = 100;

	private byte pitch = (byte) 0x80;
	private byte tran = (byte) 0x80;
	private byte direction = (byte) 0x80;
	private byte funcPosition = (byte) 0x80;
	/**
	 * Stick channels default to 0x80, the centre value also produced by setTrim with trim 128.
	 */
	private byte channel1 = (byte) 0x80;
	private byte channel2 = (byte) 0x80;
	private byte channel3 = (byte) 0x80;
	private byte channel4 = (byte) 0x80;
	private byte flag1 = 0x0;
	private byte checkSum1 = 0x0;
	private final byte tail1 = (byte) 0x99;
	private byte data_h = 0x0;
	private byte data_l = 0x0;
	private byte flag2 = 0x0;
	private byte checkSum2 = 0x0;

	private int trim1 = 128, trim2 = 128;
	private int trim4 = 128;

	private int speed;

	/**
	 * Payload for packageGpsLMessage; it stays null until setYun, setWaypointLen, sendFollow,
	 * sendSelf or setWsaypointParam allocates it.
	 */
	private byte[] frameData;
	private int pointLen;
	/**
	 * When true, getChecksum mixes the rxID bytes into frames whose command byte is not 100.
	 */
	public boolean verify;
	public GpsInfo mgpsInfo = new GpsInfo();

	// ------- 升级准备 ---------------------
	byte headUpdate = (byte) 0x99;
	byte tailUpdate = 0x55;
	int totalLength = 0;

	// 升级包下标
	private int packIndex = 0;
	byte[] aBufferData;

	public ProtocolOfGPS() {
	}

	/**
	 * The frame is 11 bytes: header, command 0x6a, length 4 then 0, and the channels sent in the
	 * order 2, 1, 3, 4. The checksum covers the seven bytes from index 3 through index 9.
	 */
	public byte[] packagingRocker() {
		byte[] buf = new byte[11];
		buf[0] = head;
		buf[1] = head2;
		buf[2] = (byte) 0x3c;
		buf[3] = 0x6a;
		buf[4] = 4;
		buf[5] = 0;

		buf[6] = channel2;
		buf[7] = channel1;
		buf[8] = channel3;
		buf[9] = channel4;

		checkSum1 = getChecksum(buf, 3, 7);

		buf[10] = (byte) (checkSum1 & 0xff);

		return buf;

	}

	/**
	 * Payload length is fixed at 1, so the checksum covers indexes 3 to 6: command, both length
	 * bytes and funcData.
	 */
	public byte[] packageGpsSMessage() {
		byte[] buf = new byte[8];
		buf[0] = head;
		buf[1] = head2;
		buf[2] = (byte) 0x3c;
		buf[3] = funcPosi;
		buf[4] = 1;
		buf[5] = 0;
		buf[6] = funcData;

		checkSum1 = getChecksum(buf, 3, 4);

		buf[7] = (byte) (checkSum1 & 0xff);

		return buf;

	}

	/**
	 * Frame size is payload plus 7 (three header bytes, command, two length bytes, checksum); for
	 * sendFollow's 8-byte payload that is 15 bytes, with the checksum over indexes 3 to 13 stored
	 * at 14.
	 */
	public byte[] packageGpsLMessage() {
		byte[] buf = new byte[frameData.length + 7];
		buf[0] = head;
		buf[1] = head2;
		buf[2] = (byte) 0x3c;
		buf[3] = funcPosi;

		int len = frameData.length;
		byte[] blen = BufChangeHex.intToBytes1(len);

		buf[4] = blen[0];
		buf[5] = blen[1];

		for (int i = 0; i < frameData.length; i++) {
			buf[i + 6] = frameData[i];
		}

		checkSum1 = getChecksum(buf, 3, frameData.length + 3);

		buf[frameData.length + 6] = (byte) (checkSum1 & 0xff);

		return buf;

	}

	public void setPackIndex(int index) {
		packIndex = index;
	}

	public void setFileData(byte[] data) {
		this.aBufferData = data;
	}

	public void setDataLen(int length) {
		totalLength = length;
	}

	/**
	 * Frame is 1032 bytes: four header bytes, two-byte chunk index, 1024 data bytes, checksum,
	 * tail. setFileData and setPackIndex must be called first. Chunk n reads file offsets n*1024
	 * onward and pads with 0xff past the end; a 2500-byte file gives chunk 2 with 452 file bytes
	 * and 572 pad bytes.
	 */
	public byte[] packagingUpdate() {
		byte[] buf = new byte[1+3+2+1024+2];

		buf[0] = headUpdate;
		buf[1] = (byte) 0xfd;
		buf[2] = 0x02;
		buf[3] = 4;

		byte[] blen = BufChangeHex.intToBytes1(packIndex);

		buf[4] = blen[0];
		buf[5] = blen[1];

		// The checksum is a byte sum of the index bytes and all 1024 data bytes, wrapping modulo
		// 256.
		checkSum1 = (byte) (buf[4] + buf[5]);

		for (int i = 0; i < 1024; i++) {
			if (packIndex * 1024 + i < aBufferData.length) {
				buf[i + 6] = aBufferData[packIndex * 1024 + i];
			} else {
				buf[i + 6] = (byte) 0xff;
			}
			checkSum1 += buf[i + 6];
		}

		buf[buf.length - 2] = (byte) (checkSum1 & 0xff);

		buf[buf.length - 1] = tailUpdate;

		return buf;
	}

	public byte[] sendUpdateNotify() {
		byte[] buf = new byte[8];

		buf[0] = headUpdate;
		buf[1] = (byte) 0xfb;
		buf[2] = 0x02;
		buf[3] = 0x00;
		buf[4] = (byte) 0xff;
		buf[5] = (byte) 0xff;
		// Both bytes are -1 as signed bytes, so the sum is -2 and the checksum byte is 0xfe.
		buf[6] = (byte) ((buf[4] + buf[5]) & 0xff);
		buf[7] = tailUpdate;

		return buf;
	}

	/**
	 * Sends totalLength as four bytes taken from intToBytes2 in reverse order; the checksum is the
	 * byte sum of indexes 4 to 9.
	 */
	public byte[] sendUpdateMsg() {
		byte[] buf = new byte[12];
		buf[0] = headUpdate;
		buf[1] = (byte) 0xfc;
		buf[2] = (byte) 0x06;
		buf[3] = 0x00;

		byte[] bytesLat = BufChangeHex.intToBytes2(totalLength);

		buf[4] = bytesLat[3];
		buf[5] = bytesLat[2];
		buf[6] = bytesLat[1];
		buf[7] = bytesLat[0];

		buf[8] = 0;
		buf[9] = 4;

		buf[10] = (byte) ((buf[4] + buf[5] + buf[6] + buf[7] + buf[8] + buf[9]) & 0xff);

		buf[11] = tailUpdate;

		return buf;
	}

	/**
	 * Each command setter below only stores state; packageGpsSMessage or packageGpsLMessage must
	 * be called afterwards to produce the frame.
	 */
	public void initGpsInfo() {
		funcPosi = 100;
		funcData = 1;
	}

	public void requestGpsInfo() {
		funcPosi = 101;
		funcData = 1;
	}

	public void calibrateAccelerometer() {
		funcPosi = 102;
		funcData = 1;
	}

	public void calibrateMagnetometer() {
		funcPosi = 102;
		funcData = 2;
	}

	public void calibrateGyroscope() {
		funcPosi = 102;
		funcData = 3;
	}

	public void calibrateEsc() {
		funcPosi = 102;
		funcData = 4;
	}

	public void setGpsUnlock() {
		funcPosi = 103;
		funcData = 0;
	}

	public void setGpsLock() {
		funcPosi = 103;
		funcData = 1;
	}

	public void setGpsTakeoff() {
		funcPosi = 104;
		funcData = 1;
	}

	public void setGpsLand() {
		funcPosi = 104;
		funcData = 2;
	}

	public void setGpsStop() {
		funcPosi = 104;
		funcData = 4;
	}

	public void setGpsRth() {
		funcPosi = 104;
		funcData = 8;
	}

	public void startFly() {
		funcPosi = 104;
		funcData = 16;
	}

	/**
	 * Data 33 and 32 differ only in the low bit, which carries the enable flag.
	 */
	public void setHeadless(boolean enable) {
		funcPosi = 104;
		if (enable) {
			funcData = 33;
		} else {
			funcData = 32;
		}
	}

	/**
	 * 定点/定高模式，mode 原样发送
	 * @param mode 模式字节
	 */
	public void setGpsHold(byte mode) {
		funcPosi = 105;
		funcData = mode;
	}



	public void setYun(int pan, int tilt) {
		funcPosi = 107;
		frameData = new byte[4];
		byte[] pt = BufChangeHex.intToBytes1(pan);
		byte[] tr = BufChangeHex.intToBytes1(tilt);
		frameData[0] = pt[0];
		frameData[1] = pt[1];
		frameData[2] = tr[0];
		frameData[3] = tr[1];
	}

	/**
	 * Allocates one count byte plus ten bytes per waypoint; pointLen equals the full frame size
	 * packageGpsLMessage will build, e.g. 3 waypoints give 31 payload bytes and a 38-byte frame.
	 */
	public void setWaypointLen(int len) {
		funcPosi = 108;
		frameData = new byte[len * 10 + 1];
		frameData[0] = (byte) len;
		pointLen = len * 10 + 8;
	}

	/**
	 * num is zero-based and must be below the count given to setWaypointLen; num 2 fills indexes
	 * 21 to 30 with latitude, longitude, height and time.
	 */
	public void setWaypoint(int lat, int lon, byte height, byte time, int num) {
		byte[] bytesLat = BufChangeHex.intToBytes2(lat);
		byte[] bytesLon = BufChangeHex.intToBytes2(lon);

		frameData[num * 10 + 1] = bytesLat[3];
		frameData[num * 10 + 2] = bytesLat[2];
		frameData[num * 10 + 3] = bytesLat[1];
		frameData[num * 10 + 4] = bytesLat[0];
		frameData[num * 10 + 5] = bytesLon[3];
		frameData[num * 10 + 6] = bytesLon[2];
		frameData[num * 10 + 7] = bytesLon[1];
		frameData[num * 10 + 8] = bytesLon[0];
		frameData[num * 10 + 9] = height;
		frameData[num * 10 + 10] = time;
	}

	public void sendFollow(int lat, int lon) {
		funcPosi = 109;
		frameData = new byte[8];
		byte[] bytesLat = BufChangeHex.intToBytes2(lat);
		byte[] bytesLon = BufChangeHex.intToBytes2(lon);
		frameData[0] = bytesLat[3];
		frameData[1] = bytesLat[2];
		frameData[2] = bytesLat[1];
		frameData[3] = bytesLat[0];
		frameData[4] = bytesLon[3];
		frameData[5] = bytesLon[2];
		frameData[6] = bytesLon[1];
		frameData[7] = bytesLon[0];
	}

	/**
	 * Payload is 11 bytes: height, radius and speed, then latitude and longitude four bytes each.
	 */
	public void sendSelf(byte height, byte radius, byte speed, int lat, int lon) {
		funcPosi = 110;
		frameData = new byte[11];
		byte[] bytesLat = BufChangeHex.intToBytes2(lat);
		byte[] bytesLon = BufChangeHex.intToBytes2(lon);
		frameData[0] = height;
		frameData[1] = radius;
		frameData[2] = speed;
		frameData[3] = bytesLat[3];
		frameData[4] = bytesLat[2];
		frameData[5] = bytesLat[1];
		frameData[6] = bytesLat[0];
		frameData[7] = bytesLon[3];
		frameData[8] = bytesLon[2];
		frameData[9] = bytesLon[1];
		frameData[10] = bytesLon[0];
	}

	public void getWaypointParam() {
		funcPosi = 112;
		funcData = 1;
	}

	public void setWsaypointParam(byte speed, byte time, byte height) {
		funcPosi = 113;
		frameData = new byte[3];
		frameData[0] = speed;
		frameData[1] = time;
		frameData[2] = height;

	}

	public void setSpeed(boolean high) {
		funcPosi = 114;
		if (high) {
			funcData = 1;
		} else {
			funcData = 2;
		}
	}

	public void setWaypointParam(byte speed, byte time, byte height) {
		funcPosi = 112;

	}

	public void clearGpsFunc() {
		// 0x68 is 104, the same command group as takeoff and land, with data 0x24.
		funcPosi = 0x68;
		funcData = 0x24;
	}

	public void initPlane() {

	}

	public int length() {

		return PKG_LEN;
	}

	public void setCmd(byte cmd) {

		flag1 = cmd;

	}

	/**
	 * These overloads scale the raw value through AppUtils.changeXonSpeedB; the byte overloads
	 * below store it unchanged.
	 */
	public void setChannel1(int channel1, double speed) {

		this.channel1 = AppUtils.changeXonSpeedB(channel1, speed);
	}

	public void setChannel2(int channel2, double speed) {

		this.channel2 = AppUtils.changeXonSpeedB(channel2, speed);
	}

	public void setChannel3(int channel3, double speed) {

		this.channel3 = AppUtils.changeXonSpeedB(channel3, speed);
	}

	public void setChannel4(int channel4, double speed) {

		this.channel4 = AppUtils.changeXonSpeedB(channel4, speed);
	}

	public void setChannel1(byte channel1) {

		this.channel1 = channel1;
	}

	public void setChannel2(byte channel2) {

		this.channel2 = channel2;

	}

	public void setChannel3(byte channel3) {

		this.channel3 = channel3;
	}

	public void setChannel4(byte channel4) {

		this.channel4 = channel4;
	}

	public void clearFlag1() {
		byte[] fas = BufChangeHex.getBooleanArray(flag2);
		fas[0] = 0;
		fas[1] = 0;
		fas[2] = 0;
		fas[4] = 0;
		fas[5] = 0;
		fas[6] = 0;
		fas[7] = 0;
		flag1 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3],
				fas[4], fas[5], fas[6], fas[7]);
	}

	public void clearFlag2() {
		byte[] fas = BufChangeHex.getBooleanArray(flag2);
		fas[7] = 0;

		flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3],
				fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * Values 0, 1 and 2 set bits 5 and 4 of flag2 to 01, 10 and 11; any other value stores speed
	 * but leaves flag2's bits as they were.
	 */
	public void setSpeed(int value) {
		byte[] fas = BufChangeHex.getBooleanArray(flag2);
		this.speed = value;
		switch (value) {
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
		default:
			break;
		}
		flag2 = BufChangeHex.getByteFromBit(fas[0], fas[1], fas[2], fas[3],
				fas[4], fas[5], fas[6], fas[7]);
	}

	/**
	 * Offsets the channel by 40% of the trim's distance from 128, then narrows to a byte: trim 200
	 * gives 156.8, truncated to 156 and sent as 0x9c. Each trim overwrites its channel (trim1 to
	 * channel4, trim2 to channel1, trim4 to channel2).
	 */
	public void setTrim1(int trim1) {
		this.trim1 = trim1;
		this.channel4 = (byte) (128 + (trim1 - 128) * 0.4);

	}

	public void setTrim2(int trim2) {
		this.trim2 = trim2;
		this.channel1 = (byte) (128 + (trim2 - 128) * 0.4);

	}

	public void setTrim4(int trim4) {
		this.trim4 = trim4;
		this.channel2 = (byte) (128 + (trim4 - 128) * 0.4);

	}

	/**
	 * Reads indexes up to 29, so data must hold at least 30 bytes or an index exception is thrown.
	 */
	public void setPlaneData(byte[] data) {

		int rol = BufChangeHex.byteToInt(data[7], data[6]);
		int pit = BufChangeHex.byteToInt(data[9], data[8]);
		int yaw = BufChangeHex.byteToInt(data[11], data[10]);
		byte flightMode = data[12];
		// The mode byte is split into nibbles: 0x21 gives planeFlagBit0 = 1 and planeFlagBit1 = 2.
		mgpsInfo.planeFlagBit0 = flightMode & 0x0f;
		mgpsInfo.planeFlagBit1 = (flightMode >> 4) & 0x0f;
		int disGps = BufChangeHex.byteToInt(data[14], data[13]) / 10;
		mgpsInfo.speedGpsH = data[15] / 10d;
		mgpsInfo.heigthGps = BufChangeHex.convertTwoSignInt(data[16],data[17]) / 10d;
		mgpsInfo.speedGpsV = data[18] / 10d;
		mgpsInfo.planeGpsNum = data[19];
		// The toast is shown only when the status byte changes, and bit 0 picks which message is
		// shown.
		if (mgpsInfo.locationGpsBaseData != data[20]) {
			mgpsInfo.locationGpsBaseData = data[20];
			if ((mgpsInfo.locationGpsBaseData & 0x1) == 1) {
				ToastUtils.show("GPS已定位");
			} else {
				ToastUtils.show("GPS未定位");
			}
		}
		
		int latitude = (int) BufChangeHex.convertFoutUnsignLong(data[21],data[22],data[23],data[24]);
		int longitude = (int) BufChangeHex.convertFoutUnsignLong(data[25],data[26],data[27],data[28]);
		mgpsInfo.planeBatVal = data[29];
		// Fixed-point coordinates are scaled down by 10^7.
		mgpsInfo.latitudePlane = latitude/10000000d;
		mgpsInfo.longitudePlane = longitude/10000000d;
		// Integer division truncates to whole units: yaw 900 gives 360 - 90 = 270, yaw 65000 gives
		// 53. Roll and pitch above 1800 become negative: 65085 gives -45.
		if (yaw <= 1800) {
			mgpsInfo.yawGps = 360 - yaw / 10;
		} else {
			mgpsInfo.yawGps = (65535 - yaw) / 10;
		}
		if (rol <= 1800) {
			mgpsInfo.rollGps = rol / 10;
		} else {
			mgpsInfo.rollGps = -(65535 - rol) / 10;
		}
		if (pit <= 1800) {
			mgpsInfo.pitchGps = pit / 10;
		} else {
			mgpsInfo.pitchGps = -(65535 - pit) / 10;
		}
		mgpsInfo.distanceGps = disGps;

	}


	/**
	 * XORs length bytes starting at pos. With the key mixed in at every step it cancels in pairs,
	 * so it changes the result only when length is odd, as in the rocker frame's seven bytes.
	 */
	private byte getChecksum(byte[] buf, int pos, int length) {
		byte sum = 0x00;

		if (buf[3] == 100) {
			for (int i = 0; i < length; i++) {
				sum = (byte) (((buf[i + pos]) & 0xFF) ^ sum);
			}
		} else {
			if (!verify) {
				for (int i = 0; i < length; i++) {
					sum = (byte) (((buf[i + pos]) & 0xFF) ^ sum);
				}
			} else {
				for (int i = 0; i < length; i++) {
					sum = (byte) (((buf[i + pos]) & 0xFF)
							^ sum
							^ (rxID0 + rxID1 - rxID2 - rxID3));

				}
			}

		}
		return sum;
	}

}
