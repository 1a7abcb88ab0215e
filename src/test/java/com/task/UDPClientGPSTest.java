/*
 * Runs UDPClientGPS against a real loopback UDP peer. The first test checks three things: rocker
 * bytes go out, a bad board frame is skipped while a good one reaches the listener, and the client
 * can start again after closing. The second test checks that a send which always fails is reported
 * as errors, but not on every attempt. Listener results are read only after idling Robolectric's
 * main looper.
 */
package com.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
        // The socket is created unbound so SO_REUSEADDR can be set before bind; set after binding,
        // it would not apply to this bind.
        DatagramSocket peer = new DatagramSocket(null);
        peer.setReuseAddress(true);
        peer.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 3456));
        // A 3-second timeout makes receive throw instead of hanging the test when no datagram
        // arrives.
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
            assertFalse(client.isConnected());
            client.startGpsUdp(20, "127.0.0.1");

            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            peer.receive(packet);
            // Only the first getLength bytes of the 64-byte buffer hold the datagram.
            assertArrayEquals(rocker, Arrays.copyOf(packet.getData(), packet.getLength()));

            // a board frame whose length field (256) is out of range is dropped, not the link
            byte[] bad = {0x46, 0x48, 0, 0, 0, 1};
            peer.send(new DatagramPacket(bad, bad.length, InetAddress.getByName("127.0.0.2"), 3456));
            byte[] key = {0x5A, 0, 0, 0, 1};
            peer.send(new DatagramPacket(key, key.length, InetAddress.getByName("127.0.0.2"), 3456));
            // The listener result arrives only once Robolectric's main looper is idled. So the
            // loop idles it until the listener fires or 3 seconds pass.
            long end = System.currentTimeMillis() + 3000;
            while (received == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull(received);
            assertEquals(0x5A, received[0]);
            assertEquals(1, received[4]);

            // the creator keeps its instance after closeGpsUdp cleared the singleton
            client.closeGpsUdp();
            client.startGpsUdp(20, "127.0.0.1");
            assertTrue(client.isConnected());
        } finally {
            // Closing in finally frees port 3456 even when an assertion fails, so a later test can
            // bind it.
            client.closeGpsUdp();
            peer.close();
        }
    }

    @Test
    public void aSendThatKeepsFailingIsReportedOncePerInterval() throws Exception {
        UDPClientGPS client = UDPClientGPS.getInstance();
        // A one-element array lets the anonymous listener count errors into a local variable.
        final int[] errors = {0};
        try {
            client.registerGpsUdpListener(new IGpsListener() {
                @Override
                public void onGpsResult(byte[] buf) {
                }

                @Override
                public void onError(int code, String msg) {
                    errors[0]++;
                }
            });
            client.setSendHeadBuf(false);
            // 70000 bytes exceeds the 65507-byte limit of an IPv4 UDP payload, so
            // DatagramSocket.send throws.
            client.setRockerData(new byte[70000]);   // longer than a datagram: every send fails
            client.startGpsUdp(50, "127.0.0.1");
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            // Over 500 ms at least one error must be reported, but fewer than 30, so failures are
            // throttled rather than reported on each send.
            assertTrue(errors[0] > 0 && errors[0] < 30);
        } finally {
            client.closeGpsUdp();
        }
    }
}
