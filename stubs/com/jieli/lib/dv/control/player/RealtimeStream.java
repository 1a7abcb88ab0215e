// Stand-in for the HD device SDK's live-stream receiver. Frames come from the device over UDP
// (net mode 0: datagrams to a local port, only from the device address) or TCP (net mode 1: the
// device connects to a local port and pushes frames). Each frame, one per datagram or back to back
// on the TCP stream, is a 16-byte big-endian header then the payload:
//   type(1) channel(1) reserved(2) sequence(4) timestamp-ms(4) length(4) | payload(length)
// type 1 = audio, any other type = video (JPEG or H.264 as the device sends it). Listeners are
// called on the receiving thread. While receiving, the video payloads are also served back to back
// to local players: every frame on 127.0.0.1:6789 and on 6880 (the app's second, VR view).
// A stream made again after its receiver ended keeps its players; a stream that was never closed
// gives its player ports up to the newest one.
package com.jieli.lib.dv.control.player;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealtimeStream {
    public static final int HEADER_SIZE = 16;
    public static final int STATE_START = 1;
    public static final int STATE_STOP = 5;
    public static final int PLAYER_PORT = 6789, SECOND_PLAYER_PORT = 6880;

    private final int netMode;
    private final CopyOnWriteArrayList<OnRealTimeListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean receiving;
    private volatile Thread thread;
    private volatile java.io.Closeable socket;
    private int soTimeout;
    private boolean deviceTimestamp = true;
    private int[] videoPorts, audioPorts;
    private int width, height, frameRate, sampleRate;
    private volatile PlayerRelay player, secondPlayer;

    public RealtimeStream(int netMode) {
        this.netMode = netMode;
    }

    public void registerStreamListener(OnRealTimeListener l) {
        if (l != null && !listeners.contains(l)) listeners.add(l);
    }

    public void unregisterStreamListener(OnRealTimeListener l) {
        listeners.remove(l);
    }

    public void create(int port) {
        create(port, null);
    }

    public synchronized void create(final int port, final String address) {
        if (receiving) return;
        receiving = true;
        if (player == null) player = PlayerRelay.open(PLAYER_PORT);
        if (secondPlayer == null) secondPlayer = PlayerRelay.open(SECOND_PLAYER_PORT);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (netMode == 0) receiveUdp(port, address);
                    else receiveTcp(port);
                } catch (IOException e) {
                    if (receiving) error(0, e.getMessage());
                } finally {
                    receiving = false;
                    for (OnRealTimeListener l : listeners) l.onStateChanged(STATE_STOP);
                }
            }
        }, "rts-" + port);
        thread.start();
    }

    private void receiveUdp(int port, String address) throws IOException {
        DatagramSocket ds = new DatagramSocket(null);
        ds.setReuseAddress(true);
        ds.bind(new InetSocketAddress(port));
        socket = ds;
        InetAddress device = address == null || address.isEmpty() ? null : InetAddress.getByName(address);
        if (soTimeout > 0) ds.setSoTimeout(soTimeout);
        started();
        byte[] buf = new byte[65536];
        while (receiving) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                ds.receive(p);
            } catch (SocketTimeoutException e) {
                error(1, "receive timeout");
                continue;
            }
            if (device != null && !device.equals(p.getAddress())) continue;
            if (p.getLength() < HEADER_SIZE) continue;
            ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
            int type = b.get() & 0xff, channel = b.get() & 0xff;
            b.getShort();
            long seq = b.getInt() & 0xffffffffL, ts = b.getInt() & 0xffffffffL;
            int len = Math.min(b.getInt(), p.getLength() - HEADER_SIZE);
            byte[] data = new byte[Math.max(len, 0)];
            b.get(data);
            deliver(type, channel, data, seq, ts);
        }
    }

    private void receiveTcp(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(port));
        socket = server;
        started();
        try (Socket s = server.accept()) {
            socket = s;
            server.close();
            if (soTimeout > 0) s.setSoTimeout(soTimeout);
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (receiving) {
                int type, channel;
                try {
                    type = in.readUnsignedByte();
                } catch (SocketTimeoutException e) {
                    error(1, "receive timeout");
                    continue;
                }
                channel = in.readUnsignedByte();
                in.readShort();
                long seq = in.readInt() & 0xffffffffL, ts = in.readInt() & 0xffffffffL;
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                deliver(type, channel, data, seq, ts);
            }
        }
    }

    private void started() {
        for (OnRealTimeListener l : listeners) l.onStateChanged(STATE_START);
    }

    private void deliver(int type, int channel, byte[] data, long seq, long ts) {
        if (!deviceTimestamp) ts = System.currentTimeMillis();
        if (type != 1) {
            PlayerRelay first = player, second = secondPlayer;
            if (first != null) first.send(data);
            if (second != null) second.send(data);
        }
        for (OnRealTimeListener l : listeners) {
            if (type == 1) l.onAudio(type, channel, data, seq, ts);
            else l.onVideo(type, channel, data, seq, ts);
        }
    }

    private void error(int code, String msg) {
        for (OnRealTimeListener l : listeners) l.onError(code, msg);
    }

    public boolean isReceiving() {
        return receiving;
    }

    public void setSoTimeout(int ms) { soTimeout = ms; }
    public void useDeviceTimestamp(boolean use) { deviceTimestamp = use; }
    public void configure(int[] videoPorts, int[] audioPorts) { this.videoPorts = videoPorts; this.audioPorts = audioPorts; }
    public void setResolution(int w, int h) { width = w; height = h; }
    public void setFrameRate(int fps) { frameRate = fps; }
    public void setSampleRate(int rate) { sampleRate = rate; }

    public synchronized void close() {
        receiving = false;
        for (PlayerRelay r : new PlayerRelay[]{player, secondPlayer}) {
            if (r != null) r.close();
        }
        player = secondPlayer = null;
        java.io.Closeable s = socket;
        socket = null;
        if (s != null) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    public void release() {
        close();
        listeners.clear();
    }

    /** A local port a player connects to and reads the video payloads from. */
    private static final class PlayerRelay implements Runnable {
        private static final java.util.Map<Integer, PlayerRelay> OPEN = new java.util.concurrent.ConcurrentHashMap<>();
        private final ServerSocket server;
        private final CopyOnWriteArrayList<OutputStream> players = new CopyOnWriteArrayList<>();

        private PlayerRelay(ServerSocket server) {
            this.server = server;
        }

        static PlayerRelay open(int port) {
            PlayerRelay stale = OPEN.remove(port);
            if (stale != null) stale.close();
            try {
                ServerSocket server = new ServerSocket();
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                PlayerRelay relay = new PlayerRelay(server);
                OPEN.put(port, relay);
                new Thread(relay, "rts-player-" + port).start();
                return relay;
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        public void run() {
            try {
                while (true) players.add(server.accept().getOutputStream());
            } catch (IOException ignored) {
            }
        }

        void send(byte[] data) {
            for (OutputStream out : players) {
                try {
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    players.remove(out);
                }
            }
        }

        void close() {
            OPEN.remove(server.getLocalPort(), this);
            try {
                server.close();
            } catch (IOException ignored) {
            }
            for (OutputStream out : players) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
