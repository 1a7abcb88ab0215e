// Stand-in for the drone device (its camera board and GPS flight board) that the app talks to over
// Wi-Fi. It listens on 127.0.0.1 and answers what the app's clients send, from a small state
// (access allowed, SD card, recording, photo/file counts, open stream, flight state):
//   TCP 3333  command link. Kind.HD: JSON lines of com.fh.util.ClientManager ({"seq","topic","op",
//             "params"}; reply with the request's seq and errno 0, or 1 when refused). APP_ACCESS
//             answers allowAccess(); then every request is answered (errno 1 while access is
//             refused); a granted access is followed by a TF_STATUS notice. DEVICE_DESCRIPTION,
//             VIDEO_CTRL (record state), PHOTO_CTRL (photo count, desc of the new file),
//             TF_CARD_FORMAT, FILES_DELETE {path} (errno 1 when it holds no such file),
//             FORWARD/BEHIND_MEDIA_FILES_LIST (count, then one notice {type, path} per file), OPEN_/CLOSE_
//             (PULL_|FIX_)RT_STREAM; any other PUT is kept and echoed, any other GET returns it.
//             Kind.H5: JSON lines of com.jieli.lib.stream.tools.CommandHub ({"op","type","cmd",
//             "args"}); a refused access closes the link at once. 0001 mode, 0003 SD card,
//             0013 photo, 0014/0015 record start/stop, 0027 record state, 0031 file count,
//             0050 open front stream (args definition, size index into SIZES) / 0051 close,
//             0061/0062 rear (none); other commands are kept and echoed; 3/0139 stick data is
//             kept without reply.
//   TCP 8080  HTTP (com.task.MediaTask downloads): GET of a photo the drone shot (its path, e.g.
//             /DCIM/1/IMG_0001.JPG) answers a 1280x720 JPEG it draws; any other request 404.
//   UDP 3333  HD control datagrams (com.fh.hdutil.UDPClientManager): recorded, no reply.
//   Frames    while a stream is open: JPEG frames of the asked size (a counter drawn on a plain
//             background, with showPalm(true) also a skin-coloured palm-sized oval, with showVSign() an oval
//             with two raised fingers) at the asked rate (at most 30 fps) in the 16-byte header format of
//             RealtimeStream/AVPlayer (type 2, channel 1 front / 2 rear) to 127.0.0.1:2224 (front)
//             or 2225 (rear): over TCP when a receiver listens there, else as UDP datagrams (Kind.HD, net mode 0: to
//             2229, where RealtimeStream receives both cameras).
//   UDP 3456  GPS board (com.task.UDPClientGPS, ProtocolOfGPS "FH" frames), bound to
//             127.0.0.1:3456, answering to 127.0.0.2:3456 (the app's socket is bound to
//             0.0.0.0:3456). Rocker frames (func 0x6a) set the sticks; func 103 locks/unlocks,
//             104 takes off / lands / stops / returns; an 8-zero-byte poll (UDPClientGPS in update
//             mode: the settings screen) and the first info request (func 100/101) after another
//             command get a version frame, every later info request a telemetry frame
//             (func 100, as ProtocolOfGPS.setPlaneData reads it) computed from that state:
//             takeoff climbs to 1.5 m, the throttle stick (rocker byte 8) above 0x80 climbs, landing
//             descends, the battery drains while flying. Flag packets (com.fh.util.Protocol1,
//             13 bytes from 0x66) are kept as "flags XX YY", their two flag bytes in hex.
//             Waypoints: func 108 (ProtocolOfGPS.setWaypointLen/setWaypoint) is stored as the
//             board's waypoints and answered 0x71 1 (set), or 0 (not set) when it holds none;
//             113 stores speed, time and height, 112 asks for them back: 0x71 1 and the three,
//             or 0 before any; start (104 16) with waypoints stored is answered 0x6C (started).
// In a test:
//   DroneStandIn drone = DroneStandIn.start(DroneStandIn.Kind.HD);   // or Kind.H5
//   try { drone.allowAccess(false); drone.setSdCard(false); ... drone.received() ... }
//   finally { drone.close(); }                                       // frees every port
// received() lists what the drone got, in order, consecutive repeats once: HD topics
// ("APP_ACCESS", "VIDEO_CTRL"), H5 command numbers ("0050"), UDP control topics ("udp FLIGHT_CONTROL"),
// GPS command frames ("gps 104 1"). By hand: java -cp <test class path> com.lanvifen.drone.DroneStandIn hd|h5
package com.lanvifen.drone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DroneStandIn implements Closeable {
    public enum Kind { HD, H5 }

    public static final int COMMAND_PORT = 3333, GPS_PORT = 3456, FRONT_PORT = 2224, REAR_PORT = 2225, HTTP_PORT = 8080;
    /** Stream sizes of the H5 drone, chosen by the size index of command 0050. */
    public static final int[][] SIZES = {{640, 480}, {1280, 720}};
    private static final String HOST = "127.0.0.1", APP_GPS_HOST = "127.0.0.2";
    /** GPS board version frame payload: hardware 1, checksum 0, software 0x01000002. */
    private static final byte[] GPS_VERSION = {1, 0, 0, 0, 2, 0, 0, 1};

    private final Kind kind;
    private final ServerSocket server, http;
    private final DatagramSocket control, gps;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, JSONObject> settings = new HashMap<>();
    private final Map<String, String> h5State = new HashMap<>();
    private final List<String> files = new ArrayList<>();
    private volatile boolean access = true, sdCard = true, closed;
    private volatile int hand; // 0 none, 1 open palm, 2 V sign
    private volatile float handLeft = 0.6f; // the hand's left edge, as a fraction of the width
    private boolean recording, granted;
    private int photos;
    private volatile Stream front, rear;
    // GPS board state
    private boolean armed, versionSent;
    private int throttle = 0x80, flightTicks;
    private double height, target;

    private DroneStandIn(Kind kind) throws IOException {
        this.kind = kind;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, COMMAND_PORT));
        try {
            control = udp(COMMAND_PORT);
        } catch (IOException e) {
            server.close();
            throw e;
        }
        try {
            gps = udp(GPS_PORT);
        } catch (IOException e) {
            server.close();
            control.close();
            throw e;
        }
        try {
            http = new ServerSocket();
            http.setReuseAddress(true);
            http.bind(new InetSocketAddress(HOST, HTTP_PORT));
        } catch (IOException e) {
            server.close();
            control.close();
            gps.close();
            throw e;
        }
    }

    private static DatagramSocket udp(int port) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(HOST, port));
        return s;
    }

    /** Starts the drone; while another drone on this machine holds the ports, waits up to a minute. */
    public static DroneStandIn start(Kind kind) throws IOException {
        DroneStandIn started = null;
        for (long end = System.currentTimeMillis() + 60000; started == null; ) {
            try {
                started = new DroneStandIn(kind);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
        final DroneStandIn d = started;
        d.thread("drone-accept", new Runnable() {
            @Override
            public void run() {
                d.accept();
            }
        });
        d.thread("drone-http", new Runnable() {
            @Override
            public void run() {
                d.serveHttp();
            }
        });
        d.thread("drone-control", new Runnable() {
            @Override
            public void run() {
                d.receiveControl();
            }
        });
        d.thread("drone-gps", new Runnable() {
            @Override
            public void run() {
                d.receiveGps();
            }
        });
        return d;
    }

    public static void main(String[] args) throws Exception {
        Kind kind = args.length > 0 && "h5".equalsIgnoreCase(args[0]) ? Kind.H5 : Kind.HD;
        final DroneStandIn d = start(kind);
        System.out.println("drone stand-in (" + kind + ") on " + HOST + ": TCP/UDP " + COMMAND_PORT + ", UDP " + GPS_PORT);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                d.close();
            }
        }));
        Thread.currentThread().join();
    }

    public void allowAccess(boolean allow) {
        access = allow;
    }

    /** Inserts or takes out the SD card; a linked app gets the new state as a notice. */
    public void setSdCard(boolean present) {
        sdCard = present;
        if (kind == Kind.HD) notifyHd("TF_STATUS", "status", present ? "1" : "0");
        else sendH5("1", "0003", present ? "1" : "0");
    }

    /** Holds a palm in front of the camera: the frames streamed from now on show it (or no more). */
    public void showPalm(boolean show) {
        hand = show ? 1 : 0;
    }

    /** Moves the hand sideways: its left edge to this fraction of the picture's width. */
    public void moveHand(float left) {
        handLeft = left;
    }

    /** Holds up two spread fingers (a V sign) in front of the camera. */
    public void showVSign() {
        hand = 2;
    }

    public List<String> received() {
        return new ArrayList<>(received);
    }

    private synchronized void note(String what) {
        if (received.isEmpty() || !received.get(received.size() - 1).equals(what)) received.add(what);
    }

    private void thread(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void accept() {
        while (!closed) {
            final Socket s;
            try {
                s = server.accept();
            } catch (IOException e) {
                return;
            }
            if (kind == Kind.H5 && !access) {
                note("refused");
                try { s.close(); } catch (IOException ignored) { }
                continue;
            }
            clients.add(s);
            thread("drone-link", new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = in.readLine()) != null) {
                            JSONObject o = new JSONObject(line);
                            if (kind == Kind.HD) onHd(s, o);
                            else onH5(o);
                        }
                    } catch (IOException | JSONException ignored) {
                    }
                    clients.remove(s);
                    try { s.close(); } catch (IOException ignored) { }
                }
            });
        }
    }

    private void write(Socket s, JSONObject o) {
        try {
            synchronized (s) {
                OutputStream out = s.getOutputStream();
                out.write((o.toString() + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    // ---- HD command link

    private synchronized void onHd(Socket s, JSONObject req) throws JSONException {
        String topic = req.optString("topic"), op = req.optString("op");
        JSONObject p = req.optJSONObject("params");
        if (p == null) p = new JSONObject();
        note(topic);
        JSONObject reply = new JSONObject();
        int errno = 0;
        if ("APP_ACCESS".equals(topic)) {
            granted = access;
            errno = granted ? 0 : 1;
        } else if (!granted) {
            errno = 1;
        } else if ("DEVICE_DESCRIPTION".equals(topic)) {
            reply.put("product_type", "hd").put("firmware_version", "1.0").put("protocol_version", "1")
                    .put("net_mode", "0").put("rear_view", "0").put("front_rate", "30").put("front_format", "0");
        } else if ("TF_STATUS".equals(topic)) {
            reply.put("status", sdCard ? "1" : "0");
        } else if ("VIDEO_CTRL".equals(topic)) {
            if ("PUT".equals(op)) {
                boolean start = "1".equals(p.optString("status"));
                if (start && !sdCard) {
                    errno = 1;
                } else if (recording && !start) {
                    files.add(String.format(Locale.US, "/DCIM/1/VID_%04d.MOV", files.size() + 1));
                }
                if (errno == 0) recording = start;
            }
            reply.put("status", recording ? "1" : "0");
        } else if ("PHOTO_CTRL".equals(topic)) {
            if (!sdCard) {
                errno = 1;
            } else {
                photos++;
                String path = String.format(Locale.US, "/DCIM/1/IMG_%04d.JPG", photos);
                files.add(path);
                reply.put("count", String.valueOf(photos)).put("desc", new JSONObject().put("path", path)
                        .put("video", false).put("size", 0).toString());
            }
        } else if ("TF_CARD_FORMAT".equals(topic)) {
            if (sdCard) {
                files.clear();
                photos = 0;
            } else {
                errno = 1;
            }
        } else if ("FILES_DELETE".equals(topic)) {
            if (!files.remove(p.optString("path"))) errno = 1;
        } else if (topic.endsWith("MEDIA_FILES_LIST")) {
            reply.put("type", files.isEmpty() ? "0" : "1").put("count", String.valueOf(files.size()));
        } else if (topic.startsWith("OPEN_") && topic.endsWith("RT_STREAM")) {
            boolean rearCam = topic.contains("PULL");
            int w = p.optInt("w", 640), h = p.optInt("h", 480);
            openStream(rearCam, w, h, p.optInt("fps", 30));
            reply = p;
        } else if (topic.startsWith("CLOSE_") && topic.endsWith("RT_STREAM")) {
            closeStream(topic.contains("PULL"));
            reply.put("status", "1");
        } else if ("GET".equals(op)) {
            JSONObject kept = settings.get(topic);
            if (kept != null) reply = kept;
        } else {
            settings.put(topic, p);
            reply = p;
        }
        write(s, new JSONObject().put("seq", req.optInt("seq")).put("topic", topic).put("errno", errno).put("params", reply));
        if ("APP_ACCESS".equals(topic) && granted) notifyHd("TF_STATUS", "status", sdCard ? "1" : "0");
        if (topic.endsWith("MEDIA_FILES_LIST") && errno == 0) {
            for (String f : files) {
                write(s, new JSONObject().put("topic", topic).put("errno", 0).put("params", new JSONObject().put("type", "1").put("path", f)));
            }
        }
    }

    private void notifyHd(String topic, String key, String value) {
        for (Socket s : clients) {
            try {
                write(s, new JSONObject().put("topic", topic).put("errno", 0).put("params", new JSONObject().put(key, value)));
            } catch (JSONException ignored) {
            }
        }
    }

    // ---- HTTP file server

    private void serveHttp() {
        while (!closed) {
            try (Socket s = http.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                String line = in.readLine();
                for (String header = line; header != null && !header.isEmpty(); ) header = in.readLine(); // read to the blank line
                String[] req = line == null ? new String[0] : line.split(" ");
                String path = req.length > 1 ? req[1] : "";
                int shot;
                synchronized (this) {
                    shot = req.length > 1 && "GET".equals(req[0]) && files.contains(path) && path.toUpperCase(Locale.US).endsWith(".JPG") ? files.indexOf(path) + 1 : 0;
                }
                byte[] body = shot > 0 ? Frames.jpeg(1280, 720, shot, 0, 0) : new byte[0];
                OutputStream out = s.getOutputStream();
                out.write(((shot > 0 ? "HTTP/1.0 200 OK\r\nContent-Type: image/jpeg" : "HTTP/1.0 404 Not Found")
                        + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                if (closed) return;
            }
        }
    }

    private void receiveControl() {
        byte[] buf = new byte[2048];
        while (!closed) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                control.receive(p);
                note("udp " + new JSONObject(new String(buf, 0, p.getLength(), StandardCharsets.UTF_8)).optString("topic"));
            } catch (IOException e) {
                return;
            } catch (JSONException ignored) {
            }
        }
    }

    // ---- H5 command link

    private synchronized void onH5(JSONObject req) {
        String type = req.optString("type"), cmd = req.optString("cmd");
        boolean put = "PUT".equals(req.optString("op"));
        JSONArray a = req.optJSONArray("args");
        String arg = a == null ? "" : a.optString(0), arg2 = a == null ? "" : a.optString(1);
        note(cmd);
        switch (cmd) {
            case "0003":
                sendH5(type, cmd, sdCard ? "1" : "0");
                break;
            case "0013":
                if (!sdCard) {
                    sendH5(type, cmd, "-1", "NO_SD");
                } else {
                    photos++;
                    files.add(String.format(Locale.US, "IMG_%04d.JPG", photos));
                    sendH5(type, cmd, "0", files.get(files.size() - 1));
                }
                break;
            case "0014":
                if (!sdCard) {
                    sendH5(type, cmd, "-1", "NO_SD");
                } else {
                    recording = true;
                    sendH5(type, cmd, "1", String.format(Locale.US, "VID_%04d.AVI", files.size() + 1));
                }
                break;
            case "0015":
                if (recording) files.add(String.format(Locale.US, "VID_%04d.AVI", files.size() + 1));
                recording = false;
                sendH5(type, cmd, "0");
                break;
            case "0027":
                sendH5(type, cmd, recording ? "1" : "0");
                break;
            case "0031":
                sendH5(type, cmd, String.valueOf(files.size()));
                break;
            case "0050": {
                if (put) {
                    int[] size = SIZES[Math.max(0, Math.min(SIZES.length - 1, parse(arg2)))];
                    openStream(false, size[0], size[1], 20);
                }
                Stream f = front;
                if (f == null) sendH5(type, cmd, put ? "-1" : "0", "OK", "0"); // GET: closed, the app may open it
                else sendH5(type, cmd, "0", "OK", "0", String.valueOf(f.w), String.valueOf(f.h), "0");
                break;
            }
            case "0051":
                closeStream(false);
                sendH5(type, cmd, "0");
                break;
            case "0061":
            case "0062":
                sendH5(type, cmd, "-1", "NO_REAR");
                break;
            case "0139":
                h5State.put(cmd, arg);
                break;
            default:
                if (put) h5State.put(cmd, arg);
                String v = h5State.get(cmd);
                sendH5(type, cmd, v == null ? "0" : v);
                break;
        }
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void sendH5(String type, String cmd, String... args) {
        for (Socket s : clients) {
            try {
                write(s, new JSONObject().put("type", type).put("cmd", cmd).put("args", new JSONArray(java.util.Arrays.asList(args))));
            } catch (JSONException ignored) {
            }
        }
    }

    // ---- live frames

    private synchronized void openStream(boolean rearCam, int w, int h, int fps) {
        closeStream(rearCam);
        Stream s = new Stream(rearCam ? REAR_PORT : FRONT_PORT, rearCam ? 2 : 1, w, h, Math.max(1, Math.min(30, fps)));
        if (rearCam) rear = s;
        else front = s;
        thread("drone-stream-" + s.port, s);
    }

    private synchronized void closeStream(boolean rearCam) {
        Stream s = rearCam ? rear : front;
        if (s != null) s.running = false;
        if (rearCam) rear = null;
        else front = null;
    }

    private final class Stream implements Runnable {
        final int port, channel, w, h, fps;
        volatile boolean running = true;

        Stream(int port, int channel, int w, int h, int fps) {
            this.port = port;
            this.channel = channel;
            this.w = w;
            this.h = h;
            this.fps = fps;
        }

        @Override
        public void run() {
            Socket tcp = null;
            try (DatagramSocket udp = new DatagramSocket()) {
                for (int n = 1; running && !closed; n++) {
                    byte[] jpeg = Frames.jpeg(w, h, n, hand, handLeft);
                    ByteBuffer b = ByteBuffer.allocate(16 + jpeg.length);
                    b.put((byte) 2).put((byte) channel).putShort((short) 0).putInt(n)
                            .putInt((int) System.currentTimeMillis()).putInt(jpeg.length).put(jpeg);
                    if (tcp == null) {
                        try {
                            tcp = new Socket(HOST, port);
                        } catch (IOException e) {
                            tcp = null;
                        }
                    }
                    if (tcp != null) {
                        try {
                            tcp.getOutputStream().write(b.array());
                        } catch (IOException e) {
                            tcp.close();
                            tcp = null;
                        }
                    } else if (b.capacity() <= 65507) {
                        udp.send(new DatagramPacket(b.array(), b.capacity(), InetAddress.getByName(HOST), kind == Kind.HD ? 2229 : port));
                    }
                    Thread.sleep(1000 / fps);
                }
            } catch (IOException | InterruptedException ignored) {
            } finally {
                if (tcp != null) {
                    try { tcp.close(); } catch (IOException ignored) { }
                }
            }
        }
    }

    /** A frame: the frame number drawn on a plain background (and a skin-coloured hand), as JPEG. */
    static final class Frames {
        private static final int SKIN = 0xffe0ac8c;

        static byte[] jpeg(int w, int h, int n, int hand, float left) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
                android.graphics.Canvas c = new android.graphics.Canvas(bmp);
                c.drawColor(0xff3060a0);
                android.graphics.Paint paint = new android.graphics.Paint();
                paint.setColor(0xffffffff);
                paint.setTextSize(h / 4f);
                c.drawText(String.valueOf(n), w / 10f, h / 2f, paint);
                paint.setColor(SKIN);
                if (hand > 0) c.drawOval(w * left, h * 0.3f, w * (left + 0.2f), h * 0.65f, paint);
                if (hand == 2) {
                    c.drawRect(w * (left + 0.03f), h * 0.12f, w * (left + 0.07f), h * 0.4f, paint);
                    c.drawRect(w * (left + 0.13f), h * 0.12f, w * (left + 0.17f), h * 0.4f, paint);
                }
                bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, out);
                bmp.recycle();
            } catch (LinkageError | RuntimeException e) {
                // Started by hand (no Android graphics on a plain JVM): draw with java.awt instead.
                java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics2D g = img.createGraphics();
                g.setColor(new java.awt.Color(0x3060a0));
                g.fillRect(0, 0, w, h);
                g.setColor(java.awt.Color.WHITE);
                g.setFont(g.getFont().deriveFont(h / 4f));
                g.drawString(String.valueOf(n), w / 10, h / 2);
                g.setColor(new java.awt.Color(SKIN));
                int x = (int) (w * left);
                if (hand > 0) g.fillOval(x, h * 3 / 10, w / 5, h * 35 / 100);
                if (hand == 2) {
                    g.fillRect(x + w * 3 / 100, h * 12 / 100, w / 25, h * 28 / 100);
                    g.fillRect(x + w * 13 / 100, h * 12 / 100, w / 25, h * 28 / 100);
                }
                g.dispose();
                out.reset();
                try {
                    javax.imageio.ImageIO.write(img, "jpg", out);
                } catch (IOException ignored) {
                }
            }
            return out.toByteArray();
        }
    }

    // ---- GPS board

    private void receiveGps() {
        byte[] buf = new byte[512];
        while (!closed) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                gps.receive(p);
                byte[] reply;
                if (p.getLength() == 8 && Arrays.equals(Arrays.copyOf(buf, 8), new byte[8])) {
                    // update-mode poll (the settings screen's UDPClientGPS): the version frame
                    note("gps poll");
                    reply = gpsFrame(GPS_VERSION);
                } else if (p.getLength() == 13 && buf[0] == 0x66 && buf[7] == (byte) 0x99) {
                    // a flag packet (com.fh.util.Protocol1): its two flag bytes are kept
                    note(String.format(Locale.US, "flags %02x %02x", buf[5] & 0xff, buf[10] & 0xff));
                    continue;
                } else if (p.getLength() < 7 || buf[0] != 0x46 || buf[1] != 0x48) {
                    continue;
                } else {
                    reply = onGps(buf[3] & 0xff, buf);
                }
                if (reply != null) {
                    gps.send(new DatagramPacket(reply, reply.length, InetAddress.getByName(APP_GPS_HOST), GPS_PORT));
                }
            } catch (IOException e) {
                if (closed) return;
            }
        }
    }

    private synchronized byte[] onGps(int func, byte[] f) {
        int data = f[6] & 0xff;
        if (func == 0x6a) {
            throttle = f[8] & 0xff;
            return null;
        }
        note("gps " + func + " " + data);
        if (func != 100 && func != 101) {
            versionSent = false;
            if (func == 103) armed = data == 0;
            if (func == 104) {
                if (data == 1 || data == 16) {
                    armed = true;
                    target = Math.max(target, 1.5);
                } else if (data == 2 || data == 8) {
                    target = 0;
                } else if (data == 4) {
                    target = height;
                }
            }
            return onWaypoint(func, f);
        }
        if (!versionSent) {
            versionSent = true;
            return gpsFrame(GPS_VERSION);
        }
        double before = height;
        if (armed && target > 0) target = Math.max(0.5, target + (throttle - 0x80) / 128.0 * 0.2);
        height += Math.max(-0.3, Math.min(0.3, target - height));
        if (height > 0) flightTicks++;
        if (height <= 0 && target == 0) {
            height = 0;
            armed = false;
        }
        int dm = (int) Math.round(height * 10);
        byte[] t = new byte[24];
        t[6] = (byte) (armed ? 1 : 0);                        // flight mode
        t[9] = 0;                                            // horizontal speed
        t[10] = (byte) dm;                                   // height, 0.1 m, little-endian
        t[11] = (byte) (dm >> 8);
        t[12] = (byte) Math.round((height - before) * 10);   // vertical speed, 0.1 m per frame
        t[13] = 12;                                          // satellites
        t[14] = 1;                                           // position fixed
        putLe(t, 15, 225000000);                             // latitude 22.5
        putLe(t, 19, 1139000000);                            // longitude 113.9
        t[23] = (byte) Math.max(0, 100 - flightTicks / 50);  // battery
        return gpsFrame(t);
    }

    // ---- GPS board: waypoint flight

    private final List<int[]> waypoints = new ArrayList<>();
    private int[] waypointParam;

    /** The waypoints the board holds: latitude and longitude (1e-7 degrees), height (m), time (s). */
    public synchronized List<int[]> waypoints() {
        return new ArrayList<>(waypoints);
    }

    /** The waypoint speed (m/s), time (s) and height (m) the board holds, or null. */
    public synchronized int[] waypointParam() {
        return waypointParam;
    }

    private byte[] onWaypoint(int func, byte[] f) {
        if (func == 108) {
            waypoints.clear();
            for (int i = 0, at = 7; i < (f[6] & 0xff); i++, at += 10) {
                waypoints.add(new int[]{getLe(f, at), getLe(f, at + 4), f[at + 8] & 0xff, f[at + 9] & 0xff});
            }
            return gpsFrame(0x71, new byte[]{(byte) (waypoints.isEmpty() ? 0 : 1)});
        } else if (func == 113) {
            waypointParam = new int[]{f[6] & 0xff, f[7] & 0xff, f[8] & 0xff};
        } else if (func == 112) {
            return gpsFrame(0x71, waypointParam == null ? new byte[]{0}
                    : new byte[]{1, (byte) waypointParam[0], (byte) waypointParam[1], (byte) waypointParam[2]});
        } else if (func == 104 && (f[6] & 0xff) == 16 && !waypoints.isEmpty()) {
            return gpsFrame(0x6C, new byte[]{1});
        }
        return null;
    }

    private static int getLe(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    /** "FH" frame of another function: the function-100 frame with its function byte and XOR changed. */
    private static byte[] gpsFrame(int func, byte[] payload) {
        byte[] f = gpsFrame(payload);
        f[3] = (byte) func;
        f[f.length - 1] ^= (byte) (100 ^ func);
        return f;
    }

    private static void putLe(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) b[at + i] = (byte) (v >> (8 * i));
    }

    /** "FH" frame with function 100: head, 0x3c, function, length (little-endian), payload, XOR. */
    private static byte[] gpsFrame(byte[] payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = 0x46;
        f[1] = 0x48;
        f[2] = 0x3c;
        f[3] = 100;
        f[4] = (byte) payload.length;
        f[5] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, f, 6, payload.length);
        byte x = 0;
        for (int i = 3; i < payload.length + 6; i++) x ^= f[i];
        f[payload.length + 6] = x;
        return f;
    }

    // ---- shutdown

    @Override
    public void close() {
        closed = true;
        closeStream(false);
        closeStream(true);
        try { server.close(); } catch (IOException ignored) { }
        try { http.close(); } catch (IOException ignored) { }
        control.close();
        gps.close();
        for (Socket s : clients) {
            try { s.close(); } catch (IOException ignored) { }
        }
        for (Thread t : threads) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
