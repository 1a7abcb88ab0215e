/*
 * Keeps one UDP socket bound to local port 3456, with broadcast and address reuse on, and runs a
 * sender thread and a receiver thread over it. The sender sends one buffer each cycle, then sleeps
 * for the interval. Normally the buffer is a copy of the head, rocker or yun buffer; in update
 * mode it is the update buffer, sent once per setOne(true). Every packet goes to the resolved
 * target address on the same port, and setters on other threads swap these buffers and flags
 * between sends. The receiver reads datagrams into 256-byte buffers, checks two frame layouts and
 * posts each buffer to registered listeners on the main looper; errors reach listeners the same
 * way. The socket must exist before the threads are built, since each thread captures the socket
 * reference in its constructor; closeGpsUdp tears everything down and clears the singleton.
 */
package com.task;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;

import com.fh.util.BufChangeHex;
import com.fh.util.Dbug;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

public class UDPClientGPS {
    private static final String TAG = UDPClientGPS.class.getSimpleName();
    public static final int ERROR_UDP_UNINIT = 0x01;
    public static final int ERROR_NETWORK_EXCEPTION = 0x02;
    public static final int ERROR_DATA_EXCEPTION = 0x03;
    /**
     * Created lazily by getInstance and set back to null by closeGpsUdp, so the next getInstance
     * after a close builds a fresh instance with default buffers.
     */
    private static UDPClientGPS udpClientGPS;
    private static final String DEBUG_PACKET_FLAG = "MSSDP_NOTIFY ";
    private static final String DEBUG_SEND_FLAG = "UX_DATA";
    private static final String DEBUG_START_FLAG = "UX_SEND_LEN";
    private static final String DEBUG_RESULT_FLAG = "UX_REPORT";
    private static final int DEBUG_PORT = 3456;
    /**
     * Incremented once for every packet either create method builds; being static, it keeps
     * counting across instances.
     */
    private static int mSeq;
    private String mDeviceIP;
    /**
     * Written only by notifyGpsStart.
     */
    private String mBroadCastIP;
    /**
     * Serves both as the local port the socket binds to and as the destination port of every
     * packet sent.
     */
    private int mPort;
    /**
     * Each thread keeps its own copy of this reference, so nulling or replacing this field does
     * not change the socket a running thread uses.
     */
    private DatagramSocket mSocket;
    private Handler mHandler;
    private SendThread mSendThread;
    private ReceiveThread mReceiveThread;
    private HashSet<IGpsListener> iGpsListeners;
    /**
     * The sender copies this buffer into a new array for every packet, so a setter can swap in a
     * new array between sends. An array of length 1 makes createPacket return no packet.
     */
    private byte[] headBuf;
    private byte[] updateBuf;
    private byte[] yunBuf;
    private byte[] rockerBuf;
    /**
     * While set, the non-head slots alternate between the rocker and yun buffers, and isTwice
     * records which of the two went out last.
     */
    private boolean isYunR = false;
    /**
     * While set, every packet carries the head buffer, whatever sinceHead holds.
     */
    private boolean still;
    private boolean isTwice = false;
    /**
     * Switches the sender to update mode, where one update packet goes out each time oneProcess is
     * raised.
     */
    private boolean onUpdate = false;
    /**
     * One-shot trigger: the sender clears it right after it picks it up, so each setOne(true)
     * yields one update packet.
     */
    private boolean oneProcess = false;
    private boolean oneSend;
    private boolean sendHeadBuf = true;
    /**
     * While set, the sender polls every 500 ms instead of sending; startSendThread clears it.
     */
    private boolean onPause = false;

    /**
     * Starts with an 8-byte head buffer and a 10-byte rocker buffer; updateBuf stays null until
     * setUpdateData or setUpdate fills it. The handler is bound to the main looper, so every
     * listener callback runs on the UI thread.
     */
    private UDPClientGPS() {
        mPort = DEBUG_PORT;
        mDeviceIP = "192.168.80.1";
        mHandler = new Handler(Looper.getMainLooper());
        headBuf = packageGpsMessage();
        rockerBuf = packageRocker();
    }

