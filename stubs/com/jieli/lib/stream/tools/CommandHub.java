// Stand-in for the stream SDK's command socket to the non-HD (CTP) drone.
//
// Wire format: one TCP connection to the device (port PORT, 3333), each message one JSON object
// on one line (UTF-8, '\n'-terminated):
//   app -> device, a command:        {"op":"PUT","type":"1","cmd":"0050","args":["5","1"]}
//   app -> device, a status request: {"op":"GET","type":"1","cmd":"0001","args":[]}
//   device -> app (reply or notice): {"type":"1","cmd":"0050","args":["0","1280","720"]}
// "type" is the command class ("1" camera, "3" flight), "cmd" the 4-digit command number and
// "args" its string parameters. Each device line goes to the OnDeviceListener as a StateInfo.
package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.beans.StateInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommandHub {
    public static final int PORT = 3333;

    public interface OnDeviceListener {
        void onState(StateInfo info);

        void onDisconnected();
    }

    private static CommandHub instance;
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile OnDeviceListener listener;

    public static synchronized CommandHub getInstance() {
        if (instance == null) instance = new CommandHub();
        return instance;
    }

    public void setOnDeviceListener(OnDeviceListener listener) {
        this.listener = listener;
    }

    /** Connects (blocking) and starts reading device lines; false if the device cannot be reached. */
    public boolean connect(String ip, int port, int timeoutMs) {
        close();
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(ip, port), timeoutMs);
        } catch (IOException e) {
            return false;
        }
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    while ((line = in.readLine()) != null) {
                        StateInfo info = parse(line);
                        OnDeviceListener l = listener;
                        if (info != null && l != null) l.onState(info);
                    }
                } catch (IOException ignored) {
                }
                if (socket == s) {
                    socket = null;
                    OnDeviceListener l = listener;
                    if (l != null) l.onDisconnected();
                }
            }
        }, "ctp-reader").start();
        return true;
    }

    static StateInfo parse(String line) {
        try {
            JSONObject o = new JSONObject(line);
            JSONArray a = o.optJSONArray("args");
            String[] args = new String[a == null ? 0 : a.length()];
            for (int i = 0; i < args.length; i++) args[i] = a.getString(i);
            return new StateInfo(o.optString("type"), o.optString("cmd"), args);
        } catch (JSONException e) {
            return null;
        }
    }

    public boolean isActive() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public void requestStatus(String type, String cmd) {
        send("GET", type, cmd);
    }

    public void sendCommand(String type, String cmd, String arg) {
        send("PUT", type, cmd, arg);
    }

    public void sendCommand(String type, String cmd, String arg1, String arg2) {
        send("PUT", type, cmd, arg1, arg2);
    }

    private void send(String op, String type, String cmd, String... args) {
        final Socket s = socket;
        if (s == null) return;
        final String line;
        try {
            line = new JSONObject().put("op", op).put("type", type).put("cmd", cmd)
                    .put("args", new JSONArray(java.util.Arrays.asList(args))).toString() + "\n";
        } catch (JSONException e) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(line.getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (IOException ignored) {
                }
            }
        });
    }

    public void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }
}
