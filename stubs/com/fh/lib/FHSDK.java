// Stand-in for the FH device SDK's LAN device search: searchDev broadcasts the text "DEV_SEARCH"
// on UDP port SEARCH_PORT and collects for one second the answers "<name> <port>" (one datagram
// each); searchNextDev hands them out one by one (0 = got one).
package com.fh.lib;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

public class FHSDK {
    public static final int SEARCH_PORT = 8600;
    private static final Map<Integer, ArrayDeque<String[]>> searches = new HashMap<>();
    private static int nextHandle = 1;

    public static synchronized int searchDev() {
        ArrayDeque<String[]> found = new ArrayDeque<>();
        try (DatagramSocket s = new DatagramSocket()) {
            s.setBroadcast(true);
            byte[] q = "DEV_SEARCH".getBytes(StandardCharsets.US_ASCII);
            s.send(new DatagramPacket(q, q.length, InetAddress.getByName("255.255.255.255"), SEARCH_PORT));
            long end = System.currentTimeMillis() + 1000;
            byte[] buf = new byte[512];
            while (System.currentTimeMillis() < end) {
                s.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String[] f = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim().split(" ");
                if (f.length >= 2) found.add(new String[]{f[0], p.getAddress().getHostAddress(), f[1]});
            }
        } catch (Exception e) {
            return 0;
        }
        searches.put(nextHandle, found);
        return nextHandle++;
    }

    public static synchronized int searchNextDev(int handle, Define.DevSearch out) {
        ArrayDeque<String[]> found = searches.get(handle);
        if (found == null || found.isEmpty() || out == null) return -1;
        String[] d = found.poll();
        out.devName = d[0];
        out.devIP = d[1];
        out.port = d[2];
        out.isAlive = 1;
        return 0;
    }

    public static synchronized void searchDevClose(int handle) {
        searches.remove(handle);
    }
}
