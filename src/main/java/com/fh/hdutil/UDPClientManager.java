package com.fh.hdutil;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.utils.Code;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the one UDP control link to the HD drone (stick data at a high rate).
 */
public class UDPClientManager {
    private static UDPClient sClient;

    public static synchronized UDPClient getClient() {
        if (sClient == null) sClient = new UDPClient();
        return sClient;
    }

    public static synchronized void release() {
        sClient = null;
    }

    /**
     * Wire format: each SettingCmd is one UDP datagram to the device's port PORT (3333), holding
     * one JSON object in the same shape as the TCP command link's requests (ClientManager):
     *   {"seq":12,"topic":"FLIGHT_CONTROL","op":"PUT","params":{"DRONE_DATA":"66 80 80 ..."}}
     * No reply is awaited: the SendResponse gets Code.SUCCESS once the datagram is sent, and
     * Code.FAILED when the link is not open or sending fails. It is called on the main thread.
     */
    public static class UDPClient {
        public static final int PORT = 3333;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final ExecutorService sender = Executors.newSingleThreadExecutor();
        private volatile DatagramSocket socket;
        private int seq;

        /** Opens the link to the device; the address is resolved on the sending thread. */
        public void connect(final String ip, final int port) {
            close();
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DatagramSocket s = new DatagramSocket();
                        s.connect(new InetSocketAddress(ip, port));
                        socket = s;
                    } catch (IOException | IllegalArgumentException e) {
                        socket = null;
                    }
                }
            });
        }

        public boolean isConnected() {
            DatagramSocket s = socket;
            return s != null && s.isConnected();
        }

        public void tryToPut(SettingCmd cmd, final SendResponse r) {
            final DatagramSocket s = socket;
            final byte[] data;
            try {
                data = new JSONObject().put("seq", ++seq).put("topic", cmd.getTopic()).put("op", cmd.getOperation())
                        .put("params", new JSONObject(cmd.getParams())).toString().getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                answer(r, Code.FAILED);
                return;
            }
            if (s == null) {
                answer(r, Code.FAILED);
                return;
            }
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        s.send(new DatagramPacket(data, data.length));
                        answer(r, Code.SUCCESS);
                    } catch (IOException e) {
                        answer(r, Code.FAILED);
                    }
                }
            });
        }

        private void answer(final SendResponse r, final int code) {
            if (r == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    r.onResponse(code);
                }
            });
        }

        public void close() {
            DatagramSocket s = socket;
            socket = null;
            if (s != null) s.close();
        }

        public void release() {
            close();
        }
    }
}