    /**
     * Not synchronized, so the first call is expected to come from a single thread.
     */
    public static UDPClientGPS getInstance() {
        if (udpClientGPS == null) {
            udpClientGPS = new UDPClientGPS();
        }
        return udpClientGPS;
    }

    /**
     * The socket is created before either thread so both capture it. If creation fails, the
     * receiver reports ERROR_UDP_UNINIT and exits. The data length of 1 only has to pass the
     * dataLen > 0 check in the create methods.
     */
    public void startGpsUdp(int interval) {
        createUDPClient();
        startSendThread(mDeviceIP, 1, interval);
        startRecvThread();
    }

    /**
     * If a send thread is still alive it is kept as is, and this ip is ignored; only a newly built
     * thread resolves the new address.
     */
    public void startGpsUdp(int interval, String ip) {
        createUDPClient();
        startSendThread(ip, 1, interval);
        startRecvThread();
    }

    /**
     * Keeps the listeners and the singleton, so startGpsUdp can be called again on the same
     * instance. Closing the socket first makes a blocked receive throw SocketException. The
     * receiver then sleeps 500 ms and finds its flag already cleared.
     */
    public void disconnectGpsUdp() {
        closeUDPClient();
        if (mSendThread != null) {
            mSendThread.stopThread();
            mSendThread = null;
        }
        if (mReceiveThread != null) {
            mReceiveThread.stopThread();
            mReceiveThread = null;
        }
    }

    /**
     * Full teardown: threads are flagged to stop, the socket is closed and listeners are dropped.
     * The singleton is then released, so later calls must go through getInstance again.
     */
    public void closeGpsUdp() {
        stopSendThread();
        stopRecvThread();
        closeUDPClient();
        if (iGpsListeners != null) {
            iGpsListeners.clear();
            iGpsListeners = null;
        }
        udpClientGPS = null;
    }

