/*
 * Keeps one lazily created DeviceClient for the app, which carries line-based JSON requests to the
 * device and its replies back. connect opens the socket and starts a reader thread; send numbers
 * each request, keeps its callback in pending and queues the write on a single writer thread; the
 * reader parses each line, matches a reply to pending by seq, and posts callbacks to the main
 * thread. The socket field is the shared marker of the live link: close and the reader both clear
 * it, and whichever clears it fails the open requests. Listeners should be registered before
 * connect to hear CONNECTED, and requests sent before connect answer FAILED.
 */
package com.fh.util;

import android.os.Handler;
import android.os.Looper;

import com.jieli.lib.dv.control.connect.listener.OnConnectStateListener;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;
import com.jieli.lib.dv.control.utils.Code;
import com.jieli.lib.dv.control.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the one TCP command link to the HD drone.
 */
public class ClientManager {
    private static DeviceClient sClient;

    public static synchronized DeviceClient getClient() {
        if (sClient == null) sClient = new DeviceClient();
        return sClient;
    }

    /**
     * Only drops the reference; the old client's socket and threads keep running unless its own
     * close or release was called first.
     */
    public static synchronized void release() {
        sClient = null;
    }

    /**
     * The TCP command link to the HD drone.
     *
     * Wire format: one TCP connection to the device (port PORT, 3333), each message one JSON
     * object on one line (UTF-8, '\n'-terminated):
     *   app -> device:  {"seq":7,"topic":"OPEN_RT_STREAM","op":"PUT","params":{"w":"1280","h":"720"}}
     *   device -> app:  {"seq":7,"topic":"OPEN_RT_STREAM","errno":0,"params":{"w":"1280","h":"720"}}
     * A device line with the seq of a request is its reply: errno 0 answers the request's
     * SendResponse with Code.SUCCESS (1), any other errno with Code.REFUSED. A line with no seq
     * (or 0) is an unsolicited notification. Every device line, reply or not, also goes to the
     * OnNotifyListeners as a NotifyInfo. Callbacks run on the main thread; a request that cannot
     * be written answers Code.FAILED. Topics the app sends: APP_ACCESS {type,ver},
     * OPEN_RT_STREAM / OPEN_PULL_RT_STREAM (front / rear) {format,w,h,fps},
     * CLOSE_RT_STREAM / CLOSE_PULL_RT_STREAM {status}, VIDEO_CTRL PUT {status 1|0} / GET,
     * PHOTO_CTRL, VIDEO_CYC_SAVEFILE, SCREEN_SHOT {status,w,h,fps}, TIME_WATERMARK {status},
     * FORWARD_MEDIA_FILES_LIST / BEHIND_MEDIA_FILES_LIST (GET), TF_CARD_FORMAT, and any
     * SettingCmd/RequestCmd topic as given.
     */
    public static class DeviceClient {
        public static final int PORT = 3333;
        /**
         * Every listener and response callback is posted here, so callers always receive them on
         * the main thread, never on the reader or writer thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * One writer thread keeps lines from interleaving on the socket and sends them in the
         * order send was called.
         */
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private final CopyOnWriteArrayList<OnConnectStateListener> stateListeners = new CopyOnWriteArrayList<>();
        private final CopyOnWriteArrayList<OnNotifyListener> notifyListeners = new CopyOnWriteArrayList<>();
        /**
         * Each entry is taken out exactly once by whichever of reply, write failure or failPending
         * gets to it first; remove returns null to the others, and answer ignores null.
         */
        private final Map<Integer, SendResponse> pending = new ConcurrentHashMap<>();
        /**
         * incrementAndGet makes the first request number 1, so 0 stays free to mean a notification
         * with no request.
         */
        private final AtomicInteger seq = new AtomicInteger();
        /**
         * Null means no link; the reader compares its own socket with this field to learn whether
         * it still owns the link.
         */
        private volatile Socket socket;
        private volatile String address;

