package com.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UDPClientGPSTest {
    private byte[] received;

    /**
     * UDPClientGPS binds 0.0.0.0:3456 (SO_REUSEADDR) and sends to port 3456 of the host. The peer
     * binds the more specific 127.0.0.1:3456, so the kernel hands it the client's datagrams; the
     * peer answers to 127.0.0.2:3456, which only the client's wildcard socket matches.
     */
    @Test
    public void sendsRockerFramesToTheBoardAndHandsItsFramesToTheListener() throws Exception {
        DatagramSocket peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 3456));
        peer.setSoTimeout(3000);
        UDPClientGPS client = UDPClientGPS.getInstance();
        try {
            client.registerGpsUdpListener(new IGpsListener() {
                @Override
                public void onGpsResult(byte[] buf) {
                    received = buf;
                }

                @Override
                public void onError(int code, String msg) {
                }
            });
            byte[] rocker = {0x66, (byte) 0x80, (byte) 0x80, 0x10, (byte) 0x99};
            client.setRockerData(rocker);
            client.startGpsUdp(20, "127.0.0.1");

            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            peer.receive(packet);
            assertArrayEquals(rocker, Arrays.copyOf(packet.getData(), packet.getLength()));

            byte[] key = {0x5A, 0, 0, 0, 1};
            peer.send(new DatagramPacket(key, key.length, InetAddress.getByName("127.0.0.2"), 3456));
            long end = System.currentTimeMillis() + 3000;
            while (received == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(received);
            assertEquals(0x5A, received[0]);
            assertEquals(1, received[4]);
        } finally {
            client.closeGpsUdp();
            peer.close();
        }
    }
}