    /**
     * Returns false for null or for a listener already in the set, as judged by HashSet equality,
     * so registering twice does not double its callbacks.
     */
    public boolean registerGpsUdpListener(IGpsListener listener) {
        if (iGpsListeners == null) {
            iGpsListeners = new HashSet<>();
        }
        if (listener != null && iGpsListeners.add(listener)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false when the listener is null, when no set exists yet, or when the listener was
     * not registered.
     */
    public boolean unregisterGpsUdpListener(IGpsListener listener) {
        if (listener != null && iGpsListeners != null && iGpsListeners.remove(listener)) {
            return true;
        } else {
            return false;
        }
    }

    public void releaseListener() {
        if (iGpsListeners != null) {
            iGpsListeners.clear();
            iGpsListeners = null;
        }
    }

    /**
     * The socket is built unbound so that setReuseAddress takes effect before bind. It binds to
     * the wildcard address on mPort. A bind failure leaves mSocket null, and the next call tries
     * again; a live socket makes this a no-op.
     */
    private void createUDPClient() {
        if (mSocket == null) {
            try {
                Dbug.i("123456", "createUDPClient");
                mSocket = new DatagramSocket(null);
                mSocket.setBroadcast(true);
                mSocket.setReuseAddress(true);
                InetSocketAddress socketAddress = new InetSocketAddress(mPort);
                mSocket.bind(socketAddress);
            } catch (IOException e) {
                e.printStackTrace();
                mSocket = null;
            }
        }
    }

    private void closeUDPClient() {
        if (mSocket != null) {
            // Closed before disconnect: a receive blocked in ReceiveThread holds the socket until
            // close wakes it, so disconnect first would wait for it.
            if (!mSocket.isClosed()) {
                mSocket.close();
                mSocket.disconnect();
            }
            // Nulling the field lets the next createUDPClient build a fresh socket, since a closed
            // socket cannot be rebound.
            mSocket = null;
        }
    }

    /**
     * A new thread starts when none exists or when the old one's flag is already false, even if
     * that old thread is still finishing its last 500 ms sleep.
     */
    private void startRecvThread() {
        if (mReceiveThread == null || !mReceiveThread.isThreadAlive) {
            mReceiveThread = new ReceiveThread(mSocket);
            mReceiveThread.start();
        }
    }

    private void stopRecvThread() {
        if (mReceiveThread != null) {
            if (mReceiveThread.isThreadAlive) {
                mReceiveThread.stopThread();
            }
            mReceiveThread = null;
        }
    }

    /**
     * Records the target as mBroadCastIP and starts or resumes the sender with the given data
     * length.
     */
    private void notifyGpsStart(String ip, int len, int interval) {
        mBroadCastIP = ip;
        startSendThread(mBroadCastIP, len, interval);
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (iGpsListeners != null) {
                        HashSet<IGpsListener> temp = (HashSet<IGpsListener>) iGpsListeners.clone();
                        for (IGpsListener listener : temp) {
                        }
                    }
                }
            });
        }
    }

    /**
     * The buffer is passed by reference. This works because the receiver allocates a new 256-byte
     * array for every datagram, so each listener call holds an array that later receives do not
     * overwrite.
     */
    public void notifyGpsResult(final byte[] buf) {

        if (mHandler != null) {

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (iGpsListeners != null) {
                        // Iterating over a clone lets a listener register or unregister from
                        // inside its callback without a ConcurrentModificationException on the
                        // live set.
                        HashSet<IGpsListener> temp = (HashSet<IGpsListener>) iGpsListeners.clone();
                        for (IGpsListener listener : temp) {
                            listener.onGpsResult(buf);
                        }
                    }
                }
            });

        }
    }

    /**
     * Runs on the main looper like notifyGpsResult, so errors raised on either worker thread reach
     * listeners on the UI thread.
     */
    private void notifyGpsErrorEvent(final int code, final String msg) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (iGpsListeners != null) {
                        HashSet<IGpsListener> temp = (HashSet<IGpsListener>) iGpsListeners.clone();
                        for (IGpsListener listener : temp) {
                            listener.onError(code, msg);
                        }
                    }
                }
            });
        }
    }

    /**
     * Turning this off stops sinceHead from growing.
     */
    public void setSendHeadBuf(boolean sendHeadBuf) {
        this.sendHeadBuf = sendHeadBuf;
    }

    public void setOneSend(boolean oneSend) {
        this.oneSend = oneSend;
    }

    /**
     * resume() runs even when a live thread is reused, so a start call always lifts a pause, but
     * that thread keeps its original target and interval.
     */
    private void startSendThread(String ip, int dataLen, int interval) {
        if (mSendThread == null || !mSendThread.isThreadAlive) {
            mSendThread = new SendThread(mSocket, ip, dataLen, interval);
            mSendThread.start();
        }
        resume();
    }

    private void stopSendThread() {
        if (mSendThread != null) {
            if (mSendThread.isThreadAlive) {
                mSendThread.stopThread();
            }
            mSendThread = null;
        }
    }

    /**
     * Replaces the head buffer immediately; the sender picks it up at the next head slot.
     */
    public void setData(byte[] buf) {
        headBuf = buf;
    }

    public void setUpdateData(byte[] buf) {
        updateBuf = buf;
    }

    /**
     * new Handler() binds to the calling thread's looper, so this overload must be called from a
     * thread that has a Looper, or the Handler constructor throws.
     */
    public void setData(final byte[] buf, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                headBuf = buf;
            }
        }, delay);
    }

    /**
     * Returns the non-head slots to rocker only; isTwice keeps its last value, so a later
     * setYunData resumes the alternation from there.
     */
    public void cancel() {
        isYunR = false;
    }

    public void setYunData(byte[] buf) {
        yunBuf = buf;
        isYunR = true;
    }

    /**
     * A length-1 array here suppresses the rocker slots, because createPacket then returns no
     * packet.
     */
    public void setRockerData(byte[] buf) {
        rockerBuf = buf;
    }

    public void setStill(boolean isStill) {
        still = isStill;
    }

    public void pause() {
        onPause = true;
    }

    public void resume() {
        onPause = false;
    }

    /**
     * Both branches reset the head and update buffers to 8 bytes and the rocker buffer to 10
     * bytes. Any data set earlier is discarded, so call this before setUpdateData and the other
     * setters, not after.
     */
    public void setUpdate(boolean up) {
        onUpdate = up;
        if (!onUpdate){
            headBuf = packageGpsMessage();
            updateBuf = packageGpsMessage();
            rockerBuf = packageRocker();
        }else{
            headBuf = packageGpsMessage();
            updateBuf = packageGpsMessage();
            rockerBuf = packageRocker();
        }
    }

    public void setOne(boolean one){
        oneProcess = one;
    }

    /**
     * Owns the send loop. It reads the outer instance's buffers and flags on every cycle, so
     * changes made by setters take effect on the next packet.
     */
    private class SendThread extends Thread {
        private DatagramSocket mSocket;
        private InetAddress mInetAddress;
        private volatile boolean isThreadAlive = false;
        private int dataLen;
        private int interval = 40;

        /**
         * The host name is resolved here, on the caller's thread. A failed lookup leaves
         * mInetAddress null, and then both create methods return null and nothing is sent.
         */
        SendThread(DatagramSocket socket, String ip, int dataLen, int interval) {
            mSocket = socket;
            this.dataLen = dataLen;
            this.interval = interval;
            try {
                mInetAddress = InetAddress.getByName(ip);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                mInetAddress = null;
            }
        }

        /**
         * The flag is set before super.start() so that run does not see false and exit at once.
         */
        @Override
        public synchronized void start() {
            isThreadAlive = true;
            super.start();
        }

        /**
         * Only clears the flag; the thread leaves after its current send and sleep, which can take
         * up to one interval or 500 ms.
         */
        public synchronized void stopThread() {
            isThreadAlive = false;
        }

        public boolean getAlive() {
            return isThreadAlive;
        }

        /**
         * Each cycle checks the pause first, then the update gating, then builds a packet, sends
         * it and sleeps for the interval. With interval 40, that is at most about 25 packets a
         * second.
         */
        @Override
        public void run() {
            DatagramPacket datagramPacket;
            while (isThreadAlive) {

                if (onPause) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }


                // In update mode without a trigger, the thread polls every 200 ms. Once oneProcess
                // is set, it clears the flag and sends exactly one update packet.
                if (onUpdate) {
                    if (!oneProcess) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        oneProcess = false;
                    }
                    datagramPacket = createUpdatePacket();
                } else {
                    datagramPacket = createPacket();
                }
                // The interval sleep happens only when a packet was built and a socket exists.
                if (datagramPacket != null) {
                    if (mSocket != null) {
                        try {
                            mSocket.send(datagramPacket);
                            Dbug.i(TAG,"发送 mSocket.send..."+BufChangeHex.toHex(datagramPacket.getData()));
                        } catch (Exception e) {
                            // A failed send is reported and the loop still sleeps the interval
                            // before it goes round again.
                            notifyGpsErrorEvent(ERROR_NETWORK_EXCEPTION, e.getMessage());
                        }
                        try {
                            Thread.sleep(interval);
                        } catch (Exception e) {
                            continue;
                        }
                    }
                }

            }
        }

        /**
         * Belongs to each thread, so a newly started SendThread begins the head rotation from
         * zero.
         */
        int sinceHead = 0;

        // Sends rocker data (alternating with yun data while set); head data once the counter passes 3 or while still.
        private DatagramPacket createPacket() {
            DatagramPacket packet = null;
            if (dataLen > 0 && mInetAddress != null) {
                mSeq = mSeq + 1;
                byte[] data1;
                // With sendHeadBuf on, sinceHead counts non-head packets and the head buffer goes
                // out once sinceHead passes 3: rocker, rocker, rocker, rocker, head, then repeat.
                // With sendHeadBuf off, sinceHead never grows, so head data goes out only while
                // still is set.
                if (sinceHead > 3 || still) {
                    sinceHead = 0;
                    // Each packet gets its own array, so later changes to the shared buffer's
                    // contents do not alter a packet already built.
                    data1 = new byte[headBuf.length];
                    try {
                        System.arraycopy(headBuf, 0, data1, 0, headBuf.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (sendHeadBuf) {
                        sinceHead++;
                    }
                    // Trace with yun on, sendHeadBuf on and isTwice false: rocker, yun, rocker,
                    // yun, then head once sinceHead reaches 4. The head slot leaves isTwice alone,
                    // so the pattern repeats as r, y, r, y, H.
                    if (isYunR) {
                        if (isTwice) {
                            isTwice = false;
                            data1 = new byte[yunBuf.length];
                            try {
                                System.arraycopy(yunBuf, 0, data1, 0, yunBuf.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            isTwice = true;
                            data1 = new byte[rockerBuf.length];
                            try {
                                System.arraycopy(rockerBuf, 0, data1, 0, rockerBuf.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        data1 = new byte[rockerBuf.length];
                        try {
                            System.arraycopy(rockerBuf, 0, data1, 0, rockerBuf.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // A 1-byte buffer produces no packet, so the cycle sends nothing and skips the
                // interval sleep.
                if (data1.length == 1) {
                    packet = null;
                } else {
                    packet = new DatagramPacket(data1, data1.length, mInetAddress, mPort);
                }
            }
            return packet;
        }

        /**
         * updateBuf must be set, by setUpdateData or setUpdate, before update mode sends, because
         * its length is read here without a null check.
         */
        private DatagramPacket createUpdatePacket() {
            DatagramPacket packet = null;
            if (dataLen > 0 && mInetAddress != null) {
                mSeq = mSeq + 1;
                byte[] data = new byte[updateBuf.length];
                System.arraycopy(updateBuf, 0, data, 0, updateBuf.length);
                Dbug.i(TAG,"GPSData11:"+BufChangeHex.toHex(data));
                packet = new DatagramPacket(data, data.length, mInetAddress, mPort);
            }
            return packet;
        }


    }

    /**
     * Owns the receive loop. It reads one datagram per iteration and hands the whole buffer to
     * notifyGpsResult.
     */
    private class ReceiveThread extends Thread {
        private DatagramSocket mSocket;
        private volatile boolean isThreadAlive = false;

        ReceiveThread(DatagramSocket socket) {
            mSocket = socket;
        }

        public boolean isReceiveConnected() {
            return mSocket.isConnected();
        }

        @Override
        public synchronized void start() {
            isThreadAlive = true;
            super.start();
        }

        /**
         * Only clears the flag; a blocked receive returns only when a datagram arrives or the
         * socket is closed.
         */
        private synchronized void stopThread() {
            isThreadAlive = false;
        }

        public boolean getAlive() {
            return isThreadAlive;
        }

        @Override
        public void run() {
            while (isThreadAlive) {
                if (mSocket != null) {
                    Dbug.i(TAG, "ReceiveThread ");
                    try {
                        // A new buffer is allocated for each datagram, because the array goes to
                        // listeners asynchronously on the main thread.
                        byte[] mBuffer = new byte[256];
                        DatagramPacket mRcvDatagramPacket = new DatagramPacket(mBuffer, mBuffer.length);
                        try {
                            mSocket.receive(mRcvDatagramPacket);
                        } catch (SocketException e) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }
                            continue;
                        }
                        if (mRcvDatagramPacket.getAddress() != null) {
                            // getData() returns the whole 256-byte array whatever the datagram's
                            // size, so its length is always 256 and bytes past the received data
                            // stay zero.
                            if (mRcvDatagramPacket.getData() != null && mRcvDatagramPacket.getData().length > 0) {
                                byte receiveData[] = mRcvDatagramPacket.getData();
                                Dbug.i(TAG,"mSocket.receive..."+BufChangeHex.toHex(mBuffer));
                                // For this frame type, the length comes from bytes 5 and 4, passed
                                // in that order to BufChangeHex.bytesToInt. The XOR checksum
                                // covers bytes 3 through length+5 and is compared with byte
                                // length+6; for a length of 2, bytes 3 to 7 are checked against
                                // byte 8.
                                if (receiveData[0] == 0x46 && receiveData[1] == 0x48) {
                                    byte checkByte[] = new byte[1];
                                    checkByte[0] = 0;
                                    byte[] lengthBuf = new byte[2];
                                    lengthBuf[0] = receiveData[5];
                                    lengthBuf[1] = receiveData[4];
                                    int length = BufChangeHex.bytesToInt(lengthBuf);
                                    // getData() is the whole 256-byte buffer, so this bound allows
                                    // a length of up to 249. A frame with an out-of-range length is
                                    // dropped and the thread goes on receiving.
                                    if (length >= 0 && length + 6 < receiveData.length) {
                                        for (int i = 0; i < length + 3; i++) {
                                            checkByte[0] ^= receiveData[3 + i] & 0xff;
                                        }
                                        if (checkByte[0] == receiveData[length + 6]) {
                                            //校验正确
                                        } else {
                                            //校验错误
                                        }
                                        notifyGpsResult(receiveData);
                                    } else {
                                        continue;
                                    }
                                } else if (receiveData[0] == (byte) 0x99) {
                                    notifyGpsResult(receiveData);
                                    int length = BufChangeHex.byteToInt(receiveData[3], receiveData[2]);
                                    byte checkByte = 0;
                                    for (int i = 4; i < length + 4; i++) {
                                        if (i < receiveData.length) {
                                            checkByte += receiveData[i];
                                        }
                                    }
                                    if (length >= 0 && length + 4 < receiveData.length) {
                                        if (checkByte == receiveData[length + 4]) {
                                            //校验正确
                                        } else {
                                            //校验错误
                                        }
                                    }
                                } else {
                                    // Frames of any other type go to listeners without any check.
                                    notifyGpsResult(receiveData);
                                }

                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyGpsErrorEvent(ERROR_NETWORK_EXCEPTION, e.getMessage());
                    }
                } else {
                    // A thread built with no socket reports once and leaves the loop instead of
                    // spinning.
                    notifyGpsErrorEvent(ERROR_UDP_UNINIT, code2Msg(ERROR_UDP_UNINIT));
                    break;
                }
            }
            // Clearing the flag on exit lets startRecvThread build a replacement thread.
            isThreadAlive = false;
        }

        /**
         * Returns 0 for null, empty or non-numeric input instead of throwing.
         */
        private int string2Int(String value) {
            int ret = 0;
            try {
                if (value != null && value.length() > 0) {
                    ret = Integer.valueOf(value);
                } else {
                    ret = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = 0;
            }
            return ret;
        }
    }

    /**
     * Unknown codes map to an empty string.
     */
    private String code2Msg(int code) {
        String msg = "";
        switch (code) {
            case ERROR_UDP_UNINIT:
                msg = "udp socket init failed.";
                break;
            case ERROR_NETWORK_EXCEPTION:
                msg = "network error.";
                break;
            case ERROR_DATA_EXCEPTION:
                msg = "receive data is error.";
                break;

            default:
                break;
        }
        return msg;
    }

    /**
     * Static baselines shared by all callers of getNetSpeed. They start at zero, so the first call
     * divides by the full epoch time in milliseconds and yields a value near zero.
     */
    private static long lastTotalRxBytes = 0;
    private static long lastTimeStamp = 0;

    /**
     * Returns 0 when per-uid stats are unsupported. Otherwise it returns the device-wide received
     * bytes minus the mobile ones, which is all non-mobile traffic on the device rather than this
     * app's own.
     */
    private static long getTotalRxBytes(Context mContext) {
        return TrafficStats.getUidRxBytes(mContext.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ? 0 : Math.abs(TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes());
    }

    /**
     * The speed is the byte difference scaled by 1000 over the elapsed milliseconds. For example,
     * 50,000 bytes over 500 ms gives 100,000 bytes per second, which is then formatted as a file
     * size with "/s" appended.
     */
    public static String getNetSpeed(Context context) {
        long nowTotalRxBytes = getTotalRxBytes(context);
        long nowTimeStamp = System.currentTimeMillis();
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        return Formatter.formatFileSize(context,speed) + "/s";
    }


    private byte[] packageGpsMessage() {
        byte[] buf = new byte[8];
        return buf;
    }

    private byte[] packageRocker() {
        byte[] buf = new byte[10];

        return buf;
    }

    /**
     * Reflects only the thread flags: true while either thread's flag is set, whatever the
     * socket's state.
     */
    public boolean isConnected() {
        return (mSendThread != null && mSendThread.getAlive()) || (mReceiveThread != null && mReceiveThread.getAlive());
    }
}