        /** Connects (blocking, so off the main thread) and starts reading device lines. */
        public boolean connect(String ip, int port, int timeoutMs) {
            // Closing first fails the old link's pending requests and reports DISCONNECTED before
            // the new attempt begins.
            close();
            address = ip;
            final Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(ip, port), timeoutMs);
            } catch (IOException | IllegalArgumentException e) {
                notifyState(Constants.DEVICE_STATE_CONNECT_FAILED);
                return false;
            }
            socket = s;
            notifyState(Constants.DEVICE_STATE_CONNECTED);
            // Each connection gets its own reader thread, which ends when its socket is closed or
            // the peer hangs up.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    read(s);
                }
            }, "device-client-reader").start();
            return true;
        }

        private void read(Socket s) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = in.readLine()) != null) {
                    received(line);
                }
            } catch (IOException ignored) {
            }
            // When close or a newer connect already replaced this socket, this reader stays
            // silent, so DISCONNECTED is not reported twice and the new link's requests are not
            // failed.
            if (socket == s) {
                socket = null;
                failPending();
                notifyState(Constants.DEVICE_STATE_DISCONNECTED);
            }
        }

        private void received(String line) {
            final NotifyInfo info;
            final SendResponse response;
            try {
                JSONObject o = new JSONObject(line);
                Map<String, String> params = new HashMap<>();
                JSONObject p = o.optJSONObject("params");
                if (p != null) {
                    for (Iterator<String> it = p.keys(); it.hasNext(); ) {
                        String k = it.next();
                        // optString turns every parameter into text, so a numeric value such as
                        // 1280 arrives as "1280".
                        params.put(k, p.optString(k));
                    }
                }
                // A line with no errno reads as 0 and counts as success.
                info = new NotifyInfo(o.optString("topic"), o.optInt("errno"), params);
                int n = o.optInt("seq");
                // A reply with no matching entry, because it was already answered or failed, still
                // reaches the notify listeners.
                response = n == 0 ? null : pending.remove(n);
            } catch (JSONException e) {
                // A line that is not valid JSON is dropped without a callback.
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (response != null) {
                        // The request's answer runs before the listeners see the same line, inside
                        // one posted task.
                        response.onResponse(info.getErrorType() == 0 ? Code.SUCCESS : Code.REFUSED);
                    }
                    for (OnNotifyListener l : notifyListeners) l.onNotify(info);
                }
            });
        }

        private void notifyState(final int state) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnConnectStateListener l : stateListeners) l.onStateChanged(state);
                }
            });
        }

        private void failPending() {
            // Iterating the ConcurrentHashMap's keys while removing from it does not throw, and a
            // key a reply took meanwhile yields null, which answer skips.
            for (Integer n : pending.keySet()) {
                answer(pending.remove(n), Code.FAILED);
            }
        }

        private void answer(final SendResponse response, final int code) {
            // Null arrives when a request had no callback or its entry was already taken by
            // another path.
            if (response == null) return;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(code);
                }
            });
        }

        private void send(String topic, String op, Map<String, String> params, SendResponse response) {
            final Socket s = socket;
            if (s == null) {
                // Even this immediate failure is posted rather than called directly, so the
                // callback never runs inside send.
                answer(response, Code.FAILED);
                return;
            }
            final int n = seq.incrementAndGet();
            final String line;
            try {
                line = new JSONObject().put("seq", n).put("topic", topic).put("op", op)
                        .put("params", new JSONObject(params == null ? new HashMap<String, String>() : params))
                        .toString() + "\n";
            } catch (JSONException e) {
                answer(response, Code.FAILED);
                return;
            }
            // Registering before the write is queued lets a fast reply find its entry; a request
            // the device never answers stays here until the link closes.
            if (response != null) pending.put(n, response);
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        OutputStream out = s.getOutputStream();
                        out.write(line.getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    } catch (IOException e) {
                        // Removing the entry ties the write failure to this request only; the
                        // reader then sees the socket fail and reports the disconnect.
                        answer(pending.remove(n), Code.FAILED);
                    }
                }
            });
        }

        private static Map<String, String> params(String... kv) {
            Map<String, String> m = new HashMap<>();
            // Arguments are read in key, value pairs, and a trailing key with no value is ignored:
            // params("status", "1", "w") gives {status=1}.
            for (int i = 0; i + 1 < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
            return m;
        }

        public boolean isConnected() {
            Socket s = socket;
            // A non-null socket can already be closed by the peer, so its own state is checked
            // too.
            return s != null && s.isConnected() && !s.isClosed();
        }

        public String getAddress() {
            return address;
        }

        public void close() {
            Socket s = socket;
            // Clearing the field before closing makes the reader's ownership check fail, so only
            // this call reports the disconnect.
            socket = null;
            if (s != null) {
                try { s.close(); } catch (IOException ignored) { }
                failPending();
                notifyState(Constants.DEVICE_STATE_DISCONNECTED);
            }
        }

        public void disconnect() {
            close();
        }

        public void release() {
            // When called on the main thread, the DISCONNECTED task posted by close runs after the
            // lists are emptied, so listeners do not hear it.
            close();
            stateListeners.clear();
            notifyListeners.clear();
        }

        public void registerConnectStateListener(OnConnectStateListener l) {
            // Null and already registered listeners are ignored, so each one is called once per
            // event.
            if (l != null && !stateListeners.contains(l)) stateListeners.add(l);
        }

        public void unregisterConnectStateListener(OnConnectStateListener l) {
            stateListeners.remove(l);
        }

        public void registerNotifyListener(OnNotifyListener l) {
            if (l != null && !notifyListeners.contains(l)) notifyListeners.add(l);
        }

        public void unregisterNotifyListener(OnNotifyListener l) {
            notifyListeners.remove(l);
        }

        public void tryToAccessDevice(String appVersion, SendResponse r) {
            send("APP_ACCESS", "PUT", params("type", "1", "ver", appVersion), r);
        }

        public void tryToPut(SettingCmd cmd, SendResponse r) {
            // The operation comes from the command, while tryToGet always sends GET.
            send(cmd.getTopic(), cmd.getOperation(), cmd.getParams(), r);
        }

        public void tryToGet(RequestCmd cmd, SendResponse r) {
            send(cmd.getTopic(), "GET", cmd.getParams(), r);
        }

        public void tryToOpenRTStream(int cameraType, int format, int w, int h, int fps, SendResponse r) {
            // Camera type 2 selects the rear topic and any other value the front; (1, f, 1280,
            // 720, 30) sends OPEN_RT_STREAM with w "1280", h "720", fps "30".
            send(cameraType == 2 ? "OPEN_PULL_RT_STREAM" : "OPEN_RT_STREAM", "PUT", params("format", String.valueOf(format),
                    "w", String.valueOf(w), "h", String.valueOf(h), "fps", String.valueOf(fps)), r);
        }

        public void tryToCloseRTStream(int cameraType, SendResponse r) {
            send(cameraType == 2 ? "CLOSE_PULL_RT_STREAM" : "CLOSE_RT_STREAM", "PUT", params("status", "1"), r);
        }

        public void tryToRecordVideo(boolean start, SendResponse r) {
            send("VIDEO_CTRL", "PUT", params("status", start ? "1" : "0"), r);
        }

        public void tryToTakePhoto(SendResponse r) {
            send("PHOTO_CTRL", "PUT", null, r);
        }

        public void tryToScreenShotTask(boolean open, int w, int h, int fps, SendResponse r) {
            send("SCREEN_SHOT", "PUT", params("status", open ? "1" : "0", "w", String.valueOf(w),
                    "h", String.valueOf(h), "fps", String.valueOf(fps)), r);
        }

        public void tryToSaveCycVideo(SendResponse r) {
            send("VIDEO_CYC_SAVEFILE", "PUT", null, r);
        }

        public void tryToSetTimeWatermark(boolean on, SendResponse r) {
            send("TIME_WATERMARK", "PUT", params("status", on ? "1" : "0"), r);
        }

        public void tryToRequestRecordState(SendResponse r) {
            // The same topic as recording control, but GET asks for the current state instead of
            // changing it.
            send("VIDEO_CTRL", "GET", null, r);
        }

        public void tryToRequestMediaFiles(int cameraType, SendResponse r) {
            send(cameraType == 2 ? "BEHIND_MEDIA_FILES_LIST" : "FORWARD_MEDIA_FILES_LIST", "GET", null, r);
        }

        public void tryToFormatTFCard(SendResponse r) {
            send("TF_CARD_FORMAT", "PUT", null, r);
        }
    }
}
