// Stand-in for the native recorder library com.utility.WF_AVRecord (a muxer that writes encoded
// video frames to a file). This one is plain Java and writes an AVI file: the video stream is
// "mjpeg" (MJPG) or "h264" (H264) as set by the property input_v_stream_type, and 16-bit PCM audio
// (input_a_stream_type "pcm") is added as a second stream when audio frames were put.
package com.utility;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WF_AVRecord {
    /** RIFF header + hdrl list sized for two streams; a video-only file pads it with JUNK. */
    private static final int HEADER_SIZE = 314;
    private static final Map<Integer, Rec> handles = new HashMap<>();
    private static int nextHandle;

    private static class Rec {
        final Map<String, String> props = new HashMap<>();
        RandomAccessFile file;
        ByteBuffer index = ByteBuffer.allocate(16 * 256).order(ByteOrder.LITTLE_ENDIAN);
        int frames, maxChunk;
        long firstTs = -1, lastTs, audioBytes;
    }

    public static void WFREC_Init() {
    }

    public static synchronized void WFREC_Uninit() {
        handles.clear();
    }

    public static synchronized int WFREC_Create(int[] handle) {
        handle[0] = nextHandle++;
        handles.put(handle[0], new Rec());
        return 0;
    }

    public static synchronized void WFREC_Destroy(int[] handle) {
        handles.remove(handle[0]);
        handle[0] = -1;
    }

    public static synchronized void WFREC_SetProperty(int handle, String key, String value) {
        Rec r = handles.get(handle);
        if (r != null) r.props.put(key, value);
    }

    public static synchronized int WFREC_Open(int handle, String path) {
        Rec r = handles.get(handle);
        if (r == null) return -1;
        try {
            r.file = new RandomAccessFile(path, "rw");
            r.file.setLength(0);
            r.file.write(new byte[HEADER_SIZE]);
            r.file.write(new byte[]{'L', 'I', 'S', 'T', 0, 0, 0, 0, 'm', 'o', 'v', 'i'});
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static synchronized int WFREC_PutVideoFrame(int handle, byte[] frame, int len, long timestamp, int isKey) {
        Rec r = handles.get(handle);
        if (r == null || r.file == null) return -1;
        if (r.firstTs < 0) r.firstTs = timestamp;
        r.lastTs = timestamp;
        r.frames++;
        return putChunk(r, "00dc", frame, len, isKey != 0);
    }

    public static synchronized int WFREC_PutAudioFrame(int handle, byte[] data, int len, long timestamp) {
        Rec r = handles.get(handle);
        if (r == null || r.file == null) return -1;
        r.audioBytes += len;
        return putChunk(r, "01wb", data, len, true);
    }

    public static synchronized int WFREC_Close(int handle) {
        Rec r = handles.get(handle);
        if (r == null || r.file == null) return -1;
        try {
            RandomAccessFile f = r.file;
            f.seek(f.length());
            f.write("idx1".getBytes(StandardCharsets.US_ASCII));
            writeInt(f, r.index.position());
            f.write(r.index.array(), 0, r.index.position());
            f.seek(HEADER_SIZE + 4);
            writeInt(f, (int) (f.length() - HEADER_SIZE - 8 - 8 - r.index.position()));
            f.seek(0);
            f.write(header(r, (int) f.length()));
            f.close();
            r.file = null;
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static int putChunk(Rec r, String id, byte[] data, int len, boolean key) {
        try {
            long pos = r.file.length();
            r.file.seek(pos);
            r.file.write(id.getBytes(StandardCharsets.US_ASCII));
            writeInt(r.file, len);
            r.file.write(data, 0, len);
            if ((len & 1) != 0) r.file.write(0);
            if (r.index.remaining() < 16) {
                r.index = ByteBuffer.allocate(r.index.capacity() * 2).order(ByteOrder.LITTLE_ENDIAN)
                        .put(r.index.array(), 0, r.index.position());
            }
            r.index.put(id.getBytes(StandardCharsets.US_ASCII)).putInt(key ? 0x10 : 0)
                    .putInt((int) (pos - HEADER_SIZE - 8)).putInt(len);
            r.maxChunk = Math.max(r.maxChunk, len);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static byte[] header(Rec r, int fileLength) {
        int w = intProp(r, "input_v_stream_width", 0);
        int h = intProp(r, "input_v_stream_heigh", 0);
        int usPerFrame = r.frames > 1 && r.lastTs > r.firstTs
                ? (int) ((r.lastTs - r.firstTs) * 1000 / (r.frames - 1)) : 40000;
        boolean audio = r.audioBytes > 0 && "pcm".equals(r.props.get("input_a_stream_type"));
        int rate = intProp(r, "input_a_sample_rate", 8000);
        int channels = intProp(r, "input_a_channel_num", 1);
        String fourcc = "h264".equals(r.props.get("input_v_stream_type")) ? "H264" : "MJPG";

        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        fcc(b, "RIFF").putInt(fileLength - 8);
        fcc(b, "AVI ");
        fcc(b, "LIST").putInt(audio ? 294 : 192);
        fcc(b, "hdrl");
        fcc(b, "avih").putInt(56).putInt(usPerFrame).putInt(0).putInt(0).putInt(0x10)
                .putInt(r.frames).putInt(0).putInt(audio ? 2 : 1).putInt(r.maxChunk)
                .putInt(w).putInt(h).putInt(0).putInt(0).putInt(0).putInt(0);
        fcc(b, "LIST").putInt(116);
        fcc(b, "strl");
        fcc(b, "strh").putInt(56);
        fcc(b, "vids");
        fcc(b, fourcc).putInt(0).putInt(0).putInt(0).putInt(usPerFrame).putInt(1000000)
                .putInt(0).putInt(r.frames).putInt(r.maxChunk).putInt(-1).putInt(0)
                .putShort((short) 0).putShort((short) 0).putShort((short) w).putShort((short) h);
        fcc(b, "strf").putInt(40).putInt(40).putInt(w).putInt(h).putShort((short) 1)
                .putShort((short) 24);
        fcc(b, fourcc).putInt(w * h * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        if (audio) {
            int align = 2 * channels;
            fcc(b, "LIST").putInt(94);
            fcc(b, "strl");
            fcc(b, "strh").putInt(56);
            fcc(b, "auds").putInt(0).putInt(0).putInt(0).putInt(0).putInt(align)
                    .putInt(rate * align).putInt(0).putInt((int) (r.audioBytes / align))
                    .putInt(r.maxChunk).putInt(-1).putInt(align).putLong(0);
            fcc(b, "strf").putInt(18).putShort((short) 1).putShort((short) channels).putInt(rate)
                    .putInt(rate * align).putShort((short) align).putShort((short) 16)
                    .putShort((short) 0);
        } else {
            fcc(b, "JUNK").putInt(b.remaining() - 4);
        }
        return b.array();
    }

    private static int intProp(Rec r, String key, int def) {
        try {
            return Integer.parseInt(r.props.get(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static ByteBuffer fcc(ByteBuffer b, String id) {
        return b.put(id.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writeInt(RandomAccessFile f, int v) throws IOException {
        f.writeInt(Integer.reverseBytes(v));
    }
}
