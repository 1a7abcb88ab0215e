// Stand-in for the stream SDK's live-stream player: receives the device's frames as UDP datagrams
// on a local port, each a 16-byte big-endian header then the payload (same frame format as the
// HD RealtimeStream):
//   type(1) channel(1) reserved(2) sequence(4) timestamp-ms(4) length(4) | payload(length)
// type 1 = audio, 3 = photo, other types = video (2/4/5 front on channel 1, 6/7 rear on channel 2).
// Frames are queued (bounded by setQueueMax) and handed to the OnRTStreamListener on a delivery
// thread. A channel counts as playing while its frames arrived within the last 2 s.
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRTStreamListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AVPlayer {
    private static final long PLAYING_WINDOW_MS = 2000;
    private DatagramSocket socket;
    private volatile OnRTStreamListener listener;
    private LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<>(30);
    private volatile long lastFront, lastRear;
    private volatile boolean running;

    /** port: local UDP port; rearPort: unused when -1; ip: local address to bind ("" = any). */
    public boolean createSocket(int port, int rearPort, String ip, int mode) {
        try {
            DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.bind(ip == null || ip.isEmpty() ? new InetSocketAddress(port)
                    : new InetSocketAddress(InetAddress.getByName(ip), port));
            socket = s;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public void setQueueMax(int audioMax, int videoMax, int photoMax) {
        queue = new LinkedBlockingQueue<>(Math.max(1, videoMax));
    }

    public void startListening() throws AVPlayerException {
        if (socket == null) throw new AVPlayerException("socket not created");
        if (running) return;
        running = true;
        final DatagramSocket s = socket;
        final LinkedBlockingQueue<Object[]> q = queue;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[65536];
                while (running) {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    try {
                        s.receive(p);
                    } catch (IOException e) {
                        running = false;
                        break;
                    }
                    if (p.getLength() < 16) continue;
                    ByteBuffer b = ByteBuffer.wrap(p.getData(), 0, p.getLength());
                    int type = b.get() & 0xff, channel = b.get() & 0xff;
                    b.position(12);
                    byte[] data = new byte[Math.max(0, Math.min(b.getInt(), p.getLength() - 16))];
                    b.get(data);
                    if (type != 1 && type != 3) {
                        if (channel == 2) lastRear = System.currentTimeMillis();
                        else lastFront = System.currentTimeMillis();
                    }
                    q.offer(new Object[]{type, channel, data});
                }
            }
        }, "avplayer-recv").start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    Object[] f;
                    try {
                        f = q.poll(200, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        break;
                    }
                    OnRTStreamListener l = listener;
                    if (f == null || l == null) continue;
                    int type = (Integer) f[0];
                    byte[] data = (byte[]) f[2];
                    if (type == 1) l.onAudio(data);
                    else if (type == 3) l.onPhoto(data);
                    else l.onVideo(data, type, (Integer) f[1]);
                }
            }
        }, "avplayer-deliver").start();
    }

    public void clearCache() throws AVPlayerException {
        if (socket == null) throw new AVPlayerException("socket not created");
        queue.clear();
    }

    public void setOnRTStreamListener(OnRTStreamListener listener) {
        this.listener = listener;
    }

    public boolean isFrontStreamPlaying() {
        return System.currentTimeMillis() - lastFront < PLAYING_WINDOW_MS;
    }

    public boolean isRearStreamPlaying() {
        return System.currentTimeMillis() - lastRear < PLAYING_WINDOW_MS;
    }
}
